/*
 * Serializable record of a bank card's branch. It can be built empty and filled through setters,
 * or read straight from a getuserbranch result object.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 银行卡的开户支行
 */
public class BankBranchInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String bankCode;
	private String province;
	private String city;
	private String branchCode;
	private String branchName;

	public BankBranchInfo() {
	}

	/**
	 * 取自 getuserbranch 返回的 result
	 */
	public BankBranchInfo(JSONObject obj) {
		// optString turns a missing key into an empty string instead of throwing, so a partial
		// result still builds a record.
		bankCode = obj.optString("bankCode");
		province = obj.optString("province");
		city = obj.optString("city");
		branchCode = obj.optString("branchCode");
		branchName = obj.optString("branchName");
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getBranchCode() {
		return branchCode;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}
}
