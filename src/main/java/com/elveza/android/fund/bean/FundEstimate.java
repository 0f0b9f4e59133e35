/*
 * Carries one fund's intraday estimate row: name, code, mFundNamePY, the display date, yesterday's
 * and published net worth, estimated change figures, three status codes and a type. Every value
 * stays the string it was set to, with no parsing. The two ...Format getters derive display text
 * by cutting or appending characters. No field has an initializer, so strings start null and
 * isAdded starts false; the class is not Serializable.
 */
package com.elveza.android.fund.bean;

import android.content.Context;

import com.elveza.android.fund.FundApp;

public class FundEstimate
{
    private String mFundName;
    private String mFundCode;
    private String mFundNamePY;
    private String showDate;//展示的时间
    private String mYesterdayNetWorth;//昨日净值
    private String mEstimateAddRate;//预估涨跌幅，单位%（0.00没有跌，+1.56为常态）
    private String mEstimateDelta;//预估净值涨跌，单位元
    private String mEstimateValue;//预估净值（0.0000）
    private String mPubDayAdd;//公布日涨跌幅（0.00）
    private String mPubNetWorth;//公布净值
    private String mBuyOffStatus;
    private String mApplyStatus;
    private String mBuyStatus;
    /**
     * The value isCloseEndFund compares with FundApp.FUND_TYPENAME_CLOSEENDFUND.
     */
    private String mType;
    /**
     * Public and written directly with no accessor; defaults to false.
     */
    public boolean isAdded;

    public String getType()
    {
        return mType;
    }

    public void setType(String type)
    {
        this.mType = type;
    }
    public String getShowDate()
    {
        return showDate;
    }

    /**
     * Drops the first two characters, so a ten-character value comes back as its last eight.
     * Throws NullPointerException if showDate was never set, and StringIndexOutOfBoundsException
     * if it is shorter than two characters.
     */
    public String getShowDateFormat()
    {
        return showDate.substring(2);
    }

    public void setShowDate(String showDate)
    {
        this.showDate = showDate;
    }

    public String getFundName()
    {
        return mFundName;
    }

    public void setFundName(String mFundName)
    {
        this.mFundName = mFundName;
    }

    public String getFundCode()
    {
        return mFundCode;
    }

    public void setFundCode(String mFundCode)
    {
        this.mFundCode = mFundCode;
    }

    public String getFundNamePY()
    {
        return mFundNamePY;
    }

    public void setFundNamePY(String mFundNamePY)
    {
        this.mFundNamePY = mFundNamePY;
    }

    public String getEstimateValue()
    {
        return mEstimateValue;
    }

    public void setEstimateValue(String mEstimateValue)
    {
        this.mEstimateValue = mEstimateValue;
    }

    public String getEstimateAddRate()
    {
        return mEstimateAddRate;
    }

    /**
     * Appends a percent sign without parsing: "+1.56" gives "+1.56%", and an unset rate gives
     * "null%".
     */
    public String getEstimateAddRateFormat()
    {
        return mEstimateAddRate + "%";
    }

    public void setEstimateAddRate(String mEstimateAddRate)
    {
        this.mEstimateAddRate = mEstimateAddRate;
    }

    public String getPubNetWorth()
    {
        return mPubNetWorth;
    }

    public void setPubNetWorth(String mPubNetWorth)
    {
        this.mPubNetWorth = mPubNetWorth;
    }

    public String getPubDayAdd()
    {
        return mPubDayAdd;
    }

    public void setPubDayAdd(String mPubDayAdd)
    {
        this.mPubDayAdd = mPubDayAdd;
    }

    public String getEstimateDelta()
    {
        return mEstimateDelta;
    }

    public void setEstimateDelta(String mEstimateDelta)
    {
        this.mEstimateDelta = mEstimateDelta;
    }

    public String getYesterdayNetWorth()
    {
        return mYesterdayNetWorth;
    }

    public void setYesterdayNetWorth(String mYesterdayNetWorth)
    {
        this.mYesterdayNetWorth = mYesterdayNetWorth;
    }

    public String getApplyStatus()
    {
        return mApplyStatus;
    }

    public void setApplyStatus(String mApplyStatus)
    {
        this.mApplyStatus = mApplyStatus;
    }

    public String getBuyOffStatus()
    {
        return mBuyOffStatus;
    }

    public void setBuyOffStatus(String mBuyOffStatus)
    {
        this.mBuyOffStatus = mBuyOffStatus;
    }

    public String getBuyStatus()
    {
        return mBuyStatus;
    }

    public void setBuyStatus(String mBuyStatus)
    {
        this.mBuyStatus = mBuyStatus;
    }

    /**
     * Null-safe: an unset type yields false.
     */
    public boolean isCloseEndFund()
    {
        return (mType != null && mType.equals(FundApp.FUND_TYPENAME_CLOSEENDFUND));
    }

    /**
     * Always returns false, and neither ctx nor mType is read.
     */
    public boolean JudgeIfIsCloseEndFund(Context ctx)
    {
        return false;
    }

}
