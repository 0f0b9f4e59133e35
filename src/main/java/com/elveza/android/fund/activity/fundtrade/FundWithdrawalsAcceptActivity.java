/*
 * Shows the acceptance result of a cancellation request. onCreate reads a
 * FundWithdrawalsDetailData from the intent, then fills the time, work-day and state fields from
 * it. No request is sent, so httpCompleted does nothing. Both the 完成 title button and the back key
 * return to TradeMainActivity through FundApp.GoBack.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.fundtrade.util.FundWithdrawalsDetailData;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.network.http.ResponseInterface;

/**
 * 撤单申请受理界面
 */
public class FundWithdrawalsAcceptActivity extends RequestBaseActivity {
	private Button btnHome;

	private TextView txtFundName;
	private TextView txtFundCode;
	private TextView txtType;
	private TextView txtShare;
	private TextView txtMoney;
	private TextView txtCharge;

	private TextView txtGoalFund;
	private TextView txtBankCard;
	private TextView txtShareBonus;
	private TextView txtDate;
	private TextView txtWorkDay;
	private TextView txtCutState;
	private GTitleBar mTitleBar;

	private FundWithdrawalsDetailData infoAccept;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fund_withdrawals_accept_result);

		// Must run before initView, which reads infoAccept. If the extra is absent, the three
		// fields keep their layout text.
		getIntentData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		CheckCurrentTask.onResume(this);

	}

	private void initTitleBar() {
		mTitleBar = (GTitleBar) findViewById(R.id.title_fund);

		TitleFactory.setTitlebar(this, mTitleBar, 31, "撤单申请受理");

		// The 完成 button leaves the same way as the back key in onKeyDown.
		mTitleBar.setCustomRightButton(0, "完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FundApp.GoBack.goBack(FundWithdrawalsAcceptActivity.this, TradeMainActivity.class);
			}
		});
		mTitleBar.setRightButtonVisibility(0);
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) {

	}

	@Override
	protected void initView() {
		initTitleBar();

		txtDate = (TextView) findViewById(R.id.txt_confirm_date);
		txtWorkDay = (TextView) findViewById(R.id.txt_confirm_workday);
		txtCutState = (TextView) findViewById(R.id.txt_confirm_cut_state);

		if (infoAccept != null) {
			txtDate.setText(infoAccept.getAppTime());
			txtWorkDay.setText(infoAccept.getAppWordDay());
			txtCutState.setText(infoAccept.getAppState());
		}
	}

	@Override
	protected void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			// The extra key must match the one used by the screen that starts this activity.
			infoAccept = (FundWithdrawalsDetailData) intent.getSerializableExtra("fundWithdrawalsDetailData");
		}
	}

	@Override
	protected void setIntentData() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK. The back press is consumed and replaced by a return to
		// TradeMainActivity, while other keys get default handling.
		if (keyCode == 4) {
			FundApp.GoBack.goBack(FundWithdrawalsAcceptActivity.this, TradeMainActivity.class);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
