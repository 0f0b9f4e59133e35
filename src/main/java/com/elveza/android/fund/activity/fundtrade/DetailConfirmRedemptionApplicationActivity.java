/*
 * Shows the details of a confirmed redemption as twelve label/value rows. On each onResume it
 * calls the inherited sendConfirm. httpCompleted parses the response, fills valueList in keyList
 * order and posts to reflashHandler, which redraws the rows with setDatas. A timeout reported by
 * CheckTimeOver returns early with no redraw.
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
 * 赎回确认详情
 * 
 */
public class DetailConfirmRedemptionApplicationActivity extends DetailTradeQueryBaseActivity {

	private String[] keyList = { "确认日期", "业务类型", "基金代码", "基金简称", "收费模式", "卖出资金到", "巨额卖出处理", "确认金额", "手续费", "确认净值", "确认份额", "确认状态" };

	/**
	 * Kept as a field, so values written by httpCompleted persist across resumes until a later
	 * response overwrites them.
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
				// Only the exact string "true" counts as success; otherwise desc is shown in a
				// dialog.
				if (obj.getString("succeed").equals("true")) {
					JSONObject result = obj.getJSONObject("result");
					@SuppressWarnings("unused")
					String bankName = result.getString("bankName");
					@SuppressWarnings("unused")
					String bankCardNo = result.getString("bankCardNo");

					valueList[0] = result.getString("transactionCfmDate");
					valueList[1] = result.getString("businType");
					valueList[2] = result.getString("fundCode");
					valueList[3] = result.getString("fundName");
					valueList[4] = result.getString("chargeType");
					valueList[5] = result.getString("ReletiveBank");
					// The large-redemption handling flag is displayed as received, with no mapping
					// to text.
					valueList[6] = result.getString("largeRedemptionFlag");
					// Amounts, charge and NAV get 元 and volume gets 份, e.g. cfmVol "200" becomes
					// "200份".
					valueList[7] = result.getString("cfmAmount") + "元";
					valueList[8] = result.getString("charge") + "元";
					valueList[9] = result.getString("nav") + "元";
					valueList[10] = result.getString("cfmVol") + "份";
					valueList[11] = result.getString("cfmState");
				} else {
					Toaster.showDialog(this, obj.getString("desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Posted rather than calling setDatas directly, so the redraw runs on the handler's
		// looper.
		reflashHandler.sendEmptyMessage(0);
	}
}
