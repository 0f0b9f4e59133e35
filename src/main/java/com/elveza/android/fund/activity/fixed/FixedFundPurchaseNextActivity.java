/*
 * Second step of buying a fixed-term fund: the user picks how to pay for the chosen fund, by the
 * HQB balance or by bank card. onCreate resolves the fund data from the intent, builds the screen,
 * and sends two requests: one for a fund text shown in tvSelfSaveHint (msg_id 10116) and one for
 * the HQB-enabled banks (msg_id 10080). httpCompleted routes each reply by msg_id. The bank reply
 * rebuilds mBankList and the summed balance, then posts REFRESH_HQB_HINT so obtainMsg can pick the
 * default payment option and enable Next. Next hands the fund, the payment choice and, for HQB,
 * the bank list to FixedPayActivity.
 */
package com.elveza.android.fund.activity.fixed;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.util.BankInfo;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.fundtrade.FixedFundChooseData;
import com.elveza.android.fund.data.manager.SpecialFundManager;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fundsync.activity.DisclaimerActivity;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FixedFundPurchaseNextActivity extends HttpListenerActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, GoBackable, TextWatcher, HandlerInterface {
	
	/**
	 * Intent extra keys; of these, onClick writes only KEY_FUND_OBJ and KEY_CODE, both read by
	 * FixedPayActivity.
	 */
	public static final String KEY_BANK = "BANK";
	public static final String KEY_RISK = "RISK";
	public static final String KEY_CODE = "CODE";
	public static final String KEY_CHARGE = "CHARGE";
	public static final String KEY_BANK_CODE = "BANK_CODE";
	public static final String KEY_AMOUNT = "AMOUNT";
	public static final String KEY_CHINESE_AMOUNT = "CHINESE";
	public static final String KEY_FUND_OBJ = "fund";
	public static final String KEY_ACCOUNT = "ACCOUNT";
	private final String NO_FEE_TEXT = "0.00元";
	private final String KEY_LAST_SELECTED_BANK = "lsbank";
	/**
	 * Used as a DecimalFormat pattern: the text around #0.00 becomes prefix and suffix, and the
	 * single-quoted colour is read as quoted literal text, so the quotes themselves are dropped
	 * from the output.
	 */
	private final String MIN_TIP = "购买金额不能低于<font color='#DC0000'>#0.00</font>元";
	private final String MAX_TIP = "购买金额不能高于<font color='#DC0000'>#0.00</font>元";
	private final String MAX_TIP_PLAIN = "购买金额不能高于#0.00 元";
	private final String MAX_TIP_APPEND = "，日累计最高购买上限<font color='#DC0000'>#0.00</font>元";
	/**
	 * What codes for mRefreshHandler; REFRESH_HQB_HINT is instead sent through mHandler and
	 * handled in obtainMsg.
	 */
	private final int REFRESH_LIST = 101;
	private final int REFRESH_SPINNER = 102;
	private final int REFRESH_FEE = 103;
	private final int SET_SELECTED_FUND = 104;
	private final int ENANBLE_SPINNER = 105;
	private final int ADD_SPINNER_ITEM = 106;
	private final int SET_SELECTED_BANK = 107;
	private final int REFRESH_MIN = 108;
	private final int MSG_FUNDINFO=109;
	private final int REFRESH_HQB_HINT = 0xBC;
	
	private TextView tv_hqb_text;
	private TextView tv_hqb_marktext;
	private TextView tv_manual;
	private TextView tv_hqb_balancetext;
	
	private RadioButton mRadioButton_HQB;
	private RadioButton mRadioButton_bankCard;
	private RelativeLayout rl_hqb;
	private RelativeLayout rl_bankcard;

	/**
	 * Holds only banks whose available volume parses above zero; cleared and refilled on each bank
	 * reply and passed to FixedPayActivity only when HQB is chosen.
	 */
	private ArrayList<BankInfo> mBankList = new ArrayList<BankInfo>();

	private Button mButton_next;

	/**
	 * Every element that initView() looks up is null if the extras give no fund data, because
	 * onCreate then skips initView(); onResume checks mButton_next for that.
	 */
	private AlertDialog mDialog;
	private TextView tv_codeandname;

	private TextView tvSelfSaveHint;
	
	/**
	 * Fee tiers as parsed by the Fee class; nothing in this class adds to the list.
	 */
	private ArrayList<Fee> mFeeList = new ArrayList<Fee>();
	private BankInfo mSelectedBank;
	private TextView mTextView_estimateFee;
	private MyHandlerManager.MyHandler mHandler;

	/**
	 * Purchase limits; initView replaces both with the fund's own values before any tip text is
	 * built.
	 */
	private double mMinValue = 0;
	private double mMaxValue = 9999999.99D;
	private final double mMaxDefault = 9999999.99D;

	private ArrayAdapter<String> mSpinnerAdapter;
	private FixedFundChooseData fixedFundChooseData;
	
	private String fundCode;
	private String HqbPayText = "";
	/**
	 * Sum of the available volumes of the banks kept in mBankList; zero makes obtainMsg disable
	 * the HQB option.
	 */
	private double dBalance = 0;
	private String strBalance = "";
	private boolean mAutoChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fixedfund_purchase_next);

		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
		
		// A recharge entry passes a Fund and looks up its choose-data by code; the lookup can
		// yield null, in which case the view is never built.
		if(getIntent().getBooleanExtra("recharge", false)){
			Fund fund=(Fund) getIntent().getSerializableExtra("fund");
			fixedFundChooseData=SpecialFundManager.getInstance().getFixedFundChooseDataByCode(fund.getmFundCode());
			fundCode=fund.getmFundCode();
		}
		else{
			fixedFundChooseData = (FixedFundChooseData) this.getIntent()
					.getSerializableExtra("FixedFundChooseData");
			fundCode=fixedFundChooseData.getFundCode();
		}
		if (fixedFundChooseData != null) {
			initView();

			// The progress started here is closed by the bank reply handler, not by the fund-info
			// reply.
			startProgress();
			// 请求网络数据
			sendFundInfoRequest();
			sendHqbBankInfoRequest();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);

	
		// Next stays disabled until the bank reply arrives, because obtainMsg is what enables it.
		if (mBankList.size() == 0 && mButton_next != null)
			mButton_next.setEnabled(false);
	}
	
	private void sendFundInfoRequest(){
		SpecialRequest request = new SpecialRequest(UrlParser.URL_GetFundFinancialRound);
		Hashtable<String, String> hash=new Hashtable<String, String>();
		hash.put("UToken", FundApp.mUser.getuToken());
		hash.put("CToken", FundApp.mUser.getcToken());
		hash.put("mobileKey", Functions.getDeviceId(this));
		hash.put("fundcode", fundCode);
		request.postParams=PostPamams.getParams(hash);
		// msg_id is how httpCompleted tells this reply from the bank reply (10080).
		request.msg_id = 10116;
		addRequest(request);
	}
	private void sendHqbBankInfoRequest() {
		SpecialRequest requst = new SpecialRequest(UrlParser.URL_bankwithhqb);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("uid", FundApp.mUser.getUID());
		requst.postParams = PostPamams.getParamsNew(this, params);
		requst.msg_id = 10080;
		addRequest(requst);
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A payment option must be checked; obtainMsg normally checks one, but if neither is
		// checked a dialog asks for one.
		if (id == mButton_next.getId()) {
			if(!mRadioButton_HQB.isChecked() && !mRadioButton_bankCard.isChecked()){
				Toaster.showDialog(this, "请选择支付方式");
			}else{
				Intent intent = new Intent(this, FixedPayActivity.class);
				intent.putExtra(KEY_FUND_OBJ,
						new Fund(fixedFundChooseData.getFundName(), fundCode));
				intent.putExtra(KEY_CODE, fundCode);
				// The literal "800" marks HQB payment; any other choice is sent as "bankcard".
				intent.putExtra("PAYMENT", mRadioButton_HQB.isChecked()?"800":"bankcard");
				if(mRadioButton_HQB.isChecked()){
					intent.putExtra("BANK_LIST", mBankList);
				}
				intent.putExtra("hint", HqbPayText);
				intent.putExtra("FixedFundChooseData", fixedFundChooseData);
				startActivity(intent);
				// Pushed after starting the pay screen so that going back from it returns here.
				setGoBack();
			}
		}else if(id == rl_hqb.getId()){
			mRadioButton_HQB.setChecked(true);
			mRadioButton_bankCard.setChecked(false);
		}else if(id == rl_bankcard.getId()){
			mRadioButton_bankCard.setChecked(true);
			mRadioButton_HQB.setChecked(false);
		}
	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void initView() {
		GTitleBar mGTitleBar = (GTitleBar) this
				.findViewById(R.id.titlebar_fundPurchase);
		TitleFactory.setTitlebar(this, mGTitleBar, 10, "存款（买基金）");

		tv_codeandname = (TextView) findViewById(R.id.tv_codeandname);
		tv_codeandname.setText(fixedFundChooseData.getFundName() + "（"
		+ fixedFundChooseData.getFundCode() + "）");

		// The minimum must be in mMinValue before refreshMinAndMAXText runs, since that method
		// formats the field, not its argument.
		mMinValue = fixedFundChooseData.getDoubleMinSgInvested();
		mMaxValue = fixedFundChooseData.getDoubleMax();
		refreshMinAndMAXText(mMinValue, mMaxValue);

		mButton_next = (Button) findViewById(R.id.button_next);
		mButton_next.setOnClickListener(this);
		
		mSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item);
		mSpinnerAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		tvSelfSaveHint = (TextView) findViewById(R.id.tvSelfSaveHint);

		//listener
		mRadioButton_HQB = (RadioButton) findViewById(R.id.radio_HQB);
		mRadioButton_bankCard = (RadioButton) findViewById(R.id.radio_bankCard);
		// Each listener clears the other button when its own becomes checked; clearing fires the
		// other listener with isChecked false, which does nothing, so the two never loop.
		mRadioButton_HQB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){ 
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mRadioButton_HQB.setChecked(true);
					mRadioButton_bankCard.setChecked(false);
				}
				
			}
		});
		mRadioButton_bankCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){ 
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mRadioButton_bankCard.setChecked(true);
					mRadioButton_HQB.setChecked(false);
				}
				
			}
		});
		rl_hqb = (RelativeLayout) findViewById(R.id.rl_hqb);
		rl_bankcard = (RelativeLayout) findViewById(R.id.rl_bankcard);
		rl_hqb.setOnClickListener(this);
		rl_bankcard.setOnClickListener(this);
		
		tv_hqb_balancetext = (TextView) findViewById(R.id.tv_hqb_balancetext);
		tv_hqb_marktext = (TextView) findViewById(R.id.tv_hqb_marktext);
		
		tv_hqb_text = (TextView) findViewById(R.id.tv_hqb_text);
		tv_manual = (TextView) findViewById(R.id.tv_manual);
 		// setGoBack runs first so that backing out of the rules page lands here again.
 		tv_manual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGoBack();
				Intent intent = new Intent(FixedFundPurchaseNextActivity.this, DisclaimerActivity.class);
				intent.putExtra("title", "定期宝交易、收益规则");
				intent.putExtra("url", UrlParser.DQB_RULE);
				intent.putExtra("style", 10);
				startActivity(intent);
			}
		});
	}

	@Override
	public void httpCompleted(ResponseInterface resp) {
		// A null response counts as a failure: the progress is failed and closed, and nothing else
		// runs.
		if (resp == null) {
			failProgress("");
			closeProgress();
			return;
		}
		if (resp instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) resp;
			System.out.println(response.content);

			// Unknown msg_ids are ignored; exceptions from the bank parser are printed only, so
			// the UI then stays as it was.
			switch (response.msg_id) {
			case 10080:// 请求货币基金支持的银行卡
				try {
					onGetHqbBankResponse(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 10116:
				onGetFundCodeInfoResponse(response);
				break;
			}
		}
	}
	
	private void onGetFundCodeInfoResponse(SpecialResponse response)
	{
		try {
			JSONObject obj=new JSONObject(response.content);
			// getString throws for a missing Data key, which the catch below only prints; on
			// Success false the server's FirstError text is shown.
			if(obj.getBoolean("Success")&&obj.getString("Data")!=null){
				Message msg=new Message();
				msg.what=MSG_FUNDINFO;
				msg.obj=obj.getString("Data");
				// Posted through mRefreshHandler so the TextView is set on the thread that built
				// the activity.
				mRefreshHandler.sendMessage(msg);
			}else{
				Toaster.showDialog(this, obj.getString("FirstError"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	private void onGetHqbBankResponse(SpecialResponse response)
			throws Exception {
		JSONObject objOut = new JSONObject(response.content);
		// "Data" is read without throwing before "Success" is checked, so a failed reply without
		// a Data object still shows its FirstError dialog.
		JSONObject obj = objOut.optJSONObject("Data");
		Logger.d(response.content);
		if (objOut.getBoolean("Success")) {
			HqbPayText = obj.optString("HqbPayText");
			// Balance and list are reset first, so a repeated reply replaces the old banks instead
			// of adding to them.
			dBalance = 0;
			
			mBankList.clear();
			JSONArray datas = obj.getJSONArray("HqbBanks");																		
			for (int i = 0; i < datas.length(); i++) {
				BankInfo bankInfo = new BankInfo(datas.getJSONObject(i));
				Logger.d(bankInfo.toString());
				try {
					// A volume that fails to parse skips that bank silently; zero or negative
					// volumes are also skipped. For example, volumes "100.5", "0" and "abc" leave
					// one bank and a balance of 100.5.
					Double ava = Double.parseDouble(bankInfo.getBankAvaVol());
					if (ava > 0) {
						mBankList.add(bankInfo);
						dBalance += ava;
					}
				} catch (Exception e) {
				}
				// Reformatted after each bank; with an empty array it keeps its old value, which
				// obtainMsg then overwrites with "0.00" because the balance is zero.
				strBalance = Formattion.upValueFormatText(dBalance);
			}
			mHandler.sendEmptyMessage(REFRESH_HQB_HINT);
		} else {
			Toaster.showDialog(this, objOut.getString("FirstError"));
		}
		// Reached on success and on a Success false reply alike.
		closeProgress();

	}
	@Override
	protected void setIntentData() {

	}

	/**
	 * One fee tier read from JSON: an amount range, a rate and a discount.
	 */
	class Fee {
		private double lowerLimit;
		private double upperLimit;
		private double rate;
		private double discount;

		/**
		 * Keys are read in order; if one is missing, the fields read before it keep their values
		 * and the rest stay 0.
		 */
		public Fee(JSONObject fee) {
			try {
				this.lowerLimit = fee.getDouble("lowerLimit");
				this.upperLimit = fee.getDouble("upperLimit");
				this.rate = fee.getDouble("rate");
				this.discount = fee.getDouble("discount");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public String toString() {
			return "lowerLimit = " + lowerLimit + ", upperLimit = "
					+ upperLimit + ", rate = " + rate + ", discount = "
					+ discount;
		};

		public double getLowerLimit() {
			return lowerLimit;
		}

		public double getUpperLimit() {
			return upperLimit;
		}

		public double getRate() {
			return rate;
		}

		public double getDiscount() {
			return discount;
		}

	}

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the activity; only the three cases below do anything.
	 */
	private Handler mRefreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_SPINNER:
				mSpinnerAdapter.notifyDataSetChanged();
				break;
			case ADD_SPINNER_ITEM:
				mSpinnerAdapter.add((String) msg.obj);
				break;
			// tvSelfSaveHint is null when initView was skipped, so the text is then dropped.
			case MSG_FUNDINFO:
				String content=(String)msg.obj;
				if(tvSelfSaveHint!=null){
					tvSelfSaveHint.setText(content);
				};
				break;
			}
		};
	};

	private void refreshList() {
		mRefreshHandler.sendEmptyMessage(REFRESH_LIST);
	}

	private void addSpinnerItem(String data) {
		Message msg = new Message();
		msg.what = ADD_SPINNER_ITEM;
		msg.obj = data;
		mRefreshHandler.sendMessage(msg);
	}

	private void refreshFeeText() {
		mRefreshHandler.sendEmptyMessage(REFRESH_FEE);
	}

	private void refreshMinAndMAXText(double minValue, double maxValue) {
		// Formats mMinValue into MIN_TIP; a minimum of 100 gives the tip with 100.00 inside the
		// font tag.
		Message msg = mRefreshHandler.obtainMessage();
		msg.what = REFRESH_MIN;
		DecimalFormat df = new DecimalFormat(MIN_TIP);
		msg.obj = df.format(mMinValue);
		mRefreshHandler.sendMessage(msg);
	}

	private void setSelectedFund() {
		mRefreshHandler.sendEmptyMessage(SET_SELECTED_FUND);
	}

	/**
	 * The position is boxed into msg.obj as an Integer.
	 */
	private void setSelectedBank(int position) {
		Message msg = mRefreshHandler.obtainMessage();
		msg.obj = position;
		msg.what = SET_SELECTED_BANK;
		mRefreshHandler.sendMessage(msg);
	}

	private void enableSpinner() {
		mRefreshHandler.sendEmptyMessage(ENANBLE_SPINNER);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and routed through FundApp.GoBack; other keys get the default
		// handling.
		boolean is = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			FundApp.GoBack.goBack(this);
			break;
		default:
			is = super.onKeyDown(keyCode, event);
		}

		return is;
	}

	/** 设置返回路径 */
	@Override
	public void setGoBack() {
		// Records this class under "back2" on the shared GoBack stack so a later screen can return
		// here.
		Bundle states = new Bundle();
		states.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(states);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	String hint4card = "您选择的银行卡尚未完成验证，请先前往天天基金网完成验证。";


	/**
	 * The progress is closed before the base handler deals with the failure.
	 */
	@Override
	public void exception(Exception e, HttpHandler handler) {
		closeProgress();
		super.exception(e, handler);
	}
	@Override
	public void obtainMsg(Message msg) {
		switch (msg.what) {
		case REFRESH_HQB_HINT:
			// No usable HQB balance: the HQB row and button are disabled and greyed (opaque grey
			// 0xffaaaaaa), and bank card is pre-selected.
			if(dBalance == 0){
				strBalance = "0.00";
				mRadioButton_HQB.setEnabled(false);
				tv_hqb_balancetext.setText(Html.fromHtml("[可用余额:" + strBalance + "元]"));
				tv_hqb_balancetext.setTextColor(0xffaaaaaa);
				tv_hqb_text.setTextColor(0xffaaaaaa);
				mRadioButton_bankCard.setChecked(true);
				rl_hqb.setClickable(false);
				rl_hqb.setEnabled(false);
				
			}else{
				// A positive balance pre-selects HQB and shows the balance in red.
				tv_hqb_balancetext.setText(Html.fromHtml("[可用余额:<font color='#dc0000'>"
						+ strBalance + "</font>元]"));
				mRadioButton_HQB.setChecked(true);
				mRadioButton_bankCard.setChecked(false);
			}
			tv_hqb_marktext.setText(HqbPayText);
			// Enabled in both branches once the bank reply is in, even when mBankList is empty,
			// since bank card is then selected.
			mButton_next.setEnabled(true);
			break;
		}
	}

}
