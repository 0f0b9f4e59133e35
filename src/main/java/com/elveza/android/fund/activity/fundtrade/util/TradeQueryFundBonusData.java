/*
 * Carries one dividend record for a fund as plain string fields with getters and setters and no
 * validation. TradeQueryFundBonusAdapter reads the code and name for the left column, and the
 * dividend method, registered volume, per-share net value and dividend amount for the right
 * columns. The confirmation date is stored and printed but is not displayed by that adapter.
 */
package com.elveza.android.fund.activity.fundtrade.util;

public class TradeQueryFundBonusData {
	 //基金代码
	private String mFundCode;
	 //基金名称
	private String mFundName;
	//最新分红方式
	private String mDividendMenthod;
	//每份基金份额分红数净值
	private String mNav;
	//有效登记份额
	private String mDividendVol;
	//分红金额
	private String mDividendAmount;
	//确认日期
	private String mConfirmDate;
	
	public String getFundCode() {
		return mFundCode;
	}
	public void setFundCode(String mFundCode) {
		this.mFundCode = mFundCode;
	}
	public String getFundName() {
		return mFundName;
	}
	public void setFundName(String mFundName) {
		this.mFundName = mFundName;
	}
	public String getDividendMenthod() {
		return mDividendMenthod;
	}
	public void setDividendMenthod(String mDividendMenthod) {
		this.mDividendMenthod = mDividendMenthod;
	}
	public String getNav() {
		return mNav;
	}
	public void setNav(String mNav) {
		this.mNav = mNav;
	}
	public String getDividendVol() {
		return mDividendVol;
	}
	public void setDividendVol(String mDividendVol) {
		this.mDividendVol = mDividendVol;
	}
	public String getDividendAmount() {
		return mDividendAmount;
	}
	public void setDividendAmount(String mDividendAmount) {
		this.mDividendAmount = mDividendAmount;
	}
	public String getConfirmDate() {
		return mConfirmDate;
	}
	public void setConfirmDate(String mConfirmDate) {
		this.mConfirmDate = mConfirmDate;
	}
	/**
	 * Prints every field under its m-prefixed name; any field that was never set shows as null.
	 */
	@Override
	public String toString() {
		return "TradeQueryFundBonusData [mFundCode=" + mFundCode
				+ ", mFundName=" + mFundName + ", mDividendMenthod="
				+ mDividendMenthod + ", mNav=" + mNav + ", mDividendVol="
				+ mDividendVol + ", mDividendAmount=" + mDividendAmount
				+ ", mConfirmDate=" + mConfirmDate + "]";
	}
	
	
	
	

}
