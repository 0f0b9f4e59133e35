package com.elveza.android.fund.ui.list;

import android.widget.ImageView;

/**
 * Holds an arbitrary object paired with an ImageView, both as public fields.
 */
public class ItemInfo {

  public Object obj;
  public ImageView dragImgView;

}
