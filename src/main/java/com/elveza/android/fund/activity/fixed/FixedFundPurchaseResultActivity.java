/*
 * Shows the outcome of a fixed-fund purchase request as a status headline, a status icon and nine
 * label/value rows. onCreate loads the request fields through getIntentData before initView reads
 * them. getIntentData takes them from the launching Intent, or from the default SharedPreferences
 * when there is no Intent. onStop writes them back to those preferences. The back key and the
 * title bar's right button both go to FixedHomeActivity.
 */
package com.elveza.android.fund.activity.fixed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
 * 交易结果页面
 * 
 */
public class FixedFundPurchaseResultActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void setIntentData() {
	}

	/**
	 * The string fields stay empty until getIntentData fills them from Intent extras or
	 * preferences.
	 */
	private String mFundName = ""; // 申请基金
	private String mAmount = ""; // 申请金额
	private String mApplyDay = ""; // 申请时间
	private String mApplyWorkDay = ""; // 申请所属工作日
	private String mConfirmTime = ""; // 预计确认时间
	/**
	 * Values other than "0" or "1", including the "" default read from preferences, are shown as
	 * still processing.
	 */
	private String mPayState = null; // 支付状态，0是失败，1是成功
	private Fund mFund;
	private String mDesc = ""; // 描述
	private String mRemark = ""; // 备注
	private String mBankCard = ""; // 绑定银行卡
	/**
	 * Set by initView from mPayState and shown in row 7; it stays empty when mPayState is null.
	 */
	private String mStatus = ""; // 成功失败标注
	private Button mButton_return;
	private GTitleBar mTitleBar;
	private TextView mTextView_result, tv_wronginfo;
	private ImageView mImageView_result;
	/**
	 * There are nine row containers, filled by setLineText in index order; the index chooses each
	 * row's label, value and background.
	 */
	private final int[] LINE_ID = { R.id.line0, R.id.line1, R.id.line2,
			R.id.line3, R.id.line4, R.id.line5, R.id.line6, R.id.line7,
			R.id.line8 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fixedfund_purchase_result);
		// This must run before initView, because initView and setLineText build the screen from
		// the fields it sets.
		getIntentData();
		initView();
	}

	@Override
	protected void initView() {
		mButton_return = (Button) findViewById(R.id.button_return);
		mTitleBar = (GTitleBar) findViewById(R.id.titlebar_applyAccepted);
		mTextView_result = (TextView) findViewById(R.id.textView_result);
		mImageView_result = (ImageView) findViewById(R.id.imageView_result);
		tv_wronginfo = (TextView) findViewById(R.id.tv_wronginfo);
		// 申请接受交易结果顶部控件
		TitleFactory.setTitlebar(this, mTitleBar, 31, "申请受理");
		mTitleBar.setCustomRightButton(0, "完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FundApp.GoBack.goBack(FixedFundPurchaseResultActivity.this,
						FixedHomeActivity.class);

			}
		});
		// 0 is the value of View.VISIBLE, so the "完成" button set just above is shown.
		mTitleBar.setRightButtonVisibility(0);
		// When mPayState is null, the headline and icon keep their layout defaults and the error
		// text stays as the layout sets it.
		if (mPayState != null) {
			mTextView_result
					.setText(mPayState.equals("0") ? "交易申请失败！" : mPayState
							.equals("1") ? "交易申请成功！" : "存款申请受理中");
			mImageView_result
					.setImageResource(mPayState != null
							&& mPayState.equals("0") ? R.drawable.icon_error
							: mPayState.equals("1") ? R.drawable.icon_right
									: R.drawable.icon_deal_alerter);
			mStatus = mPayState.equals("0") ? "失败"
					: mPayState.equals("1") ? "成功" : "处理中";
			// The failure reason from DESC is shown only on failure.
			if (mPayState.equals("0")) {
				tv_wronginfo.setText(mDesc);
				tv_wronginfo.setVisibility(View.VISIBLE);
			}
		}
		mButton_return.setOnClickListener(this);

		// This runs after mStatus is set, so row 7 shows the derived status.
		for (int i = 0; i < LINE_ID.length; i++) {
			setLineText(i);
		}
	}

	private void setLineText(int index) {
		// Each row layout holds its own textView_name and textView_value children, so both lookups
		// are scoped to the row.
		LinearLayout line = (LinearLayout) findViewById(LINE_ID[index]);

		TextView nameText = (TextView) line.findViewById(R.id.textView_name);
		TextView valueText = (TextView) line.findViewById(R.id.textView_value);

		String[] lineText = new String[2];
		switch (index) {
		case 0:
			lineText[0] = "申请时间:";
			lineText[1] = mApplyDay;
			line.setBackgroundResource(R.drawable.fixed_home_item_up_bg);
			break;
		case 1:
			lineText[0] = "申请所属工作日:";
			String prompt;
			// 提示语
			try {
				// This reads the two characters that sit eight and seven places from the end. If
				// mApplyDay ends in "15:30:00", they are "15". Since 15 >= 15, the note that the
				// workday differs from the application day is added.
				int v = mApplyDay.length();
				String tmp = mApplyDay.substring(v - 8, v - 6);
				if (Integer.parseInt(tmp) >= 15) {
					prompt = "\n(您的申请时间与所属工作日不在同一天)";
				} else {
					prompt = "";
				}
			} catch (Exception e) {
				prompt = "";
			}
			lineText[1] = "<font color='#dc0000'>" + mApplyWorkDay + prompt
					+ "</font>";
			line.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);
			break;
		case 2:
			lineText[0] = "基金名称:";
			lineText[1] = mFundName;
			line.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);
			break;
		case 3:
			lineText[0] = "申请金额:";
			lineText[1] = mAmount + "元";
			line.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);
			break;
		case 4:
			lineText[0] = "大写金额:";
			// The amount goes through NumberToChinese with "元" as the unit for the
			// uppercase-amount row.
			lineText[1] = NumberToChinese.convert(mAmount, "元");
			line.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);
			break;
		case 5:
			lineText[0] = "预计确认时间:";
			lineText[1] = mConfirmTime + " 20:00后";
			line.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);
			break;
		case 6:
			lineText[0] = "关联银行卡:";
			lineText[1] = mBankCard;
			line.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);
			break;
		case 7:
			lineText[0] = "扣款状态:";
			lineText[1] = "<font color='#dc0000'>" + mStatus + "</font>";
			line.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);
			break;
		case 8:
			lineText[0] = "备注:";
			lineText[1] = mRemark;
			// Only row 0 uses the top background and only row 8 uses the bottom one, so the nine
			// rows render as one grouped block.
			line.setBackgroundResource(R.drawable.fixed_home_item_down_bg);
			break;
		}
		nameText.setText(lineText[0]);
		// Values pass through Html.fromHtml so the red font tags in rows 1 and 7 take effect;
		// plain values are rendered as text too.
		valueText.setText(Html.fromHtml(lineText[1]));
	}

	@Override
	public void onClick(View v) {
		// 返回页面的按钮监听器
	}

	@Override
	protected void getIntentData() {
		Intent intent = getIntent();
		// Each extra missing from the Intent leaves its field null rather than "".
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
			mBankCard = intent.getStringExtra("BANK");
		} else {
			// Without an Intent, the values are read back from the keys that saveIntentData
			// writes, with "" as the default. A Fund is then rebuilt from the saved name and code.
			SharedPreferences spe = PreferenceManager
					.getDefaultSharedPreferences(this);
			// 选择的所购买基金
			String tempName = spe.getString("FP_FUND_NAME", "");
			String tempCode;
			tempCode = spe.getString("FP_FUND_CODE", "");
			mFund = new Fund(tempName, tempCode);
			// 基金名称
			mFundName = spe.getString("NAME", "");
			// 申请金额
			mAmount = spe.getString("AMOUNT", "");
			// 申请所属工作日
			mApplyWorkDay = spe.getString("WORK", "");
			mConfirmTime = spe.getString("CONFIRM", "");
			mPayState = spe.getString("STATE", "");
			// 时间
			mApplyDay = spe.getString("APPLY", "");
			mDesc = spe.getString("DESC", "");
			mRemark = spe.getString("REMARK", "");
			mBankCard = spe.getString("BANK", "");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// State is saved before super.onStop() so the preferences fallback in getIntentData can
		// rebuild the screen.
		saveIntentData();
		super.onStop();
	}

	private void saveIntentData() {
		SharedPreferences spe = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = spe.edit();
		// mFund is dereferenced here, so it must be set by getIntentData before the activity
		// stops.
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
		// commit() writes the values synchronously and returns whether the write succeeded; the
		// result is not checked.
		editor.commit();
	}

	@Override
	// 监听返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key does the same navigation as the "完成" button. Returning true consumes the
		// event, so the default finish-on-back does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(FixedFundPurchaseResultActivity.this,
					FixedHomeActivity.class);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
