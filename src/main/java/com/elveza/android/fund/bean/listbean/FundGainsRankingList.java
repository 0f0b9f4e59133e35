/*
 * Keeps the FundGainsRanking rows of the current request together with the type code to request.
 * The caller picks a tab index and setCurrentFundType maps it to a code. Rows are then appended
 * with AddItem and read back as a copy through getList.
 */
package com.elveza.android.fund.bean.listbean;

import com.elveza.android.fund.bean.FundGainsRanking;
import com.elveza.android.fund.bean.PageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 基金列表
 */
public class FundGainsRankingList extends PageBean {
    /**
     * Index-to-code table for setCurrentFundType. The order is not numeric: index 4 gives "10" and
     * index 5 gives "5". Indices outside 0–11 throw ArrayIndexOutOfBoundsException.
     */
    private final static String[] FUND_THROW_TYPE = { "1", "2", "3", "4", "10", "5", "12", "6", "7", "8", "11", "20" };

    /** 基金列表 **/
    private List<FundGainsRanking> mList = new ArrayList<FundGainsRanking>();
    /**
     * 当前请求类型
     */
    private String mCurrentFundType = FUND_THROW_TYPE[0];

    public String getCurrentFundType() {
        return mCurrentFundType;
    }

    public void setCurrentFundType(int pIndex) {
        this.mCurrentFundType = FUND_THROW_TYPE[pIndex];
    }

    /**
     * 重置数据
     **/
    public void reset() {
        mList.clear();
    }

    /**
     * 获取列表
     * 
     * @return 列表副本
     */
    public List<FundGainsRanking> getList() {
        List<FundGainsRanking> list = new ArrayList<FundGainsRanking>();
        list.addAll(mList);
        return list;
    }

    public void AddItem(FundGainsRanking mFundStars) {
        mList.add(mFundStars);
    }

}
