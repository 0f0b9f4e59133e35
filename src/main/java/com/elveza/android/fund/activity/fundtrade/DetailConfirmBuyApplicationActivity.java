/*
 * Shows the details of one confirmed purchase as label/value rows. It follows the same flow as the
 * other detail screens here, but fetches through the inherited sendConfirm on every onResume.
 * httpCompleted parses the response content and fills valueList in keyList order from the result
 * object. It then posts to reflashHandler so setDatas redraws the rows.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申购确认详情
 * 
 */
public class DetailConfirmBuyApplicationActivity extends DetailTradeQueryBaseActivity {

	private String[] keyList = { "确认日期", "业务类型", "基金代码", "基金简称", "收费模式", "支付方式", "确认金额", "手续费", "确认净值", "确认份额", "确认状态" };

	/**
	 * Starts as eleven nulls, so the first setDatas in onCreate shows labels but no values.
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
		if (resp != null) {
			SpecialResponse response = (SpecialResponse) resp;
			String content = response.content;
			Logger.i("content", content);
			try {
				JSONObject obj = new JSONObject(content);
				if (CheckTimeOver.check(this, obj)) {
					return;
				}
				// Any succeed value other than the exact string "true" shows desc in a dialog and
				// keeps the previous values.
				if (obj.getString("succeed").equals("true")) {
					JSONObject result = obj.getJSONObject("result");
					// These two reads are not displayed, but getString throws JSONException when
					// either key is absent, which skips every assignment below.
					@SuppressWarnings("unused")
					String bankName = result.getString("bankName");
					@SuppressWarnings("unused")
					String bankCardNo = result.getString("bankCardNo");
					valueList[0] = Functions.filterNull(result.getString("transactionCfmDate"));
					valueList[1] = Functions.filterNull(result.getString("businType"));
					valueList[2] = Functions.filterNull(result.getString("fundCode"));
					valueList[3] = Functions.filterNull(result.getString("fundName"));
					valueList[4] = Functions.filterNull(result.getString("chargeType"));
					valueList[5] = Functions.filterNull(result.getString("ReletiveBank"));
					// Units are appended after Functions.filterNull, so the suffix follows
					// whatever that call returns.
					valueList[6] = Functions.filterNull(result.getString("cfmAmount")) + "元";
					valueList[7] = Functions.filterNull(result.getString("charge")) + "元";
					valueList[8] = Functions.filterNull(result.getString("nav")) + "元";
					valueList[9] = Functions.filterNull(result.getString("cfmVol")) + "份";
					valueList[10] = Functions.filterNull(result.getString("cfmState"));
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
