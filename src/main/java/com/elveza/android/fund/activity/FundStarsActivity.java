/*
 * Shows a paged, sortable table of fund ratings for one fund category at a time, and also handles
 * a holdings lookup that can open a redemption screen. The top bar picks a category, except index
 * 5, which opens a two-item list whose position is added to the selected menu index.
 * dynamicHeaders rebuilds the rating columns for a category and clicks the first header, which
 * resets paging and calls send(). The reply reaches httpCompleted, is parsed into mFundStartsList,
 * and is copied into the table by a Handler. Scrolling to either edge requests a window around the
 * current start, and only the request stored under "0" in autoHash is accepted.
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
import com.elveza.android.fund.adapter.FundStarsAdapter;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.FundStars;
import com.elveza.android.fund.bean.listbean.FundStartsList;
import com.elveza.android.fund.bean.listbean.FundThrowList;
import com.elveza.android.fund.network.req.ReqFundStars;
import com.elveza.android.fund.network.resp.RespFundStars;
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

/**
 * 基金评级Activity
 */
public class FundStarsActivity extends RequestBaseActivity implements
		RightButtonClickable, RightSecondButtonClickable,
		LeftButtonClickable {

	/**
	 * Button labels for the top bar; a button's index is the category code. Index 5 ("更多") opens
	 * listViewQT instead of loading the table.
	 */
	private static String[] TOPMENUTEXT = { "全部", "股票", "混合", "债券", "货币","更多" };
	
	/**
	 * Entries of the secondary list; the tapped position is added to mTopMenuSelect to form the
	 * category code.
	 */
	private static String[] QTTEXT = {"指数","封闭"};
	/**
	 * Sort direction flag, 0 for descending and 1 for ascending, kept in step with mDescSort by
	 * the header click handler.
	 */
	private byte mSortType;
	
	/**
	 * Index of the last selected top button; starting at 0 means initNavBar's call with 0 changes
	 * nothing.
	 */
	private byte mTopMenuSelect = 0;

	/**
	 * Initial header labels; their length (6) sizes the per-header arrays below, so the shorter
	 * arrays dynamicHeaders assigns later always fit.
	 */
	private String[] SORT_TEXT = { "海通证券", "招商证券", "上海证券", "晨星", "济安金信", "操作" };
	/**
	 * Server sort keys paired by index with SORT_TEXT; the "操作" column gets an empty key in
	 * dynamicHeaders and is never sortable.
	 */
	private String[] SORT_FIELD = { "pjht", "pjzs", "pjsz", "pjcx", "pjja" };
	
	/**
	 * Divisor used to scale the right part's width by column count; dynamicHeaders sets it to 2.0
	 * for category 5.
	 */
	double muti;

	/**
	 * Paging state: start of the shown window, requested position and count, total count and fund
	 * type. resetList replaces it.
	 */
	private FundStartsList mFundStartsList = new FundStartsList();
	/**
	 * Rows currently shown in the table; the Handler swaps in the list parsed from the latest
	 * reply.
	 */
	private List<FundStars> mStockFundStarsList = new ArrayList<FundStars>();

	private LinearLayout[] mSortHeaderLayout = new LinearLayout[SORT_TEXT.length];
	private String mSortText = "";
	private boolean mDescSort = true;
	private TextView[] mHeaderView = new TextView[SORT_TEXT.length];
	private ImageView[] mSortArrow = new ImageView[SORT_TEXT.length];

	/**
	 * Marks the header that holds the active sort; the click handler clears every other entry it
	 * visits.
	 */
	private boolean[] mSortPressed = new boolean[SORT_TEXT.length];

	private PosChange poschange = new PosChange();

	private boolean hasClicked = false;

	/**
	 * Category code sent with each request; resetList copies it into the new paging state.
	 */
	private byte acturalIndex = 0;

	/**
	 * Toasts the absolute range of visible rows each time the first visible row changes.
	 */
	private class PosChange implements TableView.OnPositionChangeListener {
		private Toast mToast;
		private int mPreviousFirstPosition = 0;

		public void onChange(int startPosition, int visibleItemCount) {
			// Converts the table's offset within the cached window into an absolute 1-based row,
			// e.g. window start 40 and offset 3 give 44, shown as 44~53 with 10 rows visible.
			startPosition += (mFundStartsList.getItemStartPosition() + 1);
			if (startPosition != mPreviousFirstPosition) {
				mPreviousFirstPosition = startPosition;
				int lastPosition = startPosition + visibleItemCount - 1;
				String text = "当前显示：" + startPosition + "~" + lastPosition + " 总共："
						+ mFundStartsList.getTotalCount();
				// One Toast is reused and its text replaced, so fast scrolling does not queue a
				// toast per change.
				if (mToast == null) {
					mToast = Toast.makeText(FundStarsActivity.this, text,
							Toast.LENGTH_SHORT);
				} else {
					mToast.setText(text);
				}
				mToast.show();
			}
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity;
	 * httpCompleted posts here so table updates run on that thread.
	 */
	private Handler reflashStockInfoListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			mStockFundStarsList = mFundStartsList.getList();
			
			setSelfStock();
			setEndProgressBar();
			
			// Passes true only when the new window starts elsewhere than the old one, after an
			// edge-scroll page; the start position is updated after this call because the
			// comparison needs the old value.
			mTableView.notifyDataSetChanged(
					mFundStartsList.getItemStartPosition() != mFundStartsList
							.getRequestPosition(), null, mStockFundStarsList);

			// 更新开始位置
			mFundStartsList.setItemStartPosition(mFundStartsList
					.getRequestPosition());

			closeProgress();
			super.handleMessage(msg);
		}
	};	

	private NavigateBarNoAnim.OnNavigateClickListener mNavClickListener = new NavigateBarNoAnim.OnNavigateClickListener() {

		public void onNavigateClicked(int which) {
			hasClicked = false;
			// Tapping "更多" while its list is hidden swaps the table for the list.
			if (which == 5&&listViewQT.getVisibility()==View.GONE) {
				listViewQT.setVisibility(View.VISIBLE);
				mTableView.setVisibility(View.GONE);
			}
			// Only a change of tab resets the label and reloads; re-tapping the current tab does
			// nothing. Moving to 5 from another tab briefly shows the table here, then
			// onTopMenuClicked shows the list again.
			if (mTopMenuSelect != (byte) which) {
				navbar.setQTText("更多");
				listViewQT.setVisibility(View.GONE);
				mTableView.setVisibility(View.VISIBLE);
				mTopMenuSelect = (byte) which;
				onTopMenuClicked((byte) which);
			}
		}
	};

	/**
	 * Sorts by the tapped header. A first tap sorts descending; each later tap on the same header
	 * flips direction. The loop skips the last slot and stops at SORT_FIELD's length.
	 */
	View.OnClickListener sortHeaderClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			int i, len = mSortHeaderLayout.length - 1;
			for (i = 0; i < len && i < SORT_FIELD.length; i++) {
				if (mSortHeaderLayout[i].equals(v)) {
					// newClick
					resetList();
					if (!mSortPressed[i]) {
						mSortText = SORT_FIELD[i];
						mSortPressed[i] = true;
						mSortArrow[i].setBackgroundResource(R.drawable.sortdownarrow);
						mSortArrow[i].setVisibility(View.VISIBLE);
						mSortType = 0;
						mDescSort = true;
						send();
					}
					// deal with onReClick
					else {

						if (mSortType == 0) {
							mSortType = 1;
							mDescSort = false;
							mSortArrow[i].setBackgroundResource(R.drawable.sortuparrow);
						} else {
							mSortType = 0;
							mDescSort = true;
							mSortArrow[i].setBackgroundResource(R.drawable.sortdownarrow);
						}

						send();
					}
				} else {
					// Headers that were not tapped lose their pressed state and arrow.
					if (mSortPressed[i]) {
						mSortPressed[i] = false;
						mSortArrow[i].setVisibility(View.GONE);
					}
				}
			}
		}
	};

	private NavigateBarNoAnim navbar;
	private ListView listViewQT;
	private TableView mTableView;
	private SpecialRequest mSpecialRequest;
	private FundStarsAdapter mFundStarsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fundstars);
		// initView needs the layout set above, since it looks up views by id.
		initView();
	}


	@Override
	protected void onResume() {
		super.onResume();
		bottomInfo.onResume();

		// Clears every watchlist flag before setSelfStock re-marks them, because setSelfStock only
		// sets flags to true; a fund removed from the watchlist elsewhere would otherwise stay
		// marked.
		for (int i = 0; i < mStockFundStarsList.size(); i++)
			mStockFundStarsList.get(i).isAdded = false;

		setSelfStock();
		mTableView.notifyDataSetChanged(false, null, mStockFundStarsList);
	}

	@Override
	public void onPause() {
		super.onPause();
		bottomInfo.onPause();
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) throws Exception {
		if (resp instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) resp;
			// msg_id 10006 marks the holdings request from sendRedemption; any other reply is
			// treated as a ratings page.
			switch (response.msg_id) {
				case 10006 :
					httpCompletedRedemption(response.content);
					break;
				default :
					// 初始化评级
					mFundStartsList.reset();
					// 填充数据
					mFundStartsList = RespFundStars.getFundStarsData(resp,
							mFundStartsList);

					// 更新评级
					reflashStockInfoListHandler.sendEmptyMessage(0);
					break;
			}
		}

	}

	@Override
	public void exception(Exception e, HttpHandler h) {
		// Connection failures show the shared CONNECTION_FAILED text; any other error shows its
		// own message.
		if (isConnectionException(e)) {
			failProgress(CONNECTION_FAILED);
		} else {
			failProgress(e.getMessage());
		}
	}

	/**
	 * Marks rows whose fund code equals the first column of a watchlist entry; the break stops the
	 * inner search at the first match for each entry. An empty watchlist leaves all flags
	 * unchanged.
	 */
	protected void setSelfStock() {
		Vector<String[]> selfs = FundApp.getFundAppInstance().getSelfStockList();
		for (int i = 0; i < selfs.size(); i++)
			for (int j = 0; j < mStockFundStarsList.size(); j++) {

				if (mStockFundStarsList.get(j).getFundCode()
						.equals(selfs.get(i)[0])) {
					mStockFundStarsList.get(j).isAdded = true;
					break;
				}
			}
	}

	@Override
	protected GTitleBar getTitleBar() {
		return mTitleBar;
	}
	
	private GTitleBar mTitleBar;
	private BottomInfo bottomInfo;
	

	private void initTitleBar() {
		mTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitlebar(this, mTitleBar, 30, "基金评级");
		mTitleBar.setSecondToRightButtonRightMargin(50);
		mTitleBar.setProgressBarInTitle();
	}

	private void initNavBar() {

		// TopMenu
		navbar = (NavigateBarNoAnim) findViewById(R.id.navbar);
		navbar.setButtonCount(TOPMENUTEXT.length);
		navbar.setButtonText(TOPMENUTEXT);
		navbar.setOnNavigateClickedListener(mNavClickListener);

		// Matches the default mTopMenuSelect, so this changes no visibility and sends no request;
		// the first load comes from dynamicHeaders(0, true) in initTableView.
		mNavClickListener.onNavigateClicked(0);
	}

	@Override
	protected void initView() {
		initTitleBar();
		initTableView();
		listViewQT = (ListView) this.findViewById(R.id.lvQT);
		ArrayAdapter<String> adapterQT = new ArrayAdapter<String>(this,R.layout.fundlist_qt,R.id.tvFundListQT,QTTEXT);
		listViewQT.setAdapter(adapterQT);
		listViewQT.setOnItemClickListener(	new AdapterView.OnItemClickListener() {

							public void onItemClick(

							AdapterView<?> parent, View view, int position, long id) {
								// With menu index 5, position 0 ("指数") gives category 5 with two
								// columns and position 1 ("封闭") gives 6 with four.
								acturalIndex = (byte) (mTopMenuSelect + position); 
								resetList();
								dynamicHeaders(acturalIndex,false);
								listViewQT.setVisibility(View.GONE);
								mTableView.setVisibility(View.VISIBLE);
								hasClicked = true;
								navbar.setQTText(QTTEXT[position]);
							}
						});
		initNavBar();
		bottomInfo = (BottomInfo) findViewById(R.id.bottominfo);
	}

	private void initTableView() {
		
        mTableView = (TableView) findViewById(R.id.tableview);
        Paint paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rankinglistrow_text_size_middle));
        // Left column fits eight wide characters at row text size plus 45dp.
        mTableView.setLeftPartWidth((int) paint.measureText("国国国国国国国国") + Utils.dip2px(FundStarsActivity.this, 45));
        mTableView.setLeftHeader(R.layout.left_sortheader_type_other);
        mTableView.setRightHeader(R.layout.right_sortheader_type6items);
        mTableView.setCacheDataCount(FundStartsList.CACHE_DATA_COUNT);
        mTableView.setSortBarHeight(getResources().getDimensionPixelSize(R.dimen.sortheader_height_2));
        mTableView.setOnPositionChangeListener(poschange);
        mTableView.setOnTableItemClickListener(new TableView.OnTableItemClickListener() {
            @Override
            public void onItemClick(boolean istop, AdapterView<?> parent, View view, int position, long id) {
                // Rows that JudgeIfIsCloseEndFund reports as closed-end do not open details; the
                // others pass code, name, type and watchlist flag in a Fund under "fund".
                if(!mStockFundStarsList.get(position).JudgeIfIsCloseEndFund(FundStarsActivity.this)){
                    Fund fund = new Fund();
                    // Records this screen on the back stack before leaving, so returning comes
                    // back here.
                    setGoBack();
                    Intent intent = new Intent(FundStarsActivity.this,FundDetailActivityGroup.class);
                    Bundle bl = new Bundle();
                    fund.setmFundCode(mStockFundStarsList.get(position).getFundCode());
                    fund.setmFundName(mStockFundStarsList.get(position).getFundName());
                    fund.setmFundType(mStockFundStarsList.get(position).getType());
                    fund.setmIsAdd(mStockFundStarsList.get(position).isAdded);
                    bl.putSerializable("fund",fund);
                    intent.putExtras(bl);
                    startActivity(intent);
                }
            }
        });
        mTableView.setOnReachEndListener(new FeelEndScrollView.OnReachEndListener() {
            @Override
            public void onReachEnd(int which) {
                // 0 is the top edge: fetch a window beginning one cache size earlier with twice
                // the cache count, overlapping the rows now shown.
                if(which == 0){
                    if(mFundStartsList.getItemStartPosition() > 0){
                         mFundStartsList.setRequestPosition(mFundStartsList.getItemStartPosition() - FundStartsList.CACHE_DATA_COUNT);
                         mFundStartsList.setRequestCount(FundStartsList.CACHE_DATA_COUNT << 1);
                        send();
                    }
                }else if(which == 1){
                    // 1 is the bottom edge, taken only while rows remain past the window. With
                    // start 0, 40 rows shown and a cache count of 20, it requests 40 rows from
                    // position 20, keeping 20 and adding 20.
                    if(mFundStartsList.getItemStartPosition() + mStockFundStarsList.size() < mFundStartsList.getTotalCount()){
                         mFundStartsList.setRequestPosition(mFundStartsList.getItemStartPosition() + mStockFundStarsList.size() - FundThrowList.CACHE_DATA_COUNT);
                         mFundStartsList.setRequestCount(FundThrowList.CACHE_DATA_COUNT << 1);
                        send();
                    }
                }
            }
        });
        dynamicHeaders(0,true);
    }
	
	/**
	 * Rebuilds adapter, right header layout and column labels for a category, then starts a
	 * descending load on the first column. Categories 4, 5 and 6 use 3, 2 and 4 columns; all
	 * others use 5.
	 */
	private void dynamicHeaders(int index, boolean isinit){
		mFundStarsAdapter = new FundStarsAdapter(FundStarsActivity.this, null, mStockFundStarsList);
        mTableView.setTableAdapter(mFundStarsAdapter);
        muti = BaseTypeItem.WIDTH_RIGHT_LIST;
        
        if(index == 5){
        	muti = 2.0;
        }
        
        if(index == 4){
        	SORT_TEXT   =  new String[] {"海通证券", "济安金信", "操作" };
    		SORT_FIELD =   new String [] {"pjht", "pjja", "" };	
        	mTableView.setRightHeader(R.layout.right_sortheader_type3items);
        }
        else if(index == 5){
        	SORT_TEXT   =  new String[] {"济安金信", "操作" };
    		SORT_FIELD =   new String [] {"pjja", "" };
        	mTableView.setRightHeader(R.layout.right_sortheader_type2items);
        }
        else if(index == 6){
        	SORT_TEXT   =  new String[] {"海通证券", "招商证券", "济安金信", "操作" };
    		SORT_FIELD =   new String [] {"pjht", "pjzs", "pjja", "" };
        	mTableView.setRightHeader(R.layout.right_sortheader_type4items);
        }else {
    		SORT_TEXT = new String[] { "海通证券", "招商证券", "上海证券", "济安金信", "操作" };
    		SORT_FIELD = new String[] { "pjht", "pjzs", "pjsz", "pjja", "" };
            mTableView.setRightHeader(R.layout.right_sortheader_type5items);
        }
        
        // On the first build the width change and redraw are posted to the table's queue instead
        // of running at once; category switches apply them directly.
        if(isinit)
        {
            mTableView.post(new Runnable() {  
                @Override    
                public void run() {  
                	// Width is right part width times column count divided by muti; for category 5
                	// that is width × 2 / 2.0, so the right part keeps its width.
                	mTableView.setRightPartActualWidth((int) (mTableView.getRightPartWidth() * SORT_TEXT.length / muti));
                    mTableView.notifyDataSetChanged(false, null, mStockFundStarsList);  
                }  
            });  
        }else{
        	mTableView.setRightPartActualWidth((int) (mTableView.getRightPartWidth() * SORT_TEXT.length / muti));
            mTableView.notifyDataSetChanged(false, null, mStockFundStarsList);
        }
        
        int[] headerLayoutIDs ={R.id.headerlayout1, R.id.headerlayout2, R.id.headerlayout3, R.id.headerlayout4, R.id.headerlayout5};
        int[] headViewIDs = {R.id.headview1, R.id.headview2, R.id.headview3, R.id.headview4, R.id.headview5};
        int[] sortArrowIDs = {R.id.sortarrow1, R.id.sortarrow2, R.id.sortarrow3,R.id.sortarrow4,R.id.sortarrow5};
        
        // Bounds the loop to the chosen layout's column count so only headers present in it are
        // looked up.
        int len = headerLayoutIDs.length;
        if(index==4) 
        	len = 3;
        else if(index == 5)
        	len = 2;
        else if(index == 6)
        	len = 4;
        
        for(int i = 0; i< len; i++){
        	mSortHeaderLayout[i] = (LinearLayout) findViewById(headerLayoutIDs[i]);
	        mHeaderView[i] = (TextView) findViewById(headViewIDs[i]);
	        mSortArrow[i] = (ImageView) findViewById(sortArrowIDs[i]);
	        mHeaderView[i].setTextColor(getResources().getColor(R.color.textsort));
	        // Columns with an empty sort key get no click listener, so tapping "操作" never sorts.
	        if(!SORT_FIELD[i].equals(""))
	        mSortHeaderLayout[i].setOnClickListener(sortHeaderClickHandler);
	        mSortArrow[i].setVisibility(View.GONE);
	        mHeaderView[i].setText(SORT_TEXT[i]);
        }
    	// Pre-marks the first header pressed and ascending, so performClick takes the re-click
    	// branch, flips mSortType from 1 to 0 and sends a descending request with a down arrow.
    	mSortText = SORT_FIELD[0];
        mSortPressed[0] = true;
        mSortArrow[0].setBackgroundResource(R.drawable.sortuparrow);
        mSortArrow[0].setVisibility(View.VISIBLE);
        mSortType = 1;
        mSortHeaderLayout[0].performClick();
	}


	@Override
	protected void getIntentData() {
	}

	@Override
	protected void setIntentData() {
	}

	private void onTopMenuClicked(byte mTopMenuIndex) {

			acturalIndex = mTopMenuIndex;
			// Category 5 only shows the secondary list; the request waits until a list item is
			// chosen.
			if(mTopMenuIndex==5){
				mTableView.setVisibility(View.GONE);
				listViewQT.setVisibility(View.VISIBLE);
			}else{
				mTableView.setVisibility(View.VISIBLE);
				listViewQT.setVisibility(View.GONE);
				resetList();
				dynamicHeaders(mTopMenuIndex,false);				
			}
	}

	@Override
	protected void send() {
		// The base send() is skipped while the table sits at an end, but the ratings request below
		// is still built and sent.
		if(!mTableView.isOnEnd()){
			super.send();
		}
		
		int requestpos = mFundStartsList.getRequestPosition();
		int requestcnt = mFundStartsList.getRequestCount();
		mSpecialRequest = ReqFundStars.createFundStarsData(mFundStartsList.getCurrentFundType(), mSortText, mDescSort ? "desc" : "asc", requestpos, requestcnt);
		
		// Registering under "0" makes acceptResponse take only this request, so replies to earlier
		// requests are ignored.
		autoHash.put("0", mSpecialRequest);
		if(mHttpHandler == null){
			mHttpHandler = new HttpHandler(this);
		}
		mHttpHandler.sendRequest(mSpecialRequest);
	}

	private void setEndProgressBar() {
		int topProgressBarVisibility = View.GONE;
		int bottomProgressBarVisibility = View.GONE;

		// Top bar shows when the window does not begin at row 0; the bottom bar shows while rows
		// remain past it. Position 40 with 40 rows of 100 shows both; position 0 with 30 of 30
		// shows neither.
		if(mFundStartsList.getRequestPosition() > 0){
			topProgressBarVisibility = View.VISIBLE;
		}else{
			topProgressBarVisibility = View.GONE;
		}
	        
		if(mFundStartsList.getRequestPosition() + mStockFundStarsList.size() < mFundStartsList.getTotalCount()){
	    	bottomProgressBarVisibility = View.VISIBLE;
	    }else{
	    	bottomProgressBarVisibility = View.GONE;
	    }
	    
		mTableView.setTopProgressBarVisibility(topProgressBarVisibility);
		mTableView.setBottomProgressBarVisibility(bottomProgressBarVisibility);
	}

	//储存返回信息
	public void setGoBack(){
		Bundle bg = new Bundle();
		bg.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(bg);
	}
	

	//刷新
	@Override
	public void onRightSecondButtonClick() {
		// Drops all rows and paging, keeping category and sort, then reloads.
		resetList();
		send();
	}

	//搜索
	@Override
	public void onRightButtonClick() {
		setGoBack();
		Intent intent = new Intent(this, GubaStockQuery.class);
		startActivity(intent);
	}
	
	//统一处理接口
	@Override
	public boolean acceptResponse(RequestInterface request) {
		// Only the latest request stored under "0" is accepted; any other reply is ignored.
		return autoHash.get("0").equals(request);
	}
	
	
	public void setAutoRequest(RequestInterface request) {
		autoHash.put("0", request);
	}
	
	private void resetList() {
		mStockFundStarsList.clear();
		mFundStartsList = new FundStartsList();
		mFundStartsList.setCurrentFundType(acturalIndex); 
		setEndProgressBar();
		mTableView.notifyDataSetChanged(false, null, mStockFundStarsList);
	}
	
	public FundStartsList getmFundStartsList(){
		return mFundStartsList;
	}
	
	private Fund mFund;
	
	/**
	 * Looks up the user's holdings for a redemption of the given fund. p1 is the MD5 of
	 * key|time|uid and p2 the MD5 of uid; msg_id 10006 routes the reply to
	 * httpCompletedRedemption. Storing the request under "0" makes any pending ratings reply
	 * ignored. mHttpHandler is created by send(), which the initial header click already runs.
	 */
	public void sendRedemption(Fund fund){
		mFund = fund;
		String ID = FundApp.mUser.getID();
		String key = FundApp.mUser.getKey();
		String uid = FundApp.mUser.getUID();
		String time = TimeManager.getTimeForFund();; 
		String p1 = MD5.toMD5(key + "|" + time+"|"+uid);
		SpecialRequest request=new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL,null));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type","my");			
		params.put("p0",ID);
		params.put("p1",p1);
		params.put("p2",MD5.toMD5(uid));
		params.put("uid",uid);
		request.postParams =PostPamams.getParams(params);
		request.msg_id = 10006;
		autoHash.put("0", request);
		mHttpHandler.sendRequest(request);
		startProgress();
	}
	private void httpCompletedRedemption(String content){
		// Progress closes before parsing, so a JSON error leaves no spinner, only the printed
		// trace.
		closeProgress();
		try {
			JSONObject obj = new JSONObject(content);
			if(obj.getString("desc").equals("我的资产获取成功")){
				obj = obj.getJSONObject("myAsserts");
				JSONArray bankInfo = obj.getJSONArray("bankInfo");
				int count = bankInfo.length();
				String[] bankName = new String[count];
				ArrayList<AssetsData> dataList[] = new ArrayList[count];
				AssetsData data;
				JSONObject asset;
				JSONArray fundList;
				for(int i=0;i<count;i++){
					// Bank label is the name followed by the card number in 【】, passed on to the
					// redemption screen.
					bankName[i] = bankInfo.getJSONObject(i).getString("bankName") + 
							"【" + bankInfo.getJSONObject(i).getString("bankCardNo") + "】";
					fundList = bankInfo.getJSONObject(i).getJSONArray("fundList");
					dataList[i] = new ArrayList<AssetsData>();
					for(int j = 0;j<fundList.length();j++){
						asset = fundList.getJSONObject(j);
						data = new AssetsData(asset);
						dataList[i].add(data);
						// The first holding whose code matches the requested fund decides the
						// outcome; mFund is cleared so later holdings cannot match again.
						if(mFund!=null&&asset.getString("fundCode").equals(mFund.getmFundCode())){
							mFund = null;
							// method "true" opens the redemption screen with that holding; any
							// other value shows a can't-sell dialog.
							if(asset.getString("method").equals("true")){
								Intent intent = new Intent(this,FundRedemptionNextActivity.class);
								intent.putExtra("bankName", bankName[i]);
								intent.putExtra("assetsData", data);
								startActivity(intent);
								setGoBack();
								return;
							} else {
								Toaster.showDialog(this,"该支基金不可卖出");
								return;
							}
						}
							
					}
				}
				// Reached only when no holding in any bank matched the fund.
				Toaster.showDialog(this,"您未持有该支基金");
			} else {
				// Any other desc is shown to the user as returned.
				Toaster.showDialog(this, obj.getString("desc"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through the shared back stack instead of the default finish, and is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doGoback();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void doGoback(){
		FundApp.GoBack.goBack(this);
	}

	@Override
	public void onLeftButtonClick() {
		doGoback();
	}

	/**
	 * Single slot "0" holds the most recent request, whether ratings or holdings.
	 */
	private Hashtable<String, RequestInterface> autoHash = new Hashtable<String, RequestInterface>();
	
}
