/*
 * Parses the JSON list of fixed-term funds available for choosing into a caller-supplied
 * FixedFundChooseList. The reply first passes CheckTimeOver.check, which can cause a null return,
 * and then the "succeed" flag. After that, each entry of "dqbFundList" becomes one group: a list
 * of FixedFundChooseData built from its "funds" array, stored together with the entry's "round"
 * value.
 */
package com.elveza.android.fund.network.resp.fundtrade;

import android.app.Activity;

import com.elveza.android.fund.bean.fundtrade.FixedFundChooseData;
import com.elveza.android.fund.bean.fundtrade.FixedFundChooseList;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RespFixedFundChoose
{
	
	public static FixedFundChooseList getFixedFundChooseData(Activity context,ResponseInterface response,FixedFundChooseList fixedFundChooseList)
	{
		SpecialResponse resp = null;
		String strResult = null;
		if (response != null) {
			resp = (SpecialResponse) response;
			strResult = resp.content;
			try {
				if (strResult != null) {
					JSONObject objData = new JSONObject(strResult);
					
					// When CheckTimeOver.check returns true, the method returns null instead of
					// the list, so callers must handle null.
					if (CheckTimeOver.check(context, objData))
					{
						return null;
					}
					
					// Only the exact string "true" proceeds; any other value returns the caller's
					// list unchanged.
					if (objData.getString("succeed").equals("true"))
					{
					
						JSONObject objResult = objData.getJSONObject("result");
						JSONArray jarrResult = objResult.getJSONArray("dqbFundList");
						
						for(int i = 0; i < jarrResult.length();i++)
						{
							// A fresh list for each group keeps the funds of different rounds
							// apart.
							ArrayList<FixedFundChooseData> fixedFundList = new ArrayList<FixedFundChooseData>();
							
							JSONObject objDay = jarrResult.getJSONObject(i) ;
							for(int j = 0 ; j< objDay.getJSONArray("funds").length(); j++)
							{
								FixedFundChooseData fixedFundChooseData = new FixedFundChooseData();
								
								// Every field is read with getString, so a missing key throws and
								// ends parsing at that fund.
								fixedFundChooseData.setMax(objDay.getJSONArray("funds").getJSONObject(j).getString("max"));
								fixedFundChooseData.setMinSgInvested(objDay.getJSONArray("funds").getJSONObject(j).getString("minSgInvested"));
								fixedFundChooseData.setFundStateName(objDay.getJSONArray("funds").getJSONObject(j).getString("fundStateName"));
								fixedFundChooseData.setFundCode(objDay.getJSONArray("funds").getJSONObject(j).getString("fundCode"));
								fixedFundChooseData.setFundName(objDay.getJSONArray("funds").getJSONObject(j).getString("fundName"));
								fixedFundChooseData.setUnitAcc(objDay.getJSONArray("funds").getJSONObject(j).getString("unitAcc"));
								fixedFundChooseData.setNavdate(objDay.getJSONArray("funds").getJSONObject(j).getString("navdate"));
								fixedFundChooseData.setAnnual7D(objDay.getJSONArray("funds").getJSONObject(j).getString("annual7D"));
								fixedFundChooseData.setAnnual14D(objDay.getJSONArray("funds").getJSONObject(j).getString("annual14D"));
								fixedFundChooseData.setAnnual28D(objDay.getJSONArray("funds").getJSONObject(j).getString("annual28D"));
								fixedFundChooseData.setAnnual35D(objDay.getJSONArray("funds").getJSONObject(j).getString("annual35D"));
								fixedFundChooseData.setFundState(objDay.getJSONArray("funds").getJSONObject(j).getString("fundState"));
								
								fixedFundList.add(fixedFundChooseData);
							}
							
							// Called once per group with that group's funds and its "round"
							// string; how repeated calls combine is decided by
							// FixedFundChooseList.
							fixedFundChooseList.setFixedFundList(fixedFundList,objDay.getString("round"));
							
						}
						
					}
					
				}
			} catch (Exception e) {
				// The exception is swallowed, so groups stored before the error stay in the
				// returned list.
				e.printStackTrace();
			}
		}
		// Returns the same object passed in, possibly partly filled.
		return fixedFundChooseList;
	}
}
