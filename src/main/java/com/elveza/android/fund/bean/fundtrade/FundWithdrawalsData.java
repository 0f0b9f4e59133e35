/*
 * Adds no fields or behaviour; it only gives the inherited data its own type and serialVersionUID.
 */
package com.elveza.android.fund.bean.fundtrade;

import com.elveza.android.fund.activity.fundtrade.util.FixedWithdrawalsBean;

/**
 * 可撤单的一笔申请：与 FixedWithdrawalsBean 字段相同，直接沿用
 */
public class FundWithdrawalsData extends FixedWithdrawalsBean {
	private static final long serialVersionUID = 1L;
}
