/*
 * Reports the running device's Android API level for version checks.
 */
package com.elveza.android.network.util;

import android.os.Build;

public class SdkVersion {

	/** 系统 API 级别 */
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
