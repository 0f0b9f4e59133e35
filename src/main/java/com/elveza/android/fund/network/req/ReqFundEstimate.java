/*
 * Builds the intraday fund valuation list request, normally from FUND_ESTIMATE_URL with a sort
 * pair and a paging pair, but switches to a static URL from StaticLoadUtil for the default first
 * page.
 */
package com.elveza.android.fund.network.req;

import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.util.StaticLoadUtil;
import com.elveza.android.network.http.SpecialRequest;

public class ReqFundEstimate {
	/**
	 * 获取基金盘中估值
	 */
	public static SpecialRequest createFundEstimateData(
			String FundEstimateType,
			String FundEstimateSortField,
			String FundSortDescorAsc, int FundStartPos, int FundReqCount) {

		SpecialRequest sp;
		// Paging is compared as text, so a start of 0 and a count of 20 become "0,20", and this
		// must match staticStr exactly for the static branch to apply.
		String pagesizecount = FundStartPos + "," + FundReqCount;

		sp = new SpecialRequest(UrlParser.getUrl(
				UrlParser.FUND_ESTIMATE_URL,
				new String[] {
						"gzlist",
						FundEstimateType,
						FundEstimateSortField + "," + FundSortDescorAsc,
						FundStartPos + "," + FundReqCount }));

		// 默认排序的首页改用静态地址
		if ((FundEstimateSortField + "," + FundSortDescorAsc).equals("gszzl,desc")
				&& pagesizecount.equals(StaticLoadUtil.staticStr)) {
			sp = new SpecialRequest(StaticLoadUtil.getjjgzurl(FundEstimateType));
		}

		sp.encoding = "UTF-8";
		sp.msg_id = ReqConst.COMM_FUNDESTIMATE_DATA;
		return sp;
	}

}
