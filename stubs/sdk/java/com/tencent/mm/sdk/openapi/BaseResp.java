// Stand-in for the WeChat SDK's BaseResp: plain, sends nothing.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	public int errCode;

	/** 对应请求的 transaction */
	public String transaction;

	/**
	 * The WeChat SDK uses -2 for user cancel and -4 for auth denied.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -1;
		int ERR_AUTH_DENIED = -2;
	}
}
