/*
 * Shows a new-password screen that reuses the modify-password layout with the current-password row
 * hidden. The visibility checkbox is the only control wired up: it switches both entry fields
 * between masked and plain text together. Back navigation from the title bar and from the hardware
 * back key both go through FundApp.GoBack. onDestroy stops the HTTP handler inherited from
 * RequestBaseActivity.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.ui.Interface.BaseInterface.LeftButtonClickable;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.network.http.ResponseInterface;

public class SetNewPasswdActivity extends RequestBaseActivity implements View.OnClickListener, GoBackable, CompoundButton.OnCheckedChangeListener, LeftButtonClickable {
	/** mEditText_newPassword为新密码输入框，mEditText_confirmPassword为确认密码输入框 */
	private EditText mEditText_newPassword, mEditText_confirmPassword;
	/** 完成按钮 */
	private Button mButton_OK;
	/** 用于控制密码是否可见的CheckBox */
	private CheckBox mCheckBox;
	/** 自定义标题栏 */
	private GTitleBar mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		initView();
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) throws Exception {

	}

	@Override
	protected void initView() {
		/** 将原版修改密码界面中【请输入当前密码】的那一个横条视图隐藏 */
		findViewById(R.id.current_layout).setVisibility(View.GONE);
		
		mEditText_newPassword = (EditText) findViewById(R.id.editText_newPwd);
		mEditText_confirmPassword = (EditText) findViewById(R.id.editText_confirmPwd);
		mButton_OK = (Button) findViewById(R.id.button_ok);
		mTitleBar = (GTitleBar) findViewById(R.id.titlebar_modifyPassword);
		mCheckBox = (CheckBox) findViewById(R.id.activity_modify_password_ispasswdcansee);
		// The listener is attached only after both fields are found, because onCheckedChanged
		// changes both.
		mCheckBox.setOnCheckedChangeListener(this);
		
		TitleFactory.setTitlebar(this, mTitleBar, 10, "设置新密码");
	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Both fields always get the same input type, so they never show differently. Checked gives
	 * TEXT|VISIBLE_PASSWORD to the new and confirm fields alike; unchecked gives TEXT|PASSWORD to
	 * both.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
		if (ischecked) {
			mEditText_newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			mEditText_confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			mEditText_newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mEditText_confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	@Override
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}

	@Override
	public void onLeftButtonClick() {
		FundApp.GoBack.goBack(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true and handled by GoBack, the same as the title
		// bar's left button; other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mHttpHandler comes from the base class and may be null here; it is stopped when the
		// activity is destroyed.
		if (mHttpHandler != null) {
			mHttpHandler.stop();
		}
	}

}
