/*
 * Holds FundNetWorth rows plus a list of day strings for display, and can split the rows by fund
 * type on demand. getList(int) walks every stored row once and sorts it into a currency, financial
 * or closed-end bucket, or the open bucket if none match. It then returns the bucket chosen by the
 * index. The request type code is chosen separately through setCurrentFundType.
 */
package com.elveza.android.fund.bean.listbean;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.bean.FundNetWorth;
import com.elveza.android.fund.bean.PageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 基金列表
 */
public class FundNetWorthList extends PageBean {
    /**
     * setCurrentFundType accepts indices 0–4, with index 4 selecting "qt". A larger index throws
     * ArrayIndexOutOfBoundsException.
     */
    private final static String[] FUND_THROW_TYPE = { "1", "2", "3", "4", "qt" };

    /** 基金列表 **/
    private List<FundNetWorth> mList = new ArrayList<FundNetWorth>();
    /**
     * 当前请求类型
     */
    private String mCurrentFundType = FUND_THROW_TYPE[0];

    /**
     * Not cleared by reset. getmShowDay returns this list itself, so edits by callers change it
     * directly.
     */
    private List<String> mShowDay = new ArrayList<String>();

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
    public List<FundNetWorth> getList() {
        List<FundNetWorth> list = new ArrayList<FundNetWorth>();
        list.addAll(mList);
        return list;
    }

    /**
     * 按类型获取列表: 0开放式, 1货币, 2理财, 其他封闭式
     * 
     * @return 对应类型的列表
     */
    public List<FundNetWorth> getList(int pIndex) {

        List<FundNetWorth> mListOpen = new ArrayList<FundNetWorth>();
        List<FundNetWorth> mListCur = new ArrayList<FundNetWorth>();
        List<FundNetWorth> mListFina = new ArrayList<FundNetWorth>();
        List<FundNetWorth> mListClose = new ArrayList<FundNetWorth>();

        // The checks run in a fixed order and each match continues to the next row. A row
        // therefore lands in exactly one bucket, and anything unmatched goes to the open bucket.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getmType().equals(FundApp.FUND_TYPENAME_CURRENCY)) {
                mListCur.add(mList.get(i));
                continue;
            }
            if (mList.get(i).getmType().equals(FundApp.FUND_TYPENAME_FINANCIALSERVICE)) {
                mListFina.add(mList.get(i));
                continue;
            }
            if (mList.get(i).getmType().equals(FundApp.FUND_TYPENAME_CLOSEENDFUND)) {
                mListClose.add(mList.get(i));
                continue;
            }
            mListOpen.add(mList.get(i));
        }
        // Index 0 keeps the open bucket, 1 gives currency and 2 gives financial. Every other
        // value, negatives included, returns the closed-end bucket. Example: index 7 returns only
        // rows whose type equals FUND_TYPENAME_CLOSEENDFUND.
        switch (pIndex) {
            case 0:
                break;
            case 1:
                mListOpen = mListCur;
                break;
            case 2:
                mListOpen = mListFina;
                break;
            default:
                mListOpen = mListClose;
                break;
        }
        return mListOpen;
    }

    public void AddItem(FundNetWorth mFundThrow) {
        mList.add(mFundThrow);
    }

    public List<String> getmShowDay() {
        return mShowDay;
    }

    public void setmShowDay(List<String> mShowDay) {
        this.mShowDay = mShowDay;
    }
}
