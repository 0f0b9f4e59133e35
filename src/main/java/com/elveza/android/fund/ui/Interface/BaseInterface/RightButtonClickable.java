/*
 * Callback a title bar host implements to react when its right button is clicked.
 */
package com.elveza.android.fund.ui.Interface.BaseInterface;

public interface RightButtonClickable {
	public void onRightButtonClick();
}
