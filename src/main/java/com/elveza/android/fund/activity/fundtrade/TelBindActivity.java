/*
 * Shows a fixed notice telling a user without a bound phone to call the service line to recover
 * the password, with the number underlined through HTML rendering. Back navigation from the title
 * bar or the hardware key goes through FundApp.GoBack. setGoBack records this class under "back2".
 */
package com.elveza.android.fund.activity.fundtrade;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.ui.Interface.BaseInterface.LeftButtonClickable;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.network.http.ResponseInterface;

public class TelBindActivity extends RequestBaseActivity implements LeftButtonClickable, GoBackable {
	private GTitleBar mTitleBar;
	private TextView callText;
	/**
	 * Contains <u> markup, so it must pass through Html.fromHtml; set directly, the tags would
	 * show as text.
	 */
	private final String TEXT_NOPASSPORT = "您尚未绑定手机，请拨打客服热线：<u>400-000-0000</u>找回密码，客服将发送一条验证消息至您的手机。";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tel_bind_layout);
		initView();
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) throws Exception {

	}

	@Override
	protected void initView() {
		mTitleBar = (GTitleBar) findViewById(R.id.titlebar_login);
		callText = (TextView) findViewById(R.id.tel_bind_layout_text);
		TitleFactory.setTitlebar(this, mTitleBar, 10, "手机号绑定");

		callText.setText(Html.fromHtml(TEXT_NOPASSPORT));
	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	@Override
	public void onLeftButtonClick() {
		FundApp.GoBack.goBack(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default finish does not run and GoBack
		// decides where to go.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}
}
