/*
 * Shows the shared result screen for fund trade operations: activity_result with a titled bar and
 * a "完成" right button. Both that button and the hardware back key go to returnHome, which hands
 * off to FundApp.GoBack with FixedHomeActivity as the target.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.BaseActivity;
import com.elveza.android.fund.activity.fixed.FixedHomeActivity;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;

/**
 * 基金交易操作结果基类
 * 
 */
public class BaseResultActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		GTitleBar titleBar = (GTitleBar) findViewById(R.id.titlebar);
		TitleFactory.setTitlebar(this, titleBar, 31, "申请受理");
		// The activity is its own listener, so a tap on this button reaches onClick.
		titleBar.setCustomRightButton(0, "完成", this);
		titleBar.setRightButtonVisibility(View.VISIBLE);
	}

	@Override
	protected void setIntentData() {

	}

	public void onClick(View v) {
		returnHome();
	}

	private void returnHome() {
		FundApp.GoBack.goBack(this, FixedHomeActivity.class);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;

		switch (keyCode) {
		// Returning true consumes back, so the default back handling does not also run.
		case KeyEvent.KEYCODE_BACK:
			returnHome();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}

}
