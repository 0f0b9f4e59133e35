// Stand-in for the Sina Weibo SDK's UsersAPI: plain, sends nothing out. It answers users/show itself,
// for the user the token was given to (SsoHandler's made-up user), as the API's JSON.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

	private final Oauth2AccessToken mAccessToken;

	public UsersAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/**
	 * uid 是令牌的用户时回这个用户（新用户的默认昵称“用户”+uid），别的 uid 没有这个用户
	 */
	public void show(long uid, RequestListener listener) {
		// The listener runs before show returns; the SDK's request answers later, asynchronously.
		if (!String.valueOf(uid).equals(mAccessToken.getUid())) {
			listener.onWeiboException(new WeiboException(
					"{\"error\":\"User does not exists!\",\"error_code\":20003,\"request\":\"/2/users/show.json\"}"));
		} else {
			listener.onComplete("{\"id\":" + uid + ",\"idstr\":\"" + uid + "\",\"screen_name\":\"用户" + uid
					+ "\",\"name\":\"用户" + uid + "\"}");
		}
	}
}
