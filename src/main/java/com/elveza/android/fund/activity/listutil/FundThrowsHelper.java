/*
 * Runs a paged, sortable table of fund rows that lives inside a ranking activity, plus a holdings
 * lookup used to start a redemption. Category tabs, year choices and sort-header taps each clear
 * the list and call send, which builds a request from the list's type, position and count and the
 * current sort field and direction, then hands it to the activity. The activity passes responses
 * back to httpCompleted. List data is parsed into mFundThrowList and shown through
 * reflashStockInfoListHandler. Key "0" of autoHash holds the request whose response is currently
 * wanted. onCreate must run first, because every other path uses the views that initTableView
 * looks up.
 */
package com.elveza.android.fund.activity.listutil;

import android.content.Intent;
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
import com.elveza.android.fund.activity.FundDetailActivityGroup;
import com.elveza.android.fund.activity.FundRankingActivity;
import com.elveza.android.fund.activity.GubaStockQuery;
import com.elveza.android.fund.activity.fundtrade.FundRedemptionNextActivity;
import com.elveza.android.fund.activity.fundtrade.util.AssetsData;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.adapter.FundThrowAdapter;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.FundThrow;
import com.elveza.android.fund.bean.listbean.FundThrowList;
import com.elveza.android.fund.network.req.ReqFundThrow;
import com.elveza.android.fund.network.resp.RespFundThrow;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.NavigateBarNoAnim;
import com.elveza.android.fund.ui.table.FeelEndScrollView;
import com.elveza.android.fund.ui.table.TableView;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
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

public class FundThrowsHelper {
	public static final String TAG = "FundRankingActivity";
	
	

    /**
     * 当前点击了哪个导航底部按钮
     */
    public Button[] mNavButtons = new Button[5];
    public boolean[] mNavButtonsPressed = new boolean[mNavButtons.length];
    public byte mTopMenuSelect = -1;//当前选择的是哪个Menu,0为第一个
    public byte mYearMenuSelect = 0;//选择的时间阶段
    public static String[] TOPMENUTEXT = {"全部", "股票", "混合", "债券", "指数", "QDII"};
    public static final String[] SORT_TEXT = {"最新净值", "近1年", "近2年", "近3年","近5年", "操作"};
    /**
     * Each period column name here is copied into SORT_FIELD[1] when a year is chosen, so the
     * second sort header sorts by the chosen period.
     */
    public String[] SORT_DT_FIELD = {"dt_1n", "dt_2n", "dt_3n", "dt_5n"};
    /**
     * Index i is the server sort field for sort header i, for headers 0 to 4; the last header has
     * no field and cannot be clicked.
     */
    public String[] SORT_FIELD = {"dwjz","dt_1n", "dt_2n", "dt_3n", "dt_5n"};
    public String mSortText = "";
    public boolean mDescSort = true; //排序方式
    /** 当前的排序方式，若mDescSort==true 则 mSortType应该等于0 反之应该等于1 */
    public byte mSortType;
    public byte mSortIndex;
    public Fund mFund;	//赎回用的

    public FundThrowList mFundThrowList = new FundThrowList();//个股基金数据的一个封装类
    public List<FundThrow> mStockFundThrowList = new ArrayList<FundThrow>();//个股基金数据列表
    
    //普通数据封装
	public SpecialRequest mSpecialRequest ;

	public TableView mTableView;
	public GTitleBar mTitleBar;
	RelativeLayout layout_2;
	TextView tv_front;
    
	public LinearLayout[] mSortHeaderLayout = new LinearLayout[SORT_TEXT.length];
    public PosChange poschange = new PosChange();
    
    public TextView[] mHeaderView = new TextView[SORT_TEXT.length];//排序List
    public ImageView[] mSortArrow = new ImageView[SORT_TEXT.length];
    public boolean[] mSortPressed = new boolean[SORT_TEXT.length];
    
    private FundRankingActivity ac;
    
    /**
     * Stays true until the first pull-to-refresh, so httpCompleted only ends a scroll refresh
     * after onRefresh has started one.
     */
    private boolean isFirstLoading=true;
    
    /** 刷新个股基金的Handler */
    public Handler reflashStockInfoListHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs on the handler's thread after a response has been parsed, and takes the freshly
            // parsed rows as the visible list.
            mStockFundThrowList = mFundThrowList.getList();
			// 初始化列表时，先置选择年限
            for (int i = 0, len = mStockFundThrowList.size(); i < len; i++)
                mStockFundThrowList.get(i).setYearChoose(yearChosed);
            setSelfStock();
            setEndProgressBar();

            // The first argument is true when the loaded window starts at a different row than
            // before, for example after paging from row 0 to a request at row 40.
            mTableView.notifyDataSetChanged(mFundThrowList.getItemStartPosition()!=mFundThrowList.getRequestPosition(), null, mStockFundThrowList);
                      
            // Records the new window start so the next page request and the position toast are
            // computed from it.
            mFundThrowList.setItemStartPosition(mFundThrowList.getRequestPosition());
            ac.closeProgress();
            super.handleMessage(msg);
        }
    };
   
    
    /**
     * The activity supplies the root view for lookups and the progress indicator, and sends the
     * requests.
     */
    public FundThrowsHelper(FundRankingActivity activity) {
    	ac=activity;
    }
    public void onCreate() {
    	 initView();
    }
    
    public void onResume() {
    	// Clears every mark first so that funds removed from the self-selected list while away
    	// lose their mark, and only then re-marks the current ones.
    	for (int i = 0; i < mStockFundThrowList.size(); i++) {
			mStockFundThrowList.get(i).isAdded = false;
		}
    	setSelfStock();
		mTableView.notifyDataSetChanged(false, null, mStockFundThrowList);
    }

    /**
     * Progress is shown only for a normal page request that is not sitting at the table end; pull
     * refreshes (isFresh true) rely on the table's own indicator.
     */
    public void send(boolean isFresh) {
		if (!mTableView.isOnEnd() && !isFresh) {
			ac.startProgress();
		}
		int requestpos = mFundThrowList.getRequestPosition();
		int requestcnt = mFundThrowList.getRequestCount();
		mSpecialRequest = ReqFundThrow.createFundThrowData(
				mFundThrowList.getCurrentFundType(), mSortText,
				mDescSort ? "desc" : "asc", requestpos, requestcnt);
		// Stored under key "0" so acceptResponse lets only this latest request's response through;
		// an older request in flight no longer matches.
		autoHash.put("0", mSpecialRequest);
		ac.send(mSpecialRequest);
	}


    
   public void httpCompleted(ResponseInterface resp) throws Exception {
	   SpecialResponse response = (SpecialResponse) resp;

		// 10006 is the message id that sendRedemption puts on the holdings request; any other id
		// is treated as list data.
		switch (response.msg_id) {
			case 10006 :
				httpCompletedRedemption(response.content);
				break;
			default :
				if(!isFirstLoading)
					mTableView.finishScrollRefresh();
				// The list is cleared before parsing, so each response replaces the cached window
				// rather than adding to it.
				mFundThrowList.reset();
				mFundThrowList = RespFundThrow.getFundThrowData(resp,mFundThrowList);
				reflashStockInfoListHandler.sendEmptyMessage(0);
				break;
		}
	}
    
    /**
     * Shows the top bar when the window does not start at row 0, and the bottom bar when rows
     * remain after it: request position 0 with 20 rows of 100 total hides the top bar and shows
     * the bottom one.
     */
    public void setEndProgressBar() {
        // 如果不是第一页数据，则显示上端的进度条
        int ifFirstPageShowTop = View.GONE;
        int ifLastPageShowBottom = View.GONE;

        if (mFundThrowList.getRequestPosition() > 0) {
            ifFirstPageShowTop = View.VISIBLE;
        }

        if (mFundThrowList.getRequestPosition() + mStockFundThrowList.size() < mFundThrowList.getTotalCount()) {
            ifLastPageShowBottom = View.VISIBLE;
        }
        
        mTableView.setTopProgressBarVisibility(ifFirstPageShowTop);
        mTableView.setBottomProgressBarVisibility(ifLastPageShowBottom);

    }

   
    
	/**
	 * Marks isAdded on each row whose fund code equals the first element of a self-selected entry;
	 * the inner break stops at the first matching row for each entry.
	 */
	public void setSelfStock() {
		Vector<String[]> selfs = FundApp.getFundAppInstance().getSelfStockList();
		for (int i = 0; i < selfs.size(); i++) {
			for (int j = 0; j < mStockFundThrowList.size(); j++) {
				if (mStockFundThrowList.get(j).getFundCode().equals(selfs.get(i)[0])) {
					mStockFundThrowList.get(j).isAdded = true;
					break;
				}
			}
		}
	}

    
  /**
   * The table and sort headers must exist before the simulated tap on tab 0, because that tap ends
   * in a click on sort header 1. mTopMenuSelect starts at -1, so tab 0 counts as a change and
   * starts the first load.
   */
  public void initView() {
	initTableView();
	navbar = (NavigateBarNoAnim) ac.rlFundThrow.findViewById(R.id.navbar);
	navbar.setButtonCount(TOPMENUTEXT.length);
	navbar.setButtonText(TOPMENUTEXT);
	navbar.setOnNavigateClickedListener(mNavClickListener);
	mNavClickListener.onNavigateClicked(0);
	
}
  public void initTableView() {
 		mTableView = (TableView)ac.rlFundThrow.findViewById(R.id.tableview);
 		mTableView.setDragRefresh(true);
 		mTableView.setScrollRefreshListener(ac);
 		Paint paint = new Paint();
 		paint.setTextSize(ac.getResources().getDimensionPixelSize(R.dimen.rankinglistrow_text_size_middle));
 		// The fixed left column is as wide as eight full-width characters at the row text size,
 		// plus 45dp of padding.
 		int width_left = (int) paint.measureText("国国国国国国国国");
 		mTableView.setLeftPartWidth(width_left + Utils.dip2px(ac, 45.0F));
 		mTableView.setSortBarHeight(ac.getResources().getDimensionPixelSize(R.dimen.sortheader_height_2) );
	    	mTableView.setLeftHeader(R.layout.left_sortheader_type_other);
 		mTableView.setRightHeader(R.layout.right_sortheader_type8items);
 		mTableView.setCacheDataCount(mFundThrowList.getRequestCount());
    		
 		mTableView.setOnPositionChangeListener(poschange);
 		mTableView.setOnTableItemClickListener(new TableView.OnTableItemClickListener(){
 			@Override
 			public void onItemClick(boolean isTopRow, AdapterView<?> parent,
 					View view, int position, long id) {
				// Rows for which JudgeIfIsCloseEndFund returns true do not open the detail screen.
				if(!mStockFundThrowList.get(position).JudgeIfIsCloseEndFund(ac)){
					Fund fund = new Fund();			
		    		setGoBack();
		    		Intent intent = new Intent(ac, FundDetailActivityGroup.class);
		            Bundle bundle = new Bundle();   
		            fund.setmFundCode(mStockFundThrowList.get(position).getFundCode());
		            fund.setmFundName(mStockFundThrowList.get(position).getFundName());
		            fund.setmFundType(mStockFundThrowList.get(position).getType());
		            fund.setmIsAdd(mStockFundThrowList.get(position).isAdded);
		            bundle.putSerializable("fund", fund);
		            bundle.putInt("whichScreen", 0);
		            intent.putExtras(bundle);
		    	    ac.startActivity(intent);
				}
 			}
 		});
 		mTableView.setOnReachEndListener(new FeelEndScrollView.OnReachEndListener() {
 			@Override
 			public void onReachEnd(int whichEnd) {
 				if (whichEnd == 0) {// top
 					// Scrolling to the top only loads more when rows exist above the window. The
 					// request starts one cache count earlier and asks for two cache counts: with a
 					// cache count of 20 and a start of 40, rows 20 to 59 are requested.
 					if (mFundThrowList.getItemStartPosition() > 0) {
 						mFundThrowList.setRequestPosition(mFundThrowList.getItemStartPosition() - FundThrowList.CACHE_DATA_COUNT);
 						mFundThrowList.setRequestCount(FundThrowList.CACHE_DATA_COUNT << 1);
 						send(false);
 					}
 				}
 				else if (whichEnd == 1) {// bottom
 					// At the bottom, the request starts one cache count before the window's end
 					// and again covers two cache counts, so the new window overlaps the old one:
 					// start 40, 40 rows and a cache count of 20 give rows 60 to 99.
 					if (mFundThrowList.getItemStartPosition() + mStockFundThrowList.size() < mFundThrowList.getTotalCount()) {
 						mFundThrowList.setRequestPosition(mFundThrowList.getItemStartPosition() + mStockFundThrowList.size() - FundThrowList.CACHE_DATA_COUNT);
 						mFundThrowList.setRequestCount(FundThrowList.CACHE_DATA_COUNT << 1);
 						send(false);
 					}
 				}
 			}
 		});
 		// Posted so it runs after layout, when the right part has a measured width. That width is
 		// scaled by the six columns over BaseTypeItem.WIDTH_RIGHT_LIST.
 		mTableView.post(new Runnable() {
 			@Override
 			public void run() {
 				mTableView.setRightPartActualWidth((int)(mTableView.getRightPartWidth() * SORT_TEXT.length / BaseTypeItem.WIDTH_RIGHT_LIST));
 				mTableView.notifyDataSetChanged(false, null, mStockFundThrowList);
 			}
 		});
 		mFundThrowAdapter = new FundThrowAdapter(ac, null, mStockFundThrowList);
 		mTableView.setTableAdapter(mFundThrowAdapter);

 		int listviewheaderlayouts[] = {R.id.headerlayout1,R.id.headerlayout2,R.id.headerlayout3,R.id.headerlayout4,R.id.headerlayout5,R.id.headerlayout6};
 		int listviewheaderviews[] = {R.id.headview1,R.id.headview2,R.id.headview3,R.id.headview4,R.id.headview5,R.id.headview6};
 		int listviewheaderarrow[] = {R.id.sortarrow1,R.id.sortarrow2,R.id.sortarrow3,R.id.sortarrow4,R.id.sortarrow5,R.id.sortarrow6};
 		int count = listviewheaderlayouts.length;
 		for (int i=0; i<count; i++) {
 			mSortHeaderLayout[i] = (LinearLayout) ac.rlFundThrow.findViewById(listviewheaderlayouts[i]);
 			mHeaderView[i] = (TextView) ac.rlFundThrow.findViewById(listviewheaderviews[i]);
 			mSortArrow[i] = (ImageView) ac.rlFundThrow.findViewById(listviewheaderarrow[i]);

 			// The last header, the operation column, gets no click listener, and the click
 			// handler's loop never looks at it.
 			if (i < listviewheaderlayouts.length - 1)
 			mSortHeaderLayout[i].setOnClickListener(sortHeaderClickHandler);
 			mSortArrow[i].setVisibility(View.GONE);
 			mHeaderView[i].setText(SORT_TEXT[i]);
 		}
 		// The default sort is column 1 descending, with its arrow shown, so the header state
 		// matches the first request.
 		mSortText = SORT_FIELD[1];
		mSortPressed[1] = true;
		mSortArrow[1].setBackgroundResource(R.drawable.sortdownarrow);
		mSortArrow[1].setVisibility(View.VISIBLE);
		mSortType = 0;
 	}
  public void getIntentData() {
      
  }

  public void setIntentData() {
      
  }
  
  /**
   * mSortType is forced to 1 before the simulated click. Header 1 is already pressed, so the click
   * handler flips it to 0 and the new category is sorted descending.
   */
  public void onTopMenuClicked(byte mTopMenuIndex) {
      // 得到当前的头部菜单类型
	  mFundThrowList.setCurrentFundType(mTopMenuIndex);
      resetList();
      mSortText = SORT_FIELD[1];
      mSortType =1;
      mSortHeaderLayout[1].performClick();
  }
  
  
  /**
   * Index 0 to 3 maps to 1, 2, 3 and 5 years. The same index picks the period column, and
   * yearChosed is applied to rows when the response arrives.
   */
  public void onYearMenuClicked(byte mTopMenuIndex) {
      int yearflag=0;
      switch (mTopMenuIndex) {
          case 0://近1年
        	  yearflag=1;
              break;
          case 1://近2年
        	  yearflag=2;
              break;
          case 2://近3年
        	  yearflag=3;
              break;
          case 3://近5年
        	  yearflag=5;
              break;
          default:
              break;
      }        
      resetList();
      yearChosed=yearflag;
      SORT_FIELD[1]=SORT_DT_FIELD[mTopMenuIndex];
      mSortText = SORT_FIELD[1];
      mSortType=1;
      mSortHeaderLayout[1].performClick();
  }
  
	/**
	 * Pushes this class name under "back2" onto the app's back stack before another screen opens,
	 * so onLeftButtonClick and the opened screens can return here.
	 */
	public void setGoBack() {
    	 Bundle bundle = new Bundle();
	     bundle.putString("back2", this.getClass().getName());
	     FundApp.GoBack.push(bundle);
	}
	
 

    /*----------------------------------------Listener----------------------------------------------*/
	/** 排序标题的点击事件 */
    View.OnClickListener sortHeaderClickHandler =new View.OnClickListener() {
       public void onClick(View v) {
           // Walks the five sortable headers. The tapped one clears the list and either starts
           // sorting descending (first tap) or flips its direction. Every other pressed header is
           // released and its arrow hidden, so only one column shows an arrow.
           for (int i = 0, len = mSortHeaderLayout.length - 1; i < len; i++) {
               if (mSortHeaderLayout[i].equals(v)) {
                   resetList();
                   if (!mSortPressed[i]) {
                       mSortText = SORT_FIELD[i];
                       mSortPressed[i] = true;

                       mSortArrow[i].setBackgroundResource(R.drawable.sortdownarrow);
                       mSortArrow[i].setVisibility(View.VISIBLE);
                       mSortType = 0;
                       mDescSort = true;
                       send(false);
                   } else {
                       if (mSortType == 0) {
                           mSortType = 1;
                           mDescSort = false;
                           mSortArrow[i].setBackgroundResource(R.drawable.sortuparrow);
                       } else {
                           mSortType = 0;
                           mDescSort = true;
                           mSortArrow[i].setBackgroundResource(R.drawable.sortdownarrow);
                       }
                       send(false);
                   }
               } else if (mSortPressed[i]) {
                   mSortPressed[i] = false;
                   mSortArrow[i].setVisibility(View.GONE);
               }
           }
       }
   };
    
   public NavigateBarNoAnim navbar;
   
   public NavigateBarNoAnim.OnNavigateClickListener mNavClickListener = new NavigateBarNoAnim.OnNavigateClickListener() {

       @Override
       public void onNavigateClicked(int index) {
           // Tapping the tab that is already selected does nothing, so the list is not reloaded.
           if (mTopMenuSelect != (byte) index) {
               mTopMenuSelect = (byte) index;
               onTopMenuClicked((byte) index);
       }
   }
   };
   
   /** 选择的年限 */
   public int yearChosed = 1;    

    /**
     * Holds the single request whose response is currently accepted, under key "0"; both list and
     * holdings requests replace it.
     */
    public Hashtable<String, RequestInterface> autoHash = new Hashtable<String, RequestInterface>();

    
	int avg_width = 0;

	/**
	 * Matching uses equals on the stored request, so a response from any request that has since
	 * been replaced is refused.
	 */
	public boolean acceptResponse(RequestInterface request) {
		if (autoHash.get("0").equals(request)) {
			return true;
		}
		return false;
	}


	/**
	 * Reloads from the first page with the current category and sort.
	 */
	public void onRightSecondButtonClick() {
		 resetList();
		 send(false);
	}
	
	public void onRightButtonClick() {
	    setGoBack();
	    Intent intent=new Intent(ac,GubaStockQuery.class);
	    ac.startActivity(intent);	    
	}
	
	/**
	 * Fresh list objects mean the old rows are dropped at once, before the new response arrives;
	 * the current category is carried over from mTopMenuSelect.
	 */
	public void resetList() {
		mStockFundThrowList = new ArrayList<FundThrow>();
		mFundThrowList = new FundThrowList();
		mFundThrowList.setCurrentFundType(mTopMenuSelect);
		setEndProgressBar();
		mTableView.notifyDataSetChanged(false, null, mStockFundThrowList);
	}
	
	/**
	 * The fund is kept in mFund so the response handler can find it among the holdings. p1 is the
	 * MD5 of key, time and uid joined by "|", and p2 is the MD5 of the uid.
	 */
	public void sendRedemption(Fund fund) {
		mFund = fund;
		String ID = FundApp.mUser.getID();
		String key = FundApp.mUser.getKey();
		String uid = FundApp.mUser.getUID();
		String time = TimeManager.getTimeForFund();
		String p1 = MD5.toMD5(key + "|" + time + "|" + uid);
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("type", "my");
			params.put("p0", ID);
			params.put("p1", p1);
			params.put("p2", MD5.toMD5(uid));
			params.put("uid", uid);
			request.postParams = PostPamams.getParams(params);
			request.msg_id = 10006;
			autoHash.put("0", request);
			ac.send(request);
			ac.startProgress();
	}
	
	/**
	 * Progress is closed before parsing, so it also ends on error responses. Any other desc text
	 * is shown to the user as it stands.
	 */
	public void httpCompletedRedemption(String content) {
		ac.closeProgress();
		String[] bankName;
		ArrayList<AssetsData>[] dataList;
		JSONObject obj;
		try {
			obj = new JSONObject(content);
			if (obj.getString("desc").equals("我的资产获取成功")) {
				JSONArray bankInfo = obj.getJSONObject("myAsserts").getJSONArray(
						"bankInfo");
				int bankInfoSize = bankInfo.length();
				bankName = new String[bankInfoSize];
				dataList = new ArrayList[bankInfoSize];
				for(int i = 0; i < bankInfoSize; i++)
				{
			
					// The bank label is the bank name followed by the card number in full-width
					// brackets; it is passed on to the redemption screen.
					bankName[i] = bankInfo.getJSONObject(i).getString("bankName")+
								  "【"+bankInfo.getJSONObject(i).getString("bankCardNo")+"】";
					JSONArray fundList =  bankInfo.getJSONObject(i).getJSONArray("fundList");
					dataList[i] = new ArrayList<AssetsData>();
					for (int j = 0; j < fundList.length(); j++) {
						JSONObject list = fundList.getJSONObject(j);
						AssetsData data = new AssetsData(list);
						dataList[i].add(data);
						if (mFund != null) {
							if (list.getString("fundCode")
									.equals(mFund.getmFundCode())) {
								// mFund is cleared on the first match, so later funds with the
								// same code are not checked again.
								mFund = null;
								// Only a "method" value of exactly "true" opens the redemption
								// screen; any other value shows a not-sellable dialog.
								if (list.getString("method").equals("true")) {
									Intent intent = new Intent(ac,
											FundRedemptionNextActivity.class);
									intent.putExtra("bankName", bankName[i]);
									intent.putExtra("assetsData", data);
									ac.startActivity(intent);
									setGoBack();
									return;
								} else {
									Toaster.showDialog(ac,
											"该支基金不可卖出");
									return;
								}
							}
						}						
					}
				}
				// Reached only when no fund in any bank matched mFund, including when no bank is
				// listed.
				Toaster.showDialog(ac,
						"您未持有该支基金");
				return;
			}  else {
				Toaster.showDialog(ac, obj.getString("desc"));
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void onLeftButtonClick() {
	       FundApp.GoBack.goBack(ac);	
	}
	
	/*-------------------------------------刷新------------------------------------*/
	
	public void onRefresh(TableView view) {
		// Marks that a pull refresh has happened, so this and later list responses end the refresh
		// animation.
		isFirstLoading=false;
		send(true);
	}
	
    /*----------------------------------------拖动位置变化----------------------------------------------*/
    public class PosChange implements TableView.OnPositionChangeListener {
    	
    	public Toast mToast;
    	
    	public int mPreviousFirstPosition = 0;
        
    	public void resetPrePos()
    	{
    		this.mPreviousFirstPosition = 0;
    	}

        @Override
        public void onChange(int startIndex, int visibleCount) {
        	// Gives the 1-based overall row number of the first visible row: window start 40 and
        	// startIndex 2 give 43, and with 10 visible rows the toast shows 43~52.
        	int firstpos = mFundThrowList.getItemStartPosition() + startIndex + 1;//起始可视化行
    		if (firstpos!=mPreviousFirstPosition) {
    			mPreviousFirstPosition=firstpos;
    		
    			int lastpos = mPreviousFirstPosition+visibleCount-1;//下一可视化最后行
    			String showpos = "当前显示：" + firstpos+"~"+lastpos + " 总共：" + mFundThrowList.getTotalCount();
    			// One Toast is reused and its text updated, so fast scrolling replaces the message
    			// instead of queuing new toasts.
    			if(mToast == null)
    			{
    				mToast = Toast.makeText(ac, showpos, Toast.LENGTH_SHORT);
    			}
    			else
    			{
    				mToast.setText(showpos);
    			}
    			mToast.show();
    		}

        	
        }
    }

	/**
	 * Ends the pull-refresh animation when a request fails, so the table does not stay in its
	 * refreshing state.
	 */
	public  void exception(Exception e, HttpHandler handler) {
		mTableView.finishScrollRefresh();
	}
    
  
	public FundThrowAdapter mFundThrowAdapter;

}
