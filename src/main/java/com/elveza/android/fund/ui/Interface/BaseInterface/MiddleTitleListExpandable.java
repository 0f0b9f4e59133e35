/*
 * Supplies the entries of an expandable title list and receives the index of the chosen one.
 */
package com.elveza.android.fund.ui.Interface.BaseInterface;

public interface MiddleTitleListExpandable {
	public String[] getProductList();
	public void onProductChose(int position);
}
