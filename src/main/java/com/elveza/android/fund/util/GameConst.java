/*
 * Shared constants for the app, all held as interface fields: broadcast and intent action strings,
 * server host:port addresses and address pools, report URL prefixes, on-device file paths, and
 * numeric request codes grouped into quote (COMM_), screen (SCREEN_) and trade (TRADE_) sets. Code
 * elsewhere compares incoming request types against these values, and three lists at the end sort
 * request types into realtime-server, history-server and old-detail-package groups. Several
 * SCREEN_ codes reuse the value of a COMM_ code, so the two sets are not disjoint.
 */
package com.elveza.android.fund.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every field of an interface is implicitly public, static and final, so the extra static final
 * and public modifiers below change nothing, and an implementing class can use these names without
 * a qualifier.
 */
public interface GameConst {

    /**
     * Intent filters match broadcast and action strings by exact text, so editing one of these
     * values breaks any sender or receiver that still uses the old string.
     */
    String BROADCAST_POP_IMM = "com.elveza.android.berlin.broadcast.PopUpImm";
    String BROADCAST_LOGIN_VERIFY = "com.elveza.android.berlin.broadcast.Login";

    String ACTION_ENTER_MAIN = "com.elveza.android.berlin.action.ENTER_APP";

    String ACTION_LOGIN_SUCCESS = "com.elveza.android.berlin.action.LOGIN_SUCCESS";
    String ACTION_ENTER_MINUTE = "com.elveza.android.berlin.action.LAUNCH_MINUTE_ACTIVITY";

    String SYNC_LOGIN_KEY = "eastmoney_sync_login";
    String ACTION_WIDGET_SWITCH = "com.elveza.android.berlin.action.widget_switch";

    /**
     * Despite the lowercase name this is a compile-time constant of 1, so no code can change it at
     * runtime.
     */
    int ipSelected = 1;

    static final String HTTP_URL_HOST = "203.0.113.1:2860";// 网络地址
    /**
     * The CMWAP form puts a gateway host:port, then a slash, in front of the same host:port as
     * HTTP_URL_HOST, so changing that host means changing this string as well.
     */
    static final String HTTP_CMWAP_URL = "10.0.0.172:80/203.0.113.1:2860";
    static final String HTTP_PROXY = "203.0.113.1:2860";

    /**
     * Same gateway-prefix form as HTTP_CMWAP_URL, here wrapping the HTTP_TRADE_HOST address, which
     * must be kept in step with it.
     */
    static final String HTTP_CMWAP_TRADE = "10.0.0.172:80/203.0.113.2:7777";
    public static final String HTTP_TRADE_HOST = "203.0.113.2:7777";// 网络地址
    public static final String HTTP_NEW_INFO = "203.0.113.3:1870";// 网络地址
    /**
     * 电信ip
     */
    static final String[] HTTP_URL_DX = {"203.0.113.4:2860", "203.0.113.5:2860"};
    /**
     * 网通ip
     */
    static final String[] HTTP_URL_WT = {"203.0.113.6:2860", "203.0.113.7:2860"};

    /**
     * 电信/网通ip
     */
    static final String[] HTTP_URL_RAN = {"203.0.113.4:2860", "203.0.113.5:2860", "203.0.113.6:2860",
        "203.0.113.7:2860"};

    /**
     * 地雷图电信ip
     */
    static final String[] HTTP_LandMine_URL_DX = {"203.0.113.8", "203.0.113.9"};
    /**
     * 地雷图网通ip
     */
    static final String[] HTTP_LandMine_URL_WT = {"203.0.113.10", "203.0.113.11"};


    /**
     * Holds the four addresses of HTTP_LandMine_URL_DX followed by those of HTTP_LandMine_URL_WT,
     * with the last two in reverse order; unlike the 2860-port pools above, these entries carry no
     * port.
     */
    static final String[] HTTP_URL_LandMine_RAN = {"203.0.113.8", "203.0.113.9", "203.0.113.11",
        "203.0.113.10"};

    /**
     * The remote image URL and the local path end in the same file name, so the downloaded picture
     * keeps its name on the device; OPEN_AD_STATUS_URL is a separate text file in the same
     * directory.
     */
    static final String OPEN_AD_URL = "http://popup.example/106_cellphone.png";
    static final String OPEN_AD_LOCAL_URI = "/data/data/com.elveza.android.berlin/106_cellphone.png";
    static final String OPEN_AD_STATUS_URL = "/data/data/com.elveza.android.berlin/openimg_lastupdate.txt";

    static final String FLIPPER_ADV = "http://popup.example/mobile_toolbar.txt";
    static final String SECURITY_DOWNLOAD_URL = "http://download.example/sj/android/Security.zip";
    /**
     * A directory path ending in a slash, so a file name can be appended to it directly.
     */
    static final String SECURITY_URI = "/data/data/com.elveza.android.berlin/";
    static final String SECURITY_UPDATE_URI = "/data/data/com.elveza.android.berlin/security_update.txt";
    static final String SELF_STOCK_LIST = "/data/data/com.elveza.android.berlin/files/blog.xml";
    static final String LOGIN_COOKIE = "/data/data/com.elveza.android.berlin/login_cookie.txt";
    static final String LOGIN_COOKIE_KEY = "login_cookie_key_placeholder";
    static final String GUBA_HOT_CHANNEL = "/data/data/com.elveza.android.berlin/guba_hot_channel.txt";

    /**
     * Each report URL ends in "d=", so a caller appends the payload as the value of that query
     * parameter.
     */
    static final String FEED_BACK_ENVIROMENT = "http://stat.example/report/android_env?d=";
    static final String FEED_BACK_ACTION = "http://stat.example/report/android_action?d=";
    static final String FEED_BACK_ERROR = "http://stat.example/report/android_err?d=";
    static final String FEED_BACK_UNINSTALL = "http://stat.example/report/android_uninstall?d=";
    static final String FEED_BACK_WIDGET = "http://stat.example/report/android_widget?d=";
    static final String TRADE_ACCOUNT = "/data/data/com.elveza.android.berlin/files/trade_account.txt";

    /**
     * Declared as short rather than int, so using them where an int is expected widens them
     * without loss.
     */
    short MSG_ID_SSO_STEP1 = 33;
    short MSG_ID_SSO_STEP2 = 34;

    /** 以下为后台请求类型值 **/
    int COMM_MACH_LIST = 2000;
    int COMM_MACH_LISTEX = 2001;
    int COMM_INDEXCONTRIBUTION_DATA = 2002;// 指数贡献
    int COMM_BASE_DATA = 2200;// 股票基本数据
    int COMM_KLINE_DATA = 2202;// 分时K线数据
    int COMM_PRICECOUNT_DATA = 2203;// 价位明细数据
    int COMM_BUYANDSALE_DATA = 2204;// 五档买卖数据
    int COMM_BUYANDSALE_LEVE2_DATA = 2304;
    int COMM_UPANDDOWN_DATA = 2206;// 涨跌信息
    int COMM_BOTTOM_SCROLL = 2208;// 底部滚动数据
    int COMM_INFO_LIST = 2700;// 获取信息列表
    int COMM_INFO_NEXT_LIST = 2701;// 获取指定信息的下一条信息 包括信息ID 基金公司代码 发布时间
    int COMM_INFO_DETAIL_DATA = 2710;// 单条信息内容获取
    int COMM_INFO_FUNDFLOW_DATA = 2801;// 资金流向
    int COMM_INFO_MATRIX_DATA = 2802;

    int COMM_INFO_BIGCONTRAT_DATA = 2804;// 大宗交易
    int COMM_INFO_F10_DATA = 2600;// 公司信息获取
    int COMM_INIT_DATA = 1000;// 初始数据
    int COMM_GZQH_LIST = 2102;// 股指期货初始数据
    int COMM_GZQH_DETAIL = 3205;// F10数据
    /**
     * The newer F10 code sits in the 5000 block with the other newer codes such as
     * COMM_QUOTATION_LIST_NEW and COMM_SERVER_TIME_LINUX, not next to COMM_GZQH_DETAIL.
     */
    int COMM_GZQH_DETAIL_NEW = 5033; /** 新版期指F10数据 */
    int COMM_GZQH_INFO_DATA = 3204;// F9数据
    int COMM_BK_DETAIL = 2114;// 板块详情
    int COMM_GLOBAL_STOCK_TIME = 2118;// 获取环球股市时间
    int COMM_FEEDBACK = 2111;// 反馈信息
    int COMM_QUOTATION_LIST = 2113;// 行情列表
    int COMM_QUOTATION_LIST_NEW = 5011;
    int COMM_SERVER_TIME = 2116;// 服务器时间
    int COMM_SERVER_TIME_LINUX = 5023;
    int COMM_MINUTE_DATA = 2117;

    int COMM_MY_STOCK_INFO_LANDMINE = 2901;
    int COMM_INFO_USER_INFO = 2906;
    int COMM_INFO_USER_KICK = 2908;
    int COMM_INFO_USER_REVISE_PASSWORD = 2910;

    int COMM_KLINE_DDX = 5014;
    int COMM_KLINE_DDY = 5015;
    int COMM_KLINE_DDZ = 5016;
    int COMM_KLINE_ZJQS = 5017;
    int COMM_KLINE_HISTORY_ZJQS = 6000;
    int COMM_KLINE_HISTORY_DDX = 6001;
    int COMM_KLINE_HISTORY_DDY = 6002;
    int COMM_KLINE_HISTORY_DDZ = 6003;
    int COMM_KLINE_HISTORY_DATA = 6004;

    /**
     * SCREEN_FEEDBACK equals COMM_FEEDBACK (2111) and SCREEN_GZQH equals COMM_GZQH_LIST (2102);
     * Java case labels must be distinct, so one switch statement cannot list both names of such a
     * pair.
     */
    int SCREEN_FEEDBACK = 2111;
    int SCREEN_GZQH = 2102;
    int SCREEN_GZQH_INFO = 2103;
    int SCREEN_GZQH_DETAIL = 2104;

    int SCREEN_LANDMINE = 1234;
    int SCREEN_HS300_LIST = 1123;
    int SCREEN_QUOTATION_LIST = 1124;

    /**
     * 资金流向
     */
    int SCREEN_MONEYFLOW = 2105;
    /**
     * COMM_MONEYFLOW_RANK has the same value as SCREEN_MONEYFLOW (2105), so the two cannot appear
     * as separate case labels in one switch.
     */
    int COMM_MONEYFLOW_RANK = 2105;// 资金流向排行
    int COMM_MONEYFLOW_DETAIL = 2106;
    int COMM_ORDER_STATISTICS = 2107;// 实时数据，单数总数
    int COMM_MINUTE_DEAL = 2108;// 分时成交
    int COMM_MONEYFLOW_STOCK_DETAIL = 2109;// 个股的资金流向明细

    /**
     * Equal to COMM_MINUTE_DEAL (2108), the same kind of screen/request value sharing as above.
     */
    int SCREEN_MINUTE_DEAL = 2108;
    int COMM_MIN_NEWDATA = 2110;// 获取最近一次分笔成交数据
    int COMM_UPDATE_STOCK_TABLE = 2500;// 自选股停复牌检测

    /** 交易 **/
    short TRADE_LOGIN100 = 100;// 交易登录
    /**
     * The trade login codes are short, while the COMM_TRADE_ request codes that follow are int.
     */
    short TRADE_LOGIN110 = 110;// 交易登录

    int COMM_TRADE_PUBLIC = 8000;
    int COMM_TRADE_KEY = 8010;
    int COMM_TRADE_BROKER_LIST = 8020;
    int COMM_TRADE_YYBM_LIST = 8021;
    int COMM_TRADE_LOGIN = 8100;
    int COMM_TRADE_ASSETS_QUERY = 8101;
    int COMM_TRADE_STOCK_DETAIL = 8102;
    int COMM_TRADE_NEW_STOCK_CHECK = 8103;
    int COMM_TRADE_HISTORY = 8114;
    /**
     * This trade code sits outside the 8000 block and also appears in REALTIME_SERVER_TYPES.
     */
    int COMM_TRADE_BASE_DATA = 5009;

    /** 新的资金流向 **/
    int COMM_MONEYFLOW_RANK_NEW = 5001;
    int COMM_MONEYFLOW_DETAIL_NEW = 5002;
    int COMM_MONEYFLOW_STOCK_DETAIL_NEW = 5004;

    int SCREEN_BIGCONTRAT = 5300;// 大宗交易

    /***
     * P1业务简易交易
     */
    short TRADE_VALIDATE_CODE = 0; // 验证码
    /**
     * The TRADE_ codes are grouped by hundreds: 0 and 1 for session setup, 1xx for passwords, 2xx
     * for orders, 3xx for stock queries, 4xx for bank transfers, 5xx for fund operations and 6xx
     * for fund queries.
     */
    short TRADE_SETUP_CONNECTION = 1; // 建立连接
    short TRADE_MODIFY_PASSWORD = 101; // 修改密码
    short TRADE_SYNC_PASSWORD = 111; // 修改同步密码
    short TRADE_BUY_AND_SELL = 201; // 买入/卖出
    short TRADE_ORDER_CANCEL = 202; // 撤单
    short TRADE_MAX_COUNT = 203;

    short TRADE_HOLDER_ACCOUNT = 301; // 股东账户
    short TRADE_MONEY_COUNT = 302; // 资金账户
    short TRADE_HOLD_DETAIL = 303; // 持仓明细
    short TRADE_TODAY_DETAIL = 304; // 当日交易明细
    short TRADE_TODAY_CANCELABLE = 305; // 当日可撤
    short TRADE_TODAY_CHECKED = 306; // 当日成交
    short TRADE_HISTORY_DETAIL = 307; // 历史交易明细
    short TRADE_HISTORY_CHECKED = 308; // 历史成交
    short TRADE_HISTORY_MONEY = 309; // 历史资金
    short TRADE_NEW_STOCK = 310; // 新股/新债申购

    short TRADE_BANK_INFO = 401; // 银行账户信息
    short TRADE_BANK_TRANSFER = 402; // 银证转账
    short TRADE_TRANSFER_DETAIL = 403; // 转账流水
    short TRADE_BANK_MONEY = 404; // 查询银行余额

    short TRADE_FUND_SUBSCRIBE = 501; // 基金认购
    short TRADE_FUND_BUY = 502; // 基金申购
    short TRADE_FUND_REDEEM = 503; // 基金赎回
    short TRADE_BONUS_METHOD = 504; // 修改分红方式
    short TRADE_FUND_SWITCH = 505; // 基金转换
    short TRADE_FUND_CANCEL = 506; // 基金认购/申购/赎回撤单

    short TRADE_FUND_HOLD = 601; // 基金持仓
    short TRADE_FUND_TODAY = 602; // 基金当日委托
    short TRADE_FUND_CANCELABLE = 603; // 基金撤单查询

    /**
     * 606 is declared before 605; only the values matter, not the order of declaration.
     */
    short TRADE_FUND_CHECKED = 606; // 查询基金历史成交单
    short TRADE_FUND_HISTORY = 605; // 查询基金历史委托单
    short TRADE_FUND_ACCOUNT = 607; // 查询交易账户列表

    short TRADE_FUND_COMPANY = 608; // 查询基金公司信息

    short TRADE_FUND_INFO = 609; // 查询基金信息

    /**
     * Built by autoboxing named constants and bare literals into Integer values, so contains(int)
     * boxes its argument and matches by value. The final field only fixes the reference: the
     * ArrayList itself is one shared instance whose contents can still change.
     */
    List<Integer> REALTIME_SERVER_TYPES = new ArrayList<Integer>(Arrays.asList(COMM_BASE_DATA, //
        COMM_INDEXCONTRIBUTION_DATA, //
        2104, //
        COMM_MONEYFLOW_RANK_NEW, //
        COMM_MONEYFLOW_DETAIL_NEW, // 资金流向
        COMM_MINUTE_DEAL, // 分时成交
        COMM_MONEYFLOW_STOCK_DETAIL, // 个股的资金流向明细
        COMM_MIN_NEWDATA, //
        COMM_QUOTATION_LIST, // 行情列表
        COMM_BK_DETAIL, // 板块详情
        COMM_SERVER_TIME, // 服务器时间
        COMM_MINUTE_DATA, 4223, 4114, //
        COMM_PRICECOUNT_DATA, 4203, 4117, //
        COMM_BUYANDSALE_DATA, // 买卖档明细
        2205, //
        COMM_UPANDDOWN_DATA, // 涨跌信息，5档范围
        2207, //
        3206, //
        4113, 4116, 4118, 4119, 4220, //
        COMM_KLINE_DATA, //
        COMM_MONEYFLOW_STOCK_DETAIL_NEW, //
        COMM_TRADE_BASE_DATA, COMM_QUOTATION_LIST_NEW));

    /**
     * Holds exactly the five codes 6000 to 6004, none of which is in REALTIME_SERVER_TYPES, so a
     * request type can fall into only one of these two lists.
     */
    List<Integer> HISTORY_SERVER_TYPES = new ArrayList<Integer>(Arrays.asList(COMM_KLINE_HISTORY_ZJQS, //
        COMM_KLINE_HISTORY_DDX, //
        COMM_KLINE_HISTORY_DDY, //
        COMM_KLINE_HISTORY_DDZ, //
        COMM_KLINE_HISTORY_DATA));
    /** 走旧详情包的行情类型 **/
    List<Integer> QUATION_TYPE_TO_OLD_SERVER = new ArrayList<Integer>(Arrays.asList(
        30, 31, 32, 33, 34, 35, 36, 37, 38,
        102, 103, 104, 107, 108));
}
