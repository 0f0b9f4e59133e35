/*
 * Callback that receives the index of a clicked item.
 */
package com.elveza.android.weixin;

public abstract interface ShareDialogListener
{
  public abstract void onClick(int index);
}
