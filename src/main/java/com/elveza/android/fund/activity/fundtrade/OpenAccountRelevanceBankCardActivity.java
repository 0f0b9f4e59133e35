/*
 * Step two of opening an account: linking a bank card. The page shows the real name from the
 * intent, takes the ID number and card number, and posts a signed regcheck request. The base class
 * routes that reply to onCheckReply, which on success passes the result's Content to onCardChecked
 * to choose between the bank web page, the bank's binding-code path and startVerify. The user can
 * rechoose the bank, returned through onActivityResult, or switch the pay channel, and onResume
 * redraws bank and channel each time.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.ui.OpenAccountStepHint;
import com.elveza.android.fund.activity.fundtrade.util.OpenAccountBankInfo;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.network.http.SpecialRequest;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 开户第二步：关联银行卡（填写身份证号、银行卡号，提交后按验卡方式进入短信验证或银行页面）
 */
public class OpenAccountRelevanceBankCardActivity extends RelevanceBankCardBaseActivity implements HandlerInterface {

	/**
	 * 开户完成页打开时发来 6603，本页关闭等待框；返回本页时 onResume 刷新验卡方式（后续页面可能已切换支付渠道）
	 */
	public static Handler FUND_OPEN_ACOUNT_RELEVACE_BANK_CARD_HANDLER;
	/**
	 * Code sent by the account-completed page; obtainMsg reacts to no other code.
	 */
	private static final int MSG_COMPLETE_OPENED = 6603;
	/**
	 * Request code for the bank list; onActivityResult accepts only result code 1 with data for
	 * it.
	 */
	private static final int REQUEST_RECHOOSE_BANK = 1;

	private GTitleBar mTitleBar;
	private OpenAccountStepHint mStepHint;
	private TextView tvName;
	private EditText etCertNo, etCardNo;

	private MyHandlerManager.MyHandler mHandler;
	private String realName;
	private String certNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relevance_bankcard_layout);
		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
		// Published statically so other pages can reach this instance's handler; a newer instance
		// replaces it.
		FUND_OPEN_ACOUNT_RELEVACE_BANK_CARD_HANDLER = mHandler;
		getIntentData();
		initView();
	}

	@Override
	protected void getIntentData() {
		openAccountBankInfo = (OpenAccountBankInfo) getIntent().getSerializableExtra("OpenAccountBankInfo");
		contextID = getIntent().getStringExtra("contextID");
		realName = getIntent().getStringExtra("real_name");
		phoneNumber = getIntent().getStringExtra("phone_number");
	}

	@Override
	protected void initView() {
		mTitleBar = (GTitleBar) findViewById(R.id.gt_title);
		TitleFactory.setTitlebar(this, mTitleBar, 10, "开户");
		mStepHint = (OpenAccountStepHint) findViewById(R.id.openaccount);
		mStepHint.setCurrentStep(OpenAccountStepHint.Step.step2);
		tvBank = (TextView) findViewById(R.id.up_bank);
		tvChannel = (TextView) findViewById(R.id.change_channel);
		tvName = (TextView) findViewById(R.id.username_edit);
		etCertNo = (EditText) findViewById(R.id.id_edit);
		etCardNo = (EditText) findViewById(R.id.bank_edit);
		tvName.setText(realName);
		tvBank.setOnClickListener(this);
		tvChannel.setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawn on every return, because the bank or pay channel may have changed on the pages
		// opened from here.
		updateBankView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.up_bank) {
			// 重新选择开户银行
			setGoBack();
			startActivityForResult(new Intent(this, OpenAccountBankCardListActivity.class).putExtra("rechoose", true)
					.putExtra("contextID", contextID).putExtra("real_name", realName)
					.putExtra("phone_number", phoneNumber), REQUEST_RECHOOSE_BANK);
		} else if (id == R.id.change_channel) {
			setGoBack();
			startActivity(new Intent(this, OpenAccountSelectPayChannelActivity.class)
					.putExtra("OpenAccountBankInfo", openAccountBankInfo).putExtra("contextID", contextID)
					.putExtra("real_name", realName).putExtra("phone_number", phoneNumber));
		} else if (id == R.id.btn_next) {
			goNextStep();
		}
	}

	private void goNextStep() {
		certNo = etCertNo.getText().toString().trim();
		cardNo = etCardNo.getText().toString().trim();
		// Only the length is checked: 15 or 18 characters pass, while 17 characters fail.
		if (certNo.length() != 15 && certNo.length() != 18) {
			Toaster.showDialog(this, "请正确填写身份证号码");
		} else if (cardNo.length() == 0) {
			Toaster.showDialog(this, "请输入银行卡号");
		} else {
			sendRegCheckRequest();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, such as a cancelled pick, keeps the current bank.
		if (requestCode == REQUEST_RECHOOSE_BANK && resultCode == 1 && data != null) {
			openAccountBankInfo = (OpenAccountBankInfo) data.getSerializableExtra("OpenAccountBankInfo");
		}
	}

	/**
	 * 登记开户信息并请求银行发送验证码
	 */
	private void sendRegCheckRequest() {
		// The dialog stays open while the reply is handled. It closes on failure, on the paths
		// that need no further request, on a network exception, or when MSG_COMPLETE_OPENED
		// arrives.
		showProgressDialog("提交中...");
		// Bank name and user name are URL-encoded and uppercased once, and that same form is both
		// hashed into p2 and sent.
		String bankNameEncode = urlEncode(openAccountBankInfo.getBankName());
		String userNameEncode = urlEncode(realName);
		String payChannel = openAccountBankInfo.getSelectedPayChannel().getPayChannel();
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "regcheck");
		params.put("p1", "");
		// p2 hashes these eight values in this order, joined by "|", so the hash must stay in step
		// with the plain fields below.
		params.put("p2", MD5.toMD5(contextID + "|" + openAccountBankInfo.getBankCode() + "|" + payChannel + "|"
				+ bankNameEncode + "|" + certNo + "|" + cardNo + "|" + userNameEncode + "|" + phoneNumber));
		params.put("ContextID", contextID);
		params.put("BankCode", openAccountBankInfo.getBankCode());
		params.put("PayChannelNo", payChannel);
		params.put("BankName", bankNameEncode);
		params.put("CertificateNo", certNo);
		params.put("BankCardNo", cardNo);
		params.put("UserName", userNameEncode);
		params.put("MobilePhone", phoneNumber);
		request.postParams = PostPamams.getParams(params);
		// Tags the reply for onCheckReply, which handles only this id; the base class's
		// binding-code reply uses 20088.
		request.msg_id = 20000;
		addRequest(request);
	}

	@Override
	protected boolean isAddCard() {
		return false;
	}

	@Override
	protected void onCheckReply(int msgId, JSONObject obj) throws Exception {
		// Replies with other ids are ignored here.
		if (msgId != 20000) {
			return;
		}
		if (!obj.getBoolean("succeed")) {
			closeProgressDialog();
			Toaster.showDialog(this, obj.optString("desc"));
			return;
		}
		JSONObject result = obj.optJSONObject("result");
		// A missing result gives empty content, which skips the bank web page path in
		// onCardChecked.
		onCardChecked(result == null ? "" : result.optString("Content"));
	}

	@Override
	protected void startVerify() {
		setGoBack();
		// Passes the ID and card numbers on to the verify page, marked as coming from account
		// opening.
		startActivity(new Intent(this, OpenAccountRelevanceBankCardVerifyActivity.class).putExtra("from", "open")
				.putExtra("contextID", contextID).putExtra("phone_number", phoneNumber)
				.putExtra("OpenAccountBankInfo", openAccountBankInfo).putExtra("real_name", realName)
				.putExtra("certNo", certNo).putExtra("bankCardNo", cardNo));
	}

	@Override
	public void obtainMsg(Message msg) {
		if (msg.what == MSG_COMPLETE_OPENED) {
			closeProgressDialog();
		}
	}
}
