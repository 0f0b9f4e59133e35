/*
 * Gathers shared constants in one interface: server host strings, numeric request type codes,
 * trade operation codes, broadcast and intent action strings, screen type ids, report URLs, and
 * three lists that group request or quote types. As interface fields, all are implicitly public
 * static final, and the primitive and String ones are compile-time constants copied into the
 * classes that read them, so changing a value means recompiling those classes too. The three lists
 * are the only fields that are not compile-time constants; they are built when the interface is
 * initialized.
 */
package app.program;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 常量集合
 */
public interface GameConst {

	/**
	 * Holds only host and port, with no scheme or path.
	 */
	String HTTP_URL_HOST = "203.0.113.152:2860";

	// server地址
	String HTTP_NEW_INFO = "203.0.113.7:1870";

	// 初始化数据
	int COMM_INIT_DATA = 1000;

	// 请求类型
	int COMM_BASE_DATA = 2200;
	/**
	 * The request codes are not declared in numeric order and do not form a contiguous range, so
	 * each one must be referenced by name rather than computed from a neighbour.
	 */
	int COMM_BK_DETAIL = 2114;
	int COMM_BOTTOM_SCROLL = 2208;
	int COMM_BUYANDSALE_DATA = 2204;
	int COMM_BUYANDSALE_LEVE2_DATA = 2304;
	int COMM_FEEDBACK = 2111;
	int COMM_GLOBAL_STOCK_TIME = 2118;
	int COMM_GZQH_DETAIL = 3205;
	int COMM_GZQH_DETAIL_NEW = 5033;
	int COMM_GZQH_INFO_DATA = 3204;
	int COMM_GZQH_LIST = 2102;
	int COMM_INDEXCONTRIBUTION_DATA = 2002;
	int COMM_INFO_BIGCONTRAT_DATA = 2804;
	int COMM_INFO_DETAIL_DATA = 2710;
	int COMM_INFO_F10_DATA = 2600;
	int COMM_INFO_FUNDFLOW_DATA = 2801;
	int COMM_INFO_LIST = 2700;
	int COMM_INFO_MATRIX_DATA = 2802;
	int COMM_INFO_NEXT_LIST = 2701;
	int COMM_INFO_USER_INFO = 2906;
	int COMM_INFO_USER_KICK = 2908;
	int COMM_INFO_USER_REVISE_PASSWORD = 2910;
	int COMM_KLINE_DATA = 2202;
	int COMM_KLINE_DDX = 5014;
	int COMM_KLINE_DDY = 5015;
	int COMM_KLINE_DDZ = 5016;
	/**
	 * The five history K-line codes, 6000 to 6004, are exactly the members of HISTORY_SERVER_TYPES
	 * below.
	 */
	int COMM_KLINE_HISTORY_DATA = 6004;
	int COMM_KLINE_HISTORY_DDX = 6001;
	int COMM_KLINE_HISTORY_DDY = 6002;
	int COMM_KLINE_HISTORY_DDZ = 6003;
	int COMM_KLINE_HISTORY_ZJQS = 6000;
	int COMM_KLINE_ZJQS = 5017;
	int COMM_MACH_LIST = 2000;
	int COMM_MACH_LISTEX = 2001;
	int COMM_MINUTE_DATA = 2117;
	int COMM_MINUTE_DEAL = 2108;
	int COMM_MIN_NEWDATA = 2110;
	int COMM_MONEYFLOW_DETAIL = 2106;
	int COMM_MONEYFLOW_DETAIL_NEW = 5002;
	int COMM_MONEYFLOW_RANK = 2105;
	int COMM_MONEYFLOW_RANK_NEW = 5001;
	int COMM_MONEYFLOW_STOCK_DETAIL = 2109;
	int COMM_MONEYFLOW_STOCK_DETAIL_NEW = 5004;
	int COMM_MY_STOCK_INFO_LANDMINE = 2901;
	int COMM_ORDER_STATISTICS = 2107;
	int COMM_PRICECOUNT_DATA = 2203;
	int COMM_QUOTATION_LIST = 2113;
	int COMM_QUOTATION_LIST_NEW = 5011;
	int COMM_SERVER_TIME = 2116;
	int COMM_TRADE_ASSETS_QUERY = 8101;
	int COMM_TRADE_BASE_DATA = 5009;
	int COMM_TRADE_BROKER_LIST = 8020;
	int COMM_TRADE_HISTORY = 8114;
	int COMM_TRADE_KEY = 8010;
	int COMM_TRADE_LOGIN = 8100;
	int COMM_TRADE_NEW_STOCK_CHECK = 8103;
	int COMM_TRADE_PUBLIC = 8000;
	int COMM_TRADE_STOCK_DETAIL = 8102;
	int COMM_TRADE_YYBM_LIST = 8021;
	int COMM_UPANDDOWN_DATA = 2206;
	int COMM_UPDATE_STOCK_TABLE = 2500;
	int COMM_UPDATE_STOCK_TABLE_NEW = 5506;

	// 交易相关
	short TRADE_VALIDATE_CODE = 0;// 交易验证码

	short TRADE_SETUP_CONNECTION = 1;// 交易建立连接

	// 报文号
	short MSG_ID_SSO_STEP1 = 33;

	/**
	 * The two sign-on step message ids are consecutive, 33 then 34.
	 */
	short MSG_ID_SSO_STEP2 = 34;

	String SYNC_LOGIN_KEY = "eastmoney_sync_login";

	String LOGIN_COOKIE_KEY = "hexieshehui";

	// 交易闭合号
	short TRADE_LOGIN100 = 100;// 限检_备

	short TRADE_LOGIN110 = 110;// 替_备

	short TRADE_MODIFY_PASSWORD = 101;// 修改交易密码

	short TRADE_SYNC_PASSWORD = 111;// 是否同步密码

	short TRADE_BUY_AND_SELL = 201;// 买卖交易

	short TRADE_ORDER_CANCEL = 202;// 委托撤单

	short TRADE_MAX_COUNT = 203;// 最大可买可卖

	short TRADE_HOLDER_ACCOUNT = 301;// 股东帐号

	short TRADE_MONEY_COUNT = 302;// 资金余额

	short TRADE_HOLD_DETAIL = 303;// 持仓明细

	short TRADE_TODAY_DETAIL = 304;// 当日轧差

	short TRADE_TODAY_CANCELABLE = 305;// 当日可撤单

	short TRADE_TODAY_CHECKED = 306;// 当日成交

	short TRADE_HISTORY_DETAIL = 307;// 历史明细

	short TRADE_HISTORY_CHECKED = 308;// 历史成交

	short TRADE_HISTORY_MONEY = 309;// 历史资金流水

	short TRADE_NEW_STOCK = 310;// 新股申购

	short TRADE_BANK_INFO = 401;// 银行账户信息

	short TRADE_BANK_TRANSFER = 402;// 证券转银行

	short TRADE_TRANSFER_DETAIL = 403;// 银证转账流水

	short TRADE_BANK_MONEY = 404;// 银行资金

	/**
	 * This code, 504, falls inside the 501 to 506 range used by the fund order codes below.
	 */
	short TRADE_BONUS_METHOD = 504;// 基金分红方式

	// 基金
	short TRADE_FUND_ACCOUNT = 607;// 基金账号查询

	/**
	 * Fund query codes use 601 to 609 and fund order codes use 501 to 506; the declaration order
	 * differs from the numeric order.
	 */
	short TRADE_FUND_HOLD = 601;// 基金持有

	short TRADE_FUND_TODAY = 602;// 基金当日

	short TRADE_FUND_CANCELABLE = 603;// 基金当日可撤

	short TRADE_FUND_CHECKED = 606;// 基金历史成交

	short TRADE_FUND_HISTORY = 605;// 基金历史委托

	short TRADE_FUND_COMPANY = 608;// 基金公司列表

	short TRADE_FUND_INFO = 609;// 基金详情

	short TRADE_FUND_SUBSCRIBE = 501;// 基金认购

	short TRADE_FUND_BUY = 502;// 基金申购

	short TRADE_FUND_REDEEM = 503;// 基金赎回

	short TRADE_FUND_SWITCH = 505;// 基金转换

	short TRADE_FUND_CANCEL = 506;// 基金撤单

	short TRADE_DEPARTMENT_LIST = 802;// 营业部列表

	// 交易广播key

	String BROADCAST_POP_IMM = "com.elveza.android.berlin.broadcast.PopUpImm";

	/**
	 * Android matches broadcast actions by exact string, so senders and receivers only meet if
	 * both use the same constant.
	 */
	String BROADCAST_LOGIN_VERIFY = "com.elveza.android.berlin.broadcast.Login";

	// 界面类型常量

	int SCREEN_BIGCONTRAT = 5300;

	int SCREEN_FEEDBACK = 2111;

	int SCREEN_GZQH = 2102;

	int SCREEN_GZQH_DETAIL = 2104;

	int SCREEN_GZQH_INFO = 2103;

	int SCREEN_HS300_LIST = 1123;

	int SCREEN_LANDMINE = 1234;

	int SCREEN_MINUTE_DEAL = 2108;

	int SCREEN_MONEYFLOW = 2105;

	int SCREEN_QUOTATION_LIST = 1124;

	String SECURITY_DOWNLOAD_URL = "http://download.example/sj/android/Security.zip";

	/**
	 * Despite the lowercase name this is an implicit constant: it is always 1 and cannot be
	 * reassigned at runtime.
	 */
	int ipSelected = 1;

	/**
	 * Copying Arrays.asList into an ArrayList gives a resizable, modifiable list; final fixes only
	 * the reference, so the contents, and any contains() result, can change at runtime. Several
	 * entries are bare numeric literals with no named constant above.
	 */
	List<Integer> REALTIME_SERVER_TYPES = new ArrayList<Integer>(Arrays.asList
			(COMM_BASE_DATA, COMM_INDEXCONTRIBUTION_DATA, 2104, COMM_MONEYFLOW_RANK_NEW,
					COMM_MONEYFLOW_DETAIL_NEW, COMM_MINUTE_DEAL, COMM_MONEYFLOW_STOCK_DETAIL, COMM_MIN_NEWDATA,
					COMM_QUOTATION_LIST, COMM_BK_DETAIL, COMM_SERVER_TIME, COMM_MINUTE_DATA,
					4223, 4114, COMM_PRICECOUNT_DATA, 4203,
					4117, COMM_BUYANDSALE_DATA, 2205, COMM_UPANDDOWN_DATA,
					2207, 3206, 4113, 4116, 4118,
					4119, 4220, COMM_KLINE_DATA,
					COMM_MONEYFLOW_STOCK_DETAIL_NEW, COMM_TRADE_BASE_DATA, COMM_QUOTATION_LIST_NEW));

	/**
	 * None of these five codes appears in REALTIME_SERVER_TYPES, so a code belongs to at most one
	 * of the two lists.
	 */
	List<Integer> HISTORY_SERVER_TYPES = new ArrayList<Integer>(Arrays.asList
			(COMM_KLINE_HISTORY_ZJQS, COMM_KLINE_HISTORY_DDX, COMM_KLINE_HISTORY_DDY, COMM_KLINE_HISTORY_DDZ,
					COMM_KLINE_HISTORY_DATA));

	// 仍由旧server处理的行情类型
	List<Integer> QUATION_TYPE_TO_OLD_SERVER = new ArrayList<Integer>(Arrays.asList
			(30, 31, 32, 33, 34, 35, 36, 37,
					38, 102, 103, 104, 107, 108));

	// ======= app商城相关接口 ==========
	// 推荐应用
	String FLIPPER_ADV = "http://popup.example/mobile_toolbar.txt";

	String OPEN_AD_URL = "http://popup.example/106_cellphone.png";

	// 进入C2-1 App分时 Action
	String ACTION_ENTER_MINUTE = "com.elveza.android.berlin.action.LAUNCH_MINUTE_ACTIVITY";

	// 进入C1主界面Action
	String ACTION_ENTER_MAIN = "com.elveza.android.berlin.action.ENTER_APP";

	// 隐藏Action
	String ACTION_WIDGET_SWITCH = "com.elveza.android.berlin.action.widget_switch";

	/**
	 * Like the other action strings, this matches only when the exact same text is used on both
	 * sides.
	 */
	String ACTION_LOGIN_SUCCESS = "com.elveza.android.berlin.action.LOGIN_SUCCESS";

	// 问题反馈接口
	String FEED_BACK_ACTION = "http://stats.example/report/android_action?d=";

	/**
	 * Like the action report URL above, each report URL ends in an empty d query parameter, so a
	 * value is appended directly after the equals sign.
	 */
	String FEED_BACK_ERROR = "http://stats.example/report/android_err?d=";

	String FEED_BACK_ENVIROMENT = "http://stats.example/report/android_env?d=";

	String FEED_BACK_WIDGET = "http://stats.example/report/android_widget?d=";

	String FEED_BACK_UNINSTALL = "http://stats.example/report/android_uninstall?d=";

}
