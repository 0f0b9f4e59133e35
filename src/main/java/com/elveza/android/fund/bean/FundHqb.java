/*
 * Describes one money-fund manager entry and its entry or exit state. It holds codes, name, net
 * value and its date, yields, a state code and name, in and out flags, and minimum and maximum
 * business limits. Plain accessors store values unchanged. getMinSgInvested is the only derived
 * value: it turns MinBusinLimit into display text in 元 or in units of 万. Unset numbers are 0,
 * booleans false and strings null.
 */
package com.elveza.android.fund.bean;

import java.io.Serializable;

/**
 * 货币宝支持的管理人列表<br>
 * 货币宝准入准出接口
 */
public class FundHqb implements Serializable
{
    private String Code;//管理人代码
    private String FundCode;//5基金代码
    private String FundName;//4基金名称
    private boolean Selected;//5转出准入状态（True:准入; False:准出）
    private int FundNav;//5基金净值(元 单位0.0001）
    private String NavDate;//5基金净值日期(yyyy-MM-dd)
    private double UnitAccrual;//5万份单位收益	收益为0，默认输出-
    private double Annual7D;//5年化七日收益率=7日累计收益/7
    private int FundState;//基金状态
    private String FundStateName;//基金状态的中文名称呈现
    private boolean CanIn;//转入状态
    private boolean CanOut;//转出状态（暂定：全部转出 即不显示）
    private double MinBusinLimit;//准入（1元以上：显示金额；1元以下：显示“//”）
    private double MaxBusinLimit;//准入（无限制：显示“//”；其他：显示金额）

    public FundHqb()
    {
    }

    public String getCode()
    {
        return Code;
    }

    public void setCode(String code)
    {
        Code = code;
    }

    public String getFundCode()
    {
        return FundCode;
    }

    public void setFundCode(String fundCode)
    {
        FundCode = fundCode;
    }

    public String getFundName()
    {
        return FundName;
    }

    public void setFundName(String fundName)
    {
        FundName = fundName;
    }

    public boolean isSelected()
    {
        return Selected;
    }

    public void setSelected(boolean selected)
    {
        Selected = selected;
    }

    public int getFundNav()
    {
        return FundNav;
    }

    public void setFundNav(int fundNav)
    {
        FundNav = fundNav;
    }

    public String getNavDate()
    {
        return NavDate;
    }

    public void setNavDate(String navDate)
    {
        NavDate = navDate;
    }

    public double getUnitAccrual()
    {
        return UnitAccrual;
    }

    public void setUnitAccrual(double unitAccrual)
    {
        UnitAccrual = unitAccrual;
    }

    public double getAnnual7D()
    {
        return Annual7D;
    }

    public void setAnnual7D(double annual7d)
    {
        Annual7D = annual7d;
    }

    public int getFundState()
    {
        return FundState;
    }

    public void setFundState(int fundState)
    {
        FundState = fundState;
    }

    public String getFundStateName()
    {
        return FundStateName;
    }

    public void setFundStateName(String fundStateName)
    {
        FundStateName = fundStateName;
    }

    public boolean isCanIn()
    {
        return CanIn;
    }

    public void setCanIn(boolean canIn)
    {
        CanIn = canIn;
    }

    public boolean isCanOut()
    {
        return CanOut;
    }

    public void setCanOut(boolean canOut)
    {
        CanOut = canOut;
    }

    public double getMinBusinLimit()
    {
        return MinBusinLimit;
    }

    public void setMinBusinLimit(double minBusinLimit)
    {
        MinBusinLimit = minBusinLimit;
    }

    public double getMaxBusinLimit()
    {
        return MaxBusinLimit;
    }

    public void setMaxBusinLimit(double maxBusinLimit)
    {
        MaxBusinLimit = maxBusinLimit;
    }

    /**
     * Casts to int before formatting, dropping any fraction. For example, 25000.0 becomes "25000",
     * then has its last four digits cut to give "2万". 12345 likewise gives "1万", rounded down;
     * 999.9 gives "999元" and 0.5 gives "0元". Values above Integer.MAX_VALUE saturate to
     * 2147483647, which gives "214748万".
     */
    public String getMinSgInvested()
    {
        String minVaule = String.valueOf((int) MinBusinLimit);
        // The threshold is tested on the double, but the cut uses the int text. Any value of at
        // least 10000 yields five or more digits, so the substring end is at least 1; for example,
        // 9999.99 stays below the threshold and gives "9999元".
        if (MinBusinLimit >= 10000)
            return minVaule.substring(0, minVaule.length() - 4) + "万";
        else
            return minVaule + "元";
    }

}
