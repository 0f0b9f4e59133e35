/*
 * Shows a paged, sortable ranking of funds by fixed-investment return, filtered by one of six fund
 * categories and one of four holding periods, and can also fetch the user's holdings to move on to
 * a redemption screen. Category, period and header clicks all rebuild the paging state and end in
 * send(). httpCompleted parses the reply into mFundThrowList, and a Handler message then copies
 * its rows into mStockFundThrowList and refreshes the TableView. Scrolling to either end of the
 * table requests a new overlapping window of rows. The list request and the holdings request share
 * one slot in autoHash, and httpCompleted tells their replies apart by msg_id 10006.
 */
package com.elveza.android.fund.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.elveza.android.fund.activity.fundtrade.util.AssetsData;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.activity.listutil.BaseTypeItem;
import com.elveza.android.fund.adapter.FundThrowAdapter;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.FundThrow;
import com.elveza.android.fund.bean.listbean.FundThrowList;
import com.elveza.android.fund.network.req.ReqFundThrow;
import com.elveza.android.fund.network.resp.RespFundThrow;
import com.elveza.android.fund.network.utils.UrlParser;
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
import com.elveza.android.fund.util.GoBackable;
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

/**
 * Besides the list screen, implements the two title-bar right-button callbacks (open
 * GubaStockQuery, refresh) and GoBackable, whose setGoBack records this screen before another
 * activity is started.
 */
public class FundThrowActivity extends RequestBaseActivity implements RightButtonClickable,RightSecondButtonClickable,GoBackable
{
    private static final String TAG = "FundThrowActivity";

    private Button[] mNavButtons = new Button[5];
    private boolean[] mNavButtonsPressed = new boolean[mNavButtons.length];

    private Button[] mYearButtons = new Button[4];
    private boolean[] mYearButtonsPressed = new boolean[mYearButtons.length];

    /**
     * Segment backgrounds parallel to mYearButtons: left end, two middles, right end, so each
     * button keeps its shape when toggled between selected and unselected.
     */
    private int[] mYearButtonsSelectedDrawable =
    {
        R.drawable.btn_years_left_selected,R.drawable.btn_years_middle_selected,R.drawable.btn_years_middle_selected,R.drawable.btn_years_right_selected
    };

    private int[] mYearButtonsUnselectedDrawable =
    {
        R.drawable.btn_years_left_unselected,R.drawable.btn_years_middle_unselected,R.drawable.btn_years_middle_unselected,R.drawable.btn_years_right_unselected
    };


    private TableView mTableView;
    private Fund mFund;

    private FundThrowAdapter mFundThrowAdapter;

    private static final String[] SORT_TEXT = new String[]
    { "最新净值", "定投收益", "操作" };

    /**
     * -1 matches no tab, so the programmatic click on tab 0 in initView passes the change check in
     * mNavClickListener and triggers the first load.
     */
    private byte mTopMenuSelect = -1;
    private byte mYearMenuSelect = 0;
    private byte mSortIndex;
    private byte mSortType; // 0：降序，1：升序

    /**
     * Return columns in year-button order (1, 2, 3 and 5 years); onYearMenuClicked copies one of
     * them into SORT_FIELD[1].
     */
    private String[] SORT_DT_FIELD =
    { "dt_1n", "dt_2n", "dt_3n", "dt_5n" };

    /**
     * Sort field per header, parallel to SORT_TEXT. Only the first two headers get click
     * listeners, so the empty entries are never selected; index 1 is overwritten whenever the
     * period changes.
     */
    private String[] SORT_FIELD =
    { "dwjz", "dt_1n", "", "" };
    /**
     * Field name sent with every list request; the category and period handlers preset it because
     * the header toggle branch does not update it.
     */
    private String mSortText = "";
    private boolean mDescSort = true;// true降序，false升序

    /**
     * Holds the paging state (request position and count, start of the loaded window, total count,
     * fund category) and the last parsed rows; resetList and every list response replace it.
     */
    private FundThrowList mFundThrowList = new FundThrowList();
    /**
     * Rows bound to the table, indexed relative to the loaded window rather than the whole
     * ranking, so table positions index it directly.
     */
    private List<FundThrow> mStockFundThrowList = new ArrayList<FundThrow>();

    private LinearLayout[] mSortHeaderLayout = new LinearLayout[SORT_TEXT.length];

    private SpecialRequest mSpecialRequest;
    private PosChange poschange = new PosChange();

    private TextView[] mHeaderView = new TextView[SORT_TEXT.length];
    private ImageView[] mSortArrow = new ImageView[SORT_TEXT.length];
    private boolean[] mSortPressed = new boolean[SORT_TEXT.length];

    private GTitleBar mTitleBar;
    // 展示对象发生变化后刷新界面
    private Handler reflashStockInfoListHandler = new Handler()
    {
        // Runs on the thread that created the activity, so all table updates happen there even
        // though httpCompleted posts the message.
        public void handleMessage(Message msg)
        {
            mStockFundThrowList = mFundThrowList.getList();

            int len = mStockFundThrowList.size();
            for (int i = 0; i < len; i++)
            {
                // Stamps each row with the chosen period so the row objects carry the same period
                // the request was sorted by.
                mStockFundThrowList.get(i).setYearChoose(yearChosed);
            }
            setSelfStock();
            setEndProgressBar();

            // Passes true only when the window start moved (a scroll-end fetch); the new request
            // position then becomes the window start for the next paging step.
            mTableView.notifyDataSetChanged( mFundThrowList.getItemStartPosition() != mFundThrowList.getRequestPosition(), null,
                    mStockFundThrowList);
            mFundThrowList.setItemStartPosition(mFundThrowList.getRequestPosition());

            closeProgress();
            super.handleMessage(msg);
        }
    };

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fundthrow);

        initView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // setSelfStock only ever sets isAdded to true, so the flags are cleared first; without
        // this, a fund removed from the self list while another screen was open would still show
        // as added.
        for(int i = 0; i < mStockFundThrowList.size();i++){
            mStockFundThrowList.get(i).isAdded = false;
        }
        setSelfStock();
        mTableView.notifyDataSetChanged(false,null,mStockFundThrowList);
    }

    protected void send()
    {
        // Building and sending the request below happens either way; only the base-class send is
        // skipped while the table sits at an end.
        if (!mTableView.isOnEnd())
            super.send();

        int requestpos = mFundThrowList.getRequestPosition();
        int requestcnt = mFundThrowList.getRequestCount();

        mSpecialRequest = ReqFundThrow.createFundThrowData(mFundThrowList.getCurrentFundType(), mSortText, (mDescSort ? "desc" : "asc"), requestpos,
                requestcnt);

        // Records this as the latest request; acceptResponse compares replies against this slot.
        autoHash.put("0", mSpecialRequest);

        if (mHttpHandler == null)
            mHttpHandler = new HttpHandler(this);


        mHttpHandler.sendRequest(mSpecialRequest);
    }

    /**
     * 返回结果读取绑定的数据
     */
    protected void httpCompleted(ResponseInterface resp) throws Exception
    {
        // Replies tagged 10006 come from sendRedemption and never touch the list state.
        SpecialResponse response =  (SpecialResponse) resp;
        switch (response.msg_id) {
            case 10006:
                httpCompletedRedemption(response.content);
                return;
        }


        // The old list is reset before parsing, so the parsed object replaces all previous rows
        // and paging counts.
        mFundThrowList.reset();
        mFundThrowList = RespFundThrow.getFundThrowData(resp, mFundThrowList);

        // Parsing may run off the UI thread; the message moves the refresh onto the handler's
        // thread.
        reflashStockInfoListHandler.sendEmptyMessage(0);
    }

    private void setEndProgressBar()
    {
        // Example: request position 40, 60 rows loaded, total 150: 40 > 0 shows the top bar, and
        // 40 + 60 = 100 < 150 shows the bottom bar.
        int topProgressBarVisibility = View.GONE, bottomProgressBarVisibility = View.GONE;
        if ((mFundThrowList.getRequestPosition() > 0))
            topProgressBarVisibility = View.VISIBLE;
        if (mFundThrowList.getRequestPosition() + mStockFundThrowList.size() < mFundThrowList.getTotalCount())
            bottomProgressBarVisibility = View.VISIBLE;

        mTableView.setTopProgressBarVisibility(topProgressBarVisibility);
        mTableView.setBottomProgressBarVisibility(bottomProgressBarVisibility);
    }

    protected void setSelfStock()
    {
        // Compares each row's fund code with element 0 of every self-list entry; the inner break
        // marks only the first matching row per entry, and rows are never unmarked here.
        Vector<String[]> selfs = FundApp.getFundAppInstance().getSelfStockList();
        for(int i = 0; i < selfs.size(); i++){
            for(int j = 0; j < mStockFundThrowList.size(); j++){
                if(mStockFundThrowList.get(j).getFundCode().equals(selfs.get(i)[0])){
                    mStockFundThrowList.get(j).isAdded = true;
                    break;
                }
            }
        }
    }

    private void initTitleBar()
    {
        mTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
        TitleFactory.setTitlebar(this, mTitleBar, 30, "定投排行");
        mTitleBar.setSecondToRightButtonRightMargin(50);
        mTitleBar.setProgressBarInTitle();
    }

    protected void initView()
    {
        initTitleBar();
        // Year buttons and the table (with its sort headers) must exist before the nav click at
        // the end, because that click resets the list and clicks header 1.
        int[] iYearIds =
        { R.id.bv_recent1year, R.id.bv_recent2year, R.id.bv_recent3year, R.id.bv_recent5year };

        int len = iYearIds.length;
        for (int i = 0; i < len; i++)
        {
            mYearButtons[i] = (Button) findViewById(iYearIds[i]);
            mYearButtons[i].setOnClickListener(mYearClickListener);
        }

        initTableView();

        // Period 1 year is selected by default, matching the initial yearChosed of 1 and
        // SORT_FIELD[1] of dt_1n.
        mYearButtons[0].setBackgroundResource(mYearButtonsSelectedDrawable[0]);
        mYearButtonsPressed[0] = true;
        mYearButtons[0].setTextColor(Color.WHITE);

        navbar = (NavigateBarNoAnim) this.findViewById(R.id.navbar);
        navbar.setButtonCount(TOPMENUTEXT.length);

        navbar.setButtonText(TOPMENUTEXT);
        navbar.setOnNavigateClickedListener(mNavClickListener);
        // Trace: tab 0 differs from -1, so onTopMenuClicked(0) runs; header 1 is already pressed
        // and mSortType is set to 1, so the toggle branch flips it to 0 and sends a descending
        // request.
        mNavClickListener.onNavigateClicked(0);
    }

    private void initTableView()
    {
        mTableView = (TableView) findViewById(R.id.tableview);

        Paint paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rankinglistrow_text_size_middle));
        // 这里的 8个国 是取的测量出来的平均值
        mTableView.setLeftPartWidth((int) paint.measureText("国国国国国国国国") + Utils.dip2px(this, 45));

        mTableView.setSortBarHeight(getResources().getDimensionPixelSize(R.dimen.sortheader_height_2));
        mTableView.setLeftHeader(R.layout.left_sortheader_type_other);
        mTableView.setRightHeader(R.layout.right_sortheader_type3items);

        // The table caches as many rows as one list request fetches.
        mTableView.setCacheDataCount(mFundThrowList.getRequestCount());
        mTableView.setOnPositionChangeListener(poschange);

        mTableView.setOnTableItemClickListener(new TableView.OnTableItemClickListener()
        {
            public void onItemClick(boolean isTopRow, AdapterView<?> parent, View view, int position, long id)
            {
                // Closed-end funds get no detail screen. The Fund passed on carries code, name,
                // type and added flag from the clicked row.
                if(!mStockFundThrowList.get(position).JudgeIfIsCloseEndFund(FundThrowActivity.this)){
                    Fund fund = new Fund();
                    setGoBack();
                    Intent intent = new Intent(FundThrowActivity.this, FundDetailActivityGroup.class);
                    Bundle bundle = new Bundle();
                    fund.setmFundCode(mStockFundThrowList.get(position).getFundCode());
                    fund.setmFundName(mStockFundThrowList.get(position).getFundName());
                    fund.setmFundType(mStockFundThrowList.get(position).getType());
                    fund.setmIsAdd(mStockFundThrowList.get(position).isAdded);
                    bundle.putSerializable("fund", fund);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

        });

        mTableView.setOnReachEndListener(new FeelEndScrollView.OnReachEndListener()
        {
            public void onReachEnd(int whichEnd)
            {
                // 0：滚动到顶部，1：滚动到底部
                if (whichEnd == 0)
                {
                    // Example with CACHE_DATA_COUNT C = 20 and window start 40: requests position
                    // 20 with 40 rows, covering rows 20 to 59 so the earlier 20 rows come before
                    // the 20 already shown.
                    if (mFundThrowList.getItemStartPosition() > 0)
                    {
                        mFundThrowList.setRequestPosition(mFundThrowList.getItemStartPosition() - FundThrowList.CACHE_DATA_COUNT);
                        mFundThrowList.setRequestCount(FundThrowList.CACHE_DATA_COUNT << 1);
                        send();
                    }
                }
                else if (whichEnd == 1)
                {

                    // Example with C = 20, window start 0 and 40 rows out of 150: 40 < 150, so
                    // position 20 with 40 rows is requested, keeping the last 20 shown rows and
                    // adding 20 new ones.
                    if (mFundThrowList.getItemStartPosition() + mStockFundThrowList.size() < mFundThrowList.getTotalCount())
                    {
                        mFundThrowList.setRequestPosition(mFundThrowList.getItemStartPosition() + mStockFundThrowList.size()
                                - FundThrowList.CACHE_DATA_COUNT);
                        mFundThrowList.setRequestCount(FundThrowList.CACHE_DATA_COUNT << 1);
                        send();
                    }
                }
            }
        });

        // Posted so it runs after layout, when getRightPartWidth is measured; the actual width
        // scales it by the three columns over BaseTypeItem.WIDTH_RIGHT_LIST.
        mTableView.post(new Runnable()
        {
            public void run()
            {
                mTableView.setRightPartActualWidth((int) (mTableView.getRightPartWidth() * SORT_TEXT.length / BaseTypeItem.WIDTH_RIGHT_LIST));
                mTableView.notifyDataSetChanged(false, null, mStockFundThrowList);
            }
        });
        // The adapter starts on the empty list; later lists reach the table through
        // notifyDataSetChanged.
        mFundThrowAdapter = new FundThrowAdapter(this,null, mStockFundThrowList);
        mTableView.setTableAdapter(mFundThrowAdapter);

        int[] headerLayoutIDs = new int[]
        { R.id.headerlayout1, R.id.headerlayout2,R.id.headerlayout3};

        int[] headViewIDs = new int[]
        { R.id.headview1, R.id.headview2,R.id.headview3};

        int[] sortArrowIDs = new int[]
        { R.id.sortarrow1, R.id.sortarrow2,R.id.sortarrow3 };

        int len = headerLayoutIDs.length;

        for (int i = 0; i < len; i++)
        {
            mSortHeaderLayout[i] = (LinearLayout) findViewById(headerLayoutIDs[i]);
            mHeaderView[i] = (TextView) findViewById(headViewIDs[i]);

            mSortArrow[i] = (ImageView) findViewById(sortArrowIDs[i]);
            // Skips the last header, the action column, which therefore cannot be sorted; every
            // arrow starts hidden.
            if (i < headerLayoutIDs.length-1)
            {
                mSortHeaderLayout[i].setOnClickListener(sortHeaderClickHandler);
            }
            mSortArrow[i].setVisibility(View.GONE);
            mHeaderView[i].setText(SORT_TEXT[i]);
        }

        // Default sort: second column, descending, down arrow shown; mSortType 0 means the next
        // click on it switches to ascending.
        mSortText = SORT_FIELD[1];
        mSortPressed[1] = true;
        mSortArrow[1].setBackgroundResource(R.drawable.sortdownarrow);
        mSortArrow[1].setVisibility(View.VISIBLE);
        mSortType = 0;

    }

    protected void getIntentData()
    {

    }

    protected void setIntentData()
    {

    }

    // 排行榜的头部点击事件
    View.OnClickListener sortHeaderClickHandler = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            // Loops over the two sortable headers only. Any click clears the loaded rows and
            // refetches from the start.
            int len = mSortHeaderLayout.length - 1;
            for (int i = 0; i < len; i++)
            {
                if (mSortHeaderLayout[i].equals(v))
                {
                    resetList();
                    // First click on a header sorts by its field, descending.
                    if (!mSortPressed[i])
                    {

                        mSortText = SORT_FIELD[i];
                        mSortPressed[i] = true;
                        mSortArrow[i].setBackgroundResource(R.drawable.sortdownarrow);
                        mSortArrow[i].setVisibility(View.VISIBLE);
                        mSortType = 0;
                        mDescSort = true;
                        send();
                    }
                    else
                    {

                        // Repeat click flips direction; mSortText keeps its value, which is why
                        // callers preset it before performClick.
                        if (mSortType == 0)
                        {
                            mSortType = 1;
                            mDescSort = false;
                            mSortArrow[i].setBackgroundResource(R.drawable.sortuparrow);
                        }
                        else
                        {
                            mSortType = 0;
                            mDescSort = true;
                            mSortArrow[i].setBackgroundResource(R.drawable.sortdownarrow);
                        }
                        send();
                        // request the data then change the list
                    }
                }
                else if (mSortPressed[i])
                {
                    mSortPressed[i] = false;
                    mSortArrow[i].setVisibility(View.GONE);
                }
            }
        }

    };

    private static String[] TOPMENUTEXT = new String[]
    { "全部", "股票", "混合", "债券", "指数", "QDII" };

    private NavigateBarNoAnim navbar;
    TextView tv_front;
    RelativeLayout layout_2;
    int avg_width = 0;
    private NavigateBarNoAnim.OnNavigateClickListener mNavClickListener = new NavigateBarNoAnim.OnNavigateClickListener()
    {

        public void onNavigateClicked(int id)
        {
            // Clicking the current tab does nothing, so the list is not reloaded needlessly.
            if (mTopMenuSelect != (byte) id)
            {
                mTopMenuSelect = (byte) id;
                onTopMenuClicked((byte) id);
            }
        }
    };

    private View.OnClickListener mYearClickListener = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            int len = mYearButtons.length;
            for (int i = 0; i < len; i++)
            {
                if (mYearButtons[i].equals(v))
                {
                    // Re-clicking the selected period does nothing; otherwise the reload runs
                    // before the button is highlighted.
                    if (!mYearButtonsPressed[i])
                    {
                        mYearMenuSelect = (byte) i;
                        onYearMenuClicked(mYearMenuSelect);
                        mYearButtonsPressed[i] = true;
                        mYearButtons[i].setBackgroundResource(mYearButtonsSelectedDrawable[i]);
                        mYearButtons[i].setTextColor(Color.WHITE);
                    }
                }
                else
                {
                    mYearButtonsPressed[i] = false;
                    mYearButtons[i].setBackgroundResource(mYearButtonsUnselectedDrawable[i]);
                    mYearButtons[i].setTextColor(getResources().getColor(R.color.textnav_unselect));
                }
            }
        }

    };

    /**
     * Years for the current period (1, 2, 3 or 5); stamped on every row in the refresh handler.
     */
    private int yearChosed = 1;

    private void onTopMenuClicked(byte mTopMenuIndex) {
        // The category index is used directly as the fund type of the list request.
        mFundThrowList.setCurrentFundType(mTopMenuIndex);
        resetList();
        mSortText = SORT_FIELD[1];
        // Setting mSortType to 1 before the click makes header 1 end up descending: if it is
        // pressed the toggle flips 1 to 0, otherwise the first-press branch sets descending.
        mSortType = 1;
        mSortHeaderLayout[1].performClick();
    }

    private void onYearMenuClicked(byte mTopMenuIndex)
    {
        int year = 0;
        // Maps button index to years: 0→1, 1→2, 2→3, 3→5.
        switch (mTopMenuIndex)
        {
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
        }
        resetList();
        yearChosed = year;
        // Header 1 now sorts by the chosen period's return field; if header 0 was selected, the
        // click below switches the sort to header 1.
        SORT_FIELD[1] = SORT_DT_FIELD[mTopMenuIndex];
        mSortText = SORT_FIELD[1];
        mSortType = 1;
        mSortHeaderLayout[1].performClick();
    }

    private class PosChange implements TableView.OnPositionChangeListener
    {

        private int mPreviousFirstPosition = 0;

        private Toast mToast;

        public void resetPrePos()
        {
            mPreviousFirstPosition = 0;
        }

        public void onChange(int startPosition, int visibleItemCount)
        {

            int itemStartPosition = mFundThrowList.getItemStartPosition();
            // First visible row as a 1-based rank in the whole list, e.g. window start 20, start
            // position 5, 10 rows visible gives "26~35".
            int first = itemStartPosition + startPosition + 1;
            if (first == mPreviousFirstPosition)
            {
                return;
            }
            mPreviousFirstPosition = first;

            int last = first + visibleItemCount - 1;

            String text = "当前显示：" + first + "~" + last + " 总共：" + mFundThrowList.getTotalCount();

            // One Toast is reused and its text updated, so fast scrolling does not queue a Toast
            // per position.
            if (mToast == null)
            {
                mToast = Toast.makeText(FundThrowActivity.this, text, Toast.LENGTH_SHORT);
            }
            else
            {
                mToast.setText(text);
            }
            mToast.show();
        }
    }

    /**
     * A single key "0" holds the latest request of either kind; sending a new one means replies to
     * earlier requests fail acceptResponse and are ignored.
     */
    private Hashtable<String, RequestInterface> autoHash = new Hashtable<String, RequestInterface>();

    public void exception(Exception e, HttpHandler handler)
    {
        // Only connection failures are shown, as CONNECTION_FAILED; other exceptions leave the
        // screen unchanged.
        if (isConnectionException(e))
            failProgress(CONNECTION_FAILED);
    }

    public void setGoBack()
    {
        Bundle bundle = new Bundle();
        // Records this class under "back2" on FundApp.GoBack before another activity is started.
        bundle.putString("back2", this.getClass().getName());
        FundApp.GoBack.push(bundle);
    }

    @Override
    public void onRightSecondButtonClick()
    {
        // Refresh keeps the current category and sort settings but drops loaded rows and paging.
        resetList();
        send();
    }

    @Override
    public void onRightButtonClick()
    {
        setGoBack();
        Intent intent = new Intent(FundThrowActivity.this, GubaStockQuery.class);
        startActivity(intent);
    }

    @Override
    public boolean acceptResponse(RequestInterface request)
    {
        // Accepts a reply only if its request equals the one last stored, whether list or
        // holdings.
        return autoHash.get("0").equals(request);
    }

    private void resetList(){
        // Fresh objects drop all rows and paging counts; the category must be copied back because
        // the new FundThrowList does not have it.
        mStockFundThrowList = new ArrayList<FundThrow>();
        mFundThrowList = new FundThrowList();
        // 还原下翻页
        mFundThrowList.setCurrentFundType(mTopMenuSelect);
        // Bars and table are updated from the emptied state right away, before the new data
        // arrives.
        setEndProgressBar();
        mTableView.notifyDataSetChanged(false, null, mStockFundThrowList);
    }

    /**
     * 赎回
     */
    public void sendRedemption(Fund fund)
    {
        mFund = fund;
        String ID = FundApp.mUser.getID();
        String key = FundApp.mUser.getKey();
        String uid = FundApp.mUser.getUID();
        String time = TimeManager.getTimeForFund();
        // p1 is the MD5 of key, time and uid joined by "|", and p2 the MD5 of uid; the type "my"
        // asks for the user's holdings.
        String p1 = MD5.toMD5(key + "|" + time + "|" + uid);
        SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL,null));
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("type", "my");
        params.put("p0", ID);
        params.put("p1", p1);
        params.put("p2", MD5.toMD5(uid));
        params.put("uid", uid);
        request.postParams = PostPamams.getParams(params);
        // This id makes httpCompleted route the reply to httpCompletedRedemption instead of the
        // list parser.
        request.msg_id = 10006;
        // Replaces the list request in the shared slot, so a list reply still in flight will be
        // rejected.
        autoHash.put("0", request);
        mHttpHandler.sendRequest(request);

        startProgress();
    }

    private void httpCompletedRedemption(String content)
    {
        // The progress started in sendRedemption is closed before parsing, so it closes even when
        // the JSON is malformed.
        closeProgress();
        try
        {
            JSONObject obj = new JSONObject(content);
            // Success is recognised only by this exact desc text; any other desc is shown to the
            // user as is.
            if(obj.getString("desc").equals("我的资产获取成功")){
                JSONObject myAsserts = obj.getJSONObject("myAsserts");
                JSONArray bankInfo = myAsserts.getJSONArray("bankInfo");
                int count = bankInfo.length();
                String[] bankName = new String[count];
                ArrayList<AssetsData>[] dataList = new ArrayList[count];
                for (int i = 0; i < count; i++)
                {
                    // Bank label is the bank name followed by the card number in brackets; it goes
                    // to the redemption screen with the matched asset.
                    bankName[i] = bankInfo.getJSONObject(i).getString("bankName") + "【" + bankInfo.getJSONObject(i).getString("bankCardNo") + "】";
                    JSONArray fundList = bankInfo.getJSONObject(i).getJSONArray("fundList");
                    dataList[i] = new ArrayList<AssetsData>();
                    for (int j = 0; j < fundList.length(); j++)
                    {
                        JSONObject asset = fundList.getJSONObject(j);
                        AssetsData data = new AssetsData(asset);
                        dataList[i].add(data);
                        // The first holding whose code matches the requested fund decides the
                        // outcome; mFund is cleared so a later reply cannot match it again.
                        if(mFund != null){
                            if (asset.getString("fundCode").equals(mFund.getmFundCode()))
                            {
                                mFund = null;
                                // Only a method value of the string "true" allows moving on to
                                // redemption; otherwise a dialog says the fund cannot be sold.
                                if (asset.getString("method").equals("true")) {
                                    Intent intent = new Intent(FundThrowActivity.this, FundRedemptionNextActivity.class);
                                    intent.putExtra("bankName", bankName[i]);
                                    intent.putExtra("assetsData", data);
                                    startActivity(intent);
                                    setGoBack();
                                } else {
                                    Toaster.showDialog(FundThrowActivity.this, "该支基金不可卖出");
                                }
                                return;
                            }
                        }
                    }
                }
                // Reached when no holding under any bank matches, including when mFund was already
                // null.
                Toaster.showDialog(FundThrowActivity.this, "您未持有该支基金");
            }else{
                Toaster.showDialog(FundThrowActivity.this, obj.getString("desc"));
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; the user sees no dialog.
            e.printStackTrace();
        }
    }

    @Override
    protected GTitleBar getTitleBar()
    {
        // Gives the base class the title bar created in initTitleBar; it is null until onCreate
        // has run.
        return mTitleBar;
    }
}
