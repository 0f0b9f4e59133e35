/*
 * Builds the fund rating list request from FUND_STARS_URL with the rating sub-table, and
 * substitutes StaticLoadUtil's static URL for the default first page.
 */
package com.elveza.android.fund.network.req;

import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.util.StaticLoadUtil;
import com.elveza.android.network.http.SpecialRequest;

public class ReqFundStars {
	/**
	 * 基金评级 入口
	 */
	public static SpecialRequest createFundStarsData(
			String FundStarType,
			String FundStarsSortField,
			String FundStarsDescorAsc,
			int FundStartPos, int FundReqCount) {

		SpecialRequest sp;
		String ToCompoundString = FundStarsSortField + "," + FundStarsDescorAsc;
		String pagesizecount = FundStartPos + "," + FundReqCount;
		sp = new SpecialRequest(
				UrlParser.getUrl(
						UrlParser.FUND_STARS_URL,
						new String[] {
								"rating",
								FundStarType,
								FundStarsSortField + "," + FundStarsDescorAsc,
								FundStartPos + "," + FundReqCount }));
		// The default sort depends on the type: type "5" uses pjja,desc and every other type uses
		// pjht,desc, so type "5" sorted by pjht,desc stays dynamic. FundStarType must be non-null
		// because equals is called on it.
		if (((ToCompoundString.equals("pjht,desc") && !FundStarType
				.equals("5"))
				|| (FundStarType.equals("5") && ToCompoundString
						.equals("pjja,desc")))
				&& pagesizecount.equals(StaticLoadUtil.staticStr)) {
			sp = new SpecialRequest(StaticLoadUtil.getjjpjurl(FundStarType));
		}

		sp.encoding = "UTF-8";
		sp.msg_id = ReqConst.COMM_FUNDSTARS_DATA;

		return sp;
	}

}
