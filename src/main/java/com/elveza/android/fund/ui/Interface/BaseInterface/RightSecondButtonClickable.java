/*
 * Callback for a second button on the right side of a title bar.
 */
package com.elveza.android.fund.ui.Interface.BaseInterface;

public interface RightSecondButtonClickable {
	public void onRightSecondButtonClick();
}
