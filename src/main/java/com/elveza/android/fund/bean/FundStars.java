/*
 * Holds one fund's star ratings from five sources, HT, ZS, SZ, CX and JA, each with a rating date,
 * a rating string and a change string. It also holds the name, code, mFundNamePY, status fields
 * and type. Setters store their argument unchanged. Each rating getter maps an unrated value, "星"
 * or "0星", to "无评级"; every other getter returns its field as stored. isCloseEndFund derives
 * closed-end status from the type string.
 */
package com.elveza.android.fund.bean;

import android.content.Context;

import com.elveza.android.fund.FundApp;

public class FundStars {
	private String mFundName;
	private String mFundCode;
	private String mFundNamePY;
	private String mHTStarsDate;
	private String mHTStars;
	private String mHTStarsChange;
	private String mZSStarsDate;
	private String mZSStars;
	private String mZSStarsChange;
	private String mSZStarsDate;
	private String mSZStars;
	private String mSZStarsChange;
	private String mCXStarsDate;
	private String mCXStars;
	private String mCXStarsChange;
	private String mJAStarsDate;
	private String mJAStars;
	private String mJAStarsChange;
	private String mApplyStatus;
	private String mBuyOffStatus;
	private String mBuyStatus;
	private String mType; // 基金类型
	/**
	 * Public flag set directly by callers; toString does not print it.
	 */
	public boolean isAdded;

	public boolean isCloseEndFund() {
		// A null type gives false; otherwise the type must equal
		// FundApp.FUND_TYPENAME_CLOSEENDFUND exactly.
		return (mType != null) && mType.equals(FundApp.FUND_TYPENAME_CLOSEENDFUND);
	}
	public boolean JudgeIfIsCloseEndFund(Context context){
		// Always returns false without reading the context.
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

	public String getHTStarsDate() {
		return mHTStarsDate;
	}

	public void setHTStarsDate(String mHTStarsDate) {
		this.mHTStarsDate = mHTStarsDate;
	}
	/**
	 * @return 星级，无星级时为"无评级"
	 */
	public String getHTStars() {
		// A bare "星" and "0STAR" are not the only forms: a bare "星" and "0星" both mean no rating
		// and become "无评级", while a value such as "3星" is returned as is. mHTStars must be set
		// first, since a null field makes equals throw.
		if(mHTStars.equals("星") || mHTStars.equals("0星")){
			return "无评级";
		}
		return mHTStars;
	}

	public void setHTStars(String mHTStars) {
		this.mHTStars = mHTStars;
	}

	public String getHTStarsChange() {
		return mHTStarsChange;
	}

	public void setHTStarsChange(String mHTStarsChange) {
		this.mHTStarsChange = mHTStarsChange;
	}

	public String getZSStarsDate() {
		return mZSStarsDate;
	}

	public void setZSStarsDate(String mZSStarsDate) {
		this.mZSStarsDate = mZSStarsDate;
	}

	public String getZSStars() {
		// Applies the same unrated mapping and non-null requirement as getHTStars to the ZS
		// rating.
		if(mZSStars.equals("星") || mZSStars.equals("0星")){
			return "无评级";
		}
		return mZSStars;
	}

	public void setZSStars(String mZSStars) {
		this.mZSStars = mZSStars;
	}

	public String getZSStarsChange() {
		return mZSStarsChange;
	}

	public void setZSStarsChange(String mZSStarsChange) {
		this.mZSStarsChange = mZSStarsChange;
	}

	public String getSZStarsDate() {
		return mSZStarsDate;
	}

	public void setSZStarsDate(String mSZStarsDate) {
		this.mSZStarsDate = mSZStarsDate;
	}

	public String getSZStars() {
		// Applies the same mapping to the SZ rating; a null field throws.
		if(mSZStars.equals("星") || mSZStars.equals("0星")){
			return "无评级";
		}
		return mSZStars;
	}

	public void setSZStars(String mSZStars) {
		this.mSZStars = mSZStars;
	}

	public String getSZStarsChange() {
		return mSZStarsChange;
	}

	public void setSZStarsChange(String mSZStarsChange) {
		this.mSZStarsChange = mSZStarsChange;
	}

	public String getCXStarsDate() {
		return mCXStarsDate;
	}

	public void setCXStarsDate(String mCXStarsDate) {
		this.mCXStarsDate = mCXStarsDate;
	}

	public String getCXStars() {
		// Applies the same mapping to the CX rating; a null field throws.
		if(mCXStars.equals("星") || mCXStars.equals("0星")){
			return "无评级";
		}
		return mCXStars;
	}

	public void setCXStars(String mCXStars) {
		this.mCXStars = mCXStars;
	}

	public String getCXStarsChange() {
		return mCXStarsChange;
	}

	public void setCXStarsChange(String mCXStarsChange) {
		this.mCXStarsChange = mCXStarsChange;
	}
	
	public String getJAStarsDate() {
		return mJAStarsDate;
	}

	public void setJAStarsDate(String mJAStarsDate) {
		this.mJAStarsDate = mJAStarsDate;
	}

	public String getJAStars() {
		// Applies the same mapping to the JA rating; a null field throws.
		if(mJAStars.equals("星") || mJAStars.equals("0星")){
			return "无评级";

		}
		return mJAStars;
	}

	public void setJAStars(String mJAStars) {
		this.mJAStars = mJAStars;
	}

	public String getJAStarsChange() {
		return mJAStarsChange;
	}

	/**
	 * The parameter name differs, but the value is stored in mJAStarsChange.
	 */
	public void setJAStarsChange(String mJAChange) {
		this.mJAStarsChange = mJAChange;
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

	/**
	 * Only this pair keeps the m prefix in its accessor names. mBuyStatus is not printed by
	 * toString.
	 */
	public String getmBuyStatus() {
		return mBuyStatus;
	}

	public void setmBuyStatus(String mBuyStatus) {
		this.mBuyStatus = mBuyStatus;
	}

	@Override
	public String toString() {
		// Debug listing of every rating field plus the apply and buy-off statuses. mBuyStatus,
		// mType and isAdded are left out.
		return "FundStars [mFundName=" + mFundName + ", mFundCode="
				+ mFundCode + ", mFundNamePY=" + mFundNamePY
				+ ", mHTStarsDate=" + mHTStarsDate + ", mHTStars=" + mHTStars
				+ ", mHTStarsChange=" + mHTStarsChange + ", mZSStarsDate="
				+ mZSStarsDate + ", mZSStars=" + mZSStars + ", mZSStarsChange="
				+ mZSStarsChange + ", mSZStarsDate=" + mSZStarsDate
				+ ", mSZStars=" + mSZStars + ", mSZStarsChange="
				+ mSZStarsChange + ", mCXStarsDate=" + mCXStarsDate
				+ ", mCXStars=" + mCXStars + ", mCXStarsChange="
				+ mCXStarsChange + ", mJAStarsDate=" + mJAStarsDate
				+ ", mJAStars=" + mJAStars + ", mJAStarsChange="
				+ mJAStarsChange + ", mApplyStatus=" + mApplyStatus
				+ ", mBuyOffStatus=" + mBuyOffStatus + "]";
	}

}
