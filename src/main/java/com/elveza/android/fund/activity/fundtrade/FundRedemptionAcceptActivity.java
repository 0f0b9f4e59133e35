/*
 * Shows that a fund redemption request was accepted. It fills text views with seven strings taken
 * from the intent, or from default SharedPreferences when there is no intent. When the application
 * hour is 15 or later, the workday gets a smaller red note. Every onStop saves the fields back to
 * preferences under the FUND_NAME-style keys. The "完成" button and the back key go to
 * TradeMainActivity through FundApp.GoBack.goBack, and the continue button goes to
 * FundRedemptionActivity.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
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
import com.elveza.android.util.log.Logger;

/**
 * 赎回申请受理界面
 * 
 */
public class FundRedemptionAcceptActivity extends RequestBaseActivity {
	// 基金名称
	private String fundName;
	// 申请金额/份额
	private String applyAmount;
	// 申请时间
	private String applyTime;
	// 对应工作日
	private String applyWorkDay;
	// 转入金额或最高份数
	private String upperShare;
	// 预计到账时间
	private String exceptConfirmTime;
	// 预计到账时间后的红色附加提示
	private String RedeemForRecharge;

	private GTitleBar mTitleBar;

	/**
	 * These are preference keys used by saveIntentData and by the fallback in getIntentData. They
	 * are not the intent extra names, such as "fundName".
	 */
	public static final String FUND_NAME = "fr_fund_name";

	public static final String APPLY_AMOUNT = "fr_apply_amount";

	public static final String APPLY_TIME = "fr_apply_time";

	public static final String APPLY_WORKDAY = "fr_apply_amount";

	public static final String UPPER_SHARE = "fr_upper_share";

	public static final String EXCEPT_CONFIRMTIME = "fr_except_confirmtime";

	/**
	 * The only key whose text equals its intent extra name.
	 */
	public static final String REDEEM_FORRECHARGE = "RedeemForRecharge";

	private TextView txtData, txtWorkDay, txtFundName, // 基金名称
			txtShare, // 申请金额/份额
			txtUpperMoney, // 最高指令金额
			txtPredictTime;// 预计到账时间

	private Button btnContinue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getIntentData must run before initView, because initView formats the fields it loads.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fund_redemption_accept);
		getIntentData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
	}

	@Override
	protected void onStop() {
		// Saving on every stop lets getIntentData read these values back when there is no intent.
		saveIntentData();
		super.onStop();
	}

	@Override
	protected void getIntentData() {
		Intent data = getIntent();
		// In the preferences branch every field defaults to "", so none of them is null there.
		if (data != null) {
			fundName = data.getStringExtra("fundName");
			applyAmount = data.getStringExtra("applyAmount");
			applyTime = data.getStringExtra("applyTime");
			applyWorkDay = data.getStringExtra("applyWorkDay");
			upperShare = data.getStringExtra("upperShare");
			exceptConfirmTime = data.getStringExtra("exceptConfirmTime");
			RedeemForRecharge = data.getStringExtra("RedeemForRecharge");
		} else {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			fundName = preferences.getString(FUND_NAME, "");
			applyAmount = preferences.getString(APPLY_AMOUNT, "");
			applyTime = preferences.getString(APPLY_TIME, "");
			applyWorkDay = preferences.getString(APPLY_WORKDAY, "");
			upperShare = preferences.getString(UPPER_SHARE, "");
			exceptConfirmTime = preferences.getString(EXCEPT_CONFIRMTIME, "");
			RedeemForRecharge = preferences.getString(REDEEM_FORRECHARGE, "");
		}
	}

	@Override
	protected void setIntentData() {

	}

	@Override
	protected void initView() {
		initTitleBar();
		txtData = (TextView) findViewById(R.id.txt_confirm_date);
		txtWorkDay = (TextView) findViewById(R.id.txt_confirm_workday);
		txtFundName = (TextView) findViewById(R.id.txt_confirm_name);
		txtShare = (TextView) findViewById(R.id.txt_confirm_share);
		txtUpperMoney = (TextView) findViewById(R.id.txt_confirm_upper_money);
		txtPredictTime = (TextView) findViewById(R.id.txt_confirm_predict_time);
		btnContinue = (Button) findViewById(R.id.btn_accept_continue);
		btnContinue.setOnClickListener(clickListener);
		// Null fields leave the layout's own text in place.
		if (applyTime != null) {
			txtData.setText(applyTime);
		}

		if (applyWorkDay != null) {
			// Reads the hour from the 8th and 7th characters from the end of applyTime, e.g.
			// "2015-03-02 15:30:00" gives "15". applyTime must be non-null and at least 8
			// characters long, and this slice must be a number, or the call throws.
			int l = applyTime.length();
			String str = applyTime.substring(l - 8, l - 6);
			Logger.i("hour:" + str);
			int hour = Integer.parseInt(str);
			// "... 15:30:00" gives 15, so the note is added. "... 14:59:00" gives 14, so only the
			// workday is shown.
			if (hour >= 15) {
				String extra = "(您的申请时间与所属工作日不在同一天)";
				String Text = applyWorkDay + extra;
				SpannableString span = new SpannableString(Text);
				RelativeSizeSpan sizespan = new RelativeSizeSpan(0.8f);
				// The span runs from applyWorkDay.length() to the end, so only the added note is
				// shrunk to 0.8 and coloured red.
				span.setSpan(sizespan, applyWorkDay.length(), span.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ForegroundColorSpan fcs = new ForegroundColorSpan(
						getResources().getColor(R.color.datecolor_red));
				span.setSpan(fcs, applyWorkDay.length(), span.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				txtWorkDay.setText(span);
			} else {
				txtWorkDay.setText(applyWorkDay);
			}
		}

		if (fundName != null) {
			txtFundName.setText(fundName);
		}

		if (applyAmount != null) {
			// The amount is shown with the unit "份" appended.
			txtShare.setText(applyAmount + "份");
		}

		if (upperShare != null) {
			txtUpperMoney.setText(upperShare);
		}
		if (exceptConfirmTime != null) {
			// Both null and the literal text "null" become "", so the red font tag renders empty.
			if (RedeemForRecharge == null || RedeemForRecharge.equals("null")) {
				RedeemForRecharge = "";
			}
			// Html.fromHtml parses exceptConfirmTime as HTML too, not only the red suffix.
			txtPredictTime
					.setText(Html.fromHtml(exceptConfirmTime
							+ "<font color=#dc0000>" + RedeemForRecharge
							+ "</font>"));
		}
	}

	private void initTitleBar() {
		mTitleBar = (GTitleBar) findViewById(R.id.title_fund);
		TitleFactory.setTitlebar(this, mTitleBar, 31,
				"申请受理");
		// The same target as the back key in onKeyDown, so both leave for TradeMainActivity.
		mTitleBar.setCustomRightButton(0, "完成", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FundApp.GoBack.goBack(FundRedemptionAcceptActivity.this,
						TradeMainActivity.class);
			}
		});
		mTitleBar.setRightButtonVisibility(View.VISIBLE);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Picks the goBack target by view id: the back id goes to TradeMainActivity, the
			// continue id to FundRedemptionActivity.
			int id = v.getId();
			if (id == R.id.btn_accept_back) {
				FundApp.GoBack.goBack(FundRedemptionAcceptActivity.this,
						TradeMainActivity.class);
			} else if (id == R.id.btn_accept_continue) {
				FundApp.GoBack.goBack(FundRedemptionAcceptActivity.this,
						FundRedemptionActivity.class);
			}

		}
	};

	@Override
	protected void httpCompleted(ResponseInterface resp) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume = false;
		// Back is always consumed and never just finishes this activity; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键直接回到交易首页
			FundApp.GoBack.goBack(FundRedemptionAcceptActivity.this,
					TradeMainActivity.class);
			isConsume = true;
		} else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;

	}

	private void saveIntentData() {
		// With Android's editor, putString with null removes the key, so a later read without an
		// intent gets "". commit writes synchronously.
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();

		editor.putString(FUND_NAME, fundName);
		editor.putString(APPLY_AMOUNT, applyAmount);
		editor.putString(APPLY_TIME, applyTime);
		editor.putString(APPLY_WORKDAY, applyWorkDay);
		editor.putString(UPPER_SHARE, upperShare);
		editor.putString(EXCEPT_CONFIRMTIME, exceptConfirmTime);
		editor.putString(REDEEM_FORRECHARGE, RedeemForRecharge);
		editor.commit();
	}
}
