/*
 * Callback a title bar host implements to react when its left button is clicked.
 */
package com.elveza.android.fund.ui.Interface.BaseInterface;

public interface LeftButtonClickable {
	public void onLeftButtonClick();
}
