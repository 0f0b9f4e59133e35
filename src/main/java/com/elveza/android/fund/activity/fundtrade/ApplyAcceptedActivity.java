/*
 * Shows the result of a fund purchase application: a headline and icon chosen from the pay state,
 * then eight labelled rows with times, fund, amounts, charge state and remark. getIntentData fills
 * the fields from intent extras, or, when there is no intent, from default SharedPreferences under
 * the same keys. onStop writes the fields back through saveIntentData. Both the "完成" title button
 * and the back key route through FundApp.GoBack.goBack to TradeMainActivity.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.BaseActivity;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.NumberToChinese;

/**
 * 
 * 申请受理
 */
public class ApplyAcceptedActivity extends BaseActivity implements View.OnClickListener {
	private GTitleBar mTitleBar;

	private String mFundName = "";
	private String mAmount = "";
	private String mApplyDay = "";
	private String mApplyWorkDay = "";
	private String mConfirmTime = "";
	/**
	 * Null by default, so the headline and icon are set only when a state was actually supplied.
	 */
	private String mPayState = null;
	private String mDesc = "";
	private String mRemark = "";
	private String mChargeState = "";// 扣款状态
	private Fund mFund;

	private TextView mTextView_result;
	private ImageView mImageView_result;
	private TextView tv_wronginfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_accepted);
		getIntentData();
		initView();
	}

	@Override
	protected void setIntentData() {
		
	}

	@Override
	protected void initView() {
		mTitleBar = (GTitleBar) findViewById(R.id.titlebar_applyAccepted);
		mTextView_result = (TextView) findViewById(R.id.textView_result);
		mImageView_result = (ImageView) findViewById(R.id.imageView_result);
		tv_wronginfo = (TextView) findViewById(R.id.tv_wronginfo);
		TitleFactory.setTitlebar(this, mTitleBar, 22, "申请受理");
		mTitleBar.setCustomRightButton(0, "完成", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FundApp.GoBack.goBack(ApplyAcceptedActivity.this, TradeMainActivity.class);
			}
		});
		if (mPayState != null) {
			// A state of "0" shows the failure text and error icon, "1" shows the accepted text
			// and tick icon, and any other value, for example "2" or "", shows the in-progress
			// text and alert icon.
			mTextView_result.setText((mPayState.equals("0")) ? "交易申请失败！" : mPayState.equals("1") ? "您的买入申请已受理！":"存款申请受理中");
			mImageView_result.setImageResource((mPayState != null && mPayState.equals("0")) ? R.drawable.icon_error: mPayState.equals("1") ?  R.drawable.icon_right:R.drawable.icon_deal_alerter);
			// Only a failed state reveals the description line.
			if (mPayState.equals("0")) {
				tv_wronginfo.setText(mDesc);
				tv_wronginfo.setVisibility(View.VISIBLE);
			}
		}

		for (int i = 0; i < LINE_ID.length; i++) {
			setLineText(i);
		}
		
		// On screens exactly 800 pixels wide, every row's name column is widened to the larger
		// dimension.
		if(FundApp.WIDTH == 800) {
			int len = LINE_ID.length;
			LinearLayout line = null;
			TextView nameView = null;
			for(int i=0; i<len; i++) {
				line = (LinearLayout) findViewById(LINE_ID[i]);
				nameView = (TextView) line.findViewById(R.id.textView_name);
				nameView.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.width_fundPurchase_text_lager);
			}
		}
	}

	/**
	 * There are eight row layouts, and the index into this array selects which content setLineText
	 * fills in. Row 0 uses the top background, row 7 the bottom one and the rest the middle one.
	 */
	private final int[] LINE_ID = { R.id.line0, R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5,R.id.line6,R.id.line7 };

	private void setLineText(int position) {
		LinearLayout lineLayout = (LinearLayout) findViewById(LINE_ID[position]);

		TextView nameView = (TextView) lineLayout.findViewById(R.id.textView_name);
		TextView valueView = (TextView) lineLayout.findViewById(R.id.textView_value);
		String ret[] = new String[2];

		switch (position) {
		case 0:
			lineLayout.setBackgroundResource(R.drawable.fixed_home_item_up_bg);
			ret[0] = "申请时间：";
			ret[1] = mApplyDay;
			break;
		case 1:
			lineLayout.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);
			ret[0] = "申请所属工作日：";
			boolean bNotSameDay = false;
			String s = "";
			try {
				int length = mApplyDay.length();
				// Reads the two characters eight to six places from the end as the hour, so an
				// apply time ending in " 15:30:00" gives "15". An hour of 15 or later flags that
				// the working day differs from the apply day. A short or null string, or a
				// non-numeric hour, throws, and the catch leaves the flag false.
				String hour = mApplyDay.substring(length - 8, length - 6);
				bNotSameDay = Integer.parseInt(hour) >= 15 ? true : false;
				if (bNotSameDay) {
					s = " (您的申请时间与所属工作日不在同一天)";
				}
			} catch (Exception ex) {
				bNotSameDay = false;
			}

			// The working day, plus the note when one applies, is wrapped in a red font tag, which
			// Html.fromHtml renders below.
			ret[1] = "<font color='#DC0000'>" + mApplyWorkDay + (bNotSameDay ? s: "") + "</font>";
			break;
		case 2:
			lineLayout.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);
			ret[0] = "基金名称：";
			ret[1] = mFundName;
			break;
		case 3:
			lineLayout.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);
			ret[0] = "申请金额：";
			ret[1] = mAmount + "元";
			break;
		case 4:
			lineLayout.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);
			ret[0] = "大写金额：";
			// Spells out mAmount in Chinese capital characters with the unit "元".
			ret[1] = NumberToChinese.convert(mAmount, "元");
			break;
		case 5:
			lineLayout.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);
			ret[0] = "预计确认时间：";
			ret[1] = mConfirmTime;
			break;
		case 6:
			lineLayout.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);
			ret[0]="扣款状态：";
			// A failed pay state overwrites mChargeState itself, so the value "失败" is also what
			// saveIntentData later persists.
			if("0".equals(mPayState)){
				mChargeState="失败";
			}
			ret[1]="<font color='#dc0000'>"+mChargeState+"</font>";
			break;
		case 7:
			lineLayout.setBackgroundResource(R.drawable.fixed_home_item_down_bg);
			ret[0] = "备注：";
			ret[1] = mRemark;
			break;
		}
		nameView.setText(ret[0]);
		// Every value passes through Html.fromHtml, which is what turns the font tags in rows 1
		// and 6 into red text.
		valueView.setText(Html.fromHtml(ret[1]));
	}

	@Override
	protected void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mFund = (Fund) intent.getSerializableExtra("fund");
			mFundName = intent.getStringExtra("NAME");
			mAmount = intent.getStringExtra("AMOUNT");
			mApplyWorkDay = intent.getStringExtra("WORK");
			mConfirmTime = intent.getStringExtra("CONFIRM");
			mPayState = intent.getStringExtra("STATE");
			mApplyDay = intent.getStringExtra("APPLY");
			mDesc = intent.getStringExtra("DESC");
			mRemark = intent.getStringExtra("REMARK");
			mChargeState = intent.getStringExtra("CHARGE_STATE");
		} else {
			// Fallback path: defaults are "", so mPayState becomes non-null here and the headline
			// shows the in-progress text unless "0" or "1" was saved.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			String fundName = sp.getString("FP_FUND_NAME", "");
			String fundCode = sp.getString("FP_FUND_CODE", "");
			// Rebuilds the fund from the saved name and code, so saveIntentData can read them
			// again later.
			mFund = new Fund(fundName, fundCode);

			mFundName = sp.getString("NAME", "");
			mAmount = sp.getString("AMOUNT", "");
			mApplyWorkDay = sp.getString("WORK", "");
			mConfirmTime = sp.getString("CONFIRM", "");
			mPayState = sp.getString("STATE", "");
			mApplyDay = sp.getString("APPLY", "");
			mDesc = sp.getString("DESC", "");
			mRemark = sp.getString("REMARK", "");
			mChargeState = sp.getString("CHARGE_STATE", "");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
	}

	@Override
	protected void onStop() {
		// Saving before super.onStop lets the preference fallback in getIntentData restore the
		// same screen later. saveIntentData reads mFund, so mFund must be set by then.
		saveIntentData();
		super.onStop();
	}

	private void saveIntentData() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString("FP_FUND_NAME", mFund.getmFundName());
		editor.putString("FP_FUND_CODE", mFund.getmFundCode());

		editor.putString("NAME", mFundName);
		editor.putString("AMOUNT", mAmount);
		editor.putString("WORK", mApplyWorkDay);
		editor.putString("CONFIRM", mConfirmTime);
		editor.putString("STATE", mPayState);
		editor.putString("APPLY", mApplyDay);
		editor.putString("DESC", mDesc);
		editor.putString("REMARK", mRemark);
		editor.putString("CHARGE_STATE", mChargeState);
		// commit writes synchronously and returns only once the values are stored.
		editor.commit();
	}

	@Override
	public void onClick(View v) {
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key first routes to TradeMainActivity, then still passes the event on to
			// the default key handling.
			FundApp.GoBack.goBack(ApplyAcceptedActivity.this, TradeMainActivity.class);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
