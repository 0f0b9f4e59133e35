/*
 * Collects a card number, an optional branch and a reserved phone number for adding a bank card,
 * submits the certificate request, and passes the reply content to onCardChecked. Shared state
 * lives in inherited fields (openAccountBankInfo, cardNo, phoneNumber, contextID) and in
 * branchInfo. The bank and branch pickers report back through onActivityResult with result code 1.
 * The verify page started by startVerify either leads to the success dialog or to addFailed.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.ui.OpenAccountStepHint;
import com.elveza.android.fund.activity.fundtrade.util.BankBranchInfo;
import com.elveza.android.fund.activity.fundtrade.util.BankCardHelper;
import com.elveza.android.fund.activity.fundtrade.util.BankInfo;
import com.elveza.android.fund.activity.fundtrade.util.OpenAccountBankInfo;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.req.ReqConst;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.BankList;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.network.http.SpecialRequest;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 添加银行卡第二步：关联银行卡（卡号、开户支行、预留手机号），提交后按验卡方式进入短信验证或银行页面
 */
public class AddCardRelevanceBankCardActivity extends RelevanceBankCardBaseActivity {

	/**
	 * Request codes for the three child pages; onActivityResult dispatches on them.
	 */
	private static final int REQUEST_RECHOOSE_BANK = 1;
	private static final int REQUEST_BRANCH = 2;
	private static final int REQUEST_VERIFY = 3;
	/**
	 * Shown when the server gives no error text, and always shown after a channel switch.
	 */
	private static final String ADD_FAIL = "添加卡失败，请重试";

	private GTitleBar mTitleBar;
	private OpenAccountStepHint mStepHint;
	private TextView tvBranch;
	private ImageView ivBankIcon;
	private EditText etCardNo, etPhone;

	/**
	 * A null value means no branch has been chosen yet: the label then asks for one and both
	 * requests send an empty branch code. It is reset whenever the bank changes.
	 */
	private BankBranchInfo branchInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_card_relevance_bankcard_layout);
		// This must run before onResume, which reads openAccountBankInfo for the logo and the
		// channel view.
		getIntentData();
		initView();
	}

	@Override
	protected void getIntentData() {
		openAccountBankInfo = (OpenAccountBankInfo) getIntent().getSerializableExtra("OpenAccountBankInfo");
	}

	@Override
	protected void initView() {
		mTitleBar = (GTitleBar) findViewById(R.id.gt_title);
		TitleFactory.setTitlebar(this, mTitleBar, 10, "添加银行卡");
		mStepHint = (OpenAccountStepHint) findViewById(R.id.openaccount);
		mStepHint.setType(OpenAccountStepHint.Type.addBankCard);
		mStepHint.setCurrentStep(OpenAccountStepHint.Step.step2);
		tvBank = (TextView) findViewById(R.id.bank_select_btn);
		ivBankIcon = (ImageView) findViewById(R.id.bank_icon_imageview);
		tvChannel = (TextView) findViewById(R.id.change_channel);
		tvBranch = (TextView) findViewById(R.id.tv_choosebranchbank);
		etCardNo = (EditText) findViewById(R.id.bank_edit);
		etPhone = (EditText) findViewById(R.id.et_phone_num);
		etPhone.setText(FundApp.mUser.getMobilePhone());
		tvBank.setOnClickListener(this);
		tvChannel.setOnClickListener(this);
		findViewById(R.id.bank_location_layout).setOnClickListener(this);
		findViewById(R.id.add_card_open_accout_bank).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
		// 后续页面可能切换了支付渠道（渠道序号为全局共享）
		updateBankView();
		// Refreshed on every resume, so a bank picked in BankCardListActivity shows its logo after
		// onActivityResult has replaced openAccountBankInfo.
		ivBankIcon.setImageResource(BankList.getBankLogoiconID(openAccountBankInfo.getBankCode()));
		tvBranch.setText(branchInfo == null ? "请选择开户支行" : branchInfo.getBranchName());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bank_select_btn) {
			setGoBack();
			// The picked bank comes back under REQUEST_RECHOOSE_BANK with result code 1.
			startActivityForResult(new Intent(this, BankCardListActivity.class).putExtra("rechoose", true)
					.putExtra(BankCardHelper.OPTYPE, BankCardHelper.OPTYPE_ADDCARD), REQUEST_RECHOOSE_BANK);
		} else if (id == R.id.change_channel) {
			setGoBack();
			// No result is awaited here; onResume re-reads the channel.
			startActivity(new Intent(this, AddAccountSelectPayChannelActivity.class).putExtra("OpenAccountBankInfo",
					openAccountBankInfo));
		} else if (id == R.id.bank_location_layout) {
			// An empty card number stops here with a prompt. Otherwise the current branchInfo,
			// which may be null, is passed to the branch page.
			cardNo = etCardNo.getText().toString().trim();
			if (cardNo.length() == 0) {
				Toaster.showDialog(this, "请先输入银行卡号");
				return;
			}
			setGoBack();
			BankInfo bankInfo = new BankInfo(null, openAccountBankInfo.getBankCode(), openAccountBankInfo.getBankName(), cardNo);
			startActivityForResult(new Intent(this, BankCardValidateActivity.class).putExtra("isaddcard", true)
					.putExtra(BankInfo.CLASSNAME, bankInfo).putExtra("BankBranchInfo", branchInfo), REQUEST_BRANCH);
		} else if (id == R.id.add_card_open_accout_bank) {
			goNextStep();
		}
	}

	private void goNextStep() {
		cardNo = etCardNo.getText().toString().trim();
		phoneNumber = etPhone.getText().toString().trim();
		// The checks run in order and only the first failure is shown. The phone check looks at
		// length only, so a ten-character entry is rejected.
		if (cardNo.length() == 0) {
			Toaster.showDialog(this, "请输入银行卡号");
		} else if (phoneNumber.length() != 11) {
			Toaster.showDialog(this, "请正确填写银行预留手机号");
		} else {
			sendCertificateCardRequest();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The pickers report success with result code 1 rather than RESULT_OK, and a cancelled
		// pick keeps the previous choice. A new bank clears branchInfo.
		if (requestCode == REQUEST_RECHOOSE_BANK && resultCode == 1 && data != null) {
			openAccountBankInfo = (OpenAccountBankInfo) data.getSerializableExtra("OpenAccountBankInfo");
			branchInfo = null;
		} else if (requestCode == REQUEST_BRANCH && resultCode == 1 && data != null) {
			branchInfo = (BankBranchInfo) data.getSerializableExtra("BankBranchInfo");
		} else if (requestCode == REQUEST_VERIFY) {
			// Only after the dialog is confirmed is the card number stored in BankCardHelper and
			// the stack unwound to BankCardManagementActivity.
			if (resultCode == RESULT_OK) {
				fundDialogUtil.createTipDialog(null, "银行卡添加成功", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BankCardHelper.ADDCARDBACARdNUMBER = cardNo;
						FundApp.GoBack.goBack(AddCardRelevanceBankCardActivity.this, BankCardManagementActivity.class);
					}
				}).show();
			} else if (resultCode == OpenAccountRelevanceBankCardVerifyActivity.RESP_FAIL_NHZL_PFTL) {
				addFailed(data == null ? null : data.getStringExtra("result"));
			}
		}
	}

	/**
	 * 验证失败：多渠道时切换到下一渠道后重试
	 */
	private void addFailed(String content) {
		// content may be null or not JSON. The exception is swallowed and desc stays null, which
		// falls back to ADD_FAIL.
		String desc = null;
		try {
			desc = new JSONObject(content).optString("FirstError");
		} catch (Exception e) {
		}
		// With several channels the selection moves on and the server text is replaced by
		// ADD_FAIL. With a single channel, a non-empty FirstError text is shown.
		if (openAccountBankInfo.hasMultiplePayChannels()) {
			openAccountBankInfo.changeSelectedPayChannel();
			desc = ADD_FAIL;
		}
		Toaster.showDialog(this, desc == null || desc.length() == 0 ? ADD_FAIL : desc);
	}

	/**
	 * 验证银行卡并请求银行发送验证码
	 */
	private void sendCertificateCardRequest() {
		// onCheckReply closes this only on a failed reply; on success it hands off to
		// onCardChecked with the dialog still showing.
		showProgressDialog("提交中...");
		SpecialRequest request = new SpecialRequest(UrlParser.URL_CertificateCardForMobileAdd);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("mobileKey", Functions.getDeviceId(this));
		params.put("cToken", FundApp.mUser.getcToken());
		params.put("uToken", FundApp.mUser.getuToken());
		params.put("BankCardNo", cardNo);
		params.put("BankCode", openAccountBankInfo.getBankCode());
		// Only the bank name goes through urlEncode; the other values are sent as they are.
		params.put("BankName", urlEncode(openAccountBankInfo.getBankName()));
		params.put("BranchBankNo", branchInfo == null ? "" : branchInfo.getBranchCode());
		params.put("CustomerNo", FundApp.mUser.getUID());
		params.put("MobilePhone", phoneNumber);
		// This reflects any switch made by addFailed or the channel page, so a retry after a
		// failure goes out on the newly selected channel.
		params.put("PayChannelNo", openAccountBankInfo.getSelectedPayChannel().getPayChannel());
		request.postParams = PostPamams.getParams(params);
		request.msg_id = ReqConst.CERTIFICATE_CARDFORMOBILE_ADD;
		addRequest(request);
	}

	@Override
	protected boolean isAddCard() {
		return true;
	}

	@Override
	protected void onCheckReply(int msgId, JSONObject obj) throws Exception {
		if (msgId != ReqConst.CERTIFICATE_CARDFORMOBILE_ADD) {
			return;
		}
		// getBoolean throws if Success is missing, and the exception goes to the caller.
		if (!obj.getBoolean("Success")) {
			closeProgressDialog();
			Toaster.showDialog(this, obj.optString("FirstError"));
			return;
		}
		// A missing Data object gives an empty contextID and empty content rather than a failure.
		JSONObject data = obj.optJSONObject("Data");
		contextID = data == null ? "" : data.optString("ContextID");
		onCardChecked(data == null ? "" : data.optString("Content"));
	}

	@Override
	protected void startVerify() {
		// The result comes back under REQUEST_VERIFY. The branch code is empty when no branch was
		// chosen.
		startActivityForResult(new Intent(this, OpenAccountRelevanceBankCardVerifyActivity.class)
				.putExtra("from", "add").putExtra("contextID", contextID).putExtra("phone_number", phoneNumber)
				.putExtra("OpenAccountBankInfo", openAccountBankInfo)
				.putExtra("certNo", FundApp.mUser.getCertificateNo()).putExtra("bankCardNo", cardNo)
				.putExtra("branchNo", branchInfo == null ? "" : branchInfo.getBranchCode()), REQUEST_VERIFY);
	}
}
