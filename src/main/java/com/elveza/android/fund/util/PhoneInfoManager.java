/*
 * Reads the identifier from Settings.Secure through the content resolver on each call; nothing is
 * cached.
 */
package com.elveza.android.fund.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息
 */
public class PhoneInfoManager {

	/**
	 * 设备标识：系统的 ANDROID_ID（每台设备、每个签名各自固定，不需要电话权限）。
	 */
	public static String getDeviceid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
