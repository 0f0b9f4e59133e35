/*
 * The first SMS step of the forgotten-password flow. The screen gets the bound phone number and
 * customer number from its intent. The title bar's right button checks the typed number: it must
 * not be empty, it must pass checkPhoneNumber, and it must equal the bound number. After the user
 * confirms in a dialog, the button sends request 3662 to URL_SendVerifyCode. On a successful
 * reply, the returned phone, remaining seconds and masked phone, plus the customer number, are
 * passed to ForgetPasswordVerifySmsStep2.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.ui.OpenAccountStepHint;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 忘记密码验证短信第一步
 * 
 */
public class ForgetPasswordVerifySmsStep1 extends VerifySmsStep1 {

	/**
	 * Bound phone from the intent; the typed number must equal it before any SMS request is sent.
	 */
	private String mBindPhone;
	private String mCustomerNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent fields are only read later, when the user taps or a request is built, so
		// loading them after super.onCreate is enough.
		getIntentData();
	}

	@Override
	protected void initTitleBar() {

		TitleFactory.setTitlebar(this, mTitleBar,
				10,
				"忘记密码");
		mTitleBar.setCustomRightButton(0, "获取验证码",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Spaces are removed before checking, so "123 4567 8901" is compared as
						// "12345678901".
						String phoneNumber = mEditText_phoneNumber.getText()
								.toString().replaceAll(" ", "");

						// toString never returns null, so in practice only the empty string goes
						// to the "请输入手机号码" toast.
						if (phoneNumber != null && !"".equals(phoneNumber)) {
							if (!checkPhoneNumber(phoneNumber)) {
								Toast.makeText(getApplicationContext(),
										"请输入合法的手机号码", Toast.LENGTH_SHORT)
										.show();
								return;
							} else if (!phoneNumber.equals(mBindPhone)) {
								Toaster.showDialog(
										ForgetPasswordVerifySmsStep1.this,
										"验证提示", "输入的手机号码和预留手机号码不一致，请核对重试");

							} else {
								mAlertDialog = new AlertDialog.Builder(
										ForgetPasswordVerifySmsStep1.this)
										.setTitle(
												getString(R.string.dialog_title))
										.setMessage(
												"天天基金将发送验证短信至：\n"
														+ phoneNumber)
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// The field is read again when the dialog is
														// confirmed and stored in the inherited
														// mPhoneNumber.
														mPhoneNumber = mEditText_phoneNumber
																.getText()
																.toString()
																.replaceAll(
																		" ", "");
														showProgressDialog(
																"短信发送中", true);
														sendVerifySmsRequest(mPhoneNumber);

													}

												}).setNegativeButton("取消", null)
										.create();
								mAlertDialog.show();

							}
						} else {
							Toast.makeText(getApplicationContext(), "请输入手机号码",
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
		findViewById(R.id.imageview_icon).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.textview_tips))
				.setText("请务必确认该手机号已经绑定过，已绑定的手机号支持登录。");
		mTextView_bankList.setVisibility(View.GONE);
		mEditText_phoneNumber.setHint("已绑定的手机号");
	}

	/**
	 * 发送手机验证码
	 * 
	 * @param phoneNumber
	 */
	protected void sendVerifySmsRequest(String phoneNumber) {
		String url = UrlParser.URL_SendVerifyCode;
		SpecialRequest request = new SpecialRequest(url);
		// The msg_id tags the request so httpCompleted can pick the matching case for the reply.
		request.msg_id = 3662;
		Hashtable<String, String> params = new Hashtable<String, String>();

		params.put("mobileKey", Functions.getDeviceId(this));
		params.put("CustomerNo", mCustomerNo);
		// "false" marks the first send; ForgetPasswordVerifySmsStep2 sends "true" when it resends
		// to the same URL.
		params.put("ForSendAgain", "false");
		// The body carries mBindPhone, not the phoneNumber argument. The two are equal here
		// because the click handler only gets this far after the typed number matched mBindPhone.
		params.put("MobilePhone", mBindPhone);// 已绑定的手机号码
		params.put("cToken", FundApp.mUser.getcToken());

		request.postParams = PostPamams.getParams(params);

		addRequest(request);
	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {
		if (resp instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) resp;
			Logger.d("response.content:" + response.content);
			switch (response.msg_id) {
			case 3662:
				// The progress dialog is closed before parsing, so an error reply or a JSON
				// failure does not leave it showing.
				closeProgressDialog();
				JSONObject jsonObject = new JSONObject(response.content);
				// When hasError returns true, the method stops and does not move to the next
				// screen.
				if (PostPamams.hasError(this, jsonObject)) {
					return;
				}

				// getJSONObject, getString and getInt throw if a key is missing. The exception
				// leaves through the declared throws Exception, and no navigation happens.
				JSONObject dataObject = jsonObject.getJSONObject("Data");
				String mobilePhone = dataObject.getString("MobilePhone");
				int remainSeconds = dataObject.getInt("RemainSeconds");
				String mobilePhoneShow = dataObject.getString("MobilePhoneShow");

				 setGoBack();
				 // These extra keys, including the spelling "ramain_seconds", must match the names
				 // read in ForgetPasswordVerifySmsStep2.getIntentData.
				 startActivity(new Intent(this,
				 ForgetPasswordVerifySmsStep2.class)
				 .putExtra("mobile_phone", mobilePhone)
				 .putExtra("ramain_seconds", remainSeconds)
				 .putExtra("phone_show", mobilePhoneShow)
				 .putExtra("customer_no", mCustomerNo));

				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void getIntentData() {
		Intent data = getIntent();
		// With no intent, both fields stay null and the number check in the click handler fails
		// for any input.
		if (data != null) {
			mBindPhone = data.getStringExtra("mobile_phone");
			mCustomerNo = data.getStringExtra("customer_no");
		}

	}
}
