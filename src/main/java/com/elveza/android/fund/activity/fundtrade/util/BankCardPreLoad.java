/*
 * Singleton that fetches the list of banks for opening an account and caches it with a hint text.
 * sendGetBankList posts a request tagged 15012. The HttpHandler then calls completed, which sends
 * that tag to onGetBankResponse to rebuild bankinfos and hint. Until a successful response
 * arrives, getBankInfos gives an empty list and getHint gives "". Failed requests and unparseable
 * replies leave the cache as it was.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import com.elveza.android.fund.activity.BaseActivity;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.HttpListener;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardPreLoad implements HttpListener {

	private static BankCardPreLoad sInstance;
	private ArrayList<OpenAccountBankInfo> bankinfos = new ArrayList<OpenAccountBankInfo>();
	private String hint = "";// 开户支持机构提示性文案
	private HttpHandler mHttpHandler;

	private BankCardPreLoad() {}

	/**
	 * Returns the cached list object itself; a later successful response clears and refills this
	 * same object.
	 */
	public ArrayList<OpenAccountBankInfo> getBankInfos() {

		return bankinfos;
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized BankCardPreLoad getInstance() {
		if (sInstance == null) {
			sInstance = new BankCardPreLoad();
		}
		return sInstance;
	}

	public void sendGetBankList(BaseActivity mBaseActivity) {
		// Created on the first send and reused afterwards, so completed is always called on this
		// instance.
		if (mHttpHandler == null) {
			mHttpHandler = new HttpHandler(this, 1000);
		}
		SpecialRequest request = new SpecialRequest(
				UrlParser.getUrl(UrlParser.URL_GetBankListForMobileAdd, null));
		// Must match the case in completed, or the response is dropped.
		request.msg_id = 15012;
		Hashtable<String, String> params = new Hashtable<String, String>();
		// Only the activity and an empty table go to PostPamams.getParamsNew.
		request.postParams = PostPamams.getParamsNew(mBaseActivity, params);
		mHttpHandler.sendRequest(request, true);
	}

	@Override
	public void completed(ResponseInterface resp) {
		// A null response or one of another type is ignored.
		if (resp != null && resp instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) resp;
			switch (response.msg_id) {
			case 15012:
				onGetBankResponse(response);
				break;
			default:
				break;
			}
		}

	}

	private void onGetBankResponse(SpecialResponse response) {
		try {
			JSONObject obj = new JSONObject(response.content);
			Logger.d(response.content);
			boolean success = obj.getBoolean("Success");

			if (success) {
				// Cleared only after Success is true, so a failed reply keeps the old list. A
				// JSONException later in the loop leaves the list partly refilled and hint
				// unchanged.
				bankinfos.clear();
				JSONArray datas = obj.getJSONObject("Data").getJSONArray("BankList");
				for (int i = 0; i < datas.length(); i++) {
					// A Platform shorter than 4 characters has no 4th character, so the bank is
					// kept. Example: for
					// "1110", the 4th character is '0', so the bank is skipped.
					if (!datas.getJSONObject(i).optString("Platform").startsWith("0", 3)) {// Platform 第4位为0的银行不加入列表
						OpenAccountBankInfo bankInfo = new OpenAccountBankInfo(datas.getJSONObject(i));
						bankinfos.add(bankInfo);
					}

				}
				// Set after the loop, so a parse error inside the loop keeps the previous hint.
				hint = obj.getJSONObject("Data").getString("BankListInformation");

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void exception(Exception e, HttpHandler handler) {}

	@Override
	public boolean acceptResponse(RequestInterface request) {
		return true;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

}
