/*
 * Shows the banks a user can choose from, fetched from the server each time the screen resumes, in
 * a list view. The intent's operation type sets the title, the title-bar buttons and whether
 * tapping a row does anything. The server reply is parsed in onGetBankResponse, filtered by its
 * Platform field, and stored in bankinfos together with a hint text. The list is then rebuilt
 * through mHandler. In add-card mode a tap on an available bank either returns the bank to the
 * caller or opens the card-binding screen.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.ui.OpenAccountBankCardListView;
import com.elveza.android.fund.activity.fundtrade.util.BankCardHelper;
import com.elveza.android.fund.activity.fundtrade.util.OpenAccountBankInfo;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankCardListActivity extends HttpListenerActivity implements
		View.OnClickListener, GoBackable, AdapterView.OnItemClickListener {
	/** 是否为重新选择，是则选中后将结果返回给调用方 */
	private boolean rechoose;
	/**
	 * Operation type from the intent; it defaults to 0 when the extra is missing, which matches
	 * neither known constant and gives the "unknown" title.
	 */
	private int optype;
	private GTitleBar mTitleBar;
	private String title;
	private ArrayList<OpenAccountBankInfo> bankinfos = new ArrayList<OpenAccountBankInfo>();
	private OpenAccountBankCardListView bklistview;
	/**
	 * Hint text shown by the list view; it stays empty until a successful reply supplies
	 * BankListInformation.
	 */
	private String hint = "";

	/**
	 * Rebuilds the list from bankinfos and hint on the looper of the thread that created the
	 * activity, so the view is never touched directly from the response path.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bklistview.setAdapter(bankinfos, hint);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcardlist);
		getIntentData();
		initView();
	}

	@Override
	protected void getIntentData() {
		// With no intent, title stays null and rechoose and optype keep their defaults of false
		// and 0.
		if (getIntent() != null) {
			rechoose = getIntent().getBooleanExtra("rechoose", false);
			optype = getIntent().getIntExtra(BankCardHelper.OPTYPE, 0);
			if (optype == BankCardHelper.OPTYPE_ADDCARD) {
				title = "请选择银行卡";
			} else if (optype == BankCardHelper.OPTYPE_OPENACCOUNT_SUPPORTEDBANKCARDS) {
				title = "支持手机开户的银行";
			} else {
				title = "未知";
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (optype == BankCardHelper.OPTYPE_ADDCARD) {
			CheckCurrentTask.onResume(this);
		}

		// Sends the request unless the user is logged in and the mode is not add-card: logged-out
		// users always fetch, logged-in users fetch only when adding a card.
		if ((LoginActivity.bHasLogined
				&& optype == BankCardHelper.OPTYPE_ADDCARD)
				|| !(LoginActivity.bHasLogined)) {
			sendBankInfoRequest();
			startProgress();
		}

	}

	private void sendBankInfoRequest() {
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(
				UrlParser.URL_GetBankListForMobileAdd, null));
		// This id is how httpCompleted recognises the reply; it must match the case there.
		request.msg_id = 15012;
		Hashtable<String, String> params = new Hashtable<String, String>();
		request.postParams = PostPamams.getParamsNew(this, params);
		sendRequest(request);
	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {
		if (resp != null) {
			if (resp instanceof SpecialResponse) {
				SpecialResponse response = (SpecialResponse) resp;
				Logger.d(response.content);
				switch (response.msg_id) {
				// Any other msg_id is ignored, and its progress indicator is left as it is.
				case 15012:
					closeProgress();
					onGetBankResponse(response);
					break;
				}
			}
		} else {
			// A null response counts as a failed request and ends the progress with an empty
			// message.
			failProgress("");
		}
	}

	private void onGetBankResponse(SpecialResponse response) throws Exception {

		JSONObject obj = new JSONObject(response.content);
		Logger.d(response.content);
		// A missing Success key makes getBoolean throw, and the JSONException propagates out of
		// httpCompleted.
		if (obj.getBoolean("Success")) {
			bankinfos.clear();
			JSONArray datas = obj.getJSONObject("Data").getJSONArray("BankList");
			for (int i = 0; i < datas.length(); i++) {
				// Skips a bank whose Platform has '0' at index 3, for example "1110". A Platform
				// shorter than four characters, or missing (optString gives ""), makes startsWith
				// return false, so that bank is kept.
				if (datas.getJSONObject(i).optString("Platform").startsWith("0", 3)) {//Platform第四位为0则跳过
					continue;
				}
				OpenAccountBankInfo bankInfo = new OpenAccountBankInfo(datas
						.getJSONObject(i));
				bankinfos.add(bankInfo);
			}
			// The hint is read only after every bank has been added, so a missing
			// BankListInformation throws after bankinfos has already been refilled.
			hint = obj.getJSONObject("Data").getString(
					"BankListInformation");
			// Only the successful path refreshes the list; on failure the old contents stay and an
			// error dialog is shown.
			mHandler.sendEmptyMessage(0);
		} else {
			Toaster.showDialog(this, obj.getString("FirstError"));
		}
	}

	@Override
	protected void initView() {
		mTitleBar = (GTitleBar) findViewById(R.id.titlebar_bankcard_invalidate);
		TitleFactory.setTitlebar(this, mTitleBar, 10, title);
		// The supported-banks screen hides the back button and offers a right-hand close button,
		// which goes back through the same shared back stack as the hardware back key.
		if (optype == BankCardHelper.OPTYPE_OPENACCOUNT_SUPPORTEDBANKCARDS) {
			mTitleBar.setLeftButtonVisibility(View.GONE);
			mTitleBar.setCustomRightButton(0,"关闭", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FundApp.GoBack.goBack(BankCardListActivity.this);
				}
			});
			mTitleBar.setRightButtonVisibility(View.VISIBLE);
		}

		bklistview = (OpenAccountBankCardListView) findViewById(R.id.lv_openaccount_bankcards);
		if (optype == BankCardHelper.OPTYPE_OPENACCOUNT_SUPPORTEDBANKCARDS) {
			bklistview.setOptype(BankCardHelper.OPTYPE_OPENACCOUNT_SUPPORTEDBANKCARDS);
		} else {
			bklistview.setOptype(BankCardHelper.OPTYPE_ADDCARD);
		}
		// Only add-card mode listens for taps; in every other mode the rows cannot be clicked.
		if (optype == BankCardHelper.OPTYPE_ADDCARD) {
			bklistview.setonItemClickListener(this);
		}

		// Binds the list to the still-empty list and hint, so the screen draws before the first
		// response arrives.
		bklistview.setAdapter(bankinfos, hint);
	}

	@Override
	protected void setIntentData() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			FundApp.GoBack.goBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps on banks that are not available are ignored.
		if (optype == BankCardHelper.OPTYPE_ADDCARD && bankinfos.get(position).isAvalable()){
			Intent intent = new Intent();
			intent.setClass(this, AddCardRelevanceBankCardActivity.class);
			// The pay channel is set before the bank is put into the intent, so the next screen
			// gets a bank with a channel already chosen.
			bankinfos.get(position).initSeletedPayChannel();
			intent.putExtra("OpenAccountBankInfo", bankinfos.get(position));
			// When re-choosing, the bank goes back to the caller as result code 1, marked with
			// fromBank; otherwise this screen is pushed onto the back stack and the binding screen
			// is opened.
			if (rechoose) {
				intent.putExtra("fromBank", true);
				setResult(1, intent);
				FundApp.GoBack.goBack(this);
			} else {
				setGoBack();
				startActivity(intent);
			}
		}
	}
}
