/*
 * Shared card-linking logic for opening an account and adding a card. Subclasses send their own
 * check request and receive its reply through onCheckReply. On success they call onCardChecked,
 * which either opens the bank's web page, or requests a binding code (msg 20088) and then opens
 * VerifySmsStep2, or calls the subclass's startVerify. Every forward navigation first pushes this
 * page onto the GoBack stack so that back returns here.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.fundtrade.util.BankCardHelper;
import com.elveza.android.fund.activity.fundtrade.util.OpenAccountBankInfo;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.MD5;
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
 * 关联银行卡（开户、添加银行卡）的共用部分：验卡方式显示，验卡通过后按验卡方式进入银行页面、农行短信验证或验证页
 */
public abstract class RelevanceBankCardBaseActivity extends HttpListenerActivity implements GoBackable,
		View.OnClickListener {

	/**
	 * Id of the binding-code request; httpCompleted uses it to tell this class's reply from the
	 * subclass's.
	 */
	private static final int MSG_BIND_CODE = 20088;

	protected TextView tvBank, tvChannel;

	protected OpenAccountBankInfo openAccountBankInfo;
	protected String contextID;
	protected String cardNo;
	protected String phoneNumber;

	/** 是否为添加银行卡（否则为开户） */
	protected abstract boolean isAddCard();

	/** 验卡请求的回复（农行验证码的回复之外） */
	protected abstract void onCheckReply(int msgId, JSONObject obj) throws Exception;

	/** 进入验证页 */
	protected abstract void startVerify();

	/**
	 * 银行名与验卡方式（多渠道时显示）
	 */
	protected void updateBankView() {
		// openAccountBankInfo must already be set, for example from the intent, before this runs.
		tvBank.setText(openAccountBankInfo.getBankName());
		if (openAccountBankInfo.hasMultiplePayChannels()) {
			tvChannel.setVisibility(View.VISIBLE);
			tvChannel.setText("验卡方式：" + openAccountBankInfo.getSelectedPayChannel().getPayChannelName());
		} else {
			tvChannel.setVisibility(View.GONE);
		}
	}

	/**
	 * 验卡通过：content 不空时进银行页面，农行汇付先请求验证码，其余进验证页
	 */
	protected void onCardChecked(String content) {
		// Non-empty content means the bank checks the card on its own page; empty content falls
		// through to the pay channel check.
		if (content.length() > 0) {
			// 银行页面验卡（如建行）
			closeProgressDialog();
			setGoBack();
			startActivity(new Intent(this, OpenAccountBankCardAddJHWebActivity.class)
					.putExtra(BankCardHelper.ISADDCARD, isAddCard()).putExtra("contextID", contextID)
					.putExtra("Content", content).putExtra("bankcode", openAccountBankInfo.getBankCode())
					.putExtra("BankCardNo", cardNo).putExtra("OpenAccountBankInfo", openAccountBankInfo));
		} else if (openAccountBankInfo.getSelectedPayChannel().isPayChannel_NHHUIFU()) {
			// The progress dialog stays open across this extra request and closes in
			// httpCompleted.
			sendBindCodeRequest();
		} else {
			closeProgressDialog();
			startVerify();
		}
	}

	/**
	 * 农行汇付：请求农行发送绑卡验证码
	 */
	private void sendBindCodeRequest() {
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "sendverifycodeforbindbankcard");
		// Only contextID is signed, because it is the only field sent.
		params.put("p2", MD5.toMD5(contextID));
		params.put("ContextID", contextID);
		request.postParams = PostPamams.getParams(params);
		request.msg_id = MSG_BIND_CODE;
		addRequest(request);
	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {
		if (!(resp instanceof SpecialResponse)) {
			return;
		}
		SpecialResponse response = (SpecialResponse) resp;
		// Parsed before the id check, so an unparsable reply throws for either request.
		JSONObject obj = new JSONObject(response.content);
		if (response.msg_id != MSG_BIND_CODE) {
			onCheckReply(response.msg_id, obj);
			return;
		}
		// Closed before branching, so both the success and the error path leave no dialog open.
		closeProgressDialog();
		if (obj.getBoolean("succeed")) {
			JSONObject result = obj.getJSONObject("result");
			setGoBack();
			startActivity(new Intent(this, VerifySmsStep2.class).putExtra("nonghang_comfirm", true)
					.putExtra("add_card_nohang_comfirm", isAddCard())
					.putExtra("nong_hang_code", result.getString("RemainSeconds")).putExtra("contextID", contextID)
					.putExtra("phone_number", result.optString("MobilePhone", phoneNumber))
					.putExtra("BankCardNo", cardNo).putExtra("OpenAccountBankInfo", openAccountBankInfo));
		} else {
			Toaster.showDialog(this, obj.optString("desc"));
		}
	}

	@Override
	public void exception(Exception e, HttpHandler handler) {
		// Closes the dialog before the default handling, so no dialog is left open on a network
		// failure.
		closeProgressDialog();
		super.exception(e, handler);
	}

	/**
	 * URL 编码后整体转大写（与服务器签名一致）
	 */
	protected String urlEncode(String value) {
		String s = "";
		try {
			// Uppercasing covers the whole encoded string, letters of the value included: "a b"
			// becomes "A+B". An encoding failure returns an empty string.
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
		// The class name is the key GoBack uses to return to this page.
		bundle.putString("back2", getClass().getName());
		FundApp.GoBack.push(bundle);
	}
}
