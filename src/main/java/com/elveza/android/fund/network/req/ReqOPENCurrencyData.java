/*
 * Builds the money-fund list request in two forms that share the same FUND_CURRENCY_URL
 * parameters: one sends them in the URL and the other posts them as the body. Both tag the request
 * with COMM_FUNDCURRENCY_DATA, and neither substitutes a static URL.
 */
package com.elveza.android.fund.network.req;

import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.network.http.SpecialRequest;

public class ReqOPENCurrencyData {

	/**
	 * 获取富国现金宝的Request
	 * 
	 * @param sub_table
	 *            分表
	 * @param code
	 *            基金代码串
	 * @param FundThrowSortField
	 *            排序选择字段
	 * @param FundSortDescorAsc
	 *            排序升降序
	 * @param FundStartPos
	 *            起始页
	 * @param FundReqCount
	 *            每页条数
	 * @return
	 */
	public static SpecialRequest createReqOPENCurrencyData(String sub_table,
			String code, String FundThrowSortField, String FundSortDescorAsc,
			int FundStartPos, int FundReqCount) {
		String ulr = UrlParser.getUrl(UrlParser.FUND_CURRENCY_URL, new String[] {
				sub_table, code,
				FundThrowSortField + "," + FundSortDescorAsc,
				FundStartPos + "," + FundReqCount });
		SpecialRequest sp = new SpecialRequest(ulr);
		sp.encoding = "UTF-8";
		sp.msg_id = ReqConst.COMM_FUNDCURRENCY_DATA;
		return sp;
	}

	/**
	 * 同上，参数改为以 POST 方式提交
	 */
	public static SpecialRequest createReqOPENCurrencyDataPost(
			String sub_table, String code, String FundThrowSortField,
			String FundSortDescorAsc, int FundStartPos, int FundReqCount) {
		String ulr = UrlParser.getUrl(UrlParser.FUND_CURRENCY_URL, new String[] {
				sub_table, code,
				FundThrowSortField + "," + FundSortDescorAsc,
				FundStartPos + "," + FundReqCount });
		// Splits at the first "?": for a URL of the form path?a=1&b=2, the request goes to path
		// and "a=1&b=2" becomes postParams. The built URL must contain "?", because indexOf
		// returning -1 makes substring(0, -1) throw.
		String URL = ulr.substring(0, ulr.indexOf("?"));
		String PostORGET = ulr.substring(ulr.indexOf("?") + 1,
				ulr.length());
		SpecialRequest sp = new SpecialRequest(URL);
		sp.encoding = "UTF-8";
		sp.msg_id = ReqConst.COMM_FUNDCURRENCY_DATA;
		sp.postParams = PostORGET;
		return sp;
	}

}
