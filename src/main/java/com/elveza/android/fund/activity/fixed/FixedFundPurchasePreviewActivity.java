/*
 * Shows a preview of a fund purchase before it is submitted, and sends the order when the user
 * enters a trade password. The preview lists the fund name, amount, amount in words, expected
 * confirmation time and payment method. Values arrive as intent extras and are copied to default
 * SharedPreferences on every onStop, so getIntentData can rebuild them when no intent is present.
 * onResume asks the server for the next work day. The confirm button posts the purchase. Both
 * responses come back through httpCompleted, keyed by msg_id, and all UI work after a response is
 * posted to mHandler as APPLY_ACCEPTED, CLOSE_PROGRESS_DIALOG or MSG_GETNAVDATE.
 */
package com.elveza.android.fund.activity.fixed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.BankList;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.text.DecimalFormat;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Listens for clicks on the confirm button itself, and as a GoBackable it registers itself on
 * FundApp.GoBack so the next screen can return here.
 */
public class FixedFundPurchasePreviewActivity extends HttpListenerActivity implements View.OnClickListener, GoBackable {
    
    private EditText mEditText_tradePassword;//交易密码
    private Button mButton_purchaseConfirm;//确认
    
    /**
     * Message codes handled by mHandler; they only need to differ from each other.
     */
    private final int APPLY_ACCEPTED = 1001;
    private final int CLOSE_PROGRESS_DIALOG = 1002;
    private final int MSG_GETNAVDATE = 1003;
    
    private GTitleBar mTitleBar;
    private Fund mFund;//基金
    /**
     * Comes from the AMOUNT double extra (default 0), or is parsed back from the string saved in
     * preferences.
     */
    private double mAmount;//充值金额
    private String mFundCode = "";//基金代码
    private String mChargeType = "";//收费类型
    private String mPassword ;//交易密码
    private String mChineseAmount = "";//大写金额
    private String mAccountNo = "";//支付账户
    private String mBank = "";//支付银行
    /**
     * Stays empty until the next-work-day response arrives; until then the confirmation row shows
     * an empty value.
     */
    private String navDate = "";
    /**
     * Sent as PayWay, and compared with "800" in setLineText to choose the payment row's text and
     * icon.
     */
    private String mPayment = "";
    private String mBankCode = "";

    private ProgressDialog mProgressDialog;
    private AlertDialog mAlertDialog;

    /**
     * Preference keys written in saveIntentData and read in the fallback branch of getIntentData.
     */
    public static final String FUND_NAME = "FP_FUND_NAME";//基金名称
    public static final String FUND_CODE = "FP_FUND_CODE";//基金代码
    //传递消息
	public static final String KEY_FUND_NAME = "NAME";// 基金名称
	public static final String KEY_FUND_CODE = "CODE";// 基金代码
	public static final String KEY_AMOUNT = "AMOUNT";// 金额
	public static final String KEY_APPLY_WORK_DAY = "WORK";// 申请工作日
	public static final String KEY_CONFIRM_TIME = "CONFIRM";// 预计确认时间
	public static final String KEY_PAY_STATE = "STATE";// 支付状态
	public static final String KEY_APPLY_DAY = "APPLY";
	public static final String KEY_DESC = "DESC";//描述
	public static final String KEY_REMARK = "REMARK";//备注

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fixedfund_purchase_preview);
		// Must run before initView, because setLineText reads mFund, mAmount, mChineseAmount,
		// mBank and mPayment to fill the rows.
		getIntentData();
		initView();
	}

    @Override
   	protected void getIntentData() {
   		
   		Intent intent = getIntent();
   		//存储基金信息
   		if(intent != null){
   			mFund = (Fund)intent.getSerializableExtra("fund");
   			//基金代码--活期宝代码
   			mFundCode = intent.getStringExtra("CODE");
			// 充值金额
   			mAmount = intent.getDoubleExtra("AMOUNT", 0);
   			//大写金额
   			mChineseAmount = intent.getStringExtra("CHINESE");
   			//支付账户ID
   			mAccountNo = intent.getStringExtra("ACCOUNT");
   			//支付账户
   			mBank = intent.getStringExtra("BANK");
			// 支付方式
			mPayment = intent.getStringExtra("PAYMENT");
			// 银行code
			mBankCode = intent.getStringExtra("BANK_CODE");

   		}else {
			// Fallback that restores what saveIntentData stored at the last onStop; the amount was
			// stored as a string, so it is parsed back.
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			//基金名称
			String fundName=sp.getString(FUND_NAME, "");
			//基金代码
			String fundCode=sp.getString(FUND_CODE, "");
			mFund = new Fund(fundName, fundCode);
			//活期宝代码
   			mFundCode = sp.getString("CODE", "");
			// 充值金额
   			mAmount =Double.parseDouble(sp.getString("AMOUNT", "0"));
   			//大写金额
   			mChineseAmount = sp.getString("CHINESE", "");
   			//支付账户
   			mAccountNo = sp.getString("ACCOUNT", "");
   			mBank = sp.getString("BANK", "");
			mPayment = intent.getStringExtra("PAYMENT");
			// 银行code
			mBankCode = intent.getStringExtra("BANK_CODE");
		}
	}
   	
   	 

	@Override
	protected void onResume() {
		
		super.onResume();
		CheckCurrentTask.onResume(this);
		// Only a logged-in user triggers the fetch; otherwise the confirmation row keeps its empty
		// value.
		if (LoginActivity.bHasLogined) {
			startProgress();
			sendGetNavDateRequest();
		}
		
	}
	private void sendGetNavDateRequest() {
		
	
		String uid = FundApp.mUser.getUID();
		
		SpecialRequest req = new SpecialRequest(UrlParser.getUrl(
				UrlParser.FUND_DO_URL, null));
		// msg_id 15001 routes the reply in httpCompleted to parseNavDate.
		req.msg_id = 15001;

		Hashtable<String, String> table = new Hashtable<String, String>();

		table.put("type", "nextworkday");
		table.put("p0", FundApp.mUser.getID());// 用户ID
		// p1 is the MD5 of key, fund time and uid joined with "|"; p2 is the MD5 of the uid alone.
		table.put("p1", MD5.toMD5(FundApp.mUser.getKey() + "|"
				+ TimeManager.getTimeForFund() + "|"
				+ uid));
		table.put("p2", MD5.toMD5(uid));
		table.put("uid", uid);

		req.postParams = PostPamams.getParams(table);
		sendRequest(req);
	
		
	}
	@Override
	public void onPause() {
		super.onPause();
		emNetManager.removeHttpListener(this);
	}
	
	@Override
	protected void onStop() {
		// Runs before super.onStop so the current values are in preferences whenever the screen
		// leaves view.
		saveIntentData();
		super.onStop();

	}
		
    private void saveIntentData() {
		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		edit.putString(FUND_NAME, mFund.getmFundName());
		edit.putString(FUND_CODE, mFund.getmFundCode());
		edit.putString("CODE", mFundCode);
		edit.putString("CHARGE", mChargeType);
		// The amount is stored as text, e.g. 100.0 becomes "100.0", which Double.parseDouble reads
		// back unchanged.
		edit.putString("AMOUNT", String.valueOf(mAmount));
		edit.putString("CHINESE", mChineseAmount);
		edit.putString("ACCOUNT", mAccountNo);
		edit.putString("BANK", mBank);
		edit.commit();
	}
    
    
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	
	@Override
	public void httpCompleted(ResponseInterface rspInf) throws Exception {

        // A null response is treated as a failure: progress is failed and the dialog is closed,
        // which re-enables the confirm button.
        if(rspInf != null){
			 if (rspInf instanceof SpecialResponse){
			     SpecialResponse response = (SpecialResponse)rspInf;
			     switch (response.msg_id){
			     case 15001: 
			    	 closeProgress();
			    	 parseNavDate(response.content);
			    	 break;
			    	 
			    	 //活期宝充值申购
			     case 10011:
	
				 	System.out.println(response.content);
					// getString throws a JSONException if Success or a required Data field is
					// missing; optString gives "" for ApplyTime, Desc and Remark when absent.
					JSONObject jsonObject = new JSONObject(response.content);
					Message msg = new Message();
					String success = jsonObject.getString("Success");
					if (success.equals("true")) {
						JSONObject desObj=jsonObject.getJSONObject("Data");
						// The order matters: mHandler reads indexes 0 to 8 into the KEY_ extras,
						// e.g. index 3 becomes KEY_APPLY_WORK_DAY.
						String [] ret=new String[] {
								desObj.getString("FundCode"),
								desObj.getString("FundName"),
								desObj.getString("Amount"),
								desObj.getString("ApplyWorkDay"),
								desObj.getString("ConfirmTime"),
								desObj.getString("PayState"),
								desObj.optString("ApplyTime"),
								desObj.optString("Desc"),
								desObj.optString("Remark")};
						msg.obj = ret;
						msg.what = APPLY_ACCEPTED;
						// The next screen is started from mHandler rather than inside this
						// callback.
						mHandler.sendMessage(msg);
						closeProgressDialog();
					} else {
						// On failure the server's FirstError text is shown, and closing the dialog
						// lets the user retry.
						String messasge=jsonObject.optString("FirstError");
						Toaster.showDialog(this,
								messasge);
						closeProgressDialog();
					}
					closeProgress();
			     	break;
			     }
			 }	    	 
		}else{									
			failProgress("");
			closeProgressDialog();
		}
	}

	

	private void parseNavDate(String content) throws Exception {
		JSONObject jsonObject = new JSONObject(content);
		// When CheckTimeOver.check returns true for this reply, the dialog is closed and nothing
		// else is parsed.
		if(CheckTimeOver.check(this, jsonObject)){
			closeProgressDialog();
			return;
		}
		Message msg = new Message();
		// This reply uses a lowercase "succeed" key with a "result" object, unlike the
		// "Success"/"Data" shape of the purchase reply.
		String succeed = jsonObject.getString("succeed");
		if (succeed.equals("true")) {
			JSONObject result = jsonObject.getJSONObject("result");
			// Storing nextWorkDay and posting MSG_GETNAVDATE makes mHandler redraw all rows, so
			// row 3 picks up the date.
			navDate = result.getString("nextWorkDay");
			msg.what = MSG_GETNAVDATE;
			mHandler.sendMessage(msg);
		}
		
	}

	private final Handler notNetHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			requestSuccess = false;
			String exceptionContent = (String) msg.obj;
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(FixedFundPurchasePreviewActivity.this);
				builder.setMessage(exceptionContent)
						.setCancelable(false)
						.setPositiveButton("关闭",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
	

	@Override
	public void exception(Exception exception, HttpHandler httpHandler) {
		super.exception(exception, httpHandler);
        // Any network exception posts CLOSE_PROGRESS_DIALOG, which dismisses the submit dialog and
        // re-enables the button.
        mHandler.sendEmptyMessage(CLOSE_PROGRESS_DIALOG);
	}

	/**
	 * 初始化各个控件
	 */
	@Override
	protected void initView() {
		
		mEditText_tradePassword = (EditText)findViewById(R.id.edittext_tradePassword);
		mButton_purchaseConfirm = (Button)findViewById(R.id.button_purchaseConfirm);
		mTitleBar = (GTitleBar)findViewById(R.id.titlebar_purchasePreview);
        TitleFactory.setTitlebar(this,mTitleBar,10,"预览付款");
        
        setLineText();
        
        mButton_purchaseConfirm.setOnClickListener(this);
        
        
	}
	
	private void setLineText(){
        // Fills all five rows in LINE_ID; it runs again once navDate arrives.
        for (int i = 0; i < LINE_ID.length; i++) {
			
			setLineText(i);
			
		}
        
	}
	/**
	 * Each row layout holds textView_name, textView_value and imageView_icon. The switch picks the
	 * label, the value and a background: up for the first row, middle for rows 1 to 3, down for
	 * the last.
	 */
	private void setLineText(int i){
		LinearLayout mLinearLayout=(LinearLayout) findViewById(LINE_ID[i]);
		TextView textView_name = (TextView)mLinearLayout.findViewById(R.id.textView_name);
		TextView textView_value = (TextView)mLinearLayout.findViewById(R.id.textView_value);
		ImageView imageView = (ImageView) mLinearLayout.findViewById(R.id.imageView_icon);
		String[] ret = new String[2];
		switch (i) {
		case 0:
			
			ret[0] = "基金名称: ";
			ret[1] = mFund.getmFundName();
			mLinearLayout.setBackgroundResource(R.drawable.fixed_home_item_up_bg);

			break;

		case 1:
			
			ret[0] = "存款金额: ";
			// The pattern always gives two decimals plus the unit, e.g. 1234.5 becomes "1234.50元"
			// and 0.5 becomes "0.50元".
			DecimalFormat dfAmount=new DecimalFormat("#0.00元");
			ret[1] = dfAmount.format(mAmount) ;
			mLinearLayout.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);

			break;

		case 2:
			ret[0] = "大写金额: ";
			ret[1] = mChineseAmount;
			mLinearLayout.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);

			break;

		case 3:

			ret[0] = "预计确认时间: ";
			// The suffix is added only to a real date, e.g. "X" becomes "X 20:00后", while an empty
			// navDate stays empty.
			if (navDate.equals("")) {
				ret[1] = navDate;
			} else {
				ret[1] = navDate + " 20:00后";
			}
			mLinearLayout.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);

			break;

		case 4:

			ret[0] = "支付方式: ";
			ret[1] = mBank;
			mLinearLayout.setBackgroundResource(R.drawable.fixed_home_item_down_bg);
			// 支付方式 "800" 表示活期宝
			boolean bHqb = mPayment.equals("800") ? true : false;
			imageView.setVisibility(View.VISIBLE);
			// When the payment is "800" the huoqibao icon is shown; otherwise the logo comes from
			// BankList for mBankCode.
			int resId = bHqb ? R.drawable.huoqibao_icon : BankList.getBankLogoiconID(mBankCode);
			imageView.setImageResource(resId);
			// For example, mBank "XYZ" gives "活期宝(关联账户:XYZ)" when bHqb is true and just "XYZ"
			// otherwise, replacing the value set above.
			ret[1] = (bHqb ? "活期宝(关联账户:" : "") +mBank+
					 (bHqb ? ")" : "");

			break;

		default:
			break;
		}
		
		textView_name.setText(ret[0]);
		// Only the amount-in-words row gets red text; the other rows keep the layout's default
		// color.
		if(ret[0].equals("大写金额: ")){
			textView_value.setTextColor(getResources().getColor(R.color.myassert_color_red));
		}
		textView_value.setText(ret[1]);
	
	}

	@Override
	protected void setIntentData() {
		
	}

	/**
	 * The array index is the i used by setLineText's switch, so the five ids line up with cases 0
	 * to 4.
	 */
	private final int[] LINE_ID = new int[]{R.id.line0,R.id.line1,R.id.line2,R.id.line3,R.id.line4};

	@Override
	public void closeProgressDialog() {
		// Routed through mHandler so it can be called from network callbacks.
		mHandler.sendEmptyMessage(CLOSE_PROGRESS_DIALOG);
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==mButton_purchaseConfirm.getId()) {
			// An empty password sends nothing and shows the reminder dialog instead.
			if (mEditText_tradePassword.getText().length()>0) {
				mPassword = mEditText_tradePassword.getText().toString();
				// Disabled to block repeat submissions; the CLOSE_PROGRESS_DIALOG handling
				// re-enables it.
				mButton_purchaseConfirm.setEnabled(false);
				sendFixedPurchaseRequest();
			// Created lazily. Because it is set to null after it is cancelled, each submission
			// builds a new one.
			if (mProgressDialog==null) {
					mProgressDialog=new ProgressDialog(this);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setMessage("指令正在提交中…");
				}
				mProgressDialog.show();
			
				
				
			}else {
				// Built once on first use and reused for later empty-password taps.
				if (mAlertDialog==null) {
					mAlertDialog=new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("请输入交易密码")
					.setPositiveButton("确定",null)
					.create();
				}
				mAlertDialog.show();
				
			}
			
			
		}
		
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case APPLY_ACCEPTED:// 申购请求已接受
				// Indexes follow the array built in httpCompleted for msg_id 10011.
				String[] result =(String[]) msg.obj;
				//已提交交易页面
				Intent intent=new Intent(FixedFundPurchasePreviewActivity.this,FixedFundPurchaseResultActivity.class);
				intent.putExtra("fund", mFund);
				//传递基金代码
				intent.putExtra(KEY_FUND_CODE, result[0]);
				//传递基金名称
				intent.putExtra(KEY_FUND_NAME, result[1]);
				//传递基金金额
				intent.putExtra(KEY_AMOUNT, result[2]);
				//传递申请工作日
				intent.putExtra(KEY_APPLY_WORK_DAY, result[3]);
				//传递预计确认日期时间
				intent.putExtra(KEY_CONFIRM_TIME, result[4]);
				//传递支付状态
				intent.putExtra(KEY_PAY_STATE, result[5]);
				//传递申请时间
				intent.putExtra(KEY_APPLY_DAY, result[6]);
				//描述
				intent.putExtra(KEY_DESC, result[7]);
				//备注
				intent.putExtra(KEY_REMARK, result[8]);
				//支付银行
				intent.putExtra("BANK", mBank);
				
				startActivity(intent);
				// Pushed after the result screen starts, so going back from it can return to this
				// class.
				setGoBack();

				break;
			case CLOSE_PROGRESS_DIALOG:
				//关闭进度提示框
				if (mProgressDialog != null && mProgressDialog.isShowing()) {

					// The button is re-enabled only when a dialog was showing; if none was open,
					// its state is left as it is.
					mProgressDialog.cancel();
					mProgressDialog = null;
					mButton_purchaseConfirm.setEnabled(true);// 设置btnConfirm有效状态
				}

				break;
			case MSG_GETNAVDATE:
				setLineText();
				break;
			}
		};
	};
	/**
	 * 申购基金（活期宝充值）
	 */
	private void sendPurchaseRequest() {
		String uid = FundApp.mUser.getUID();
		SpecialRequest req = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_BI_URL, null));
		req.setRetryTimes(0);
		req.setTimeout(50000L);
		req.msg_id = 10011;
		
		Hashtable<String,String> table = new Hashtable<String,String>();
      
		table.put("bi", "dqbrecharge");
		table.put("p0", FundApp.mUser.getID());
		table.put("p1", MD5.toMD5(FundApp.mUser.getKey()+"|"+TimeManager.getTimeForFund()+"|"+uid));
		table.put("p2", MD5.toMD5(uid + "|" +mAccountNo + "|"  + mFundCode + "|" + mAmount + "|"+mChargeType +"|"+ MD5.toMD5(mPassword)));
		table.put("uid", uid);
		table.put("pbank", mAccountNo);
		table.put("fcode", mFundCode);
		table.put("famount", String.valueOf(mAmount));
		table.put("fchargetype", mChargeType);
		table.put("pwd", MD5.toMD5(mPassword));
		
		req.postParams = PostPamams.getParams(table);
		
		sendRequest(req);
	}
	
	/**
	 * 活期宝充值申购
	 */
	private void sendFixedPurchaseRequest() {
		String uid = FundApp.mUser.getUID();
		// No retries and a 50-second timeout, so one tap sends the order exactly once. msg_id
		// 10011 routes the reply to the purchase branch of httpCompleted.
		SpecialRequest req = new SpecialRequest(UrlParser.URL_dqbrecharge);
		req.setRetryTimes(0);
		req.setTimeout(50000L);
		req.msg_id = 10011;
		
		Hashtable<String,String> table = new Hashtable<String,String>();
        table.put("Uid", uid);
        table.put("PayBank",  mAccountNo);
        table.put("FundCode", mFundCode);
        table.put("FundAmount", String.valueOf(mAmount));
        // The charge type is always "1" here, and the password goes out only as its MD5 hash.
        table.put("FundChargeType", "1");
        table.put("PayWay", mPayment );
		table.put("Pwd", MD5.toMD5(mPassword));
		
		req.postParams = PostPamams.getParams(table);
		
		sendRequest(req);
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch (keyCode) {
			// Back navigation is handled by FundApp.GoBack, and returning true stops the system's
			// default back handling.
			case KeyEvent.KEYCODE_BACK://拦截系统后退按钮，改为后退
				// 返回上一同级Activity
				FundApp.GoBack.goBack(this);
				return true;
			default:
				return super.onKeyDown(keyCode, event);
			}
		}

	@Override
	public void setGoBack() {
		Bundle bundle = new Bundle();
		// The bundle holds this class name under "back2" for FundApp.GoBack to use when navigating
		// back.
		bundle.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(bundle);
	}
	
}
