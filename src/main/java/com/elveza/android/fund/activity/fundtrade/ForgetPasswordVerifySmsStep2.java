/*
 * The second SMS step of the forgotten-password flow. It gets the customer number, the remaining
 * seconds and the phone from the first step, and shows the phone masked. The right button sends
 * the typed code as request 3663 to URL_VerifySMSCode, disables itself and shows a separate
 * progress dialog. A successful 3663 reply re-enables the button and opens ForgetPasswordStep2
 * with the customer number. A resend (3662, ForSendAgain "true") updates iRemainSeconds and
 * restarts countDown. exception() restores the button and dialog when a code check was waiting.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.fundtrade.ui.OpenAccountStepHint;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 忘记密码验证短信第二步
 * 
 */
public class ForgetPasswordVerifySmsStep2 extends VerifySmsStep2 {
	private String mCustomerNo;

	/**
	 * Defaults to 180 when the intent has no "ramain_seconds" extra; it is replaced by
	 * RemainSeconds from each successful resend.
	 */
	private int iRemainSeconds;

	/**
	 * A separate dialog from the base class's closeProgressDialog. It is created the first time
	 * showProgress is called.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initTitleBar() {
		TitleFactory.setTitlebar(this, mTitleBar,
				10,
				"忘记密码");
		mTitleBar.setCustomRightButton(0, "提交验证码",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String number = mEditText_number.getText().toString()
								.trim();
						// The code is trimmed, so input made only of spaces counts as empty and
						// shows the toast.
						if (number != null && !"".equals(number)) {
							sendVerifyCodeRequest();

						} else {
							Toast.makeText(getApplicationContext(), "请输入验证码",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		mStepHint.setType(OpenAccountStepHint.Type.forgetPassword);
		mStepHint.setCurrentStep(OpenAccountStepHint.Step.step1);
	}

	@Override
	protected void initView() {
		super.initView();
		mEditText_number.setHint("请输入收到的验证码");
	}

	@Override
	protected void getIntentData() {
		Intent intent = this.getIntent();
		if (intent != null) {
			mCustomerNo = intent.getStringExtra("customer_no");
			iRemainSeconds = intent.getIntExtra("ramain_seconds",
					180);
			mPhoneNumber = intent.getStringExtra("mobile_phone");
			// Masking keeps characters 0 to 2 and from index 7 on; "12345678901" shows as
			// "123****8901". mPhoneNumber must not be null and must be at least 7 characters long,
			// or this throws. mTextView_content must already be found when this runs.
			mTextView_content.setText(Html.fromHtml(
					"<font color='#666666'>验证码已发送至</font> <font color='#000000'>"
							+ mPhoneNumber.substring(0, 3)
							+ "****"
							+ mPhoneNumber.substring(7)
							+ "</font><font color='#666666'>。</font>"));
		}
	}

	@Override
	protected int getCountDownTime() {
		// The base class gets 60 from here as its countdown length.
		return 60;
	}

	private void showProgress() {
		// Calling it again reuses the same dialog and does not show it twice.
		if (null == mProgressDialog) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("请稍后");
			mProgressDialog.setCanceledOnTouchOutside(false);
		}

		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}

	}

	private void hideProgress() {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void sendVerifyCodeRequest() {
		// The button stays disabled until a 3663 reply or an exception, so repeated taps can't
		// send several checks.
		mTitleBar.getRightButton().setEnabled(false);
		showProgress();
		String url = UrlParser.URL_VerifySMSCode;
		SpecialRequest request = new SpecialRequest(url);
		request.msg_id = 3663;
		Hashtable<String, String> params = new Hashtable<String, String>();

		params.put("mobileKey", Functions.getDeviceId(this));
		params.put("Code", mEditText_number.getText().toString().trim());// 短信验证码
		params.put("CustomerNo", mCustomerNo);
		params.put("cToken", FundApp.mUser.getcToken());

		request.postParams = PostPamams.getParams(params);

		addRequest(request);
	}

	@Override
	protected void sendVerifySmsRequest() {
		String url = UrlParser.URL_SendVerifyCode;
		SpecialRequest request = new SpecialRequest(url);
		request.msg_id = 3662;
		Hashtable<String, String> params = new Hashtable<String, String>();

		params.put("CustomerNo", mCustomerNo);
		params.put("mobileKey", Functions.getDeviceId(this));
		// A resend uses the phone from the intent and marks itself with ForSendAgain "true".
		params.put("ForSendAgain", "true");
		params.put("MobilePhone", mPhoneNumber);// 已绑定的手机号码
		params.put("cToken", FundApp.mUser.getcToken());

		request.postParams = PostPamams.getParams(params);

		addRequest(request);
	}

	@Override
	public void exception(Exception e, HttpHandler request) {
		// A disabled right button means a code check is waiting, so only then are the button and
		// dialog restored. The base handler runs in every case.
		if (mTitleBar.getRightButton().isEnabled() == false) {
			setRightButtonEnabled(true);
			hideProgress();
		}
		super.exception(e, request);
	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {
		if (resp instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) resp;
			Logger.d("response.content:" + response.content);
			switch (response.msg_id) {
			case 3662:
				closeProgressDialog();
				JSONObject jsonObject = new JSONObject(response.content);
				if (PostPamams.hasError(this, jsonObject)) {
					return;
				}

				Toaster.showToast(this, "短信已发送");
				JSONObject dataObject = jsonObject.getJSONObject("Data");
				iRemainSeconds = dataObject.getInt("RemainSeconds");

				// countDown runs through runOnUiThread, as setRightButtonEnabled does, so its view
				// changes happen on the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						countDown();

					}
				});

				break;
			case 3663:
				// The button is re-enabled before the error check, so a rejected code still lets
				// the user submit again.
				setRightButtonEnabled(true);
				hideProgress();
				closeProgressDialog();
				JSONObject jsonObject2 = new JSONObject(response.content);

				if (PostPamams.hasError(this, jsonObject2)) {
					return;
				}

				setGoBack();
				startActivity(new Intent(this, ForgetPasswordStep2.class)
						.putExtra("customer_no", mCustomerNo));
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The change to the right button's enabled state is posted to the UI thread, so callers on any
	 * thread can use it.
	 */
	private void setRightButtonEnabled(final boolean enabled) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mTitleBar.getRightButton().setEnabled(enabled);
			}
		});
	}
}
