/*
 * Holds one trade request as plain fields with getters and setters and no validation. Identifiers,
 * fund and bank details, business type, amounts, state and times are stored as text, plus one
 * boolean for whether the request is still being processed. TradeQueryRequestAdapter reads the
 * fund code, name, business type, applied amount and volume for display, and uses serialNo and
 * pageName when a row is tapped.
 */
package com.elveza.android.fund.activity.fundtrade.util;

public class TradeQueryRequestData{
	
	//交易流水号
	private String serialNo;
	
	private String fundCode;
	
	private String fundName;
	
	private String bankName;
	
	private String bankCardNo;
	
	//业务类型
	private String businType;
	
	//申请金额
	private String appAmount;
	
	//申请份额
	private String appVol;
	
	//申请状态
	private String appState;
	
	//是否处理中
	private boolean isProcessing;
	
	//申请时间
	private String appTime;
	
	//交易查询日期
	private String transactionDate;

	/**
	 * TradeQueryRequestAdapter uses this value both to choose the detail activity and as the
	 * pageName extra passed to it.
	 */
	private String pageName;
	

	public String getPageName() {
		return pageName;
	}
	public void setPageName(String pageName) {
		this.pageName = pageName;
	}
	public String getSerialNo() {
		return serialNo;
	}
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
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
	public String getBusinType() {
		return businType;
	}
	public void setBusinType(String businType) {
		this.businType = businType;
	}
	public String getAppAmount() {
		return appAmount;
	}
	public void setAppAmount(String appAmount) {
		this.appAmount = appAmount;
	}
	public String getAppVol() {
		return appVol;
	}
	public void setAppVol(String appVol) {
		this.appVol = appVol;
	}
	public String getAppState() {
		return appState;
	}
	public void setAppState(String appState) {
		this.appState = appState;
	}
	/**
	 * The boolean getter and setter follow the isX form, so the property is named processing while
	 * the field is isProcessing; it starts as false.
	 */
	public boolean isProcessing() {
		return isProcessing;
	}
	public void setProcessing(boolean isProcessing) {
		this.isProcessing = isProcessing;
	}
	public String getAppTime() {
		return appTime;
	}
	public void setAppTime(String appTime) {
		this.appTime = appTime;
	}
	public String getTransactionDate() {
		return transactionDate;
	}
	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}
	
	/**
	 * Dumps every field with pageName last, printing the boolean as true or false; string fields
	 * that were never set show as null.
	 */
	@Override
	public String toString() {
		return "TradeQueryRequestData [serialNo=" + serialNo + ", fundCode="
				+ fundCode + ", fundName=" + fundName + ", bankName="
				+ bankName + ", bankCardNo=" + bankCardNo + ", businType="
				+ businType + ", appAmount=" + appAmount + ", appVol=" + appVol
				+ ", appState=" + appState + ", isProcessing=" + isProcessing
				+ ", appTime=" + appTime + ", transactionDate="
				+ transactionDate + ", pageName=" + pageName + "]";
	}
	
	
	

}
