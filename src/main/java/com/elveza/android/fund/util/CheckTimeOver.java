/*
 * Inspects a server JSON reply for an expired session or a wrong token. When one is found, it logs
 * out, relaunches the current activity class with a cleared stack and returns true.
 */
package com.elveza.android.fund.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.network.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckTimeOver {

	private static AlertDialog mDialog = null;

	public static boolean check(Activity context, JSONObject obj) throws JSONException {

		boolean sessionOver = false;
		// getString throws JSONException when scode is absent; the value is trimmed before it is
		// compared with "402".
		if (obj.getString("scode").trim().equals("402")) {

			LoginActivity.quit(context, true);
			TradeLauncher.startActivityWithClearStack(context, context.getClass(), null, true);

			sessionOver = true;
		} else {
			sessionOver = false;
		}
		return sessionOver;
	}

	/**
	 * 检查返回数据中的 HasWrongToken 标志，若 token 有误则退出登录并返回登录页
	 *
	 * @param context
	 * @param obj
	 * @return
	 * @throws JSONException
     */
	public static boolean checkToken(Activity context, JSONObject obj) throws JSONException {
		boolean sessionOver = false;
		// optBoolean gives false when the key is missing, and the boxed result is never null.
		Boolean hasWrongToken = obj.optBoolean("HasWrongToken");
		if (hasWrongToken != null && hasWrongToken) {
			Logger.d("CTokenTest", "HasWrongToken, return to LoginActivity");
			LoginActivity.quit(context, true);
			TradeLauncher.startActivityWithClearStack(context, context.getClass(), null, true);
			sessionOver = true;
		} else {
			sessionOver = false;
		}

		return sessionOver;
	}
}
