/*
 * Records a click as a four-element JSON array of name, action, time in seconds and category, then
 * hands it to NSLogFile.
 */
package com.elveza.android.analyse;

import android.content.Context;

import org.json.JSONArray;

/**
 * 记录用户在APP里面的操作，如用户点击某按钮
 * 
 * 
 */
public class LogEvent {
	public static void w(Context context, String eventName) {
		JSONArray arry = new JSONArray();
		arry.put(eventName);
		arry.put("click");

		long time = System.currentTimeMillis() / 1000;
		arry.put(String.valueOf(time));
		// Names with the jiaoyi prefix get category trade and all others get an empty string, so
		// the array always has four entries. For example, jiaoyi_buy gives [jiaoyi_buy, click, T,
		// trade].
		if (eventName.startsWith("jiaoyi")) {
			arry.put("trade");
		} else {
			arry.put("");
		}

		NSLogFile.log(context, arry.toString());
	}
}
