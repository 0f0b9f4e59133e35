/*
 * Carries one fund's withdrawal limits and its card list. The limits are kept as strings, and only
 * the minimum holding also has a numeric view.
 */
package com.elveza.android.fund.bean.fundtrade;

import java.util.ArrayList;

/**
 * 定期宝取款：基金的起取、最低保留金额和可用银行卡
 */
public class FixedFundBankList {
	private String fundCode;
	private String fundName;
	/** 最低取款 */
	private String minSh;
	/** 最低保留 */
	private String minHold;
	private ArrayList<FixedFundBankInfo> bankList;

	public void setFundCode(String fundCode) {
		this.fundCode = fundCode;
	}

	public void setFundName(String fundName) {
		this.fundName = fundName;
	}

	public String getMinSh() {
		return minSh;
	}

	public void setMinSh(String minSh) {
		this.minSh = minSh;
	}

	public String getMinHold() {
		return minHold;
	}

	/**
	 * Parses on every call, e.g. "100.00" gives 100.0. A non-numeric value throws
	 * NumberFormatException and null throws NullPointerException.
	 */
	public double getMinHoldDouble() {
		return Double.valueOf(minHold).doubleValue();
	}

	public void setMinHold(String minHold) {
		this.minHold = minHold;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it are seen here.
	 */
	public ArrayList<FixedFundBankInfo> getBankList() {
		return bankList;
	}

	public void setBankList(ArrayList<FixedFundBankInfo> bankList) {
		this.bankList = bankList;
	}
}
