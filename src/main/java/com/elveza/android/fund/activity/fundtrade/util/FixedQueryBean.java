/*
 * Holds one queried fixed-deposit order, filled after construction by passing a JSON object to
 * setQueryData. Every field starts as an empty string, so getters return "" and not null for
 * anything that was not parsed. Parsing reads eleven required keys in a fixed order. It stops at
 * the first missing one and leaves the rest unchanged.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FixedQueryBean implements Serializable {

	//预约日期
	private String appTime = "";
	//工作日
	private String workDay = "";
	//申请金额
	private String amount = "";
	//交易类型
	private String businType = "";
	//收款银行
	private String raleBank = "";
	//是否撤单
	private String FixedBagState = "";
	//基金名称
	private String FundName = "";
	//基金code
	private String FundCode = "";
	//份额确认日
	private String PreCfmDate = "";
	//备注
	private String Remark = "";
	//大额赎回标识
	private String LargeRedemFlag = "";
	
	/**
	 * No-argument constructor. The bean is empty until setQueryData is called.
	 */
	public FixedQueryBean(){
		
	}
	
	//获取订单数据
	public void setQueryData(JSONObject jsonObject){
		// getString throws JSONException for a missing key. The keys are read top to bottom, so if
		// "amount" is absent, appTime and workDay are already set while everything from amount
		// onward keeps its "" default.
		try {
			setAppTime(jsonObject.getString("appTime"));//预约日期
			setWorkDay(jsonObject.getString("workDay"));//工作日
			setAmount(jsonObject.getString("amount"));//申请金额
			setBusinType(jsonObject.getString("businType"));//交易类型
			setRaleBank(jsonObject.getString("raleBank"));//收款银行
			setFixedBagState(jsonObject.getString("FixedBagState"));//是否撤单
			setFundName(jsonObject.getString("FundName"));//基金名称
			setFundCode(jsonObject.getString("FundCode"));//基金code
			setPreCfmDate(jsonObject.getString("PreCfmDate"));//份额确认日
			setRemark(jsonObject.getString("Remark"));//备注
			setLargeRedemFlag(jsonObject.getString("LargeRedemFlag"));//大额赎回标识
			
		} catch (JSONException e) {
			// The failure is printed and swallowed, and the caller is not told. A half-filled bean
			// looks like a complete one, apart from its empty strings.
			e.printStackTrace();
		}
	}
	
	public String getAppTime() {
		return appTime;
	}

	public void setAppTime(String appTime) {
		this.appTime = appTime;
	}

	public String getWorkDay() {
		return workDay;
	}

	public void setWorkDay(String workDay) {
		this.workDay = workDay;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getBusinType() {
		return businType;
	}

	public void setBusinType(String businType) {
		this.businType = businType;
	}

	public String getRaleBank() {
		return raleBank;
	}

	public void setRaleBank(String raleBank) {
		this.raleBank = raleBank;
	}

	public String getFixedBagState() {
		return FixedBagState;
	}

	public void setFixedBagState(String fixedBagState) {
		FixedBagState = fixedBagState;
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

	public String getPreCfmDate() {
		return PreCfmDate;
	}

	public void setPreCfmDate(String preCfmDate) {
		PreCfmDate = preCfmDate;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public String getLargeRedemFlag() {
		return LargeRedemFlag;
	}

	public void setLargeRedemFlag(String largeRedemFlag) {
		LargeRedemFlag = largeRedemFlag;
	}
	
	
}
