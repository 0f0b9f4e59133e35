/*
 * Password change screen for the sync account. On submit, three fields are checked locally, one
 * after another, and the old password is compared with the one held in FundApp.mUser. It then
 * posts a "changepass" request whose ukey is built from the user's getPI value and the MD5 of the
 * old and new passwords. httpCompleted passes the reply for msg_id 2002 to DealResult. On code
 * "10", DealResult stores the new password encrypted in preferences, updates mUser and shows a
 * success dialog. Any other code is mapped to an error message. Both outcomes post to Handlers
 * that show dialogs.
 */
package com.elveza.android.fundsync.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.BlowfishUtil;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ModifyPasswordActivity extends RequestBaseActivity {
	private GTitleBar titleBar;
	private EditText oldPassword;
	private EditText newPassword;
	private EditText newPasswordConfrim;
	/**
	 * Keeps the new password from submit until the reply arrives, because DealResult needs it to
	 * store and apply the change.
	 */
	private String iNewPswd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync_modifypswd);
		intialView();
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void getIntentData() {
	}

	/*
	 * 初始化页面
	 */
	private void intialView() {
		titleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitlebar(this, titleBar, 10, getString(R.string.rectify_password));
		oldPassword = (EditText) findViewById(R.id.old_password);
		newPassword = (EditText) findViewById(R.id.new_password);
		newPasswordConfrim = (EditText) findViewById(R.id.new_password_confirm);
		findViewById(R.id.submit_modify).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and the first failure wins, all on trimmed text. For
				// example, with the correct old password and "12345" typed twice, every earlier
				// check passes and the length check rejects it.
				if (oldPassword.getText().toString().trim().length() == 0) {
					Message msg = new Message();
					msg.obj = "请输入原密码";
					checkErrorHandler.sendMessage(msg);
				} else if (newPassword.getText().toString().trim().length() == 0) {
					Message msg = new Message();
					msg.obj = "请输入新密码";
					checkErrorHandler.sendMessage(msg);
				} else if (newPasswordConfrim.getText().toString().trim().length() == 0) {
					Message msg = new Message();
					msg.obj = "请再次输入新密码";
					checkErrorHandler.sendMessage(msg);
				} else if (!newPassword.getText().toString().trim().equals(newPasswordConfrim.getText().toString().trim())) {
					newPassword.setText("");
					newPasswordConfrim.setText("");
					Message msg = new Message();
					msg.obj = "两次输入的新密码不同，请重新输入。";
					checkErrorHandler.sendMessage(msg);
				} else if (!FundApp.mUser.getmEasUsrPswd().equals(oldPassword.getText().toString().trim()))

				{
					// The old password is checked against the copy held in FundApp.mUser before
					// any request is sent.
					oldPassword.setText("");
					Message msg = new Message();
					msg.obj = "原密码错误，请重新输入。";
					oldPassword.requestFocus();
					checkErrorHandler.sendMessage(msg);
				} else if (newPasswordConfrim.getText().toString().trim().length() < 6
						|| newPassword.getText().toString().trim().length() < 6) {
					// The minimum length of 6 is checked only after the two entries match.
					newPassword.setText("");
					newPasswordConfrim.setText("");
					Message msg = new Message();
					msg.obj = "您输入的新密码格式有误，请重新输入。";
					oldPassword.requestFocus();
					checkErrorHandler.sendMessage(msg);
				} else {
					// Saved before the request so DealResult can use it on success.
					iNewPswd = newPassword.getText().toString().trim();
					sendModify(newPassword.getText().toString().trim());
				}
			}
		});
	}

	/*
	 * 校验弹框
	 */
	Handler checkErrorHandler = new Handler() {
		// msg.obj must be a String. The no-argument Handler binds to the looper of the thread that
		// builds the activity, so the dialog shows on that thread.
		public void handleMessage(Message msg) {
			String message = (String) msg.obj;
			AlertDialog.Builder builder = new AlertDialog.Builder(ModifyPasswordActivity.this);
			builder.setTitle("温馨提示").setMessage(message).setCancelable(true)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			super.handleMessage(msg);
		}

	};

	/*
	 * 重置密码框、密码弹框
	 */
	Handler resetHandler = new Handler() {
		// On success, clears all three fields and shows a dialog whose OK button leaves the screen
		// through FundApp.GoBack.
		public void handleMessage(Message msg) {
			oldPassword.setText("");
			newPassword.setText("");
			newPasswordConfrim.setText("");
			AlertDialog.Builder builder = new AlertDialog.Builder(ModifyPasswordActivity.this);
			builder.setMessage("修改密码成功！").setCancelable(true).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					FundApp.GoBack.goBack(ModifyPasswordActivity.this);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			super.handleMessage(msg);
		}
	};

	private void sendModify(String iNewPswd) {
		startProgress();
		// msg_id 2002 marks this request so httpCompleted can recognise its reply.
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.COMM_SYNC_URL, null));
		request.msg_id = 2002;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("op", "changepass");
		// The ukey is getPI() followed by MD5(old) and then MD5(new). The old password comes from
		// mUser, which the submit check has already matched against the old-password field.
		params.put("ukey", FundApp.mUser.getPI() + MD5.toMD5(FundApp.mUser.getmEasUsrPswd()) + MD5.toMD5(iNewPswd));
		request.postParams = PostPamams.getParams(params);
		mHttpHandler.sendRequest(request);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While finishing, every key is consumed so no navigation starts.
		if (isFinishing()) {
			return true;
		}
		// Menu and search are swallowed. Only the first back press (repeat count 0) navigates
		// back, and repeated back events go to super.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			FundApp.GoBack.goBack(this);
			return true;

		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void setIntentData() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void exception(Exception e, HttpHandler handler) {
		// A failed request clears all three fields and passes the exception message to
		// failProgress.
		requestSuccess = false;
		oldPassword.setText("");
		newPassword.setText("");
		newPasswordConfrim.setText("");
		failProgress(e.getMessage());
	}

	public void httpException(Exception e) {
		requestSuccess = false;
		oldPassword.setText("");
		newPassword.setText("");
		newPasswordConfrim.setText("");
		failProgress(e.getMessage());
	}

	/**
	 * Parsing is done with entity references left unexpanded. It returns the text of the first
	 * UserAccountChangePassResult element. A missing or empty element makes item(0) or
	 * getFirstChild() null, so the chain throws.
	 */
	private String parseXML(String xmlString) throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		ByteArrayInputStream in = new ByteArrayInputStream(xmlString.getBytes());
		String result = builder.parse(in).getElementsByTagName("UserAccountChangePassResult").item(0)
				.getFirstChild().getNodeValue();
		return result;
	}

	@Override
	public boolean acceptResponse(RequestInterface request) {
		// Every response is accepted here. httpCompleted filters them by msg_id.
		return true;
	}

	@Override
	public void httpCompleted(ResponseInterface resp) {
		// The raw reply content is passed to DealResult. Any exception closes the progress and
		// shows a generic failure dialog.
		if (((SpecialResponse) resp).msg_id == 2002) {
			String ModifyResult = ((SpecialResponse) resp).content;
			try {
				DealResult(ModifyResult);
			} catch (Exception e) {
				closeProgress();
				Message msg = new Message();
				msg.obj = "修改密码失败！";
				checkErrorHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}

	}

	private void DealResult(String DealResult) {
		String Message = "";
		// "10" means success. The new password is encrypted with BlowfishUtil and committed under
		// "PassUsrPswd", and mUser is updated so the next old-password check compares against it.
		if ("10".equals(DealResult)) {
			SharedPreferences SharedPre = getSharedPreferences("eastmoney", MODE_PRIVATE);
			SharedPreferences.Editor PreEditor = SharedPre.edit();
			BlowfishUtil u = new BlowfishUtil("SYNC_LOGIN_KEY_PLACEHOLDER");
			String neeUserPswd = u.encryptString(iNewPswd);
			PreEditor.putString("PassUsrPswd", neeUserPswd).commit();
			FundApp.mUser.setmEasUsrPswd(iNewPswd);
			resetHandler.sendEmptyMessage(0);
			closeProgress();
		} else {
			// Codes 64 to 69 get specific messages. Any other value, including null, gets the
			// generic retry text.
			if ("64".equals(DealResult)) {
				Message = "ukey参数为空或太短,不到100位";
			} else if ("65".equals(DealResult)) {
				Message = "ukey的mpi验证失败";
			} else if ("66".equals(DealResult)) {
				Message = "用ukey的mpi获取原密码失败";
			} else if ("67".equals(DealResult)) {
				Message = "旧密码错误";
			} else if ("68".equals(DealResult)) {
				Message = "修改密码失败";
			} else if ("69".equals(DealResult)) {
				Message = "ukey的mpi验证异常";
			}else
			{
				Message = "修改密码失败,请重试！";
			}
			// The progress indicator is closed before the error dialog is posted.
			closeProgress();
			Message msg = new Message();
			msg.obj = Message;
			checkErrorHandler.sendMessage(msg);
		}
	}

}
