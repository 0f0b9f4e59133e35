/*
 * In-memory holder for the linked weibo accounts. A login state is simply whether a token is
 * present. bind* methods overwrite the fields and removeBind* methods null them, so rebinding
 * replaces the old account outright.
 */
package com.elveza.android.fund.weibo;

/**
 * 当前绑定的微博账号（新浪、腾讯）及授权页的参数名
 */
public class WeiboConstant {

	/** 授权页 Bundle 里的键，值是要绑定的微博，也用作标题 */
	public static final String BIND = "bind";
	public static final String BIND_TX = "腾讯微博";

	private String sinaToken;
	private long sinaExpiresIn;
	private String sinaScreenName;

	private String txToken;
	private String txOpenId;

	public boolean isSinaBind() {
		// Null and empty both mean unbound, so an empty token from a redirect also counts as
		// unbound.
		return sinaToken != null && sinaToken.length() > 0;
	}

	public boolean isTxBind() {
		return txToken != null && txToken.length() > 0;
	}

	public void bindSinaWeibo(String token, long expiresIn, String screenName) {
		sinaToken = token;
		sinaExpiresIn = expiresIn;
		sinaScreenName = screenName;
	}

	/**
	 * Clears all three Sina fields together so no stale name or expiry remains.
	 */
	public void removeBindSina() {
		sinaToken = null;
		sinaExpiresIn = 0;
		sinaScreenName = null;
	}

	public void bindTXWeibo(String token, String openId) {
		txToken = token;
		txOpenId = openId;
	}

	public void removeBindTX() {
		txToken = null;
		txOpenId = null;
	}

	public String getSinaToken() {
		return sinaToken;
	}

	public String getTxToken() {
		return txToken;
	}

	public String getTxOpenId() {
		return txOpenId;
	}
}
