/*
 * Orders FixedFundChooseData by getAnnualXDDoubleSort in descending order, so the highest value
 * sorts first; equal values compare as 0.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import com.elveza.android.fund.bean.fundtrade.FixedFundChooseData;

import java.util.Comparator;

public class ProfitComparator implements Comparator<FixedFundChooseData> {

	@Override
	public int compare(FixedFundChooseData lhs, FixedFundChooseData rhs) {
		return lhs.getAnnualXDDoubleSort() > rhs.getAnnualXDDoubleSort() ? -1
				: lhs.getAnnualXDDoubleSort() < rhs.getAnnualXDDoubleSort() ? 1
						: 0;
	}

}
