/*
 * Reads one page of the rating JSON into FundStars objects added to the caller's list, after
 * setting the page start, row count and total on it. Every column is a plain string copied by
 * position, with no stripping or formatting.
 */
package com.elveza.android.fund.network.resp;

import com.elveza.android.fund.bean.FundStars;
import com.elveza.android.fund.bean.listbean.FundStartsList;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析基金评级（t=rating）：{"datas":[[...],...],"record":"N","start":"N","curcount":"N"}，
 * 每行一个字符串数组：
 * 0 代码, 1 名称, 2 拼音, 然后五家评级机构 HT、ZS、SZ、CX、JA 依次各三项（评级日期、星级如"4星"、变动）
 * 即 3-17, 18 申购状态, 19 赎回状态, 20 类型, 21 认购状态
 */
public class RespFundStars {

	/**
	 * 填充并返回调用方的列表；response 或内容为空时原样返回，解析出错时打印并抛出
	 */
	public static FundStartsList getFundStarsData(ResponseInterface response, FundStartsList fundStartsList) throws Exception {
		// Returns the list unchanged when the response or its content is null. A
		// non-SpecialResponse fails the cast with ClassCastException.
		if (response != null) {
			String strResult = ((SpecialResponse) response).content;
			try {
				if (strResult != null) {
					JSONObject obj = new JSONObject(strResult);
					JSONArray jsonArrays = obj.getJSONArray("datas");
					// Parsed from strings; a non-numeric value throws NumberFormatException and is
					// rethrown below.
					int totalcount = Integer.parseInt(obj.getString("record"));
					int start = Integer.parseInt(obj.getString("start"));
					int count = Integer.parseInt(obj.getString("curcount"));

					fundStartsList.setRequestPosition(start);
					fundStartsList.setRequestCount(count);
					fundStartsList.setTotalCount(totalcount);
					// curcount, not datas.length(), bounds the loop. An overstated curcount makes
					// getJSONArray throw on the first missing row.
					for (int index = 0; index < count; index++) {
						JSONArray ys = jsonArrays.getJSONArray(index);
						FundStars fs = new FundStars();
						fs.setFundCode(ys.getString(0));
						fs.setFundName(ys.getString(1));
						fs.setFundNamePY(ys.getString(2));
						// Each agency takes three consecutive columns in date, stars, change
						// order: HT 3-5, ZS 6-8, SZ 9-11, CX 12-14, JA 15-17.
						fs.setHTStarsDate(ys.getString(3));
						fs.setHTStars(ys.getString(4));
						fs.setHTStarsChange(ys.getString(5));
						fs.setZSStarsDate(ys.getString(6));
						fs.setZSStars(ys.getString(7));
						fs.setZSStarsChange(ys.getString(8));
						fs.setSZStarsDate(ys.getString(9));
						fs.setSZStars(ys.getString(10));
						fs.setSZStarsChange(ys.getString(11));
						fs.setCXStarsDate(ys.getString(12));
						fs.setCXStars(ys.getString(13));
						fs.setCXStarsChange(ys.getString(14));
						fs.setJAStarsDate(ys.getString(15));
						fs.setJAStars(ys.getString(16));
						fs.setJAStarsChange(ys.getString(17));
						fs.setApplyStatus(ys.getString(18));
						fs.setBuyOffStatus(ys.getString(19));
						fs.setType(ys.getString(20));
						fs.setmBuyStatus(ys.getString(21));
						fundStartsList.AddItem(fs);
					}
				}
			} catch (Exception e) {
				// Printed and rethrown. Ratings added before the bad row stay in the list.
				e.printStackTrace();
				throw e;
			}
		}
		return fundStartsList;
	}
}
