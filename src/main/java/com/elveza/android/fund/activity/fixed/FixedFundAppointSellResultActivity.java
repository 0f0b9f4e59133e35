/*
 * Shows the accepted-request screen that opens after a scheduled redemption succeeds. It sends no
 * requests. Both the title bar's done button and the back key leave through FundApp.GoBack to
 * FixedHomeActivity, not back to the preview screen.
 */
package com.elveza.android.fund.activity.fixed;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.network.http.ResponseInterface;

/**   
* @Description:  预约赎回结果
*/
public class FixedFundAppointSellResultActivity extends RequestBaseActivity {

	private GTitleBar mTitleBar ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fixedfund_sell_appiont_result);
		// The title bar is set up once, at creation.
		initView() ;
	} 
	@Override
	protected void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
	}
	private void initTitleBar() {
		mTitleBar = (GTitleBar) findViewById(R.id.title_fund);
		TitleFactory.setTitlebar(this, mTitleBar, 31, "申请受理");
		// The added right button returns home the same way the back key does.
		mTitleBar.setCustomRightButton(0 , "完成" , new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FundApp.GoBack.goBack(FixedFundAppointSellResultActivity.this, FixedHomeActivity.class);
			}
		});
		mTitleBar.setRightButtonVisibility(View.VISIBLE);
	}
	/**
	 * Left empty because nothing in this class sends a request.
	 */
	@Override
	protected void httpCompleted(ResponseInterface resp) throws Exception {
	}

	@Override
	protected void initView() {
		initTitleBar() ;
	}
	@Override
	protected void getIntentData() {
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void setIntentData() {
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Goes to FixedHomeActivity instead of back to the preview, so the submitted form cannot
		// be reopened with the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(this ,FixedHomeActivity.class);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
