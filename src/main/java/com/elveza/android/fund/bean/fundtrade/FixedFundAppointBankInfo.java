/*
 * Serializable holder for one card offered for a scheduled withdrawal. Every value, including the
 * largest amount that can be withdrawn, is kept as a string exactly as received.
 */
package com.elveza.android.fund.bean.fundtrade;

import java.io.Serializable;

/**
 * 定期宝预约取款的一张银行卡
 */
public class FixedFundAppointBankInfo implements Serializable {
	/**
	 * Fixed at 1, so serialized instances still load after changes that keep the field layout
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public static final String CLASSNAME = "FixedFundAppointBankInfo";

	private String accountNo;
	/** 卡号尾号 */
	private String shortBankNo;
	private String bankCode;
	private String bankName;
	/** 最多可取份额 */
	private String maxVol;

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getShortBankNo() {
		return shortBankNo;
	}

	public void setShortBankNo(String shortBankNo) {
		this.shortBankNo = shortBankNo;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	/**
	 * A string, so callers must parse it before comparing it with an amount.
	 */
	public String getMaxVol() {
		return maxVol;
	}

	public void setMaxVol(String maxVol) {
		this.maxVol = maxVol;
	}
}
