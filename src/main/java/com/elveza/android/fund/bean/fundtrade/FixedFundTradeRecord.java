/*
 * Serializable type with no fields; its fixed serialVersionUID keeps stored instances loadable.
 */
package com.elveza.android.fund.bean.fundtrade;

import java.io.Serializable;

/**
 * 定期宝的一条交易记录
 */
public class FixedFundTradeRecord implements Serializable {
	private static final long serialVersionUID = 1L;
}
