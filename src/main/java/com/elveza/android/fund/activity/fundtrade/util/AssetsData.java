/*
 * Holds one fund holding's figures as text, filled from JSON in several shapes. The constructor
 * and parseAssetsData read camel-case keys with getString. setAssetsDataV2 reads capitalized keys
 * with optString and adds bank and per-company totals. setoutDateAssetsData, setoutDQBAssetsData
 * and setMyAssertDQBData each fill a narrower set of fields from their own keys. Each parser
 * writes only its own fields and leaves the rest with their earlier values. Getters return the
 * stored text, except getBankName, which shortens the name, and getDateFormatMMdd, which formats
 * the date.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import com.elveza.android.util.log.Logger;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetsData implements Serializable {

	/**
	 * The fixed value keeps earlier serialized instances readable; changing it makes Java reject
	 * them when deserializing.
	 */
	private static final long serialVersionUID = 6741035792150008374L;

	/**
	 * 浮动盈亏
	 */
	private String floatProfitLoss = "0.00";

	/**
	 * 参考市值
	 */
	private String refMarketVal;

	/**
	 * 银行卡号
	 */
	private String bankCardNo;

	/**
	 * Stored as given by setBankName; getBankName shortens it and writes the short form back into
	 * this field.
	 */
	private String bankName;

	/**
	 * 基金公司浮动收益
	 */
	private String totalFloatProfitAndLossByFund;

	/**
	 * 基金公司基金总市值
	 */
	private String totalRefTotalMarketValByFund;

	/**
	 * 基金交易份额Id
	 */
	private String shareID;

	/**
	 * 基金编号
	 */
	private String fundCode;

	/**
	 * 基金名称
	 */
	private String fundName;

	/**
	 * 基金公司
	 */
	private String fundCompany;

	/**
	 * 基金公司编号
	 */
	private String fundCompanyNo;

	/**
	 * 基金类型编号
	 */
	private String fundType;

	/**
	 * 基金类型名称
	 */
	private String fundTypeName;

	/**
	 * 最新净值
	 */
	private String nav;

	/**
	 * 日期
	 */
	private String date;

	/**
	 * 总份额
	 */
	private String holdingShare;

	/**
	 * 可用份额
	 */
	private String availableShare;

	/**
	 * 总参考市值
	 */
	private String refTotalMarketVal;

	/**
	 * 浮动盈亏
	 */
	private String floatProfitAndLoss;

	/**
	 * 未分配收益
	 */
	private String unallocatedRevenue;

	/**
	 * 收益处理方式
	 */
	private String method;

	/**
	 * 收益处理原因
	 */
	private String methodReason;

	/* 定期宝接口对应的数据 */
	/**
	 * 总份额
	 */
	private String totalShare;

	/**
	 * 过期时间
	 */
	private String expirationDate;

	/**
	 * 第一次购买时间
	 */
	private String firstBuyDate;

	/* 存钱宝接口对应的数据 */

	/**
	 * 可用份额
	 **/
	private String availableVol;

	/**
	 * Filled together with availableVol by setoutDQBAssetsData and setMyAssertDQBData, from
	 * "TotalVol".
	 */
	private String totalVol;

	/**
	 * 累计收益
	 */
	private String sumProfit;

	/**
	 * Read from "annual7D" by setoutDQBAssetsData but from "Annual7D" by setMyAssertDQBData, so
	 * each parser expects its own key casing.
	 */
	private String annual7D;

	/**
	 * Read from "navDate" or "NavDate", depending on which of the two parsers runs.
	 */
	private String navDate;

	/**
	 * Filled only by setoutDQBAssetsData.
	 */
	private String allowRedemptDate;

	/**
	 * Filled from "ClassName" in setoutDateAssetsData and from "classname" in setoutDQBAssetsData.
	 */
	private String classname;

	/**
	 * Filled only by setAssetsDataV2.
	 */
	private String bankCode;

	/**
	 * Filled by setAssetsDataV2 and setMyAssertDQBData, both from "FdProfit".
	 */
	private String fdProfit;

	/**
	 * Leaves every field null except floatProfitLoss; callers fill the instance afterwards through
	 * one of the parse methods.
	 */
	public AssetsData() {

	}

	/**
	 * Logs the JSON, then copies the camel-case keys in order. getString throws JSONException at
	 * the first missing key, and the catch only prints it. Fields before that key are set and the
	 * rest keep their defaults. For example, a missing "nav" leaves shareID through fundTypeName
	 * set and nav through methodReason null. No exception reaches the caller.
	 */
	public AssetsData(JSONObject rootObject) {
		Logger.d(rootObject.toString());
		try {
			this.setShareID(rootObject.getString("shareID"));
			this.setFundCode(rootObject.getString("fundCode"));
			this.setFundName(rootObject.getString("fundName"));
			this.setFundCompany(rootObject.getString("fundCompany"));
			this.setFundCompanyNo(rootObject.getString("fundCompanyNo"));
			this.setFundType(rootObject.getString("fundType"));
			this.setFundTypeName(rootObject.getString("fundTypeName"));
			this.setNav(rootObject.getString("nav"));
			this.setDate(rootObject.getString("date"));

			this.setHoldingShare(rootObject.getString("holdingShare"));
			this.setAvailableShare(rootObject.getString("availableShare"));
			this.setRefMarketVal(rootObject.getString("refMarketVal"));
			this.setFloatProfitLoss(rootObject.getString("floatProfitLoss"));
			this.setUnallocatedRevenue(rootObject
					.getString("unallocatedRevenue"));
			this.setMethod(rootObject.getString("method"));
			this.setMethodReason(rootObject.getString("methodReason"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getTotalFloatProfitAndLossByFund() {
		return totalFloatProfitAndLossByFund;
	}

	public void setTotalFloatProfitAndLossByFund(
			String totalFloatProfitAndLossByFund) {
		this.totalFloatProfitAndLossByFund = totalFloatProfitAndLossByFund;
	}

	public String getTotalRefTotalMarketValByFund() {
		return totalRefTotalMarketValByFund;
	}

	public void setTotalRefTotalMarketValByFund(
			String totalRefTotalMarketValByFund) {
		this.totalRefTotalMarketValByFund = totalRefTotalMarketValByFund;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

	/**
	 * Returns null for a null name. The two full names checked first become their short forms. A
	 * longer name that starts with "中国" loses those two characters: a six-character name returns
	 * its last four. A four-character name is kept, because the length must exceed 4. The result
	 * is written back, so later calls return the short form without matching again.
	 */
	public String getBankName() {
		if (bankName != null && bankName.equals("浦东发展银行")) {
			bankName = "浦发银行";
		} else if (bankName != null && bankName.equals("邮政储蓄银行")) {
			bankName = "邮储银行";
		} else if (bankName != null && bankName.length() > 4
				&& bankName.startsWith("中国"))
			bankName = bankName.substring(2);
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getFloatProfitAndLoss() {
		return floatProfitAndLoss;
	}

	public void setFloatProfitAndLoss(String floatProfitAndLoss) {
		this.floatProfitAndLoss = floatProfitAndLoss;
	}

	public String getRefTotalMarketVal() {
		return refTotalMarketVal;
	}

	public void setRefTotalMarketVal(String refTotalMarketVal) {
		this.refTotalMarketVal = refTotalMarketVal;
	}

	/**
	 * optString gives an empty string for a missing key instead of throwing, so each listed field
	 * is overwritten, and a missing one becomes "". The key here is "UnAllocatedRevenue", while
	 * setoutDateAssetsData reads "UnallocatedRevenue". Bank name is stored raw; shortening happens
	 * in getBankName.
	 */
	public void setAssetsDataV2(JSONObject rootObject) {
		Logger.d(rootObject.toString());
		this.setShareID(rootObject.optString("ShareId"));
		this.setFundCode(rootObject.optString("FundCode"));
		this.setFundName(rootObject.optString("FundName"));
		this.setBankCardNo(rootObject.optString("BankCardNo"));
		this.setBankName(rootObject.optString("BankName"));
		this.setBankCode(rootObject.optString("BankCode"));
		this.setFundCompany(rootObject.optString("FundCompany"));
		this.setFundCompanyNo(rootObject.optString("FundCompanyNo"));
		this.setFundType(rootObject.optString("FundType"));
		this.setFundTypeName(rootObject.optString("FundTypeName"));
		this.setNav(rootObject.optString("Nav"));
		this.setDate(rootObject.optString("Date"));
		this.setHoldingShare(rootObject.optString("HoldingShare"));
		this.setAvailableShare(rootObject.optString("AvailableShare"));
		this.setRefMarketVal(rootObject.optString("RefMarketVal"));
		this.setFloatProfitLoss(rootObject.optString("FloatProfitLoss"));
		this.setUnallocatedRevenue(rootObject.optString("UnAllocatedRevenue"));
		this.setMethod(rootObject.optString("Method"));
		this.setMethodReason(rootObject.optString("MethodReason"));
		this.setTotalRefTotalMarketValByFund(rootObject
				.optString("TotalRefTotalMarketValByFund"));
		this.setTotalFloatProfitAndLossByFund(rootObject
				.optString("TotalFloatProfitAndLossByFund"));
		this.setFdProfit(rootObject.optString("FdProfit"));
	}

	/**
	 * Same keys, order and stop-at-first-missing-key behavior as the JSON constructor, but on an
	 * existing instance and without logging. Fields filled by other parsers are left untouched.
	 */
	public void parseAssetsData(JSONObject rootObject) {
		try {
			this.setShareID(rootObject.getString("shareID"));
			this.setFundCode(rootObject.getString("fundCode"));
			this.setFundName(rootObject.getString("fundName"));
			this.setFundCompany(rootObject.getString("fundCompany"));
			this.setFundCompanyNo(rootObject.getString("fundCompanyNo"));
			this.setFundType(rootObject.getString("fundType"));
			this.setFundTypeName(rootObject.getString("fundTypeName"));
			this.setNav(rootObject.getString("nav"));
			this.setDate(rootObject.getString("date"));

			this.setHoldingShare(rootObject.getString("holdingShare"));
			this.setAvailableShare(rootObject.getString("availableShare"));
			this.setRefMarketVal(rootObject.getString("refMarketVal"));
			this.setFloatProfitLoss(rootObject.getString("floatProfitLoss"));
			this.setUnallocatedRevenue(rootObject
					.getString("unallocatedRevenue"));
			this.setMethod(rootObject.getString("method"));
			this.setMethodReason(rootObject.getString("methodReason"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads capitalized keys with getString and stops at the first missing one, leaving later
	 * fields unchanged. It fills the holding date, share and revenue fields plus totalShare,
	 * firstBuyDate, expirationDate and classname.
	 */
	public void setoutDateAssetsData(JSONObject rootObject) {
		try {
			this.setFundCode(rootObject.getString("FundCode"));
			this.setFundName(rootObject.getString("FundName"));
			this.setNav(rootObject.getString("Nav"));
			this.setDate(rootObject.getString("Date"));
			this.setAvailableShare(rootObject.getString("AvailableShare"));
			this.setUnallocatedRevenue(rootObject
					.getString("UnallocatedRevenue"));
			this.setTotalShare(rootObject.getString("TotalShare"));
			this.setFirstBuyDate(rootObject.getString("FirstBuyDate"));
			this.setExpirationDate(rootObject.getString("ExpirationDate"));
			this.setClassname(rootObject.getString("ClassName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first five keys are capitalized and the last four start in lower case. As with the other
	 * getString parsers, a missing key ends the copy there.
	 */
	public void setoutDQBAssetsData(JSONObject rootObject) {
		try {
			this.setFundCode(rootObject.getString("FundCode"));
			this.setFundName(rootObject.getString("FundName"));
			this.setAvailableVol(rootObject.getString("AvailableVol"));
			this.setTotalVol(rootObject.getString("TotalVol"));
			this.setSumProfit(rootObject.getString("SumProfit"));
			this.setAnnual7D(rootObject.getString("annual7D"));
			this.setNavDate(rootObject.getString("navDate"));
			this.setAllowRedemptDate(rootObject.getString("allowRedemptDate"));
			this.setClassname(rootObject.getString("classname"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * All keys here are capitalized. It adds fdProfit but leaves allowRedemptDate and classname
	 * unchanged.
	 */
	public void setMyAssertDQBData(JSONObject rootObject) {
		try {
			this.setFundCode(rootObject.getString("FundCode"));
			this.setFundName(rootObject.getString("FundName"));
			this.setAvailableVol(rootObject.getString("AvailableVol"));
			this.setTotalVol(rootObject.getString("TotalVol"));
			this.setSumProfit(rootObject.getString("SumProfit"));
			this.setAnnual7D(rootObject.getString("Annual7D"));
			this.setNavDate(rootObject.getString("NavDate"));
			this.setFdProfit(rootObject.getString("FdProfit"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAvailableVol() {
		return availableVol;
	}

	public void setAvailableVol(String availableVol) {
		this.availableVol = availableVol;
	}

	public String getTotalVol() {
		return totalVol;
	}

	public void setTotalVol(String totalVol) {
		this.totalVol = totalVol;
	}

	public String getSumProfit() {
		return sumProfit;
	}

	public void setSumProfit(String sumProfit) {
		this.sumProfit = sumProfit;
	}

	public String getAnnual7D() {
		return annual7D;
	}

	/**
	 * The parameter differs from the field only by case, so the field is assigned without "this".
	 */
	public void setAnnual7D(String annual7d) {
		annual7D = annual7d;
	}

	public String getNavDate() {
		return navDate;
	}

	public void setNavDate(String navDate) {
		this.navDate = navDate;
	}

	public String getShareID() {
		return shareID;
	}

	public void setShareID(String shareID) {
		this.shareID = shareID;
	}

	public String getFundCode() {
		return fundCode;
	}

	public void setFundCode(String fundCode) {
		this.fundCode = fundCode;
	}

	public String getFundName() {
		return fundName;
	}

	public void setFundName(String fundName) {
		this.fundName = fundName;
	}

	public String getFundCompany() {
		return fundCompany;
	}

	public void setFundCompany(String fundCompany) {
		this.fundCompany = fundCompany;
	}

	public String getFundCompanyNo() {
		return fundCompanyNo;
	}

	public void setFundCompanyNo(String fundCompanyNo) {
		this.fundCompanyNo = fundCompanyNo;
	}

	public String getFundType() {
		return fundType;
	}

	public void setFundType(String fundType) {
		this.fundType = fundType;
	}

	public String getFundTypeName() {
		return fundTypeName;
	}

	public void setFundTypeName(String fundTypeName) {
		this.fundTypeName = fundTypeName;
	}

	public String getNav() {
		return nav;
	}

	public void setNav(String nav) {
		this.nav = nav;
	}

	public String getDate() {
		return date;
	}

	/**
	 * date must hold epoch milliseconds as decimal text. Long.parseLong throws
	 * NumberFormatException for anything else, including "" from setAssetsDataV2. The formatter
	 * uses the device's default time zone, so "0" gives "01-01" under UTC. A new formatter is
	 * built on each call.
	 */
	public String getDateFormatMMdd() {
		SimpleDateFormat s = new SimpleDateFormat("MM-dd");
		Date d = new Date(Long.parseLong(date));
		return s.format(d);
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getHoldingShare() {
		return holdingShare;
	}

	public void setHoldingShare(String holdingShare) {
		this.holdingShare = holdingShare;
	}

	public String getAvailableShare() {
		return availableShare;
	}

	public void setAvailableShare(String availableShare) {
		this.availableShare = availableShare;
	}

	public String getRefMarketVal() {
		return refMarketVal;
	}

	public void setRefMarketVal(String refMarketVal) {
		this.refMarketVal = refMarketVal;
	}

	public String getFloatProfitLoss() {
		return floatProfitLoss;
	}

	public void setFloatProfitLoss(String floatProfitLoss) {
		this.floatProfitLoss = floatProfitLoss;
	}

	public String getUnallocatedRevenue() {
		return unallocatedRevenue;
	}

	public void setUnallocatedRevenue(String unallocatedRevenue) {
		this.unallocatedRevenue = unallocatedRevenue;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethodReason() {
		return methodReason;
	}

	public void setMethodReason(String methodReason) {
		this.methodReason = methodReason;
	}

	public String getTotalShare() {
		return totalShare;
	}

	public void setTotalShare(String totalShare) {
		this.totalShare = totalShare;
	}

	public String getFirstBuyDate() {
		return firstBuyDate;
	}

	public void setFirstBuyDate(String firstBuyDate) {
		this.firstBuyDate = firstBuyDate;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	/**
	 * Prints only the fields filled by the camel-case parser; bank, totals and the other products'
	 * fields are left out.
	 */
	@Override
	public String toString() {
		return "AssetsData [shareID=" + shareID + ", fundCode=" + fundCode
				+ ", fundName=" + fundName + ", fundCompany=" + fundCompany
				+ ", fundCompanyNo=" + fundCompanyNo + ", fundType="
				+ fundType + ", fundTypeName=" + fundTypeName + ", nav=" + nav
				+ ", date=" + date + ", holdingShare=" + holdingShare
				+ ", availableShare=" + availableShare + ", refMarketVal="
				+ refMarketVal + ", floatProfitLoss=" + floatProfitLoss
				+ ", unallocatedRevenue=" + unallocatedRevenue + ", method="
				+ method + ", methodReason=" + methodReason + "]";
	}

	public String getAllowRedemptDate() {
		return allowRedemptDate;
	}

	public void setAllowRedemptDate(String allowRedemptDate) {
		this.allowRedemptDate = allowRedemptDate;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getFdProfit() {
		return fdProfit;
	}

	public void setFdProfit(String fdProfit) {
		this.fdProfit = fdProfit;
	}

}
