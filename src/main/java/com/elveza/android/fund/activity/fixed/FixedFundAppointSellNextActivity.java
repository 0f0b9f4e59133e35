/*
 * Runs the screen where a logged-in user books a withdrawal from one fixed-fund holding into one
 * of their linked bank accounts. On each resume it loads the holding, builds the views and posts a
 * bank-account request. The network reply is parsed into fixedFundBankInfos and then handed to the
 * handler, which fills the bank radio list and the minimum-amount and date hints. Pressing next
 * checks the typed amount against the chosen account's maximum and the holding's minimums. If the
 * checks pass, it opens the preview screen with the holding, the account, the amount and the
 * method code.
 */
package com.elveza.android.fund.activity.fixed;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.fundtrade.FixedFundAppointBankInfo;
import com.elveza.android.fund.bean.fundtrade.FixedFundAssetsFundHoldData;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.BankList;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.network.util.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FixedFundAppointSellNextActivity extends HttpListenerActivity implements GoBackable,HandlerInterface,TextWatcher{

	/**
	 * Message codes handled in obtainMsg; REFRESH_BANKLIST is posted after a successful
	 * bank-account reply.
	 */
	private final int REFRESH_BANKLIST=998;
	private final int MSG_GETNAVDATE=1003;
	private final int CLOSE_PROGRESS_DIALOG=1002;
	private EditText edtRedempShare;
	private Button btnAllShare;
	private Button btnNext;
	private RadioGroup rdgBanks;
	private RadioGroup rdgMethod;
	private TextView txtName;
	private TextView txtTip;
	private TextView txt_timetoaccount;
	private TextView tvRelativeAccount;
	private static final String HINT = "可预约总金额0.00元";
	private static final String LABELHINT = "关联账户：[可预约总金额：<font color='#dc0000'>0.00</font>元]";
	/**
	 * Replaced with a new list on every parsed reply; the radio buttons built from it use their
	 * list index as their view id.
	 */
	private List<FixedFundAppointBankInfo> fixedFundBankInfos = new ArrayList<FixedFundAppointBankInfo>();
	private FixedFundAssetsFundHoldData holdFund;
	private MyHandlerManager.MyHandler mHandler;
	/**
	 * Method code for the preview screen: "1" by default and for rdb_post, "0" for rdb_cancle.
	 */
	private String method="1";
	private LinearLayout ll_appointment_tips;
	private TextView txt_appoint_date;
	//标题栏
	private GTitleBar mTitleBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fixedfund_sell_appoint_next);
		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		CheckCurrentTask.onResume(this);
		// All loading is skipped when not logged in. Any exception while building views or posting
		// the request sends the user back through FundApp.GoBack.
		if(LoginActivity.bHasLogined){
			getIntentData();
			try {
				initView();
				sendGetBankInfoRequest();
			} catch (Exception e) {
				FundApp.GoBack.goBack(this);
			}
		}
	}
	@Override
	protected void onStop(){
		// Stores the holding in memory so a later getIntentData call can recover it when the
		// intent carries no extras.
		saveMemoryObj(FixedFundAssetsFundHoldData.CLASSNAME, holdFund);
		super.onStop();
	}
	@Override
	protected void getIntentData(){		

		final Intent intent = getIntent();
		// The holding from the intent extras wins; otherwise the copy saved in onStop is read, and
		// a read failure leaves the screen.
		if(intent!=null&&intent.getExtras()!=null
				&&null!=intent.getSerializableExtra(
						FixedFundAssetsFundHoldData.CLASSNAME)){
			holdFund = (FixedFundAssetsFundHoldData) intent.getSerializableExtra(
					FixedFundAssetsFundHoldData.CLASSNAME);
		}else{
			try {
				holdFund = (FixedFundAssetsFundHoldData) readMemoryObj(FixedFundAssetsFundHoldData.CLASSNAME);
			} catch (Exception e) {
				FundApp.GoBack.goBack(this);
			}	
		}
	}

	@Override
	protected void setIntentData(){		

	}
	private void sendGetBankInfoRequest(){
		//调用接口
		SpecialRequest request = new SpecialRequest(UrlParser.URL_GetBankAccountsForAppointment);
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("UToken", FundApp.mUser.getuToken());
		ht.put("CToken", FundApp.mUser.getcToken());
		ht.put("mobileKey", Functions.getDeviceId(this));
		ht.put("CustomerNo", FundApp.mUser.getUID());
		// holdFund must already be set by getIntentData; the fund code and next expire date pick
		// which accounts the server returns.
		ht.put("FundCode", holdFund.getFundCode());
		ht.put("ExpireDate", holdFund.getNextExpireDate());
		String params = PostPamams.getParams(ht);
		request.postParams = params;
		// This id is matched in httpCompleted to route the reply to parseBankInfo.
		request.msg_id = 15016;
		sendRequest(request);
		// The progress indicator stays up until httpCompleted calls closeProgress.
		startProgress();
	}
	
	@Override
	protected void initView(){
		initTitleBar();
		txtName = (TextView) findViewById(R.id.txt_name);
		txtTip = (TextView) findViewById(R.id.txt_tip);
		edtRedempShare = (EditText) findViewById(R.id.edt_redemp_share);
		// The redemption field is wired to this activity's afterTextChanged, so every edit is
		// reformatted.
		edtRedempShare.addTextChangedListener(this);
		btnAllShare = (Button) findViewById(R.id.btn_all_share);
		rdgBanks = (RadioGroup) findViewById(R.id.rdg_banks);
		rdgMethod = (RadioGroup) findViewById(R.id.rdg_method);
		txt_timetoaccount = (TextView)findViewById(R.id.txt_timetoaccount);
		btnNext = (Button) findViewById(R.id.btn_next);
		txtName.setText(holdFund.getFundName()+"（"+holdFund.getFundCode()+"）");
		ll_appointment_tips = (LinearLayout)findViewById(R.id.ll_appointment_tips);
		ll_appointment_tips.setVisibility(View.VISIBLE);
		txt_appoint_date = (TextView)findViewById(R.id.txt_appoint_date);
		tvRelativeAccount = (TextView) findViewById(R.id.tv_relative_account);
		rdgMethod.setOnCheckedChangeListener(checkedChangeListener);
		btnAllShare.setOnClickListener(clickListener);
		btnNext.setOnClickListener(clickListener);
	}
	/**
	 * 加载银行卡选择信息
	 */
	private void setBanksInfo(){
		// Clears old buttons first, so a repeated refresh does not stack duplicate accounts.
		rdgBanks.removeAllViews();
		RadioButton radio;
		for(int i=0;i<fixedFundBankInfos.size();i++){
			radio = (RadioButton)LayoutInflater.from(this).inflate(R.layout.fixedfund_radio_style, null);
			// Using the index as the id lets rdgBanks.getCheckedRadioButtonId() be passed straight
			// to fixedFundBankInfos.get().
			radio.setId(i);
			radio.setText(
					Html.fromHtml("&nbsp;&nbsp;"+fixedFundBankInfos.get(i).getBankName()
							+"|"+fixedFundBankInfos.get(i).getShortBankNo()
							+ "[最大可预约:<font color='#dc0000'>"
							+fixedFundBankInfos.get(i).getMaxVol()
							+"</font>元]"));
			radio.setTextSize(14);
			radio.setSingleLine(true);//不能换行
			// Screens taller than 800 get 25 px top padding per button; shorter ones get 10 px.
			if(FundApp.HEIGHT>800){
				radio.setPadding(0, 25, 0, 0);
			}else{
				radio.setPadding(0, 10, 0, 0);
			}
			// The first account starts selected, so next and all-share have a valid index without
			// user action.
			if(i==0)
				radio.setChecked(true);
			rdgBanks.addView(radio);
		}
	}
	private void initTitleBar() {
		mTitleBar = (GTitleBar) findViewById(R.id.title_fund);
		TitleFactory.setTitlebar(this, mTitleBar, 10, "预约取款");

	}
	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {
		if(resp!=null){
			// Any non-null response dismisses the progress indicator, even before its type or id
			// is checked.
			closeProgress();
			if(resp instanceof SpecialResponse){
				SpecialResponse response = (SpecialResponse)resp;
				Logger.d(response.content);
				switch (response.msg_id) {
				
				case 15016:
					try {
						JSONObject obj = new JSONObject(response.content);
						// On success the list is filled here, but the views are updated only when
						// the handler delivers REFRESH_BANKLIST. On failure the server's
						// FirstError text is shown instead.
						if(obj.getBoolean("Success")&&obj.getJSONObject("Data")!=null){
							parseBankInfo(obj.getJSONObject("Data"));
							Message msg = new Message();
							msg.what = REFRESH_BANKLIST;
							mHandler.sendMessage(msg);
						}else{
							Toaster.showDialog(FixedFundAppointSellNextActivity.this, obj.getString("FirstError"));
						}
					} catch (JSONException e) {
						  // A malformed reply is only logged, so the bank list stays as it was.
						  e.printStackTrace();
					  }
					break;
				}
			}
		}
		
	}
	private void parseBankInfo(JSONObject result)throws Exception{
		if(result.getJSONArray("BankAccounts")!= null){
					
					// Each entry copies the account fields and turns BankCode into a display name
					// through BankList.
					fixedFundBankInfos = new ArrayList<FixedFundAppointBankInfo>();
					JSONArray banks = result.getJSONArray("BankAccounts");	
					for (int i = 0; i < banks.length(); i++) {
						FixedFundAppointBankInfo bankinfo = new FixedFundAppointBankInfo();
						bankinfo.setAccountNo((banks.getJSONObject(i)).getString("AccountNo"));
						bankinfo.setShortBankNo((banks.getJSONObject(i)).getString("ShortBankNo"));
						bankinfo.setBankCode((banks.getJSONObject(i)).getString("BankCode"));
						bankinfo.setBankName(BankList.getBankName((banks.getJSONObject(i)).getString("BankCode")));
						bankinfo.setMaxVol((banks.getJSONObject(i)).getString("MaxVol"));
						fixedFundBankInfos.add(bankinfo);
					}
					// An empty list, or a first account with no MaxVol, shows the zero-total
					// dialog. obtainMsg applies the same test to show the zero-total label.
					if(fixedFundBankInfos == null||fixedFundBankInfos.size()==0||fixedFundBankInfos.get(0).getMaxVol()==null){
						Toaster.showDialog(FixedFundAppointSellNextActivity.this, "温馨提示", HINT, "确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						return;
					}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through FundApp.GoBack instead of the default
		// finish.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			FundApp.GoBack.goBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void setGoBack(){
		Bundle gobackBundle = new Bundle();		
		// Records this activity's class name under "back2" on the FundApp.GoBack stack; it is
		// called right after the preview screen is started.
		gobackBundle.putString("back2",
				getClass().getName());
		FundApp.GoBack.push(gobackBundle);	
	}
	@Override
	public void obtainMsg(Message msg) {
		switch (msg.what) {
		case MSG_GETNAVDATE :
			txt_timetoaccount.setText(holdFund.getNextExpireDate());
			txt_appoint_date.setText(holdFund.getDrawAccountDate());
			break;
		case REFRESH_BANKLIST:
			// With no usable accounts, only the label changes to the zero total, and the tips and
			// dates are left unset.
			if(fixedFundBankInfos == null||fixedFundBankInfos.size()==0||fixedFundBankInfos.get(0).getMaxVol()==null){
				tvRelativeAccount.setText(Html.fromHtml(LABELHINT));
				break;
			}
			if(fixedFundBankInfos.size()>0){
				tvRelativeAccount.setText("关联账户：");
				setBanksInfo();
			}
			String tipContent;
			// The two minimums are shown rounded to whole yuan only when both contain a dot. For
			// example, "100.00" is shown as "100"; otherwise both are shown as received.
			if(holdFund.getFixedFundAssetsData().getMinSh().contains(".")
					&&holdFund.getFixedFundAssetsData().getMinHold().contains(".")){
				tipContent = ("最低取款不能低于<font color='#dc0000'>"
						+ String.format("%.0f", Double.parseDouble(holdFund.getFixedFundAssetsData().getMinSh()))
						+ "</font>元, 且剩余余额不得低于<font color='#dc0000'>"
						+ String.format("%.0f", Double.parseDouble(holdFund.getFixedFundAssetsData().getMinHold()))
						+ "</font>元");
			}else{
				tipContent = ("最低取款不能低于<font color='#dc0000'>"
						+ holdFund.getFixedFundAssetsData().getMinSh()
						+ "</font>元, 且剩余余额不得低于<font color='#dc0000'>"
						+ holdFund.getFixedFundAssetsData().getMinHold()+"</font>元");
			}
			txtTip.setText(Html.fromHtml(tipContent));
			String tmptime = "(预约交易将在下一交易日"+holdFund.getExpiredField()+" 时间段发起)";
			// The text is the next expire date followed by tmptime. Both spans start at the date's
			// length, so only the appended note is drawn at 0.8 size in gray. For example, a
			// 10-character date gives spans covering 10 to 10 plus tmptime's length.
			SpannableStringBuilder ss = new SpannableStringBuilder(holdFund.getNextExpireDate()+tmptime);   
			//相对大小（0.5表示默认大小的一半）
			ss.setSpan(new RelativeSizeSpan(0.8f), holdFund.getNextExpireDate().length(), holdFund.getNextExpireDate().length()+tmptime.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.GRAY), holdFund.getNextExpireDate().length(), holdFund.getNextExpireDate().length()+tmptime.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			txt_appoint_date.setText(ss);
			txt_timetoaccount.setText(holdFund.getDrawAccountDate()+"  20:00后");
			break;
		case CLOSE_PROGRESS_DIALOG:
			closeProgress();
			break;
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.btn_next){
				if(fixedFundBankInfos.size()==0){
					Toaster.showDialog(FixedFundAppointSellNextActivity.this, "可预约总金额0.00元");
				}else{
					// The checked radio id is a list index because setBanksInfo set ids to 0..n-1.
					FixedFundAppointBankInfo fixedFundBankInfo = fixedFundBankInfos.get(rdgBanks.getCheckedRadioButtonId());
					BigDecimal first ;
					BigDecimal temp;
					double surplus;
					try{
						first = new BigDecimal(fixedFundBankInfo.getMaxVol());
						// Empty text becomes "0" and a leading dot gets a "0" prefix, so surplus
						// is MaxVol minus the typed amount.
						temp = new BigDecimal(edtRedempShare
								.getText().toString().equals("")?"0":edtRedempShare
								.getText().toString().startsWith(".")?
								"0"+edtRedempShare.getText().toString():
									edtRedempShare.getText().toString());
						surplus=first.subtract(temp).doubleValue();

					// This parses the raw text, so an empty field throws NumberFormatException and
					// shows the "enter an amount" dialog.
					BigDecimal num1 = new BigDecimal(edtRedempShare.getText().toString());	
					BigDecimal num2 = new BigDecimal(1);
					// 金额为0时抛出ArithmeticException
					num2.divide(num1, 2, RoundingMode.HALF_UP);	
					BigDecimal availableShare = new BigDecimal(fixedFundBankInfo.getMaxVol());
					//预约份额
					if (num1.compareTo(new BigDecimal(holdFund.getFixedFundAssetsData().getMinSh())) < 0
					&& num1.compareTo(availableShare) != 0) {
						Toaster.showDialog(FixedFundAppointSellNextActivity.this, "预约取款金额不能低于"+holdFund.getFixedFundAssetsData().getMinSh()+"元");
						return;
					}
					// A partial withdrawal must leave at least MinHold. With MaxVol 1000 and
					// MinHold 100, typing 950 leaves 50 and is refused. Typing 1000 leaves 0,
					// which passes both this check and the next.
					if(surplus>0
							&& surplus < Double.parseDouble(holdFund.getFixedFundAssetsData().getMinHold())){
						Toaster.showDialog(FixedFundAppointSellNextActivity.this, "剩余金额不能低于"+holdFund.getFixedFundAssetsData().getMinHold()+"元");
						return;	
					}
					if(surplus < 0){
						Toaster.showDialog(FixedFundAppointSellNextActivity.this, "超出可用金额，请修改预约取款金额");
						return;
					}
					}catch(ArithmeticException e){
						Toaster.showDialog(FixedFundAppointSellNextActivity.this, "预约取款金额必须大于0元");
						return;
					}catch(NumberFormatException ne){
						Toaster.showDialog(FixedFundAppointSellNextActivity.this, "请输入预约取款金额");
						return;
					}
					
					// All checks passed, so the exact typed text is forwarded as "Vol" together
					// with the current method code.
					Intent intent = new Intent(FixedFundAppointSellNextActivity.this,FixedFundAppointSellPreviewActivity.class);
					intent.putExtra(FixedFundAssetsFundHoldData.CLASSNAME, holdFund);
					intent.putExtra(FixedFundAppointBankInfo.CLASSNAME, fixedFundBankInfo);
					intent.putExtra("Vol", edtRedempShare.getText().toString());
					intent.putExtra("Method", method);
					FixedFundAppointSellNextActivity.this.startActivity(intent);
					setGoBack();
				}
			}else if(v.getId()==R.id.btn_all_share){
				try{
				// Fills the field with the selected account's MaxVol; any failure, such as no
				// selected index, shows the zero-total hint.
				FixedFundAppointBankInfo fixedFundBankInfo = fixedFundBankInfos.get(rdgBanks.getCheckedRadioButtonId());
				if(fixedFundBankInfo!=null){
					edtRedempShare.setText(fixedFundBankInfo.getMaxVol());
				}
				}catch (Exception e) {
					Toaster.showDialog(FixedFundAppointSellNextActivity.this, HINT);
				}
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only the two known buttons change the method; any other id keeps the previous value.
			if(checkedId==R.id.rdb_post){
				method = "1";
			}else if(checkedId==R.id.rdb_cancle){
				method = "0";
			}
		}
	};
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {	
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The three Formattion helpers run on the same Editable in this fixed order after each
		// edit.
		Formattion.deleteStartZero(s);
		Formattion.addZero(s);
		Formattion.get2Digitals(s);		
	}
	

}
