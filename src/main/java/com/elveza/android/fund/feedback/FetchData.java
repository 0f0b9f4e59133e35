/*
 * Gathers device details for feedback reports from Build, the given context's display metrics and
 * the network interfaces.
 */
package com.elveza.android.fund.feedback;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 收集手机环境信息，供反馈上报使用
 */
public class FetchData {
	private Context context;

	public FetchData(Context context) {
		this.context = context;
	}

	/**
	 * 手机环境信息："型号|厂商|sdk|系统版本|屏宽x屏高|本机ip"
	 */
	public String getPhoneInfo() {
		// The metrics describe the current configuration, so width and height swap when the device
		// rotates.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Build.MODEL + "|" + Build.MANUFACTURER + "|" + Build.VERSION.SDK_INT + "|"
				+ Build.VERSION.RELEASE + "|" + dm.widthPixels + "x" + dm.heightPixels + "|"
				+ getLocalIpAddress();
	}

	/**
	 * 本机第一个非回环的IPv4地址，没有时返回空串
	 */
	public String getLocalIpAddress() {
		try {
			// Interfaces and their addresses are scanned in enumeration order and the first match
			// wins. A 4-byte address is IPv4, while an IPv6 address would be 16 bytes.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// Any failure during enumeration is logged and ends in the empty-string result.
			e.printStackTrace();
		}
		return "";
	}
}
