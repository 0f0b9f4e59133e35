/*
 * Measures how long a page stays open, using one shared static start time. onPageStart stamps the
 * clock, and onPageEnd writes the context's class and the elapsed whole seconds to NSLogFile's
 * page log. A start must come before the end. A second start before the end restarts the timer. An
 * end with no start measures from the epoch, because startTime is 0.
 */
package com.elveza.android.analyse;

import android.content.Context;

import org.json.JSONArray;

/**
 * 记录每次页面停留的时间
 * 
 */
public class PageDurationManager {
	private static long startTime = 0;

	public static void onPageStart(Context context, String PageName) {
		startTime = System.currentTimeMillis();
	}

	public static void onPageEnd(Context context, String PageName) {
		JSONArray arry = new JSONArray();
		arry.put(context.getClass());

		// Integer division truncates, so 2500 ms of viewing is logged as 2.
		long time = (System.currentTimeMillis() - startTime) / 1000;
		arry.put(String.valueOf(time));
		NSLogFile.page(context, arry.toString());
	}

	/**
	 * 进入页面时调用，记录开始时间
	 * 
	 */
	public static void onPageStart(Context context) {
		startTime = System.currentTimeMillis();
	}

	/**
	 * 离开页面时调用，记录页面及停留时长（秒）
	 * 
	 */
	public static void onPageEnd(Context context) {
		JSONArray arry = new JSONArray();
		arry.put(context.getClass());

		long time = (System.currentTimeMillis() - startTime) / 1000;
		arry.put(String.valueOf(time));
		NSLogFile.page(context, arry.toString());
	}
}
