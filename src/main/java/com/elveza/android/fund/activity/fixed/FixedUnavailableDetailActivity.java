/*
 * Fetches and shows the 暂不可用余额 total and the list of reasons behind it. onResume and the title
 * bar's second right button each call sendRequest and then startProgress. The reply reaches
 * httpCompleted tagged with msg_id 10101, which closes the progress, parses the JSON and posts
 * first the total and then the parsed list to mRefreshHandler. The handler writes both into
 * unBalanceList, so the list view is only touched on the thread the handler was created on.
 */
package com.elveza.android.fund.activity.fixed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.activity.fundtrade.util.ReasonBean;
import com.elveza.android.fund.activity.fundtrade.util.UnBalanceList;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightSecondButtonClickable;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 定期宝-暂不可用余额明细
 */
public class FixedUnavailableDetailActivity extends RequestBaseActivity implements RightSecondButtonClickable {

	private GTitleBar mTitleBar;
	private UnBalanceList unBalanceList;
	/**
	 * Message code for the total; REFRESH_LIST is the code for the reason list, and the two must
	 * differ for handleMessage to tell them apart.
	 */
	private final int REFRESH_SUM = 888;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fixed_unavailable_detail_layout);
		initView();
	}

	@Override
	protected void initView() {
		mTitleBar = (GTitleBar) findViewById(R.id.title_fixed_unavailable_detail_layout);
		TitleFactory.setTitlebar(this, mTitleBar, 88, "暂不可用余额明细");
		unBalanceList = (UnBalanceList) findViewById(R.id.fixed_unavailable_detail_layout_list);
	}

	private final int REFRESH_LIST = 666;

	/**
	 * obj must match the type: a Double for REFRESH_SUM and an ArrayList<ReasonBean> for
	 * REFRESH_LIST, since handleMessage casts it without checking.
	 */
	private void sendRefreshMessage(int type, Object obj) {
		Message msg = new Message();
		msg.what = type;
		msg.obj = obj;
		mRefreshHandler.sendMessage(msg);
	}

	/**
	 * Created as a field while the activity is built on the main thread, so it is bound to the
	 * main looper and applies its updates there; codes other than the two are ignored.
	 */
	private Handler mRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH_SUM:
					// Unboxes the Double posted by httpCompleted; posting any other type under
					// REFRESH_SUM would throw ClassCastException here.
					double value = (Double) msg.obj;
					unBalanceList.setTotal(value);
					break;
				case REFRESH_LIST:
					@SuppressWarnings("unchecked")
					ArrayList<ReasonBean> list = (ArrayList<ReasonBean>) msg.obj;
					// Replaces the shown reasons: rows are reused and the ones left over removed.
					unBalanceList.addReason(list);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Static, so it needs only an HttpHandler; the caller must pick the reply out in its own
	 * httpCompleted by msg_id 10101. Credentials are read from FundApp.mUser at call time.
	 */
	public static void sendRequest(HttpHandler httpHandler) {

		String ID = FundApp.mUser.getID();
		String key = FundApp.mUser.getKey();
		String uid = FundApp.mUser.getUID();
		String time = TimeManager.getTimeForFund();

		// For key "k", time "t" and uid "u", p21 is the MD5 of the string "k|t|u"; p2 below hashes
		// uid alone.
		String p21 = MD5.toMD5(key + "|" + time + "|" + uid);

		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));

		Hashtable<String, String> postParams = new Hashtable<String, String>();
		postParams.put("type", "dqbunava");
		postParams.put("p0", ID);
		postParams.put("p1", p21);
		postParams.put("p2", MD5.toMD5(uid));
		postParams.put("uid", uid);
		// The Hashtable goes through PostPamams.getParams before it becomes the request body.
		request.postParams = PostPamams.getParams(postParams);

		request.msg_id = 10101;
		httpHandler.sendRequest(request);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
		// Requests on every resume, so coming back to the screen refreshes both the total and the
		// list; the progress started next is closed in httpCompleted.
		sendRequest(mHttpHandler);
		startProgress();
	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	@Override
	protected void httpCompleted(ResponseInterface resp) throws Exception {
		// closeProgress runs only for a non-null response.
		if (resp != null) {
			closeProgress();
			if (resp instanceof SpecialResponse) {
				SpecialResponse response = (SpecialResponse) resp;
				switch (response.msg_id) {
					case 10101:
						Log.d("定期宝 暂不可用余额>>>>>>>>", response.content);
						JSONObject obj = new JSONObject(response.content);
						// The body is read only when CheckTimeOver.check returns false; otherwise
						// nothing more is done here.
						if (!CheckTimeOver.check(this, obj)) {
							if (obj.getBoolean("succeed")) {
								JSONObject myAssets = obj.getJSONObject("result");
								// The total is posted before the list is parsed, so a missing or
								// malformed dqbFundList throws JSONException after the new total
								// has been sent and leaves the old list shown.
								sendRefreshMessage(REFRESH_SUM, myAssets.getDouble("unAvBalance"));
								JSONArray jsonArray = myAssets.getJSONArray("dqbFundList");
								ArrayList<ReasonBean> list = new ArrayList<ReasonBean>();
								int len = jsonArray.length();
								// Each element becomes one ReasonBean filled by setVaules, in
								// server order; an empty array posts an empty list.
								for (int i = 0; i < len; i++) {
									ReasonBean reasonBean = new ReasonBean();
									reasonBean.setVaules(jsonArray.getJSONObject(i));
									list.add(reasonBean);
								}
								sendRefreshMessage(REFRESH_LIST, list);
							} else {
								// When succeed is false the server's desc text is shown in a
								// dialog and the views keep their previous data.
								Toaster.showDialog(this, obj.getString("desc"));
							}
						}
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public void onRightSecondButtonClick() {
		sendRequest(mHttpHandler);
		startProgress();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default handling does not run and
		// FundApp.GoBack.goBack decides where to go.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(FixedUnavailableDetailActivity.this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


}
