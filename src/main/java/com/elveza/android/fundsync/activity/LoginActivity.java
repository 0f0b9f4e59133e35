/*
 * Passport login screen. login validates input and sends the alias/PI query. httpCompleted parses
 * the XML reply into a LOGIN_SUCCESS or LOGIN_FAIL message. On success obtainMsg stores the
 * credentials in FundApp and preferences and starts the favourite-fund sync, reusing the same
 * handler. Whatever the sync outcome, loginFinish returns RESULT_OK. The progress indicator stays
 * open from the request until the sync result arrives.
 */
package com.elveza.android.fundsync.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundSelfSelectFundManagerActivity;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.bean.stocksync.SyncStockConst;
import com.elveza.android.fund.data.manager.SyncSelfFundManager;
import com.elveza.android.fund.network.req.ReqUsrAliasPI;
import com.elveza.android.fund.ui.Interface.BaseInterface.LeftButtonClickable;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.BlowfishUtil;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.ServerIPManager;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialResponse;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * 通行证登录：GetAliasAndPI 校验用户名和密码（应答 GetAliasAndPIResult 内含 Alias、PI，PI 为空即失败），
 * 成功后记下登录状态并同步自选基金。
 * 返回：登录成功为 RESULT_OK，附 NFinish（msg 为 "toHome" 时为 true）；没有登录就返回为
 * FundSelfSelectFundManagerActivity.NO_LOGIN。
 */
public class LoginActivity extends RequestBaseActivity implements HandlerInterface, GoBackable, LeftButtonClickable {

	private static final String KEY_PSWD = "SYNC_LOGIN_KEY_PLACEHOLDER";
	private static final String FIND_PASSWORD_URL = "http://passport.fundapp.example/mobileapp/ChangePass.aspx";

	/**
	 * Login codes share the handler with the sync result codes below, so they must not collide
	 * with 0, 1, 66 or 88.
	 */
	private static final int LOGIN_SUCCESS = 1001;
	private static final int LOGIN_FAIL = 1002;
	/** SyncSelfFundManager 的同步结果：1 成功，0 失败（obj 为提示），66、88 网络异常 */
	private static final int SYNC_OK = 1;
	private static final int SYNC_FAIL = 0;
	private static final int SYNC_ERROR = 66;
	private static final int SYNC_TIMEOUT = 88;

	private EditText mAccountEdit;
	private EditText mPasswordEdit;
	private String mUserName;
	private String mPassword;
	/** "toHome"：登录后回到首页 */
	private String mMsg;
	private MyHandlerManager.MyHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roaming_login);
		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
		initView();
		getIntentData();
	}

	@Override
	protected void initView() {
		GTitleBar titleBar = (GTitleBar) findViewById(R.id.TitleBar);
		// 10 selects the title bar layout passed to TitleFactory.
		TitleFactory.setTitlebar(this, titleBar, 10, "通行证登录");
		mAccountEdit = (EditText) findViewById(R.id.accountinput);
		mPasswordEdit = (EditText) findViewById(R.id.passwordinput);

		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.browser_reg).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pushes a return entry before opening registration, so going back returns to this
				// screen.
				setGoBack();
				startActivity(new Intent(LoginActivity.this, RegActivity.class));
			}
		});
		findViewById(R.id.forgetpass).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setGoBack();
				Intent intent = new Intent(LoginActivity.this, DisclaimerActivity.class);
				intent.putExtra("url", ServerIPManager.toBaseAddress(FIND_PASSWORD_URL));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void getIntentData() {
		Intent intent = getIntent();
		mMsg = intent.getStringExtra("msg");
		// 注册成功后带着手机号和密码过来
		if (intent.getStringExtra("mobile") != null) {
			mAccountEdit.setText(intent.getStringExtra("mobile"));
		}
		if (intent.getStringExtra("password") != null) {
			mPasswordEdit.setText(intent.getStringExtra("password"));
		}
	}

	@Override
	protected void setIntentData() {
	}

	private void login() {
		// Both fields are trimmed, so leading or trailing spaces in a password are dropped before
		// sending and before saving.
		mUserName = mAccountEdit.getText().toString().trim();
		mPassword = mPasswordEdit.getText().toString().trim();
		if (mUserName.length() == 0) {
			showDialog("请输入用户名");
		} else if (mPassword.length() == 0) {
			showDialog("请输入密码");
		} else {
			startProgress();
			// The current PI is sent together with the credentials.
			mHttpHandler.sendRequest(ReqUsrAliasPI.queryUserAliasPI(mUserName, mPassword, "uname",
					FundApp.mUser.getPI()));
		}
	}

	@Override
	protected void httpCompleted(ResponseInterface response) throws Exception {
		if (!(response instanceof SpecialResponse)) {
			return;
		}
		SpecialResponse resp = (SpecialResponse) response;
		// Only the alias/PI reply is handled here. Sync traffic reports through the handler
		// instead.
		if (resp.msg_id == SyncStockConst.COMM_SYNC_GETNICKNAMEPI) {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(resp.content.getBytes("UTF-8")));
			String pi = getText(doc, "PI");
			Message msg = new Message();
			// An empty PI, including a missing PI element, is treated as wrong credentials.
			if (pi.length() > 0) {
				msg.what = LOGIN_SUCCESS;
				// Order is [alias, PI], as obtainMsg reads it.
				msg.obj = new String[] { getText(doc, "Alias"), pi };
			} else {
				msg.what = LOGIN_FAIL;
			}
			mHandler.sendMessage(msg);
		}
	}

	private String getText(Document doc, String tag) {
		NodeList list = doc.getElementsByTagName(tag);
		if (list.getLength() == 0) {
			return "";
		}
		// Uses the first matching element anywhere in the document, trimmed. Nested duplicates are
		// ignored.
		return list.item(0).getTextContent().trim();
	}

	@Override
	public void exception(Exception e, HttpHandler handler) {
		// A network failure ends the progress through the base class and skips the handler.
		failProgress(CONNECTION_FAILED);
	}

	@Override
	public void obtainMsg(Message msg) {
		switch (msg.what) {
		case LOGIN_SUCCESS:
			String[] aliasAndPI = (String[]) msg.obj;
			// The progress is not closed here. It stays open until the sync reports back through
			// SYNC_* codes.
			FundApp.mPassFlag = true;
			FundApp.mUser.setmEastUserName(mUserName);
			FundApp.mUser.setmEasUsrPswd(mPassword);
			FundApp.mUser.setmEasNickName(aliasAndPI[0]);
			FundApp.mUser.setPI(aliasAndPI[1]);
			// The password is stored Blowfish-encrypted with KEY_PSWD, and commit writes
			// synchronously before the sync starts.
			getSharedPreferences("eastmoney", 0).edit()
					.putString("PassUsrName", mUserName)
					.putString("PassUsrPswd", new BlowfishUtil(KEY_PSWD).encryptString(mPassword))
					.putBoolean("PassFlag", true).commit();
			// 登录后同步自选基金，结果回到本页
			SyncSelfFundManager.getInstance(this).Login(mHandler);
			break;
		case LOGIN_FAIL:
			closeProgress();
			// Only the password is cleared, so the user can retype it without re-entering the
			// name.
			mPasswordEdit.setText("");
			showDialog("用户名或密码错误");
			break;
		case SYNC_OK:
			loginFinish();
			break;
		// Sync failures still finish the login, because the credentials were already accepted.
		// They only differ in the toast shown.
		case SYNC_FAIL:
			Toaster.showToast(this, (String) msg.obj);
			loginFinish();
			break;
		case SYNC_ERROR:
		case SYNC_TIMEOUT:
			Toaster.showToast(this, "自选基金同步失败");
			loginFinish();
			break;
		}
	}

	private void loginFinish() {
		closeProgress();
		Intent data = new Intent();
		// True only when the caller passed msg "toHome". Null or any other value gives false.
		data.putExtra("NFinish", "toHome".equals(mMsg));
		setResult(RESULT_OK, data);
		FundApp.GoBack.goBack(this);
	}

	private void showDialog(String message) {
		new AlertDialog.Builder(this).setTitle("温馨提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	private void back() {
		// Tells the caller that the user left without logging in.
		setResult(FundSelfSelectFundManagerActivity.NO_LOGIN);
		FundApp.GoBack.goBack(this);
	}

	@Override
	public void onLeftButtonClick() {
		back();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setGoBack() {
		Bundle bundle = new Bundle();
		bundle.putString("back2", getClass().getName());
		FundApp.GoBack.push(bundle);
	}
}
