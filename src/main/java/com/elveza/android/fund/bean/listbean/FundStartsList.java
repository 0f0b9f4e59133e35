/*
 * Stores FundStars rows with the type code currently requested. Items arrive one at a time through
 * AddItem or as a whole list through setList. getList returns a copy, so callers cannot change the
 * stored list through it.
 */
package com.elveza.android.fund.bean.listbean;

import com.elveza.android.fund.bean.FundStars;
import com.elveza.android.fund.bean.PageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 基金列表
 */
public class FundStartsList extends PageBean {
    /**
     * Indices 0–6 are valid, and index 4 gives "10" while index 6 gives "20". Any other index
     * throws ArrayIndexOutOfBoundsException in setCurrentFundType.
     */
    private final static String[] FUND_STAR_TYPE = { "1", "2", "3", "4", "10", "5", "20" };

    /** 基金列表 **/
    private List<FundStars> mList = new ArrayList<FundStars>();
    /**
     * 当前请求类型
     */
    private String mCurrentFundType = FUND_STAR_TYPE[0];

    public String getCurrentFundType() {
        return mCurrentFundType;
    }

    public void setCurrentFundType(int pIndex) {
        this.mCurrentFundType = FUND_STAR_TYPE[pIndex];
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
    public List<FundStars> getList() {
        List<FundStars> list = new ArrayList<FundStars>();
        list.addAll(mList);
        return list;
    }

    /**
     * 覆盖原有数据.
     */
    public void setList(List<FundStars> pList) {
        // The caller's list is stored without copying, so later AddItem and reset calls modify
        // that same list object.
        mList = pList;
    }

    public void AddItem(FundStars mFundStars) {
        mList.add(mFundStars);
    }

}
