/*
 * Callback pair for showing and dismissing a progress dialog.
 */
package com.elveza.android.fund.activity.fundtrade.util;

public interface ProgressHandler {
	void showProgressDialog();
	
	void cancelProgressDialog();
}
