/*
 * Gathers the current session, the stored event log and the stored page log into one JSON object
 * and saves it through NSLogFile. The login type is stored first so the session snapshot includes
 * it. Fetching the snapshot also resets SessionManager, so a second call before a new session
 * starts finds an empty map and saves nothing. JSON errors, out-of-memory errors and other
 * exceptions are printed and dropped.
 */
package com.elveza.android.analyse;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将会话、事件和页面统计数据汇总保存到本地
 * 
 * 
 */
public class LogEventManager {
	public static void saveLogsToLocal(Context context, String loginType) {
		SessionManager.setLoginType(loginType);
		try {
			Map<String, String> sessionmap = SessionManager.getSessionMap();
			Log.e("=====sessionmap=====", sessionmap.size() + ">>>>>>>>>>");
			// The map is empty when no session was started, and then nothing is written, not even
			// events or pages.
			if (!sessionmap.isEmpty()) {
				JSONObject sessionjson = new JSONObject();
				Set<?> sessionset = sessionmap.entrySet();
				Iterator<?> iterator = sessionset.iterator();
				while (iterator.hasNext()) {
					// The entry set is typed with a wildcard, so each entry is cast back to String
					// keys and values.
					Map.Entry<String, String> mapentry = (Map.Entry<String, String>) iterator
							.next();
					sessionjson.put(mapentry.getKey(), mapentry.getValue());
				}

				JSONObject body = new JSONObject();
				body.put("session", sessionjson); // 会话体
				body.put("event", NSLogFile.read(context)); // 事件体
				body.put("page", NSLogFile.readPageEvent(context)); // 页面体
				NSLogFile.logs(context, body.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存跟踪事件到本地。
	 * 
	 * @param loginType
	 *            登录方式
	 */
	public static void saveEventBody(Context context, String loginType) {
		// Only delegates, so it shares the session-reset side effect of saveLogsToLocal.
		saveLogsToLocal(context, loginType);
	}
}
