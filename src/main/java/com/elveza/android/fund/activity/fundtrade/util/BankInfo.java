/*
 * Describes one bank card linked to an account, built from fields or from JSON that uses either
 * capitalized or lower-case keys. It builds display text from the short bank name and the last
 * four card digits. It orders cards by available balance parsed from text. The status and branch
 * flags are read in lower case.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import com.elveza.android.fund.util.BankList;
import com.elveza.android.fund.util.Functions;

import java.io.Serializable;

import org.json.JSONObject;

public class BankInfo implements Serializable ,  Comparable<BankInfo>{
	

	/**
	 * 是否有支行信息 
	 */
	private String hasBranch; 
	
	/**
	 * 银行可用取余额
	 */
	private String bankAvaVol;
		
	public String getBankAvaVol() {
		return bankAvaVol;
	}

	public void setBankAvaVol(String bankAvaVol) {
		this.bankAvaVol = bankAvaVol;
	}

	private static final long serialVersionUID = 1L;
	
	/**
	 * Public and reassignable through setCLASSNAME, so its value is shared by all code.
	 */
	public static String CLASSNAME ="BankInfo";
	
	private String accountNo;
	private String bankCode;
	private String bankName;
	private String bankCardNo;
	private String bankBranchCode;
	private String bankStatus;
	
	/**
	 * Leaves bankStatus, hasBranch and bankAvaVol null, so getBankStatus, getHasBranch, hasBranch
	 * and compareTo throw NullPointerException until these are set.
	 */
	public BankInfo(String accountNo, String bankCode, String bankName,
			String bankCardNo) {
		super();
		this.accountNo = accountNo;
		this.bankCode = bankCode;
		this.bankName = bankName;
		this.bankCardNo = bankCardNo;
	}

	public BankInfo() {
		super();
	}

	/**
	 * Each field reads the capitalized key first and falls back to the lower-case key when
	 * Functions.isNull accepts the first value. bankBranchCode is not read here; only
	 * setBankBranchCode sets it.
	 */
	public BankInfo(JSONObject bankInfo) {
		this.accountNo = bankInfo.optString("AccountNo");
		if(Functions.isNull(this.accountNo)) {
			this.accountNo = bankInfo.optString("accountNo");
		} 
		
		// Cuts the account number at the first '#' after position 0, so "1234#5" becomes "1234".
		// "#5" stays whole because end is 0, and text without '#' gives -1.
		int end = this.accountNo.indexOf("#");
		if(end > 0) {
			this.accountNo = this.accountNo.substring(0, end);
		}
		
		this.bankCode = bankInfo.optString("BankCode");
		if(Functions.isNull(this.bankCode)) {
			this.bankCode = bankInfo.optString("bankCode");
		}
		
		this.bankName = bankInfo.optString("BankName");
		if(Functions.isNull(this.bankName)) {
			this.bankName = bankInfo.optString("bankName");
		}
		
		this.bankCardNo = bankInfo.optString("BankCardNo");
		if(Functions.isNull(this.bankCardNo)) {
			this.bankCardNo = bankInfo.optString("bankCardNo");
		}
		
		this.bankStatus = bankInfo.optString("BankState");
		if(Functions.isNull(this.bankStatus)) {
			this.bankStatus = bankInfo.optString("bankState");
		}
		
		this.bankAvaVol = bankInfo.optString("BankAvaVol");
		if(Functions.isNull(this.bankAvaVol)) {
			this.bankAvaVol = bankInfo.optString("bankAvaVol");
		}
		
		this.hasBranch = bankInfo.optString("HasBranch");
		if(Functions.isNull(this.hasBranch)) {
			this.hasBranch = bankInfo.optString("hasBranch");
		}
		
	}

	/**
	 * @return 银行简称
	 */
	public String getShortBankName() {
		return BankList.getBankName(bankCode);
	}

	/**
	 * Joins the short bank name, "|" and the last four characters of the card number. For
	 * "6222001234" (length 10) the suffix is substring(6) = "1234". A card number of four
	 * characters or fewer is used whole.
	 */
	public String getText() {
		int length = bankCardNo.length();
		return BankList.getBankName(bankCode)
				+ "|"
				+ bankCardNo.substring(length > 4 ? length - 4 : 0,
						bankCardNo.length());
	}

	@Override
	public String toString() {
		return "BankInfo [accountNo=" + accountNo + ", bankCode=" + bankCode
				+ ", bankName=" + bankName + ", bankCardNo=" + bankCardNo
				+ ", bankBranchCode=" + bankBranchCode + ", bankStatus="+bankStatus+"]";
	}

	public String getAccountNo() {
		return accountNo;
	}

	public String getBankCode() {
		return bankCode;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}
	
	/**
	 * Same suffix rule as getText: "6222001234" gives "1234", and a number of four or fewer
	 * characters is returned as is.
	 */
	public String getBankCardNoLast4Digitals() {
		
		String No = "";
		if (bankCardNo.length() > 4) {
			
			No = bankCardNo.substring(bankCardNo.length() - 4, bankCardNo.length());
			
		} else {
			
			No = bankCardNo;
		}
		
		return No;
	}

	public String getBankBranchCode() {
		return bankBranchCode;
	}
	public String getBankStatus() {
		return bankStatus.toLowerCase();
	}
	public void setBankStatus(String bankStatus) {
		this.bankStatus = bankStatus;
	}
	
	/**
	 * 是否有支行信息
	 * @return 
	 * 有：true
	 * 没有：false
	 */
	public String getHasBranch() {
		return  hasBranch.toLowerCase(); 
	}
	/**
	 * 是否有支行信息
	 * @return true，有；没有 false
	 */
	public boolean hasBranch() {
		return  this.hasBranch.toLowerCase().equals("true");
	}

	public void setHasBranch(String hasBranch) {
		this.hasBranch = hasBranch;
	}

	/**
	 * Orders ascending by available balance, so 100.5 against 20 returns 1 and equal values return
	 * 0. Text that is not a number throws NumberFormatException, and null throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(BankInfo another) {
		double a = Double.parseDouble(this.bankAvaVol);
		double b = Double.parseDouble(another.bankAvaVol);
		return a > b ? 1 : (a == b ? 0 : -1);
	}

	public static String getCLASSNAME() {
		return CLASSNAME;
	}

	public static void setCLASSNAME(String cLASSNAME) {
		CLASSNAME = cLASSNAME;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

	public void setBankBranchCode(String bankBranchCode) {
		this.bankBranchCode = bankBranchCode;
	}
	
	

}
