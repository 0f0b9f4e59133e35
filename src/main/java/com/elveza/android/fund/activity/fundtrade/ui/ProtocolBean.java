/*
 * Serializable holder for the account details shown on the transfer protocol page: user name, bank
 * card, bank, certificate type and number, and a date-time. There are only getters, so this class
 * offers no way to change the values.
 */
package com.elveza.android.fund.activity.fundtrade.ui;

import java.io.Serializable;

/**
 * 转账协议页要填写的开户信息
 */
public class ProtocolBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userName;
	private String bankCardNo;
	private String bankName;
	private String certificateType;
	private String certificateNo;
	private String dateTime;

	public String getUserName() {
		return userName;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public String getBankName() {
		return bankName;
	}

	public String getCertificateType() {
		return certificateType;
	}

	public String getCertificateNo() {
		return certificateNo;
	}

	public String getDateTime() {
		return dateTime;
	}
}
