/*
 * Holds one fund's return row: net-value date and value, one-, two-, three- and five-year figures
 * in two groups (Throw and Gains), statuses, type and a chosen period. The Throw getters show an
 * empty value as "-" and otherwise format the raw string to two decimals through
 * Formattion.FormatDecData. The Gains getters return raw strings. getColor maps a signed number
 * string to a red, green or black color resource id. mYearChoose records the chosen period as a
 * plain int.
 */
package com.elveza.android.fund.bean;

import android.content.Context;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.util.Formattion;

public class FundThrow{
	private String mFundName;
	private String mFundCode;
	private String mFundNamePY;
	private String mWorthDate;
	private String mPerWorth;
	private String mOneYearThrow;
	private String mTwoYearThrow;
	private String mThreeYearThrow;
	private String mFiveYearThrow;
	private String mOneYearGains;
	private String mTwoYearGains;
	private String mThreeYearGains;
	private String mFiveYearGains;
	private String mApplyStatus;
	private String mBuyOffStatus;
	private String mBuyStatus;
	private String mType; // 基金类型
	/**
	 * setYearChoose accepts any int without a range check; this class reads the value only through
	 * its getter.
	 */
	private int mYearChoose = 1;// 默认为一年
	public boolean isAdded;
	public boolean isCloseEndFund() {
		// Uses the same closed-end test as the other beans: a null type gives false.
		return (mType != null) && mType.equals(FundApp.FUND_TYPENAME_CLOSEENDFUND);
	}
	public boolean JudgeIfIsCloseEndFund(Context context){
		// Always returns false; the context is not read.
		return false;
	}

	public String getType() {
		return mType;
	}

	public void setType(String mType) {
		this.mType = mType;
	}

	public String getFundName() {
		return mFundName;
	}

	public void setFundName(String mFundName) {
		this.mFundName = mFundName;
	}

	public String getFundCode() {
		return mFundCode;
	}

	public void setFundCode(String mFundCode) {
		this.mFundCode = mFundCode;
	}

	public String getFundNamePY() {
		return mFundNamePY;
	}

	public void setFundNamePY(String mFundNamePY) {
		this.mFundNamePY = mFundNamePY;
	}

	public String getWorthDate() {
		return mWorthDate;
	}
	public String getWorthDateFormat(){
		// Drops the first two characters without checking them, so mWorthDate must be non-null and
		// at least two characters long, or the call throws.
		return mWorthDate.substring(2);
	}

	public void setWorthDate(String mWorthDate) {
		this.mWorthDate = mWorthDate;
	}

	public String getPerWorth() {
		return mPerWorth;
	}

	public void setPerWorth(String mPerWorth) {
		this.mPerWorth = mPerWorth;
	}

	public String getOneYearThrow() {
		// mOneYearThrow must be non-null. Empty shows "-"; any other text goes to formatter with 2
		// decimals, and appending "" leaves the returned string unchanged.
		return mOneYearThrow.equals("")?"-":formatter(mOneYearThrow,2)+"";
	}

	/**
	 * Thin wrapper through which every Throw getter formats with its chosen decimal count.
	 */
	public String formatter(String mOrgData,int mDec) {
		return Formattion.FormatDecData(mOrgData,mDec);
		
	}

	public void setOneYearThrow(String mOneYearThrow) {
		this.mOneYearThrow = mOneYearThrow;
	}

	public String getTwoYearThrow() {
		return mTwoYearThrow.equals("")?"-":formatter(mTwoYearThrow,2)+"";
	}

	public void setTwoYearThrow(String mTwoYearThrow) {
		this.mTwoYearThrow = mTwoYearThrow;
	}

	public String getThreeYearThrow() {
		return mThreeYearThrow.equals("")?"-":formatter(mThreeYearThrow,2)+"";
	}

	public void setThreeYearThrow(String mThreeYearThrow) {
		this.mThreeYearThrow = mThreeYearThrow;
	}

	public String getFiveYearThrow() {
		return mFiveYearThrow.equals("")?"-":formatter(mFiveYearThrow,2)+"";
	}

	public void setFiveYearThrow(String mFiveYearThrow) {
		this.mFiveYearThrow = mFiveYearThrow;
	}

	public String getOneYearGains() {
		// Gains values are returned as stored, with no "-" substitution or decimal formatting.
		return mOneYearGains;
	}

	public void setOneYearGains(String mOneYearGains) {
		this.mOneYearGains = mOneYearGains;
	}

	public String getTwoYearGains() {
		return mTwoYearGains;
	}

	public void setTwoYearGains(String mTwoYearGains) {
		this.mTwoYearGains = mTwoYearGains;
	}

	public String getThreeYearGains() {
		return mThreeYearGains;
	}

	public void setThreeYearGains(String mThreeYearGains) {
		this.mThreeYearGains = mThreeYearGains;
	}

	public String getFiveYearGains() {
		return mFiveYearGains;
	}

	public void setFiveYearGains(String mFiveYearGains) {
		this.mFiveYearGains = mFiveYearGains;
	}

	public String getBuyStatus() {
		return mBuyStatus;
	}

	public void setBuyStatus(String mBuyStatus) {
		this.mBuyStatus = mBuyStatus;
	}

	public String getApplyStatus() {
		return mApplyStatus;
	}

	public void setApplyStatus(String mApplyStatus) {
		this.mApplyStatus = mApplyStatus;
	}

	public String getBuyOffStatus() {
		return mBuyOffStatus;
	}

	public void setBuyOffStatus(String mBuyOffStatus) {
		this.mBuyOffStatus = mBuyOffStatus;
	}

	public int getYearChoose() {
		return mYearChoose;
	}

	public void setYearChoose(int mYearChoose) {
		this.mYearChoose = mYearChoose;
	}
	/**
	 * Uses the same logic as FundNetWorth.getColor and returns a color resource id. Empty or "-"
	 * gives black, a positive number red, a negative number green and zero black. Unparsable text
	 * falls back to black through the swallowed exception, and null input throws.
	 */
	public int getColor(String mLimitUp) {
		int defalutColor = android.R.color.black;
		if (mLimitUp.equals("") || mLimitUp.equals("-")){
			return defalutColor;
		} else {
			try{
				double num = Double.valueOf(mLimitUp.substring(0,mLimitUp.length()));
				if (num > 0) {
					defalutColor =  R.color.datecolor_red;
				} else if (num < 0) {
					defalutColor = R.color.datecolor_green;
				} else {
					defalutColor = android.R.color.black;
				}
			}catch(Exception e){}
			return defalutColor;
		}
	
	}
	@Override
	public String toString() {
		// Debug text; mType, mYearChoose and isAdded are not printed.
		return "FundThrow [mFundName=" + mFundName + ", mFundCode="
				+ mFundCode + ", mFundNamePY=" + mFundNamePY + ", mWorthDate="
				+ mWorthDate + ", mPerWorth=" + mPerWorth + ", mOneYearThrow="
				+ mOneYearThrow + ", mTwoYearThrow=" + mTwoYearThrow
				+ ", mThreeYearThrow=" + mThreeYearThrow + ", mFiveYearThrow="
				+ mFiveYearThrow + ", mOneYearGains=" + mOneYearGains
				+ ", mTwoYearGains=" + mTwoYearGains + ", mThreeYearGains="
				+ mThreeYearGains + ", mFiveYearGains=" + mFiveYearGains
				+ ", mApplyStatus=" + mApplyStatus + ", mBuyOffStatus="
				+ mBuyOffStatus + ", mBuyStatus=" + mBuyStatus + "]";
	}


}
