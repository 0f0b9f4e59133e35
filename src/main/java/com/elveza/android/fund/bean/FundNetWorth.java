/*
 * Holds one fund's net-value quote row as strings and shapes those strings for display. Most
 * setters store an empty string as "-", and the date setters drop a leading "20". Several getters
 * apply the same empty-to-"-" mapping to fields whose setters store raw input. getColor turns a
 * signed number string into a color resource id (red above zero, green below zero, black
 * otherwise), and getLimitUpColor and getSevenDaysColor apply it to their fields. getFundInfo and
 * getmType derive display text and a fund type from the stored name, code and type.
 */
package com.elveza.android.fund.bean;

import android.content.Context;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;

public class FundNetWorth {
	private String mFundCode;
	private String mFundName;
	private String mPingying;
	private String mUnitNetValue;
	private String mTotalNetValue;
	private String mYesterdayUnitNetValue;
	private String mYesterdayTotalNetValue;
	private String mAmoutOfUpAndDown;
	private String mLimitUp;
	private String mApplyStatus;
	private String mBuyBackStatus;
	
	private String mRemarks;
	private String mBuyStatus;
	private String marketPrice;
	private String priceDiscountRate;
	private String dataNextDayOpen; //下一开放日
	private String closedPeriod; //封闭期
	private String arrgedYearEarningRate; //约定年收益率
	
	private String mType;
	
	/**
	 * The empty string becomes "-" here because the setter stores its argument unchanged; a null
	 * field is returned as null.
	 */
	public String getMarketPrice() {
		return (marketPrice != null) && marketPrice.equals("") ? "-" : marketPrice;
	}
	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}
	public String getPriceDiscountRate() {
		return (priceDiscountRate != null) && priceDiscountRate.equals("") ? "-" : priceDiscountRate;
	}
	public void setPriceDiscountRate(String priceDiscountRate) {
		this.priceDiscountRate = priceDiscountRate;
	}
	
	private String today; // 当日
	private String yesDay; // 上一日
	
	public String getToday() {
		return today;
	}
	public void setToday(String today) {
		// The argument must be non-null. A value starting with "20" loses those two characters, so
		// a four-digit year prefix shrinks to two digits; any other value is kept as given.
		if (today.startsWith("20")){
			this.today = today.substring(2);
		} else {
			this.today = today;
		}
	}
	public String getYesDay() {
		return yesDay;
	}
	public void setYesDay(String yesDay) {
		// Uses the same trimming and the same non-null precondition as setToday.
		if (yesDay.startsWith("20")){
			this.yesDay = yesDay.substring(2);
		} else {
			this.yesDay = yesDay;
		}
	}
	
	/**
	 * Public flag that callers read and write directly; it is printed by toString.
	 */
	public boolean isAdded;
	private String wfProfit;
	private String sevenDays;
	
	private String wfYesterdayProfit;
	private String sevenDaysYestarday;
	
	
	public String getmFundCode() {
		return mFundCode;
	}
	public void setmFundCode(String mFundCode) {
		this.mFundCode = mFundCode;
	}
	public String getmFundName() {
		return mFundName;
	}
	public void setmFundName(String mFundName) {
		this.mFundName = mFundName;
	}
	
	public String getmPingying() {
		return mPingying;
	}
	public void setmPingying(String mPingying) {
		this.mPingying = mPingying;
	}
	public String getmUnitNetValue() {
		return mUnitNetValue;
	}
	public void setmUnitNetValue(String mUnitNetValue) {
		// The argument must be non-null. An empty string is stored as "-", so this getter never
		// returns "". The other net-value setters below follow the same rule.
		this.mUnitNetValue = mUnitNetValue.equals("") ? "-" : mUnitNetValue;
	}
	public String getmTotalNetValue() {
		return mTotalNetValue;
	}
	public void setmTotalNetValue(String mTotalNetValue) {
		this.mTotalNetValue = mTotalNetValue.equals("") ? "-" : mTotalNetValue;
	}
	public String getmYesterdayUnitNetValue() {
		return mYesterdayUnitNetValue;
	}
	public void setmYesterdayUnitNetValue(String mYesterdayUnitNetValue) {
		this.mYesterdayUnitNetValue = mYesterdayUnitNetValue.equals("") ? "-" : mYesterdayUnitNetValue;
	}
	public String getmYesterdayTotalNetValue() {
		return mYesterdayTotalNetValue;
	}
	public void setmYesterdayTotalNetValue(String mYesterdayTotalNetValue) {
		this.mYesterdayTotalNetValue = mYesterdayTotalNetValue.equals("") ? "-" : mYesterdayTotalNetValue;
	}
	public String getmAmoutOfUpAndDown() {
		return mAmoutOfUpAndDown;
	}
	public void setmAmoutOfUpAndDown(String mAmoutOfUpAndDown) {
		this.mAmoutOfUpAndDown = mAmoutOfUpAndDown.equals("") ? "-" : mAmoutOfUpAndDown;
	}
	public String getmLimitUp() {
		return mLimitUp;
	}
	
	public int getLimitUpColor() {
		
		// Delegates to getColor, so mLimitUp must already be set; a null field makes getColor
		// throw.
		return getColor(mLimitUp);
	}

	/**
	 * Returns a color resource id, not a resolved color. Empty or "-" gives black at once.
	 * Otherwise the string is parsed: "1.25" gives datecolor_red, "-0.3" gives datecolor_green and
	 * "0.00" gives black. Text that Double.valueOf cannot parse, such as "1.2%", throws
	 * NumberFormatException, which is swallowed, so black is returned.
	 */
	public int getColor(String mLimitUp) {
		int defalutColor = android.R.color.black;
		if (mLimitUp.equals("") || mLimitUp.equals("-")){
			return defalutColor;
		} else {
			try{	
				// The substring covers the full length, so the whole string is parsed unchanged.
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
	
	/**
	 * 名称超过6个字时换行显示，后接基金代码
	 */
	public String getFundInfo(){
		String str = mFundName;
		// Names longer than six characters are split after the sixth character. For example, name
		// "ABCDEFGH" with code "000001" yields "ABCDEF\nGH 000001". Shorter names give the name, a
		// newline, then the code. mFundName must be non-null.
		if(mFundName.length()>6){
			str = mFundName.substring(0, 6)
					+"\n" + mFundName.substring(6, mFundName.length())+" "+mFundCode;
		}else{
			str = mFundName+"\n"+mFundCode;
		}
		return str;
	}
	public void setmLimitUp(String mLimitUp) {
		// An empty input is stored as "-", which getColor later maps to black.
		this.mLimitUp = mLimitUp.equals("") ? "-" : mLimitUp;
	}
	public String getmApplyStatus() {
		return mApplyStatus;
	}
	public void setmApplyStatus(String mApplyStatus) {
		this.mApplyStatus = mApplyStatus;
	}
	public String getmBuyBackStatus() {
		return mBuyBackStatus;
	}
	public void setmBuyBackStatus(String mBuyBackStatus) {
		this.mBuyBackStatus = mBuyBackStatus;
	}
	public String getmRemarks() {
		return mRemarks;
	}
	public void setmRemarks(String mRemarks) {
		this.mRemarks = mRemarks;
	}
	public String getmBuyStatus() {
		return mBuyStatus;
	}
	public void setmBuyStatus(String mBuyStatus) {
		this.mBuyStatus = mBuyStatus;
	}
	public String getmType() {
		// Code 511880 always reports FundApp.FUND_TYPE_OPEN, whatever mType holds. mFundCode must
		// be set first, or equals throws.
		if (mFundCode.equals("511880")){
			return FundApp.FUND_TYPE_OPEN;
		}
		return mType;
	}
	public void setmType(String mType) {
		this.mType = mType;
	}
	public String getWfProfit() {
		return wfProfit;
	}
	public void setWfProfit(String wfProfit) {
		// Empty input becomes "-", as in the net-value setters; wfYesterdayProfit and
		// sevenDaysYestarday below store their input unchanged.
		this.wfProfit = wfProfit.equals("") ? "-" : wfProfit;
	}
	public String getSevenDays() {
		return sevenDays;
	}

	public void setSevenDays(String sevenDays) {
		this.sevenDays = sevenDays.equals("") ? "-" : sevenDays;
		
	}
	public int getSevenDaysColor(){
		// Colors the seven-day value by its sign through getColor, so sevenDays must be set before
		// this is called.
		return getColor(sevenDays);
	}
	
	public String getWfYesterdayProfit() {
		return wfYesterdayProfit;
	}
	public void setWfYesterdayProfit(String wfYesterdayProfit) {
		this.wfYesterdayProfit = wfYesterdayProfit;
	}
	public String getSevenDaysYestarday() {
		return sevenDaysYestarday;
	}
	public void setSevenDaysYestarday(String sevenDaysYestarday) {
		this.sevenDaysYestarday = sevenDaysYestarday;
	}
	
	public boolean isCloseEndFund() {
		// Compares mType only, so the code override in getmType does not apply here. A null type
		// gives false.
		return (mType != null) && mType.equals(FundApp.FUND_TYPENAME_CLOSEENDFUND);
	}
	
	public boolean JudgeIfIsCloseEndFund(Context context){
		// Always returns false; the context is not read.
		return false;
	}
	@Override
	public String toString() {
		// Debug text of the core fields. marketPrice, priceDiscountRate, the two day fields,
		// dataNextDayOpen, closedPeriod and arrgedYearEarningRate are not included.
		return "FundNetWorth [mFundCode=" + mFundCode + ", mFundName="
				+ mFundName + ", mPingying=" + mPingying + ", mUnitNetValue="
				+ mUnitNetValue + ", mTotalNetValue=" + mTotalNetValue
				+ ", mYesterdayUnitNetValue=" + mYesterdayUnitNetValue
				+ ", mYesterdayTotalNetValue=" + mYesterdayTotalNetValue
				+ ", mAmoutOfUpAndDown=" + mAmoutOfUpAndDown + ", mLimitUp="
				+ mLimitUp + ", mApplyStatus=" + mApplyStatus
				+ ", mBuyBackStatus=" + mBuyBackStatus + ", mRemarks="
				+ mRemarks + ", mBuyStatus=" + mBuyStatus + ", mType=" + mType
				+ ", isAdded=" + isAdded + ", wfProfit=" + wfProfit
				+ ", sevenDays=" + sevenDays + ", wfYesterdayProfit="
				+ wfYesterdayProfit + ", sevenDaysYestarday="
				+ sevenDaysYestarday + "]";
	}

	public String getDataNextDayOpen() {
		// Empty becomes "-" and null is passed through. Empty can only arrive here because the
		// setter keeps an empty argument as it is.
		return (dataNextDayOpen != null) && dataNextDayOpen.equals("") ? "-" : dataNextDayOpen;
	}
	public void setDataNextDayOpen(String dataNextDayOpen) {
		// Strips a leading "20" like setToday but keeps empty input empty. Null input throws.
		this.dataNextDayOpen = dataNextDayOpen.startsWith("20") ? dataNextDayOpen.substring(2):dataNextDayOpen;
	}
	public String getClosedPeriod() {
		return (closedPeriod != null) && closedPeriod.equals("") ? "-" : closedPeriod;
	}
	public void setClosedPeriod(String closedPeriod) {
		this.closedPeriod = closedPeriod;
	}
	/**
	 * The getter and setter names are spelled differently, but both use the field
	 * arrgedYearEarningRate.
	 */
	public String getAgreedYearEarningRate() {
		return (arrgedYearEarningRate != null) && arrgedYearEarningRate.equals("") ? "-" : arrgedYearEarningRate;
	}
	public void setArrgedYearEarningRate(String arrgedYearEarningRate) {
		this.arrgedYearEarningRate = arrgedYearEarningRate;
	}
	
	
}
