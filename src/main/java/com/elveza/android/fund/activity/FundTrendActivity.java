/*
 * Shows one fund's net-value history as a chart, a list of recent rows under it and a price bar,
 * in two chart modes (net value, and a three-series cumulative return chart) over four date
 * ranges. onCreate sizes the chart, the activity group calls initView(parent, titleBar,
 * bottomMenu) to wire the views, and onResume sends the first requests. httpCompleted parses each
 * response by its msg_id, caches the parsed arrays in map and map2 under a key for the current
 * mode and range, and posts codes to mHandler that obtainMsg turns into view updates. Chart
 * touches go through a GestureDetector that places a cursor index, and isDragable tells the group
 * whether a cursor is shown. The buy and redeem buttons either start trade screens or fetch the
 * user's assets and open the redemption screen for this fund.
 */
package com.elveza.android.fund.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.elveza.android.fund.ui.FloatView;
import com.elveza.android.fund.ui.MinuteView;
import com.elveza.android.fund.ui.MyScrollView;
import com.elveza.android.fund.ui.bottommenu.BottomMenu;
import com.elveza.android.fund.ui.pricebar.PriceBar;
import com.elveza.android.fund.ui.title.TitleBar;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.TradeLauncher;
import com.elveza.android.fund.util.TrendAdapter;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the group's Dragable contract through isDragable() and HandlerInterface through
 * obtainMsg(); the private message codes below are what this class posts to mHandler and then
 * handles in obtainMsg.
 */
public class FundTrendActivity extends RequestBaseActivity implements FundDetailActivityGroup.Dragable,HandlerInterface{

	/**
	 * Intent extra keys written by the static startActivity helper: the fund, the screen to open
	 * after login, and whether the caller is already that screen.
	 */
	public static final String KEY_FUND = "fund";
	public static final String KEY_TARGET = "target";
	public static final String KEY_RETURN = "returnA";
	private static final String TAG = "FundTrendActivity";
	/**
	 * 关闭进度条
	 */
	private final int CLOSE_PROGRESS = 1002;
	/**
	 * 开进度条
	 */
	private final int OPEN_PROGRESS = 1003;
	/**
	 * 刷新view
	 */
	private final int INVALIDATE = 1004;
	/**
	 * 日期切换
	 */
	private final int DATE_MODIFY = 1005;
	/**
	 * 利率变化
	 */
	private final int RATE_MODIFY =1006;
	/**
	 * 错误信息
	 */
	private final int ERROR = 1007;
	/**
	 * 无信息
	 */
	private final int NO_DATA_ERROR = 1008;
	private final String CELL_NO = "M040";
	/**
	 * Stays false until the first httpCompleted call; onResume uses it to choose between a full
	 * reload and a net-worth-only reload.
	 */
	private boolean isFirst;
	/**
	 * Index 0 is the net-value mode and index 1 the cumulative-return mode; onCreate marks index
	 * 0, and mNavClickListener keeps exactly one pressed flag true afterwards.
	 */
	private Button[] mNavButtons = new Button[2];
	private boolean[] mNavButtonsPressed = new boolean[mNavButtons.length];
	/**
	 * Indexes 0 to 3 are the month, season, half-year and year ranges; switchSend maps the same
	 * indexes to the range codes sent to the server.
	 */
	private Button[] dateButtons = new Button[4];
	private boolean[] dateButtonsPressed = new boolean[dateButtons.length];
	/**
	 * Filled from RATE_MODIFY messages, in the same order as the three columns of rateFloatData.
	 */
	private TextView[] rateTextViews = new TextView[3];
	/**
	 * Background of the nav bar for each nav button index, applied when that button is chosen.
	 */
	private int topmenubgs[] = {R.drawable.selffund_open, R.drawable.selffund_currency};
	/**
	 * Index of the selected mode; onResume reapplies the hint bar visibility from it when it is
	 * not 0.
	 */
	private byte mTopMenuSelect = 0;
	/**
	 * Holds the most recently built request; each send overwrites it.
	 */
	private SpecialRequest mSpecialRequest;
	private FundApp global = null;
	private FundDetailActivityGroup mParent;
	private TitleBar mTitleBar;
	private BottomMenu mBottomMenu;
	private Fund mFund;
	private ProgressBar pb;
	private MinuteView trendMinuteView;
	private LinearLayout mLayout;
	private FloatView mFloatView;
	private LinearLayout selectLayout;
	private LinearLayout mLJSYLHintLayout;
	private MyScrollView mScrollView;
	private MinuteView rateMinuteView;
	private PriceBar mPriceBar;
	/**
	 * The adapter below keeps a reference to this same vector, so rows changed here show after
	 * notifyDataSetChanged runs in the INVALIDATE case.
	 */
	private Vector<String[]> mTrendListData = new Vector<String[]>();
	private TrendAdapter mAdapter = new TrendAdapter(this, mTrendListData);
	private ListView mListView;
	/**
	 * Obtained first thing in onCreate, before any code posts progress or redraw messages to it.
	 */
	private MyHandlerManager.MyHandler mHandler;
	/**
	 * MINUTE图的最小width
	 */
	private int minLineWidth;

	/**
	 * MINUTE图的最小height
	 */
	private int minLineHeight;

	public int getMinLineWidth() {
		return minLineWidth;
	}

	public int getMinLineHeight() {
		return minLineHeight;
	}

	public PriceBar getmPriceBar() {
		return mPriceBar;
	}
	public void setmPriceBar(PriceBar mPriceBar) {
		this.mPriceBar = mPriceBar;
	}
	
	public FundApp getGlobal() {
		return global;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before closeProgressBar and any request, since every later step posts its
		// view updates through this handler.
		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
		closeProgressBar();
		FundApp.activityList.remove(this);
		minLineWidth = getScreemWidth();
		global = (FundApp) getApplicationContext();
		Resources res = getResources();
		// Sums the fixed parts of the screen that are not chart: 8 pixels, 23dp converted to
		// pixels for the current density, and the title bar, price bar, bottom info, bottom menu,
		// chart top margin, two nav bars and one list row.
		int minlineH =8+(int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 23, getResources()
                        .getDisplayMetrics()) + res.getDimensionPixelSize(R.dimen.titlebar_height)
				+ res.getDimensionPixelSize(R.dimen.pricebar_height)
				+ res.getDimensionPixelSize(R.dimen.bottominfo_height)
				+ res.getDimensionPixelSize(R.dimen.bottommenu_height)
				+ res.getDimensionPixelSize(R.dimen.fund_paintview_margin_top)
				+ res.getDimensionPixelSize(R.dimen.navbar_height)*2
				+res.getDimensionPixelSize(R.dimen.trend_list_item_height);
		// Two thirds of the space left over, in integer pixels; multiplication comes before
		// division. For example, a 1280-pixel screen with minlineH of 680 gives (1280 - 680) * 2 /
		// 3 = 400. Written to a static field so other code reading FundApp sees the same height.
		FundApp.MINUTE_REAL_HEITHT = (getScreemHeight()-minlineH)*2/3;
		minLineHeight = FundApp.MINUTE_REAL_HEITHT;
		setContentView(R.layout.activity_fundtrend);
		// The launching intent must carry extras holding the fund under KEY_FUND; onResume and
		// every request read mFund.
		getIntentData();
		// Created before any touch can arrive, since onTouchListener forwards chart events to it.
		gestureDetector = new GestureDetector(this, new MyGestureDetector());
		initMinuteView();
		// Starts in the month range and net-value mode, matching the Cmonth default of
		// dateDisplayType and the disabled first date button set in initView.
		dateButtonsPressed[0] = true;
		mNavButtonsPressed[0] = true;
	}
	
	/**
	 * Both charts share one touch listener and are looked up once here; the net-value and
	 * cumulative-return modes toggle their visibility.
	 */
	private void initMinuteView() {
		trendMinuteView = (MinuteView) this.findViewById(R.id.activity_fundtrend_muniteView);
		trendMinuteView.setOnTouchListener(onTouchListener);
		trendMinuteView.setOpenFund(true);
		rateMinuteView = (MinuteView) this.findViewById(R.id.activity_fundrate_muniteView);
		rateMinuteView.setOnTouchListener(onTouchListener);
		rateMinuteView.setOpenFund(true);
		pb = (ProgressBar) this.findViewById(R.id.pb);
	}
	
	
	@Override
	protected void initView() {
		mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mAdapter);
        
		mLayout = (LinearLayout) findViewById(R.id.titleLayout);
		// The drawing cache of mLayout is enabled because the layout is handed to mFloatView;
		// onDestroy releases that cache.
		mLayout.setDrawingCacheEnabled(true);
		mFloatView = (FloatView) findViewById(R.id.floatView);
		mFloatView.setLayout(mLayout);
		mScrollView = (MyScrollView) findViewById(R.id.scrollView);
		mScrollView.setFloatView(mFloatView);

		((TextView) findViewById(R.id.more)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pushes the group as the back target before opening the full list, so the back
				// key returns to this group.
				setGoBack();
				startActivity(new Intent(FundTrendActivity.this, TrendListActivity.class).putExtra("fund", mFund).putExtra("three", false));
			}
		});
		
		// Column headers for the list under the chart: date, unit net value, cumulative net value
		// and daily growth rate.
		LinearLayout listTitle = (LinearLayout)findViewById(R.id.list_title);
        TextView tv = (TextView)listTitle.findViewById(R.id.text0);
        tv.setText("日期");
        tv = (TextView)listTitle.findViewById(R.id.text1);
        tv.setText("单位净值");
        tv = (TextView)listTitle.findViewById(R.id.text2);
        tv.setText("累计净值");
        tv = (TextView)listTitle.findViewById(R.id.text3);
        tv.setText("日增长率");
        tv.setPadding(0, 0, 0, 0);
        tv.setGravity(Gravity.CENTER);
        
        // Labels for the price bar fields: net value, change and cumulative net value.
        String[] iHintText = {"净值:", "涨幅:", "累计净值:"};
		mPriceBar = (PriceBar) findViewById(R.id.pricebar);
		mPriceBar.setHintText(iHintText);
		mPriceBar.setOnTouchListener(onTouchListener);
		// Buy and redeem share buyClickListener, which tells them apart by view id.
		mPriceBar.getRedeemBtn().setOnClickListener(buyClickListener);

		mPriceBar.getBuyBtn().setOnClickListener(buyClickListener);
		
		int NavIDs[] = {com.elveza.android.fund.R.id.bv_typedwjz, com.elveza.android.fund.R.id.bv_typeljsyl};
		for (int i = 0, len = NavIDs.length; i < len; ++i) {
			mNavButtons[i] = (Button) findViewById(NavIDs[i]);
			mNavButtons[i].setOnClickListener(mNavClickListener);
		}
		selectLayout = (LinearLayout) findViewById(com.elveza.android.fund.R.id.activity_fund_nav_bar);
		int DateIDS[] = {com.elveza.android.fund.R.id.actiivty_fundtrend_month_btn, com.elveza.android.fund.R.id.actiivty_fundtrend_season_btn, com.elveza.android.fund.R.id.actiivty_fundtrend_halfyear_btn, com.elveza.android.fund.R.id.actiivty_fundtrend_year_btn};
		for(int i = 0, len = DateIDS.length;i < len; ++i){
			dateButtons[i] = (Button) findViewById(DateIDS[i]);
			dateButtons[i].setOnClickListener(dateClickListener);
		}
		// The selected range button is white and disabled so it cannot be clicked again;
		// dateClickListener and DATE_MODIFY keep this state.
		dateButtons[0].setTextColor(android.graphics.Color.WHITE);
		dateButtons[0].setEnabled(false);
		mLJSYLHintLayout = (LinearLayout) this.findViewById(R.id.ljsyl_hintbar);
		// The hint bar only shows in cumulative-return mode; onTopMenuClicked toggles it.
		mLJSYLHintLayout.setVisibility(View.GONE);
		mLJSYLHintLayout.setOnTouchListener(onTouchListener);
		int rateTextIDS[] = {R.id.tv_fundcurrent, R.id.tv_fundhs300, R.id.tv_fundszzs};
		for(int i = 0, len =rateTextIDS.length;i < len; ++i){
			rateTextViews[i] = (TextView) findViewById(rateTextIDS[i]);
		}
		// Posted so it runs after layout, when getTop and getHeight of mLayout return laid-out
		// sizes; the scroll view gets the point where the float view shows, and the float view
		// gets the header's height.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				int showHeight = mLayout.getTop();
				Logger.d("showHeight:"+showHeight);
				mScrollView.setShowHeight(showHeight);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFloatView
						.getLayoutParams();
				if (params != null) {
					int height = mLayout.getHeight();
					Logger.d("height:"+height);
					params.height = height;
					mFloatView.setLayoutParams(params);
				}
			}
		});
	}

	@Override
	protected void getIntentData() {
		// Needs extras on the intent; getExtras returns null for an intent without them.
		mFund = (Fund)getIntent().getExtras().getSerializable(KEY_FUND);
	}

	@Override
	protected void setIntentData() {
	}
	
	@Override  
    protected void onResume() {
		// On the first resume (no response yet) both the trend and base data are requested; after
		// any response only the base data is requested, and only when the price bar has not loaded
		// it.
		if (!isFirst){
			if (mFund != null){
				send();
				sendRequestFundNetWorth();
			}
		}else{
			if (!mPriceBar.isLoadedData()) {
				sendRequestFundNetWorth();
			} 
		}
		if(mTopMenuSelect!=0){
			onTopMenuClicked(mTopMenuSelect);
		}
		super.onResume();
	}
	
	@Override
	protected void send() {
		// Resets the range to index 0 for the current mode before requesting, so the reply is
		// cached under the month key by saveData.
		switchSended(0);
		super.send();
		// Always asks for the net-value series with the month range code, whatever mode is
		// selected; the handler is created lazily if a click listener has not made one.
		mSpecialRequest = ReqFundTrend.createFundTrendData("dwjznew", mFund.getmFundCode(), "y","3y");
		if (mHttpHandler==null) {
			mHttpHandler = new HttpHandler(this);
		}
		mHttpHandler.sendRequest(mSpecialRequest);
		mHandler.sendEmptyMessage(OPEN_PROGRESS);
	}
	/**
	 * Picks the request type from the selected mode and first sets the chart to its frame-only
	 * paint flag and asks for a redraw, so the old curve is replaced while the request runs.
	 */
	private void sendByDate(String month){
		if(mNavButtonsPressed[0]){
			trendMinuteView.paintFlag = MinuteView.FUND_TREND_FRAME;
			mHandler.sendEmptyMessage(INVALIDATE);
			mSpecialRequest = ReqFundTrend.createFundTrendData("dwjznew", mFund.getmFundCode(), month,"3y");
			
		}else{
			rateMinuteView.paintFlag = MinuteView.FUND_RATE_FRAME;
			mHandler.sendEmptyMessage(INVALIDATE);
			mSpecialRequest = ReqFundTrend.createFundTrendData("syl", mFund.getmFundCode(), month,"3y");
		}
		
		if (mHttpHandler==null) {
			mHttpHandler = new HttpHandler(this);
		}
		mHttpHandler.sendRequest(mSpecialRequest);
		mHandler.sendEmptyMessage(OPEN_PROGRESS);
	}
	/**
	 * Maps the range index to the server range code; an index outside 0 to 3 sends nothing.
	 */
	private void switchSend(int num){
		switch(num){	
		case 0 :
			sendByDate("y");
			break;
		case 1 :
			sendByDate("3y");
			break;
		case 2:
			sendByDate("6y");
			break;
		case 3:
			sendByDate("n");
			break;
		}
		
	}
	/**
	 * Sets dateDisplayType to the C value (net value) or A value (cumulative return) for the range
	 * index and clears the visible chart's data array, so a tap before new data arrives finds it
	 * null. An index outside 0 to 3 leaves dateDisplayType unchanged.
	 */
	private void switchSended(int num){
		if(mNavButtonsPressed[0]){
			if(trendMinuteView.floatData!=null){
				trendMinuteView.floatData = null;
			}
			switch (num){
			case 0:
				dateDisplayType = DateDisplayType.Cmonth;
				break;
			case 1:
				dateDisplayType = DateDisplayType.Cseason;
				break;
			case 2:
				dateDisplayType = DateDisplayType.ChalfYear;
				break;
			case 3:
				dateDisplayType = DateDisplayType.Cyear;
				break;
			}
		}else{
			if(rateMinuteView.rateFloatData!=null){
				rateMinuteView.rateFloatData = null;
			}
			switch(num){
			case 0:
				dateDisplayType = DateDisplayType.Amonth;
				break;
			case 1:
				dateDisplayType = DateDisplayType.Aseason;
				break;
			case 2:
				dateDisplayType = DateDisplayType.AhalfYear;
				break;
			case 3:
				dateDisplayType = DateDisplayType.Ayear;
				break;
			}
		}
		
	}
	/**
	 * Requests the base data shown in the price bar; unlike the chart requests it posts no
	 * progress message.
	 */
	private void sendRequestFundNetWorth(){
		mSpecialRequest = ReqFundBaseData.createReqFundBaseData("base", mFund.getmFundCode());
		if (mHttpHandler==null) {
			mHttpHandler = new HttpHandler(this);
		}
		mHttpHandler.sendRequest(mSpecialRequest);
	}
	
	@Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
	@Override
	public void onPause() {
		// Stops the handler while paused; onResume sends fresh requests with it.
		if (mHttpHandler!=null) {
			mHttpHandler.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Closes the progress indicator, stops requests and drops the references held here before
		// the base class tears down.
		closeFinalProgress();
		if (mHttpHandler!=null) {
			mHttpHandler.stop();
		}
		mLayout.destroyDrawingCache();
		
		mParent = null;
		
		mSpecialRequest = null;
		dateDisplayType = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While finishing every key is consumed. Left, right, menu and search are swallowed, and
		// back goes through the app's back stack with the parent group rather than the default
		// finish.
		if (this.isFinishing()) {
			return true;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT :
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT :
			return true;
		case KeyEvent.KEYCODE_MENU:
			return true;
		case KeyEvent.KEYCODE_SEARCH:
			return true;			
		case KeyEvent.KEYCODE_BACK:
			FundApp.GoBack.goBack(mParent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Matches onKeyDown, which swallows left and right presses, so neither half of those
		// presses reaches the base class.
		switch(keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT :
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT :
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
     
	/**
	 * DateDisplayType
	 * 走势图日期区间：C开头为单位净值，A开头为累计收益率
	 *
	 */
	public enum DateDisplayType{
		/**
		 * saveData and dateSend map these in order to cache keys 11 to 14 for the net-value values
		 * and 21 to 24 for the cumulative-return values.
		 */
		Cmonth,Cseason,ChalfYear,Cyear,
		Amonth,Aseason,AhalfYear,Ayear;
	}
	/**
	 * Current mode and range; decides which cache slot saveData and saveRateData fill and which
	 * slot dateSend reads.
	 */
	DateDisplayType dateDisplayType = DateDisplayType.Cmonth;
	/**
	 * True while no cursor is shown on the chart; the group reads it through isDragable(), and
	 * onTouchListener blocks the scroll view only while it is false.
	 */
	private boolean isDragable = true;
	
	@Override
	protected void httpCompleted(ResponseInterface response) {
		// Every response, including a null one, closes the progress indicator and marks that the
		// first load has happened.
		mHandler.sendEmptyMessage(CLOSE_PROGRESS);
		isFirst = true;
		if (response != null){
			SpecialResponse resp = (SpecialResponse) response;
			// The branch follows the mode selected when the response arrives, not the request that
			// produced it; the click listeners stop and replace mHttpHandler before sending a
			// request in the other mode.
			if (resp.msg_id == 10040){
				
				/**
				 * 走势
				 */
				if(mNavButtonsPressed[0]){
					try {
						List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
						Logger.d(resp.content);
						JSONObject json = new JSONObject(resp.content);
						// getJSONArray throws JSONException when the key is missing, which the
						// catch below reports as a data error.
						JSONArray jsonarr = json.getJSONArray("jzdata");
						if (jsonarr != null && jsonarr.length() > 0){
							// monthAgo is the date one calendar month before now in the same
							// yyyy-MM-dd pattern as the rows, so the text comparison below works.
							Date today = new Date(System.currentTimeMillis());
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
						             new Locale( "Chinese" ));
							 String currentDate = formatter.format(today);
							 Logger.d("today:"+currentDate);
							Calendar month = Calendar.getInstance();
							month.add(Calendar.MONTH, -1);
							String monthAgo = formatter.format(month.getTime());
							String[] array;
							ArrayList<String[]> trendData = new ArrayList<String[]>();
							for(int j = 0;j < jsonarr.length();j++){
								array = jsonarr.getString(j).split(",");
								// Rows need at least two comma fields and a non-empty date; the
								// chart takes fields 0 and 1, while the whole row, extra fields
								// included, goes to the list.
								if(array.length >= 2 && !array[0].equals("") && array[0] != null && !array[0].equals("") && array[0] != null){
									HashMap<String, String> item = new HashMap<String, String>();
									item.put("date", array[0]);
									item.put("data", array[1]);
									list.add(item);
									try{
										// Rows back to the same day of the previous month fill
										// the list under the chart; yyyy-MM-dd dates compare as
										// text, also across a year boundary.
										if(array[0].compareTo(monthAgo) >= 0){
											trendData.add(array);
										}
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							}
							
							// Parallel arrays in server order: index i of the values belongs to
							// index i of the dates.
							String[] tempData = new String[list.size()];
							String[] tempDate = new String[list.size()];
							for (int i = 0, len = list.size(); i < len; ++i) {
								tempData[i] = (list.get(i).get("data"));
								tempDate[i] = (list.get(i).get("date"));
							}				
							trendMinuteView.insertData(tempData);
							trendMinuteView.insertDateData(tempDate);
							// Cached under the key for the current dateDisplayType, so choosing
							// this range again redraws without a request.
							saveData(tempData, tempDate);
							trendMinuteView.paintFlag = MinuteView.FUND_TREND_MINUTE;
							Log.d(">>>>>>>>>>>>>>>>最后>>>>", ">>>>>>>>");
							// The list keeps its previous rows when no row fell in the recent
							// window. The adapter's rows change on the UI thread, before INVALIDATE.
							if (trendData.size() > 0){
								runOnUiThread(new Runnable() {
									public void run() {
										mTrendListData.clear();
										mTrendListData.addAll(trendData);
									}
								});
							}
							
							mHandler.sendEmptyMessage(INVALIDATE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						closeDialog();
						mHandler.sendEmptyMessage(ERROR);
					}catch(ArrayIndexOutOfBoundsException e){
						e.printStackTrace();
						closeDialog();
						if(trendMinuteView.floatData!=null){
							trendMinuteView.floatData = null;
						}
						mHandler.sendEmptyMessage(ERROR);
					}
				}else{
					//累计收益率
					try {
						JSONObject json = new JSONObject(resp.content);
						JSONArray jsonarr = json.getJSONArray("syldata");
						String[] array;
						ArrayList<HashMap<String, String>> list2 = new ArrayList<HashMap<String,String>>();
						// An empty array posts NO_DATA_ERROR; otherwise the old cursor data is
						// dropped before the new rows are read.
						if (jsonarr != null && jsonarr.length() > 0){
							
							if(rateMinuteView.rateFloatData!=null){
								rateMinuteView.rateFloatData = null;
							}
							for (int i = 0; i < jsonarr.length(); ++i) {
								array = jsonarr.getString(i).split(",");
								HashMap<String, String> item = new HashMap<String, String>();
								// Rows need exactly four non-empty fields: a date, then the three
								// series values stored in columns 0, 1 and 2.
								if(array.length != 4 ||array[1] == null || array[1].equals("")||
								   array[2]== null ||array[2].equals("")||
								   array[3] == null ||array[3].equals("")||
								   array[0] == null ||array[0].equals("")){
									continue;
								}
								item.put("date", array[0]);
								item.put("1",array[1]);
								item.put("2", array[2]);
								item.put("3", array[3]);
								list2.add(item);
							}
							// Parsed as floats. A non-numeric field throws NumberFormatException,
							// which is caught below and reported as a data error.
							rateMinuteView.rateFloatData = new float[list2.size()][3];
							String[] temp = new String[list2.size()];
							for(int j=0;j<list2.size();j++){
								temp[j] = list2.get(j).get("date");
								rateMinuteView.rateFloatData[j][0] = Float.parseFloat(list2.get(j).get("1"));
								rateMinuteView.rateFloatData[j][1] = Float.parseFloat(list2.get(j).get("2"));
								rateMinuteView.rateFloatData[j][2] = Float.parseFloat(list2.get(j).get("3"));	
							}
							rateMinuteView.insertRateDateData(temp);
							// When every row was skipped the array is empty, nothing is cached,
							// and indexing length - 1 below throws ArrayIndexOutOfBoundsException,
							// which the catch clears and reports as ERROR.
							if (temp.length > 0) {
								saveRateData(rateMinuteView.rateFloatData, temp);
							}
							rateMinuteView.paintFlag = MinuteView.FUND_RATE_MINUTE;							
							mHandler.sendEmptyMessage(INVALIDATE);
							// The latest row's three values are sent to the rate text views, which
							// obtainMsg labels with a percent sign.
							String[] rateData = new String[3];
							rateData[0] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.rateFloatData.length-1][0]);
							rateData[1] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.rateFloatData.length-1][1]);
							rateData[2] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.rateFloatData.length-1][2]);
							Message msgMessage = new Message();
							msgMessage.what = RATE_MODIFY;
							Bundle data = new Bundle();
							data.putStringArray("rateData", rateData);
							msgMessage.setData(data);
							mHandler.sendMessage(msgMessage);
						}else{
							mHandler.sendEmptyMessage(NO_DATA_ERROR);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						closeDialog();
						mHandler.sendEmptyMessage(ERROR);
					}catch(NumberFormatException e){
						e.printStackTrace();
						closeDialog();
						rateMinuteView.rateFloatData = null;
						mHandler.sendEmptyMessage(ERROR);
					}catch(ArrayIndexOutOfBoundsException e){
						e.printStackTrace();
						closeDialog();
						if(rateMinuteView.rateFloatData!=null){
							rateMinuteView.rateFloatData = null;
						}
						mHandler.sendEmptyMessage(ERROR);
					}
				}
			}else if(resp.msg_id == 10050){
				
				//基金净值
				try {				
					String[] sureData = new String[6];
					String[] chargeData = new String[6];
					JSONObject jsonObj = new JSONObject(resp.content);
					// An object with no keys sends nothing to the price bar.
					if(jsonObj == null || jsonObj.length() < 1){						
					}else{
					// The net value cut to four decimals by subResult, followed by the date after
					// its first '-'; for example "1.234567" and "yyyy-MM-dd" give "1.2345(MM-dd)".
					sureData[0] = subResult(jsonObj.getString("dwjz"))
							+"("+jsonObj.getString("jzrq").substring(jsonObj.getString("jzrq").indexOf("-")+1)+")";
					sureData[1] = jsonObj.getString("sgzt");
					sureData[2] = jsonObj.getString("syl");
					sureData[3] = jsonObj.getString("shzt");
					sureData[4] = jsonObj.getString("ljjz");
					sureData[5] = jsonObj.getString("isbuy");	
					// A missing charge key stops the filling at that slot, leaving later slots
					// null, and the message is still sent.
					try{
					chargeData[0] = jsonObj.getString("sourcerate");
					chargeData[1] = jsonObj.getString("rate");
					chargeData[2] = jsonObj.getString("flms");
					chargeData[3] = jsonObj.getString("sgzt");
					chargeData[4] = jsonObj.getString("shzt");
					chargeData[5] = jsonObj.getString("dsms");
					}catch(Exception e){
					}
					Bundle data = new Bundle();
					data.putStringArray("dataarray", sureData);
					data.putStringArray("chargearray", chargeData);
					// The raw net value and the gsz field go in as well; if gsz is missing the
					// JSONException skips the message and posts ERROR.
					data.putString("dwjz", jsonObj.getString("dwjz"));
					data.putString("gsz", jsonObj.getString("gsz"));
					Message msg = new Message();
					msg.setData(data);
					// The bundle is sent to the price bar's own handler, which reads the
					// dataarray, chargearray, dwjz and gsz keys.
					mPriceBar.setHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
						closeDialog();
						mHandler.sendEmptyMessage(ERROR);
						e.printStackTrace();
				}					
			}
			else if (resp.msg_id == 10006)
			{
				// msg_id 10006 is the 0x2716 set by sendRedemption, so the asset list fetched for
				// redemption is handled here.
				httpCompletedRedemption(resp.content);
			}
		}
		// Runs after every branch, including the caught errors.
		closeProgress();
	}
	/**
	 * Cache for the activity's lifetime: map holds net-value data and dates under "11" to "14"
	 * plus "data" or "date", and the cumulative-return dates under "21" to "24" plus "date"; map2
	 * holds the cumulative-return float arrays under "21" to "24" plus "data". No code here
	 * removes entries.
	 */
	Hashtable<String, String[]> map = new Hashtable<String, String[]>(); 
	Hashtable<String, float[][]> map2 = new Hashtable<String, float[][]>(); 
	/**
	 * Sets the mode and range through switchSended, then redraws from the cache on a hit or
	 * requests the range through switchSend on a miss. For example, index 2 in cumulative mode
	 * gives AhalfYear, reading map2 "23data" and map "23date".
	 */
	private void dateSend(int i){
		switchSended(i);
		switch (dateDisplayType){
		case Cmonth:
			if(map.get("11data")!=null){
				closeProgress();
				trendMinuteView.insertData(map.get("11data"));
				trendMinuteView.insertDateData(map.get("11date"));
				trendMinuteView.paintFlag = MinuteView.FUND_TREND_MINUTE;
				mHandler.sendEmptyMessage(INVALIDATE);
				break;
			}else{
				switchSend(i);
				break;
			}
		case Cseason:
			if(map.get("12data")!=null){
				closeProgress();
				trendMinuteView.insertData(map.get("12data"));
				trendMinuteView.insertDateData(map.get("12date"));
				trendMinuteView.paintFlag = MinuteView.FUND_TREND_MINUTE;
				mHandler.sendEmptyMessage(INVALIDATE);
				break;
			}else{
				switchSend(i);
				break;
			}
		case ChalfYear:
			if(map.get("13data")!=null){
				closeProgress();
				trendMinuteView.insertData(map.get("13data"));
				trendMinuteView.insertDateData(map.get("13date"));
				trendMinuteView.paintFlag = MinuteView.FUND_TREND_MINUTE;
				mHandler.sendEmptyMessage(INVALIDATE);
				break;
			}else{
				switchSend(i);
				break;
			}
		case Cyear:
			if(map.get("14data")!=null){
				closeProgress();
				trendMinuteView.insertData(map.get("14data"));
				trendMinuteView.insertDateData(map.get("14date"));
				trendMinuteView.paintFlag = MinuteView.FUND_TREND_MINUTE;
				mHandler.sendEmptyMessage(INVALIDATE);
				break;
			}else{
				switchSend(i);
				break;
			}
		// A cache hit in cumulative mode also republishes the latest row's three values, as
		// httpCompleted does after a fresh load.
		case Amonth:
			if(map2.get("21data")!=null){
				closeProgress();
				rateMinuteView.rateFloatData = map2.get("21data");
				rateMinuteView.insertRateDateData(map.get("21date"));
				rateMinuteView.paintFlag = MinuteView.FUND_RATE_MINUTE;
				mHandler.sendEmptyMessage(INVALIDATE);
				String[] rateData = new String[3];
				rateData[0] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.rateFloatData.length-1][0]);
				rateData[1] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.rateFloatData.length-1][1]);
				rateData[2] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.rateFloatData.length-1][2]);
				Message msgMessage = new Message();
				msgMessage.what = RATE_MODIFY;
				Bundle data = new Bundle();
				data.putStringArray("rateData", rateData);
				msgMessage.setData(data);
				mHandler.sendMessage(msgMessage);
				break;
			}else{
				switchSend(i);
				break;
			}

		case Aseason:
			if(map2.get("22data")!=null){
				closeProgress();
				rateMinuteView.rateFloatData = map2.get("22data");
				rateMinuteView.insertRateDateData(map.get("22date"));
				rateMinuteView.paintFlag = MinuteView.FUND_RATE_MINUTE;
				mHandler.sendEmptyMessage(INVALIDATE);
				String[] rateData = new String[3];
				rateData[0] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.rateFloatData.length-1][0]);
				rateData[1] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.rateFloatData.length-1][1]);
				rateData[2] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.rateFloatData.length-1][2]);
				Message msgMessage = new Message();
				msgMessage.what = RATE_MODIFY;
				Bundle data = new Bundle();
				data.putStringArray("rateData", rateData);
				msgMessage.setData(data);
				mHandler.sendMessage(msgMessage);
				break;
			}else{
				switchSend(i);
				break;
			}
		case AhalfYear:
			if(map2.get("23data")!=null){
				closeProgress();
				rateMinuteView.rateFloatData = map2.get("23data");
				rateMinuteView.insertRateDateData(map.get("23date"));
				rateMinuteView.paintFlag = MinuteView.FUND_RATE_MINUTE;
				mHandler.sendEmptyMessage(INVALIDATE);
				String[] rateData = new String[3];
				rateData[0] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.rateFloatData.length-1][0]);
				rateData[1] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.rateFloatData.length-1][1]);
				rateData[2] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.rateFloatData.length-1][2]);
				Message msgMessage = new Message();
				msgMessage.what = RATE_MODIFY;
				Bundle data = new Bundle();
				data.putStringArray("rateData", rateData);
				msgMessage.setData(data);
				mHandler.sendMessage(msgMessage);
				break;
			}else{
				switchSend(i);
				break;
			}
		case Ayear:
			if(map2.get("24data")!=null){
				closeProgress();
				rateMinuteView.rateFloatData = map2.get("24data");
				rateMinuteView.insertRateDateData(map.get("24date"));
				rateMinuteView.paintFlag = MinuteView.FUND_RATE_MINUTE;
				mHandler.sendEmptyMessage(INVALIDATE);
				String[] rateData = new String[3];
				rateData[0] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.rateFloatData.length-1][0]);
				rateData[1] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.rateFloatData.length-1][1]);
				rateData[2] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.rateFloatData.length-1][2]);
				Message msgMessage = new Message();
				msgMessage.what = RATE_MODIFY;
				Bundle data = new Bundle();
				data.putStringArray("rateData", rateData);
				msgMessage.setData(data);
				mHandler.sendMessage(msgMessage);
				break;
			}else{
				switchSend(i);
				break;
			}
		}
	}
	
	private void onTopMenuClicked(byte mTopMenuIndex) {
		// Index 0 (net value) hides the cumulative-return hint bar, and any other index shows it.
		if(mTopMenuIndex == 0)
		{
			mLJSYLHintLayout.setVisibility(View.GONE);
		
		}else
		{
			mLJSYLHintLayout.setVisibility(View.VISIBLE);
		}
	}
	

	@Override
	public void initView(FundDetailActivityGroup parent, TitleBar titleBar,
			BottomMenu bottomMenu) {
		// setView, the back key and buyClickListener use the menu and parent stored here, so the
		// group must call this first.
		mParent = parent;
		mTitleBar = titleBar;
		mBottomMenu = bottomMenu;
		initView();
	}
	
	@Override
	public void setView() {
		// Five tabs, the first one selected. For a closed-end fund, tabs 1 and 2 get black icons
		// and are flagged with 1 in the third argument; other funds pass five zeros.
		int[] bottomMenuImage ={R.drawable.fund_trend_selected, R.drawable.fund_networth_unselected, R.drawable.fund_rank_unselected, R.drawable.fund_archives_unselected, R.drawable.fund_ba_unselected};
		String[] bottomMenuName = {"净值走势", "净值估算", "排名涨幅", "基金档案", "基金吧"};
		if (mFund.getmFundType().equals(FundApp.FUND_TYPENAME_CLOSEENDFUND)) {
			bottomMenuImage[1] = R.drawable.fund_networth_black;
			bottomMenuImage[2] = R.drawable.fund_rank_black;
			mBottomMenu.setBottomMenu(bottomMenuName,bottomMenuImage, new int[]{0,1,1,0,0});
		} else {
			mBottomMenu.setBottomMenu(bottomMenuName,bottomMenuImage, new int[5]);
		}
		mBottomMenu.setBottomMenuListener(mBottomMenuListener);
		mBottomMenu.setSelectedMenuIndex(0);
	}
	
	@Override
	public void setFund(Fund iFund) {
		mFund = iFund;
		
	}

	AdapterView.OnItemClickListener mBottomMenuListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long id) {
			if (arg1==null || mFund == null) {
				return;
			}
			// Maps the tapped position to the group's screen index; for a closed-end fund
			// positions above 2 shift down by 2, so 3 becomes 1 and 4 becomes 2, while 0 to 2 are
			// unchanged.
			int index = mFund.getmFundType().equals(FundApp.FUND_TYPENAME_CLOSEENDFUND) && arg2 > 2 ? arg2-2 : arg2;
			mParent.screenChangeHandler.sendEmptyMessage(index);
		}
	};
	
	//单位净值/累计收益率 切换
	private View.OnClickListener mNavClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mFund == null){
				return;
			}
			// Switching mode hides any cursor, closes the progress indicator, and stops and
			// replaces the handler before the new request.
			isDragable = true;
			closeProgress();				
			mHttpHandler.stop();
			
			mHttpHandler = new HttpHandler(FundTrendActivity.this);	
			
			// The clicked button becomes selected if it was not already; clicking the selected one
			// changes nothing, and every other button is cleared.
			for (int i = 0; i < mNavButtons.length; ++i) {
				if (mNavButtons[i].equals(v) && !mNavButtonsPressed[i]) {
					mTopMenuSelect = (byte) i;
					onTopMenuClicked(mTopMenuSelect);
					mNavButtonsPressed[i] = true;	
					selectLayout.setBackgroundResource(topmenubgs[i]);
					if(i==0){
						rateMinuteView.setVisibility(View.GONE);			
						trendMinuteView.setVisibility(View.VISIBLE);
						
						// Same height sum as in onCreate; the cumulative branch below adds the
						// rate bar height, which makes that chart shorter.
						int minlineH =8+(int)TypedValue.applyDimension(
				                TypedValue.COMPLEX_UNIT_DIP, 23, getResources()
				                        .getDisplayMetrics()) + getResources().getDimensionPixelSize(R.dimen.titlebar_height)
								+ getResources().getDimensionPixelSize(R.dimen.pricebar_height)
								+ getResources().getDimensionPixelSize(R.dimen.fund_paintview_margin_top)
								+ getResources().getDimensionPixelSize(R.dimen.bottominfo_height)
								+ getResources().getDimensionPixelSize(R.dimen.bottommenu_height)
								+ getResources().getDimensionPixelSize(R.dimen.navbar_height)*2
								+ getResources().getDimensionPixelSize(R.dimen.trend_list_item_height);
						trendMinuteView.height = minLineHeight = (getScreemHeight() - minlineH) * 2/3 ;
						// Reuses the range last picked on the date bar, so the range is kept
						// across mode switches.
						dateSend(lastDate);
						
					}else{
						rateMinuteView.setVisibility(View.VISIBLE);			
						trendMinuteView.setVisibility(View.GONE);
						
						int minlineH =8+(int)TypedValue.applyDimension(
				                TypedValue.COMPLEX_UNIT_DIP, 23, getResources()
				                        .getDisplayMetrics()) + getResources().getDimensionPixelSize(R.dimen.titlebar_height)
								+ getResources().getDimensionPixelSize(R.dimen.pricebar_height)
								+ getResources().getDimensionPixelSize(R.dimen.fund_paintview_margin_top)
								+getResources().getDimensionPixelSize(R.dimen.bottominfo_height)
								+ getResources().getDimensionPixelSize(R.dimen.ratebar_height)
								+ getResources().getDimensionPixelSize(R.dimen.bottommenu_height)
								+ getResources().getDimensionPixelSize(R.dimen.trend_list_item_height)
								+ getResources().getDimensionPixelSize(R.dimen.navbar_height)*2;
						rateMinuteView.height = minLineHeight = (getScreemHeight() - minlineH) * 2/3 ;
						
						dateSend(lastDate);
					}				
				} else if (mNavButtons[i].equals(v) && mNavButtonsPressed[i]) {
				} else {
					mNavButtonsPressed[i] = false;
				}
			}
		}
	};
	/**
	 * Index of the last range chosen on the date bar; mNavClickListener passes it to dateSend when
	 * the mode changes.
	 */
	private int lastDate = 0;
	private View.OnClickListener dateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mFund == null){
				return;
			}
			
			isDragable = true;
			
			// Stops the running request and makes a new handler before requesting the new range.
			mHttpHandler.stop();
			mHttpHandler = new HttpHandler(FundTrendActivity.this);
			
			for(int i = 0; i < dateButtons.length;i++){
				// The clicked unselected button becomes the selected, disabled, white one; the
				// others are set back to black and enabled, and clicking the selected button
				// changes nothing.
				if(dateButtons[i].equals(v) && !dateButtonsPressed[i]){
					dateButtonsPressed[i] = true;
					// Records the range for the current mode in leftFlag or rightFlag.
					if(mNavButtonsPressed[0]){
						leftFlag = i;
					}else{
						rightFlag = i;
					}
					dateButtons[i].setTextColor(android.graphics.Color.WHITE);
					dateButtons[i].setEnabled(false);
					
					lastDate = i;
					dateSend(i);
					
				}else if(dateButtons[i].equals(v) && dateButtonsPressed[i]){
				}else{
					dateButtonsPressed[i] = false;
					dateButtons[i].setTextColor(android.graphics.Color.BLACK);
					dateButtons[i].setEnabled(true);
				}
			}
			
		}
	};
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// For either chart, while a cursor is shown, the scroll view is kept from taking the
			// touch from ACTION_DOWN until ACTION_UP, so horizontal drags move the cursor instead
			// of scrolling. The listener returns true for every view it is set on, so price bar
			// and hint bar touches are consumed too.
			if(v.getId() == R.id.activity_fundtrend_muniteView || v.getId() == R.id.activity_fundrate_muniteView){
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(!isDragable){
						mScrollView.requestDisallowInterceptTouchEvent(true);
					}
					
				}
				gestureDetector.onTouchEvent(event);
				if(event.getAction() == MotionEvent.ACTION_UP){
					mScrollView.requestDisallowInterceptTouchEvent(false);
				}
			}else if(v.getId() == R.id.ljsyl_hintbar){
			}else{	
			}			
			return true;
		}
	};
	GestureDetector gestureDetector = null;
	/**
	 * Turns taps and drags on the visible chart into a cursor index and, for the cumulative chart,
	 * into the three values shown above it.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.d(">>>>>>>>>>>>>>>>>>>>>>>有木有>>>>", ">>>>>>>>>>>>>>>>>>>>>>>有木有>>>>");
			DisplayMetrics metrics=new DisplayMetrics(); 
			getWindowManager().getDefaultDisplay().getMetrics(metrics); 
			// A tap inside the plot area toggles the cursor: with a cursor shown and the tap
			// within 20 pixels of xPos it is hidden; otherwise it moves to the tap. The index is
			// (x - textSize - dateMargin) * points / (minWidth - textSize - 2 * dateMargin); with
			// 30, 10, 100 points, 720 and x 370 that is 330 * 100 / 670, cast to 49.
			if(mNavButtonsPressed[0] && trendMinuteView.floatData != null){
				Log.d("mNavButtonsPressed[0]>>>>>", "内1>>>>>>");
				if(e.getRawX() < trendMinuteView.getWidth()-trendMinuteView.dateMargin && e.getRawX() > trendMinuteView.textSize+trendMinuteView.dateMargin ){
					if(!isDragable&&Math.abs(e.getX()-xPos)<20){
						trendMinuteView.paintFlag = MinuteView.FUND_TREND_MINUTE;
						mHandler.sendEmptyMessage(INVALIDATE);	
						isDragable = true;
					}else{
						isDragable = false;
						trendMinuteView.setIndex((int) ((e.getRawX() - trendMinuteView.textSize-trendMinuteView.dateMargin)  *trendMinuteView.floatData.length/(trendMinuteView.getMinWidth() - trendMinuteView.textSize-2*trendMinuteView.dateMargin)));	
						trendMinuteView.paintFlag = MinuteView.FUND_TREND_MOVE;	
						mHandler.sendEmptyMessage(INVALIDATE);	
						xPos = (int)e.getRawX();
					}
					
				}else{
					// A tap outside the plot area hides the cursor and redraws the plain curve.
					isDragable = true;
					trendMinuteView.paintFlag = MinuteView.FUND_TREND_MINUTE;
					mHandler.sendEmptyMessage(INVALIDATE);	
				}
			}else if(mNavButtonsPressed[1] && rateMinuteView.rateFloatData != null){
				Log.d("mNavButtonsPressed[1]>>>>>", "内1>>>>>>");
				if(e.getRawX() < rateMinuteView.getWidth()-rateMinuteView.dateMargin && e.getRawX() > rateMinuteView.textSize+rateMinuteView.dateMargin ){
					if(!isDragable&&Math.abs(e.getX()-xPos)<20){
						rateMinuteView.paintFlag = MinuteView.FUND_RATE_MINUTE;
						mHandler.sendEmptyMessage(INVALIDATE);
						isDragable = true;
						String[] rateData = new String[3];
						rateData[0] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.rateFloatData.length-1][0]);
						rateData[1] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.rateFloatData.length-1][1]);
						rateData[2] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.rateFloatData.length-1][2]);
						Message msgMessage = new Message();
						msgMessage.what = RATE_MODIFY;
						Bundle data = new Bundle();
						data.putStringArray("rateData", rateData);
						msgMessage.setData(data);
						mHandler.sendMessage(msgMessage);
					}else{
						isDragable = false;
						rateMinuteView.setRateIndex((int) ((e.getRawX() - rateMinuteView.textSize-rateMinuteView.dateMargin)  *rateMinuteView.rateFloatData.length/(rateMinuteView.getMinWidth() - rateMinuteView.textSize-2*rateMinuteView.dateMargin)));
						// Only the upper end is clamped, to the last row, so a tap at the right
						// edge cannot pass the array's end.
						if(rateMinuteView.getRateIndex()>rateMinuteView.rateFloatData.length-1){
							rateMinuteView.setRateIndex(rateMinuteView.rateFloatData.length-1);
						}
						rateMinuteView.paintFlag = MinuteView.FUND_RATE_MOVE;
						mHandler.sendEmptyMessage(INVALIDATE);	
						String[] rateData = new String[3];
						rateData[0] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.getRateIndex()][0]);
						rateData[1] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.getRateIndex()][1]);
						rateData[2] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.getRateIndex()][2]);
						Message msgMessage = new Message();
						msgMessage.what = RATE_MODIFY;
						Bundle data = new Bundle();
						data.putStringArray("rateData", rateData);
						msgMessage.setData(data);
						mHandler.sendMessage(msgMessage);
						xPos = (int)e.getRawX();
					}
					
				}else{
					// Hiding the cursor puts the latest row's values back in the rate text views.
					isDragable = true;
					rateMinuteView.paintFlag = MinuteView.FUND_RATE_MINUTE;
					mHandler.sendEmptyMessage(INVALIDATE);
					String[] rateData = new String[3];
					rateData[0] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.rateFloatData.length-1][0]);
					rateData[1] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.rateFloatData.length-1][1]);
					rateData[2] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.rateFloatData.length-1][2]);
					Message msgMessage = new Message();
					msgMessage.what = RATE_MODIFY;
					Bundle data = new Bundle();
					data.putStringArray("rateData", rateData);
					msgMessage.setData(data);
					mHandler.sendMessage(msgMessage);
				}
			}else{
				// Shown when the visible chart has no data; a duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(FundTrendActivity.this, "无数据", 0).show();
			}
			
			return true;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			// With no cursor shown, returning false leaves the scroll to the scroll view; with a
			// cursor shown, drags move it.
			if(isDragable){
				return false;
			}
			DisplayMetrics metrics=new DisplayMetrics(); 
			getWindowManager().getDefaultDisplay().getMetrics(metrics); 

			if((mNavButtonsPressed[0] && trendMinuteView.floatData != null) || (mNavButtonsPressed[1] && rateMinuteView.rateFloatData != null)){
				if(mNavButtonsPressed[0]){
					// Only drags with the finger above the chart's height and inside the plot's
					// horizontal bounds move the cursor; xPos is updated after every scroll that
					// reaches the end of this method.
					if((int) e2.getY()<trendMinuteView.height){
						if(e2.getRawX() > trendMinuteView.textSize+trendMinuteView.dateMargin && e2.getRawX() < (trendMinuteView.getWidth()-trendMinuteView.dateMargin) && trendMinuteView.floatData != null){
							trendMinuteView.setIndex((int) ((e2.getRawX() - trendMinuteView.textSize-trendMinuteView.dateMargin)  *trendMinuteView.floatData.length/(trendMinuteView.getMinWidth() - trendMinuteView.textSize-2*trendMinuteView.dateMargin)));	
							trendMinuteView.paintFlag = MinuteView.FUND_TREND_MOVE;
							mHandler.sendEmptyMessage(INVALIDATE);
						}
					}
				}else{
					if((int) e2.getY()<rateMinuteView.height){
						if(e2.getRawX() > rateMinuteView.textSize+rateMinuteView.dateMargin && e2.getRawX() < (rateMinuteView.getWidth()-rateMinuteView.dateMargin) && rateMinuteView.rateFloatData != null){
							rateMinuteView.setRateIndex((int) ((e2.getRawX() - rateMinuteView.textSize-rateMinuteView.dateMargin)  *rateMinuteView.rateFloatData.length/(rateMinuteView.getMinWidth() - rateMinuteView.textSize-2*rateMinuteView.dateMargin)));
							rateMinuteView.paintFlag = MinuteView.FUND_RATE_MOVE;
							mHandler.sendEmptyMessage(INVALIDATE);	
							// The clamp runs before the three values are read, so the text views
							// always show a real row.
							if(rateMinuteView.getRateIndex()>rateMinuteView.rateFloatData.length-1){
								rateMinuteView.setRateIndex(rateMinuteView.rateFloatData.length-1);
							}
							String[] rateData = new String[3];
							rateData[0] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.getRateIndex()][0]);
							rateData[1] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.getRateIndex()][1]);
							rateData[2] = String.valueOf(rateMinuteView.rateFloatData[rateMinuteView.getRateIndex()][2]);
							Message msgMessage = new Message();
							msgMessage.what = RATE_MODIFY;
							Bundle data = new Bundle();
							data.putStringArray("rateData", rateData);
							msgMessage.setData(data);
							mHandler.sendMessage(msgMessage);
	
						}
					}
				}				
			}
			xPos = (int)e2.getRawX();
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}	
	private int xPos = 0;
	private boolean rightFirst;
	/**
	 * Last range index chosen in net-value mode (leftFlag) and in cumulative-return mode
	 * (rightFlag), written by dateClickListener.
	 */
	private int leftFlag = 0;
	private int rightFlag = 0;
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
	
	@Override
	public AdapterView.OnItemClickListener getBottomMenuListener() {
		return mBottomMenuListener;
	}
	
	
	private boolean[] dateIsSended = new boolean[8];

	/**
	 * Only the four net-value ranges are stored; in cumulative-return mode the switch matches no
	 * case and nothing is cached.
	 */
	private void saveData(String[] tempData, String[] tempDate){
		switch (dateDisplayType){
		case Cmonth:
			map.put("11data", tempData);
			map.put("11date", tempDate);
			break;
		case Cseason:
			map.put("12data", tempData);
			map.put("12date", tempDate);
			break;
		case ChalfYear:
			map.put("13data", tempData);
			map.put("13date", tempDate);
			break;
		case Cyear:
			map.put("14data", tempData);
			map.put("14date", tempDate);
			break;
		}
		
	}
	/**
	 * The float values go to map2 and the dates to map, under the same number for the range.
	 */
	private void saveRateData(float[][] rateData, String[] rateDate){
		switch (dateDisplayType) {
		case Amonth:
			map2.put("21data", rateData);
			map.put("21date", rateDate);
			break;
		case Aseason:
			map2.put("22data", rateData);
			map.put("22date", rateDate);
			break;
		case AhalfYear:
			map2.put("23data", rateData);
			map.put("23date", rateDate);
			break;
		case Ayear:
			map2.put("24data", rateData);
			map.put("24date", rateDate);
			break;
		}
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {	
		outState.putInt("height", minLineHeight);
		outState.putInt("width", minLineWidth);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {	
		super.onRestoreInstanceState(savedInstanceState);
		closeProgress();
		// The mode flags are not saved, so this branch follows whatever flags onCreate set.
		if(mNavButtonsPressed[0]){
			trendMinuteView.setMinHeight(savedInstanceState.getInt("height"));
			trendMinuteView.setMinWidth(savedInstanceState.getInt("width"));
		}else{
			rateMinuteView.setMinHeight(savedInstanceState.getInt("height"));
			rateMinuteView.setMinWidth(savedInstanceState.getInt("width"));
		}
		mHandler.sendEmptyMessage(INVALIDATE);
	}
	
	
	private int getScreemHeight() {// 获取屏幕高度
		// When Build.MODEL equals the literal, 100 pixels are subtracted from the display height;
		// other models use the full height.
		Display display = getWindowManager().getDefaultDisplay(); 
		if (Build.MODEL.equals("M040")) {
			return display.getHeight()-100;
		}else{
			return display.getHeight();
		}
		
	} 
	
	private int getScreemWidth() {// 获取屏幕宽度
		Display display = getWindowManager().getDefaultDisplay(); 
		return display.getWidth();
	} 

	@Override
	public void obtainMsg(Message msg) {
		// Runs for the codes posted to mHandler. INVALIDATE repaints the visible chart and sizes
		// the list to rows * (item height + 1), so 22 rows of 60 pixels give 1342 pixels.
		// DATE_MODIFY expects an Integer range index in msg.obj, and RATE_MODIFY expects at most
		// three strings under "rateData".
		switch (msg.what){
		case CLOSE_PROGRESS:
			pb.setVisibility(View.GONE);
			break;
		case OPEN_PROGRESS:
			pb.setVisibility(View.VISIBLE);
			break;
		case  INVALIDATE:
				if(mNavButtonsPressed[0]){
					Log.d(">>>>>>>trendMinuteView>>>", "trendMinuteView>>>");
					trendMinuteView.paint();
					trendMinuteView.invalidate();
				}else{
					rateMinuteView.paint();
					rateMinuteView.invalidate();
				}
				ViewGroup.LayoutParams params = mListView.getLayoutParams(); 
				params.height = mTrendListData.size()*(getResources().getDimensionPixelSize(R.dimen.trend_list_item_height)+1);
				mListView.setLayoutParams(params);
				mAdapter.notifyDataSetChanged();
			break;
		case DATE_MODIFY:
			int dex  = (Integer) msg.obj;
			for(int k = 0, len = dateButtonsPressed.length;k < len;k++){
			if(k == dex){
			dateButtonsPressed[k] = true;
			dateButtons[k].setTextColor(android.graphics.Color.WHITE);
			dateButtons[k].setEnabled(false);
			}else{
				dateButtonsPressed[k] = false;
				dateButtons[k].setTextColor(android.graphics.Color.BLACK);
				dateButtons[k].setEnabled(true);
			}
		}				
			break;
		case RATE_MODIFY:
			
			String[] data = msg.getData().getStringArray("rateData");
			for(int l = 0,len = data.length;l<len;l++){
				// Each value is shown with a percent sign, in the order of the three series
				// columns.
				rateTextViews[l].setText(data[l]+"%");
			}
			break;
		case ERROR:
			Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
			break;
		case NO_DATA_ERROR:
			Toast.makeText(this, "无数据", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	/**
	 * Keeps at most four digits after the first '.'; for example "1.234567" becomes "1.2345" and
	 * "1.23" is unchanged.
	 */
	private String subResult(String str){

		
		if ((str.substring(str.indexOf(".")+1)).length()>4){

			return str.substring(0,str.indexOf(".")+5); 
		}else {		
			return str;
		}
	}
	
	/**
	 * Holds the redemption request under the key "0".
	 */
	private Hashtable<String, RequestInterface> autoHash = new Hashtable<String, RequestInterface>();
	public void sendRedemption(Fund fund) 
	{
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
		request.msg_id = 0X2716;
		autoHash.put("0", request);
		mHttpHandler.sendRequest(request);
	}

	private void httpCompletedRedemption(String data)
	{
		closeProgress();
		try {
			JSONObject obj = new JSONObject(data);
			// Anything other than the fixed success text is shown to the user as a dialog.
			if (obj.getString("desc").equals("我的资产获取成功"))
			{
				int count = 0;
				JSONArray bankInfo = obj.getJSONObject("myAsserts").getJSONArray("bankInfo");
				count = bankInfo.length();
				
				String[] bankName = new String[count];
				@SuppressWarnings("unchecked")
				ArrayList<AssetsData>[] dataList = new ArrayList[count];
				
				for (int i = 0; i < count; ++i)
				{
					// Each bank is labelled as its name followed by the card number in corner
					// brackets; that label goes to the redemption screen.
					bankName[i] = bankInfo.getJSONObject(i).getString("bankName") + "【" + bankInfo.getJSONObject(i).getString("bankCardNo") + "】";
					JSONArray fundList = bankInfo.getJSONObject(i).getJSONArray("fundList");
					
					dataList[i] = new ArrayList<AssetsData>();
					
					for (int j = 0; j < fundList.length(); ++j)
					{
						JSONObject asset = fundList.getJSONObject(j);
						AssetsData data2 = new AssetsData(asset);
						dataList[i].add(data2);
						
						if (mFund != null)
						{
							// The first asset whose code matches this fund decides: a method of
							// "true" opens the next redemption step with that asset and pushes the
							// back target, otherwise a dialog says the fund cannot be sold. Either
							// way the method returns, and the not-held dialog below only shows
							// when no bank lists the fund.
							if (asset.getString("fundCode").equals(mFund.getmFundCode())) 
							{
								if (asset.getString("method").equals("true"))
								{
									Intent intent = new Intent(this, FundRedemptionNextActivity.class);
									intent.putExtra("bankName", bankName[i]);
									intent.putExtra("assetsData", data2);
									startActivity(intent);		
									setGoBack();
								}else
								{
									Toaster.showDialog(this, "该支基金不可卖出");
								}
								
								return;
							}						
						}
						
					}
				}		
				Toaster.showDialog(this, "您未持有该支基金");
			}else 
			{
				Toaster.showDialog(this, obj.getString("desc"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void startActivity(Context context, Class<?> targetActivity, Fund fund) {
		// Sends the user to the login screen first when not logged in, passing the intended screen
		// under KEY_TARGET; returnA is true when the caller is already of the target class.
		final Class<?> target;
		if (LoginActivity.bHasLogined) {
			target = targetActivity;
		}else {
			target = LoginActivity.class;
		}
		boolean returnA = context.getClass() == targetActivity ? true : false;
		Intent intent = new Intent(context, target).
				putExtra(KEY_FUND, fund).
				putExtra(KEY_TARGET, targetActivity).
				putExtra(KEY_RETURN, returnA);
		context.startActivity(intent);
	}
	
	public void setGoBack() {
		// Pushes the activity group's class name onto the app's back stack, so going back from the
		// next screen returns to the group.
		Bundle bundle = new Bundle();
		bundle.putString("back2", FundDetailActivityGroup.class.getName());
		FundApp.GoBack.push(bundle);
	}
	View.OnClickListener buyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Pushes the back target through the parent group before either branch.
			mParent.setGoBack();
			if(v.getId()==R.id.ui_pricebar_btn_buy) {
				// Buy goes through TradeLauncher with the purchase screen whatever the login
				// state.
				if (LoginActivity.bHasLogined) {
					TradeLauncher.startActivity(FundTrendActivity.this, FundPurchaseActivity.class, mFund);
				}else {
					TradeLauncher.startActivity(FundTrendActivity.this, FundPurchaseActivity.class, mFund);
				}
			}else if(v.getId()==R.id.ui_pricebar_btn_redeem) {
				//赎回 
				if (LoginActivity.bHasLogined) {
					sendRedemption(mFund);
				}else {
					startActivity(FundTrendActivity.this, FundRedemptionActivity.class, mFund);
				}
			}					
		}
	};
}
