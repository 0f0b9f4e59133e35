/*
 * Shows the outgoing side of a confirmed fund conversion as label/value rows, with the same
 * request and redraw flow as the incoming screen. sendConfirm runs on each onResume. httpCompleted
 * then fills valueList by keyList position and posts to reflashHandler, so setDatas runs on the
 * main thread.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转换确认转出详情
 * 
 */
public class DetailConfirmFundConversionOutActivity extends DetailTradeQueryBaseActivity {

	private String[] keyList = { "确认时间", "业务类型", "转出基金代码", "转出基金简称", "转出基金收费模式", "关联账户", "确认金额", "确认净值", "确认份额", "确认状态" };

	/**
	 * Ten slots, one per label; index 5 is the combined account text and index 6 the amount.
	 */
	private String[] valueList = new String[keyList.length];

	private Handler reflashHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setDatas(keyList, valueList);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setDatas(keyList, valueList);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendConfirm();
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) {
		super.httpCompleted(resp);
		// With a null response nothing is parsed, but the redraw at the end still shows the
		// current values.
		if (resp != null) {
			SpecialResponse response = (SpecialResponse) resp;
			String content = response.content;
			Logger.i("content", content);
			try {
				JSONObject obj = new JSONObject(content);
				if (CheckTimeOver.check(this, obj)) {
					return;
				}
				if (obj.getString("succeed").equals("true")) {
					JSONObject result = obj.getJSONObject("result");
					// These reads come before any assignment, so a missing bankName or bankCardNo
					// leaves every slot unchanged.
					String bankName = result.getString("bankName");
					String bankCardNo = result.getString("bankCardNo");

					valueList[0] = result.getString("transactionCfmDate");
					valueList[1] = result.getString("businType");
					valueList[2] = result.getString("fundCode");
					valueList[3] = result.getString("fundName");
					valueList[4] = result.getString("chargeType");
					// Combines the two reads, e.g. "BankA" and "1234" become "BankA[1234]".
					valueList[5] = bankName + "[" + bankCardNo + "]";
					valueList[6] = result.getString("cfmAmount");
					valueList[7] = result.getString("nav") + "元";
					valueList[8] = result.getString("cfmVol") + "份";
					valueList[9] = result.getString("cfmState");
				} else {
					Toaster.showDialog(this, obj.getString("desc"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		reflashHandler.sendEmptyMessage(0);
	}
}
