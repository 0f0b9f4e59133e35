/*
 * Represents one row of a fund gains ranking. It holds identity, the latest net worth with its
 * date, ten return figures over periods from one week to since inception, and three trading status
 * codes. Every value stays the string it was set to, and nothing here parses or compares the
 * numbers. With no initializers, unset strings are null and isAdded is false.
 * getNetWorthDateFormat is the only getter that derives text, and it throws when the date is
 * missing or too short. isCloseEndFund reads mType, while JudgeIfIsCloseEndFund ignores it and
 * returns false.
 */
package com.elveza.android.fund.bean;

import android.content.Context;

import com.elveza.android.fund.FundApp;

public class FundGainsRanking
{
    /**
     * Public and read or written directly; defaults to false and is left out of toString.
     */
    public boolean isAdded;
    private String mFundName; // 名称
    private String mFundCode; // 代码
    private String mFundNamePY; // 全拼
    /**
     * The type name isCloseEndFund compares against FundApp.FUND_TYPENAME_CLOSEENDFUND; it is not
     * printed by toString.
     */
    private String mType;

    private String mNetWorthDate; // 净值日期
    private String mNetWorth; // 基金净值

    /**
     * The ten gains fields are plain strings, so ordering them as text differs from ordering them
     * as numbers. For example, "10.5" sorts before "9.2" as a string, so numeric sorting needs
     * parsing first.
     */
    private String mWeekGains; // 近1周涨幅 %
    private String mMonthGains; // 近1月涨幅 %
    private String m3MonthGains; // 近3月涨幅 %
    private String m6MonthGains; // 近6月涨幅 %
    private String m1YearGains; // 近1年涨幅 %
    private String m2YearGains; // 近2年涨幅 %
    private String m3YearGains; // 近3年涨幅 %
    private String m5YearGains; // 近5年涨幅 %
    private String mThisYearGains; // 今年涨幅 %
    private String mFromBeginGains; // 成立以来涨幅 %

    private String mBuyOffStatus; // 申购状态 1：开放申购 0：暂停 3：大额暂停 5：限额暂停 4：封闭期
    private String mApplyStatus; // 赎回状态 1：开放赎回 0：暂停
    private String mBuyStatus; // 认购状态 1：认购 0：非认购

    public String getType()
    {
        return mType;
    }

    public void setType(String type)
    {
        this.mType = type;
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

    public String getNetWorthDate()
    {
        return mNetWorthDate;
    }

    /**
     * Drops the first two characters, so a ten-character date returns its last eight. Throws
     * NullPointerException when unset, and StringIndexOutOfBoundsException when shorter than two
     * characters.
     */
    public String getNetWorthDateFormat()
    {
        return mNetWorthDate.substring(2);
    }

    public void setNetWorthDate(String mNetWorthDate)
    {
        this.mNetWorthDate = mNetWorthDate;
    }

    public String getNetWorth()
    {
        return mNetWorth;
    }

    public void setNetWorth(String mNetWorth)
    {
        this.mNetWorth = mNetWorth;
    }

    public String getWeekGains()
    {
        return mWeekGains;
    }

    public void setWeekGains(String mWeekGains)
    {
        this.mWeekGains = mWeekGains;
    }

    public String getMonthGains()
    {
        return mMonthGains;
    }

    public void setMonthGains(String mMonthGains)
    {
        this.mMonthGains = mMonthGains;
    }

    public String get3MonthGains()
    {
        return m3MonthGains;
    }

    public void set3MonthGains(String m3MonthGains)
    {
        this.m3MonthGains = m3MonthGains;
    }

    public String get6MonthGains()
    {
        return m6MonthGains;
    }

    public void set6MonthGains(String m6MonthGains)
    {
        this.m6MonthGains = m6MonthGains;
    }

    public String get1YearGains()
    {
        return m1YearGains;
    }

    public void set1YearGains(String m1YearGains)
    {
        this.m1YearGains = m1YearGains;
    }

    public String get2YearGains()
    {
        return m2YearGains;
    }

    public void set2YearGains(String m2YearGains)
    {
        this.m2YearGains = m2YearGains;
    }

    public String get3YearGains()
    {
        return m3YearGains;
    }

    public void set3YearGains(String m3YearGains)
    {
        this.m3YearGains = m3YearGains;
    }

    public String get5YearGains()
    {
        return m5YearGains;
    }

    public void set5YearGains(String m5YearGains)
    {
        this.m5YearGains = m5YearGains;
    }

    public String getThisYearGains()
    {
        return mThisYearGains;
    }

    public void setThisYearGains(String mThisYearGains)
    {
        this.mThisYearGains = mThisYearGains;
    }

    public String getFromBeginGains()
    {
        return mFromBeginGains;
    }

    public void setFromBeginGains(String mFromBeginGains)
    {
        this.mFromBeginGains = mFromBeginGains;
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
     * Null-safe: an unset type yields false rather than throwing.
     */
    public boolean isCloseEndFund()
    {
        return (mType != null && mType.equals(FundApp.FUND_TYPENAME_CLOSEENDFUND));
    }

    /**
     * Always returns false, and ctx is not read.
     */
    public boolean JudgeIfIsCloseEndFund(Context ctx)
    {
         return false;
    }

    /**
     * Prints every field except mType and isAdded, with mApplyStatus listed before mBuyOffStatus.
     * Unset fields appear as "null".
     */
    @Override
    public String toString()
    {
        return "FundGainsRanking [mFundName=" + mFundName + ", mFundCode=" + mFundCode + ", mFundNamePY=" + mFundNamePY + ", mNetWorthDate=" + mNetWorthDate + ", mNetWorth=" + mNetWorth + ", mWeekGains=" + mWeekGains + ", mMonthGains=" + mMonthGains + ", m3MonthGains=" + m3MonthGains + ", m6MonthGains=" + m6MonthGains + ", m1YearGains=" + m1YearGains + ", m2YearGains=" + m2YearGains + ", m3YearGains=" + m3YearGains + ", m5YearGains=" + m5YearGains + ", mThisYearGains=" + mThisYearGains + ", mFromBeginGains=" + mFromBeginGains + ", mApplyStatus=" + mApplyStatus + ", mBuyOffStatus=" + mBuyOffStatus + ", mBuyStatus=" + mBuyStatus + "]";
    }

}
