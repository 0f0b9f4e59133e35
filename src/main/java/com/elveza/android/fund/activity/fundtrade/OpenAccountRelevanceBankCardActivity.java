package com.elveza.android.fund.activity.fundtrade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.ui.OpenAccountStepHint;
import com.elveza.android.fund.activity.fundtrade.util.OpenAccountBankInfo;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 开户第二步：关联银行卡（填写身份证号、银行卡号，提交后按验卡方式进入短信验证或银行页面）
 */
public class OpenAccountRelevanceBankCardActivity extends HttpListenerActivity implements GoBackable, View.OnClickListener,
		HandlerInterface {

	/**
	 * 开户完成页打开时发来 6603，本页关闭等待框；返回本页时 onResume 刷新验卡方式（后续页面可能已切换支付渠道）
	 */
	public static Handler FUND_OPEN_ACOUNT_RELEVACE_BANK_CARD_HANDLER;
	private static final int MSG_COMPLETE_OPENED = 6603;
	private static final int REQUEST_RECHOOSE_BANK = 1;

	private GTitleBar mTitleBar;
	private OpenAccountStepHint mStepHint;
	private TextView tvBank, tvChannel, tvName;
	private EditText etCertNo, etCardNo;

	private MyHandlerManager.MyHandler mHandler;
	private OpenAccountBankInfo openAccountBankInfo;
	private String contextID;
	private String realName;
	private String phoneNumber;
	private String certNo;
	private String cardNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relevance_bankcard_layout);
		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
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

	private void updateBankView() {
		tvBank.setText(openAccountBankInfo.getBankName());
		if (openAccountBankInfo.hasMultiplePayChannels()) {
			tvChannel.setVisibility(View.VISIBLE);
			tvChannel.setText("验卡方式：" + openAccountBankInfo.getSelectedPayChannel().getPayChannelName());
		} else {
			tvChannel.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		if (requestCode == REQUEST_RECHOOSE_BANK && resultCode == 1 && data != null) {
			openAccountBankInfo = (OpenAccountBankInfo) data.getSerializableExtra("OpenAccountBankInfo");
		}
	}

	/**
	 * 登记开户信息并请求银行发送验证码
	 */
	private void sendRegCheckRequest() {
		showProgressDialog("提交中...");
		String bankNameEncode = devort(openAccountBankInfo.getBankName());
		String userNameEncode = devort(realName);
		String payChannel = openAccountBankInfo.getSelectedPayChannel().getPayChannel();
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "regcheck");
		params.put("p1", "");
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
		request.msg_id = 20000;
		addRequest(request);
	}

	/**
	 * 农行汇付：请求农行发送绑卡验证码
	 */
	private void sendBindCodeRequest() {
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "sendverifycodeforbindbankcard");
		params.put("p2", MD5.toMD5(contextID));
		params.put("ContextID", contextID);
		request.postParams = PostPamams.getParams(params);
		request.msg_id = 20088;
		addRequest(request);
	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {
		if (!(resp instanceof SpecialResponse)) {
			return;
		}
		SpecialResponse response = (SpecialResponse) resp;
		JSONObject obj = new JSONObject(response.content);
		switch (response.msg_id) {
		case 20000: {
			if (!obj.getBoolean("succeed")) {
				closeProgressDialog();
				Toaster.showDialog(this, obj.optString("desc"));
				break;
			}
			JSONObject result = obj.optJSONObject("result");
			String content = result == null ? "" : result.optString("Content");
			if (content.length() > 0) {
				// 银行页面验卡（如建行）
				closeProgressDialog();
				setGoBack();
				startActivity(new Intent(this, OpenAccountBankCardAddJHWebActivity.class).putExtra("contextID", contextID)
						.putExtra("Content", content).putExtra("bankcode", openAccountBankInfo.getBankCode())
						.putExtra("BankCardNo", cardNo).putExtra("OpenAccountBankInfo", openAccountBankInfo));
			} else if (openAccountBankInfo.getSelectedPayChannel().isPayChannel_NHHUIFU()) {
				sendBindCodeRequest();
			} else {
				closeProgressDialog();
				setGoBack();
				startActivity(new Intent(this, OpenAccountRelevanceBankCardVerifyActivity.class).putExtra("from", "open")
						.putExtra("contextID", contextID).putExtra("phone_number", phoneNumber)
						.putExtra("OpenAccountBankInfo", openAccountBankInfo).putExtra("real_name", realName)
						.putExtra("certNo", certNo).putExtra("bankCardNo", cardNo));
			}
			break;
		}
		case 20088: {
			closeProgressDialog();
			if (obj.getBoolean("succeed")) {
				JSONObject result = obj.getJSONObject("result");
				setGoBack();
				startActivity(new Intent(this, VerifySmsStep2.class).putExtra("nonghang_comfirm", true)
						.putExtra("nong_hang_code", result.getString("RemainSeconds")).putExtra("contextID", contextID)
						.putExtra("phone_number", result.optString("MobilePhone", phoneNumber))
						.putExtra("BankCardNo", cardNo).putExtra("OpenAccountBankInfo", openAccountBankInfo));
			} else {
				Toaster.showDialog(this, obj.optString("desc"));
			}
			break;
		}
		}
	}

	@Override
	public void exception(Exception e, HttpHandler handler) {
		closeProgressDialog();
		super.exception(e, handler);
	}

	@Override
	public void obtainMsg(Message msg) {
		if (msg.what == MSG_COMPLETE_OPENED) {
			closeProgressDialog();
		}
	}

	/**
	 * URL 编码后整体转大写（与服务器签名一致）
	 */
	private String devort(String value) {
		String s = "";
		try {
			s = URLEncoder.encode(value, "UTF-8").toUpperCase();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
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
		Bundle bundle = new Bundle();
		bundle.putString("back2", getClass().getName());
		FundApp.GoBack.push(bundle);
	}
}
