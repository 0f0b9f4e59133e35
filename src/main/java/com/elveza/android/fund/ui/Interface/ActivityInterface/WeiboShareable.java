package com.elveza.android.fund.ui.Interface.ActivityInterface;

import com.elveza.android.fund.ui.Interface.BaseInterface.LeftButtonClickable;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightButtonClickable;

/**
 * Declares no methods of its own; an implementer supplies both the left and right button click
 * handlers.
 */
public interface WeiboShareable extends LeftButtonClickable, RightButtonClickable {

}
