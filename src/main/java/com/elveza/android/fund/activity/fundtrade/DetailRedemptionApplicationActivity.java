/*
 * Shows a redemption application as ten label/value rows, including where the sale money goes and
 * how a large redemption is handled. onCreate shows the labels with empty values, and each
 * onResume sends the query through sendRequest. httpCompleted fills valueList and posts to
 * reflashHandler, so setDatas redraws.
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
 * 赎回申请详情
 */
public class DetailRedemptionApplicationActivity extends DetailTradeQueryBaseActivity {

	private String[] keyList = { "申请时间", "申请所属工作日", "业务类型", "基金代码", "基金简称", "收费模式", "卖出资金到", "巨额卖出处理", "申请份额", "申请状态" };

	/**
	 * Index-aligned with keyList, so the order of the assignments below must match the order of
	 * the labels.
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
		sendRequest();
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) {
		super.httpCompleted(resp);
		// A null response skips parsing but still posts the refresh, which shows whatever values
		// are already held.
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
					valueList[0] = result.getString("appTime");
					valueList[1] = result.getString("appWordDay");
					valueList[2] = result.getString("businType");
					valueList[3] = result.getString("fundCode");
					valueList[4] = result.getString("fundName");
					valueList[5] = result.getString("chargeType");
					// The key ReletiveBank is read exactly as spelled, and it fills the row for
					// where the sale money goes.
					valueList[6] = result.getString("ReletiveBank");
					valueList[7] = result.getString("largeRedemptionFlag");
					// The share unit is appended; for example, appVol "100.00" is shown as
					// "100.00份".
					valueList[8] = result.getString("appVol") + "份";
					valueList[9] = result.getString("appState");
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
