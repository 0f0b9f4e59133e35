/*
 * Parses a withdrawal-record reply into a new list of FundWithdrawalsData. The content is logged,
 * checked with CheckTimeOver.check and then with the "succeed" flag. Each object in the "result"
 * array becomes one record with eleven string fields.
 */
package com.elveza.android.fund.network.resp.fundtrade;

import android.app.Activity;

import com.elveza.android.fund.bean.fundtrade.FundWithdrawalsData;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RespFundWithdrawals
{
	public static ArrayList<FundWithdrawalsData> getFundWithdrawalsData(Activity context,ResponseInterface response)
	{
		// Stays null, and is returned as null, for a null response or content, a timed-out check,
		// a "succeed" other than "true", or an error before the array is read.
		ArrayList<FundWithdrawalsData> list=null;
		SpecialResponse resp = null;
		int count;
		String strResult = null;
		if (response != null) {
			resp = (SpecialResponse) response;
			strResult = resp.content;
			Logger.i("content：", strResult);
			try {
				if (strResult != null) {
					JSONObject objData = new JSONObject(strResult);
					
					// A true result from CheckTimeOver.check returns null at once.
					if (CheckTimeOver.check(context, objData))
					{
							return null;
					}
					
					if (objData.getString("succeed").equals("true"))
					{
						JSONArray resultJsonArray = objData.getJSONArray("result");
						count = resultJsonArray.length();
						// Created only after "result" is read, so an empty array gives an empty
						// list rather than null.
						list = new ArrayList<FundWithdrawalsData>();
						for(int i=0;i<count;i++)
						{
							FundWithdrawalsData fundWithdrawalsData = new FundWithdrawalsData();
							// Every field uses getString, so a record missing a key throws; the
							// catch keeps the records already added.
							fundWithdrawalsData.setSerialNo(resultJsonArray.getJSONObject(i).getString("serialNo"));
							fundWithdrawalsData.setFundCode(resultJsonArray.getJSONObject(i).getString("fundCode"));
							fundWithdrawalsData.setFundName(resultJsonArray.getJSONObject(i).getString("fundName"));
							fundWithdrawalsData.setBankName(resultJsonArray.getJSONObject(i).getString("bankName"));
							fundWithdrawalsData.setBankCardNo(resultJsonArray.getJSONObject(i).getString("bankCardNo"));
							fundWithdrawalsData.setBusinType(resultJsonArray.getJSONObject(i).getString("businType"));
							fundWithdrawalsData.setAppAmount(resultJsonArray.getJSONObject(i).getString("appAmount"));
							fundWithdrawalsData.setAppVol(resultJsonArray.getJSONObject(i).getString("appVol"));
							fundWithdrawalsData.setAppState(resultJsonArray.getJSONObject(i).getString("appState"));
							fundWithdrawalsData.setAppTime(resultJsonArray.getJSONObject(i).getString("appTime"));
							fundWithdrawalsData.setAppStateType(resultJsonArray.getJSONObject(i).getString("appStateType"));
							list.add(fundWithdrawalsData);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The caller gets null, a partial list or a full list, depending on where parsing stopped.
		return list; 
	}
}
