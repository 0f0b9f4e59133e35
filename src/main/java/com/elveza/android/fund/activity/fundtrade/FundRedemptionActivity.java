/*
 * Lists the user's sellable fund holdings grouped by bank card. On each onResume, if the user is
 * logged in, send posts a signed "my" assets request. httpCompleted builds one bank name and one
 * list of AssetsData per card and hands them to mRefreshHandler, which fills FundRedemptionList
 * and shows txtTip when there are no cards. When the page was opened with a fund in mFund, that
 * reply also decides whether to jump straight to FundRedemptionNextActivity for that holding or to
 * explain why not. mFund is then cleared, so this happens for one reply only.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.fundtrade.util.AssetsData;
import com.elveza.android.fund.activity.fundtrade.util.FundRedemptionList;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.network.req.ReqConst;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.GoBackable;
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

/**
 * 卖基金：按银行卡列出可卖出的持仓基金
 */
public class FundRedemptionActivity extends RequestBaseActivity implements GoBackable {

	private GTitleBar mTitleBar;
	private FundRedemptionList mRedemptionList;
	private View txtTip;

	/** 从基金详情页经登录跳转过来时要卖的基金，处理一次后清空 */
	private Fund mFund;

	/**
	 * Starts empty, so a refresh before any reply shows the tip; after each reply mDataList has
	 * the same length as mBankName.
	 */
	private String[] mBankName = new String[0];
	private ArrayList<AssetsData>[] mDataList;

	private Handler mRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mRedemptionList.addBankInfo(mBankName, mDataList);
			// The tip shows only when the reply listed no bank cards.
			txtTip.setVisibility(mBankName.length == 0 ? View.VISIBLE : View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fund_redemption);
		getIntentData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
		if (LoginActivity.bHasLogined) {
			send();
		}
	}

	@Override
	protected void getIntentData() {
		mFund = (Fund) getIntent().getSerializableExtra("fund");
	}

	@Override
	protected void setIntentData() {
	}

	@Override
	protected void initView() {
		mTitleBar = (GTitleBar) findViewById(R.id.title_fund);
		TitleFactory.setTitlebar(this, mTitleBar, 10, "卖基金");
		mRedemptionList = (FundRedemptionList) findViewById(R.id.list_fund_redemp);
		txtTip = findViewById(R.id.txt_tip);
	}

	/**
	 * 请求我的资产（各银行卡下的持仓）
	 */
	@Override
	protected void send() {
		String uid = FundApp.mUser.getUID();
		String time = TimeManager.getTimeForFund();
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "my");
		params.put("p0", FundApp.mUser.getID());
		params.put("p1", MD5.toMD5(FundApp.mUser.getKey() + "|" + time + "|" + uid));
		// p2 here hashes only uid, since the request carries no other fields to sign.
		params.put("p2", MD5.toMD5(uid));
		params.put("uid", uid);
		request.postParams = PostPamams.getParams(params);
		request.msg_id = ReqConst.COMM_MYASSETS_DATA;
		mHttpHandler.sendRequest(request);
		super.send();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void httpCompleted(ResponseInterface resp) throws Exception {
		closeProgress();
		// Replies of other types are ignored; the progress dialog is closed before this check
		// either way.
		if (!(resp instanceof SpecialResponse) || ((SpecialResponse) resp).msg_id != ReqConst.COMM_MYASSETS_DATA) {
			return;
		}
		JSONObject obj = new JSONObject(((SpecialResponse) resp).content);
		if (CheckTimeOver.check(this, obj)) {
			return;
		}
		// Success is recognised by this exact desc text, not by a flag, so any other desc is shown
		// to the user as an error.
		if (!obj.getString("desc").equals("我的资产获取成功")) {
			Toaster.showDialog(this, obj.getString("desc"));
			return;
		}
		JSONArray bankInfo = obj.getJSONObject("myAsserts").getJSONArray("bankInfo");
		int count = bankInfo.length();
		String[] bankName = new String[count];
		ArrayList<AssetsData>[] dataList = new ArrayList[count];
		Intent next = null;
		// Set to the "not held" text only when a fund was asked for; null means there is nothing
		// to report.
		String message = mFund == null ? null : "您未持有该支基金";
		for (int i = 0; i < count; i++) {
			JSONObject bank = bankInfo.getJSONObject(i);
			bankName[i] = bank.getString("bankName");
			JSONArray fundList = bank.getJSONArray("fundList");
			dataList[i] = new ArrayList<AssetsData>();
			for (int j = 0; j < fundList.length(); j++) {
				JSONObject asset = fundList.getJSONObject(j);
				AssetsData data = new AssetsData(asset);
				// 下一页按 “银行名|卡号” 显示并按行号取图标
				data.setBankCardNo(bank.getString("bankCardNo"));
				data.setBankCode(bank.optString("bankCode"));
				dataList[i].add(data);
				// 指定了基金：第一条持仓决定能否直接进入卖出页
				if (mFund != null && message != null && next == null
						&& asset.getString("fundCode").equals(mFund.getmFundCode())) {
					// Matching continues until a sellable holding is found. A match with method
					// other than "true" only sets the "not sellable" message, so a later card
					// holding the same fund with method "true" still opens the sell page and
					// clears the message.
					if (asset.getString("method").equals("true")) {
						next = new Intent(this, FundRedemptionNextActivity.class);
						next.putExtra("bankName", bankName[i]);
						// The next page gets both the holding and the name of the card's bank.
						next.putExtra("assetsData", data);
						message = null;
					} else {
						message = "该支基金不可卖出";
					}
				}
			}
		}
		mBankName = bankName;
		mDataList = dataList;
		mRefreshHandler.sendEmptyMessage(0);
		// Cleared so later onResume reloads only refresh the list and never reopen the sell page.
		mFund = null;
		if (next != null) {
			startActivity(next);
			// Pushed after starting the sell page so that back from it returns here.
			setGoBack();
		} else if (message != null) {
			Toaster.showDialog(this, message);
		}
	}

	@Override
	public void exception(Exception e, HttpHandler handler) {
		failProgress("网络连接失败，请重试。");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		// The class name is the key the shared GoBack stack uses to come back to this page.
		gobackBundle.putString("back2", getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}
}
