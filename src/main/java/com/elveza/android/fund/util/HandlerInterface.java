/*
 * Declares one callback, obtainMsg, that receives an Android Message.
 */
package com.elveza.android.fund.util;

import android.os.Message;

public interface HandlerInterface {
	public void obtainMsg(Message message);
}
