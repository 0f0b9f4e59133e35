/*
 * Stores FundThrow rows and the type code chosen for the next request. AddItem appends, reset
 * clears, and getList returns a shallow copy.
 */
package com.elveza.android.fund.bean.listbean;

import com.elveza.android.fund.bean.FundThrow;
import com.elveza.android.fund.bean.PageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 基金列表
 */
public class FundThrowList extends PageBean {
    /**
     * Indices 0–5 map in order to codes "1" to "6", so setCurrentFundType(2) stores "3". Index 6
     * or above throws.
     */
    private final static String[] FUND_THROW_TYPE = { "1", "2", "3", "4", "5", "6" };

    /** 基金列表 **/
    private List<FundThrow> mList = new ArrayList<FundThrow>();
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
    public List<FundThrow> getList() {
        List<FundThrow> list = new ArrayList<FundThrow>();
        list.addAll(mList);
        return list;
    }

    public void AddItem(FundThrow mFundThrow) {
        mList.add(mFundThrow);
    }
}
