/*
 * Builds the fund ranking request under the invest sub-table of FUND_THROW_URL, passing the type,
 * the sort and start,count paging.
 */
package com.elveza.android.fund.network.req;

import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.util.StaticLoadUtil;
import com.elveza.android.network.http.SpecialRequest;

public class ReqFundThrow {
	/**
	 * 获取基金排行
	 * 
	 * @param FundThrowType
	 * @param FundThrowSortField
	 * @param FundSortDescorAsc
	 * @param FundStartPos
	 * @param FundReqCount
	 * @return
	 */
	public static SpecialRequest createFundThrowData(String FundThrowType,
			String FundThrowSortField, 
			String FundSortDescorAsc, int FundStartPos, int FundReqCount) {

		SpecialRequest sp;
		String pagesizecount = FundStartPos + "," + FundReqCount;
		String tocompoundstring = FundThrowSortField + "," + FundSortDescorAsc;

		sp = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_THROW_URL,
				new String[] { "invest", FundThrowType,
						FundThrowSortField + "," + FundSortDescorAsc,
						FundStartPos + "," + FundReqCount }));
		// Only the dt_1n,desc sort on the page whose "start,count" text equals staticStr is
		// swapped for StaticLoadUtil.getdtph's URL for the type. In that case the dynamic request
		// built above is discarded; any other sort or page keeps it.
		if (tocompoundstring.equals("dt_1n,desc") && pagesizecount.equals(StaticLoadUtil.staticStr)) {
			sp = new SpecialRequest(StaticLoadUtil.getdtph(FundThrowType));
		}
		sp.encoding = "UTF-8";
		sp.msg_id = ReqConst.COMM_FUNDTHROW_DATA;
		return sp;
	}
}
