/*
 * Shows the details of one purchase application as label/value rows. onCreate draws keyList with
 * an all-null valueList. Each onResume calls the inherited sendRequest. httpCompleted then copies
 * fields of the response's result object into valueList by position and posts to reflashHandler,
 * which redraws the rows through setDatas.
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
 * 申购申请详情
 * 
 */
public class DetailBuyApplicationActivity extends DetailTradeQueryBaseActivity {

	private String[] keyList = { "申请时间", "申请所属工作日", "业务类型", "基金代码", "基金简称", "收费模式", "支付方式", "申请金额", "扣款状态" };

	/**
	 * Slot i holds the value for keyList[i], so the fill code in httpCompleted depends on this
	 * order.
	 */
	private String[] valueList = new String[keyList.length];

	/**
	 * Created with the no-argument constructor while the activity is built, so setDatas runs on
	 * the main thread's looper.
	 */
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
		if (resp != null) {
			SpecialResponse response = (SpecialResponse) resp;
			String content = response.content;
			Logger.i("content", content);
			try {
				JSONObject obj = new JSONObject(content);
				// When CheckTimeOver reports true, the method returns before the redraw message is
				// sent.
				if (CheckTimeOver.check(this, obj)) {
					return;
				}
				if (obj.getString("succeed").equals("true")) {
					JSONObject result = obj.getJSONObject("result");
					@SuppressWarnings("unused")
					String bankName = result.getString("bankName");
					@SuppressWarnings("unused")
					String bankCardNo = result.getString("bankCardNo");
					valueList[0] = result.getString("appTime");
					valueList[1] = result.getString("appWordDay");
					valueList[2] = result.getString("businType");
					valueList[3] = result.getString("fundCode");
					valueList[4] = result.getString("fundName");
					valueList[5] = result.getString("chargeType");
					valueList[6] = result.getString("ReletiveBank");
					// The unit is appended to the raw string, e.g. "1000.00" becomes "1000.00元".
					valueList[7] = result.getString("appAmount") + "元";
					valueList[8] = result.getString("appState");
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
