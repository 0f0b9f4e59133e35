/*
 * Holds one bank card linked to a fund account. toString returns a short
 * bank-name-plus-last-four-digits label, so anything that prints the object shows that label.
 */
package com.elveza.android.fund.bean.fundtrade;

import java.io.Serializable;

public class FixedFundBankInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String accountNo;
	private String bankBranchCode;
	private String bankName;
	private String bankCardNo;
	private String dqbAvaVol;
	private String bankState;
	private String bankCode;
	public String getAccountNo() {
		return accountNo;
	}
	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}
	public String getBankBranchCode() {
		return bankBranchCode;
	}
	public void setBankBranchCode(String bankBranchCode) {
		this.bankBranchCode = bankBranchCode;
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
	public String getDqbAvaVol() {
		return dqbAvaVol;
	}
	public void setDqbAvaVol(String dqbAvaVol) {
		this.dqbAvaVol = dqbAvaVol;
	}
	public String getBankState() {
		return bankState;
	}
	public void setBankState(String bankState) {
		this.bankState = bankState;
	}
	public String getBankNameAndCode(){
		String bankNameAndCard = "";
		// Only card numbers longer than four characters produce a label, e.g. "6222001234" gives
		// bankName+"|1234". Four or fewer characters give "", and a null bankCardNo throws.
		if(bankCardNo.length()>4) bankNameAndCard = bankName+"|"+bankCardNo.substring(bankCardNo.length()-4, bankCardNo.length());
		return bankNameAndCard;
	}
	@Override
	public String toString() {
		// Delegates to the label builder, so printing a card with a short number shows an empty
		// string.
		return getBankNameAndCode();
	}
	public String getBankCode() {
		return bankCode;
	}
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	
	
}
