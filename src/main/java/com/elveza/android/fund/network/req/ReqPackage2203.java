/*
 * Builds command 2203 struct requests that carry one IsWhole string; the single-argument overload
 * fixes the server type byte at 1.
 */
package com.elveza.android.fund.network.req;

import com.elveza.android.network.http.StructRequest;

public class ReqPackage2203 {

	public static StructRequest createReq2203(String IsWhole) {
		StructRequest req = new StructRequest(2203, (byte) 1);
		req.writeString(IsWhole);
		return req;

	}
	public static StructRequest createReq2203(String IsWhole,byte ServerType) {
		StructRequest req = new StructRequest(2203, ServerType);
		req.writeString(IsWhole);
		return req;

	}
}
