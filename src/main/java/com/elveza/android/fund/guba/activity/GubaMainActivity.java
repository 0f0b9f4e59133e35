/*
 * Runs a three-tab forum screen: tab 0 is a pull-to-refresh list of articles fetched page by page
 * over HTTP, tab 1 lists the user's own watched funds, and tab 2 lists recently viewed channels
 * from a local database. onNavigateClicked switches tabs by showing either the pull list, the
 * plain ListView or a warning text, and stores the tab in indexState. Article responses reach
 * httpCompleted, are parsed into mCopyList and mDataList, and then redrawn through
 * mRefreshHandler. Tapping a channel or topic bar resolves a fund from the local stock database
 * when onResume opened it, or else from a binary network query. Both routes end in enterGubaList,
 * which opens the fund detail screen.
 */
package com.elveza.android.fund.guba.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundDetailActivityGroup;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.Stock;
import com.elveza.android.fund.data.DatabaseHelper;
import com.elveza.android.fund.guba.model.GubaArticle;
import com.elveza.android.fund.guba.model.GubaHotChannel;
import com.elveza.android.fund.stockquery.StockQueryHelper;
import com.elveza.android.fund.stockquery.StockTableUpdater;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightSecondButtonClickable;
import com.elveza.android.fund.ui.NavigateBar;
import com.elveza.android.fund.ui.pullableList.OnRefreshListener;
import com.elveza.android.fund.ui.pullableList.PullableList;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.CommonRequest;
import com.elveza.android.network.http.CommonResponse;
import com.elveza.android.network.http.HttpListener;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.network.http.StructRequest;
import com.elveza.android.network.http.StructResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class GubaMainActivity extends HttpListenerActivity implements RightSecondButtonClickable,// 右按钮监听器
		AdapterView.OnItemClickListener, GoBackable, HttpListener,NavigateBar.OnNavigateClickListener {

	private TextView leftButton;// 左button
	private GTitleBar gubaHead;
	private ListView listView;
	private final String TYPE_FENGBI = "//封闭式基金type值";
	private SimpleAdapter adapter;
	private ArrayList<Map<String, Object>> dataList = null;
	private DatabaseHelper dbHelper;
	/**
	 * Pushes this activity's class name and the current tab plus one onto the app-wide back stack.
	 * The plus one matches onCreate, which subtracts one from the indexState extra: for example,
	 * tab 2 is stored as 3 and reopens as tab 2.
	 */
	@Override
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", GubaMainActivity.this.getClass().getName());
		gobackBundle.putInt("indexState", indexState + 1);
		FundApp.GoBack.push(gobackBundle);
	}
	/**
	 * Holds the active tab (0, 1 or 2) once onNavigateClicked has run.
	 */
	private int indexState = -1;
	private TextView mWarningText;
	private FundApp global = null;
	/**
	 * Each entry is read as {channel id, stored name} by prepareMyStock.
	 */
	private Vector<String[]> myStock = null;// 我的基金东财码和名称
	/**
	 * Set by initDataBase; when it is false, lookups fall back to the network request.
	 */
	private boolean isDataBaseAvailable = false;// 数据库是否可用
	private SQLiteDatabase database;
	private TextView[] mTextView_navigate = new TextView[3];
	String[] moreMenuName = { "委托交易", "最近浏览", "意见反馈", "好友推荐", "系统设置" };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.guba_main);

		global = (FundApp) getApplicationContext();
		dbHelper = new DatabaseHelper(this);
		// Lists are appended in the order open-end, currency, financial service, closed-end, and
		// tab 1 shows them in that order.
		myStock = new Vector<String[]>();// 我的自选
		myStock.addAll(FundApp.getFundAppInstance().getSelfStockTypeOpen());// 加开放式
		myStock.addAll(FundApp.getFundAppInstance().getSelfStockTypeCurrency());// 加货币
		myStock.addAll(FundApp.getFundAppInstance().getSelfStockTypeFinancialService());// 加理财服务
		myStock.addAll(FundApp.getFundAppInstance().getSelfStockTypeCloseEnd());// 加封闭式

		// With no extra, the default 1 becomes tab 0 through the minus one at the end of onCreate.
		indexState = getIntent().getIntExtra("indexState", 1);

		mWarningText = (TextView)findViewById(R.id.warningText);
		listView = (ListView) findViewById(android.R.id.list);
		mPullList = (PullableList) findViewById(R.id.pullList);
		mTextView_navigate[0] = (TextView)findViewById(R.id.button_index_0);
		mTextView_navigate[1] = (TextView)findViewById(R.id.button_index_1);
		mTextView_navigate[2] = (TextView)findViewById(R.id.button_index_2);
		// i is incremented inside the listener call, after index has captured it, so each button
		// opens its own tab.
		for(int i = 0; i < mTextView_navigate.length;) {
			final int index = i;
			mTextView_navigate[i++].setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					onNavigateClicked(index);
				}
			});
		} 
		mAdapter = new GubaNewMainAdapter();
		listView.setOnItemClickListener(this);
		mPullList.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A top pull reloads page 1 and clears the bottom flag, so parse replaces the list
				// instead of appending to it.
				mPage = 1;
				mIsBottomRefresh = false;
				sendGubaRequest(mPage);
			}

			@Override
			public void onGetDown() {
				// A bottom pull advances to the next page, and the bottom flag makes parse keep
				// the earlier articles.
				mIsBottomRefresh = true;
				sendGubaRequest(++mPage);
			}
		});
		mPullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are shifted past the header views; taps on the header or footer fall
				// outside mDataList and are ignored.
				int mPosition = position - mPullList.getHeaderViewsCount();
				if (mPosition < 0 || mPosition >= mDataList.size())
					return;
				mDataList.get(mPosition).setHasClicked(true);
				mAdapter.notifyDataSetChanged();
				Intent itemintent = new Intent();
				itemintent.setClass(GubaMainActivity.this, GubaArticleActivity.class);
				if (dbHelper != null) {
					// Records the channel with a "吧" suffix in the recently viewed table that tab
					// 2 reads.
					dbHelper.insertGubaRecentlyViewed(mDataList.get(mPosition).getCode(),
							mDataList.get(mPosition).getTopicBar() + "吧");
				}
				itemintent.putExtra("id", mDataList.get(mPosition).getId());
				itemintent.putExtra("link", mDataList.get(mPosition).getLink());
				itemintent.putExtra("author", mDataList.get(mPosition).getAuthor());
				itemintent.putExtra("time", mDataList.get(mPosition).getLastUpdate());
				itemintent.putExtra("reply", mDataList.get(mPosition).getAnswer());
				itemintent.putExtra("title", mDataList.get(mPosition).getTitle());
				itemintent.putExtra("topicBar", "");
				itemintent.putExtra("from", "main");
				itemintent.putExtra("", true);
				itemintent.putExtra("stockName", mDataList.get(mPosition).getTopicBar());
				itemintent.putExtra("stockId", mDataList.get(mPosition).getCode());
				// 回复界面需要加的字段
				itemintent.putExtra("code", mDataList.get(mPosition).getCode());
				itemintent.putExtra("click", mDataList.get(mPosition).getClickCount());
				// The id goes into a static list so the article stays greyed after later refreshes
				// rebuild it.
				mClickArticleCode.add(mDataList.get(mPosition).getId());
				setGoBack();
				startActivity(itemintent);
			}
		});
		mPullList.setFooterHeight(getResources().getDimensionPixelSize(R.dimen.footer_height));
		
		initHead();
		// 设置返回按钮
		setBackButton();
		
		// Converts the stored tab-plus-one value back into a tab index and loads that tab.
		onNavigateClicked(indexState-1);
	}

	// 重写
	@Override
	protected void initView() {

	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	private void setBackButton() {
		leftButton = (TextView) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FundApp.GoBack.goBack(GubaMainActivity.this);
			}
		});
	}

	private void initHead() {
		gubaHead = (GTitleBar) this.findViewById(R.id.guba_main_head);
		TitleFactory.setTitlebar(GubaMainActivity.this, gubaHead, 88, "基金吧");
	}

	/**
	 * While the activity is not finishing, D-pad left/right and menu are consumed with no effect.
	 * Back goes through the app's back stack instead of the default finish, and other keys go to
	 * the superclass. Once finishing, every key is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (!isFinishing()) {
			// 当点击左或右键时，让activity保持原状
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
					|| keyCode == KeyEvent.KEYCODE_MENU
					|| keyCode == KeyEvent.KEYCODE_BACK) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					FundApp.GoBack.goBack(GubaMainActivity.this);
				} else {
					return true;
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Left/right key releases are swallowed as well, so the view does not move.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// 当点击左或右键时，让activity保持原状
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	/**
	 * Rebuilds dataList with one map per channel; "channelNameNId" is the column shown, e.g. name
	 * "X吧" with id "123" gives "X吧 (123)". For names starting with N or n, when the database is
	 * available and exactly one fund matches the channel id, the recent-viewed entry is updated
	 * with the fund code minus its first two characters. Failures are only logged, and the item is
	 * still added.
	 */
	private void prepareData(ArrayList<GubaHotChannel> channelList) {

		dataList = new ArrayList<Map<String, Object>>();
		Map<String, Object> item;
		for (GubaHotChannel hotChannel : channelList) {
			item = new HashMap<String, Object>();
			if (hotChannel.getChannelName().toUpperCase().startsWith("N")) {
				try {
					if (isDataBaseAvailable) {
						List<Fund> stockList = StockQueryHelper.queryStock(database,
								hotChannel.getChannelId());
						if (stockList.size() == 1) {
							final Fund qr = stockList.get(0);
							if (dbHelper != null) {
								dbHelper.updateGubaRecentlyViewed(qr.getmFundCode().substring(2),
										qr.getmFundName() + "吧");
							}
						}
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			item.put("channelId", hotChannel.getChannelId());
			item.put("channelName", hotChannel.getChannelName());
			item.put("channelNameNId", hotChannel.getChannelName() + " ("
					+ hotChannel.getChannelId() + ")");
			dataList.add(item);
		}
	}
	/**
	 * 去掉名称末尾的"吧"后查询基金并进入详情
	 */
	public void getStockObj(String code, String name, int position) {
		// The progress indicator opened here is closed in enterGubaList. A trailing "吧" is
		// stripped before the lookup, e.g. "ABC吧" is queried as "ABC"; a null name skips the
		// lookup.
		startProgress();
		if (name != null) {
			if (!name.endsWith("吧")) {
				queryStock(code, name, position);
			} else if (name.endsWith("吧")) {
				name = name.substring(0, name.length() - 1);
				queryStock(code, name, position);
			}
		}
	}
	
	/**
	 * With the local database, a single match is used directly. Otherwise the first fund whose
	 * name, with spaces removed, equals split is used, and no match (including an empty result)
	 * opens a placeholder fund. Without the database, the lookup is sent over the network and
	 * finished in httpCompleted.
	 */
	public void queryStock(String code, String split, int position) {
		if (isDataBaseAvailable) {
			List<Fund> stockList = StockQueryHelper.queryStock(database, code);
			if (stockList.size() == 1) {
				final Fund qr = stockList.get(0);
				enterGubaList(qr, position);
			} else {
				for (Fund qr : stockList) {
					if (qr.getmFundName().replace(" ", "").equals(split)) {
						enterGubaList(qr, position);
						return;
					}
				}
				enterGubaList(null, position);
			}
		} else {
			sendRequest(code, split, position);
		}
	}
	
	public void enterGubaList(Fund fund, int position) {
		Intent itemintent = new Intent();
		itemintent.setClass(this, FundDetailActivityGroup.class);
		// With no fund found, a placeholder is built with a "Guba"-prefixed code. Tab 0 takes name
		// and code from the tapped article; other tabs take them from dataList, with the trailing
		// "吧" removed.
		if (fund == null) {
			if (indexState == 0) {
				fund = new Fund(mDataList.get(position).getTopicBar(), "Guba"
						+ mDataList.get(position).getCode());
			} else {
				String name = (String) (dataList.get(position).get("channelName"));
				if (name.endsWith("吧")) {
					name = name.substring(0, name.length() - 1);
				}
				fund = new Fund(name, "Guba" + dataList.get(position).get("channelId"));
			}
		} else {
			// Found funds of this type code, or named "ETF基金", get the same "Guba" prefix on their
			// code.
			if (TYPE_FENGBI.equals(fund.getmFundTypeCode()) || "ETF基金".equals(fund.getmFundName())) {
				fund.setmFundCode("Guba" + fund.getmFundCode());
			}
		}
		// On the watched-funds tab, the fund is flagged as already added.
		if (indexState == 1) {
			fund.setmIsAdd(true);
		}
		itemintent.putExtra("fund", fund);
		itemintent.putExtra("fromguba", true);
		itemintent.putExtra("whichScreen", 4);
		closeProgress();
		setGoBack();
		startActivity(itemintent);
	}

	/**
	 * If the stock table is not being updated, the database is opened when needed and any pending
	 * finish handler is cleared. During an update, a Handler re-runs this method once the update
	 * finishes. The availability flag reflects whether a database is open at the end, so during an
	 * update it depends on an earlier open.
	 */
	private void initDataBase() {
		StockTableUpdater mStockTableUpdater = StockTableUpdater
				.getInstance(GubaMainActivity.this);
		boolean isInUpdate = mStockTableUpdater.isInUpdate();
		if (!isInUpdate) {
			if (database == null || !database.isOpen()) {
				database = StockQueryHelper.openDatabase(GubaMainActivity.this);
			}
			mStockTableUpdater.setOnFinishUpdateHandler(null);
		} else {

			mStockTableUpdater.setOnFinishUpdateHandler(new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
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
	protected void onResume() {
		super.onResume();
		initDataBase();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Tells the pull list its refresh is complete when the screen is left.
		mPullList.onRefreshComplete(null, 1);
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// dbHelper is set to null after closing; the click paths check for null before using it.
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
		super.onDestroy();
	}

	// 准备我的自选基金数据
	private ArrayList<GubaHotChannel> prepareMyStock() {
		// Turns each watched-fund entry into a channel: the id comes from index 0, and the name is
		// index 1 without its first character plus "吧". For example, {"123","xABC"} gives "ABC吧".
		ArrayList<GubaHotChannel> list = new ArrayList<GubaHotChannel>();

		GubaHotChannel stock = null;
		for (int i = 0; i <= myStock.size() - 1; i++) {
			stock = new GubaHotChannel();
			stock.setChannelId(myStock.get(i)[0]);
			stock.setChannelName(myStock.get(i)[1].substring(1) + "吧");
			list.add(stock);
		}
		return list;
	}
	/**
	 * mStockName and mPosition carry the context of the single pending network lookup into
	 * httpCompleted; a newer lookup overwrites them.
	 */
	private String mStockName;// 解析目标基金名称
	private int mPosition;// 点击的索引位置
	private CommonRequest mRequest;

	/**
	 * 发送请求
	 * 
	 * @param code
	 */
	private void sendRequest(String code, String name, int position) {
		// Writes the code into a block tagged 2000, the same tag httpCompleted reads back with
		// getData(2000).
		mPosition = position;
		mStockName = name;
		StructRequest output = new StructRequest(2000);
		output.writeString(code);

		mRequest = new CommonRequest(output, 0);
		sendRequest(mRequest);// 发送请求
		output.cloese();

	}

	@Override
	public boolean acceptResponse(RequestInterface request) {
		return true;
	}

	/**
	 * mPage is the page last requested for tab 0; MSG_ID tags article requests so httpCompleted
	 * can route their responses.
	 */
	private int mPage = 1;
	private final int MSG_ID = 0x457;
	private int mPageCount = 30;

	private void sendGubaRequest(final int page) {
		// Page size is fixed at 20 for every request, e.g. page 3 asks for num=20&page=3.
		mPageCount = 20;
		String mUrl = "fund2.elveza.com/get_type_by_xml.aspx?id=zblist&num=" + mPageCount
				+ "&page=" + page;
		SpecialRequest request = new SpecialRequest(mUrl);
		request.msg_id = MSG_ID;
		sendRequest(request);
	}

	/**
	 * Splits the XML text on "<Article>" and keeps only pieces that contain "<title>", which skips
	 * the text before the first article. A top refresh clears mCopyList first, while a bottom load
	 * appends. mDataList is then refilled in place, so the adapter keeps the same list object.
	 */
	private void parse(String content) {
		if (!mIsBottomRefresh)
			mCopyList.clear();
		String[] articles = content.split("<Article>");
		for (String article : articles) {
			if (article.contains("<title>")) {
				GubaArticle art = new GubaArticle(article);
				if (mClickArticleCode.contains(art.getId())) {
					art.setHasClicked(true);
				}
				mCopyList.add(art);
			}
		}
		mDataList.clear();
		mDataList.addAll(mCopyList);
	}

	private void refreshListView() {
		// UI updates are posted through the Handler instead of being made directly here.
		mRefreshHandler.sendEmptyMessage(0);
	}

	@Override
	public void httpCompleted(ResponseInterface resp) {

		// Special responses with MSG_ID carry articles; parse errors are logged and the list is
		// not refreshed. Any other response is handled as the fund lookup sent by sendRequest.
		if (resp != null && resp instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) resp;

			switch (response.msg_id) {
			case MSG_ID:
				try {
					parse(response.content);
					refreshListView();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		} else {
			CommonResponse smartRes = (CommonResponse) resp;
			byte[] tmp = smartRes.getData(2000);

			if (tmp != null) {

				List<Stock> stockList = new ArrayList<Stock>();
				StructResponse in = new StructResponse(tmp);

				// The reply is a short count followed by that many code and name string pairs.
				int count = in.readShort();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						String code = in.readString();
						String name = in.readString();
						stockList.add(new Stock(code, name));
					}
				}

				// 没有找到对应基金：根据基金名称包含，判断基金名称，如果匹配就返回基金对象，进入详情；否则返回空，进入详情
				if (stockList != null && stockList.size() > 0) {
					// The first stock whose name contains the searched name is used; if none
					// matches, a placeholder is opened.
					for (Stock stock : stockList) {
						if (stock.getStockName().contains(mStockName)) {
							Fund fund = new Fund(stock.getStockName(), stock.getStockNum());
							enterGubaList(fund, mPosition);
							return;
						}
					}
				}
				enterGubaList(null, mPosition);
			} else {
				// No data block for tag 2000: the progress indicator is closed and the placeholder
				// path is taken.
				closeProgress();
				enterGubaList(null, mPosition);
			}
		}
	}

	/**
	 * Handles taps on the plain ListView of tabs 1 and 2, whose positions index dataList directly
	 * because that list has no header.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		getStockObj(dataList.get(position).get("channelId").toString(), dataList.get(position)
						.get("channelName").toString(), position);
	}

	/**
	 * mCopyList builds up across pages, while mDataList is the list the adapter reads.
	 */
	private ArrayList<GubaArticle> mCopyList = new ArrayList<GubaArticle>();
	private ArrayList<GubaArticle> mDataList = new ArrayList<GubaArticle>();// 数据

	@Override
	public void onRightSecondButtonClick() {
		// The title bar's second right button reloads page 1 with the progress indicator shown.
		mPage = 1;
		mIsBottomRefresh = false;
		startProgress();
		sendGubaRequest(mPage);
	}

	private boolean mIsBottomRefresh = false;// 是否为底部加载更多
	private GubaNewMainAdapter mAdapter;
	private PullableList mPullList;// 刷新
	/**
	 * Being static, the clicked ids outlive this activity instance and apply to any later one.
	 */
	private static ArrayList<String> mClickArticleCode = new ArrayList<String>();

	/**
	 * Attaches the adapter on the first data set. After a top refresh it selects row 1 to skip the
	 * header. It reports completion with 0 for a top refresh or 1 for a bottom load, then closes
	 * progress.
	 */
	private Handler mRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (mPullList.getAdapter() == null) {
				mPullList.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
			if (!mIsBottomRefresh) {
				mPullList.setSelection(1);// 选择第二个，因为第一个是头部
			}

			mPullList.onRefreshComplete(null, mIsBottomRefresh ? 1 : 0);
			closeProgress();
		};
	};
	
	private void setNavigateButton(int index) {
		// Every tab is reset to the light-blue 15 size style before the selected one is made white
		// at 18, so index must be 0 to 2.
		for(int i = 0; i < mTextView_navigate.length;i++) {
			mTextView_navigate[i].setTextColor(0xFF8CBCEB);
			mTextView_navigate[i].setTextSize(15);
			
		}
		mTextView_navigate[index].setTextColor(0xFFFFFFFF);
		mTextView_navigate[index].setTextSize(18);
	}
	
	@Override
	public void onNavigateClicked(int index) {
		setNavigateButton(index);
		indexState = index;
		switch(index){
		case 0:
			mWarningText.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			mPullList.setVisibility(View.VISIBLE);
			mPage = 1;
			mIsBottomRefresh = false;
			startProgress();
			sendGubaRequest(mPage);
			break;
		case 1:
			mPullList.setVisibility(View.INVISIBLE);
			if (myStock == null || myStock.size() == 0) {
				listView.setVisibility(View.GONE);
				mWarningText.setVisibility(View.VISIBLE);
			} else {
				mWarningText.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE); 
				prepareData(prepareMyStock());
				adapter = new SimpleAdapter(this, dataList,R.layout.guba_hot_channel_listitem, new String[] { "channelNameNId" },
						new int[] { R.id.listitem_title });
				listView.setAdapter(adapter);
			}
			break;
		case 2:
			mPullList.setVisibility(View.INVISIBLE);
			mWarningText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE); 
			if (dbHelper.queryGubaRecentlyViewed() != null && dbHelper.queryGubaRecentlyViewed().size() != 0) {
				prepareData(dbHelper.queryGubaRecentlyViewed());
				adapter = new SimpleAdapter(this, dataList,
						R.layout.guba_hot_channel_listitem, new String[] { "channelNameNId" },
						new int[] { R.id.listitem_title });
				listView.setAdapter(adapter);
			} else {
				listView.setVisibility(View.GONE);
			}
			break;
		}
	}
	
	/**
	 * Adapter for tab 0's pull list, backed directly by mDataList.
	 */
	public class GubaNewMainAdapter extends BaseAdapter {

		private final int COLOR_BLACK = 0xFF000000;
		private final int COLOR_GREY = 0xFF999999;

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.guba_home_item, null);
				holder = new Holder(convertView);
				holder.topicBar.setOnClickListener(mListener);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The title colour changes only when the article's clicked state differs from the
			// holder's, since a recycled row keeps its last colour.
			if (mDataList.get(position).hasClicked() && !holder.clicked) {
				holder.clicked = true;
				holder.title.setTextColor(COLOR_GREY);
			} else if (!mDataList.get(position).hasClicked() && holder.clicked) {
				holder.clicked = false;
				holder.title.setTextColor(COLOR_BLACK);
			}
			GubaArticle article = mDataList.get(position);
			// The row position is stored on the topic bar button so mListener can find its
			// article.
			holder.topicBar.setTag(position);
			holder.topicBar.setText(article.getTopicBar() + "吧");
			holder.title.setText(article.getTitle());
			holder.bottomLeft.setText("回复: " + article.getAnswer() + "   点击: "
					+ article.getClickCount());
			int count = 0;
			String author = article.getAuthor();
			for (int i = 0; i < author.length() - 1; i++) {
				if (author.charAt(i) == '.') {
					count++;
				}
			}
			if (count >= 3) {
				author = "匿名用户";
			}
			holder.bottomRight.setText("贴主: " + author + "   最后更新: "
					+ article.getLastUpdate());
			return convertView;
		}
	}

	/**
	 * A topic bar tap reads the row position from the button's tag and looks up that article's
	 * fund by code and topic name; a null topic name does nothing.
	 */
	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer pos = (Integer) v.getTag();
			String topicBar = mDataList.get(pos).getTopicBar();
			String code = mDataList.get(pos).getCode();
			if (topicBar != null) {
				queryStock(code, topicBar, pos);
			}
		}
	};

	/**
	 * Caches a row's views and stores itself as the row's tag for reuse; clicked records whether
	 * the title is currently greyed and starts false.
	 */
	static class Holder {
		TextView title;
		Button topicBar;
		TextView bottomLeft;
		TextView bottomRight;
		boolean clicked = false;

		public Holder(View view) {
			topicBar = (Button) view.findViewById(R.id.gubaHome_item_topicBar);
			title = (TextView) view.findViewById(R.id.gubaHome_item_title);
			bottomLeft = (TextView) view.findViewById(R.id.gubaHome_item_bottom_left);
			bottomRight = (TextView) view.findViewById(R.id.gubaHome_item_bottom_right);
			view.setTag(this);
		}
	}
}
