/*
 * Describes one security by its prefixed code (two letters such as SH, SZ, HK, IX, BI or SF
 * followed by digits), its name, a watch-list flag and display quote strings. Most logic is static
 * prefix matching on the code string: checkType maps a code to one of the STOCKTYPE constants, and
 * the checkHasFunc methods combine the is* tests to decide which features a code supports.
 * Constructors without an explicit flag look the code up in the application's free-stock vector,
 * so they need the FundApp instance. Most instance is* and checkHasFunc methods just pass stockNum
 * to their static form.
 */
package com.elveza.android.fund.bean;

import com.elveza.android.fund.FundApp;

import java.io.Serializable;

public class Stock implements Serializable {

	/**
	 * Values stored in marketType; checkType picks one of them from the code prefix.
	 */
	public static final byte STOCKTYPE_GEGU = 0;// 个股 不分A股 B股 基金,包括新三板
	public static final byte STOCKTYPE_DPZS = 1;// 大盘指数 上证指数,深圳成指,深圳300
	public static final byte STOCKTYPE_GZQH = 2;// 股指期货
	public static final byte STOCKTYPE_QQZS = 3;// 其他指数
	public static final byte STOCKTYPE_BKZS = 4;// 板块
	public static final byte STOCKTYPE_GG = 5;// 港股 

	private static final long serialVersionUID = 1L;
	private String stockNum = "";
	private String stockName = "";
	/**
	 * Starts as STOCKTYPE_GEGU; the no-argument and four-argument constructors set it directly
	 * without looking at the code, so it need not agree with checkType.
	 */
	private int marketType = STOCKTYPE_GEGU;
	private boolean isAdd = false;
	/**
	 * Quote strings default to empty rather than null and are filled only by their setters or the
	 * six-argument constructor; mPriceColor starts at 0.
	 */
	private String mCurrentPrice = "";
	private String mDeltaPrice = "";
	private String mDeltaRate = "";
	private int mPriceColor = 0;

	/**
	 * Gives the same state as the field defaults: empty code and name, market type 0
	 * (STOCKTYPE_GEGU), not added.
	 */
	public Stock() {
		setStockNum("");
		setStockName("");
		setmarketType(0);

		setIsAdd(false);
	}

	/**
	 * Takes the market type as given, without checking it against the code.
	 */
	public Stock(String num, String name, int type, boolean isadded) {
		setStockNum(num);
		setStockName(name);
		setmarketType(type);
		setIsAdd(isadded);
	}

	/**
	 * Derives marketType from the code and sets isAdd from whether the app's free-stock vector
	 * contains this exact string, so the code must be in the same form as the stored entries.
	 */
	public Stock(String code, String name, FundApp myApp) {
		setStockNum(code);
		setStockName(name);
		setmarketType(checkType(code));
		setIsAdd(checkIsAdd(code, myApp));
	}

	public Stock(String code, String name, boolean isAdded) {
		setStockNum(code);
		setStockName(name);
		setmarketType(checkType(code));
		setIsAdd(isAdded);
	}

	public String getCurrentPrice() {
		return mCurrentPrice;
	}

	public void setCurrentPrice(String mCurrentPrice) {
		this.mCurrentPrice = mCurrentPrice;
	}

	public String getDeltaPrice() {
		return mDeltaPrice;
	}

	public void setDeltaPrice(String mDeltaPrice) {
		this.mDeltaPrice = mDeltaPrice;
	}

	public String getDeltaRate() {
		return mDeltaRate;
	}

	public void setDeltaRate(String mDeltaRate) {
		this.mDeltaRate = mDeltaRate;
	}

	public int getPriceColor() {
		return mPriceColor;
	}

	public void setPriceColor(int mColor) {
		this.mPriceColor = mColor;
	}

	/**
	 * Relies on the global FundApp instance having been created before any Stock is built this
	 * way.
	 */
	public Stock(String code, String name) {
		this(code, name, FundApp.getFundAppInstance());
	}

	/**
	 * Runs the lookup constructor first, then overwrites the quote fields with the given values.
	 */
	public Stock(String code, String name, String mCurrentPrice, String mDeltaPrice, String mDeltaRate, int mPriceColor) {
		this(code, name);
		this.mCurrentPrice = mCurrentPrice;
		this.mDeltaPrice = mDeltaPrice;
		this.mDeltaRate = mDeltaRate;
		this.mPriceColor = mPriceColor;
	}

	/**
	 * Tests run in order and the first match wins; for example HK00700 fails the SH000/SZ399, SF,
	 * IX and BI tests and becomes STOCKTYPE_GG, while SH000001 stops at isDaPan and gets
	 * STOCKTYPE_DPZS. A code shorter than two characters throws StringIndexOutOfBoundsException at
	 * the first substring test.
	 */
	public int checkType(String code) {
		return isDaPan(code) ? STOCKTYPE_DPZS : isGZQH(code) ? STOCKTYPE_GZQH
				: isGlobal(code) ? STOCKTYPE_QQZS : isBanKuai(code) ? STOCKTYPE_BKZS 
						: (isGGHQ(code)? STOCKTYPE_GG: STOCKTYPE_GEGU);
	}

	/**
	 * Matches with the vector's contains, so case and prefix must be identical to the stored code.
	 */
	public boolean checkIsAdd(String code, FundApp myApp) {
		return myApp.getVecFreeStock().contains(code);
	}

	public static boolean isDaPan(String code) {
		return code.startsWith("SH000") || code.startsWith("SZ399");
	}

	public static boolean isGZQH(String code) {
		return code.substring(0, 2).equals("SF");
	}

	private static boolean isQZ(String code) {
		return code.substring(0, 2).equals("SF");
	}

	private boolean isGGHQ(String code) {
		return code.substring(0, 2).equals("HK");
	}
	
	private boolean isGlobal(String code) {
		return code.substring(0, 2).equals("IX");
	}

	public static boolean isBanKuai(String code) {
		boolean is = false;
		if (code.substring(0, 2).equals("BI"))
			is = true;
		return is;
	}

	public String getStockNum() {
		return stockNum;
	}

	public void setStockNum(String valstockNum) {
		this.stockNum = valstockNum;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String valstockName) {
		this.stockName = valstockName;
	}

	public int getMarketType() {
		return marketType;
	}

	public void setmarketType(int valMarketType) {
		this.marketType = valMarketType;
	}

	public boolean getIsAdd() {
		return isAdd;
	}

	public void setIsAdd(boolean valIsAdd) {
		this.isAdd = valIsAdd;
	}

	public boolean isAShare() {

		return isAShare(stockNum);
	}

	/**
	 * Codes under eight characters return false instead of throwing. For example SZ002415 matches
	 * the SZ002 prefix; SH601318 fails the SZ list, then its first three characters SH6 match.
	 */
	public static boolean isAShare(String code) {
		boolean result = false;
		if (code.length() >= 8) {
			String code5 = code.substring(0, 5);
			if (code5.equals("SZ000")||code5.equals("SZ002")||code5.equals("SZ300")||code5.equals("SZ001")) {
				result = true;
			} else {
				code5 = code.substring(0, 3);
				if ((code.startsWith("SH780"))||
						code5.equals("SH6")) {
					result = true;
				}
			}
		}
		return result;
	}

	public boolean isBShare() {
		return isBShare(stockNum);
	}


	/**
	 * Same eight-character minimum as isAShare; only the SH900 and SZ200 prefixes qualify.
	 */
	public static boolean isBShare(String stockNum) {
		boolean result = false;
		if (stockNum.length() >= 8) {
			String code = stockNum.substring(0, 5);
			if (code.equals("SH900") || code.equals("SZ200")) {
				result = true;
			}
		}

		return result;
	}

	public static boolean isSHBShare(String code) {
		return code.startsWith("SH") && Stock.isBShare(code);
	}

	/**
	 * Unlike isBShare, this accepts null and returns false for it.
	 */
	public static boolean isSZBShare(String stockNum) {
		return  stockNum != null && stockNum.length() >= 8 && stockNum.substring(0, 5).equals("SZ200");
	}

	/**
	 * Three exclusive branches: first A and B shares, BI codes and warrants; then, when the stored
	 * marketType equals STOCKTYPE_DPZS, only the digits after the prefix are compared, so SH000300
	 * passes; otherwise SH or SZ codes qualify by their third and fourth characters, e.g. SZ159915
	 * gives 15 and passes. The middle branch reads the stored field, not checkType.
	 */
	public boolean checkHasFuncLandMine() {
		boolean result = false;
		if (this.isAShare() || this.getStockNum().substring(0, 2).equals("BI") || this.isBShare() || this.isQuanZhen()) {
			result = true;
		} else if (this.getMarketType() == 1) {
			String stockCode = this.getStockNum().substring(2);
			if (stockCode.equals("399001") || stockCode.equals("000001")
					|| stockCode.equals("000300")) {
				result = true;
			}
		} else if (this.getStockNum().substring(0, 2).equals("SH") || this.getStockNum().substring(0, 2).equals("SZ")) {
			String stockCode = this.getStockNum().substring(2, 4);
			if (stockCode.equals("01") || stockCode.equals("10") || stockCode.equals("11")
					|| stockCode.equals("12") || stockCode.equals("15") || stockCode.equals("16")
					|| stockCode.equals("18") || stockCode.equals("50") || stockCode.equals("51")
					|| stockCode.equals("52")) {
				result = true;
			}

		}
		return result;
	}

	public boolean checkHasFuncF10() {
		return isBShare(stockNum) || isAShare(stockNum);
	}

	public boolean isQuanZhen() {
		return isQuanZhen(stockNum);
	}
	
	/**
	 * Requires at least four characters; only the SH58 and SZ03 prefixes count.
	 */
	public static boolean isQuanZhen(String code) {
		String s=code.substring(0,4);
		return s.equals("SH58")||s.equals("SZ03");
	}
	
	public boolean isJiJin() {
		return isJiJin(stockNum);
	}
	
	public static boolean isJiJin(String code) {
		return code.startsWith("SH50")||code.startsWith("SH51")||code
				.startsWith("SH52")||code.startsWith("SZ15")||code
				.startsWith("SZ16")||code.startsWith("SZ18");
	}

	public boolean isZhaiQuan() {
		return isZhaiQuan(stockNum);
	}
	
	/**
	 * Compares the code's own market prefix with the market implied by its digits; e.g. SH010107
	 * maps to SH and passes, while SZ010107 fails. When no prefix list matches, the market is null
	 * and equals returns false.
	 */
	public static boolean isZhaiQuan(String code) {
		return code.substring(0, 2).equals(getZhaiQuanMarket(code.substring(2)));
	}
	
	/**
	 * Shanghai prefixes are tried before Shenzhen ones and the first startsWith match returns;
	 * prefixes vary in length, so a short one such as 01 catches every code beginning with it.
	 */
	public static String getZhaiQuanMarket(String codeWithoutMarket) {
		final String[] shprefix={"01","02","104","105","106","107","110","113","120",
				"121","122","1260","130","201","202","203","204"};
		final String[] szprefix={"100","101","108","109","111","112","115","119","125",
				"1267","129","131"};
		
		for(int i=0; i<shprefix.length;i++) {
			if(codeWithoutMarket.startsWith(shprefix[i]))
				return "SH";
		}
		for(int i=0; i<szprefix.length;i++) {
			if(codeWithoutMarket.startsWith(szprefix[i]))
				return "SZ";
		}
		
		return null;
	}	

	public boolean checkHasFuncLevel2() {
		return checkHasFuncLevel2(stockNum);
	}
	
	/**
	 * True when any of the five category tests matches; isQuanZhen needs four characters, so a
	 * shorter code that reaches it throws.
	 */
	public static boolean checkHasFuncLevel2(String code) {
		return (isAShare(code) || isBShare(code) || isJiJin(code) || isQuanZhen(code) || isZhaiQuan(code));
    }
	
	public boolean checkHasFuncDK() {
		return checkHasFuncDK(stockNum);
	}
	
	public static boolean checkHasFuncDK(String code) {
		 return (isAShare(code) || isBShare(code) || isDaPan(code) || isBanKuai(code) || isJiJin(code) || isQuanZhen(code) || isQZ(code));
	}
	
	public boolean checkHasFuncMoneyFlow() {
		return checkHasFuncMoneyFlow(stockNum);
	}
	
	/**
	 * Besides A and B shares and BI sectors, only these three exact index codes qualify.
	 */
	public static boolean checkHasFuncMoneyFlow(String code) {
    	return (isAShare(code) || isBShare(code) || code.equals("SH000001") || code.equals("SZ399001")||code.equals("SH000300") || isBanKuai(code));
    }
	
	public boolean checkHasFuncGuba() {
		// isDaPanExtr accepts only its fixed list of exact index codes, so other SH000 or SZ399
		// codes do not qualify here.
		return isJiJin() || isZhaiQuan() || isAShare() || isBShare() || isQuanZhen() || isDaPanExtr(stockNum);
	}
	private boolean isDaPanExtr(String code) {
		return code.equals("SH000001") || code.equals("SZ399001") || code.equals("SH000002") || code.equals("SH000003")
				|| code.equals("SH000016") || code.equals("SH000010") || code.equals("SH000300")
				|| code.equals("SH000011") || code.equals("SH000015") || code.equals("SZ399002") || code.equals("SZ399003")
				|| code.equals("SZ399004") || code.equals("SZ399005") || code.equals("SZ399006") || code.equals("SH000009");
	}
	/**
	 * 判断股吧支持状态
	 * @return 1 支持；0 其余板块与沪深指数；-1 不支持
	 */
	public byte checkGubaStatus() {
		// Zero is the default and is kept for BI sectors and for SZ399 or SH000 indexes outside
		// the listed set.
		byte result = 0;
		// The listed index numbers are matched on the digits alone, so the prefix does not matter
		// for them. For example SH000016 is not listed, keeps its SH000 prefix and returns 0,
		// while HK00700 returns -1; the second branch needs at least five characters.
		String stockCode = this.getStockNum().substring(2);
		if (this.isAShare() ||this.isBShare()|| stockCode.equals("000001")
				|| stockCode.equals("399001") || stockCode.equals("399005")
						|| stockCode.equals("399006") || stockCode.equals("000300")) {
			result = 1;
		} else if (!isBanKuai(this.getStockNum()) && !this.getStockNum().substring(0,5).equals("SZ399")
						&& !this.getStockNum().substring(0,5).equals("SH000")) {
			result = -1;
		}
		return result;
	}

	/**
	 * Prefix tests here are case-sensitive, like all others except hasPrefix and the BI/BK test in
	 * checkHasLandLineInfo.
	 */
	public static boolean isSZMain(String strObjCode) {
		boolean bol = false;
		if (strObjCode.startsWith("SZ000")||strObjCode.startsWith("SZ001")) {
			bol = true;
		}
		return bol;
	}
	
	public static boolean isSHMain(String strObjCode) {
		boolean bol = false;
		if (strObjCode.startsWith("SH60")) {
			bol = true;
		}
		return bol;
	}

	/**
	 * Looks only past the first two characters, so a code with any prefix followed by 002 passes;
	 * isCY works the same way with 300.
	 */
	public static boolean isZX(String strObjCode) {
		boolean bol = false;
		if (strObjCode.substring(2).startsWith("002")) {  
			bol = true;
		}
		return bol;
	}
	
	public static boolean isCY(String strObjCode) {
		boolean bol = false;
		if (strObjCode.substring(2).startsWith("300")) {
			bol = true;
		}
		return bol;
	}
	
	/**
	 * True for A shares, B shares, funds matched by isJiJin and bonds whose prefix agrees with
	 * getZhaiQuanMarket.
	 */
	public static boolean isTradeable(String strObjCode){
		boolean bol=false;
		if(isAShare(strObjCode)||isBShare(strObjCode)||isJiJin(strObjCode)||isZhaiQuan(strObjCode))
			bol=true;
		return bol;
	}

	public static boolean HasBelongBanKuai(String code) {
		boolean hasFlag = false;
		if (Stock.isAShare(code)) {
				hasFlag = true;
		}
		return hasFlag;
	}

	/**
	 * Starts true and only clears it: SZ000, SZ002, SZ300 and SH6 codes, SH900 and SZ200 codes,
	 * and SH or SZ codes whose third and fourth characters are in the list keep true; other SH/SZ
	 * codes become false; other prefixes return true only for BI or BK in any case. Needs at least
	 * five characters.
	 */
	public static boolean checkHasLandLineInfo(String code) {
		boolean result = true;
		String code5 = code.substring(0, 5);
		if (!code5.equals("SZ000")&&!code5.equals("SZ002")
				&&!code5.equals("SZ300")&&!code.substring(0, 3).equals("SH6")) {
			code5 = code.substring(0, 5);
			if (code5.equals("SH900")||code5.equals("SZ200")) {
			} else {
				if (code.substring(0, 2).equals("SH")||code.substring(0, 2).equals("SZ")) {
					String code_ = code.substring(2, 4);
					if (code_.equals("01") || code_.equals("10") || code_.equals("11")
							|| code_.equals("12") || code_.equals("15") || code_.equals("16")
							|| code_.equals("18") || code_.equals("50") || code_.equals("51")
							|| code_.equals("52")) {
					} else {
						result = false;
					}
				} else {
					if (code.substring(0, 2).equalsIgnoreCase("BI")||code.substring(0, 2).equalsIgnoreCase("BK")) {
						return true;
					}
					result = false;
				}
			}
		}
		return result;
	}

	/* 是否 有我的股票前缀 */

	public static boolean hasPrefix(String strObjCode) {
		boolean bol = false;
		// Only this test uppercases the code first, so sh600000 counts as prefixed.
		String tempCode = strObjCode.toUpperCase();
		if (tempCode.startsWith("SF") || tempCode.startsWith("HK") || tempCode.startsWith("IX") ||
				tempCode.startsWith("BI") || tempCode.startsWith("SZ") || tempCode.startsWith("SH")) {
			bol = true;
		}
		return bol;
	}

	public boolean hasPrefix() {
		return hasPrefix(this.getStockNum());
	}

	/**
	 * Shows name, code, numeric market type and the watch-list flag.
	 */
	public String toString() {
		return "STOCK[StockName: " + stockName + ", StockNum: " + stockNum
				+ ", MarketType: " + marketType + ", IsAdded" + isAdd+"]";
	}
}
