// Stand-in for the Sina Weibo SDK's Oauth2AccessToken: plain, sends nothing.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private String mUid;
	private String mToken;

	/**
	 * 从授权结果中取 uid 和 access_token
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (values != null) {
			token.mUid = values.getString("uid");
			token.mToken = values.getString("access_token");
		}
		return token;
	}

	/**
	 * Checks only that a token exists; the SDK also rejects an expired one.
	 */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken);
	}

	public String getUid() {
		return mUid;
	}

	public String getToken() {
		return mToken;
	}
}
