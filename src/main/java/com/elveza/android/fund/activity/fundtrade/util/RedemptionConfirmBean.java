/*
 * Carries the details shown when confirming a redemption, parsed from one JSON object. The
 * constructor logs the object and reads ten string keys in order; the first missing key stops
 * parsing with a printed stack trace, leaving that field and those after it null. toString lists
 * every field.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import com.elveza.android.util.log.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赎回确认信息
 */
public class RedemptionConfirmBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String BankName;
	private String BankCardNo;
	private String BigRedType;
	private String FundName;
	private String FundCode;
	/**
	 * Amount and UpperAmount are kept as the server's strings and are not parsed into numbers.
	 */
	private String Amount;
	private String UpperAmount;
	private String ChargeType;
	private String TipMessageTitle;
	private String TipMessage;
	public RedemptionConfirmBean(JSONObject obj) {
		super();
		// A null obj throws NullPointerException here, before the try block.
		Logger.d(obj.toString());
		try {
			setBankName(obj.getString("BankName"));
			setBankCardNo(obj.getString("BankCardNo"));
			setBigRedType(obj.getString("BigRedType"));
			// Unlike the other keys, these two are lowercase; a reply that uses FundName instead
			// leaves FundName through TipMessage null.
			setFundName(obj.getString("fundName"));
			setFundCode(obj.getString("fundCode"));
			setAmount(obj.getString("Amount"));
			setUpperAmount(obj.getString("UpperAmount"));
			setChargeType(obj.getString("ChargeType"));
			setTipMessageTitle(obj.getString("TipMessageTitle"));
			setTipMessage(obj.getString("TipMessage"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	public String getBankName() {
		return BankName;
	}
	public void setBankName(String bankName) {
		BankName = bankName;
	}
	public String getBankCardNo() {
		return BankCardNo;
	}
	public void setBankCardNo(String bankCardNo) {
		BankCardNo = bankCardNo;
	}
	public String getBigRedType() {
		return BigRedType;
	}
	public void setBigRedType(String bigRedType) {
		BigRedType = bigRedType;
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
	public String getAmount() {
		return Amount;
	}
	public void setAmount(String amount) {
		Amount = amount;
	}
	public String getUpperAmount() {
		return UpperAmount;
	}
	public void setUpperAmount(String upperAmount) {
		UpperAmount = upperAmount;
	}
	public String getChargeType() {
		return ChargeType;
	}
	public void setChargeType(String chargeType) {
		ChargeType = chargeType;
	}
	public String getTipMessageTitle() {
		return TipMessageTitle;
	}
	public void setTipMessageTitle(String tipMessageTitle) {
		TipMessageTitle = tipMessageTitle;
	}
	public String getTipMessage() {
		return TipMessage;
	}
	public void setTipMessage(String tipMessage) {
		TipMessage = tipMessage;
	}
	
	/**
	 * Lists fields in declaration order, showing "null" for any key that parsing did not reach.
	 */
	@Override
	public String toString() {
		return "RedemptionConfirmBean [BankName=" + BankName + ", BankCardNo="
				+ BankCardNo + ", BigRedType=" + BigRedType + ", FundName="
				+ FundName + ", FundCode=" + FundCode + ", Amount=" + Amount
				+ ", UpperAmount=" + UpperAmount + ", ChargeType=" + ChargeType
				+ ", TipMessageTitle=" + TipMessageTitle + ", TipMessage="
				+ TipMessage + "]";
	}
}
