/*
 * Callback a host implements to react when the middle title itself is clicked.
 */
package com.elveza.android.fund.ui.Interface.BaseInterface;

public interface MiddleTitleClickable {
	public void onTitleClick();
}
