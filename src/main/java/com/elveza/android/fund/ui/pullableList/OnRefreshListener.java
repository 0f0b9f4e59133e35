/*
 * Callback contract for refreshing and for getting more data, plus scroll-direction constants UP,
 * DOWN and FIRST_INIAL.
 */
package com.elveza.android.fund.ui.pullableList;

public interface OnRefreshListener {

    /**
     * 滚动方向标识
     */
    public final static int UP = 0;
    public final static int DOWN = 1;
    public final static int FIRST_INIAL = 2;

    public void onRefresh();

    public void onGetDown();
}
