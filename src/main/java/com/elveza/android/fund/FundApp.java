/*
 * Holds process-wide state for the app: server address tables, login flags and cookies, the lists
 * of open Activities, and in-memory lists of the user's selected funds, free stocks and recently
 * viewed stocks. onCreate sets up crash reporting, app type loading, the database controller and
 * runtime broadcast receivers. It also stores the instance in a static field so that static
 * helpers and the persistence methods can reach it. Each self-stock entry is a String[2] of code
 * and name, with a one-letter fund type prefixed to the name; the isFundType checks read that
 * letter. The nested GoBack keeps Bundles whose "back2" value names an Activity class, and
 * finishes entries of activityList to return to that target.
 */
package com.elveza.android.fund;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.elveza.android.fund.activity.FundHomeActivity;
import com.elveza.android.fund.bean.user.User;
import com.elveza.android.fund.network.manager.ConnectReceiver;
import com.elveza.android.fund.network.manager.DataManagerServiceConnection;
import com.elveza.android.fund.sqlite.FundDBController;
import com.elveza.android.fund.sqlite.FundDBControllerImpl;
import com.elveza.android.fund.util.AppTypeManager;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.FundUserManager;
import com.elveza.android.fund.util.ScreenReceiver;
import com.elveza.android.fund.util.TextFileOperation;
import com.elveza.android.fund.util.crash.CrashManager;
import com.elveza.android.fund.weibo.WeiboConstant;
import com.elveza.android.util.log.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

public class FundApp extends Application {
	public static Activity lastActivity;
	public static final String S = "";
	
	public static final String FUND_BUY = "购 买";

	public static final String USER_GS_KEY = "user_gs_key";
	/**
	 * Key under which getUser reads the saved User object from SharedPreferences.
	 */
	public static final String USER_KEY = "user_key";
	
	/**
	 * One-letter type codes. addFund puts one in front of a fund's name and the isFundType checks
	 * compare the name's first character with them. They are not final, so reassigning one changes
	 * how new entries are tagged and how existing entries are classified.
	 */
	public static String FUND_TYPE_OPEN = "o";
	public static String FUND_TYPE_CURRENCY = "c";
	public static String FUND_TYPE_FINANCIALSERVICE = "f";
	public static String FUND_TYPE_CLOSEENDFUND = "e";
	
	
	
	/** 股吧指数名称与简称对照 */
	private String[][] repeatGubaStrings = { { "上证指数", "szzs" }, { "A股指数", "agzs" }, { "上证50指数", "sz50" }, { "上证180", "sz180" }, { "基金指数", "jjzs" }, { "工业指数", "gyzs" }, { "商业指数", "syzs" }, { "地产指数", "dczs" }, { "综合指数", "zhzs" }, { "新综指", "xzy" },
			{ "上证380", "sz380" }, { "国债指数", "gzzs" }, { "180金融", "180jr" }, { "治理指数", "zlzs" }, { "180运输", "180yc" }, { "中型综指", "zxzs" }, { "180治理", "180zl" }, { "沪公司债", "hgsz" }, { "沪分离债", "hflz" },
			{ "180基建", "180jj" }, { "180资源", "180zy" }, { "180成长", "180cc" }, { "180价值", "180jz" }, { "180R成长", "180rcc" }, { "180R价值", "180rjz" }, { "上证能源", "szny" }, { "上证材料", "szcl" }, { "上证可选", "szks" },
			{ "上证消费", "szxf" }, { "上证医药", "szyy" }, { "上证电信", "szdx" }, { "上证央企", "szyq" }, { "超大盘", "cdp" }, { "上证小盘", "szxp" }, { "上证中小", "szzx" }, { "责任指数", "zrzs" }, { "上证民企", "szmq" }, { "上证地企", "szdq" }, { "上证国企", "szgq" },
			{ "全指价值", "qzjz" }, { "全R成长", "qrcc" }, { "全R价值", "qrjz" }, { "沪企债30", "hqz30" }, { "上证沪企", "czhq" }, { "上证周期", "szzq" }, { "上证龙头", "szlt" }, { "上证商品", "szsp" }, { "上证流通", "szlt" } };
	
	
	/**
	 * Replaced with a new instance on every onCreate.
	 */
	public static WeiboConstant weiboUser;
	/** 百度收索输入 */
	public static StringBuffer raleList;
	
	public static boolean isDebug = false;
	
	/**
	 * Three flags at indexes 0 to 2, all false until assigned.
	 */
	public static boolean[] SyncFlagDismiss = new boolean[3];//标识自选股同步结果对话框是否显示


	/**
	 * Display names that addFund compares its type argument against to choose the one-letter
	 * prefix; a type matching none of them leaves the stored name null.
	 */
	public static String FUND_TYPENAME_OPEN = "开放型";
	public static String FUND_TYPENAME_CURRENCY = "货币型";
	public static String FUND_TYPENAME_FINANCIALSERVICE = "理财型";
	public static String FUND_TYPENAME_CLOSEENDFUND = "封闭式";
	
	/** 此Cookie是证通用的cookie */
	public static String mSSOCookie1;
	/** 此Cookie是移动的200M T的cookie */
	public static String mSSOCookie2;
	/** ipass认证需要 */
	public static String iPass;

	
	public static Map<String,Bitmap> bmps=new HashMap<String,Bitmap>();

	/** 是否有新文章 */
	public static boolean mHasNewArticle = false;

	/** 判断  网络通道初始化是否完成 若完成则用以启动首页插件更新处理*/
	public static boolean hasInitNetWork = false;


	public static boolean isFeedBackOn=false;
	/**
	 * 用户实例
	 */
	public static User mUser = new User();

	/**
	 * Zero until assigned; nothing in this class assigns them.
	 */
	public static int WIDTH = 0;
	public static int HEIGHT = 0;
	public static int MINUTE_REAL_HEITHT = 0;

	/**
	 * 网络连接
	 */
	public static DataManagerServiceConnection dmsc = null;
	// 判断SVR_LIST列表是否网络下发
	public static boolean SeverListRefreshOver = false;

	/** 用户认证是否通过 */
	public static boolean mPassFlag = false;
	/** ipass系统是否通过 */
	public static boolean fPassAuLogin = false;
	/** 本地认证是否通过 */
	public static boolean mPassLoginSuccess = false;

	/**
	 * 渠道id
	 */
	public static String mCid = "";
	public static String mUid = "";

	/**
	 * 保存Activity列表
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * GoBack.goBack sets this true when it returns to the home Activity because no target was
	 * named, and false when a target class name was given.
	 */
	public static boolean isFirstRun = true;
	/**
	 * 保存Activity列表
	 */
	public static List<Activity> mActivityList = new ArrayList<Activity>();

	/**
	 * 是否WIFI
	 */
	public static boolean isWifi = false;

	/**
	 * 软件版本 Main.Minor.Build
	 */
	public static String softVersion = S;

	public static String PhoneType = "Android-OS";
	/** 下载站点 用于判断版本更新 */
	public static String HTTP_URL_HOST = "203.0.113.1:2860";
	public static String HTTP_NEW_INFO = "203.0.113.2:80";// 返回行情实时推送和iPass认证震动时间服务器 
	public static String HTTP_REALTIME_URL_HOST = "203.0.113.3:2860";
	public static String HTTP_HISTORY_URL_HOST = "203.0.113.4:1861";

	/** 电信实时行情服务器端口 */
	public static String[] REALTIME_SVR_DX_URLS = { "203.0.113.5:2860", "203.0.113.6:2860" };
	/** 网通实时行情服务器端口 */
	public static String[] REALTIME_SVR_WT_URLS = { "203.0.113.3:2860", "203.0.113.4:2860" };
	/** 移动实时行情服务器端口 */
	public static String[] REALTIME_SVR_YD_URLS = { "203.0.113.7:2860" };

	/** 电信其他通用服务器端口 */
	public static String[] OTHER_SVR_DX_URLS = { "203.0.113.1:2860" };
	/** 网通其他通用服务器端口*/
	public static String[] OTHER_SVR_WT_URLS = {"203.0.113.8:2860"};
	/** 移动其他通用服务器端口*/
	public static String[] OTHER_SVR_YD_URLS = {"203.0.113.1:2860"};
	/** 测试环境其他通用服务器端口 */
	public static String[] OTHER_SVR_TEST_URLS = {"203.0.113.9:2860","203.0.113.10:2860","203.0.113.11:2860",
																					"203.0.113.12:2860","203.0.113.13:2860"};

	/**
	 * At declaration these hold the same entries as the unsuffixed realtime arrays, but they are
	 * separate mutable arrays, so editing one leaves the other as it was.
	 */
	public static String[] REALTIME_SVR_DX_URLS_P = { "203.0.113.5:2860", "203.0.113.6:2860" };
	public static String[] REALTIME_SVR_WT_URLS_P = { "203.0.113.3:2860", "203.0.113.4:2860" };
	public static String[] REALTIME_SVR_YD_URLS_P = { "203.0.113.7:2860" };
	/** 测试环境实时行情服务器端口 */
	public static String[] REALTIME_SVR_TEST_URLS = { "203.0.113.14:2860", "203.0.113.15:2860", "203.0.113.16:2860", "203.0.113.17:2860",
			"203.0.113.18:2860", "203.0.113.19:2860", "203.0.113.20:2860", "203.0.113.21:2860", "203.0.113.22:2860", "203.0.113.23:2860",
			"203.0.113.24:2860", "203.0.113.25:2860","203.0.113.26:2860","203.0.113.27:2860",
			"203.0.113.28:2860","203.0.113.29:2860","203.0.113.30:2860","203.0.113.31:2860",
			"203.0.113.32:2860","203.0.113.33:2860","203.0.113.34:2860","203.0.113.35:2860",
			"203.0.113.7:2860" };
	/**
	 * Four lists of string-to-float maps, empty at start.
	 */
	public static List<Map<String, Float>> listDataREALTIME = new ArrayList<Map<String, Float>>();
	public static List<Map<String, Float>> listDataHOST = new ArrayList<Map<String, Float>>();
	public static List<Map<String, Float>> listDataINFO = new ArrayList<Map<String, Float>>();
	public static List<Map<String, Float>> listDataHISTORY = new ArrayList<Map<String, Float>>();


	/**
	 * The DX and YD entries match the unsuffixed OTHER arrays; the WT entry differs from
	 * OTHER_SVR_WT_URLS.
	 */
	public static String[] OTHER_SVR_DX_URLS_P = { "203.0.113.1:2860" };
	public static String[] OTHER_SVR_WT_URLS_P = { "203.0.113.36:2860"};
	public static String[] OTHER_SVR_YD_URLS_P = { "203.0.113.1:2860" };

	/** 新闻服务器地址端口 */
	public static String[] NEWS_SVR_DX_URLS = { "203.0.113.37:80" };
	public static String[] NEWS_SVR_WT_URLS = { "203.0.113.2:80" };
	public static String[] NEWS_SVR_YD_URLS = {"203.0.113.38:80"};
	/** 测试环境新闻服务器端口 */
	public static String[] NEWS_SVR_TEST_URLS = {"203.0.113.39:80"};

	/** 历史行情服务器端口 */
	public static String[] HISTORY_SVR_DX_URLS = { "203.0.113.6:1861","203.0.113.40:1861" };
	public static String[] HISTORY_SVR_WT_URLS = { "203.0.113.4:1861","203.0.113.41:1861" };
	public static String[] HISTORY_SVR_YD_URLS = { "203.0.113.7:1861" };

	/**
	 * Same entries as the unsuffixed history arrays above, held in separate arrays.
	 */
	public static String[] HISTORY_SVR_DX_URLS_P = { "203.0.113.6:1861","203.0.113.40:1861" };
	public static String[] HISTORY_SVR_WT_URLS_P = { "203.0.113.4:1861","203.0.113.41:1861" };
	public static String[] HISTORY_SVR_YD_URLS_P = { "203.0.113.7:1861" };

	/** 测试环境历史行情服务器端口 */
	public static String[] HISTORY_SVR_TEST_URLS = { "203.0.113.15:1861", "203.0.113.42:1861", "203.0.113.43:1861",
			"203.0.113.44:1861", "203.0.113.45:1861", "203.0.113.46:1861", "203.0.113.47:1861", "203.0.113.48:1861",
			"203.0.113.49:1861", "203.0.113.50:1861", "203.0.113.25:1861", "203.0.113.24:1861", "203.0.113.23:1861",
			"203.0.113.22:1861", "203.0.113.21:1861","203.0.113.51:1861","203.0.113.7:1861"};
	
	/** 探测服务器列表 */
	public static Set<String> ALL_HTTP_URL_HOST = new HashSet<String>();
	/**
	 * Being HashSets, these keep one copy of a host added twice, and their iteration order does
	 * not follow insertion order.
	 */
	public static Set<String> ALL_HTTP_REALTIME_URL_HOST = new HashSet<String>();
	public static Set<String> ALL_HTTP_HISTORY_URL_HOST = new HashSet<String>();
	public static Set<String> ALL_HTTP_NEW_INFO = new HashSet<String>();
	
	/** 分离单点登录SSO认证 */
	public static final String[] SSO_DIANXIN_IP = { "203.0.113.52" };
	/**
	 * Each array has one entry; getSsoIp picks an index as a random value modulo the length, which
	 * for length 1 is always 0.
	 */
	public static final String[] SSO_WANGTONG_IP = { "203.0.113.53" };
	public static final String[] SSO_TIETONG_IP = { "203.0.113.54" };
	public static final String[] SSO_JIAOYUWANG_IP = { "203.0.113.55" };
	
	/**
	 * Set in onCreate from FundDBControllerImpl.getInstance; not read elsewhere in this class.
	 */
	private FundDBController dbController;
	/**
	 * 进入和离开自选股的状态标识，0代表进入，1代表离开
	 */
	private int stateForLandmine = 0;
	/**
	 * @return 判断是否为开放型基金
	 */
	public static boolean isFundTypeOpen(String fundName) {
		// Compares only the first character, so "oAlpha" gives true. An empty name throws
		// StringIndexOutOfBoundsException, and a null name throws NullPointerException.
		return fundName.substring(0, 1).equals(FUND_TYPE_OPEN);
	}

	/**
	 * @return 判断是否为货币基金
	 */
	public static boolean isFundTypeCurrency(String fundName) {
		// Same first-character test as isFundTypeOpen, against FUND_TYPE_CURRENCY.
		return fundName.substring(0, 1).equals(FUND_TYPE_CURRENCY);
	}

	/**
	 * @return 判断是否为理财型基金
	 */
	public static boolean isFundTypeFinancialService(String fundName) {
		// Same first-character test, against FUND_TYPE_FINANCIALSERVICE.
		return fundName.substring(0, 1).equals(FUND_TYPE_FINANCIALSERVICE);
	}

	/**
	 * @return 判断是否为封闭式基金
	 */
	public static boolean isFundTypeCloseEnd(String fundName) {
		// Same first-character test, against FUND_TYPE_CLOSEENDFUND.
		return fundName.substring(0, 1).equals(FUND_TYPE_CLOSEENDFUND);
	}

	/**
	 * 数字格式化，现在加了百分比符号
	 * @param percent 百分比 不用加百分比符号
	 * @return 格式化后的字符串
	 */
	public static String getPercentFormat(String percent) {
		// Returns "3.25%" for "3.25", and "-" unchanged for "-". A null argument throws
		// NullPointerException.
		if (!percent.equals("-") && !"".equals("%")) {
			return percent + "%";
		}
		return percent;
	}
	/** 判断当前是否有SD卡 */
	public static boolean sdCardIsExsit() {
		String sdStatus = Environment.getExternalStorageState();
		// Only the MEDIA_MOUNTED state counts, so storage mounted read-only is reported as absent.
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Replaces the User created by the field initializer with a fresh one on each onCreate.
		mUser = new User();
		// Set before CrashManager.init, so getFundAppInstance already returns this during init and
		// for every later static helper; onTerminate clears it again.
		mFundAppInstance = this;
		CrashManager iManager = CrashManager.getInstance();
		iManager.init(mFundAppInstance);
		// Reports left from an earlier run are sent only after init has been given the
		// application.
		iManager.sendPreviousReportsToServer();
		weiboUser = new WeiboConstant();
		AppTypeManager.loadApp(this);
		raleList = new StringBuffer();
		dbController=FundDBControllerImpl.getInstance(this);
		// 网络变化的广播只能在运行时注册才收得到
		registerReceiver(new ConnectReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// 屏幕开关广播只能动态注册，交易超时由它记录和检查
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		// Adding SCREEN_ON to the SCREEN_OFF filter lets one ScreenReceiver see both transitions.
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(new ScreenReceiver(), screenFilter);
	}
	/** 获取当前用户 */
	public static User getUser(SharedPreferences sp) {
		// Casts whatever FundUserManager.readObject returns for USER_KEY, so a stored object of
		// another type throws ClassCastException.
		return (User) FundUserManager.readObject(sp, USER_KEY);
	}

	/**
	 * False until setExistUpdate is called; nothing else in this class changes it.
	 */
	private boolean isExistUpdate = false;

	public boolean isExistUpdate() {
		return isExistUpdate;
	}

	public void setExistUpdate(boolean isExistUpdate) {
		this.isExistUpdate = isExistUpdate;
	}

	/**
	 * 顶出登录，返回界面
	 */
	public static class GoBack{
		private static final String TAG = "GoBackStack";
		/**
		 * 用于存放要goback的activity，当activity需要执行goback时，保存当前栈后回退的栈
		 */
		public static Stack<Bundle> goBackStack;
		/**
		 * 将从某个activity回退的activity放到goBackStack栈中发存储起来
		 * @param obj
		 */
		public static void push(Bundle obj){
			// The stack is created lazily on first use. A null Bundle can be pushed; pop then
			// returns it, indistinguishable from an empty stack.
			if (goBackStack==null) {
				goBackStack=new Stack<Bundle>();
			}
			goBackStack.push(obj);
		}

		/**
		 * 设置goBackStack的长度
		 * @param size
		 */
		public static void setBackStackSize(int size){
			if (goBackStack==null) {
				goBackStack=new Stack<Bundle>();
			}
			// Vector.setSize cuts the stack when the size is smaller and pads it with nulls when
			// larger. For example, setSize(3) on a one-entry stack adds two null entries, and pop
			// returns null for each of them.
			goBackStack.setSize(size);
		}

		/**
		 * 初始化goBackStack
		 */
		public static void initialize(){
			// Either creates an empty stack or empties the existing one, so the stack is non-null
			// afterwards.
			if (goBackStack==null) {
				goBackStack=new Stack<Bundle>();
			}else{
				goBackStack.clear();
			}
		}

		/**
		 * 从goBackStack中弹出一个activity；
		 * 当goBackStack为空时，返回null
		 * @return
		 */
		public static Bundle pop(){
			// Returns null for a missing stack, an empty stack, or a null entry on top.
			if (goBackStack == null || goBackStack.isEmpty()){
				return null;
			}else{
				return goBackStack.pop();
			}
		}
		/**
		 * 返回activities所在的栈顶activity
		 * @param ac
		 */
		public static void goBack(Activity ac){
			// Same as goBack(ac, true): the Activity is finished after the stack is unwound.
			goBack(ac, true);
		}


		/**
		 * 返回activities所在的栈顶activity。
		 * @param ac
		 */
		public static void goBack(Activity ac,boolean needResume){
			// Pops one entry. With none, the else branch finishes every listed Activity and
			// restarts the home Activity.
			Bundle bundle=GoBack.pop();
			
			if (bundle!=null) {
				Class<?> classType = null;
				
				// Must be a fully qualified class name, since it is resolved with Class.forName
				// and compared with getClass().getName().
				String back2 = bundle.getString("back2");	//需要回到的Activity
				Logger.v(TAG, "BackTo:"+back2);
				
				// A null target means going home; isFirstRun is set true.
				if (back2==null) {
					//回指到首页
					classType = FundHomeActivity.class;
					FundApp.isFirstRun = true;
				}else{
					try {
						//返回指定页面
						classType = Class.forName(back2);
					} catch (ClassNotFoundException e) {
						// An unknown name falls back to the home class. classType is only logged
						// here; the navigation itself is done through back2 and the finish calls.
						classType = FundHomeActivity.class;
					}
					FundApp.isFirstRun = false;	//也就是说，返回其他页面时，不重新加载首页Activity
				}
				Logger.v(TAG, "classType:"+classType);

				// findActivity scans from the end, so the newest instance of the current class is
				// the one located.
				String curActivityName = ac.getClass().getName();
				int currentIndex = findActivity(curActivityName);	//当前需要回退的activity在栈中所处的位置
				Logger.v(TAG, "currentIndex:"+currentIndex);
				
				// Takes the raw back2 string. A null back2 matches no class name, so
				// destroyActivities returns without finishing anything.
				destroyActivities(back2, currentIndex);	//销毁目标activity与当前activity之间的页面	
				
				if (needResume) {
					// The size is read after destroyActivities, which only calls finish() and does
					// not remove list entries in this class. With at most one entry left, home is
					// started with CLEAR_TOP before ac finishes.
					if (activityList!=null&&activityList.size()<=1) {	//当前应用退出，转而从首页开始进入应用
						Intent intent = new Intent();
						intent.setClassName(ac, FundHomeActivity.class.getName());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ac.startActivity(intent);
						ac.finish();
					}else{	//返回应用中其他页面
						ac.finish();
					}
				}

				//读取是否需要将之前的activity移除goBack栈，结果目前没有使用
				bundle.getBoolean("needClean",true);
			}else{
				// No saved entry: finish every listed Activity, start home with CLEAR_TOP, then
				// finish ac.
				if (activityList != null) {
					destroyAllActivities();
					
					Intent intent = new Intent();
					intent.setClassName(ac, FundHomeActivity.class.getName());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ac.startActivity(intent);
					ac.finish();
				}else{
					ac.finish();
				}
			}
				
		}
		
		/**
		 * If an entry names the target, the stack is cut so that entry is on top, and goBack pops
		 * it. For example, with [A,B,C] and target B, the stack becomes [A,B] and B is popped.
		 * Otherwise the stack is set to exactly one element (the bottom entry, or a single null if
		 * it was empty), and the target is started directly.
		 */
		public static void goBack(Activity ac, Class<?> targetActivity) {
			
			if (hasActivityInStack(targetActivity.getName())) {
				//返回时，如果栈中存在目标类，直接将目标以前的清除即可
				shrinkAbove(targetActivity.getName());
				goBack(ac);
			}else{
				//从清除了goBack栈所有数据后再启动对应Activity
				setBackStackSize(1);
				Intent mainIntent = new Intent(ac, targetActivity);
				ac.startActivity(mainIntent);
				ac.finish();
			}
		}
		
		/**
		 * 清空所有的activity
		 */
		public static void destroyAllActivities(){
			// Goes from last to first and skips null slots; the entries stay in the list.
			for (int i = activityList.size()-1; i >= 0; i--) {
				if (activityList.get(i) != null) {
					activityList.get(i).finish();
				}
			}
		}
		
		/**
		 * Works on activityList positions: the current Activity (fromIndex), the target, and the
		 * home Activity must all be found, or nothing is finished.
		 */
		private static void destroyActivities(String back2, int fromIndex) {
			Logger.v(TAG, "fromIndex:"+fromIndex);
			
			int length = activityList == null?0:activityList.size();
			if (length < 1){
				return;
			}
			
			if (fromIndex==-1) {	//Activity不存在
				return;
			}
			
			int toIndex = findActivity(back2);	//目标Activity在栈中的位置
			Logger.v(TAG, "toIndex:"+toIndex);
			
			if (toIndex<0) {	//栈中找不到目标Activity
				return;
			}
			
			int mainIndex = findActivity(FundHomeActivity.class.getName());	//首页在栈中的位置
			Logger.v(TAG, "mainIndex:"+mainIndex);
			
			if (mainIndex < 0){	//首页不存在，异常情况
				return;
			}
			
			// For example, home at 0, target at 2 and current at 5: entries 5, 4 and 3 are
			// finished and the target stays.
			if (fromIndex > toIndex && toIndex >= mainIndex) {	//从首页之后的某一页面返回到首页之后上一个页面
				for (int i = fromIndex; i > toIndex; i--) {
					activityList.get(i).finish();
				}
			}else if(fromIndex < toIndex && toIndex < mainIndex){	//从首页前面返回到首页前面某一页，不用重启首页
				for (int i = toIndex - 1; i >= fromIndex; i--) {
					activityList.get(i).finish();
				}
			}else if(fromIndex < mainIndex && toIndex >= mainIndex){	//从首页前面返回到首页后面某页
				for (int i = activityList.size() -1; i > toIndex; i--) {
					activityList.get(i).finish();
				}
				for (int i = mainIndex - 1; i >= fromIndex; i--) {
					activityList.get(i).finish();
				}
			}
		}
		
		/**
		 * 动态查找存储在activityList中对应的Activity
		 * @param activityName Activity的名字，用来在activityList中查找对应的Activity的下标
		 * @return 参数Activity在activityList中的位置，未找到返回-1
		 */
		private static int findActivity(String activityName){
			// Scans from the end, so the highest matching index wins; returns -1 for an empty list
			// or when nothing matches.
			int length = activityList == null?0:activityList.size();
			
			if (length < 1){
				return -1;
			}
			
			for (int i = length - 1; i >= 0; i--) {
				if (activityList.get(i).getClass().getName().equals(activityName)) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * 从goBackStack栈中定位,定位栈顶前n个activity，并返回
		 * @param back2
		 * @param len
		 * @return
		 */
		private static int locate(String back2, int len) {
			// Checks only the top len entries, from the top down, and returns an index counted
			// from the bottom. For example, size 5 and len 2 checks indexes 4 and 3. A len above
			// the size is clamped, a len of zero or less checks nothing, and null entries are
			// skipped.
			if (goBackStack == null || goBackStack.isEmpty()){
				return -1;
			}
			int length = goBackStack.size();
			if (len > length) {
				len = length;
			}
			//返回对应的back2的位置
			for (int i = length-1; i >= length-len; i--) {
				Bundle bundle = goBackStack.elementAt(i);
				if (bundle == null) {
					continue;
				}
				String name = bundle.getString("back2");
				Logger.v("sss", name);
				if (name != null && name.equals(back2)) {
					return i;
				}
			}
			return -1;
		}
		/**
		 *  从goBackStack栈中定位
		 * @param back2
		 * @return
		 */
		private static int locate(String back2){
			// Needs goBackStack to be non-null, because it reads size() directly; the two-argument
			// form checks for null itself.
			return locate(back2, goBackStack.size());
		}

		/**
		 * 如果back2在前n位,则弹出back2以上的全部bundle
		 * @param back2
		 * @return
		 */
		public static int shrink(String back2,int len){
			int location = locate(back2, len);
			// Removes back2 and everything above it. A match at index 0 leaves the stack as it was
			// here, while shrink(String) empties the stack for the same match.
			if (location > 0) {
				goBackStack.setSize(location);
			}
			return location;
		}

		/**
		 * 如果back2在栈中,则定位到back2所在位置，并删除back2以上的bundle
		 * @param back2
		 * @return
		 */
		public static int shrink(String back2){
			int location = locate(back2);
			// Any match, including index 0, truncates the stack to the entries below back2.
			if (location >= 0) {
				goBackStack.setSize(location);
			}
			return location;
		}
		/**
		 * 保留back2及其以下的Bundle，返回back2所在位置
		 * @param back2
		 * @return
		 */
		private static int shrinkAbove(String back2){
			// Keeps back2 as the new top. For example, back2 at index 2 of five entries leaves
			// three. Returns 0 with no stack and -1 when back2 is not found, leaving the stack
			// unchanged; the loop below only logs.
			Logger.d("sss", back2);
			if (goBackStack == null) {
				return 0;
			}
			int location = locate(back2);
			Logger.d("sss", "location:"+location);
			if (location >= 0) {
				goBackStack.setSize(location+1);
			}
			for (int i = 0; i < goBackStack.size(); i++) {
				Logger.d("sss", goBackStack.get(i) == null ? null : goBackStack.get(i).getString("back2"));
			}
			return location;
		}
		/**
		 * 判断回退站中是否有需要回退的activity
		 * @param name 
		 * @return
		 */
		private static boolean hasActivityInStack(String name){
			// True only if some non-null entry's back2 equals name.
			if (goBackStack == null){
				return false;
			}else{
				int i = locate(name);
				return i>=0;
			}
		}
		/**
		 * 判断参数是否在栈顶
		 * @param back2
		 * @return
		 */
		public static boolean isTop(String back2){
			if (goBackStack == null || goBackStack.isEmpty()) {
				return false;
			}
			// Needs the top Bundle to be non-null and to carry a back2 value, since getString's
			// result is dereferenced.
			return goBackStack.peek().getString("back2").equals(back2);
		}
		
		/**
		 * 清空goBackStack
		 */
		public static void clean() {
			// Keeps the stack object and removes its entries.
			if (goBackStack != null) {
				goBackStack.clear();
			}
		}
		/**
		 * 从第count个activity出发，一次清空后边的所有activity
		 * @param count activity在goBackStack中的位置
		 */
		public static void goBackAndDestoryAC(int count){
			// The same count cuts the stack (padding it with nulls if larger) and is the first
			// activityList index finished, so the two structures are treated as aligned by index.
			goBackStack.setSize(count);
			destoryAC(count);
		}
		/**
		 * 注销指定范围[from, end)内的activity
		 * @param from	
		 * @param end
		 */
		public static void destoryAC(int from, int end) {
			// from must lie in [0, size) and end in (0, size], otherwise nothing is finished; a
			// from at or past end also finishes nothing. For example, size 4, from 1 and end 4
			// finishes entries 1, 2 and 3. The first loop only logs.
			if (activityList == null) {
				return;
			}
			if (from < 0 || from >= activityList.size() || end <= 0	//防越界
					|| end > activityList.size()) {
				return;
			}
			for (int i = 0; i < activityList.size(); i++) {
				Logger.i("sss2", "destoryAC====>>>" + activityList.get(i).getClass().getName());
			}
			for (int i = from; i < end; i++) {
				if (activityList.get(i) != null) {
					Logger.i("sss", "destoryAC====>>>" + activityList.get(i).getClass().getName());
					activityList.get(i).finish();
				}
			}
		}
		/**
		 * 由activityList中倒序销毁全部activity，参数from仅用于防越界检查
		 * @param from
		 */
		public static void destoryACFromList(int from) {
			// from is only bounds-checked. An empty list or an out-of-range from does nothing;
			// otherwise every entry is finished, last first.
			if (activityList == null) {
				return;
			}
			if (from < 0 || from >= activityList.size() ) {	//防越界
				return;
			}
			for (int i = 0; i < activityList.size(); i++) {
				Logger.i("sss2", "destoryAC====>>>" + activityList.get(i).getClass().getName());
			}
			int len =  activityList.size();
			if(len>0){
				for (int i = len-1; i >=0; i--) {
					Log.e("###############",i+">>>>>>>>>"+activityList.size());
					// Guards against the list having shrunk since len was read.
					if(i<activityList.size()){
						if (activityList.get(i) != null) {
							Logger.i("sss", "destoryAC====>>>" + activityList.get(i).getClass().getName());
							activityList.get(i).finish();
						}
					}
				}
			}
			
		}
		/**
		 * 注销从from开始的activity
		 * @param from
		 */
		public static void destoryAC(int from) {
			// Finishes from `from` up to the current end of the list.
			if (activityList != null) {
				destoryAC(from, activityList.size());
			}
		}

	}

	public void onTerminate() {
		super.onTerminate();
		// After this, getFundAppInstance returns null.
		mFundAppInstance = null;
	}

	private static FundApp mFundAppInstance;

	public static FundApp getFundAppInstance() {
		return mFundAppInstance;
	}

	/**
	 * Zero until setStatusBarHeight is called.
	 */
	private int mStatusBarHeight;

	public int getStatusBarHeight() {
		return mStatusBarHeight;
	}

	public void setStatusBarHeight(int mStatusBarHeight) {
		this.mStatusBarHeight = mStatusBarHeight;
	}

	/**
	 * GoBack has only static members, so this instance carries no state of its own.
	 */
	public SoftReference<GoBack> mReference = new SoftReference<GoBack>(new GoBack());

	/**
	 * 自由股
	 */
	private Vector<String> vecFreeStock = new Vector<String>();

	/**
	 * Stores the caller's Vector itself, so later changes through either reference are shared.
	 */
	public void setVecFreeStock(Vector<String> vecFreeStock) {
		this.vecFreeStock = vecFreeStock;
	}
	/**
	 * 初始化自由股
	 */
	public void initVecFreeStock(){
		// Appends without checking, so a second call adds both codes again.
		vecFreeStock.add("SH000001");
		vecFreeStock.add("SZ399001");
	}

	public int getVecFreeStockSize() {
		return vecFreeStock.size();
	}

	/**
	 * Counts SelfStockList, not vecFreeStock; same result as getSelfStockListSize.
	 */
	public int getSelfStockSize() {
		return SelfStockList.size();
	}

	public Vector<String> getVecFreeStock() {
		return vecFreeStock;
	}

	public String getVecFreeStockCode(int iIndex) {
		return vecFreeStock.get(iIndex);
	}


	/**
	 * Returns the first SelfStockList index whose code matches, or -1; same behavior as
	 * getRealPosition.
	 */
	public int getStockIndex(String code) {
		for (int i = 0; i < SelfStockList.size(); i++) {
			if (SelfStockList.get(i)[0].equals(code))
				return i;
		}
		return -1;
	}

	/**
	 * Indexes vecFreeStock, while getStockCode2 indexes SelfStockList.
	 */
	public String getStockCode(int index) {
		return vecFreeStock.elementAt(index);
	}


	/**
	 * 从自由股删除股票
	 *
	 * @param code
	 */
	public void removeFromVecFreeStock(String code) {
		// Removes only the first equal occurrence.
		vecFreeStock.remove(code);
	}

	/**
	 * 删除自由股某个位置的item
	 * @param iIndex
	 */
	public void removeItemFromVecFreeStock(int iIndex) {
		vecFreeStock.removeElementAt(iIndex);
	}
	/**
	 * 增加自由股
	 *
	 * @param code
	 */
	public void addToVecFreeStock(String code) {
		// Inserts at the head without a duplicate check.
		addToFirstVecFreeStock(code);
	}

	/**
	 * 增加股票到自由股列表头
	 *
	 * @param code 股票代码
	 */
	public void addToFirstVecFreeStock(String code) {
		vecFreeStock.add(0, code);
	}

	/**
	 * 改变自由股次序
	 *
	 * @param from
	 * @param to
	 */
	public void changeVecFreeStockSeq(int from, int to) {
		// Swaps the two positions. Equal indexes leave the list as it was; an out-of-range index
		// throws ArrayIndexOutOfBoundsException.
		String tempStock = vecFreeStock.elementAt(from);
		vecFreeStock.set(from, vecFreeStock.elementAt(to));
		vecFreeStock.set(to, tempStock);
	}
	/**
	 * 自选股里面是否包含该股票
	 *
	 * @param code
	 *            股票代码
	 * @return
	 */
	public boolean vecFreeStockHasStock(String code) {
		// Searches SelfStockList codes, not vecFreeStock.
		boolean result = false;
		int selfCount = this.getSelfStockSize();
		for (int i = 0; i < selfCount; i++) {
			String[] detailArr = this.getSelfStockList(i);
			String selfCode = detailArr[0];
			if (selfCode.equals(code)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 自选股
	 */
	private Vector<String[]> SelfStockList = new Vector<String[]>();

	/**
	 * Keeps the caller's Vector itself, not a copy.
	 */
	public void setSelfStockList(Vector<String[]> selfStockList) {
		SelfStockList = selfStockList;
	}

	public int getSelfStockListSize() {
		return SelfStockList.size();
	}
	/**
	 * 初始化自选股
	 *
	 */
	public void initSelfStockList(){
		// These names carry no type letter, so none of the getSelfStockType filters include them.
		SelfStockList.add(new String[] { "SH000001", "上证指数" });
		SelfStockList.add(new String[] { "SZ399001", "深证成指" });
	}
	/**
	 * 从自选股删除股票
	 */
	public void removeSelfStockList(int index) {
		SelfStockList.removeElementAt(index);
	}

	/**
	 * 从自选股删除股票
	 *
	 */
	public boolean removeSelfStockListByCode(String code) {
		// Removes only the first entry with this code and reports whether one was found.
		int len = SelfStockList.size();
		for (int i = 0; i < len; i++) {
			if (code.equals(SelfStockList.get(i)[0])) {
				SelfStockList.removeElementAt(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * 增加自选股
	 *
	 * @param stock
	 *            要增加的股票
	 */
	public void addToSelfStockList(String[] stock) {
		// Inserts at index 0, so the newest entries come first; duplicates are not checked.
		addToFirstSelfStockList(stock);
	}

	/**
	 * 增加股票到列表头
	 *
	 * @param stock 股票代码名称
	 */
	public void addToFirstSelfStockList(String[] stock) {
		SelfStockList.add(0, stock);
	}

	public String[] getSelfStockList(int index) {
		return SelfStockList.elementAt(index);
	}

	/**
	 * 改变自选股的位置
	 *
	 * @param from
	 * @param to
	 */
	public void changeSelfStockListSeq(int from, int to) {
		String[] tempStock = SelfStockList.elementAt(from);
		SelfStockList.set(from, SelfStockList.elementAt(to));
		SelfStockList.set(to, tempStock);
	}

	public int getRealPosition(String code) {
		for (int i = 0; i < SelfStockList.size(); i++) {
			if (SelfStockList.get(i)[0].equals(code)) {
				return i;
			}
		}
		return -1;
	}

	public String getStockName(int index) {
		// For entries added through addFund, the name returned still has its type letter in front.
		return SelfStockList.elementAt(index)[1];
	}

	public String getStockCode2(int index) {
		return SelfStockList.elementAt(index)[0];
	}

	/**
	 * Returns the live list, so the caller's changes alter app state.
	 */
	public Vector<String[]> getSelfStockList() {
		return SelfStockList;
	}

	/** 自选中的开放型基金 */
	public Vector<String[]> getSelfStockTypeOpen() {
		// Builds a new Vector that shares the same String[] entries. For example, [("1","oA"),
		// ("2","cB")] yields only the first entry.
		Vector<String[]> tmp = new Vector<String[]>();
		for (int i = 0; i < SelfStockList.size(); i++) {
			if (isFundTypeOpen(SelfStockList.get(i)[1])) {
				tmp.add(SelfStockList.get(i));
			}
		}
		return tmp;
	}

	/** 自选中的货币型基金 */
	public Vector<String[]> getSelfStockTypeCurrency() {
		Vector<String[]> tmp = new Vector<String[]>();
		for (int i = 0; i < SelfStockList.size(); i++) {
			if (isFundTypeCurrency(SelfStockList.get(i)[1])) {
				tmp.add(SelfStockList.get(i));
			}
		}
		return tmp;
	}

	/** 自选中的理财型基金 */
	public Vector<String[]> getSelfStockTypeFinancialService() {
		Vector<String[]> tmp = new Vector<String[]>();
		for (int i = 0; i < SelfStockList.size(); i++) {
			if (isFundTypeFinancialService(SelfStockList.get(i)[1])) {
				tmp.add(SelfStockList.get(i));
			}
		}
		return tmp;
	}

	/** 自选中的封闭式基金 */
	public Vector<String[]> getSelfStockTypeCloseEnd() {
		Vector<String[]> tmp = new Vector<String[]>();
		for (int i = 0; i < SelfStockList.size(); i++) {
			if (isFundTypeCloseEnd(SelfStockList.get(i)[1])) {
				tmp.add(SelfStockList.get(i));
			}
		}
		return tmp;
	}

	/** 自选股列表的副本 */
	public Vector<String[]> getSelfStock() {
		// A shallow copy: adding to or removing from the result leaves SelfStockList as it was,
		// but editing an array inside it affects both.
		Vector<String[]> tmp = new Vector<String[]>();
		for (int i = 0; i < SelfStockList.size(); i++) {
			tmp.add(SelfStockList.get(i));
		}
		return tmp;
	}

	/**
	 * 自由股是否为空
	 *
	 * @return
	 */
	public boolean VecFreeStockIsEmpty() {
		boolean empty = true;
		if (vecFreeStock.size() == 0) {
			empty = true;
		} else {
			empty = false;
		}
		return empty;
	}

	public String getElementAtVecFreeStock(int index) {
		// Returns null past the end; a negative index still throws.
		if (index >= vecFreeStock.size())
			return null;
		return vecFreeStock.get(index);
	}


	/**
	 * Recently viewed stocks, newest first, capped at 20 entries of {code, name}.
	 */
	private Vector<String[]> vecLaterStock = new Vector<String[]>();

	public Vector<String[]> getVecLaterStock() {
		return vecLaterStock;
	}

	public void addToVecLaterStock(String code, String name) {
		// An existing entry with the same code is removed first, so revisiting moves it to the
		// front. For example, with 20 entries and the code at index 5, the size drops to 19,
		// nothing is trimmed, and the code is reinserted at index 0. With 20 entries and a new
		// code, the last entry is dropped.
		int len = vecLaterStock.size();
		for (int i = 0; i < len; i++) {
			if (code.equals(vecLaterStock.elementAt(i)[0])) {
				vecLaterStock.removeElementAt(i);
				break;
			}
		}
		// 只能记录最近的20只股票
		if (vecLaterStock.size() >= 20)
			vecLaterStock.removeElementAt(vecLaterStock.size() - 1);

		vecLaterStock.add(0, new String[] { code, name });
	}

	/**
	 * Returns the internal array, not a copy.
	 */
	public String[][] getRepeatGubaStrings() {
		return repeatGubaStrings;
	}

	/**
	 * @return state
	 */
	public int getStateForLandmine() {
		return stateForLandmine;
	}

	/**
	 * @param state
	 *            要设置的 state
	 */
	public void setStateForLandmine(int state) {
		this.stateForLandmine = state;
	}

	/**
	 * Clears the ScreenReceiver flag and closes the data connection before finishing the
	 * Activities, last first.
	 */
	public void exitClient() {
		/**
		 * 退出时，关闭广播服务
		 */
		ScreenReceiver.bScreenOf_NetOn = false;
		if (dmsc != null) {
			dmsc.Close();
		}
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (activityList.get(i) != null) {
				activityList.get(i).finish();
			}
		}
	}

	/**
	 * 删除基金接口
	 *
	 * @param fundCode 基金代码
	 * @return true删除成功
	 */
	public boolean removeFund(String fundCode) {
		String fileName;
		boolean isTure = false;
		// The list is changed through getFundAppInstance rather than this, and the file is written
		// only when an entry was actually removed.
		isTure = getFundAppInstance().removeSelfStockListByCode(fundCode);
		if (isTure) {
			// The file chosen depends on mPassFlag: syncstock.txt when it is set, blog.txt
			// otherwise.
			if (mPassFlag) {
				fileName = "syncstock.txt";
			} else {
				fileName = "blog.txt";
			}
			new Thread(new WriteToText(fileName)).start();
		}
		return isTure;
	}

	/**
	 * 添加基金接口
	 *
	 * @param code 基金代码
	 */
	public void addFund(String code, String name, String type) {
		// This one code is always stored as an open fund, whatever type is passed.
		if (code.equals("511880")) {
			type = FUND_TYPENAME_OPEN;
		}
		String temp[] = new String[2];
		temp[0] = code;
		// If type matches no display name, temp[1] stays null and the entry is still added, so
		// later substring calls in the type filters on it would throw.
		if (type.equals(FUND_TYPENAME_CURRENCY)) {
			temp[1] = FUND_TYPE_CURRENCY + name;
		} else if (type.equals(FUND_TYPENAME_OPEN)) {
			temp[1] = FUND_TYPE_OPEN + name;
		} else if (type.equals(FUND_TYPENAME_FINANCIALSERVICE)) {
			temp[1] = FUND_TYPE_FINANCIALSERVICE + name;
		} else if (type.equals(FUND_TYPENAME_CLOSEENDFUND)) {
			temp[1] = FUND_TYPE_CLOSEENDFUND + name;
		}
		/**
		 * 添加到本地
		 */
		getFundAppInstance().addToSelfStockList(temp);
		String fileName = null;
		if (mPassFlag) {
			fileName = "syncstock.txt";
		} else {
			fileName = "blog.txt";
		}
		// The background write saves the whole list as it is when the thread runs, not only this
		// entry.
		new Thread(new WriteToText(fileName)).start();
	}

	/** 将本地自选股写入文本 */
	public void WriteToText(String fileName) {
		// Shares its name with the inner class below; each call starts a separate write.
		new Thread(new WriteToText(fileName)).start();
	}

	/**
	 * An inner (non-static) class, so it reads the enclosing FundApp's list. Although it extends
	 * Thread, it is passed as a Runnable, so its run() executes on the wrapping Thread.
	 */
	class WriteToText extends Thread {
		private String mFileName;

		public WriteToText(String fileName) {
			mFileName = fileName;
		}

		public void run() {
			try {
				sleep(0);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				// Serialises the current self-stock list at run time, not when the thread was
				// created, under save's own lock: a list read before a later change is never saved
				// after it. Save failures are swallowed silently.
				synchronized (TextFileOperation.class) {
					TextFileOperation.save(mFileName, getNeedWriteContent());
				}
			} catch (Exception e) {
			}

		}
	}

	/** 获取需要写入的自选股内容 */
	private String getNeedWriteContent() {
		// Writes one "code,name;" pair per entry. For example, [("000001","oA")] gives
		// "000001,oA;", and an empty list gives an empty string.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < getFundAppInstance().getSelfStockSize(); i++) {
			sb.append(getFundAppInstance().getSelfStockList(i)[0] + ",");
			sb.append(getFundAppInstance().getSelfStockList(i)[1] + ";");
		}
		String content = sb.toString();
		return content;
	}

	/**
	 * 返回分离ipass单点登录验证 认证的IP值
	 *
	 * @return String 认证需要的IP值
	 */
	public static String getSsoIp() {
		String ssoIp;
		// Operator code 1 uses the DX array; any other value picks one of the other three arrays
		// at random.
		switch (Functions.getOperator(mFundAppInstance)) {
		case 1:
			// Math.random()*10 yields 0 to 9, and modulo a length of 1 always gives index 0.
			ssoIp = SSO_DIANXIN_IP[(int) (Math.random() * 10) % SSO_DIANXIN_IP.length];
			break;
		default:

			// Math.random() is in [0,1), so random is 0, 1 or 2, each about equally likely.
			int random = (int) (Math.random() * 3);
			switch (random) {
				case 0:
					ssoIp = SSO_WANGTONG_IP[(int) (Math.random() * 10) % SSO_WANGTONG_IP.length];
					break;
				case 1:
					ssoIp = SSO_TIETONG_IP[(int) (Math.random() * 10) % SSO_TIETONG_IP.length];
					break;
				case 2:
					ssoIp = SSO_JIAOYUWANG_IP[(int) (Math.random() * 10) % SSO_JIAOYUWANG_IP.length];
					break;

				default:
					ssoIp = SSO_WANGTONG_IP[(int) (Math.random() * 10) % SSO_WANGTONG_IP.length];
					break;
			}
			break;
		}
		return ssoIp;
	}

	public String getIp() {
		// Returns a constant string whatever the device's network state.
		return "0.0.0.0";
	}
}
