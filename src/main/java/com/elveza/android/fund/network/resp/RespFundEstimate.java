/*
 * Turns one page of estimate-list JSON into FundEstimate objects and adds them to the caller's
 * list. It also records the page start, row count and total on that list. Columns are read by
 * position, so the reply's column order must match the indexes used below.
 */
package com.elveza.android.fund.network.resp;

import com.elveza.android.fund.bean.FundEstimate;
import com.elveza.android.fund.bean.listbean.FundEstimateList;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.network.http.ResponseInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析盘中估值列表（t=gzlist）：{"datas":[[...],...],"record":"N","start":"N","curcount":"N"}，
 * 每行一个字符串数组：
 * 0 代码, 1 名称, 2 拼音, 3 估值日期, 4 昨日净值, 5 估算净值, 6 估算涨跌(元), 7 估算涨跌幅(%),
 * 8 公布净值, 9 公布日涨跌幅(%), 10 申购状态, 11 赎回状态, 12 类型, 13 认购状态
 */
public class RespFundEstimate {

	/**
	 * 填充并返回调用方的列表；response 或内容为空时原样返回，解析出错时打印并抛出
	 */
	public static FundEstimateList getFundEstimateData(ResponseInterface response, FundEstimateList fundEstimateList) throws Exception {
		// A null response or null content leaves the list untouched. The cast expects a
		// SpecialResponse and throws ClassCastException for anything else.
		if (response != null) {
			String strResult = ((SpecialResponse) response).content;
			try {
				if (strResult != null) {
					JSONObject obj = new JSONObject(strResult);
					JSONArray jsonArrays = obj.getJSONArray("datas");
					// These three arrive as strings. A non-numeric one throws
					// NumberFormatException, which is caught and rethrown below.
					int totalcount = Integer.parseInt(obj.getString("record"));
					int start = Integer.parseInt(obj.getString("start"));
					int count = Integer.parseInt(obj.getString("curcount"));

					fundEstimateList.setRequestPosition(start);
					fundEstimateList.setRequestCount(count);
					fundEstimateList.setTotalCount(totalcount);
					// The loop trusts curcount rather than the array length. With curcount 20 and
					// 18 rows, getJSONArray(18) throws; a smaller curcount silently ignores the
					// trailing rows.
					for (int index = 0; index < count; index++) {
						JSONArray ys = jsonArrays.getJSONArray(index);
						FundEstimate fe = new FundEstimate();
						fe.setFundCode(ys.getString(0));
						fe.setFundName(ys.getString(1));
						fe.setFundNamePY(ys.getString(2));
						fe.setShowDate(ys.getString(3));
						// 数值去掉千位分隔符
						fe.setYesterdayNetWorth(ys.getString(4).replace(",", ""));
						// Commas only are stripped, e.g. "1,234.5678" becomes "1234.5678"; no
						// rounding is applied.
						fe.setEstimateValue(ys.getString(5).replace(",", ""));
						fe.setEstimateDelta(ys.getString(6).replace(",", ""));
						fe.setEstimateAddRate(ys.getString(7).replace(",", ""));
						fe.setPubNetWorth(ys.getString(8).replace(",", ""));
						fe.setPubDayAdd(ys.getString(9).replace(",", ""));
						fe.setApplyStatus(ys.getString(10));
						fe.setBuyOffStatus(ys.getString(11));
						fe.setType(ys.getString(12));
						fe.setBuyStatus(ys.getString(13));
						fundEstimateList.AddItem(fe);
					}
				}
			} catch (Exception e) {
				// Logged and then rethrown. Rows added before the failure stay in the caller's
				// list, along with the page counters already set.
				e.printStackTrace();
				throw e;
			}
		}
		return fundEstimateList;
	}
}
