/*
 * Shows a list of fund news items in one of several modes, picked from the intent extras: four
 * navigation tabs, a numbered channel, news for self-selected stocks that have "landmine" items,
 * or keyword search results. Each mode sends its request through mHttpHandler. httpCompleted
 * parses the reply into InfoModel objects, and the prepare methods turn those into the map rows of
 * dataList. A Handler then binds those rows on the main thread, either to the pullable list (tabs
 * and channels) or to the plain ListView (search and landmine results). Paging is driven by
 * mPageId and mPageChangeFlag together. A tapped row hands arrays built from the whole list to the
 * content screen and pushes a go-back bundle so this screen can be rebuilt in the same mode.
 */
package com.elveza.android.fund.info.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.GubaStockQuery;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.Stock;
import com.elveza.android.fund.data.DatabaseHelper;
import com.elveza.android.fund.info.util.InfoModel;
import com.elveza.android.fund.info.util.InfoSearchHandler;
import com.elveza.android.fund.info.util.MySimpleAdapter;
import com.elveza.android.fund.network.utils.GlobalFunction;
import com.elveza.android.fund.stockquery.StockQueryHelper;
import com.elveza.android.fund.stockquery.StockTableUpdater;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightSecondButtonClickable;
import com.elveza.android.fund.ui.NavigateBarNoAnim;
import com.elveza.android.fund.ui.bottommenu.BottomMenu;
import com.elveza.android.fund.ui.pullableList.OnRefreshListener;
import com.elveza.android.fund.ui.pullableList.PullableList;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.Drawer;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.NewInfoRequest;
import com.elveza.android.network.http.NewInfoResponse;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.network.http.StructRequest;
import com.elveza.android.network.http.StructResponse;
import com.elveza.android.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 资讯列表
 */
public class InfoNewMainActivity extends RequestBaseActivity implements RightSecondButtonClickable, NavigateBarNoAnim.OnNavigateClickListener {
    public final static String TAG = InfoNewMainActivity.class.getName();
    /**
     * Page size sent as the item count in send(), also used to derive totalPage from totalRecord.
     */
    protected final int PAGEINCREAM = 20;
    protected RequestInterface infoRequest;
    private SQLiteDatabase database;
    /**
     * It decides whether the handlers build a new adapter or only notify the current one, and
     * whether preparedTodayNews replaces dataList or appends to it.
     */
    protected int mPageChangeFlag = 0; // 0表示刷新第一页，1表示加载下一页
    // 存储带有信息地雷的自选股
    private Vector<String[]> stockListLandMine = new Vector<String[]>();
    private GTitleBar infoHead;
    protected PullableList listView;
    private ListView mListView;
    /**
     * Ceiling of totalRecord / PAGEINCREAM, computed in httpCompleted: 45 records give 3 pages and
     * 40 records give 2.
     */
    protected int totalPage = 0;
    protected int totalRecord = 0;
    /**
     * One-based page number; send() writes mPageId - 1, so the server receives a zero-based page
     * index.
     */
    protected int mPageId = 1;
    protected SimpleAdapter adapter;
    protected List<InfoModel> infoList; // 资讯新闻列表
    /**
     * Rows shared by both adapters. preparedTodayNews and prepareMyStockInfo can swap in a new
     * list object, which is why the handlers build a new adapter whenever a first page arrives.
     */
    protected ArrayList<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    protected BottomMenu bm;
    DatabaseHelper dbHelper;
    private NavigateBarNoAnim indexLY;
    // 1~4、导航栏目；-1、自选股地雷；-2、频道新闻；-3、搜索结果
    protected int indexState = 1;
    /**
     * Numeric form of the channelId extra: a value from 1 to 64 selects landmine mode and becomes
     * the type for sendLandMine; other values are sent as the channel id.
     */
    int thisCode = 0;
    protected String channelName;
    protected String thisCodeStr;
    protected String keyWord;
    protected String searchType;
    TextView titleName;
    private FundApp global = null;
    Vector<String[]> myStock = null;
    /**
     * Set on each resume by initDataBase; prepareMyStockInfo looks up stock names in the local
     * table only while this is true.
     */
    private boolean isDataBaseAvailable = false;

    @Override
    protected GTitleBar getTitleBar() {

        // Returns null until setView has run initHead.
        return infoHead;
    }

    @Override
    protected void initView() {

    }

    /*
     * 对控件等进行设定
     */
    private void setView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // myStock is taken once here, so prepareMyStockInfo matches against the self-selected list
        // as it was when the screen was created.
        global = FundApp.getFundAppInstance();
        myStock = global.getSelfStockList();
        dbHelper = new DatabaseHelper(this);
        listView = (PullableList) findViewById(R.id.newinfolist);
        mListView = (ListView) findViewById(R.id.infolist);

        // initBundle runs last because it reads the extras and sends the first request, whose
        // response handlers need the list views and their listeners already set up.
        initListView();
        // 初始化资讯头部信息
        initHead();
        // 设置返回键
        setBackButton();

        initBundle();
    }

    private void initListView() {
        setOnListItemClick();
        listView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新
                infoRefresh(false);
            }

            // Raising the page and setting the flag to 1 before the request makes
            // preparedTodayNews append the new page and mHandler only notify the adapter, so the
            // rows already loaded stay in place.
            public void onGetDown() {
                // 底部刷新到底时的操作

                mPageId++;
                mPageChangeFlag = 1;
                showNewInfo();
            }
        });
        listView.setFooterHeight(getResources().getDimensionPixelSize(R.dimen.footer_height));
    }

    private void initBundle() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras, every mode field stays null and the screen falls back to the first
        // navigation tab.
        if (bundle != null) {
            thisCodeStr = bundle.getString("channelId");
            keyWord = bundle.getString("keyWord");
            searchType = bundle.getString("searchType");
            channelName = bundle.getString("channelName");
        }





        // Must come after the extras are read, since it chooses indexState from thisCodeStr and
        // keyWord.
        initIndexLayout();
        startProgress();


        // A keyword always means search. Otherwise an indexState extra is accepted only from 1 to
        // 4 (3 selects the third tab). In any other case the state that initIndexLayout picked is
        // loaded from page 1: the default 1, or -1/-2 for a channel.
        if (keyWord != null && !keyWord.equals("")) {

            // 对搜索页面传递的数据进行初始化
            showSearchResult();
        } else if (bundle != null && bundle.getInt("indexState") <= 4 && bundle.getInt("indexState") > 0) {
            // 进行页面状态的判断
            indexState = bundle.getInt("indexState");
            mPageChangeFlag = 0;
            showNewInfo();
        } else {
            mPageChangeFlag = 0;
            mPageId = 1;
            showNewInfo();
        }
    }

    private void initIndexLayout() {
        indexLY = (NavigateBarNoAnim) findViewById(R.id.navi);
        indexLY.setButtonCount(4); // 按钮数量设为4
        indexLY.setButtonText(new String[]{"滚动新闻", "基金要闻", "基金观点", "基金学校"}); // 按钮文字替换，顺序依次
        indexLY.setOnNavigateClickedListener(this);

        // channelId wins over keyWord when both are present, and it must be a decimal integer
        // string because it goes to parseInt.
        if (thisCodeStr != null && !thisCodeStr.equals("")) {

            thisCode = Integer.parseInt(thisCodeStr);
            setHeadTitle(channelName);
            indexLY.setVisibility(View.GONE);
            // For example, channel 16 becomes landmine state -1 and later sendLandMine(16), while
            // channel 100 becomes channel state -2 and send(100).
            if (thisCode >= 1 && thisCode <= 64) {
                indexState = -1;
            } else {
                indexState = -2;
            }

        } else if (keyWord != null && !keyWord.equals("")) {

            indexState = -3;
            setHeadTitle("搜索结果");
            indexLY.setVisibility(View.GONE);
        } else {
            setHeadTitle("资讯");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* 隐藏系统标题栏 */
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.info_main_new);

        /* 实例化mHttpHandler */
        mHttpHandler = new HttpHandler(this, 1000);
        setView();
    }

    private void initHead() {
        infoHead = (GTitleBar) findViewById(R.id.info_main_head);
        TitleFactory.setTitlebar(this, infoHead, 20, "资讯");
        infoHead.setProgressBarInTitle();
    }

    private TextView leftButton;

    private void setBackButton() {
        leftButton = (TextView) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击左上角完成的操作
                if (keyWord != null) {
                    FundApp.GoBack.setBackStackSize(2);
                    FundApp.GoBack.goBack(InfoNewMainActivity.this);
                } else {
                    FundApp.GoBack.goBack(InfoNewMainActivity.this);
                }
            }
        });

    }

    /**
     * Receives the parsed search list that httpCompleted posts for msg_id 13. A non-empty list is
     * bound to the plain ListView and the pullable list is hidden; a null or empty list shows a
     * centered toast and leaves the screen.
     */
    private Handler searchHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {

            tempList = (ArrayList<InfoModel>) msg.obj;

            if (tempList != null && tempList.size() != 0) {
                // prepareData clears dataList first when mPageId is 1, so the search results
                // replace any earlier rows.
                prepareData(tempList);
                adapter = new MySimpleAdapter(InfoNewMainActivity.this, dataList, R.layout.info_listitem,
                        new String[]{"infoTitle", "infoShowTime"}, new int[]{R.id.listitem_title, R.id.listitem_content});

                mListView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                mListView.setAdapter(adapter);
                closeProgress();
            } else {
                Toast toast = Toast.makeText(InfoNewMainActivity.this, "搜索结果为空", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                FundApp.GoBack.goBack(InfoNewMainActivity.this);
            }

        }
    };

    private ArrayList<InfoModel> tempList;

    private void showSearchResult() {
        // GlobalFunction.checkConnect answers through this handler: an arg1 of 1 sends the search
        // request, and any other value ends the progress with a failure. Both are skipped while
        // the activity is finishing.
        Handler failHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int state = msg.arg1;
                if (!isFinishing()) {
                    if (state == 1) {

                        startProgress();
                        // Only spaces in the keyword are escaped before it goes into the query
                        // string; the request asks for up to 50 items.
                        infoRequest = new SpecialRequest(
                                "http://203.0.113.10:8083/news/SearchXml.aspx?searchclass=news&q=" + keyWord.replace(" ", "%20") + "&t=" + searchType + "&itemnum=50");


                        ((SpecialRequest) infoRequest).msg_id = 13;
                        mHttpHandler.sendRequest(infoRequest);
                    } else {
                        failProgress("");
                        closeProgress();
                    }

                }
            }
        };
        GlobalFunction.checkConnect(failHandler, this);
    }

    /**
     * Finishes directly, without going through the FundApp.GoBack stack.
     */
    View.OnClickListener returnClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            finish();
        }
    };

    // 下拉刷新
    private void infoRefresh(boolean whetherNeedLayout) {

        // The senior subclass and every state other than the landmine and channel states reload
        // page 1 on a pull-down. The landmine and channel states go back instead. Progress is
        // started in all three cases.
        if (this instanceof InfoNewSeniorActivity) {
            mPageChangeFlag = 0;
            mPageId = 1;
            showNewInfo();

        } else if (indexState != -1 && indexState != -2) {

            mPageChangeFlag = 0;
            mPageId = 1;
            showNewInfo();

        } else {
            FundApp.GoBack.goBack(this);

        }
        startProgress();

    }


    @Override
    protected void onRestart() {

        super.onRestart();
    }


    /**
     * Returns early while finishing so no key acts on a closing screen. D-pad left/right and menu
     * are consumed. Back runs GoBack and then still falls through to super. Search pushes the
     * go-back bundle and opens the stock query screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isFinishing()) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // 左方向-箭头
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // 右方向-箭头
            case KeyEvent.KEYCODE_MENU:
                // menu
                return true;
            case KeyEvent.KEYCODE_BACK:
                // /返回键
                FundApp.GoBack.goBack(this);
                break;
            case KeyEvent.KEYCODE_SEARCH:
                // Pushed before the new screen starts so coming back can rebuild this mode from
                // the bundle.
                setGoBack();
                Intent intent = new Intent(this, GubaStockQuery.class);
                this.startActivity(intent);
                return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Consumes the same D-pad keys as onKeyDown, so neither half of the key event reaches super.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // 左方向-箭头
            case KeyEvent.KEYCODE_DPAD_RIGHT: // 右方向-箭头
                return true;

        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Binds landmine results: on a first load or a page-1 refresh it builds a new adapter over
     * dataList, shows the plain ListView and hides the pullable one; in all cases it ends the
     * progress.
     */
    private Handler mNormalHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            if (listView.getAdapter() == null || mPageChangeFlag == 0) {

                adapter = new MySimpleAdapter(InfoNewMainActivity.this, dataList, R.layout.info_listitem,
                        new String[]{"infoTitle", "infoShowTime"}, new int[]{R.id.listitem_title, R.id.listitem_content});

                listView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                mListView.setAdapter(adapter);
            }
            closeProgress();
        }
    };


    /**
     * Binds tab and channel results to the pullable list: a first page gets a new adapter over the
     * new dataList, a next page only notifies, because preparedTodayNews appended to the list the
     * adapter already holds.
     */
    @SuppressWarnings("deprecation")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (listView.getAdapter() == null || mPageChangeFlag == 0) {

                adapter = new MySimpleAdapter(InfoNewMainActivity.this, dataList, R.layout.info_listitem,
                        new String[]{"infoTitle", "infoShowTime"}, new int[]{R.id.listitem_title, R.id.listitem_content});

                listView.setAdapter(adapter);
            }

            if (listView.getVisibility() != View.VISIBLE) {
                listView.setVisibility(View.VISIBLE);
            }

            if (mPageChangeFlag != 0) {
                adapter.notifyDataSetChanged();
            }
            // Tells the pullable list whether this completion was a first-page refresh (0) or a
            // next-page load (1).
            listView.onRefreshComplete(null, mPageChangeFlag);
            closeProgress();
        }
    };

    /**
     * 筛选出带有信息地雷的自选股
     */
    private void setLandMineStockInfo() {
        // Cleared first so that repeated requests do not add the same stocks twice.
        if (stockListLandMine.size() != 0)
            stockListLandMine.clear();
        int len = global.getSelfStockListSize();

        for (int i = 0; i < len; i++) {
            String code = global.getSelfStockList().get(i)[0];
            // Only codes that Stock.checkHasLandLineInfo accepts are kept, together with their
            // full self-selected entries.
            if (Stock.checkHasLandLineInfo(code)) {
                String[] temp = global.getSelfStockList(i);
                // 加入地雷股列表中
                stockListLandMine.add(temp);
            }
        }
    }

    // sendLandMine(1)代表新闻
    // sendLandMine(2)代表公告
    // sendLandMine(16)代表研究报告
    private void sendLandMine(int type) {

        // Request layout, written in this order: short type, short 100, int stock count, then for
        // each stock its code bytes with zero padding and one market byte.
        setLandMineStockInfo();
        ByteArrayOutputStream be = new ByteArrayOutputStream();
        StructRequest output = new StructRequest();
        // With no qualifying stocks, no request is sent; the warning is posted to the list view's
        // thread so it runs on the UI thread.
        if (this.stockListLandMine == null || this.stockListLandMine.size() == 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    showDialogIfNoLandMine();
                    closeProgress();
                }
            });
            return;
        }

        output.writeShort(type);
        output.writeShort(100);
        // 写入自选股的数量
        output.writeInt(this.stockListLandMine.size());

        int len = this.stockListLandMine.size();

        for (int i = 0; i < len; i++) {
            // 得到股票的去掉两位字母的代码
            String tempStockName = this.stockListLandMine.get(i)[0].substring(2);
            // 得到股票前两位的字母
            String tempPre = this.stockListLandMine.get(i)[0].substring(0, 2);
            // 如果是板块需要加上4个0
            if (tempPre.equalsIgnoreCase("BI") || tempPre.equalsIgnoreCase("BK")) {

                byte[] tempStockNameArray = tempStockName.substring(1).getBytes();
                for (byte ott : tempStockNameArray) {
                    output.writeByte(ott);
                }
                output.writeByte(0);
                output.writeByte(0);
                output.writeByte(0);
                output.writeByte(0);
            } else {
                byte[] tempStockNameArray = tempStockName.getBytes();
                for (byte ott : tempStockNameArray) {
                    output.writeByte(ott);
                }
                // 写入一个为0的byte
                output.writeByte(0);
            }

            // SZ and unknown prefixes keep market 0; this comparison is case-sensitive, unlike the
            // board check above.
            int marketType = 0;

            if (tempPre.equals("SH")) {
                marketType = 1;
            } else if (tempPre.equals("SZ")) {
                marketType = 0;
            } else if (tempPre.equals("BI")) {
                marketType = 90;
            } else if (tempPre.equals("BK")) {
                marketType = 90;
            }
            output.writeByte(marketType);
        }
        // Category 22 is the block that httpCompleted reads when the category data comes back
        // empty.
        infoRequest = new NewInfoRequest(output, 22);
        sendRequest(infoRequest);
        output.cloese();
    }

    /**
     * Turns search results into rows: it clears dataList on page 1, uses "00000" for an empty
     * infoCode so itemClick can call toString on it, and drops titles that contain the excluded
     * column name. The show time keeps characters 0–9 and 11–15, so it needs at least 16
     * characters; a 19-character timestamp loses the separator at index 10 and its seconds.
     */
    private void prepareData(ArrayList<InfoModel> list) {
        // 将搜索结果转换为列表项数据
        if (list != null) {
            if (dataList == null) {
                dataList = new ArrayList<Map<String, Object>>();
            }
            if (mPageId == 1) {
                // 如果是第一页
                dataList.clear();
            }
            for (InfoModel info : list) {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("infoId", info.getInfoId());
                item.put("infoCode", info.getInfoCode());
                if (info.getInfoCode() == null || info.getInfoCode().equals("")) {
                    item.put("infoCode", "00000");
                }
                item.put("infoSource", info.getInfoSource());
                String title;
                title = info.getInfoTitle();
                item.put("infoTitle", title);
                if (!title.contains("东方视点")) {
                    item.put("infoColor", info.getInfoTitleColor());
                    item.put("infoOrgTime", info.getInfoShowTime());
                    String showTimeStr = info.getInfoShowTime().substring(0, 10) + " " + info.getInfoShowTime().substring(11, 16);
                    item.put("infoShowTime", showTimeStr);

                    dataList.add(item);
                }
            }
        }

    }

    /**
     * 将资讯转换为列表项数据，分页加载时追加到已有数据之后
     */

    protected void preparedTodayNews(ArrayList<InfoModel> infoList2) {
        if (dataList == null) {
            dataList = new ArrayList<Map<String, Object>>();
        }

        // The page is built in a separate list first, so the choice below between replacing and
        // appending is made once.
        ArrayList<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
        for (InfoModel info : infoList2) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("infoCode", info.getInfoCode());

            String title = info.getInfoTitle();
            try {
                item.put("infoTitle", title);
            } catch (Exception e) {
                e.printStackTrace();
            }
            item.put("infoShowTime", info.getInfoShowTime());
            item.put("infoSource", info.getInfoSource());
            item.put("infoCommentId", info.getInfoCommentId());
            tempList.add(item);
        }
        // Flag 0 replaces the list object, and mHandler then builds a new adapter over it.
        // Otherwise the page is appended in place to the list the current adapter already holds.
        if (mPageChangeFlag == 0) {
            dataList = tempList;

        } else {
            dataList.addAll(tempList);

        }


    }

    /**
     * Both list views share itemClick, so a tap works in whichever one is visible.
     */
    private void setOnListItemClick() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(parent, position);
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(parent, position);
            }

        });


    }

    /**
     * Positions from the pullable list include its header views, so they are subtracted first:
     * with one header, position 3 is row 2. Out-of-range taps, such as on a header or footer, are
     * ignored. The whole list is sent as parallel arrays so the content screen knows every row
     * along with the tapped index.
     */
    private void itemClick(AdapterView<?> parent, int position) {

        // 点击item转到详细信息的activity
        position = position - ((ListView) parent).getHeaderViewsCount();
        if (position >= 0 && position < dataList.size()) {
            final int num;
            String[] articleArr = null;
            String[] titleArr = null;
            String[] showTimeArr = null;
            String[] columnArr = null;

            String[] infoSourceArr = null;
            String[] commentIdArr = null;
            String[] codeName = null;
            String[] stockNameArr = null;
            num = position;
            if (dataList != null) {
                articleArr = new String[dataList.size()];
                titleArr = new String[dataList.size()];
                showTimeArr = new String[dataList.size()];
                columnArr = new String[dataList.size()];
                infoSourceArr = new String[dataList.size()];
                commentIdArr = new String[dataList.size()];
                codeName = new String[dataList.size()];
                stockNameArr = new String[dataList.size()];
            }

            Intent itemintent = new Intent();
            Bundle bundle = new Bundle();

            if (dataList != null) {
                // The click is stored by infoCode in DatabaseHelper and also flagged on the row,
                // and the adapter is notified at the end so the row can be redrawn.
                dbHelper.insertClicked(dataList.get(num).get("infoCode").toString());

                dataList.get(num).put("isClicked", true);
                itemintent.setClass(InfoNewMainActivity.this, InfoNewContentActivity.class);
                bundle.putInt("position", num);
                bundle.putInt("state", 0);

                bundle.putString("infoTitle", dataList.get(num).get("infoTitle").toString());
                for (int j = 0; j < dataList.size(); j++) {
                    articleArr[j] = dataList.get(j).get("infoCode").toString();
                    showTimeArr[j] = dataList.get(j).get("infoShowTime").toString();
                    titleArr[j] = dataList.get(j).get("infoTitle").toString();

                    infoSourceArr[j] = dataList.get(j).get("infoSource").toString();

                    if (indexState == 1 || indexState == 2 || indexState == 3 || indexState == 4) {
                        // Only tab rows carry infoCommentId (set in preparedTodayNews). The part
                        // after the first "|" is sent, so a trimmed "a|b" gives "b".
                        commentIdArr[j] = dataList.get(j).get("infoCommentId").toString().trim().split("\\|")[1];
                    }

                    // States outside 1–4 leave every column name null.
                    if (indexState == 1) {
                        columnArr[j] = "滚动新闻";
                    } else if (indexState == 2) {
                        columnArr[j] = "基金要闻";
                    } else if (indexState == 3) {
                        columnArr[j] = "基金观点";
                    } else if (indexState == 4) {
                        columnArr[j] = "基金学校";
                    }

                }

                bundle.putStringArray("codeName", codeName);
                bundle.putStringArray("commentIdArr", commentIdArr);
                bundle.putStringArray("articleArr", articleArr);
                bundle.putStringArray("infoShowTimeArr", showTimeArr);
                bundle.putStringArray("infoTitleOrgArr", titleArr);
                bundle.putStringArray("titleNameArr", columnArr);
                bundle.putStringArray("infoSourceArr", infoSourceArr);
                bundle.putStringArray("stockNameArr", stockNameArr);
                itemintent.putExtras(bundle);
                // Pushed before starting the content screen, so returning rebuilds this mode.
                setGoBack();
                startActivity(itemintent);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Ends any refresh still in progress on the pullable list, reporting it as a first-page
     * refresh.
     */
    public void onPause() {
        super.onPause();
        listView.onRefreshComplete(null, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stock table is checked again on every resume, since an update may have closed it or
        // may still be running.
        initDataBase();

        // The adapter refreshes its database state and redraws, so clicks recorded elsewhere show
        // when the screen comes back.
        if (adapter != null) {
            if (adapter instanceof MySimpleAdapter) {
                ((MySimpleAdapter) adapter).refreshDB();
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops the search handler, closes the click database and stops the HTTP handler before the
     * base class tears down.
     */
    @Override
    protected void onDestroy() {
        searchHandler = null;
        if (dbHelper != null) {
            dbHelper.close();
        }
        if (mHttpHandler != null) {
            mHttpHandler.stop();
        }

        super.onDestroy();
    }

    private void setHeadTitle(String titleStr) {
        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText(titleStr);

    }

    /**
     * The keys match what initBundle reads, so a screen rebuilt from this bundle returns to the
     * same tab, channel, landmine or search mode.
     */
    public void setGoBack() {
        Bundle gobackBundle = new Bundle();
        gobackBundle.putString("back2", this.getClass().getName());
        gobackBundle.putInt("indexState", indexState);
        gobackBundle.putString("channelId", thisCodeStr);
        gobackBundle.putString("keyWord", keyWord);
        gobackBundle.putString("searchType", searchType);
        gobackBundle.putString("channelName", channelName);
        FundApp.GoBack.push(gobackBundle);
    }


    /**
     * Connection failures show the standard message. The "New Info Return Error!" message shows
     * the no-landmine warning. Any other error marks the request as failed and shows its message.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void exception(Exception e, HttpHandler handler) {
        if (isConnectionException(e)) {
            failProgress(CONNECTION_FAILED);
        } else if ("New Info Return Error!".equals(e.getMessage())) {
            showDialogIfNoLandMine();
        } else {
            requestSuccess = false;
            closeProgress();
            failProgress(e.getMessage());
        }
    }

    /**
     * Only the most recent infoRequest is accepted, so a reply to a request that a newer one
     * replaced is ignored. For next-page loads the progress is closed first in every case.
     */
    @Override
    public boolean acceptResponse(RequestInterface request) {
        // 在此处处理request的接收
        if (mPageChangeFlag != 0) {
            closeProgress();
        }
        return request.equals(infoRequest);
    }

    /**
     * httpCompleted may not run on the main thread, so list updates go through handlers created
     * with the activity.
     */
    private void refresh() {
        mHandler.sendEmptyMessage(0);
    }

    private void refreshNormalList() {
        mNormalHandler.sendEmptyMessage(0);
    }

    /**
     * Maps thisCode to its type name (1, 2 or 16, matching the sendLandMine codes); any other code
     * leaves the name empty. The warning is shown in place and does not open a dialog.
     */
    public void showDialogIfNoLandMine() {
        String type = new String();
        switch (thisCode) {
            case 1:
                type = "新闻";
                break;
            case 2:
                type = "公告";
                break;
            case 16:
                type = "研究报告";
                break;
            default:
                break;

        }

        TextView warningText = (TextView) findViewById(R.id.warningText);
        warningText.setText("您的自选股没有" + type);
        warningText.setVisibility(View.VISIBLE);

    }

    /**
     * Splits an eight-digit date into four, two and two digits joined by dashes. A five-digit time
     * such as 93000 adds "09:30" and a six-digit one such as 143000 adds " 14:30". A date shorter
     * than 8 digits throws inside the try, so an empty string is returned.
     */
    public String convertTime(int date, int time) {
        String t = "";
        try {
            String dateStr = date + "";
            String timeStr = time + "";
            t = dateStr.substring(0, 4) + "-" + dateStr.substring(4, 6) + "-"
                    + dateStr.substring(6, 8);
            if (timeStr.length() == 5) {
                t = t + "0" + timeStr.substring(0, 1) + ":"
                        + timeStr.substring(1, 3);
            } else if (timeStr.length() == 6) {
                t = t + " " + timeStr.substring(0, 2) + ":"
                        + timeStr.substring(2, 4);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return t;

    }

    /**
     * Builds landmine rows whose infoId holds the stock code. The title is cut to 25 characters
     * plus "..." and given a colored stock label taken, in order, from the self-selected name, the
     * local stock table, or the code without its two-letter prefix. If the stock is not
     * self-selected and the database is closed, the row gets no infoTitle.
     */
    private void prepareMyStockInfo(List<InfoModel> list) {

        if (dataList == null) {
            dataList = new ArrayList<Map<String, Object>>();
        }
        dataList.clear();
        ArrayList<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();

        List<Fund> stockList = null;
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            InfoModel info = list.get(i);
            item.put("infoCode", info.getInfoCode().trim());

            boolean isInMyStock = false;

            String title;
            String titleOrg;
            for (String[] stock : myStock) {
                if (stock[0].equals(info.getInfoId())) {
                    title = info.getInfoTitle().trim();
                    titleOrg = info.getInfoTitle().trim();
                    if (title.length() > 25) {
                        title = title.substring(0, 25) + "...";
                    }
                    item.put("infoTitle", "<font color='#4B79B8'>【" + stock[1].trim() + "】</font>" + title);
                    item.put("infoTitleOrg", titleOrg);
                    item.put("codeName", stock[0].trim());
                    isInMyStock = true;
                    break;
                }
            }

            if (!isInMyStock && isDataBaseAvailable) {
                // 不在自选股中时从股票库中查找名称
                stockList = StockQueryHelper.queryStockByCode(database, info.getInfoId().trim());
                title = info.getInfoTitle().trim();
                titleOrg = info.getInfoTitle().trim();
                // 做长度判断
                if (title.length() > 25) {
                    title = title.substring(0, 25) + "...";
                }

                if (stockList.size() == 0) {
                    // 库里没找到
                    item.put("infoTitle", "<font color='#4B79B8'>【" + info.getInfoId().substring(2) + "】</font>" + title);
                } else {
                    item.put("infoTitle",
                            "<font color='#4B79B8'>【" + stockList.get(0).getmFundName().trim() + "】</font>"
                                    + title);
                }

                item.put("infoTitleOrg", titleOrg);
                if (stockList.size() != 0) {
                    item.put("codeName", stockList.get(0).getmFundCode().trim());
                }

            }
            item.put("infoAuthor", "author");
            item.put("infoSource", info.getInfoSource().trim());
            item.put("infoShowTime", info.getInfoShowTime().trim());

            tempList.add(item);

        }
        dataList = tempList;
    }

    /**
     * SpecialResponse replies go to the search parser by msg_id. Anything else is read as a
     * NewInfoResponse: the category block from getCategory is read first, and if it is empty the
     * block-22 landmine data is read. Parse exceptions are printed and the list is left as it was.
     */
    @Override
    public void httpCompleted(ResponseInterface resp) {

        if (resp instanceof SpecialResponse) {
            SpecialResponse response = ((SpecialResponse) resp);

            switch (response.msg_id) {
                case 13: {
                    // 资讯搜索
                    Message newMsg = new Message();
                    InfoSearchHandler searchParser = new InfoSearchHandler();
                    String result = response.content;
                    // Strips the red highlight span that the search results put around matches
                    // before the XML is parsed.
                    result = result.replace("<span style=\"color:red;\">", "").replace("</span>", "");
                    ArrayList<InfoModel> list = searchParser.getList(result);// 所有相关资讯信息
                    newMsg.obj = list;
                    searchHandler.sendMessage(newMsg);
                }
            }

        } else {
            try {
                // 资讯数据
                infoList = new ArrayList<InfoModel>();

                byte[] data = ((NewInfoResponse) resp).getData(this.getCategory());
                if (data != null && data.length != 0) {
                    StructResponse reader = new StructResponse(data);
                    totalRecord = ((NewInfoResponse) resp).getTotalRecord();
                    // Record count rounded up to whole pages of PAGEINCREAM.
                    totalPage = ((totalRecord % PAGEINCREAM) == 0) ? (totalRecord / PAGEINCREAM) : (totalRecord / PAGEINCREAM) + 1;
                    int count = reader.readInt();

                    Logger.d("count = " + count);
                    ArrayList<InfoModel> dataArrayList = new ArrayList<InfoModel>();
                    // Each record is an int id, a 60-byte title, 30-byte source, 30-byte author,
                    // int date, int time, 200-byte summary, 25-byte comment id and one visibility
                    // byte. The visibility test comes only after the whole record is read, so the
                    // next readInt starts at the next record's id.
                    for (int i = 0; i < count; i++) {
                        InfoModel infoModel = new InfoModel();
                        int recordId = reader.readInt();
                        infoModel.setInfoCode(recordId + "");

                        String title = reader.readStringFromByteArray(60, "gb2312").trim();
                        Logger.d(title);
                        infoModel.setInfoTitle(title);

                        String source = reader.readStringFromByteArray(30, "gb2312").trim();
                        infoModel.setInfoSource(source);

                        String author = reader.readStringFromByteArray(30, "gb2312").trim();
                        infoModel.setInfoAuthor(author);

                        int pubDate = reader.readInt();
                        int pubTime = reader.readInt();

                        String showTime = Drawer.formatDate(pubDate).trim() + " " + Drawer.formatTime(pubTime).trim();
                        infoModel.setInfoShowTime(showTime);

                        String summary = reader.readStringFromByteArray(200, "gb2312").trim();

                        infoModel.setInfoSimTitle(summary);

                        // Kept untrimmed; itemClick trims it before splitting on "|".
                        String commentId = reader.readStringFromByteArray(25, "gb2312");

                        infoModel.setInfoCommentId(commentId);

                        int vis = reader.readByte();
                        boolean isVisible = vis == 1 ? true : false;
                        if (isVisible) {
                            if (title.contains("东方视点")) {
                                // 跳过东方视点
                            } else {
                                dataArrayList.add(infoModel);
                            }

                        }

                    }
                    // The rows are converted first and the adapter update is then posted to
                    // mHandler, so the handler always binds a finished dataList.
                    preparedTodayNews(dataArrayList);
                    refresh();
                    closeProgress();

                } else {
                    // These records have a long id and a stock code in place of a summary and
                    // comment id, and the text is decoded as GBK.
                    data = ((NewInfoResponse) resp).getData(22);
                    if (data != null && data.length != 0) {
                        infoList = new ArrayList<InfoModel>();
                        StructResponse response = new StructResponse(data);
                        int count = response.readInt();

                        for (int i = 0; i < count; i++) {
                            InfoModel info = new InfoModel();
                            long temp = response.readLong();
                            info.setInfoCode(temp + "");
                            String myStockString = response.readStock();
                            info.setInfoId(myStockString);

                            String title = response.readStringFromByteArray(60, "gbk").trim();
                            // As in the category branch, the record's remaining fields (source,
                            // author, date, time, visibility) are always read, and a title
                            // containing the excluded column name is only skipped when adding.
                            info.setInfoTitle(title);

                            String source = response.readStringFromByteArray(30, "gbk").trim();
                            info.setInfoSource(source);

                            String author = response.readStringFromByteArray(30, "gbk").trim();
                            info.setInfoAuthor(author);

                            int pubDate = response.readInt();
                            int pubTime = response.readInt();

                            StringBuffer sb = new StringBuffer();
                            info.setInfoShowTime(sb.append(Drawer.formatDate(pubDate).trim()).append(" ")
                                    .append(Drawer.formatTime(pubTime).trim()).toString());

                            int vis = response.readByte();
                            boolean isVisible = vis == 1 ? true : false;

                            // 跳过东方视点
                            if (isVisible && !title.contains("东方视点"))
                                infoList.add(info);


                        }

                        // Landmine rows go to the plain ListView through mNormalHandler, not to
                        // the pullable list.
                        prepareMyStockInfo(infoList);
                        refreshNormalList();

                        closeProgress();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void sendRequest(RequestInterface request) {
        mHttpHandler.sendRequest(request);
    }

    /**
     * Each state picks its request: the channel and landmine states use thisCode, and tabs 1–4 use
     * fixed channel ids. Search state -3 has no case here, so nothing is sent.
     */
    public void showNewInfo() {
        switch (indexState) {
            case -2:
                send(thisCode);
                break;
            case -1:
                sendLandMine(thisCode);
                break;
            case 1:
                send(12);
                break;
            case 2:
                send(590);
                break;
            case 3:
                send(591);
                break;
            case 4:
                send(594);
                break;
        }

    }


    /**
     * Sends channel, zero-based page and page size; for example mPageId 3 asks for page index 2 of
     * 20 items. The category comes from getCategory, which httpCompleted also uses to read the
     * reply.
     */
    public void send(int channelId) {
        StructRequest output = new StructRequest();
        output.writeInt(channelId);
        output.writeInt(mPageId - 1);
        output.writeInt(PAGEINCREAM);
        infoRequest = new NewInfoRequest(output, getCategory());
        sendRequest(infoRequest);
        output.cloese();

    }

    /**
     * 初始化数据库
     */
    private void initDataBase() {
        // While the stock table updater is busy, this method registers itself to run again when
        // the update finishes. The availability flag always reflects whether the database is open
        // right now.
        StockTableUpdater updater = StockTableUpdater.getInstance(this);
        boolean isInUpdate = updater.isInUpdate();

        if (!isInUpdate) {
            // 如果不在更新中的话,核实一下数据库是否已经打开
            if (database == null || !database.isOpen()) {
                database = StockQueryHelper.openDatabase(this);
            }
        } else {
            // 告诉更新完成之后,要重新调用一次本方法,确保连接成功后可以立刻进入列表
            updater.setOnFinishUpdateHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    initDataBase();
                    super.handleMessage(msg);
                }
            });
        }

        if (database != null && database.isOpen()) {
            isDataBaseAvailable = true;
        } else {
            isDataBaseAvailable = false;
        }
    }


    @Override
    protected void getIntentData() {

    }

    @Override
    protected void setIntentData() {

    }

    /**
     * Tab 1 uses category 29 and every other state uses 20, both for sending and for reading the
     * reply.
     */
    private int getCategory() {
        int category;
        if (indexState == 1) {
            category = 29;
        } else {
            category = 20;
        }
        return category;
    }


    /**
     * Reloads the first page of the current mode, replacing the rows.
     */
    @Override
    public void onRightSecondButtonClick() {
        mPageChangeFlag = 0;
        mPageId = 1;
        startProgress();
        showNewInfo();
    }


    /**
     * The bar index is zero-based, so button 0 becomes state 1. The page and flag are reset so the
     * new tab replaces the old rows, and the pullable list is shown for any tab state.
     */
    @Override
    public void onNavigateClicked(int index) {
        mPageId = 1;
        indexState = index + 1;
        mPageChangeFlag = 0;
        listView.setVisibility(View.INVISIBLE);

        if (indexState == -3) {
            listView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

        } else {
            mListView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }


        if (indexState == 1 || indexState == 2 || indexState == 3 || indexState == 4) {
            startProgress();
        }
        showNewInfo();

    }


}
