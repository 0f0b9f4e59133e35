/*
 * Static helpers that forward network debug and error messages to the Android log. String.valueOf
 * turns a null message into the text "null".
 */
package com.elveza.android.network.util;

import android.util.Log;

/**
 * 网络相关的调试日志，写到 android.util.Log。只给一个参数时用默认标签。
 */
public class Logger {

	private static final String TAG = "FundNet";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
