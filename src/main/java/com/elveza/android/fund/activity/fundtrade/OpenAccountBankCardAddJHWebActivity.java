/*
 * Shows a bank's card-binding page in a WebView and then asks the fund server how the account
 * opening or card adding went. The page comes from the intent, either as a URL or as raw HTML.
 * Tapping the title-bar confirm button shows a progress dialog, and five seconds later
 * timerHandler picks a query from the bank code, the add-card flag and the phone number. Replies
 * return through httpCompleted keyed by msg_id. They either open the account-complete screen,
 * start SMS verification, or show a result dialog through diagHandler. getIntentData must run
 * before initView, because both the page content and the routing fields come from the intent.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elveza.android.decode.MD5;
import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.util.BankCardHelper;
import com.elveza.android.fund.activity.fundtrade.util.OpenAccountBankInfo;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.Hashtable;

import org.json.JSONObject;

public class OpenAccountBankCardAddJHWebActivity extends HttpListenerActivity
		implements View.OnClickListener, GoBackable {

	private final static String URL = "https://ibsbjstar.ccb.com.cn/app/ccbMain";
	private final static int BANKCODE_NH = 3;// 农行银行卡
	private final static int BANKCODE_JH = 5;// 建行银行卡

	private GTitleBar mTitleBar;
	private WebView webview_mbankcards;

	private boolean succeed;
	private String desc;
	private String TipMessageTitle;
	private String TipMessage;

	private String contextID;
	private String data;

	private String phoneNumber;
	/**
	 * Static, so one value is shared by every instance of this activity; the most recent
	 * getIntentData call sets it.
	 */
	private static int bankCode;
	private boolean isAddCard;
	private String bankNo;
	private String url_back = "https://ibsbjstar.ccb.com.cn/app/B2CMainPlatV5";
	/**
	 * Runs on the main thread once the delayed message fires; the message itself is ignored. Bank
	 * code 5 goes to the mobile-add result query when isAddCard is true, else to the open-account
	 * result query. Bank code 3 with a non-empty phone number checks bank registration first, else
	 * the open-account result query. Any other code, including 0 from a failed parse, sends
	 * nothing and leaves the progress dialog up.
	 */
	Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			setProgressDialogText("授权中...");
			if (bankCode == BANKCODE_JH) {
				if (isAddCard) {
					// 建行卡
					sendGetResultForMobileAddRequest();
				} else {
					sendRegResutlRequest();
				}
			} else if (bankCode == BANKCODE_NH) {
				if (phoneNumber != null && !phoneNumber.equals("")) {
					sendCheckregbankresult();
				} else {
					sendRegResutlRequest();
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcard_addjh_web);
		getIntentData();
		initView();
	}

	@Override
	protected void getIntentData() {
		if (getIntent() != null) {
			contextID = getIntent().getStringExtra("contextID");
			data = getIntent().getStringExtra("Content");
			phoneNumber = getIntent().getStringExtra("banktel");
			isAddCard = getIntent().getBooleanExtra(BankCardHelper.ISADDCARD,
					false);
			bankNo = getIntent().getStringExtra("BankCardNo");
			try {
				// Integer.parseInt throws NumberFormatException for a missing (null) or
				// non-numeric "bankcode" extra, so bankCode becomes 0 and no query is sent on
				// confirm.
				bankCode = Integer.parseInt(getIntent()
						.getStringExtra("bankcode"));
			} catch (NumberFormatException e) {
				bankCode = 0;
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {

		mTitleBar = (GTitleBar) findViewById(R.id.titlebar_bankcard_invalidate);
		TitleFactory.setTitlebar(this, mTitleBar,
				10, "开户");
		mTitleBar.setCustomRightButton(0, "确认", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击确认
				showProgressDialog("指令处理中...");
				// Each tap queues its own delayed message, so tapping twice within five seconds
				// sends two queries.
				timerHandler.sendEmptyMessageDelayed(0, 5000);
			}
		});
		mTitleBar.setRightButtonVisibility(View.VISIBLE);
		webview_mbankcards = (WebView) findViewById(R.id.webview_mbankcardsaddjh);
		webview_mbankcards.setWebChromeClient(new WebChromeClient());
		webview_mbankcards.setWebViewClient(new WebViewClient());
		WebSettings set = webview_mbankcards.getSettings();
		set.setJavaScriptEnabled(true);
		loadContent(data);
	}

	/**
	 * 加载页面内容
	 * 
	 * @param content
	 */
	private void loadContent(String content) {
		if (content != null) {
			// Content starting with "http" is loaded as a page; anything else is rendered as HTML
			// with no base URL, and null content leaves the WebView empty.
			if (content.startsWith("http")) {
				webview_mbankcards.loadUrl(content);
			} else {
				webview_mbankcards.loadDataWithBaseURL(null, content,
						"text/html", "utf-8", null);
			}
		}
	}

	/**
	 * 查询开户结果
	 */
	protected void sendRegResutlRequest() {

		// msg_id 15010 routes the reply to onGetResultResponse. p2 carries the MD5 of contextID
		// next to the plain ContextID, and p0 and p1 are sent empty.
		SpecialRequest request = new SpecialRequest(
				UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		request.msg_id = 15010;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "regresult");
		params.put("p0", "");
		params.put("p1", "");
		params.put("p2", MD5.toMD5(contextID));
		params.put("ContextID", contextID);

		request.postParams = PostPamams.getParams(params);
		sendRequest(request);
	}

	/**
	 * 获取短信验证码
	 */
	protected void sendPhoneNumberRequest() {
		// msg_id 20088 routes the reply to onGetPhoneNumberResponse; it is sent only after the
		// bank-code-3 registration check succeeds.
		SpecialRequest request = new SpecialRequest(
				UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		request.msg_id = 20088;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "sendverifycodeforbindbankcard");
		params.put("p2", MD5.toMD5(contextID));
		params.put("ContextID", contextID);
		request.postParams = PostPamams.getParams(params);
		addRequest(request);
	}

	/**
	 * First step of the bank code 3 path; msg_id 15011 routes the reply to
	 * onGetCheckResultResponse.
	 */
	private void sendCheckregbankresult() {
		SpecialRequest request = new SpecialRequest(
				UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		request.msg_id = 15011;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "regbankresult");
		params.put("p2", MD5.toMD5(contextID));
		params.put("ContextID", contextID);
		request.postParams = PostPamams.getParams(params);
		addRequest(request);
	}

	@Override
	protected void setIntentData() {

	}

	@Override
	public void onClick(View v) {

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn = true;
		switch (keyCode) {
		// Back goes through the app-wide GoBack stack rather than the default finish.
		case KeyEvent.KEYCODE_BACK:
			FundApp.GoBack.goBack(OpenAccountBankCardAddJHWebActivity.this);
			break;
		default:
			rtn = super.onKeyDown(keyCode, event);
			break;
		}
		return rtn;
	}

	@Override
	public void setGoBack() {
		// Pushes this class name under "back2" before another screen is started, so GoBack can
		// return here.
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {
		// A null response fails the progress; other response types and unknown msg_ids are
		// ignored.
		if (resp != null) {
			if (resp instanceof SpecialResponse) {
				SpecialResponse response = (SpecialResponse) resp;
				Logger.d(response.content);
				switch (response.msg_id) {
				case 15010:
					onGetResultResponse(response.content);
					break;
				case 15011:
					onGetCheckResultResponse(response.content);
					break;
				case 20088:
					onGetPhoneNumberResponse(response.content);
					break;
				case 20100:
					onGetResultForMobileAddResponse(response.content);
					break;
				default:
					break;
				}
			}
		} else {
			failProgress("");
		}
	}

	/**
	 * This reply uses "Success" and "FirstError" where the others use "succeed" and "desc".
	 * getString throws JSONException if a key is absent, and that exception leaves httpCompleted.
	 * An empty FirstError leads to the retry dialog (what 1), and any other text is shown as a
	 * plain dialog.
	 */
	private void onGetResultForMobileAddResponse(String content)
			throws Exception {

		closeProgressDialog();
		Log.d("开卡卡结果>>>>>", content);
		JSONObject obj = new JSONObject(content);
		if (obj.getString("Success").equals("true")) {
			// 添加银行卡成功
			Message msg = new Message();
			msg.obj = "银行卡添加成功";
			msg.what = 0;
			diagHandler.sendMessage(msg);
		} else {
			desc = obj.getString("FirstError");
			if (desc.equals("")) {
				Message msg = new Message();
				msg.obj = "验证失败,请核对信息或重新确认";
				msg.what = 1;
				diagHandler.sendMessage(msg);

			} else {
				Toaster.showDialog(this, desc);
			}
		}
	}

	/**
	 * what 0 is the success dialog, which can't be cancelled. Its button stores bankNo in
	 * BankCardHelper.ADDCARDBACARdNUMBER and returns to BankCardManagementActivity. what 1 offers
	 * cancel or reconfirm.
	 */
	final private Handler diagHandler = new Handler() {
		public void handleMessage(Message msg) {
			String message = (String) msg.obj;
			AlertDialog.Builder builder = new AlertDialog.Builder(
					OpenAccountBankCardAddJHWebActivity.this);
			builder.setMessage(message).setCancelable(false);
			if (msg.what == 0) {
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								BankCardHelper.ADDCARDBACARdNUMBER = bankNo;
								// 成功
								FundApp.GoBack
										.goBack(OpenAccountBankCardAddJHWebActivity.this,BankCardManagementActivity.class);
							}
						});
				alertDialog = builder.create();
				alertDialog.setCancelable(false);
			} else if (msg.what == 1) {
				builder.setNegativeButton("取消", null).setPositiveButton(
						"重新确认", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								OpenAccountBankInfo bankinfo = (OpenAccountBankInfo) getIntent()
										.getSerializableExtra(
												"OpenAccountBankInfo");
								// The selected bank info comes from this activity's intent. With
								// several pay channels the user is sent back to choose again;
								// otherwise the same five-second delayed query is repeated.
								if (bankinfo.hasMultiplePayChannels()) {
									FundApp.GoBack.goBack(OpenAccountBankCardAddJHWebActivity.this);	
								} else {
									showProgressDialog("指令处理中...");
									timerHandler.sendEmptyMessageDelayed(0, 5000);
								}
							}
						});
				alertDialog = builder.create();
				alertDialog.setCancelable(true);
			}

			alertDialog.show();

			super.handleMessage(msg);
		}
	};

	@Override
	public void exception(Exception e, HttpHandler handler) {

		// Closes the progress dialog first so a failed request doesn't leave it showing.
		closeProgressDialog();
		super.exception(e, handler);
	}

	/**
	 * 处理开户结果
	 * 
	 * @param content
	 * @throws Exception
	 */
	private void onGetResultResponse(String content) throws Exception {

		JSONObject obj = new JSONObject(content);
		// When CheckTimeOver.check returns true, nothing else is done with this reply.
		if (!CheckTimeOver.check(this, obj)) {
			// Both branches end in the complete screen. Success sets the tip title and message
			// from "result", and failure sets desc, using a default text when the server's desc is
			// empty.
			if (obj.getString("succeed").equals("true")) {
				TipMessageTitle = obj.getJSONObject("result").getString(
						"TipMessageTitle");
				TipMessage = obj.getJSONObject("result").getString("TipMessage");
				succeed = true;
			} else {
				// 失败的，存一个desc

				succeed = false;
				desc = obj.getString("desc");
				if (desc.equals("")) {
					// 默认提示
					desc = "开户信息返回异常，请回首页使用身份证登录。如登录成功则开户完成，如登录不成功，请致电客服："
							+ "400-0000-000人工协助完成开户。";
				}
			}
			gotoOpenAccountCommplete();
		}
	}

	private void onGetCheckResultResponse(String content) throws Exception {
		JSONObject obj = new JSONObject(content);
		if (!CheckTimeOver.check(this, obj)) {
			// Success keeps the progress dialog open and moves on to the SMS code request; failure
			// closes it and shows the server's desc.
			if (obj.getString("succeed").equals("true")) {
				setProgressDialogText("验证手机号...");
				sendPhoneNumberRequest();
			} else {
				closeProgressDialog();
				Toaster.showDialog(this, obj.getString("desc"));
			}
		}

	}

	/**
	 * 农行发送短信验证码
	 * 
	 * @param content
	 * @throws Exception
	 */
	private void onGetPhoneNumberResponse(String content) throws Exception {
		closeProgressDialog();
		JSONObject object = new JSONObject(content);
		Log.d(">>>>>>>>>>农行验证码>>>>>", object.toString());
		if (object.getBoolean("succeed")) {
			JSONObject result = object.optJSONObject("result");
			// optInt yields 0 when RemainCount is absent, so a missing count still opens
			// VerifySmsStep2; a negative count ends with no screen and no message.
			int remainCount = result.optInt("RemainCount");
			if (remainCount >= 0) {
				setGoBack();
				this.startActivity(new Intent(this,
						VerifySmsStep2.class).putExtra("nonghang_comfirm",
						true).putExtra("contextID", contextID).putExtra(
						"phone_number", result.getString("MobilePhone")));
			}
		} else {
			Toaster.showDialog(this, object.getString("desc"));
		}
	}

	/**
	 * 跳转到开户完成页面
	 */
	private void gotoOpenAccountCommplete() {
		closeProgressDialog();

		// TipMessageTitle and TipMessage are not reset on failure, so they hold null or values
		// from an earlier reply. The bank info chosen earlier is forwarded from this activity's
		// own intent.
		Intent intent = new Intent(this,
				OpenAccountCompleteActivity.class);
		intent.putExtra("succeed", succeed);
		intent.putExtra("desc", desc);
		intent.putExtra("TipMessageTitle", TipMessageTitle);
		intent.putExtra("TipMessage", TipMessage);
		intent.putExtra("OpenAccountBankInfo", (OpenAccountBankInfo) getIntent()
				.getSerializableExtra("OpenAccountBankInfo"));// 把选择的银行卡信息继续传过去

		setGoBack();
		startActivity(intent);
	}

	/**
	 * 获取结果
	 */
	protected void sendGetResultForMobileAddRequest() {

		// Posted to its own URL with the device id and the logged-in user's two tokens, so
		// FundApp.mUser must be set. msg_id 20100 routes the reply to
		// onGetResultForMobileAddResponse.
		SpecialRequest request = new SpecialRequest(
				UrlParser.URL_GetResultForMobileAdd);
		request.msg_id = 20100;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("mobileKey", Functions.getDeviceId(this));
		params.put("cToken", FundApp.mUser.getcToken());
		params.put("uToken", FundApp.mUser.getuToken());
		params.put("ContextID", contextID);
		request.postParams = PostPamams.getParams(params);
		sendRequest(request);
	}

}
