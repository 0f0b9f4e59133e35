/*
 * Holds a fund summary and its list of FixedFundTradeRecord entries. Field initializers append the
 * static counter i to fixed text, and each constructor call adds three new records and then
 * increments i. Successive instances therefore get different values: the first has fundCode
 * "000000" and date "02-00", the second "000001" and "02-01".
 */
package com.elveza.android.fund.bean.fundtrade;

import java.io.Serializable;
import java.util.ArrayList;

public class FixedFundInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Instance initializers run before the constructor body, so they read i before the increment
     * below; the first object sees 0.
     */
    private String fundName = "汇添富价值" + i;
    
    private String fundCode = "00000" + i;
    
    private String wfProfit = "1.023" + i;
    
    /**
     * It has no initializer, so it stays null until set, and toString prints "null".
     */
    private String sevenDaysProfitRate;
    
    /**
     * Concatenation keeps growing with the counter: at i=10 this gives "02-010".
     */
    private String date = "02-0" + i;
    
    private String shareCanGet = "12223123.2" + i;
    
    private String shareTotal = "123465466.1" + i;
    
    private String profitTotal = "234654651.4" + i;
    
    private ArrayList<FixedFundTradeRecord> records = new ArrayList<FixedFundTradeRecord>();
    
    public FixedFundInfo()
    {
        super();
        // This loop variable shadows the static i, so the loop does not touch the counter.
        for (int i = 0; i < 3; i++)
        {
            FixedFundTradeRecord r = new FixedFundTradeRecord();
            records.add(r);
        }
        // This is the only place the static counter changes, once per construction.
        i++;
    }
    
    public String getFundName()
    {
        return fundName;
    }
    
    public void setFundName(String fundName)
    {
        this.fundName = fundName;
    }
    
    public String getFundCode()
    {
        return fundCode;
    }
    
    public void setFundCode(String fundCode)
    {
        this.fundCode = fundCode;
    }
    
    public String getWfProfit()
    {
        return wfProfit;
    }
    
    public void setWfProfit(String wfProfit)
    {
        this.wfProfit = wfProfit;
    }
    
    public String getSevenDaysProfitRate()
    {
        return sevenDaysProfitRate;
    }
    
    public void setSevenDaysProfitRate(String sevenDaysProfitRate)
    {
        this.sevenDaysProfitRate = sevenDaysProfitRate;
    }
    
    public String getDate()
    {
        return date;
    }
    
    public void setDate(String date)
    {
        this.date = date;
    }
    
    public String getShareCanGet()
    {
        return shareCanGet;
    }
    
    public void setShareCanGet(String shareCanGet)
    {
        this.shareCanGet = shareCanGet;
    }
    
    public String getShareTotal()
    {
        return shareTotal;
    }
    
    public void setShareTotal(String shareTotal)
    {
        this.shareTotal = shareTotal;
    }
    
    public String getProfitTotal()
    {
        return profitTotal;
    }
    
    public void setProfitTotal(String profitTotal)
    {
        this.profitTotal = profitTotal;
    }
    
    public ArrayList<FixedFundTradeRecord> getRecords()
    {
        return records;
    }
    
    public void setRecords(ArrayList<FixedFundTradeRecord> records)
    {
        this.records = records;
    }
    
    @Override
    public String toString()
    {
        // The records part uses ArrayList.toString, which prints each element's own toString
        // inside brackets.
        return "FixedFundInfo [fundName=" + fundName + ", fundCode=" + fundCode + ", wfProfit=" + wfProfit
                + ", sevenDaysProfitRate=" + sevenDaysProfitRate + ", date=" + date + ", shareCanGet=" + shareCanGet
                + ", shareTotal=" + shareTotal + ", profitTotal=" + profitTotal + ", records=" + records + "]";
    }
    
    /**
     * Declared last, yet it is a static field and is already 0 before the first instance's
     * initializers read it.
     */
    private static int i;
    
}
