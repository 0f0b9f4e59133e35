/*
 * Reads the "ttjj" array from a JSON object response and returns the first two values of each
 * inner array as string pairs, stopping quietly on any parse error.
 */
package com.elveza.android.fund.network.resp;

import com.elveza.android.network.http.SpecialResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RespMoreAppOrder {
	private static final String TAG = "RespMoreAppOrder";

	public static List<String[]> getMoreAppInfo(SpecialResponse response) {
		List<String[]> result = new ArrayList<String[]>();
		SpecialResponse resp = null;
		try {
			resp = response;
			JSONObject object = new JSONObject(resp.content);
			JSONArray jsonArray = object.getJSONArray("ttjj");
			for(int i=0;i<jsonArray.length();i++){
				JSONArray jsonArray2 = (JSONArray) jsonArray.opt(i);
				// optString gives an empty string for a missing index, so an inner array with
				// fewer than two items still yields a pair.
				String[] strs = {jsonArray2.optString(0),jsonArray2.optString(1)};
				result.add(strs);
			}
		} catch (Exception e) {
		}
		// Never null; on failure it holds only the pairs read before the error.
		return result;
	}
}
