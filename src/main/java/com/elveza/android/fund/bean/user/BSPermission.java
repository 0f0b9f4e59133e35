package com.elveza.android.fund.bean.user;

/**
 * 交易权限
 */
public class BSPermission {

	/** 免费权限 **/
	public static final byte FREE_AUTHORITY = 3;
	/** 体验权限 **/
	public static final byte LEVEL1_AUTHORITY = 4;
	/** 付费权限 **/
	public static final byte LEVEL2_AUTHORITY = 5;
	/** 高级用户权限 **/
	public static final byte LEVEL3_AUTHORITY = 6;
}
