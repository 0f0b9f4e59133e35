/*
 * Keeps the user's list of watched funds in step with the server and with the funds the user
 * holds, and reports each outcome to an Android Handler through message codes. Login or syncFund
 * starts one chain: the responses with ids 1002, 1008, 1009 and 1010 each add one group of funds,
 * tagged kf, hb, lc and fb, and then send the query for the next group. The last of these saves
 * the list and sends what=1. importFund starts a second chain of three asset requests (ids 4, 5
 * and 6) that gathers codes not yet in the list; importToSelfList then adds them, saves, pushes
 * the codes to the server and sends what=3. Both chains share the singleton's selfFundList, the
 * collected code and name lists, mHandler and the single mHttpHandler, whose completed callback
 * moves each chain forward.
 */
package com.elveza.android.fund.data.manager;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.BaseActivity;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.req.SyncRequest;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.stockquery.StockQueryHelper;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.TextFileOperation;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.HttpListener;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;
import com.elveza.android.util.log.LoggerFile;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance acts as the HttpListener, so every reply from its HttpHandler arrives in
 * completed or exception.
 */
public class SyncSelfFundManager implements HttpListener {

	private static final String TAG = "LoginManager";
	private LoggerFile.Log4jWrapper log4j = LoggerFile.getLog4j(TAG);
	
	private static SyncSelfFundManager mInstance;
	
	/**
	 * Replaced on every getInstance call, so device-id and database lookups use the activity that
	 * called last.
	 */
	private BaseActivity mCtx;
	
	/**
	 * Created lazily by Login, syncFund and importFund; reset and close stop it and set it to
	 * null, so the next start builds a new one.
	 */
	private HttpHandler mHttpHandler;
	/**
	 * Holds the raw body of the most recent list response.
	 */
	private String SourceFreeStock = "";
	/**
	 * Parallel with fundnamelist: index i of both lists describes the same fund. importFund clears
	 * both; getFundCodeAndName fills them.
	 */
	private ArrayList<String> fundcodelist;
	private ArrayList<String> fundnamelist;
	/**
	 * Every result message goes here; each start method replaces it with its caller's handler.
	 */
	private Handler mHandler;
	/**
	 * Each entry is {code, type prefix + name}. New entries go in at index 0. importFund swaps in
	 * the application's own list object.
	 */
	private Vector<String[]> selfFundList;
	/**
	 * Counts every row in the asset arrays, duplicates included, and is reported as arg2. It is
	 * reset only when the fixed-bag reply succeeds.
	 */
	private int fundSize;
	private String mRet0;
	
	//自己决定帐户是否登陆
	private Boolean isLogon = false;
	
	private int synchronization_times = 1;
	
	private boolean login1useIp = false;

	//获得目前的登录状态
	public boolean isLogon() {
		synchronized (isLogon) {
			return isLogon;
		}
	}
	
	//设置登陆状态
	public void setLogin(){
		synchronized (isLogon) {
			isLogon = true;
		}
	}
	
	//重置网络连接并把登陆状态重置为未登录
	public synchronized void reset(){
		isLogon = false;
		if (mHttpHandler != null) {
			mHttpHandler.stop();
			mHttpHandler = null;
		}
	}

	public SyncSelfFundManager() {
		selfFundList = new Vector<String[]>();
		fundcodelist = new ArrayList<String>();
		fundnamelist = new ArrayList<String>();
	}

	/**
	 * The instance is created once; each call rebinds mCtx to the given activity.
	 */
	public synchronized static SyncSelfFundManager getInstance(BaseActivity baseActivity) {
		if (mInstance == null) {
			mInstance = new SyncSelfFundManager();
		}
		mInstance.mCtx = baseActivity;
		return mInstance;
	}
	
	/**
	 * Runs only when FundApp.mPassFlag is set, and starts the same list-sync chain as syncFund.
	 */
	public void Login(Handler mHandler0) {
		if (FundApp.mPassFlag) {
			mHandler = mHandler0;
			if (mHttpHandler == null) {
				mHttpHandler = new HttpHandler(this);
			}
			Logger.d(TAG, "Start Login");
			mHttpHandler.sendRequest(SyncRequest.queryStockList());
		}
		
	}

	@Override
	public void exception(Exception e, HttpHandler httphandler) {
		// A message starting with "timeout" is posted as what=88 and any other message as what=66;
		// an exception whose message is null posts nothing.
		if (e.getMessage() != null) {
			if (e.getMessage().startsWith("timeout")) {
				Message msg = mHandler.obtainMessage();
				msg.what = 88;
				mHandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = 66;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public boolean acceptResponse(RequestInterface requestinterface) {
		return true;
	}

	public static final int REQ_MSG_DQB = 4;
	public static final int REQ_MSG_FUND = 5;
	public static final int REQ_MSG_HQB = 6;
	
	@Override
	public void completed(ResponseInterface responseinterface) {
		if(responseinterface==null)
		{
			return ;
		}
		// Only SpecialResponse replies are routed, by their msg_id; other types and unknown ids
		// are ignored.
		if(responseinterface instanceof SpecialResponse)
		{
			SpecialResponse response=(SpecialResponse)responseinterface;
			int iRequestID=response.msg_id;
			switch(iRequestID){
			case REQ_MSG_DQB://定期宝
			{
				try {
					Log.d("我的资产定期宝数据>>>>>>>>", response.content);
					JSONObject json = new JSONObject(response.content);
					// On success fundSize restarts at zero before this first asset list is
					// counted. On failure the server's FirstError text is posted as what=2.
					if (json.optBoolean("Success")) {
						JSONObject jsonObject =json.getJSONObject("Data");
						JSONArray dqbDataList=jsonObject.getJSONArray("MyAssetFixedBagItemDetailList");
						fundSize = 0;
						getFundCodeAndName(dqbDataList);
						Log.d(">>>>dqbDataList大小>>>",fundcodelist.size()+"");
					}else{
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						msg.obj = json.getString("FirstError");
						mHandler.sendMessage(msg);
					}
					// Sits outside the if, so the holdings request is still sent after a failed
					// fixed-bag reply. A JSONException skips it, and the chain then stops without
					// a message.
					sendGetMyAssetMyFundInfoListRequest();//发送基金列表请求
					System.out.println("-------->>>>>>>>>>>基金列表请求->>>>>>>>>>>");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			case REQ_MSG_FUND://基金
			{
				try {
					Log.d("我的资产持有产品数据>>>>>>>>", response.content);
					JSONObject json = new JSONObject(response.content);
					// getJSONArray throws if any of the three keys is missing, so the later lists
					// and the current-account request are skipped. A failed reply also ends the
					// chain, after the what=2 message.
					if (json.optBoolean("Success")) {
						JSONObject jsonObject =json.getJSONObject("Data");
						JSONArray fundInfoList=jsonObject.getJSONArray("FundInfo");//基金
						getFundCodeAndName(fundInfoList);
						JSONArray qsproductArray=jsonObject.getJSONArray("QslcInfo");
						getFundCodeAndName(qsproductArray);
						JSONArray lcProductInfoList=jsonObject.getJSONArray("LcFundInfo");
						getFundCodeAndName(lcProductInfoList);
						sendGetHqbBalanceDetail();//活期宝
					}else {
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						msg.obj = json.getString("FirstError");
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			case REQ_MSG_HQB://活期宝
			{
				try {
					Log.d("我的活期宝产品数据>>>>>>>>", response.content);
					JSONObject json=new JSONObject(response.content);
					// Last step of the import chain: on success the collected codes are merged
					// into the list.
					if (json.optBoolean("Success")) {
						JSONObject jsonObject =json.getJSONObject("Data");
						JSONArray hqbBalanceDetailList=jsonObject.getJSONArray("HqbBalanceDetailList");
						getFundCodeAndName(hqbBalanceDetailList);
						importToSelfList();
					}else {
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						msg.obj = json.getString("FirstError");
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			// First reply of the sync chain, so the list is cleared here and the later cases only
			// append. "list" and "name" are parallel strings split on "_". Walking from the last
			// name back to the first while addFund inserts at index 0 keeps the server's order:
			// list "A_B" adds B, then A in front, giving [A, B]. A missing key or more names than
			// codes throws, and the catch posts what=0 with the failure text.
			case 1002: {
				try {
					SourceFreeStock = response.content;
					Log.e("=====content1111=====", SourceFreeStock + ">>>>>>>>>>>");
					if (!TextUtils.isEmpty(SourceFreeStock)) {
						JSONObject json = new JSONObject(SourceFreeStock);
						selfFundList.clear();
						if (!TextUtils.isEmpty(json.getString("list"))) {
							String[] temp = json.getString("list").split("_");
							String[] tempName = json.getString("name").split("_");
							if (!json.getString("name").trim().equals("")) {
								for (int i = tempName.length - 1; i >= 0; i--) {
									Log.e("======########======", temp[i] + "=========" + tempName[i]
											+ "------" + tempName.length);

									addFund(temp[i], tempName[i], "kf");
								}
							}
						}
					}
					// Sent only after this group parses, which chains on to the currency-fund
					// list.
					mHttpHandler.sendRequest(SyncRequest.queryStockListForHb());
				} catch (Exception e1) {
					failPgs("开放式自选基金同步失败，请重试。", -2);
					e1.printStackTrace();
					break;
				}
				break;

			}
			// Same parsing as 1002 but without clearing, so currency funds are placed in front of
			// the open funds added earlier.
			case 1008: {
				try {
					SourceFreeStock = response.content;
					Log.e("=====content1111=====", SourceFreeStock + ">>>>>>>>>>>");
					if (!TextUtils.isEmpty(SourceFreeStock)) {
						JSONObject json = new JSONObject(SourceFreeStock);
						if (!TextUtils.isEmpty(json.getString("list"))) {
							String[] temp = json.getString("list").split("_");
							String[] tempName = json.getString("name").split("_");
							if (!json.getString("name").trim().equals("")) {
								for (int i = tempName.length - 1; i >= 0; i--) {
									Log.e("======########======", temp[i] + "=========" + tempName[i]
											+ "------" + tempName.length);

									addFund(temp[i], tempName[i], "hb");
								}
							}
						}
					}
					mHttpHandler.sendRequest(SyncRequest.queryStockListForLc());
				} catch (Exception e1) {
					failPgs("货币型自选基金同步失败，请重试。", -2);
					e1.printStackTrace();
					break;
				}
				break;

			}
			// Same parsing for the "lc" group, then requests the closed-end group.
			case 1009: {
				try {
					SourceFreeStock = response.content;
					Log.e("=====content1111=====", SourceFreeStock + ">>>>>>>>>>>");
					if (!TextUtils.isEmpty(SourceFreeStock)) {
						JSONObject json = new JSONObject(SourceFreeStock);
						if (!TextUtils.isEmpty(json.getString("list"))) {
							String[] temp = json.getString("list").split("_");
							String[] tempName = json.getString("name").split("_");
							if (!json.getString("name").trim().equals("")) {
								for (int i = tempName.length - 1; i >= 0; i--) {
									Log.e("======########======", temp[i] + "=========" + tempName[i]
											+ "------" + tempName.length);

									addFund(temp[i], tempName[i], "lc");
								}
							}
						}
					}
					mHttpHandler.sendRequest(SyncRequest.queryStockListForFb());
				} catch (Exception e1) {
					failPgs("理财型自选基金同步失败，请重试。", -2);
					e1.printStackTrace();
					break;
				}
				break;

			}
			// Final group: after parsing, the whole list is saved and what=1 reports that the sync
			// is complete.
			case 1010: {
				try {
					SourceFreeStock = response.content;
					Log.e("=====content1111=====", SourceFreeStock + ">>>>>>>>>>>");
					if (!TextUtils.isEmpty(SourceFreeStock)) {
						JSONObject json = new JSONObject(SourceFreeStock);
						if (!TextUtils.isEmpty(json.getString("list"))) {
							String[] temp = json.getString("list").split("_");
							String[] tempName = json.getString("name").split("_");
							if (!json.getString("name").trim().equals("")) {
								for (int i = tempName.length - 1; i >= 0; i--) {
									Log.e("======########======", temp[i] + "=========" + tempName[i]
											+ "------" + tempName.length);

									addFund(temp[i], tempName[i], "fb");
								}
							}
						}
					}

					saveToFile();
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					mHandler.sendMessage(msg);
				} catch (Exception e1) {
					failPgs("封闭型自选基金同步失败，请重试。", -2);
					e1.printStackTrace();
					break;
				}

				break;
			}

		}
	}
	}

	// 收集尚未添加的基金代码和名称
	private void getFundCodeAndName(JSONArray jsonArray) throws JSONException {
		// Counts every row into fundSize but keeps a code only if it was not already collected and
		// is not already in selfFundList. Example: rows [X, X, Y] with Y already listed add 3 to
		// fundSize and collect only X.
		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			fundSize++;
			String fundCode = jsonArray.getJSONObject(i).getString("FundCode");
			String fundName = jsonArray.getJSONObject(i).getString("FundName");
			if (!fundcodelist.contains(fundCode) && !alreadyAdded(fundCode)) {
				fundcodelist.add(fundCode);
				fundnamelist.add(fundName);
			}
		}
	}

	// 当前基金代码是否已在自选列表中
	private boolean alreadyAdded(String fundCode) {
		// Linear scan that compares against element [0] (the code) of each entry.
		boolean flag = false;
		for (int i = 0; i < selfFundList.size(); i++) {
			if (fundCode.equals(selfFundList.get(i)[0])) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	// 同步数据入自选表
	private void importToSelfList() {
		// addFund returns false when getFundTypeByCode finds no type, so index counts only funds
		// actually added. Such codes still stay in fundcodelist and are sent to the server.
		// Example: 5 rows, 2 new codes, 1 with no type gives arg1=1, arg2=5.
		int index = 0;
		if (fundcodelist.size() > 0) {
			for (int i = 0; i < fundcodelist.size(); i++) {
				if (addFund(fundcodelist.get(i),fundnamelist.get(i), getFundTypeByCode(fundcodelist.get(i)))) {
					index++;
				}
			}
			saveToFile();// 存本地文件
			if(FundApp.mPassFlag)
			{
				// Sends every collected code, not just the ones added, and only while mPassFlag is
				// set.
				mHttpHandler.sendRequest(SyncRequest.addStockSimple(getFundCodes()));//同步至网络
			}
		}
		// Posted even when nothing was collected, which gives arg1=0.
		Message msg = mHandler.obtainMessage();
		msg.arg1 = index;//新增基金列表数量
		msg.arg2=fundSize;//总共基金数量
		msg.what = 3;
		System.out.println("-------->>>>>>>>>>>msg.arg1新增基金列表数量->>>>>>>>>>>"+msg.arg1+"总共基金数量："+fundSize);
		mHandler.sendMessage(msg);
	}

	// 获取基金代码
	private String getFundCodes() {
		// Joins the codes with commas and drops the last one, giving for example "000001,110022".
		// The list must not be empty, and importToSelfList checks that before calling.
		StringBuffer sb=new StringBuffer();
		for (int i = 0; i < fundcodelist.size(); i++) {
			sb.append(fundcodelist.get(i)+",");
		}
		String str=sb.substring(0, sb.length()-1);
		Logger.d("自选基金："+str);
		return str;
	}

	// 根据代码获取基金类型
	private String getFundTypeByCode(String fundcode) {
		// Maps the type name from the local stock database to a short tag: currency to hb,
		// financial service to lc, closed-end to fb, and any other known type to kf. A code the
		// database doesn't return a type for gives null.
		String fundtype = StockQueryHelper.queryStockTypeByCode(StockQueryHelper.openDatabase(mCtx), fundcode);
		Logger.d("FundCode:" +fundcode+ " FundType:" +fundtype);
		 String rstype=null;
		if(fundtype==null)
		{
			return rstype;
		}else if(fundtype.equals(FundApp.FUND_TYPENAME_CURRENCY)){
			rstype="hb";
			return rstype;
		}else if(fundtype.equals(FundApp.FUND_TYPENAME_FINANCIALSERVICE)){
			rstype="lc";
			return rstype;
		}else if(fundtype.equals(FundApp.FUND_TYPENAME_CLOSEENDFUND)){
			rstype="fb";
			return rstype;
		}else {
			rstype="kf";
			return rstype;
		}
	}

	
	/**
	 * Posts what=0 with the given text for the handler to show.
	 */
	private void failPgs(String content, int code) {
		Message msg = mHandler.obtainMessage();
		msg.what = 0;
		msg.obj = content;
		mHandler.sendMessage(msg);
	}
	
	
	/**
	 * Stops networking but, unlike reset, leaves the login flag as it is.
	 */
	public void close(){
		if (mHttpHandler != null) {
			mHttpHandler.stop();
			mHttpHandler = null;
		}
	}

	//同步基金--
	public void syncFund(Handler mHandler0) {

		if(FundApp.mPassFlag){
			mHandler = mHandler0;
			if (mHttpHandler == null) {
				mHttpHandler = new HttpHandler(this);
			}
			Logger.d(TAG, "Start Login");
			mHttpHandler.sendRequest(SyncRequest.queryStockList());
		}		
	}

	//添加--
	protected boolean addFund(String fundCode, String fundName, String fundType) {
		
		if(!Functions.isNull(fundType)){
			Logger.d("addFund:" + fundCode + " " + fundName + " " + fundType);
			// 将基金代码添加至现有列表中
			String[] temp = new String[2];
			temp[0] = fundCode;
			if (fundType.equals("hb")) {
				temp[1] = FundApp.FUND_TYPE_CURRENCY + fundName;				
			} else if (fundType.equals("lc")) {
				temp[1] = FundApp.FUND_TYPE_FINANCIALSERVICE + fundName;				
			} else if (fundType.equals("fb")) {
				temp[1] = FundApp.FUND_TYPE_CLOSEENDFUND + fundName;
			} else {
				temp[1] = FundApp.FUND_TYPE_OPEN + fundName;
			}
			addToSelfStockList(temp);
			return true;
		}
		return false;
	}
	
	public void addToSelfStockList(String[] stockcode) {
		addToFirstSelfStockList(stockcode);
	}

	public void addToFirstSelfStockList(String[] paramArrayString) {
		// Inserts at the front, so the newest entries come first.
		selfFundList.add(0, paramArrayString);
	}

	/**
	 * Background thread that writes getNeedWriteContent to the named file; errors from the save
	 * are swallowed.
	 */
	class WriteToText extends Thread {
		private String mFileName;

		public WriteToText(String fundName) {
			this.mFileName = fundName;
		}

		public void run() {
			try {
				sleep(0L);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				TextFileOperation.save(this.mFileName, getNeedWriteContent());
			} catch (Exception e) {
			}
		}
	}

	/*
	 * 保存至本地文件
	 */
	private void saveToFile() {  
		// Published first because getNeedWriteContent reads the application's list rather than
		// selfFundList. A logged-in user's data goes to syncstock.txt, otherwise to blog.txt.
		FundApp.getFundAppInstance().setSelfStockList(selfFundList);

		String baseFileName = "syncstock.txt";

		if (!FundApp.mPassFlag) {// 未登录,保存于本地
			baseFileName = "blog.txt";
		}

		WriteToText wText = new WriteToText(baseFileName);
		new Thread(wText).start();
	}
	
	private String getNeedWriteContent() {
		// Writes each entry as "code,name;". The buffer size assumes about 14 characters per
		// entry.
		StringBuffer buffer = new StringBuffer(FundApp.getFundAppInstance().getSelfStockSize() * 14);
		for (int i = 0; i < FundApp.getFundAppInstance().getSelfStockSize(); i++) {
			buffer.append(FundApp.getFundAppInstance().getSelfStockList(i)[0] + ",");// 代码
			buffer.append(FundApp.getFundAppInstance().getSelfStockList(i)[1] + ";");// 名称
		}
		return buffer.toString();
	}

	// 同步基金至自选表
	public void importFund(MyHandlerManager.MyHandler mHandler0) {
		// Starting from the app's current list lets alreadyAdded skip funds that are already
		// watched. The collectors are cleared so that codes from an earlier import are not resent.
		selfFundList = FundApp.getFundAppInstance().getSelfStockList();//先获取当前自选表中的数据
		fundcodelist.clear();
		fundnamelist.clear();
		mHandler = mHandler0;
		if (mHttpHandler == null) {
			mHttpHandler = new HttpHandler(this);
		}
		System.out.println("----------------->定期宝请求->>>>>>>>>>.");
		sendGetMyAssetFixedBagRequest();
	}
	
	//我的资产定期宝请求
	private void sendGetMyAssetFixedBagRequest() {
		// Each asset request posts the device id and the user's tokens and uid. msg_id routes the
		// reply to its case in completed.
		SpecialRequest request=new SpecialRequest(UrlParser.URL_GetMyAssetFixedBag);
		Hashtable<String, String> params=new Hashtable<String, String>();
		params.put("MobileKey", Functions.getDeviceId(mCtx));
		params.put("CToken", FundApp.mUser.getcToken());
		params.put("UToken", FundApp.mUser.getuToken());
		params.put("Uid", FundApp.mUser.getUID());
		request.postParams= PostPamams.getParams(params);
		request.msg_id=REQ_MSG_DQB;
		mHttpHandler.sendRequest(request);
	}
	
	//我的资产持有基金请求
	private void sendGetMyAssetMyFundInfoListRequest() {
		// Its reply (id 5) reads fund, securities and wealth-product holdings.
		SpecialRequest request=new SpecialRequest(UrlParser.URL_GetMyAssetMyFundInfoList);
		Hashtable<String, String> params=new Hashtable<String, String>();
		params.put("MobileKey", Functions.getDeviceId(mCtx));
		params.put("CToken", FundApp.mUser.getcToken());
		params.put("UToken", FundApp.mUser.getuToken());
		params.put("Uid", FundApp.mUser.getUID());
		request.postParams= PostPamams.getParams(params);
		request.msg_id=REQ_MSG_FUND;
		mHttpHandler.sendRequest(request);
	}
	
	//活期宝请求
	public void sendGetHqbBalanceDetail() {
		// Its reply (id 6) finishes the import chain.
		SpecialRequest request=new SpecialRequest(UrlParser.URL_HqbBalanceDetail);
		Hashtable<String, String> params=new Hashtable<String, String>();
		params.put("MobileKey", Functions.getDeviceId(mCtx));
		params.put("CToken", FundApp.mUser.getcToken());
		params.put("UToken", FundApp.mUser.getuToken());
		params.put("Uid", FundApp.mUser.getUID());
		request.postParams= PostPamams.getParams(params);
		request.msg_id=REQ_MSG_HQB;
		mHttpHandler.sendRequest(request);
	}
	
}
