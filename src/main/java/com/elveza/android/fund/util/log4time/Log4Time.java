/*
 * Writes debug lines under one tag, each prefixed with the current time in milliseconds, so the
 * time between two entries can be read off.
 */
package com.elveza.android.fund.util.log4time;

import android.util.Log;

/**
 * 请求耗时的调试日志，每条带上当前时间（毫秒）。
 */
public class Log4Time {

	private static final String TAG = "Log4Time";

	public static void d(String msg) {
		Log.d(TAG, System.currentTimeMillis() + " " + msg);
	}
}
