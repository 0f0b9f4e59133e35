/*
 * Shows a paged, sortable fund ranking table that is filtered by fund-type tabs and by a list of
 * extra types, with a period selector that changes the second sort column. Every filter, period or
 * sort change calls resetList and then send, which builds a ranking request from the current fund
 * type, sort field, direction and window. The response is parsed in httpCompleted, and
 * reflashStockInfoListHandler then pushes the rows into the TableView. When the table is scrolled
 * to either end, the window moves and the same send path fetches more rows. A separate redemption
 * flow, sendRedemption and then httpCompletedRedemption, shares the same HTTP handler and the same
 * autoHash slot for the latest request.
 */
package com.elveza.android.fund.activity;

import android.content.Intent;
import android.graphics.Color;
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
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.FundRedemptionNextActivity;
import com.elveza.android.fund.activity.fundtrade.util.AssetsData;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.adapter.FundGainsRankingAdapter;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.FundGainsRanking;
import com.elveza.android.fund.bean.listbean.FundGainsRankingList;
import com.elveza.android.fund.bean.listbean.FundStartsList;
import com.elveza.android.fund.network.req.ReqFundGainsRanking;
import com.elveza.android.fund.network.resp.RespFundGainsRanking;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.Interface.BaseInterface.LeftButtonClickable;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightButtonClickable;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightSecondButtonClickable;
import com.elveza.android.fund.ui.NavigateBarNoAnim;
import com.elveza.android.fund.ui.table.FeelEndScrollView;
import com.elveza.android.fund.ui.table.TableView;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.ui.utils.Utils;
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

public class FundGainsRankingActivity extends RequestBaseActivity implements LeftButtonClickable, RightButtonClickable, RightSecondButtonClickable {

    private GTitleBar mTitleBar;
    private TableView mTableView;
    private NavigateBarNoAnim navbar;
    private ListView listViewQT;

    /**
     * Tab labels. Index 5 is the tab that opens the extra-type list (listViewQT) instead of the
     * table.
     */
    private static String[] TOPMENUTEXT = { "全部", "股票", "混合", "债券", "货币", "更多" };
    /**
     * Rows of the extra-type list. The selected row index is added to mTopMenuSelect to form the
     * fund type sent to the server.
     */
    private static String[] QTTEXT = { "指数", "保本", "QDII", "ETF", "LOF", "理财", "封闭" };
    private Button[] mYearButtons = new Button[4];

    private String[] strYearButtons = { "近1月", "近3月", "近1年", "今年来" };

    /**
     * Tracks which period button is selected, one flag per button. The click listener keeps
     * exactly one of them true.
     */
    private boolean[] mYearButtonsPressed = new boolean[mYearButtons.length];

    /**
     * Background for each period button by position: a left-edge, two middle and a right-edge
     * drawable, so the four buttons read as one segmented bar.
     */
    private int[] mYearButtonsSelectedDrawable = new int[] { R.drawable.btn_years_left_selected,
            R.drawable.btn_years_middle_selected, R.drawable.btn_years_middle_selected,
            R.drawable.btn_years_right_selected
    };
    private int[] mYearButtonsUnselectedDrawable = new int[] { R.drawable.btn_years_left_unselected,
            R.drawable.btn_years_middle_unselected, R.drawable.btn_years_middle_unselected,
            R.drawable.btn_years_right_unselected
    };

    private byte mTopMenuSelect = 0;
    private byte mYearMenuSelect = 0;

    /**
     * Server sort field for each header column. Entry 1 is overwritten with the chosen period's
     * field in onYearMenuClicked.
     */
    private String[] SORT_FIELD = { "dwjz", "syl_y", "", "", "" };

    private SpecialRequest mSpecialRequest;

    /**
     * Sort fields for the four period buttons, in button order. onYearMenuClicked copies one of
     * them into SORT_FIELD[1].
     */
    private String[] SORT_GR_FIELD = { "syl_y", "syl_3y", "syl_1n", "syl_jn" };
    private final static String[] SORT_TEXT = { "最新净值", "近1月涨幅", "操作" };
    private final static String[] SORT_TEXT2 = { "万份收益", "近1月涨幅", "操作" };
    private FundGainsRankingAdapter mFundThrowAdapter;
    /**
     * Holds the paging state (request position and count, item start, total, fund type). resetList
     * replaces it, and httpCompleted replaces it with each parsed response.
     */
    private FundGainsRankingList    mFundGainsRankingList      = new FundGainsRankingList();
    private List<FundGainsRanking>  mStockFundGainsRankingList = new ArrayList<FundGainsRanking>();
    private LinearLayout[]          mSortHeaderLayout          = new LinearLayout[SORT_TEXT.length];
    private TextView[]              mHeaderView                = new TextView[SORT_TEXT.length];
    private ImageView[]             mSortArrow                 = new ImageView[SORT_TEXT.length];
    /**
     * Marks which sortable header is active. Pressing it again toggles the direction instead of
     * restarting the sort.
     */
    private boolean[]               mSortPressed               = new boolean[SORT_TEXT.length];
    private Fund                    mFund;

    private String mSortText     = "syl_y";
    /**
     * 0 means the active column shows a down arrow and descending order; 1 means an up arrow and
     * ascending order.
     */
    private byte   mSortType;
    private int    yearChosed    = 1;
    private boolean mDescSort = true;

    private PosChange poschange = new PosChange();

    private boolean hasClicked = false;
    /**
     * Fund type sent with requests. It equals the tab index, or the tab index plus the extra-list
     * row.
     */
    private byte acturalIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before the click below, because it creates the header layouts and the
        // table that the click handler and send use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_gainsranking);
        initView();
        // At this point header 1 is not yet pressed, so this click picks SORT_FIELD[1], sorts
        // descending and sends the first ranking request.
        mSortHeaderLayout[1].performClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears every watch-list flag before setSelfStock sets them again, so funds removed from
        // the watch list while another screen was open lose their mark.
        for (int i = 0; i < mStockFundGainsRankingList.size(); i++) {
            mStockFundGainsRankingList.get(i).isAdded = false;
        }
        setSelfStock();
        mTableView.notifyDataSetChanged(false, null, mStockFundGainsRankingList);
    }

    @Override
    protected void httpCompleted(ResponseInterface resp) throws Exception {
        SpecialResponse r = (SpecialResponse) resp;
        // Responses with msg_id 10006 come from sendRedemption; any other accepted response is
        // treated as ranking data.
        switch (r.msg_id) {
            case 10006:
                httpCompletedRedemption(r.content);
                break;

            default:
                // The old page state is reset before parsing, and the parser's return value
                // becomes the current list. The UI update is then posted to the handler instead of
                // being done here.
                mFundGainsRankingList.reset();
                mFundGainsRankingList = RespFundGainsRanking.getFundGainsRankingData(resp, mFundGainsRankingList);
                reflashStockInfoListHandler.sendEmptyMessage(0);
                break;
        }
    }

    /**
     * Runs on the thread that created the activity and applies freshly parsed rows to the table.
     */
    private Handler reflashStockInfoListHandler = new Handler() {
                                                    @Override
                                                    public void handleMessage(Message msg) {
                                                        mStockFundGainsRankingList = mFundGainsRankingList.getList();

                                                        int len = mStockFundGainsRankingList.size();
                                                        for (int i = 0; i < len; i++) {
                                                        }

                                                        setSelfStock();
                                                        setEndProgressBar();

                                                        // The first argument is true only when the parsed
                                                        // window starts somewhere other than the rows
                                                        // already shown, meaning the table must shift for a
                                                        // scroll-triggered page.
                                                        mTableView.notifyDataSetChanged(mFundGainsRankingList.getItemStartPosition() != mFundGainsRankingList.getRequestPosition(),
                                                                null,
                                                                mStockFundGainsRankingList);

                                                        // Item start is set to the request position, so the
                                                        // two match until the next end-of-scroll request
                                                        // moves the request position again.
                                                        mFundGainsRankingList
                                                                .setItemStartPosition(mFundGainsRankingList.getRequestPosition());
                                                        closeProgress();
                                                        super.handleMessage(msg);
                                                    }
                                                };

    /**
     * Sets isAdded on each row whose fund code matches the first element of any watch-list entry.
     * It only sets flags and never clears them; onResume clears them first.
     */
    protected void setSelfStock() {
        Vector<String[]> selfs = FundApp.getFundAppInstance().getSelfStockList();
        for (int i = 0; i < selfs.size(); i++) {
            for (int j = 0; j < mStockFundGainsRankingList.size(); j++) {
                if (mStockFundGainsRankingList.get(j).getFundCode().equals(selfs.get(i)[0])) {
                    mStockFundGainsRankingList.get(j).isAdded = true;
                    break;
                }
            }
        }
    }

    /**
     * Shows the top loader when the window does not start at row 0. Shows the bottom loader when
     * rows remain past the window, for example position 40 plus 40 rows is 80, which is less than
     * a total of 100.
     */
    private void setEndProgressBar() {
        int topProgressBarVisibility = View.GONE;
        int bottomProgressBarVisibility = View.GONE;
        if (mFundGainsRankingList.getRequestPosition() > 0) {
            topProgressBarVisibility = View.VISIBLE;
        }
        if (mFundGainsRankingList.getRequestPosition() + mStockFundGainsRankingList.size() < mFundGainsRankingList
                .getTotalCount()) {
            bottomProgressBarVisibility = View.VISIBLE;
        }
        mTableView.setTopProgressBarVisibility(topProgressBarVisibility);
        mTableView.setBottomProgressBarVisibility(bottomProgressBarVisibility);
    }

    // 标题栏
    private void initTitleBar()
    {
        mTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
        TitleFactory.setTitlebar(this, mTitleBar, 30, "基金排行");

        mTitleBar.setSecondToRightButtonRightMargin(50);

        mTitleBar.setProgressBarInTitle();

    }

    /**
     * The synthetic call below with index 0 matches the initial mTopMenuSelect of 0, so it only
     * sets the list and table visibility and sends no request.
     */
    private void initNavBar()
    {
        navbar = (NavigateBarNoAnim) findViewById(R.id.navbar);
        navbar.setButtonCount(TOPMENUTEXT.length);
        navbar.setButtonText(TOPMENUTEXT);
        navbar.setOnNavigateClickedListener(mNavClickListener);
        mNavClickListener.onNavigateClicked(0);
    }

    @Override
    protected void initView() {
        initTitleBar();

        int len;
        int[] iYearIds;
        iYearIds = new int[] { R.id.bv_recent1year, R.id.bv_recent2year, R.id.bv_recent3year, R.id.bv_recent5year };
        len = iYearIds.length;
        for (int i = 0; i < len; i++) {
            mYearButtons[i] = (Button) findViewById(iYearIds[i]);
            mYearButtons[i].setText(strYearButtons[i]);
            mYearButtons[i].setOnClickListener(mYearClickListener);
        }
        // Period button 0 starts selected, matching the initial sort field syl_y in mSortText and
        // SORT_FIELD[1].
        mYearButtons[0].setBackgroundResource(mYearButtonsSelectedDrawable[0]);
        mYearButtonsPressed[0] = true;

        listViewQT = (ListView) findViewById(R.id.lvQT);
        ArrayAdapter<String> adapterQT = new ArrayAdapter<String>(this, R.layout.fundlist_qt, R.id.tvFundListQT,
                QTTEXT);
        listViewQT.setAdapter(adapterQT);
        listViewQT.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the extra-types tab at index 5 selected, row i gives type 5 + i. Row 5
                // gives 10, which switches the first header to the SORT_TEXT2 label.
                acturalIndex = (byte) (mTopMenuSelect + position);
                if (acturalIndex == 10) {
                    mHeaderView[0].setText(SORT_TEXT2[0]);
                } else {
                    mHeaderView[0].setText(SORT_TEXT[0]);
                }
                // The list is reset before send so the new type (acturalIndex) is copied into a
                // fresh page state and the request starts at its first window.
                resetList();
                listViewQT.setVisibility(View.GONE);
                mTableView.setVisibility(View.VISIBLE);
                send();
                hasClicked = true;
                navbar.setQTText(QTTEXT[position]);
            }
        });
        initTableView();
        initNavBar();

    }

    @Override
    protected void send() {
        // The base-class send is called only when the table is not at an end. The ranking request
        // below is sent in both cases.
        if (!mTableView.isOnEnd()) {
            super.send();
        }
        int requestpos = mFundGainsRankingList.getRequestPosition();
        int requestcnt = mFundGainsRankingList.getRequestCount();

        // Builds the request from the page state's fund type and window plus the current sort
        // field. mDescSort picks the literal "desc" or "asc".
        mSpecialRequest = ReqFundGainsRanking.createFundGainsRankingData(mFundGainsRankingList.getCurrentFundType(),
                mSortText, mDescSort?"desc":"asc",requestpos, requestcnt);

        // Stores this as the latest request under key "0", so acceptResponse drops responses from
        // any earlier request still in flight.
        autoHash.put("0", mSpecialRequest);
        // The HTTP handler is created lazily on the first send and reused afterwards.
        if (mHttpHandler == null) {
            mHttpHandler = new HttpHandler(this);
        }
        mHttpHandler.sendRequest(mSpecialRequest);
    }

    private void initTableView() {
        mTableView = (TableView) findViewById(R.id.tableview);

        // 保证左端每一行的长度一致
        Paint p = new Paint();
        p.setTextSize(getResources().getDimensionPixelSize(R.dimen.rankinglistrow_text_size_middle));
        // Width of eight full-width characters at the row text size plus 45dp, so every left cell
        // has the same width whatever the fund name length.
        mTableView.setLeftPartWidth((int) p.measureText("国国国国国国国国") + Utils.dip2px(this, 45));

        mTableView.setLeftHeader(R.layout.left_sortheader_type_other);
        mTableView.setRightHeader(R.layout.right_sortheader_type3items);

        mTableView.setCacheDataCount(FundStartsList.CACHE_DATA_COUNT);
        mTableView.setCacheDataCount(mFundGainsRankingList.getRequestCount());

        mTableView.setSortBarHeight(getResources().getDimensionPixelSize(R.dimen.sortheader_height_2));
        mTableView.setOnPositionChangeListener(poschange);
        mTableView.setOnTableItemClickListener(new TableView.OnTableItemClickListener() {

            @Override
            public void onItemClick(boolean isTopRow, AdapterView<?> parent, View view, int position, long id) {
                // Rows for which JudgeIfIsCloseEndFund returns true do not open the detail screen.
                if (!mStockFundGainsRankingList.get(position).JudgeIfIsCloseEndFund(FundGainsRankingActivity.this)) {
                    Fund fund = new Fund();
                    // Pushes this screen onto the back stack so FundApp.GoBack can return here
                    // from the detail screen.
                    setGoBack();
                    Intent intent = new Intent(FundGainsRankingActivity.this, FundDetailActivityGroup.class);
                    Bundle bundle = new Bundle();
                    fund.setmFundCode(mStockFundGainsRankingList.get(position).getFundCode());
                    fund.setmFundName(mStockFundGainsRankingList.get(position).getFundName());
                    fund.setmFundType(mStockFundGainsRankingList.get(position).getType());
                    if (mStockFundGainsRankingList.get(position).isAdded) {
                        fund.setmIsAdd(true);
                    } else {
                        fund.setmIsAdd(false);
                    }
                    // The detail screen receives a Fund holding code, name, type and watch-list
                    // flag, plus a whichScreen value of 2.
                    bundle.putInt("whichScreen", 2);
                    bundle.putSerializable("fund", fund);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        mTableView.setOnReachEndListener(new FeelEndScrollView.OnReachEndListener() {

            @Override
            public void onReachEnd(int whichEnd) {
                // whichEnd 0 is the top edge. The new window starts CACHE_DATA_COUNT before the
                // current start and spans twice that count, so rows overlap on both sides.
                if (whichEnd == 0) {
                    if (mFundGainsRankingList.getItemStartPosition() > 0) {
                        mFundGainsRankingList.setRequestPosition(mFundGainsRankingList.getItemStartPosition()
                                - FundGainsRankingList.CACHE_DATA_COUNT);
                        mFundGainsRankingList.setRequestCount(FundGainsRankingList.CACHE_DATA_COUNT << 1);
                        send();// 向服务器请求
                    }
                } else if (whichEnd == 1) {
                    // whichEnd 1 is the bottom edge, used only while rows remain. If
                    // CACHE_DATA_COUNT were 20, with start 100 and 30 rows loaded the request
                    // would start at 110 and ask for 40 rows.
                    if (mFundGainsRankingList.getItemStartPosition() + mStockFundGainsRankingList.size() < mFundGainsRankingList
                            .getTotalCount()) {
                        mFundGainsRankingList.setRequestPosition(mFundGainsRankingList.getItemStartPosition()
                                + mStockFundGainsRankingList.size() - FundGainsRankingList.CACHE_DATA_COUNT);
                        mFundGainsRankingList.setRequestCount(FundGainsRankingList.CACHE_DATA_COUNT << 1);
                        send();// 向服务器请求
                    }
                }
            }
        });

        // Posted so it runs after layout, once getRightPartWidth returns the measured width.
        mTableView.post(new Runnable() {

            @Override
            public void run() {
                double beilv = 2.5;
                if (FundApp.WIDTH < 720) {
                    beilv = 2.4;
                }
                // The right part is made wider than the screen so its three columns scroll. For
                // example, 600 px visible times 3 divided by 2.5 gives 720 px; the divisor is 2.4
                // below a width of 720.
                mTableView.setRightPartActualWidth((int) (mTableView.getRightPartWidth() * SORT_TEXT.length / beilv));// 实际长度/可视宽度

                mTableView
                        .notifyDataSetChanged(false, null, mStockFundGainsRankingList);

            }
        });

        mTableView.setTableAdapter(mFundThrowAdapter);

        int[] headerLayoutIDs = { R.id.headerlayout1, R.id.headerlayout2, R.id.headerlayout3 };
        int[] headViewIDs = { R.id.headview1, R.id.headview2, R.id.headview3 };
        int[] sortArrowIDs = { R.id.sortarrow1, R.id.sortarrow2, R.id.sortarrow3 };
        int len = headerLayoutIDs.length;
        // The loop runs over three headers, but only the first two get the sort listener; the
        // third, the action column, cannot be clicked. All arrows start hidden.
        for (int i = 0; i < len; i++) {
            mSortHeaderLayout[i] = (LinearLayout) findViewById(headerLayoutIDs[i]);
            mHeaderView[i] = (TextView) findViewById(headViewIDs[i]);
            mSortArrow[i] = (ImageView) findViewById(sortArrowIDs[i]);
            mHeaderView[i].setTextColor(getResources().getColor(R.color.textsort));
            if (i < headerLayoutIDs.length - 1) {
                mSortHeaderLayout[i].setOnClickListener(sortHeaderClickHandler);
            }
            mSortArrow[i].setVisibility(View.GONE);
            mHeaderView[i].setText(SORT_TEXT[i]);
        }
    }

    /*
     * 根据年份更换第二列的表头
     */
    private void resetMarginCol(String yearText) {
        if (mHeaderView != null && mHeaderView.length > 1)
            mHeaderView[1].setText(yearText + "涨幅");
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void setIntentData() {

    }

    private NavigateBarNoAnim.OnNavigateClickListener mNavClickListener = new NavigateBarNoAnim.OnNavigateClickListener() {

        @Override
        public void onNavigateClicked(int index) {
            hasClicked = false;
            // Tapping the extra-types tab again while the list is hidden shows the list again,
            // even though the selected tab does not change.
            if (index == 5 && listViewQT.getVisibility() == View.GONE) {
                listViewQT.setVisibility(View.VISIBLE);
                mTableView.setVisibility(View.GONE);
            }

            // A different tab resets the extra-list label, records the new index and applies it.
            // Tapping the same tab does nothing more.
            if (mTopMenuSelect != (byte) index) {
                navbar.setQTText("更多");
                listViewQT.setVisibility(View.GONE);
                mTableView.setVisibility(View.VISIBLE);
                mTopMenuSelect = (byte) index;
                onTopMenuClicked((byte) index);
            }
        }
    };

    private void onTopMenuClicked(byte mTopMenuIndex) {

        acturalIndex = mTopMenuIndex;
        // Tab 5 only shows the type list. No request is sent until a row is chosen in it.
        if(mTopMenuIndex == 5)
        {
            mTableView.setVisibility(View.GONE);
            listViewQT.setVisibility(View.VISIBLE);
        }
        else
        {
            mTableView.setVisibility(View.VISIBLE);
            listViewQT.setVisibility(View.GONE);
            if(acturalIndex == 4)
            {
                mHeaderView[0].setText(SORT_TEXT2[0]);
            }
            else
            {
                mHeaderView[0].setText(SORT_TEXT[0]);
            }
            // mSortType is set to 1 before the click so the header-1 click ends in descending
            // order: either the header is not pressed and starts descending, or it is pressed and
            // toggles from 1 to 0, which is descending.
            resetList();
            mSortType = 1;
            mSortHeaderLayout[1].performClick();
        }

    }

    /*
     * 不同的底部按钮点击后，获取报文的参数年份的变动。
     * @param byte Button 点击的索引值
     */
    private void onYearMenuClicked(byte mTopMenuIndex) {
        // Maps button 0..3 to 1, 2, 3 and 5, kept in yearChosed. The request itself uses only the
        // sort field chosen below.
        int year = 0;
        switch (mTopMenuIndex) {
            case 0:
                year = 1;
                break;
            case 1:
                year = 2;
                break;
            case 2:
                year = 3;
                break;
            case 3:
                year = 5;
                break;
            default:
                break;
        }
        resetMarginCol(strYearButtons[mTopMenuIndex]);
        resetList();
        yearChosed = year;
        // The period's field replaces column 1's sort field and is also set directly in mSortText.
        // A header-1 click that only toggles direction does not reassign mSortText.
        SORT_FIELD[1] = SORT_GR_FIELD[mTopMenuIndex];
        mSortText = SORT_FIELD[1];
        mSortType = 1;
        mSortHeaderLayout[1].performClick();
    }

    private View.OnClickListener mYearClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < mYearButtons.length; i++) {
                // Acts only on a button that is not already selected. Clicking the selected button
                // matches neither branch, so nothing changes and no request is sent.
                if (mYearButtons[i].equals(v) && !mYearButtonsPressed[i]) {
                    mYearMenuSelect = (byte) i;
                    onYearMenuClicked(mYearMenuSelect);
                    mYearButtonsPressed[i] = true;
                    mYearButtons[i].setBackgroundResource(mYearButtonsSelectedDrawable[i]);
                    mYearButtons[i].setTextColor(Color.WHITE);
                } else if (!mYearButtons[i].equals(v) || !mYearButtonsPressed[i]) {
                    mYearButtonsPressed[i] = false;
                    mYearButtons[i].setBackgroundResource(mYearButtonsUnselectedDrawable[i]);
                    mYearButtons[i].setTextColor(getResources().getColor(R.color.textnav_unselect));
                }
            }
        }
    };

    View.OnClickListener sortHeaderClickHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Covers only the two sortable headers, matching the listeners set in initTableView.
            int len = mSortHeaderLayout.length - 1;
            for (int i = 0; i < len; i++) {
                if (mSortHeaderLayout[i].equals(v)) {
                    // The list is reset on every header click, so a sort or direction change
                    // always reloads from the first window.
                    resetList();
                    // The first press of a column always sorts it descending. Later presses flip
                    // between descending and ascending.
                    if (!mSortPressed[i]) {
                        mSortText = SORT_FIELD[i];
                        mSortPressed[i] = true;
                        mSortArrow[i].setBackgroundResource(R.drawable.sortdownarrow);
                        mSortArrow[i].setVisibility(View.VISIBLE);

                        mSortType = 0;
                        mDescSort = true;
                        send();
                    } else {
                        // 升序、降序的切换
                        if (mSortType == 0) {
                            mSortType = 1;
                            mSortArrow[i].setBackgroundResource(R.drawable.sortuparrow);
                            mDescSort = false;
                        } else {
                            mSortType = 0;
                            mSortArrow[i].setBackgroundResource(R.drawable.sortdownarrow);
                            mDescSort = true;
                        }
                        send();
                    }

                } else if (mSortPressed[i]) {
                    mSortPressed[i] = false;
                    mSortArrow[i].setVisibility(View.GONE);
                }
            }
            return;
        }
    };

    // 记录最近一次请求，用于过滤过期的响应
    private Hashtable<String, RequestInterface> autoHash = new Hashtable<String, RequestInterface>();

    @Override
    public void onRightSecondButtonClick() {
        resetList();
        send();
    }

    @Override
    public void onRightButtonClick() {
        setGoBack();
        Intent intent = new Intent(FundGainsRankingActivity.this, GubaStockQuery.class);
        startActivity(intent);
    }

    /**
     * Shows a toast with the 1-based range of visible rows and the total. It reuses one Toast
     * object and updates only when the first visible row changes.
     */
    private class PosChange implements TableView.OnPositionChangeListener {

        private Toast mToast;

        private int mPreviousFirstPosition = 0;

        @Override
        public void onChange(int startPosition, int visibleItemCount) {
            // Converts the table's local row index to an absolute 1-based rank. For example, local
            // row 3 with item start 40 gives 44.
            int first = startPosition + mFundGainsRankingList.getItemStartPosition() + 1;

            if (first != mPreviousFirstPosition) {
                mPreviousFirstPosition = first;
                int last = first + visibleItemCount - 1;
                String text = "当前显示：" + first + "~" + last + " 总共：" + mFundGainsRankingList.getTotalCount();
                if (mToast == null) {
                    mToast = Toast.makeText(FundGainsRankingActivity.this, text, android.widget.Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(text);
                }
                mToast.show();
            }
            return;
        }

    }

    @Override
    public boolean acceptResponse(RequestInterface request) {
        // Accepts only the response to the request stored last under "0", whether that request is
        // a ranking or a redemption.
        return autoHash.get("0").equals(request);
    }

    private void resetList() {
        mStockFundGainsRankingList.clear();
        // A new page-state object resets request position, item start and total, and carries over
        // only the current fund type.
        mFundGainsRankingList = new FundGainsRankingList();
        mFundGainsRankingList.setCurrentFundType(acturalIndex);
        setEndProgressBar();
        mTableView.notifyDataSetChanged(false, null, mStockFundGainsRankingList);
    }

    /**
     * Asks for the user's assets so a redemption can be started for the given fund. The fund is
     * kept in mFund until the response is matched against it.
     */
    public void sendRedemption(Fund fund) {
        this.mFund = fund;
        String ID = FundApp.mUser.getID();
        String key = FundApp.mUser.getKey();
        String uid = FundApp.mUser.getUID();
        String time = TimeManager.getTimeForFund();
        // p1 is the MD5 of key, time and uid joined with "|". p2 below is the MD5 of uid alone.
        String p1 = MD5.toMD5(key + "|" + time + "|" + uid);

        SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("type", "my");
        params.put("p0", ID);
        params.put("p1", p1);
        params.put("p2", MD5.toMD5(uid));
        params.put("uid", uid);

        request.postParams = PostPamams.getParams(params);
        // msg_id 10006 routes the response to httpCompletedRedemption. Storing the request under
        // "0" makes any ranking response still pending be rejected.
        request.msg_id = 10006;
        autoHash.put("0", request);
        mHttpHandler.sendRequest(request);
        startProgress();
    }

    private void httpCompletedRedemption(String content) {
        closeProgress();
        try
        {
            JSONObject obj = new JSONObject(content);
            // Success is recognised only by an exact match of the desc text. Any other desc is
            // shown to the user as is.
            if (obj.getString("desc").equals("我的资产获取成功")) {
                JSONArray bankInfo = obj.getJSONObject("myAsserts").getJSONArray("bankInfo");

                int count = bankInfo.length();
                String[] bankName = new String[count];
                List<AssetsData>[] dataList = new ArrayList[count];
                for (int i = 0; i < count; i++) {
                    // Each bank's label is its name followed by the card number in 【】 brackets.
                    bankName[i] = bankInfo.getJSONObject(i).getString("bankName") + "【"
                            + bankInfo.getJSONObject(i).getString("bankCardNo") + "】";
                    JSONArray fundList = bankInfo.getJSONObject(i).getJSONArray("fundList");
                    dataList[i] = new ArrayList<AssetsData>();
                    for (int j = 0; j < fundList.length(); j++) {
                        JSONObject asset = fundList.getJSONObject(j);
                        AssetsData data = new AssetsData(asset);
                        dataList[i].add(data);
                        // The first holding whose fund code matches ends the search. mFund is
                        // cleared so a later response cannot match it again.
                        if (mFund != null && asset.getString("fundCode").equals(mFund.getmFundCode())) {
                            mFund = null;
                            // The method field must be the string "true" for the fund to be
                            // sellable. The redemption screen gets the bank label and that
                            // holding's data.
                            if (asset.getString("method").equals("true")) {
                                Intent intent = new Intent(this, FundRedemptionNextActivity.class);
                                intent.putExtra("bankName", bankName[i]);
                                intent.putExtra("assetsData", data);
                                startActivity(intent);
                                setGoBack();
                            } else {
                                Toaster.showDialog(this, "该支基金不可卖出");
                            }
                            return;
                        }
                    }
                }
                // Reached only when no bank lists the fund.
                Toaster.showDialog(this, "您未持有该支基金");
            } else {
                Toaster.showDialog(this, obj.getString("desc"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected GTitleBar getTitleBar() {
        return mTitleBar;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // The back key is consumed and goes through FundApp.GoBack instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doGoback();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    @Override
    public void onLeftButtonClick() {
        doGoback();
    }

    private void doGoback() {
        FundApp.GoBack.goBack(this);
    }

    @Override
    public void exception(Exception e, HttpHandler handler) {
        // Only connection exceptions are shown as a failure. Any other exception is ignored here.
        if (isConnectionException(e)) {
            failProgress(CONNECTION_FAILED);
        }
    }

    /**
     * Records this activity's class name under "back2" so the app-wide back stack can return to
     * this screen.
     */
    public void setGoBack() {
        Bundle bundle = new Bundle();
        bundle.putString("back2", this.getClass().getName());
        FundApp.GoBack.push(bundle);

    }
}
