/*
 * Lets the user enter and repeat a new trade password, checks it locally, and sends its MD5 digest
 * with the customer number to the server. The customer number comes from the starting Intent under
 * ForgetPasswordStep1.KEY_CUSTOMER_NO. The confirm button is enabled only while both fields have
 * text. Pressing it, or GO on the repeat field, runs the checks in order, and the request tagged
 * 3664 is sent only if all of them pass. A reply without error records this screen with setGoBack
 * and opens ForgetPasswordStep3.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.elveza.android.decode.MD5;
import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.ui.OpenAccountStepHint;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.sortlistview.ClearEditText;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.util.Hashtable;

import org.json.JSONObject;

public class ForgetPasswordStep2 extends HttpListenerActivity implements GoBackable, ClearEditText.ClearEditTextWatcher {
	private GTitleBar mTitleBar;
	private ClearEditText mEditText_password;
	private ClearEditText mEditText_repeat;
	/**
	 * Null when the starting Intent lacks the extra.
	 */
	private String mCustomerNo;// 客户号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password_step2);
		initView();
		// Runs after initView; the customer number is first needed when the request is built.
		getIntentData();
	}

	@Override
	protected void initView() {
		mTitleBar = (GTitleBar) findViewById(R.id.gt_title);
		TitleFactory.setTitlebar(this, mTitleBar, 10, "忘记密码");
		mTitleBar.setCustomRightButton(0, "确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String password = mEditText_password.getText().toString();
				// Checks run in order: repeat empty, mismatch, then checkPassword's rules; each
				// failure shows one dialog and sends nothing.
				if (mEditText_repeat.getText().length() == 0) {
					Toaster.showDialog(ForgetPasswordStep2.this, "请重复您输入的密码！");
				} else if (!password.equals(mEditText_repeat.getText().toString())) {
					Toaster.showDialog(ForgetPasswordStep2.this, "两次密码输入不匹配，请检查");

				} else if (checkPassword(password)) {
					sendNewPasswordRequest();
				}
			}
		});
		mTitleBar.setRightButtonVisibility(View.VISIBLE);
		// Starts disabled; afterTextChanged enables it once both fields have text.
		mTitleBar.setRightButtonEnabled(false);
		mEditText_password = (ClearEditText) findViewById(R.id.edittext_password);
		mEditText_repeat = (ClearEditText) findViewById(R.id.edittext_repeat);
		mEditText_password.addClearEditTextWatcher(this);
		mEditText_repeat.addClearEditTextWatcher(this);
		mEditText_repeat.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean result = false;
				switch (actionId) {
					case EditorInfo.IME_ACTION_GO:
						// GO presses confirm only while it is enabled, and the action is consumed
						// either way.
						if(mTitleBar.getRightButton().isEnabled()){
							mTitleBar.getRightButton().performClick();
						}
						result = true;
						break;
				}
				return result;
			}
		});
		OpenAccountStepHint stepHint = (OpenAccountStepHint)findViewById(R.id.oas_head);
		stepHint.setType(OpenAccountStepHint.Type.forgetPassword);
		stepHint.setCurrentStep(OpenAccountStepHint.Step.step2);
	}

	private boolean checkPassword(String password) {
		boolean result = false;
		// Length must be 8 to 20 characters, inclusive.
		if (password.length() >= 8 && password.length() <= 20) {
			// 连续6个相同字符，不允许
			for (int i = 0; i < password.length() - 5; i++) {
				char tempChar = password.charAt(i);
				if (tempChar == password.charAt(i + 1) && tempChar == password.charAt(i + 2) && tempChar == password.charAt(i + 3)
						&& tempChar == password.charAt(i + 4) && tempChar == password.charAt(i + 5)) {
					Toaster.showDialog(this, "交易密码不能含有或超过6个连续重复字符！");
					return result;
				}
			}
		} else {
			Toaster.showDialog(this, "交易密码长度应为8-20个字符");
			return result;
		}
		return true;
	}

	/** 请求设置新密码 */
	private void sendNewPasswordRequest() {
		startProgress();
		SpecialRequest request = new SpecialRequest(UrlParser.URL_SetNewPwd);
		request.msg_id = 3664;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("mobileKey", Functions.getDeviceId(this));
		// Only the MD5 digest of the trimmed password is sent, never the plain text.
		params.put("NewPassword", MD5.toMD5(mEditText_password.getText().toString().trim()));
		// mCustomerNo must not be null here, because Hashtable throws NullPointerException for
		// null values.
		params.put("CustomerNo", mCustomerNo);
		params.put("cToken", FundApp.mUser.getcToken());
		request.postParams = PostPamams.getParams(params);
		addRequest(request);
	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {

		if (resp instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) resp;
			Logger.d("response.content:" + response.content);
			JSONObject obj = null;
			switch (response.msg_id) {
				case 3664:
					obj = new JSONObject(response.content);
					// Moves on only when hasError finds no error; reporting a failure is left to
					// hasError.
					if (!PostPamams.hasError(this, obj)) {
						setGoBack();
						startActivity(new Intent(this, ForgetPasswordStep3.class));
					}
					break;
				default:
					break;
			}
			// Progress closes after the reply is handled, for any SpecialResponse.
			closeProgress();
		}
	}

	@Override
	protected void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mCustomerNo = intent.getStringExtra(ForgetPasswordStep1.KEY_CUSTOMER_NO);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handed to FundApp.GoBack and consumed, so super never handles this key.
			FundApp.GoBack.goBack(this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void setIntentData() {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only emptiness is checked here; matching and the password rules are checked on click.
		mTitleBar.setRightButtonEnabled(mEditText_password.getText().length() > 0 && mEditText_repeat.getText().length() > 0);
	}

	@Override
	public void setGoBack() {
		Bundle bdl = new Bundle();
		// Pushes this class name under back2 onto FundApp.GoBack just before ForgetPasswordStep3
		// opens.
		bdl.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(bdl);
	}
}
