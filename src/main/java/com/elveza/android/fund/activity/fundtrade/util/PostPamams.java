/*
 * Builds request query strings from a Hashtable of parameters and checks server JSON replies for
 * failure. getParams adds a UserAgent entry; getParamsNew also adds market channel, phone type,
 * server and app versions, cToken, device id, and uToken only once logged in. Both write into the
 * caller's table and return null for a null table.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import android.content.Context;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.BaseActivity;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.util.log.Logger;

import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class PostPamams { 
	public  static  final String MOBILEKEY = "mobileKey";
	public  static  final String CTOKEN = "cToken";
	public  static  final String UTOKEN = "uToken";
	public static  final String LOCATION = "Location";
	public static final  String REFERRER = "Referrer";

	public static String getParams(Hashtable<String, String> params) {
		if (params != null) {
			params.put("UserAgent", "Android");
			StringBuilder ret = new StringBuilder();
			Enumeration<String> keys = params.keys();
			String key, value;
			while (keys.hasMoreElements()) {
				key = keys.nextElement();
	            value = params.get(key);
				// Each pair is appended as "&key=value" in Hashtable enumeration order without URL
				// encoding, so the result starts with "&", e.g. "&a=1&UserAgent=Android" with the
				// pairs in either order.
				ret.append("&" + key + "=" + value);
			}
			Logger.d(ret.toString());
			return ret.toString();
		}
		return null;
	}

	public static String getParamsNew(BaseActivity ctx, Hashtable<String, String> params) {
		if (params != null) {
			params.put("MarketChannel", Functions.getMarketName( ctx));
			params.put("UserAgent", "Android");
			params.put("PhoneType", FundApp.PhoneType);
			params.put("ServerVersion", Functions.getSerVersionName());
			params.put("Version", Functions.getVersionName( ctx));
			params.put(CTOKEN, FundApp.mUser.getcToken());
			params.put(MOBILEKEY, Functions.getDeviceId(ctx));
			// 未登录时不带 uToken
			if (LoginActivity.bHasLogined) {
				params.put(UTOKEN, FundApp.mUser.getuToken());
			}
			StringBuilder ret = new StringBuilder();
			Enumeration<String> keys = params.keys();
            String key, value;
            while (keys.hasMoreElements()) {
            	key = keys.nextElement();
            	value = params.get(key);
            	ret.append("&" + key + "=" + value);
            }
			return ret.toString();
		}
		return null;
	}

	public static boolean hasError(Context context, JSONObject obj) {
		if (obj == null) {
			return false;
		}
		// optBoolean returns false for a missing or non-boolean Success, so the null check never
		// fires and such replies count as errors; optString yields an empty string rather than
		// null, so the dialog appears for every failure.
		Boolean b = obj.optBoolean("Success");
		if (b == null || !b) {
			String msg = obj.optString("FirstError");
			if (msg != null) {
				Toaster.showDialog(context, msg);
			}
			return true;
		}
		return false;
	}
}
