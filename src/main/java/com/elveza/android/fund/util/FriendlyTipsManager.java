/*
 * Fetches a tip message from the server and stores it in the default SharedPreferences. A static
 * flag is set only when the text differs from the stored one. Callers send the request, route the
 * response through onGetFriendlyTipsResponse, then read showTips and clear it with
 * donotShowTipsAgain. The flag is process-wide static state.
 */
package com.elveza.android.fund.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendlyTipsManager
{
	private final static String TIPS = "frinedlyTips";
	private static boolean bShowTips = false;
	
	public static void sendGetFriendlyTipsRequest(HttpListenerActivity activity)
	{
		SpecialRequest req = new SpecialRequest(UrlParser.URL_GetFriendlyTips);
		
		Hashtable<String, String> params = new Hashtable<String, String>();
		req.postParams = PostPamams.getParamsNew(activity, params);
		
		// The same msg_id is checked in onGetFriendlyTipsResponse to recognise the reply.
		req.msg_id = 32212;
		activity.sendRequest(req);
	}
	
	/**
	 * @return 返回提示文字
	 * */
	public static String onGetFriendlyTipsResponse(HttpListenerActivity activity, SpecialResponse rsp)
	{
		// Returns null for any other response, so callers can pass every response through here.
		if (rsp.msg_id != 32212)
			return null;
		String tips = null;
		try
		{
			JSONObject obj = new JSONObject(rsp.content);
			if (obj.optBoolean("Success"))
			{
				// The tip text is returned even when it matches the stored one. Only a changed tip
				// is saved and raises the flag.
				tips = obj.optString("Data");
				if (!Functions.isNull(tips))
				{
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FundApp.getFundAppInstance());
					
					String previousTips = sp.getString(TIPS, "");
					if (!previousTips.equals(tips))
					{
						//新的提示语
						sp.edit().putString(TIPS, tips).commit();
						bShowTips = true;
					}
				}
			}
			else
			{
				// getString throws when FirstError is absent, and the catch below absorbs it.
				Toaster.showDialog(activity, obj.getString("FirstError"));
			}
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return tips;
	}
	
	public static boolean showTips()
	{
		return bShowTips;
	}
	
	public static void donotShowTipsAgain()
	{
		bShowTips = false;
	}
}
