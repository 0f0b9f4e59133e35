/*
 * Title bar contract for a screen that handles only the left button click.
 */
package com.elveza.android.fund.ui.Interface.ActivityInterface;

import com.elveza.android.fund.ui.Interface.BaseInterface.LeftButtonClickable;

public interface SearchTiTle extends LeftButtonClickable {

}
