/*
 * Runs a fund gains ranking screen for its host activity: a category nav bar, a "more" sub-type
 * list, a sortable header row and a two-part TableView filled with pages of ranking rows. Nav
 * clicks, sub-type picks and header clicks each reset the list and call send. send builds a
 * request from the current fund type, sort field, direction and paging window, stores it in
 * autoHash under "0" and passes it to the activity. Replies come back through acceptResponse and
 * httpCompleted, are parsed into mFundGainsRankingList and applied to the table on
 * reflashStockInfoListHandler. A redemption lookup shares the same request slot and is told apart
 * by its msg_id. onCreate must run before the other methods, because it binds every view they use.
 */
package com.elveza.android.fund.activity.listutil;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundDetailActivityGroup;
import com.elveza.android.fund.activity.FundRankingActivity;
import com.elveza.android.fund.activity.GubaStockQuery;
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
import com.elveza.android.fund.ui.NavigateBarNoAnim;
import com.elveza.android.fund.ui.table.FeelEndScrollView;
import com.elveza.android.fund.ui.table.TableView;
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

/**
 * Holds the view references, sort state and paging state for the screen; the activity forwards its
 * lifecycle, button and network callbacks to these public methods.
 */
@SuppressLint("HandlerLeak")
public class GainsRankingHelper {

	/**
	 * 上部导航栏数组
	 */
	public static String[] TOPMENUTEXT = new String[] { "全部", "股票",
			"混合", "债券", "货币", "更多" };
	/**
	 * 选择栏左右两边显示的数据
	 */
	public static final String[] SORT_TEXT = { "单位净值", "   近1周",
			"   近1月", "   近3月", "  今年来", "   近1年", "   近2年", "操作" };
	/**
	 * Alternative header labels, shown while verticalLine is visible; each index lines up with the
	 * same index in SORT_FIELD2.
	 */
	public static final String[] SORT_TEXT2 = { "万份收益", " 7日年化",
		" 14日年化", "  28日年化", "  35日年化", "  近6月", "  近1年","操作" };
	/**
	 * "更多"中的基金类型
	 */
	public static String[] QTTEXT = new String[] { "指数", "保本", "QDII",
			"ETF", "LOF","理财", "封闭" };

	/**
	 * 基金表适配器
	 */
	public FundGainsRankingAdapter mFundThrowAdapter;
	/**
	 * 基金表
	 */
	public TableView mTableView;

	/**
	 * Stays true until the first pull-to-refresh; until then httpCompleted does not call
	 * finishScrollRefresh.
	 */
	private boolean isFirstLoading=true;
	/**
	 * 排序类型，0为desc，1为asc
	 */
	public byte mSortType;

	/**
	 * Owning activity; supplies the root layout rlGainsRanking, the progress dialog, request
	 * sending and activity starts.
	 */
	public FundRankingActivity ac;
	/**
	 * 基金数据请求
	 */
	public SpecialRequest mSpecialRequest;
	/**
	 * 上部导航栏当前的位置，全部,股票,混合，债券，货币,更多
	 */
	public byte mTopMenuSelect = 0;// list顶部全部，股票等
	public byte mYearMenuSelect = 0;
	public int yearChosed = 1;
	/**
	 * 排序字段
	 */
	public String mSortText = "syl_y";
	/**
	 * 请求字段， 近n天，今年来，近n年
	 */
	public String[] SORT_FIELD = new String[] {"dwjz","syl_z", "syl_y", "syl_3y", "syl_jn", "syl_1n", "syl_2n" };
	/**
	 * Both field arrays hold seven entries, one for each sortable header; the eighth header has no
	 * sort field.
	 */
	public String[] SORT_FIELD2 = new String[] {"dwjz","syi", "ftyi", "teyi", "tfyi", "syl_6y", "syl_1n" };
	/**
	 * Holds the paging window (request position and count, item start, total) and the current fund
	 * type; resetList replaces it, and each parse reuses it.
	 */
	public FundGainsRankingList mFundGainsRankingList = new FundGainsRankingList();

	/**
	 * Rows currently shown in the table; the adapter and every notifyDataSetChanged call receive
	 * this list.
	 */
	public List<FundGainsRanking> mStockFundGainsRankingList = new ArrayList<FundGainsRanking>();
	/**
	 * 标题排序数组
	 */
	public LinearLayout[] mSortHeaderLayout = new LinearLayout[SORT_TEXT.length];
	/**
	 * 标题显示区域
	 */
	public TextView[] mHeaderView = new TextView[SORT_TEXT.length];

	/**
	 * 标题显示的箭头
	 */
	public ImageView[] mSortArrow = new ImageView[SORT_TEXT.length];
	/**
	 * 标题点击状态，true表示点击
	 */
	public boolean[] mSortPressed = new boolean[SORT_TEXT.length];
	/**
	 * 是否降序排列
	 */
	public boolean mDescSort = true;
	/**
	 * Shows a toast with the visible row range each time the first visible row changes.
	 */
	public PosChange poschange = new PosChange();
	public View verticalLine;
	/**
	 * "更多"中的基金类型列表
	 */
	public ListView listViewQT;
	/**
	 * 顶部导航栏
	 */
	public NavigateBarNoAnim navbar;
	/**
	 * 待赎回的基金
	 */
	public Fund mFund;
	/**
	 * 当前的具体的基金类型
	 */
	public byte acturalIndex = 0;
	/**
	 * 是否点击了"更多"列表中的条目
	 */
	public boolean hasClicked = false;

	/**
	 * httpCompleted posts an empty message here, so the table update runs on the thread this
	 * Handler was created on.
	 */
	public Handler reflashStockInfoListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mStockFundGainsRankingList = mFundGainsRankingList.getList();
			setSelfStock();
			setEndProgressBar();
			// The first argument is true only when the new window starts somewhere other than the
			// old one. The item start is then moved to the request position, so later end-of-list
			// and toast math uses the new window. setEndProgressBar must run before this, while
			// the row list is already refreshed.
			mTableView.notifyDataSetChanged(mFundGainsRankingList.getItemStartPosition() != mFundGainsRankingList.getRequestPosition(), null, mStockFundGainsRankingList);
			mFundGainsRankingList.setItemStartPosition(mFundGainsRankingList.getRequestPosition());
				ac.closeProgress();
				 mTableView.rightListScrollToRight();
			super.handleMessage(msg);
		}

	};

	/**
	 * 上面导航的点击事件
	 */
	public NavigateBarNoAnim.OnNavigateClickListener mNavClickListener = new NavigateBarNoAnim.OnNavigateClickListener() {

		@Override
		public void onNavigateClicked(int index) {
			hasClicked = false;
			// Index 5 opens the sub-type list even when it is already selected, so the list can be
			// reopened after a sub-type was picked; other indices act only when the selection
			// changes.
			if (index == 5 && listViewQT.getVisibility() == ListView.GONE) {
				listViewQT.setVisibility(ListView.VISIBLE);
				mTableView.setVisibility(ListView.GONE);
			}

			if (mTopMenuSelect != (byte) index) {
				navbar.setQTText("更多");
				listViewQT.setVisibility(ListView.GONE);
				mTableView.setVisibility(ListView.VISIBLE);
				mTopMenuSelect = (byte) index;
				onTopMenuClicked((byte)index);
			}

		}
	};

	/**
	 * 标题点击事件
	 * */
	View.OnClickListener sortHeaderClickHandler = new View.OnClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			int len = mSortHeaderLayout.length - 1; // 最后一列（操作）不参与排序
			for (int i = 0; i < len; i++) {
				// Each header is matched by equality; in the same pass every header that was not
				// clicked loses its pressed flag and arrow.
				if (mSortHeaderLayout[i] != null
						&& mSortHeaderLayout[i].equals(v)) {
					// Resetting first gives the request a fresh window from a new
					// FundGainsRankingList.
					resetList();
					// On the first press of a column, the visibility of verticalLine picks which
					// field array applies, and the sort always starts descending.
					if (!mSortPressed[i]) {
						if(verticalLine.getVisibility()==View.GONE){
							mSortText = SORT_FIELD[i];
						}
						else{
							mSortText = SORT_FIELD2[i];
						}
						mSortPressed[i] = true;
						mSortArrow[i].setBackgroundResource(R.drawable.sortdownarrow);
						mSortArrow[i].setVisibility(View.VISIBLE);
						mSortType = 0;
						mDescSort = true;
						send(false);
					} else {
						// A repeat press on the same column flips the direction: mSortType 0
						// becomes 1 (ascending, up arrow), and 1 becomes 0 (descending).
						if (mSortType == 0) {
							mSortType = 1;
							mSortArrow[i].setBackgroundResource(R.drawable.sortuparrow);
							mDescSort = false;
						} else {
							mSortType = 0;
							mSortArrow[i].setBackgroundResource(R.drawable.sortdownarrow);
							mDescSort = true;
						}
						send(false);
					}
				} else {
					if (mSortPressed[i]) {
						mSortPressed[i] = false;
						mSortArrow[i].setVisibility(View.GONE);
					}
				}
			}
		}
	};

	/**
	 * Only stores the activity; views are bound later by onCreate.
	 */
	public GainsRankingHelper(FundRankingActivity ac) {
		this.ac = ac;
	}

	public void onCreate() {
		initView();
		// The simulated click on column 1 sends the first request. Column 1 is not yet pressed, so
		// it sorts descending on that column's field.
		mSortHeaderLayout[1].performClick();
	}

	public void onResume() {
		// Clears every flag before re-marking, so funds no longer in the self-selected list lose
		// their mark.
		for (int i = 0; i < mStockFundGainsRankingList.size(); i++) {
			mStockFundGainsRankingList.get(i).isAdded = false;
		}
		setSelfStock();
		mTableView.notifyDataSetChanged(false, null, mStockFundGainsRankingList);
	}

	public void httpCompleted(ResponseInterface response) throws Exception {

		SpecialResponse res = (SpecialResponse) response;
		switch (res.msg_id) {
		// 10006 is the msg_id set by sendRedemption; every other reply is treated as ranking data.
		case 10006:
			httpCompletedRedemption(res.content);
			break;
		default:
			if(!isFirstLoading)
			{	
				mTableView.finishScrollRefresh();
			}
			// The list is reset and then filled again by the parser, which returns the object to
			// keep.
			mFundGainsRankingList.reset();
			mFundGainsRankingList = RespFundGainsRanking.getFundGainsRankingData(response, mFundGainsRankingList);
			reflashStockInfoListHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 设置自选股
	 * */
	public void setSelfStock() {
		// Each self-selected entry's first element is compared with fund codes; the break flags
		// only the first matching row for each entry.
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
	 * 设置下拉列表或者上拉列表的显示
	 * */
	public void setEndProgressBar() {
		// Example: request position 40 with 20 rows and total 100 gives a visible top bar (40 > 0)
		// and a visible bottom bar (60 < 100).
		int topProgressBarVisibility = mFundGainsRankingList.getRequestPosition() > 0 ? View.VISIBLE : View.GONE;
		int bottomProgressBarVisibility = (mFundGainsRankingList.getRequestPosition() + mStockFundGainsRankingList.size() < mFundGainsRankingList.getTotalCount()) ? View.VISIBLE : View.GONE;
		mTableView.setTopProgressBarVisibility(topProgressBarVisibility);
		mTableView.setBottomProgressBarVisibility(bottomProgressBarVisibility);
	}

	/**
	 * 初始化顶部的导航栏
	 * */
	public void initNavBar() {
		navbar = (NavigateBarNoAnim) ac.rlGainsRanking.findViewById(R.id.navbar);
		navbar.setButtonCount(TOPMENUTEXT.length);
		navbar.setButtonText(TOPMENUTEXT);
		navbar.setOnNavigateClickedListener(mNavClickListener);
		// Called with index 0 while mTopMenuSelect is already 0, this only clears hasClicked; it
		// sends no request.
		mNavClickListener.onNavigateClicked(0);
	}

	/**
	 * 界面初始化
	 * */
	public void initView() {
		listViewQT = (ListView) ac.rlGainsRanking.findViewById(R.id.lvQT);
		ArrayAdapter<String> adapterQT = new ArrayAdapter<String>(ac,R.layout.fundlist_qt, R.id.tvFundListQT, QTTEXT);
		listViewQT.setAdapter(adapterQT);
		listViewQT.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Clears every column and marks column 1 as pressed, so a later click on column 1
				// toggles its direction instead of restarting.
				for (int i = 0; i < SORT_TEXT.length; i++) {
					mSortArrow[i].setVisibility(View.GONE);
					mSortPressed[i] = false;
				}
				mSortArrow[1].setVisibility(View.VISIBLE);
				mSortPressed[1] = true;
				mSortArrow[1].setBackgroundResource(R.drawable.sortdownarrow);

				if (mDescSort == false) {
					mDescSort = true;
				}
				// The index is the top menu position plus the list position; for example, with
				// mTopMenuSelect at 5, position 5 gives 10. That value switches to the second
				// header set and to SORT_FIELD2[1].
				acturalIndex = (byte) (mTopMenuSelect + position);
				if(acturalIndex==10)
				{
					verticalLine.setVisibility(View.VISIBLE);
					mHeaderView[0].setText(SORT_TEXT2[0]);
					mHeaderView[1].setText(SORT_TEXT2[1]);
					mHeaderView[2].setText(SORT_TEXT2[2]);
					mHeaderView[3].setText(SORT_TEXT2[3]);
					mHeaderView[4].setText(SORT_TEXT2[4]);
					mHeaderView[5].setText(SORT_TEXT2[5]);
					mHeaderView[6].setText(SORT_TEXT2[6]);
					mSortText = SORT_FIELD2[1];
				}
				else
				{
					verticalLine.setVisibility(View.GONE);
					mHeaderView[0].setText(SORT_TEXT[0]);
					mHeaderView[1].setText(SORT_TEXT[1]);
					mHeaderView[2].setText(SORT_TEXT[2]);
					mHeaderView[3].setText(SORT_TEXT[3]);
					mHeaderView[4].setText(SORT_TEXT[4]);
					mHeaderView[5].setText(SORT_TEXT[5]);
					mHeaderView[6].setText(SORT_TEXT[6]);
					mSortText = SORT_FIELD[1];
				}
				resetList();
				listViewQT.setVisibility(ListView.GONE);
				mTableView.setVisibility(ListView.VISIBLE);
				send(false);
				hasClicked = true;
				navbar.setQTText(QTTEXT[position]);
			}
		});
		initTableView();
		initNavBar();
	}

	/**
	 * 发送请求
	 * @param isRefresh 是否为刷新事件
	 * */
	public void send(boolean isRefresh) {
		// The progress dialog shows only for requests that are not refreshes and only when the
		// table is not at an end.
		if (!mTableView.isOnEnd() && !isRefresh) {
			ac.startProgress();
		}
		int requestpos = mFundGainsRankingList.getRequestPosition();
		int requestcnt = mFundGainsRankingList.getRequestCount();
		mSpecialRequest = ReqFundGainsRanking.createFundGainsRankingData(mFundGainsRankingList.getCurrentFundType(), mSortText, mDescSort ? "desc" : "asc", requestpos,requestcnt);
		// Keeping only the latest request under "0" makes acceptResponse reject replies to any
		// request made earlier.
		autoHash.put("0", mSpecialRequest);
		ac.send(mSpecialRequest);
	}

	/**
	 * 初始化界面数据
	 * */
	public void initTableView() {

		mTableView = (TableView) ac.rlGainsRanking
				.findViewById(R.id.tableview);
		mTableView.switchSrollToLeft(false);
		mTableView.setDragRefresh(true);

		mTableView.setScrollRefreshListener(ac);
		// The left column width is the measured width of eight wide characters at the row text
		// size, plus 45dp.
		Paint p = new Paint();
		p.setTextSize(ac.getResources().getDimensionPixelSize(R.dimen.rankinglistrow_text_size_middle));
		float lenth = p.measureText("国国国国国国国国");
		mTableView.setLeftPartWidth((int) lenth + Utils.dip2px(ac, 45));

		mTableView.setLeftHeader(R.layout.left_sortheader_type_other);
		mTableView.setRightHeader(R.layout.right_sortheader_type7items);
		mTableView.setCacheDataCount(FundStartsList.CACHE_DATA_COUNT);
		// 缓存数量与每次请求的条数一致
		mTableView.setCacheDataCount(mFundGainsRankingList.getRequestCount());
		mTableView.setSortBarHeight(ac.getResources().getDimensionPixelSize(R.dimen.sortheader_height_2));
		mTableView.setOnPositionChangeListener(poschange);

		// 点击跳转到基金详情
		mTableView
				.setOnTableItemClickListener(new TableView.OnTableItemClickListener() {
					@Override
					public void onItemClick(boolean isTopRow,
							AdapterView<?> parent, View view, int position,
							long id) {
						// When JudgeIfIsCloseEndFund returns true, the click does nothing here.
						if(mStockFundGainsRankingList.get(position).JudgeIfIsCloseEndFund(ac)){
						}else{
							Fund fund = new Fund();
							// Pushes a return marker before opening details, so back navigation
							// can come back here.
							setGoBack();
							Intent intent = new Intent(ac,
									FundDetailActivityGroup.class);
							Bundle bundle = new Bundle();
							fund.setmFundCode(mStockFundGainsRankingList
									.get(position).getFundCode());
							fund.setmFundName(mStockFundGainsRankingList.get(
									position).getFundName());
							fund.setmFundType(mStockFundGainsRankingList.get(
									position).getType());
							fund.setmIsAdd(mStockFundGainsRankingList
									.get(position).isAdded);
							bundle.putInt("whichScreen", 2);
							bundle.putSerializable("fund", fund);
							intent.putExtras(bundle);
							ac.startActivity(intent);
						}
						
					}
				});

		// 数据拉到两端时的调用，0为顶部，1为底部
		mTableView.setOnReachEndListener(new FeelEndScrollView.OnReachEndListener() {
			@Override
			public void onReachEnd(int whichEnd) {
				// Top end: with start S and cache size C, this requests 2C rows from S−C, so the
				// first C rows already shown are fetched again with C earlier rows.
				if (whichEnd == 0) {
					if (mFundGainsRankingList.getItemStartPosition() > 0) {
						mFundGainsRankingList.setRequestPosition(mFundGainsRankingList.getItemStartPosition() - FundGainsRankingList.CACHE_DATA_COUNT);
						mFundGainsRankingList.setRequestCount(FundGainsRankingList.CACHE_DATA_COUNT << 1);
						send(false);
					}
				} else if (whichEnd == 1) {
					// Bottom end: when rows remain beyond the window, this requests 2C rows from
					// S+size−C, keeping the last C shown rows and adding C more. For example, S=0
					// with 2C rows requests from C to 3C.
					if (mFundGainsRankingList.getItemStartPosition()
							+ mStockFundGainsRankingList.size() < mFundGainsRankingList.getTotalCount()) {
						mFundGainsRankingList.setRequestPosition(mFundGainsRankingList.getItemStartPosition()
								+ mStockFundGainsRankingList.size()
								- FundGainsRankingList.CACHE_DATA_COUNT);
						mFundGainsRankingList.setRequestCount(FundGainsRankingList.CACHE_DATA_COUNT << 1);
						send(false);
					}
				}
			}
		});

		// post用于关键数据计算辅助， 记得notify
		mTableView.post(new Runnable() {
			@Override
			public void run() {
				// Divisor for the right part's scrollable width; screens narrower than 720 use
				// 2.4.
				double beilv = 2.5;
				if (FundApp.WIDTH < 720) {
					beilv = 2.4;
				}
				// Example: a right part 400 px wide with 8 headers gives 400*8/2.5 = 1280 px. This
				// runs in post so the width is measured after layout.
				mTableView.setRightPartActualWidth((int) (mTableView.getRightPartWidth() * SORT_TEXT.length / beilv));
				mTableView.notifyDataSetChanged(false,null, mStockFundGainsRankingList);
			}
		});

		mFundThrowAdapter = new FundGainsRankingAdapter(ac, null,
				mStockFundGainsRankingList);
		mTableView.setTableAdapter(mFundThrowAdapter);

		int[] headerLayoutIDs = new int[] { R.id.headerlayout1,
				R.id.headerlayout2, R.id.headerlayout3, R.id.headerlayout4,
				R.id.headerlayout5, R.id.headerlayout6, R.id.headerlayout7,
				R.id.headerlayout8 };
		int[] headViewIDs = new int[] { R.id.headview1, R.id.headview2,
				R.id.headview3, R.id.headview4, R.id.headview5, R.id.headview6,
				R.id.headview7, R.id.headview8 };
		int[] sortArrowIDs = new int[] { R.id.sortarrow1, R.id.sortarrow2,
				R.id.sortarrow3, R.id.sortarrow4, R.id.sortarrow5,
				R.id.sortarrow6, R.id.sortarrow7, R.id.sortarrow8 };
		verticalLine = ac.rlGainsRanking.findViewById(R.id.vertical_line);
		int len = headerLayoutIDs.length;
		for (int i = 0; i < len; i++) {
			mSortHeaderLayout[i] = (LinearLayout) ac.rlGainsRanking
					.findViewById(headerLayoutIDs[i]);
			mHeaderView[i] = (TextView) ac.rlGainsRanking
					.findViewById(headViewIDs[i]);

			mSortArrow[i] = (ImageView) ac.rlGainsRanking
					.findViewById(sortArrowIDs[i]);
			mHeaderView[i].setTextColor(ac.getResources().getColor(
					R.color.textsort));
			// The last header has no click listener, which matches the loop bound in
			// sortHeaderClickHandler.
			if (i < headerLayoutIDs.length - 1)
				mSortHeaderLayout[i].setOnClickListener(sortHeaderClickHandler);
			mSortArrow[i].setVisibility(View.GONE);
			mHeaderView[i].setText(SORT_TEXT[i]);
		}
	}

	/**
	 * 重置收益排名表中第二列标题的显示
	 * @param str 标题的显示内容
	 * */
	public void resetMarginCol(String str) {
		// Guards against an unbound or too short header array before writing to index 1.
		if (mHeaderView == null || mHeaderView.length <= 1) {
			return;
		}
		mHeaderView[1].setText(str + "涨幅");
	}

	/**
	 * 获取Intent数据
	 * */
	public void getIntentData() {

	}

	/**
	 * 保存intent数据
	 * */
	public void setIntentData() {
	}

	/**
	 * 顶部导航点击
	 * @param topMenuIndex 点击的索引
	 * */
	public void onTopMenuClicked(byte topMenuIndex) {

		// Set before resetList, which copies it into the new list's fund type.
		acturalIndex = topMenuIndex;
		if (topMenuIndex == 5) {
			mTableView.setVisibility(ListView.GONE);
			listViewQT.setVisibility(ListView.VISIBLE);
		} else {
			mTableView.setVisibility(ListView.VISIBLE);
			listViewQT.setVisibility(ListView.GONE);
			// Menu index 4 uses the second header labels and SORT_FIELD2.
			if(acturalIndex==4){
				verticalLine.setVisibility(View.VISIBLE);
				mHeaderView[0].setText(SORT_TEXT2[0]);
				mHeaderView[1].setText(SORT_TEXT2[1]);
				mHeaderView[2].setText(SORT_TEXT2[2]);
				mHeaderView[3].setText(SORT_TEXT2[3]);
				mHeaderView[4].setText(SORT_TEXT2[4]);
				mHeaderView[5].setText(SORT_TEXT2[5]);
				mHeaderView[6].setText(SORT_TEXT2[6]);
				mSortText = SORT_FIELD2[1];
			}
			else{
				verticalLine.setVisibility(View.GONE);
				mHeaderView[0].setText(SORT_TEXT[0]);
				mHeaderView[1].setText(SORT_TEXT[1]);
				mHeaderView[2].setText(SORT_TEXT[2]);
				mHeaderView[3].setText(SORT_TEXT[3]);
				mHeaderView[4].setText(SORT_TEXT[4]);
				mHeaderView[5].setText(SORT_TEXT[5]);
				mHeaderView[6].setText(SORT_TEXT[6]);
				mSortText = SORT_FIELD[1];
			}
			resetList();
			// Setting mSortType to 1 before the click means a column that is already pressed
			// toggles to descending, and an unpressed column starts descending. Either way the
			// switch lands on column 1 sorted descending.
			mSortType = 1;
			// 改变header样式
			mSortHeaderLayout[1].performClick();
		}

	}

	/**
	 * 列表位置变化时提示当前显示的条目范围
	 * */
	public class PosChange implements TableView.OnPositionChangeListener {
		public int mPreviousFirstPosition = 0;
		public Toast mToast;

		@Override
		public void onChange(int firstVisibleItem, int visibleItemCount) {
			// The first row number is 1-based: start 40 with first visible 3 gives 44, and 10
			// visible rows make the last 53.
			int first = mFundGainsRankingList.getItemStartPosition()
					+ firstVisibleItem + 1;
			if (first != mPreviousFirstPosition) {
				mPreviousFirstPosition = first;
				int last = first + visibleItemCount - 1;

				String text = "当前显示：" + first + "~" + last + " 总共："
						+ mFundGainsRankingList.getTotalCount();
				// One Toast is reused and its text replaced, so quick scrolling updates a single
				// toast.
				if (mToast == null) {
					mToast = Toast.makeText(ac, text, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(text);
				}
				mToast.show();
			}
		}
	}
	public void setGoBack() {
		Bundle b = new Bundle();
		// Pushes this class name under "back2" onto the app's back stack.
		b.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(b);
	}

	/**
	 * 点击刷新事件
	 * */
	public void onRightSecondButtonClick() {
		// Refresh starts again from the first window instead of reloading the current one.
		resetList();
		send(false);
	}

	/**
	 * 点击右侧按钮，打开查询界面
	 * */
	public void onRightButtonClick() {
		setGoBack();
		Intent intent = new Intent(ac,GubaStockQuery.class);
		ac.startActivity(intent);
	}

	public Hashtable<String, RequestInterface> autoHash = new Hashtable<String, RequestInterface>();

	public boolean acceptResponse(RequestInterface request) {
		// Accepts only the request registered last under "0", whether it is a ranking or a
		// redemption request.
		if (autoHash.get("0").equals(request)) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * 重置排名列表
	 * */
	public void resetList() {
		mStockFundGainsRankingList.clear();
		// A new object brings back the default window; the fund type comes from acturalIndex.
		mFundGainsRankingList = new FundGainsRankingList();
		mFundGainsRankingList.setCurrentFundType(acturalIndex);
		setEndProgressBar();
		mTableView.notifyDataSetChanged(false, null, mStockFundGainsRankingList);
	}

	/**
	 * 发送获取赎回信息
	 * */
	public void sendRedemption(Fund f) {
		mFund = f;
		String ID = FundApp.mUser.getID();
		String key = FundApp.mUser.getKey();
		String uid = FundApp.mUser.getUID();
		String time = TimeManager.getTimeForFund();
		// p1 is the MD5 of key, time and uid joined by "|"; p2 is the MD5 of uid alone.
		String p1 = MD5.toMD5(key + "|" + time + "|" + uid);
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL,null));
		Hashtable<String, String> h = new Hashtable<String, String>();
		h.put("type", "my");
		h.put("p0", ID);
		h.put("p1", p1);
		h.put("p2", MD5.toMD5(uid));
		h.put("uid", uid);
		request.postParams = PostPamams.getParams(h);
		// This msg_id sends the reply to httpCompletedRedemption. Registering under "0" replaces
		// any pending ranking request for acceptResponse.
		request.msg_id = 10006;
		autoHash.put("0", request);
		ac.send(request);
		ac.startProgress();
	}

	/**
	 * 接收赎回信息
	 * */
	public void httpCompletedRedemption(String body) {
		ac.closeProgress();
		try {
			JSONObject json = new JSONObject(body);
			// Success is decided by an exact match on the desc text; any other desc is shown as a
			// dialog.
			if (json.getString("desc").equals("我的资产获取成功")) {
				JSONObject json_myAsserts = json.getJSONObject("myAsserts");
				JSONArray bankInfoArray = json_myAsserts
						.getJSONArray("bankInfo");
				int cardCount = bankInfoArray.length();

				String[] bankName = new String[cardCount];
				ArrayList<AssetsData> assetsDataList[] = new ArrayList[cardCount];
				for (int i = 0; i < cardCount; i++) {
					bankName[i] = bankInfoArray.getJSONObject(i).getString(
							"bankName")
							+ "【"
							+ bankInfoArray.getJSONObject(i).getString(
									"bankCardNo") + "】";
					JSONArray fundListArray = bankInfoArray.getJSONObject(i)
							.getJSONArray("fundList");
					assetsDataList[i] = new ArrayList<AssetsData>();
					for (int j = 0; j < fundListArray.length(); j++) {
						JSONObject json_fundList = fundListArray
								.getJSONObject(j);
						AssetsData ad = new AssetsData(json_fundList);
						assetsDataList[i].add(ad);
						// mFund is cleared at the first matching fund code, so later matches are
						// ignored; the sale continues only when "method" equals "true".
						if (mFund != null
								&& json_fundList.getString("fundCode").equals(
										mFund.getmFundCode())) {
							mFund = null;
							if (json_fundList.getString("method").equals(
									"true") == false) {
								Toaster.showDialog(ac, "该支基金不可卖出");
								return;
							}

							// Opens redemption with the card's label (bank name plus card number)
							// and the matching asset entry.
							Intent intent = new Intent(ac,FundRedemptionNextActivity.class);
							intent.putExtra("bankName", bankName[i]);
							intent.putExtra("assetsData", ad);
							ac.startActivity(intent);
							setGoBack();
							return;
						}
					}
				}
				// Reached only when no card lists the requested fund.
				Toaster.showDialog(ac, "您未持有该支基金");
			} else {
				Toaster.showDialog(ac, json.getString("desc"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 点击左侧按钮，返回上一界面
	 * */
	public void onLeftButtonClick() {
		FundApp.GoBack.goBack(ac);

	}

	/**
	 * 异常处理
	 * */
	public void exception(Exception e, HttpHandler hh) {
		 // Any network error stops the pull-to-refresh indicator.
		 mTableView.finishScrollRefresh();
	}

	/**
	 * 下拉列表的刷新
	 * */
	@SuppressLint("NewApi")
	public void onRefresh(TableView mTableView) {
		// After the first refresh, ranking replies also stop the refresh indicator. send(true)
		// skips the progress dialog and re-requests the current window without a reset.
		isFirstLoading=false;
		send(true);
	}

}
