/*
 * Title bar contract for a screen that handles only the right button click.
 */
package com.elveza.android.fund.ui.Interface.ActivityInterface;

import com.elveza.android.fund.ui.Interface.BaseInterface.RightButtonClickable;

public interface TitleHome extends RightButtonClickable {

}
