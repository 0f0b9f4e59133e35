package com.elveza.android.fund.activity;

/**
 * 定义Activity的标志信息
 */
public class ActivityTagConst {
	/**
	 * 基金的首页
	 */
	public static final int SCREEN_FUNDHOME_ACTIVITY = 0;
}
