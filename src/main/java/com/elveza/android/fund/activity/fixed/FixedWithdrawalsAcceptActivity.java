/*
 * Shows the details of an accepted 定期宝 撤单 request handed in by the previous screen. onCreate reads
 * the FixedWithdrawalsConfirm extra first and then builds the view, because initView copies its
 * fields into the TextViews. No request is made here, so httpCompleted is empty. Both the 完成
 * button and the back key pass FixedHomeActivity to FundApp.GoBack.goBack.
 */
package com.elveza.android.fund.activity.fixed;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.fundtrade.util.FixedWithdrawalsConfirm;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.network.http.ResponseInterface;

/**
 * 定期宝撤单申请受理
 * 
 */
public class FixedWithdrawalsAcceptActivity extends RequestBaseActivity {

	private GTitleBar mTitleBar;

	private TextView txtDate;// 申请日期
	private TextView txtWorkDay;// 申请工作日
	private TextView txtType;// 交易类型
	private TextView txtFundCode;// 基金代码
	private TextView txtFundName;// 基金名称
	private TextView txtBankCard;// 所选扣款银行卡
	private TextView txtShareBonus;// 分红方式
	private TextView txtCharge;// 收费方式
	private TextView txtMoney;// 赎回金额
	private TextView txtShare;// 赎回份额
	private TextView txtGoalFund;// 目标基金
	private TextView txtCutState;// 截止状态

	/**
	 * Null when the intent carries no such extra; initView then leaves every TextView as the
	 * layout defines it.
	 */
	private FixedWithdrawalsConfirm fixedWithdrawalsConfirm;// 定期宝撤单详情属性

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fund_withdrawals_accept);
		// Must run before initView, which reads fixedWithdrawalsConfirm.
		getIntentData();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
	}

	/**
	 * 初始化标题
	 */
	private void initTitleBar() {
		mTitleBar = (GTitleBar) findViewById(R.id.title_fund);
		TitleFactory.setTitlebar(this, mTitleBar, 31, "撤单申请受理");
		// The same target as the back key in onKeyDown, so both exits from this screen behave
		// alike.
		mTitleBar.setCustomRightButton(0, "完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FundApp.GoBack.goBack(FixedWithdrawalsAcceptActivity.this, FixedHomeActivity.class);
			}
		});
		// The right button is made visible only after its text and listener are set.
		mTitleBar.setRightButtonVisibility(View.VISIBLE);
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) {

	}

	@Override
	protected void initView() {
		initTitleBar();
		txtDate = (TextView) findViewById(R.id.txt_confirm_date); // 申请日期
		txtWorkDay = (TextView) findViewById(R.id.txt_confirm_workday); // 申请工作日
		txtType = (TextView) findViewById(R.id.txt_confirm_type); // 交易类型
		txtFundCode = (TextView) findViewById(R.id.txt_confirm_code); // 基金代码
		txtFundName = (TextView) findViewById(R.id.txt_confirm_name); // 基金名称
		txtBankCard = (TextView) findViewById(R.id.txt_confirm_bank_card); // 所选扣款银行卡
		txtShareBonus = (TextView) findViewById(R.id.txt_confirm_share_bonus);// 分红方式
		txtCharge = (TextView) findViewById(R.id.txt_confirm_charge);// 收费方式
		txtMoney = (TextView) findViewById(R.id.txt_confirm_money);// 赎回金额
		txtShare = (TextView) findViewById(R.id.txt_confirm_share);// 赎回份额
		txtGoalFund = (TextView) findViewById(R.id.txt_confirm_goal_fund);// 目标基金
		txtCutState = (TextView) findViewById(R.id.txt_confirm_cut_state);// 截止状态

		// Without the extra none of the labels are filled.
		if (fixedWithdrawalsConfirm != null) {
			txtDate.setText(fixedWithdrawalsConfirm.getAppTime());
			txtWorkDay.setText(fixedWithdrawalsConfirm.getWorkday());
			String businType = fixedWithdrawalsConfirm.getBusinType();
			// businType also decides below which of the money and share fields gets the amount.
			txtType.setText(businType);
			txtFundCode.setText(fixedWithdrawalsConfirm.getFundCode());
			txtFundName.setText(fixedWithdrawalsConfirm.getFundName());
			txtBankCard.setText(fixedWithdrawalsConfirm.getBankName());
			txtCharge.setText(fixedWithdrawalsConfirm.getChargeType());
			// AppVol is a money amount for 定期宝存款, so the share reads 0.00; for 定期宝取款 the amount
			// is kept as AppMount and shown as the share, and the money reads 0.00元.
			if (businType.equals("定期宝存款")) {
				// "元" is appended to the getAppVol text as it is; no number formatting is done
				// here.
				txtMoney.setText(fixedWithdrawalsConfirm.getAppVol() + "元");
				txtShare.setText("0.00");
			} else {
				txtMoney.setText("0.00元");
				txtShare.setText(fixedWithdrawalsConfirm.getAppMount());
			}
			txtGoalFund.setText(fixedWithdrawalsConfirm.getTargetFuncName());
			txtCutState.setText(fixedWithdrawalsConfirm.getBusinState());
		}

	}

	@Override
	protected void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			// getSerializableExtra returns null when the key is absent, which leaves
			// fixedWithdrawalsConfirm null.
			fixedWithdrawalsConfirm = (FixedWithdrawalsConfirm) intent.getSerializableExtra("fixedWithdrawalsConfirm");
		}
	}

	@Override
	protected void setIntentData() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns true so the default back handling is skipped and only goBack's navigation
			// happens.
			FundApp.GoBack.goBack(this, FixedHomeActivity.class);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
