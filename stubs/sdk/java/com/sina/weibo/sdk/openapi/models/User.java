// Stand-in for the Sina Weibo SDK's User model: plain, sends nothing.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	public String screen_name;

	/**
	 * 解析用户 JSON，不是合法 JSON 时返回 null
	 */
	public static User parse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			User user = new User();
			// Only screen_name is read; the SDK fills every user field.
			user.screen_name = obj.optString("screen_name");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
