/*
 * Static lookups of the active network's type and of the SIM card's carrier, each reading a system
 * service from the given Context on every call.
 */
package com.elveza.android.speedtest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 当前网络类型和 SIM 卡运营商
 */
public class PhoneInfo {

	/**
	 * 无网络返回 "Unknown"，Wi-Fi 返回 "wifi"，其他返回小写的网络类型名（如 "mobile"）。
	 */
	public static String getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "Unknown";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Any type other than Wi-Fi is reported by its system type name in lower case, so kinds
		// not listed here still come back as text.
		return info.getTypeName().toLowerCase();
	}

	/**
	 * 按 SIM 卡的 MCC+MNC 返回运营商名称，认不出时返回 null。
	 */
	public static String getProvidersName(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getSimOperator();
		if (operator == null) {
			return null;
		}
		// Several codes map to the same name. Any code not listed falls through to null, so
		// callers must handle null as well as a name.
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
			return "中国移动";
		} else if (operator.equals("46001")) {
			return "中国联通";
		} else if (operator.equals("46003")) {
			return "中国电信";
		}
		return null;
	}
}
