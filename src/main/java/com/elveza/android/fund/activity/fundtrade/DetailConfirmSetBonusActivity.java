/*
 * Shows the confirmation of a dividend-method change as six label/value rows. onCreate draws the
 * labels with null values, and each onResume calls the inherited sendConfirm. httpCompleted copies
 * six result fields into valueList in keyList order, then posts to reflashHandler, which redraws
 * through setDatas.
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

public class DetailConfirmSetBonusActivity extends DetailTradeQueryBaseActivity {

	private String[] keyList = { "确认日期", "业务类型", "基金代码", "基金简称", "目标分红方式", "确认状态" };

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
				// Unlike the other confirmation screens, no bank fields are read here, and none of
				// the six values gets a unit suffix.
				if (obj.getString("succeed").equals("true")) {
					JSONObject result = obj.getJSONObject("result");
					valueList[0] = result.getString("transactionCfmDate");
					valueList[1] = result.getString("businType");
					valueList[2] = result.getString("fundCode");
					valueList[3] = result.getString("fundName");
					// The target dividend method is shown as received.
					valueList[4] = result.getString("dividendMethod");
					valueList[5] = result.getString("cfmState");
				} else {
					Toaster.showDialog(this, obj.getString("desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Also runs after a null response or a caught JSONException, redrawing whatever valueList
		// holds; only the CheckTimeOver early return skips it.
		reflashHandler.sendEmptyMessage(0);
	}
}
