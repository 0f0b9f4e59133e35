package com.elveza.android.fund.activity.CashTreasure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FeedBack;
import com.elveza.android.fund.activity.FundDetailActivityGroup;
import com.elveza.android.fund.activity.fundtrade.BankCardValidateActivity;
import com.elveza.android.fund.activity.fundtrade.FundPurchaseActivity;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.activity.fundtrade.ModifyPasswordActivity;
import com.elveza.android.fund.activity.fundtrade.util.BankInfo;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.utils.Utils;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.ServerIPManager;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.TradeLauncher;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.text.TextUtils;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class CashTransferActivity extends HttpListenerActivity implements GoBackable {
	private HTML5WebView mWebView;

	public final static String KEY_CASHTREASURE = "crashtreasure";

	public final static String TAG = "CashTreasureActivity";

	public final static String FromTradeMain = "fromTradeMain";
	public final static String FromLoginTarget = "fromLoginTarget";

	/**
	 * Built from UrlParser.CASH_URL when the class loads; the Url and Url_Item templates read it
	 * at construction.
	 */
	public static String BASE_URL = UrlParser.CASH_URL + "/app/transfer.html";

	/**
	 * GOBACK_NATIVE, GOTOFUND_DETAIL_START and GOTO_BANKCARD are matched with startsWith, so they
	 * may carry a query string; the other actions must match the whole URL exactly.
	 */
	private final String GOBACK_NATIVE = "action://backToNative";
	private final String GOTO_FEEDBACK = "action://suggest";
	private final String GOTO_MODIFY_PWORD = "action://changePassword";
	private final String SAFE_EXIT = "action://exit";
	private final String OVERTIME_LOGIN_AGAIN = "action://backToLogin";
	private final String GOTOFUND_DETAIL_START = "action://goToFundDetail";
	private final String FAST_CAST_OPENPDF = "action://openWitNgoPdf";
	private final String CASH_LOADFINISH = "action://transfterReady";
	private final String GOBACK_NATIVE_TOHOME = "action://backToHomeMenu";
	private final String GOTO_BANKCARD = "action://bankcard";
	private final String GOTO_FUNDPURCHASE = "action://hqbBuyFund";

	/**
	 * onCreate replaces this value before first use, so every injection also carries the server
	 * entry.
	 */
	private String JAVASCRIPT_SETNEWBRANCH = "javascript:window.nativeFeatures={set_branch_bank:true,hqbBuyFund:true}";

	/**
	 * Built on first use in gotoShowPdf and reused afterwards.
	 */
	Dialog pdfDialog;

	/**
	 * Placeholders PARAMS1 to PARAMS9 sit in the fragment after '#', joined by "&&", and getUrl
	 * fills them in array order.
	 */
	private final String Url = BASE_URL
			+ "#mobileKey=PARAMS1&&uToken=PARAMS2&&cToken=PARAMS3&&sdk=PARAMS4&&customerNo=PARAMS5&&time=PARAMS6&&loginKey=PARAMS7&&userName=PARAMS8&&p0=PARAMS9";

	/**
	 * Adds PARAMS10 to PARAMS12 for goPage, fundName and fundCode on top of the nine shared
	 * values.
	 */
	private final String Url_Item = BASE_URL
			+ "#mobileKey=PARAMS1&&uToken=PARAMS2&&cToken=PARAMS3&&sdk=PARAMS4&&customerNo=PARAMS5&&time=PARAMS6&&loginKey=PARAMS7&&userName=PARAMS8&&p0=PARAMS9&&goPage=PARAMS10&&fundName=PARAMS11&&fundCode=PARAMS12";

	private String loadUrl;

	private String goPage = "index";
	/**
	 * Read only by the SAFE_EXIT branch, where either flag set to true shrinks the back stack
	 * before leaving.
	 */
	private boolean isFromTradeMain = false;
	private boolean isFromLoginTarget = false;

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This adds the cash-treasure server address to the feature flags set at the field, so
		// every later injection sends the flags and the server value together.
		JAVASCRIPT_SETNEWBRANCH = "javascript:window.nativeFeatures={set_branch_bank:true,hqbBuyFund:true,server:'" + ServerIPManager.getInstance(CashTransferActivity.this).getUrlForCashTreasure(getPreference()) + "'}";
		// Alpha 0 hides the page while it loads; the transfterReady action sets it back to 1.
		setWindowsAlpha(0.0f);
		showProgressDialogImmeiately("数据加载中，请稍候", true);
		// Back on the progress dialog closes it and leaves through GoBack on key-up; returning
		// true consumes that event, and every other key returns false and is handled normally.
		setProgressDialogListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean retval = false;
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					closeProgressDialog();
					FundApp.GoBack.goBack(CashTransferActivity.this);
					retval = true;
				}
				return retval;
			}
		});
		mWebView = new HTML5WebView(CashTransferActivity.this, false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setContentView(mWebView.getLayout());
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setAdvertiseVisibility(View.GONE);
		// Cache and storage settings are applied before the first loadUrl so the first page
		// already uses them.
		cacheInitWebView();
		// A "fundname" extra selects the item URL, which opens the transferActionView page for
		// that fund; "fundcode" may still be null.
		if (null != getIntent().getStringExtra("fundname")) {
			loadUrl = goToTransferItem(getIntent().getStringExtra("fundname"), getIntent().getStringExtra("fundcode"));
		} else {
			loadUrl = goToTransfer();
		}
		mWebView.loadUrl(loadUrl);
		// The feature script is queued right after the page URL and is injected again on each page
		// finish and on the ready action.
		mWebView.loadUrl(JAVASCRIPT_SETNEWBRANCH);

	}

	/**
	 * set the alpha of the current window
	 * 
	 * @param alpha
	 */
	private void setWindowsAlpha(float alpha) {
		// 0.0 makes the whole window transparent and 1.0 makes it opaque.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.alpha = alpha;
		this.getWindow().setAttributes(lp);
	}

	private String goToTransfer() {

		// Array order must match PARAMS1 to PARAMS9: device id, uToken, cToken, SDK level, UID,
		// cash time, key, user name, user ID.
		loadUrl = getUrl(Url, new String[] { Functions.getDeviceId(this), FundApp.mUser.getuToken(), FundApp.mUser.getcToken(), String.valueOf(Build.VERSION.SDK_INT), FundApp.mUser.getUID(),
				TimeManager.getTimeForCash(), FundApp.mUser.getKey(), FundApp.mUser.getUserName(), FundApp.mUser.getID() });
		return loadUrl;
	}

	private String goToTransferItem(String fundname, String fundcode) {

		// The tenth value is the literal page name that fills goPage.
		loadUrl = getUrl(Url_Item, new String[] { Functions.getDeviceId(this), FundApp.mUser.getuToken(), FundApp.mUser.getcToken(), String.valueOf(Build.VERSION.SDK_INT), FundApp.mUser.getUID(),
				TimeManager.getTimeForCash(), FundApp.mUser.getKey(), FundApp.mUser.getUserName(), FundApp.mUser.getID(), "transferActionView", fundname, fundcode });
		return loadUrl;
	}

	private void cacheInitWebView() {
		mWebView.getSettings().setDomStorageEnabled(true);// HTML5 LocalStorage

		// 1024 * 1024 * 8 is 8,388,608 bytes, stored in the app's cache directory.
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);// 设置缓冲大小，8M
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
	}

	// 网页内部返回处理
	public void innerGoBack() {
		final String rv = "javascript:nativeBack()";
		mWebView.loadUrl(rv);
		Log.d(">>>>>>>goinnerGoback", ">>>>>>>goinnerGoback");
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v("新加载的URl..........", url);
			if (url.startsWith(GOBACK_NATIVE)) {
				Intent intent = new Intent();
				// An optional callback query value is returned to the caller in the
				// RESULT_CANCELED intent.
				if (url.indexOf("?") != -1) {
					intent.putExtra("callback", parsUrl(url).get("callback"));
				}
				setResult(RESULT_CANCELED, intent);
				back();
				return true;
			} else if (url.equals(SAFE_EXIT)) {
				// Logs the user out, then goes back; the stack is set to size 1 first when either
				// source flag is set.
				LoginActivity.quit(CashTransferActivity.this, true);
				if (isFromTradeMain || isFromLoginTarget) {
					FundApp.GoBack.setBackStackSize(1);
				}
				FundApp.GoBack.goBack(CashTransferActivity.this);
				return true;
			} else if (url.equals(OVERTIME_LOGIN_AGAIN)) {
				gotoOverTimeLogin();
				return true;
			} else if (url.startsWith(GOTOFUND_DETAIL_START)) {
				String fundCode = url.substring(url.indexOf("=") + 1, url.indexOf("=") + 7);
				String fundName = url.substring(url.lastIndexOf("=") + 1);
				try {
					// Re-reading the ASCII bytes as UTF-8 leaves the code's digits unchanged.
					fundCode = new String(fundCode.getBytes("US-ASCII"), "UTF-8");
					fundName = TextUtils.decodeURIComponent(fundName);
					Log.d(">>>>>>>>>>>code", fundCode);
					Log.d(">>>>>>>>>>>name", fundName);
					gotoFundDetail(fundCode, fundName);
					return true;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return true;
				}
			} else if (url.equals(FAST_CAST_OPENPDF)) {
				gotoShowPdf();
				return true;
			} else if (url.equals(CASH_LOADFINISH)) {
				// Marks loading finished, which lets onKeyDown consume Back, then re-injects the
				// flags, shows the window and drops the dialog.
				mWebView.finishLoading();
				mWebView.loadUrl(JAVASCRIPT_SETNEWBRANCH);
				setWindowsAlpha(1.0f);
				closeProgressDialog();
				return true;
			} else if (url.equals(GOBACK_NATIVE_TOHOME)) {
				backToHome();
				return true;
			} else if (url.startsWith(GOTO_BANKCARD)) {
				Map<String, String> params = parsUrl(url);
				goToBankCard(params);
				return true;
			} else if (url.equals(GOTO_FUNDPURCHASE)) {
				gotoFundPurchase();
				return true;
			}
			return false;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the request, so the page isn't loaded over that
			// connection.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// A newly loaded document has a new window object, so the flags are injected again
			// after every page finish.
			mWebView.loadUrl(JAVASCRIPT_SETNEWBRANCH);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Duration 0 is Toast.LENGTH_SHORT.
			Toast.makeText(CashTransferActivity.this, "加载失败", 0).show();
		}
	}

	private void goToBankCard(Map<String, String> params) {
		// Only bankName is URI-decoded; a missing key passes null into BankInfo.
		BankInfo info = new BankInfo(params.get("accountNo"), params.get("bankCode"), TextUtils.decodeURIComponent(params.get("bankName")), params.get("bankCardNo"));
		setGoBack();
		Intent intent = new Intent(CashTransferActivity.this, BankCardValidateActivity.class);
		intent.putExtra(BankInfo.CLASSNAME, info);
		// Request code 0 is what onActivityResult matches for this screen.
		startActivityForResult(intent, 0);
	}

	private Map<String, String> parsUrl(String url) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		// With no '?', indexOf gives -1, so the whole URL is parsed. Every pair must contain '='.
		// The -1 limit keeps "a=" as an empty value, a later duplicate key overwrites the earlier
		// one, and anything after a second '=' is dropped.
		String[] paramArray = url.substring(url.indexOf("?") + 1).split("&&");

		for (int i = 0; i < paramArray.length; i++) {
			paramsMap.put(paramArray[i].split("=", -1)[0], paramArray[i].split("=", -1)[1]);
		}

		return paramsMap;
	}

	private void gotoShowPdf() {
		if (null == pdfDialog) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.cashtrasuretitle).setMessage(R.string.cashtrasurecontent).setPositiveButton("关闭", null);
			pdfDialog = builder.create();
		}
		// The isShowing check keeps repeated page requests from showing the dialog twice.
		if (!pdfDialog.isShowing()) {
			pdfDialog.show();
		}
	}

	private void back() {
		FundApp.GoBack.goBack(CashTransferActivity.this);
	}

	private void backToHome() {
		// Sets the GoBack stack size to 1 before going back, so this leaves through the bottom
		// entry rather than the previous screen.
		FundApp.GoBack.setBackStackSize(1);
		FundApp.GoBack.goBack(CashTransferActivity.this);
	}

	private void gotoFeedBack() {
		setGoBack();
		startActivity(new Intent(this, FeedBack.class).putExtra("feedstyle", "2"));
	}

	private void gotoModifyPassword() {
		setGoBack();
		startActivity(new Intent(this, ModifyPasswordActivity.class));
	}

	private void gotoOverTimeLogin() {
		// Logs out and then starts this same class again through TradeLauncher.
		LoginActivity.quit(this, true);
		TradeLauncher.startActivityWithCash(this, getClass(), null, true);
	}

	private void gotoFundPurchase() {
		setGoBack();
		Intent intent = new Intent(CashTransferActivity.this, FundPurchaseActivity.class);
		startActivity(intent);
	}

	private void gotoFundDetail(String mfundCode, String mfundName) {
		Fund mfund = new Fund();
		// Any fund opened from this page is typed as a currency fund.
		mfund.setmFundType(FundApp.FUND_TYPENAME_CURRENCY);
		mfund.setmFundCode(mfundCode);
		mfund.setmFundName(mfundName);
		setGoBack();
		Intent intent = new Intent(CashTransferActivity.this, FundDetailActivityGroup.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("fund", mfund);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	public void webViewInnerGoback() {
		// Asks the page to pass its body height to ShareInterface.AdjustWebViewHeight.
		final String rv = "javascript:window.ShareInterface.AdjustWebViewHeight(document.body.offsetHeight)";
		mWebView.loadUrl(rv);
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		if (keyCoder == KeyEvent.KEYCODE_BACK) {
			innerGoBack();
		}
		// Back always asks the page to step back through nativeBack. Back is consumed only once
		// loading has finished; before that, and for other keys, the default handling still runs.
		return keyCoder == KeyEvent.KEYCODE_BACK && mWebView.isLoadingFinished() ? true : super.onKeyDown(keyCoder, event);
	}

	@Override
	public void httpCompleted(ResponseInterface resp) {

	}

	@Override
	public void exception(Exception e, HttpHandler sender) {
		super.exception(e, sender);
	}

	private void printLog(String logMg) {
		Log.e(TAG, logMg);
	}

	@Override
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		// The pushed entry stores this class name under "back2" so GoBack can return here; each
		// forward navigation calls this first.
		gobackBundle.putString("back2", getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}

	private String getUrl(String iURL, String[] params) {

		String returnValue = iURL;
		if (params != null) {
			int len = params.length;
			// Placeholders are replaced in order with replaceFirst. When PARAMS1 is filled, its
			// first match is the mobileKey slot, which comes before PARAMS10, so PARAMS10 to
			// PARAMS12 stay intact until their own turn.
			for (int i = 0; i < len; i++) {
				String paStr = "PARAMS" + (i + 1);
				returnValue = returnValue.replaceFirst(paStr, params[i]);
			}
		}
		// Logs the unfilled template, not the returned URL.
		printLog(iURL);
		return returnValue;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 1 from the bank card screen (request 0) tells the page it
		// succeeded; other results are ignored.
		if (requestCode == 0 && resultCode == 1) {
			final String rv = "javascript:action_callback_bankcard(true)";
			mWebView.loadUrl(rv);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs the cash-task check on every resume, including on return from the screens this page
		// opens.
		CheckCurrentTask.onCashResume(this);
	}

	@Override
	protected void onDestroy() {
		// clearWebView runs only when compareSDKVersion(8) holds, before super.onDestroy; the web
		// view's own onDestory runs after it.
		if (Utils.compareSDKVersion(8)) {
			mWebView.clearWebView();
		}
		super.onDestroy();
		mWebView.onDestory();
	}

}
