/*
 * Static wrappers over the Android log at verbose, debug, info and error levels. The one-argument
 * forms use the fixed tag. Every message goes through String.valueOf, so a null message logs as
 * "null" instead of throwing.
 */
package com.elveza.android.util.log;

import android.util.Log;

/**
 * 调试日志，写到 android.util.Log。只给一个参数时用默认标签。
 */
public class Logger {

	private static final String TAG = "Fund";

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
