/*
 * Shows a promotional web page in a ProgressWebView and turns special pseudo-URLs that the page
 * navigates to into native actions. These actions are going back, logging in or confirming a
 * gesture lock, opening cash, fixed-term or ordinary purchase screens, showing fund detail,
 * starting an app update, or opening a share popup. The AdBean passed in the launching intent
 * drives everything, so getIntentData must run before the views are built and the first page
 * loads. shouldOverrideUrlLoading records the last URL so that onActivityResult can resume a
 * purchase after a gesture check returns. Page-side callbacks are reached by loading javascript:
 * URLs into the same view.
 */
package com.elveza.android.fund.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.elveza.android.decode.MD5;
import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.CashTreasure.CashTreasureActivity;
import com.elveza.android.fund.activity.fixed.FixedFundPurchaseNextActivity;
import com.elveza.android.fund.activity.fixed.FixedHomeActivity;
import com.elveza.android.fund.activity.fundtrade.FundPurchaseActivity;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.adapter.ShareGridAdapter;
import com.elveza.android.fund.bean.AdBean;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.data.manager.SpecialFundManager;
import com.elveza.android.fund.stockquery.StockQueryHelper;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightSecondButtonClickable;
import com.elveza.android.fund.ui.ProgressWebView;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.update.UpdateDialog;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.PhoneInfoManager;
import com.elveza.android.fund.util.ServerIPManager;
import com.elveza.android.fund.util.TradeLauncher;
import com.elveza.android.fund.util.text.TextUtils;
import com.elveza.android.fund.weibo.ShareSinaWeiboActivity;
import com.elveza.android.fund.weibo.ShareTXWeiboActivity;
import com.elveza.android.fund.wxapi.WXEntryActivity;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;
import com.elveza.android.weixin.WeixinUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONObject;

public class AdActivity extends HttpListenerActivity implements
		RightSecondButtonClickable {

	/**
	 * These tags are compared with equals in shouldOverrideUrlLoading, so any extra character,
	 * such as a query string, makes a URL fall through to the host test or the external-app
	 * branch.
	 */
	private final String GO_BACK = "http://activity.example/app2/html/";
	private final String SECOND_URL_TAG = "http://ttjj-huodong-weixin-index/";
	private final String HQB_FIRST_LOGIN = "http://ttjj-huodong-hqb/";
	private final String DQB_FIRST_LOGIN = "http://ttjj-huodong-dqb/";
	/**
	 * Matched with startsWith, so a query string may follow the tag; that query is kept in
	 * trimStr.
	 */
	private final String SHARE_FRIENDS = "http://ttjj-huodong-weixin-share/";
	/**
	 * Purchase tags are case-sensitive prefix matches; FundDetail is compared against the
	 * lower-cased URL instead.
	 */
	private static String HqbDetail = "http://ttjj-hqb-buy";
	private static String DqbDetail = "http://ttjj-dqb-buy";
	private static String NormalDetail = "http://ttjj-normal-buy";
	private static String FundDetail = "http://ttjj-funddetail";
	/**
	 * Compared with AdBean.getType() in getIntentData to switch on world-cup mode.
	 */
	private static String WorldCupTag = "10";
	private static String FundDownLoad = "http://ttjj-download-apk";
	/**
	 * Used as the base of the share page address. getIntentData replaces it with the bean's web
	 * share URL whenever an AdBean arrives. Because the field is static, the last value stays for
	 * later instances.
	 */
	private static String secondURL = ServerIPManager.toBaseAddress("http://activity.example/app2/html/share.html?id=");
	/**
	 * Holds the query part, from '?' on, of the last share link the page requested. It is appended
	 * to the click URL in non-world-cup shares and stays empty until such a link is seen.
	 */
	private String trimStr = "";
	/**
	 * QUEST_CODE reloads the share page whenever data comes back; the other three codes resume the
	 * matching purchase only when the result code is 187.
	 */
	private final int QUEST_CODE = 170;
	private final int adHqbQuestCode = 568;
	private final int adDqbQuestCode = 590;
	private final int adNormLQuestCode = 599;
	private ProgressWebView webView;
	/**
	 * Static, so every instance reads the bean of the most recently opened ad.
	 */
	private static AdBean adbean;
	private PopupWindow mPopupWindow;
	private IWXAPI api;
	private View halfTranView;
	/**
	 * Once set, both the title back button and the world-cup back key leave the activity instead
	 * of stepping back through web history.
	 */
	private boolean shareSuccess;
	private boolean isWorldCup = false;
	/**
	 * isFinish turns true at the first onPageFinished and isLoadFail at any load error. Until a
	 * page has finished, or after a load has failed, onKeyDown leaves the screen directly.
	 */
	private boolean isFinish;
	private boolean isLoadFail;
	private GTitleBar mTitleBar;

	/**
	 * Set only in world-cup mode, to the hash of a salt prefix joined to the device id, followed
	 * by the raw id. Shares use it as the mid parameter.
	 */
	private String md5Id;
	private static final int PRIZE_ALERT = 66;
	private static final int COMMON_ALERT = 668;
	/**
	 * Refreshed on every onResume. When true, protected actions ask for gesture confirmation
	 * again.
	 */
	private boolean mGestureOvertime;

	/**
	 * Shows results posted by httpCompleted on the main thread. The bundle always carries
	 * "information"; prize alerts also carry the button label and, optionally, the hasAlertUrl3
	 * flag.
	 */
	private final Handler alertHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final Bundle bundle = msg.getData();
			String message = bundle.getString("information");
			switch (msg.what) {
			case PRIZE_ALERT:
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AdActivity.this);
					// The message is rendered as HTML, and the dialog cannot be cancelled, so the
					// user must press its single button.
					builder.setMessage(Html.fromHtml(message))
							.setCancelable(false)
							.setPositiveButton(bundle.getString("btntxt"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
											// The lottery URL is reloaded only for ad type "1"
											// when the server supplied a button label. It is built
											// as lottery URL + UID + "&name=" + nickname.
											if (adbean.getType().equals("1")) {
												if (bundle
														.getBoolean("hasAlertUrl3")) {
													webView.loadUrl(adbean
															.getLotteryUrl()
															+ FundApp.mUser
																	.getUID()
															+ "&name="
															+ FundApp.mUser
																	.getNickName());
												}
											}

										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case COMMON_ALERT:
				Toast.makeText(AdActivity.this, message, Toast.LENGTH_LONG)
						.show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_layout);

		// getIntentData sets adbean, isWorldCup and secondURL, which initView reads for the title
		// and mode, so it must come first.
		getIntentData();
		init();
		initView();
		/**
		 * 兼容用户版本 用随机数作为search的标识 如果是在世界杯活动页面中
		 */
		if (isWorldCup) {
			String uid = PhoneInfoManager.getDeviceid(this);
			String frontId = "YOUR_ID_SALT" + uid;

			md5Id = MD5.toMD5(frontId) + uid;

			// The URL from getNetUrl must be ready for md5Id to be appended directly. A random
			// long makes every load distinct, and the screen part looks like "&screen=720*1280",
			// taken from FundApp.WIDTH and HEIGHT.
			String wholeUrl = adbean.getNetUrl() + md5Id + "&random="
					+ new Random().nextLong() + "&screen=" + FundApp.WIDTH
					+ "*" + FundApp.HEIGHT;

			webView.loadUrl(wholeUrl);
		} else {

			// A logged-in user opens the share page built from secondURL plus UID and nickname;
			// anyone else gets the bean's plain URL.
			if (LoginActivity.bHasLogined) {
				webView.loadUrl(secondURL + FundApp.mUser.getUID()
						+ "&name=" + FundApp.mUser.getNickName());

			} else {
				webView.loadUrl(adbean.getNetUrl());
			}
		}
	}

	/**
	 * Creates and registers the WeChat API instance. initSharePop repeats both steps, and its
	 * instance is the one left in api.
	 */
	private void init() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		// 将应用的appId注册到微信
		api.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * Acts only on request id 28569, which sendQuest sends. The progress dialog is closed first
	 * for every response, including ignored ones.
	 */
	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {
		closeProgress();
		if (resp != null && resp instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) resp;
			int iRequestID = response.msg_id;
			switch (iRequestID) {
			case 28569:
				JSONObject jsonObject = new JSONObject(response.content);
				// A result of "1" posts a prize alert and reloads the page; any other result posts
				// a toast with the server's text. A missing "result" or "information" key makes
				// JSONObject throw out of this method.
				if (jsonObject.getString("result").equals("1")) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("information",
							jsonObject.getString("information"));
					// optString yields "" for an absent key. An empty label falls back to the
					// default close label without hasAlertUrl3, so that button only closes the
					// dialog.
					String btnTxt = jsonObject.optString("button");
					if (btnTxt != null && !btnTxt.equals("")) {
						bundle.putBoolean("hasAlertUrl3", true);
						bundle.putString("btntxt", btnTxt);
					} else {
						bundle.putString("btntxt", "关闭");
					}
					msg.setData(bundle);
					msg.what = PRIZE_ALERT;
					alertHandler.sendMessage(msg);

					webView.reload();
				} else {
					Message msg = new Message();
					msg.what = COMMON_ALERT;
					Bundle bundle = new Bundle();
					bundle.putString("information",
							jsonObject.getString("information"));
					msg.setData(bundle);
					alertHandler.sendMessage(msg);
				}
				break;
			}
		}
	}

	/**
	 * Needs adbean already set. It also assigns webView, which initWebView and initSharePop depend
	 * on, so those calls must stay after it.
	 */
	@Override
	protected void initView() {
		mTitleBar = (GTitleBar) findViewById(R.id.titlebar_ad);
		TitleFactory.setTitlebar(this, mTitleBar, 99,
				adbean.getActivityTitle());

		mTitleBar.getLeftButton().setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// After a share, the back button leaves at once; otherwise it walks back
						// through web history before leaving.
						if (shareSuccess) {
							// 如果有分享成功 则直接返回
							FundApp.GoBack.goBack(AdActivity.this);
						} else {
							if (webView.canGoBack()) {
								webView.goBack();
							} else {
								FundApp.GoBack.goBack(AdActivity.this);
							}
						}
					}
				});

		halfTranView = findViewById(R.id.half_transview);
		webView = (ProgressWebView) findViewById(R.id.activity_adlayout_webview);

		// pf supplies the per-user "lock_pwd" entries that decide whether gesture confirmation
		// applies.
		pf = getPreference();
		if (isWorldCup) {
			mTitleBar.setVisibility(View.VISIBLE);
		}
		initWebView();
		initSharePop();

	}

	/**
	 * Builds the bottom share popup as a four-column grid. The label and icon order fixes the
	 * positions that onItemClick switches on, so changing one array means changing the switch too.
	 */
	private void initSharePop() {

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		// 将应用的appId注册到微信
		api.registerApp("YOUR_WX_APP_ID");
		View view = getLayoutInflater().inflate(R.layout.info_share_layout,
				null);
		GridView gridView = (GridView) view.findViewById(R.id.share_grid);
		gridView.setNumColumns(4);
		ShareGridAdapter shareGridAdapter = new ShareGridAdapter(this,
				new String[] { "朋友圈", "微信", "新浪微博", "腾讯微博" }, new int[] {
						R.drawable.share_weixin_friend_selecter,
						R.drawable.share_weixin_chat_selecter,
						R.drawable.share_sina_selecter,
						R.drawable.share_qq_selecter }, new Class[] {
						ShareSinaWeiboActivity.class,
						ShareTXWeiboActivity.class,
						ShareSinaWeiboActivity.class,
						ShareSinaWeiboActivity.class });

		gridView.setAdapter(shareGridAdapter);

		// Being focusable with a background drawable lets outside touches dismiss the popup. The
		// dismiss listener hides the dimming view that is shown together with it.
		mPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
		mPopupWindow.setBackgroundDrawable(new PaintDrawable()); // 设置PopupWindow的背景
		mPopupWindow.setTouchable(true); // 设置PopupWindow可触摸
		mPopupWindow.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
		mPopupWindow.setAnimationStyle(R.style.bottomDialog);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				halfTranView.setVisibility(View.GONE);
			}
		});
		mPopupWindow.update();

		// Back pressed while the grid has focus closes the popup and consumes the key.
		gridView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle bundle = new Bundle();
				if (adbean != null) {

					Logger.d("分享链接：" + adbean.getClickUrl() + trimStr);
					// Positions 0 and 1 send through WeixinUtil, with the last argument true for 0
					// and false for 1. Positions 2 and 3 start the weibo share activities with
					// title, url and Adshare extras. World-cup shares use "?mid=" + md5Id +
					// "&source=fund" and flag 866; other shares append trimStr and use flag 999.
					switch (arg2) {
					case 0:
						if (isWorldCup) {
							WXEntryActivity.WeiXinFlag = 866;
							WeixinUtil.sendFundToWxNoimg(AdActivity.this, api,
									adbean.getClickUrl() + "?mid=" + md5Id
											+ "&source=" + "fund",
									adbean.getTitle(), adbean.getContent(),
									adbean.getSaveJpgRoot(), true);
						} else {
							WXEntryActivity.WeiXinFlag = 999;
							WeixinUtil.sendFundToWxNoimg(AdActivity.this, api,
									adbean.getClickUrl() + trimStr,
									adbean.getTitle(), adbean.getContent(),
									adbean.getSaveJpgRoot(), true);
						}
						if (mPopupWindow != null && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
						break;

					case 1:
						if (isWorldCup) {
							WXEntryActivity.WeiXinFlag = 866;
							WeixinUtil.sendFundToWxNoimg(AdActivity.this, api,
									adbean.getClickUrl() + "?mid=" + md5Id
											+ "&source=" + "fund",
									adbean.getTitle(), adbean.getContent(),
									adbean.getSaveJpgRoot(), false);
						} else {
							WXEntryActivity.WeiXinFlag = 999;
							WeixinUtil.sendFundToWxNoimg(AdActivity.this, api,
									adbean.getClickUrl() + trimStr,
									adbean.getTitle(), adbean.getContent(),
									adbean.getSaveJpgRoot(), false);
						}
						if (mPopupWindow != null && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
						break;
					case 2:
						Intent intent;
						if (isWorldCup) {
							ShareSinaWeiboActivity.WeiBoFlag = 866;
							intent = new Intent(AdActivity.this,
									ShareSinaWeiboActivity.class);
							bundle.putString("title", adbean.getTitle());
							bundle.putString("url", adbean.getClickUrl()
									+ "?mid=" + md5Id + "&source=" + "fund");
							bundle.putBoolean("Adshare", true);
							intent.putExtras(bundle);
						} else {
							ShareSinaWeiboActivity.WeiBoFlag = 999;
							intent = new Intent(AdActivity.this,
									ShareSinaWeiboActivity.class);
							// Non-world-cup weibo shares pass the bean's content as the title, not
							// its title.
							bundle.putString("title", adbean.getContent());
							bundle.putBoolean("Adshare", true);
							bundle.putString("url",
									adbean.getClickUrl() + trimStr);
							intent.putExtras(bundle);
						}
						startActivity(intent);
						if (mPopupWindow != null && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
						// Pushes this activity onto the FundApp.GoBack stack before the share
						// screen takes over.
						setGoBack();
						break;
					case 3:
						if (isWorldCup) {
							ShareTXWeiboActivity.WeiBoFlag = 866;
							intent = new Intent(AdActivity.this,
									ShareTXWeiboActivity.class);
							bundle.putString("title", adbean.getTitle());
							bundle.putBoolean("Adshare", true);
							System.out.println("right>>>>>>>>>"
									+ adbean.getClickUrl() + "?mid=" + md5Id
									+ "&source=" + "fund");
							bundle.putString("url", adbean.getClickUrl()
									+ "?mid=" + md5Id + "&source=" + "fund");
							intent.putExtras(bundle);
						} else {
							ShareTXWeiboActivity.WeiBoFlag = 999;
							intent = new Intent(AdActivity.this,
									ShareTXWeiboActivity.class);
							bundle.putString("title", adbean.getContent());
							bundle.putBoolean("Adshare", true);
							bundle.putString("url",
									adbean.getClickUrl() + trimStr);
							intent.putExtras(bundle);
						}
						startActivity(intent);
						if (mPopupWindow != null && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
						setGoBack();
						break;

					}

				}
			}
		});
	}

	/**
	 * Enables file, database, DOM storage and app cache, with private directories for the paths.
	 * It blocks network images until onPageFinished, exposes the "eastmoney" script bridge, and
	 * installs the clients that route navigation.
	 */
	private void initWebView() {

		// 取得WebView的设置
		WebSettings webseting = webView.getSettings();
		// 设置 可以访问文件
		webseting.setAllowFileAccess(true);
		// 设置支持Database
		webseting.setDatabaseEnabled(true);
		// 取得程序的dir目录
		String dir = getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		// 设置支持Database路径
		webseting.setDatabasePath(dir);

		// 访问GPS
		webseting.setGeolocationEnabled(true);
		// 设置是否显示图像，一般用来支持省流量模式
		webseting.setBlockNetworkImage(true);

		// 实现一个窗口效果
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Built-in zoom controls are enabled while zoom support is off. Wide viewport plus
		// overview mode fits the page width to the screen.
		webseting.setBuiltInZoomControls(true); // 设置能够显示放大缩小
		webseting.setSupportZoom(false); // 不支持缩放
		webseting.setUseWideViewPort(true);// 设置可以使用广泛的view 端口
		webseting.setLoadWithOverviewMode(true);// 设置可以在得到页面大小顶点发生变化的那个时候

		webseting.setJavaScriptEnabled(true);
		// 实现一个窗口效果
		webView.setScrollBarStyle(1);

		// 设置支持DOM storage
		webseting.setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes; onReachedMaxAppCacheSize may raise the quota past
		// this.
		webseting.setAppCacheMaxSize(1024 * 1024 * 8);// 设置Application caches的最大容量为8MB
		// 设置应用缓存路径
		String appCacheDir = this.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		webseting.setAppCachePath(appCacheDir);
		// 设置可以访问文件
		webseting.setAllowFileAccess(true);
		// 设置支持应用缓存
		webseting.setAppCacheEnabled(true);
		// 设置缓存模式
		webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

		// 设置隐藏水平滚动条
		webView.setHorizontalScrollBarEnabled(false);

		// 给自己在h5上注册
		webView.addJavascriptInterface(new Object() { // 给js提供的jsinterface类，名称eastmoney

					// Page script calls this through the eastmoney bridge. param is appended
					// straight to the click URL, followed by "&sys=android&source=fund", and the
					// link is sent with flag 866 and true as the last argument.
					public void shareWxFriendResult2(String param) {
						WXEntryActivity.WeiXinFlag = 866;
						WeixinUtil
								.sendFundToWxNoimg(
										AdActivity.this,
										api,
										adbean.getClickUrl() + param
												+ "&sys=android"
												+ "&source=" + "fund",
										adbean.getTitle(), adbean.getContent(),
										adbean.getSaveJpgRoot(), true);
					}

				}, "eastmoney");
		// 信息页 提示网页自适应手机
		try {
			// Calls setLoadWithOverviewMode(true) again through reflection; any failure is only
			// printed.
			Class<?> webSettingsClass = Class
					.forName("android.webkit.WebSettings");
			Method method = webSettingsClass.getMethod(
					"setLoadWithOverviewMode", new Class[] { boolean.class });
			method.invoke(webView.getSettings(), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The progress dialog closes only when progress reaches exactly 100.
				if (newProgress != 0
						&& 100 == newProgress) {
					closeProgress();
				}
			}

			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded,
					long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

				// Grants twice the requested space each time the limit is hit, so needing 2 MB
				// sets a 4 MB quota.
				quotaUpdater.updateQuota(spaceNeeded * 2);
				super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota,
						quotaUpdater);
			}

		});
		// Every branch returns true, so the WebView never loads a link by itself; same-site links
		// are loaded explicitly. Branch order matters: the special tags are tested before the host
		// check, and unmatched links go to an external app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					final String url) {
				System.out.println("加载的URl------->" + url);
				// Stored so that onActivityResult can decode the same link once gesture
				// confirmation returns.
				lastUrl = url;
				if (url.equals(GO_BACK)) {
					back();
				} else if (url.equals(SECOND_URL_TAG)) {
					// Gesture confirmation applies only to a user with a non-empty UID and a
					// stored lock_pwd. It is shown on the first check or after the
					// CheckCurrentTask timeout, and FIRST_TIME is cleared when it is shown.
					if (FundApp.mUser != null
							&& !FundApp.mUser.getUID().equals("")
							&& !pf.getString(
									FundApp.mUser.getUID() + "lock_pwd", "")
									.equals("")) {
						if (FundHomeActivity.FIRST_TIME || mGestureOvertime) {
							FundHomeActivity.FIRST_TIME = false;
							Intent intent = new Intent(AdActivity.this,
									GesturePatternComfirmActivity.class)
									.putExtra("to", "common_onresult")
									.putExtra("isFirst", "true");
							// The result returns under QUEST_CODE, where any returned data reloads
							// the share page.
							startActivityForResult(intent, QUEST_CODE);
						} else {
							if (LoginActivity.bHasLogined) {
								view.loadUrl(secondURL + FundApp.mUser.getUID()
										+ "&name=" + FundApp.mUser.getNickName());
							} else {
								// Without login, pushes a back entry and opens login with fromAd;
								// the result also returns under QUEST_CODE.
								setGoBack();
								Intent intent = new Intent(AdActivity.this,
										LoginActivity.class).putExtra(
										"fromAd", true);
								startActivityForResult(intent, QUEST_CODE);
							}
						}
					} else {
						if (LoginActivity.bHasLogined) {
							view.loadUrl(secondURL + FundApp.mUser.getUID()
									+ "&name=" + FundApp.mUser.getNickName());
						} else {
							setGoBack();
							Intent intent = new Intent(AdActivity.this,
									LoginActivity.class).putExtra("fromAd",
									true);
							startActivityForResult(intent, QUEST_CODE);
						}
					}

					// 点击分享到朋友圈 下面的弹出窗口
				} else if (url.startsWith(SHARE_FRIENDS)) {
					// Shows the overlay and popup. For "…/?a=1" trimStr becomes "?a=1"; a link
					// without '?' leaves the previous trimStr in place.
					halfTranView.setVisibility(View.VISIBLE);
					mPopupWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
					if (url.contains("?")) {
						trimStr = url.substring(url.indexOf("?"), url.length());
					}
				} else if (url.equals(HQB_FIRST_LOGIN)) {// 活期宝中首次登录
					// Chooses one target by the same lock and login rules but starts it without
					// awaiting a result. The gesture screen's "to" extra names the destination.
					Intent intent = null;
					System.out.println("活期宝超时->>>>>>>" + mGestureOvertime);
					if (FundApp.mUser != null
							&& !FundApp.mUser.getUID().equals("")
							&& !pf.getString(
									FundApp.mUser.getUID() + "lock_pwd", "")
									.equals("")) {
						if (FundHomeActivity.FIRST_TIME || mGestureOvertime) {
							FundHomeActivity.FIRST_TIME = false;
							intent = new Intent(AdActivity.this,
									GesturePatternComfirmActivity.class)
									.putExtra("to", "crashtreasure")
									.putExtra("isFirst", "true");
						} else {
							if (LoginActivity.bHasLogined) {
								intent = new Intent(AdActivity.this,
										CashTreasureActivity.class);
							} else {
								intent = new Intent(AdActivity.this,
										LoginActivity.class).putExtra(
										"crashtreasure", true);
							}
						}
					} else {
						if (LoginActivity.bHasLogined) {
							intent = new Intent(AdActivity.this,
									CashTreasureActivity.class);
						} else {
							intent = new Intent(AdActivity.this,
									LoginActivity.class).putExtra(
									"crashtreasure", true);
						}
					}
					// Pushes the back entry before starting whichever intent was chosen.
					setGoBack();
					startActivity(intent);
				} else if (url.equals(DQB_FIRST_LOGIN)) { // 定期宝首次登陆
					Intent intent = null;
					if (FundApp.mUser != null
							&& !FundApp.mUser.getUID().equals("")
							&& !pf.getString(
									FundApp.mUser.getUID() + "lock_pwd", "")
									.equals("")) {
						if (FundHomeActivity.FIRST_TIME || mGestureOvertime) {
							FundHomeActivity.FIRST_TIME = false;
							intent = new Intent(AdActivity.this,
									GesturePatternComfirmActivity.class)
									.putExtra("to", "GO_FIXED_HOME")
									.putExtra("isFirst", "true");
						} else {
							if (LoginActivity.bHasLogined) {
								intent = new Intent(AdActivity.this,
										FixedHomeActivity.class);
							} else {
								intent = new Intent(AdActivity.this,
										LoginActivity.class).putExtra(
										"GO_FIXED_HOME", true);
							}
						}
					} else {
						if (LoginActivity.bHasLogined) {
							intent = new Intent(AdActivity.this,
									FixedHomeActivity.class);
						} else {
							intent = new Intent(AdActivity.this,
									LoginActivity.class).putExtra(
									"GO_FIXED_HOME", true);
						}
					}
					setGoBack();
					startActivity(intent);

					// 判断是否活期宝申购
				} else if (url.startsWith(HqbDetail)) {
					// When the lock is due, the purchase waits for gesture confirmation under its
					// own request code. Otherwise the purchase screen opens at once from the
					// decoded URL.
					if (FundApp.mUser != null
							&& !FundApp.mUser.getUID().equals("")
							&& !pf.getString(
									FundApp.mUser.getUID() + "lock_pwd", "")
									.equals("")) {
						if (FundHomeActivity.FIRST_TIME || mGestureOvertime) {
							FundHomeActivity.FIRST_TIME = false;
							Intent intent = new Intent(AdActivity.this,
									GesturePatternComfirmActivity.class)
									.putExtra("to", "common_onresult")
									.putExtra("isFirst", "true");
							startActivityForResult(intent, adHqbQuestCode);
						} else {
							setGoBack();
							gotoHqbFastWit(TextUtils.decode(url));
						}
					} else {
						setGoBack();
						gotoHqbFastWit(TextUtils.decode(url));
					}
				} else if (url.startsWith(DqbDetail)) { // 判断是否定期宝申购

					if (FundApp.mUser != null
							&& !FundApp.mUser.getUID().equals("")
							&& !pf.getString(
									FundApp.mUser.getUID() + "lock_pwd", "")
									.equals("")) {
						if (FundHomeActivity.FIRST_TIME || mGestureOvertime) {
							FundHomeActivity.FIRST_TIME = false;
							Intent intent = new Intent(AdActivity.this,
									GesturePatternComfirmActivity.class)
									.putExtra("to", "common_onresult")
									.putExtra("isFirst", "true");
							startActivityForResult(intent, adDqbQuestCode);
						} else {
							setGoBack();
							gotoDqbDetail(TextUtils.decode(url));
						}
					} else {
						setGoBack();
						gotoDqbDetail(TextUtils.decode(url));
					}

				} else if (url.startsWith(NormalDetail)) { // 是否是普通基金申购
					if (FundApp.mUser != null
							&& !FundApp.mUser.getUID().equals("")
							&& !pf.getString(
									FundApp.mUser.getUID() + "lock_pwd", "")
									.equals("")) {
						if (FundHomeActivity.FIRST_TIME || mGestureOvertime) {
							FundHomeActivity.FIRST_TIME = false;
							Intent intent = new Intent(AdActivity.this,
									GesturePatternComfirmActivity.class)
									.putExtra("to", "common_onresult")
									.putExtra("isFirst", "true");
							startActivityForResult(intent, adNormLQuestCode);
						} else {

							setGoBack();
							gotoNormalDetail(TextUtils.decode(url));
						}
					} else {
						setGoBack();
						gotoNormalDetail(TextUtils.decode(url));
					}

				} else if (url.toLowerCase().startsWith(FundDetail)) { // 切换到相应的基金详情界面
					setGoBack();
					gotoFundDetail(TextUtils.decode(url));
				} else if (url.startsWith(FundDownLoad)) {
					// The update dialog uses FundApp.lastActivity, which onResume sets to this
					// screen.
					UpdateDialog.getInstance().startUpdate(true);
				} else if (isAdHost(url)) {
					view.loadUrl(url);
				} else {
					// Links on neither host open in an external app; when no app can handle one,
					// the exception is only printed.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load instead of proceeding.
				handler.cancel();
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Unblocks the images blocked in initWebView and marks the page finished, which
				// allows in-page back handling.
				closeProgress();
				webView.getSettings().setBlockNetworkImage(false);
				isFinish = true;
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				closeProgress();
				// Marks the load as failed so that Back leaves the screen directly.
				isLoadFail = true;
				Toast.makeText(AdActivity.this, "加载失败", Toast.LENGTH_SHORT)
						.show();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	/**
	 * Builds a Fund from the link's code and name and looks up its type by code in the
	 * StockQueryHelper database.
	 */
	private void gotoFundDetail(String url) {
		Fund fund = new Fund();
		Intent intent = new Intent(this, FundDetailActivityGroup.class);
		Bundle bundle = new Bundle();
		String fundCode = getFundCode(url);
		String fundName = getFundName(url);
		String fundType = StockQueryHelper.queryStockTypeByCode(
				StockQueryHelper.openDatabase(this), fundCode);
		fund.setmFundCode(fundCode);
		fund.setmFundName(fundName);
		fund.setmFundType(fundType);
		bundle.putSerializable("fund", fund);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Opens an ordinary purchase through TradeLauncher using the code and name parsed from the
	 * link.
	 */
	private void gotoNormalDetail(String url) {
		Fund mFund = new Fund();
		String fundCode = getFundCode(url);
		String fundName = getFundName(url);
		mFund.setmFundCode(fundCode);
		mFund.setmFundName(fundName);
		TradeLauncher
				.startActivity(this, FundPurchaseActivity.class, mFund);
	}

	private void gotoDqbDetail(String url) {
		Fund mFund = new Fund();
		String fundCode = getFundCode(url);
		String fundName = getFundName(url);
		mFund.setmFundCode(fundCode);
		mFund.setmFundName(fundName);
		// Only codes that SpecialFundManager knows as fixed-term funds go on to purchase; any
		// other code shows a toast.
		if (SpecialFundManager.getInstance()
				.getFixedFundChooseDataByCode(fundCode) == null) {
			Toast.makeText(AdActivity.this, "非定期宝基金", 2000).show();
		} else {
			TradeLauncher.startActivityWithDQBRecharge(
					AdActivity.this, FixedFundPurchaseNextActivity.class,
					mFund);
		}
	}

	/**
	 * Opens the cash recharge flow with the fund parsed from the link.
	 */
	private void gotoHqbFastWit(String url) {
		Fund fund = new Fund();
		String fundCode = getFundCode(url);
		String fundName = getFundName(url);
		fund.setmFundCode(fundCode);
		fund.setmFundName(fundName);
		TradeLauncher.startActivityWithCashRecharge(
				AdActivity.this, CashTreasureActivity.class, fund);
	}

	// 是否为广告页面所在的站点
	private boolean isAdHost(String url) {
		// Compares the host case-insensitively with the hosts of the bean's URL and secondURL. A
		// URL with no host gives null and returns false.
		String host = Uri.parse(url).getHost();
		return host != null
				&& (host.equalsIgnoreCase(Uri.parse(adbean.getNetUrl()).getHost())
				|| (secondURL != null && host.equalsIgnoreCase(Uri.parse(secondURL).getHost())));
	}

	private void back() {
		// Leaves through the FundApp.GoBack stack rather than finishing directly.
		FundApp.GoBack.goBack(AdActivity.this);
	}

	@Override
	protected void getIntentData() {
		// Without an adBean extra, the static adbean and secondURL keep their earlier values.
		Intent intent = getIntent();
		if (intent.getSerializableExtra("adBean") != null) {
			adbean = (AdBean) intent.getSerializableExtra("adBean");
			secondURL = adbean.getWebShareUrl();
			if (adbean.getType().equals(WorldCupTag)) {
				isWorldCup = true;
			}
		}
	}

	@Override
	protected void setIntentData() {

	}

	private void sendQuest() {
		startProgress();
		// The request URL is the bean's JieKou URL followed by the UID, so mUser must be set. Id
		// 28569 routes the reply to httpCompleted.
		SpecialRequest specialRequest = new SpecialRequest(
				adbean.getJieKouURL() + FundApp.mUser.getUID());
		specialRequest.msg_id = 28569;
		sendRequest(specialRequest);
	}

	private String lastUrl = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-null data reloads the share page, whatever resultCode is.
		if (requestCode == QUEST_CODE) {
			if (data != null) {
				webView.loadUrl(secondURL + FundApp.mUser.getUID() + "&name="
						+ FundApp.mUser.getNickName());
			}
		} else if (requestCode == adHqbQuestCode && resultCode == 187) {
			setGoBack();
			gotoHqbFastWit(TextUtils.decode(lastUrl));
		} else if (requestCode == adDqbQuestCode && resultCode == 187) {
			setGoBack();
			gotoDqbDetail(TextUtils.decode(lastUrl));
		} else if (requestCode == adNormLQuestCode && resultCode == 187) {
			setGoBack();
			gotoNormalDetail(TextUtils.decode(lastUrl));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void innerGoBack() {
		// Lets the page's own back() script handle navigation.
		String rv = "javascript:back()";
		webView.loadUrl(rv);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is checked in order: an open popup closes; an unfinished or failed page leaves;
		// world-cup mode uses web history or leaves; URLs ending in huoqubao or dingqibao leave
		// and return false; anything else goes to the page.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				return true;
			}

			if (!isFinish || isLoadFail) {
				FundApp.GoBack.goBack(this);
				return true;
			}

			if (isWorldCup) {
				if (shareSuccess) {
					FundApp.GoBack.goBack(this);
				} else {
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						FundApp.GoBack.goBack(this);
					}

				}
			} else {

				if (adbean.getNetUrl().endsWith("huoqubao")
						|| adbean.getNetUrl().endsWith("dingqibao")) {
					// 如果是活期宝或定期宝则直接返回
					FundApp.GoBack.goBack(this);
					flag = false;
				} else {
					innerGoBack();
					return true;
				}

			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		// Records this class name under "back2" on the FundApp.GoBack stack.
		gobackBundle.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}

	/**
	 * 根据点击的链接获得基金名称
	 */
	private String getFundName(String url) {
		// Takes the text between "name=" and "&id", so "…name=abc&id=000001" gives "abc". A link
		// without "&id" makes substring throw.
		return url.substring(url.indexOf("name=") + 5, url.indexOf("&id"));
	}

	/**
	 * 根据点击的链接获得基金代码
	 */
	private String getFundCode(String url) {
		// Takes the six characters after the first "id=", so "id=000001&x" gives "000001". Fewer
		// than six characters after the tag makes substring throw.
		return url.substring(url.indexOf("id=") + 3, url.indexOf("id=") + 9);
	}

	public String urlEncode(String bean) {
		String s = "";
		try {
			// If encoding throws, the exception is printed and the empty string is returned.
			s = URLEncoder.encode(bean, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	// 世界杯分享成功
	public void worldCupShareSuccess() {
		// Hides the keyboard, sets shareSuccess so that Back leaves the screen, and tells the page
		// through shareSuccess(1).
		hideSoftInput();
		shareSuccess = true;
		System.out.println(">>>>>分享成功>>>>>>>");
		String rv = "javascript:shareSuccess(1)";
		webView.loadUrl(rv);
	}

	// 世界杯 分享失败
	public void worldCupShareFail() {
		// Also sets shareSuccess, then calls the page's shareFailure().
		hideSoftInput();
		shareSuccess = true;
		System.out.println(">>>>>失败>>>>>>>");
		String rv = "javascript:shareFailure()";
		webView.loadUrl(rv);
	}

	// 抽奖
	public void huoDongSuccess() {
		System.out.println("抽奖咯->>>>>>>>>>>>>>>>.");
		// Reloads the share page, then requests the prize result, which httpCompleted shows.
		webView.loadUrl(secondURL + FundApp.mUser.getUID() + "&name="
				+ FundApp.mUser.getNickName());
		sendQuest();
	}

	/**
	 * 点击右上角第二个按钮时弹出分享窗口
	 */
	@Override
	public void onRightSecondButtonClick() {
		// Opens the same share popup as the page's share link, but leaves trimStr unchanged.
		halfTranView.setVisibility(View.VISIBLE);
		mPopupWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
	}
	private void hideSoftInput(){
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = getCurrentFocus();
		// With no focused view there is no window token, so nothing is hidden.
		if (focusView != null) {
			inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS );
		}
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		// Paired with CheckCurrentTask.isOverServalMinutes in onResume, which sets the gesture
		// timeout flag.
		CheckCurrentTask.onPause();
	}
	
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Recomputed on each return to the screen, so a long absence forces gesture confirmation
		// for the next protected link.
		mGestureOvertime = CheckCurrentTask.isOverServalMinutes();
		FundApp.lastActivity = this; // 下载新版（ttjj-download-apk）的更新对话框显示在这里
	}
	
}
