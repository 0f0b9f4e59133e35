/*
 * Screen for posting a reply to a stock's forum thread. The title bar's right button reads the
 * text, shows progress and builds a GET URL. The URL holds the GBK-encoded text, an
 * Encrypt-derived pass value and, when the user has one, the PI value. The request goes through an
 * HttpHandler that is created in each onResume and stopped in onPause. httpCompleted turns the
 * response into a Message for handler, which on success clears the box, hides the keyboard and
 * goes back, and on failure shows a toast.
 */
package com.elveza.android.fund.guba.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.elveza.android.decode.Encrypt;
import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.network.utils.GlobalFunction;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightButtonClickable;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class GubaReplyActivity extends RequestBaseActivity implements View.OnClickListener, RightButtonClickable {

	private EditText content;
	private ProgressDialog mypDialog;
	private GTitleBar titleBar;
	private AlertDialog warningDialog;
	public static final String DATAMGR_GUBA_DES_KEY = "YOUR_KEY";

	private String stockId;

	private String id_2;

	private String contentStr;

	/**
	 * Requests only go out while the activity is resumed, because this handler is recreated there
	 * and stopped in onPause.
	 */
	private HttpHandler mHttpHandler;

	static {
		// Loads the native library when the class is first initialized; if the library is missing,
		// class initialization fails.
		System.loadLibrary("JniTest");

	}

	/**
	 * arg1 is 1 for posted and -1 for failed, which are the only values httpCompleted sets.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int result = msg.arg1;
			if (result == 1) {
				closeProgress();
				// Cleared only once the reply is posted, so a failed reply keeps its text.
				content.setText("");
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(content.getWindowToken(),0);
				Toast toast=Toast.makeText(GubaReplyActivity.this, "发布成功！请等待列表刷新", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// Leaves through FundApp.GoBack, the same route the back key takes.
				FundApp.GoBack.goBack(GubaReplyActivity.this);
			} else if (result == -1) {
				closeProgress();
				Toast toast=Toast.makeText(GubaReplyActivity.this, "发布失败，请重试", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	};

	/**
	 * Shows msg.obj as the body of a confirm dialog; pressing the positive button sends the
	 * registration SMS.
	 */
	Handler registerHandler = new Handler() {
		public void handleMessage(Message msg) {
			String message = (String) msg.obj;
			AlertDialog.Builder builder = new AlertDialog.Builder(GubaReplyActivity.this);
			builder.setTitle("免费注册");
			builder.setMessage(message).setCancelable(true)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							sendMSGForRegister();
						}

					}).setNegativeButton("取消", null);
			AlertDialog alert = builder.create();
			alert.show();
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels a still-open progress dialog before the window goes away.
		if (mypDialog != null) {
			mypDialog.cancel();
		}
		super.onDestroy();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guba_reply);
		init();
	}

	private void init() {
		content = (EditText) findViewById(R.id.newarticlecontent);

		Intent intent = getIntent();
		stockId = intent.getStringExtra("stockId");
		id_2 = intent.getStringExtra("id");

		titleBar = (GTitleBar) findViewById(R.id.guba_main_head);
		TitleFactory.setTitlebar(this, titleBar, 21, "回复主题", "发表");
		// show the soft keyboard once the layout is up
		Timer timer = new Timer();
		// Runs once on a Timer background thread after 500 ms. toggleSoftInput flips the
		// keyboard's state, so the keyboard opens only if it was hidden.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}, 500);
	}

	public void popupDialog(String warningStr) {
		// A new dialog is built only when none is showing, so repeated warnings don't stack.
		if (warningDialog == null || !warningDialog.isShowing())
			warningDialog = new AlertDialog.Builder(GubaReplyActivity.this).setMessage(warningStr)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dlg, int size) {
						}

					}).show();
	}

	@Override
	public void onPause() {
		super.onPause();
		mHttpHandler.stop();
	}

	protected void onRestart() {
		// Dismisses any progress dialog left over from before the activity was stopped.
		if (mypDialog != null) {
			mypDialog.cancel();
		}
		super.onStart();
	}

	/**
	 * Without a connection it only closes the progress dialog. An empty PI selects type=4;
	 * otherwise "pi=" ends the URL and the GBK-encoded PI is appended after the UTF-8/GBK
	 * re-decoding. That re-decoding leaves ASCII characters unchanged, and the text part is
	 * already percent-encoded.
	 */
	public void replyArticle(String sId, String aId, String contentStr) {
		if (GlobalFunction.isConnectOnce(this, true)) {
			String area = GubaArticleActivity.getArea(sId);
			String iPI = FundApp.mUser.getPI();
			String url = "";
			try {
				if (iPI.equals("")) {

					String puburl = area + "/ruanjian_lpost.aspx?code=" + sId + "&id=" + aId + "&text="
							+ URLEncoder.encode(contentStr, "gbk") + "&pass=" + Encrypt.encrypt(contentStr)
							+ "&type=" + "4";
					url = new String(puburl.getBytes("utf-8"), "gbk");
				} else {
					String puburl = area + "/ruanjian_lpost.aspx?code=" + sId + "&id=" + aId + "&text="
							+ URLEncoder.encode(contentStr, "gbk") + "&pass=" + Encrypt.encrypt(contentStr) + "&pi="
							+ "";
					url = new String(puburl.getBytes("utf-8"), "gbk");
					url = url + URLEncoder.encode(iPI, "gbk");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			SpecialRequest request = new SpecialRequest(url);
			// httpCompleted matches this id to route the response.
			request.msg_id = 8;
			mHttpHandler.sendRequest(request);
		} else {
			closeProgress();
		}
	}

	@Override
	protected void onResume() {
		mHttpHandler = new HttpHandler(this, 1000);
		super.onResume();
	}

	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}

	/**
	 * 按键响应
	 * */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Key presses are consumed while the activity is finishing.
		if (isFinishing()) {
			return true;
		}
		// Back goes through FundApp.GoBack instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login) {
			turnToLogin();
		} else if (v.getId() == R.id.register) {
			turnToResister();
		}
	}

	private void turnToResister() {
	}

	private void turnToLogin() {
		// Pushes this screen's class name so that GoBack can return here after login.
		setGoBack();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);

	}

	/**
	 * Sends the body "a" to the number from getPNumber; the shown code calls this only after the
	 * user confirms the dialog in registerHandler.
	 */
	private void sendMSGForRegister() {
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(getPNumber(), null, "a", null, null);
	}

	/**
	 * Picks the destination from the SIM operator code. An empty or unmatched code falls back to
	 * the same number as "46003".
	 */
	private String getPNumber() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String iNumeric = tm.getSimOperator();
		if (iNumeric.length() > 0) {
			if (iNumeric.equals("46000") || iNumeric.equals("46002")) {
				return "10650000000001";
			} else if (iNumeric.equals("46001")) {
				return "10650000000002";
			} else if (iNumeric.equals("46003")) {
				return "10650000000003";
			}
		}
		return "10650000000003";
	}

	@Override
	public void httpCompleted(ResponseInterface resp) {
		// A trimmed body equal to "ok" in any case, or one containing 垃圾, counts as success; a
		// null or any other body is a failure. The result goes through a Message, so handler does
		// the UI work on its own thread.
		if (resp != null && resp instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) resp;
			Message msg_new = new Message();
			switch (response.msg_id) {
			case 8:
				if (response.content != null && response.content.trim().equalsIgnoreCase("ok")) {
					msg_new.arg1 = 1;
				} else if (response.content != null && response.content.trim().contains("垃圾")) {
					msg_new.arg1 = 1;
				} else {
					msg_new.arg1 = -1;
				}
				handler.sendMessage(msg_new);
				break;

			}
		}
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	@Override
	public void exception(Exception e, HttpHandler handler) {
		// Connection failures show the CONNECTION_FAILED text, and any other exception fails with
		// an empty message.
		if (isConnectionException(e)) {
			failProgress(CONNECTION_FAILED);
		} else {
			failProgress("");
		}
	}

	@Override
	public void onRightButtonClick() {
		try {
			// getBytes uses the platform charset while decoding assumes UTF-8, so the text is
			// unchanged only when the default charset is UTF-8. If this throws, contentStr keeps
			// the previous tap's value.
			contentStr = new String(content.getText().toString().getBytes(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Empty or whitespace-only input shows a warning dialog and sends no request.
		if (contentStr == null || contentStr.trim().equals("")) {
			popupDialog("请输入您要回复的内容");
		} else {

			startProgress();
			// Both intent extras must be present, because they are trimmed here.
			replyArticle(stockId.trim(), id_2.trim(), contentStr.trim());

		}
	}

}
