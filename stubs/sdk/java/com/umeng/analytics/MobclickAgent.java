// Stand-in for the Umeng analytics SDK's MobclickAgent: plain, sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Empty: records nothing, unlike Umeng's agent, which tracks sessions and errors.
	 */
	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
