/*
 * Builds a two-button system dialog through FundDialogUtil, shows it at once and returns it so the
 * caller can dismiss it later. Each call creates a new dialog.
 */
package com.elveza.android.weixin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elveza.android.fund.util.FundDialogUtil;

/**
 * 确定/取消两个按钮的提示框
 */
public class MMAlert {

	/**
	 * 显示并返回提示框：ok 按钮回调 lOk，cancel 按钮回调 lCancel（可为 null，只关闭）。
	 */
	public static Dialog showAlert(Context context, String msg, String title, String ok, String cancel,
			DialogInterface.OnClickListener lOk, DialogInterface.OnClickListener lCancel) {
		Dialog dialog = new FundDialogUtil(context).createSystemDialog(title, msg, ok, cancel, lOk, lCancel);
		dialog.show();
		return dialog;
	}
}
