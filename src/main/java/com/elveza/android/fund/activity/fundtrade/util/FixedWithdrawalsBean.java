/*
 * Holds one fixed-deposit withdrawal entry for a list, filled by setListData from a JSON object.
 * Thirteen keys are read with getString and treated as required. The last four are read with
 * optString, so they may be absent. Fields have no defaults except LargeRedemptionFlag, so
 * anything not parsed reads back as null, apart from that flag, which reads as "".
 */
package com.elveza.android.fund.activity.fundtrade.util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FixedWithdrawalsBean implements Serializable {
	
	//定期宝账单号
	private String serialNo;
	//提现金额
	private String appAmount;
	//提现份额
	private String AppVol;
	//预约日期
	private String appTime;
	//提取日期
	private String workday;
	//交易类型
	private String businType;
	//收款银行
	private String bankName;
	//收款银行卡号
	private String bankCardNo;
	//状态描述
	private String appState;
	//基金名称
	private String FundName;
	//基金代码
	private String FundCode;
	//应用状态判断
	private String appStateType;
	//交易类型号码，判断账户状态
	private String businTypeNum;
	//关联账户
	private String reletiveBank;
	//大额赎回标识
	private String LargeRedemptionFlag = "";
	//预计到账时间
	private String expectedInAccountTime;
	//T+多少天
	private String PredictedDay;
	
	//获取订单数据
	public void setListData(JSONObject jsonObject){
		// The required keys come first. A JSONException on any of them skips all later lines,
		// including the optional ones at the end. So one missing "BankName" leaves BankName,
		// AppState, AppStateType, BusinTypeNum and all four optional fields unset.
		try {
			// The JSON keys are capitalised ("SerialNo", "AppAmount") while the fields are mostly
			// lower camel case. A key renamed on the server side must be matched here by its exact
			// spelling.
			setSerialNo(jsonObject.getString("SerialNo"));//定期宝账单号
			setAppAmount(jsonObject.getString("AppAmount"));//提现金额
			setAppVol(jsonObject.getString("AppVol"));//提现份额
			setFundName(jsonObject.getString("FundName"));//基金名称
			setFundCode(jsonObject.getString("FundCode"));//基金代码
			setAppTime(jsonObject.getString("AppTime"));//预约日期
			setWorkday(jsonObject.getString("Workday"));//提取日期
			setBusinType(jsonObject.getString("BusinType"));//交易类型
			setBankName(jsonObject.getString("BankName"));//收款银行
			setBankCardNo(jsonObject.getString("BankCardNo"));//收款银行卡号
			setAppState(jsonObject.getString("AppState"));//状态描述
			setAppStateType(jsonObject.getString("AppStateType"));//应用状态判断
			setBusinTypeNum(jsonObject.getString("BusinTypeNum"));//交易类型号码，判断账户状态
			// From here on, optString returns an empty string for a missing key instead of
			// throwing, so these four never abort parsing. expectedInAccountTime is looked up in
			// lower camel case, unlike the other keys.
			setReletiveBank(jsonObject.optString("ReletiveBank"));//关联账户
			setLargeRedemptionFlag(jsonObject.optString("LargeRedemptionFlag"));//大额赎回标识
			setExpectedInAccountTime(jsonObject.optString("expectedInAccountTime"));//预计到账时间
			setPredictedDay(jsonObject.optString("PredictedDay"));
			
		} catch (JSONException e) {
			// The exception is printed and swallowed. The caller gets no signal that the entry is
			// incomplete.
			e.printStackTrace();
		}
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getAppAmount() {
		return appAmount;
	}

	public void setAppAmount(String appAmount) {
		this.appAmount = appAmount;
	}

	public String getAppVol() {
		return AppVol;
	}

	public void setAppVol(String appVol) {
		AppVol = appVol;
	}

	public String getAppTime() {
		return appTime;
	}

	public void setAppTime(String appTime) {
		this.appTime = appTime;
	}

	public String getWorkday() {
		return workday;
	}

	public void setWorkday(String workday) {
		this.workday = workday;
	}

	public String getBusinType() {
		return businType;
	}

	public void setBusinType(String businType) {
		this.businType = businType;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

	public String getAppState() {
		return appState;
	}

	public void setAppState(String appState) {
		this.appState = appState;
	}

	public String getFundName() {
		return FundName;
	}

	public void setFundName(String fundName) {
		FundName = fundName;
	}

	public String getFundCode() {
		return FundCode;
	}

	public void setFundCode(String fundCode) {
		FundCode = fundCode;
	}

	public String getAppStateType() {
		return appStateType;
	}

	public void setAppStateType(String appStateType) {
		this.appStateType = appStateType;
	}

	public String getBusinTypeNum() {
		return businTypeNum;
	}

	public void setBusinTypeNum(String businTypeNum) {
		this.businTypeNum = businTypeNum;
	}

	public String getReletiveBank() {
		return reletiveBank;
	}

	public void setReletiveBank(String reletiveBank) {
		this.reletiveBank = reletiveBank;
	}

	/**
	 * This is the only getter in the class with a non-null default. Before setListData runs, or
	 * when it aborts early, it returns "" while the others return null.
	 */
	public String getLargeRedemptionFlag() {
		return LargeRedemptionFlag;
	}

	public void setLargeRedemptionFlag(String largeRedemptionFlag) {
		LargeRedemptionFlag = largeRedemptionFlag;
	}

	public String getExpectedInAccountTime() {
		return expectedInAccountTime;
	}

	public void setExpectedInAccountTime(String expectedInAccountTime) {
		this.expectedInAccountTime = expectedInAccountTime;
	}

	public String getPredictedDay() {
		return PredictedDay;
	}

	public void setPredictedDay(String predictedDay) {
		PredictedDay = predictedDay;
	}
}
