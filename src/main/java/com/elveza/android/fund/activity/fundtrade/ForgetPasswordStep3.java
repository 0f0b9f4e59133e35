/*
 * The last screen of the forgotten trade password flow. It sets the title bar and moves the step
 * indicator to step 3. The back button calls FundApp.GoBack.destoryAC with 1 and then opens
 * LoginActivity. The hardware back key replays that button's click, so both ways out of the screen
 * run the same code.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.ui.OpenAccountStepHint;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;

/**
 * 忘记交易密码3
 * 
 */
public class ForgetPasswordStep3 extends HttpListenerActivity {
	/**
	 * Found in initView; onKeyDown clicks it, so initView has to run before a back key press can
	 * be handled.
	 */
	private Button mButton_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password_step3);
		initView();
	}

	@Override
	protected void getIntentData() {
	}

	@Override
	protected void setIntentData() {
	}

	@Override
	public void httpCompleted(ResponseInterface resp) {
	}

	@Override
	protected void initView() {
		GTitleBar gTitleBar = (GTitleBar) findViewById(R.id.titlebar);
		TitleFactory.setTitlebar(this, gTitleBar,
				12,
				"忘记密码");
		OpenAccountStepHint openAccountStepHint = (OpenAccountStepHint) findViewById(R.id.stephint);
		openAccountStepHint
				.setType(OpenAccountStepHint.Type.forgetPassword);
		openAccountStepHint.setCurrentStep(OpenAccountStepHint.Step.step3);

		mButton_back = (Button) findViewById(R.id.button_back);
		mButton_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs before LoginActivity is started, so whatever GoBack handles is done before
				// the next screen opens.
				FundApp.GoBack.destoryAC(1);
				startActivity(new Intent(ForgetPasswordStep3.this,
						LoginActivity.class));
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume = false;
		// Back is consumed and turned into a click on mButton_back instead of closing the
		// activity. Every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mButton_back.performClick();
			isConsume = true;
		} else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;
	}

}
