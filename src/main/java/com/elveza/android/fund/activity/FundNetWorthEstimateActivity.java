/*
 * Shows a fund's intraday estimated net worth as a chart with a price bar, and refreshes it on a
 * background timer. On the first resume with a fund set, it sizes the chart, builds a trend
 * request and sends it through HttpHandler. It also starts AutoRepaintThread, which ticks once a
 * second and re-sends the request every 60 ticks while TimeManager reports the fund's market as
 * open. Responses arrive in httpCompleted: msg_id 10040 fills dataList, the chart and the price
 * bar, and 10006 handles the asset list used for redemption. View changes are posted as mHandler
 * messages and applied in obtainMsg. The isRun field ties the refresh thread to the pause and
 * resume lifecycle.
 */
package com.elveza.android.fund.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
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
import com.elveza.android.fund.network.req.ReqFundTrend;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.bottommenu.BottomMenu;
import com.elveza.android.fund.ui.paintview.NetWorthPaintView;
import com.elveza.android.fund.ui.pricebar.PriceBar;
import com.elveza.android.fund.ui.title.TitleBar;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.TradeLauncher;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a page inside FundDetailActivityGroup through the Dragable interface, and receives its
 * own handler messages through HandlerInterface.obtainMsg.
 */
public class FundNetWorthEstimateActivity extends RequestBaseActivity implements FundDetailActivityGroup.Dragable, HandlerInterface
{
    /**
     * Extra keys written by the static startActivity: the fund, the real target class under
     * KEY_TARGET, and whether the caller's class equals that target under KEY_RETURN.
     */
    public static final String KEY_FUND = "fund";
    public static final String KEY_RETURN = "returnA";
    public static final String KEY_TARGET = "target";
    /**
     * Message codes posted to mHandler and dispatched in obtainMsg; TEXT_MODIFY expects "before"
     * and "after" strings in the message data.
     */
    private final int CLOSE_PROGRESS = 1002;
    private final int OPEN_PROGRESS = 1003;
    private final int TEXT_MODIFY = 1004;
    private final int INVALIDATE = 1005;
    private final int INVALIDATE_TIPS = 1006;
    private PriceBar mPriceBar;
    private NetWorthPaintView minuteView;
    private Fund mFund;
    private FundApp global = null;
    /**
     * One map per gzdata row, keyed by column index as text ("0", "1", ...); cleared and refilled
     * on each 10040 response, and also read by judageUSATime and for price bar slot 4.
     */
    ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
    GestureDetector gestureDetector = null;
    private TitleBar mTitleBar;
    private BottomMenu mBottomMenu;
    private FundDetailActivityGroup mParent;
    private MyHandlerManager.MyHandler mHandler;
    private HttpHandler mHttpHandler;
    private SpecialRequest mSpecialRequest;
    /**
     * True while no chart point is selected; a tap inside the plot sets it false so that scrolls
     * move the selection. The parent group reads it through isDragable().
     */
    private boolean isDragable = true;
    /**
     * Set true by the first response; after that, onResume only restarts the refresh thread
     * instead of resizing and reloading.
     */
    private boolean isFirst;
    /**
     * Raw x of the last selected point; a tap within 20 px of it clears the selection.
     */
    private int xPos = 0;//当前x坐标
    /**
     * Counts one-second ticks of AutoRepaintThread; it wraps to 0 at 60, which is when a refresh
     * may be sent.
     */
    private int iFlashIndex = 0;

    private int minLineWidth;
    private int minLineHeight;
    private ProgressBar pb;
    /**
     * Loop flag of AutoRepaintThread, written on the UI thread and checked by the worker once per
     * loop, so the thread exits after its current sleep once this is cleared.
     */
    private boolean isRun;
    public FundApp getGlobal()
    {
        return global;
    }

    public int getMinLineWidth()
    {
        return minLineWidth;
    }

    public int getMinLineHeight()
    {
        return minLineHeight;
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The handler is obtained first, because send and httpCompleted post progress and repaint
        // messages through it.
        mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
        closeProgressBar();
        FundApp.activityList.remove(this);
        minLineWidth = getScreemWidth();
        global = (FundApp) getApplicationContext();
        Resources rec = getResources();
        // Chart height is the screen height minus 23 dp, the bar, info, margin and alert heights
        // and 8 px. For example, an 800 px screen with 300 px of other content gives minLineHeight
        // 500.
        int otherHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23f,
                getResources().getDisplayMetrics())
                + rec.getDimensionPixelSize(R.dimen.titlebar_height)
                + rec.getDimensionPixelSize(R.dimen.pricebar_height)
                + rec.getDimensionPixelSize(R.dimen.bottominfo_height)
                + rec.getDimensionPixelSize(R.dimen.fund_paintview_margin_top)
                + rec.getDimensionPixelSize(R.dimen.bottommenu_height)
                + rec.getDimensionPixelSize(R.dimen.fund_allert_txt_height) + 8;
        minLineHeight = getScreemHeight() - otherHeight;
        // Publishes the computed chart height in a static field of FundApp.
        FundApp.MINUTE_REAL_HEITHT = minLineHeight;
        setContentView(R.layout.activity_networthestimate);
        gestureDetector = new GestureDetector(this, new MyGestureDetector());
        // Requires the launching intent to carry extras holding a Serializable Fund under
        // KEY_FUND.
        getIntentData();
        initMinuteView();
        // The first onResume still takes its loading branch, because that branch depends on
        // isFirst, not on this flag.
        isRun = true;
    }

    private void initMinuteView()
    {
        minuteView = (NetWorthPaintView) findViewById(R.id.activity_auto_netWorthestimate_muniteView);
        minuteView.setOnTouchListener(onTouchListener);
        pb = (ProgressBar) findViewById(R.id.pb);

    }

    /**
     * Builds the price bar; it is reached through initView(parent, ...) from the group, after
     * setContentView has run.
     */
    protected void initView()
    {
        String[] iHintText = {"盘中估值:", "涨幅:", ""};
        mPriceBar = (PriceBar) findViewById(R.id.activity_auto_netWorthestimate_pricebar);
        mPriceBar.setHintText(iHintText);
        mPriceBar.setOnTouchListener(onTouchListener);
        // Buy and redeem share one listener, which branches on the view id.
        mPriceBar.getRedeemBtn().setOnClickListener(buyClickListener);
        mPriceBar.getBuyBtn().setOnClickListener(buyClickListener);
    }

    @Override
    protected void getIntentData()
    {
        mFund = (Fund) getIntent().getExtras().getSerializable(KEY_FUND);
    }

    @Override
    protected void setIntentData()
    {

    }

    @Override
    protected void onResume()
    {
        // Runs on every resume until a first response arrives. Its padding is 18 px instead of the
        // 8 px used in onCreate, so the chart here is 10 px shorter than minLineHeight.
        if (!isFirst && mFund != null)
        {
            Resources rec = getResources();
            int otherHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23f,
                    getResources().getDisplayMetrics())
                    + rec.getDimensionPixelSize(R.dimen.titlebar_height)
                    + rec.getDimensionPixelSize(R.dimen.pricebar_height)
                    + rec.getDimensionPixelSize(R.dimen.bottominfo_height)
                    + rec.getDimensionPixelSize(R.dimen.fund_paintview_margin_top)
                    + rec.getDimensionPixelSize(R.dimen.fund_allert_txt_height)
                    + rec.getDimensionPixelSize(R.dimen.bottommenu_height) + 18;
            minuteView.setViewHeight(getScreemHeight() - otherHeight);
            minuteView.setViewWidth(getScreemWidth());
            mSpecialRequest = ReqFundTrend.createFundTrendData("gz", mFund.getmFundCode(), "y", "3y");
            startProgress();
            send();
            isRun = true;
            // Each pass through this branch starts a new refresh thread, which runs until isRun is
            // cleared.
            new Thread(new AutoRepaintThread()).start();
        }
        else if (!isRun)
        {
            // onPause stopped the auto refresh; it runs again while the page shows
            isRun = true;
            new Thread(new AutoRepaintThread()).start();
        }
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    public void onPause()
    {
        // Clearing isRun ends the refresh loop; nulling mHttpHandler makes the next send or
        // sendRedemption create a fresh one.
        isRun = false;
        if (mHttpHandler != null)
        {
            mHttpHandler.stop();
            mHttpHandler = null;
        }
        super.onPause();
    }

    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        closeFinalProgress();
        if (mHttpHandler != null)
        {
            mHttpHandler.stop();
        }
        if (isRun)
        {
            isRun = false;
        }
        TimeManager.clean();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Defaults to true, so the listed keys are consumed with no action taken.
        boolean bn = true;
        if (isFinishing())
            return bn;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back navigation is delegated to FundApp.GoBack with the owning group, not
                // handled by the default finish.
                FundApp.GoBack.goBack(mParent);
                break;
            default:
                bn = super.onKeyDown(keyCode, event);
        }
        return bn;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Left and right D-pad releases are consumed; every other key goes to the default
        // handling.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;

            default:
                return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public void initView(FundDetailActivityGroup parent, TitleBar titleBar, BottomMenu bottomMenu)
    {
        // Keeps the group-owned title bar and bottom menu, then builds this page's own views.
        this.mParent = parent;
        this.mTitleBar = titleBar;
        this.mBottomMenu = bottomMenu;
        initView();
    }

    @Override
    public void setView()
    {
        // Five tabs; only index 1, this page, uses a selected drawable, matching
        // setSelectedMenuIndex(1).
        int[] bottomMenuImage =
        {R.drawable.fund_trend_unselected, R.drawable.fund_networth_selected, R.drawable.fund_rank_unselected,
                R.drawable.fund_archives_unselected, R.drawable.fund_ba_unselected};
        String[] bottomMenuName =
        {"净值走势", "净值估算", "排名涨幅", "基金档案", "基金吧"};
        // Passes a five-element int array, which Java fills with zeros.
        mBottomMenu.setBottomMenu(bottomMenuName, bottomMenuImage, new int[5]);
        mBottomMenu.setBottomMenuListener(mBottomMenuListener);
        mBottomMenu.setSelectedMenuIndex(1);
    }

    @Override
    public void setFund(Fund iFund)
    {
        this.mFund = iFund;
    }

    AdapterView.OnItemClickListener mBottomMenuListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Tab clicks are ignored until a fund is set.
            if (view == null || mFund == null)
            {
                return;
            }
            // The tab position becomes the message code for the parent's screen switch.
            mParent.screenChangeHandler.sendEmptyMessage(position);
        }

    };

    /**
     * Holds the redemption request under key "0"; sendRedemption is the only writer.
     */
    private Hashtable<String, RequestInterface> autoHash = new Hashtable<String, RequestInterface>();

    /**
     * Lazily creates the HTTP handler and the request. It returns without sending when there is no
     * request and no fund. It is also called from the refresh thread, so the spinner is shown
     * through a handler message rather than directly.
     */
    @Override
    protected void send()
    {
        if (mHttpHandler == null)
            mHttpHandler = new HttpHandler(this);
        if (mSpecialRequest == null)
        {
            if (mFund == null)
                return;
            mSpecialRequest = ReqFundTrend.createFundTrendData("gz", mFund.getmFundCode(), "y", "3y");
        }
        mHttpHandler.sendRequest(mSpecialRequest);
        mHandler.sendEmptyMessage(OPEN_PROGRESS);
    }

    class AutoRepaintThread implements Runnable
    {
        public void run()
        {
            // One tick per second; AutoRepaint decides whether this tick sends a refresh.
            while (isRun)
            {
                AutoRepaint();
                try
                {
                    Thread.sleep(1000);
                } catch (InterruptedException e)
                {
                    // Restores the interrupt flag; the loop still runs for as long as isRun holds.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * After the 60th tick (about a minute), the counter resets and a refresh is sent only if the
     * market check passes; a closed market skips that minute.
     */
    private void AutoRepaint()
    {
        iFlashIndex++;
        if (iFlashIndex >= 60)
        {
            iFlashIndex = 0;
            // Calls the market-hours method isRun(), not the loop field of the same name.
            if (isRun())
            {
                send();
                Log.d("》》》》》》", "自动刷新了!!>>>");
            }
        }
    }

    /**
     * Chooses the trading-hours check from the chart's marketStyle: "HK", "USA" split by
     * usaTimeStyle into winter or summer hours, and anything else uses the domestic check.
     */
    private boolean isRun()
    {
        // This local shadows the field of the same name, so the field is not changed here.
        boolean isRun;
        String marketStyle = minuteView.marketStyle;
        if (marketStyle.equals("HK"))
        {
            Log.d("》》》》》》", "香港>>>");
            isRun = TimeManager.isHKRunning();
        }
        else if (marketStyle.equals("USA"))
        {
            Log.d("》》》》》》", "美国>>>");
            if (minuteView.usaTimeStyle.equals("WINTER"))
            {
                isRun = TimeManager.isUSAWinterRunning();
            }
            else
            {
                isRun = TimeManager.isUSASummerRunning();
            }

        }
        else
        {
            Log.d("》》》》》》", "国内>>>");
            isRun = TimeManager.isRunning();
        }

        return isRun;
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            DisplayMetrics dm_ = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm_);
            if (minuteView.NetWorthList != null && minuteView.NetWorthList.size() > 0)
            {
                // With a point already selected, a tap within 20 px of xPos clears the selection
                // and makes the page draggable again.
                if (!isDragable && Math.abs(e.getX() - xPos) < 20)
                {
                    isDragable = true;
                    minuteView.setIndex(-1);
                    mHandler.sendEmptyMessage(INVALIDATE);
                }
                else
                {
                    // A tap inside the plotted area selects the point by proportion: index = (rawX
                    // - marginLeft) * count / realWidth. For example, marginLeft 40, width 400,
                    // 240 points and rawX 240 give 200 * 240 / 400 = 120.
                    if (e.getRawX() > minuteView.getMarginLeft()
                            && e.getRawX() < minuteView.netWorthRealWidth + minuteView.getMarginLeft())
                    {
                        isDragable = false;
                        minuteView.setIndex((int) ((e.getRawX() - minuteView.getMarginLeft()) * minuteView.NetWorthList
                                .size() / minuteView.netWorthRealWidth));
                        mHandler.sendEmptyMessage(INVALIDATE);
                        xPos = (int) e.getRawX();
                    }
                    else
                    {
                        // A tap outside the plot clears the selection.
                        isDragable = true;
                        minuteView.setIndex(-1);
                        mHandler.sendEmptyMessage(INVALIDATE);
                    }
                }
            }
            else
            {
                Toast.makeText(FundNetWorthEstimateActivity.this, "无数据", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // Scrolls only move the selection while a point is selected; otherwise the gesture is
            // returned unhandled.
            if (isDragable)
                return false;
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Same proportional index as a tap, but also requires the finger to be above the
            // chart's bottom edge.
            if (minuteView.NetWorthList != null && minuteView.NetWorthList.size() > 0
                    && (int) e2.getY() < minuteView.getViewHeight() && e2.getRawX() > minuteView.getMarginLeft()
                    && e2.getRawX() < minuteView.netWorthRealWidth + minuteView.getMarginLeft())
            {
                minuteView.setIndex((int) ((e2.getRawX() - minuteView.getMarginLeft()) * minuteView.NetWorthList.size()
                        / minuteView.netWorthRealWidth));
                mHandler.sendEmptyMessage(INVALIDATE);
                xPos = (int) e2.getRawX();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    }

    View.OnTouchListener onTouchListener = new View.OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent event)
        {
            // Chart touches feed the gesture detector, and price bar touches are swallowed.
            // Returning true keeps the whole touch stream arriving here.
            if (v.getId() == R.id.activity_auto_netWorthestimate_muniteView)
            {
                event.getAction();
                gestureDetector.onTouchEvent(event);
                event.getAction();
            }
            else if (v.getId() == R.id.activity_auto_netWorthestimate_pricebar)
            {
            }
            return true;
        }
    };

    @Override
    protected void httpCompleted(ResponseInterface resp)
    {
        // The spinner is hidden and isFirst is set before the null check, so even an empty
        // response ends the first-load state.
        mHandler.sendEmptyMessage(CLOSE_PROGRESS);
        closeProgress();
        isFirst = true;
        // Reset before parsing; it becomes false again below only when the chart reports a move in
        // progress.
        this.isDragable = true;
        if (resp == null)
        {
            return;
        }
        SpecialResponse response = (SpecialResponse) resp;
        if (response.msg_id == 10040)
        {
            if (dataList != null)
            {
                dataList.clear();
            }
            try
            {
                JSONObject jsonObject = new JSONObject(response.content);
                JSONArray jsonArray = jsonObject.getJSONArray("gzdata");

                int len = jsonArray.length();
                for (int i = 0; i < len; i++)
                {
                    // Each gzdata element is a comma-separated string, split into columns keyed by
                    // position; for example "a,b,c" becomes {"0":"a","1":"b","2":"c"}.
                    String dataStrings[] = ((String) jsonArray.get(i)).split(",");
                    HashMap<String, String> map = new HashMap<String, String>();
                    int jlen = dataStrings.length;
                    for (int j = 0; j < jlen; j++)
                    {
                        map.put(String.valueOf(j), dataStrings[j]);
                    }
                    dataList.add(map);
                }

                // 处理PriceBar需要的数据
                String[] priceArray = new String[7];
                String[] chargeData = new String[6];
                if (!jsonObject.isNull("gz") && jsonObject.getString("gz") != null
                        && !jsonObject.getString("gz").equals(""))
                {
                    // A gz value that is not a number throws NumberFormatException here. That is
                    // caught below, and neither the chart nor the price bar is updated.
                    priceArray[0] = subResult(jsonObject.getString("gz"));
                }
                else
                {
                    priceArray[0] = "";
                }
                if (!jsonObject.isNull("sgzt"))
                {
                    priceArray[1] = jsonObject.getString("sgzt");
                }
                if (!jsonObject.isNull("gszzl"))
                {
                    priceArray[2] = jsonObject.getString("gszzl");
                }
                if (!jsonObject.isNull("shzt"))
                {
                    priceArray[3] = jsonObject.getString("shzt");
                }
                if (!jsonObject.isNull("gztime"))
                {
                    // This reads column "1" of the last row when gzdata has any rows; an empty
                    // gzdata array leaves only the gztime text.
                    priceArray[4] = jsonObject.getString("gztime") + "    "
                            + (dataList.isEmpty() ? "" : dataList.get(dataList.size() - 1).get("1"));
                }
                else
                {
                    priceArray[4] = "---";
                }
                if (!jsonObject.isNull("jzrq"))
                {
                    priceArray[5] = jsonObject.getString("jzrq");
                }
                else
                {
                    priceArray[5] = "---";
                }

                // Unlike the other keys, a missing isbuy throws JSONException, which sends the
                // no-data tip and null arrays.
                priceArray[6] = jsonObject.getString("isbuy");

                if (!jsonObject.isNull("zrdwjz") && !jsonObject.getString("zrdwjz").equals("")
                        && jsonObject.getString("zrdwjz") != null)
                {
                    // marketStyle must be set before judageUSATime, which reads it; both must run
                    // before the rows are inserted into the chart.
                    minuteView.marketStyle = jsonObject.getString("Market");
                    minuteView.netWorthYes = Float.parseFloat(jsonObject.getString("zrdwjz"));
                    judageUSATime();
                    minuteView.insertNetWorthData(dataList);

                    if (jsonArray != null && jsonArray.length() > 0)
                    {
                        // If the chart reports a move in progress, the current selection is kept
                        // and the page is marked not draggable; otherwise the selection is
                        // cleared.
                        if (minuteView.getIsMove())
                        {
                            this.isDragable = false;
                        }
                        else
                        {
                            minuteView.setIndex(-1);
                        }
                    }
                    else
                    {
                        // An empty gzdata array clears the chart's points.
                        minuteView.setIndex(-1);
                        minuteView.NetWorthList.clear();
                    }
                }
                // Sent even when zrdwjz is missing, so the chart repaints whatever points it
                // already holds.
                mHandler.sendEmptyMessage(INVALIDATE);

                // 需要的佣金与费率信息
                try
                {
                    // The first missing key ends this block; later slots stay null, and the
                    // exception is swallowed so the price bar is still updated.
                    chargeData[0] = jsonObject.getString("sourcerate");//原费率
                    chargeData[1] = jsonObject.getString("rate");//现费率
                    chargeData[2] = jsonObject.getString("flms");//申购描述
                    chargeData[3] = jsonObject.getString("sgzt");//购买状态
                    chargeData[4] = jsonObject.getString("shzt");// 赎回状态;
                    chargeData[5] = jsonObject.getString("dsms");// 赎回描述;
                } catch (Exception e)
                {
                }

                // Data for the price bar's own handler; zrdwjz falls back to an empty string.
                Bundle bundle = new Bundle();
                bundle.putStringArray("dataarray", priceArray);
                bundle.putStringArray("chargearray", chargeData);
                bundle.putBoolean("isnetworth", true);
                if (!jsonObject.isNull("zrdwjz"))
                {
                    bundle.putString("zrdwjz", jsonObject.getString("zrdwjz"));
                }
                else
                {
                    bundle.putString("zrdwjz", "");
                }
                Message message = new Message();
                message.setData(bundle);
                mPriceBar.setHandler.sendMessage(message);

            } catch (JSONException e)
            {
                // On a parse failure the chart shows a no-estimate message, and the price bar
                // receives null arrays and a null zrdwjz.
                mHandler.sendEmptyMessage(INVALIDATE_TIPS);
                Bundle bundle = new Bundle();
                bundle.putStringArray("dataarray", null);
                bundle.putStringArray("chargearray", null);
                bundle.putBoolean("isnetworth", true);
                bundle.putString("zrdwjz", null);
                Message message = new Message();
                message.setData(bundle);
                mPriceBar.setHandler.sendMessage(message);
                e.printStackTrace();
            } catch (NumberFormatException e)
            {
                // A number parse failure happens before any chart or price bar message is sent, so
                // the screen keeps its previous state.
                e.printStackTrace();
            }
        }
        else if (response.msg_id == 10006)//赎回
        {
            // The asset list requested by sendRedemption.
            httpCompletedRedemption(response.content);
        }
    }

    /**
     * For the USA market, picks daylight-saving hours from the first row's column "1": "21:30"
     * gives SUMMER, "22:30" gives WINTER. An empty list or another market leaves usaTimeStyle
     * unchanged.
     */
    private void judageUSATime()
    {
        if (dataList == null || dataList.size() == 0)
            return;
        if (minuteView.marketStyle.equals("USA"))
        {
            String time = dataList.get(0).get("1");
            if (time.startsWith("21"))
            {
                minuteView.usaTimeStyle = "SUMMER";
            }
            else
            {
                minuteView.usaTimeStyle = "WINTER";
            }
        }
    }

    @Override
    public AdapterView.OnItemClickListener getBottomMenuListener()
    {
        return mBottomMenuListener;
    }

    @Override
    public boolean isDragable()
    {
        return isDragable;
    }

    @Override
    public boolean isVisible()
    {
        // Always reports the page as visible to the group.
        return true;
    }

    @Override
    public void resetContent()
    {

    }

    @Override
    public void closeDialog()
    {
        closeProgress();
    }

    @Override
    public void switchSubScreen(int subscreen)
    {

    }


    /**
     * Expects a string with a ':' and non-empty parts on both sides; without them, substring
     * throws StringIndexOutOfBoundsException.
     */
    public void formarTime(String time)
    {
        String hh;
        String mm;
        hh = time.substring(0, time.indexOf(":"));
        if (hh.substring(0, 1).equals("0"))
        {
            hh = hh.substring(1);
        }
        mm = time.substring(time.indexOf(":") + 1);
        if (mm.substring(0, 1).equals("0"))
        {
            mm = mm.substring(1);
        }
    }

    /**
     * 请求我的资产，用于赎回
     *
     * @param fund
     */
    public void sendRedemption(Fund fund)
    {
        // The fund is stored so that the response handler can match its fund code.
        mFund = fund;
        String ID = FundApp.mUser.getID();
        String key = FundApp.mUser.getKey();
        String uid = FundApp.mUser.getUID();
        String time = TimeManager.getTimeForFund();
        // p1 is the MD5 of "key|time|uid", and p2 is the MD5 of uid alone.
        String p1 = MD5.toMD5(key + "|" + time + "|" + uid);

        SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("type", "my");
        params.put("p0", ID);
        params.put("p1", p1);
        params.put("p2", MD5.toMD5(uid));
        params.put("uid", uid);
        request.postParams = PostPamams.getParams(params);
        // msg_id 10006 routes the response to httpCompletedRedemption.
        request.msg_id = 10006;
        this.autoHash.put("0", request);
        // Created here if needed, because onPause may have nulled it.
        if (mHttpHandler == null)
            mHttpHandler = new HttpHandler(this);
        mHttpHandler.sendRequest(request);
        startProgress();
    }

    /**
     * 处理赎回
     *
     * @param content
     */
    private void httpCompletedRedemption(String content)
    {
        closeProgress();
        try
        {
            JSONObject obj = new JSONObject(content);
            // Success is recognised only by this exact desc text; any other desc is shown to the
            // user as a dialog.
            if (obj.getString("desc").equals("我的资产获取成功"))
            {
                JSONArray bankInfo = obj.getJSONObject("myAsserts").getJSONArray("bankInfo");
                int count = bankInfo.length();
                String bankName[] = new String[count];
                // One asset list per bank card, built in parallel with bankName.
                ArrayList<AssetsData> dataList[] = new ArrayList[count];
                for (int i = 0; i < count; i++)
                {
                    // Bank label in the form name【card number】.
                    bankName[i] = bankInfo.getJSONObject(i).getString("bankName") + "【"
                            + bankInfo.getJSONObject(i).getString("bankCardNo") + "】";
                    JSONArray fundList = bankInfo.getJSONObject(i).getJSONArray("fundList");
                    dataList[i] = new ArrayList<AssetsData>();
                    for (int j = 0; j < fundList.length(); j++)
                    {
                        JSONObject asset = fundList.getJSONObject(j);
                        AssetsData data = new AssetsData(asset);
                        dataList[i].add(data);
                        // The first holding whose fund code matches decides the outcome. If method
                        // is not "true", a dialog is shown; otherwise the redemption screen opens
                        // with this bank label and asset. Either way, the remaining banks are not
                        // parsed.
                        if (mFund != null && asset.getString("fundCode").equals(mFund.getmFundCode()))
                        {
                            if (!asset.getString("method").equals("true"))
                            {
                                Toaster.showDialog(this, "该支基金不可赎回");
                                return;
                            }
                            Intent intent = new Intent(this, FundRedemptionNextActivity.class);
                            intent.putExtra("bankName", bankName[i]);
                            intent.putExtra("assetsData", data);
                            startActivity(intent);
                            setGoBack();
                            return;
                        }
                    }
                }
                // Reached only when no bank lists this fund.
                Toaster.showDialog(this, "您未持有该支基金");
            }
            else
            {
                Toaster.showDialog(this, obj.getString("desc"));
            }
        } catch (JSONException e)
        {
            // Malformed JSON is only logged; the user sees nothing.
            e.printStackTrace();
        }

    }

    /**
     * Sends users who are not logged in to LoginActivity, carrying the real target under
     * KEY_TARGET. Called from this activity with FundRedemptionActivity, isReturn is false,
     * because the classes differ.
     */
    public static void startActivity(Context context, Class<?> targetActivity, Fund fund)
    {
        Class<?> target;
        if (LoginActivity.bHasLogined)
        {
            target = targetActivity;
        }
        else
        {
            target = LoginActivity.class;
        }
        boolean isReturn = context.getClass() == targetActivity;
        Intent intent = new Intent(context, target).putExtra(KEY_FUND, fund).putExtra(KEY_TARGET, targetActivity)
                .putExtra(KEY_RETURN, isReturn);
        context.startActivity(intent);
    }

    View.OnClickListener buyClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // The parent records the go-back entry before either trade path starts.
            mParent.setGoBack();
            if (v.getId() == R.id.ui_pricebar_btn_buy)
            {
                // Both login states take the same path, through TradeLauncher.
                if (LoginActivity.bHasLogined)
                {
                    TradeLauncher.startActivity(FundNetWorthEstimateActivity.this, FundPurchaseActivity.class, mFund);
                }
                else
                {

                    TradeLauncher.startActivity(FundNetWorthEstimateActivity.this, FundPurchaseActivity.class, mFund);
                }
            }
            else if (v.getId() == R.id.ui_pricebar_btn_redeem)
            {
                // A logged-in user first fetches assets to find the holding; otherwise the login
                // screen opens with the redemption target.
                if (LoginActivity.bHasLogined)
                {
                    sendRedemption(mFund);

                }
                else
                {
                    FundNetWorthEstimateActivity.startActivity(FundNetWorthEstimateActivity.this,
                            FundRedemptionActivity.class, mFund);
                }

            }
        }

    };

    /**
     * Device model string; on that model getScreemHeight subtracts 100 px.
     */
    private final String CELL_NO = "M040";

    /**
     * Formats to four decimals with at least one integer digit: "1.5" gives "1.5000", and
     * "1.23456" gives "1.2346".
     */
    private String subResult(String result)
    {
        DecimalFormat decfmt = new DecimalFormat("##0.0000");
        return decfmt.format(Float.parseFloat(result));
    }

    /**
     * Pushes a "back2" entry naming FundDetailActivityGroup onto FundApp.GoBack, so back
     * navigation returns to the group.
     */
    public void setGoBack()
    {
        Bundle bundle = new Bundle();
        bundle.putString("back2", FundDetailActivityGroup.class.getName());
        FundApp.GoBack.push(bundle);
    }

    /**
     * The saved height leaves out the alert text height and uses 8 px of padding, so it can differ
     * from the height set in onResume.
     */
    protected void onSaveInstanceState(Bundle outState)
    {
        int otherHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23f,
                getResources().getDisplayMetrics())
                + getResources().getDimensionPixelSize(R.dimen.titlebar_height)
                + getResources().getDimensionPixelSize(R.dimen.pricebar_height)
                + getResources().getDimensionPixelSize(R.dimen.bottominfo_height)
                + getResources().getDimensionPixelSize(R.dimen.fund_paintview_margin_top)
                + getResources().getDimensionPixelSize(R.dimen.bottommenu_height) + 8;
        outState.putInt("height", getScreemHeight() - otherHeight);
        outState.putInt("width", getScreemWidth());

        super.onSaveInstanceState(outState);
    }

    /**
     * Applies the saved size to the chart and repaints it through the handler.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        closeProgress();
        Log
                .i("fundnetworth>>>>>>h w", "WIDTH>" + savedInstanceState.getInt("width") + "     MINUTE_REAL_HEITHT>"
                        + savedInstanceState.getInt("height"));
        minuteView.setViewHeight(savedInstanceState.getInt("height"));
        minuteView.setViewWidth(savedInstanceState.getInt("width"));
        mHandler.sendEmptyMessage(INVALIDATE);
    }

    private int getScreemHeight()
    {

        Display display = getWindowManager().getDefaultDisplay();

        // Uses the full display height except on the CELL_NO model, which loses 100 px.
        return Build.MODEL.equals(CELL_NO) ? display.getHeight() - 100 : display.getHeight();

    }

    private int getScreemWidth()
    {

        Display display = getWindowManager().getDefaultDisplay();

        return display.getWidth();

    }

    /**
     * Applies the view changes that other methods post as message codes, including those posted
     * from the refresh thread.
     */
    @Override
    public void obtainMsg(Message msg)
    {
        switch (msg.what)
        {
            case CLOSE_PROGRESS:
                pb.setVisibility(View.GONE);
                break;
            case OPEN_PROGRESS:
                pb.setVisibility(View.VISIBLE);
                break;
            case TEXT_MODIFY:
                Bundle bundle = msg.getData();
                String beforeString = bundle.getString("before");
                String afterString = bundle.getString("after");
                // Shows the "before" text followed by "(after)" in red; for example "1.0" and "2%"
                // render as 1.0(2%).
                mPriceBar.getNetWorthTextView().setText(
                        Html.fromHtml(beforeString + "<font color=red>" + "(" + afterString + ")" + "</font>"));
                break;
            case INVALIDATE:
                minuteView.paint();
                minuteView.invalidate();
                break;
            case INVALIDATE_TIPS:
                // Draws a fixed no-estimate message in place of the chart.
                minuteView.paint("本基金暂无净值估算");
                minuteView.invalidate();
                break;
        }

    }
}
