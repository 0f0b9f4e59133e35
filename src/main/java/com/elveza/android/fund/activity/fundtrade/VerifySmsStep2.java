/*
 * Runs the screen where the user types a six-digit SMS verification code, either while opening an
 * account or, when the isFromNongHang extra is set, while binding a card. A broadcast receiver
 * fills the code field from incoming SMS, and an AsyncTask countdown keeps the resend link
 * disabled until the wait runs out. The code goes to one of two verification endpoints.
 * httpCompleted dispatches each reply by msg_id, chaining follow-up requests and moving on to the
 * next activity. Outcomes that need a dialog are posted as Messages to mHandler and drawn in
 * obtainMsg. mContextId from the intent ties every request together and is replaced when a resend
 * reply carries a new one.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.ui.OpenAccountStepHint;
import com.elveza.android.fund.activity.fundtrade.util.BankCardHelper;
import com.elveza.android.fund.activity.fundtrade.util.BankCardPreLoad;
import com.elveza.android.fund.activity.fundtrade.util.OpenAccountBankInfo;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.Interface.BaseInterface.LeftButtonClickable;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.network.util.Logger;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing HandlerInterface lets the handler from MyHandlerManager deliver Messages back to
 * obtainMsg. GoBackable lets the activity push itself onto the shared FundApp.GoBack stack before
 * starting a later step.
 */
public class VerifySmsStep2 extends HttpListenerActivity implements LeftButtonClickable, GoBackable, OnClickListener, HandlerInterface {
	protected GTitleBar mTitleBar;
	protected EditText mEditText_number;
	protected TextView mTextView_content;

	protected OpenAccountStepHint mStepHint;
	protected TextView mTextView_remind;

	protected String mPhoneNumber;
	private String mContextId;

	private Dialog mDialog;

	/**
	 * 提示 未收到验证码点击事件
	 */
	private Button mTextView_noMessage;
	private TextView tvHint;
	private PopupWindow mPopupWindow;

	private final String MOBILE_EXIST_MSG = "该手机号已经开户并成功绑定过，不得重复开户。";

	/**
	 * 监听短信
	 */
	private OpenAccountSMSReceiver smsReceiver;
	/**
	 * System broadcast action for an incoming SMS; it is the only action in the receiver's filter.
	 */
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

	/**
	 * 是否从农行过来
	 */
	private boolean isFromNongHang;

	/**
	 * 界面消息的handler
	 */
	private MyHandlerManager.MyHandler mHandler;
	/**
	 * Message codes for mHandler, handled in obtainMsg. exception() builds its message with the
	 * literal value of FAIL, so the two must stay equal.
	 */
	private final int RELEASE_ISREPEAT = 1002;
	private final int FAIL = 1003;
	private final int COMPLETE = 1004;
	private final int COUNT = 1005;
	private final int ALERT_DIALOG = 1006;
	private final int RETRY = 1007;
	/**
	 * With retryTimes at 3, the first and second failed verifications on a multi-channel card show
	 * a retry dialog (errorTimes 1 and 2). The third failure takes the give-up path. Tapping
	 * resend sets errorTimes back to 0.
	 */
	private int retryTimes = 3;
	private int errorTimes = 0;
	private final String RELOAd_ALLERT = "添加卡失败，请重试";
	
	/**
	 * Written by the countdown's background thread and read on the UI thread in onPreExecute and
	 * onProgressUpdate.
	 */
	int iRecLen; // 当前计数
	/**
	 * Countdown length for the isFromNongHang path, first parsed from the nong_hang_code extra and
	 * then replaced by RemainSeconds from a resend reply.
	 */
	int nongHangRecLen; // 农行倒计时
	private boolean isRepeat = false;
	private AlertDialog alertDialog;

	//农行绑卡是否来自与银行卡管理添加界面
	private boolean fromAddCardNongHang;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_phone_verification);
		
		// Fetched first, before anything that can post a Message.
		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
		
		// The order matters: getIntentData writes into views that initView looks up, and countDown
		// reads isFromNongHang and nongHangRecLen, which getIntentData sets.
		initView();
		initSMSReceiver();
		getIntentData();
		countDown();
	}
	
	@Override
	protected void initView() {
		mStepHint = (OpenAccountStepHint) findViewById(R.id.oas_head);
		mEditText_number = (EditText) findViewById(R.id.et_num);
		mTitleBar = (GTitleBar) findViewById(R.id.gt_title);
		initTitleBar();
		// The submit button is shown but disabled; the TextWatcher below enables it once the field
		// has any text.
		mTitleBar.setRightButtonVisibility(View.VISIBLE);
		mTitleBar.setRightButtonEnabled(false);
		mTextView_content = (TextView) findViewById(R.id.tv_content);
		mTextView_remind = (TextView) findViewById(R.id.tv_remind);
		mTextView_noMessage = (Button) findViewById(R.id.tv_no_message);
		
		mTextView_noMessage.setText(Html.fromHtml("<u>" + "无法收到短信验证码" + "</u>"));
		mTextView_remind.setOnClickListener(this);
		mTextView_noMessage.setOnClickListener(this);
		mEditText_number.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Go action runs the same path as tapping submit. Returning false
				// leaves the event unconsumed.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					mTitleBar.getRightButton().performClick();
				}
				return false;
			}
		});
		mEditText_number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Enabled for any non-empty text; the exact six-character check happens only in
				// goNextStep.
				mTitleBar.setRightButtonEnabled(s.length() != 0);
			}
		});
		
		// The popup's content is built in code. The bitmap decoded here for its background is
		// recycled in onDestroy.
		tvHint = new TextView(this);
		tvHint.setText(hintstr);
		tvHint.setTextColor(0xff484848);
		tvHint.setLineSpacing(0f, 1.5f);
		tvHint.setTextSize(15);
		int paddingTop = this.getResources().getDimensionPixelSize(R.dimen.login_popup_paddingTop);
		int padding = this.getResources().getDimensionPixelSize(R.dimen.login_popup_padding);
		tvHint.setPadding(padding, paddingTop, padding, 0);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.notice);
		BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
		tvHint.setBackgroundDrawable(bd);
		mPopupWindow = new PopupWindow(tvHint, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 注册短信监听广播
	 */
	private void initSMSReceiver() {
		smsReceiver = new OpenAccountSMSReceiver();
        IntentFilter filter = new IntentFilter(ACTION);  
        // Highest priority, so for an ordered broadcast this receiver is asked before receivers
        // with lower priority.
        filter.setPriority(Integer.MAX_VALUE);

        registerReceiver(smsReceiver, filter);
        smsReceiver.setOnReceivedMessageListener(new OpenAccountSMSReceiver.MessageListener() {
			
			@Override
			public void onReceived(String message) {
				try {
					// Filling the field also fires the TextWatcher, which enables the submit
					// button.
					mEditText_number.setText(message);
				} catch (Exception e) {
				}
			}
		});
	}

	protected void initTitleBar() {
		TitleFactory.setTitlebar(this, mTitleBar, 10, "开户");
		mTitleBar.setCustomRightButton(0, "提交验证码", new OnClickListener() {

			@Override
			public void onClick(View v) {
				goNextStep();
			}

		});
		mStepHint.setCurrentStep(OpenAccountStepHint.Step.step1);
	}
	
	private void goNextStep() {
		String num = mEditText_number.getText().toString().trim();
		// The input is trimmed and must be exactly six characters. For example, " 123456 " passes
		// and "12345" brings up the hint dialog.
		if (num == null || num.length() != 6) {
			Toaster.showDialog(this, "温馨提示","请正确填写验证码！","好");
		} else {
			// Both branches send msg_id 20012; the reply handler uses isFromNongHang again to
			// choose the next request.
			if (isFromNongHang) {
				sendVerifyBindRequest();
			} else {
				sendVerifyCodeRequest();
			}
		}	
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isFromNongHang) {
			// Preloads the bank list on every resume, not only the first, unless isFromNongHang is
			// set.
			BankCardPreLoad.getInstance().sendGetBankList(this);			
		}
	}
	
	/**
	 * 验证短信验证码
	 */
	protected void sendVerifyCodeRequest() {
		startProgress();
		String code = mEditText_number.getText().toString();
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		request.msg_id = 20012;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "verifyverifycodeforopenaccount");
		// p2 is the MD5 of the context id, a "|" and the code. For context "C1" and code "123456",
		// the hashed text is "C1|123456".
		params.put("p2", MD5.toMD5(mContextId + "|" + code));	
		params.put("ContextID", mContextId);
		params.put("Code", code);
		request.postParams = PostPamams.getParams(params);
		addRequest(request);
	}
	
	/**
	 * 农行绑卡验证验证码
	 */
	private void sendVerifyBindRequest() {
		startProgress();
		String code = mEditText_number.getText().toString();
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		// Uses the same msg_id as sendVerifyCodeRequest; only the type parameter differs.
		request.msg_id = 20012;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "verifyverifycodeforbindbankcard");
		params.put("p2", MD5.toMD5(mContextId + "|" + code));
		params.put("ContextID", mContextId);
		params.put("Code", code);
		request.postParams = PostPamams.getParams(params);
		addRequest(request);
	}

	/**
	 * 获取开户结果
	 */
	protected void sendRegResutlRequest() {
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		request.msg_id = 15010;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "regresult");
		params.put("p0", "");
		params.put("p1", "");
		// Here p2 hashes the context id alone, and p0 and p1 are sent empty. The request goes
		// through sendRequest with no progress dialog started.
		params.put("p2", MD5.toMD5(mContextId));
		params.put("ContextID", mContextId);		
		request.postParams = PostPamams.getParams(params);
		sendRequest(request);
	}

	/**
	 * 获取手机添加银行卡的结果
	 */
	protected void sendGetResultForMobileAddRequest() {
		// Posts to its own URL rather than FUND_DO_URL and authenticates with the device id and
		// the user's tokens; the reply comes back as msg_id 20100.
		SpecialRequest request = new SpecialRequest(UrlParser.URL_GetResultForMobileAdd);
		request.msg_id = 20100;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("mobileKey", Functions.getDeviceId(this));
		params.put("cToken", FundApp.mUser.getcToken());
		params.put("uToken", FundApp.mUser.getuToken());
		params.put("ContextID", mContextId);
		request.postParams = PostPamams.getParams(params);
		sendRequest(request);
	}
	
	@SuppressLint("DefaultLocale")
	public String urlEncode(String bean) {
		String s = "";
		try {
			s = URLEncoder.encode(bean, "UTF-8").toUpperCase();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	@Override
	protected void getIntentData() {
		mPhoneNumber = getIntent().getStringExtra("phone_number");
		mContextId = getIntent().getStringExtra("contextID");
		isFromNongHang = getIntent().getBooleanExtra("nonghang_comfirm", false);
		fromAddCardNongHang = getIntent().getBooleanExtra("add_card_nohang_comfirm", false);
		bankNo = getIntent().getStringExtra("BankCardNo");
		if(isFromNongHang) {
			// Only read when isFromNongHang is set. The extra must hold a decimal integer string;
			// otherwise parseInt throws NumberFormatException and onCreate fails.
			nongHangRecLen = Integer.parseInt(getIntent().getStringExtra( "nong_hang_code"));
		}
		mTextView_content.setText(Html.fromHtml("<font color='#666666'>验证码已发送至</font> <font color='#000000'>" + mPhoneNumber + "</font><font color='#666666'>。</font>"));
		openAccountBankInfo = (OpenAccountBankInfo) getIntent().getSerializableExtra("OpenAccountBankInfo");
	}

	/**
	 * 重发验证码倒数
	 */
	protected boolean bCounting = false;
	protected synchronized void countDown() {
		if (!bCounting) {
			bCounting = true;
			new CountDownTask().execute(0);
		}
	}

	protected int getCountDownTime() {
		// The normal path always waits 60 seconds. The isFromNongHang path uses the server- or
		// intent-supplied length.
		return isFromNongHang? nongHangRecLen: 60;
	}

	protected class CountDownTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			iRecLen = getCountDownTime();
			mTextView_remind.setEnabled(false);
			mTextView_remind.setTextColor(0xff666666);
			mTextView_remind.setText(Html.fromHtml("重发验证码（<font color='#DC0000'>" + iRecLen + "</font>秒）"));
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Each pass publishes, decrements, then sleeps one second. From 60 the loop runs 60
			// times, about a minute in all. An interrupt only prints and the loop continues.
			while (iRecLen > 0) {
				publishProgress(iRecLen);
				iRecLen--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Clearing the flag is what allows the next countDown call to start a new task.
			bCounting = false;
			mTextView_remind.setText(Html.fromHtml("<u>重发验证码</u"));
			mTextView_remind.setTextColor(0xff0066cc);
			mTextView_remind.setEnabled(true);
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Reads the shared iRecLen rather than the published value, so the label shows the
			// latest count. The check keeps the label from showing 0 after the final decrement.
			if(iRecLen>0){
				mTextView_remind.setEnabled(false);
				mTextView_remind.setTextColor(0xff666666);
				mTextView_remind.setText(Html.fromHtml("重发验证码（<font color='#DC0000'>" + iRecLen + "</font>秒）"));
			}
			super.onProgressUpdate(values);
		}
	}

	@Override
	protected void setIntentData() {
	}

	@Override
	public void exception(final Exception e, HttpHandler handler) {
		// Only the progress dialog is closed here; the error dialog goes through mHandler.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				closeProgressDialog();
			}
		});
		// An exception without a message closes the progress dialog and shows nothing else.
		if (e.getMessage() != null) {
			Message msg = new Message();
			msg.what = 1003;
			Bundle bundle = new Bundle();
			String message;
			// A message starting with "timeout" picks the timeout wording; any other message gets
			// the generic connection-failure text.
			if (e.getMessage().startsWith("timeout")) {
				message = "网络连接超时，请重试。";
			} else {
				message = "网络连接失败，请重试。";
			}
			bundle.putString("content", message);
			bundle.putString("title", "示例平台");
			bundle.putString("btnPositiveContent", "确定");
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	private void sendMobileExitRequest() {
		startProgress();
		// Asks whether this phone number has already opened an account; the reply is handled as
		// msg_id 3665.
		SpecialRequest request = new SpecialRequest(UrlParser.URL_IsMobileExist);
		request.msg_id = 3665;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("ContextID", mContextId);
		params.put("mobileKey", Functions.getDeviceId(this));
		params.put("cToken", FundApp.mUser.getcToken());
		request.postParams = PostPamams.getParams(params);
		addRequest(request);
	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {
		// Responses that are not SpecialResponse are ignored.
		if (resp instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) resp;
			Logger.d(response.content);
			switch (response.msg_id) {
			case 3665: {// 验证手机号码是否能开户
				closeProgress();
				JSONObject obj = new JSONObject(response.content);
				if (!PostPamams.hasError(this, obj)) {
					Boolean isMobileExist = obj.optBoolean("Data");
					// Data true means the number already has an account, so the user stays on this
					// screen. Data false records a go-back entry and moves to the name and
					// password step with the same context and phone number.
					if (isMobileExist == null || isMobileExist) {	//true表示开户过，不能重复开户， false 表示没有开户过，能正常开户
						Toaster.showDialog(this, "开户提示", "该手机号已经开户并成功绑定过，不得重复开户。");
						return;
					}
					setGoBack();
					startActivity(new Intent(this, OpenAccountInputNamePasswordActivity.class).putExtra("contextID", mContextId).putExtra("phone_number", mPhoneNumber));
				}
			}
				break;
			case 15010: { // 获取开户结果
				closeProgress();
				JSONObject obj = new JSONObject(response.content);
				// Proceeds only when CheckTimeOver.check returns false. The result object must be
				// present, because its tip fields are read without a null check.
				if (!CheckTimeOver.check(this, obj)) {
					setGoBack();
					String desc = obj.optString("desc");
					Intent intent = new Intent(this, OpenAccountCompleteActivity.class);
					intent.putExtra("desc", desc);
					intent.putExtra("succeed", obj.optBoolean("succeed"));
					JSONObject innerJsonObject = obj.optJSONObject("result");
					intent.putExtra("TipMessageTitle", innerJsonObject.optString("TipMessageTitle"));
					intent.putExtra("TipMessage", innerJsonObject.optString("TipMessage"));
					intent.putExtra("OpenAccountBankInfo", (OpenAccountBankInfo)getIntent().getSerializableExtra("OpenAccountBankInfo"));
					startActivity(intent);
				}
			}
				break;

			// Success shows the server's TipMessage; failure goes through showErrorMessage.
			case 20000: { // 添加银行卡
				closeProgress();
				JSONObject object = new JSONObject(response.content);
				if (object.getBoolean("succeed")) {
					Toaster.showDialog(this, object.getJSONObject("result").getString("TipMessage"));
				} else {
					showErrorMessage(object);
				}
			}
				break;

			case 20011: { // 注册短信验证码
				closeProgressDialog();
				JSONObject object = new JSONObject(response.content);
				if (object.getBoolean("Success")) {
					// A successful resend reply replaces mContextId, so every later verify, result
					// and resend request uses the new context.
					String contextId = object.optJSONObject("Data").optString("ContextID");
					if (contextId == null) {
						throw new Exception("ContextID not found");
					}
					mContextId = contextId;
					Toaster.showToast(this, "短信已发送");
				} else {
					showErrorMessage(object);
				}
			}
				break;
				
			case 20012: {// 验证短信验证码是否正确
				closeProgress();
				JSONObject object = new JSONObject(response.content);
				// On success the next request depends on two flags:
				// sendGetResultForMobileAddRequest when both are set, sendRegResutlRequest for
				// isFromNongHang alone, and the mobile-exists check otherwise.
				if (object.getBoolean("succeed")) {
					if (isFromNongHang) {
						if (fromAddCardNongHang) {
							sendGetResultForMobileAddRequest();
						} else {
							sendRegResutlRequest();
						}
					} else {
						sendMobileExitRequest();
					}
				} else {
					if (isFromNongHang) {
						// Retrying is offered only when the bank info passed in the intent has
						// more than one pay channel; otherwise the server error is shown directly.
						if (openAccountBankInfo.hasMultiplePayChannels()) {
							errorTimes++;
							if (errorTimes < retryTimes) {
								Log.d("errorTimes>>>>>>>>>>>",errorTimes+"");
								Message msg = new Message();
								msg.obj = object.optString("desc");
								msg.what = RETRY;
								mHandler.sendMessage(msg);
								return;
							}
							// After the retries run out, the add-card flow shows the reload
							// dialog. Account opening records a go-back entry and opens the
							// completion screen with the server's desc.
							if (fromAddCardNongHang) {
								Message msg = new Message();
								msg.obj = RELOAd_ALLERT;
								msg.what = COMPLETE;
								mHandler.sendMessage(msg);
							} else {
								setGoBack();
								String desc = object.optString("desc");
								Intent intent = new Intent(this, OpenAccountCompleteActivity.class);
								intent.putExtra("desc", desc);
								intent.putExtra("OpenAccountBankInfo", (OpenAccountBankInfo)getIntent().getSerializableExtra("OpenAccountBankInfo"));
								startActivity(intent);
							}
						} else {
							showErrorMessage(object);
						}
					} else {
						showErrorMessage(object);
					}
				}
			}
				break;
				
			case 20088: {// 发送农行短信验证码
				Log.d("验证码结果>>>>>", response.content);
				JSONObject obj = new JSONObject(response.content);
				JSONObject result = obj.optJSONObject("result");
				closeProgressDialog();
				if (obj.getBoolean("succeed")) {
					// RemainSeconds replaces the wait length. COUNT then calls countDown, which
					// does nothing if a countdown is still running.
					nongHangRecLen = Integer.parseInt(result.getString( "RemainSeconds"));
					mHandler.sendEmptyMessage(COUNT);
				} else {
					showErrorMessage(obj);
				}
			}
				break;
				
			// Unlike the other cases, no progress dialog is closed here.
			case 20100: // 农行绑卡，获取添加卡结果
				onGetResultForMobileAddResponse(response.content);
				break;
			}
		}
	}

	/**
	 * 显示错误信息，优先使用result中的errorMessage
	 * @throws JSONException
	 */
	private void showErrorMessage(JSONObject object) throws JSONException {
		// Prefers result.errorMessage and falls back to the top-level desc when it is missing or
		// empty. For example, {"desc":"A","result":{"errorMessage":""}} shows "A".
		String desc = null;
		if (object.optJSONObject("result") != null) {
			desc = object.getJSONObject("result").optString("errorMessage");
		}
		if (desc == null || desc.length() == 0) {
			desc = object.optString("desc");
		}
		Toaster.showDialog(this, desc);
	}
	
	private void onGetResultForMobileAddResponse(String content) throws Exception {
		Log.d("开卡卡结果>>>>>", content);
		// Success is read as text and compared with "true". Any other value shows the reload
		// dialog, and a missing key makes getString throw out of httpCompleted.
		if (new JSONObject(content).getString("Success").equals("true")) {
			Message msg = new Message();
			msg.obj =  "银行卡添加成功";
			msg.what = ALERT_DIALOG;
			mHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.obj = RELOAd_ALLERT;
			msg.what = COMPLETE;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through the shared go-back stack and consumed, so the default finish is
		// never reached.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void setGoBack() {
		Bundle bundle = new Bundle();
		// Records this class under "back2" so a later goBack can return to this screen.
		bundle.putString("back2", getClass().getName());
		FundApp.GoBack.push(bundle);
	}

	@Override
	public void onLeftButtonClick() {
		FundApp.GoBack.goBack(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the popup is showing, a touch-down outside the band from the button's bottom edge
		// down by the popup's height dismisses it and consumes the touch. For example, with the
		// button ending at y 400 and a popup 300 tall, touches above 400 or below 700 dismiss it.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				int[] location = new int[2];
				mTextView_noMessage.getLocationInWindow(location);
				int top = location[1] + mTextView_noMessage.getHeight();
				int bottom = top + mPopupWindow.getHeight();
				Logger.d(new StringBuilder().append(ev.getY()).append(",").append(top).append(",").append(bottom).toString());
				if ((ev.getY() < top || ev.getY() > bottom) && !mTextView_noMessage.isPressed()) {
					mPopupWindow.dismiss();
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	protected void sendVerifySmsRequest() {
		// On the isFromNongHang path the countdown restarts only after the 20088 reply supplies
		// RemainSeconds. The other path sends through VerifySmsStep1 and starts the countdown at
		// once.
		if (isFromNongHang) {
			sendPhoneNumberRequest();
		} else {
			VerifySmsStep1.sendPhoneNumberRequest(this, mPhoneNumber);
			countDown();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_remind) {
			// A fresh code gives the user a full set of retries again.
			errorTimes = 0;
			// This dialog is closed by the 20011 or 20088 reply handler or by exception().
			showProgressDialog("短信发送中", true);
			sendVerifySmsRequest();
		} else if (v.getId() == R.id.tv_no_message) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				// Opening the popup also hides the soft keyboard so the popup is not covered.
				mPopupWindow.showAsDropDown(mTextView_noMessage);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditText_number.getWindowToken(),0);
			}
		} 
	}
	
	/**
	 * 向农行服务器请求农行短信验证码
	 */
	protected void sendPhoneNumberRequest() {
		// Requests a new bind-card code; the reply, msg_id 20088, carries the new wait length.
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		request.msg_id = 20088;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "sendverifycodeforbindbankcard");
		params.put("p2", MD5.toMD5(mContextId));
		params.put("ContextID", mContextId);		
		request.postParams = PostPamams.getParams(params);
		addRequest(request);
	}
	
	/**
	 * Static, so initView can use it even though it is declared lower in the class.
	 */
	private static final String hintstr = "·网络通讯异常可能会造成短信丢失，请重新获取或稍后再试;\n"
			+ "·请核实手机是否已欠费停机，或者屏蔽了系统短信;\n"
			+ "·如尝试多次仍无法获取到短信，您可以向客服寻求帮助，由客服协助您完成操作。客服热线：400-0000-000";

	private String bankNo;
	private OpenAccountBankInfo openAccountBankInfo;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(smsReceiver);
		smsReceiver.onReceive(this, null);
		smsReceiver = null;
		
		// Clears the background and detaches the callback before recycling, so the view no longer
		// refers to the bitmap decoded in initView.
		BitmapDrawable bd = (BitmapDrawable) tvHint.getBackground();
		tvHint.setBackgroundResource(0);
		bd.setCallback(null);
		bd.getBitmap().recycle();
	}

	/**
	 * 处理界面消息
	 */
	@Override
	public void obtainMsg(Message msg) {
		switch (msg.what) {
		case FAIL:
			requestSuccess = false;
			Bundle bundle = msg.getData();
			String content = bundle.getString("content");
			String title = bundle.getString("title");
			String btnPositiveContent = bundle.getString("btnPositiveContent");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(content)
					.setTitle(title)
					.setPositiveButton(btnPositiveContent,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
			AlertDialog failDialog = builder.create();
			failDialog.show();
			if (!failDialog.isShowing()) {
				failDialog.show();
			}

			break;

		case COMPLETE:
			requestSuccess = false;
			// Always shows the fixed reload text and ignores msg.obj. On tap it reads the bank
			// info from the intent again, switches its pay channel if there are several, and goes
			// back.
			mDialog = fundDialogUtil.createTipDialog(null, RELOAd_ALLERT,"知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					OpenAccountBankInfo openAccountBankInfo = (OpenAccountBankInfo) getIntent().getSerializableExtra("OpenAccountBankInfo");
					if (openAccountBankInfo.hasMultiplePayChannels()) {
						openAccountBankInfo.changeSelectedPayChannel();
					}
					FundApp.GoBack.goBack(VerifySmsStep2.this);
				}
			});
			mDialog.show();
			break;

		case RETRY:
			// Shows the server's desc that the 20012 failure path placed in msg.obj.
			Toaster.showDialog(this, (String)msg.obj);
			break;
			
		case COUNT:
			countDown();
			break;
			
		case ALERT_DIALOG:
			String message = (String) msg.obj;
			// The dialog is built once with the first message and reused, so later ALERT_DIALOG
			// messages only re-show it.
			if (alertDialog == null) {
				AlertDialog.Builder builders = new AlertDialog.Builder(this);
				builders.setMessage(message)
						.setCancelable(false)
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
										// Hands the bound card number to BankCardHelper before
										// returning to the card management screen.
										BankCardHelper.ADDCARDBACARdNUMBER = bankNo;
										FundApp.GoBack.goBack(VerifySmsStep2.this, BankCardManagementActivity.class);
									}
								});
				alertDialog = builders.create();
				alertDialog.show();
			}
			if (!alertDialog.isShowing())
				alertDialog.show();

			break;
		case RELEASE_ISREPEAT:
			isRepeat = false;

			break;
		}
		
	}

}
