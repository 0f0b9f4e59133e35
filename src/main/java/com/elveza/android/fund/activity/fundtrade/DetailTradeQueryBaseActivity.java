/*
 * Base for trade-query detail screens. It sets up the title bar and key/value table, reads
 * serialNo, pageName and titleName from the intent, and posts a signed querydetail request for
 * that serial number. Subclasses call sendRequest or sendConfirm, usually from onResume. They
 * parse the reply in their own httpCompleted after calling super to close the progress dialog, and
 * push rows through setDatas. Nothing is sent unless the user is logged in.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.fundtrade.ui.MyTableLayout;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;

import java.util.Hashtable;

/**
 * 交易查询详情的基类：标题栏 + 键值表格，按申请单号请求申请详情或确认详情
 */
public abstract class DetailTradeQueryBaseActivity extends RequestBaseActivity {

	/**
	 * 列表行点击后置为 false，防止重复打开详情页；详情页创建后恢复
	 */
	public static boolean canClick = true;

	/** 申请详情 / 确认详情 */
	private static final String QTYPE_REQUEST = "0";
	private static final String QTYPE_CONFIRM = "1";

	protected String serialNo;
	protected String pageName;
	protected String titleName;

	private GTitleBar mTitleBar;
	private MyTableLayout mTableLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_fund_conversion);
		getIntentData();
		initView();
		// Reset here so the list that set canClick to false can open a detail page again once this
		// one exists.
		canClick = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
	}

	@Override
	protected void getIntentData() {
		serialNo = getIntent().getStringExtra("serialNo");
		pageName = getIntent().getStringExtra("pageName");
		titleName = getIntent().getStringExtra("titleName");
	}

	@Override
	protected void setIntentData() {
	}

	@Override
	protected void initView() {
		mTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
		// Falls back to the generic title when the caller passed no titleName.
		TitleFactory.setTitlebar(this, mTitleBar, 10, titleName == null ? "交易查询详情" : titleName);
		mTableLayout = (MyTableLayout) findViewById(R.id.tablelayout_detail);
	}

	/**
	 * 刷新表格，keys 与 values 按下标一一对应
	 */
	protected void setDatas(String[] keys, String[] values) {
		// Needs initView to have run, because mTableLayout is only assigned there; subclasses call
		// this after super.onCreate.
		mTableLayout.setDatas(keys, values);
	}

	/**
	 * 请求申请详情
	 */
	protected void sendRequest() {
		sendDetail(QTYPE_REQUEST, (short) 10038);
	}

	/**
	 * 请求确认详情
	 */
	protected void sendConfirm() {
		sendDetail(QTYPE_CONFIRM, (short) 10039);
	}

	/**
	 * Builds the querydetail POST. p1 hashes the user key, the current fund time and uid, and p2
	 * hashes uid, qtype and serialNo joined by "|", so p2 must match the plain uid, qtype and sno
	 * sent alongside. msgId tags the reply: 10038 for request detail, 10039 for confirm detail.
	 */
	private void sendDetail(String qtype, short msgId) {
		// Without a login no request goes out and no progress dialog opens, so httpCompleted is
		// not reached and the table stays as drawn in onCreate.
		if (!LoginActivity.bHasLogined) {
			return;
		}
		String uid = FundApp.mUser.getUID();
		String time = TimeManager.getTimeForFund();
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "querydetail");
		params.put("p0", FundApp.mUser.getID());
		params.put("p1", MD5.toMD5(FundApp.mUser.getKey() + "|" + time + "|" + uid));
		params.put("p2", MD5.toMD5(uid + "|" + qtype + "|" + serialNo));
		params.put("uid", uid);
		params.put("qtype", qtype);
		params.put("sno", serialNo);
		request.postParams = PostPamams.getParams(params);
		request.msg_id = msgId;
		mHttpHandler.sendRequest(request);
		// The progress dialog starts only after the request is queued; httpCompleted or exception
		// ends it.
		startProgress();
	}

	/**
	 * 子类先调用本方法再解析返回内容
	 */
	@Override
	protected void httpCompleted(ResponseInterface resp) {
		// Only closes the progress dialog; the subclass overrides call this first and then parse.
		closeProgress();
	}

	@Override
	public void exception(Exception e, HttpHandler handler) {
		failProgress("网络连接失败，请重试。");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through the shared GoBack stack instead of a plain finish.
			FundApp.GoBack.goBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
