/*
 * Holds the app's network endpoints as static strings built from a few base fields: a default
 * trade host, port-specific bases derived from it (customer centre, trade, and business paths), a
 * plain data host, and a cash web base. Endpoint fields are built once at class load by joining a
 * base with a path. getUrl fills PARAMSn placeholders in the data templates. resetURL rebuilds
 * most endpoints from whatever the base fields hold at call time and then pushes values to two
 * activities and StaticLoadUtil. Callers that switch hosts must first reassign the bases and then
 * call resetURL, or the derived fields keep the old host.
 */
package com.elveza.android.fund.network.utils;

import com.elveza.android.fund.activity.CashTreasure.CashTransferActivity;
import com.elveza.android.fund.activity.CashTreasure.CashTreasureActivity;
import com.elveza.android.fund.util.StaticLoadUtil;
import com.elveza.android.util.log.Logger;

/**
 * @Description: url处理类
 */
public class UrlParser {

	/**
	 * These final addresses never depend on the mutable bases, so resetURL leaves them alone.
	 */
	public final static String FUND_HTML_ZIP = "http://203.0.113.10/app/update/20140225.zip";
	
	public final static String FUND_RAREWORD_UPDATE = "http://203.0.113.11/api/rareCharacter.version.js";
	public final static String FUND_RAREWORD_URL = "http://203.0.113.11/api/rarecharacter.xml";
	
	public final static String FUNd_FEEDBACK_URL = "http://fund.vendor.example/ContactUs/phoneapi.aspx?";
	/**
	 * Mutable, but resetURL does not reassign it, so any change to it has to be made directly.
	 */
	public static String COMM_SYNC_URL = "http://passport.vendor.example/fundmobileapp/mobile.aspx";
	
	/**
	 * Seed host for FUND_L_URL and for the port bases at ports 450, 451 and 452 below. All of
	 * these are computed from it once, during static initialisation, so assigning it later changes
	 * nothing derived.
	 */
	public static String Fund_Default_Ip = "https://tradeapi.fundtrade.example";
	/**
	 * Current interface host. The apply, do and bi endpoints copy it at load, and resetURL copies
	 * it again, so a new value reaches them only through resetURL.
	 */
	public static String FUND_L_URL = Fund_Default_Ip;
	public static String getFUND_L_URL(){
		return FUND_L_URL;
	}
	// 去掉地址中的端口号
	public static String getFUND_L_URL_WITHOUTPORT(){
		if(FUND_L_URL.lastIndexOf(":")>FUND_L_URL.indexOf("//")){
			return FUND_L_URL.substring(0, FUND_L_URL.lastIndexOf(":"));
		}else{
			return FUND_L_URL;
		}
	}
	
	//基金客户中心
	public static String FUND_CUSTOMER_URL = Fund_Default_Ip+":450/home/";
	//APP基金交易
	public static String FUND_TRADE_URL = Fund_Default_Ip+":452/home/";
	
	
	// 业务中心底层接口（定期宝，活期宝，指数宝）
	public static String FUND_BUSINESS_DQB_URL = Fund_Default_Ip+":451/dqb/";
	/**
	 * These three business bases share port 451 and differ only by path segment. Like the 450 and
	 * 452 bases, resetURL reads them but never rebuilds them.
	 */
	public static String FUND_BUSINESS_HOME_URL = Fund_Default_Ip+":451/home/";
	public static String FUND_BUSINESS_HQB_URL = Fund_Default_Ip+":451/hqb/";
	public static String FUND_BUSINESS_ZSB_URL = Fund_Default_Ip+":451/zsb/";
	
	
	/**
	 * Data host with no scheme. The FundDataForMobile templates below are built on it and carry
	 * PARAMSn placeholders that getUrl fills.
	 */
	public static String FUND_URL = "fundex2.vendor.example";
	public static String FUND_URL_O = "fundex.vendor.example";

	/**
	 * Built on FUND_URL_O rather than FUND_URL, and resetURL does not reassign it, so it keeps its
	 * load-time value.
	 */
	public static String FUND_CASH_URL = FUND_URL_O
			+ "/FundWebServices/huoqibao.html";
	/**
	 * These four templates are identical strings. Which query a caller gets depends only on the
	 * values it passes to getUrl for t, lx, sort and page.
	 */
	public static String FUND_THROW_URL = FUND_URL
			+ "/FundWebServices/FundDataForMobile.aspx?t=PARAMS1&lx=PARAMS2&sort=PARAMS3&page=PARAMS4";
	public static String FUND_STARS_URL = FUND_URL
			+ "/FundWebServices/FundDataForMobile.aspx?t=PARAMS1&lx=PARAMS2&sort=PARAMS3&page=PARAMS4";
	public static String FUND_ESTIMATE_URL = FUND_URL
			+ "/FundWebServices/FundDataForMobile.aspx?t=PARAMS1&lx=PARAMS2&sort=PARAMS3&page=PARAMS4";
	public static String FUND_GAINSRANKING_URL = FUND_URL
			+ "/FundWebServices/FundDataForMobile.aspx?t=PARAMS1&lx=PARAMS2&sort=PARAMS3&page=PARAMS4";

	/**
	 * Snapshots FUND_L_URL at class load. resetURL recomputes this one together with FUND_DO_URL
	 * and FUND_BI_URL.
	 */
	public static String FUND_APPLYKEY_URL = FUND_L_URL + "/interface/apply.aspx";

	public static String FUND_DO_URL = FUND_L_URL + "/interface/do.aspx";
	/**
	 * A literal that does not use FUND_L_URL, so host changes made through resetURL never reach
	 * it.
	 */
	public static String FUND_TEMP = "https://tradeapi.fundtrade.example/interface/do.aspx";
	public static String FUND_BI_URL = FUND_L_URL + "/interface/bi.aspx";

	/**
	 * The placeholder order here is desc, page, fc, t. getUrl maps params[0] to PARAMS1, so
	 * arguments must follow this order, not the t-first order of the other templates.
	 */
	public static String FUND_REQUEST_NETWORTH_TREND_ACTIVITY = FUND_URL
			+ "/FundWebServices/FundDataForMobile.aspx?desc=PARAMS1&page=PARAMS2&fc=PARAMS3&t=PARAMS4";
	/**
	 * The highest placeholder in this file is PARAMS8, so replacing "PARAMS1" can never also
	 * rewrite part of a "PARAMS10".
	 */
	public static String FUND_OPENJZ_URL = FUND_URL
			+ "/FundWebServices/FundDataForMobile.aspx?t=PARAMS1&lx=PARAMS2&&fc=PARAMS3&letter=PARAMS4&gsid=PARAMS5&text=PARAMS6&sort=PARAMS7&page=PARAMS8";
	public static String FUND_CURRENCY_URL = FUND_URL
			+ "/FundWebServices/FundDataForMobile.aspx?t=PARAMS1&fc=PARAMS2&sort=PARAMS3&page=PARAMS4";
	public static String FUND_MAP_URL = FUND_URL
			+ "/FundWebServices/FundDataForMobile.aspx?t=PARAMS1&fc=PARAMS2&rg=PARAMS3&&rk=PARAMS4";

	public static String FUND_BASEDATA_URL = FUND_URL
			+ "/FundWebServices/FundDataForMobile.aspx?t=PARAMS1&fc=PARAMS2";

	/**
	 * Ends with "?", so callers append their own query string instead of going through getUrl
	 * placeholders.
	 */
	public static String URL_FundDetail_Notice_URL = FUND_URL+ "/FundWebServices/FundJJGG.aspx?";
	
	public static String AD_HOME_URL = "http://appconfig.fundtrade.example/sudoku_top.aspx";
	public static String AD_HOME_LIST_URL = "http://appconfig.fundtrade.example/sudoku_bottom.aspx";
	
	/**
	 * Base for the cash web pages. resetURL derives the BASE_URL of CashTreasureActivity and
	 * CashTransferActivity from its current value.
	 */
	public static String CASH_URL = "https://tradeapp.fundtrade.example/AppLVS/";
	public static String CASH_URL_BEI = "https://fundmobiapp.vendor.example:444/AppLVS/index.html";
	
	/**
	 * Built once at class load from CASH_URL. resetURL does not rebuild it.
	 */
	public static String DQB_RULE = CASH_URL +"/service/dqbRule.htm";

	/**
	 * Trade endpoints on the port 452 base. Each is a plain concatenation of base and method name,
	 * and resetURL rebuilds each one with the same suffix.
	 */
	public static String URL_CertificateCardForMobileAdd = FUND_TRADE_URL
			+ "CertificateCardForMobileAdd";
	public static String URL_CheckCertificateCardResultForMobileAdd = FUND_TRADE_URL
			+ "CheckCertificateCardResultForMobileAdd";
	public static String URL_GetBankListForMobileAdd = FUND_TRADE_URL
			+ "GetBankListForMobileAdd";
	public static String URL_GetBranchBankCities = FUND_TRADE_URL
			+ "GetBranchBankCities";
	public static String URL_GetBranchBanks = FUND_TRADE_URL
			+ "GetBranchBanks";
	public static String URL_GetResultForMobileAdd = FUND_TRADE_URL
			+ "GetResultForMobileAdd";
	/**
	 * Customer-centre endpoints on the port 450 base. They keep the load-time host until resetURL
	 * runs after FUND_CUSTOMER_URL is reassigned.
	 */
	public static String URL_GetPersonalCertTypes = FUND_CUSTOMER_URL
			+ "GetPersonalCertTypes";
	public static String URL_LoginCheckForMobile = FUND_CUSTOMER_URL
			+ "LoginCheckForMobile";
	public static String URL_SetNewPwd = FUND_CUSTOMER_URL
			+ "SetNewPwd";
	public static String URL_VerifyBindMobile = FUND_CUSTOMER_URL
			+ "VerifyBindMobile";
	public static String URL_VerifyCertTypes = FUND_CUSTOMER_URL
			+ "VerifyCertTypes";
	public static String URL_VerifySMSCode = FUND_CUSTOMER_URL
			+ "VerifySMSCode";
	public static String URL_SendVerifyCode = FUND_CUSTOMER_URL
			+ "SendVerifyCode";
	public static String URL_GetCToken = FUND_CUSTOMER_URL
			+ "GetCToken";
	public static String URL_IsMobileExist = FUND_CUSTOMER_URL
			+ "IsMobileExist";
	
	/**
	 * Business endpoints on the 451 dqb base. The zsb and hqb groups further down follow the same
	 * base-plus-method pattern.
	 */
	public static String URL_CancelAppointment = FUND_BUSINESS_DQB_URL
			+ "CancelAppointment";
	public static String URL_GetAppointmentList = FUND_BUSINESS_DQB_URL
			+ "GetAppointmentList";
	public static String URL_GetAppointmentPreview = FUND_BUSINESS_DQB_URL
			+ "GetAppointmentPreview";
	public static String URL_GetBankAccountsForAppointment = FUND_BUSINESS_DQB_URL
			+ "GetBankAccountsForAppointment";
	public static String URL_GetFixBagShares = FUND_BUSINESS_DQB_URL
			+ "GetFixBagShares";
	public static String URL_MakeAppointment = FUND_BUSINESS_DQB_URL
			+ "MakeAppointment";
	public static String URL_GetMyAssetFixedBag = FUND_CUSTOMER_URL
			+ "MyAssetFixedBag";
	public static String URL_GetMyAssetMain = FUND_CUSTOMER_URL
			+ "MyAssetMain";
	public static String URL_GetMyAssetMyFundInfoList = FUND_CUSTOMER_URL
			+ "MyAssetMyFundInfoList";
	public static String URL_GetMyAssetUserInfo = FUND_CUSTOMER_URL
			+ "MyAssetUserInfo";
	public static String URL_GetTotalAssert= FUND_CUSTOMER_URL
			+ "GetMyAssetTotal";
	public static String URL_GetFixBagSharesGroupByFund = FUND_BUSINESS_DQB_URL
			+ "GetFixBagSharesGroupByFund";
	
	/**
	 * Built here on the dqb base, while resetURL reassigns it on FUND_BUSINESS_HOME_URL. Its value
	 * therefore depends on whether resetURL has run.
	 */
	public static String URL_SubscribeFund = FUND_BUSINESS_DQB_URL
			+ "SubscribeFund";
	
	public static String URL_GetFundFinancialRound = FUND_BUSINESS_HOME_URL
			+ "GetFundFinancialRound";
	
	public static String URL_CheckCardBin = FUND_CUSTOMER_URL
			+ "CheckCardBinRequest";
	
	public static String URL_CreateUserReg = FUND_CUSTOMER_URL
			+ "CreateUserReg";
	
	public static String URL_GztCert = FUND_CUSTOMER_URL
			+ "GztCert";
	
	public static String URL_ContractFund = FUND_TRADE_URL
			+ "ContractFund";
	public static String URL_ContractFundResult = FUND_TRADE_URL
			+ "ContractFundResult";
	public static String URL_GetContextId= FUND_TRADE_URL
			+ "GetContextId";
	public static String URL_GetRedemptionHqbMsg= FUND_BUSINESS_HQB_URL
			+ "GetMinRedemption2Hqb";
	
	public static String URL_VerifyPassword= FUND_CUSTOMER_URL
			+ "VerifyPassword";
	public static String URL_bankwithhqb= FUND_BUSINESS_HQB_URL
			+ "bankwithhqb";
	
	public static String URL_SendPhoneVerifyCodeForOpenAccount= FUND_CUSTOMER_URL
			+ "SendPhoneVerifyCodeForOpenAccount";
	
	public static String URL_HqbRechargeFundList= FUND_BUSINESS_HQB_URL
			+ "HqbRechargeFundList";
	
	//定期宝转出
	public static String URL_dqbwithdraw = FUND_BUSINESS_DQB_URL
			+ "dqbwithdraw";
	//定期宝充值
	public static String URL_dqbrecharge = FUND_BUSINESS_DQB_URL
			+ "dqbrecharge";

	//定期宝持仓查询
	public static String URL_GetBagBalance = FUND_BUSINESS_DQB_URL
			+ "GetFixBagBalance";
	
	// 定期宝撤单列表
	public static String URL_WITHDRAWALS = FUND_BUSINESS_DQB_URL
			+ "dqbrevokelist";
	
	//定期宝持仓列表
	public static String URL_GetFixBagList = FUND_BUSINESS_DQB_URL
			+ "GetFixBagList";
	
	
	//指数宝持仓信息
	public static String URL_INDEX_BAG_MAIN = FUND_BUSINESS_ZSB_URL
			+ "IndexBagMain";
	
	//指数宝持仓列表
	public static String URL_INDEX_POSITION_LIST = FUND_BUSINESS_ZSB_URL
			+ "IndexBagPositionList";
	//指数宝充值列表
	public static String URL_INDEX_BAG_RECHARGE_LIST = FUND_BUSINESS_ZSB_URL
			+ "GetIndexBagRechargeList";
	//指数宝充值
	public static String URL_INDEX_BAG_RECHARGE = FUND_BUSINESS_ZSB_URL
			+ "ExecIndexBagRecharge";
	//指数宝交易记录
	public static String URL_INDEX_BAG_BUSIN_QUERY = FUND_BUSINESS_ZSB_URL
			+ "IndexBagBusinQuery";
	
	//指数宝转出
	public static String URL_INDEX_BAG_WITHDRAWAL = FUND_BUSINESS_ZSB_URL
			+ "ExecIndexBagWithdrawal";
	
	//指数宝撤单列表
	public static String URL_INDEX_BAG_REVOKE_LIST = FUND_BUSINESS_ZSB_URL
			+ "IndexBagRevokeList";
	//指数宝撤单
	public static String URL_INDEX_BAG_REVOKE = FUND_BUSINESS_ZSB_URL
			+ "ExecIndexBagRevoke";
	
	//获取风险评估话术
	public static String URL_GetFriendlyWord = FUND_CUSTOMER_URL
			+ "GetFriendlyWords";

	//其他友好信息
	public static String URL_GetFriendlyTips = FUND_CUSTOMER_URL
			+ "GetFriendlyTips";
	
	//活期宝收益详情
	public static String URL_HqbBalanceDetail = FUND_BUSINESS_HQB_URL
			+ "HqbBalanceDetail";
	
	public static String URL_VerifyBankSentCodeForAdd = FUND_TRADE_URL
			+ "VerifyBankSentCodeForAdd";//绑卡
	
	public static String URL_VerifyBankSentCodeForOpenAccount= FUND_CUSTOMER_URL
			+ "VerifyBankSentCodeForOpenAccount";//开户
	
	/**
	 * Like every customer-centre path, this is rebuilt by resetURL from the FUND_CUSTOMER_URL
	 * current at that moment.
	 */
	public static String URL_GetTradeApiAddress = FUND_CUSTOMER_URL
			+ "GetTradeApiAddress";
	public static String URL_GetFundRateList = FUND_BUSINESS_HOME_URL
			+ "Rate";

	// 依次用参数替换地址中的PARAMS1、PARAMS2...占位符
	public static String getUrl(String iURL, String[] params) {
		// A null params array returns the template untouched, placeholders and all. The result is
		// still logged.
		String returnValue = iURL;
		if (params != null) {
			int len = params.length;
			for (int i = 0; i < len; i++) {

				// Placeholders are numbered from 1, so params[i] fills "PARAMS(i+1)". For example,
				// FUND_BASEDATA_URL with {"a","b"} becomes "...?t=a&fc=b".
				String paStr = "PARAMS" + (i + 1);
				// String.replace substitutes every occurrence of the placeholder. Extra params
				// with no matching placeholder change nothing, and missing params leave literal
				// "PARAMSn" text in the URL. A null element makes replace throw
				// NullPointerException.
				returnValue = returnValue.replace(paStr, params[i]);
			}
		}
		// Every built URL, parameter values included, is written to the error-level log under tag
		// "PPPP".
		Logger.e("PPPP", returnValue);
		return returnValue;
	}

	/**
	 * Recomputes derived endpoints from the base fields as they are now: FUND_L_URL,
	 * FUND_TRADE_URL, FUND_CUSTOMER_URL, the three FUND_BUSINESS bases, FUND_URL and CASH_URL. It
	 * never derives those bases from Fund_Default_Ip, so callers must set them before calling.
	 */
	public static void resetURL() {

		FUND_APPLYKEY_URL = FUND_L_URL + "/interface/apply.aspx";

		FUND_DO_URL = FUND_L_URL + "/interface/do.aspx";
		
		FUND_BI_URL = FUND_L_URL + "/interface/bi.aspx";

		// Writes static fields on two activities. Those pages only see a new CASH_URL after this
		// runs.
		CashTreasureActivity.BASE_URL = CASH_URL + "/index.html";
		CashTransferActivity.BASE_URL =  CASH_URL+ "/transfer.html";

		// From here on, each assignment repeats the suffix used at declaration. A new endpoint
		// field needs a matching line here, or it keeps the host it had at class load.
		URL_CertificateCardForMobileAdd = FUND_TRADE_URL + "CertificateCardForMobileAdd";
		URL_CheckCertificateCardResultForMobileAdd = FUND_TRADE_URL + "CheckCertificateCardResultForMobileAdd";
		URL_GetBankListForMobileAdd = FUND_TRADE_URL + "GetBankListForMobileAdd";
		URL_GetBranchBankCities = FUND_TRADE_URL + "GetBranchBankCities";
		URL_GetBranchBanks = FUND_TRADE_URL + "GetBranchBanks";

		URL_GetResultForMobileAdd = FUND_TRADE_URL + "GetResultForMobileAdd";
		URL_GetPersonalCertTypes = FUND_CUSTOMER_URL + "GetPersonalCertTypes";
		URL_LoginCheckForMobile = FUND_CUSTOMER_URL + "LoginCheckForMobile";
		URL_SetNewPwd = FUND_CUSTOMER_URL + "SetNewPwd";
		URL_VerifyBindMobile = FUND_CUSTOMER_URL+ "VerifyBindMobile";
		URL_VerifyCertTypes = FUND_CUSTOMER_URL+ "VerifyCertTypes";
		URL_VerifySMSCode = FUND_CUSTOMER_URL+ "VerifySMSCode";
		URL_SendVerifyCode= FUND_CUSTOMER_URL+ "SendVerifyCode";
		URL_GetCToken=FUND_CUSTOMER_URL+ "GetCToken";
		URL_IsMobileExist=FUND_CUSTOMER_URL+ "IsMobileExist";
		URL_CancelAppointment = FUND_BUSINESS_DQB_URL + "CancelAppointment";
		URL_GetAppointmentList = FUND_BUSINESS_DQB_URL + "GetAppointmentList";
		URL_GetAppointmentPreview = FUND_BUSINESS_DQB_URL+ "GetAppointmentPreview";
		URL_GetBankAccountsForAppointment = FUND_BUSINESS_DQB_URL+ "GetBankAccountsForAppointment";
		URL_GetFixBagShares = FUND_BUSINESS_DQB_URL+ "GetFixBagShares";
		URL_MakeAppointment = FUND_BUSINESS_DQB_URL+ "MakeAppointment";
		URL_GetMyAssetFixedBag=FUND_CUSTOMER_URL+ "MyAssetFixedBag";
		URL_GetMyAssetMain=FUND_CUSTOMER_URL+ "MyAssetMain";
		URL_GetMyAssetMyFundInfoList=FUND_CUSTOMER_URL+ "MyAssetMyFundInfoList";
		URL_GetMyAssetUserInfo=FUND_CUSTOMER_URL+ "MyAssetUserInfo";
		URL_GetFixBagSharesGroupByFund = FUND_BUSINESS_DQB_URL+ "GetFixBagSharesGroupByFund";
		// Uses the home base, unlike the dqb base used in its declaration.
		URL_SubscribeFund = FUND_BUSINESS_HOME_URL + "SubscribeFund";
		
		URL_GetFundFinancialRound = FUND_BUSINESS_HOME_URL + "GetFundFinancialRound";
		
		URL_CheckCardBin = FUND_CUSTOMER_URL + "CheckCardBinRequest";
		
		URL_CreateUserReg = FUND_CUSTOMER_URL + "CreateUserReg";
		URL_GztCert = FUND_CUSTOMER_URL + "GztCert";
		URL_ContractFund = FUND_TRADE_URL + "ContractFund";
		URL_ContractFundResult = FUND_TRADE_URL + "ContractFundResult";
		URL_GetContextId = FUND_TRADE_URL + "GetContextId";
		
		URL_GetRedemptionHqbMsg = FUND_BUSINESS_HQB_URL+ "GetMinRedemption2Hqb";

		URL_VerifyPassword = FUND_CUSTOMER_URL + "VerifyPassword";
		URL_bankwithhqb = FUND_BUSINESS_HQB_URL + "bankwithhqb";
		
		URL_SendPhoneVerifyCodeForOpenAccount = FUND_CUSTOMER_URL + "SendPhoneVerifyCodeForOpenAccount";
		
		URL_HqbRechargeFundList = FUND_BUSINESS_HQB_URL + "HqbRechargeFundList";

		URL_dqbwithdraw=FUND_BUSINESS_DQB_URL + "dqbwithdraw";
		URL_dqbrecharge=FUND_BUSINESS_DQB_URL + "dqbrecharge";
		
		URL_GetBagBalance = FUND_BUSINESS_DQB_URL+ "GetFixBagBalance";

		URL_GetFixBagList = FUND_BUSINESS_DQB_URL + "GetFixBagList";
		
		URL_INDEX_BAG_MAIN = FUND_BUSINESS_ZSB_URL + "IndexBagMain";
		
		URL_INDEX_POSITION_LIST = FUND_BUSINESS_ZSB_URL + "IndexBagPositionList";
		
		URL_INDEX_BAG_RECHARGE_LIST = FUND_BUSINESS_ZSB_URL + "GetIndexBagRechargeList";

		URL_INDEX_BAG_RECHARGE = FUND_BUSINESS_ZSB_URL + "ExecIndexBagRecharge";
		
		URL_INDEX_BAG_BUSIN_QUERY = FUND_BUSINESS_ZSB_URL + "IndexBagBusinQuery";
		
		URL_INDEX_BAG_WITHDRAWAL = FUND_BUSINESS_ZSB_URL + "ExecIndexBagWithdrawal";
		
		URL_INDEX_BAG_REVOKE_LIST = FUND_BUSINESS_ZSB_URL + "IndexBagRevokeList";
		
		URL_INDEX_BAG_REVOKE = FUND_BUSINESS_ZSB_URL + "ExecIndexBagRevoke";		
		
		URL_WITHDRAWALS =FUND_BUSINESS_DQB_URL+ "dqbrevokelist";
		
		URL_GetFriendlyWord =FUND_CUSTOMER_URL+ "GetFriendlyWords";
		
		URL_GetFriendlyTips =FUND_CUSTOMER_URL+ "GetFriendlyTips";
		
		URL_GetTotalAssert = FUND_CUSTOMER_URL + "GetMyAssetTotal";
		
		URL_HqbBalanceDetail = FUND_BUSINESS_HQB_URL + "HqbBalanceDetail";
		URL_VerifyBankSentCodeForAdd = FUND_TRADE_URL + "VerifyBankSentCodeForAdd";
		URL_VerifyBankSentCodeForOpenAccount = FUND_CUSTOMER_URL + "VerifyBankSentCodeForOpenAccount";
		URL_GetTradeApiAddress=FUND_CUSTOMER_URL + "GetTradeApiAddress";
		URL_GetFundRateList =FUND_BUSINESS_HOME_URL+ "Rate";
		
		// These data templates are rebuilt from FUND_URL with the same placeholder layout as at
		// declaration, so getUrl callers need no change when the host switches.
		FUND_REQUEST_NETWORTH_TREND_ACTIVITY = FUND_URL
				+ "/FundWebServices/FundDataForMobile.aspx?desc=PARAMS1&page=PARAMS2&fc=PARAMS3&t=PARAMS4";
		FUND_OPENJZ_URL = FUND_URL
				+ "/FundWebServices/FundDataForMobile.aspx?t=PARAMS1&lx=PARAMS2&&fc=PARAMS3&letter=PARAMS4&gsid=PARAMS5&text=PARAMS6&sort=PARAMS7&page=PARAMS8";
		FUND_CURRENCY_URL = FUND_URL
				+ "/FundWebServices/FundDataForMobile.aspx?t=PARAMS1&fc=PARAMS2&sort=PARAMS3&page=PARAMS4";
		FUND_MAP_URL = FUND_URL
				+ "/FundWebServices/FundDataForMobile.aspx?t=PARAMS1&fc=PARAMS2&rg=PARAMS3&&rk=PARAMS4";

		FUND_BASEDATA_URL = FUND_URL
				+ "/FundWebServices/FundDataForMobile.aspx?t=PARAMS1&fc=PARAMS2";

		FUND_REQUEST_NETWORTH_TREND_ACTIVITY = FUND_URL
				+ "/FundWebServices/FundDataForMobile.aspx?desc=PARAMS1&page=PARAMS2&fc=PARAMS3&t=PARAMS4";
		FUND_OPENJZ_URL = FUND_URL
				+ "/FundWebServices/FundDataForMobile.aspx?t=PARAMS1&lx=PARAMS2&&fc=PARAMS3&letter=PARAMS4&gsid=PARAMS5&text=PARAMS6&sort=PARAMS7&page=PARAMS8";
		FUND_CURRENCY_URL = FUND_URL
				+ "/FundWebServices/FundDataForMobile.aspx?t=PARAMS1&fc=PARAMS2&sort=PARAMS3&page=PARAMS4";
		FUND_MAP_URL = FUND_URL
				+ "/FundWebServices/FundDataForMobile.aspx?t=PARAMS1&fc=PARAMS2&rg=PARAMS3&&rk=PARAMS4";

		FUND_BASEDATA_URL = FUND_URL
				+ "/FundWebServices/FundDataForMobile.aspx?t=PARAMS1&fc=PARAMS2";
		// Keeps the trailing "?" from the declaration, so callers can still append query text
		// directly.
		URL_FundDetail_Notice_URL = FUND_URL+ "/FundWebServices/FundJJGG.aspx?";
		FUND_THROW_URL = FUND_URL
				+ "/FundWebServices/FundDataForMobile.aspx?t=PARAMS1&lx=PARAMS2&sort=PARAMS3&page=PARAMS4";
		FUND_STARS_URL = FUND_URL
				+ "/FundWebServices/FundDataForMobile.aspx?t=PARAMS1&lx=PARAMS2&sort=PARAMS3&page=PARAMS4";
		FUND_ESTIMATE_URL = FUND_URL
				+ "/FundWebServices/FundDataForMobile.aspx?t=PARAMS1&lx=PARAMS2&sort=PARAMS3&page=PARAMS4";
		FUND_GAINSRANKING_URL = FUND_URL
				+ "/FundWebServices/FundDataForMobile.aspx?t=PARAMS1&lx=PARAMS2&sort=PARAMS3&page=PARAMS4";
		
		// Runs after every field in this class has been reassigned, so any values it reads from
		// UrlParser are already the refreshed ones.
		StaticLoadUtil.resetURLs();
	}

}
