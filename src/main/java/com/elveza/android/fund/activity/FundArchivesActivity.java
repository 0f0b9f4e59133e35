/*
 * Shows a fund's archive inside a parent activity group. Four navigation tabs each load a page
 * into a WebView, built from a base URL plus the fund code, and a fifth tab lists the fund's
 * notices, fetched one page at a time by POST request. onCreate finds the views, reads the fund
 * and the starting tab from the intent, styles the buttons and configures the WebView. The notice
 * path runs sendNoticeQuest, then httpCompleted, then onGetNoticeResponse, then one of two
 * Handlers that build dataList and bind a MySimpleAdapter. mPageId, mPageChangeFlag, dataList and
 * adapter are shared across these steps.
 */
package com.elveza.android.fund.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.info.activity.InfoNewContentActivity;
import com.elveza.android.fund.info.util.MySimpleAdapter;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.MyWebView;
import com.elveza.android.fund.ui.bottommenu.BottomMenu;
import com.elveza.android.fund.ui.pullableList.OnRefreshListener;
import com.elveza.android.fund.ui.pullableList.PullableList;
import com.elveza.android.fund.ui.title.TitleBar;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.fund.util.ServerIPManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基金档案
 * 
 */

public class FundArchivesActivity extends HttpListenerActivity implements FundDetailActivityGroup.Dragable {

	// 初始化 请求
	protected RequestInterface infoRequest;
	/**
	 * Used as the "pz" page size in requests, the length of lmInfo, and the divisor in the
	 * last-page test of onGetNoticeResponse.
	 */
	private static final int PAGE_SIZE = 20;
	private static final String Tag = "FundArchivesActivity";
	private TitleBar mTitleBar;
	private BottomMenu mBottomMenu;
	private FundDetailActivityGroup mParent;
	private Fund mFund;
	private MyWebView webView;
	private FrameLayout webViewParent;
	private PullableList listView;
	private ListView normalListView;
	/**
	 * Set to true in onPageFinished. onResume loads a page only while it is still false, so once
	 * any page has finished loading, later resumes do not reload.
	 */
	private boolean isFirst;
	private FrameLayout listContentFrame;
	/**
	 * Index of the tab that starts selected, read from the intent extra "showItem" (default 0).
	 * Indexes 0 to 3 match Urls, and index 4 is the notice tab.
	 */
	private int shouItem = 0;
	/**
	 * Shared by every selected button. setPaddingAndSpacing changes its margins and weight in
	 * place, while each unselected button gets its own fresh params with weight 1 and no margins.
	 */
	LinearLayout.LayoutParams lp;

	/**
	 * Plain holder for one entry. initView fills every slot of lmInfo with an empty instance.
	 */
	class LandMineInfo {
		public LandMineInfo() {
		}

		public String infoCode; // 资讯代码
		public String codeName; // 名称 未使用
		public String titleName; // 资讯类型 未使用
		public String titleOrg; // 资讯标题
		public String pubTime; // 发布时间
		public String url; // 链接
		public String source; // 来源
		public String stockName = ""; // 股票名称
		public boolean isClicked = false;// 该资讯是否点击过

		public String toString() {
			return "LandMineInfo [infoCode=" + infoCode + ", codeName=" + codeName + ", titleName=" + titleName + ", titleOrg=" + titleOrg + ", pubTime=" + pubTime + ", url="
					+ url + ", source=" + source + ", stockName=" + stockName + ", isClicked=" + isClicked + "]";
		}
	}

	/**
	 * One notice parsed by onGetNoticeResponse. noticeTitle holds the shortened form from
	 * formatTitle, and noticeTitleOrg holds the title as received.
	 */
	public class NoticeBean {
		private String noticeId;
		private String fundCode;
		private String noticeTitle;
		private String noticeTitleOrg;
		private String publishDate;
		private String author;
		private String contentUrl;

		public String getNoticeId() {
			return noticeId;
		}

		public void setNoticeId(String noticeId) {
			this.noticeId = noticeId;
		}

		public String getFundCode() {
			return fundCode;
		}

		public void setFundCode(String fundCode) {
			this.fundCode = fundCode;
		}

		public String getNoticeTitle() {
			return noticeTitle;
		}

		public void setNoticeTitle(String noticeTitle) {
			this.noticeTitle = noticeTitle;
		}

		public String getPublishDate() {
			return publishDate;
		}

		public void setPublishDate(String publishDate) {
			this.publishDate = publishDate;
		}

		public String getAuthor() {
			return author;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public String getContentUrl() {
			return contentUrl;
		}

		public void setContentUrl(String contentUrl) {
			this.contentUrl = contentUrl;
		}

		public String getNoticeTitleOrg() {
			return noticeTitleOrg;
		}

		public void setNoticeTitleOrg(String noticeTitleOrg) {
			this.noticeTitleOrg = noticeTitleOrg;
		}

		@Override
		public String toString() {
			return "NoticeBean [noticeId=" + noticeId + ", fundCode=" + fundCode + ", noticeTitle=" + noticeTitle + ", publishDate=" + publishDate + ", author=" + author
					+ ", contentUrl=" + contentUrl + "]";
		}

	}

	/**
	 * Holds PAGE_SIZE slots, each filled by initView.
	 */
	private LandMineInfo lmInfo[] = new LandMineInfo[PAGE_SIZE];// 地雷阵资讯

	/* 基金档案 */
	private String[] Urls = new String[] { "http://fundsoft.elveza.com/fundapp2/jjzl.aspx?fc=", "http://fundsoft.elveza.com/fundapp2/jdzfn.aspx?fc=",
			"http://fundsoft.elveza.com/fundapp2/ccfx.aspx?fc=", "http://fundsoft.elveza.com/fundapp2/fhps.aspx?fc=" };
	/**
	 * Indexes 0 to 3 are web page tabs that line up with Urls, and the last index is the notice
	 * list tab. mNavButtonsPressed marks the one selected button.
	 */
	private Button[] mNavButtons = new Button[5];
	private boolean[] mNavButtonsPressed = new boolean[mNavButtons.length];

	// 下拉刷新
	protected int mPageId = 1;// 页码
	/**
	 * 0 means a first page or a refresh: dataList is replaced and a new adapter is built. 1 means
	 * load-more: rows are appended and the existing adapter is notified.
	 */
	protected int mPageChangeFlag = 0;// 翻页标记
	// 该资讯类型的地雷阵数据
	protected ArrayList<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();// 地雷阵适配器数据

	Vector<String[]> myStock = null;
	protected SimpleAdapter adapter;
	private ArrayList<NoticeBean> tempList;

	/**
	 * While true, every selection of the notice tab restarts paging at page 1 and sends a new
	 * request.
	 */
	private boolean isFirstSend = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FundApp.activityList.remove(this);
		setContentView(R.layout.activity_fundarchive);
		// init must run first, because initBtns uses lp and initWebView uses webView.
		// getIntentData must run before initBtns, which reads shouItem.
		init();

		getIntentData();

		initBtns();
		initWebView();

	}

	private void init() {
		webView = (MyWebView) findViewById(R.id.activity_fundarchive_webview);
		webViewParent = (FrameLayout) findViewById(R.id.activity_fundarchive_webview_parent);

		listContentFrame = (FrameLayout) findViewById(R.id.activity_fundarchive_frame);
		listView = (PullableList) findViewById(R.id.activity_fundarchive_noticeinfolist);
		normalListView = (ListView) findViewById(R.id.activity_fundarchive_normal_noticeinfolist);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

	}

	private void initBtns() {
		int[] navIds = new int[] { R.id.activity_fundarchive_basics, R.id.activity_fundarchive_income_statement, R.id.activity_fundarchive_position_analyse,
				R.id.activity_fundarchive_bonous_delivery, R.id.activity_fundarchive_notice };
		// The button at shouItem gets the shared lp, bottom padding 10 and white text. Every other
		// button gets zero padding and blue text.
		for (int index = 0; index < navIds.length; index++) {
			mNavButtons[index] = (Button) findViewById(navIds[index]);
			mNavButtons[index].setOnClickListener(mNavClickListener);
			if (index == shouItem) {
				mNavButtonsPressed[index] = true;
				setPaddingAndSpacing();
				mNavButtons[index].setPadding(0, 0, 0, 10);
				mNavButtons[index].setLayoutParams(lp);
				mNavButtons[index].setTextColor(0xffFFFFFF);
			} else {
				mNavButtonsPressed[index] = false;
				final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				lp.setMargins(0, 0, 0, 0);
				mNavButtons[index].setPadding(0, 0, 0, 0);
				lp.weight = 1;
				mNavButtons[index].setLayoutParams(lp);
				mNavButtons[index].setTextColor(getResources().getColor(R.color.blue_8cbceb));
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before any page has finished, the view is cleared first so the old content is not shown
		// while the new URL loads.
		if (!isFirst && shouItem < Urls.length) {
			startProgress();
			webView.clearView();
			// This loads Urls[shouItem]. shouItem is never updated by tab clicks, so it reloads
			// the tab from the intent. The notice tab (4) has no URL and is skipped here.
			webView.loadUrl(ServerIPManager.toBaseAddress(Urls[shouItem] + mFund.getmFundCode()));
		}

		// Redraws the notice list with current data, for example after returning from the detail
		// screen that itemClick starts, which marks rows as clicked.
		if (adapter != null) {
			if (adapter instanceof MySimpleAdapter) {
				((MySimpleAdapter) adapter).refreshDB();
			}
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void initWebView() {
		// Images stay blocked until onPageFinished unblocks them, so the page text renders first.
		webView.getSettings().setBlockNetworkImage(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(1);
		webView.setHorizontalScrollBarEnabled(false);
		// setLoadWithOverviewMode is called through reflection. Any failure is printed and
		// ignored, and configuration carries on.
		try {
			Class webSettingsClass = Class.forName("android.webkit.WebSettings");
			Method method = webSettingsClass.getMethod("setLoadWithOverviewMode", new Class[] { boolean.class });
			method.invoke(webView.getSettings(), new Object[] { true });
		} catch (Exception e) {
			e.printStackTrace();
		}
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The progress indicator closes only when the page reports 100 percent.
				if (newProgress != 0 && 100 == newProgress) {
					closeProgress();
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps every followed link inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, android.webkit.SslErrorHandler handler, android.net.http.SslError error) {
				// 证书有误时不继续加载
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Stops onResume from reloading, then unblocks the images held back in
				// initWebView.
				isFirst = true;
				webView.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(FundArchivesActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Loops over all buttons. The clicked button, if not already selected, becomes selected.
	 * Clicking the already selected button does nothing. Every other button is reset to the
	 * unselected style.
	 */
	private View.OnClickListener mNavClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			if (mFund != null) {
				for (int i = 0; i < mNavButtons.length; i++) {
					if (mNavButtons[i].equals(v) && !mNavButtonsPressed[i]) {
						closeProgress();
						mNavButtonsPressed[i] = true;
						setPaddingAndSpacing();
						mNavButtons[i].setPadding(0, 0, 0, 10);
						mNavButtons[i].setLayoutParams(lp);
						mNavButtons[i].setTextColor(0xffFFFFFF);
						// Web tab: hides the list and ends any refresh state. It then swaps in a
						// brand new MyWebView, so no content or history from the previous tab
						// carries over. initWebView must run again to reattach settings and
						// clients before loadUrl.
						if (i < mNavButtons.length - 1) {
							listContentFrame.setVisibility(View.GONE);
							listView.onRefreshComplete(null, mPageChangeFlag);
							listView.setBottomEnable(false);
							listView.removeHeaderFooter();
							webView.setVisibility(View.VISIBLE);
							webViewParent.removeView(webView);
							webView = new MyWebView(FundArchivesActivity.this);
							webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							webViewParent.addView(webView);
							initWebView();
							webView.loadUrl(ServerIPManager.toBaseAddress(Urls[i] + mFund.getmFundCode()));
							startProgress();
						} else {
							// Notice tab: hides the web page and shows the list frame with bottom
							// loading enabled.
							webView.setVisibility(View.GONE);
							listView.setBottomEnable(true);
							listContentFrame.setVisibility(View.VISIBLE);
							// Resets to page 1 with flag 0, so the response replaces dataList
							// instead of appending to it.
							if(isFirstSend){
								startProgress();
								mPageId = 1;
								mPageChangeFlag = 0;
								sendNoticeQuest(mPageId);
							}
						}
					} else if (mNavButtons[i].equals(v) && mNavButtonsPressed[i]) {
					} else {
						mNavButtonsPressed[i] = false;
						final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
						lp.setMargins(0, 0, 0, 0);
						mNavButtons[i].setPadding(0, 0, 0, 0);
						lp.weight = 1;
						mNavButtons[i].setLayoutParams(lp);
						mNavButtons[i].setTextColor(getResources().getColor(R.color.blue_8cbceb));
					}
				}
			}

		}
	};

	@Override
	public void initView(FundDetailActivityGroup parent, TitleBar titleBar, BottomMenu bottomMenu) {
		this.mParent = parent;
		this.mTitleBar = titleBar;
		this.mBottomMenu = bottomMenu;
		initView();
	}

	@Override
	public void setView() {

		// Same order as bottomMenuName. Index 3 is this screen, the only one with a selected icon.
		int[] bottomMenuImage = { R.drawable.fund_trend_unselected, // 基金走势
				R.drawable.fund_networth_unselected, // 基金净值 或 货币市场基金的七日年化收益率
				R.drawable.fund_rank_unselected, // 排名涨幅 或 封闭式基金的折价率
				R.drawable.fund_archives_selected, // 基金档案
				R.drawable.fund_ba_unselected // 基金吧
		};
		String[] bottomMenuName = { "净值走势", "净值估算", "排名涨幅", "基金档案", "基金吧" };

		// Codes starting with "Guba" get black icons and flags {1,1,1,1,0}. Otherwise currency and
		// financial-service funds flag index 1, closed-end funds flag indexes 1 and 2, and other
		// types flag none.
		if (mFund.getmFundCode().startsWith("Guba")) {
			bottomMenuImage[0] = R.drawable.fund_trend_black; // 基金走势
			bottomMenuImage[1] = R.drawable.fund_networth_black; // 基金净值 或 货币市场基金的七日年化收益率
			bottomMenuImage[3] = R.drawable.fund_archives_black; // 基金档案
			bottomMenuImage[4] = R.drawable.fund_ba_black; // 基金吧
			mBottomMenu.setBottomMenu(bottomMenuName, bottomMenuImage, new int[] { 1, 1, 1, 1, 0 });
		} else {
			if (mFund.getmFundType().equals(FundApp.FUND_TYPENAME_CURRENCY) || mFund.getmFundType().equals(FundApp.FUND_TYPENAME_FINANCIALSERVICE)) {
				bottomMenuImage[1] = R.drawable.fund_networth_black; // 基金净值 或 货币市场基金的七日年化收益率
				mBottomMenu.setBottomMenu(bottomMenuName, bottomMenuImage, new int[] { 0, 1, 0, 0, 0 });
			} else if (mFund.getmFundType().equals(FundApp.FUND_TYPENAME_CLOSEENDFUND)) {
				bottomMenuImage[1] = R.drawable.fund_networth_black; // 基金净值 或 货币市场基金的七日年化收益率
				bottomMenuImage[2] = R.drawable.fund_rank_black; // 排名涨幅 或 封闭式基金的折价率
				mBottomMenu.setBottomMenu(bottomMenuName, bottomMenuImage, new int[] { 0, 1, 1, 0, 0 });
			} else {
				mBottomMenu.setBottomMenu(bottomMenuName, bottomMenuImage, new int[] { 0, 0, 0, 0, 0 });
			}
		}
		mBottomMenu.setBottomMenuListener(mBottomMenuListener);
		// List listeners are wired here, so pull-to-refresh and item clicks work only after
		// setView has run.
		mBottomMenu.setSelectedMenuIndex(3);
		initListView();

	}

	@Override
	public void setFund(Fund aFund) {
	}

	AdapterView.OnItemClickListener mBottomMenuListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The menu position is adjusted by fund type before it is forwarded to the parent's
			// screenChangeHandler. For a currency fund, position 3 becomes 2. For a closed-end
			// fund, position 3 becomes 1, while position 2 passes through unchanged.
			if (arg1 != null) {
				if (mFund != null) {
					if (mFund.getmFundType().equals(FundApp.FUND_TYPENAME_CURRENCY) || mFund.getmFundType().equals(FundApp.FUND_TYPENAME_FINANCIALSERVICE)) {
						if (arg2 > 1) {
							arg2 -= 1; // 货币和理财基金少一项
						}
					} else if (mFund.getmFundType().equals(FundApp.FUND_TYPENAME_CLOSEENDFUND)) {
						if (arg2 > 2)
							arg2 -= 2;
					}
					mParent.screenChangeHandler.sendEmptyMessage(arg2);
				}
			}
		}
	};

	@Override
	public AdapterView.OnItemClickListener getBottomMenuListener() {
		return mBottomMenuListener;
	}

	@Override
	public boolean isDragable() {
		return true;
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

	@Override
	public void httpCompleted(ResponseInterface resp) {
		// A null response calls failProgress(""). Only a SpecialResponse with msg_id 8956, the id
		// set in sendNoticeQuest, is handled. Other ids are ignored.
		if (resp != null) {
			if (resp instanceof SpecialResponse) {
				SpecialResponse response = (SpecialResponse) resp;
				switch (response.msg_id) {
				case 8956: // 公告资讯
					closeProgress();
					onGetNoticeResponse(response);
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
	 * Drives the pull-to-refresh list. what 2 binds a page of notices, what 0 ends paging by
	 * finishing the refresh and removing bottom loading, and what 1 does nothing.
	 */
	private Handler reFlashLandMineHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (msg.what == 2) {
				try {
					normalListView.setVisibility(View.GONE);
					if (dataList == null) {
						dataList = new ArrayList<Map<String, Object>>();
					}

					tempList = (ArrayList<NoticeBean>) msg.obj;
					preparedLandMineData(tempList);
					// A new adapter is needed on the first page because preparedLandMineData then
					// points dataList at a new list. On later pages, rows are appended to the same
					// list, so a notify is enough.
					if (listView.getAdapter() == null || mPageChangeFlag == 0) {
						adapter = new MySimpleAdapter(FundArchivesActivity.this, dataList, R.layout.info_listitem, new String[] { "infoTitle", "infoShowTime" }, new int[] {
								R.id.listitem_title, R.id.listitem_content });
						listView.setAdapter(adapter);
					}

					if (mPageChangeFlag != 0) {
						adapter.notifyDataSetChanged();
					}

					listView.onRefreshComplete(null, mPageChangeFlag);
					listView.setVisibility(View.VISIBLE);

					// Set by onGetNoticeResponse when this page is the last one. It queues what 0
					// so that no further load-more is offered.
					if (msg.getData().getBoolean("lastPage")) {
						reFlashLandMineHandler.sendEmptyMessage(0);
					}
					closeProgress();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 1) {
			} else if (msg.what == 0) {
				listView.onRefreshComplete(null, mPageChangeFlag);
				listView.setBottomEnable(false);
				listView.removeHeaderFooter();
			}
		}
	};

	/**
	 * Used when all notices fit in one first page. It shows them in the plain ListView, which has
	 * no pull or load-more, and hides the pull list.
	 */
	private Handler normalListViewHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (msg.what == 2) {
				try {
					listView.setVisibility(View.GONE);
					if (dataList == null) {
						dataList = new ArrayList<Map<String, Object>>();
					}

					tempList = (ArrayList<NoticeBean>) msg.obj;
					preparedLandMineData(tempList);
					if (normalListView.getAdapter() == null || mPageChangeFlag == 0) {
						adapter = new MySimpleAdapter(FundArchivesActivity.this, dataList, R.layout.info_listitem, new String[] { "infoTitle", "infoShowTime" }, new int[] {
								R.id.listitem_title, R.id.listitem_content });
						normalListView.setAdapter(adapter);
					}

					if (mPageChangeFlag != 0) {
						adapter.notifyDataSetChanged();
					}

					normalListView.setVisibility(View.VISIBLE);
					closeProgress();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Hides the whole list frame and closes progress. onGetNoticeResponse sends it when the "data"
	 * array is null.
	 */
	private Handler errorHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			listContentFrame.setVisibility(View.GONE);
			closeProgress();
		}
	};

	// 处理公告返回的数据
	private void onGetNoticeResponse(SpecialResponse response) {
		try {
			List<NoticeBean> bList;
			// Expects a JSON object with a total "count" and a "data" array. A parse failure here
			// is only printed and nothing is posted; progress was already closed in httpCompleted.
			JSONObject resultObj = new JSONObject(response.content);

			System.out.println("新公告接口内容->>>>>>>>>>>" + response.content);
			int count = resultObj.getInt("count");

			JSONArray aJsonArray = resultObj.getJSONArray("data");
			if (aJsonArray != null) {
				try {
					bList = new ArrayList<NoticeBean>();
					int len = aJsonArray.length();
					// Each element must contain url, author, bzdm, title, publishdate and id. A
					// missing key throws, is caught below, and drops the whole page.
					for (int i = 0; i < len; i++) {
						JSONObject innerJsonObject = aJsonArray.getJSONObject(i);
						NoticeBean noticeBean = new NoticeBean();
						noticeBean.setContentUrl(innerJsonObject.getString("url"));
						noticeBean.setAuthor(innerJsonObject.getString("author"));
						noticeBean.setFundCode(innerJsonObject.getString("bzdm"));
						String titleOrg = innerJsonObject.getString("title");
						noticeBean.setNoticeTitleOrg(titleOrg);
						noticeBean.setNoticeTitle(formatTitle(titleOrg));
						noticeBean.setPublishDate(innerJsonObject.getString("publishdate"));
						noticeBean.setNoticeId(innerJsonObject.getString("id"));
						bList.add(noticeBean);
					}
					// Obtained from reFlashLandMineHandler, but sendMessage retargets the message
					// to whichever Handler sends it.
					Message msg = reFlashLandMineHandler.obtainMessage();
					msg.obj = bList;
					msg.what = 2;
					// Example with PAGE_SIZE 20: a first load with count 15 uses the plain list.
					// With count 45, page 3 is last (3 > 45/20 = 2). With count 40, page 2 is last
					// because 40 % 20 == 0 and 2 == 40/20.
					if (count <= PAGE_SIZE && mPageChangeFlag == 0) {
						normalListViewHandler.sendMessage(msg);
					} else {
						if (mPageId > count / PAGE_SIZE || (count % PAGE_SIZE == 0 && mPageId == count / PAGE_SIZE)) {
							Bundle bundle = new Bundle();
							bundle.putBoolean("lastPage", true);
							msg.setData(bundle);
						}
						reFlashLandMineHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					errorHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns notices into adapter rows. "infoTitle" and "infoShowTime" are bound to the row views,
	 * and the other keys are read by itemClick. Rows are built into a temporary list first, so if
	 * any row throws, dataList is left unchanged.
	 */
	private void preparedLandMineData(ArrayList<NoticeBean> infoList) {
		try {
			ArrayList<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();

			for (NoticeBean info : infoList) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("infoCode", info.getContentUrl());
				item.put("infoUrl", info.getContentUrl());
				item.put("infoTitleOrg", info.getNoticeTitle()); // 公告标题
																	// 原title改为长度为25的title
				item.put("infoTitle", info.getNoticeTitle()); // 公告标题
				// Keeps the first 10 characters of publishdate. A shorter value throws, and the
				// exception drops the whole page.
				item.put("infoShowTime", info.getPublishDate().substring(0, 10));
				item.put("codeName", mFund.getmFundName());
				item.put("infoSource", info.getAuthor());// 来源
				item.put("stockName", mFund.getmFundName());
				item.put("gonggaoId", info.getNoticeId());
				tempList.add(item);
			}

			if (mPageChangeFlag == 0) {
				dataList = tempList;
			} else {
				dataList.addAll(tempList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null or empty input returns "". The length check uses the trimmed text, but the cut is taken
	 * from the untrimmed string. A 30-character title becomes its first 25 characters plus "...",
	 * while "  abc  " becomes "abc".
	 */
	private String formatTitle(String str) {
		String rt = "";
		if (str != null && !("").equals(str)) {
			int len = str.trim().length();
			if (len > 25) {
				rt = str.substring(0, 25) + "...";
			} else {
				rt = str.trim();
			}
		}
		return rt;
	}

	protected void initView() {

		for (int i = 0; i < PAGE_SIZE; i++) {
			lmInfo[i] = new LandMineInfo();
		}
	}

	private void initListView() {

		setOnListItemClick();

		// 为信息列表添加下拉刷新事件
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPageChangeFlag = 0;
				mPageId = 1;
				sendNoticeQuest(mPageId);

			}

			@Override
			public void onGetDown() {
				mPageId++;
				mPageChangeFlag = 1;
				sendNoticeQuest(mPageId);
			}
		});

		listView.setScrollContainer(true);
		listView.setFooterHeight(getResources().getDimensionPixelSize(R.dimen.footer_height));
		normalListView.setScrollContainer(true);
	}

	private void setOnListItemClick() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClick(parent, position);

			}
		});

		normalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClick(parent, position);

			}
		});

	}

	private void itemClick(AdapterView<?> parent, int position) {
		// Subtracts header views so the position indexes dataList. Positions outside dataList are
		// ignored.
		int i = position - ((ListView) parent).getHeaderViewsCount();
		if (i < 0 || i >= dataList.size())
			return;
		String infoUrlArr[] = null;
		String infoSourceArr[] = null;
		String[] titleArr = null;
		String[] titleNameArr = null;
		String[] codeArr = null;
		String[] codeName = null;
		String[] stockNameArr = null;
		Intent itemintent = new Intent();
		Bundle bundle = new Bundle();

		if (dataList != null) {
			// Arrays are sized to every loaded row, so the detail screen receives the whole list
			// plus the tapped position i.
			titleArr = new String[dataList.size()];
			titleNameArr = new String[dataList.size()];
			codeArr = new String[dataList.size()];
			infoUrlArr = new String[dataList.size()];
			infoSourceArr = new String[dataList.size()];
			codeName = new String[dataList.size()];
		}
		if (null != dataList) {
			// Marks the row as clicked. The notify after startActivity redraws it.
			dataList.get(i).put("isClicked", true);
			itemintent.setClass(FundArchivesActivity.this, InfoNewContentActivity.class);
			bundle.putString("fundName", mFund.getmFundName());
			bundle.putString("fundCode", mFund.getmFundCode());
			bundle.putString("gonggaoId", dataList.get(i).get("gonggaoId").toString());
			bundle.putInt("position", i);
			bundle.putInt("state", 2);
			bundle.putString("infoTitle", dataList.get(i).get("infoTitleOrg").toString());

			// infoSourceArr collects show times and codeArr collects sources. The bundle keys
			// below pair them with "infoShowTimeArr" and "infoSourceArr". codeName holds only null
			// entries, and stockNameArr is null.
			for (int j = 0; j < dataList.size(); j++) {
				infoUrlArr[j] = dataList.get(j).get("infoUrl").toString();
				infoSourceArr[j] = dataList.get(j).get("infoShowTime").toString();
				titleArr[j] = dataList.get(j).get("infoTitleOrg").toString();// 资讯标题
				codeArr[j] = dataList.get(j).get("infoSource").toString();// /资讯来源
				titleNameArr[j] = "基金公告";
			}
			bundle.putStringArray("codeName", codeName);
			bundle.putStringArray("articleArr", infoUrlArr);
			bundle.putStringArray("infoShowTimeArr", infoSourceArr);
			bundle.putStringArray("infoTitleOrgArr", titleArr);
			bundle.putStringArray("titleNameArr", titleNameArr);
			bundle.putStringArray("infoSourceArr", codeArr);
			bundle.putStringArray("stockNameArr", stockNameArr);
			bundle.putBoolean("fromnotice", true);
			itemintent.putExtras(bundle);
			itemintent.putExtra("gong_gao_from", true);
			mParent.setGoBack();
			startActivity(itemintent);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void getIntentData() {
		// The extras must exist and hold a serialized Fund under "fund"; otherwise mFund is null
		// or this line throws.
		Bundle mBundle = this.getIntent().getExtras();
		mFund = (Fund) mBundle.getSerializable("fund");
		shouItem = mBundle.getInt("showItem", 0);
		System.out.println("shouItem------------->>>>"+shouItem);
	}

	@Override
	protected void setIntentData() {
	}

	@Override
	public void onPause() {
		// Closes any pending pull-refresh state before the activity pauses.
		listView.onRefreshComplete(null, 0);
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) { // 捕捉返回键
		// While finishing, every key is consumed. Otherwise D-pad left and right, menu and search
		// are consumed, back is passed to FundApp.GoBack with the parent, and all other keys go to
		// super.
		boolean result = true;
		if (!isFinishing()) {
			if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT &&
					keyCode != KeyEvent.KEYCODE_DPAD_RIGHT && keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_SEARCH) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					FundApp.GoBack.goBack(mParent);
				} else
					result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

	private void sendNoticeQuest(int pageNo) {
		// Bottom loading is enabled before each request. The fund code, type "gg", page size and
		// page number are sent as POST parameters, and msg_id 8956 routes the reply in
		// httpCompleted.
		listView.setBottomEnable(true);
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.URL_FundDetail_Notice_URL, null));
		request.msg_id = 8956;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("fc", mFund.getmFundCode()); // 基金代码
		params.put("t", "gg");
		params.put("pz", String.valueOf(PAGE_SIZE));
		params.put("pn", String.valueOf(pageNo));
		request.postParams = PostPamams.getParams(params);
		sendRequest(request);
	}

	@Override
	public void exception(Exception e, HttpHandler handler) {
		// For this specific message, a failure on the first page sends what 1, which does nothing,
		// while a failure during load-more sends what 0, which ends paging. Any other exception
		// goes to failProgress.
		if ("New Info Return Error!".equals(e.getMessage())) {
			if (mPageChangeFlag == 0) {
				reFlashLandMineHandler.sendEmptyMessage(1);
			} else {
				reFlashLandMineHandler.sendEmptyMessage(0);
			}
		} else {
			failProgress(e.getMessage());
		}
	}

	private int getScreemWidth() {
		Display display = this.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		return width;
	}

	/**
	 * Changes the shared lp in place: weight 1, with margins chosen by exact screen width in
	 * pixels. Widths 480, 540, 640 and 720 get 8,8,8,2. Any other width, such as 320 or 1080, gets
	 * 4,4,4,1.
	 */
	private void setPaddingAndSpacing() {
		int width = getScreemWidth();
		lp.weight = 1;
		switch (width) {
		case 480:
		case 540:
			lp.setMargins(8, 8, 8, 2);
			break;
		case 640:
			lp.setMargins(8, 8, 8, 2);
			break;
		case 320:
			lp.setMargins(4, 4, 4, 1);
			break;
		case 240:
			lp.setMargins(4, 4, 4, 1);
			break;
		case 720:
			lp.setMargins(8, 8, 8, 2);
			break;
		default:
			lp.setMargins(4, 4, 4, 1);
			break;
		}
	}
}
