/*
 * Describes one fund by name, code, type name and type code, plus an "added" flag and two free
 * string fields, and serializes as one unit. The type name drives display. getmFundNameWithType
 * and getmDetailFundType first overwrite mFundType with the open-fund type when the code equals
 * SPECIALFUNDCODE, so later getmFundType calls also see the changed value. The name-with-type
 * method then picks one of four FundApp prefixes by matching the type name. The constructors
 * differ only in which fields they fill, and fields they skip keep their initializer values.
 */
package com.elveza.android.fund.bean;

import android.content.Context;

import com.elveza.android.fund.FundApp;

import java.io.Serializable;

public class Fund implements Serializable
{
    /**
     * Keep this constant when adding fields, so older serialized forms still load; fields added
     * later read back as their Java defaults.
     */
    private static final long serialVersionUID = 5156473573187899109L;
    private String mFundName;
    private String mFundCode;
    /**
     * Initialised to "", so constructors that take no type still leave a non-null type.
     * mFundTypeCode has no initializer and stays null unless the no-argument or the four-string
     * constructor sets it.
     */
    private String mFundType = "";
    private String mFundTypeCode;
    public static final String FUNDTAG = "fund";
    public static final String FUNDCODETAG = "fundcode";

    private boolean mIsAdd = false;

    /**
     * The two type getters below compare this against mFundCode; a match replaces the stored type
     * for good.
     */
    public static final String SPECIALFUNDCODE = "511880";

    public Fund()
    {
        mFundName = "";
        mFundCode = "";
        mFundType = "";
        mFundTypeCode = "";
        mIsAdd = false;
    }

    /**
     * mFundType stays "" from its initializer, and mFundTypeCode stays null.
     */
    public Fund(String iFundName, String iFundCode)
    {
        mFundName = iFundName;
        mFundCode = iFundCode;
        mIsAdd = false;
    }

    public Fund(String iFundName, String iFundCode, boolean iIsAdd)
    {
        mFundName = iFundName;
        mFundCode = iFundCode;
        mIsAdd = iIsAdd;
    }

    public Fund(String iFundName, String iFundCode, String iFundType)
    {
        mFundName = iFundName;
        mFundCode = iFundCode;
        mFundType = iFundType;
        mIsAdd = false;
    }

    public Fund(String iFundName, String iFundCode, String iFundType, boolean iIsAdd)
    {
        mFundName = iFundName;
        mFundCode = iFundCode;
        mFundType = iFundType;
        mIsAdd = iIsAdd;
    }

    public Fund(String iFundName, String iFundCode, String iFundType, String iFundTypeCode)
    {
        mFundName = iFundName;
        mFundCode = iFundCode;
        mFundType = iFundType;
        mFundTypeCode = iFundTypeCode;
        mIsAdd = false;
    }


    public boolean getmIsAdd()
    {
        return mIsAdd;
    }

    public void setmIsAdd(boolean iIsAdd)
    {
        this.mIsAdd = iIsAdd;
    }

    public String getmFundName()
    {
        return mFundName;
    }

    /**
     * Null-safe: a null type yields false instead of throwing.
     */
    private boolean isCloseEndFund()
    {
        return (mFundType != null && mFundType.equals(FundApp.FUND_TYPENAME_CLOSEENDFUND));
    }

    /**
     * Always returns false, and ctx is not read.
     */
    public boolean JudgeIfIsCloseEndFund(Context ctx)
    {
         return false;
    }

    /**
     * 返回名字是以前缀开头
     */
    public String getmFundNameWithType()
    {
        // Example: with the type equal to FundApp.FUND_TYPENAME_CURRENCY and the name "A", the
        // result is FundApp.FUND_TYPE_CURRENCY followed by "A". A type matching none of the three
        // names, "" included, gets the FUND_TYPE_OPEN prefix.
        String cFundName = "";
        // mFundCode must be non-null or this throws NullPointerException. The assignment below
        // persists beyond this call.
        if (mFundCode.equals(SPECIALFUNDCODE))
        {
            mFundType = FundApp.FUND_TYPENAME_OPEN;
        }
        // A null mFundType set through setmFundType throws NullPointerException here, unless the
        // special-code override above has just replaced it.
        if (mFundType.equals(FundApp.FUND_TYPENAME_CURRENCY))
        {
            cFundName += FundApp.FUND_TYPE_CURRENCY;
        }
        else if (mFundType.equals(FundApp.FUND_TYPENAME_FINANCIALSERVICE))
        {
            cFundName += FundApp.FUND_TYPE_FINANCIALSERVICE;
        }
        else if (mFundType.equals(FundApp.FUND_TYPENAME_CLOSEENDFUND))
        {
            cFundName += FundApp.FUND_TYPE_CLOSEENDFUND;
        }
        else
        {
            cFundName += FundApp.FUND_TYPE_OPEN;
        }
        cFundName += mFundName;
        return cFundName;
    }
    
    public void setmFundName(String iFundName)
    {
        this.mFundName = iFundName;
    }

    public String getmFundCode()
    {
        return mFundCode;
    }

    public void setmFundCode(String iFundCode)
    {
        this.mFundCode = iFundCode;
    }

    public String getmFundType()
    {
        return mFundType;
    }

    /**
     * Applies the same override as getmFundNameWithType, so after either call getmFundType returns
     * the open type for the special code. Throws NullPointerException if mFundCode is null.
     */
    public String getmDetailFundType()
    {
        if (mFundCode.equals(SPECIALFUNDCODE))
        {
            mFundType = FundApp.FUND_TYPENAME_OPEN;
        }
        return mFundType;
    }

    public void setmFundType(String iFundType)
    {
        this.mFundType = iFundType;
    }

    public String getmFundTypeCode()
    {
        return mFundTypeCode;
    }

    public void setmFundTypeCode(String iFundTypeCode)
    {
        this.mFundTypeCode = iFundTypeCode;
    }

    /**
     * Stored and returned unparsed. It starts as "", no constructor sets it, and minSgInvested
     * below works the same way.
     */
    private String max = "";

    public String getMax()
    {
        return max;
    }

    public void setMax(String max)
    {
        this.max = max;
    }

    private String minSgInvested = "";

    public String getMinSgInvested()
    {
        return minSgInvested;
    }

    public void setMinSgInvested(String minSgInvested)
    {
        this.minSgInvested = minSgInvested;
    }

}
