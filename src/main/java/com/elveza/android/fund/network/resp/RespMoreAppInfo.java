/*
 * Turns a JSON array response into PackageMoreApps entries, one per array element, copying eight
 * string fields from each. Any parse error ends the work quietly and returns whatever entries were
 * built by then.
 */
package com.elveza.android.fund.network.resp;

import com.elveza.android.fund.network.bean.PackageMoreApps;
import com.elveza.android.network.http.SpecialResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RespMoreAppInfo {
	public static final String TAG = "RespMoreAppInfo";

	public static List<PackageMoreApps> getMoreAppInfo(SpecialResponse response) {
		List<PackageMoreApps> mList = new ArrayList<PackageMoreApps>();
		SpecialResponse resp = null;
		try {
			resp = response;
			// The content must be a top-level JSON array; a null response, a non-array body, a
			// non-object element or a missing key all throw, which the empty catch absorbs.
			JSONArray jsonArray = new JSONArray(resp.content);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				PackageMoreApps pack = new PackageMoreApps();
				pack.setPart(jsonObject2.getString("part"));
					pack.setState(jsonObject2.getString("state"));
					pack.setcTime(jsonObject2.getString("ctime"));
					pack.setPic(jsonObject2.getString("pic"));
					pack.setUrl1(jsonObject2.getString("url1"));
					pack.setUrl2(jsonObject2.getString("url2"));
					pack.setApp_tg(jsonObject2.getString("app_tg"));
					pack.setDesc(jsonObject2.getString("desc"));
					mList.add(pack);
			}
		} catch (Exception e) {
		}
		// Never null; an empty list means nothing parsed, or that the first element failed.
		return mList;
	}
}
