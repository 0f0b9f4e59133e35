// Stand-in for the Sina Weibo SDK's UsersAPI: plain, sends nothing.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
	}

	/**
	 * 不联网：直接回一个错误
	 */
	public void show(long uid, RequestListener listener) {
		listener.onWeiboException(new WeiboException("没有网络连接"));
	}
}
