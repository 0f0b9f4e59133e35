/*
 * Shared key names and operation-type codes 1 to 7 for bank-card flows; every field is public
 * static and not final, so any code can reassign them.
 */
package com.elveza.android.fund.activity.fundtrade.util;

public class BankCardHelper {

	public static String OPTYPE = "optype";
	public static String ISADDCARD = "isAddCard";

	// 开户
	public static int OPTYPE_OPENACCOUNT = 1;
	// 添加银行卡
	public static int OPTYPE_ADDCARD = 2;
	// 农行开户
	public static int OPTYPE_ABC_OPENACCOUNT = 3;
	// 建行开户
	public static int OPTYPE_CCB_OPENACCOUNT = 4;
	// 添加农行卡
	public static int OPTYPE_ABC_ADDCARD = 5;
	// 添加建行卡
	public static int OPTYPE_CCB_ADDCARD = 6;
	// 开户 + 可开户的银行列表
	public static int OPTYPE_OPENACCOUNT_SUPPORTEDBANKCARDS = 7;

	public static String ADDCARDBACARdNUMBER = null;

}
