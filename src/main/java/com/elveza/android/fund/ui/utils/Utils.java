/*
 * Small Android helpers for converting dp to pixels and checking the running SDK level.
 */
package com.elveza.android.fund.ui.utils;

import android.content.Context;
import android.os.Build;

public class Utils {

	/**
	 * dp 转 px(四舍五入)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive values, for example 15dp at density 1.5
		// gives 22.5 + 0.5, which becomes 23.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 当前系统 SDK 版本不低于 n 时返回 true
	 */
	public static boolean compareSDKVersion(int n) {
		return Build.VERSION.SDK_INT >= n;
	}
}
