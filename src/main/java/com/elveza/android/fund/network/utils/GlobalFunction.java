/*
 * Wraps a connectivity check. isConnectOnce returns the result and can show a Toast, while
 * checkConnect reports the same result to a Handler.
 */
package com.elveza.android.fund.network.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 联网前的网络检查
 */
public class GlobalFunction {

	private static final String NO_NETWORK = "网络不可用，请检查网络设置";

	/**
	 * 检查一次网络：有网返回 true；没网返回 false，showTip 为 true 时提示用户。
	 */
	public static boolean isConnectOnce(Activity activity, boolean showTip) {
		boolean connected = isConnected(activity);
		if (!connected && showTip) {
			// Toast.makeText needs a thread with a Looper, so call this from the UI thread.
			Toast.makeText(activity, NO_NETWORK, Toast.LENGTH_SHORT).show();
		}
		return connected;
	}

	/**
	 * 检查网络后给 handler 发一条消息：arg1 为 1 表示有网，0 表示没网（同时提示用户）。
	 */
	public static void checkConnect(Handler handler, Activity activity) {
		// The check and any Toast run on the calling thread before the message is queued to the
		// handler.
		Message msg = handler.obtainMessage();
		msg.arg1 = isConnectOnce(activity, true) ? 1 : 0;
		handler.sendMessage(msg);
	}

	private static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which counts here as
		// not connected. The call needs the ACCESS_NETWORK_STATE permission.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
