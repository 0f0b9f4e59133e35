// Stand-in for the Sina Weibo SDK's LogUtil: plain, sends nothing; writes to the Android log.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {

	public static void i(String tag, String msg) {
		// Always logs; the SDK logs only when logging is enabled.
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
