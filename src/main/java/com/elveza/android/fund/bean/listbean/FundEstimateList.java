/*
 * Collects FundEstimate items on top of PageBean. AddItem appends, and reset empties the list.
 * getList hands out a fresh ArrayList, so callers can reorder or trim it without touching the
 * stored list, although the elements themselves are shared.
 */
package com.elveza.android.fund.bean.listbean;

import com.elveza.android.fund.bean.FundEstimate;
import com.elveza.android.fund.bean.PageBean;

import java.util.ArrayList;
import java.util.List;

public class FundEstimateList extends PageBean {
    private List<FundEstimate> mList = new ArrayList<FundEstimate>();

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
    public List<FundEstimate> getList() {
        List<FundEstimate> list = new ArrayList<FundEstimate>();
        list.addAll(mList);
        return list;
    }

    public void AddItem(FundEstimate mFundStars) {
        mList.add(mFundStars);
    }
}
