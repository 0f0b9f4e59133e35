/*
 * Appends one text line per record to one of two app-private files and reads them back by parsing
 * every non-empty line as a JSON array. Every public method is a static synchronized method, so
 * appends, reads and the deletes after a summary never interleave. The two files are removed only
 * when FileHelper.write reports success, so a failed save keeps the records for the next summary.
 */
package com.elveza.android.analyse;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 统计记录的本地文件：事件和页面停留各存一个私有文件，每行一条 JSON 数组记录；
 * 汇总（logs）时把汇总体交给 FileHelper 保存，并清空这两个文件。
 */
public class NSLogFile {

	private static final String EVENT_FILE = "ns_event";
	private static final String PAGE_FILE = "ns_page";

	/** 记一条事件 */
	public static synchronized void log(Context context, String record) {
		append(context, EVENT_FILE, record);
	}

	/** 记一条页面停留 */
	public static synchronized void page(Context context, String record) {
		append(context, PAGE_FILE, record);
	}

	/** 所有事件记录 */
	public static synchronized JSONArray read(Context context) throws JSONException {
		return readRecords(context, EVENT_FILE);
	}

	/** 所有页面停留记录 */
	public static synchronized JSONArray readPageEvent(Context context) throws JSONException {
		return readRecords(context, PAGE_FILE);
	}

	/** 保存汇总体，已汇总的事件和页面记录随之清空 */
	public static synchronized void logs(Context context, String body) {
		if (FileHelper.write(context, body + "\n")) {
			context.getFileStreamPath(EVENT_FILE).delete();
			context.getFileStreamPath(PAGE_FILE).delete();
		}
	}

	private static void append(Context context, String name, String record) {
		FileOutputStream out = null;
		try {
			// Append mode adds to the end and creates the file on first use; on an IOException the
			// record is printed and dropped.
			out = new FileOutputStream(context.getFileStreamPath(name), true);
			out.write((record + "\n").getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static JSONArray readRecords(Context context, String name) throws JSONException {
		JSONArray records = new JSONArray();
		File file = context.getFileStreamPath(name);
		// A missing file yields an empty array, not an error, for example before the first record
		// or right after logs deleted the file.
		if (!file.exists()) {
			return records;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() > 0) {
					// A line that is not a JSON array throws JSONException out of the method and
					// drops the records already read; the finally block still closes the reader.
					records.put(new JSONArray(line));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return records;
	}
}
