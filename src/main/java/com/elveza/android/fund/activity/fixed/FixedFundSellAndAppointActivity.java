/*
 * Displays two lists of a user's fixed-term products and switches between them with a navigate
 * bar: tab 0 shows holdings grouped by fund, and any other tab shows pending withdrawal
 * appointments. Each tab fetches its data through its own request, tagged with msg_id 10092 or
 * 15017, and httpCompleted routes each response by that tag. Holdings go through parseFixedFund
 * and are handed to the FixedFundList through mRefreshHandler. Appointments become AppointItem
 * objects that are copied into mAppointList on the UI thread for AppointAdapter. The shared fields
 * sellIndex and lastRequset decide which request onResume and the refresh button send, and which
 * single response is accepted.
 */
package com.elveza.android.fund.activity.fixed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.activity.fundtrade.util.FixedFundList;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.fundtrade.FixedFundAssetsFundData;
import com.elveza.android.fund.bean.fundtrade.FixedFundAssetsFundHoldData;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightSecondButtonClickable;
import com.elveza.android.fund.ui.NavigateBar;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.BankList;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.network.util.Logger;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定期产品取款、（卖基金、）
 * 
 */
public class FixedFundSellAndAppointActivity extends HttpListenerActivity implements GoBackable, RightSecondButtonClickable{
	
	private GTitleBar mTitleBar;
	public static String mRiskName = null;
	private RelativeLayout mTextView_noFund;
	private ListView mPullableList;
	private AppointAdapter mAdapter;
	private FixedFundList mFixedFundList;
	/**
	 * Both send methods overwrite this before sending, and acceptResponse compares against it, so
	 * only the most recently sent request's response is accepted.
	 */
	private RequestInterface lastRequset;
	/**
	 * 0xFFFF is 65535, sent as PageSize so the whole appointment list arrives in one page.
	 */
	private final int PAGE_SIZE = 0xFFFF;
	private final int REFRESH_LIST = 998;
	private final int SHOW_DATA = 997;
	/**
	 * Never reassigned in this class, so the request always asks for page "1" and the page == 1
	 * branch in httpCompleted always replaces the list.
	 */
	private int page = 1;
	public static int iRiskLevel = -999;
	private final String[] FundStyles = { "定期宝余额明细", "基金产品", "债商理财产品","我持有的理财产品到期一览" };
	/**
	 * Backing list of AppointAdapter, changed only inside runOnUiThread blocks; its size also
	 * decides whether opening the appointment tab triggers a request.
	 */
	private ArrayList<AppointItem> mAppointList = new ArrayList<FixedFundSellAndAppointActivity.AppointItem>();
	
	/**
	 * Set by the navigate listener: 0 means the sell tab, any other value the appointment tab;
	 * read by onResume and onRightSecondButtonClick to pick which request to send.
	 */
	private int sellIndex;

	/**
	 * Only builds the views; data is loaded by onResume, which runs after this on every start.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fixedfund_sell_and_appoint);
		getIntentData();
		initView();
	}
	
	/**
	 * Tagged 15017 to match the appointment case in httpCompleted; stored in lastRequset before
	 * sending so its response is not filtered out, and the progress started here is closed in
	 * httpCompleted.
	 */
	private void sendAppointListRequest() {
		SpecialRequest request = new SpecialRequest(UrlParser.URL_GetAppointmentList);
		request.msg_id = 15017;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("mobileKey", Functions.getDeviceId(this));
		params.put("cToken", FundApp.mUser.getcToken());
		params.put("uToken", FundApp.mUser.getuToken());
		params.put("CustomerNo", FundApp.mUser.getUID());
		params.put("Index", new StringBuilder().append(page).toString());
		params.put("PageSize", new StringBuilder().append(PAGE_SIZE).toString());
		request.postParams = PostPamams.getParams(params);
		lastRequset = request;
		sendRequest(request);
		startProgress();
	}
	
	/**
	 * Tagged 10092; the fixed Index 1 and PageSize 10000 ask for all fund groups in one page.
	 */
	private void sendFixedHomeRequest() {
		SpecialRequest request = new SpecialRequest(UrlParser.URL_GetFixBagSharesGroupByFund);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("Index", "1");
		params.put("PageSize", "10000");
		params.put("MobileKey", Functions.getDeviceId(this));
		params.put("CToken", FundApp.mUser.getcToken());
		params.put("UToken", FundApp.mUser.getuToken());
		params.put("CustomerNo", FundApp.mUser.getUID());
		request.postParams = PostPamams.getParams(params);
		request.msg_id = 10092;
		lastRequset = request;
		sendRequest(request);
		startProgress();
	}
	
	/**
	 * Nothing is read from the launching Intent.
	 */
	@Override
	protected void getIntentData() {

	}
	
	@Override
	protected void setIntentData() {

	}
	
	/**
	 * Binds the sell list, the appointment ListView with its adapter, the empty placeholder and
	 * the title bar, then installs the tab-switch listener.
	 */
	@Override
	public void initView() {
		mFixedFundList = (FixedFundList) findViewById(R.id.my_assets_data);
		mTitleBar = (GTitleBar) findViewById(R.id.title_myAssets);
		mTextView_noFund = (RelativeLayout) findViewById(R.id.textView_noFund);
		mPullableList = (ListView) findViewById(R.id.pullableList);
		mAdapter = new AppointAdapter();
		mPullableList.setAdapter(mAdapter);

		TitleFactory.setTitlebar(this, mTitleBar, 88, "取款（卖基金）");
		mTitleBar.initNavigateBar();
		mTitleBar.setOnNavigateClickedListener(new NavigateBar.OnNavigateClickListener() {
			
			@Override
			public void onNavigateClicked(int index) {
				// Remembered so that onResume and the refresh button reload the tab that is
				// showing.
				sellIndex = index;
				if (index == 0) {// 卖出
					mFixedFundList.setVisibility(View.VISIBLE);
					mPullableList.setVisibility(View.GONE);
					// The placeholder follows the list's current count without a new request;
					// holdings are reloaded only by onResume or the refresh button.
					if (mFixedFundList.getCount() > 0) {
						mTextView_noFund.setVisibility(View.GONE);
					}else{
						mTextView_noFund.setVisibility(View.VISIBLE);
					}
				} else {// 预约
					// Fetches only when the cache is empty, e.g. the first switch with 0 cached
					// items sends 15017; after it returns 3 items, later switches reuse them; an
					// empty server list makes every switch request again.
					if (mAppointList.size() == 0) {
						sendAppointListRequest();
					}
					mFixedFundList.setVisibility(View.GONE);
					mPullableList.setVisibility(View.VISIBLE);
					// Decided from the cache before any reply arrives; the 15017 response handler
					// sets the final visibility.
					if (mAppointList.size() > 0 ) {
						mTextView_noFund.setVisibility(View.GONE);
					}else{
						mTextView_noFund.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	
	/**
	 * Created during activity construction with no Looper argument, so it runs on the constructing
	 * thread's looper; REFRESH_LIST loads a parsed holdings list and SHOW_DATA toggles list and
	 * placeholder from a Boolean.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mRefreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST:// 刷新数据
				AssetInfoMessage message = (AssetInfoMessage) msg.obj;
				mFixedFundList.setFixedFundInfo(message.fixedfundAssetsData);
				mFixedFundList.scrollTo(0, 0);
				// A null list, returned by parseFixedFund on any JSON error, is treated the same
				// as an empty one and shows the placeholder.
				mTextView_noFund.setVisibility(message.fixedfundAssetsData == null
						|| message.fixedfundAssetsData.size() == 0 ? View.VISIBLE : View.GONE);
				break;
			case SHOW_DATA:
				boolean showData = (Boolean) msg.obj;
				mFixedFundList.setVisibility(showData ? View.VISIBLE : View.GONE);
				mTextView_noFund.setVisibility(!showData ? View.VISIBLE : View.GONE);
				break;
			}
		}
	};

	/**
	 * Reloads the current tab each time the screen returns, e.g. after
	 * CancelAppointPreviewActivity, but only when LoginActivity reports a login.
	 */
	@Override
	public void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
		if (LoginActivity.bHasLogined) {
			if (sellIndex == 0) {
				sendFixedHomeRequest();
			}else{
				sendAppointListRequest();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Routes view updates through mRefreshHandler instead of touching views from the caller's
	 * thread.
	 */
	private void sendRefreshMessage(int type, Object obj) {
		Message msg = new Message();
		msg.what = type;
		msg.obj = obj;
		mRefreshHandler.sendMessage(msg);
	}
	
	/**
	 * A null response only ends the progress with a failure; otherwise the msg_id set by the send
	 * methods picks the parser.
	 */
	@Override
	public void httpCompleted(ResponseInterface oRi) throws Exception {
		if (oRi != null) {
			closeProgress();
			if (oRi instanceof SpecialResponse) {
				SpecialResponse response = (SpecialResponse) oRi;
				switch (response.msg_id) {
				case 10092:// 我的定期
					try {
						JSONObject obj = new JSONObject(response.content);
						Log.d("我的资产>>>>>>>>", response.content);
						// When Success is false, the server's FirstError text is shown in a dialog
						// and the list is left unchanged.
						if(obj.getBoolean("Success")) {
							JSONObject result = obj.getJSONObject("Data");
							AssetInfoMessage assetInfoMessage = new AssetInfoMessage();
							assetInfoMessage.fixedfundAssetsData = parseFixedFund(result);
							sendRefreshMessage(REFRESH_LIST, assetInfoMessage);
						} else {
							Toaster.showDialog(this, obj.getString("FirstError"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 15017:// 预约列表
					Logger.d(response.content);
					// Unlike case 10092, a JSONException here is not caught and leaves the method
					// through its throws clause.
					JSONObject obj = new JSONObject(response.content);
					closeProgress();
					// Data is read only when PostPamams.hasError returns false for this response.
					if (!PostPamams.hasError(this, obj)) {
						JSONObject data = obj.getJSONObject("Data");
						int totalCount = data.getInt("TotalCount");
						// TotalCount 0 clears the cache and shows the placeholder; the break
						// leaves the switch without reading AppointmentPlans.
						if (totalCount == 0) {
							runOnUiThread(new Runnable() {
								public void run() {
									mAppointList.clear();
									mAdapter.notifyDataSetChanged();
									mPullableList.setVisibility(View.GONE);
									mTextView_noFund.setVisibility(View.VISIBLE);
								}
							});
							break;
						}
						JSONArray jarray = data.getJSONArray("AppointmentPlans");
						// Items are parsed into a temporary list off the adapter's data; an item
						// missing any key makes AppointItem throw, so no partial list is
						// published.
						final ArrayList<AppointItem> tempList = new ArrayList<AppointItem>();
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject item = jarray.getJSONObject(i);
							tempList.add(new AppointItem(item));
						}
						runOnUiThread(new Runnable() {
							public void run() {
								if (page == 1) {
									mAppointList.clear();
									mAppointList.addAll(tempList);
								}
								mAdapter.notifyDataSetChanged();
								mPullableList.setVisibility(View.VISIBLE);
								mTextView_noFund.setVisibility(View.GONE);
							}
						});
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
	 * 解析定期品种
	 * 
	 * @param result
	 * @return ArrayList<FixedFundAssetsFundData>
	 */
	private ArrayList<FixedFundAssetsFundData> parseFixedFund(JSONObject result) {
		ArrayList<FixedFundAssetsFundData> fixedFundAssetsFundData = new ArrayList<FixedFundAssetsFundData>();
		try {
			JSONArray dqbfunds = result.optJSONArray("FixBagSharesGroupByFunds");
			if (null == dqbfunds) {
				dqbfunds = new JSONArray();
			}
			for (int i = 0; i < dqbfunds.length(); ++i) {
				FixedFundAssetsFundData assetsFundData = new FixedFundAssetsFundData();
				assetsFundData.setFundName(dqbfunds.getJSONObject(i).getString("FundName"));
				assetsFundData.setFundCode(dqbfunds.getJSONObject(i).getString("FundCode"));
				assetsFundData.setTotalVol(dqbfunds.getJSONObject(i).getString("TotalVol"));
				assetsFundData.setUnitAcc(dqbfunds.getJSONObject(i).getString("UnitAccrual"));
				assetsFundData.setNavdate(dqbfunds.getJSONObject(i).getString("Navdate"));
				assetsFundData.setAnnual7D(dqbfunds.getJSONObject(i).getString("Annual7D"));
				assetsFundData.setMinSh(dqbfunds.getJSONObject(i).getString("MinSh"));
				assetsFundData.setMinHold(dqbfunds.getJSONObject(i).getString("MinHold"));
				assetsFundData.setFundTypeName(dqbfunds.getJSONObject(i).getString("FundTypeName"));
				assetsFundData.setSumProfit(dqbfunds.getJSONObject(i).getString("TotalProfit"));
				
				ArrayList<FixedFundAssetsFundHoldData> fixedFundAssetsFundHoldDataList = new ArrayList<FixedFundAssetsFundHoldData>();
				// getJSONArray throws when Shares is absent; the exception is caught below, which
				// turns the whole result into null.
				JSONArray holdFundList = dqbfunds.optJSONObject(i).getJSONArray("Shares");
				if (null == holdFundList) {
					holdFundList = new JSONArray();
				}
				for (int j = 0; j < holdFundList.length(); ++j) {
					FixedFundAssetsFundHoldData fixedFundAssetsFundHoldData = new FixedFundAssetsFundHoldData();
					fixedFundAssetsFundHoldData.setFundCode(holdFundList.getJSONObject(j).getString("FundCode"));
					fixedFundAssetsFundHoldData.setFundName(holdFundList.getJSONObject(j).getString("FundName"));
					fixedFundAssetsFundHoldData.setAvailVol(holdFundList.getJSONObject(j).getString("AvailVol"));
					fixedFundAssetsFundHoldData.setTotalVol(holdFundList.getJSONObject(j).getString("TotalVol"));
					fixedFundAssetsFundHoldData.setExpiredField(holdFundList.getJSONObject(j).getString("ExpireField"));
					fixedFundAssetsFundHoldData.setClassname(holdFundList.getJSONObject(j).getString("StateColor"));
					fixedFundAssetsFundHoldData.setNextExpireDate(holdFundList.getJSONObject(j).getString("NextExpiredDate"));
					fixedFundAssetsFundHoldData.setDrawAccountDate(holdFundList.getJSONObject(j).getString("DrawAccountDate"));
					// Each hold record keeps a reference to its parent fund group.
					fixedFundAssetsFundHoldData.setFixedFundAssetsData(assetsFundData);
					fixedFundAssetsFundHoldDataList.add(fixedFundAssetsFundHoldData);
				}
				assetsFundData.setHoldFundList(fixedFundAssetsFundHoldDataList);
				fixedFundAssetsFundData.add(assetsFundData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			fixedFundAssetsFundData = null;
		}
		return fixedFundAssetsFundData;
	}
	
	
	/**
	 * Carries the parsed holdings as Message.obj for REFRESH_LIST.
	 */
	class AssetInfoMessage {
		
		ArrayList<FixedFundAssetsFundData> fixedfundAssetsData;
		
	}
	
	/**
	 * One appointment plan; every field is read with getString, so a missing key throws from the
	 * constructor, and the short bank name is looked up from BankCode through BankList.
	 */
	class AppointItem {
		String FundName;// 基金名
		String FundCode;// 基金代码
		String ApplySheetserialNo;// 申请单号
		String TransactionDate;// 交易日期
		String DrawAccountDate;// 预计到账时间
		String ApplyAmount;// 申请金额
		String BankName;// 银行名称
		String BankCardNo;// 银行卡号
		String ApplyTime;// 申请时间
		String ExpireField;// 到期发起时间段
		String ShortBankName;
		String RedeemFlag;//巨额赎回标记

		public AppointItem(JSONObject item) throws Exception {
			FundName = item.getString("FundName");
			FundCode = item.getString("FundCode");
			ApplySheetserialNo = item.getString("ApplySheetserialNo");
			TransactionDate = item.getString("TransactionDate");
			DrawAccountDate = item.getString("DrawAccountDate");
			ApplyAmount = item.getString("ApplyAmount");
			BankName = item.getString("BankName");
			BankCardNo = item.getString("BankCardNo");
			ApplyTime = item.getString("ApplyTime");
			ExpireField = item.getString("ExpireField");
			ShortBankName = BankList.getBankName(item.getString("BankCode"));
			RedeemFlag = item.getString("RedeemFlag");
		}
	}

	/**
	 * Renders mAppointList rows; each row's cancel button opens a preview of that appointment.
	 */
	class AppointAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mAppointList.size();
		}

		@Override
		public AppointItem getItem(int position) {
			return mAppointList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when given, but still looks up every child view on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(FixedFundSellAndAppointActivity.this).inflate(R.layout.item_reservation,null);
			}
			AppointItem item = mAppointList.get(position);

			TextView textView_name = (TextView) convertView.findViewById(R.id.textview_name);
			TextView textView_TransactionDate = (TextView) convertView.findViewById(R.id.textview_TransactionDate);
			TextView textView_DrawAccountDate = (TextView) convertView.findViewById(R.id.textview_DrawAccountDate);
			TextView textView_ApplyAmount = (TextView) convertView.findViewById(R.id.textview_ApplyAmount);
			TextView textView_BankName = (TextView) convertView.findViewById(R.id.textview_BankName);
			Button button_cancel = (Button) convertView.findViewById(R.id.button_cancel);

			textView_name.setText(new StringBuilder().append(item.FundName).append("（").append(item.FundCode).append("）").toString());
			textView_TransactionDate.setText("取款所属工作日\n" + item.TransactionDate);
			textView_DrawAccountDate.setText("预计到账时间\n" + item.DrawAccountDate);
			textView_ApplyAmount.setText("申请金额（元）\n" + item.ApplyAmount);
			textView_BankName.setText("取出资金回\n" + item.ShortBankName + " | " + item.BankCardNo);

			// The position tag lets the one shared listener find which row's item was tapped.
			button_cancel.setTag(position);
			button_cancel.setOnClickListener(listener);

			// Only the first row gets the extra top and bottom padding.
			if(position == 0) {
				convertView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.divider_height_reservation), 
						0, getResources().getDimensionPixelSize(R.dimen.divider_height_reservation));
			} 
			
			return convertView;
		}

		/**
		 * Builds label/value pairs for CancelAppointPreviewActivity; the transaction-date entry
		 * carries a third string as an extra note. The serial number is passed separately, and
		 * setGoBack then records this screen as the return target.
		 */
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				AppointItem item = mAppointList.get(position);
				ArrayList<String[]> data = new ArrayList<String[]>();
				data.add(new String[]{"申请时间", item.ApplyTime});
				data.add(new String[]{"取款所属工作日", item.TransactionDate, "(预约交易将在下一到期日的 " + item.ExpireField + " 时间段发起)"});
				data.add(new String[]{"业务类型", "定期宝预约取款"});
				data.add(new String[]{"基金简称", item.FundName});
				data.add(new String[]{"关联银行卡", item.ShortBankName + "|" + item.BankCardNo});
				data.add(new String[]{"巨额赎回处理", item.RedeemFlag});
				data.add(new String[]{"申请金额", item.ApplyAmount + "元"});
				Intent intent = new Intent(FixedFundSellAndAppointActivity.this, CancelAppointPreviewActivity.class);
				intent.putExtra("key_list_data", data)
				.putExtra("key_serial_no", item.ApplySheetserialNo);
				startActivity(intent);
				setGoBack();
			}
		};
	}
	
	/**
	 * Back is consumed and routed through FundApp.GoBack instead of finishing the activity by
	 * default.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Pushes this class name under "back2" so FundApp.GoBack can return here.
	 */
	@Override
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", FixedFundSellAndAppointActivity.this.getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}
	
	/**
	 * Refreshes the visible tab; sellIndex values other than 0 and 1 send nothing.
	 */
	@Override
	public void onRightSecondButtonClick() {
		if (sellIndex == 0) {
			sendFixedHomeRequest();
		}else if (sellIndex == 1){
			sendAppointListRequest();
		}
	}

	/**
	 * Accepts a response only when its request equals the one stored last in lastRequset.
	 */
	@Override
	public boolean acceptResponse(RequestInterface oRi) {
		return oRi.equals(lastRequset);
	}
	
}
