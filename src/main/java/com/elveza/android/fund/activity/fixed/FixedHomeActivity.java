/*
 * Shows the fixed-term savings home screen. When it resumes with a logged-in user, it posts a
 * balance-totals request (msg_id 5626), a holdings-list request (msg_id 5680) and a friendly-tips
 * request. httpCompleted parses each JSON reply and hands the results to mRefreshHandler, which
 * updates the FixedContentList view. A failed reply or an exception sends an overtime message that
 * puts the matching section into its timeout state. The mainSuccess and productListSuccess flags
 * record which of the two requests has succeeded. The list reply is also grouped by fund code into
 * intentList, which orderClick passes on to FixedFundSellAndAppointActivity.
 */
package com.elveza.android.fund.activity.fixed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.activity.fundtrade.util.FixedContentList;
import com.elveza.android.fund.activity.fundtrade.util.FixedHomeBean;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.fundtrade.FixedFundAssetsFundData;
import com.elveza.android.fund.bean.fundtrade.FixedFundAssetsFundHoldData;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightSecondButtonClickable;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.FriendlyTipsManager;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the content list's listener for the safe click, the order withdrawal click and the two
 * pull-to-refresh callbacks, so user actions on the list come back here.
 */
public class FixedHomeActivity extends HttpListenerActivity implements RightSecondButtonClickable
		, FixedContentList.SafeOnClick,FixedContentList.OrderwithdrawlClick,FixedContentList.OnRefreshListener {
	public static final String TAG = FixedHomeActivity.class.getName();

	public static final String KEY_FIXED_HOME = "GO_FIXED_HOME";
	public static final String KEY_FIXED_NEXT = "GO_FIXED_NEXT";

	/**
	 * These message codes are used only as keys that mRefreshHandler switches on; their values
	 * matter only in that they differ from one another.
	 */
	private final int REFRESH_DATA = 888;
	private final int REFRESH_LIST = 666;
	private final int REFRESH_GO_TOP = 999;
	private final int REFRESH_LIST_OVERTIME = 898;
	private final int REFRESH_MAIN_OVERTIME = 866;
	private final int RELOAD_BEAN = 989;

	private GTitleBar mTitleBar;
	private FixedContentList contentList;
	private AlertDialog mQuitDialog;
	private final String DIALOG_TITLE = "确认退出";
	/**
	 * Stays null until a list reply succeeds; it is set to null again if grouping hits a
	 * JSONException. orderClick passes it on whatever its state.
	 */
	private ArrayList<FixedFundAssetsFundData> intentList;
	/** 主接口请求是否成功 */
	private boolean mainSuccess;
	/** 列表接口请求是否成功 */
	private boolean productListSuccess;

	private RelativeLayout rlHintFixedHome;
	private TextView tvTradeMainHint;
	private ImageView ivTradeMainClose;

	@Override
	protected void getIntentData() {
	}

	@Override
	protected void setIntentData() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_fixed_home);
		initView();
	}

	@Override
	protected void initView() {
		contentList = (FixedContentList) findViewById(R.id.fixedcontent_data);
		contentList.setSafeOnClick(this);
		contentList.setOrderwithdrawlClick(this);
		contentList.setMyRefreshListener(this);

		mTitleBar = (GTitleBar) findViewById(R.id.title_myFixed_home);
		TitleFactory.setTitlebar(this, mTitleBar,
				88, "定期宝");

		// The hint banner is hidden by its close button and shown again only by a tips reply.
		rlHintFixedHome = (RelativeLayout) findViewById(R.id.rlHintFixedHome);
		tvTradeMainHint = (TextView) findViewById(R.id.tvTradeMainHint);
		ivTradeMainClose = (ImageView) findViewById(R.id.ivTradeMainClose);
		ivTradeMainClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rlHintFixedHome.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
		// Nothing is requested without a login. The success flags are not cleared here; only
		// sendRequest resets them.
		if (LoginActivity.bHasLogined) {
			sendMainDataRequest();
			sendProductList();
			FriendlyTipsManager.sendGetFriendlyTipsRequest(this);
		}
	}

	/**
	 * 请求数据回来后，发送消息刷新
	 */
	private void sendRefreshMessage(int what, Object obj) {
		// The handler is created by a field initializer during activity construction, so
		// handleMessage runs on the thread that built the activity, normally the UI thread,
		// whatever thread calls this.
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mRefreshHandler.sendMessage(msg);
	}

	@Override
	public void exception(Exception ex, HttpHandler httpHandler) {
		// A single exception cannot say which request failed, so every section whose flag is still
		// false is switched to timeout. Exceptions with a null message are ignored.
		if (ex.getMessage() != null) {
			if(!mainSuccess){
				mRefreshHandler.sendEmptyMessage(REFRESH_MAIN_OVERTIME);
			}
			if(!productListSuccess){
				mRefreshHandler.sendEmptyMessage(REFRESH_LIST_OVERTIME);
			}
		}
	}

	public void sendRequest() {
		// The flags are cleared first so that an exception during this round marks both sections
		// and not just ones that never succeeded earlier.
		mainSuccess = false;
		productListSuccess = false;
		sendMainDataRequest();
		sendProductList();
	}

	/**
	 * 向服务器获取定期宝数据
	 */
	protected void sendMainDataRequest() {
		SpecialRequest specialRequest = new SpecialRequest(UrlParser.getUrl(UrlParser.URL_GetBagBalance, null));
		// There are no retries and the timeout is 50 seconds. msg_id is the only way httpCompleted
		// tells the three replies apart.
		specialRequest.setRetryTimes(0);
		specialRequest.setTimeout(50000);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("mobileKey", Functions.getDeviceId(this));
		params.put("CustomerNo", FundApp.mUser.getUID());
		specialRequest.msg_id = 5626;
		specialRequest.postParams = PostPamams.getParams(params);
		sendRequest(specialRequest);
	}

	/**
	 * 向服务器请求定期宝列表
	 */
	protected void sendProductList() {
		SpecialRequest specialRequest = new SpecialRequest(UrlParser.getUrl(UrlParser.URL_GetFixBagList, null));
		specialRequest.setRetryTimes(0);
		specialRequest.setTimeout(50000);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("CustomerNo", FundApp.mUser.getUID());
		specialRequest.msg_id = 5680;
		specialRequest.postParams = PostPamams.getParams(params);
		sendRequest(specialRequest);
	}

	@Override
	public void httpCompleted(ResponseInterface response) throws Exception {
		if (response == null)
			return;
		closeProgress();
		if (response instanceof SpecialResponse) {
			SpecialResponse responses = (SpecialResponse) response;
			switch (responses.msg_id) {
			case 5626:
				System.out.println(">>>>>>>>>>main>>>>>"+responses.content);
				// A JSONException from parsing, from getJSONObject("Data") or from getDouble is
				// not caught here; it propagates out of httpCompleted, and the section is not
				// marked as timed out.
				JSONObject data1 = new JSONObject(responses.content);
				if (data1.optBoolean("Success")) {
					mainSuccess= true;
					mRefreshHandler.sendEmptyMessage(REFRESH_GO_TOP);
					data1 = data1.getJSONObject("Data");
					// The order is total, available, unusable, then profit; setValue receives the
					// array in exactly this order.
					double[] values = new double[] { data1.getDouble("TotalVol"), data1.getDouble("TotalAvailableVol"),
							data1.getDouble("TotalUnusableVol"), data1.getDouble("TotalProfit") };
					sendRefreshMessage(REFRESH_DATA, values);
					
				}else{
					mRefreshHandler.sendEmptyMessage(REFRESH_MAIN_OVERTIME);
				}

				break;
			case 5680:
				System.out.println(">>>>>>>>>>List>>>>>"+responses.content);
				JSONObject data2 = new JSONObject(responses.content);
				if (data2.optBoolean("Success")) {
					productListSuccess = true;
					// The scroll-to-top message is queued before the list message on the same
					// handler, so the scroll is handled first.
					mRefreshHandler.sendEmptyMessage(REFRESH_GO_TOP);
					data2 = data2.getJSONObject("Data");
					JSONArray shares = data2.optJSONArray("Shares");
					// A missing Shares array counts as empty, so addFixedProduct still receives a
					// list, which is then empty.
					if (shares == null) {
						shares = new JSONArray();
					}
					ArrayList<FixedHomeBean> detailBeans = new ArrayList<FixedHomeBean>();
					int len = shares.length();
					for (int i = 0; i < len; i++) {
						FixedHomeBean detailBean = new FixedHomeBean(shares.getJSONObject(i));
						detailBeans.add(detailBean);
					}
					sendRefreshMessage(REFRESH_LIST, detailBeans);
					// The same content is parsed a second time to build the fund-code grouping
					// that orderClick needs.
					intentList = parseFixedFundAssets(new JSONObject(responses.content));
				}else{
					mRefreshHandler.sendEmptyMessage(REFRESH_LIST_OVERTIME);
				}

				break;
			case 32212:
				final String tips = FriendlyTipsManager.onGetFriendlyTipsResponse(this, responses);
				// Tips are shown only when the text is non-empty and showTips allows it; the view
				// change is posted through runOnUiThread.
				if (!Functions.isNull(tips) && FriendlyTipsManager.showTips()) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							tvTradeMainHint.setText(tips);
							rlHintFixedHome.setVisibility(View.VISIBLE);
						}
					});
				}
				break;

			default:
				break;
			}

		}
	}

	@Override
	public void onRightSecondButtonClick() {
		// RELOAD_BEAN resets both sections through valueBean and fixedProductBean before the two
		// requests go out again.
		mRefreshHandler.sendEmptyMessage(RELOAD_BEAN);
		sendRequest();
	}

	/**
	 * This handler is the single place where the list view is changed from network results; each
	 * message code maps to one FixedContentList call.
	 */
	private Handler mRefreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_GO_TOP:
				contentList.scrollTo(0, 0);
				break;
			case REFRESH_DATA:
				double[] values = (double[]) msg.obj;
				contentList.setValue(values);
				break;
			case REFRESH_LIST:
				@SuppressWarnings("unchecked")
				ArrayList<FixedHomeBean> list = (ArrayList<FixedHomeBean>) msg.obj;
				contentList.addFixedProduct(list);
				break;
			case REFRESH_MAIN_OVERTIME:
				contentList.valueOverTime();
				break;
			case REFRESH_LIST_OVERTIME:
				contentList.fixedProductOverTime();
				break;
			case RELOAD_BEAN:
				contentList.valueBean();
				contentList.fixedProductBean();
				break;
			}
		}

	};

	@Override
	public void safeClick() {
		// The dialog is built once and reused. The isShowing check stops a second show while it is
		// open.
		if (mQuitDialog == null) {
			mQuitDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(DIALOG_TITLE)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoginActivity.quit(FixedHomeActivity.this, true);
							// After logging out, the back stack size is set to 1 and then goBack
							// is called.
							FundApp.GoBack.setBackStackSize(1);
							FundApp.GoBack.goBack(FixedHomeActivity.this);
						}
					}).setNegativeButton("取消", null).create();
		}
		if (!mQuitDialog.isShowing()) {
			mQuitDialog.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through FundApp.GoBack, not through default activity
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void orderClick() {
		// Pushes this class name as "back2" so the next screen can return here.
		setGoBack();
		Intent intent = new Intent(this, FixedFundSellAndAppointActivity.class);
		intent.putExtra("list", intentList);
		startActivity(intent);
	}

	private void setGoBack() {
		Bundle back = new Bundle();
		back.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(back);
	}

	/**
	 * 校验重复的数据 将重复的数据从列表中删除
	 * 
	 * @param fixedFundAssetsFundData
	 * @param fundCode
	 * @return
	 */
	private FixedFundAssetsFundData checkDuplicateData(ArrayList<FixedFundAssetsFundData> fixedFundAssetsFundData, String fundCode) {
		// Does a linear search by fund code, removes the first match from the list and returns it;
		// returns null when no entry matches.
		FixedFundAssetsFundData data = null;
		for (int i = 0; i < fixedFundAssetsFundData.size(); i++) {
			if (fixedFundAssetsFundData.get(i).getFundCode().equals(fundCode)) {
				data = fixedFundAssetsFundData.get(i);
				fixedFundAssetsFundData.remove(i);
                break;
			}
		}
		return data;
	}

	/**
	 * 初始化定期宝的数据
	 * 
	 * @param result
	 *            保存定期宝数据的对象
	 */
	private ArrayList<FixedFundAssetsFundData> parseFixedFundAssets(JSONObject result) {
		ArrayList<FixedFundAssetsFundData> fixedFundAssetsFundData = new ArrayList<FixedFundAssetsFundData>();
		try {
			JSONArray dqbfunds = result.getJSONObject("Data").optJSONArray("Shares");
			if (dqbfunds == null) {
				dqbfunds = new JSONArray();
			}
            /** for循环执行的内容代表了相同基金代码的概念 */
			for (int i = 0; i < dqbfunds.length(); i++) {
				// Grouping trace for codes [A, B, A]: i=0 adds A with one holding; i=1 adds B,
				// giving [A, B]; i=2 removes A and adds it back with two holdings, giving [B, A].
				// A fund therefore moves to the end whenever a later share matches it.
				FixedFundAssetsFundData tmpFundData = checkDuplicateData(fixedFundAssetsFundData, dqbfunds.getJSONObject(i).getString("FundCode"));
				if (tmpFundData == null) {
					tmpFundData = new FixedFundAssetsFundData();
					tmpFundData.setFundCode(dqbfunds.getJSONObject(i).getString("FundCode"));
					tmpFundData.setFundName(dqbfunds.getJSONObject(i).getString("FundName"));
					tmpFundData.setShareId(dqbfunds.getJSONObject(i).optString("ShareId"));
					tmpFundData.setAvailableVol(dqbfunds.getJSONObject(i).getString("AvailVol"));
					tmpFundData.setTotalVol(dqbfunds.getJSONObject(i).getString("TotalVol"));

                    // The minimum fields use optString, so missing keys become empty strings;
                    // FundCode, FundName, AvailVol and TotalVol are required.
                    tmpFundData.setMinSh(dqbfunds.optJSONObject(i).optString("MinSh"));
					tmpFundData.setMinHold(dqbfunds.optJSONObject(i).optString("MinHold"));
				}


				// The holding list is created when the fund has none. Each share entry adds
				// exactly one holding, whether the fund is new or was found again.
				ArrayList<FixedFundAssetsFundHoldData> fixedFundAssetsFundHoldDataList = tmpFundData.getHoldFundList();
				if (fixedFundAssetsFundHoldDataList == null) {
					fixedFundAssetsFundHoldDataList = new ArrayList<FixedFundAssetsFundHoldData>();
				}
				FixedFundAssetsFundHoldData holdData = new FixedFundAssetsFundHoldData();
				holdData.setShareRegisterDate(dqbfunds.optJSONObject(i).optString("CreateTime"));
				holdData.setPeriods(dqbfunds.getJSONObject(i).optString("ExpireField"));
				holdData.setAllowRedemptDate(dqbfunds.optJSONObject(i).optString("DrawAccountDate"));
				holdData.setClassname(dqbfunds.optJSONObject(i).optString("FundName"));
				holdData.setFundCode(dqbfunds.optJSONObject(i).optString("FundCode"));
				fixedFundAssetsFundHoldDataList.add(holdData);
				tmpFundData.setFixedFundAssetsFundHoldDataList(fixedFundAssetsFundHoldDataList);
				fixedFundAssetsFundData.add(tmpFundData);
			}
			return fixedFundAssetsFundData;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onMainDataRefresh() {
		sendMainDataRequest();
	}

	@Override
	public void onProductRefresh() {
		sendProductList();
	}
}
