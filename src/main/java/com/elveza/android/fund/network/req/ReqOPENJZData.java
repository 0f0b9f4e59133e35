/*
 * Builds net-value list requests. createReqOPENJZData sends the eight FUND_OPENJZ_URL parameters
 * in the URL. createReqOPENJZDataPost moves them into the POST body and may swap in a static URL
 * for the default first page, while createReqOPENJZDataForTrendActivity targets a separate trend
 * URL. All three use COMM_FUNDNETWORTH_DATA, so the response id alone does not show which variant
 * was sent.
 */
package com.elveza.android.fund.network.req;

import com.elveza.android.fund.activity.listutil.BaseTypeItem;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.util.StaticLoadUtil;
import com.elveza.android.network.http.SpecialRequest;

/**
 * 净值
 */
public class ReqOPENJZData {

	/**
	 * @param sub_table
	 *            分表
	 * @param FundGainsRankingType
	 * @param FundGainsRankingSortField
	 * @param FundEstimateType
	 * @param FundTechDimension
	 * @param FundQtitle
	 * @param FundThrowSortField
	 *            排序条件
	 * @param FundSortDescorAsc
	 *            升降序
	 * @param FundStartPos
	 *            起始条数
	 * @param FundReqCount
	 *            单页条数
	 * @return
	 */
	public static SpecialRequest createReqOPENJZData(
			String sub_table,
			String FundGainsRankingType, String FundGainsRankingSortField,
			String FundEstimateType, String FundTechDimension,
			String FundQtitle,String FundThrowSortField,
			String FundSortDescorAsc, int FundStartPos,
			int FundReqCount) {
		String ulr = UrlParser.getUrl(UrlParser.FUND_OPENJZ_URL,new String[] {
				sub_table, FundGainsRankingType, FundGainsRankingSortField,
				FundEstimateType,FundTechDimension,FundQtitle,
				FundThrowSortField + "," + FundSortDescorAsc,
				FundStartPos + "," + FundReqCount });
		SpecialRequest sp = new SpecialRequest(ulr);  
		sp.encoding = "UTF-8";
		sp.msg_id = ReqConst.COMM_FUNDNETWORTH_DATA;
		return sp;
	}

	/**
	 * Joins startPage and endPage with a comma into one parameter, so "1" and "20" become "1,20";
	 * desc, fundCode and t are passed unchanged.
	 */
	public static SpecialRequest createReqOPENJZDataForTrendActivity(String desc,
			String startPage, String endPage, String fundCode,
			String t) {
		String ulr = UrlParser.getUrl(UrlParser.FUND_REQUEST_NETWORTH_TREND_ACTIVITY, new String[] {
				desc, startPage + "," + endPage, fundCode,
				t });
		SpecialRequest sp = new SpecialRequest(ulr);  
		sp.encoding = "UTF-8";
		sp.msg_id = ReqConst.COMM_FUNDNETWORTH_DATA;
		return sp;
	
	}

	/**
	 * 同 createReqOPENJZData，参数改为以 POST 方式提交；默认排序的首页改用静态地址
	 */
	public static SpecialRequest createReqOPENJZDataPost(
			String sub_table,
			String FundGainsRankingType, String FundGainsRankingSortField,
			String FundEstimateType, String FundTechDimension,
			String FundQtitle,String FundThrowSortField,
			String FundSortDescorAsc, int FundStartPos,
			int FundReqCount //每页条数
			) {
		String FundThrowStr="";
		// An empty sort field leaves the sort parameter empty instead of producing a lone ",desc".
		// The field must be non-null because equals is called on it.
		if(!FundThrowSortField.equals("")){
			FundThrowStr=FundThrowSortField + "," + FundSortDescorAsc;			
		}
		String ulr = UrlParser.getUrl(UrlParser.FUND_OPENJZ_URL,new String[] {
				sub_table, FundGainsRankingType, FundGainsRankingSortField,
				FundEstimateType,FundTechDimension,FundQtitle,FundThrowStr,
				FundStartPos + "," + FundReqCount });
		String URL = ulr.substring(0, ulr.indexOf("?"));
		String PostORGET = ulr.substring(ulr.indexOf("?")+1, ulr.length());
		SpecialRequest sp = new SpecialRequest(URL);
		String pagesizecount = FundStartPos + "," + FundReqCount;
		// The static branch needs all three conditions: the default sort for the type (nkfr,asc
		// for type "13", zdf,desc otherwise), the first page as defined by staticStr, and
		// BaseTypeItem's shared list type being TYPE_NETWORTH. In that branch the static URL is
		// fetched with no postParams and the earlier request is dropped.
		if(((FundThrowStr.equals("nkfr,asc") && FundGainsRankingType.equals("13"))||(FundThrowStr.equals("zdf,desc") && !(FundGainsRankingType.equals("13"))))
				&& pagesizecount.equals(StaticLoadUtil.staticStr)
				&& BaseTypeItem.getFundListType() == BaseTypeItem.FundListType.TYPE_NETWORTH){
			sp = new SpecialRequest(StaticLoadUtil.getjjjzurl(FundGainsRankingType));
		}else{
			sp.postParams = PostORGET;
		}
		sp.encoding = "UTF-8";
		sp.msg_id = ReqConst.COMM_FUNDNETWORTH_DATA;
		return sp;
	}

}
