/*
 * Shows one news, notice or research-report article inside a WebView and lets the user step to the
 * previous or next entry of the list passed in the launching Intent and share it. onCreate reads
 * the extras, then either fetches through SoapGetter on a worker thread (state -3) or sends an
 * HTTP request through httpHandler. httpCompleted turns the reply into an InfoContent, and
 * buildHtml merges it into an inline HTML template for the WebView. The fields state,
 * articleNoInArr, mUrl, mId and content are shared by loading, paging and the share popup.
 * Bottom-menu images, the font-size flag and the menu listener are static, so they are shared by
 * every instance of this activity.
 */
package com.elveza.android.fund.info.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.GubaStockQuery;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.adapter.ShareGridAdapter;
import com.elveza.android.fund.bean.Stock;
import com.elveza.android.fund.data.DatabaseHelper;
import com.elveza.android.fund.data.SoapGetter;
import com.elveza.android.fund.info.util.InfoContent;
import com.elveza.android.fund.info.util.InfoContentHandler;
import com.elveza.android.fund.network.utils.GlobalFunction;
import com.elveza.android.fund.network.utils.HtmlToStr;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightButtonClickable;
import com.elveza.android.fund.ui.bottommenu.BottomMenu;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.weibo.ShareSinaWeiboActivity;
import com.elveza.android.fund.weibo.ShareTXWeiboActivity;
import com.elveza.android.fund.wxapi.WXEntryActivity;
import com.elveza.android.network.http.CommonRequest;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.network.http.StructRequest;
import com.elveza.android.network.util.SdkVersion;
import com.elveza.android.weixin.WeixinUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 新闻，公告，研报具体内容界面
 */
public class InfoNewContentActivity extends RequestBaseActivity implements GoBackable, RightButtonClickable {

	FundApp app = FundApp.getFundAppInstance();
	/**
	 * Stock names, parallel to articleArr; an empty first entry means the names must be fetched
	 * over the network.
	 */
	private String[] stockNameArr;
	private String[] commentIdArray;

	private String[] infoSourceArr;
	private String[] infoShowTimeArr;
	private String[] infoTitleArr;
	/**
	 * Article ids or request paths for the whole list; every other per-article array is indexed
	 * with articleNoInArr in step with it.
	 */
	private String[] articleArr;
	private String[] codeName;
	private String[] titleNameArr;// 标题名称数组

	private BottomMenu bm;
	private Stock mStock;
	private InfoContent content;
	private WebView mWebView;
	private SpecialRequest infoRequest; 
	private CommonRequest mStockRequest; 
	private GTitleBar infoHead;

	private ProgressDialog mypDialog;

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	/**
	 * True when stockNameArr came with an empty first name, so the stock has to be requested
	 * rather than read from the arrays.
	 */
	private boolean mNeedNet;
	private String from;
	private String mUrl;
	private String mId;
	private String fundName;
	private String fundCode;
	private AlertDialog mShareDialog;
	private TextView leftButton;
	private TextView titleName;
	/**
	 * When true, the title bar shows fund name and code instead of titleNameArr.
	 */
	private boolean fromnotice;
	/**
	 * Content kind from the Intent (0, 1, 2, 16, -3); it can be overwritten with 3 for the "pop"
	 * source, while articleType keeps the value first read.
	 */
	private int state;
	/**
	 * Static, so the font size chosen in one article carries over to the next instance of this
	 * screen.
	 */
	private static boolean bSmallFont = true;
	/**
	 * Index of the article shown now; changeNewPage keeps it inside 0..articleArr.length-1.
	 */
	private int articleNoInArr;
	/**
	 * Copy of the original state, used to pick the text path even after state is changed to 3.
	 */
	private int articleType;

	private IWXAPI api;
	private HttpHandler httpHandler = null;
	private int version = SdkVersion.getSdkVersion();
	private boolean fromGongGao;
	private String mGongGaoId;
	public static final String GONG_GAO_FROM = "gong_gao_from";

	/**
	 * Static and changed in place by initBM, changeNewPage and onCreate, so each new instance
	 * starts from the images the last one left.
	 */
	static int[] bottomMenuImage = { R.drawable.controlbar_backward_enable, R.drawable.weibo_share,
			R.drawable.controlbar_forward_enable };
	/**
	 * Static, reassigned in every onCreate; it captures the newest instance, and changeNewPage
	 * re-installs it on the menu.
	 */
	private static AdapterView.OnItemClickListener bottomMenuListener;
	private String url;
	private static final String TAG = "InfoNewContentActivity";
	private int replyNum;
	private int id_2;
	private PopupWindow mPopupWindow;
	private View halfTranView;

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			halfTranView.setVisibility(View.GONE);
		}
	};

	/**
	 * Builds the host-relative path of a main-page news text file, bucketed by id: 123456 / 5000 =
	 * 24 gives ".../MainPageNews/24/123456.txt" (integer division).
	 */
	private String pickUrl(int recordid) {
		String path = "txt.fundnews.example/TxtFiles/0/MainPageNews/" + recordid / 5000 + "/" + recordid + ".txt";
		return path;
	}

	/**
	 * Same bucketing as above, with the folder chosen by type: 1 news, 2 bulletin, 16 report; any
	 * other type returns null.
	 */
	private String pickUrl(long recordid, int type) {
		String path = null;
		if (type == 1)
			path = "txt.fundnews.example/TxtFiles/0/News/" + recordid / 5000 + "/" + recordid + ".txt";
		else if (type == 2)
			path = "txt.fundnews.example/TxtFiles/0/Bulletin/" + recordid / 5000 + "/" + recordid + ".txt";
		else if (type == 16)
			path = "txt.fundnews.example/TxtFiles/0/Report/" + recordid / 5000 + "/" + recordid + ".txt";
		return path;
	}

	/**
	 * Path of the HTML article page for a string id; cases 2 and 3 of the share grid prefix it
	 * with a scheme.
	 */
	private String pickUrl(String recordid) {
		String path = "articles.fundnews.example/news/" + recordid + ".html";
		return path;
	}

	/**
	 * Pages the list: type 0 goes back and type 1 forward, and nothing moves past either end. The
	 * WebView is blanked first so the old article is not seen while the new one loads. Then the
	 * prev/next buttons are refreshed; for 5 articles at index 4, "next" gets the unclickable
	 * image and clickable[2] = 1.
	 */
	public void changeNewPage(int type) {

		mWebView.scrollTo(0, 0);
		mWebView.clearView();
		mWebView.loadDataWithBaseURL(buildBlank(), buildBlank(), "text/html", "utf-8", buildBlank());

		// Both conditions check bounds first, so on the first article a "previous" press reloads
		// the same article.
		if (articleNoInArr > 0 && type == 0) {
			articleNoInArr--;
		} else if (articleNoInArr < articleArr.length - 1 && type == 1) {
			articleNoInArr++;
		}
		// 加载当前文章
		if (state == -3) {
			showArticle();
		} else {
			getNewInfoContent();
		}

		// 判断是否显示上一页和下一页
		if (articleArr.length == 1) {
			// A single-article list disables both arrows.
			bottomMenuImage[0] = R.drawable.left_unclickable;
			clickable[0] = 1;
			bottomMenuImage[2] = R.drawable.right_unclickable;
			clickable[2] = 1;
		} else if (articleNoInArr == 0) {
			bottomMenuImage[2] = R.drawable.controlbar_forward_enable;
			bottomMenuImage[0] = R.drawable.left_unclickable;
			clickable[2] = 0;
			clickable[0] = 1;
		} else if (articleNoInArr == articleArr.length - 1) {
			bottomMenuImage[2] = R.drawable.right_unclickable;
			bottomMenuImage[0] = R.drawable.controlbar_backward_enable;
			clickable[0] = 0;
			clickable[2] = 1;
		} else if (articleNoInArr != 0 && articleNoInArr != articleArr.length - 1) {
			bottomMenuImage[0] = R.drawable.controlbar_backward_enable;
			clickable[0] = 0;
			bottomMenuImage[2] = R.drawable.controlbar_forward_enable;
			clickable[2] = 0;
		}
		bm.setBottomMenu(bottomMenuName, bottomMenuImage, clickable);
		bm.setBottomMenuListener(bottomMenuListener);

		// 显示股票名称
		if (2 == app.getStateForLandmine() && (1 == state || 2 == state || 16 == state)) {
			setHeadTitle("");
			bm.setBottomMenu(bottomMenuName, bottomMenuImage, clickable);
			if (!mNeedNet) {
				mStock = new Stock(codeName[articleNoInArr], stockNameArr[articleNoInArr]);
				initBottom(mStock.getStockName());
			} else {
				requestStock();
			}
		}
	}

	/**
	 * Receives the two numbers parsed from the msg_id 14 reply (arg1, arg2) and keeps them in
	 * replyNum and id_2. Both branches re-apply the same bottom menu.
	 */
	private Handler replyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			replyNum = msg.arg1;
			id_2 = msg.arg2;
			// 如果未找到回复
			if (replyNum == 0 && id_2 == 0) {
				bm.setBottomMenu(bottomMenuName, bottomMenuImage, clickable);
			} else {
				bm.setBottomMenu(bottomMenuName, bottomMenuImage, clickable);
			}
		}
	};

	/**
	 * 设置webview相关属性
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setView() {

		// JavaScript is on and the layout is single column. Returning true from
		// shouldOverrideUrlLoading keeps link taps inside the page from loading a new URL.
		mWebView = (WebView) findViewById(R.id.WebView01);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setBackgroundColor(0xffECEDED);
		mWebView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {

				// Progress 0 scrolls to the top for a new load; 100 closes the progress dialog
				// started by the loaders.
				if (progress == 0) {
					mWebView.scrollTo(0, 0);
				} else if (100 == progress) {
					closeProgress();
				}
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// 字体大小
		WebSettings settings = mWebView.getSettings();
		// Uses the static flag, so the size chosen earlier applies at once.
		settings.setTextSize(bSmallFont ? TextSize.NORMAL : TextSize.LARGER);

	}

	private void init() {
		// Creates and registers the IWXAPI used by the two WeChat share items.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");

	}

	@Override
	protected void getIntentData() {
	}

	@Override
	protected void setIntentData() {
	}

	/**
	 * Copies the launch extras into fields; getExtras is dereferenced directly, so the Intent must
	 * carry extras. articleArr, infoTitleArr and infoShowTimeArr must all hold articleNoInArr,
	 * because later code indexes them without checks.
	 */
	private void initBundle() {

		Intent intent = getIntent();

		Bundle bundle = intent.getExtras();
		fundName = bundle.getString("fundName");
		fundCode = bundle.getString("fundCode");
		codeName = bundle.getStringArray("codeName");
		articleArr = bundle.getStringArray("articleArr");
		infoSourceArr = bundle.getStringArray("infoSourceArr");
		infoShowTimeArr = bundle.getStringArray("infoShowTimeArr");
		infoTitleArr = bundle.getStringArray("infoTitleOrgArr");
		commentIdArray = bundle.getStringArray("commentIdArr");
		titleNameArr = bundle.getStringArray("titleNameArr");
		fromnotice = bundle.getBoolean("fromnotice");
		from = bundle.getString("from");
		state = bundle.getInt("state");
		// articleType is fixed here, before state may become 3 below.
		articleType = state;
		fromGongGao = intent.getBooleanExtra(GONG_GAO_FROM, false);
		mGongGaoId = bundle.getString("gonggaoId");
		articleNoInArr = bundle.getInt("position");
		// 如果是新闻、公告、研报，显示股票名称
		if ((1 == state || 2 == state || 16 == state)) {
			stockNameArr = bundle.getStringArray("stockNameArr");
			// 是否联网
			if (stockNameArr != null && stockNameArr[0].equals("")) {
				// 需要联网
				mNeedNet = true;
			} else {
				// 不需要联网
				mNeedNet = false;
			}
			// 判断地雷出现，就不用传这个了
			if (1 == app.getStateForLandmine()) {
				mStock = (Stock) bundle.getSerializable("stock");
			}

			if (from != null && from.equals("pop")) {
				// 设置广告成出弹出的状态
				state = 3;
			}
		}
	}

	/**
	 * Labels in bottom-menu order: previous, share, next. Index 1 is blanked on very old SDKs.
	 */
	String[] bottomMenuName = { "上一篇", "分享", "下一篇" };
	/**
	 * 设置底部的按钮相关监听
	 */
	public void initBM() {

		if (articleArr.length == 1) {
			bottomMenuImage[0] = R.drawable.left_unclickable;
			clickable[0] = 1;
			bottomMenuImage[2] = R.drawable.right_unclickable;
			clickable[2] = 1;
		} else if (articleNoInArr == 0) {
			bottomMenuImage[2] = R.drawable.controlbar_forward_enable;
			bottomMenuImage[0] = R.drawable.left_unclickable;
			clickable[2] = 0;
			clickable[0] = 1;
		} else if (articleNoInArr == articleArr.length - 1) {
			bottomMenuImage[2] = R.drawable.right_unclickable;
			bottomMenuImage[0] = R.drawable.controlbar_backward_enable;
			clickable[0] = 0;
			clickable[2] = 1;
		} else if (articleNoInArr != 0 && articleNoInArr != articleArr.length - 1) {
			bottomMenuImage[0] = R.drawable.controlbar_backward_enable;
			clickable[0] = 0;
			bottomMenuImage[2] = R.drawable.controlbar_forward_enable;
			clickable[2] = 0;
		}
		bm.setBottomMenu(bottomMenuName, bottomMenuImage, clickable);
		bm.setBottomMenuListener(bottomMenuListener);

		// 底部menu
		if (state == 1 || state == 2 || state == 16) {
			// Needs infoHead, so initHead has to run before this method.
			if (mStock != null && (1 == app.getStateForLandmine() || !mNeedNet)) {
				initBottom(mStock.getStockName());
			} else {
				requestStock();
			}
		}

	}

	/**
	 * 请求股票信息
	 */
	private void requestStock() {
		// 去除股票前的字母
		StringBuilder code = new StringBuilder(getStockCode());
		for (int i = 0; i < code.length(); i++) {
			char c = code.charAt(i);
			if (c < '0' || c > '9') {
				code.deleteCharAt(i);
				i--;
			}
		}

		sendRequest(code.toString());
	}

	/**
	 * Closes the database helper and handle, cancels the progress dialog and stops httpHandler
	 * before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		if (dbHelper != null) {
			dbHelper.close();
		}
		if (database != null) {
			database.close();
		}

		if (mypDialog != null) {
			mypDialog.cancel();
		}
		if (httpHandler != null) {
			httpHandler.stop();
		}

		super.onDestroy();
	}

	private String getStockCode() {
		return "";
	}

	/**
	 * True for codes starting with "BK" or "BI".
	 */
	public static boolean isBanKuai(String code) {
		return code.startsWith("BK") || code.startsWith("BI");
	}

	/**
	 * 解析从服务器获取的值
	 * 
	 * @param downString
	 * @return
	 */
	private InfoContent getContent(String downString) {
		// Parses the SOAP result with InfoContentHandler. Any parse error is printed and the
		// method returns null, and showArticle then only closes the progress dialog.
		InfoContent info = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				// 不解析外部实体
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// 解析器不支持时沿用默认设置
			}
			SAXParser parser = factory.newSAXParser();// 创建
			XMLReader xmlreader = parser.getXMLReader();
			InfoContentHandler contentHandler = new InfoContentHandler();
			xmlreader.setContentHandler(contentHandler);
			xmlreader.parse(new InputSource(new StringReader(downString)));
			info = contentHandler.getInfo();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return info;
	}

	/**
	 * Pushes an entry onto the app-wide back stack so FundApp.GoBack can return here with the
	 * current article id, the url field and the whole id list.
	 */
	public void setGoBack() {
		// goback
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", InfoNewContentActivity.this.getClass().getName());
		// 获取参数
		gobackBundle.putString("infoCode", articleArr[articleNoInArr]);
		gobackBundle.putString("infoUrl", url);
		gobackBundle.putStringArray("articleArr", articleArr);
		FundApp.GoBack.push(gobackBundle);
	}

	/**
	 * While finishing, every key is consumed. Back closes the share popup first and only then
	 * walks the back stack. Search records a back entry and opens GubaStockQuery. Other keys go to
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isFinishing()) {
			return true;
		} else {
			Log.d(">>>>>>>>>>>外>>>", "gogogogo");
			// 捕捉后退事件
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

				if ((mPopupWindow != null) && (mPopupWindow.isShowing())) {
					mPopupWindow.dismiss();
					Log.d(">>>>>>>>>>>内>>>", "gogogogo");
				} else {
					FundApp.GoBack.goBack(this);
				}
			} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				setGoBack();
				Intent intent = new Intent(this, GubaStockQuery.class);
				startActivity(intent);
			} else {
				return super.onKeyDown(keyCode, event);
			}

			return true;
		}
	}

	@Override
	protected void initView() {
		// Builds the share popup: a 4-column grid inside a focusable PopupWindow. Hiding the
		// dimming view on dismiss keeps it in step with the popup however it closes.
		init();
		halfTranView = findViewById(R.id.half_transview);
		View view = getLayoutInflater().inflate(R.layout.info_share_layout, null);
		GridView gridView = (GridView) view.findViewById(R.id.share_grid);
		gridView.setNumColumns(4);
		ShareGridAdapter shareGridAdapter = new ShareGridAdapter(this, new String[] { "朋友圈", "微信", "新浪微博", "腾讯微博" }, new int[] {
				R.drawable.share_weixin_friend_selecter, R.drawable.share_weixin_chat_selecter, R.drawable.share_sina_selecter,
				R.drawable.share_qq_selecter }, new Class[] { ShareSinaWeiboActivity.class, ShareTXWeiboActivity.class,
				ShareSinaWeiboActivity.class, ShareSinaWeiboActivity.class });
		gridView.setAdapter(shareGridAdapter);
		mPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// Focusable, so the grid gets key events; its OnKeyListener below closes the popup on
		// Back.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new PaintDrawable());
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.bottomDialog);
		mPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				halfTranView.setVisibility(View.GONE);
			}
		});
		mPopupWindow.update();

		gridView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					if ((mPopupWindow != null) && (mPopupWindow.isShowing())) {
						mPopupWindow.dismiss();
						ret = true;
					}
				}
				return ret;
			}
		});

		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				switch (arg2) {
				// Both WeChat items take the text of the <p> tags, drop ASCII spaces and the
				// full-width indent pair, and cut it to 150 chars. They differ only in the last
				// flag passed to sendFundToWximg.
				case 0: // 朋友圈
					if (content != null) {
						String str = Jsoup.parse(content.getBeanContent()).getElementsByTag("p").text();
						String shareTxt = str.replaceAll(" ", "").trim().replace("　　", "");
						if (shareTxt.length() > 150) {
							shareTxt = shareTxt.substring(0, 150);
						}
						// Set before sending; WXEntryActivity reads this static to tell which
						// sender started the callback.
						WXEntryActivity.WeiXinFlag = 888;
						if (fromGongGao) {
							WeixinUtil.sendFundToWximg(InfoNewContentActivity.this, api,
									weiXinGonggaoUrl(fundCode, mGongGaoId, infoTitleArr[articleNoInArr]),
									infoTitleArr[articleNoInArr], shareTxt, true);
						} else {
							WeixinUtil.sendFundToWximg(InfoNewContentActivity.this, api,
									weiXinUrl(commentIdArray != null ? commentIdArray[articleNoInArr] : mId, infoTitleArr[articleNoInArr], "", ""),
									infoTitleArr[articleNoInArr], shareTxt, true);
						}
						if ((mPopupWindow != null) && (mPopupWindow.isShowing())) {
							mPopupWindow.dismiss();
						}
					}
					break;
				case 1: // 微信
					if (content != null) {
						String str = Jsoup.parse(content.getBeanContent()).getElementsByTag("p").text();
						String shareTxt = str.replaceAll(" ", "").trim().replace("　　", "");
						if (shareTxt.length() > 150) {
							shareTxt = shareTxt.substring(0, 150);
						}
						WXEntryActivity.WeiXinFlag = 888;
						if (fromGongGao) {
							WeixinUtil.sendFundToWximg(InfoNewContentActivity.this, api,
									weiXinGonggaoUrl(fundCode, mGongGaoId, infoTitleArr[articleNoInArr]),
									infoTitleArr[articleNoInArr], shareTxt, false);
						} else {
							WeixinUtil.sendFundToWximg(InfoNewContentActivity.this, api,
									weiXinUrl(commentIdArray != null ? commentIdArray[articleNoInArr] : mId, infoTitleArr[articleNoInArr], "", ""),
									infoTitleArr[articleNoInArr], shareTxt, false);
						}
						if ((mPopupWindow != null) && (mPopupWindow.isShowing())) {
							mPopupWindow.dismiss();
						}
					}
					break;
				// Works out the link to share. If mUrl is null (reset by paging and not yet set
				// again), it returns at once and the popup stays open.
				case 2: // 新浪微博
					Bundle bundle = new Bundle();
					bundle.putString("title", infoTitleArr[articleNoInArr]);
					String url;
					if (fromGongGao) {
						url = weiXinGonggaoUrl(fundCode, mGongGaoId, infoTitleArr[articleNoInArr]);
					} else {
						if (mUrl == null) {
							return;
						}
						if (commentIdArray == null) {
							// mUrl ends in ".js" after getGubaId has run, so the page link is
							// built from mId. A text-file mUrl maps to its web page, e.g.
							// ".../TxtFiles/0/News/24/123456.txt" becomes
							// ".../WebFiles/0/News/24/123456.shtml".
							if (mUrl.endsWith(".js")) {
								url = "http://articles.fundnews.example/news/" + mId + ".html";
							} else {
								url = mUrl.replace("TxtFiles", "WebFiles").replace(".txt", ".shtml");
							}
						} else {
							url = "http://" + pickUrl(commentIdArray[articleNoInArr]);
						}
					}
					bundle.putString("url", url);
					Intent i = new Intent(InfoNewContentActivity.this, ShareSinaWeiboActivity.class);
					i.putExtras(bundle);
					startActivity(i);
					if ((mPopupWindow != null) && (mPopupWindow.isShowing())) {
						mPopupWindow.dismiss();
					}
					// Records a back entry, because the share activity was just started on top of
					// this one.
					setGoBack();
					break;
				// Same link rules as case 2, passed to ShareTXWeiboActivity instead.
				case 3: // 腾讯微博
					Bundle bundle2 = new Bundle();
					bundle2.putString("title", infoTitleArr[articleNoInArr]);
					String url2;
					if (fromGongGao) {
						url2 = weiXinGonggaoUrl(fundCode, mGongGaoId, infoTitleArr[articleNoInArr]);
					} else {
						if (mUrl == null) {
							return;
						}
						if (commentIdArray == null) {
							if (mUrl.endsWith(".js")) {
								url2 = "http://articles.fundnews.example/news/" + mId + ".html";
							} else {
								url2 = mUrl.replace("TxtFiles", "WebFiles").replace(".txt", ".shtml");
							}
						} else {
							url2 = "http://" + pickUrl(commentIdArray[articleNoInArr]);
						}
					}
					bundle2.putString("url", url2);
					Intent i2 = new Intent(InfoNewContentActivity.this, ShareTXWeiboActivity.class);
					i2.putExtras(bundle2);
					startActivity(i2);
					if ((mPopupWindow != null) && (mPopupWindow.isShowing())) {
						mPopupWindow.dismiss();
					}
					setGoBack();
					break;

				}
			}
		});
	}

	/**
	 * Toggles the shared font flag, applies it to the WebView at once and switches the button
	 * label: "A+" while small, "A-" while large.
	 */
	public void onRightButtonClick() {
		// 设置字体的大小
		bSmallFont = !bSmallFont;
		// 字体大小
		WebSettings settings = mWebView.getSettings();
		settings.setTextSize(bSmallFont ? TextSize.NORMAL : TextSize.LARGER);
		infoHead.getRightButton().setText((bSmallFont ? "A+" : "A-"));

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infonewcontent);

		bm = (BottomMenu) findViewById(R.id.mainbottommenu);
		// Reads Build.VERSION.SDK_INT by reflection. If that fails, VERSION stays 3, which, like
		// any value up to 3, blanks the share slot in the bottom menu.
		int VERSION = 3;
		try {
			Class<?> c = Class.forName("android.os.Build$VERSION");
			Field field = c.getField("SDK_INT");
			VERSION = (Integer) field.get(c);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (VERSION <= 3) {
				bottomMenuImage[1] = 0;
				bottomMenuName[1] = "";
			}

			// 底部栏按钮监听
			bottomMenuListener = new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					switch (arg2) {
					case 0: // 上一篇
						mUrl = null;
						InfoNewContentActivity.this.changeNewPage(0);
						break;
					case 1: // 分享
						halfTranView.setVisibility(View.VISIBLE);
						mPopupWindow.showAtLocation(bm, Gravity.BOTTOM, 0, 0);
						break;
					case 2: // 下一篇
						mUrl = null;
						InfoNewContentActivity.this.changeNewPage(1);
						break;
					}

				}
			};
		}

		// Order matters: httpHandler and dbHelper must exist before the first load (which sends a
		// request and calls insertIntoDB). initHead must come before initBM, which may write into
		// infoHead. initView creates the popup and the dimming view used by the share button.
		httpHandler = new HttpHandler(this, 1000);
		dbHelper = new DatabaseHelper(this);
		initBundle();
		setHeadTitle("");
		setView();

		if (state == -3) {
			showArticle();
		} else {
			getNewInfoContent();
		}

		initHead();

		initBM();
		initView();

	}

	/**
	 * Resets the app back stack so that it holds only the main screen entry.
	 */
	public void setMainGoBack() {
		if (FundApp.GoBack.goBackStack != null) {
			FundApp.GoBack.goBackStack.clear();
		}

		FundApp.GoBack.initialize();
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", "com.elveza.android.berlin.Main");
		FundApp.GoBack.push(gobackBundle);
	}

	/**
	 * With fromnotice, a fund name of 8 chars or fewer goes above the code. A longer one is split
	 * after 8 chars: a 10-char name gives 8 chars, a line break, the last 2 chars, a space and the
	 * code, left-aligned. Otherwise the title comes from titleNameArr at the current index.
	 */
	private void initHead() {
		infoHead = (GTitleBar) findViewById(R.id.info_main_head);
		infoHead.getTitleNameView().setTextSize(17);
		if (fromnotice) {
			if (fundName.length() <= 8) {
				TitleFactory.setTitlebar(this, infoHead, 21, fundName + "\n" + fundCode, bSmallFont ? "A+"
						: "A-");
			} else {
				infoHead.getTitleNameView().setGravity(Gravity.LEFT);
				TitleFactory.setTitlebar(this, infoHead, 21,
						fundName.substring(0, 8) + "\n" + fundName.substring(8) + " " + fundCode, bSmallFont ? "A+" : "A-");
			}
		} else {
			TitleFactory.setTitlebar(this, infoHead, 21, titleNameArr[articleNoInArr], bSmallFont ? "A+"
					: "A-");
		}
		setBackButton();
	}

	/**
	 * GlobalFunction.checkConnect reports through failHandler, where arg1 0 means no connection.
	 * Otherwise a worker thread looks up the comment id, fetches the article through SoapGetter
	 * and parses it. The result is handed to myHandler, created on the handler's thread, which
	 * formats the guidance line and renders the page.
	 */
	private void showArticle() {
		Handler failHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int ttt = msg.arg1;
				if (ttt == 0) {
					failProgress("");
					closeProgress();
				} else {
					Handler myHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {

							content = (InfoContent) msg.obj;
							if (content == null) {
								closeProgress();
								return;
							}
							content.setGuidance(convertTime(content.getShowTime()) + "  " + content.getMediaName());
							putIntoWeb(content);

						}
					};
					new Thread(new Runnable() {
						public void run() {
							startProgress();
							// Runs first so mUrl and mId are set for sharing before the content
							// arrives.
							getGubaId(articleArr[articleNoInArr]);
							String resultStr = SoapGetter.getInfo(articleArr[articleNoInArr]);
							InfoContent content = getContent(resultStr);

							Message msg = new Message();
							msg.obj = content;
							myHandler.sendMessage(msg);
						}
					}).start();
				}
			}
		};
		GlobalFunction.checkConnect(failHandler, this);
	}

	/**
	 * Reorders "a/b/c time" into temp[2] year, temp[0] month, temp[1] day, then the time. Any
	 * malformed input gives an empty string.
	 */
	public String convertTime(String orgTimeString) {
		String s = "";
		try {
			String temp[] = orgTimeString.split(" ")[0].split("/");
			s = temp[2] + "年" + temp[0] + "月" + temp[1] + "日 " + orgTimeString.split(" ")[1];
		} catch (Exception e) {

		}
		return s;
	}

	/**
	 * Reorders "y-m-d time" into the same year/month/day text. It is skipped for notices, and a
	 * malformed value throws to the caller; httpCompleted catches it and leaves the page as it
	 * was.
	 */
	public String convertTime2(String orgTimeString) {
		if (!fromnotice) {
			String temp[] = orgTimeString.split(" ")[0].split("-");
			orgTimeString = temp[0] + "年" + temp[1] + "月" + temp[2] + "日 " + orgTimeString.split(" ")[1];
		}
		return orgTimeString;
	}

	/**
	 * 返回按钮设置
	 */
	private void setBackButton() {

		leftButton = (TextView) findViewById(R.id.leftButton);
		leftButton.setText("");
		leftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Opened from the widget there is no back stack to use, so the screen just
				// finishes.
				if (from != null && from.equals("widget")) {
					InfoNewContentActivity.this.finish();
				} else {
					FundApp.GoBack.goBack(InfoNewContentActivity.this);
				}
			}
		});

	}

	/**
	 * 添加到点击过的数据库
	 */
	private void insertIntoDB() {
		// Records the current id in the database's clicked list; getNewInfoContent calls it on
		// every load.
		dbHelper.insertClicked(articleArr[articleNoInArr]);
	}

	/**
	 * 显示标题
	 * 
	 * @param titleStr
	 */
	private void setHeadTitle(String titleStr) {

		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText(titleStr);
	}

	/**
	 * 联网获取点评id
	 * 
	 * @param commentId
	 */
	private void getGubaId(String commentId) {
		// The last three chars of the id pick the folder: id "123456" gives
		// ".../456/zwpl_icom123456.js". mUrl and mId are set here and read by the share handlers.
		// msg_id 14 sends the reply to the reply-count branch of httpCompleted.
		if (GlobalFunction.isConnectOnce(this, false)) {

			mUrl = "http://comments.fundnews.example/channel/cjpl/"
					+ commentId.substring(commentId.length() - 3, commentId.length()) + "/zwpl_icom" + commentId + ".js";
			mId = commentId;
			// 联网
			SpecialRequest request = new SpecialRequest(mUrl);
			request.msg_id = 14;
			httpHandler.sendRequest(request);
		} else {
			closeProgress();
		}
	}

	private void initBottom(String name) {
		// Maps state 1/2/16 to a channel label and topMenuSelect 0/1/2, then shows "name-channel"
		// as the title.
		if (state == 1 || state == 2 || state == 16) {
			String channel = "";
			switch (state) {
			case 1:
				channel = "新闻";
				topMenuSelect = 0;
				break;
			case 2:
				channel = "公告";
				topMenuSelect = 1;
				break;
			case 16:
				channel = "研报";
				topMenuSelect = 2;
				break;
			}
			bm.setBottomMenu(bottomMenuName, bottomMenuImage, clickable);
			infoHead.setTitleName(name + "-" + channel);

		}
	}

	/**
	 * mStockRequest is kept so that acceptResponse lets its reply through; the struct buffer is
	 * closed only after the request is handed off.
	 */
	private void sendRequest(String code) {

		StructRequest output = new StructRequest(2000);
		output.writeString(code);
		mStockRequest = new CommonRequest(output, 0);
		httpHandler.sendRequest(mStockRequest);
		output.cloese();
	}

	/**
	 * 底部按钮是否可用 对应 [上一篇,分享,下一篇] 不可用为1，可以用为0
	 * 
	 */
	int[] clickable = new int[3];

	/**
	 * Set by initBottom to the channel index; -1 until then.
	 */
	Byte topMenuSelect = -1;

	/**
	 * 获取新闻文章的内容
	 */
	private void getNewInfoContent() {
		System.out.println("getNewInfoContent>>>>>>>>>>gogo>>>>>>>>>>");
		startProgress();
		if (fromGongGao) {
			// 走公告的接口
			infoRequest = new SpecialRequest(articleArr[articleNoInArr]);
			infoRequest.msg_id = 28;
			httpHandler.sendRequest(infoRequest);
		} else {
			// 联网
			if (state == 0) {
				// 主页新闻
				mUrl = pickUrl(Integer.parseInt(articleArr[articleNoInArr]));
				infoRequest = new SpecialRequest(mUrl);
				infoRequest.encoding = "utf-8";
				httpHandler.sendRequest(infoRequest);
			} else {
				// 新闻，公告，研报
				mUrl = pickUrl(Long.parseLong(articleArr[articleNoInArr]), articleType);
				infoRequest = new SpecialRequest(mUrl);
				infoRequest.encoding = "utf-8";
				httpHandler.sendRequest(infoRequest);
			}
			Log.d("articleArr[articleNoInArr]>>>>>>>>>>>>", articleArr[articleNoInArr]);
			Log.d("mUrl>>>>>>>>>>>>>>>>>>>", mUrl);
		}
		insertIntoDB();
	}

	/**
	 * 把网页内容放入webview中
	 * 
	 * @param info
	 */
	public void putIntoWeb(InfoContent info) {
		Log.d(">>>>>>>样式>>>>>>>>", "样式内容>>>>>>>>" + buildHtml(info));
		// Loads the built page as HTML text; the blank document is passed as base and history URL,
		// the same as when changeNewPage clears the view.
		mWebView.loadDataWithBaseURL(buildBlank(), buildHtml(info), "text/html", "utf-8", buildBlank());
	}

	/**
	 * Routes each SpecialResponse by msg_id: 14 is the reply-count script, 28 is a JSON notice,
	 * and anything else is the plain article text. Newlines turn into <p/> breaks. Rendering is
	 * posted to the WebView, whose post runs it on the UI thread.
	 */
	@Override
	public void httpCompleted(ResponseInterface resp) {

		if (resp instanceof SpecialResponse) {
			if (((SpecialResponse) resp).msg_id == 14) {
				Message msg_new = new Message();
				String resultStr = ((SpecialResponse) resp).content;
				try {
					if (resultStr.contains("文件未找到")) {
						msg_new.arg1 = 0;
						msg_new.arg2 = 0;
					} else {
						// Takes the number after "=" in the first two ";" parts: "a=12;b=3" gives
						// arg1 12 and arg2 3. The marker text or any parse error gives 0 and 0.
						msg_new.arg1 = Integer.parseInt(resultStr.split(";")[0].split("=")[1]);
						msg_new.arg2 = Integer.parseInt(resultStr.split(";")[1].split("=")[1]);
					}
				} catch (Exception e) {
					msg_new.arg1 = 0;
					msg_new.arg2 = 0;
				}
				replyHandler.sendMessage(msg_new);
			} else if (((SpecialResponse) resp).msg_id == 28) {
				String content = ((SpecialResponse) resp).content;
				try {
					InfoContent infoContent = new InfoContent();
					// Only the "data" string of the JSON body is shown. The guidance holds just
					// the time here, while the plain branch below also appends the source.
					String contentResult = new JSONObject(content).getString("data");
					infoContent.setBeanContent(contentResult);
					Log.d("httpContent->>>>>>>", content);
					infoContent.setContent(contentResult.trim().replace("\n", "<p/>"));
					infoContent.setTitle(infoTitleArr[articleNoInArr]);
					infoContent.setGuidance(convertTime2(infoShowTimeArr[articleNoInArr]));
					this.content = infoContent;
					mWebView.post(new Runnable() {

						@Override
						public void run() {
							putIntoWeb(infoContent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				String content = ((SpecialResponse) resp).content;
				try {
					InfoContent infoContent = new InfoContent();
					infoContent.setBeanContent(content);
					Log.d("httpContent->>>>>>>", content);
					infoContent.setContent(content.trim().replace("\n", "<p/>"));
					infoContent.setTitle(infoTitleArr[articleNoInArr]);
					infoContent.setGuidance(convertTime2(infoShowTimeArr[articleNoInArr]) + "  " + infoSourceArr[articleNoInArr]);
					this.content = infoContent;
					mWebView.post(new Runnable() {

						@Override
						public void run() {
							putIntoWeb(infoContent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Only replies to the current article request or the stock request are taken; an older
	 * infoRequest replaced by paging no longer matches.
	 */
	@Override
	public boolean acceptResponse(RequestInterface request) {
		return request.equals(infoRequest) || request.equals(mStockRequest);
	}

	/**
	 * 把txt模板和内容连在一起
	 * 
	 * @param info
	 * @return
	 */
	private String buildHtml(InfoContent info) {
		// Indent is 2em except for bulletins and reports, and for home news (state 0) on SDKs
		// below 8.
		int emValue = 0;
		if (state != 2 && state != 16 && (version >= 8 || state != 0)) {
			emValue = 2;
		} else {
			emValue = 0;
		}
		String htmlStr = "<html><style>"
				+ "body{background:#eceded;color:#000000;}.div{background:#eceded;color:#000000;}.mainTitle {text-align:center;font-size:20px;}.subTitle {text-align:center;font-size:12px;color:#4b79b8;margin-top:-12px;white-space:nowrap;overflow:hidden;text-overflow:ellipsis;}.splitLine {color:#666; height:0.2px;}.mainContent {font-size:16px;text-indent:"
				+ emValue + "em;}</style><body><div>";
		htmlStr += " <p class=\"mainTitle\">@1</p>";
		htmlStr += " <p class=\"subTitle\">@2</p>";
		htmlStr += " <hr class=\"splitLine\">";
		htmlStr += "<p class=\"mainContent\">@3</p></div></body></html>";

		// Title and guidance are escaped as plain text, and the body is cleaned with Jsoup's
		// relaxed whitelist. The @1/@2/@3 slots are filled in this order.
		htmlStr = htmlStr.replace("@1", escapeHtml(info.getTitle()));
		htmlStr = htmlStr.replace("@2", escapeHtml(info.getGuidance()));
		String bodyContent = info.getContent() == null ? "" : Jsoup.clean(info.getContent(), Whitelist.relaxed());
		// On SDKs below 8 (reports excepted) the body is turned into text by HtmlToStr: table
		// cells end in two breaks plus an indent marker. Newlines in the whole page become <br>,
		// and each marker becomes seven non-breaking spaces.
		if (version < 8 && state != 16) {
			String urlContent = bodyContent;
			urlContent = urlContent.replace("</td>", "<br><br>" + "#nbsp#");
			urlContent = HtmlToStr.htmlToStr2(urlContent);
			htmlStr = htmlStr.replace("@3", urlContent);
			// The body as finally rendered is stored back on the InfoContent.
			info.setUrlContent(urlContent);
			htmlStr = htmlStr.replace("\n", "<br>").replace("#nbsp#", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		} else {
			info.setUrlContent(bodyContent);
			htmlStr = htmlStr.replace("@3", bodyContent);
		}
		return htmlStr;
	}

	/**
	 * Escapes the five HTML-special chars, e.g. "a<b" becomes "a&lt;b". A null value becomes an
	 * empty string so the template slot is still filled.
	 */
	private String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 返回空的html文件
	 * 
	 * @return
	 */
	private String buildBlank() {
		String blankHtml = "<html><body> </body></html>";
		return blankHtml;
	}

	/**
	 * Only the title is URL-encoded; id, type and recordid are inserted as given.
	 */
	private String weiXinUrl(String id, String title, String type, String recordid) {
		String url = "http://share.fundnews.example/app5/index.html?id=" + id + "&title=" + urlEncode(title) + "&type=" + type
				+ "&recordid=" + recordid;
		return url;
	}

	private String weiXinGonggaoUrl(String mFundCode, String id, String title) {
		String url = "http://share.fundnews.example/app_share_article/?fcode=" + mFundCode + "&id=" + id + "&title=" + urlEncode(title);
		return url;
	}

	/**
	 * UTF-8 is always supported in Java, so the catch only covers the checked exception; if it
	 * ran, it would give "".
	 */
	public String urlEncode(String bean) {
		String s;
		try {
			s = URLEncoder.encode(bean, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			s = "";
		}
		return s;
	}

	/**
	 * 文本中把值为0xA1的字节替换为空格，并去除首尾空白
	 * 
	 * @param str
	 * @return
	 */
	private String textTrim(String str) {

		// Works on the platform-default byte encoding: each byte equal to -95 becomes an ASCII
		// space, and the rebuilt string is trimmed.
		byte[] bytes = str.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] == -95) {
				bytes[i] = (byte) (' ');
			}
		}
		return new String(bytes).trim();
	}
}
