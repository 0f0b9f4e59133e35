/*
 * Fetches the fund list from the server and stores it in the local fund database. sendRequest
 * queues a signed request with message id 10008 on an HttpListenerActivity. onGetResponse
 * recognises the reply, keeps the parsed JSON in the static mObj and starts a background thread
 * running runnable. That thread builds FundInfo objects, updates FundDataBase with the server
 * version and calls the registered FundListCallBack. All state is static, so one callback and one
 * pending response are shared by every caller.
 */
package com.elveza.android.fund.util;

import android.app.Activity;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.fundtrade.FundPurchaseActivity.FundInfo;
import com.elveza.android.fund.activity.fundtrade.util.FundDataBase;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class FundList {
	/**
	 * In-memory list that is set and read only through setList and getList. Response handling here
	 * writes to the database, not to this list.
	 */
	private static ArrayList<FundInfo> mFundList = new ArrayList<FundInfo>();
	
	private static Activity mContext;

	private static JSONObject mObj;
	/**
	 * Declared before mUpdateThread because static fields initialise in source order; otherwise
	 * the thread would be built with a null runnable and would do nothing.
	 */
	private static Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (mObj == null) {
				return;
			}
			try {
				if (mObj.getBoolean("succeed")) {
					JSONObject funds = mObj.getJSONObject("funds");
					JSONArray datas = funds.getJSONArray("Datas"); // 所有的datas
					String version = funds.getString("Version");
					ArrayList<FundInfo> tempList = new ArrayList<FundInfo>();
					for (int j = 0; j < datas.length(); j++) {
						// Each element of Datas is itself a JSON array, passed whole to FundInfo.
						FundInfo fundInfo = new FundInfo(datas.getJSONArray(j));
						tempList.add(fundInfo);
					}
					
					// 更新数据库
					FundDataBase.update(FundApp.getFundAppInstance(), tempList, version);
					// 通知列表更新
					if(dbCallBack != null){
						dbCallBack.updateFundList();
					}
				} else {
					Toaster.showDialog(mContext, mObj.getString("desc"));
				}
				// Cleared only after the database update or the error dialog; if parsing throws,
				// mObj keeps the response.
				mObj = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	private static Thread mUpdateThread = new Thread(runnable);
	
	public static void setFundListCallBack(FundListCallBack callBack){
		// The callback runs on the update thread, not on the main thread.
		dbCallBack = callBack;
	}
	
	public static FundListCallBack getFundListCallBack(){
		return dbCallBack;
	}
	
	public static ArrayList<FundInfo> getList() {
		return mFundList;
	}
	public static void setList(ArrayList<FundInfo> list) {
		mFundList = list;
	}
	
	public interface FundListCallBack {
		public void updateFundList();
	}
	
	private static FundListCallBack dbCallBack = null; 
	/**
	 * 发起请求
	 * 
	 * @param ctx
	 */
	public static void sendRequest(Activity ctx) {
		mContext = ctx;
		String uid = FundApp.mUser.getUID();
		
		String version = FundDataBase.getVersion(ctx);
		
		// The request is queued only when ctx is an HttpListenerActivity; for any other activity,
		// nothing is sent.
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		request.msg_id = 10008;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "funds");
		params.put("p0", FundApp.mUser.getID());
		// p1 signs the user key together with the current fund time and the uid. p2 binds the uid
		// to the stored version: for uid "u1" and version "v3", p2 is the MD5 of "u1|v3".
		params.put("p1", MD5.toMD5(FundApp.mUser.getKey() + "|" + TimeManager.getTimeForFund() + "|" + uid));
		params.put("p2", MD5.toMD5(uid + "|" + version));
		params.put("uid", uid);
		params.put("version", version);
		request.postParams = PostPamams.getParams(params);
		if(ctx instanceof HttpListenerActivity){
			(( HttpListenerActivity)ctx).addRequest(request);
		}
			
	}
	
	/**
	 * 发起请求
	 * param context
	 * 
	 */
	public static void sendRequest(HttpListenerActivity context) {
		mContext = context;
		String uid = FundApp.mUser.getUID();
		String version = FundDataBase.getVersion(context);
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		request.msg_id = 10008;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "funds");
		params.put("p0", FundApp.mUser.getID());
		params.put("p1", MD5.toMD5(FundApp.mUser.getKey() + "|" + TimeManager.getTimeForFund() + "|" + uid));
		params.put("p2", MD5.toMD5(uid + "|" + version));
		params.put("uid", uid);
		params.put("version", version);
		request.postParams = PostPamams.getParams(params);
		context.addRequest(request);
	}

	/**
	 * 返回是否是这个请求
	 * 
	 * @param context
	 * @param resp
	 * @return
	 * @throws Exception
	 */
	public static boolean onGetResponse(Activity context, ResponseInterface resp) throws Exception {
		if (resp != null && resp instanceof SpecialResponse && ((SpecialResponse) resp).msg_id == 10008) {
			SpecialResponse response = (SpecialResponse) resp;
			Logger.d(response.content);
			mObj = new JSONObject(response.content);
			// Returns true without starting the update when the time check handles the response,
			// so the caller still treats the message as consumed.
			if (CheckTimeOver.check(context, mObj)) {
				return true;
			}
			try {
				// A terminated thread cannot be restarted, so a new one is created. While the
				// previous thread is still running, no second thread starts.
				if (mUpdateThread.getState() == Thread.State.TERMINATED) {
					mUpdateThread = new Thread(runnable);
					mUpdateThread.start();
				} else if (mUpdateThread.isAlive() == false) {
					mUpdateThread.start();
				}
			} catch (Exception e) {
			}

			return true;
		}
		// False tells the caller that the response belongs to another request.
		return false;
	}
}
