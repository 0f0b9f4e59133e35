/*
 * Asks the logged-in user to re-enter the trade password and checks it with the server before
 * returning to the caller. onCreate reads the integer "type" extra, and initView starts a delayed
 * message chain on the handler from MyHandlerManager: the list scrolls down, the background fades
 * in, then the keyboard appears. Confirm hashes the input and posts it with request id 5003.
 * httpCompleted routes that reply to varifyPwd, which returns a positive result, clears the stored
 * lock value, or posts SHOW_DIALOG with an error text. Every screen change caused by the reply
 * goes through obtainMsg.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.decode.MD5;
import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PwdCheckActivity extends RequestBaseActivity implements View.OnClickListener, HandlerInterface {

	private ScrollView scrollView;
	private View bg;
	private InputMethodManager imm;
	private EditText etPwd;
	private TextView account_name;
	private Button btn_comfirm;
	private Button btn_cancel;
	private SharedPreferences pf;
	/**
	 * Created on first use by showProgressDialog and reused after that; its cancel listener ends
	 * the activity with valid=false.
	 */
	private ProgressDialog mProgressDialog;
	/** 密码验证结果 */
	private final static int SHOW_DIALOG = 120304;
	/**
	 * Message codes handled in obtainMsg. SCROLL_TO_SOUTH comes from initView and in turn posts
	 * POPWINDOWS_WORK; CLOSE_GESTURE and SHOW_DIALOG come from varifyPwd.
	 */
	private final static int POPWINDOWS_WORK = 12301;
	private final static int SCROLL_TO_SOUTH = 12302;
	private final static int CLOSE_GESTURE = 12303;
	private MyHandlerManager.MyHandler mHandler;
	/**
	 * Copied from the "type" extra. After a correct password, varifyPwd acts only when this is
	 * 878787 or 878788; for any other value neither branch runs.
	 */
	private int type;
	/**
	 * Result code given to setResult on every path that hands a "valid" extra back to the caller.
	 */
	public final static int FROM_PWD_CHECK = 122342;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_check_frame);
		// Messages sent to this handler come back to obtainMsg through HandlerInterface. It must
		// be set before initView, which posts the first delayed message.
		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		pf = getPreference();
		getIntentData();
		initView();
	}

	@Override
	protected void initView() {
		account_name = (TextView) findViewById(R.id.account_name);// 用户名
		account_name.setText("账号:" + FundApp.mUser.getmLoginName());
		bg = findViewById(R.id.bg);// 背景
		etPwd = (EditText) findViewById(R.id.et_pwd);// 密码输入框
		imm.showSoftInput(etPwd, 0);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		btn_comfirm = (Button) findViewById(R.id.btn_comfirm);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_comfirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// After 100 ms this starts the chain: SCROLL_TO_SOUTH runs, and 300 ms later
		// POPWINDOWS_WORK shows the keyboard.
		mHandler.sendEmptyMessageDelayed(SCROLL_TO_SOUTH, 100);
	}

	@Override
	protected void getIntentData() {
		// The starting intent must carry extras; Bundle.getInt returns 0 when "type" is absent.
		type = getIntent().getExtras().getInt("type");
	}

	@Override
	protected void setIntentData() {

	}

	private void sendVerifyPwd() {
		showProgressDialog();
		// The form stays hidden while the request runs. It becomes visible again only when the
		// user closes the SHOW_DIALOG alert.
		scrollView.setVisibility(View.INVISIBLE);
		SpecialRequest req = new SpecialRequest(UrlParser.getUrl(UrlParser.URL_VerifyPassword, null));
		Hashtable<String, String> tab = new Hashtable<String, String>();
		// Only the MD5 of the trimmed input is sent, so leading or trailing spaces never count as
		// part of the password.
		tab.put("Pwd", MD5.toMD5(etPwd.getText().toString().trim()));
		tab.put("Uid", FundApp.mUser.getUID());
		req.postParams = PostPamams.getParams(tab);
		// httpCompleted matches on 5003 to recognise this reply.
		req.msg_id = 5003;
		mHttpHandler.sendRequest(req);
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) throws Exception {
		// Replies of another type or with another id are ignored, and for those the progress
		// dialog is not hidden.
		if (resp != null && resp instanceof SpecialResponse) {
			SpecialResponse special_res = (SpecialResponse) resp;

			switch (special_res.msg_id) {
			case 5003:
				hideProgressDialog();
				varifyPwd(special_res.content);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Turns the JSON reply into one action. "Success" false sends "DebugError", "Success" true
	 * with "Data" false sends "FirstError", and unparsable text sends a fixed retry message, all
	 * as SHOW_DIALOG. For example, {"Success":true,"Data":true} with type 878788 posts
	 * CLOSE_GESTURE.
	 */
	private void varifyPwd(String res) {
		// A single message is built up front and shared by the error branches; at most one branch
		// sends it.
		Message msg = new Message();
		msg.what = SHOW_DIALOG;
		try {
			JSONObject json = new JSONObject(res);
			if (json.optBoolean("Success")) {
				boolean isValid = json.optBoolean("Data");
				if (isValid) {// 密码正确
					if (type == 878787) {
						gotoGesture(true);
					}
					else if (type == 878788) {
						mHandler.sendEmptyMessage(CLOSE_GESTURE);
					}
				} else {// 密码错误
					msg.obj = json.opt("FirstError");
					mHandler.sendMessage(msg);
				}
			} else {
				msg.obj = json.opt("DebugError");
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			msg.obj = "密码验证有误,请稍后重试";
			mHandler.sendMessage(msg);
			e.printStackTrace();
		}
	}

	/**
	 * Hands the outcome to the caller through setResult(FROM_PWD_CHECK) with a boolean "valid"
	 * extra, then finishes. The cancel button builds the same result with false.
	 */
	private void gotoGesture(boolean valid) {
		Intent i;
		i = new Intent(PwdCheckActivity.this, TradeAccountSettingActivity.class);
		i.putExtra("valid", valid);
		setResult(FROM_PWD_CHECK, i);
		finish();
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_comfirm) {
			// Only empty input is rejected here. Whitespace-only input passes and is trimmed to an
			// empty string before hashing.
			if (etPwd.getText().length() == 0) {
				Toaster.showDialog(PwdCheckActivity.this, "请输入交易密码！");
			}
			else {
				imm.hideSoftInputFromWindow(etPwd.getWindowToken(), 0);
				sendVerifyPwd();
			}

		}
		else if (v.getId() == R.id.btn_cancel) {
			Intent i;
			i = new Intent(PwdCheckActivity.this, TradeAccountSettingActivity.class);
			i.putExtra("valid", false);
			setResult(FROM_PWD_CHECK, i);
			finish();

		}
	}

	@Override
	public void obtainMsg(Message msg) {
		switch (msg.what) {
		case POPWINDOWS_WORK:
			imm.showSoftInput(etPwd, 0);
			break;
		case SCROLL_TO_SOUTH:
			scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			bg.setVisibility(View.VISIBLE);
			AlphaAnimation anim = new AlphaAnimation(0.0f, 2.0f);
			anim.setDuration(800);
			bg.startAnimation(anim);
			mHandler.sendEmptyMessageDelayed(POPWINDOWS_WORK, 300);
			break;
		case CLOSE_GESTURE:
			// Writes an empty string under the UID followed by "lock_pwd" rather than removing the
			// key. commit writes synchronously, so the value is stored before the toast and
			// finish.
			pf.edit().putString(FundApp.mUser.getUID() + "lock_pwd", "").commit();
			Toast.makeText(this, "关闭成功", Toast.LENGTH_SHORT).show();
			this.finish();
			break;
		case SHOW_DIALOG:
			// This text is kept if the cast throws on a non-string obj. A null obj casts without
			// error and replaces it.
			String temp = "密码验证有误,请稍后重试";
			try {
				temp = (String) msg.obj;
			} catch (Exception ex) {

			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The alert is not cancelable, so only its button closes it, and that button also
			// shows the form again after sendVerifyPwd hid it.
			builder.setMessage(temp).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					scrollView.setVisibility(View.VISIBLE);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		}

	}

	private void showProgressDialog() {
		try {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(PwdCheckActivity.this);
				mProgressDialog.setMessage("验证中...");
				mProgressDialog.setCanceledOnTouchOutside(false);
				// The back key can cancel the dialog but an outside touch cannot. Cancelling ends
				// the check with valid=false even while the request is still pending.
				mProgressDialog.setCancelable(true);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						gotoGesture(false);
					}
				});
			}
			// The isShowing guard stops repeated confirms from showing the dialog twice. Any
			// exception while showing is only printed.
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideProgressDialog() {
		// Does nothing when the dialog was never created or is already closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
