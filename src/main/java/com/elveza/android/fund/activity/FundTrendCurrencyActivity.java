/*
 * Shows a fund's trend chart, a list of recent rows and a price bar with buy and redeem buttons,
 * as one page of FundDetailActivityGroup. Two nav buttons pick a mode: index 0 charts the third
 * field of each qrdata row and index 1 charts the second. Four date buttons pick a range, and each
 * fetched range is cached in map, so picking it again needs no request. onResume sends the first
 * requests and httpCompleted dispatches the replies by msg_id. Parsing writes MinuteView, map and
 * mTrendListData, then posts to daHandler, which repaints; while a chart point is picked,
 * isDragable reports false.
 */
package com.elveza.android.fund.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.elveza.android.fund.util.MD5;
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
import com.tencent.mm.sdk.platformtools.Log;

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
 * 货币基金走势（走势图）
 */
public class FundTrendCurrencyActivity extends RequestBaseActivity implements FundDetailActivityGroup.Dragable {

    private BottomMenu mBottomMenu;
    /**
     * Title row: initView enables its drawing cache and hands it to mFloatView, the posted
     * runnable copies its top and height into mScrollView and mFloatView, and onDestroy frees the
     * cache.
     */
    private LinearLayout mLayout;

    private FloatView mFloatView;
    private MyScrollView mScrollView;
    private TitleBar mTitleBar;
    /**
     * Hosting group, set only by initView(parent, ...); the buy listener, the back key and the
     * bottom menu listener all call into it, so that call must come first.
     */
    private FundDetailActivityGroup mParent;

    private MinuteView minuteView;
    private Fund mFund;
    private SpecialRequest mSpecialRequest;

    /**
     * Mode buttons, index 0 and index 1. Their flags start with index 0 true (set in onCreate),
     * and every nav click leaves only the clicked index true. The flag array's size reads
     * mNavButtons.length, which works only because mNavButtons is declared, and so initialized,
     * earlier.
     */
    private Button[] mNavButtons = new Button[2];
    private boolean mNavButtonsPressed[] = new boolean[mNavButtons.length];

    /**
     * Range buttons in the order month, season, half year, year. That index is what switchSend
     * turns into y, 3y, 6y or n, and it is the second digit of a cache key in map. The selected
     * button is disabled and white; the rest are enabled and black.
     */
    private Button[] dateButtons = new Button[4];
    private TextView[] rateTextViews = new TextView[3];

    /**
     * Parallel to dateButtons; the true entry is the selected range, shared by both modes and
     * reset by dateHandler when the mode changes.
     */
    private boolean[] dateButtonsPressed = new boolean[dateButtons.length];

    /**
     * Background drawable for selectLayout, picked by the index of the clicked mode button.
     */
    private int[] topmenubgs = new int[]{R.drawable.selffund_open, R.drawable.selffund_currency};

    private byte mTopMenuSelect = 0;
    private FundApp global = null;
    private PriceBar mPriceBar;
    GestureDetector gestureDetector = null;

    /**
     * True while no chart point is picked. A tap on the chart sets it false, and onScroll only
     * moves the picked point while it is false. The group reads it through isDragable(), and nav
     * and range clicks set it back to true.
     */
    private boolean isDragable = true;

    private LinearLayout mLJSYLHintLayout;
    /**
     * Range index last chosen in mode 0 (leftFlag) and in mode 1 (rightFlag); a nav click uses it
     * to rebuild the cache key and reselect the range button of the mode being entered.
     */
    private int leftFlag = 0; //初始到第一个日期
    private int rightFlag = 0;
    /**
     * Raw x of the last picked point; the next tap is compared with it to tell a tap on the same
     * spot (under 20 px away) from a new pick.
     */
    private int xPos = 0;

    /**
     * Set by switchSended before data is requested or read from the cache. saveData and
     * saveRateData read it when a reply is parsed to choose the slot, so it must still match the
     * request when the reply arrives.
     */
    DateDisplayType dateDisplayType = DateDisplayType.Cmonth;
    /**
     * Cache of parsed chart arrays. A key is the mode digit (1 for mode 0, 2 for mode 1), the
     * range digit (1 to 4), then data or date. Mode 0 half year is 13data and 13date, and mode 1
     * year is 24data.
     */
    Hashtable<String, String[]> map = new Hashtable<String, String[]>();

    private static final String TAG = "FundTrendCurrencyActivity";

    private ListView mListView;
    /**
     * Build.MODEL value for which getScreemHeight subtracts 100 px.
     */
    private final String CELL_NO = "M040";

    public FundApp getGlobal() {
        return global;
    }
    /**
     * Extra keys written by the static startActivity: the fund, the screen wanted after login, and
     * whether the caller already is that screen.
     */
    public final static String KEY_FUND = "fund";
    public final static String KEY_TARGET = "target";
    public final static String KEY_RETURN = "returnA";
    public int getMinLineWidth() {
        return minLineWidth;
    }

    public int getMinLineHeight() {
        return minLineHeight;

    }

    /**
     * Set once in onCreate. Width is the display width in px; height is two thirds of the display
     * height left over after the fixed bars. Both are saved and restored with instance state.
     */
    private int minLineWidth;
    private int minLineHeight;

    public PriceBar getmPriceBar() {
        return mPriceBar;
    }

    public void setmPriceBar(PriceBar mPriceBar) {
        this.mPriceBar = mPriceBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FundApp.activityList.remove(this);
        minLineWidth = getScreemWidth();
        global = (FundApp) getApplicationContext();
        Resources r = getResources();

        // Sums the fixed heights drawn around the chart: title bar, price bar, chart top margin,
        // bottom info, bottom menu, two nav bars, one list row and 8 px.
        int topHeight = r.getDimensionPixelSize(R.dimen.titlebar_height)
                + r.getDimensionPixelSize(R.dimen.pricebar_height) + r.getDimensionPixelSize(R.dimen.fund_paintview_margin_top)
                + r.getDimensionPixelSize(R.dimen.bottominfo_height) + r.getDimensionPixelSize(R.dimen.bottommenu_height)
                + r.getDimensionPixelSize(R.dimen.navbar_height) * 2 + 8+r.getDimensionPixelSize(R.dimen.trend_list_item_height);
        // 23 dp in px for this display; at density 3 it adds 69 px, and the int cast drops any
        // fraction.
        int tmLineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                23, getResources().getDisplayMetrics());
        topHeight += tmLineHeight;
        // The chart gets two thirds of what is left, multiplying before dividing in int
        // arithmetic: a 1920 px display with 720 px of bars gives 1200 * 2 / 3 = 800.
        minLineHeight = getScreemHeight() - topHeight;
        minLineHeight = minLineHeight * 2 / 3;
        // Also stored in the static FundApp.MINUTE_REAL_HEITHT, which is shared across the app.
        FundApp.MINUTE_REAL_HEITHT = minLineHeight;
        setContentView(R.layout.activity_fundtrend);
        // Needs the launching intent to carry extras; with none, getExtras gives null and the
        // lookup throws. initView later runs against the layout set just above.
        getIntentData();

        // Chart touches are fed to gestureDetector, so it must exist before the first touch
        // reaches onTouchListener.
        gestureDetector = new GestureDetector(this, new MyGestureDetector
        ());

        initMinuteView();

        // Start state is the month range in mode 0, matching the month button initView disables;
        // send() relies on this to file the first reply under 11data.
        dateButtonsPressed[0] = true;
        mNavButtonsPressed[0] = true;
    }

    /**
     * Looks up the chart and routes its touches to onTouchListener, which passes them to
     * gestureDetector.
     */
    private void initMinuteView() {
        minuteView = (MinuteView) findViewById(R.id.activity_fundtrend_muniteView);
        minuteView.setOnTouchListener(onTouchListener);

    }

    @Override
    protected void initView() {
        mListView = (ListView) findViewById(R.id.listView);

        // The adapter wraps the mTrendListData Vector itself, so rows added to it show after
        // daHandler calls notifyDataSetChanged.
        mListView.setAdapter(mAdapter);

        mLayout = (LinearLayout) findViewById(R.id.titleLayout);
        mLayout.setDrawingCacheEnabled(true);

        mFloatView = (FloatView) findViewById(R.id.floatView);
        mFloatView.setLayout(mLayout);
        mScrollView = (MyScrollView) findViewById(R.id.scrollView);
        mScrollView.setFloatView(mFloatView);

        // Pushes a back entry, then opens TrendListActivity with the fund and the flag three set
        // to true.
        TextView more = (TextView) findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setGoBack();
                startActivity(new Intent(FundTrendCurrencyActivity.this, TrendListActivity.class)
                        .putExtra("fund", mFund).putExtra("three", true));
            }
        });

        // Header of the recent-rows list: date, per-10,000 return and 7-day annualized yield. The
        // fourth header cell is hidden.
        LinearLayout listTitle = (LinearLayout) findViewById(R.id.list_title);
        ((TextView) listTitle.findViewById(R.id.text0)).setText("日期");
        ((TextView) listTitle.findViewById(R.id.text1)).setText("每万份收益");
        ((TextView) listTitle.findViewById(R.id.text2)).setText("7日年化收益率");
        ((TextView) listTitle.findViewById(R.id.text3)).setVisibility(View.GONE);

        // Labels for the three price bar hint fields; the bar's touches are consumed by
        // onTouchListener.
        String[] iHintText = {"万份收益:", "7日年化:", "日期:"};
        mPriceBar = (PriceBar) findViewById(R.id.pricebar);
        mPriceBar.setHintText(iHintText);
        mPriceBar.setOnTouchListener(onTouchListener);

        // Both mode buttons share mNavClickListener, which tells them apart by identity. Index 0
        // is labeled 7-day annualized yield and index 1 per-10,000 return.
        int[] NavIDs = new int[]{R.id.bv_typedwjz, R.id.bv_typeljsyl};

        for (int i = 0, len = NavIDs.length; i < len; ++i) {
            mNavButtons[i] = (Button) findViewById(NavIDs[i]);
            mNavButtons[i].setOnClickListener(mNavClickListener);
        }
        mNavButtons[0].setText("7日年化收益");
        mNavButtons[1].setText("每万份收益");

        // Bar behind the mode buttons; its background switches to topmenubgs[i] when mode i is
        // entered.
        selectLayout = (LinearLayout) findViewById(R.id.activity_fund_nav_bar);

        int[] DateIDS = new int[]{R.id.actiivty_fundtrend_month_btn, R.id.actiivty_fundtrend_season_btn,
                R.id.actiivty_fundtrend_halfyear_btn, R.id.actiivty_fundtrend_year_btn};

        for (int i = 0, len = DateIDS.length; i < len; ++i) {
            dateButtons[i] = (Button) findViewById(DateIDS[i]);
            dateButtons[i].setOnClickListener(dateClickListener);
        }
        // Month is preselected. A selected range button is white and disabled, so it cannot be
        // clicked again.
        dateButtons[0].setTextColor(Color.WHITE);
        dateButtons[0].setEnabled(false);

        // Hidden hint bar; it still takes touches through onTouchListener, which consumes them.
        mLJSYLHintLayout = (LinearLayout) findViewById(R.id.ljsyl_hintbar);
        mLJSYLHintLayout.setVisibility(View.GONE);

        mLJSYLHintLayout.setOnTouchListener(onTouchListener);

        int[] rateTextIDS = new int[]{R.id.tv_fundcurrent, R.id.tv_fundhs300, R.id.tv_fundszzs};

        for (int i = 0, len = rateTextIDS.length; i < len; i++) {
            rateTextViews[i] = (TextView) findViewById(rateTextIDS[i]);
        }

        // Buy and redeem share buyClickListener, which branches on the view id.
        mPriceBar.getRedeemBtn().setOnClickListener(buyClickListener);
        mPriceBar.getBuyBtn().setOnClickListener(buyClickListener);

        // Posted so it runs after layout, when mLayout has a real top and height; read directly in
        // initView, both would still be zero.
        mScrollView.post(new Runnable() {

            @Override
            public void run() {
                int showHeight = mLayout.getTop();
                Logger.d("showHeight:" + showHeight);
                mScrollView.setShowHeight(showHeight);
                RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams) FundTrendCurrencyActivity.this.mFloatView.getLayoutParams();

                // Only resizes the float view when it has layout params, giving it the title row's
                // height.
                if (params != null) {
                    int height = FundTrendCurrencyActivity.this.mLayout.getHeight();
                    Logger.d("height:" + height);
                    params.height = height;
                    FundTrendCurrencyActivity.this.mFloatView.setLayoutParams(params);
                }
            }
        });


    }

    /**
     * Both branches push a back entry on the group first. Buy goes through TradeLauncher either
     * way. Redeem runs the asset lookup when logged in; otherwise the static startActivity sends
     * the user to LoginActivity with FundRedemptionActivity as the target.
     */
    View.OnClickListener buyClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            mParent.setGoBack();
            if (v.getId() == R.id.ui_pricebar_btn_buy) {
                if (LoginActivity.bHasLogined) {
                    TradeLauncher.startActivity(FundTrendCurrencyActivity.this, FundPurchaseActivity.class, mFund);
                } else {
                    TradeLauncher.startActivity(FundTrendCurrencyActivity.this, FundPurchaseActivity.class, mFund);
                }
            } else if (v.getId() == R.id.ui_pricebar_btn_redeem) {
                if (LoginActivity.bHasLogined) {
                    sendRedemption(mFund);
                } else {
                    FundTrendCurrencyActivity.startActivity(FundTrendCurrencyActivity.this, FundRedemptionActivity.class, mFund);
                }
            }
        }
    };
    /**
     * Opens targetActivity when logged in and LoginActivity otherwise, passing the fund and the
     * intended target either way. returnA is true only when the caller's class is the target
     * itself; from this activity with FundRedemptionActivity it is false.
     */
    public static void startActivity(Context context, Class<?> targetActivity, Fund fund) {
        Class<?> target;
        if (LoginActivity.bHasLogined) {
            target = targetActivity;
        } else {
            target = LoginActivity.class;
        }
        boolean returnA = false;
        if(context.getClass()==targetActivity){
            returnA = true;
        }

        Intent intent = new Intent(context, target).putExtra(KEY_FUND, fund).putExtra(KEY_TARGET, targetActivity).putExtra(KEY_RETURN, returnA);
        context.startActivity(intent);
    }
    /**
     * Posts an asset query for the user in FundApp.mUser, which must be set. The reply returns
     * through httpCompleted with msg_id 10006 and is handled by httpCompletedRedemption. mFund is
     * replaced first because that handler matches holdings against it.
     */
    public void sendRedemption(Fund fund) {
        mFund = fund;
        String ID = FundApp.mUser.getID();
        String key = FundApp.mUser.getKey();
        String uid = FundApp.mUser.getUID();
        String time = TimeManager.getTimeForFund();
        // p1 is the MD5 of key, time and uid joined with |; p2 is the MD5 of uid alone.
        String p1 = MD5.toMD5(key + "|" + time + "|" + uid);
        String url = UrlParser.getUrl(UrlParser.FUND_DO_URL, null);

        SpecialRequest request = new SpecialRequest(url);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("type", "my");
        params.put("p0", ID);
        params.put("p1", p1);
        params.put("p2", MD5.toMD5(uid));
        params.put("uid", uid);
        request.postParams = PostPamams.getParams(params);
        request.msg_id = 10006;
        // Kept in autoHash under the fixed key 0, so each call replaces the previous entry.
        autoHash.put("0", request);
        mHttpHandler.sendRequest(request);
        // This progress is closed by httpCompleted and again at the start of
        // httpCompletedRedemption.
        startProgress();
    }

    /**
     * Searches the holdings under every bank card in the reply for the current fund. On the first
     * match it opens FundRedemptionNextActivity, passing that card's label and the parsed
     * AssetsData.
     */
    private void httpCompletedRedemption(String content) {
        closeProgress();
        try {
            JSONObject root = new JSONObject(content);
            String desc = root.getString("desc");
            // Success is recognized only by this exact desc text; any other desc is shown to the
            // user as it is.
            if (desc.equals("我的资产获取成功")) {
                JSONArray bankInfo = root.getJSONObject("myAsserts").getJSONArray("bankInfo");
                int bankInfoLength = bankInfo.length();
                String bankName[] = new String[bankInfoLength];
                ArrayList<AssetsData>[] dataList = new ArrayList[bankInfoLength];
                for (int i = 0; i < bankInfoLength; i++) {
                    // The card label is bankName followed by bankCardNo inside 【】 brackets.
                    bankName[i] = bankInfo.getJSONObject(i).getString("bankName") + "【" + bankInfo.getJSONObject(i).getString("bankCardNo") + "】";
                    JSONArray fundList = bankInfo.getJSONObject(i).getJSONArray("fundList");
                    dataList[i] = new ArrayList<AssetsData>();
                    for (int j = 0; j < fundList.length(); j++) {
                        JSONObject rawData = fundList.getJSONObject(j);
                        AssetsData data = new AssetsData(rawData);
                        dataList[i].add(data);
                        // Fund codes are compared as exact strings. A match whose method field is
                        // not the text true is reported as not sellable, and the search stops
                        // there.
                        if (mFund != null && rawData.getString("fundCode").equals(mFund.getmFundCode())) {
                            if (!rawData.getString("method").equals("true")) {
                                Toaster.showDialog(this, "该支基金不可卖出");
                                return;
                            }
                            Intent intent = new Intent(this, FundRedemptionNextActivity.class);
                            intent.putExtra("bankName", bankName[i]);
                            intent.putExtra("assetsData", data);
                            startActivity(intent);
                            // The back entry is pushed after the next screen is started, before
                            // returning.
                            setGoBack();
                            return;
                        }
                    }

                }
                // Reached only when no card lists the fund, including when bankInfo is empty.
                Toaster.showDialog(this, "您未持有该支基金");
            } else {
                Toaster.showDialog(this, root.getString("desc"));
            }

        } catch (JSONException e) {
            // Malformed JSON only prints the trace; the progress was already closed above, and no
            // dialog appears.
            e.printStackTrace();
        }

    }

    @Override
    protected void getIntentData() {
        // If the bundle has no fund entry, mFund stays null; onResume then sends nothing, and the
        // nav and date clicks do nothing.
        mFund = (Fund) getIntent().getExtras().getSerializable("fund");
    }

    @Override
    protected void setIntentData() {

    }

    /**
     * Becomes true on the first reply of any kind; after that, onResume no longer sends requests.
     */
    private boolean isFirst = false;

    @Override
    protected void onResume() {
        // Sends only while no reply has arrived and a fund is set. Returning from a trade screen
        // after the chart has loaded sends nothing.
        if (!isFirst) {
            if (mFund != null) {
                startProgress();
                send();
                sendRequestFundNetWorth();
            }
        }
        super.onResume();
    }

    @Override
    protected void send() {
        // Sets the month type for the current mode before sending, so the reply is cached as the
        // month range; the 7rnew request asks for range y.
        switchSended(0);
        mSpecialRequest = ReqFundTrend.createFundTrendData("7rnew", mFund.getmFundCode(), "y", "3y");
        if (mHttpHandler == null)
            mHttpHandler = new HttpHandler(this);

        mHttpHandler.sendRequest(mSpecialRequest);

    }

    private void sendByDate(String stype) {
        // Redraws the chart with paintFlag FUND_TREND_FRAME and shows progress, then fetches the
        // range given by stype.
        minuteView.paintFlag = MinuteView.FUND_TREND_FRAME;
        daHandler.sendEmptyMessage(0);
        startProgress();
        mSpecialRequest = ReqFundTrend.createFundTrendData("7rnew", mFund.getmFundCode(),stype, "3y");
        if (mHttpHandler == null)
            mHttpHandler = new HttpHandler(this);

        mHttpHandler.sendRequest(mSpecialRequest);
    }

    /**
     * Maps a range index to its request code: 0 is y, 1 is 3y, 2 is 6y and 3 is n. Any other index
     * sends nothing.
     */
    private void switchSend(int index) {
        switch (index) {
            case 0:
                sendByDate("y");
                break;
            case 1:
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
     * Picks dateDisplayType from the range index and the current mode flag: C types in mode 0 and
     * A types in mode 1, so index 2 in mode 1 gives AhalfYear. It also drops that mode's point
     * array on MinuteView, which the gesture handlers test before picking a point.
     */
    private void switchSended(int index) {
        if (mNavButtonsPressed[0]) {//左边的其他参数
            if (minuteView.currentFloatData != null)
                minuteView.currentFloatData = null;
            switch (index) {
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
        } else {
            if (minuteView.floatData != null)
                minuteView.floatData = null;
            switch (index) {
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
     * Requests base data for the fund on the same handler; it overwrites mSpecialRequest, which
     * send() set just before.
     */
    private void sendRequestFundNetWorth() {
        mSpecialRequest = ReqFundBaseData.createReqFundBaseData("base", mFund.getmFundCode());
        if (mHttpHandler == null)
            mHttpHandler = new HttpHandler(this);

        mHttpHandler.sendRequest(mSpecialRequest);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        // Stops pending requests. If no reply has arrived yet, isFirst is still false, so the next
        // onResume sends again.
        System.gc();
        if (mHttpHandler != null)
            mHttpHandler.stop();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops requests and frees the title row's drawing cache enabled in initView.
        if (mHttpHandler != null)
            mHttpHandler.stop();
        mLayout.destroyDrawingCache();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Left, right, menu and search keys are consumed. Back goes to FundApp.GoBack with the
        // group instead of finishing this activity. While finishing, every key is consumed.
        if (!isFinishing()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)
                return true;

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                FundApp.GoBack.goBack(mParent);
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Also consumes left and right key releases, matching onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
            return true;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void httpCompleted(ResponseInterface resp) {
        // Replies are handled by msg_id: 10040 is parsed as qrdata rows for the chart and list,
        // 10050 as base fields for the price bar, and 10006 as the asset lookup. Any reply, even
        // null, sets isFirst and closes progress.
        isFirst = true;
        closeProgress();
        if (resp != null) {
            SpecialResponse response = (SpecialResponse) resp;
            if (response.msg_id == 10040) {

                // The mode comes from the nav flag when the reply arrives, and dateDisplayType at
                // that moment picks the cache slot.
                if (mNavButtonsPressed[0]) {
                    String[] datalist = null;
                    List<HashMap<String, String>> customList = new ArrayList<HashMap<String, String>>();
                    try {
                        Logger.d(response.content);
                        JSONObject root = new JSONObject(response.content);
                        JSONArray jsonArrayall = root.getJSONArray("qrdata");
                        if (jsonArrayall != null && jsonArrayall.length() > 0) {
                            // monthAgo is the same day one month back, in yyyy-MM-dd; today is
                            // only logged.
                            Date date = new Date(System.currentTimeMillis());
                            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd",
                                    new Locale("Chinese"));
                            String today = dateformat.format(date);
                            Logger.d("today:" + today);
                            Calendar month = Calendar.getInstance();
                            month.add(Calendar.MONTH, -1);
                            String monthAgo = dateformat.format(month.getTime());
                            ArrayList<String[]> dataListForListView = new ArrayList<String[]>();

                            for (int i = 0; i < jsonArrayall.length(); i++) {
                                // Rows are comma separated: a row d,a,b charts b against date d in
                                // this mode, and a in mode 1.
                                String data[] = jsonArrayall.getString(i).split(",");
                                // Rows with fewer than two fields are skipped entirely.
                                if (data.length >= 2) {
                                    try {
                                        if (!data[0].equals("") && data[0] != null) {
                                            if (!(data[1].equals("")) && data[2] != null) {
                                                if (!(data[2].equals(""))&&data[2]!=null) {
                                                    // This local map shadows the field cache map inside
                                                    // the block; the cache is written later by saveData.
                                                    HashMap<String, String> map = new HashMap<String, String>();
                                                    map.put("date", data[0]);
                                                    map.put("data", data[2]);
                                                    customList.add(map);
                                                    try {
                                                        // Rows back to the same day of the previous month go
                                                        // to the list; yyyy-MM-dd dates compare as text, also
                                                        // across a year boundary.
                                                        if (data[0].compareTo(monthAgo) >= 0) {
                                                            dataListForListView.add(data);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }

                                        }
                                    } catch (Exception e) {
                                        // 缺少第三列等异常行仍加入列表数据
                                        dataListForListView.add(data);
                                        e.printStackTrace();
                                    }
                                }

                            }

                            // With no usable row, the user gets the 无数据 toast, nothing is cached
                            // and the list keeps its rows.
                            if (!customList.isEmpty()) {
                                datalist = new String[customList.size()];
                                String[] dates = new String[customList.size()];
                                for (int i = 0, len = customList.size(); i < len; i++) {
                                    datalist[i] = customList.get(i).get("data");
                                    dates[i] = customList.get(i).get("date");
                                }
                                // The chart arrays are set, cached in the slot picked by
                                // dateDisplayType, and drawn with paintFlag FUND_CURRENCY_MINUTE.
                                minuteView.insertCurrencyData(datalist);
                                minuteView.insertCurrencyDateData(dates);
                                saveData(datalist, dates);
                                minuteView.paintFlag = MinuteView.FUND_CURRENCY_MINUTE;
                                // The list is replaced only when at least one recent row exists.
                                // Otherwise it keeps the previous rows. The adapter's rows change
                                // on the UI thread, before daHandler redraws.
                                if (dataListForListView.size() > 0) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            mTrendListData.clear();
                                            mTrendListData.addAll(dataListForListView);
                                        }
                                    });
                                }

                                daHandler.sendEmptyMessage(0);
                            } else {
                                errorHandler.sendEmptyMessage(1);
                            }

                        } else {
                            errorHandler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        closeDialog();
                        errorHandler.sendEmptyMessage(0);
                        datalist = null;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        closeDialog();
                        errorHandler.sendEmptyMessage(0);
                        datalist = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        closeDialog();
                        errorHandler.sendEmptyMessage(0);
                    }
                } else {
                    // Mode 1 keeps only the first two fields: the second is charted against the
                    // date in the first.
                    String[] rateDatalist = null;
                    List<HashMap<String, String>> rateCustomList = new ArrayList<HashMap<String, String>>();
                    try {
                        JSONObject root = new JSONObject(response.content);
                        JSONArray jsonArrayall = root.getJSONArray("qrdata");
                        if (jsonArrayall != null && jsonArrayall.length() > 0) {
                            for (int i = 0; i < jsonArrayall.length(); i++) {
                                String data[] = jsonArrayall.getString(i).split(",");
                                if (data.length >= 2) {
                                    if (!data[0].equals("") && data[0] != null) {
                                        if (!(data[1].equals("")) && data[1] != null) {
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            map.put("date", data[0]);
                                            map.put("data", data[1]);
                                            rateCustomList.add(map);

                                        }

                                    }
                                }

                            }
                            // If every row was skipped, these arrays are empty but are still
                            // inserted and cached. A later nav click treats a zero-length cached
                            // array as no data and draws with FUND_TREND_FRAME.
                            rateDatalist = new String[rateCustomList.size()];
                            String[] rateDates = new String[rateCustomList.size()];
                            for (int i = 0, len = rateCustomList.size(); i < len; i++) {
                                rateDatalist[i] = rateCustomList.get(i).get("data");
                                rateDates[i] = rateCustomList.get(i).get("date");
                            }
                            minuteView.insertData(rateDatalist);
                            minuteView.insertDateData(rateDates);
                            saveRateData(rateDatalist, rateDates);
                            minuteView.paintFlag = MinuteView.FUND_TREND_MINUTE;
                            daHandler.sendEmptyMessage(0);
                        } else {
                            errorHandler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        closeDialog();
                        errorHandler.sendEmptyMessage(0);
                        rateDatalist = null;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        closeDialog();
                        errorHandler.sendEmptyMessage(0);
                        rateDatalist = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        closeDialog();
                        errorHandler.sendEmptyMessage(0);
                    }

                }


            } else if (response.msg_id == 10050) {
                try {
                    // Base data for the price bar.
                    String[] dataarray = new String[6];
                    String[] charge = new String[6];
                    JSONObject root = new JSONObject(response.content);
                    Log.d(">>>>>>>>>>>>>base>>>>>", response.content.toString());
                    if (root == null)
                        return;
                    // An empty object sends nothing to the price bar.
                    if (root.length() > 0) {
                        // dataarray order: dwjz cut to four decimals by subResult, then sgzt,
                        // ljjz, shzt, jzrq and isbuy.
                        dataarray[0] = subResult(root.getString("dwjz"));
                        dataarray[1] = root.getString("sgzt");
                        dataarray[2] = root.getString("ljjz");
                        dataarray[3] = root.getString("shzt");
                        dataarray[4] = root.getString("jzrq");
                        dataarray[5] = root.getString("isbuy");
                        // Charge fields are optional: a missing key stops filling, leaving that
                        // entry and later ones null, and the message is still sent.
                        try {
                            charge[0] = root.getString("sourcerate");
                            charge[1] = root.getString("rate");
                            charge[2] = root.getString("flms");
                            charge[3] = root.getString("sgzt");
                            charge[4] = root.getString("shzt");
                            charge[5] = root.getString("dsms");
                        } catch (Exception e) {
                        }

                        // Handed to the price bar's setHandler as a Bundle holding iscurrency
                        // true, dataarray and chargearray.
                        Bundle data = new Bundle();
                        data.putBoolean("iscurrency", true);
                        data.putStringArray("dataarray", dataarray);
                        data.putStringArray("chargearray", charge);
                        Message msg = new Message();
                        msg.setData(data);
                        mPriceBar.setHandler.sendMessage(msg);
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
    }

    @Override
    public void initView(FundDetailActivityGroup parent, TitleBar titleBar, BottomMenu bottomMenu) {
        mParent = parent;
        mTitleBar = titleBar;
        mBottomMenu = bottomMenu;
        initView();
    }

    @Override
    public void setView() {
        int[] bottomMenuImage = { R.drawable.fund_trend_selected, R.drawable.fund_networth_black, R.drawable.fund_rank_unselected, R.drawable.fund_archives_unselected, R.drawable.fund_ba_unselected };
        String[] bottomMenuName = { "净值走势", "净值估算", "排名涨幅", "基金档案", "基金吧" };
        mBottomMenu.setBottomMenu(bottomMenuName, bottomMenuImage, new int[] { 0, 1, 0, 0, 0 });
        mBottomMenu.setBottomMenuListener(mBottomMenuListener);
        mBottomMenu.setSelectedMenuIndex(0);
    }


    @Override
    public void setFund(Fund iFund) {
        this.mFund = iFund;

    }

    /**
     * Switches mode. It closes progress and stops and replaces the handler before the loop, even
     * when the clicked mode is already shown. The loop then updates the flags and draws from the
     * cache or fetches.
     */
    private View.OnClickListener mNavClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mFund != null) {
                isDragable = true;
                closeProgress();
                mHttpHandler.stop();
                mHttpHandler = new HttpHandler(FundTrendCurrencyActivity.this);
                for (int i = 0; i < mNavButtons.length; ++i) {

                    if (mNavButtons[i].equals(v)) {
                        if (!mNavButtonsPressed[i]) {
                            mNavButtonsPressed[i] = true;
                            // 1:左边的其他参数 2:右边的平均收益
                            selectLayout.setBackgroundResource(topmenubgs[i]);

                            if (i == 0) {// 点击货币基金其他参数
                                // In mode 0 with leftFlag 2, the key is 13data. A missing or empty
                                // cache entry draws with FUND_TREND_FRAME; otherwise the range
                                // button is reselected and the cached arrays are drawn with no
                                // request.
                                if (map.get("1" + (leftFlag + 1) + "data") == null || map.get("1" + (leftFlag + 1) + "data").length <= 0) {
                                    minuteView.paintFlag = MinuteView.FUND_TREND_FRAME;
                                    daHandler.sendEmptyMessage(0);
                                } else {
                                    dateHandler.sendMessage(dateHandler.obtainMessage(1, leftFlag));
                                    minuteView.insertCurrencyData(map.get("1" + (leftFlag + 1) + "data"));
                                    minuteView.insertCurrencyDateData(map.get("1" + (leftFlag + 1) + "date"));
                                    minuteView.paintFlag = MinuteView.FUND_CURRENCY_MINUTE;
                                    daHandler.sendEmptyMessage(0);
                                }

                            } else {// 点击货币基金平均收益
                                // The first entry into mode 1 always fetches the month range.
                                // switchSend sends, then switchSended sets Amonth, which must
                                // happen before the reply is parsed so it lands in 21data. By then
                                // the loop has already cleared the mode 0 flag, so switchSended
                                // sees mode 1.
                                if(!rightFirst){
                                    dateHandler.sendMessage(dateHandler.obtainMessage(1,0));
                                    switchSend(0);
                                    switchSended(0);
                                    rightFirst=true;
                                }else{
                                    // Later entries into mode 1 reuse the cache as mode 0 does,
                                    // keyed by rightFlag.
                                    if (map.get("2"+(rightFlag+1)+"data") == null || map.get("2"+(rightFlag+1)+"data").length <= 0) {
                                        minuteView.paintFlag = MinuteView.FUND_TREND_FRAME;
                                        daHandler.sendEmptyMessage(0);
                                    } else {
                                        dateHandler.sendMessage(dateHandler.obtainMessage(1, rightFlag));
                                        minuteView.insertData(map.get("2"+(rightFlag+1)+"data"));
                                        minuteView.insertDateData(map.get("2"+(rightFlag+1)+"date"));
                                        minuteView.paintFlag = MinuteView.FUND_TREND_MINUTE;
                                        daHandler.sendEmptyMessage(0);
                                    }
                                }
                            }
                        }
                    } else {
                        mNavButtonsPressed[i] = false;
                    }
                }
            }
        }
    };
    /**
     * False until mode 1 has been opened once.
     */
    private boolean rightFirst;//点击右边第一次检查
    private LinearLayout selectLayout;

    @Override
    public AdapterView.OnItemClickListener getBottomMenuListener() {
        return mBottomMenuListener;
    }

    /**
     * Bottom menu taps go to the group's screenChangeHandler when a fund is set. Positions above 1
     * drop by one, so entry 3 sends 2 and entry 4 sends 3.
     */
    AdapterView.OnItemClickListener mBottomMenuListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            if (arg1 != null && mFund != null) {
                if (arg2 > 1) {
                    arg2 -= 1;
                }// 第二项之后的菜单对应的页面序号减一
                mParent.screenChangeHandler.sendEmptyMessage(arg2);
            }

        }
    };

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
    public void switchSubScreen(int subscreen) {

    }

    /**
     * Switches range within the current mode: it records the index in leftFlag or rightFlag, marks
     * the button, sets dateDisplayType, then draws the cached arrays or fetches.
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mFund != null) {
                isDragable = true;
                mHttpHandler.stop();
                mHttpHandler = new HttpHandler(FundTrendCurrencyActivity.this);
                // Every other button is reset to enabled and black in the same loop.
                for (int i = 0; i < dateButtons.length; ++i) {

                    if (dateButtons[i].equals(v)) {
                        if (!dateButtonsPressed[i]) {
                            dateButtonsPressed[i] = true;
                            if (mNavButtonsPressed[0]) {
                                leftFlag = i;
                            } else {
                                rightFlag = i;
                            }
                            dateButtons[i].setTextColor(Color.WHITE);
                            dateButtons[i].setEnabled(false);

                            // Must run before the switch, which branches on the type it sets; mode
                            // 1 with index 2 gives AhalfYear and key 23data.
                            switchSended(i);
                            switch (dateDisplayType) {
                                //货币基金的其他日期

                                case Cmonth:
                                    // Unlike the nav path, only a null cache entry triggers a
                                    // fetch; an empty array is drawn as it is.
                                    if (map.get("11data") != null) {
                                        closeProgress();
                                        minuteView.insertCurrencyData(map.get("11data"));
                                        minuteView.insertCurrencyDateData(map.get("11date"));
                                        minuteView.paintFlag = MinuteView.FUND_CURRENCY_MINUTE;
                                        daHandler.sendEmptyMessage(0);

                                    } else {
                                        switchSend(i);
                                    }
                                    break;
                                case Cseason:
                                    if (map.get("12data") != null) {
                                        closeProgress();
                                        minuteView.insertCurrencyData(map.get("12data"));
                                        minuteView.insertCurrencyDateData(map.get("12date"));
                                        minuteView.paintFlag = MinuteView.FUND_CURRENCY_MINUTE;
                                        daHandler.sendEmptyMessage(0);
                                    } else {
                                        switchSend(i);
                                    }
                                    break;
                                case ChalfYear:
                                    if (map.get("13data") != null) {
                                        closeProgress();
                                        minuteView.insertCurrencyData(map.get("13data"));
                                        minuteView.insertCurrencyDateData(map.get("13date"));
                                        minuteView.paintFlag = MinuteView.FUND_CURRENCY_MINUTE;
                                        daHandler.sendEmptyMessage(0);
                                    } else {
                                        switchSend(i);
                                    }
                                    break;
                                case Cyear:
                                    if (map.get("14data") != null) {
                                        closeProgress();
                                        minuteView.insertCurrencyData(map.get("14data"));
                                        minuteView.insertCurrencyDateData(map.get("14date"));
                                        minuteView.paintFlag = MinuteView.FUND_CURRENCY_MINUTE;
                                        daHandler.sendEmptyMessage(0);
                                    } else {
                                        switchSend(i);
                                    }
                                    break;
                                //平均收益的其他日期
                                case Amonth:
                                    if (map.get("21data") != null) {
                                        closeProgress();
                                        minuteView.insertData(map.get("21data"));
                                        minuteView.insertDateData(map.get("21date"));
                                        minuteView.paintFlag = MinuteView.FUND_TREND_MINUTE;

                                        daHandler.sendEmptyMessage(0);

                                    } else {
                                        switchSend(i);
                                    }
                                    break;
                                case Aseason:
                                    if (map.get("22data") != null) {
                                        closeProgress();
                                        minuteView.insertData(map.get("22data"));
                                        minuteView.insertDateData(map.get("22date"));
                                        minuteView.paintFlag = MinuteView.FUND_TREND_MINUTE;
                                        daHandler.sendEmptyMessage(0);
                                    } else {
                                        switchSend(i);
                                    }
                                    break;
                                case AhalfYear:
                                    if (map.get("23data") != null) {
                                        closeProgress();
                                        minuteView.insertData(map.get("23data"));
                                        minuteView.insertDateData(map.get("23date"));
                                        minuteView.paintFlag = MinuteView.FUND_TREND_MINUTE;
                                        daHandler.sendEmptyMessage(0);
                                    } else {
                                        switchSend(i);
                                    }
                                    break;
                                case Ayear:
                                    if (map.get("24data") != null) {
                                        closeProgress();
                                        minuteView.insertData(map.get("24data"));
                                        minuteView.insertDateData(map.get("24date"));
                                        minuteView.paintFlag = MinuteView.FUND_TREND_MINUTE;
                                        daHandler.sendEmptyMessage(0);
                                    } else {
                                        switchSend(i);
                                    }
                                    break;
                            }
                        }
                    } else {
                        dateButtonsPressed[i] = false;
                        dateButtons[i].setTextColor(Color.BLACK);
                        dateButtons[i].setEnabled(true);
                    }
                }
            }

        }
    };

    @Override
    public void closeDialog() {
        closeProgress();
    }

    /**
     * Repaints the chart, resizes the list to fit every row and refreshes the adapter. It is
     * created while the activity is constructed, so it runs on the main thread whoever posts to
     * it.
     */
    public Handler daHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            minuteView.paint();
            minuteView.invalidate();
            ViewGroup.LayoutParams  params  = mListView.getLayoutParams();

            // Each row counts one extra pixel: with 40 px rows and 30 rows the list is 41 * 30 =
            // 1230 px tall, and with no rows its height is 0.
            int itemHeight = getResources().getDimensionPixelSize(R.dimen.trend_list_item_height) + 1;
            params.height = itemHeight * mTrendListData.size();
            mListView.setLayoutParams(params);
            mAdapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };
    /**
     * Selects the range button whose index is in msg.obj, which must be an Integer, and resets the
     * others.
     */
    public Handler dateHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int dex = (Integer) msg.obj;
            for (int i = 0, len = dateButtonsPressed.length; i < len; i++) {
                if (i == dex) {
                    dateButtonsPressed[i] = true;
                    dateButtons[i].setTextColor(Color.WHITE);
                    dateButtons[i].setEnabled(false);

                } else {
                    dateButtonsPressed[i] = false;
                    dateButtons[i].setTextColor(Color.BLACK);
                    dateButtons[i].setEnabled(true);

                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * A what of 0 shows the 数据错误 toast (parse failure); any other value shows 无数据 (empty reply).
     */
    public Handler errorHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                Toast.makeText(FundTrendCurrencyActivity.this, "数据错误", Toast.LENGTH_SHORT)
                        .show();
            } else
                Toast.makeText(FundTrendCurrencyActivity.this, "无数据", Toast.LENGTH_SHORT)
                        .show();
            super.handleMessage(msg);
        }
    };
    /**
     * Rows for the recent list, shared with mAdapter. It is declared before mAdapter, so the
     * adapter gets this Vector rather than null, because field initializers run in order.
     */
    private Vector<String[]> mTrendListData = new Vector<>();
    private TrendAdapter mAdapter =new TrendAdapter(this,mTrendListData);
    /**
     * Always consumes the touch; only chart touches reach gestureDetector.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {

            if (v.getId() == R.id.activity_fundtrend_muniteView) {
                gestureDetector.onTouchEvent(event);
            }
            // 其余控件只拦截触摸事件

            return true;
        }

    };

    /**
     * Caches mode 0 arrays under the 1x keys chosen by dateDisplayType; an A type stores nothing.
     */
    private void saveData(String[] datalist, String[] dates) {
        switch (dateDisplayType) {
            case Cmonth:
                map.put("11data", datalist);
                map.put("11date", dates);
                break;
            case Cseason:
                map.put("12data", datalist);
                map.put("12date", dates);
                break;
            case ChalfYear:
                map.put("13data", datalist);
                map.put("13date", dates);
                break;
            case Cyear:
                map.put("14data", datalist);
                map.put("14date", dates);
                break;
        }
    }

    /**
     * Caches mode 1 arrays under the 2x keys; a C type stores nothing.
     */
    private void saveRateData(String[] rateDatalist, String[] rateDates) {
        switch (dateDisplayType) {
            case Amonth:
                map.put("21data", rateDatalist);
                map.put("21date", rateDates);
                break;
            case Aseason:
                map.put("22data", rateDatalist);
                map.put("22date", rateDates);
                break;
            case AhalfYear:
                map.put("23data", rateDatalist);
                map.put("23date", rateDates);
                break;
            case Ayear:
                map.put("24data", rateDatalist);
                map.put("24date", rateDates);
                break;
        }
    }

    /**
     * Pushes a bundle naming FundDetailActivityGroup under back2 onto FundApp.GoBack before
     * another screen is opened.
     */
    public void setGoBack(){
        Bundle bundle = new Bundle();
        bundle.putString("back2", FundDetailActivityGroup.class.getName());
        FundApp.GoBack.push(bundle);
    }
    /**
     * Cuts the digits after the first dot to four, without rounding: 1.234567 gives 1.2345, and
     * 1.23 is returned unchanged.
     */
    private String subResult(String result) {
        String returnValue;
        if (result.substring(result.indexOf(".") + 1).length() > 4) {
            returnValue = result.substring(0, result.indexOf(".") + 5);
        } else {
            returnValue = result;
        }
        return returnValue;
    }

    /**
     * C values belong to mode 0 and A values to mode 1. Each group runs month, season, half year,
     * year, matching range indexes 0 to 3.
     */
    public enum DateDisplayType {
        Cmonth, Cseason, ChalfYear, Cyear, Amonth, Aseason, AhalfYear, Ayear
    }

    /**
     * 获取手机高度
     */
    @SuppressWarnings("deprecation")
    private int getScreemHeight() {
        // Display height in px, 100 less when Build.MODEL equals CELL_NO; read through the
        // deprecated Display.getHeight.
        Display display = getWindowManager().getDefaultDisplay();
        String tvModel = Build.MODEL;
        if (tvModel.equals(CELL_NO))
            return display.getHeight() - 100;
        return display.getHeight();
    }

    /**
     * 获取手机宽度
     */
    @SuppressWarnings("deprecation")
    private int getScreemWidth() {
        // Display width in px, read through the deprecated Display.getWidth.
        int width = 0;
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        return width;
    }


    /**
     * Holds the last asset request under key 0.
     */
    private Hashtable<String, RequestInterface> autoHash = new Hashtable<String, RequestInterface>();



    /**
     * Turns chart taps and drags into a picked sample index on MinuteView for the current mode.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            DisplayMetrics dm_ = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm_);

            if ((mNavButtonsPressed[0] && minuteView.currentFloatData != null && minuteView.currentFloatData.length > 0) || (mNavButtonsPressed[1] && minuteView.floatData != null && minuteView.floatData.length > 0)) {
                // The plot area spans raw x from textSize + dateMargin to width - dateMargin.
                if (e.getRawX() < minuteView.getWidth() - minuteView.dateMargin
                        && e.getRawX() > minuteView.textSize + minuteView.dateMargin) {
                    if (mNavButtonsPressed[0]) {
                        if (isDragable == false && Math.abs(e.getX() - xPos) < 20) {
                            minuteView.paintFlag = MinuteView.FUND_CURRENCY_MINUTE;
                            daHandler.sendEmptyMessage(0);
                            isDragable = true;
                        } else {
                            isDragable = false;

                            // The index scales the x offset inside the plot by the sample count:
                            // rawX 300, textSize 40, dateMargin 10, 30 samples and minWidth 730
                            // give 250 * 30 / 670 = 11.19, cut to 11.
                            minuteView.setCurrencyIndex((int) ((e.getRawX() - minuteView.textSize - minuteView.dateMargin) * minuteView.currentFloatData.length / (minuteView.getMinWidth() - minuteView.textSize - minuteView.dateMargin * 2)));
                            minuteView.paintFlag = MinuteView.FUND_CURRENCY_MOVE;
                            daHandler.sendEmptyMessage(0);
                            xPos = (int) e.getRawX();
                        }

                    } else {
                        if (isDragable == false && Math.abs(e.getX() - xPos) < 20) {
                            minuteView.paintFlag = MinuteView.FUND_TREND_MINUTE;
                            daHandler.sendEmptyMessage(0);
                            isDragable = true;
                        } else {
                            isDragable = false;

                            minuteView.setIndex((int) ((e.getRawX() - minuteView.textSize - minuteView.dateMargin) * minuteView.floatData.length / (minuteView.getMinWidth() - minuteView.textSize - minuteView.dateMargin * 2)));
                            minuteView.paintFlag = MinuteView.FUND_TREND_MOVE;
                            daHandler.sendEmptyMessage(0);
                            xPos = (int) e.getRawX();
                        }
                    }
                } else {
                    isDragable = true;

                    if (mNavButtonsPressed[0]) {
                        minuteView.paintFlag = MinuteView.FUND_CURRENCY_MINUTE;
                        daHandler.sendEmptyMessage(0);

                    } else {
                        minuteView.paintFlag = MinuteView.FUND_TREND_MINUTE;
                        daHandler.sendEmptyMessage(0);
                    }
                }
            } else {
                Toast.makeText(FundTrendCurrencyActivity.this, "无数据", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            boolean returnValue = false;
            if (!isDragable) {
                DisplayMetrics dm_ = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm_);
                if (((mNavButtonsPressed[0] && minuteView.currentFloatData != null) || (mNavButtonsPressed[1] && minuteView.floatData != null)) && (int) e2.getY() < minuteView.height) {
                    if (e2.getRawX() > minuteView.textSize + minuteView.dateMargin
                            && e2.getRawX() < minuteView.getWidth() - minuteView.dateMargin) {
                        if (mNavButtonsPressed[0]) {
                            //判断数据是否为空
                            if (minuteView.currentFloatData != null) {
                                minuteView.setCurrencyIndex((int) ((e2.getRawX() - minuteView.textSize - minuteView.dateMargin) * minuteView.currentFloatData.length / (minuteView.getMinWidth() - minuteView.textSize - minuteView.dateMargin * 2)));
                                minuteView.paintFlag = MinuteView.FUND_CURRENCY_MOVE;
                                daHandler.sendEmptyMessage(0);
                            }

                        } else {
                            //判断数据是否为空
                            if (minuteView.floatData != null) {
                                minuteView.setIndex((int) ((e2.getRawX() - minuteView.textSize - minuteView.dateMargin) * minuteView.floatData.length / (minuteView.getMinWidth() - minuteView.textSize - minuteView.dateMargin * 2)));
                                minuteView.paintFlag = MinuteView.FUND_TREND_MOVE;
                                daHandler.sendEmptyMessage(0);
                            }


                        }
                        xPos = (int) e2.getRawX();
                    }
                }

                returnValue = super.onScroll(e1, e2, distanceX, distanceY);
            }
            return returnValue;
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
        minuteView.setMinHeight(savedInstanceState.getInt("height"));
        minuteView.setMinWidth(savedInstanceState.getInt("width"));
        daHandler.sendEmptyMessage(0);
    }
}
