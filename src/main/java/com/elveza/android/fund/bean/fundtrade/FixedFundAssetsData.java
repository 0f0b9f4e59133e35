package com.elveza.android.fund.bean.fundtrade;

/**
 * 固定基金(理财基金)资产类
 *
 */
public class FixedFundAssetsData {
}
