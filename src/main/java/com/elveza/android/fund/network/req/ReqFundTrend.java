/*
 * Builds the fund trend comparison request by passing type, field, direction and count to
 * FUND_MAP_URL as four separate parameters, unlike the list builders, which join sort and paging
 * with commas.
 */
package com.elveza.android.fund.network.req;

import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.network.http.SpecialRequest;

/**
 * 趋势对比的Request创建
 * 
 */
public class ReqFundTrend {

	/**
	 * 得到Request
	 */
	public static SpecialRequest createFundTrendData(String FundTrendType,
			String FundTrendField, String FundThendDescorAsc,
			String FundReqCount) {
		SpecialRequest sp = new SpecialRequest(UrlParser.getUrl(
				UrlParser.FUND_MAP_URL, new String[] { FundTrendType,
						FundTrendField, FundThendDescorAsc, FundReqCount }));
		sp.encoding = "UTF-8";
		sp.msg_id = ReqConst.COMM_FUNDDRAWMAP_DATA;
		return sp;
	}
}
