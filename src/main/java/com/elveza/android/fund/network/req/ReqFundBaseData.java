/*
 * Builds the UTF-8 request for a fund's basic information by filling the sub_table and code path
 * parameters into FUND_BASEDATA_URL, and tags it with COMM_FUNDBASE_DATA.
 */
package com.elveza.android.fund.network.req;

import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.network.http.SpecialRequest;

public class ReqFundBaseData {

	/**
	 * 获取基金基本信息
	 */
	public static SpecialRequest createReqFundBaseData(String sub_table,
			String code) {
		String ulr = UrlParser.getUrl(UrlParser.FUND_BASEDATA_URL, new String[] { sub_table, code });
		SpecialRequest sp = new SpecialRequest(ulr);
		sp.encoding = "UTF-8";
		sp.msg_id = ReqConst.COMM_FUNDBASE_DATA;
		return sp;
	}
}
