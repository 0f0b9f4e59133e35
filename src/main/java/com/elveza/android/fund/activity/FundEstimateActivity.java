/*
 * Shows a sortable, paged table of fund estimates, filtered by a category chosen from a top
 * navigation bar or its "more" sublist. Each filter or sort change calls resetList() and then
 * send(), which builds a request from LXS[acturalIndex], the sort field, the direction and the
 * paging window in mFundEstimateList. httpCompleted parses the reply into mFundEstimateList and
 * signals reflashStockInfoListHandler, which swaps in the new rows, marks self-selected funds and
 * refreshes the table. Reaching either end of the table requests an overlapping window. A separate
 * redemption flow, sendRedemption followed by httpCompletedRedemption, looks up the user's
 * holdings for one fund and opens the redemption screen.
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
import com.elveza.android.fund.activity.listutil.BaseTypeItem;
import com.elveza.android.fund.adapter.FundEstimateAdapter;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.FundEstimate;
import com.elveza.android.fund.bean.listbean.FundEstimateList;
import com.elveza.android.fund.bean.listbean.FundGainsRankingList;
import com.elveza.android.fund.network.req.ReqFundEstimate;
import com.elveza.android.fund.network.resp.RespFundEstimate;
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

public class FundEstimateActivity extends RequestBaseActivity implements
		RightButtonClickable, RightSecondButtonClickable,
		LeftButtonClickable, TableView.ScrollRefreshListener {
	/**
	 * Header labels for the three right-hand columns; the array length 3 also sizes the right part
	 * in initTableView.
	 */
	private static final String[] SORT_TEXT = { "估算净值", "估算涨幅", "操作" };
	/** 排序可选字段 */
	private String SORT_FIELD[] = { "gsz", "gszzl", "", "" };
	private GTitleBar mTitleBar;
	private TableView mTableView;
	private FundEstimateList mFundEstimateList = new FundEstimateList();
	private List<FundEstimate> mStockFundEstimateList = new ArrayList<FundEstimate>();
	/* 表格的三个标题 */
	private LinearLayout[] mSortHeaderLayout;
	private TextView mHeaderView[];
	private ImageView mSortArrow[];
	private FundEstimateAdapter mFundEstimateAdapter;
	/**
	 * Defaults to the second field, which every category change restores.
	 */
	private String mSortText = SORT_FIELD[1];
	private boolean mSortPressed[];
	private boolean mDescSort = true;
	/**
	 * 0 sends "desc" and 1 sends "asc" in send().
	 */
	private byte mSortType;

	/**
	 * 导航栏对象
	 */
	private NavigateBarNoAnim navbar;
	private static String[] TOPMENUTEXT = { "全部", "股票", "混合", "债券", "指数", "更多" };
	/**
	 * Category codes sent as the rank parameter, indexed by acturalIndex: tabs 0 to 4 use indices
	 * 0 to 4, and the three "more" entries use 5 to 7.
	 */
	private static String[] LXS = { "1", "2", "3", "4", "5", "6", "7", "8" };
	/**
	 * ListView的Item，更多中的Item
	 */
	private ListView listViewQT;
	private static String[] QTTEXT = { "QDII", "ETF", "LOF" };

	private PosChange poschange = new PosChange();
	/**
	 * Index into LXS for the current request; it can differ from the tab index when a "more" entry
	 * is chosen.
	 */
	private byte acturalIndex = 0;

	private BottomInfo bottomInfo;

	/**
	 * Starts at -1 so that the first onNavigateClicked(0) in initNavigateBar counts as a change
	 * and loads the first page.
	 */
	private byte mTopMenuSelect = -1;
	private boolean hasClicked = false;
	/**
	 * Stays true until the first pull refresh, so that the initial responses do not call
	 * finishScrollRefresh.
	 */
	private boolean isFirstLoading = true;
	private SpecialRequest mSpecialRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fundestimate);
		BaseTypeItem.setActivityType(BaseTypeItem.FundListType.TYPE_ESTIMATE);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bottomInfo.onResume();
		// Clears every flag before setSelfStock re-marks rows, so funds removed from the self list
		// while this screen was hidden are shown as not added.
		for (int i = 0; i < mStockFundEstimateList.size(); i++) {
			mStockFundEstimateList.get(i).isAdded = false;
		}
		setSelfStock();
		mTableView.notifyDataSetChanged(false, null, mStockFundEstimateList);
	}

	@Override
	public void onPause() {
		super.onPause();
		bottomInfo.onPause();
	}

	@Override
	protected void send() {
		// When the table is at an end, super.send() is skipped but the data request below is still
		// sent.
		if (!mTableView.isOnEnd()) {
			super.send();
		}
		int requestpos = mFundEstimateList.getRequestPosition();
		int requestcnt = mFundEstimateList.getRequestCount();

		// Example: choosing the first "more" entry makes acturalIndex 5, so rank becomes LXS[5].
		String rank = LXS[acturalIndex];

		mSpecialRequest = ReqFundEstimate.createFundEstimateData(rank,
				mSortText, (mSortType == 0 ? "desc" : "asc"), requestpos,
				requestcnt);
		// Stores the request under key "0", overwriting any earlier one, so acceptResponse only
		// matches the latest request.
		autoHash.put("0", mSpecialRequest);
		if (mHttpHandler == null) {
			mHttpHandler = new HttpHandler(this);
		}
		mHttpHandler.sendRequest(mSpecialRequest);
	}

	/**
	 * 我的赎回请求数据
	 */
	public void sendRedemption(Fund fund) {
		// Remembers the fund to look for; httpCompletedRedemption clears it once a match is found.
		mFund = fund;
		String ID = FundApp.mUser.getID();
		String key = FundApp.mUser.getKey();
		String uid = FundApp.mUser.getUID();
		String time = TimeManager.getTimeForFund();
		// p1 is the MD5 of key, time and uid joined by "|", and p2 is the MD5 of uid alone.
		String p1 = MD5.toMD5(key + "|" + time + "|" + uid);
		SpecialRequest request = new SpecialRequest(
				UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "my");
		params.put("p0", ID);
		params.put("p1", p1);
		params.put("p2", MD5.toMD5(uid));
		params.put("uid", uid);
		request.postParams = PostPamams.getParams(params);
		// This msg_id routes the reply to httpCompletedRedemption in httpCompleted.
		request.msg_id = 10006;
		// Replaces the table request in autoHash, so acceptResponse now matches this request
		// instead.
		autoHash.put("0", request);
		mHttpHandler.sendRequest(request);
		startProgress();
	}
	
	private Fund mFund;

	/**
	 * 我的赎回返回数据后调用的接口
	 * @param content
	 */
	private void httpCompletedRedemption(String content) {
		closeProgress();
		try {
			JSONObject obj = new JSONObject(content);
			// Any reply whose desc differs from this fixed success text is shown to the user as it
			// stands.
			if (obj.getString("desc").equals("我的资产获取成功")) {
				JSONArray bankInfo = obj.getJSONObject("myAsserts")
						.getJSONArray("bankInfo");
				int count = bankInfo.length();
				String[] bankName = new String[count];
				ArrayList<AssetsData>[] dataList = new ArrayList[count];
				for (int i = 0; i < count; i++) {
					// Builds each bank label as the bank name followed by the card number in
					// brackets; the matching label is passed on to the redemption screen.
					bankName[i] = bankInfo.getJSONObject(i).getString("bankName") + "【"
							+ bankInfo.getJSONObject(i).getString("bankCardNo")
							+ "】";
					JSONArray fundList = bankInfo.getJSONObject(i).getJSONArray(
							"fundList");
					dataList[i] = new ArrayList<AssetsData>();
					for (int j = 0; j < fundList.length(); j++) {
						JSONObject asset = fundList.getJSONObject(j);
						AssetsData data = new AssetsData(asset);
						dataList[i].add(data);

						if(mFund != null
								&& asset.getString("fundCode")
								.equals(mFund.getmFundCode())) {
							// Cleared before branching, so later entries and later replies cannot
							// act on the same fund again.
							mFund = null;
							// The holding can be sold only when "method" is the string "true"; a
							// matching fund stops the scan in both branches.
							if (asset.getString("method").equals("true")) {
								Intent intent = new Intent(this,
										FundRedemptionNextActivity.class);
								intent.putExtra("bankName", bankName[i]);
								intent.putExtra("assetsData", data);
								startActivity(intent);
								setGoBack();
							} else {
								Toaster.showDialog(this, "该支基金不可卖出");
							}
							return ;
						}
					}
				}
				// Reached only when no fund entry in any bank matched mFund.
				Toaster.showDialog(this, "您未持有该支基金");
			} else
				Toaster.showDialog(this, obj.getString("desc"));
		} catch (JSONException e) {
			// JSON errors are only printed, and progress was already closed at the top.
			e.printStackTrace();
		}
	}

	// 获取网络服务器返回的数据
	@Override
	protected void httpCompleted(ResponseInterface resp) throws Exception {
		if (resp instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) resp;
			switch (response.msg_id) {
			case 10006:
				httpCompletedRedemption(response.content);
				break;
			default: {
				if (!isFirstLoading) {
					// Ends the scroll-refresh animation only for loads after a pull refresh;
					// initial loads never started one.
					mTableView.finishScrollRefresh();
				}
				// Resets the old list before the parser fills it, so the Handler later reads only
				// the new page.
				mFundEstimateList.reset();
				mFundEstimateList = RespFundEstimate.getFundEstimateData(resp,
						mFundEstimateList);
				// The row swap and table refresh are deferred to the Handler rather than done
				// inline.
				reflashStockInfoListHandler.sendEmptyMessage(0);
			}
			}
		}
	}

	@Override
	public void exception(Exception e, HttpHandler handler) {
		if (isConnectionException(e)) {
			failProgress(CONNECTION_FAILED);
		} else {
			failProgress(e.getMessage());
		}
	}

	/**
	 * Marks rows whose fund code equals the first column of an entry in the app's self-stock list.
	 * The inner loop stops at the first match, so each self entry marks at most one row.
	 */
	protected void setSelfStock() {
		Vector<String[]> selfs = FundApp.getFundAppInstance()
				.getSelfStockList();
		for (int i = 0; i < selfs.size(); i++) {
			for (int j = 0; j < mStockFundEstimateList.size(); j++) {
				if (mStockFundEstimateList.get(j).getFundCode()
						.equals(selfs.get(i)[0])) {
					mStockFundEstimateList.get(j).isAdded = true;
					break;
				}
			}
		}
	}

	/**
	 * Description :启用或关闭上拉和下拉的进度条
	 */
	private void setEndProgressBar() {
		int topProgressBarVisibility = android.view.View.GONE;
		int bottomProgressBarVisibility = android.view.View.GONE;

		// The top loader shows whenever the window does not start at row 0.
		if (mFundEstimateList.getRequestPosition() > 0) {
			topProgressBarVisibility = android.view.View.VISIBLE;
		}

		// Example: position 20 with 40 rows loaded and a total of 100 gives 60 < 100, so the
		// bottom loader shows.
		if ((mFundEstimateList.getRequestPosition() + mStockFundEstimateList
				.size()) < mFundEstimateList.getTotalCount()) {
			bottomProgressBarVisibility = android.view.View.VISIBLE;
		}

		mTableView.setTopProgressBarVisibility(topProgressBarVisibility);
		mTableView.setBottomProgressBarVisibility(bottomProgressBarVisibility);
	}

	/*
	 * Titlebar
	 */
	private void initTitleBar() {
		mTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitlebar(this, mTitleBar, 30, "基金估值");
		mTitleBar.setSecondToRightButtonRightMargin(50);
		mTitleBar.setProgressBarInTitle();
	}

	@Override
	protected void initView() {
		initTitleBar();
		// 设定表格数据显示
		initTableView();
		bottomInfo = (BottomInfo) findViewById(R.id.bottominfo);
		// QTView
		listViewQT = (ListView) findViewById(R.id.lvQT);
		ArrayAdapter<String> adapterQT = new ArrayAdapter<String>(this,
				R.layout.fundlist_qt, R.id.tvFundListQT, QTTEXT);
		listViewQT.setAdapter(adapterQT);
		// Picking a "more" entry offsets the tab index: with tab 5 selected, position 2 gives
		// acturalIndex 7. The sort is then reset to the default, a request is sent and the table
		// replaces the sublist.
		listViewQT.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				acturalIndex = (byte) (mTopMenuSelect + position);
				mSortText = SORT_FIELD[1];
				mSortType = 0;
				resetList();
				listViewQT.setVisibility(View.GONE);
				mTableView.setVisibility(View.VISIBLE);
				send();
				hasClicked = true;
				// 排序条
				initSortBar();
				navbar.setQTText(QTTEXT[position]);
			}

		});
		// 导航栏
		initNavigateBar();
	}

	/**
	 * 
	 * Description: 初始化导航栏
	 */
	private void initNavigateBar() {
		navbar = (NavigateBarNoAnim) findViewById(R.id.navbar);
		navbar.setButtonCount(TOPMENUTEXT.length);
		navbar.setButtonText(TOPMENUTEXT);
		navbar.setOnNavigateClickedListener(mNavClickListener);
		// Calls the listener directly to select the first tab, which loads the first page as the
		// screen opens.
		mNavClickListener.onNavigateClicked(0);
	}

	/**
	 * Description：导航栏的每个Button的监听器
	 * 
	 */
	private NavigateBarNoAnim.OnNavigateClickListener mNavClickListener = new NavigateBarNoAnim.OnNavigateClickListener() {

		@Override
		public void onNavigateClicked(int index) {

			hasClicked = false;
			// Tapping the "more" tab again reopens the sublist even when the selection does not
			// change.
			if (index == 5 && listViewQT.getVisibility() == View.GONE) {
				listViewQT.setVisibility(View.VISIBLE);
				mTableView.setVisibility(View.GONE);
			}
			// Repeated taps on the current tab do nothing more, which avoids reloading the same
			// category.
			if (mTopMenuSelect != (byte) index) {
				// 更多全部赋值
				navbar.setQTText("更多");
				mTopMenuSelect = (byte) index;
				onTopMenuClicked((byte) index);
			}
		}
	};

	/*
	 * 导航栏点击处理函数
	 */
	private void onTopMenuClicked(byte mTopMenuIndex) {
		acturalIndex = mTopMenuIndex;
		mSortText = SORT_FIELD[1];
		mSortType = 0;
		// The "more" tab sends no request here; loading waits until a sublist entry is picked.
		if (mTopMenuIndex == 5) {
			mTableView.setVisibility(View.GONE);
			listViewQT.setVisibility(View.VISIBLE);
		} else {
			mTableView.setVisibility(View.VISIBLE);
			listViewQT.setVisibility(View.GONE);
			resetList();
			send();
		}
		// 每次点突反置为涨幅
		initSortBar();
	}

	private void initTableView() {
		mTableView = (TableView) findViewById(R.id.tableview);

		// 通知列表是否需要支持拖动刷新
		mTableView.setDragRefresh(false);
		mTableView.setScrollRefreshListener(this);
		mTableView.setDragRefresh(false);
		// 设置左边Header宽度
		Paint paint = new Paint();
		paint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.rankinglistrow_text_size_middle));
		// The left column is as wide as eight wide characters at the row text size, plus 45dp of
		// padding.
		mTableView.setLeftPartWidth((int) paint.measureText("国国国国国国国国")
				+ Utils.dip2px(this, 45));

		mTableView.setLeftHeader(R.layout.left_sortheader_type_other);
		mTableView.setRightHeader(R.layout.right_sortheader_type3items);
		mTableView.setCacheDataCount(mFundEstimateList.getRequestCount());
		mTableView.setSortBarHeight(getResources().getDimensionPixelSize(
				R.dimen.sortheader_height_2));

		mTableView.setOnPositionChangeListener(poschange);

		mTableView
				.setOnTableItemClickListener(new TableView.OnTableItemClickListener() {
					public void onItemClick(boolean isTopRow,
							AdapterView<?> parent, View view, int position,
							long id) {

						// Rows that JudgeIfIsCloseEndFund reports as true open nothing; all other
						// rows open the detail screen with a Fund built from the row.
						if (!mStockFundEstimateList.get(position)
								.JudgeIfIsCloseEndFund(FundEstimateActivity.this)) {
							Fund fund = new Fund();
							Intent intent = null;
							setGoBack();
							intent = new Intent(FundEstimateActivity.this,
									FundDetailActivityGroup.class);

							Bundle bundle = new Bundle();
							fund.setmFundCode(mStockFundEstimateList.get(
									position).getFundCode());
							fund.setmFundName(mStockFundEstimateList.get(
									position).getFundName());
							fund.setmFundType(mStockFundEstimateList.get(
									position).getType());
							fund.setmIsAdd(mStockFundEstimateList.get(position).isAdded);
							bundle.putSerializable("fund", fund);
							// whichScreen 1 is passed to FundDetailActivityGroup with the fund.
							bundle.putInt("whichScreen", 1);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});

		mTableView
				.setOnReachEndListener(new FeelEndScrollView.OnReachEndListener() {
					public void onReachEnd(int whichEnd) {
						if (whichEnd == 0) {
							// 向上拖动到顶端
							if (mFundEstimateList.getItemStartPosition() > 0) {
								// Moves the window back by CACHE_DATA_COUNT and asks for twice
								// that count, so the new page overlaps the rows already shown.
								mFundEstimateList
										.setRequestPosition(mFundEstimateList
												.getItemStartPosition()
												- FundGainsRankingList.CACHE_DATA_COUNT);
								mFundEstimateList
										.setRequestCount(FundGainsRankingList.CACHE_DATA_COUNT * 2);
								send();
							}
						} else if (whichEnd == 1) {

							// 向下拖动到底端
							if ((mFundEstimateList.getItemStartPosition() + mStockFundEstimateList
									.size()) < mFundEstimateList.getTotalCount()) {
								// Example: with the window starting at 40, 40 rows loaded and C as
								// CACHE_DATA_COUNT, the request starts at 80 − C and asks for 2C
								// rows.
								mFundEstimateList
										.setRequestPosition(mFundEstimateList
												.getItemStartPosition()
												+ mStockFundEstimateList.size()
												- FundGainsRankingList.CACHE_DATA_COUNT);
								mFundEstimateList
										.setRequestCount(FundGainsRankingList.CACHE_DATA_COUNT * 2);
								send();
							}
						}

					}
				});

		// 设置实际右边的宽度
		mTableView.post(new Runnable() {
			public void run() {
				mTableView
						.setRightPartActualWidth((int) (mTableView
								.getRightPartWidth()
								* SORT_TEXT.length / BaseTypeItem.WIDTH_RIGHT_LIST));
				mTableView.notifyDataSetChanged(false, null,
						mStockFundEstimateList);
			}
		});

		mFundEstimateAdapter = new FundEstimateAdapter(this, null,
				mStockFundEstimateList);
		mTableView.setTableAdapter(mFundEstimateAdapter);

		int[] headerLayoutIDs = { R.id.headerlayout1, R.id.headerlayout2,
				R.id.headerlayout3 };
		int[] headViewIDs = { R.id.headview1, R.id.headview2, R.id.headview3 };
		int[] sortArrowIDs = { R.id.sortarrow1, R.id.sortarrow2,
				R.id.sortarrow3 };
		mSortHeaderLayout = new LinearLayout[headerLayoutIDs.length];
		mHeaderView = new TextView[headerLayoutIDs.length];
		mSortArrow = new ImageView[headerLayoutIDs.length];

		int len = headerLayoutIDs.length;
		for (int i = 0; i < len; i++) {

			mSortHeaderLayout[i] = (LinearLayout) findViewById(headerLayoutIDs[i]);
			mHeaderView[i] = (TextView) findViewById(headViewIDs[i]);
			mSortArrow[i] = (ImageView) findViewById(sortArrowIDs[i]);
			mHeaderView[i].setTextColor(getResources().getColor(
					R.color.textsort));
			// The last column is not sortable, so it gets no click handler.
			if (i < (headerLayoutIDs.length - 1)) {
				mSortHeaderLayout[i].setOnClickListener(sortHeaderClickHandler);
			}
			mSortArrow[i].setVisibility(View.GONE);

			mHeaderView[i].setText(SORT_TEXT[i]);
		}
	}

	View.OnClickListener sortHeaderClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			int i, len;

			// Only the first two headers are scanned, matching the two that have click handlers.
			len = mSortHeaderLayout.length - 1;
			for (i = 0; i < len; i++) {

				if (mSortHeaderLayout[i].equals(v)) {

					// Every click on a sortable header clears the rows and restarts from the first
					// page.
					resetList();
					// A first click selects this column in descending order; a repeat click flips
					// the direction and the arrow.
					if (!mSortPressed[i]) {
						mSortText = SORT_FIELD[i];
						mSortPressed[i] = true;
						mSortArrow[i]
								.setBackgroundResource(R.drawable.sortdownarrow);
						mSortArrow[i].setVisibility(View.VISIBLE);
						mSortType = 0;
						mDescSort = true;
						send();

					} else {
						if (mSortType == 0) {
							mSortType = 1;
							mSortArrow[i]
									.setBackgroundResource(R.drawable.sortuparrow);
							mDescSort = false;
						} else {
							mSortType = 0;
							mSortArrow[i]
									.setBackgroundResource(R.drawable.sortdownarrow);
							mDescSort = true;
						}

						send();
					}
				} else {
					// Other headers lose their pressed state and arrow, so only one column shows
					// as sorted.
					if (mSortPressed[i]) {
						mSortPressed[i] = false;
						mSortArrow[i].setVisibility(View.GONE);
					}
				}
			}
		}
	};

	/**
	 * Rebuilds the header arrays, clears all pressed flags and marks the second column as the
	 * active descending sort. mSortType is not set here; callers set it to 0 before calling.
	 */
	private void initSortBar() {
		int[] headerLayoutIDs = { R.id.headerlayout1, R.id.headerlayout2,
				R.id.headerlayout3 };
		int[] headViewIDs = { R.id.headview1, R.id.headview2, R.id.headview3 };
		int[] sortArrowIDs = { R.id.sortarrow1, R.id.sortarrow2,
				R.id.sortarrow3 };
		mSortHeaderLayout = new LinearLayout[headerLayoutIDs.length];
		mHeaderView = new TextView[headerLayoutIDs.length];
		mSortArrow = new ImageView[headerLayoutIDs.length];
		mSortPressed = new boolean[headerLayoutIDs.length];

		int len = headerLayoutIDs.length;
		for (int i = 0; i < len; i++) {

			mSortHeaderLayout[i] = (LinearLayout) findViewById(headerLayoutIDs[i]);
			mHeaderView[i] = (TextView) findViewById(headViewIDs[i]);
			mSortArrow[i] = (ImageView) findViewById(sortArrowIDs[i]);
			if (i < (headerLayoutIDs.length - 1)) {
				mSortHeaderLayout[i].setOnClickListener(sortHeaderClickHandler);
			}
			mSortArrow[i].setVisibility(View.GONE);
			mSortPressed[i] = false;
			mHeaderView[i].setText(SORT_TEXT[i]);
			mHeaderView[i].setTextColor(getResources().getColor(
					R.color.textsort));
		}

		mSortText = SORT_FIELD[1];
		mSortPressed[1] = true;
		mSortArrow[1].setBackgroundResource(R.drawable.sortdownarrow);
		mSortArrow[1].setVisibility(View.VISIBLE);
	}

	/**
	 * Shows a toast with the absolute range of visible rows; it fires only when the first visible
	 * row changes.
	 */
	private class PosChange implements
			TableView.OnPositionChangeListener {

		private int mPreviousFirstPosition = 0;
		private Toast mToast;

		public void onChange(int startPosition, int visibleItemCount) {
			// Converts to a 1-based absolute row: a window starting at 40 with startPosition 0
			// gives 41, and 10 visible rows make the text show 41~50.
			int pos = mFundEstimateList.getItemStartPosition() + startPosition
					+ 1;
			if (pos == mPreviousFirstPosition) {
				return;
			} else {
				mPreviousFirstPosition = pos;
			}

			int last = pos + visibleItemCount - 1;
			String text = "当前显示：" + pos + "~" + last + " 总共："
					+ mFundEstimateList.getTotalCount();

			// Reuses one Toast so quick scrolling updates its text rather than stacking new
			// toasts.
			if (mToast == null) {
				mToast = Toast.makeText(FundEstimateActivity.this, text,
						Toast.LENGTH_SHORT);
			} else {
				mToast.setText(text);
			}
			mToast.show();
		}
	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	// 设置退回去的地址
	public void setGoBack() {
		Bundle bundle = new Bundle();
		bundle.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(bundle);
	}

	@Override
	public void onRightSecondButtonClick() {
		// Reloads the current category and sort from the first page.
		resetList();
		send();
	}

	@Override
	public void onRightButtonClick() {
		setGoBack();
		Intent intent = new Intent(this, GubaStockQuery.class);
		startActivity(intent);
	}

	private Hashtable<String, RequestInterface> autoHash = new Hashtable<String, RequestInterface>();

	public void setAutoRequest(RequestInterface request) {
		autoHash.put("0", request);
	}

	/**
	 * Compares against the single request stored under key "0" by send, sendRedemption or
	 * setAutoRequest.
	 */
	public boolean acceptResponse(RequestInterface request) {
		if (autoHash.get("0").equals(request)) {
			return true;
		}
		return false;
	}

	// 清空列表并重置分页数据
	private void resetList() {
		// Also replaces the paging holder, so the next send starts from the default position and
		// count.
		mStockFundEstimateList.clear();
		mFundEstimateList = new FundEstimateList();
		setEndProgressBar();
		mTableView.notifyDataSetChanged(false, null, mStockFundEstimateList);
	}

	private Handler reflashStockInfoListHandler = new Handler() {
		public void handleMessage(Message msg) {
			mStockFundEstimateList = mFundEstimateList.getList();
			setSelfStock();
			setEndProgressBar();
			// Passes true when the window moved, which is detected by comparing the old start with
			// the requested one. The start is updated only afterwards, so this comparison must run
			// first.
			mTableView.notifyDataSetChanged((mFundEstimateList
					.getItemStartPosition() != mFundEstimateList
					.getRequestPosition()), null, mStockFundEstimateList);
			mFundEstimateList.setItemStartPosition(mFundEstimateList
					.getRequestPosition());
			closeProgress();
			super.handleMessage(msg);
		}
	};

	@Override
	protected GTitleBar getTitleBar() {
		return mTitleBar;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the app's own go-back stack rather than finishing the activity
		// directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doGoback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLeftButtonClick() {
		doGoback();
	}

	private void doGoback() {
		FundApp.GoBack.goBack(this);
	}

	@Override
	public void onRefresh(TableView view) {
		// From now on, each response ends the table's scroll-refresh state in httpCompleted.
		isFirstLoading = false;
		send();
	}
}
