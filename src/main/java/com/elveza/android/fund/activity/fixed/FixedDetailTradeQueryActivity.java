/*
 * Shows one fixed-term trade record: the FixedQueryBean and a styleFlag arrive in the intent, and
 * eleven values are placed by index into TextViews through the parallel arrays ids, valueList and
 * viewS. styleFlag picks the variant: 1 hides the bonus row and shows the confirm date as is, any
 * other value relabels that row and appends a bank-timing note in a smaller font, and 3 also
 * retitles the record and hides the fund-code, bonus and remark rows. No request is sent here;
 * httpCompleted only closes the progress indicator.
 */
package com.elveza.android.fund.activity.fixed;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.fundtrade.util.FixedQueryBean;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.network.http.ResponseInterface;

/**
 * 定期宝交易查询详细信息页
 * 
 */
public class FixedDetailTradeQueryActivity extends RequestBaseActivity {

	FixedQueryBean fixedQueryBean;
	private LinearLayout bonusLayout;
	private GTitleBar mTitleBar;
	
	/**
	 * Index order matters: getIntentData fills valueList in this order, from 0 the apply time to
	 * 10 the remark, and viewS[i] is found from ids[i]. The three arrays must stay the same
	 * length.
	 */
	private int[] ids = { R.id.fixed_trade_query_detail_apply_time,
			R.id.fixed_trade_query_detail_workday,
			R.id.fixed_trade_query_detail_busin_type,
			R.id.fixed_trade_query_detail_fund_code,
			R.id.fixed_trade_query_detail_fund_name,
			R.id.fixed_trade_query_detail_bank_card,
			R.id.fixed_trade_query_detail_bonus_do,
			R.id.fixed_trade_query_detail_apply_money,
			R.id.fixed_trade_query_detail_trade_state,
			R.id.fixed_trade_query_detail_may_confirm_time,
			R.id.fixed_trade_query_detail_remark};

	private String[] valueList = new String[ids.length];

	private TextView viewS[] = new TextView[ids.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fixed_trade_query_detail);
		// initView must run first, since getIntentData uses bonusLayout and viewS.
		initView();
		getIntentData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) {
		closeProgress();
	}

	@Override
	protected void initView() {
		mTitleBar = (GTitleBar) findViewById(R.id.title_fund);
		TitleFactory.setTitlebar(this, mTitleBar, 10, "定期宝交易详情");
		
		for (int i = 0, len = ids.length; i < len; i++) {
			viewS[i] = (TextView) this.findViewById(ids[i]);
		}
		bonusLayout=(LinearLayout) findViewById(R.id.fixed_trade_query_detail_huge_do_layout);
	}

	@Override
	protected void getIntentData() {
		Intent intent = this.getIntent();
		// The bean extra is required; without it the reads below throw NullPointerException.
		fixedQueryBean = (FixedQueryBean) intent.getSerializableExtra("FixedQueryBean");
		// A missing styleFlag is treated as 1.
		int flagStyle=intent.getIntExtra("styleFlag", 1);
		if(flagStyle==1){
			bonusLayout.setVisibility(View.GONE);
		}
		
		valueList[0] = fixedQueryBean.getAppTime();
		valueList[1] = fixedQueryBean.getWorkDay();
		valueList[2] = fixedQueryBean.getBusinType();
		valueList[3] = fixedQueryBean.getFundCode();
		valueList[4] = fixedQueryBean.getFundName();
		valueList[5] = fixedQueryBean.getRaleBank();
		if (valueList[5]!= null && valueList[5].contains("活期宝")) {
			ImageView iv_hqbicon = (ImageView) findViewById(R.id.iv_hqbicon);
			iv_hqbicon.setVisibility(android.view.View.VISIBLE);
		}
		String largeRedemFlag=fixedQueryBean.getLargeRedemFlag();
		// "0" and "1" become readable labels; any other value is shown as received, and null
		// throws here.
		if(largeRedemFlag.equals("0")){
			largeRedemFlag="取消赎回";
		}else if(largeRedemFlag.equals("1")){
			largeRedemFlag="连续赎回";
		}
		valueList[6] = largeRedemFlag;
		// A null amount still yields text, "null" followed by the currency unit, since string
		// concatenation turns null into "null".
		valueList[7] = fixedQueryBean.getAmount() + "元";
		valueList[8] = fixedQueryBean.getFixedBagState();
		
		// A date that is null, empty or the literal "null" leaves slot 9 null. Otherwise "&nbsp;"
		// is replaced by a space, so "A&nbsp;B" gives "A B", and for styles other than 1 the note
		// is added after a newline.
		if(flagStyle==1){
			if(fixedQueryBean.getPreCfmDate()!=null && !fixedQueryBean.getPreCfmDate().equals("") && !fixedQueryBean.getPreCfmDate().equals("null")) {
				valueList[9] = fixedQueryBean.getPreCfmDate().replace("&nbsp;", " ");
			}
		}else{
			TextView feeTextView=(TextView) findViewById(R.id.fixed_trade_query_detail_may_confirm_left_text);
			feeTextView.setText("预计到账时间:");
			System.out.println("fixedQueryBean>>>>>>>>>>>" + fixedQueryBean.getPreCfmDate() );
			if(fixedQueryBean.getPreCfmDate()!=null && !fixedQueryBean.getPreCfmDate().equals("") && !fixedQueryBean.getPreCfmDate().equals("null")) {
				valueList[9] = fixedQueryBean
	                    .getPreCfmDate().replace("&nbsp;", " ")
	                    + "\n(具体以银行到账时间为准)";
			}
			
		}
		valueList[10] = fixedQueryBean.getRemark();
		// Runs after the earlier assignments, so style 3 overrides the business type already
		// stored in slot 2.
		if (flagStyle == 3) {
			valueList[2] = "定期宝预约取款";
			((LinearLayout)findViewById(R.id.fundcode_layout)).setVisibility(View.GONE);
			bonusLayout.setVisibility(View.GONE);
			TextView bankTextView=(TextView) findViewById(R.id.fixed_trade_query_detail_bank_card_txt);
			bankTextView.setText("取出资金到:");
			((LinearLayout)findViewById(R.id.remark_layout)).setVisibility(View.GONE);
			
		}
		for (int i = 0, len = viewS.length; i < len; i++) {
			valueList[i] = Functions.filterNull(valueList[i]);
			// The span path is taken only for styles other than 1, the branch that appended the
			// newline timeAlertHint looks for.
			if( i == 9 && !Functions.isNull(valueList[9]) && flagStyle!=1) {
				viewS[i].setText(timeAlertHint(valueList[i]));
			} else {
				viewS[i].setText(valueList[i]);
			}
		}
	}

	@Override
	protected void setIntentData() {

	}

	/**
	 * "\n(具体以银行到账时间为准)"格式转化为SpannableString
	 * @param text
	 * @return
	 */
	private SpannableString timeAlertHint(String text){
		SpannableString msp = new SpannableString(text);
		//设置字体大小
		msp.setSpan(new AbsoluteSizeSpan(14,true), text.indexOf("\n"), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}
	
	private int dip2px(int dpValue){
		float scale = getResources().getDisplayMetrics().density;
		// Truncates toward zero: 10 dp at density 1.5 gives 15, and 3 dp at 1.5 gives 4.
		return (int)((double)dpValue*scale);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is always consumed and handed to FundApp.GoBack; the default back handling never
		// runs here.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			FundApp.GoBack.goBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
