/*
 * Holds one confirmed fund transaction as plain string fields, filled by setters and read by
 * getters with no checks or conversion. Numeric values such as the net value, amounts, share count
 * and fee therefore stay in whatever text form the caller stores. TradeQueryConfirmList collects
 * these objects into a pageable list, and every field is null until its setter runs.
 */
package com.elveza.android.fund.activity.fundtrade.util;

public class TradeQueryConfirmData{
	//交易流水号
	private String serialNo;
	//基金代码
	private String fundCode;
	//基金名称
	private String fundName;
	//开户银行名称
	private String bankName;
	//银行卡号
	private String bankCardNo;
	//业务类型编号
	private String businTypeId;
	//业务类型
	private String businType;
	//基金净值
	private String nav;
	//确认金额
	private String cfmAmount;
	//确认份额
	private String cfmVol;
	//手续费
	private String charge;
	//确认状态
	private String cfmState;
	//交易确认日期
	private String transactionCfmDate;
	
	/**
	 * Nothing in this class reads or interprets pageName; it is stored and printed like the other
	 * fields. The parallel field in TradeQueryRequestData is the value TradeQueryRequestAdapter
	 * looks up to choose a detail screen.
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
	public String getBusinTypeId() {
		return businTypeId;
	}
	public void setBusinTypeId(String businTypeId) {
		this.businTypeId = businTypeId;
	}
	public String getBusinType() {
		return businType;
	}
	public void setBusinType(String businType) {
		this.businType = businType;
	}
	public String getNav() {
		return nav;
	}
	public void setNav(String nav) {
		this.nav = nav;
	}
	public String getCfmAmount() {
		return cfmAmount;
	}
	public void setCfmAmount(String cfmAmount) {
		this.cfmAmount = cfmAmount;
	}
	public String getCfmVol() {
		return cfmVol;
	}
	public void setCfmVol(String cfmVol) {
		this.cfmVol = cfmVol;
	}
	public String getCharge() {
		return charge;
	}
	public void setCharge(String charge) {
		this.charge = charge;
	}
	public String getCfmState() {
		return cfmState;
	}
	public void setCfmState(String cfmState) {
		this.cfmState = cfmState;
	}
	public String getTransactionCfmDate() {
		return transactionCfmDate;
	}
	public void setTransactionCfmDate(String transactionCfmDate) {
		this.transactionCfmDate = transactionCfmDate;
	}
	/**
	 * Builds a one-line dump of every field in declaration order, with pageName last. String
	 * concatenation turns a null reference into the text null, so unset fields print as null and
	 * this method does not throw on an empty object.
	 */
	@Override
	public String toString() {
		return "TradeQueryConfirmData [serialNo=" + serialNo + ", fundCode="
				+ fundCode + ", fundName=" + fundName + ", bankName="
				+ bankName + ", bankCardNo=" + bankCardNo + ", businTypeId="
				+ businTypeId + ", businType=" + businType + ", nav=" + nav
				+ ", cfmAmount=" + cfmAmount + ", cfmVol=" + cfmVol
				+ ", charge=" + charge + ", cfmState=" + cfmState
				+ ", transactionCfmDate=" + transactionCfmDate + ", pageName="
				+ pageName + "]";
	}
	
	
	
	
}
