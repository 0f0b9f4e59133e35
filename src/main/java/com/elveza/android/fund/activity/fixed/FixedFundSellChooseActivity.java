/*
 * Lists the user's fixed-term holdings that can be withdrawn. Each time the screen resumes while
 * the user is logged in, it posts a signed "dqbwitlist" request. httpCompleted picks out the reply
 * with message id 15002 and parses its nested JSON into fund records, each carrying its own list
 * of hold entries. The parsed list goes to mRefreshHandler as a REFRESH_LIST message, which fills
 * the FixedFundList and shows or hides the empty-state layout. The title bar's second right button
 * sends the same request again, and the back key goes through the app-wide go-back stack that
 * setGoBack pushes this class onto.
 */
package com.elveza.android.fund.activity.fixed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.activity.fundtrade.util.FixedFundList;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.fundtrade.FixedFundAssetsFundData;
import com.elveza.android.fund.bean.fundtrade.FixedFundAssetsFundHoldData;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightSecondButtonClickable;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FixedFundSellChooseActivity extends RequestBaseActivity implements GoBackable,
		RightSecondButtonClickable {

	public static String mRiskName = null;
	public static int iRiskLevel = -999;
	private GTitleBar mTitleBar;
	private FixedFundList mFixedFundList;
	private RelativeLayout mTextView_noFund;

	/**
	 * Message "what" codes that mRefreshHandler switches on.
	 */
	private final int REFRESH_LIST = 998;
	private final int SHOW_DATA = 997;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_fixedfund_sell_choose);
		initView();
	}

	@Override
	public void initView() {
		// All three views must be bound here before any refresh message is handled, because
		// handleMessage uses them without null checks.
		mFixedFundList = (FixedFundList) findViewById(R.id.my_assets_data);
		mTitleBar = (GTitleBar) findViewById(R.id.title_myAssets);
		mTextView_noFund = (RelativeLayout) findViewById(R.id.textView_noFund);
		TitleFactory.setTitlebar(this, mTitleBar, 88, "取款（卖基金）");
	}

	@Override
	public void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
		// 判断用户是否登录
		if (LoginActivity.bHasLogined) {
			// A new handler is built on every resume, so returning to the screen always reloads
			// the holdings; onRightSecondButtonClick reuses this same instance.
			mHttpHandler = new HttpHandler(this, 1000);
			sendMyAssetsRequest(mHttpHandler);
			startProgress();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 我的资产请求
	 */
	public static void sendMyAssetsRequest(HttpHandler httpHandler) {
		String ID = FundApp.mUser.getID();
		String key = FundApp.mUser.getKey();
		String uid = FundApp.mUser.getUID();
		String time = TimeManager.getTimeForFund();
		String sign = MD5.toMD5(key + "|" + time + "|" + uid);

		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(
				UrlParser.FUND_DO_URL, null));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "dqbwitlist");
		params.put("p0", ID);
		params.put("p1", sign);
		params.put("p2", MD5.toMD5(uid));
		params.put("uid", uid);
		request.postParams = PostPamams.getParams(params);
		// This id is matched in httpCompleted, which routes the reply to parseFixedFundAssets.
		request.msg_id = 15002;
		httpHandler.sendRequest(request);
	}

	private final String[] FundStyles = new String[] { "定期宝余额明细",
			"基金产品", "债商理财产品", "我持有的理财产品到期一览" };
	/**
	 * The Handler is created while the activity is constructed, so it binds to that thread's
	 * looper, and handleMessage runs there rather than on the network callback's thread.
	 */
	private Handler mRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REFRESH_LIST:
				AssetInfoMessage message = (AssetInfoMessage) msg.obj;
				mFixedFundList.setFixedFundInfo(message.fixedfundAssetsData);
				// Resets the scroll position so that a refreshed list starts at the top.
				mFixedFundList.scrollTo(0, 0);
				// The empty-state layout is shown when parsing failed (null list) or found no
				// funds; with one or more funds it is hidden.
				mTextView_noFund
						.setVisibility((message.fixedfundAssetsData != null && message.fixedfundAssetsData
								.size() != 0) ? View.GONE : View.VISIBLE);
				break;
			// Sets the list and the empty-state layout to opposite visibilities from one boolean
			// carried in msg.obj.
			case SHOW_DATA:
				boolean bShowData = (Boolean) msg.obj;
				mFixedFundList.setVisibility(bShowData ? View.VISIBLE
						: View.GONE);
				mTextView_noFund.setVisibility(bShowData ? View.GONE
						: View.VISIBLE);

				break;

			default:
				break;
			}

		}
	};

	/**
	 * Carries the parsed fund list as msg.obj for REFRESH_LIST.
	 */
	class AssetInfoMessage {
		ArrayList<FixedFundAssetsFundData> fixedfundAssetsData;
	}

	/**
	 * Wraps the code and payload in a fresh Message and queues it, so view updates run later on
	 * the handler's thread in the order they were sent.
	 */
	private void sendRefreshMessage(int type, Object obj) {
		Message msg = new Message();
		msg.what = type;
		msg.obj = obj;
		mRefreshHandler.sendMessage(msg);
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) {
		// A non-null response closes the progress indicator before any parsing. A null response is
		// handled as a failure below.
		if (resp != null) {
			closeProgress();
			if (resp instanceof SpecialResponse) {

				SpecialResponse response = (SpecialResponse) resp;// 返回的结果
				switch (response.msg_id) {
				case 15002:
					try {
						JSONObject obj = new JSONObject(response.content);
						Log.d("我的资产>>>>>>>>", response.content);
						// When this check returns true, the response is dropped here and the list
						// is not updated.
						if (CheckTimeOver.check(this, obj)) {
							return;
						}
						// getString turns a numeric 200 into "200", so this matches whether the
						// server sends the code as a number or a string. Any other code shows the
						// server's "desc" text in a dialog.
						if (obj.getString("scode").equals("200")) {
							JSONObject result = obj.getJSONObject("result");
							AssetInfoMessage assetInfoMessage = new AssetInfoMessage();
							// 定期宝数据
							assetInfoMessage.fixedfundAssetsData = parseFixedFundAssets(result);
							sendRefreshMessage(REFRESH_LIST, assetInfoMessage);
						} else {
							Toaster.showDialog(this, obj.getString("desc"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				}
			}
		} else {
			closeProgress();
			failProgress("");
		}
	}

	/**
	 * Reads result.dqbWitHoldList. Every fund and hold field is read with getString, so if any one
	 * is missing a JSONException is thrown and the whole method returns null instead of a partial
	 * list. An empty array gives an empty list. A missing "dqbWitHoldList" key throws the same
	 * way.
	 */
	private ArrayList<FixedFundAssetsFundData> parseFixedFundAssets(
			JSONObject result) {
		ArrayList<FixedFundAssetsFundData> fixedFundAssetsFundData = new ArrayList<FixedFundAssetsFundData>();
		try {
			JSONArray dqbfunds = result.getJSONArray("dqbWitHoldList");
			FixedFundAssetsFundData assetsFundData;

			for (int i = 0; i < dqbfunds.length(); i++) {
				assetsFundData = new FixedFundAssetsFundData();
				assetsFundData
						.setFundName(dqbfunds.getJSONObject(i).getString(
								"fundName"));
				assetsFundData
						.setFundCode(dqbfunds.getJSONObject(i).getString(
								"fundCode"));
				assetsFundData.setAvailableVol(dqbfunds.getJSONObject(i)
						.getString("availableVol"));
				assetsFundData.setTotalVol(dqbfunds.getJSONObject(i).getString(
						"totalVol"));
				assetsFundData.setShareId(dqbfunds.getJSONObject(i).getString(
						"shareId"));
				assetsFundData.setUnitAcc(dqbfunds.getJSONObject(i).getString(
						"unitAcc"));
				assetsFundData.setNavdate(dqbfunds.getJSONObject(i).getString(
						"navdate"));
				assetsFundData.setAnnual7D(dqbfunds.getJSONObject(i).getString(
						"annual7D"));
				assetsFundData.setMinSh(dqbfunds.getJSONObject(i).getString(
						"minSh"));
				assetsFundData.setMinHold(dqbfunds.getJSONObject(i).getString(
						"minHold"));
				assetsFundData.setFundTypeName(dqbfunds.getJSONObject(i)
						.getString("fundTypeName"));
				assetsFundData.setSumProfit(dqbfunds.getJSONObject(i)
						.getString("sumProfit"));
				// fdProfit is the only field read with optString, so if it is absent the fund gets
				// an empty string instead of failing the parse.
				assetsFundData.setFloatProfit(dqbfunds.getJSONObject(i)
						.optString("fdProfit"));
				FixedFundAssetsFundHoldData fixedFundAssetsFundHoldData;
				ArrayList<FixedFundAssetsFundHoldData> fixedFundAssetsFundHoldDataList = new ArrayList<FixedFundAssetsFundHoldData>();
				JSONArray holdFundList = dqbfunds.getJSONObject(i)
						.getJSONArray("holdFundList");
				// Each fund's holdFundList becomes its own list of hold records, and an empty
				// array leaves the fund with an empty list.
				for (int j = 0; j < holdFundList.length(); j++) {
					fixedFundAssetsFundHoldData = new FixedFundAssetsFundHoldData();
					fixedFundAssetsFundHoldData.setShareRegisterDate(holdFundList.getJSONObject(j).getString("shareRegisterDate"));
					fixedFundAssetsFundHoldData.setTotalVolOfDistributorInTA(holdFundList.getJSONObject(j).getString("totalVolOfDistributorInTA"));
					fixedFundAssetsFundHoldData.setPeriods(holdFundList.getJSONObject(j).getString("periods"));
					fixedFundAssetsFundHoldData.setAllowRedemptDate(holdFundList.getJSONObject(j).getString("allowRedemptDate"));
					fixedFundAssetsFundHoldData.setClassname(holdFundList.getJSONObject(j).getString("classname"));
					fixedFundAssetsFundHoldData.setFundCode(holdFundList.getJSONObject(j).getString("fundCode"));
					// Each hold entry keeps a reference back to the fund record it belongs to, so
					// code that receives a single hold entry can reach the parent fund's data.
					fixedFundAssetsFundHoldData.setFixedFundAssetsData(assetsFundData);
					fixedFundAssetsFundHoldDataList.add(fixedFundAssetsFundHoldData);
				}
				assetsFundData.setHoldFundList(fixedFundAssetsFundHoldDataList);
				fixedFundAssetsFundData.add(assetsFundData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Returning null makes REFRESH_LIST show the empty-state layout.
			return null;
		}

		return fixedFundAssetsFundData;
	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	String mJsonData = "{\"succeed\":true,\"scode\":200,\"desc\":\"我的资产获取成功\",\"userInfo\":{\"customerNo\":\"00000000000000000000000000000000\",\"customerName\":\"王小明\",\"accLoginTimes\":433,\"certificateType\":\"0\",\"certificateNo\":\"000000000000000000\",\"mobileTel\":\"13800000000\",\"reservedInfo\":\"示例\",\"lastLoginTime\":\"2013-8-2810:43:37\",\"openTime\":\"\",\"risk\":\"3\",\"riskName\":\"积极型\"},\"myAsserts\":{\"totalValue\":7931.81,\"totalBenifit\":-248.19,\"hqbValue\":0,\"hqbBenifit\":0,\"fundValue\":7931.81,\"fundBenifit\":-248.19,\"dqlcValue\":1000,\"dqlcBenifit\":0,\"qslcValue\":0,\"qslcBenifit\":0,\"dqbValue\":1000,\"dqbBenifit\":0,\"bankCount\":1,\"hasUnvalidateBank\":false,\"fundCount\":3,\"dingTouCount\":1,\"fundInfo\":[{\"shareID\":\"442964\",\"fundCode\":\"020025\",\"fundName\":\"国泰中小板300联接\",\"bankCardNo\":\"8283\",\"bankName\":\"浦东发展银行\",\"fundCompany\":\"国泰基金\",\"fundCompanyNo\":\"02\",\"fundType\":\"8\",\"fundTypeName\":\"指数型\",\"nav\":\"1.0730\",\"date\":\"1377561600000\",\"holdingShare\":\"950.33\",\"availableShare\":\"950.33\",\"refMarketVal\":\"1019.70\",\"floatProfitLoss\":\"19.70\",\"unallocatedRevenue\":\"0.00\",\"method\":\"true\",\"methodReason\":\"\"},"
			+ "\t\t\t{\"shareID\":\"442964\",\"fundCode\":\"020025\",\"fundName\":\"国泰中小板300联接\",\"bankCardNo\":\"8888\",\"bankName\":\"工商银行银行\",\"fundCompany\":\"国泰基金\",\"fundCompanyNo\":\"02\",\"fundType\":\"8\",\"fundTypeName\":\"指数型\",\"nav\":\"1.0731\",\"date\":\"1377561700000\",\"holdingShare\":\"950.34\",\"availableShare\":\"950.34\",\"refMarketVal\":\"1019.71\",\"floatProfitLoss\":\"19.71\",\"unallocatedRevenue\":\"0.01\",\"method\":\"false\",\"methodReason\":\"这条是编的\"},"
			+ "{\"shareID\":\"208504\",\"fundCode\":\"150103\",\"fundName\":\"银河银泰理财\",\"bankCardNo\":\"8283\",\"bankName\":\"浦东发展银行\",\"fundCompany\":\"银河基金\",\"fundCompanyNo\":\"15\",\"fundType\":\"4\",\"fundTypeName\":\"混合型\",\"nav\":\"1.1545\",\"date\":\"1377561600000\",\"holdingShare\":\"163.77\",\"availableShare\":\"163.77\",\"refMarketVal\":\"189.07\",\"floatProfitLoss\":\"9.07\",\"unallocatedRevenue\":\"0.00\",\"method\":\"true\",\"methodReason\":\"\"},"
			+ "{\"shareID\":\"32656\",\"fundCode\":\"481009\",\"fundName\":\"工银沪深300\",\"bankCardNo\":\"8283\",\"bankName\":\"浦东发展银行\",\"fundCompany\":\"工银瑞信\",\"fundCompanyNo\":\"48\",\"fundType\":\"8\",\"fundTypeName\":\"指数型\",\"nav\":\"0.8436\",\"date\":\"1377561600000\",\"holdingShare\":\"7969.46\",\"availableShare\":\"7969.46\",\"refMarketVal\":\"6723.03\",\"floatProfitLoss\":\"-276.97\",\"unallocatedRevenue\":\"0.00\",\"method\":\"true\",\"methodReason\":\"\"}],\"qslcInfo\":[],\"dqlcInfo\":[{\"fundCode\":\"485118\",\"fundName\":\"工银7天理财债券A\",\"nav\":\"\",\"date\":\"\",\"periods\":\"1\",\"availableShare\":\"1000.00\",\"unallocatedRevenue\":\"0.00\",\"totalShare\":\"1000.00\",\"firstBuyDate\":\"2013-08-26\",\"expirationDate\":\"2013-08-30\"}],\"dqlDetail\":[{\"fundCode\":\"485118\",\"fundName\":\"工银7天理财债券A\",\"availableVol\":\"0.00\",\"totalVol\":\"1000.00\",\"sumProfit\":\"0\",\"annual7D\":\"4.6500\",\"navDate\":\"08-27\"}]},\"time\":\"2013-08-2810:58:19\"}";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDowned = false;
		// The back key is consumed and sent to the shared go-back handler. Returning true stops
		// the default back behaviour; all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(this);
			isKeyDowned = true;
		} else
			isKeyDowned = super.onKeyDown(keyCode, event);
		return isKeyDowned;
	}

	@Override
	public void setGoBack() {
		// Pushes this class's name under "back2" onto the shared go-back stack, so a later goBack
		// can return to this screen.
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}

	@Override
	public void onRightSecondButtonClick() {
		// Uses the handler created in the last onResume, and goes through the same 15002 parsing
		// path as the initial load.
		sendMyAssetsRequest(mHttpHandler);
		startProgress();
	}
}
