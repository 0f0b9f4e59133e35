/*
 * Shows the outcome of an accepted redemption using the values FixedFundSellPreviewActivity puts
 * in the Intent, and saves them to the default SharedPreferences in onStop. getIntentData uses
 * those saved values only when there is no Intent, and it must run before initView, which copies
 * the fields into the views. The title bar's done button and the back key both return to
 * FixedHomeActivity through FundApp.GoBack. The page sends no requests, so httpCompleted is empty.
 */
package com.elveza.android.fund.activity.fixed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.network.http.ResponseInterface;

public class FixedFundSellResultActivity extends RequestBaseActivity{

	/**
	 * These start as empty strings, but getStringExtra replaces each with null when its extra is
	 * missing.
	 */
	private String applyTime = "";
	private String applyWorkDay = "";
	private String fundName = "";
	private String applyAmount = "";
	private String upperShare = "";
	private String bankName = "";
	private String arriveTime = "";
	
	
	private GTitleBar mTitleBar;
	
	private TextView txtDate;
	private TextView txtWorkDay;
	private TextView txtFundName;
	private TextView txtBankCard;
	private TextView txtMoneyUpper;
	private TextView txtMoney;
	private Button btnHome;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixedfund_sell_result);
        
        getIntentData();
        initView();
    }
    
    @Override
    protected void onResume() {
	    super.onResume();
		CheckCurrentTask.onResume(this);
    }
    
	private void initTitleBar(){
		mTitleBar = (GTitleBar)findViewById(R.id.title_fund);			 
		TitleFactory.setTitlebar(FixedFundSellResultActivity.this, mTitleBar, 31, "申请受理");
		// Adds a "完成" (done) button that jumps back to FixedHomeActivity, the same target the back
		// key uses.
		mTitleBar.setCustomRightButton(0, "完成", new View.OnClickListener(){
			@Override
			public void onClick(View v){		
				FundApp.GoBack.goBack(FixedFundSellResultActivity.this,FixedHomeActivity.class);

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
		txtFundName = (TextView) findViewById(R.id.txt_confirm_name);
		txtBankCard = (TextView) findViewById(R.id.txt_confirm_bank_card);
		txtMoneyUpper = (TextView) findViewById(R.id.txt_confirm_upper_money);
		txtMoney = (TextView) findViewById(R.id.txt_confirm_share);
		
		btnHome = (Button)findViewById(R.id.btn_accept_back);

		
		// Holds the extra note shown under the work day, and stays empty unless the hour check
		// below passes.
		String str = "";
		txtDate.setText(applyTime);
		
		//申请时间不早于15时
		//截取时间字段
		try {
			// Takes the two characters that sit eight to six places from the end, which is the
			// hour in a string ending "HH:mm:ss". For example, "…15:30:00" gives "15", so the note
			// is added. A short or non-numeric applyTime throws, the exception is swallowed, and
			// no note is shown.
			String time2 = applyTime.substring(applyTime.length()-8, applyTime.length()-6);
			if (Integer.parseInt(time2) >= 15) {
				str = "\n(您的申请时间与所属工作日不在同一天)";
			}
		} catch (Exception e) {
		}

		
		// Shows the work day and the optional note in red by wrapping them in an HTML font tag.
		txtWorkDay.setText(Html.fromHtml("<font color='#dc0000'>" + applyWorkDay + str + "</font>"));
		
		txtFundName.setText(fundName);
		txtBankCard.setText(bankName);
		txtMoneyUpper.setText(upperShare);
		txtMoney.setText(applyAmount);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			}
		});
		
	}
    
    private SpannableString timeAlertHint( String text){
		SpannableString msp = new SpannableString(text);
		msp.setSpan(new AbsoluteSizeSpan(13, true),
				text.indexOf("\n"),
				text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}

	/**
	 * No Intent means the values saved by saveIntentData are restored instead. Keys that were
	 * never saved come back as empty strings.
	 */
	@Override
	protected void getIntentData() {

		Intent intent = getIntent();
		if (intent != null) {
			applyTime = intent.getStringExtra("applyTime");
			applyWorkDay = intent.getStringExtra("applyWorkDay");
			fundName = intent.getStringExtra("fundName");
			applyAmount = intent.getStringExtra("applyAmount");
			upperShare = intent.getStringExtra("upperShare");
			bankName = intent.getStringExtra("bankName");
			arriveTime = intent.getStringExtra("arriveTime");

		}else{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			applyTime = settings.getString("applyTime", "");
			applyWorkDay = settings.getString("applyWorkDay", "");
			fundName = settings.getString("fundName", "");
			applyAmount = settings.getString("applyAmount", "");
			upperShare = settings.getString("upperShare", "");
			bankName = settings.getString("bankName", "");
			arriveTime = settings.getString("arriveTime", "");

		}
	}
    /**
     * Saves before the superclass stop, so the current values are written every time the page
     * stops.
     */
    @Override
    protected void onStop() {
    	saveIntentData();
    	super.onStop();
    }
    @Override
    protected void setIntentData() {

    }
    /**
     * 保存当前数据
     */
    private void saveIntentData() {
        // Writes all seven fields under the same keys getIntentData reads, and commit writes them
        // synchronously.
        SharedPreferences.Editor mSharedPrefsEditor = PreferenceManager.getDefaultSharedPreferences(FixedFundSellResultActivity.this).edit();
    	mSharedPrefsEditor.putString("applyTime", applyTime);
	    mSharedPrefsEditor.putString("applyWorkDay", applyWorkDay);
	    mSharedPrefsEditor.putString("fundName", fundName);
	    mSharedPrefsEditor.putString("applyAmount", applyAmount);
	    mSharedPrefsEditor.putString("upperShare", upperShare);
	    mSharedPrefsEditor.putString("bankName", bankName);
    	mSharedPrefsEditor.putString("arriveTime", arriveTime);
        mSharedPrefsEditor.commit();
    }
    
	/**
	 * Back is consumed and goes to FixedHomeActivity through FundApp.GoBack, like the title bar's
	 * done button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			res = true;

			FundApp.GoBack.goBack(this,FixedHomeActivity.class);

		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

}
