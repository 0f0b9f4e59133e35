/*
 * Shows the user's watchlist funds in a sortable, paged table split into four tabs: open-end,
 * money-market, wealth-management and closed-end funds. A static list of four type items, indexed
 * by mTopMenuSelect, supplies each tab's headers, sort fields, request building and response
 * parsing. A list load runs from send through sendRequest, which builds a request from the current
 * sort and from the paging window held in fundNetWorthList. httpCompleted parses the reply into
 * that list, and reflashStockInfoListHandler then copies the rows into the table and refreshes the
 * hints. Account sync and holdings import run through SyncSelfFundManager and report back through
 * obtainMsg; a separate redemption lookup shares the same HTTP handler.
 */
package com.elveza.android.fund.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.FundRedemptionNextActivity;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.activity.fundtrade.util.AssetsData;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.activity.listutil.BaseTypeItem;
import com.elveza.android.fund.activity.listutil.CurrencyFundTypeItem;
import com.elveza.android.fund.activity.listutil.FinancialServiceTypeItem;
import com.elveza.android.fund.activity.listutil.OpenFundTypeItem;
import com.elveza.android.fund.activity.listutil.TraditionalCloseEndFundTypeItem;
import com.elveza.android.fund.adapter.FundAdapter;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.FundNetWorth;
import com.elveza.android.fund.bean.listbean.FundNetWorthList;
import com.elveza.android.fund.bean.listbean.FundThrowList;
import com.elveza.android.fund.data.manager.StockManager;
import com.elveza.android.fund.data.manager.SyncSelfFundManager;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.Interface.BaseInterface.LeftButtonClickable;
import com.elveza.android.fund.ui.NavigateBarNoAnim;
import com.elveza.android.fund.ui.bottommenu.BottomInfo;
import com.elveza.android.fund.ui.table.FeelEndScrollView;
import com.elveza.android.fund.ui.table.TableView;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.ui.utils.Utils;
import com.elveza.android.fund.util.ConstSP;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.TextFileOperation;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.network.util.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自选基金
 */
public class FundSelfSelectedActivity extends RequestBaseActivity implements LeftButtonClickable, GoBackable,
        HandlerInterface {
    public static final String TAG = FundSelfSelectedActivity.class.getName();

    /**
     * Holds only the most recently sent request, under the fixed key "0". acceptResponse compares
     * incoming requests against it, and both sendRequest and sendRedemption overwrite it, so the
     * last request sent is the only one it matches.
     */
    private Hashtable<String, RequestInterface> autoHash = new Hashtable<String, RequestInterface>();

    /**
     * Intent extra key set to true when the trading login page is opened from importFunds.
     */
    public static final String IMPORTSELFUND = "importselffund";

    /**
     * Message codes read by obtainMsg when SyncSelfFundManager reports through mHandler;
     * MSG_SYNC_ERROR (0) and the two network codes below belong to the same set.
     */
    public static final int MSG_SYNC_SUCCESS = 1, MSG_IMPORT_ERROR = 2,
            MSG_IMPORT_SUCCESS = 3;
    public static final int MSG_SYNC_ERROR = 0;

    /**
     * Tab labels. Their order must match the order in which the static block adds items, because
     * mTopMenuSelect indexes both. The length (4) sizes the nav bar and the initial header arrays.
     */
    private static String[] TOPMENUTEXT = {"开放", "货币", "理财", "封闭"};

    public static final int MSG_NO_NETWORK = 66;
    public static final int MSG_OVER_TIME = 88;

    /**
     * Index of the current tab, 0 to 3. It also becomes the msg_id of list requests.
     */
    private byte mTopMenuSelect = 0;
    private byte mSortIndex;
    /**
     * 0 means descending (down arrow shown), 1 means ascending (up arrow); passed to the item's
     * request builder along with mSortText.
     */
    private byte mSortType;
    /**
     * Static, so it is filled once when the class loads and shared by every instance;
     * initFreeStock replaces each item's fund list on every reload.
     */
    private static ArrayList<BaseTypeItem> items = new ArrayList<BaseTypeItem>();

    /**
     * Rows currently handed to the table; reassigned from fundNetWorthList each time a list
     * response is handled.
     */
    private List<FundNetWorth> mStockFundThrowList = new ArrayList<FundNetWorth>();
    /**
     * These four per-header arrays start at the tab count but are rebuilt by initSortBar to match
     * the current tab's number of header columns.
     */
    private LinearLayout[] mSortHeaderLayout = new LinearLayout[TOPMENUTEXT.length];// 排序头
    /**
     * Page size applied to fundNetWorthList after every reset, so a watchlist shorter than this is
     * requested in a single page.
     */
    private int requestCountSF = 10000;

    private TableView mTableView;
    private TextView[] mHeaderView = new TextView[TOPMENUTEXT.length];
    private ImageView[] mSortArrow = new ImageView[TOPMENUTEXT.length];
    private boolean[] mSortPressed = new boolean[TOPMENUTEXT.length];
    private GTitleBar mTitleBar;
    private FundAdapter mFundAdapter;
    private FundNetWorthList fundNetWorthList = new FundNetWorthList();
    /**
     * Server sort field for the pressed column; an empty string means no column is sorted.
     */
    private String mSortText = "";
    private SpecialRequest mSpecialRequest;
    Vector<String[]> myStock = null;

    private RefreshCastReceiver mRefreshCastReceiver;
    private PosChange poschange = new PosChange();

    private String SourceFreeStock = "";
    private Button btnImportFunds, btnSyncFunds;
    private TextView tvLoginStatusOutside, tvLoginStatusInside;
    private ImageView imageview_hint;
    private RelativeLayout rlSelfFundHint;
    BottomInfo bottomInfo;
    /**
     * True while an account sync is in progress; the list handler leaves the progress indicator
     * open while it is set, and every sync outcome in obtainMsg clears it.
     */
    private boolean isShouldSync = false;

    private NavigateBarNoAnim navbar;

    private MyHandlerManager.MyHandler mHandler;

    static {
        // The activity type is set before the items are constructed. In each item's sort-field
        // array an empty string marks a column that cannot be sorted, such as the operation
        // column. The string passed to setType identifies the fund category to the item.
        BaseTypeItem.setActivityType(BaseTypeItem.FundListType.TYPE_SELFFUND);
        OpenFundTypeItem itemO = new OpenFundTypeItem();
        itemO.setTypeName(TOPMENUTEXT[0]);
        itemO.setSortText(new String[] {"最新净值", "日涨幅", "操作"});
        itemO.setSortField(new String[] {"dwjz", "zdf", "", ""});
        itemO.setType("1");
        items.add(itemO);

        CurrencyFundTypeItem itemC = new CurrencyFundTypeItem();
        itemC.setTypeName(TOPMENUTEXT[1]);
        itemC.setSortText(new String[] {"万份收益", "七日年化", "操作"});
        itemC.setSortField(new String[] {"dwjz", "ljjz", "", ""});
        itemC.setType("10");
        items.add(itemC);

        FinancialServiceTypeItem itemF = new FinancialServiceTypeItem();
        itemF.setTypeName(TOPMENUTEXT[2]);
        itemF.setSortText(new String[] {"万份收益", "七日年化", "下一开放日", "操作"});
        itemF.setSortField(new String[] {"dwjz", "ljjz", "", ""});
        itemF.setType("11");
        items.add(itemF);

        TraditionalCloseEndFundTypeItem itemE = new TraditionalCloseEndFundTypeItem();
        itemE.setTypeName(TOPMENUTEXT[3]);
        itemE.setSortText(new String[] {"最新净值", "日涨幅", "市价", "折价率"});
        itemE.setSortField(new String[] {"dwjz", "zdf", "sj", "zjl"});
        itemE.setType("21");
        items.add(itemE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler is obtained before init so that a sync started here can post back to it. A
        // sync starts only when the pass flag shows an account login. firstRequest runs last,
        // after init has bound every view it uses.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fundselfselected);
        mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
        BaseTypeItem.setActivityType(BaseTypeItem.FundListType.TYPE_SELFFUND);

        init();

        if (FundApp.mPassFlag) {
            isShouldSync = true;
            SyncSelfFundManager.getInstance(FundSelfSelectedActivity.this).syncFund(mHandler);
        }
        registerFreshReceiver();
        firstRequest();
    }

    @Override
    protected GTitleBar getTitleBar() {
        return this.mTitleBar;
    }

    private void init() {
        // Must run again after every setContentView because it re-finds every view. StockManager
        // is initialised first, and then each tab item takes its fund list from FundApp.
        initTitleBar();
        initFreeStockFromTxt();
        initFreeStock();
        bottomInfo = (BottomInfo) findViewById(R.id.bottominfo);

        rlSelfFundHint = (RelativeLayout) findViewById(R.id.rlSelfFundHint);
        imageview_hint = (ImageView) findViewById(R.id.imageview_hint);
        imageview_hint.setOnClickListener(listenerForHint);

        btnImportFunds = (Button) findViewById(R.id.btnImportFunds);
        btnSyncFunds = (Button) findViewById(R.id.btnSyncFunds);
        tvLoginStatusOutside = (TextView) findViewById(R.id.tvLoginStatusOutside);
        tvLoginStatusInside = (TextView) findViewById(R.id.tvLoginStatusInside);
        initTableView();
        initNavButtons();
    }

    private void initNavButtons() {
        // One button per tab label; the highlighted button follows mTopMenuSelect, which survives
        // a layout rebuild.
        navbar = (NavigateBarNoAnim) this.findViewById(R.id.navbar);
        navbar.setButtonCount(TOPMENUTEXT.length);
        navbar.setButtonText(TOPMENUTEXT);
        navbar.setOnNavigateClickedListener(mNavClickListener);
        navbar.setClickedButton(mTopMenuSelect);
    }

    private NavigateBarNoAnim.OnNavigateClickListener mNavClickListener = new NavigateBarNoAnim.OnNavigateClickListener() {

        @Override
        public void onNavigateClicked(int index) {
            // Clicking the tab already shown does nothing. Otherwise the layout is inflated again
            // and init rebinds the views before onTopMenuClicked, so initSortBar finds the new
            // tab's header views.
            if (mTopMenuSelect != (byte) index) {
                mTopMenuSelect = (byte) index;
                setContentView(R.layout.activity_fundselfselected);
                init();
                judgeWhetherShowHint();
                onTopMenuClicked((byte) index);
            }
        }
    };

    /** 进入添加自选基金页面 */
    View.OnClickListener listenerForHint = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // setGoBack pushes this page onto the back stack so that leaving the search page
            // returns here; rows on that page are opened as not clickable.
            Intent i = new Intent(FundSelfSelectedActivity.this, GubaStockQuery.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isItemClickable", false);
            bundle.putString("titleName", "添加自选基金");
            i.putExtras(bundle);
            setGoBack();
            startActivity(i);
        }
    };

    private Handler reflashStockInfoListHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            // Runs on the thread that created the activity. It first copies the parsed rows for
            // the current tab, then marks those already in the watchlist and updates the edge
            // progress bars.
            mStockFundThrowList = fundNetWorthList.getList(mTopMenuSelect);

            setSelfStock();
            setEndProgressBar();

            // The first argument is true when the loaded window starts somewhere other than the
            // rows already shown. For example, a start of 40 and a request position of 20 means
            // the earlier rows were fetched. The start is then set to the request position so the
            // next reply is compared against this window.
            mTableView.notifyDataSetChanged(
                    fundNetWorthList.getItemStartPosition() != fundNetWorthList.getRequestPosition(), null, mStockFundThrowList);

            fundNetWorthList.setItemStartPosition(fundNetWorthList.getRequestPosition());

            // 如果没有同步，关掉进度条
            if (!isShouldSync) {
                closeProgress();
            }
            super.handleMessage(msg);

            judgeWhetherShowHint();
        };
    };

    /* 排序头点击处理 */
    View.OnClickListener sortHeaderClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int len = mSortHeaderLayout.length;
            for (int i = 0; i < len; i++) {
                if (mSortHeaderLayout[i].equals(v)) {
                    resetList();
                    // The first click on a column sorts it descending. Each further click on the
                    // same column flips between ascending and descending and sends a fresh
                    // request.
                    if (!mSortPressed[i]) {
                        mSortText = items.get(mTopMenuSelect).getSortField()[i];
                        mSortIndex = (byte) i;
                        mSortPressed[i] = true;
                        mSortArrow[i].setBackgroundResource(R.drawable.sortdownarrow);
                        mSortArrow[i].setVisibility(View.VISIBLE);
                        mSortType = 0;
                        send();
                    } else {
                        if (mSortType == 0) {
                            mSortType = 1;
                            mSortArrow[i].setBackgroundResource(R.drawable.sortuparrow);
                        } else {
                            mSortType = 0;
                            mSortArrow[i].setBackgroundResource(R.drawable.sortdownarrow);
                        }
                        send();
                    }
                } else if (mSortPressed[i]) {
                    mSortPressed[i] = false;
                    mSortArrow[i].setVisibility(View.GONE);
                }
            }
        }
    };

    AdapterView.OnItemClickListener mBottomMenuListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        }
    };

    private void initFreeStock() {
        // Indexes 0 to 3 must match the item order built in the static block.
        items.get(0).setMyFund(FundApp.getFundAppInstance().getSelfStockTypeOpen());
        items.get(1).setMyFund(FundApp.getFundAppInstance().getSelfStockTypeCurrency());
        items.get(2).setMyFund(FundApp.getFundAppInstance().getSelfStockTypeFinancialService());
        items.get(3).setMyFund(FundApp.getFundAppInstance().getSelfStockTypeCloseEnd());
    }

    private void initFreeStockFromTxt() {
        StockManager.getInstance().setContext(this).initFreeStock(FundApp.mPassFlag);
    }

    private void initTitleBar() {
        mTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
        TitleFactory.setTitlebar(this, mTitleBar, 10, "自选基金");
        // The manage page returns with request code 0, which onActivityResult handles by
        // rebuilding the layout and reloading the list. The second-to-right button reloads through
        // firstRequest.
        mTitleBar.setCustomRightButton(0, "管理", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setGoBack();
                Intent intent = new Intent(FundSelfSelectedActivity.this, FundSelfSelectFundManagerActivity.class);

                startActivityForResult(intent, 0);
            }
        });
        mTitleBar.setProgressBarInTitle();
        mTitleBar.setRightButtonVisibility(View.VISIBLE);
        mTitleBar.setSecondToRightButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                firstRequest();
            }
        });
    }

    @Override
    protected void send() {
        // A tab with a null or empty fund list sends nothing, which leaves the table empty while
        // judgeWhetherShowHint shows the add-fund hint instead.
        if (items.get(mTopMenuSelect).getMyFund() != null && items.get(mTopMenuSelect).getMyFund().size() > 0) {
            sendFreeFund();
        }
    }

    private void sendFreeFund() {
        // The base send is called only when the table is not at one of its ends; the list request
        // itself is sent in both cases.
        if (!mTableView.isOnEnd()) {
            super.send();
        }
        sendRequest();
    }

    private void sendRequest() {
        // The paging window comes from fundNetWorthList, which onReachEnd or the reset paths set
        // before calling send.
        int requestpos = fundNetWorthList.getRequestPosition();
        int requestcnt = fundNetWorthList.getRequestCount();
        mSpecialRequest = items.get(mTopMenuSelect).getSpecialRequest(mSortText, mSortType, requestpos, requestcnt);
        if (mHttpHandler == null) {
            mHttpHandler = new HttpHandler(this);
        }
        // The tab index goes into msg_id, so httpCompleted routes the reply to the default list
        // branch rather than to the redemption id 10006.
        mSpecialRequest.msg_id = mTopMenuSelect;

        // Stored before sending, so acceptResponse matches this request and no longer matches any
        // earlier one.
        setAutoRequest(mSpecialRequest);
        mHttpHandler.sendRequest(mSpecialRequest);
    }

    private void registerFreshReceiver() {
        mRefreshCastReceiver = new RefreshCastReceiver();
        // A "RECEIVE_REFRESH" broadcast re-sends the current tab's request; the receiver is
        // unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("RECEIVE_REFRESH");
        registerReceiver(mRefreshCastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bottomInfo.onResume();
        judgeWhetherShowHint();
    }

    public void onPause() {
        super.onPause();
        bottomInfo.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mRefreshCastReceiver);
        super.onDestroy();
    }

    @Override
    protected void httpCompleted(ResponseInterface resp) throws Exception {
        if (resp instanceof SpecialResponse) {
            SpecialResponse response = (SpecialResponse) resp;
            // 10006 is the msg_id set by sendRedemption. Every other id is a list reply, and it is
            // parsed with the item of the tab selected when the reply arrives.
            switch (response.msg_id) {
                case 10006:
                    httpCompletedRedemption(((SpecialResponse) resp).content);
                    break;
                default:
                    fundNetWorthList.reset();
                    items.get(mTopMenuSelect).getFund(resp, fundNetWorthList);
                    // Parsing happens here, while the table update is posted to
                    // reflashStockInfoListHandler.
                    reflashStockInfoListHandler.sendEmptyMessage(0);
                    break;
            }
        }
    }

    public class RefreshCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            FundSelfSelectedActivity.this.send();
        }
    }

    private void failPgs(String desc, int msgId) {
    }

    private void cancelProgressDialog() {
        closeProgress();
    };

    @Override
    public void exception(Exception ex, HttpHandler handler) {
        // Connection errors get the shared CONNECTION_FAILED text; every other failure shows the
        // exception's own message.
        if (isConnectionException(ex))
            failProgress(CONNECTION_FAILED);
        else
            failProgress(ex.getMessage());
    }

    @Override
    public boolean acceptResponse(RequestInterface request) {
        return autoHash.get("0").equals(request);
    }

    public void setAutoRequest(RequestInterface request) {
        autoHash.put("0", request);
    }

    @Override
    protected void initView() {
    }

    private void initTableView() {
        mTableView = (TableView) findViewById(R.id.tableview);

        // 计算左侧基金名称列合适宽度
        Paint paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rankinglistrow_text_size_middle));
        mTableView.setLeftPartWidth((int) paint.measureText("国国国国国国国国") + Utils.dip2px(this, 10));

        mTableView.setSortBarHeight(getResources().getDimensionPixelSize(R.dimen.sortheader_height_2));
        mTableView.setLeftHeader(R.layout.left_sortheader_type_self);
        mTableView.setRightHeader(items.get(mTopMenuSelect).getRightHeader());
        // The table caches as many rows as the list requests per page.
        mTableView.setCacheDataCount(fundNetWorthList.getRequestCount());

        mTableView.setOnPositionChangeListener(poschange);

        mTableView.setOnTableItemClickListener(new TableView.OnTableItemClickListener() {
            @Override
            public void onItemClick(boolean isTopRow, AdapterView<?> parent, View view, int position, long id) {
                // Rows that are closed-end funds open nothing. Other rows open the detail page
                // with the code, name, type and watchlist flag, using request code 1, which
                // reloads this page on return.
                if (!mStockFundThrowList.get(position).JudgeIfIsCloseEndFund(FundSelfSelectedActivity.this)) {
                    Fund fund = new Fund();
                    setGoBack();
                    Intent intent = new Intent(FundSelfSelectedActivity.this, FundDetailActivityGroup.class);
                    Bundle bundle = new Bundle();
                    fund.setmFundCode(mStockFundThrowList.get(position).getmFundCode());
                    fund.setmFundName(mStockFundThrowList.get(position).getmFundName());
                    fund.setmFundType(mStockFundThrowList.get(position).getmType());
                    fund.setmIsAdd(mStockFundThrowList.get(position).isAdded);
                    bundle.putSerializable("fund", fund);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            }
        });

        mTableView.setOnReachEndListener(new FeelEndScrollView.OnReachEndListener() {

            @Override
            public void onReachEnd(int whichEnd) {
                // whichEnd 0 is the top edge. If the window already starts at row 0 there is
                // nothing to load. Otherwise the request starts CACHE_DATA_COUNT rows earlier and
                // asks for twice that many rows. With a count of 20 and a start of 40, it requests
                // rows 20 to 59.
                if (whichEnd == 0) {
                    if (fundNetWorthList.getItemStartPosition() <= 0)
                        return;
                    fundNetWorthList.setRequestPosition(fundNetWorthList.getItemStartPosition() - FundThrowList.CACHE_DATA_COUNT);
                    // 保持缓冲
                    fundNetWorthList.setRequestCount(FundThrowList.CACHE_DATA_COUNT << 1);
                    send();
                } else if (whichEnd == 1) {
                    if (fundNetWorthList.getItemStartPosition() + mStockFundThrowList.size() >= fundNetWorthList.getTotalCount())
                        return;
                    fundNetWorthList.setRequestPosition(fundNetWorthList.getItemStartPosition() + mStockFundThrowList.size()
                            - FundThrowList.CACHE_DATA_COUNT);
                    // 保持缓冲
                    fundNetWorthList.setRequestCount(FundThrowList.CACHE_DATA_COUNT << 1);
                    send();
                }
            }
        });

        mTableView.post(new Runnable() {
            @Override
            public void run() {
                int measuredWidth = mTableView.getRightPartWidth();
                // Scales the right part by header count over three. For example, a measured width
                // of 600 with four headers gives 800, so the extra column scrolls horizontally;
                // three headers keep 600.
                int actualwidth = (int) (measuredWidth * items.get(mTopMenuSelect).getSortText().length / 3.0);
                mTableView.setRightPartActualWidth(actualwidth);
                mTableView.notifyDataSetChanged(false, null, mStockFundThrowList);
            }
        });

        // Built with the first tab's item; initSortBar replaces it with an adapter for the
        // selected tab.
        mFundAdapter = new FundAdapter(this, null, mStockFundThrowList, items.get(0));
        mTableView.setTableAdapter(mFundAdapter);
    }

    @Override
    protected void getIntentData() {
    }

    @Override
    protected void setIntentData() {
    }

    private void onTopMenuClicked(byte index) {
        // Clears the sort and paging state before initSortBar and send. The total is taken from
        // the new tab's fund list, which must be non-null here.
        mSortText = "";
        mStockFundThrowList.clear();
        fundNetWorthList = new FundNetWorthList();
        fundNetWorthList.setRequestCount(requestCountSF);
        fundNetWorthList.setTotalCount(items.get(index).getMyFund().size());

        initSortBar();
        send();
    }

    private void resetList() {
        // New list objects rather than cleared ones, so the table is given a fresh empty list
        // before the sorted reload.
        mStockFundThrowList = new ArrayList<FundNetWorth>();
        fundNetWorthList = new FundNetWorthList();
        fundNetWorthList.setRequestCount(requestCountSF);
        setEndProgressBar();

        mTableView.notifyDataSetChanged(false, null, mStockFundThrowList);
    }

    private void setEndProgressBar() {
        int topVisible = View.GONE;
        int bottomVisible = View.GONE;
        // The top spinner shows when the window does not start at row 0. The bottom spinner shows
        // when rows exist past the window. For example, position 0 with 30 rows shown of 30 total
        // hides both.
        if (fundNetWorthList.getRequestPosition() > 0)
            topVisible = View.VISIBLE;

        if (fundNetWorthList.getRequestPosition() + mStockFundThrowList.size() < fundNetWorthList.getTotalCount())
            bottomVisible = View.VISIBLE;

        mTableView.setTopProgressBarVisibility(topVisible);
        mTableView.setBottomProgressBarVisibility(bottomVisible);
    }

    @Override
    public void setGoBack() {
        // Records this class name on the app-wide GoBack stack; it is called before each page this
        // activity opens so back navigation can return here.
        Bundle bundle = new Bundle();
        bundle.putString("back2", this.getClass().getName());
        FundApp.GoBack.push(bundle);
    }

    @Override
    public void onLeftButtonClick() {
        // The title bar's left button uses the same GoBack stack as the hardware back key.
        FundApp.GoBack.goBack(this);
    }

    /**
     * 设定排序头文字
     */
    private void initSortBar() {
        // A new adapter is bound to the current tab's item, which also becomes the adapter's
        // per-row view callback. The right header and its scroll width come from that item.
        mFundAdapter = new FundAdapter(this, null, mStockFundThrowList, items.get(mTopMenuSelect));
        mTableView.setTableAdapter(mFundAdapter);

        mTableView.setRightHeader(items.get(mTopMenuSelect).getRightHeader());

        mTableView.setRightPartActualWidth(items.get(mTopMenuSelect).getRightActualWidth(mTableView.getRightPartWidth()));

        mTableView.notifyDataSetChanged(false, null, mStockFundThrowList);

        mFundAdapter.setGetViewCallBack(items.get(mTopMenuSelect));

        int[] headerLayoutIDs = items.get(mTopMenuSelect).getHeaderLayoutIDs();
        int[] headViewIDs = items.get(mTopMenuSelect).getHeadViewIDs();
        int[] sortArrowIDs = items.get(mTopMenuSelect).getSortArrowIDs();
        // The arrays are sized by this tab's header layout count. Each header is looked up through
        // ids from the item, and only columns with a non-empty sort field get the click handler.
        mSortHeaderLayout = new LinearLayout[headerLayoutIDs.length];
        mHeaderView = new TextView[headerLayoutIDs.length];
        mSortArrow = new ImageView[headerLayoutIDs.length];
        mSortPressed = new boolean[headerLayoutIDs.length];

        int len = headerLayoutIDs.length;
        for (int i = 0; i < len; i++) {
            mSortHeaderLayout[i] = (LinearLayout) findViewById(headerLayoutIDs[i]);
            mHeaderView[i] = (TextView) findViewById(headViewIDs[i]);

            mSortArrow[i] = (ImageView) findViewById(sortArrowIDs[i]);
            if (!items.get(mTopMenuSelect).getSortField()[i].equals(""))
                mSortHeaderLayout[i].setOnClickListener(sortHeaderClickHandler);
            mSortArrow[i].setVisibility(View.GONE);
            mSortPressed[i] = false;
            mHeaderView[i].setText(items.get(mTopMenuSelect).getSortText()[i]);
        }

        // Every header starts unpressed and descending, so the first click on any column sorts it
        // descending.
        mSortType = 0;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any progress indicator is closed first, including the one importFunds opened before
        // sending the user to log in.
        cancelProgressDialog();
        // 登录页面返回
        if (requestCode == 2) {
            if (LoginActivity.bHasLogined && !Functions.isNull(FundApp.mUser.getUID())) {
                startProgress();
                SyncSelfFundManager.getInstance(FundSelfSelectedActivity.this).importFund(mHandler);
            }
        } else {
            // Any other request code is a return from the manage page, a fund detail page or the
            // account login. The layout is rebuilt and the list reloaded so watchlist changes
            // appear.
            setContentView(R.layout.activity_fundselfselected);
            init();
            firstRequest();
        }
    }

    private void firstRequest() {
        // Each tab item takes its fund list before initSortBar builds the adapter for the current
        // tab. Paging is then reset, with the start equal to the request position, so the first
        // reply is not treated as a moved window.
        initFreeStock();
        initSortBar();
        mSortText = "";
        mStockFundThrowList.clear();
        fundNetWorthList = new FundNetWorthList();
        fundNetWorthList.setRequestCount(requestCountSF);
        int size = items.get(mTopMenuSelect).getMyFund().size();
        fundNetWorthList.setTotalCount(size);
        fundNetWorthList.setItemStartPosition(fundNetWorthList.getRequestPosition());
        mFundAdapter.notifyDataSetChanged();
        // Any previous HTTP handler is stopped and replaced, so requests still in flight from
        // before the reload go through the stopped handler.
        if (mHttpHandler != null)
            mHttpHandler.stop();
        mHttpHandler = new HttpHandler(this, 1000);
        send();
    }

    private Fund mFund;

    /**
     * Remembers the fund to look for in the holdings reply. p1 is the MD5 of key, time and user id
     * joined with "|", and p2 is the MD5 of the user id. The request is stored under "0" so
     * acceptResponse matches it, and its msg_id of 10006 routes the reply to
     * httpCompletedRedemption.
     */
    public void sendRedemption(Fund fund) {
        mFund = fund;
        String id = FundApp.mUser.getID();
        String key = FundApp.mUser.getKey();
        String uId = FundApp.mUser.getUID();
        String time = TimeManager.getTimeForFund();
        String p1 = MD5.toMD5(key + "|" + time + "|" + uId);

        SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        hashtable.put("type", "my");
        hashtable.put("p0", id);
        hashtable.put("p1", p1);
        hashtable.put("p2", MD5.toMD5(uId));
        hashtable.put("uid", uId);
        request.postParams = PostPamams.getParams(hashtable);
        request.msg_id = 10006;

        autoHash.put("0", request);
        mHttpHandler.sendRequest(request);

        startProgress();
    }

    private void httpCompletedRedemption(String result) {
        closeProgress();

        String bankName[];
        ArrayList<AssetsData>[] dataList;
        try {
            JSONObject object = new JSONObject(result);
            String desc = object.getString("desc");
            // Success is detected only by an exact match on the reply's desc text; any other desc
            // is shown to the user unchanged.
            if (desc.equals("我的资产获取成功")) {
                JSONArray array = object.getJSONObject("myAsserts").getJSONArray("bankInfo");
                int size = array.length();
                bankName = new String[size];
                dataList = new ArrayList[size];
                for (int i = 0; i < size; i++) {
                    // Each bank entry is labelled as the bank name followed by the card number in
                    // 【】 brackets; this label is passed to the redemption page.
                    bankName[i] =
                            array.getJSONObject(i).getString("bankName") + "【" + array.getJSONObject(i).getString("bankCardNo") + "】";
                    JSONArray array1 = array.getJSONObject(i).getJSONArray("fundList");
                    dataList[i] = new ArrayList<AssetsData>();
                    for (int j = 0; j < array1.length(); j++) {
                        JSONObject object2 = array1.getJSONObject(j);
                        AssetsData assetsData = new AssetsData(object2);
                        dataList[i].add(assetsData);
                        // The first holding whose code matches the remembered fund ends the scan.
                        // mFund is cleared so later replies do not match it again. A method value
                        // other than "true" means the fund cannot be sold. Otherwise the
                        // redemption page opens with that bank label and holding.
                        if (mFund != null && object2.getString("fundCode").equals(mFund.getmFundCode())) {
                            mFund = null;
                            String method = object2.getString("method");
                            if (!method.equals("true")) {
                                Toaster.showDialog(this, "该支基金不可卖出");
                                return;
                            }
                            Intent intent = new Intent(this, FundRedemptionNextActivity.class);
                            intent.putExtra("bankName", bankName[i]);
                            intent.putExtra("assetsData", assetsData);
                            startActivity(intent);
                            setGoBack();
                            return;
                        }
                    }
                }
                // Reached only when no bank's fund list holds the remembered fund.
                Toaster.showDialog(this, "您未持有该支基金");
                return;
            }
            Toaster.showDialog(this, desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For each watchlist entry, whose first element is the fund code, the first displayed row with
     * that code is marked as added, and the inner scan stops there.
     */
    protected void setSelfStock() {
        Vector<String[]> selfs = FundApp.getFundAppInstance().getSelfStockList();
        for (int i = 0; i < selfs.size(); i++) {
            for (int j = 0; j < mStockFundThrowList.size(); j++) {
                if (mStockFundThrowList.get(j).getmFundCode().equals(selfs.get(i)[0])) {
                    mStockFundThrowList.get(j).isAdded = true;
                    break;
                }
            }
        }

    }

    /**
     * Shows a toast with the visible row range, 1-based, and the total. For example, a window
     * start of 20, a table position of 0 and 10 visible rows gives "21~30". A single toast is
     * reused, and it updates only when the first visible row changes.
     */
    private class PosChange implements TableView.OnPositionChangeListener {
        private Toast mToast;
        private int mPreviousFirstPosition = 0;

        public void resetPrePos() {
            mPreviousFirstPosition = 0;
        }

        @Override
        public void onChange(int startPosition, int visibleItemCount) {
            int startP = fundNetWorthList.getItemStartPosition();
            int firstVisiblePosition = startP + startPosition + 1;

            if (firstVisiblePosition != mPreviousFirstPosition) {
                mPreviousFirstPosition = firstVisiblePosition;
                int lastVisiblePosition = firstVisiblePosition + visibleItemCount - 1;
                String text =
                        "当前显示：" + firstVisiblePosition + "~" + lastVisiblePosition + " 总共：" + fundNetWorthList.getTotalCount();

                if (mToast == null) {
                    mToast = Toast.makeText(FundSelfSelectedActivity.this, text, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(text);
                }
                mToast.show();
            }
        }
    }

    private void showSelfstocklistLayout() {
        mTableView.setVisibility(View.VISIBLE);
        rlSelfFundHint.setVisibility(View.GONE);
    }

    private void hideSelfstocklistLayout() {
        mTableView.setVisibility(View.GONE);
        rlSelfFundHint.setVisibility(View.VISIBLE);
    }

    private void judgeWhetherShowHint() {

        // Shows the table when the current tab has funds and the add-fund hint otherwise, then
        // recomputes the login text and buttons.
        if (!hasNoFreeStock()) {
            showSelfstocklistLayout();
        } else {
            hideSelfstocklistLayout();
        }

        judegHowToShowSyncHint();
    }

    private boolean hasNoFreeStock() {
        Logger.d("mTopMenuSelect:" + mTopMenuSelect);
        // Treats a null fund list the same as an empty one.
        if (items.get(mTopMenuSelect).getMyFund() == null || items.get(mTopMenuSelect).getMyFund().size() == 0)
            return true;
        else
            return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the GoBack stack and is always consumed; other keys go to the
        // default handling.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FundApp.GoBack.goBack(this);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    protected void judegHowToShowSyncHint() {
        // With an account login, the hint shows the user name and the sync button stays hidden.
        // The import button appears only on an empty tab before any import. Without a login, an
        // empty tab shows the sync button, plus the import button if nothing was imported yet. Any
        // tab with funds hides both buttons.
        if (FundApp.mPassFlag) {// 同步成功后的显示
            if (hasImport()) {
                if (hasNoFreeStock()) {
                    showSyncHint(getSyncAndFundHint());
                    btnImportFunds.setVisibility(View.GONE);
                    btnSyncFunds.setVisibility(View.GONE);
                } else {
                    showSyncHint(getSyncAndFundHint());
                    btnImportFunds.setVisibility(View.GONE);
                    btnSyncFunds.setVisibility(View.GONE);
                }
            } else {
                if (hasNoFreeStock()) {
                    showSyncHint(getSyncHint());
                    btnImportFunds.setVisibility(View.VISIBLE);
                    btnSyncFunds.setVisibility(View.GONE);
                } else {
                    showSyncHint(getSyncHint());
                    btnImportFunds.setVisibility(View.GONE);
                    btnSyncFunds.setVisibility(View.GONE);
                }
            }
        } else {// 未同步成功后的显示
            if (hasImport()) {
                if (hasNoFreeStock()) {
                    showSyncHint(getNoSyncAndNoFundsHint());
                    btnImportFunds.setVisibility(View.GONE);
                    btnSyncFunds.setVisibility(View.VISIBLE);
                } else {
                    showSyncHint(getNoSyncAndFundsHint());
                    btnImportFunds.setVisibility(View.GONE);
                    btnSyncFunds.setVisibility(View.GONE);
                }
            } else {
                if (hasNoFreeStock()) {
                    showSyncHint(getNoSyncAndNoFundsHint());
                    btnImportFunds.setVisibility(View.VISIBLE);
                    btnSyncFunds.setVisibility(View.VISIBLE);
                } else {
                    showSyncHint(getNoSyncAndFundsHint());
                    btnImportFunds.setVisibility(View.GONE);
                    btnSyncFunds.setVisibility(View.GONE);
                }
            }
        }

    }

    protected void addFund(String newFund, String name, String type) {
        // The stored pair is the code and the name with a type prefix: "hb" gives the money-market
        // prefix, "lc" wealth-management and "fb" closed-end; any other type string falls back to
        // the open-end prefix.
        String[] temp = new String[2];
        temp[0] = newFund;
        if (type.equals("hb")) {
            temp[1] = FundApp.FUND_TYPE_CURRENCY + name;
        } else if (type.equals("lc")) {
            temp[1] = FundApp.FUND_TYPE_FINANCIALSERVICE + name;
        } else if (type.equals("fb")) {
            temp[1] = FundApp.FUND_TYPE_CLOSEENDFUND + name;
        } else {
            temp[1] = FundApp.FUND_TYPE_OPEN + name;
        }
        FundApp.getFundAppInstance().addToSelfStockList(temp);
    }

    private void saveFundToFile() {
        String fileName = null;
        // A different file is written depending on whether an account login is active, and the
        // write happens off the UI thread.
        if (FundApp.mPassFlag)
            fileName = "syncstock.txt";
        else
            fileName = "blog.txt";
        new Thread(new WriteToText(fileName)).start();
    }

    class WriteToText extends Thread {
        private String mFileName;

        public WriteToText(String fileName) {
            mFileName = fileName;
        }

        public void run() {
            try {
                sleep(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                // Locking on TextFileOperation.class keeps these writer threads from saving at the
                // same time; any failure while saving is ignored.
                synchronized (TextFileOperation.class) {
                    TextFileOperation.save(mFileName, getNeedWriteContent());
                }
            } catch (Exception e) {
            }
        }
    }

    private String getNeedWriteContent() {
        // Serialises every watchlist entry as "code,name;". For example, two entries give
        // "A,x;B,y;" with the type prefix kept in each name.
        StringBuffer tempS = new StringBuffer();
        for (int i = 0; i < FundApp.getFundAppInstance().getSelfStockSize(); i++) {
            tempS.append(FundApp.getFundAppInstance().getSelfStockList(i)[0] + ",");
            tempS.append(FundApp.getFundAppInstance().getSelfStockList(i)[1] + ";");
        }
        return tempS.toString();
    }

    public void importFunds(View view) {
        // Progress starts before the login check. If no trading login with a user id exists, the
        // login page opens with request code 2, and onActivityResult closes the progress and runs
        // the import only after a successful login.
        startProgress();
        if (LoginActivity.bHasLogined && !Functions.isNull(FundApp.mUser.getUID())) {
            SyncSelfFundManager.getInstance(FundSelfSelectedActivity.this).importFund(mHandler);
        } else {
            setGoBack();
            Intent intent = new Intent(FundSelfSelectedActivity.this, LoginActivity.class);
            intent.putExtra(IMPORTSELFUND, true);
            startActivityForResult(intent, 2);
        }
    }

    public void syncFunds(View view) {
        // Without an account login, the login page opens instead of syncing. Otherwise
        // isShouldSync is set so the list handler keeps the progress open until obtainMsg receives
        // the sync result.
        if (!FundApp.mPassFlag) {
            setGoBack();
            Intent intent = new Intent(FundSelfSelectedActivity.this, com.elveza.android.fundsync.activity.LoginActivity.class);
            // 登录时已同步，回来后 onActivityResult 重新读入列表
            startActivityForResult(intent, 1);

        } else {
            startProgress();
            isShouldSync = true;
            SyncSelfFundManager.getInstance(FundSelfSelectedActivity.this).syncFund(mHandler);
        }
    }

    private String getSyncHint() {
        // Hint texts are HTML rendered through Html.fromHtml: grey for the plain text, with the
        // logged-in user name in a darker colour in the two login variants.
        return "<font color='#888888'>已登录通行证账号</font><font color='#474747'>" + FundApp.mUser.getmEastUserName() + "</font>"
                + "<br /><" + "font color='#888888'>也可登录交易账号导入持仓基金。</font>";
    }

    private String getNoSyncAndNoFundsHint() {
        return "<font color='#888888'>登录通行证账号同步自选基金<br />或登录交易账号导入持仓基金</font>";
    }

    private String getNoSyncAndFundsHint() {
        return "<font color='#888888'>可在管理中登录通行证账号同步自选基金<br />也可在管理中导入持仓基金。</font>";
    }

    private String getSyncAndFundHint() {
        return "<font color='#888888'>已登录通行证账号</font><font color='#474747'>" + FundApp.mUser.getmEastUserName() + "</font>"
                + "<br /><" + "font color='#888888'>也可在管理中导入持仓基金。</font>";
    }

    private boolean hasImport() {
        // This preference flag is set only after a successful import in obtainMsg.
        return getPreference().getBoolean(ConstSP.HASIMPORT, false);
    }

    private void showSyncHint(String syncText) {
        Logger.d("getTableViewRemianHeight:" + getTableViewRemainHeight());
        // The hint goes below the table when the tab is empty or the space left under the table
        // exceeds the hint's height. Otherwise it shows inside the table area. Both labels receive
        // the text, so either can be shown.
        if (hasNoFreeStock()
                || getTableViewRemainHeight() > getResources().getDimension(R.dimen.synchint_height)) {
            tvLoginStatusOutside.setVisibility(View.VISIBLE);
            tvLoginStatusInside.setVisibility(View.GONE);
        } else {
            tvLoginStatusOutside.setVisibility(View.GONE);
            tvLoginStatusInside.setVisibility(View.VISIBLE);
        }
        tvLoginStatusOutside.setText(Html.fromHtml(syncText));
        tvLoginStatusInside.setText(Html.fromHtml(syncText));
    }

    @Override
    public void obtainMsg(Message msg) {

        // Every sync outcome clears isShouldSync and closes the progress indicator; import
        // outcomes only close it.
        if (msg.what == MSG_SYNC_ERROR) {// 同步错误
            isShouldSync = false;
            String msgStr = (String) msg.obj;
            Toaster.showToast(this, msgStr);
            // 关闭进度条
            closeProgress();
        } else if (msg.what == MSG_SYNC_SUCCESS) {// 同步成功

            isShouldSync = false;
            // After a successful sync, the tab lists are reloaded from FundApp and paging is reset
            // to the new total before the current tab is re-requested.
            initFreeStock();
            fundNetWorthList = new FundNetWorthList();
            fundNetWorthList.setRequestCount(requestCountSF);
            fundNetWorthList.setTotalCount(items.get(mTopMenuSelect).getMyFund().size());

            closeProgress();
            send();
            Toaster.showToast(this, "同步完成");

        } else if (msg.what == MSG_NO_NETWORK || msg.what == MSG_OVER_TIME) {// 同步时网络异常或超时
            isShouldSync = false;
            Toaster.showToast(this, "同步失败，请重新尝试");
            closeProgress();
        } else if (msg.what == MSG_IMPORT_ERROR) {// 导入错误
            String msgStr = (String) msg.obj;
            Toaster.showToast(this, msgStr);
            closeProgress();
        } else if (msg.what == MSG_IMPORT_SUCCESS) {
            // The import flag is saved before anything is shown. arg1 is the number of funds
            // imported. When it is 0, an arg2 of 0 means the user holds no funds. Any other arg2
            // shows only a dialog. When arg1 is above 0, the dialog's button rebuilds the layout
            // and reloads the list.
            getPreference().edit().putBoolean(ConstSP.HASIMPORT, true).commit();
            closeProgress();
            int importFundSize = msg.arg1;
            if (importFundSize == 0) {
                if (msg.arg2 == 0) {
                    Toaster.showToast(FundSelfSelectedActivity.this, "您的持仓基金为空，赶快购买吧！");
                } else {
                    Toaster.showDialog(FundSelfSelectedActivity.this, "温馨提示：", "成功导入" + msg.arg1 + "只基金", "知道了");
                }
            } else {
                DialogInterface.OnClickListener errorListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setContentView(R.layout.activity_fundselfselected);
                        init();
                        firstRequest();
                        judgeWhetherShowHint();
                    }
                };
                Toaster.showDialog(FundSelfSelectedActivity.this, "温馨提示：", "成功导入" + msg.arg1 + "只基金", "知道了", errorListener);
            }
        }
    }

    private int getTableViewRemainHeight() {
        // Screen height minus the title bar, nav bar, scroll info, bottom info, sort header and
        // status bar heights, minus the table's own height. For example, with 1200 for the screen,
        // 500 for the listed bars and 400 for the table, 300 pixels remain.
        return (int) (FundApp.HEIGHT - getResources().getDimension(R.dimen.titlebar_height)
                - getResources().getDimension(R.dimen.navbar_height) - getResources().getDimension(R.dimen.scrollinfo_height)
                - getResources().getDimension(R.dimen.bottominfo_height) - getResources().getDimension(R.dimen.sortheader_height_2) - Functions
                .getStatusBarHeight(this)) - mTableView.getTableViewHeight();
    }
}
