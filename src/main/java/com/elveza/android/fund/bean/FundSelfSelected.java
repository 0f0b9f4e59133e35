/*
 * Holds one self-selected fund row: name, code, current net value and a gains string, plus two
 * fixed ten-slot arrays of colors and data that are read by index.
 */
package com.elveza.android.fund.bean;

public class FundSelfSelected {
	private String mFundName;
	private String mFundCode;
	private String mCurrentNetValue;
	private String mThrowGains;
	private int[] mColors = new int[10];
	private String[] mData = new String[10];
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
	public String getCurrentNetValue() {
		return mCurrentNetValue;
	}
	public void setCurrentNetValue(String mCurrentNetValue) {
		this.mCurrentNetValue = mCurrentNetValue;
	}
	public String getThrowGains() {
		return mThrowGains;
	}
	public void setThrowGains(String mThrowGains) {
		this.mThrowGains = mThrowGains;
	}
	/**
	 * iIndex must be 0 to 9; any other value throws ArrayIndexOutOfBoundsException. No shown
	 * method fills the arrays, so slots read 0 here and null in getData.
	 */
	public int getColors(int iIndex){
		return mColors[iIndex];
	}
	public String getData(int iIndex){
		return mData[iIndex];
	}
	@Override
	public String toString() {
		return "FundThrow [mFundName=" + mFundName + ", mFundCode="
				+ mFundCode + ", mCurrentNetValue=" + mCurrentNetValue
				+ ", mThrowGains=" + mThrowGains + "]";
	}
}
