/*
 * Parses a fund-return ranking response whose content is JSON holding paging counts and a "datas"
 * array of rows, each row being the text of a bracketed list of quoted fields. getFundThrowData
 * writes the paging values into the caller's FundThrowList, splits each row into positional
 * fields, builds a FundThrow from them and appends it. Parse failures are printed and then
 * rethrown to the caller.
 */
package com.elveza.android.fund.network.resp;

import com.elveza.android.fund.bean.FundThrow;
import com.elveza.android.fund.bean.listbean.FundThrowList;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class RespFundThrow {
	private static final String TAG = "RespFundThrow";
	private static final String SPLIT_FUNDTHROW = "_";
	private static final String SPLIT_FUNDTHROWFIELD = "\\|";
	private static final int ITEM_COUNT = 14;

	public static FundThrowList getFundThrowData(ResponseInterface response, FundThrowList fundThrowList) throws Exception {

		SpecialResponse resp = null;
		String strResult = null;
		if (response != null) {
			resp = (SpecialResponse) response;
			strResult = resp.content;
			try {
				if (strResult != null) {
					int itemlen;
					String result = "";
					int totalcount;
					int start;
					int count;
					JSONObject obj = new JSONObject(strResult);
					JSONArray jsonArrays = obj.getJSONArray("datas");

					totalcount = Integer.parseInt(obj.getString("record"));
					start = Integer.parseInt(obj.getString("start"));
					count = Integer.parseInt(obj.getString("curcount"));

					fundThrowList.setRequestPosition(start);
					fundThrowList.setRequestCount(count);
					fundThrowList.setTotalCount(totalcount);
					// Loops curcount times rather than over the array length, so a curcount larger
					// than "datas" makes getString throw, and that exception is rethrown.
					for (int index = 0; index < count; index++) {
						result = jsonArrays.getString(index);
						// Removes every bracket, then splits on the quote-comma-quote sequence:
						// ["001","A"] yields 001 with a leading quote and A with a trailing one,
						// which is why each field below strips quotes.
						String[] ys = result.replace("[", "").replace("]","").split("\",\"");
						FundThrow ft = new FundThrow();

						itemlen = ys.length;
						for (int i = 0; i < itemlen; i++) {

						}

						// Fields are read by position 0 to 16, so a row with fewer than 17 pieces
						// throws ArrayIndexOutOfBoundsException, which is rethrown.
						ft.setFundCode(ys[0].replace("\"", ""));
						ft.setFundName(ys[1].replace("\"", ""));
						ft.setFundNamePY(ys[2].replace("\"", ""));
						ft.setWorthDate(ys[3].replace("\"", ""));
						// Comma separators are dropped before formatting, so 1,234.5 becomes
						// 1234.5 before it reaches Formattion.FormatDecData with 4.
						ft.setPerWorth(Formattion.FormatDecData(ys[4].replace("\"", "").replace(",", ""),4));
						ft.setOneYearThrow(ys[5].replace("\"", "").replace(",", ""));
						ft.setTwoYearThrow(ys[6].replace("\"", "").replace(",", ""));
						ft.setThreeYearThrow(ys[7].replace("\"", "").replace(",", ""));
						ft.setFiveYearThrow(ys[8].replace("\"", "").replace(",", ""));
						ft.setOneYearGains(ys[9].replace("\"", "").replace(",", ""));
						ft.setTwoYearGains(ys[10].replace("\"", "").replace(",", ""));
						ft.setThreeYearGains(ys[11].replace("\"", "").replace(",", ""));
						ft.setFiveYearGains(ys[12].replace("\"", "").replace(",", ""));
						ft.setApplyStatus(ys[13].replace("\"", ""));
						ft.setBuyOffStatus(ys[14].replace("\"", ""));
						ft.setType(ys[15].replace("\"", ""));
						ft.setBuyStatus(ys[16].replace("\"", ""));
						fundThrowList.AddItem(ft);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Paging values and rows added before the failure remain in the caller's list.
				throw e;
			}
		}
		return fundThrowList;
	}

}
