/*
 * Shows a paged, sortable table of fund net values, grouped by fund type through a top tab bar and
 * a "更多" sub-list. A static list of type items supplies each type's header texts, sort fields,
 * adapter callbacks and request builder, and acturalIndex picks the active one. Choosing a tab or
 * sub-type resets the list and sends a request for the current sort field, order and window.
 * httpCompleted lets the active item parse the reply, then a Handler refreshes the table and its
 * progress bars. Reaching either end of the table requests an overlapping window, and
 * sendRedemption fetches the user's assets to open the redemption screen for one fund.
 */
package com.elveza.android.fund.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.FundRedemptionNextActivity;
import com.elveza.android.fund.activity.fundtrade.util.AssetsData;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.activity.listutil.BaseTypeItem;
import com.elveza.android.fund.activity.listutil.ClassDistinguishedFundTypeItem;
import com.elveza.android.fund.activity.listutil.CurrencyFundTypeItem;
import com.elveza.android.fund.activity.listutil.FinancialServiceTypeItem;
import com.elveza.android.fund.activity.listutil.FixedProfitFundTypeItem;
import com.elveza.android.fund.activity.listutil.OpenFundTypeItem;
import com.elveza.android.fund.activity.listutil.TraditionalCloseEndFundTypeItem;
import com.elveza.android.fund.adapter.FundAdapter;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.FundNetWorth;
import com.elveza.android.fund.bean.listbean.FundNetWorthList;
import com.elveza.android.fund.bean.listbean.FundThrowList;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.Interface.BaseInterface.LeftButtonClickable;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightButtonClickable;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightSecondButtonClickable;
import com.elveza.android.fund.ui.NavigateBarNoAnim;
import com.elveza.android.fund.ui.bottommenu.BottomInfo;
import com.elveza.android.fund.ui.table.FeelEndScrollView;
import com.elveza.android.fund.ui.table.TableView;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.ui.utils.Utils;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundNetWorthActivity extends RequestBaseActivity implements LeftButtonClickable, RightButtonClickable, RightSecondButtonClickable, GoBackable {
    private static final String TAG = "FundThrowActivity";
    /**
     * Tab labels for the navigation bar; tab index 5 opens the QTTEXT sub-list instead of loading
     * data directly.
     */
    private static String[] TOPMENUTEXT = {"全部", "股票", "混合", "债券", "货币", "更多"};
    /**
     * Sub-type labels shown when tab 5 is open; sub-type position p selects items entry 5 + p, so
     * these nine labels cover items indices 5 to 13.
     */
    private static String[] QTTEXT = {"指数", "QDII", "ETF", "LOF", "理财", "创新封基", "分级基金", "固定收益类", "传统封基"};
    /**
     * One entry per table layout, shared by every instance, and the order matters: indices 0 to 4
     * match tabs 0 to 4 and indices 5 to 13 match QTTEXT positions 0 to 8.
     */
    private static ArrayList<BaseTypeItem> items = new ArrayList<BaseTypeItem>();

    static {
        // The activity type lives in static state on BaseTypeItem, so it must be set before the
        // type items below are built.
        BaseTypeItem.setActivityType(BaseTypeItem.FundListType.TYPE_NETWORTH);
        OpenFundTypeItem item;
        item = new OpenFundTypeItem();
        item.setTypeName(TOPMENUTEXT[0]);
        item.setSortText(new String[]{"最新净值", "日涨幅", "操作"});
        item.setSortField(new String[]{"dwjz", "zdf", "", ""});
        item.setType("1");
        items.add(item);
        item = new OpenFundTypeItem();
        item.setTypeName(TOPMENUTEXT[0]);
        item.setSortText(new String[]{"最新净值", "日涨幅", "操作"});
        item.setSortField(new String[]{"dwjz", "zdf", "", ""});
        item.setType("2");
        items.add(item);
        item = new OpenFundTypeItem();
        item.setTypeName(TOPMENUTEXT[0]);
        item.setSortText(new String[]{"最新净值", "日涨幅", "操作"});
        item.setSortField(new String[]{"dwjz", "zdf", "", ""});
        item.setType("3");
        items.add(item);
        item = new OpenFundTypeItem();
        item.setTypeName(TOPMENUTEXT[0]);
        item.setSortText(new String[]{"最新净值", "日涨幅", "操作"});
        item.setSortField(new String[]{"dwjz", "zdf", "", ""});
        item.setType("4");
        items.add(item);
        CurrencyFundTypeItem it;
        // Index 4, reached through tab 4 ("货币"); its second sort column uses "ljjz" rather than
        // "zdf".
        it = new CurrencyFundTypeItem();
        it.setTypeName(TOPMENUTEXT[1]);
        it.setSortText(new String[]{"万份收益", "七日年化", "操作"});
        it.setSortField(new String[]{"dwjz", "ljjz", "", ""});
        it.setType("10");
        items.add(it);
        item = new OpenFundTypeItem();
        item.setTypeName(TOPMENUTEXT[0]);
        item.setSortText(new String[]{"最新净值", "日涨幅", "操作"});
        item.setSortField(new String[]{"dwjz", "zdf", "", ""});
        item.setType("5");
        items.add(item);
        item = new OpenFundTypeItem();
        item.setTypeName(TOPMENUTEXT[0]);
        item.setSortText(new String[]{"最新净值", "日涨幅", "操作"});
        item.setSortField(new String[]{"dwjz", "zdf", "", ""});
        item.setType("6");
        items.add(item);
        item = new OpenFundTypeItem();
        item.setTypeName(TOPMENUTEXT[0]);
        item.setSortText(new String[]{"最新净值", "日涨幅", "操作"});
        item.setSortField(new String[]{"dwjz", "zdf", "", ""});
        item.setType("7");
        items.add(item);
        item = new OpenFundTypeItem();
        item.setTypeName(TOPMENUTEXT[0]);
        item.setSortText(new String[]{"最新净值", "日涨幅", "操作"});
        item.setSortField(new String[]{"dwjz", "zdf", "", ""});
        item.setType("8");
        items.add(item);
        FinancialServiceTypeItem fit;
        // Index 9, reached through QTTEXT position 4 ("理财").
        fit = new FinancialServiceTypeItem();
        fit.setTypeName(TOPMENUTEXT[0]);
        fit.setSortText(new String[]{"万份收益", "七日年化", "下一开放日", "操作"});
        fit.setSortField(new String[]{"dwjz", "ljjz", "", ""});
        fit.setType("11");
        items.add(fit);
        item = new OpenFundTypeItem();
        item.setTypeName(TOPMENUTEXT[0]);
        item.setSortText(new String[]{"最新净值", "日涨幅", "操作"});
        item.setSortField(new String[]{"dwjz", "zdf", "", ""});
        item.setType("22");
        items.add(item);
        ClassDistinguishedFundTypeItem classDistinguishedFundTypeItem;
        // Index 11, reached through QTTEXT position 6 ("分级基金").
        classDistinguishedFundTypeItem = new ClassDistinguishedFundTypeItem();
        classDistinguishedFundTypeItem.setTypeName(TOPMENUTEXT[0]);
        classDistinguishedFundTypeItem.setSortText(new String[]{"最新净值", "日涨幅", "市价", "折价率", "操作"});
        classDistinguishedFundTypeItem.setSortField(new String[]{"dwjz", "zdf", "sj", "zjl", ""});
        classDistinguishedFundTypeItem.setType("9");
        items.add(classDistinguishedFundTypeItem);
        // Index 12, reached through QTTEXT position 7 ("固定收益类"); initSortBar gives this index a
        // different default sort column ("nkfr") and order.
        FixedProfitFundTypeItem fixedProfitItem = new FixedProfitFundTypeItem();
        fixedProfitItem.setTypeName(TOPMENUTEXT[0]);
        fixedProfitItem.setSortText(new String[]{"最新净值", "日涨幅", "封闭期", "约定年收\n益率", "下一开放日"});
        fixedProfitItem.setSortField(new String[]{"dwjz", "zdf", "", "", "nkfr"});
        fixedProfitItem.setType("13");
        items.add(fixedProfitItem);
        // Index 13, the last entry, reached through QTTEXT position 8 ("传统封基").
        TraditionalCloseEndFundTypeItem traditionalCloseEndItem = new TraditionalCloseEndFundTypeItem();
        traditionalCloseEndItem.setTypeName(TOPMENUTEXT[0]);
        traditionalCloseEndItem.setSortText(new String[]{"最新净值", "日涨幅", "市价", "折价率"});
        traditionalCloseEndItem.setSortField(new String[]{"dwjz", "zdf", "sj", "zjl"});
        traditionalCloseEndItem.setType("21");
        items.add(traditionalCloseEndItem);
    }

    private SpecialRequest mSpecialRequest;
    private Button[] mNavButtons = new Button[TOPMENUTEXT.length];
    private boolean[] mNavButtonsPressed = new boolean[mNavButtons.length];
    private GTitleBar mTitleBar;
    private FundAdapter mFundAdapter;

    private TableView mTableView;
    /**
     * Currently selected tab; it starts at -1 so the first onNavigateClicked(0) from init always
     * counts as a change and triggers the first load.
     */
    private byte mTopMenuSelect = -1;
    /**
     * Rows currently shown; it is replaced rather than cleared by resetList and by the refresh
     * Handler, so code holding the old reference keeps the old rows.
     */
    private List<FundNetWorth> mStockFundThrowList = new ArrayList<FundNetWorth>();
    private List<FundNetWorth> mStockFundThrowCopyList = new ArrayList<FundNetWorth>();
    private FundNetWorthList fundNetWorthList = new FundNetWorthList();
    private LinearLayout mSortHeaderLayout[];

    private TextView mHeaderView[];
    private ImageView mSortArrow[];
    private String mSortText = "";
    /**
     * 0 goes with the down arrow and 1 with the up arrow; the value is passed as-is to the active
     * item's getSpecialRequest.
     */
    private byte mSortType;
    private boolean mDescSort = true;
    private byte mSortIndex;
    private boolean mSortPressed[];

    /**
     * autoHash keeps a single slot, "0", so each new request replaces the previous one that
     * acceptResponse will match.
     */
    public void setAutoRequest(RequestInterface req) {
        autoHash.put("0", req);
    }

    private PosChange poschange = new PosChange();

    /**
     * Reports the visible row range as a toast whenever the table scrolls to a new first row.
     */
    private class PosChange implements TableView.OnPositionChangeListener {
        private Toast mToast;
        private int mPreviousFirstPosition = 0;

        public void resetPrePos() {
            mPreviousFirstPosition = 0;
        }

        public void onChange(int start, int visible) {
            // Turns the table's window-relative index into a 1-based position in the whole result;
            // for example, a window starting at 40 with start 0 and visible 10 shows "41~50".
            int firstVisiblePosition = fundNetWorthList.getItemStartPosition() + start + 1;
            if (firstVisiblePosition != mPreviousFirstPosition) {
                mPreviousFirstPosition = firstVisiblePosition;
                int lastVisiblePosition = firstVisiblePosition + visible - 1;
                String pos = "当前显示：" + firstVisiblePosition + "~" + lastVisiblePosition + " 总共：" + fundNetWorthList.getTotalCount();
                // A single Toast is reused and only its text changes, so quick scrolling updates
                // one toast instead of queueing many.
                if (mToast == null)
                    mToast = Toast.makeText(FundNetWorthActivity.this, pos, Toast.LENGTH_SHORT);
                else {
                    mToast.setText(pos);
                }
                mToast.show();

            }
        }
    }

    private Hashtable<String, RequestInterface> autoHash = new Hashtable<String, RequestInterface>();
    BottomInfo bottomInfo;
    RelativeLayout layout_2;
    TextView tv_front;
    private NavigateBarNoAnim navbar;
    ListView listViewQT;
    int avg_width = 0;
    private boolean hasClicked = false;
    private NavigateBarNoAnim.OnNavigateClickListener mNavClickListener = new NavigateBarNoAnim.OnNavigateClickListener() {

        @Override
        public void onNavigateClicked(int index) {
            // A fresh tap on any tab clears the flag that a sub-type in the "更多" list was picked.
            hasClicked = false;
            // Tapping "更多" again while the table is showing reopens the sub-type list, even though
            // the selected tab index does not change.
            if (index == 5 && listViewQT.getVisibility() == View.GONE) {
                listViewQT.setVisibility(View.VISIBLE);
                mTableView.setVisibility(View.GONE);
            }
            // Only a real change of tab reloads; tapping the same tab again does nothing beyond
            // the case above.
            if (mTopMenuSelect != (byte) index) {
                navbar.setQTText("更多");
                mTopMenuSelect = (byte) index;
                onTopMenuClicked((byte) index);
            }
        }

    };

    /**
     * Handles taps on sortable column headers: a new column starts in order 0 (down arrow), a
     * second tap on the same column toggles between 0 and 1, and every other column loses its
     * pressed state and arrow.
     */
    View.OnClickListener sortHeaderClickHandler = new View.OnClickListener() {
        public void onClick(View view) {
            // The loop covers every header so that the one tapped is handled and all the others
            // are cleared in the same pass.
            int num = mSortHeaderLayout.length;
            for (int i = 0; i < num; i++) {
                if (mSortHeaderLayout[i].equals(view)) {
                    // Any sort change restarts paging from a fresh list before the new request
                    // goes out.
                    resetList();
                    if (mSortPressed[i] == false) {
                        // The sort field comes from the active type item's field array at the same
                        // column index, which is why only columns with a non-empty field get this
                        // listener.
                        mSortText = items.get(acturalIndex).getSortField()[i];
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
                } else {
                    if (mSortPressed[i] == true) {
                        mSortPressed[i] = false;
                        mSortArrow[i].setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    AdapterView.OnItemClickListener mBottomMenuListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    /**
     * Runs the table refresh after a list reply has been parsed into fundNetWorthList, then closes
     * the progress indicator.
     */
    private Handler reflashStockInfoListHandler = new Handler() {

        public void handleMessage(Message msg) {
            mStockFundThrowList = fundNetWorthList.getList();
            setSelfStock();
            setEndProgressBar();
            // The first argument is true only when the window moved (the new request position
            // differs from the old start), so the table can adjust its scroll position.
            mTableView.notifyDataSetChanged(fundNetWorthList.getItemStartPosition() != fundNetWorthList.getRequestPosition() ? true : false, null, mStockFundThrowList);
            // The window start is updated only after the table has compared the old and new
            // positions above.
            fundNetWorthList.setItemStartPosition(fundNetWorthList.getRequestPosition());
            closeProgress();
            super.handleMessage(msg);
        }
    };

    /**
     * Index into items for the active layout: 0 to 4 from the tabs, 5 to 13 from the "更多"
     * sub-list.
     */
    private byte acturalIndex = 0;
    private boolean canRequst = true;
    private static final int ToRedemption = 10006;

    /**
     * Sets the shared activity type again because the static block runs only when the class first
     * loads, and other code can change this static state in between.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fundnetworth);
        BaseTypeItem.setActivityType(BaseTypeItem.FundListType.TYPE_NETWORTH);
        init();
    }

    /**
     * Recomputes the watch-list marks on each return, since the watch list may have changed on
     * another screen; marks are cleared first because setSelfStock only sets them.
     */
    @Override
    protected void onResume() {

        super.onResume();

        for (int i = 0; i < mStockFundThrowList.size(); i++) {
            mStockFundThrowList.get(i).isAdded = false;
        }

        setSelfStock();
        mTableView.notifyDataSetChanged(false, null, mStockFundThrowList);
        bottomInfo.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        bottomInfo.onPause();
    }

    /**
     * Only SpecialResponse replies are handled; msg_id tells a redemption asset reply apart from a
     * list reply.
     */
    @Override
    protected void httpCompleted(ResponseInterface resp) throws Exception {
        if (resp instanceof SpecialResponse) {
            SpecialResponse response = (SpecialResponse) resp;
            switch (response.msg_id) {
                case ToRedemption:
                    httpCompletedRedemption(response.content);
                    break;
                default:
                    // Any other msg_id is treated as a list reply: the current type item parses it
                    // into a cleared fundNetWorthList, and the table update then goes through the
                    // Handler.
                    fundNetWorthList.reset();
                    items.get(acturalIndex).getFund(resp, fundNetWorthList);
                    reflashStockInfoListHandler.sendEmptyMessage(0);
                    break;
            }
        }
    }

    @Override
    public void exception(Exception e, HttpHandler hand) {
        if (isConnectionException(e)) {
            failProgress(CONNECTION_FAILED);
        } else {
            failProgress(e.getMessage());
        }
    }

    /**
     * Returns true only when req is the request last stored under "0", so replies to older list or
     * redemption requests are not accepted.
     */
    @Override
    public boolean acceptResponse(RequestInterface req) {
        return autoHash.get("0").equals(req) ? true : false;
    }

    /**
     * Shows the top bar when the loaded window does not start at row 0, and the bottom bar when
     * rows remain after it; for example, at position 0 with 40 rows loaded out of 100, only the
     * bottom bar shows.
     */
    private void setEndProgressBar() {
        int isShowTopProgress = View.GONE;
        int isShowBottomProgress = View.GONE;
        if (fundNetWorthList.getRequestPosition() > 0) {
            isShowTopProgress = View.VISIBLE;
        }
        if ((fundNetWorthList.getRequestPosition() + mStockFundThrowList.size()) < fundNetWorthList.getTotalCount()) {
            isShowBottomProgress = View.VISIBLE;
        }
        mTableView.setTopProgressBarVisibility(isShowTopProgress);
        mTableView.setBottomProgressBarVisibility(isShowBottomProgress);
    }

    /*用于重置自选组内数据信息*/
    protected void setSelfStock() {
        // Marks each shown fund whose code equals the first element of a watch-list entry; it
        // breaks after the first matching row per entry and never clears marks.
        Vector<String[]> slist = FundApp.getFundAppInstance().getSelfStockList();
        for (int i = 0; i < slist.size(); i++) {
            for (int k = 0; k < mStockFundThrowList.size(); k++) {
                if (mStockFundThrowList.get(k).getmFundCode().equals(slist.get(i)[0])) {
                    mStockFundThrowList.get(k).isAdded = true;
                    break;
                }
            }
        }
    }


    protected void initView() {

    }

    /**
     * Sets up the title, table, bottom info and "更多" list, then selects tab 0, which sends the
     * first request and creates mHttpHandler.
     */
    private void init() {
        initTitleBar();
        initTableView();
        bottomInfo = (BottomInfo) findViewById(R.id.bottominfo);
        //获取listview
        listViewQT = (ListView) findViewById(R.id.lvQT);
        ArrayAdapter<String> adapterQT = new ArrayAdapter<String>(this, R.layout.fundlist_qt, R.id.tvFundListQT, QTTEXT);
        listViewQT.setAdapter(adapterQT);
        listViewQT.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sub-types start at index 5: mTopMenuSelect is 5 whenever this list is visible,
                // so position 7 gives acturalIndex 12.
                acturalIndex = (byte) (mTopMenuSelect + position);
                initSortBar();
                // The sort bar is rebuilt before the reset so the request below uses the new
                // type's default sort field and order.
                resetList();
                listViewQT.setVisibility(View.GONE);
                mTableView.setVisibility(View.VISIBLE);
                send();
                hasClicked = true;
                navbar.setQTText(QTTEXT[position]);
            }
        });
        navbar = (NavigateBarNoAnim) findViewById(R.id.navbar);
        navbar.setButtonCount(TOPMENUTEXT.length, true);
        navbar.setButtonText(TOPMENUTEXT);
        navbar.setOnNavigateClickedListener(mNavClickListener);
        mNavClickListener.onNavigateClicked(0);
    }

    private void initTitleBar() {
        mTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
        TitleFactory.setTitlebar(this, mTitleBar, 23, "基金净值");
        mTitleBar.setSecondToRightButtonRightMargin(50);
        mTitleBar.setProgressBarInTitle();
    }

    private void initTableView() {
        mTableView = (TableView) findViewById(R.id.tableview);
        Paint mPaint = new Paint();
        mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rankinglistrow_text_size_middle));
        // The left column is sized to fit eight wide characters at the row text size plus 45dp of
        // padding.
        mTableView.setLeftPartWidth((int) mPaint.measureText("国国国国国国国国") + Utils.dip2px(this, 45f));
        mTableView.setSortBarHeight(getResources().getDimensionPixelSize(R.dimen.sortheader_height_2));
        mTableView.setLeftHeader(R.layout.left_sortheader_type_other);
        mTableView.setRightHeader(items.get(acturalIndex).getRightHeader());
        mTableView.setCacheDataCount(fundNetWorthList.getRequestCount());
        mTableView.setOnPositionChangeListener(poschange);
        mTableView.setOnTableItemClickListener(new TableView.OnTableItemClickListener() {
            @Override
            public void onItemClick(boolean isSetSelection, AdapterView<?> parant, View view, int position, long duration) {
                // Rows for which JudgeIfIsCloseEndFund returns true are not opened; any other row
                // opens the detail screen with its code, name, type and watch-list mark.
                if (!mStockFundThrowList.get(position).JudgeIfIsCloseEndFund(FundNetWorthActivity.this)) {
                    Fund fund = new Fund();
                    Intent intent = new Intent(FundNetWorthActivity.this, FundDetailActivityGroup.class);
                    Bundle bundle = new Bundle();
                    fund.setmFundCode(mStockFundThrowList.get(position).getmFundCode());
                    fund.setmFundName(mStockFundThrowList.get(position).getmFundName());
                    fund.setmFundType(mStockFundThrowList.get(position).getmType());
                    fund.setmIsAdd(mStockFundThrowList.get(position).isAdded);
                    bundle.putSerializable("fund", fund);
                    intent.putExtras(bundle);
                    // A back entry is pushed before leaving, so the detail screen can return here
                    // through FundApp.GoBack.
                    setGoBack();
                    startActivity(intent);
                }
            }
        });
        mTableView.setOnReachEndListener(new FeelEndScrollView.OnReachEndListener() {
            public void onReachEnd(int position) {
                // Position 0 is the top end and 1 the bottom end; each requests a window twice
                // CACHE_DATA_COUNT long that overlaps the rows already shown.
                if (position == 0) {
                    if (fundNetWorthList.getItemStartPosition() > 0) {
                        // With cache count C and a window starting at 2C, this asks for rows C to
                        // 3C-1, reloading the first C rows already on screen.
                        fundNetWorthList.setRequestPosition(fundNetWorthList.getItemStartPosition() - FundThrowList.CACHE_DATA_COUNT);
                        fundNetWorthList.setRequestCount(FundThrowList.CACHE_DATA_COUNT << 1);
                        send();
                    }
                } else if (position == 1) {
                    // Only loads more when the current window ends before the total count.
                    if ((fundNetWorthList.getItemStartPosition() + mStockFundThrowList.size()) < fundNetWorthList.getTotalCount()) {
                        // The next window starts C rows before the end of the current one, so a
                        // window at 0 holding 2C rows next loads C to 3C-1.
                        fundNetWorthList.setRequestPosition(fundNetWorthList.getItemStartPosition() + mStockFundThrowList.size() - FundThrowList.CACHE_DATA_COUNT);
                        fundNetWorthList.setRequestCount(FundThrowList.CACHE_DATA_COUNT << 1);
                        send();
                    }
                }
            }

        });
        // Deferred with post so the right part width is read on a later pass of the UI queue
        // rather than during onCreate, before the table is laid out.
        mTableView.post(new Runnable() {

            public void run() {
                mTableView.setRightPartActualWidth(items.get(acturalIndex).getRightActualWidth(mTableView.getRightPartWidth()));
                mTableView.notifyDataSetChanged(false, null, mStockFundThrowList);

            }
        });
        mFundAdapter = new FundAdapter(this, null, mStockFundThrowList, items.get(0));
        mTableView.setTableAdapter(mFundAdapter);//设置数据适配器
        initSortBar();
    }

    /**
     * Rebuilds the adapter, right header, widths and sort headers for the type at acturalIndex; it
     * must run every time acturalIndex changes.
     */
    private void initSortBar() {
        mFundAdapter = new FundAdapter(this, null, mStockFundThrowList, items.get(acturalIndex));
        mTableView.setTableAdapter(mFundAdapter);
        mTableView.setRightHeader(items.get(acturalIndex).getRightHeader());
        mTableView.setRightPartActualWidth(items.get(acturalIndex).getRightActualWidth(mTableView.getRightPartWidth()));
        mTableView.notifyDataSetChanged(false, null, mStockFundThrowList);
        mFundAdapter.setGetViewCallBack(items.get(acturalIndex));
        // The three ID arrays must be the same length, and each type's sort text and sort field
        // arrays must have at least that many entries, because all are read with the same index.
        int HeaderLayoutIDs[] = items.get(acturalIndex).getHeaderLayoutIDs();
        int HeadViewIDs[] = items.get(acturalIndex).getHeadViewIDs();
        int SortArrowIDs[] = items.get(acturalIndex).getSortArrowIDs();
        mSortHeaderLayout = new LinearLayout[HeaderLayoutIDs.length];
        mHeaderView = new TextView[HeaderLayoutIDs.length];
        mSortArrow = new ImageView[HeaderLayoutIDs.length];
        mSortPressed = new boolean[HeaderLayoutIDs.length];
        int num = HeaderLayoutIDs.length;
        for (int i = 0; i < num; i++) {
            mSortHeaderLayout[i] = (LinearLayout) findViewById(HeaderLayoutIDs[i]);
            mHeaderView[i] = (TextView) findViewById(HeadViewIDs[i]);
            mSortArrow[i] = (ImageView) findViewById(SortArrowIDs[i]);
            // Columns with an empty sort field get no click listener and so cannot be sorted.
            if (!items.get(acturalIndex).getSortField()[i].equals("")) {
                mSortHeaderLayout[i].setOnClickListener(sortHeaderClickHandler);
            }
            mSortArrow[i].setVisibility(View.GONE);
            mSortPressed[i] = false;
            String item = items.get(acturalIndex).getSortText()[i];
            mHeaderView[i].setText(items.get(acturalIndex).getSortText()[i]);
            mHeaderView[i].setTextColor(getResources().getColor(R.color.textsort));
        }
        // By default column 1 is sorted in order 0; index 12 instead sorts column 4 ("nkfr") in
        // order 1, shown with the up arrow.
        int initialIndex = 1;
        if (acturalIndex == 12) {
            initialIndex = 4;
            mSortArrow[initialIndex].setBackgroundResource(R.drawable.sortuparrow);
            mSortType = 1;
        } else {
            mSortArrow[initialIndex].setBackgroundResource(R.drawable.sortdownarrow);
            mSortType = 0;
        }
        mSortText = items.get(acturalIndex).getSortField()[initialIndex];
        mSortPressed[initialIndex] = true;
        mSortArrow[initialIndex].setVisibility(View.VISIBLE);
    }

    protected void getIntentData() {

    }

    protected void setIntentData() {

    }

    /**
     * Sets column 1 and order 0, matching initSortBar's default, before send so the request
     * carries the same sort that the header will show.
     */
    private void onTopMenuClicked(byte index) {
        acturalIndex = index;
        mSortText = items.get(acturalIndex).getSortField()[1];
        mSortType = 0;
        // Tab 5 only reveals the sub-type list; no request goes out until a sub-type is picked.
        if (index == 5) {
            mTableView.setVisibility(View.GONE);
            listViewQT.setVisibility(View.VISIBLE);
        } else {
            mTableView.setVisibility(View.VISIBLE);
            listViewQT.setVisibility(View.GONE);
            resetList();
            send();
        }
        initSortBar();
    }

    /**
     * The base send runs only while the table is not at an end, but sendRequest always runs.
     */
    protected void send() {
        if (!mTableView.isOnEnd()) {
            super.send();
        }
        sendRequest();
    }

    private void sendRequest() {
        int requestpos = fundNetWorthList.getRequestPosition();
        int requestcnt = fundNetWorthList.getRequestCount();
        // The active type item builds the request from the current sort field, order, window start
        // and row count.
        mSpecialRequest = items.get(acturalIndex).getSpecialRequest(mSortText, mSortType, requestpos, requestcnt);
        // The handler is created on first use, so the first call from init creates it and later
        // calls reuse it.
        if (mHttpHandler == null) {
            mHttpHandler = new HttpHandler(this);
        }
        // The new request is registered before it is sent, so acceptResponse matches its reply.
        setAutoRequest(mSpecialRequest);
        mHttpHandler.sendRequest(mSpecialRequest);
    }

    public void onRightSecondButtonClick() {
        resetList();
        send();
    }

    /**
     * Starts paging over: a new FundNetWorthList brings back its default window, and the table is
     * cleared at once.
     */
    private void resetList() {
        mStockFundThrowList = new ArrayList<FundNetWorth>();
        fundNetWorthList = new FundNetWorthList();
        setEndProgressBar();
        mTableView.notifyDataSetChanged(false, null, mStockFundThrowList);
    }

    public void onRightButtonClick() {
        setGoBack();
        Intent intent = new Intent(this, GubaStockQuery.class);
        startActivity(intent);
    }

    @Override
    protected GTitleBar getTitleBar() {
        return mTitleBar;
    }

    /**
     * 处理返回功能
     */
    public void setGoBack() {
        // Pushes this class name under "back2" so FundApp.GoBack can return to this screen.
        Bundle bundle = new Bundle();
        bundle.putString("back2", getClass().getName());
        FundApp.GoBack.push(bundle);
    }

    private Fund mFund;

    /**
     * Requests the user's assets, then httpCompletedRedemption looks for fund in them;
     * mHttpHandler must already exist, which the first load from init ensures.
     */
    public void sendRedemption(Fund fund) {
        mFund = fund;
        String EUID = FundApp.mUser.getID();
        String PHONE_ID = FundApp.mUser.getKey();
        String UID = FundApp.mUser.getUID();
        String postdate = TimeManager.getTimeForFund();
        // p1 is the MD5 of the key, a time string and the UID joined with "|"; p2 is the MD5 of
        // the UID alone.
        String para5 = PHONE_ID + "|" + postdate + "|" + UID;
        String md5pwd = MD5.toMD5(para5);
        SpecialRequest req = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
        Hashtable<String, String> t = new Hashtable<String, String>();
        t.put("type", "my");
        t.put("p0", EUID);
        t.put("p1", md5pwd);
        t.put("p2", MD5.toMD5(UID));
        t.put("uid", UID);
        req.postParams = PostPamams.getParams(t);//网络传参
        // This msg_id sends the reply to httpCompletedRedemption instead of the list parser.
        req.msg_id = ToRedemption;
        // Registering under "0" replaces any pending list request, so a list reply arriving after
        // this point is not accepted.
        autoHash.put("0", req);
        mHttpHandler.sendRequest(req);//httphandler发起请求
        startProgress();
    }

    /**
     * On the success description it walks each bank card's fund list looking for mFund's code; any
     * other description is shown as a dialog.
     */
    private void httpCompletedRedemption(String str) {
        closeProgress();
        JSONObject obj;
        try {
            obj = new JSONObject(str);
            if (obj.getString("desc").equals("我的资产获取成功")) {
                JSONArray irray = obj.getJSONObject("myAsserts").getJSONArray("bankInfo");
                int len = irray.length();
                String[] bankName = new String[len];
                // Entries are filled only up to the bank that holds a match, because the method
                // returns as soon as one is found.
                ArrayList<AssetsData>[] assetsInfoes = new ArrayList[len];
                for (int i = 0; i < len; i++) {
                    bankName[i] = irray.getJSONObject(i).getString("bankName") + "【" + irray.getJSONObject(i).getString("bankCardNo") + "】";
                    JSONArray iarray2 = irray.getJSONObject(i).getJSONArray("fundList");
                    assetsInfoes[i] = new ArrayList<AssetsData>();
                    for (int j = 0; j < iarray2.length(); j++) {
                        JSONObject iobj = iarray2.getJSONObject(j);
                        AssetsData asset = new AssetsData(iobj);
                        assetsInfoes[i].add(asset);
                        // Only the first match is used; mFund is cleared so a later reply cannot
                        // match the same fund again.
                        if (mFund != null && iobj.getString("fundCode").equals(mFund.getmFundCode())) {
                            mFund = null;
                            // The fund can be redeemed only when "method" is exactly "true"; any
                            // other value shows the cannot-sell dialog.
                            if (!iobj.getString("method").equals("true")) {
                                Toaster.showDialog(this, "该支基金不可卖出");
                                return;
                            }
                            Intent intent;
                            intent = new Intent(this, FundRedemptionNextActivity.class);
                            intent.putExtra("bankName", bankName[i]);
                            intent.putExtra("assetsData", asset);
                            startActivity(intent);
                            setGoBack();
                            return;
                        }
                    }
                }
                // Reached when no bank lists the fund's code.
                Toaster.showDialog(this, "您未持有该支基金");
                return;
            }
            Toaster.showDialog(this, obj.getString("desc"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLeftButtonClick() {
        doGoback();
    }

    /**
     * 处理返回功能
     */
    private void doGoback() {
        FundApp.GoBack.goBack(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through FundApp.GoBack like the title's left button and is consumed,
        // so the default finish does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doGoback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
