/*
 * Builds alert dialogs and custom dialogs for one context, keeping at most one dialog per
 * instance. Each create method cancels the previously created dialog if it is showing, then
 * replaces the dialog field. The returned dialog is not shown; the caller has to call show.
 */
package com.elveza.android.fund.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

public class FundDialogUtil {
	private Context context;
	private Dialog dialog;
	/**
	 * Rebuilt on each create call, so settings from an earlier dialog never carry over.
	 */
	private android.app.AlertDialog.Builder builder;

	public FundDialogUtil(Context mContext) {
		this.context = mContext;
	}

	/**
	 * 需要关闭对话框的对话框
	 * 
	 * @param title
	 * @param content
	 * @param leftName
	 * @param rightName
	 * @param lsnLeft
	 * @param lsnRight
	 * @return
	 */
	public Dialog createSystemDialog(String title, String content, String leftName, String rightName, DialogInterface.OnClickListener lsnLeft, DialogInterface.OnClickListener lsnRight) {
		if (dialog != null && dialog.isShowing())
			dialog.cancel();
		// The left label and listener go on the positive button, and the right ones go on the
		// negative button.
		dialog = builderSystemDialog(title, content, leftName, rightName, lsnLeft, lsnRight).setMessage(content).create();
		return dialog;
	}

	/**
	 * 不需要关闭
	 * 
	 * @param title
	 * @param content
	 * @param buttonName
	 * @param lsn
	 * @return
	 */
	public Dialog createTipDialog(String title, String content, String buttonName, DialogInterface.OnClickListener lsn) {
		if (dialog != null && dialog.isShowing())
			dialog.cancel();
		// Tip dialogs have a single button, placed in the negative slot.
		dialog = builderTipDialog(title, content, buttonName, lsn).create();
		return dialog;

	}

	public Dialog createCustomDialogNoTitle(int viewID) {
		if (dialog != null && dialog.isShowing())
			dialog.cancel();
		dialog = new Dialog(context);
		// The no-title feature has to be requested before setContentView; otherwise the window
		// rejects it.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(viewID);
		return dialog;

	}

	private AlertDialog.Builder builderSystemDialog(String title, String content, String leftName, String rightName, DialogInterface.OnClickListener lsnLeft, DialogInterface.OnClickListener lsnRight) {
		builder = new AlertDialog.Builder(context);
		if (title != null)
			builder.setTitle(title);
		if (content != null)
			builder.setMessage(content);
		builder.setPositiveButton(leftName, lsnLeft);
		builder.setNegativeButton(rightName, lsnRight);
		return builder;
	}

	private AlertDialog.Builder builderTipDialog(String title, String content, String buttonName, DialogInterface.OnClickListener lsn) {
		builder = new AlertDialog.Builder(context);
		if (title != null)
			builder.setTitle(title);
		if (content != null)
			builder.setMessage(content);
		builder.setNegativeButton(buttonName, lsn);
		return builder;
	}

}
