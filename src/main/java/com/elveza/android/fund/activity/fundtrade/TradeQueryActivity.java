/*
 * Shows the user's fund trade history in three tabs: trade requests, confirmations and dividends.
 * Each tab has its own TableView that pages through server results 20 rows at a time. A tab click
 * resets that tab's paging state and calls send, which signs and posts a query whose msg_id
 * (10035, 10036 or 10037) names the tab. httpCompleted parses the JSON reply into the tab's page
 * list only if that id still equals curState, then hands it to reflashStockInfoListHandler, which
 * splices the page into a displayed window of about two pages and updates the table and its
 * spinners. Scrolling to either table end fetches the previous or next page through the same path,
 * with whichEndTemp recording which end asked.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.activity.fundtrade.util.TradeQueryConfirmAdapter;
import com.elveza.android.fund.activity.fundtrade.util.TradeQueryConfirmData;
import com.elveza.android.fund.activity.fundtrade.util.TradeQueryConfirmList;
import com.elveza.android.fund.activity.fundtrade.util.TradeQueryFundBonusAdapter;
import com.elveza.android.fund.activity.fundtrade.util.TradeQueryFundBonusData;
import com.elveza.android.fund.activity.fundtrade.util.TradeQueryFundBonusList;
import com.elveza.android.fund.activity.fundtrade.util.TradeQueryRequestAdapter;
import com.elveza.android.fund.activity.fundtrade.util.TradeQueryRequestData;
import com.elveza.android.fund.activity.fundtrade.util.TradeQueryRequestList;
import com.elveza.android.fund.bean.PageBean;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.NavigateBarNoAnim;
import com.elveza.android.fund.ui.table.FeelEndScrollView;
import com.elveza.android.fund.ui.table.TableView;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeQueryActivity extends RequestBaseActivity implements
		GoBackable {
	/**
	 * Tab labels for the navigation bar; their order must match the indices 0, 1 and 2 dispatched
	 * in onNavigateClicked.
	 */
	private static String[] TOPMENUTEXT = { "交易申请", "交易确认", "基金分红" };

	private final String TAG = TradeQueryActivity.class.getSimpleName();

	/**
	 * One table per tab; only the selected tab's table is visible, and showTip hides all three
	 * when the current window is empty.
	 */
	private TableView mTableView1;
	private TableView mTableView2;
	private TableView mTableView3;
	private GTitleBar mTitleBar;
	private NavigateBarNoAnim navbar;

	private RelativeLayout txtTip;
	/**
	 * Holds the most recently fetched page of trade requests plus the paging state that send and
	 * the scroll listener read: request position, item start position, total count and the end
	 * flag.
	 */
	private TradeQueryRequestList mTradeQueryRequestList = new TradeQueryRequestList();
	/**
	 * The rows actually shown in mTableView1: the page at the item start position and possibly the
	 * one after it. The handler rebuilds it from the fetched page after each reply.
	 */
	private List<TradeQueryRequestData> mStockTradeQueryRequestList = new ArrayList<TradeQueryRequestData>();
	private TradeQueryRequestAdapter mTradeQueryRequestAdapter;
	/**
	 * Which table end triggered the pending fetch: 0 for top, 1 for bottom, -1 for a fresh tab
	 * load. The handler reads it to decide whether to prepend, append or replace. It is shared by
	 * all three tabs, so onNavigateClicked resets it to -1.
	 */
	private int whichEndTemp = -1;

	private TradeQueryConfirmList mTradeQueryConfirmList = new TradeQueryConfirmList();
	private List<TradeQueryConfirmData> mStockTradeQueryConfirmList = new ArrayList<TradeQueryConfirmData>();
	private TradeQueryConfirmAdapter mTradeQueryConfirmAdapter;

	private TradeQueryFundBonusList mTradeQueryFundBonusList = new TradeQueryFundBonusList();
	private List<TradeQueryFundBonusData> mStockTradeQueryFundBonusList = new ArrayList<TradeQueryFundBonusData>();
	private TradeQueryFundBonusAdapter mTradeQueryFundBonusAdapter;

	/**
	 * msg_id of the tab now shown. httpCompleted drops any reply whose msg_id differs from it, so
	 * each tab click sets it before sending.
	 */
	private short curState = 10035;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_query);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the progress indicator so it is not left showing while the activity is paused.
		closeProgress();
	}

	private void initTitleBar() {
		mTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitlebar(this, mTitleBar, 10, "交易查询");
	}

	private void initNavButtons() {
		navbar = (NavigateBarNoAnim) findViewById(R.id.navbar);
		navbar.setButtonCount(3);
		navbar.setButtonText(TOPMENUTEXT);
		navbar.setOnNavigateClickedListener(mNavClickListener);

	}

	/**
	 * Builds and posts one paged query. qtype selects the data set ("0" requests, "1"
	 * confirmations, "2" dividends), the page number comes from the list's request position, and
	 * orderID becomes the msg_id that httpCompleted and the handler switch on. Callers set the
	 * request position before calling.
	 */
	protected void send(PageBean mTradeQueryList, String qtype, short orderID) {
		String ID = FundApp.mUser.getID();
		String key = FundApp.mUser.getKey();
		String uid = FundApp.mUser.getUID();
		String time = TimeManager.getTimeForFund();

		// p1 signs the session: the MD5 of key, current fund time and uid joined with '|'.
		String p1 = MD5.toMD5(key + "|" + time + "|" + uid);
		// ttype is "4" for the dividend query and "2" for the other two. The same value goes into
		// both the p2 hash and the ttype parameter, so the two stay in step.
		String ttype = "2";
		if (qtype.equals("2")) {
			ttype = "4";
		}

		int requestpos = mTradeQueryList.getRequestPosition();
		// p2 hashes the query fields, with empty slots between qtype and ttype. For example, uid
		// "u", qtype "0" and page 3 give the input "u|0|||2|3|20". The page and the page size 20
		// here must equal the page and psize parameters below.
		String p2 = MD5.toMD5(uid + "|" + qtype + "|||" + ttype + "|"
				+ requestpos + "|" + 20);

		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(
				UrlParser.FUND_DO_URL, null));
		Hashtable<String, String> params = new Hashtable<String, String>();
		Logger.d("bbb", requestpos + "---" + 20);
		params.put("type", "query");
		params.put("p0", ID);
		params.put("p1", p1);
		params.put("p2", p2);
		params.put("uid", uid);
		params.put("qtype", qtype);
		params.put("ttype", ttype);
		params.put("page", requestpos + "");
		params.put("psize", "20");

		request.postParams = PostPamams.getParams(params);
		request.msg_id = orderID;
		// Storing under one fixed key overwrites the previous request, so acceptResponse matches
		// only the most recent query.
		autoHash.put("0", request);

		// The handler is created lazily here and replaced on each tab click in onNavigateClicked.
		if (mHttpHandler == null) {
			mHttpHandler = new HttpHandler(this, 1000);
		}
		mHttpHandler.sendRequest(request);
	}

	/**
	 * Runs for each accepted reply. It parses the body, stops when CheckTimeOver.check returns
	 * true, and discards replies for a tab that is no longer current. It then refills that tab's
	 * page list and posts the msg_id to reflashStockInfoListHandler, which applies the page to the
	 * table.
	 */
	@Override
	protected void httpCompleted(ResponseInterface resp) throws Exception {
		SpecialResponse response = null;
		if (resp != null) {
			response = (SpecialResponse) resp;

			String content = response.content;
			Logger.i("Content",content);
			JSONObject obj = new JSONObject(response.content);
			if (CheckTimeOver.check(this, obj)) {
				return;
			}
			// A reply for a tab the user has already left ends here, and no list is touched.
			if (response.msg_id != curState) {
				return;
			}

			switch (response.msg_id) {
			case 10035:
				// reset is called before parsing; each parser fills and returns the same list
				// object it was given.
				mTradeQueryRequestList.reset();
				mTradeQueryRequestList = httpResultRequest(content,
						mTradeQueryRequestList);
				break;
			case 10036: {
				mTradeQueryConfirmList.reset();
				mTradeQueryConfirmList = httpResultConfirm(content,
						mTradeQueryConfirmList);
				break;
			}
			case 10037: {
				mTradeQueryFundBonusList.reset();
				mTradeQueryFundBonusList = httpResultFundBonus(content,
						mTradeQueryFundBonusList);
				break;
			}
			default:
				break;
			}

			// The msg_id becomes Message.what, which selects the matching case in
			// reflashStockInfoListHandler.
			reflashStockInfoListHandler.sendEmptyMessage(response.msg_id);
		}
	}

	/**
	 * Parses one page of trade requests from the reply's result object; the counts arrive as
	 * strings and go through Integer.parseInt. On any exception the stack trace is printed and the
	 * list is returned holding only the rows added before the failure, so a malformed reply yields
	 * a partial or empty page rather than an error.
	 */
	private TradeQueryRequestList httpResultRequest(String content,
			TradeQueryRequestList List) {
		TradeQueryRequestData ft;
		try {
			if (null != content) {

				JSONObject returnobj = new JSONObject(content);
				JSONObject result = returnobj.getJSONObject("result");
				JSONArray jsonArrays = result.getJSONArray("datas");
				int totalcount = Integer.parseInt(result.getString("totle"));
				int start = Integer.parseInt(result.getString("page"));
				int count = Integer.parseInt(result.getString("pageSize"));

				Logger.v(TAG, "totalcount:" + totalcount);
				Logger.v(TAG, "start:" + start);
				Logger.v(TAG, "count:" + count);

				// The server's page number replaces the requested one; the handler derives the new
				// item start position from it.
				List.setRequestPosition(start);
				// Unlike the other two parsers, this one records the number of rows actually
				// returned as the request count, rather than the server's pageSize.
				List.setRequestCount(jsonArrays.length());
				List.setTotalCount(totalcount);
				Logger.i("count", jsonArrays.length() + "");
				// An empty datas array marks the list as ended. Both the bottom scroll listener
				// and setEndProgressBar1 check this flag, so a zero-row page stops further bottom
				// fetches for this tab.
				if (jsonArrays.length() == 0) {
					List.setEnd(true);
				} else {
					List.setEnd(false);
				}
				for (int i = 0; i < jsonArrays.length(); i++) {
					JSONObject item = jsonArrays.getJSONObject(i);

					ft = new TradeQueryRequestData();
					ft.setSerialNo(item.getString("serialNo"));
					ft.setFundCode(item.getString("fundCode"));
					ft.setFundName(item.getString("fundName"));
					ft.setBankName(item.getString("bankName"));
					ft.setBankCardNo(item.getString("bankCardNo"));
					ft.setBusinType(item.getString("businType"));
					ft.setAppAmount(item.getString("appAmount"));
					ft.setAppVol(item.getString("appVol"));
					ft.setAppState(item.getString("appState"));
					ft.setProcessing(item.getBoolean("isProcessing"));
					ft.setAppTime(item.getString("appTime"));
					ft.setTransactionDate(item.getString("transactionDate"));
					ft.setPageName(item.getString("pageName"));
					List.AddItem(ft);
				}

				return List;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return List;
	}

	/**
	 * Parses confirmation rows the same way as httpResultRequest, except that the end flag is
	 * never set and the request count comes from the reply's pageSize.
	 */
	private TradeQueryConfirmList httpResultConfirm(String content,
			TradeQueryConfirmList List) {
		TradeQueryConfirmData ft;
		try {
			if (null != content) {

				JSONObject returnobj = new JSONObject(content);
				JSONObject result = returnobj.getJSONObject("result");
				JSONArray jsonArrays = result.getJSONArray("datas");

				int totalcount = Integer.parseInt(result.getString("totle"));
				int start = Integer.parseInt(result.getString("page"));
				int count = Integer.parseInt(result.getString("pageSize"));

				Logger.v(TAG, "totalcount:" + totalcount);
				Logger.v(TAG, "count:" + count);

				List.setRequestPosition(start);
				List.setRequestCount(count);
				List.setTotalCount(totalcount);

				for (int i = 0; i < jsonArrays.length(); i++) {
					JSONObject item = jsonArrays.getJSONObject(i);

					ft = new TradeQueryConfirmData();
					ft.setSerialNo(item.getString("serialNo"));
					ft.setFundCode(item.getString("fundCode"));
					ft.setFundName(item.getString("fundName"));
					ft.setBankName(item.getString("bankName"));
					ft.setBankCardNo(item.getString("bankCardNo"));
					ft.setBusinTypeId(item.getString("businTypeId"));
					ft.setBusinType(item.getString("businType"));
					ft.setNav(item.getString("nav"));
					ft.setCfmAmount(item.getString("cfmAmount"));
					ft.setCfmVol(item.getString("cfmVol"));
					ft.setCharge(item.getString("charge"));
					ft.setCfmState(item.getString("cfmState"));
					ft.setTransactionCfmDate(item
							.getString("transactionCfmDate"));
					ft.setPageName(item.getString("pageName"));
					List.AddItem(ft);
				}

				return List;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return List;
	}

	/**
	 * Parses dividend rows the same way. Like the confirmation parser, it leaves the end flag
	 * alone and records pageSize as the request count.
	 */
	private TradeQueryFundBonusList httpResultFundBonus(String content,
			TradeQueryFundBonusList List) {
		TradeQueryFundBonusData ft;
		try {
			if (null != content) {

				JSONObject returnobj = new JSONObject(content);
				JSONObject result = returnobj.getJSONObject("result");
				JSONArray jsonArrays = result.getJSONArray("datas");

				int totalcount = Integer.parseInt(result.getString("totle"));
				int start = Integer.parseInt(result.getString("page"));
				int count = Integer.parseInt(result.getString("pageSize"));

				Logger.v(TAG, "totalcount:" + totalcount);
				Logger.v(TAG, "count:" + count);

				List.setRequestPosition(start);
				List.setRequestCount(count);
				List.setTotalCount(totalcount);

				for (int i = 0; i < jsonArrays.length(); i++) {
					JSONObject item = jsonArrays.getJSONObject(i);

					ft = new TradeQueryFundBonusData();
					ft.setFundCode(item.getString("fundCode"));
					ft.setFundName(item.getString("fundName"));
					ft.setDividendMenthod(item.getString("dividendMethod"));
					ft.setNav(item.getString("nav"));
					ft.setDividendVol(item.getString("dividendVol"));
					ft.setDividendAmount(item.getString("dividendAmount"));
					ft.setConfirmDate(item.getString("confirmDate"));
					List.AddItem(ft);
				}

				return List;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return List;
	}

	/**
	 * Shows the top spinner when the window does not start at page 1, and the bottom spinner when
	 * rows remain past the window. For example, with item start 2, 40 rows shown and a total of
	 * 75: (2-1)*20+40 = 60 < 75, so the bottom spinner shows unless the list is marked ended.
	 */
	private void setEndProgressBar1() {
		int isitemStart = mTradeQueryRequestList.getItemStartPosition();
		int topProgressBarVisibility = View.GONE;
		int bottomProgressBarVisibility = View.GONE;

		if (isitemStart > 1) {
			topProgressBarVisibility = View.VISIBLE;
		}

		if ((mTradeQueryRequestList.getItemStartPosition() - 1) * 20
				+ mStockTradeQueryRequestList.size() < mTradeQueryRequestList
				.getTotalCount() && !mTradeQueryRequestList.isEnd()) {
			bottomProgressBarVisibility = View.VISIBLE;
		}

		mTableView1
				.setTopProgressBarVisibility(topProgressBarVisibility);
		mTableView1
				.setBottomProgressBarVisibility(bottomProgressBarVisibility);
	}

	/**
	 * Same spinner rules as setEndProgressBar1 for the confirmation table, without the end-flag
	 * check.
	 */
	private void setEndProgressBar2() {
		int isitemStart = mTradeQueryConfirmList.getItemStartPosition();
		int topProgressBarVisibility = View.GONE;
		int bottomProgressBarVisibility = View.GONE;

		if (isitemStart > 1) {
			topProgressBarVisibility = View.VISIBLE;
		}

		if ((mTradeQueryConfirmList.getItemStartPosition() - 1) * 20
				+ mStockTradeQueryConfirmList.size() < mTradeQueryConfirmList
				.getTotalCount()) {
			bottomProgressBarVisibility = View.VISIBLE;
		}

		mTableView2
				.setTopProgressBarVisibility(topProgressBarVisibility);
		mTableView2
				.setBottomProgressBarVisibility(bottomProgressBarVisibility);
	}

	/**
	 * Same spinner rules for the dividend table, also without the end-flag check.
	 */
	private void setEndProgressBar3() {
		int isitemStart = mTradeQueryFundBonusList.getItemStartPosition();
		int topProgressBarVisibility = View.GONE;
		int bottomProgressBarVisibility = View.GONE;

		if (isitemStart > 1) {
			topProgressBarVisibility = View.VISIBLE;
		}

		if ((mTradeQueryFundBonusList.getItemStartPosition() - 1) * 20
				+ mStockTradeQueryFundBonusList.size() < mTradeQueryFundBonusList
				.getTotalCount()) {
			bottomProgressBarVisibility = View.VISIBLE;
		}

		mTableView3
				.setTopProgressBarVisibility(topProgressBarVisibility);
		mTableView3
				.setBottomProgressBarVisibility(bottomProgressBarVisibility);
	}

	/**
	 * The runnable posted by initTableView3 touches all three tables and txtTip. These are all
	 * assigned by the time it runs, because a posted runnable executes only after onCreate
	 * returns.
	 */
	@Override
	protected void initView() {
		initTitleBar();
		initNavButtons();
		initTableView1();
		initTableView2();
		initTableView3();
		txtTip = (RelativeLayout) findViewById(R.id.txt_tip);

	}



	/**
	 * Applies a freshly parsed page on the main thread. For the tab named by msg.what, it edits
	 * the window according to whichEndTemp, refreshes the table, updates the item start page,
	 * recomputes the spinners and shows the empty tip if no rows remain.
	 */
	private Handler reflashStockInfoListHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Defaults to page 1, which is the value kept after a fresh load (whichEndTemp -1).
			int itemStartPostion = 1;
			switch (msg.what) {
			case 10035:
				if (whichEndTemp == 1) {
					// when scroll bottom
					if (mStockTradeQueryRequestList.size() > 20) {
						// On a bottom fetch, a window holding more than one page first loses its
						// first 20 rows, then gets the new page appended. For example, with start
						// page 1 and 40 rows, page 3 arrives: page 1's rows go, page 3 is
						// appended, and the start becomes 3-1 = 2.
						mStockTradeQueryRequestList = mStockTradeQueryRequestList
								.subList(20,
										mStockTradeQueryRequestList.size());
					}
					mStockTradeQueryRequestList
							.addAll(mTradeQueryRequestList.getList());
					itemStartPostion = mTradeQueryRequestList
							.getRequestPosition() - 1;
					Logger.i("11111111", "Bottom");
				} else if (whichEndTemp == 0) {
					// when scroll top
					if (mStockTradeQueryRequestList.size() < 20) {
						// On a top fetch, at most the first 20 rows (the old start page) are kept
						// and the fetched page goes in front. For example, window pages 2-3 plus
						// fetched page 1 become pages 1-2 with start 1.
						mStockTradeQueryRequestList = mStockTradeQueryRequestList
								.subList(0,
										mStockTradeQueryRequestList.size());
					} else {
						mStockTradeQueryRequestList = mStockTradeQueryRequestList
								.subList(0, 20);
					}
					mStockTradeQueryRequestList.addAll(0, mTradeQueryRequestList
							.getList());
					itemStartPostion = mTradeQueryRequestList
							.getRequestPosition();
					Logger.i("11111111", "Top");
				} else {
					// On a fresh load, the fetched page replaces the window.
					mStockTradeQueryRequestList.clear();
					mStockTradeQueryRequestList.addAll(mTradeQueryRequestList
							.getList());
					Logger.i("11111111", "None");
				}
				// The first argument is true only when the fetched page differs from the start
				// page recorded before this reply. setItemStartPosition therefore has to run after
				// this call, because it changes the value being compared.
				mTableView1
						.notifyDataSetChanged(
								mTradeQueryRequestList.getItemStartPosition() == mTradeQueryRequestList
										.getRequestPosition() ? false : true,
								null, mStockTradeQueryRequestList);
				mTradeQueryRequestList.setItemStartPosition(itemStartPostion);
				setEndProgressBar1();
				closeProgress();
				// If the window is empty after any kind of fetch, every table is hidden and the
				// tip is shown instead.
				if (mStockTradeQueryRequestList.size() <= 0) {
					showTip();
				}
				super.handleMessage(msg);

				break;
			// Same window editing for confirmation rows; the top case uses Math.min to keep at
			// most 20 rows.
			case 10036: {
				if (whichEndTemp == 1) {
					// when scroll bottom
					if (mStockTradeQueryConfirmList.size() > 20) {
						mStockTradeQueryConfirmList = mStockTradeQueryConfirmList
								.subList(20,
										mStockTradeQueryConfirmList.size());
					}
					mStockTradeQueryConfirmList
							.addAll(mTradeQueryConfirmList.getList());
					itemStartPostion = mTradeQueryConfirmList
							.getRequestPosition() - 1;
					Logger.i("11111111", "Bottom");
				} else if (whichEndTemp == 0) {
					// when scroll top
					mStockTradeQueryConfirmList = mStockTradeQueryConfirmList
							.subList(0, Math.min(20, mStockTradeQueryConfirmList.size()));
					mStockTradeQueryConfirmList.addAll(0,
							mTradeQueryConfirmList.getList());
					itemStartPostion = mTradeQueryConfirmList
							.getRequestPosition();
					Logger.i("11111111", "Top");
				} else {
					mStockTradeQueryConfirmList.clear();
					mStockTradeQueryConfirmList
							.addAll(mTradeQueryConfirmList.getList());
					Logger.i("11111111", "None");
				}
				mTableView2
						.notifyDataSetChanged(
								mTradeQueryConfirmList.getItemStartPosition() == mTradeQueryConfirmList
										.getRequestPosition() ? false : true,
								null, mStockTradeQueryConfirmList);
				mTradeQueryConfirmList.setItemStartPosition(itemStartPostion);
				setEndProgressBar2();
				closeProgress();
				if (mStockTradeQueryConfirmList.size() <= 0) {
					showTip();
				}
				super.handleMessage(msg);
				break;
			}
			// Same window editing for dividend rows.
			case 10037: {
				if (whichEndTemp == 1) {
					// when scroll bottom
					if (mStockTradeQueryFundBonusList.size() > 20) {
						mStockTradeQueryFundBonusList = mStockTradeQueryFundBonusList
								.subList(20,
										mStockTradeQueryFundBonusList.size());
					}
					mStockTradeQueryFundBonusList
							.addAll(mTradeQueryFundBonusList.getList());
					itemStartPostion = mTradeQueryFundBonusList
							.getRequestPosition() - 1;
					Logger.i("11111111", "Bottom");
				} else if (whichEndTemp == 0) {
					// when scroll top
					mStockTradeQueryFundBonusList = mStockTradeQueryFundBonusList
							.subList(0, Math.min(20, mStockTradeQueryFundBonusList.size()));
					mStockTradeQueryFundBonusList.addAll(0,
							mTradeQueryFundBonusList.getList());
					itemStartPostion = mTradeQueryFundBonusList
							.getRequestPosition();
					Logger.i("11111111", "Top");
				} else {
					mStockTradeQueryFundBonusList.clear();
					mStockTradeQueryFundBonusList
							.addAll(mTradeQueryFundBonusList.getList());
					Logger.i("11111111", "None");
				}
				mTableView3
						.notifyDataSetChanged(
								mTradeQueryFundBonusList.getItemStartPosition() == mTradeQueryFundBonusList
										.getRequestPosition() ? false : true,
								null, mStockTradeQueryFundBonusList);
				mTradeQueryFundBonusList
						.setItemStartPosition(itemStartPostion);
				setEndProgressBar3();
				closeProgress();
				if (mStockTradeQueryFundBonusList.size() <= 0) {
					showTip();
				}
				super.handleMessage(msg);
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Sets up the dividend table: a fixed left column width, its headers, a scroll listener that
	 * pages through mTradeQueryFundBonusList, and the adapter over the shared window list.
	 */
	private void initTableView3() {
		mTableView3 = (TableView) findViewById(R.id.tableview3);
		Paint paint = new Paint();
		paint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.rankinglistrow_text_size_middle));
		// The left column is as wide as a fixed sample string at the middle row text size, plus 5
		// pixels; all three tables compute the same width this way.
		mTableView3.setLeftPartWidth((int) paint.measureText("长虹长虹长虹长虹虹")
				+ 5);
		mTableView3.setLeftHeader(R.layout.left_sortheader_tradequery);
		mTableView3.setRightHeader(R.layout.right_sortheader_tradequery);
		mTableView3
				.setCacheDataCount(mTradeQueryFundBonusList.getRequestCount());
		mTableView3.setOnReachEndListener(new FeelEndScrollView.OnReachEndListener() {
			@Override
			public void onReachEnd(int whichEnd) {
				// At the top end, a fetch happens only when the window does not start at page 1.
				// The previous page is requested and whichEndTemp is set so the handler prepends
				// it.
				if (whichEnd == 0) {
					if (mTradeQueryFundBonusList.getItemStartPosition() > 1) {
						whichEndTemp = whichEnd;
						mTradeQueryFundBonusList
								.setRequestPosition(mTradeQueryFundBonusList
										.getItemStartPosition() - 1);
						sendFundBonus();
					}
				} else if (whichEnd == 1) {
					// At the bottom end, a fetch happens only if rows remain beyond the window,
					// using the same count as setEndProgressBar3.
					if ((mTradeQueryFundBonusList.getItemStartPosition() - 1)
							* 20 + mStockTradeQueryFundBonusList.size() < mTradeQueryFundBonusList
							.getTotalCount()) {
						whichEndTemp = whichEnd;
						// Requests the page right after the window: start+1 when the window holds
						// one page or less, start+2 when it holds two. For example, start 2 with
						// 40 rows requests page 4.
						if (mStockTradeQueryFundBonusList.size() <= 20) {
							mTradeQueryFundBonusList
									.setRequestPosition(mTradeQueryFundBonusList
											.getItemStartPosition() + 1);
						} else {
							mTradeQueryFundBonusList
									.setRequestPosition(mTradeQueryFundBonusList
											.getItemStartPosition() + 2);
						}
						sendFundBonus();
					}
				}
			}
		});
		// Posted to run on the main thread after onCreate returns. It sets the right-part widths
		// of all three tables and then opens the first tab.
		mTableView3.post(new Runnable() {
			@Override
			public void run() {
				mTableView1.setRightPartActualWidth(mTableView1
						.getRightPartWidth() * 3 / 3);
				mTableView2.setRightPartActualWidth(mTableView2
						.getRightPartWidth() * 3 / 3);
				// The dividend table's right part becomes 1.6 times its width (4 / 2.5). The other
				// two stay unchanged, since times 3 / 3 returns the same integer.
				mTableView3.setRightPartActualWidth((int) (mTableView3
						.getRightPartWidth() * 4 / 2.5));
				Logger.i("width:" + mTableView1.getRightPartWidth());
				// Calling the navigation listener directly selects tab 0 and sends its first
				// query, just as a user tap would.
				mNavClickListener.onNavigateClicked(0);
			}
		});
		mTradeQueryFundBonusAdapter = new TradeQueryFundBonusAdapter(this,
				null, mStockTradeQueryFundBonusList);
		mTableView3.setTableAdapter(mTradeQueryFundBonusAdapter);
	}

	/**
	 * Sets up the trade request table like initTableView3. It also calls resetAll on its list and,
	 * unlike the other two listeners, checks the end flag before sending a bottom fetch.
	 */
	private void initTableView1() {
		mTableView1 = (TableView) findViewById(R.id.tableview1);

		Paint paint = new Paint();
		paint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.rankinglistrow_text_size_middle));
		mTableView1.setLeftPartWidth((int) paint.measureText("长虹长虹长虹长虹虹")
				+ 5);
		mTableView1.setLeftHeader(R.layout.left_sortheader_tradequery);
		mTableView1.setRightHeader(R.layout.right_sortheader_tradequery1);
		mTableView1
				.setCacheDataCount(mTradeQueryRequestList.getRequestCount());
		mTradeQueryRequestList.resetAll();
		mTableView1.setOnReachEndListener(new FeelEndScrollView.OnReachEndListener() {
			@Override
			public void onReachEnd(int whichEnd) {
				if (whichEnd == 0) {
					Logger.i("11111", "TOP");
					if (mTradeQueryRequestList.getItemStartPosition() > 1) {
						whichEndTemp = whichEnd;
						mTradeQueryRequestList
								.setRequestPosition(mTradeQueryRequestList
										.getItemStartPosition() - 1);
						sendRequest();
					}
				} else if (whichEnd == 1) {
					Logger.i("11111", "BOTTOM");
					if ((mTradeQueryRequestList.getItemStartPosition() - 1)
							* 20 + mStockTradeQueryRequestList.size() < mTradeQueryRequestList
							.getTotalCount()) {
						whichEndTemp = whichEnd;
						Logger.i("itemstart",
								mTradeQueryRequestList.getItemStartPosition()
										+ "--"
										+ mStockTradeQueryRequestList.size()
										+ "---"
										+ ((mTradeQueryRequestList
												.getItemStartPosition() - 1)
												* 20 + mStockTradeQueryRequestList
												.size()));
						// Same next-page rule as the dividend table: start+1 when one page is
						// shown, start+2 when two are.
						if (mStockTradeQueryRequestList.size() <= 20) {
							mTradeQueryRequestList
									.setRequestPosition(mTradeQueryRequestList
											.getItemStartPosition() + 1);
						} else {
							mTradeQueryRequestList
									.setRequestPosition(mTradeQueryRequestList
											.getItemStartPosition() + 2);
						}
						// Skips the query once a zero-row page has marked the list ended.
						if (!mTradeQueryRequestList.isEnd()) {
							sendRequest();
						}
					}
				}
			}
		});
		mTradeQueryRequestAdapter = new TradeQueryRequestAdapter(this, null,
				mStockTradeQueryRequestList);
		mTableView1.setTableAdapter(mTradeQueryRequestAdapter);
	}

	/**
	 * Sets up the confirmation table with the same layout and paging rules as the dividend table.
	 */
	private void initTableView2() {
		mTableView2 = (TableView) findViewById(R.id.tableview2);
		Paint paint = new Paint();
		paint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.rankinglistrow_text_size_middle));
		mTableView2.setLeftPartWidth((int) paint.measureText("长虹长虹长虹长虹虹")
				+ 5);
		mTableView2.setLeftHeader(R.layout.left_sortheader_tradequery);
		mTableView2.setRightHeader(R.layout.right_sortheader_tradequery2);
		mTableView2
				.setCacheDataCount(mTradeQueryConfirmList.getRequestCount());
		mTableView2.setOnReachEndListener(new FeelEndScrollView.OnReachEndListener() {

			@Override
			public void onReachEnd(int whichEnd) {
				if (whichEnd == 0) {
					if (mTradeQueryConfirmList.getItemStartPosition() > 1) {
						whichEndTemp = whichEnd;
						mTradeQueryConfirmList
								.setRequestPosition(mTradeQueryConfirmList
										.getItemStartPosition() - 1);
						sendConfirm();
					}
				} else if (whichEnd == 1) {
					if ((mTradeQueryConfirmList.getItemStartPosition() - 1)
							* 20 + mStockTradeQueryConfirmList.size() < mTradeQueryConfirmList
							.getTotalCount()) {
						whichEndTemp = whichEnd;
						if (mStockTradeQueryConfirmList.size() <= 20) {
							mTradeQueryConfirmList
									.setRequestPosition(mTradeQueryConfirmList
											.getItemStartPosition() + 1);
						} else {
							mTradeQueryConfirmList
									.setRequestPosition(mTradeQueryConfirmList
											.getItemStartPosition() + 2);
						}
						sendConfirm();
					}
				}
			}
		});
		mTradeQueryConfirmAdapter = new TradeQueryConfirmAdapter(this, null,
				mStockTradeQueryConfirmList);
		mTableView2.setTableAdapter(mTradeQueryConfirmAdapter);
	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	/**
	 * On a tab switch, any existing HttpHandler is replaced with a new one, whichEndTemp is
	 * cleared so the coming reply replaces the window, the empty tip is hidden, and the tab is
	 * chosen by index.
	 */
	private NavigateBarNoAnim.OnNavigateClickListener mNavClickListener = new NavigateBarNoAnim.OnNavigateClickListener() {

		@Override
		public void onNavigateClicked(int index) {

			if (mHttpHandler != null) {
				mHttpHandler.stop();
				mHttpHandler = new HttpHandler(TradeQueryActivity.this,
						1000);
			}
			whichEndTemp = -1;
			txtTip.setVisibility(View.GONE);
			switch (index) {
			case 0:
				clickTradeRequest();
				break;
			case 1:
				clickTradeConfirm();
				break;
			case 2:
				clickFundBonus();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * curState is set first so this tab's reply passes the check in httpCompleted. The paging
	 * state and window are then cleared and the empty table is shown before the first page is
	 * requested.
	 */
	private void clickTradeRequest() {
		curState = 10035;
		mTableView2.setVisibility(View.GONE);
		mTableView3.setVisibility(View.GONE);
		mTableView1.setVisibility(View.VISIBLE);
		mTradeQueryRequestList.resetAll();
		mStockTradeQueryRequestList.clear();
		mTableView1.notifyDataSetChanged(false, null,
				mStockTradeQueryRequestList);
		mTableView1
				.setTopProgressBarVisibility(View.GONE);
		mTableView1
				.setBottomProgressBarVisibility(View.GONE);
		sendRequest();
	}

	private void clickTradeConfirm() {
		curState = 10036;
		mTableView1.setVisibility(View.GONE);
		mTableView3.setVisibility(View.GONE);
		mTableView2.setVisibility(View.VISIBLE);
		mTradeQueryConfirmList.resetAll();
		mStockTradeQueryConfirmList.clear();
		mTableView2.notifyDataSetChanged(false, null,
				mStockTradeQueryConfirmList);
		mTableView2
				.setTopProgressBarVisibility(View.GONE);
		mTableView2
				.setBottomProgressBarVisibility(View.GONE);
		sendConfirm();
	}

	private void clickFundBonus() {
		curState = 10037;
		mTableView1.setVisibility(View.GONE);
		mTableView2.setVisibility(View.GONE);
		mTableView3.setVisibility(View.VISIBLE);
		mTradeQueryFundBonusList.resetAll();
		mStockTradeQueryFundBonusList.clear();
		mTableView3.notifyDataSetChanged(false, null,
				mStockTradeQueryFundBonusList);
		mTableView3
				.setTopProgressBarVisibility(View.GONE);
		mTableView3
				.setBottomProgressBarVisibility(View.GONE);
		sendFundBonus();
	}

	/**
	 * The base class send() runs only when the table is not at a scroll end; the query itself is
	 * sent either way, with qtype "0" and msg_id 10035.
	 */
	private void sendRequest() {
		if (!mTableView1.isOnEnd()) {
			super.send();
		}
		send(mTradeQueryRequestList, "0", (short) 10035);
	}

	/**
	 * Confirmation variant: qtype "1", msg_id 10036.
	 */
	private void sendConfirm() {
		if (!mTableView2.isOnEnd()) {
			super.send();
		}
		send(mTradeQueryConfirmList, "1", (short) 10036);
	}

	/**
	 * Dividend variant: qtype "2", which makes send use ttype "4", and msg_id 10037.
	 */
	private void sendFundBonus() {
		if (!mTableView3.isOnEnd()) {
			super.send();
		}
		send(mTradeQueryFundBonusList, "2", (short) 10037);
	}

	/**
	 * The back key is consumed and routed through FundApp.GoBack.goBack; every other key goes to
	 * the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			FundApp.GoBack.goBack(this);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Pushes a bundle naming this class under "back2" onto FundApp.GoBack.
	 */
	@Override
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", getClass().getName());
		FundApp.GoBack.push(gobackBundle);

	}

	/**
	 * Shown when a window ends up empty; the next tab click hides the tip and shows that tab's
	 * table again.
	 */
	private void showTip() {
		mTableView1.setVisibility(View.GONE);
		mTableView2.setVisibility(View.GONE);
		mTableView3.setVisibility(View.GONE);
		txtTip.setVisibility(View.VISIBLE);
	}



	/**
	 * Holds only the latest request, under key "0"; send overwrites it each time.
	 */
	private Hashtable<String, RequestInterface> autoHash = new Hashtable<String, RequestInterface>();

	/**
	 * Returns true only for the request that send stored most recently.
	 */
	@Override
	public boolean acceptResponse(RequestInterface request) {
		return autoHash.get("0").equals(request);
	}

}
