/*
 * Hosts a campaign web page in a WebView and turns the links the page follows into native actions.
 * onCreate reads the AdBean extra in getIntentData, builds the title bar, the WebView and the
 * share popup in initView, and then loads the ad URL. For mtag ads it first appends a
 * device-derived MD5 id to that URL. Every link the page follows passes through
 * shouldOverrideUrlLoading, which matches fixed tag URLs to login, gesture checks, cash or fixed
 * product purchase, fund detail, sharing or update download. Links on the ad's own host load in
 * place, and all others go to an external viewer. Routes that need a gesture check resume in
 * onActivityResult from lastUrl, and setGoBack pushes this activity onto FundApp.GoBack before
 * each hand-off so the app can return here.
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

/**
 * 加载首页的广告页面
 */
public class HomeAdActivity extends HttpListenerActivity implements
		RightSecondButtonClickable {
	/**
	 * Last URL seen by shouldOverrideUrlLoading. onActivityResult parses it again after a gesture
	 * check, so it must still hold the purchase link when the result arrives.
	 */
	private String lastUrl;
	/**
	 * Matched with equals, so a query string or extra path makes the same address fall through to
	 * the ordinary link handling.
	 */
	private final String GO_BACK = "http://activity.example/app2/html/";// 返回的时候调用
	/**
	 * Exact-match tag. When logged in, it loads secondURL with the UID and nickname; otherwise it
	 * starts login for QUEST_CODE.
	 */
	private final String SECOND_URL_TAG = "http://ttjj-huodong-weixin-index/";
	private final String HQB_FIRST_LOGIN = "http://ttjj-huodong-hqb/";// 标志到现金宝页面
	private final String DQB_FIRST_LOGIN = "http://ttjj-huodong-dqb/";// 定期宝专用
	/**
	 * Prefix-matched, so any query after it is allowed; that query is kept in trimStr for the
	 * share targets.
	 */
	private final String SHARE_FRIENDS = "http://ttjj-huodong-weixin-share/";// 标志微信分享页面
	/**
	 * Holds the query part, '?' included, of the last share tag URL. For example,
	 * "...weixin-share/?a=1" gives "?a=1". A later tag URL without '?' leaves the old value in
	 * place.
	 */
	private String trimStr = "";// 存放微信链接的参数，
	/**
	 * Static, so it outlives this instance. getIntentData replaces it only when the intent carries
	 * an "adBean" extra.
	 */
	private static AdBean adbean; // 广告实体类
	private ProgressWebView webView;
	private GTitleBar mTitleBar;
	private View halfTranView;
	private boolean isfail; // 判断加载网页是否失败
	private PopupWindow mPopupWindow; // 微信分享Pop
	/**
	 * Set to true by both worldCupShareSuccess and worldCupShareFail. Once true, the title bar's
	 * left button leaves the activity instead of stepping back through WebView history.
	 */
	private boolean shareSuccess = false;// 微信是否分享成功
	/**
	 * Refreshed in every onResume. Together with FundHomeActivity.FIRST_TIME, it decides whether a
	 * gesture check comes before cash, fixed or purchase routes.
	 */
	private boolean mGestureOvertime; // 判断手势是否超时
	/**
	 * 微信抽奖
	 */
	private IWXAPI api;
	/**
	 * Message codes read by alertHandler. Both are built in httpCompleted from the reply to
	 * request 28569.
	 */
	private final static int PRIZE_ALERT = 66; // 弹窗表示
	private final static int COMMON_ALERT = 668;// 普通弹窗
	/**
	 * Request code for the login started by SECOND_URL_TAG. On return, secondURL is loaded only if
	 * data is non-null.
	 */
	private final int QUEST_CODE = 170;
	public static final String LOGIN_URL = "login_url";
	public final static String DQB_DETAIL_LOGIN_KEY = "dqb_detail_login_key";
	/**
	 * Request codes for the gesture checks before cash, fixed and normal purchase.
	 * onActivityResult continues only when resultCode is 187.
	 */
	private final int adHqbQuestCode = 568;
	private final int adDqbQuestCode = 590;
	private final int adNormLQuestCode = 599;
	/**
	 * True when the ad type equals WorldCupTag. It shows the title bar and switches shares to the
	 * "?mid=" + md5Id + "&source=fund" form.
	 */
	private boolean isWorldCup; // 分享的url是否带mtag
	/**
	 * Computed only in onCreate when isWorldCup is true, so it stays null for other ads.
	 */
	private String md5Id; // 拼接的md5id
	/**
	 * Taken from the "commonNet" extra, default false. It hides the share button and lets the back
	 * key leave the activity.
	 */
	private boolean isCommonNet; // 是否是普通连接
	/**
	 * Replaced by adbean.getWebShareUrl() in getIntentData. The UID, "&name=" and the nickname are
	 * appended to it, and isAdHost also accepts its host.
	 */
	private static String secondURL = ServerIPManager.toBaseAddress("http://activity.example/app2/html/share.html?id=");
	// 首页详情
	private static String HqbDetail = "http://ttjj-hqb-buy";
	/**
	 * Prefix tags for purchase routes. The URL is decoded with TextUtils.decode and cut by
	 * getFundCode and getFundName.
	 */
	private static String DqbDetail = "http://ttjj-dqb-buy";
	private static String NormalDetail = "http://ttjj-normal-buy";
	/**
	 * Compared against the lowercased URL, so only this tag is matched case-insensitively.
	 */
	private static String FundDetail = "http://ttjj-funddetail";
	private static String WorldCupTag = "10"; // 分享带mtag的标志
	private static String FundDownLoad = "http://ttjj-download-apk"; // 下载Apk
	/**
	 * Runs on the main thread that created it. PRIZE_ALERT shows a non-cancelable dialog with the
	 * HTML "information" text and the "btntxt" label. COMMON_ALERT shows it as a long toast.
	 */
	private final Handler alertHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String message = bundle.getString("information");
			switch (msg.what) {
			case PRIZE_ALERT:
				try {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							HomeAdActivity.this);
					builder.setMessage(Html.fromHtml(message))
							.setCancelable(false)
							.setPositiveButton(bundle.getString("btntxt"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												final DialogInterface dialog,
												final int id) {
											dialog.cancel();
											// The lottery page loads only for type "1" ads whose
											// server reply carried a button text. Its URL is
											// getLotteryUrl + UID + "&name=" + nickname.
											if (adbean.getType().equals("1")
													&& bundle.getBoolean(
															"hasAlertUrl3",
															false)) {
												webView.loadUrl(adbean
														.getLotteryUrl()
														+ FundApp.mUser
																.getUID()
														+ "&name="
														+ FundApp.mUser
																.getNickName());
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

				Toast.makeText(HomeAdActivity.this, message, Toast.LENGTH_LONG)
						.show();
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_layout);
		// getIntentData must run first, because initView reads adbean's title and the isWorldCup
		// and isCommonNet flags.
		getIntentData();
		init();
		initView();
		// For example, device id "abc" gives md5Id = MD5(prefix + "abc") + "abc". The URL becomes
		// netUrl + md5Id + "&random=" + a random long + "&screen=1080*1920" on a 1080×1920 screen.
		// The net URL therefore has to end where the id value goes.
		if (isWorldCup) {
			String uid = PhoneInfoManager.getDeviceid(this);
			String frontId = "SALT_PLACEHOLDER" + uid;
			md5Id = MD5.toMD5(frontId) + uid;
			String wholeUrl = adbean.getNetUrl() + md5Id + "&random="
					+ new Random().nextLong() + "&screen=" + FundApp.WIDTH + "*"
					+ FundApp.HEIGHT;
			webView.loadUrl(wholeUrl);
		} else {
			System.out.println("___________________>>>>>>>>>>>>>>>>"
					+ adbean.getNetUrl());
			webView.loadUrl(adbean.getNetUrl());
		}
	}

	/**
	 * Description：微信抽奖参数 <br>
	 */
	private void init() {
		// Creates and registers the WeChat client used by the share grid and the page's JS bridge.
		// initSharePop replaces it with a new registered instance.
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
		api.registerApp("WX_APP_ID_PLACEHOLDER");

	}

	// 获得抽奖弹窗和抽取机会
	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {
		// Closes the progress that sendQuest started, for any response.
		closeProgress();
		if (resp != null && resp instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) resp;
			int iRequestID = response.msg_id;
			// Only id 28569, the one sendQuest sets, is handled; other ids are ignored.
			switch (iRequestID) {
			case 28569:
				JSONObject jsonObject = new JSONObject(response.content);
				// getString throws JSONException for a missing key, and that exception leaves this
				// method. A result of "1" shows the prize dialog and reloads the page; any other
				// result shows a toast.
				if (jsonObject.getString("result").equals("1")) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("information",
							jsonObject.getString("information"));

					// optString gives "" for a missing key. So an absent or empty "button" gets
					// the default label and no hasAlertUrl3 flag, and the dialog only closes.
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

	// 初始化组件
	@Override
	protected void initView() {
		// pf is kept so the route checks can read the per-user gesture lock, stored under the UID
		// + "lock_pwd" key.
		pf = getPreference();
		mTitleBar = (GTitleBar) findViewById(R.id.titlebar_ad);
		TitleFactory.setTitlebar(this, mTitleBar, 99,
				adbean.getActivityTitle());
		// Reads webView only when clicked, so assigning it later in this method is fine.
		mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After a share result, the button leaves at once. Otherwise it walks back through
				// WebView history and leaves only when no history remains.
				if (shareSuccess) {
					FundApp.GoBack.goBack(HomeAdActivity.this);
				} else {
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						FundApp.GoBack.goBack(HomeAdActivity.this);
					}
				}
			}
		});
		if (isWorldCup) {
			mTitleBar.setVisibility(View.VISIBLE);
		}
		if (isCommonNet) {
			mTitleBar.getRightSecondButton().setVisibility(View.GONE);
		}
		halfTranView = findViewById(R.id.half_transview);
		// Must be assigned before initWebView and initSharePop, which configure it and anchor the
		// popup to it. halfTranView is needed there too.
		webView = (ProgressWebView) findViewById(R.id.activity_adlayout_webview);
		initWebView();
		initSharePop();
	}

	/**
	 * 初始化分享窗口
	 */
	@SuppressWarnings("unchecked")
	private void initSharePop() {
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		View view = getLayoutInflater()
				.inflate(R.layout.info_share_layout, null);

		GridView gridView = (GridView) view.findViewById(R.id.share_grid);
		// The click listener switches on position 0–3, so the label and icon order here must match
		// those cases: moments, chat, Sina, Tencent.
		gridView.setNumColumns(4);

		ShareGridAdapter shareGridAdapter = new ShareGridAdapter(this,
				new String[] { "朋友圈", "微信", "新浪微博", "腾讯微博" }, new int[] {
						R.drawable.share_weixin_friend_selecter,
						R.drawable.share_weixin_chat_selecter,
						R.drawable.share_sina_selecter,
						R.drawable.share_qq_selecter }, new Class[] {
						ShareSinaWeiboActivity.class,
						ShareTXWeiboActivity.class, ShareSinaWeiboActivity.class,
						ShareSinaWeiboActivity.class });
		gridView.setAdapter(shareGridAdapter);
		mPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// A background drawable together with focusable and outside-touchable lets a tap outside
		// the popup dismiss it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new PaintDrawable());
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.bottomDialog);
		// Hides the dimming overlay that is shown together with the popup, however the popup
		// closes.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				halfTranView.setVisibility(View.GONE);
			}
		});
		mPopupWindow.update();

		// With the popup focused, the back key is consumed here to close it instead of reaching
		// onKeyDown.
		gridView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					if (null != mPopupWindow && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						return true;
					}
				}
				return false;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				Intent intent;
				// Nothing is shared when adbean is null. Every case dismisses the popup afterward,
				// and the weibo cases also call setGoBack because they open another activity.
				if (adbean != null) {
					Logger.d("分享链接："+adbean.getClickUrl()+trimStr);
					switch (position) {
					case 0:
						// The mtag form shares clickUrl + "?mid=" + md5Id + "&source=fund"; other
						// ads share clickUrl + trimStr. The last argument is true here and false
						// in the chat case below.
						if (isWorldCup) {
							WXEntryActivity.WeiXinFlag = 866;
							WeixinUtil.sendFundToWxNoimg(HomeAdActivity.this,
									api, adbean.getClickUrl() + "?mid="
											+ md5Id + "&source=fund",
									adbean.getTitle(), adbean.getContent(),
									adbean.getSaveJpgRoot(), true);
						} else {
							WXEntryActivity.WeiXinFlag = 999;
							WeixinUtil.sendFundToWxNoimg(HomeAdActivity.this,
									api, adbean.getClickUrl() + trimStr,
									adbean.getTitle(), adbean.getContent(),
									adbean.getSaveJpgRoot(), true);
						}
						if (null != mPopupWindow && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
						break;
					case 1:
						if (isWorldCup) {
							WXEntryActivity.WeiXinFlag = 866;
							WeixinUtil.sendFundToWxNoimg(HomeAdActivity.this,
									api, adbean.getClickUrl() + "?mid="
											+ md5Id + "&source=fund",
									adbean.getTitle(), adbean.getContent(),
									adbean.getSaveJpgRoot(), false);
						} else {
							WXEntryActivity.WeiXinFlag = 999;
							WeixinUtil.sendFundToWxNoimg(HomeAdActivity.this,
									api, adbean.getClickUrl() + trimStr,
									adbean.getTitle(), adbean.getContent(),
									adbean.getSaveJpgRoot(), false);
						}
						if (null != mPopupWindow && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
						break;
					case 2:
						// The weibo share uses adbean's title as the "title" extra for mtag ads
						// and its content otherwise. The URL follows the same rule as the WeChat
						// cases.
						if (isWorldCup) {
							ShareSinaWeiboActivity.WeiBoFlag = 866;
							intent = new Intent(HomeAdActivity.this,
									ShareSinaWeiboActivity.class);
							bundle.putString("title", adbean.getTitle());
							bundle.putString("url", adbean.getClickUrl()
									+ "?mid=" + md5Id + "&source=fund");
							bundle.putBoolean("Adshare", true);
							intent.putExtras(bundle);
						} else {
							ShareSinaWeiboActivity.WeiBoFlag = 999;
							intent = new Intent(HomeAdActivity.this,
									ShareSinaWeiboActivity.class);
							bundle.putString("title", adbean.getContent());
							bundle.putBoolean("Adshare", true);
							bundle.putString("url", adbean.getClickUrl()
									+ trimStr);
							intent.putExtras(bundle);
						}
						startActivity(intent);
						if (null != mPopupWindow && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
						setGoBack();
						break;
					case 3:
						if (isWorldCup) {
							ShareTXWeiboActivity.WeiBoFlag = 866;
							intent = new Intent(HomeAdActivity.this,
									ShareTXWeiboActivity.class);
							bundle.putString("title", adbean.getTitle());
							bundle.putBoolean("Adshare", true);
							System.out.println("right>>>>>>>>>"+adbean.getClickUrl() + "?mid="
									+ md5Id + "&source=fund");
							bundle.putString("url", adbean.getClickUrl()
									+ "?mid=" + md5Id + "&source=fund");
							intent.putExtras(bundle);
						} else {
							ShareTXWeiboActivity.WeiBoFlag = 999;
							intent = new Intent(HomeAdActivity.this,
									ShareTXWeiboActivity.class);
							bundle.putString("title", adbean.getContent());
							bundle.putBoolean("Adshare", true);
							bundle.putString("url", adbean.getClickUrl()
									+ trimStr);
							intent.putExtras(bundle);
						}
						startActivity(intent);
						if (null != mPopupWindow && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
						setGoBack();
						break;
					default:
						break;
					}

				}
			}
		});
	}

	/**
	 * WebView设置
	 */
	private void initWebView() {
		WebSettings webseting = webView.getSettings(); // web设置
		// File access and the private "database" directory are set before the page loads, since
		// these settings apply to later loads.
		webseting.setAllowFileAccess(true);
		webseting.setDatabaseEnabled(true);
		String dir = getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		webseting.setDatabasePath(dir);
		webseting.setGeolocationEnabled(true);
		// Network images stay blocked until onPageFinished unblocks them, so the page text lays
		// out before images load.
		webseting.setBlockNetworkImage(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webseting.setBuiltInZoomControls(true);
		webseting.setSupportZoom(false); // js缩放显示
		webseting.setUseWideViewPort(true);
		webseting.setLoadWithOverviewMode(true);
		webseting.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(1);
		// 设置缓存模式
		webseting.setDomStorageEnabled(true);
		// 设置缓存大小
		webseting.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCacheDir = this.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		webseting.setAppCachePath(appCacheDir);
		webseting.setAllowFileAccess(true);
		webseting.setAppCacheEnabled(true);
		webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setHorizontalScrollBarEnabled(false);
		// Pages can call shareWxFriendResult2(param) on this object under the registered name. It
		// shares clickUrl + param + "&sys=android&source=fund" to moments, so param must already
		// start the query, for example "?mid=x".
		webView.addJavascriptInterface(new Object() {
			public void shareWxFriendResult2(String param) {
				WXEntryActivity.WeiXinFlag = 866;
				WeixinUtil.sendFundToWxNoimg(HomeAdActivity.this,  
						api, adbean.getClickUrl() + param + "&sys=android&source=fund",
						adbean.getTitle(), adbean.getContent(),
						adbean.getSaveJpgRoot(), true);
			}
		}, "eastmoney");

		// Sets overview mode again through reflection. Any failure, such as a missing method, is
		// only logged.
		try {
			@SuppressWarnings("rawtypes")
			Class webSettingsClass = Class
					.forName("android.webkit.WebSettings");
			Method method = webSettingsClass.getMethod("setLoadWithOverviewMode",
					new Class[] { boolean.class });
			method.invoke(webView.getSettings(),
					new Object[]{true});
		} catch (Exception e) {
			e.printStackTrace();
		}

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress closes only when loading reaches 100.
				if (newProgress != 0 && 100 == newProgress) {
					closeProgress();
				}
			}

			@Override
			public void onReachedMaxAppCacheSize(long requiredStorage,
					long quota, WebStorage.QuotaUpdater quotaUpdater) {
				// Each time the limit is hit, the quota becomes twice the required size. For
				// example, 8 MB required gives a 16 MB quota.
				quotaUpdater.updateQuota(requiredStorage * 2);
				super.onReachedMaxAppCacheSize(requiredStorage, quota,
						quotaUpdater);
			}

		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("加载的URl------->" + url);
				// Stored before routing, because the gesture-check branches resume from it in
				// onActivityResult.
				lastUrl = url;
				if (url.equals(GO_BACK)) {
					back();
				} else if (url.equals(SECOND_URL_TAG)) {
					if (LoginActivity.bHasLogined) {
						view.loadUrl(secondURL
								+ FundApp.mUser.getUID()
								+ "&name="
								+ FundApp.mUser.getNickName());
					} else {
						setGoBack();
						Intent intent = new Intent(HomeAdActivity.this,
								LoginActivity.class).putExtra("fromAd",
								true);
						startActivityForResult(intent, QUEST_CODE);
					}
				} else if (url.startsWith(SHARE_FRIENDS)) {
					halfTranView.setVisibility(View.VISIBLE);
					mPopupWindow.showAtLocation(webView, Gravity.BOTTOM,
							0, 0);
					// Without a '?', trimStr keeps the query from an earlier share tag.
					if (url.contains("?")) {
						trimStr = url.substring(url.indexOf("?"), url.length());
					}
				} else if (url.equals(HQB_FIRST_LOGIN)) {				
					Intent intent;
					// A gesture check is needed only if the user has a non-empty UID, a stored
					// lock for that UID, and either the first entry this run or an idle timeout.
					// Clearing FIRST_TIME skips the check on later entries until a timeout.
					if (FundApp.mUser != null
							&& !FundApp.mUser.getUID().equals("")
							&& !pf.getString(FundApp.mUser.getUID() + "lock_pwd",
									"").equals("")
							&& (FundHomeActivity.FIRST_TIME || mGestureOvertime)) {
						FundHomeActivity.FIRST_TIME = false;
						intent = new Intent(HomeAdActivity.this,
								GesturePatternComfirmActivity.class).putExtra(
								"to", "crashtreasure").putExtra("isFirst","true");
					} else if (LoginActivity.bHasLogined) {
						intent = new Intent(HomeAdActivity.this,
								CashTreasureActivity.class);
					} else {
						intent = new Intent(HomeAdActivity.this,
								LoginActivity.class).putExtra(
								"crashtreasure", true);
					}
					// Called before startActivity so GoBack already holds this activity when the
					// next screen opens.
					setGoBack();
					startActivity(intent);
				} else if (url.equals(DQB_FIRST_LOGIN)) {
					Intent intent;
					if (FundApp.mUser != null
							&& !FundApp.mUser.getUID().equals("")
							&& !pf.getString(FundApp.mUser.getUID() + "lock_pwd",
									"").equals("")
							&& (FundHomeActivity.FIRST_TIME || mGestureOvertime)) {
						FundHomeActivity.FIRST_TIME = false;
						intent = new Intent(HomeAdActivity.this,
								GesturePatternComfirmActivity.class).putExtra(
								"to", "GO_FIXED_HOME").putExtra("isFirst","true");
					} else if (LoginActivity.bHasLogined) {
						intent = new Intent(HomeAdActivity.this,
								FixedHomeActivity.class);
					} else {
						intent = new Intent(HomeAdActivity.this,
								LoginActivity.class).putExtra(
								"GO_FIXED_HOME", true);
					}
					setGoBack();
					startActivity(intent);
				} else if (url.startsWith(HqbDetail)) {
					// 判断是否需要手势密码验证
					if (FundApp.mUser == null
							|| FundApp.mUser.getUID().equals("")
							|| pf.getString(FundApp.mUser.getUID() + "lock_pwd",
									"").equals("")
							|| !(FundHomeActivity.FIRST_TIME || mGestureOvertime)) {
						setGoBack();
						gotoHqbFastWit(TextUtils.decode(url));
					} else {
						FundHomeActivity.FIRST_TIME = false;
						Intent intent = new Intent(HomeAdActivity.this,
								GesturePatternComfirmActivity.class).putExtra(
								"to", "common_onresult").putExtra("isFirst","true");
						startActivityForResult(intent, adHqbQuestCode);
					}
				} else if (url.startsWith(DqbDetail)) {
					Intent intent;
					// 判断是否需要手势密码验证
					if (FundApp.mUser != null
							&& !FundApp.mUser.getUID().equals("")
							&& !pf.getString(FundApp.mUser.getUID() + "lock_pwd",
									"").equals("")
							&& (FundHomeActivity.FIRST_TIME || mGestureOvertime)) {
						FundHomeActivity.FIRST_TIME = false;
						intent = new Intent(HomeAdActivity.this,
								GesturePatternComfirmActivity.class).putExtra(
								"to", "common_onresult").putExtra("isFirst","true");
						startActivityForResult(intent, adDqbQuestCode);
					} else {
						// 未登录时由 TradeLauncher 带着基金去登录，登录后进定期宝存款
						setGoBack();
						gotoDqbDetail(TextUtils.decode(url));
					}
				} else if (url.startsWith(NormalDetail)) {
					if (FundApp.mUser == null
							|| FundApp.mUser.getUID().equals("")
							|| pf.getString(FundApp.mUser.getUID() + "lock_pwd",
									"").equals("")
							|| !(FundHomeActivity.FIRST_TIME || mGestureOvertime)) {
						setGoBack();
						gotoNormalDetail(TextUtils.decode(url));
					} else {
						FundHomeActivity.FIRST_TIME = false;
						Intent intent = new Intent(HomeAdActivity.this,
								GesturePatternComfirmActivity.class).putExtra(
								"to", "common_onresult").putExtra("isFirst","true");
						startActivityForResult(intent, adNormLQuestCode);
					}
				} else if (url.toLowerCase().startsWith(FundDetail)) {
					setGoBack();
					gotoFundDetail(TextUtils.decode(url));
				} else if (url.startsWith(FundDownLoad)) {
					// Nothing is pushed with setGoBack here, and the WebView stays on the current
					// page.
					UpdateDialog.getInstance().startUpdate(true);
				}
				else if (isAdHost(url)) {
					// Only http-style links whose host matches the ad or the second page load
					// inside the WebView.
					view.loadUrl(url);
				} else {
					try {
						// A URL with no matching handler only logs ActivityNotFoundException and
						// is otherwise ignored.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Any certificate error cancels that load.
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				closeProgress();
				// Releases the image block set in initWebView once each page finishes.
				webView.getSettings().setBlockNetworkImage(false);
				isfail = true;
				super.onPageFinished(view, url);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any load error closes progress and shows a short toast, then continues with
				// default handling.
				closeProgress();
				 Toast.makeText(HomeAdActivity.this, "加载失败",
				 Toast.LENGTH_SHORT).show();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	/**
	 * 基金详情页
	 * 
	 * @param url
	 */
	private void gotoFundDetail(final String url) {

		Fund fund = new Fund();
		Intent intent = new Intent(HomeAdActivity.this,
				FundDetailActivityGroup.class);
		Bundle bundle = new Bundle();
		// For example, "...funddetail?name=ABC&id=000001" gives name "ABC" and code "000001". The
		// type comes from the local stock database by that code.
		String fundCode = getFundCode(url);
		String fundName = getFundName(url);
		String fundType = StockQueryHelper.queryStockTypeByCode(
				StockQueryHelper.openDatabase(HomeAdActivity.this),
				fundCode);

		fund.setmFundCode(fundCode);
		fund.setmFundName(fundName);
		fund.setmFundType(fundType);
		bundle.putSerializable("fund", fund);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 通用的购买详情页 <br>
	 * 
	 * @param url
	 */
	private void gotoNormalDetail(final String url) {
		Fund mFund = new Fund();
		String fundCode = getFundCode(url);
		String fundName = getFundName(url);
		mFund.setmFundCode(fundCode);
		mFund.setmFundName(fundName);
		TradeLauncher.startActivity(HomeAdActivity.this,
				FundPurchaseActivity.class, mFund);

	}

	/**
	 * 购买定期宝 <br>
	 * 
	 * @param url
	 */
	private void gotoDqbDetail(final String url) {
		Fund mFund = new Fund();
		String fundCode = getFundCode(url);
		String fundName = getFundName(url);
		mFund.setmFundCode(fundCode);
		mFund.setmFundName(fundName);
		// A code with no fixed-fund choice data only shows a toast, and no purchase screen opens.
		if (SpecialFundManager.getInstance().getFixedFundChooseDataByCode(
				fundCode) == null) {
			Toast.makeText(HomeAdActivity.this, "非定期宝基金", 2000).show();
		} else {
			TradeLauncher.startActivityWithDQBRecharge(HomeAdActivity.this,
					FixedFundPurchaseNextActivity.class, mFund);
		}
	}

	// 现金宝充值
	private void gotoHqbFastWit(final String url) {
		Fund fund = new Fund();
		String fundCode = getFundCode(url);
		String fundName = getFundName(url);
		fund.setmFundCode(fundCode);
		fund.setmFundName(fundName);
		TradeLauncher.startActivityWithCashRecharge(HomeAdActivity.this,
				CashTreasureActivity.class, fund);
	}

	// 是否为广告页面所在的站点
	private boolean isAdHost(String url) {
		// Hosts are compared case-insensitively. URLs without a host, such as "mailto:x", give
		// null and go to the external viewer.
		String host = Uri.parse(url).getHost();
		return host != null
				&& (host.equalsIgnoreCase(Uri.parse(adbean.getNetUrl()).getHost())
				|| (secondURL != null && host.equalsIgnoreCase(Uri.parse(secondURL).getHost())));
	}

	// 返回上一页面
	private void back() {
		FundApp.GoBack.goBack(HomeAdActivity.this);
	}

	@Override
	protected void getIntentData() {
		Intent intent = getIntent();
		// Without the extra, the static adbean and secondURL keep values from an earlier launch.
		if (intent.getSerializableExtra("adBean") != null) {
			adbean = (AdBean) intent.getSerializableExtra("adBean");
			// 成功之后跳转的链接
			secondURL = adbean.getWebShareUrl();
			if (adbean.getType().equals(WorldCupTag)) {
				isWorldCup = true;
			}
		}
		isCommonNet = intent.getBooleanExtra("commonNet", false);
	}

	@Override
	protected void setIntentData() {

	}

	// 穿吗接口赠送次数
	private void sendQuest() {
		startProgress();
		// The URL is getJieKouURL() + UID. httpCompleted handles the reply under msg_id 28569.
		SpecialRequest specialRequest = new SpecialRequest(
				adbean.getJieKouURL() + FundApp.mUser.getUID());
		specialRequest.msg_id = 28569;
		sendRequest(specialRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == QUEST_CODE) {
			// Any returned intent reloads the second page, whatever the resultCode. A login that
			// returns no data leaves the page as it is.
			if (data != null) {
				webView.loadUrl(secondURL + FundApp.mUser.getUID()
						+ "&name=" + FundApp.mUser.getNickName());
			}
		}
		else if (requestCode == adHqbQuestCode && resultCode == 187) {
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
		// Runs the page's own back() function instead of WebView history.
		String rv = "javascript:back()";
		webView.loadUrl(rv);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. Only common links leave here; other pages are left
		// through the title bar button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isCommonNet) {
				FundApp.GoBack.goBack(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 记录返回时要回到的界面
	 */
	public void setGoBack() {
		// Stores this class name under "back2" so a later GoBack can return to this activity.
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}

	/**
	 * 获取基金名字
	 * 
	 * @param url
	 * @return
	 */
	private String getFundName(String url) {
		// Takes the text between "name=" and "&id". If "&id" is missing or comes first, substring
		// throws StringIndexOutOfBoundsException.
		return url.substring(url.indexOf("name=") + 5, url.indexOf("&id"));
	}

	/**
	 * 获得基金代码
	 * 
	 * @param url
	 * @return
	 */
	private String getFundCode(String url) {
		// Takes the six characters after "id=", so codes are assumed to be six long. A shorter
		// tail throws, and a missing "id=" yields characters 2–7 of the URL.
		return url.substring(url.indexOf("id=") + 3, url.indexOf("id=") + 9);
	}

	public String urlEncode(String bean) {
		// Returns "" only if the encoding is rejected, which never happens for UTF-8 on Java
		// platforms.
		String s = "";
		try {
			s = URLEncoder.encode(bean, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 世界杯分享成功
	 */
	public void worldCupShareSuccess() {
		// Hides the keyboard and then tells the page through its shareSuccess(1) function. It also
		// makes the left button exit.
		hideSoftInput();
		shareSuccess = true;
		System.out.println(">>>>>分享成功>>>>>>>");
		String rv = "javascript:shareSuccess(1)";
		webView.loadUrl(rv);
	}

	/**
	 * 世界杯分享失败
	 */
	public void worldCupShareFail() {
		// Also sets shareSuccess to true, so after either result the left button leaves instead of
		// going back in history.
		hideSoftInput();
		shareSuccess = true;
		System.out.println(">>>>>失败>>>>>>>");
		String rv = "javascript:shareFailure()";
		webView.loadUrl(rv);
	}

	/**
	 * 抽遭中奖期间点击分享
	 */
	public void huoDongSuccess() {
		System.out.println("抽奖咯->>>>>>>>>>>>>>>>.");
		// Reloads the second page with the user's data, then asks the server for extra chances
		// through sendQuest.
		webView.loadUrl(secondURL + FundApp.mUser.getUID()
				+ "&name=" + FundApp.mUser.getNickName());
		sendQuest();
	}

	public void onRightSecondButtonClick() {

		// Same display as the share tag, but trimStr is not changed, so shares use the last stored
		// query.
		halfTranView.setVisibility(View.VISIBLE);
		mPopupWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 获取焦点后隐藏软键盘
	 */
	private void hideSoftInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
		inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the isOverServalMinutes call in onResume that sets mGestureOvertime.
		CheckCurrentTask.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every return, so the gesture timeout is known before the next link is routed.
		mGestureOvertime = CheckCurrentTask.isOverServalMinutes();
		FundApp.lastActivity = this; // 下载新版（ttjj-download-apk）的更新对话框显示在这里
	}
}
