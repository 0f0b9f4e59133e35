/*
 * Confirms cancelling an appointment: the serial number arrives in the intent, and the button
 * click checks that a trade password was typed, then posts the cancel request with the user's
 * tokens, the MD5 of the password and the serial number while a progress dialog shows. When the
 * response arrives the dialog is dismissed; without an error the result screen is opened and this
 * screen finishes.
 */
package com.elveza.android.fund.activity.fixed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.fundtrade.BasePreviewActivity;
import com.elveza.android.fund.activity.fundtrade.BaseResultActivity;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.network.util.Logger;

import java.util.Hashtable;

import org.json.JSONObject;

public class CancelAppointPreviewActivity extends BasePreviewActivity {

	private String mSerialNo;

	private ProgressDialog mProgressDialog;

	public static final String KEY_SERIAL_NO = "key_serial_no";

	@Override
	protected String getTitleName() {
		return "取消确认";
	}

	@Override
	protected String getButtonText() {
		return "确认";
	}

	@Override
	protected void getIntentData() {
		super.getIntentData();
		// The serial number comes from the KEY_SERIAL_NO extra; if it is absent this stays null.
		mSerialNo = getIntent().getStringExtra(KEY_SERIAL_NO);
	}

	@Override
	public void onClick(View v) {
		if (mEditText.getText().length() == 0) {
			Toaster.showDialog(this, "请输入交易密码！");
		} else {
			SpecialRequest request = new SpecialRequest(UrlParser.URL_CancelAppointment);
			// Hashtable rejects null values, so a null serial number or token makes the matching
			// put throw NullPointerException.
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("mobileKey", Functions.getDeviceId(this));
			params.put("cToken", FundApp.mUser.getcToken());
			params.put("uToken", FundApp.mUser.getuToken());
			params.put("CustomerNo", FundApp.mUser.getUID());
			// Only the MD5 of the typed password is sent, never the plain text.
			params.put("Password", MD5.toMD5(mEditText.getText().toString()));
			params.put("AppSheetSerialNo", mSerialNo);
			request.postParams = PostPamams.getParamsNew(this, params);
			addRequest(request);
			// The dialog is created on the first click and reused; show is skipped if it is
			// already visible.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage("请求中");
			}
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {
		if (resp instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) resp;
			Logger.d(response.content);
			// Parsed before the dialog is dismissed, so malformed content throws JSONException out
			// of this method with the dialog still showing.
			JSONObject obj = new JSONObject(response.content);
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
			// On an error the user stays on this screen and can retry.
			if (!PostPamams.hasError(this, obj)) {
				startActivity(new Intent(this, BaseResultActivity.class));
				finish();
			}
		}
	}
}
