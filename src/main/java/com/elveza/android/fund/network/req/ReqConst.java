/*
 * Holds the message ids and type codes that the request builders stamp onto requests as msg_id, so
 * a response can be matched back to the call that made it; ReqFundBaseData, ReqFundStars and the
 * other builders each read one constant from here. Values are grouped by feature area, with login,
 * ads, password reset, fund lists, trading, redemption, account opening and asset views in
 * separate blocks. As interface fields, every value is implicitly public, static and final.
 */
package com.elveza.android.fund.network.req;

public interface ReqConst {
	/**
	 * Fields declared short must stay within -32768 to 32767 or the declaration will not compile;
	 * FRIENDLY_TIPS at 32212 is already near the top of that range.
	 */
	short FRIENDLY_WORD = 30112; // 配置
	short FRIENDLY_TIPS = 32212; // 配置
	short VERIFY_PASSWORD = 5003;
	int iFlashTime = 100;
	int COMM_FEEDBACK_DATA = 15899;

	int COMM_REQ_FIRSTLOGIN_VALIDATE = 351;
	/**
	 * ReqPassLogin sets COMM_REQ_LOGIN and COMM_REQ_LOGIN_CONFIRM on its two SSO requests,
	 * queryValidCode and queryLoginValidate respectively.
	 */
	int COMM_REQ_LOGIN = 1088;
	int COMM_REQ_LOGIN_CONFIRM = 1089;

	int COMM_SERVER_TIME_LINUX = 5023; // 新行情服务器，当局域网时间不正确时，同步时间至服务器
	/**
	 * 0x844 is 2116 in decimal; hex and decimal styles are mixed throughout this interface, so
	 * convert before checking a new id for collisions.
	 */
	int COMM_SERVER_TIME = 0x00000844; // 获取服务器时间

	int COMM_HOME_AD = 2209; // 获取首页广告
	/**
	 * 0x8fc is 2300.
	 */
	int COMM_HOME_AD_LIST = 0x000008fc; // 获取首页广告列表
	int COMM_SPLAH_AD = 2210; // 获取闪屏推荐
	short AD_SELECT_HUODONG = 28569; // 精选活动图片
	/**
	 * 0x67E7 is 26599, which is still within short range.
	 */
	short AD_TWOYear_HUODONG = 0x000067E7; // 两周年活动图片
	/**
	 * ReqPackage2203 passes the literal command number 2203 to StructRequest, so that builder and
	 * this constant agree only because the values match.
	 */
	int COMM_PRICECOUNT_DATA = 2203;

	// ----------------------------------------------//
	// ------------------短信重置密码--------------//
	// ----------------------------------------------//
	short COMM_VERIFY_CERT = 3661; // 验证 证件号+客户ID，同时返回用户的手机号码、客户ID
	short COMM_SEND_SMS = 3662; // 获取短信验证码
	short COMM_VERIFY_SMS = 3663; // 验证短信
	short COMM_NEW_PASSWORD = 3664; // 设置新密码
	/**
	 * 0x0E4C is 3660, one below COMM_VERIFY_CERT, so the reset-password ids run from 3660 through
	 * 3664.
	 */
	short COMM_CERT_TYPE = 0x0E4C; // 获取证件类型

	// ----------------------------------------------//
	// -----------------------Notice--------------//
	// ----------------------------------------------//
	short FUND_DETAIL_NOTICE = 0x000022fC;

	// ----------------------------------------------//
	// --------------------重要提示信息-----------//
	// ----------------------------------------------//
	short COMM_MOBILE_EXIST = 0x000E51; // 判断手机号是否存在

	// ----------------------------------------------//
	// --------------------基金功能相关-----------//
	// ----------------------------------------------//
	int COMM_FUND_DATA = 10008; // 基金类型信息： 指数型 变额年金型 私募基金等
	int COMM_MYASSETS_DATA = 10006; // 我的资产（登录情况下）
	/**
	 * COMM_FUNDSTARS_DATA and COMM_FUNDOPENNETWORTH_DATA both hold 10001, so a msg_id of 10001 can
	 * belong to either request.
	 */
	int COMM_FUNDSTARS_DATA = 10001; // 基金评级：5星级基...
	int COMM_FUNDGAINSRANKING_DATA = 10002; // 基金收益排行：2周等
	int COMM_FUNDDRAWMAP_DATA = 10040; // 基金趋势对比
	int COMM_FUNDESTIMATE_DATA = 10003; // 基金盘中估值
	/**
	 * ReqFundThrow, ReqFundStars, ReqFundGainsRanking, ReqFundEstimate and ReqFundTrend set 10000,
	 * 10001, 10002, 10003 and 10040 respectively.
	 */
	int COMM_FUNDTHROW_DATA = 10000; // 基金排行
	int COMM_FEE_DATA = 10010; // 费率查询

	int COMM_FUNDLOGINKEY_DATA = 10004; // 获取交易接口
	int COMM_FUNDLOGIN_DATA = 10005; // 交易登录
	int COMM_FUNDWITHDRAWALS_DATA = 10030; // 获取发分红类型
	int COMM_FUNDWITHDRAWALS_CONFIRM_DATA = 10031; // 发分红进度查询
	int COMM_FUNDWITHDRAWALS_ACCEPT_DATA = 10032; // 发分红处理

	int COMM_PURCHASE_DATA = 10011; // 基金认购请求
	int COMM_RENGOU_DATA = 10012;
	int COMM_FUNDQUIT_DATA = 10015; // 基金定投查询请求

	int COMM_MODIFY_PWD_DATA = 10007; // 基金密码修改请求
	/**
	 * Both ReqOPENCurrencyData builders set this id, the GET one and the POST one, so the id does
	 * not show which transport was used.
	 */
	int COMM_FUNDCURRENCY_DATA = 10021; // 富国货币基金请求
	/**
	 * All three ReqOPENJZData builders set this id, including the trend-activity variant.
	 */
	int COMM_FUNDNETWORTH_DATA = 10020; // 净值请求
	int COMM_FUNDOPENNETWORTH_DATA = 10001; // 开放净值请求
	/**
	 * 0x2BB5 is 11189.
	 */
	int GET_HQB_DEFAULT_FUND = 0x00002BB5; // 获取默认基金
	/**
	 * 份额查询
	 */
	int REDEMPTION_GET_DQB_SHARE = 0x00004E1F; // 定期宝
	int REDEMPTION_GET_HQB_SHARE = 0x00004E21; // 货币基金
	int REDEMPTION_CONFIRM_START = 18890; // 赎回确认起始请求
	int REDEMPTION_GET_NEXTDATE = 18956; // 获取巨额赎回下一交易日
	int REDEMPTION_CONFIRM_GOTO = 18899; // 赎回确认跳转请求
	int REDEMPTION_PERVIIEW_FIRST = 18989; // 赎回确认预览起始请求

	/********************** 查询部分 *******************************/
	int COMM_FUNDDQB_DATA = 10061;
	int COMM_FUNDXJB_INCOME = 10062; // 现金宝收益列表
	int COMM_FUNDXJB_DATA = 10060; // 富国现金宝查询
	int COMM_FUNDDQB_HOME_DATA = 10091; // 查询定期宝首页信息
	int COMM_GetMyAssetUserInfo_DATA = 10090; // 开户用户信息
	int COMM_GetFixBagSharesGroupByFund_DATA = 10092; // 查询定期宝首页信息
	short COMM_TRADEQUERY_REQUEST_DATA = 10035;
	short COMM_TRADEQUERY_CONFIRM_DATA = 10036;
	short COMM_TRADEQUERY_FUNDBONUS_DATA = 10037;

	int COMM_FUNDDQB_UNBALANCE_DATA = 10101;
	int COMM_FUNDDQB_KUAN_OPERATION = 10109; // 定期宝款项

	short COMM_GETTRADEAPIADDRESS_DATA = 26581; // 获取交易网关

	short COMM_REREWORD_DATA = 26524; // 我的积分请求
	short COMM_REREWORD_UPDATE_DATA = 26526; // 修改密码通知后台

	int COMM_ACCOUNT_DATA = 10009;

	/*******************开户*******************/
	int COMM_GUOZHENGTONG_CHECK = 20015; // 查询该身份证、银行卡是否已办理国证通
	int COMM_CONTRACT_FUND = 20016; // 绑定电子签名
	int COMM_CONTRACT_FUND_RESULT = 20017; // 电子签名结果
	int COMM_CREATE_USER_REG = 20018; // 国证通注册
	int COMM_CONTEXT_ID = 20019; // context id 获取
	int COMM_RELEVANCE_BANKCARd = 0x00004E20; // 关联银行卡
	int COMM_RELEVANCE_BIN_CHECK = 20014; // 获取银行卡bin信息
	int COMM_OPENACCOUNT_VERIFY = 20012; // 开户验证身份信息及找回标志获取
	int COMM_OPENACCOUNT_PHONE = 20011; // 根据证件号获取手机号码
	int COMM_OPENACCOUNT_INFO = 20013; // 客户信息查询
	/******************** 现金定期宝协议接口 *******************/
	int HQB_COMM_ACCOUNT_DATA = 10080;
	/********************* 新版零钱包队列管理请求 *****************/
	short DQB_HOME_MAIN = 5626; // 零钱包首页信息（指数部分每50秒刷新一次），体验金
	short DQB_HOME_PRODUCT_LIST = 5680; // 零钱包首页产品列表

	/********************* 新版招涨宝队列管理请求 *****************/
	short ZSB_HOME_PRODUCT = 5681; // 招涨宝首页产品表现
	short ZSB_HOME_PURCHASE_LIST = 5683; // 招涨宝在途申购
	short ZSB_HOME_POSITION_LIST = 5684; // 招涨宝持有产品
	short ZSB_CANCEL_PRODUCT_LIST = 5682; // 可撤销债券列表
	short ZSB_CANCEL_PRODUCT = 5687; // 撤销产品

	int COMM_OPENACCOUNT_BANK_VERIFY = 20037; // 开户银行卡验证
	int COMM_OPENACCOUNTBANKCARDLIST_DATA = 15009; // 查询可开户银行卡列表
	int COMM_OPENACCONTREARESULT_DATA = 15010; // 开户关联账户
	int COMM_OPENACCOUNTCHECKBANK_DATA = 15011; // 开户验证银行信息是否相
	int COMM_FIXEDSELFSAVE_DATA = 10116; // 活期宝申赎请求
	int COMM_FIXEDFUNDLIST_DATA = 15000; // 定期宝查询请求
	int COMM_FIXEDFUNDNAVDATE_DATA = 15001; // 定期宝净值查询请求
	int COMM_FIXEDFUNDMYASSETS_DATA = 15002; // 定期宝我的资产查询请求
	int COMM_FIXEDFUNDBANKINFO_DATA = 15003; // 定期宝获取银行卡信息
	int COMM_FIXEDFUNDREDEMPTION_DATA = 15004; // 定期宝查询请求
	int COMM_FIXEDFUND_APPOINT_PREVIEW_DATA = 15014; // 预约预览-定期宝净值查询请求
	int COMM_FIXEDFUND_APPOINT_SELL_DATA = 15016; // 定期宝预约赎回请求
	int COMM_FIXEDFUND_APPOINT_REDEEM_DATA = 15015; // 定期宝预约赎回交易请求
	int COMM_FIXEDFUND_APPOINT_LIST_DATA = 15017; // 定期宝预约查询
	int COMM_FIXEDWITHDRAWALS_DATA = 10115; // 定期宝分红方式预览
	int COMM_FIXEDWITHDRAWALS__ACCEPT_DATA = 10118; // 定期宝分红方式申请

	int COMM_BANKCARDLIST_DATA = 15012;
	int COMM_BANKCARDGETBRANCH_DATA = 15006; // 银行分行查询
	int COMM_BANKCARDGETCITY_DATA = 15005; // 银行省市查询
	int COMM_BANKCARDBRANCHINVALIDATE_DATA = 15007; // 验证银行省市是否存在
	int COMM_BANKGETUSERBRANCH_DATA = 15008; // 获取可修改银行分行/获取可修改银行省份城市分行
	// 新版机器人理财获取token事件
	int COMM_GETCTOKEN_DATA = 15013;
	/********************** 绑定手机号码 **********************/
	int COMM_OPENACCOUNT_BIND_PHONE = 20088; // 绑定手机号码
	int CERTIFICATE_CARDFORMOBILE_ADD = 20098;
	int CERTIFICATE_CARD_FOR_MOBILE_ADDRESULT = 29860;
	int GET_RESULT_FOR_MOBLIE_ADD = 20100;

	/**
	 * ReqFundBaseData sets this id.
	 */
	int COMM_FUNDBASE_DATA = 10050; // 基金基本信息请求

	short MYSSERT_MAIN_DATA = 26520; // 资产主页view
	short MY_ALL_ASSERT_TAG = 26580; // 我的总资产组件
	short MYSSERT_USER_DATA = 26521; // 资产主页用户
	short MYSSERT_DQB_DATA = 26522; // 定期宝
	short MYSSERT_PRODUCT_DATA = 26523; // 资产主页个人信息接口
	/**
	 * 0x2689 is 9865.
	 */
	short DQB_NEW_WITHDRAWALS = 0x2689;
}
