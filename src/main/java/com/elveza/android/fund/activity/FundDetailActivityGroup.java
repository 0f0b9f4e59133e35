/*
 * Hosts a fund's detail pages as child activities inside one swipeable container that shares a
 * title bar and a bottom menu. onCreate reads the Fund from the intent extras and checks it
 * against the app's self-selected list. It then picks the page classes by fund type and remaps the
 * requested page index into that list. initView starts every page, adds its decor view to the
 * DragableSpace and binds it through the Dragable interface. switchScreen keeps currentScreen,
 * which routes key, touch and bottom-menu events to the active page, and the title bar's
 * second-right button adds or removes the fund and rewrites the saved list on a background thread.
 */
package com.elveza.android.fund.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.stocksync.StockSyncManager;
import com.elveza.android.fund.guba.activity.GubaListActivity;
import com.elveza.android.fund.network.req.SyncRequest;
import com.elveza.android.fund.ui.DragableSpace;
import com.elveza.android.fund.ui.bottommenu.BottomMenu;
import com.elveza.android.fund.ui.title.TitleBar;
import com.elveza.android.fund.util.TextFileOperation;
import com.elveza.android.fund.util.GoBackable;
import com.umeng.analytics.MobclickAgent;

import java.util.Vector;

/**
 * Implements GoBackable by pushing its own class name onto FundApp.GoBack so navigation can return
 * here.
 */
public class FundDetailActivityGroup extends ActivityGroup implements GoBackable {
	private TitleBar mTitleBar;
	private BottomMenu mBottomMenu;
	private DragableSpace dragableSpace;
	/**
	 * Page indexes in the five-page open-fund order; onCreate remaps them for fund types with
	 * fewer pages.
	 */
	public static final int FUNDTREND_ACTIVITY = 0;
	public static final int FUNDNETWORTHESTIMATE_ACTIVITY = 1;
	public static final int FUNDBANKINGTREND_ACTIVITY = 2;
	public static final int FUNDARCHIVES_ACTIVITY = 3;
	public static final int GUBALIST_ACTIVITY = 4;
	/**
	 * classNames, mChild and mChildViews are parallel arrays: entry i of each belongs to the same
	 * page and to position i in the container.
	 */
	private Class<?>[] classNames = null;
	private Dragable[] mChild = null;
	private View[] mChildViews = null;
	/**
	 * -1 means no page is active yet; key, touch and bottom-menu routing all check for it.
	 */
	private int currentScreen = -1;
	/**
	 * Stays false while initView runs, so the first switchScreen skips its own scroll calls;
	 * initView and showView already make them.
	 */
	private boolean isFirst;
	private Fund mFund;
	private int subScreen;
	/**
	 * Merged into the extras of every child page in initView.
	 */
	private Bundle bundleForChildren = new Bundle();
	private GridView mDropDownMenu;
	private boolean iscurrency;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitygroup_funddetail);
		// Removed from FundApp.activityList again in onDestroy.
		FundApp.activityList.add(this);
		MobclickAgent.onError(this);

		int whichScreen = 0;
		Intent intent = getIntent();
		Bundle mBundle = intent.getExtras();
		Uri mUri = intent.getData();

		// The fund object and both indexes come from the extras bundle, and the page arrays are
		// only built inside this branch.
		if (mBundle != null || mUri != null) {
			if (mUri != null) {
				System.out.println(mUri.getPath());
			}

			// 1.初始化基金对象
			mFund = (Fund) mBundle.getSerializable("fund");

			// 2.对基金对象进行操作
			ifIsAdded(mFund);
			// setSelfStock repeats the membership check with a "Guba" prefix stripped from the
			// code.
			if (mBundle.getBoolean("fromguba")) {
				setSelfStock();
			}

			// 3.获取子页面下标以及之前的页面下标
			subScreen = mBundle.getInt("subScreen", 0);
			// whichScreen arrives in open-fund order and is remapped below when a fund type has
			// fewer pages.
			whichScreen = mBundle.getInt("whichScreen", 0);
			// Codes starting with "Guba" get only the discussion page, so both indexes are forced
			// to 0.
			if (mFund.getmFundCode().startsWith("Guba")) {
				classNames = new Class[] { GubaListActivity.class };
				mChild = new Dragable[classNames.length];
				mChildViews = new View[classNames.length];
				subScreen = 0;
				whichScreen = 0;
			} else if (mFund.getmDetailFundType().equals(FundApp.FUND_TYPENAME_CURRENCY) || mFund.getmDetailFundType().equals(FundApp.FUND_TYPENAME_FINANCIALSERVICE)) {
				// The incoming index follows the five-page open-fund order. The currency layout
				// has no estimate page. For example, 4 (discussion) becomes 3, and 2
				// (ranking trend) becomes 0.
				int tmp = mBundle.getInt("whichScreen", 0);
				if (tmp == GUBALIST_ACTIVITY) {
					whichScreen = 3;
				} else if (tmp == FUNDBANKINGTREND_ACTIVITY) {
					whichScreen = FUNDTREND_ACTIVITY;
				}

				// A caller that passed 3 (archives in open-fund order) gets index 2 here.
				if (tmp == FUNDARCHIVES_ACTIVITY) {
					whichScreen = 2;
				}
				// Index 1 (estimate) is left unchanged and therefore opens the ranking trend page
				// in this four-page list.
				classNames = new Class[] { FundTrendCurrencyActivity.class, FundRankingTrendActivity.class, FundArchivesActivity.class, GubaListActivity.class };
				// Read by the child pages through isCurrency().
				iscurrency = true;
				mChild = new Dragable[classNames.length];
				mChildViews = new View[classNames.length];

			} else if (mFund.getmDetailFundType().equals(FundApp.FUND_TYPENAME_CLOSEENDFUND)) {
				// Three pages here: 2 becomes 0, 3 becomes 1 and 4 becomes 2. An index of 1 stays
				// 1 and opens archives. Each check runs only once, so a remapped value is never
				// remapped again.
				classNames = new Class[] { FundTrendActivity.class, FundArchivesActivity.class, GubaListActivity.class };
				if (whichScreen == 2) {
					whichScreen = 0;
				}
				if (whichScreen == 3) {
					whichScreen = 1;
				}
				if (whichScreen == GUBALIST_ACTIVITY) {
					whichScreen = 2;
				}

				// Coming from the discussion board always opens the discussion page, whatever
				// index was passed.
				if (mBundle.getBoolean("fromguba")) {
					whichScreen = 2;
				}
				mChild = new Dragable[classNames.length];
				mChildViews = new View[classNames.length];
			} else {
				// 开放式基金
				classNames = new Class[] { FundTrendActivity.class, FundNetWorthEstimateActivity.class, FundRankingTrendActivity.class, FundArchivesActivity.class, GubaListActivity.class };
				mChild = new Dragable[classNames.length];
				mChildViews = new View[classNames.length];
			}

		}
		initView(whichScreen);

	}

	/**
	 * Linear scan comparing the fund code with the first element of each list entry; it only ever
	 * sets the flag to true and stops at the first match.
	 */
	private void ifIsAdded(Fund fund) {
		Vector<String[]> sList = FundApp.getFundAppInstance().getSelfStockList();

		for (int i = 0; i < sList.size(); i += 1) {
			if (fund.getmFundCode().equals(sList.get(i)[0])) {

				fund.setmIsAdd(true);
				break;
			}
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();

	}

	/**
	 * Strips the four-character "Guba" prefix before comparing, so a board entry matches the
	 * stored plain code.
	 */
	protected void setSelfStock() {
		String fundCode;
		if (mFund.getmFundCode().startsWith("Guba")) {
			fundCode = mFund.getmFundCode().substring(4);
		} else {
			fundCode = mFund.getmFundCode();
		}
		Vector<String[]> selfs = FundApp.getFundAppInstance().getSelfStockList();
		for (int jj = 0, len = selfs.size(); jj < len; jj += 1) {
			if (fundCode.equals(selfs.get(jj)[0])) {
				mFund.setmIsAdd(true);
				break;
			}
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onStop() {
		// Hides the soft keyboard if a focused view still has a window.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		dragableSpace.removeAllViews();
		dragableSpace.removeAllViewsInLayout();
		dragableSpace = null;
		FundApp.activityList.remove(this);
		super.onDestroy();
	}

	/**
	 * Hides the title bar's dropdown switch, drops its click handler, and hides the dropdown grid
	 * if it is showing.
	 */
	private void setDropDownMenu() {
		mTitleBar.setDropDownSwitchVisibility(View.GONE);
		mTitleBar.setOnClickListener(null);
		if (null != mDropDownMenu && mDropDownMenu.getVisibility() == View.VISIBLE) {
			mDropDownMenu.setVisibility(View.INVISIBLE);
		}
	}

	private void initView(int whichScreen) {

		mTitleBar = (TitleBar) findViewById(R.id.TitleBar);
		if (mFund != null) {
			// Screens 800 pixels wide get the smaller title text size.
			if (FundApp.WIDTH == 800) {
				mTitleBar.getTitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.titlebar_textsize_small));
			}

			// Names of up to 8 characters show the name, then the code on a new line. Longer names
			// are left-aligned and split after 8 characters, and above 14 characters the text is
			// also smaller. For a 10-character name the title is its first 8 characters, a
			// newline, the last 2, a space and the code. "Guba" codes are shown without the
			// prefix.
			if (mFund.getmFundName().length() <= 8)
				if (mFund.getmFundCode().startsWith("Guba")) {
					mTitleBar.setTitleName(mFund.getmFundName() + "\n" + mFund.getmFundCode().substring(4));
				} else {
					mTitleBar.setTitleName(mFund.getmFundName() + "\n" + mFund.getmFundCode());
				} else if (mFund.getmFundName().length() > 14) {
				mTitleBar.getTitleTextView().setGravity(Gravity.LEFT);
				mTitleBar.getTitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.titlebar_textsize_small));
				if (mFund.getmFundCode().startsWith("Guba")) {
					mTitleBar.setTitleName(mFund.getmFundName().substring(0, 8) + "\n" + mFund.getmFundName().substring(8) + " " + mFund.getmFundCode().substring(4));
				} else {
					mTitleBar.setTitleName(mFund.getmFundName().substring(0, 8) + "\n" + mFund.getmFundName().substring(8) + " " + mFund.getmFundCode());
				}
			} else {
				mTitleBar.getTitleTextView().setGravity(Gravity.LEFT);
				if (mFund.getmFundCode().startsWith("Guba")) {
					mTitleBar.setTitleName(mFund.getmFundName().substring(0, 8) + "\n" + mFund.getmFundName().substring(8) + " " + mFund.getmFundCode().substring(4));
				} else {
					mTitleBar.setTitleName(mFund.getmFundName().substring(0, 8) + "\n" + mFund.getmFundName().substring(8) + " " + mFund.getmFundCode());

				}
			}
		}
		mTitleBar.setActivity(this);
		mTitleBar.setSecondToRightButtonVisibility(View.VISIBLE);
		mTitleBar.setRightButtonVisibility(View.VISIBLE);
		mTitleBar.getQueryButton().setBackgroundResource(R.drawable.searchbutton);
		mTitleBar.getQueryButton().setOnClickListener(queryOnClickListener);

		if (mFund != null) {
			if (mFund.getmIsAdd()) {
				// Message 1 is sent when the fund is already in the list and 0 when it is not;
				// selecthandler maps each to a button background.
				selecthandler.sendEmptyMessage(1);
			} else {
				selecthandler.sendEmptyMessage(0);
			}
		}
		mTitleBar.getSecondRightBtn().setOnClickListener(priceBarClickListener);
		setDropDownMenu();

		// Only when no height is stored yet, 23 dp is converted to pixels at the current density;
		// at density 1.5 that gives 34.5, stored as 34.
		if (FundApp.getFundAppInstance().getStatusBarHeight() == 0) {
			float f = 23; // 状态栏默认高度
			FundApp.getFundAppInstance().setStatusBarHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, getResources().getDisplayMetrics()));
		}

		dragableSpace = (DragableSpace) findViewById(R.id.view_dragspace);
		dragableSpace.setScreenChangeHandler(screenChangeHandler);

		mBottomMenu = (BottomMenu) findViewById(R.id.bottommenu);

		Bundle bd = new Bundle();
		bd.putSerializable("fund", mFund);
		// showItem is read from the launching intent and passed with the fund to every page.
		bd.putInt("showItem", getIntent().getExtras().getInt("showItem"));
		bd.putAll(bundleForChildren);

		LocalActivityManager manager = getLocalActivityManager();
		for (int i = 0; i < classNames.length; i++) {
			// Each page is started under its class name as id. Views are added in array order, so
			// container position i is classNames[i].
			mChildViews[i] = manager.startActivity(classNames[i].getName(), new Intent(this, classNames[i]).putExtras(bd)).getDecorView();
			dragableSpace.addView(mChildViews[i]);
			// Each page class must implement Dragable or this cast fails.
			Dragable ac = (Dragable) manager.getActivity(classNames[i].getName());
			ac.initView(this, mTitleBar, mBottomMenu);
			mChild[i] = ac;
			// Pages that report not visible are GONE; computeScreen and
			// computeScreenVisiblePosition skip them.
			mChildViews[i].setVisibility(mChild[i].isVisible() ? View.VISIBLE : View.GONE);

		}
		dragableSpace.setCurrentScreen(whichScreen);
		showView(whichScreen, subScreen);
		isFirst = true;
	}

	/**
	 * Returns the array index of the x-th visible page. With visibility [visible, GONE, visible],
	 * x = 2 returns 2, and x = 0 returns 0 at once. It returns -1 when fewer than x pages are
	 * visible.
	 */
	private int computeScreen(int x) {
		int viewCount = mChildViews.length;
		int j = 0;
		for (int i = 0; i < viewCount; i++) {
			if (mChildViews[i].getVisibility() != View.GONE)
				j++;
			if (j >= x) {
				return i;
			}
		}
		return -1;
	}

	public void showView(int whichScreen) {
		showView(whichScreen, -1);
	}

	/**
	 * Static, so the value is shared by all instances; this class only stores and returns it.
	 */
	private static int goBackIndex = 0;

	public static void setGoBackIndex(int gbi) {
		goBackIndex = gbi;
	}

	public static int getGoBackIndex() {
		return goBackIndex;
	}

	/**
	 * Switches the active page first, then scrolls the container to it.
	 */
	public void showView(int whichScreen, int subscreen) {
		switchScreen(whichScreen);

		// 调用滚动效果移动界面
		dragableSpace.setToVisibleScreen(whichScreen);
	}

	private void switchScreen(int whichScreen) {
		// Does nothing when the page is already active. Otherwise it closes the previous page's
		// dialog and hides the dropdown before changing currentScreen.
		if (currentScreen != whichScreen) {
			if (currentScreen > -1)
				mChild[currentScreen].closeDialog();

			// 隐藏下拉菜单
			if (null != mDropDownMenu && mDropDownMenu.getVisibility() == View.VISIBLE) {
				mDropDownMenu.setVisibility(View.INVISIBLE);
			}

			currentScreen = whichScreen;
			if (isFirst) {

				dragableSpace.setCurrentScreen(whichScreen);
				dragableSpace.setToVisibleScreen(whichScreen);
			}

			// The new page sets up its view and the bottom menu is rebound, then the page is
			// started again under the same id used in initView.
			mChild[whichScreen].setView();
			mBottomMenu.setBottomMenuListener(bottomMenuListener);

			getLocalActivityManager().startActivity(classNames[whichScreen].getName(), new Intent(this, classNames[whichScreen]).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

		}

	}

	/**
	 * Counts the non-GONE pages before whichScreen. With [visible, GONE, visible], whichScreen 2
	 * gives 1.
	 */
	private int computeScreenVisiblePosition(int whichScreen) {
		int viewCount = mChildViews.length;
		int j = 0;
		int i = 0;
		for (i = 0; i < whichScreen && i < viewCount; i++) {
			if (mChildViews[i].getVisibility() != View.GONE)
				j++;
		}
		return j;
	}

	/**
	 * Forwards bottom menu clicks to the active page's own listener and ignores them before any
	 * page is active.
	 */
	AdapterView.OnItemClickListener bottomMenuListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (currentScreen > -1) {
				mChild[currentScreen].getBottomMenuListener().onItemClick(arg0, arg1, arg2, arg3);
			}
		}
	};

	/**
	 * 设置返回信息
	 */
	@Override
	public void setGoBack() {
		// Pushes a bundle naming this class under "back2" for FundApp.GoBack to return to.
		Bundle bnd = new Bundle();
		bnd.putString("back2", FundDetailActivityGroup.class.getName());
		FundApp.GoBack.push(bnd);
	}

	/**
	 * The DragableSpace sends the new page index as msg.what. The target page's dialog is closed,
	 * then switchScreen closes the old one. Exceptions, such as an index out of range, are
	 * swallowed.
	 */
	public Handler screenChangeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				mChild[msg.what].closeDialog();
				switchScreen(msg.what);
			} catch (Exception e) {

			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Returns through the app's GoBack stack.
	 */
	View.OnClickListener leftBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FundApp.GoBack.goBack(FundDetailActivityGroup.this);
		}
	};

	/**
	 * Records the way back before opening the search screen.
	 */
	View.OnClickListener queryOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setGoBack();
			Intent i = new Intent(FundDetailActivityGroup.this, GubaStockQuery.class);
			startActivity(i);
		}
	};

	Handler selecthandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				mTitleBar.getSecondRightBtn().setBackgroundResource(R.drawable.fund_title_self_selected_bg);
			} else {
				mTitleBar.getSecondRightBtn().setBackgroundResource(R.drawable.fund_title_self_unselected_bg);
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Writes the whole self-selected list to the named file on its own thread; any failure while
	 * saving is swallowed.
	 */
	class WriteToText extends Thread {
		private String mFileName;

		public WriteToText(String fileName) {
			mFileName = fileName;
		}

		@Override
		public void run() {

			try {
				Thread.sleep(0);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				// Locking on TextFileOperation.class keeps overlapping add and remove saves from
				// interleaving. The content is built when run executes, so each save writes the
				// list as it is at that moment.
				synchronized (TextFileOperation.class) {
					TextFileOperation.save(mFileName, getNeedWriteContent());
				}
			} catch (Exception e) {

			}
		}
	}

	View.OnClickListener priceBarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Discussion-board entries cannot be added; only a toast is shown.
			if (mFund.getmFundCode().startsWith("Guba")) {
				Toast.makeText(FundDetailActivityGroup.this, "不能加入自选", 1000).show();
				return;
			}
			// Adding updates the button, the list, the sync server and the flag. Removing does the
			// same only when removeFund reports the code was found.
			if (!mFund.getmIsAdd()) {
				selecthandler.sendEmptyMessage(1);
				addFund(mFund.getmFundCode(), mFund.getmFundName(), mFund.getmFundType());
				StockSyncManager.getInstance().SyncOperation(SyncRequest.SyncOP.ADDSTOCKSIMPLE, mFund.getmFundCode());
				mFund.setmIsAdd(true);
				Toast.makeText(FundDetailActivityGroup.this, "已加入自选", 1000).show();
			} else if (removeFund(mFund.getmFundCode())) {
				selecthandler.sendEmptyMessage(0);
				StockSyncManager.getInstance().SyncOperation(SyncRequest.SyncOP.DELSTOCKSIMPLE, mFund.getmFundCode());
				Toast.makeText(FundDetailActivityGroup.this, "已取消自选", 1000).show();
				mFund.setmIsAdd(false);
			}
		}

	};

	/**
	 * Code "511880" is always stored as an open fund. The stored second field is the numeric type
	 * constant followed by the name.
	 */
	protected void addFund(String code, String name, String type) {
		if (code.equals("511880")) {
			type = FundApp.FUND_TYPENAME_OPEN;
		}
		String[] temp = new String[2];
		temp[0] = code;
		if (type.equals(FundApp.FUND_TYPENAME_CURRENCY)) {
			temp[1] = "" + FundApp.FUND_TYPE_CURRENCY + name;
		} else if (type.equals(FundApp.FUND_TYPENAME_FINANCIALSERVICE)) {
			temp[1] = "" + FundApp.FUND_TYPE_FINANCIALSERVICE + name;
		} else if (type.equals(FundApp.FUND_TYPENAME_CLOSEENDFUND)) {
			temp[1] = "" + FundApp.FUND_TYPE_CLOSEENDFUND + name;
		} else {
			temp[1] = "" + FundApp.FUND_TYPE_OPEN + name;
		}

		FundApp.getFundAppInstance().addToSelfStockList(temp);
		// mPassFlag selects which of the two files holds the list.
		String filename = FundApp.mPassFlag ? "syncstock.txt" : "blog.txt";
		new Thread(new WriteToText(filename)).start();
	}

	/**
	 * Each entry becomes "code,typeAndName;", so two entries give "a,b;c,d;" and an empty list
	 * gives an empty string.
	 */
	private String getNeedWriteContent() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < FundApp.getFundAppInstance().getSelfStockSize(); i++) {
			sb.append(FundApp.getFundAppInstance().getSelfStockList(i)[0] + ",");
			sb.append(FundApp.getFundAppInstance().getSelfStockList(i)[1] + ";");
		}
		return sb.toString();
	}

	/**
	 * The file is rewritten only when an entry was actually removed; the return value says whether
	 * one was.
	 */
	protected boolean removeFund(String code) {
		boolean remove = FundApp.getFundAppInstance().removeSelfStockListByCode(code);
		if (remove) {
			String filename = FundApp.mPassFlag ? "syncstock.txt" : "blog.txt";
			new Thread(new WriteToText(filename)).start();
			return true;
		}
		return false;
	}

	/**
	 * Contract every page class must meet to be hosted, switched and fed events by this group.
	 */
	public interface Dragable {
		/**
		 * to decide whether parent activity dispatch touch event
		 * 
		 * @return if can be dragged ,true,otherwise false
		 */
		public boolean isDragable();

		public void setFund(Fund fund);

		/**
		 * Called once per page in initView, before any page switch.
		 */
		public void initView(FundDetailActivityGroup parent, TitleBar titleBar, BottomMenu bottomMenu);

		public void setView();

		public void switchSubScreen(int subIndex);

		public void closeDialog();

		public void resetContent();

		/**
		 * Decides whether the page's view starts out visible or GONE.
		 */
		public boolean isVisible();

		public AdapterView.OnItemClickListener getBottomMenuListener();
	}

	/**
	 * True only for currency and financial-service funds.
	 */
	public boolean isCurrency() {
		return iscurrency;
	}

	/**
	 * The active page sees the key first. If it does not consume it, an unrepeated back press goes
	 * through FundApp.GoBack. The page must also be an Activity for the cast.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (currentScreen > -1) {
			if (((Activity) mChild[currentScreen]).onKeyDown(keyCode, event)) {
				return true;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			FundApp.GoBack.goBack(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (currentScreen > -1) {
			if (((Activity) mChild[currentScreen]).onKeyUp(keyCode, event)) {
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	};

	/**
	 * The container drags only when the active page allows it, but the event is always forwarded
	 * to the page and reported as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (currentScreen < 0)
			return false;
		if (mChild[currentScreen].isDragable()) {
			dragableSpace.onTouchEvent(event);
		}
		((Activity) (mChild[currentScreen])).dispatchTouchEvent(event);
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Updates the container's draggability on every touch before normal dispatch.
		if (currentScreen > -1) {
			dragableSpace.setDragable(mChild[currentScreen].isDragable());
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// KeyEvent.dispatch calls this activity's onKeyDown and onKeyUp directly, so keys go
		// through the page routing above.
		return event.dispatch(this);
	}
}
