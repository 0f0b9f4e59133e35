/*
 * Declares a single no-argument callback, setGoBack, for implementers to supply.
 */
package com.elveza.android.fund.util;

public interface GoBackable {
	public void setGoBack();
}
