package com.elveza.android.fund.bean.user;

/**
 * 零佣用户权限等级
 */
public class Permission {
	/** 免费权限 **/
	public static final byte FREE_AUTHORITY = 0;
	/** 体验权限 **/
	public static final byte EXPERIENCE_AUTHORITY = 1;
	/** 付费权限 **/
	public static final byte CHARGE_AUTHORITY = 2;
	/** 未开通 **/
	public static final byte NOT_OPEN = -1;
}
