/*
 * Builds the two SSO login requests: queryValidCode sends a user id with appid 3000, and
 * queryLoginValidate sends a query string built by the caller.
 */
package com.elveza.android.fund.network.req;

import android.util.Log;

import com.elveza.android.fund.FundApp;
import com.elveza.android.network.http.SpecialRequest;

/**
 * 无密登录请求
 *
 */
public class ReqPassLogin {
	public static SpecialRequest queryValidCode(String iUserName, boolean isSSORequestNew) {
		String iID = iUserName;
		String mURL;
		// isSSORequestNew picks the host, either the address from FundApp.getSsoIp, which is
		// logged at debug level, or a fixed SSO host; the path is the same in both cases.
		if (isSSORequestNew) {
			String ssoURL = FundApp.getSsoIp();
			Log.d("realm convert to ip(sso)", ssoURL);
			mURL = new StringBuilder().append(ssoURL).append("/auth/login2_get_20140304_st").toString();
		} else {
			mURL = "sso.fundapp.example/auth/login2_get_20140304_st";
		}		
		String mAppendString = "?id=" + iID + "&appid=3000";
		SpecialRequest mLoginReq = new SpecialRequest(mURL + mAppendString);
		mLoginReq.msg_id = ReqConst.COMM_REQ_LOGIN;
		return mLoginReq;
	}
	
	public static SpecialRequest queryLoginValidate(String iMessage, boolean isSSORequestNew) {
		String mURL = "sso.fundapp.example/auth/login3_get_mobile";
		// iMessage follows "?" verbatim, so it must already be a complete, encoded query string.
		SpecialRequest mLoginReq = new SpecialRequest(mURL + "?" + iMessage);
		mLoginReq.msg_id = ReqConst.COMM_REQ_LOGIN_CONFIRM;
		return mLoginReq;
	}
}
