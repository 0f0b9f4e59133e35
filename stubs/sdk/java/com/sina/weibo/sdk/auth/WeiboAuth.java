// Stand-in for the Sina Weibo SDK's WeiboAuth: plain, sends nothing.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	/**
	 * The arguments are ignored; the SDK keeps them as auth info.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
