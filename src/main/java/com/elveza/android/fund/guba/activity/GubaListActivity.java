/*
 * Shows a paged, pull-to-refresh list of posts for one bar, hosted inside FundDetailActivityGroup.
 * initView takes the page number and the bar's code and name from the launching intent, and
 * setView records the bar as recently viewed and builds the bottom menu. The first onResume calls
 * showListView, which checks connectivity and then requests one page of NUM posts. httpCompleted
 * parses the reply into GubaArticle objects, adds them to tempList across pages and flattens them
 * into dataList maps, then posts to handler, which binds the rows and ends the refresh. pageId is
 * shared state: a pull-down resets it to "1" and reaching the bottom increments it.
 */
package com.elveza.android.fund.guba.activity;

import com.elveza.android.fund.util.ServerIPManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundDetailActivityGroup;
import com.elveza.android.fund.activity.GubaStockQuery;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.data.DatabaseHelper;
import com.elveza.android.fund.guba.model.GubaArticle;
import com.elveza.android.fund.guba.util.GubaListItemAdapter;
import com.elveza.android.fund.network.HttpRequest;
import com.elveza.android.fund.network.utils.GlobalFunction;
import com.elveza.android.fund.ui.bottommenu.BottomMenu;
import com.elveza.android.fund.ui.pullableList.OnRefreshListener;
import com.elveza.android.fund.ui.pullableList.PullableList;
import com.elveza.android.fund.ui.title.TitleBar;
import com.elveza.android.fund.util.TextFileOperation;
import com.elveza.android.network.http.Connector;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GubaListActivity extends RequestBaseActivity implements
		FundDetailActivityGroup.Dragable {

	private ProgressDialog mypDialog;
	/**
	 * Set by initView(FundDetailActivityGroup, ...) and used for back navigation and tab
	 * switching, so it stays null until the group calls that method.
	 */
	private FundDetailActivityGroup parent;
	private BottomMenu bm;
	private HttpHandler mHttpHandler;
	/**
	 * Raw body of the previous list reply, compared with the next one to detect the end of the
	 * pages.
	 */
	private String mLastResponse;

	/**
	 * Latest list request; acceptResponse lets through only responses whose request equals this
	 * object.
	 */
	SpecialRequest mRequest;

	/**
	 * Posts requested per page; an accumulated list shorter than this also marks the end.
	 */
	final int NUM = 20;

	long ftime;
	long stime;
	LinearLayout layout_2;
	ProgressBar pb;

	private PullableList listView;

	private ArrayList<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

	private SimpleAdapter adapter;

	//当前吧对应的股票
	private Fund stock;
	/**
	 * Indexed by the 1-based market field minus one, so 1 gives "SH" and 2 gives "SZ".
	 */
	private String[] marketName = new String[] { "SH", "SZ" };

	private String stockName;
	private String stockId;

	/**
	 * Page number kept as a string; "1" means the first page and triggers a clear and a scroll to
	 * the top.
	 */
	private String pageId;

	private DatabaseHelper dbHelper;
	/**
	 * Articles from every page loaded so far, cleared when a page-1 reply arrives.
	 */
	private ArrayList<GubaArticle> tempList = new ArrayList<GubaArticle>();

	/**
	 * Read from the "fund" extra in getIntentData; it picks the bottom-menu layout and the tab
	 * mapping.
	 */
	private Fund mFund;
	
	/**
	 * Derived in showListView from stockId or the repeat table, with any SH/SZ prefix removed.
	 */
	private String gubaAddressString = "";//请求帖子列表时使用的吧地址

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		FundApp.activityList.remove(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.guba_list);
		// Runs before dbHelper exists, so it may touch only the intent.
		getIntentData();

		dbHelper = new DatabaseHelper(this);
	}
	
	@Override
	public void onPause() {

		super.onPause();

		// The delayed refresh in onResume reads this flag so it does not run after the screen has
		// been left.
		mIsPaused = true;

		if (mHttpHandler != null)
			mHttpHandler.stop();

	}

	@Override
	protected void onResume() {

		super.onResume();

		// A new handler is built on every resume because onPause stopped the previous one.
		mHttpHandler = new HttpHandler(this, 1000);
		// Only the first resume starts the initial load; later resumes keep the rows already
		// shown.
		if (bIsFirstRun) {
			
			bIsFirstRun = false;
			showListView();
			startProgress();
		}
		mIsPaused = false;
		
		
		// The flag is cleared before the refresh is scheduled, so one new article causes one
		// reload, two seconds later and only if the screen is still in front.
		if (FundApp.mHasNewArticle) {
		
			FundApp.mHasNewArticle = false;
			
			Handler h = new Handler();
			
			h.postDelayed(new Runnable(){
				public void run() {
					
					if (!mIsPaused)
						refresh();
					
				}
			}, 2000);
			
		}

	}
	
	
	/**
	 * Starts the progress indicator only when closeProgress reports false, then reloads from page
	 * 1.
	 */
	private void refresh() {
		
		if (!closeProgress())
			startProgress();
		
		pageId = "1";
		
		showListView();
		
	}
	
	private void initHead(){
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		menu.add(0, 0, 0, "上一页");
		menu.add(0, 1, 1, "下一页");
		
		menu.add(0,2, 2, "发表新帖");

		menu.findItem(0);

		return true;

	}

	/**
	 * Stores an entry of [code, type prefix + name] in the app-wide self-stock list; for example a
	 * currency fund named "X" is stored with FUND_TYPE_CURRENCY + "X". Code 511880 is always
	 * treated as open. The whole list is then rewritten to "syncstock.txt" when mPassFlag is set,
	 * otherwise to "blog.txt".
	 */
	protected void addFund(String fundCode, String fundName, String fundType ){
		
		if (fundCode.equals("511880"))
				fundType = FundApp.FUND_TYPENAME_OPEN;		
		
		String[] temp = new String[2];
		temp[0] = fundCode;
		
		if (fundType.equals(FundApp.FUND_TYPENAME_CURRENCY))
			temp[1] = FundApp.FUND_TYPE_CURRENCY + fundName;
		else if (fundType.equals(FundApp.FUND_TYPENAME_FINANCIALSERVICE))
			temp[1] = FundApp.FUND_TYPE_FINANCIALSERVICE + fundName;
		else if (fundType.equals(FundApp.FUND_TYPENAME_CLOSEENDFUND))
			temp[1] = FundApp.FUND_TYPE_CLOSEENDFUND + fundName;
		else
			temp[1] = FundApp.FUND_TYPE_OPEN + fundName;
	
		FundApp.getFundAppInstance().addToSelfStockList(temp);
		
		String fileName = "blog.txt";
		
		if (FundApp.mPassFlag)
			fileName = "syncstock.txt";	
		
		new Thread(new WriteToText(fileName)).start();
		
	}
		
	/**
	 * Writes the serialized self-stock list to one file off the UI thread; any exception from the
	 * save is dropped, so the file keeps its old contents.
	 */
	class WriteToText extends Thread{
		
		private String mFileName;
		
		public WriteToText(String fileName){
			
			mFileName = fileName;
			
		}
		
		@Override
		public void run(){
	
			try {
				sleep(0);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			try {
				TextFileOperation.save(mFileName, getNeedWriteContent());
			} catch (Exception e) {
				
			}
			
		}
		
	}
	
	/**
	 * Produces "code,name;" for each entry in list order; two entries give "A,B;C,D;".
	 */
	private String getNeedWriteContent(){
		
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < FundApp.getFundAppInstance().getSelfStockSize(); i++){
			
			sb.append(FundApp.getFundAppInstance().getSelfStockList(i)[0] + ",");
			sb.append(FundApp.getFundAppInstance().getSelfStockList(i)[1] + ";");
			
		}
		
		return sb.toString();
		
	}
	
	/**
	 * The file is rewritten only when removeSelfStockListByCode reports that an entry was removed.
	 */
	protected boolean removeFund(String fundCode) {

		boolean ret = false;
		
		ret = FundApp.getFundAppInstance().removeSelfStockListByCode(fundCode);
		
		if (ret) {

			String fileName = "blog.txt";

			if (FundApp.mPassFlag)
				fileName = "syncstock.txt";

			new Thread(new WriteToText(fileName)).start();

		}

		return ret;

	}

	public void setGoBack() {

		parent.setGoBack();

	}

	@Override
	protected void onDestroy() {
		// Releases the database and the dialog before the activity goes away.
		if (dbHelper != null) {
			dbHelper.close();
		}

		if (mypDialog != null) {
			mypDialog.cancel();
			mypDialog = null;
		}
		super.onDestroy();
	}

	private boolean mIsPaused = false;

	private boolean bIsFirstRun = true;

	public void setTempList(ArrayList<GubaArticle> tempList) {
		this.tempList = tempList;
	}
	private int type = 0;
	/**
	 * Reads a reply whose data sits between its first pair of double quotes, with entries split by
	 * ';' and fields by ','. Field 1 is the code, field 4 the name and field 5 the market. The
	 * first entry whose name matches stockName, ignoring case and a trailing "吧", becomes stock;
	 * market "2" with code "000001" gives "SZ000001". The prefix is then dropped from stockId
	 * ("Guba" is four characters, a market is two) and the list is reloaded.
	 */
	public Handler handler2 = new Handler() {
		// 该方法获取子线程发送过来的信息
		public void handleMessage(Message msg) {
			HttpRequest hr = (HttpRequest) msg.obj;
			String s = hr.response;
			if (s != null && !s.equals("")) {
				s = s.split("\"")[1];
				String[] ss = s.split(";");
				for (int i = 0; i < ss.length; i++) {
					String[] stockstring = ss[i].split(",");
					if (stockstring.length >= 6) {
						// 市场是上还是下
						int index = Integer.parseInt(stockstring[5]) - 1;
						if (index < marketName.length) {

							// 股票名称
							String name = stockstring[4];
							String stockcode = stockstring[1];
							if(name.equalsIgnoreCase(stockName.endsWith("吧") ? stockName.substring(0,stockName.length()-1) :stockName)){
								stockcode = marketName[index] + stockcode;
								stock = new Fund(name, stockcode);
								if(stock!=null)	break;
							}
						}
					}
				}
				if(stock!=null ){
					if(stock.getmFundCode().startsWith("Guba")) {
						type = -1;
						stockId = stock.getmFundCode().substring(4);
						stockName = stock.getmFundName().toUpperCase();
					}else {
						type =1;
						stockId = stock.getmFundCode().substring(2);
						stockName = stock.getmFundName().toUpperCase();
					}
				}
				showListView();
			}
		}
	};
	
	
	

	/**
	 * GlobalFunction.checkConnect reports back through h; arg1 of 1 sends the list request and any
	 * other value fails the progress. stockName and pageId must already be set, so initView has to
	 * run first.
	 */
	private void showListView() {
		Handler h = new Handler() {
			public void handleMessage(Message msg) {
				int what = msg.arg1;
				if (what == 1) {

					gubaAddressString = stockId;
					
					FundApp myApp = FundApp.getFundAppInstance();
					
					String[][] repeatGubaStrings = myApp.getRepeatGubaStrings();
					
					// Each row is a [name, address] pair; the first name equal to the trimmed
					// stockName, ignoring case, replaces the address taken from stockId.
					for (int i = 0; i < repeatGubaStrings.length; i++){
						
						if (stockName.trim().equalsIgnoreCase(repeatGubaStrings[i][0])){
							
							gubaAddressString = repeatGubaStrings[i][1];
							
							break;
							
						}						
						
					}
					
					// Strips the market prefix, so "SH600000" becomes "600000".
					if (gubaAddressString.startsWith("SH") || gubaAddressString.startsWith("SZ")){
						
						gubaAddressString = gubaAddressString.substring(2);
						
					}
					
					int id = Integer.parseInt(pageId);
					// A null address asks for "ablist"; otherwise the lower-cased address is sent
					// together with the page size and the page number.
					mRequest = new SpecialRequest("fund2.elveza.com/get_code_by_xml.aspx?"
							+ "code=" + ((gubaAddressString==null)?"ablist":gubaAddressString.toLowerCase()) 
							+ "&num=" + NUM 
							+ "&page="+ id);
					// msg_id 1 routes the reply to the post-list case in httpCompleted.
					mRequest.msg_id = 1;
	
					if (mHttpHandler == null) {
						mHttpHandler = new HttpHandler(GubaListActivity.this,
								1000);
					}
					mHttpHandler.sendRequest(mRequest);
				} else {
					
					failProgress("");
					closeProgress();
					
				}
			}
		};
		GlobalFunction.checkConnect(h, this);

	}

	/**
	 * Rebuilds dataList as a new list on each call from every accumulated article. State "1" adds
	 * the "[置顶]" prefix to the title. The link's comma-separated field 1 (field 2 without ".html"
	 * when type is 2) is compared with a fixed id, and a matching row is skipped. The info line
	 * reads "time;回复:replies/clicks", for example "T;回复:3/40".
	 */
	private void prepareData(ArrayList<GubaArticle> articalList) {
		
		dataList = new ArrayList<Map<String, Object>>();
		
		for (GubaArticle info : articalList) {
			Map<String, Object> item = new HashMap<String, Object>();
			String title = "";
			if (info.getState()!=null && info.getState().equals("1")) {
				title = "[置顶]";
			}
			String s = info.getLink();
			
			if(type==2){
				s = s.split(",")[2];
				s = s.replace(".html","").trim();
			}else
				s = s.split(",")[1];
			if(s.equals("10001658312"))continue;
			String t = title + info.getTitle();
			item.put("title", t);
			item.put("info", info.getLastUpdate() + ";回复:"
					+ info.getAnswer() + "/" + info.getClickCount());
			item.put("id", info.getId());
			item.put("author", info.getAuthor());
			item.put("time", info.getLastUpdate());
			item.put("reply", info.getAnswer());
			item.put("click", info.getClickCount());
			item.put("topicBar", info.getTopicBar());
			item.put("stockId", info.getCode());
			item.put("stockName", info.getTopicBar());
			
			dataList.add(item);

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Consumes every key while finishing, as well as left, right and menu. Back is handed to
		// FundApp.GoBack with the parent group, and search opens the stock query screen after
		// setGoBack.
		if (isFinishing()
				|| (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
						|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MENU)) {
			return true;

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(parent);
			return true;

		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// 用户点击放大镜
			setGoBack();
			Intent i = new Intent(this, GubaStockQuery.class);
			startActivity(i);
			return true;

		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		// Left and right key-ups are consumed, matching onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			return true;

		} else
			return super.onKeyUp(keyCode, msg);
	}

	/**
	 * Reads the whole body with a Referer header, decoding it as gb2312 unless the network type is
	 * "cmwap", in which case utf-8 is used. Lines are joined without separators, and any exception
	 * returns null.
	 */
	public String download(String urlStr) {
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			URL url = new URL(ServerIPManager.toBaseAddress(urlStr));
			HttpURLConnection urlConn = Connector.openConnection(url);
			urlConn.setRequestProperty("Referer", "elveza.com");
			String code = "gb2312";

			if (Connector.NetType(FundApp.getFundAppInstance()).equalsIgnoreCase("cmwap"))
				code = "utf-8";

			buffer = new BufferedReader(new InputStreamReader(urlConn
					.getInputStream(), code));

			while ((line = buffer.readLine()) != null) {
				sb.append(line);

			}
			return new String(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				buffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Row positions count header views, so subtracting them gives a dataList index;
			// headers and out-of-range taps are ignored.
			position = position - listView.getHeaderViewsCount(); 
			
			// 如果点击的LISTITEM是列表头，则不处理
			if(position<0 || position>=dataList.size())return;
			
			Intent itemintent = new Intent();
			itemintent
					.setClass(GubaListActivity.this, GubaArticleActivity.class);

			itemintent.putExtra("id", dataList.get(position).get("id")
					.toString());
			if (dataList.get(position).get("author") != null
					&& !dataList.get(position).get("author").equals(""))
				itemintent.putExtra("author", dataList.get(position).get(
						"author").toString());
			itemintent.putExtra("time", dataList.get(position).get("time")
					.toString());
			itemintent.putExtra("reply", dataList.get(position).get("reply")
					.toString());
			itemintent.putExtra("pageId", pageId);
			itemintent.putExtra("title", dataList.get(position).get("title")
					.toString());
			itemintent.putExtra("topicBar", "");
			itemintent.putExtra("stockName", stockName);
			itemintent.putExtra("stockId", dataList.get(position).get("stockId")
					.toString());
			itemintent.putExtra("code", gubaAddressString);
			itemintent.putExtra("click", dataList.get(position).get("click")
					.toString());
			// Marks the row as opened before notifyDataSetChanged so the adapter can redraw it.
			dataList.get(position).put("isClicked", true);

			// Called before startActivity so the parent records how to return here.
			setGoBack();
			startActivity(itemintent);

			adapter.notifyDataSetChanged();

		}
	};

	/**
	 * Wires the post button, the row taps and the pull listener: pull-down reloads page 1 and
	 * reaching the bottom asks for the next page. A "fund" extra whose code starts with "Guba"
	 * sets type -1, drops the four-character prefix ("Guba123" gives "123") and records the bar,
	 * appending "吧" when the name lacks it. Any other fund sets type 1 with its full code. Without
	 * a fund extra, stockId and stockName come straight from the extras.
	 */
	@Override
	public void initView() {

		findViewById(R.id.button_post).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						setGoBack();
						startActivity(new Intent(GubaListActivity.this,
								PubArticleActivity.class).putExtra("stockId",
								stockId).putExtra("stockName", stockName).putExtra("from", "list"));

					}

				});
		
		listView = (PullableList)findViewById(android.R.id.list);

		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageId="1";
				showListView();
			}

			@Override
			public void onGetDown() {
				pageId = "" + (Integer.parseInt(pageId) + 1);
				showListView();
			}
		});
		
		listView.setFooterHeight(getResources().getDimensionPixelSize(R.dimen.footer_height_gubalist));

		listView.getFooterView().setPadding(0,0,0,getResources().getDimensionPixelSize(R.dimen.footer_padding_bottom));
		Intent intent = getIntent();// 获取Intent请求
		Bundle myBundle = intent.getExtras();
		// A missing or empty "pageId" extra starts at page 1.
		pageId = myBundle.getString("pageId");// pageId标志页数别丢了
		if (pageId == null || pageId.equals("")) {
			pageId = "1";
		}
		stock = (Fund) myBundle.get("fund");
		if (stock == null) {
			stockId = myBundle.getString("stockId");
			stockName = myBundle.getString("stockName");

		} else {
			if(stock.getmFundCode().startsWith("Guba")) {
				type=-1;
				stockName = stock.getmFundName();
				stockId = stock.getmFundCode().substring(4);
				if(stockName.endsWith("吧"))dbHelper.insertGubaRecentlyViewed(stockId,stockName);
				else if(!stockName.endsWith("吧")) dbHelper.insertGubaRecentlyViewed(stockId,stockName+"吧");
			}else {
				type =1;
				stockId = stock.getmFundCode();
				stockName = stock.getmFundName();
			}
		}
	}

	@Override
	public void initView(FundDetailActivityGroup activity, TitleBar titleBar,
			BottomMenu menu) {
		
		// Must run before setView, which uses bm, and before any tap that calls setGoBack.
		parent = activity;
		bm = menu;
		initView();

	}

	/**
	 * Records the bar in recently viewed, then builds five tabs with the bar tab selected. In the
	 * flag array a 1 pairs with a tab drawn with a black icon: all four fund tabs for a bar or a
	 * missing fund, tab 1 for currency or financial-service funds, and tabs 1 and 2 for closed-end
	 * funds.
	 */
	@Override
	public void setView() {
		
		if(stockName.endsWith("吧"))
			dbHelper.insertGubaRecentlyViewed(stockId, stockName);
		else if(!stockName.endsWith("吧"))
			dbHelper.insertGubaRecentlyViewed(stockId, stockName+"吧");
		
		initHead();
		
		int[] bimages =	{R.drawable.fund_trend_unselected, R.drawable.fund_networth_unselected, R.drawable.fund_rank_unselected,
				R.drawable.fund_archives_unselected, R.drawable.fund_ba_selected};
		
		String[] bnames = {"净值走势", "净值估算", "排名涨幅", "基金档案", "基金吧"};   
			if(mFund == null || mFund.getmFundCode().startsWith("Guba")){
				bimages[0] = R.drawable.fund_trend_black;
				bimages[1] = R.drawable.fund_networth_black;
				bimages[2] = R.drawable.fund_rank_black;
				bimages[3] = R.drawable.fund_archives_black;
				bm.setBottomMenu(bnames, bimages, new int[]{1,1,1,1,0});
				}
			else if(mFund.getmFundType().equals(FundApp.FUND_TYPENAME_CURRENCY) || mFund.getmFundType().equals(FundApp.FUND_TYPENAME_FINANCIALSERVICE)){
				bimages[1] = R.drawable.fund_networth_black;
				bm.setBottomMenu(bnames, bimages, new int[]{0,1,0,0,0});
			}
			else if(mFund.getmFundType().equals(FundApp.FUND_TYPENAME_CLOSEENDFUND)){
				bimages[1] = R.drawable.fund_networth_black;
				bimages[2] = R.drawable.fund_rank_black;
				bm.setBottomMenu(bnames, bimages, new int[]{0,1,1,0,0});
			}
			else bm.setBottomMenu(bnames, bimages,  new int[]{0,0,0,0,0});
			bm.setBottomMenuListener(mBottomMenuListener );
			bm.setSelectedMenuIndex(4);
	}
	
	@Override
	public void exception(Exception e, HttpHandler handler) {
		
		// Connection failures show CONNECTION_FAILED; other errors fail the progress with an empty
		// message.
		if (isConnectionException(e))
			failProgress(CONNECTION_FAILED);
		else
			failProgress("");
		
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) {
		
		// Only SpecialResponse replies are handled, and msg_ids other than 1 are ignored.
		if(resp != null && resp instanceof SpecialResponse){
			
			SpecialResponse response = (SpecialResponse)resp;
			
			switch (response.msg_id) {
			case 1:

				// 帖子列表
				String s = response.content;
				// An identical body to the last one on a later page means paging ran past the end, so
				// the list is marked finished instead of appending the same posts again.
				if (!s.equals(mLastResponse) || pageId.equals("1")) {

					bEnd = false;

					ArrayList<GubaArticle> articalList = parse(response.content);

					// An empty or missing first page shows the "bar does not exist" dialog, but the
					// code still goes on to merge and redraw the list.
					if ((articalList == null || articalList.size() == 0) && pageId.equals("1"))
						handler3.sendEmptyMessage(0);

					if (pageId.equals("1")) {

						tempList.clear();

					}

					tempList.addAll(articalList);
					
					prepareData(tempList);

					// For example, a first page with 12 posts sets bEnd, which disables loading at
					// the bottom.
					if (tempList.size() < NUM)
						bEnd = true;

				} else {
					bEnd = true;
				}

				// Stored and followed by a post to handler for every list reply, so the refresh
				// indicator always ends.
				mLastResponse = s;

				handler.sendEmptyMessage(0);

				
				break;
				
			default:
				
				break;

			}
			
			
			
		}
		
	}
	
	private boolean bEnd = false;

	/**
	 * Shows the dialog saying the requested bar does not exist, with a single close button.
	 */
	private Handler handler3 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			new AlertDialog.Builder(GubaListActivity.this)
					.setMessage("您要访问的基金吧不存在！")
					.setPositiveButton("关闭", null).create().show();
		}
	};
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The first reply creates and sets the adapter; later replies swap in the new
			// dataList.
			if (listView.getAdapter() == null) {
				adapter = new GubaListItemAdapter(GubaListActivity.this,
						dataList, R.layout.listitem2,
						new String[] { "title", "info" }, 
						new int[] {
								R.id.listitem_title2, R.id.listitem_content2 
	 							});	

				listView.setAdapter(adapter);
			}
			else
			{
				((GubaListItemAdapter)adapter).setList(dataList);
			}
			
			Logger.d("!!!!!!!!!!!!!!!!!!!"+bEnd);
			listView.setBottomEnable(!bEnd);

			// Every page redraws the rows from the new dataList; page 1 means a pull-down refresh,
			// and the list also jumps back to its top row.
			boolean refresh = pageId.equals("1");
			
			adapter.notifyDataSetChanged();
			if(refresh)
				listView.setSelection(1);
			// The second argument is 0 after a page-1 load and 1 after a next-page load.
			listView.onRefreshComplete(null, refresh? 0: 1);
			
			closeProgress();
		}
	};

	@Override
	protected void getIntentData() {
		
		Intent intent = getIntent();
		Bundle myBundle = intent.getExtras();
		
		// The fund may be absent; a null mFund gives the black-icon menu and makes bottom-menu
		// taps do nothing.
		mFund = (Fund) myBundle.getSerializable("fund");
		
	}

	@Override
	protected void setIntentData() {
		
		
	}

	@Override
	public void setFund(Fund fund) {
		
		
		
	}

	/**
	 * Splits on "<Article>" and keeps only pieces containing "<title>", so the text before the
	 * first tag is dropped; an empty body gives an empty list.
	 */
	private ArrayList<GubaArticle> parse(String str) {

		ArrayList<GubaArticle> ret = new ArrayList<GubaArticle>();
		String[] as = str.split("<Article>");

		for (String s : as) {

			if (s.contains("<title>")) {
				GubaArticle gubaArticle = new GubaArticle(s);
				ret.add(gubaArticle);

			}

		}

		return ret;
	}

	/**
	 * Maps a tapped tab to a screen index for the parent. A "Guba" code maps to 0. For currency
	 * and financial-service funds, positions above 1 move down one (4 gives 3), and for closed-end
	 * funds positions above 2 move down two (4 gives 2).
	 */
	AdapterView.OnItemClickListener mBottomMenuListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			if (mFund != null) {
				if (mFund.getmFundCode().substring(0, 4).equals("Guba"))
					position = 0;
				if (mFund.getmFundType().equals(FundApp.FUND_TYPENAME_CURRENCY)
						|| mFund.getmFundType().equals(
								FundApp.FUND_TYPENAME_FINANCIALSERVICE)) {
					if (position > 1)
						position--;
				} else if (mFund.getmFundType().equals(
						FundApp.FUND_TYPENAME_CLOSEENDFUND)) {
					if (position > 2)
						position -= 2;
				}
				parent.screenChangeHandler.sendEmptyMessage(position);
			}
		}
		
	};

	@Override
	public AdapterView.OnItemClickListener getBottomMenuListener() {

		return mBottomMenuListener;

	}

	@Override
	public boolean isDragable() {

		return true;
	}

	@Override
	public boolean isVisible() {
		
		return true;
	}

	@Override
	public void resetContent() {

		
		
	}

	@Override
	public void closeDialog() {

		closeProgress();
		
	}

	@Override
	public void switchSubScreen(int subscreen) {
		
	}



	/**
	 * Filters replies so that only the latest list request reaches httpCompleted.
	 */
	@Override
	public boolean acceptResponse(RequestInterface request) {
		
		return request.equals(mRequest);
		
	}

}
