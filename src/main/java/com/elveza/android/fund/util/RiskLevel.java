/*
 * Maps risk codes "0" to "4" to Chinese risk labels, building the table on the first getRisk call.
 */
package com.elveza.android.fund.util;

import java.util.HashMap;

/**
 * 投资风险等级
 *
 */
public class RiskLevel
{
    private static HashMap<String, String> mRiskLevel;
    private static void initRiskLevel()
    {
        mRiskLevel = new HashMap<String, String>();
        mRiskLevel.put("0", "低风险");
        mRiskLevel.put("1", "中低风险");
        mRiskLevel.put("2", "中风险");
        mRiskLevel.put("3", "中高风险");
        mRiskLevel.put("4", "高风险");
    }
    
    /**
     * Returns null for a code not in the table.
     */
    public static String getRisk(String riskCode)
    {
        if (mRiskLevel == null)
        {
            initRiskLevel();
        }
        // Keys are strings, so a numeric level must be converted first: "2" gives 中风险.
        return mRiskLevel.get(riskCode);
    }
    
}
