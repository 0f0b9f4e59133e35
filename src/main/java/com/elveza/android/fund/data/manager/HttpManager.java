/*
 * Builds the request package for protocol 2203, the intraday time-line data of a fund, by handing
 * the fund code, and optionally a server type byte, straight to ReqPackage2203.
 */
package com.elveza.android.fund.data.manager;

import com.elveza.android.fund.network.req.ReqPackage2203;
import com.elveza.android.network.http.StructRequest;

/**
 * 协议分发类
 * 
 */
public class HttpManager {

	/**
	 * 创建请求2203分时线包
	 * 
	 * @param fundCode
	 * @return
	 */
	public static StructRequest createReq2203(String fundCode) {
		return ReqPackage2203.createReq2203(fundCode);
	}
	
	/**
	 * 创建请求2203分时线包
	 * @param fundcode
	 * @param serverType
	 * @return
	 */
	public static StructRequest createReq2203(String fundcode, byte serverType) {
		return ReqPackage2203.createReq2203(fundcode, serverType);
	}

}
