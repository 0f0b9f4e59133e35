/*
 * Lets a logged-in user change their trade password. The three input fields are checked when OK is
 * tapped. A signed "chgpwd" request is then posted with the MD5 of the old password and the
 * DES-encrypted new password, and the server's "desc" text is shown in a dialog. The request is
 * tagged with message id 10007, which httpCompleted matches on; a successful change logs the user
 * out and opens the login screen. A checkbox switches all three fields between masked and visible
 * text, and the Back key is routed through the shared FundApp.GoBack stack.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.RegularExpressUtil;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.ndk.crypt.LoginCrypt;

import java.util.Hashtable;

import org.json.JSONObject;

public class ModifyPasswordActivity extends RequestBaseActivity implements
		View.OnClickListener,  GoBackable,
		CompoundButton.OnCheckedChangeListener {

	private EditText mEditText_currentPassword, mEditText_newPassword,
			mEditText_confirmPassword;
	private Button mButton_OK;
	private GTitleBar mTitleBar;
	private CheckBox mCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);

		initView();

	}

	@Override
	public void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
		// A new HttpHandler is made on every resume, so sendRequest always posts through the
		// handler of the latest resume; onDestroy stops whichever handler is current.
		mHttpHandler = new HttpHandler(this, 1000);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (mHttpHandler != null)
			mHttpHandler.stop();
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) {
		// The progress started in sendRequest is closed before any branch, so it is dismissed for
		// null, unmatched and failing replies alike.
		closeProgress();
		if (resp != null) {
			if (resp instanceof SpecialResponse) {
				final SpecialResponse response = (SpecialResponse) resp;
				switch (response.msg_id) {
				// Matches the msg_id set in sendRequest; replies with any other id are ignored.
				case 10007:
					String result;
					try {
						result = response.content;
						JSONObject jobject = new JSONObject(result);
						// 判断服务器时间和手机时间是否一致
						if (!CheckTimeOver.check(this, jobject)) {
							boolean isSuccess;
							// Only the exact string "true" counts as success; a missing "succeed"
							// key makes getString throw, which is caught below.
							isSuccess = jobject.getString("succeed").equals(
									"true") ? true : false;
							final boolean succeed = isSuccess;
							Toaster.showDialog(this, "温馨提示",
									jobject.getString("desc"), "确认",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// On success the order is: quit the session, trim the
											// back stack to one entry and unwind it from this
											// screen, then start a fresh LoginActivity. On failure
											// the dialog just closes and the fields keep their
											// text.
											if (succeed) {
												LoginActivity.quit(
														ModifyPasswordActivity.this,
														true);
												FundApp.GoBack
														.setBackStackSize(1);
												FundApp.GoBack
														.goBack(ModifyPasswordActivity.this);
												// 修改成功后进入登录页面
												Intent intent = new Intent(
														ModifyPasswordActivity.this,
														LoginActivity.class);
												startActivity(intent);
											}
										}
									});
						}
					} catch (Exception e) {
						// Parse errors are only printed, so a malformed reply shows no dialog at
						// all.
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		} else {
			// A null response goes to failProgress with an empty message.
			failProgress("");
		}
	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	@Override
	protected void initView() {
		mEditText_currentPassword = (EditText) findViewById(R.id.editText_currentPwd);
		mEditText_newPassword = (EditText) findViewById(R.id.editText_newPwd);
		mEditText_confirmPassword = (EditText) findViewById(R.id.editText_confirmPwd);
		mButton_OK = (Button) findViewById(R.id.button_ok);
		mTitleBar = (GTitleBar) findViewById(R.id.titlebar_modifyPassword);
		mCheckBox=(CheckBox) findViewById(R.id.activity_modify_password_ispasswdcansee);
		mCheckBox.setOnCheckedChangeListener(this);
		TitleFactory.setTitlebar(this, mTitleBar, 10,
				"密码修改");
		mButton_OK.setOnClickListener(this);
	}

	private void sendRequest() {
		SpecialRequest mSpecialRequest = new SpecialRequest(UrlParser.getUrl(
				UrlParser.FUND_BI_URL, null));
		// With zero retries, a timeout or error is not sent again; the request waits up to 50000
		// ms.
		mSpecialRequest.setRetryTimes(0);
		mSpecialRequest.setTimeout(50000L);
		mSpecialRequest.msg_id = 10007;
		String bi = "chgpwd";
		String uid = FundApp.mUser.getUID();
		String key = FundApp.mUser.getKey();
		String time = TimeManager.getTimeForFund();
		String oldPwd = mEditText_currentPassword.getText().toString();
		String newPwd = mEditText_newPassword.getText().toString();
		// Hashtable.put throws NullPointerException on a null value, so the UID, ID, key and time
		// used below must all be non-null.
		Hashtable<String, String> Parames = new Hashtable<String, String>();
		Parames.put("bi", bi);
		Parames.put("p0", FundApp.mUser.getID());
		// p1 signs the session as MD5 of "key|time|uid", with time taken from
		// TimeManager.getTimeForFund.
		String p1 = MD5.toMD5(key + "|" + time + "|" + uid);
		Parames.put("p1", p1);
		// p2 is MD5 of "uid|MD5(old)|DES(new)". It uses the same two derived values that are also
		// sent alone as pwd and npwd, so all three must be computed the same way.
		String p2 = MD5.toMD5(uid + "|" + MD5.toMD5(oldPwd) + "|"
				+ LoginCrypt.DESEncrypt("YOUR_DES_KEY", newPwd));
		Parames.put("p2",p2 );
		Parames.put("uid", uid);
		Parames.put("pwd", MD5.toMD5(oldPwd));
		Parames.put("isEncrypted", "true");
		Parames.put("npwd", LoginCrypt.DESEncrypt("YOUR_DES_KEY", newPwd));
		mSpecialRequest.postParams = PostPamams.getParams(Parames);
		mHttpHandler.sendRequest(mSpecialRequest);
		// Started after sending; httpCompleted closes it.
		startProgress();
	}

	@Override
	public void onClick(View view) {

		// Checks run in a fixed order and stop at the first failure with one dialog. sendRequest
		// runs only when every check passes.
		if (mEditText_currentPassword.getText().length() == 0) {
			showDialog("请输入当前密码");
			return;
		}
		if (mEditText_newPassword.getText().length() == 0) {
			showDialog("请输入新密码");
			return;
		}
		// 8 to 20 characters inclusive pass; a length of 7 or 21 fails.
		if (mEditText_newPassword.getText().toString().length() < 8
				|| mEditText_newPassword.getText().toString().length() > 20) {
			showDialog("长度应为8-20个字符");
			return;
		}
		if (!RegularExpressUtil.isPassword(mEditText_newPassword.getText()
				.toString())) {
			showDialog("密码必须是英文字母、数字、字符和下划线");
			return;
		}
		// Each position is compared with the next five, so any run of six equal characters is
		// found; stopping at length-5 keeps i+5 in bounds. For "ab111111" the loop covers i=0..2,
		// and at i=2 characters 2..7 are all '1', so it is rejected. "ab11111c" passes because its
		// run is only five long.
		int i = 0, length = mEditText_newPassword.getText().length();
		for (i = 0; i < length - 5; i++) {
			char c = mEditText_newPassword.getText().charAt(i);
			if (c == mEditText_newPassword.getText().charAt(i + 1)
					&& c == mEditText_newPassword.getText().charAt(i + 2)
					&& c == mEditText_newPassword.getText().charAt(i + 3)
					&& c == mEditText_newPassword.getText().charAt(i + 4)
					&& c == mEditText_newPassword.getText().charAt(i + 5)) {
				// Unlike the other checks, this one uses Toaster.showDialog instead of the local
				// showDialog.
				Toaster.showDialog(this, "交易密码不能含有或超过6个连续重复字符！");
				return;
			}
		}
		if (mEditText_confirmPassword.getText().length() == 0) {
			showDialog("请再次输入新密码");
			return;
		}
		// The comparison is exact and case-sensitive. It runs last, so only a new password that
		// already passed the format checks is compared.
		if (!mEditText_newPassword.getText().toString()
				.equals(mEditText_confirmPassword.getText().toString())) {
			showDialog("两次输入的新密码不同,请重新输入");
			return;
		}
		sendRequest();

	}

	private void showDialog(String str) {
		// Its single button has a null listener, which only dismisses the dialog.
		new AlertDialog.Builder(this).setTitle("温馨提示").setMessage(str)
				.setPositiveButton("确定", null).create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回键
			// Back is consumed and routed through FundApp.GoBack instead of the default handling.
			FundApp.GoBack.goBack(this);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void setGoBack() {
		Bundle bundle = new Bundle();
		// The "back2" entry holds this class name for FundApp.GoBack to use.
		bundle.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(bundle);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each call replaces a field's whole input type: visible-password text when checked,
		// masked password text otherwise.
		if (isChecked) {
			mEditText_currentPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			mEditText_newPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			mEditText_confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		} else {
			mEditText_currentPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mEditText_newPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mEditText_confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		}
	}

}
