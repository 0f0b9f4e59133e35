// Stand-in for the Sina Weibo SDK's SsoHandler: plain, sends nothing out. Authorising always succeeds,
// for a made-up user: the stand-in makes the token itself.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.security.SecureRandom;

public class SsoHandler {

	/** 授权给出的微博用户（编造的） */
	private static final String UID = "5000000001";
	/** 令牌有效期，秒 */
	private static final String EXPIRES_IN = "157679999";

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	/**
	 * 本机没有微博客户端，也不联网：当作用户已同意，给编造的用户发一个新令牌
	 */
	public void authorize(WeiboAuthListener listener) {
		byte[] b = new byte[16];
		new SecureRandom().nextBytes(b);
		StringBuilder token = new StringBuilder("2.00");
		for (byte x : b) {
			token.append(String.format("%02x", x));
		}
		Bundle values = new Bundle();
		values.putString("access_token", token.toString());
		values.putString("expires_in", EXPIRES_IN);
		values.putString("uid", UID);
		// Calls back at once on this thread; the SDK reports later, once the Weibo login returns.
		listener.onComplete(values);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
