/*
 * Builds the fund gains ranking request from FUND_GAINSRANKING_URL under the syphnew sub-table,
 * passing the type, a single sort field with its direction, and a start,count paging pair. When
 * the sort is syl_y,desc and the paging text equals StaticLoadUtil.staticStr, the built request is
 * replaced by the static ranking URL for that type.
 */
package com.elveza.android.fund.network.req;

import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.util.StaticLoadUtil;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.util.log.Logger;

public class ReqFundGainsRanking {
	/**
	 * 获取基金收益排行 
	 * @param FundGainsRankingType 可以根据基金类型指定 【全部】【股票】【指数】【配置】【债券】，0 1 2 3 4
	 * @param FundGainsRankingSortField 只能有一个排序字段，后面要参数
	 * @param FundStarsDescorAsc 排序字段的升降序
	 * @param FundStartPos
	 * @param FundReqCount
	 * @return
	 */
	public static SpecialRequest createFundGainsRankingData(
			String FundGainsRankingType,
			String FundGainsRankingSortField,
			String FundStarsDescorAsc,
			int FundStartPos, int FundReqCount) {
		SpecialRequest sp;
		// Logs the type, sort field and direction at error level under the tag PPPP before the
		// request is built.
		Logger.e("PPPP", "FundGainsRankingType:"+FundGainsRankingType+","+
		"FundGainsRankingSortField:"+FundGainsRankingSortField+","+"FundStarsDescorAsc:"+FundStarsDescorAsc
		+","
		);
		sp = new SpecialRequest(
				UrlParser.getUrl(UrlParser.FUND_GAINSRANKING_URL,
						new String[] { "syphnew", FundGainsRankingType, FundGainsRankingSortField+","+FundStarsDescorAsc,
								FundStartPos + "," + FundReqCount })
		);
		String ToCompoundString=FundGainsRankingSortField+","+FundStarsDescorAsc;
		String pagesizecount = FundStartPos + "," + FundReqCount;
		if (ToCompoundString.equals("syl_y,desc")
				&& pagesizecount.equals(StaticLoadUtil.staticStr)) {
			sp = new SpecialRequest(
					StaticLoadUtil.getjjphurl(FundGainsRankingType));
		}
		
		sp.encoding = "UTF-8";
		sp.msg_id = ReqConst.COMM_FUNDGAINSRANKING_DATA;
		 
		return sp;
	}
}
