/*
 * Shows one page of a fund detail screen: a peer-ranking trend chart, a price bar with the fund's
 * base data, and an embedded web page, plus entry points for buying and redeeming. The hosting
 * FundDetailActivityGroup calls initView(parent, titleBar, bottomMenu) to bind views and configure
 * the WebView. The first onResume then fires the trend request, the base-data request and the page
 * load. httpCompleted sorts replies by msg_id. Chart JSON is cached per period in chartDatas and
 * parsed into minuteView, base data is bundled for the PriceBar handler, and asset replies are
 * searched for the current fund. View updates are posted through daHandler, errorHandler and
 * mHandler, and taps on the chart switch between browsing and point selection.
 */
package com.elveza.android.fund.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.FundPurchaseActivity;
import com.elveza.android.fund.activity.fundtrade.FundRedemptionActivity;
import com.elveza.android.fund.activity.fundtrade.FundRedemptionNextActivity;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.activity.fundtrade.util.AssetsData;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.network.req.ReqFundBaseData;
import com.elveza.android.fund.network.req.ReqFundTrend;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.MyScrollView;
import com.elveza.android.fund.ui.MyWebView;
import com.elveza.android.fund.ui.bottommenu.BottomMenu;
import com.elveza.android.fund.ui.paintview.RankTrendPaintView;
import com.elveza.android.fund.ui.pricebar.PriceBar;
import com.elveza.android.fund.ui.title.TitleBar;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.ServerIPManager;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.TradeLauncher;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundRankingTrendActivity extends RequestBaseActivity implements FundDetailActivityGroup.Dragable,
		HandlerInterface {

	/**
	 * Intent extra keys. KEY_FUND carries the Serializable Fund that getIntentData reads back;
	 * startActivity writes all three.
	 */
	public final static String KEY_FUND = "fund";
	public final static String KEY_TARGET = "target";
	public final static String KEY_RETURN = "returnA";
	private RankTrendPaintView minuteView;
	private ProgressBar pb;
	private Fund mFund;
	private MyScrollView sv;
	private PriceBar mPriceBar;
	/**
	 * Set true by every httpCompleted call; onResume uses it, together with the chart canvas, to
	 * skip the full reload on later resumes.
	 */
	private boolean isfisrt;
	/**
	 * Holds the last request built by send, sendByDate or sendRequestFundNetWorth; each call
	 * replaces it.
	 */
	private SpecialRequest mSpecialRequest;
	/**
	 * Obtained for this HandlerInterface; the codes sent to it (CLOSE_PROGRESS, OPEN_PROGRESS,
	 * INVALIDATE_TIPS) are the ones obtainMsg handles.
	 */
	private MyHandlerManager.MyHandler mHandler;
	private FundDetailActivityGroup mParent;
	private BottomMenu mBottomMenu;
	private TitleBar mTitleBar;
	private TextView rankTextView;
	/**
	 * Base of the embedded page address; onResume appends the fund code and passes the result
	 * through ServerIPManager.toBaseAddress.
	 */
	private String Urls = "http://fundsoft.example/fundapp2/symx.aspx?fc=";
	private MyWebView webView;
	/**
	 * Message codes for mHandler: hide the progress bar, show it, and paint the "no ranking" tip
	 * on the chart.
	 */
	private final int CLOSE_PROGRESS = 1002;
	private final int OPEN_PROGRESS = 1003;
	private final int INVALIDATE_TIPS = 1006;
	private FundApp global = null;

	/**
	 * Chart size worked out in onCreate; both values are saved in onSaveInstanceState and
	 * reapplied on restore.
	 */
	private int minLineHeight;
	private int minLineWidth;

	public FundApp getGlobal() {
		return global;
	}

	public int getMinLineWidth() {
		return minLineWidth;
	}

	public int getMinLineHeight() {
		return minLineHeight;
	}

	/** 日月年按钮 */
	private Button[] dateButtons = new Button[4];
	/** 传给请求的时间参数 */
	private String[] dateSign = { "y", // 月
			"3y", // 季
			"6y", // 半年
			"n", // 年
			"2n", // 两年
			"3y" };
	/** 所有图表数据，日月年 */
	private Hashtable<String, String> chartDatas = new Hashtable<String, String>();
	/** 选中时间，防止数据重复获取 */
	private int chooseItem = 0;
	/**
	 * Created in onCreate with MyGestureDetector; onTouchListener feeds it only events from the
	 * chart view.
	 */
	private GestureDetector gestureDetector = null;

	/**
	 * Sizes the chart before the layout is inflated, then reads the fund and binds the chart and
	 * rank text views; the remaining views are bound later by initView(parent, ...).
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
		closeProgressBar();
		FundApp.activityList.remove(this);
		minLineWidth = getScreemWidth();

		global = (FundApp) getApplicationContext();

		Resources r = getResources();
		// Worked example: at density 2.0 the 23dp is 46px; if the five dimensions add up to 354px,
		// measureHeight is 46+354+8 = 408, and a 1280px screen gives (1280-408)*2/3 = 581.
		int measureHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, getResources().getDisplayMetrics());
		measureHeight += r.getDimensionPixelSize(R.dimen.titlebar_height) + r.getDimensionPixelSize(R.dimen.rank_paint_text_height)
				+ r.getDimensionPixelSize(R.dimen.pricebar_height) + r.getDimensionPixelSize(R.dimen.bottominfo_height)
				+ r.getDimensionPixelSize(R.dimen.bottommenu_height) + 8; // 8:中间间距
		// The free height is what is left of the screen after the fixed bars, the 23dp and the 8px
		// gap; the chart takes two thirds of it.
		FundApp.MINUTE_REAL_HEITHT = (this.getScreemHeight() - measureHeight) * 2 / 3;
		// FundApp.MINUTE_REAL_HEITHT is static and shared across the app; this activity keeps its
		// own copy for the getter and for state saving.
		minLineHeight = FundApp.MINUTE_REAL_HEITHT;

		// The layout must be set before initMinuteView and initTextView, which call findViewById.
		setContentView(R.layout.activity_autofundtrend);

		// Requires the launching intent to carry extras holding KEY_FUND, because getExtras() is
		// dereferenced directly.
		getIntentData();
		// The detector has to exist before initMinuteView attaches onTouchListener, which forwards
		// chart events to it.
		gestureDetector = new GestureDetector(this, new MyGestureDetector());
		initMinuteView();
		initTextView();
	}

	/**
	 * Reads mParent.isCurrency(), so mParent must already be set; initView(parent, ...) assigns it
	 * before calling this.
	 */
	@Override
	protected void initView() {
		sv = (MyScrollView) findViewById(R.id.scrollView);
		String[] iHintText = new String[] { "", "", "" };

		// Currency funds label the fields as income per ten thousand units, 7-day annualised yield
		// and date; other funds use net value, change and cumulative net value.
		if (mParent.isCurrency()) {
			iHintText[0] = "万份收益:";
			iHintText[1] = "7日年化:";
			iHintText[2] = "日期:";
		} else {
			iHintText[0] = "净值:";
			iHintText[1] = "涨幅:";
			iHintText[2] = "累计净值:";
		}
		mPriceBar = (PriceBar) findViewById(R.id.activity_autofundtrend_pricebar);

		// 设置上方标识字符串
		mPriceBar.setHintText(iHintText);
		// onTouchListener acts only on the chart's id but returns true for every view, so touches
		// on the price bar are consumed and do nothing.
		mPriceBar.setOnTouchListener(onTouchListener);

		// Both buttons share one listener, which tells them apart by view id.
		mPriceBar.getRedeemBtn().setOnClickListener(buyClickListener);
		mPriceBar.getBuyBtn().setOnClickListener(buyClickListener);

		// The four ids map by index onto dateButtons and onto the first four dateSign entries;
		// dateClickListener relies on this order.
		int[] DateIDS = { R.id.actiivty_fundtrend_month_btn, R.id.actiivty_fundtrend_season_btn, R.id.actiivty_fundtrend_halfyear_btn,
				R.id.actiivty_fundtrend_year_btn };
		int len = DateIDS.length;
		for (int i = 0; i < len; i++) {
			dateButtons[i] = (Button) findViewById(DateIDS[i]);
			dateButtons[i].setOnClickListener(dateClickListener);
		}
		webView = (MyWebView) findViewById(R.id.activity_fundarchive_webview);
	}

	/**
	 * Network images stay blocked until onPageFinished unblocks them, so page text shows first.
	 * The reflective call to setLoadWithOverviewMode only prints a failure and carries on.
	 */
	private void initWebView() {
		webView.getSettings().setBlockNetworkImage(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(false);// 放大缩小
		webView.getSettings().setJavaScriptEnabled(true);// 是否允许JS调用
		webView.setScrollBarStyle(1);
		webView.setHorizontalScrollBarEnabled(false);
		try {
			Class<?> webSettingsClass = Class.forName("android.webkit.WebSettings");
			Method method = webSettingsClass.getMethod("setLoadWithOverviewMode", new Class[] { boolean.class });
			method.invoke(webView.getSettings(), true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		webView.setWebChromeClient(new WebChromeClient() {
			// Only a progress value of exactly 100 closes the progress indicator; intermediate
			// values are ignored.
			public void onProgressChanged(WebView view, int progress) {
				if (progress != 0) {
					if (100 == progress) {
						closeProgress();
					}
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);

				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel(); // 证书无效时不加载
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// Lifts the image block set at the top of initWebView once the page has finished
			// loading.
			public void onPageFinished(WebView view, String url) {
				webView.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}

			// Shows a "load failed" toast for each reported error, after the default handling.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(FundRankingTrendActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * When no user is logged in, LoginActivity is started instead, and the real target class
	 * travels along in KEY_TARGET. returnA is true only when the caller is itself an instance of
	 * targetActivity.
	 */
	public static void startActivity(Context context, Class<?> targetActivity, Fund fund) {
		Class<?> target;
		if (LoginActivity.bHasLogined)
			target = targetActivity;
		else
			target = LoginActivity.class;
		boolean returnA = context.getClass() == targetActivity;
		Intent intent = new Intent(context, target).putExtra(KEY_FUND, fund).putExtra(KEY_TARGET, targetActivity).putExtra(KEY_RETURN, returnA);
		context.startActivity(intent);
	}

	/**
	 * Only sendRedemption writes here, always under the key "0", so each redemption query replaces
	 * the previous one.
	 */
	private Hashtable<String, RequestInterface> autoHash = new Hashtable<String, RequestInterface>();

	/**
	 * Builds a signed asset query: p1 is the MD5 of "key|time|uid" and p2 is the MD5 of uid.
	 * msg_id 10006 routes the reply through httpCompleted to httpCompletedRedemption. mHttpHandler
	 * is not created here, so send, sendByDate or sendRequestFundNetWorth must already have run.
	 */
	public void sendRedemption(Fund fund) {
		mFund = fund;
		String ID = FundApp.mUser.getID();
		String key = FundApp.mUser.getKey();
		String uid = FundApp.mUser.getUID();
		String time = TimeManager.getTimeForFund();
		String p1 = MD5.toMD5(key + "|" + time + "|" + uid);
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "my");
		params.put("p0", ID);
		params.put("p1", p1);
		params.put("p2", MD5.toMD5(uid));
		params.put("uid", uid);
		request.postParams = PostPamams.getParams(params);
		request.msg_id = 10006;
		autoHash.put("0", request);
		mHttpHandler.sendRequest(request); // 发送请求
		startProgress();
	}

	/**
	 * Treats the reply as successful only when desc equals the exact success text. It then walks
	 * every bank's fundList in order, and the first asset whose fundCode matches mFund ends the
	 * search. Any other desc is shown as a dialog, and JSON errors are only printed.
	 */
	private void httpCompletedRedemption(String content) {
		closeProgress();
		try {
			JSONObject obj = new JSONObject(content);
			if (obj.getString("desc").equals("我的资产获取成功")) {
				JSONArray bankInfo = obj.getJSONObject("myAsserts").getJSONArray("bankInfo");
				int count = bankInfo.length();
				String[] bankName = new String[count];
				ArrayList<AssetsData>[] dataList = new ArrayList[count];

				for (int i = 0; i < count; i++) {
					// Label format is bank name followed by the card number in 【】, e.g. "A【1234】";
					// it is passed on to the next screen.
					bankName[i] = bankInfo.getJSONObject(i).getString("bankName") + "【" + bankInfo.getJSONObject(i).getString("bankCardNo") + "】";
					JSONArray fundList = bankInfo.getJSONObject(i).getJSONArray("fundList");
					dataList[i] = new ArrayList<AssetsData>();
					for (int j = 0; j < fundList.length(); j++) {
						JSONObject asset = fundList.getJSONObject(j);
						AssetsData data = new AssetsData(asset);
						dataList[i].add(data);
						// With a null mFund no asset can match, so every entry is parsed and the
						// loop ends at the "you do not hold this fund" dialog.
						if (mFund != null && asset.getString("fundCode").equals(mFund.getmFundCode())) {
							// A method value of "true" opens FundRedemptionNextActivity; any other
							// value shows the "this fund cannot be redeemed" dialog.
							if (asset.getString("method").equals("true")) {
								Intent intent = new Intent(this, FundRedemptionNextActivity.class);
								intent.putExtra("bankName", bankName[i]);
								intent.putExtra("assetsData", data);
								startActivity(intent);
								// Pushed after starting the redemption screen so that going back
								// returns to FundDetailActivityGroup.
								setGoBack();
							} else {
								Toaster.showDialog(this, "该支基金不可赎回");
							}
							return;
						}

					}
				}
				Toaster.showDialog(this, "您未持有该支基金");
			} else {
				Toaster.showDialog(this, obj.getString("desc"));
			}

		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pushes a bundle naming FundDetailActivityGroup onto the shared FundApp.GoBack stack.
	 */
	public void setGoBack() {
		Bundle bundle = new Bundle();
		bundle.putString("back2", FundDetailActivityGroup.class.getName());
		FundApp.GoBack.push(bundle);
	}

	private void initMinuteView() {
		minuteView = (RankTrendPaintView) findViewById(R.id.activity_auto_fundtrend_muniteView);
		minuteView.setOnTouchListener(onTouchListener);
		pb = (ProgressBar) findViewById(R.id.pb);
	}

	private void initTextView() {
		rankTextView = (TextView) findViewById(R.id.activity_auto_fundtrend_textview);
		rankTextView.setOnTouchListener(onTouchListener);
	}

	protected void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		mFund = (Fund) bundle.getSerializable(KEY_FUND);
	}

	protected void setIntentData() {

	}

	/**
	 * On a first visit, or while the chart has no canvas, the chart is sized, both requests are
	 * sent and the page is loaded. Otherwise base data is re-requested only if the price bar has
	 * not loaded it. With a null mFund nothing is requested.
	 */
	@Override
	protected void onResume() {
		if (isfisrt && minuteView.getmCanvas() != null) {
			if (isfisrt && !mPriceBar.isLoadedData()) {
				sendRequestFundNetWorth();
			}
		} else {
			if (mFund != null) {// 图表高度
				// This height also subtracts two navbars, a list item and the paint view margin,
				// so it differs from onCreate's. For example, with 680px fixed on a 1280px screen
				// the chart gets (1280-680)*2/3 = 400px.
				int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, getResources().getDisplayMetrics());
				height += getResources().getDimensionPixelSize(R.dimen.titlebar_height)
						+ getResources().getDimensionPixelSize(R.dimen.pricebar_height)
						+ getResources().getDimensionPixelSize(R.dimen.fund_paintview_margin_top)
						+ getResources().getDimensionPixelSize(R.dimen.bottominfo_height)
						+ getResources().getDimensionPixelSize(R.dimen.bottommenu_height)
						+ getResources().getDimensionPixelSize(R.dimen.navbar_height) * 2
						+ getResources().getDimensionPixelSize(R.dimen.trend_list_item_height) + 8;// 8:
																									// 中间间距

				minuteView.setViewHeight((this.getScreemHeight() - height) * 2 / 3);
				minuteView.setViewWidth(getScreemWidth());
				send();
				sendRequestFundNetWorth();

				startProgress();
				// Blanks the previous content before the new fund's page starts loading.
				webView.clearView();
				webView.loadUrl(ServerIPManager.toBaseAddress(Urls + mFund.getmFundCode()));// 加载网络
			}
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Closes the final progress and stops mHttpHandler if one was created, then releases the
	 * chart's date and value arrays.
	 */
	@Override
	protected void onDestroy() {
		closeFinalProgress();
		if (mHttpHandler != null) {
			mHttpHandler.stop();
		}
		minuteView.dateData = null;
		minuteView.floatData = null;

		super.onDestroy();
	}

	/**
	 * Menu, d-pad left/right and search are swallowed. Back goes through FundApp.GoBack with the
	 * parent group instead of the default finish. Once finishing, every key is reported handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (!this.isFinishing()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			case KeyEvent.KEYCODE_BACK:
				FundApp.GoBack.goBack(mParent);
				return true;
			default:
				return super.onKeyDown(keyCode, event);
			}
		}
		return true;
	}

	/**
	 * D-pad left/right releases are also consumed, matching onKeyDown.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Each "datas" entry is a "date,value" string; entries that do not split into exactly two
	 * parts or have an empty date are skipped. For example, "d1,0.85" gives date "d1" and value
	 * "0.85".
	 */
	private void loadChartData(String content) {
		String[] data = null;
		try {
			JSONObject jsonObject = new JSONObject(content);
			List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			JSONArray jsonArrayall = jsonObject.getJSONArray("datas");
			int i;
			for (i = 0; i < jsonArrayall.length(); i++) {
				String[] item = jsonArrayall.getString(i).split(",");
				if (item.length == 2 && !item[0].equals("") && item[0] != null && !item[0].equals("") && item[0] != null) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("data", item[1]);
					map.put("date", item[0]);
					list.add(map);
				}
			}
			// data and date are parallel arrays of equal length, built in reply order.
			data = new String[list.size()];
			String[] date = new String[list.size()];
			i = 0;
			for (int len = list.size(); i < len; i++) {
				data[i] = list.get(i).get("data");
				date[i] = list.get(i).get("date");
			}
			String textContent = null;
			// When rank is present but no entry survived, date.length-1 is -1; the resulting
			// ArrayIndexOutOfBoundsException goes to errorHandler with what=1, which clears the
			// chart. substring(5) drops the first five characters of the last date, so a
			// "yyyy-MM-dd" value keeps "MM-dd".
			if (!jsonObject.isNull("rank")) {
				textContent = "近三月同类排名走势图" + jsonObject.getString("rank") + "|" + jsonObject.getString("sc") + "("
						+ date[date.length - 1].substring(5) + ")";
			}

			// View changes are posted through daHandler, which was created during construction on
			// the UI thread; message 0 repaints and message 9 sets the rank text.
			minuteView.insertData(data);
			minuteView.insertDateData(date);
			// Resets the selected point so an old index does not refer to the new data.
			minuteView.setIndex(-1);
			daHandler.sendEmptyMessage(0);
			Message message = new Message();
			message.obj = textContent;
			message.what = 9;
			daHandler.sendMessage(message);

		} catch (JSONException e) {
			e.printStackTrace();
			errorHandler.sendEmptyMessage(0);
			if (data != null) {
				data = null;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			errorHandler.sendEmptyMessage(1);
			if (data != null) {
				data = null;
			}
		}
	}

	/**
	 * Hides progress both through mHandler and closeProgress and marks the first load done before
	 * the null check, so even a null reply counts. The reply is then routed by msg_id.
	 */
	@Override
	protected void httpCompleted(ResponseInterface resp) {
		mHandler.sendEmptyMessage(CLOSE_PROGRESS);
		closeProgress();
		isfisrt = true;
		if (resp == null)
			return;
		SpecialResponse response = (SpecialResponse) resp;

		if (response.msg_id == 10040) {
			// Cached under the period of the last network request, so selecting that period again
			// reuses it. The first send requests "y" while chooseItem is 0, which matches
			// dateSign[0].
			chartDatas.put(dateSign[chooseItem], response.content);
			loadChartData(response.content);
		} else if (response.msg_id == 10050) {
			try {
				String[] sureData = new String[6];
				String[] chargeData = new String[6];
				JSONObject jsonObject = new JSONObject(response.content);
				// An empty object returns without updating the price bar.
				if (jsonObject == null || jsonObject.length() <= 0)
					return;

				// Currency order: truncated dwjz, sgzt, ljjz, shzt, jzrq, isbuy. The other branch
				// puts the date inside the first field and syl third instead.
				if (mParent.isCurrency()) {
					sureData[0] = subResult(jsonObject.getString("dwjz"));
					sureData[1] = jsonObject.getString("sgzt");
					sureData[2] = jsonObject.getString("ljjz");
					sureData[3] = jsonObject.getString("shzt");
					sureData[4] = jsonObject.getString("jzrq");
					sureData[5] = jsonObject.getString("isbuy");
					// The fee fields are optional: a missing key stops filling at that point and
					// leaves the later entries null, while the price bar is still updated.
					try {
						chargeData[0] = jsonObject.getString("sourcerate");
						chargeData[1] = jsonObject.getString("rate");
						chargeData[2] = jsonObject.getString("flms");
						chargeData[3] = jsonObject.getString("sgzt");
						chargeData[4] = jsonObject.getString("shzt");
						chargeData[5] = jsonObject.getString("dsms");
					} catch (Exception e) {
					}
					Bundle bundle = new Bundle();
					bundle.putBoolean("iscurrency", true);
					bundle.putStringArray("dataarray", sureData);
					bundle.putStringArray("chargearray", chargeData);
					bundle.putBoolean("iscurrency", mParent.isCurrency());
					Message message = new Message();
					message.setData(bundle);
					// PriceBar receives the data through its own setHandler; the currency bundle
					// carries iscurrency, while the other carries the raw dwjz and gsz.
					mPriceBar.setHandler.sendMessage(message);

				} else {
					// Example: dwjz "1.234567" and jzrq "a-b-c" give "1.2345(b-c)", keeping only
					// the date text after the first '-'.
					sureData[0] = subResult(jsonObject.getString("dwjz")) + "(" + jsonObject.getString("jzrq").substring(jsonObject.getString("jzrq").indexOf("-") + 1) + ")";
					sureData[1] = jsonObject.getString("sgzt");
					sureData[2] = jsonObject.getString("syl");
					sureData[3] = jsonObject.getString("shzt");
					sureData[4] = jsonObject.getString("ljjz");
					sureData[5] = jsonObject.getString("isbuy");
					try {
						chargeData[0] = jsonObject.getString("sourcerate");
						chargeData[1] = jsonObject.getString("rate");
						chargeData[2] = jsonObject.getString("flms");
						chargeData[3] = jsonObject.getString("sgzt");
						chargeData[4] = jsonObject.getString("shzt");
						chargeData[5] = jsonObject.getString("dsms");
					} catch (Exception e) {
					}
					Bundle bundle = new Bundle();
					bundle.putStringArray("dataarray", sureData);
					bundle.putStringArray("chargearray", chargeData);
					bundle.putString("dwjz", jsonObject.getString("dwjz"));
					bundle.putString("gsz", jsonObject.getString("gsz"));
					Message message = new Message();
					message.setData(bundle);
					mPriceBar.setHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				closeDialog();
				errorHandler.sendEmptyMessage(0);
				e.printStackTrace();
			}
		} else if (response.msg_id == 10006) {
			httpCompletedRedemption(response.content);
		}

	}

	/**
	 * Entry point called by the group; it must run before onResume, which uses webView, and before
	 * anything that reads mParent.
	 */
	@Override
	public void initView(FundDetailActivityGroup parent, TitleBar titleBar, BottomMenu bottomMenu) {
		mParent = parent;
		mTitleBar = titleBar;
		mBottomMenu = bottomMenu;

		initView();
		initWebView();
	}

	/**
	 * Five menu entries with the ranking entry at index 2 selected. For closed-end, currency and
	 * financial-service funds the second entry gets the black icon and is flagged in
	 * selectedItems.
	 */
	@Override
	public void setView() {
		int[] bottomMenuImage = new int[] { R.drawable.fund_trend_unselected, R.drawable.fund_networth_unselected, R.drawable.fund_rank_selected, R.drawable.fund_archives_unselected, R.drawable.fund_ba_unselected };
		String[] bottomMenuName = { "净值走势", "净值估算", "排名涨幅", "基金档案", "基金吧" };
		int[] selectedItems = new int[5];
		if (mFund.getmFundType().equals(FundApp.FUND_TYPENAME_CLOSEENDFUND)) {
			bottomMenuImage[1] = R.drawable.fund_networth_black;
			selectedItems[1] = 1;
		} else if (mFund.getmFundType().equals(FundApp.FUND_TYPENAME_CURRENCY) || mFund.getmFundType().equals(FundApp.FUND_TYPENAME_FINANCIALSERVICE)) {
			bottomMenuImage[1] = R.drawable.fund_networth_black;
			selectedItems[1] = 1;
		}
		mBottomMenu.setBottomMenu(bottomMenuName, bottomMenuImage, selectedItems); // 底部菜单
		mBottomMenu.setBottomMenuListener(mBottomMenuListener);
		mBottomMenu.setSelectedMenuIndex(2);
	}

	@Override
	public void setFund(Fund s) {

	}

	@Override
	public AdapterView.OnItemClickListener getBottomMenuListener() {
		return mBottomMenuListener;
	}

	/**
	 * False while a point is selected on the chart; onScroll then moves the selection, and
	 * onTouchListener keeps the scroll view from intercepting.
	 */
	@Override
	public boolean isDragable() {
		return isDragable;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public void resetContent() {

	}

	@Override
	public void closeDialog() {
		closeProgress();
	}

	@Override
	public void switchSubScreen(int subscreen) {
	}

	/**
	 * The clicked button turns white and disabled while the others become black and enabled.
	 * chooseItem is set only on the network path, so httpCompleted caches the reply under the
	 * period that was actually requested.
	 */
	private View.OnClickListener dateClickListener = new View.OnClickListener() {// 绑定日月年的点击事件
		public void onClick(View v) {
			for (int i = 0; i < dateButtons.length; i++) {
				if (v == dateButtons[i]) {
					dateButtons[i].setTextColor(Color.WHITE);
					dateButtons[i].setEnabled(false);

					if (chartDatas.containsKey(dateSign[i])) {
						loadChartData(chartDatas.get(dateSign[i]));
					} else {
						chooseItem = i;
						sendByDate(dateSign[i]);
					}

				} else {
					dateButtons[i].setTextColor(Color.BLACK);
					dateButtons[i].setEnabled(true);
				}
			}
		}
	};
	/**
	 * Closes the final progress and goes back through FundApp.GoBack, as the back key does.
	 */
	View.OnClickListener leftBtnClickListener = new View.OnClickListener() {

		public void onClick(View viewParam) {
			closeFinalProgress();
			FundApp.GoBack.goBack(mParent);
		}
	};

	/**
	 * mParent.setGoBack runs first. Buy always starts FundPurchaseActivity through TradeLauncher.
	 * Redeem queries assets with sendRedemption when logged in; otherwise it goes through
	 * startActivity, which substitutes LoginActivity.
	 */
	View.OnClickListener buyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mParent.setGoBack();
			int id = v.getId();
			if (id == R.id.ui_pricebar_btn_buy) {
				if (LoginActivity.bHasLogined)
					TradeLauncher.startActivity(FundRankingTrendActivity.this, FundPurchaseActivity.class, mFund);
				else
					TradeLauncher.startActivity(FundRankingTrendActivity.this, FundPurchaseActivity.class, mFund);
			} else if (id == R.id.ui_pricebar_btn_redeem) {
				if (LoginActivity.bHasLogined)
					sendRedemption(mFund);
				else
					startActivity(FundRankingTrendActivity.this, FundRedemptionActivity.class, mFund);
			}
		}
	};

	AdapterView.OnItemClickListener mBottomMenuListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// For closed-end, currency and financial-service funds, positions after index 1 are
			// shifted down by one before being sent as the screen index; for example, position 4
			// sends 3.
			if (view != null && mFund != null) {
				// 不同的基金类型，处理底部导航栏的点击效果，对应到导航栏切换子Activity的值应该是不同的
				if ((mFund.getmFundType().equals(FundApp.FUND_TYPENAME_CLOSEENDFUND) || 
						mFund.getmFundType().equals(FundApp.FUND_TYPENAME_CURRENCY) ||
								mFund.getmFundType().equals(FundApp.FUND_TYPENAME_FINANCIALSERVICE)) && position > 1) {// 封闭式，货币型基金，中间没有按钮
					--position;
				}
				mParent.screenChangeHandler.sendEmptyMessage(position);
			}
		}
	};

	/**
	 * For the chart, ACTION_DOWN during selection asks the scroll view not to intercept so
	 * horizontal drags move the marker, and ACTION_UP releases it.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.activity_auto_fundtrend_muniteView) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!isDragable) {
						sv.requestDisallowInterceptTouchEvent(true);
					}
				}
				gestureDetector.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					sv.requestDisallowInterceptTouchEvent(false);
				}
			}
			return true;
		}
	};

	/**
	 * A tap while browsing enters selection at the tapped point, but only inside the horizontal
	 * plot area and when rank text is non-blank. A tap during selection, or outside the plot area,
	 * clears the marker and returns to browsing.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			DisplayMetrics dm_ = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm_);
			if (minuteView.floatData != null) {
				if (!isDragable) {
					minuteView.setIndex(-1);
					daHandler.sendEmptyMessage(0);
					isDragable = true;
				} else {
					if (e.getRawX() < (minuteView.getViewWidth() - minuteView.getMarginLeft()) && e.getRawX() > minuteView.getMarginLeft()) {
						if (!rankTextView.getText().toString().trim().equals("")) {
							isDragable = false;
							// Example: marginLeft 20, viewWidth 720, 60 points, tap at rawX 370
							// gives (370-20)*60/(720-40) = 30.88, truncated to index 30.
							minuteView.setIndex((int) ((e.getRawX() - minuteView.getMarginLeft()) * minuteView.floatData.length / (minuteView.getViewWidth() - minuteView.getMarginLeft() * 2.0F)));
							daHandler.sendEmptyMessage(0);
							xPos = (int) (e.getRawX());
						}
					} else {
						minuteView.setIndex(-1);
						daHandler.sendEmptyMessage(0);
						isDragable = true;

					}
				}
			} else {
				Toast.makeText(FundRankingTrendActivity.this, "无数据", Toast.LENGTH_SHORT).show();
			}
			return true;
		}

		/**
		 * Acts only during selection and only while the finger's y is above the chart's height.
		 * When not selecting it returns false.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { // e1第一次触摸点，e2是滑动过程当前触摸点
			if (!isDragable) {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				if (minuteView.floatData != null && (int) e2.getY() < minuteView.getViewHeight()) {
					if (e2.getRawX() < (minuteView.getViewWidth() - minuteView.getMarginLeft()) && e2.getRawX() > minuteView.getMarginLeft() && minuteView.floatData != null) {
						minuteView.setIndex((int) ((e2.getRawX() - minuteView.getMarginLeft()) * minuteView.floatData.length / (minuteView.getViewWidth() - minuteView.getMarginLeft() * 2.0F)));
						daHandler.sendEmptyMessage(0);
						xPos = (int) (e2.getRawX());
					}
				}

				return super.onScroll(e1, e2, distanceX, distanceY);
			}

			return false;

		}

	}

	/**
	 * what 0 repaints the chart from its current data; what 9 sets the styled rank text from
	 * msg.obj.
	 */
	Handler daHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				minuteView.paint();
				minuteView.invalidate();
			} else if (msg.what == 9) {
				rankTextView.setText(rankHint((String) msg.obj));
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * what 0 only shows the "data error" toast. Any other value empties the chart, returns to
	 * browsing and sends INVALIDATE_TIPS to paint the "no ranking" tip. The single-space text
	 * trims to empty, which blocks selection taps in onSingleTapUp.
	 */
	public Handler errorHandler = new Handler() { // 错误信息handler
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(FundRankingTrendActivity.this, "数据错误", Toast.LENGTH_SHORT).show();
			} else {
				rankTextView.setText(" ");
				minuteView.insertData(null);
				minuteView.insertDateData(null);
				minuteView.setIndex(-1);
				daHandler.sendEmptyMessage(0);
				isDragable = true;
				Toast.makeText(FundRankingTrendActivity.this, "无数据", Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessage(FundRankingTrendActivity.this.INVALIDATE_TIPS);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Styles the last seven characters at 14dp in the date colour; the "(MM-dd)" suffix built in
	 * loadChartData is exactly seven characters. null yields an empty string.
	 */
	private SpannableString rankHint(String text) {
		SpannableString ss = null;
		if (text != null) {
			ss = new SpannableString(text);
			ss.setSpan(new AbsoluteSizeSpan(14, true), text.length() - 7, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.textdatecolor));
			ss.setSpan(fcs, text.length() - 7, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			ss = new SpannableString("");
		}
		return ss;
	}

	@Override
	public void obtainMsg(Message msg) {
		switch (msg.what) {
		case CLOSE_PROGRESS:
			pb.setVisibility(View.GONE);
			break;
		case OPEN_PROGRESS:
			pb.setVisibility(View.VISIBLE);
			break;
		case INVALIDATE_TIPS:
			minuteView.paint("本基金暂无排名");
			minuteView.invalidate();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the line height computed in onCreate; onRestoreInstanceState applies it.
		outState.putInt("height", minLineHeight);
		outState.putInt("width", minLineWidth);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Reapplies the sizes from onCreate, not the ones computed in onResume, and repaints the
	 * chart.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		closeProgress();
		minuteView.setViewHeight(savedInstanceState.getInt("height"));
		minuteView.setViewWidth(savedInstanceState.getInt("width"));
		daHandler.sendEmptyMessage(0);
	}

	/**
	 * Returns 100px less than the display height when Build.MODEL equals "M040", the same text as
	 * CELL_NO; otherwise returns the full height.
	 */
	private int getScreemHeight() {
		Display disp=getWindowManager().getDefaultDisplay();
		return Build.MODEL.equals("M040") ?  disp.getHeight()-100 : disp.getHeight();
	}

	@SuppressWarnings("deprecation")
	private int getScreemWidth() {
		Display disp=getWindowManager().getDefaultDisplay();
		return  disp.getWidth();
	}

	/**
	 * Requests period "y", the first dateSign entry, matching chooseItem's initial 0. The HTTP
	 * handler is created lazily and shared by all senders.
	 */
	@Override
	protected void send() {
		startProgress();
		mSpecialRequest = ReqFundTrend.createFundTrendData("rank", mFund.getmFundCode(), "y", "3y");
		if (mHttpHandler == null) {
			mHttpHandler = new HttpHandler(FundRankingTrendActivity.this);
		}

		mHttpHandler.sendRequest(mSpecialRequest); // 发送请求

		mHandler.sendEmptyMessage(OPEN_PROGRESS);

	}

	/**
	 * Repaints the chart before requesting the given period; the caller sets chooseItem first so
	 * the reply is cached under the right key.
	 */
	private void sendByDate(String month) {
		daHandler.sendEmptyMessage(0);
		startProgress();
		mSpecialRequest = ReqFundTrend.createFundTrendData("rank", mFund.getmFundCode(), month, "3y");
		if (mHttpHandler == null) {
			mHttpHandler = new HttpHandler(FundRankingTrendActivity.this);
		}

		mHttpHandler.sendRequest(mSpecialRequest); // 发送请求
		mHandler.sendEmptyMessage(OPEN_PROGRESS);
	}

	// 发送请求，获取基金基本数据
	private void sendRequestFundNetWorth() {
		// Unlike send, no progress indicator is started for this request.
		mSpecialRequest = ReqFundBaseData.createReqFundBaseData("base", mFund.getmFundCode());
		if (mHttpHandler == null) {
			mHttpHandler = new HttpHandler(FundRankingTrendActivity.this);
		}
		mHttpHandler.sendRequest(mSpecialRequest);// 发送请求
	}

	/**
	 * Raw x of the last selection, written by the tap and scroll handlers.
	 */
	private int xPos = 0;

	private final String CELL_NO = "M040";
	/** 是否开始拖动 */
	private boolean isDragable = true;

	/**
	 * Truncates, without rounding, to at most four digits after the first '.'; for example
	 * "1.234567" becomes "1.2345" and "1.23" is returned unchanged.
	 */
	private String subResult(String result) {
		if (result.substring(result.indexOf(".") + 1).length() > 4) {
			return result.substring(0, result.indexOf(".") + 5);
		} else {
			return result;
		}
	}
}
