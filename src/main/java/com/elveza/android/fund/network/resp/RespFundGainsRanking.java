/*
 * Reads one page of the gains-ranking JSON into FundGainsRanking objects added to the caller's
 * list, after storing the page start, row count and total on that list. Every column is taken by
 * fixed position. The net worth alone is reformatted, while the period gains keep the server's
 * digits.
 */
package com.elveza.android.fund.network.resp;

import com.elveza.android.fund.bean.FundGainsRanking;
import com.elveza.android.fund.bean.listbean.FundGainsRankingList;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析收益排行（t=syphnew）：{"datas":[[...],...],"record":"N","start":"N","curcount":"N"}，
 * 每行一个字符串数组：
 * 0 代码, 1 名称, 2 拼音, 3 净值日期, 4 单位净值, 5 近1周, 6 近1月, 7 近3月, 8 近6月, 9 近1年,
 * 10 近2年, 11 近3年, 12 近5年, 13 今年来, 14 成立来（均为 %）, 15 申购状态, 16 赎回状态, 17 类型, 18 认购状态
 */
public class RespFundGainsRanking {

	/**
	 * 填充并返回调用方的列表；response 或内容为空时原样返回，解析出错时打印并抛出
	 */
	public static FundGainsRankingList getFundGainsRankingData(ResponseInterface response, FundGainsRankingList fundGainsRankingList) throws Exception {
		// A null response or null content returns the list unchanged. Any other response type
		// fails the SpecialResponse cast with ClassCastException.
		if (response != null) {
			String strResult = ((SpecialResponse) response).content;
			try {
				if (strResult != null) {
					JSONObject obj = new JSONObject(strResult);
					JSONArray jsonArrays = obj.getJSONArray("datas");
					// record, start and curcount are numeric strings. Anything else throws
					// NumberFormatException, which reaches the rethrow below.
					int totalcount = Integer.parseInt(obj.getString("record"));
					int start = Integer.parseInt(obj.getString("start"));
					int count = Integer.parseInt(obj.getString("curcount"));

					fundGainsRankingList.setRequestPosition(start);
					fundGainsRankingList.setRequestCount(count);
					fundGainsRankingList.setTotalCount(totalcount);
					// Iterates curcount times regardless of how many rows datas holds. A shorter
					// array makes getJSONArray throw partway, and a longer one leaves the extra
					// rows unread.
					for (int index = 0; index < count; index++) {
						JSONArray ys = jsonArrays.getJSONArray(index);
						FundGainsRanking fg = new FundGainsRanking();
						fg.setFundCode(ys.getString(0));
						fg.setFundName(ys.getString(1));
						fg.setFundNamePY(ys.getString(2));
						fg.setNetWorthDate(ys.getString(3));
						// 净值保留4位小数，数值去掉千位分隔符
						fg.setNetWorth(Formattion.FormatDecData(ys.getString(4).replace(",", ""), 4));
						// Gains only lose their commas, e.g. "1,203.45" becomes "1203.45"; unlike
						// the net worth, they are not passed through FormatDecData.
						fg.setWeekGains(ys.getString(5).replace(",", ""));
						fg.setMonthGains(ys.getString(6).replace(",", ""));
						fg.set3MonthGains(ys.getString(7).replace(",", ""));
						fg.set6MonthGains(ys.getString(8).replace(",", ""));
						fg.set1YearGains(ys.getString(9).replace(",", ""));
						fg.set2YearGains(ys.getString(10).replace(",", ""));
						fg.set3YearGains(ys.getString(11).replace(",", ""));
						fg.set5YearGains(ys.getString(12).replace(",", ""));
						fg.setThisYearGains(ys.getString(13).replace(",", ""));
						fg.setFromBeginGains(ys.getString(14).replace(",", ""));
						// Columns 15 to 18 are status and type strings copied as received.
						fg.setApplyStatus(ys.getString(15));
						fg.setBuyOffStatus(ys.getString(16));
						fg.setType(ys.getString(17));
						fg.setBuyStatus(ys.getString(18));
						fundGainsRankingList.AddItem(fg);
					}
				}
			} catch (Exception e) {
				// Printed, then rethrown to the caller. Rows added so far remain in the list, so a
				// partly filled page is possible after a failure.
				e.printStackTrace();
				throw e;
			}
		}
		return fundGainsRankingList;
	}
}
