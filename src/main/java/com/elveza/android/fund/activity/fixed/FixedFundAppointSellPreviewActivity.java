/*
 * Shows a preview of a scheduled redemption of a fixed-term fund holding, then submits it once the
 * user enters a trade password. On each resume, and only when logged in, it loads the holding,
 * bank card, amount and method from the launching intent or from memory saved in onStop. It fills
 * the views and posts a preview check, whose reply decides whether the screen stays or goes back.
 * The confirm button disables itself, posts the appointment and shows a wait dialog that cannot be
 * cancelled. httpCompleted picks the parser by msg_id, and a success opens the result screen.
 */
package com.elveza.android.fund.activity.fixed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.NumberToChinese;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 预约赎回预览
 */
public class FixedFundAppointSellPreviewActivity extends HttpListenerActivity implements GoBackable, HandlerInterface{
	private GTitleBar mTitleBar;
	/**
	 * exception() sends this code through mHandler so that obtainMsg dismisses the wait dialog.
	 */
	private final int CLOSE_PROGRESS_DIALOG = 1002;
	/**
	 * obtainMsg handles this code by clearing requestSuccess and showing msg.obj as the text of a
	 * closable alert.
	 */
	private final int WRONG_NET_HANDLER = 1003;
	private TextView txtFundName;
	private TextView txtBankCard/*银行卡*/, txtUpperMoney/*卖出金额*/,
			txtMethod/*撤销/续存*/, txtExpiredDate/*回款日期*/;

    private TextView txtNavdate;//净值日期
	private TextView txtRedempShare;//卖出份额
    /**
     * Built with this activity as its HandlerInterface, whose obtainMsg handles the two codes
     * above.
     */
    private MyHandlerManager.MyHandler mHandler ;
	private FixedFundAssetsFundHoldData holdFund ;
	private FixedFundAppointBankInfo fixedFundBankInfo ;
	/**
	 * Sent as Vol in both requests. It can become null when the intent lacks the extra, and null
	 * skips both amount labels.
	 */
	private String vol = "" ; //金额
	/**
	 * Sent unchanged as RedemptionFlag. "1" displays as continuous redemption and any other value
	 * as cancel redemption.
	 */
	private String method = "";//方式
	private EditText edtPwd;
	private Button btnConfirm;

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.activity_fixedfund_sell_appoint_preview);
		 // Created in onCreate so that it already exists before any network failure reaches
		 // exception().
		 mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
	}
	 @Override
	protected void onResume() {
		super.onResume();
			
		CheckCurrentTask.onResume(this);
		// Data is reloaded and the preview check re-sent on every resume. When not logged in,
		// nothing is loaded and the views stay empty.
		if(LoginActivity.bHasLogined){
			    getIntentData() ;
			try{
				    initView();
				    sendGetAppointmentPreview();
			}catch(Exception e){
				FundApp.GoBack.goBack(this, FixedHomeActivity.class);
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Detaches this listener while paused, so replies are handled only while the screen is in
		// the foreground.
		emNetManager.removeHttpListener(FixedFundAppointSellPreviewActivity.this);
	}
	@Override
	protected void onStop() {
		// Saves the four values so that getIntentData can restore them when the activity comes
		// back without intent extras.
		saveMemoryObj(FixedFundAssetsFundHoldData.CLASSNAME, holdFund) ;
		saveMemoryObj(FixedFundAppointBankInfo.CLASSNAME, fixedFundBankInfo) ;
		saveMemoryObj("Vol", vol) ;
		saveMemoryObj("Method", method) ;
		super.onStop();
	}
	@Override
	protected void setIntentData() {
	}

	@Override
	protected void getIntentData() {
		 Intent i = getIntent();		
		 // The intent path is chosen only when the holding extra is present; bank info, Vol and
		 // Method are then taken as they are, even if missing.
		 if(i!=null&&i.getExtras()!=null&& i.getSerializableExtra(FixedFundAssetsFundHoldData.CLASSNAME)!=null){
			 vol = i.getStringExtra("Vol");
			 method = i.getStringExtra("Method") ;
			 holdFund  = (FixedFundAssetsFundHoldData) i.getSerializableExtra(FixedFundAssetsFundHoldData.CLASSNAME) ;
			 fixedFundBankInfo = (FixedFundAppointBankInfo) i.getSerializableExtra(FixedFundAppointBankInfo.CLASSNAME) ;
		 }else{
			 // Falls back to the values saved in onStop. A failed cast goes back and leaves the
			 // fields unchanged.
			 try{
				 holdFund = (FixedFundAssetsFundHoldData) readMemoryObj(FixedFundAssetsFundHoldData.CLASSNAME);
				 fixedFundBankInfo = (FixedFundAppointBankInfo) readMemoryObj(FixedFundAppointBankInfo.CLASSNAME);
				 vol = (String) readMemoryObj("Vol") ;
				 method = (String) readMemoryObj("Method") ;
			 }catch(Exception e){
				 FundApp.GoBack.goBack(this) ;
			 }
		 }
	}

	@Override
	protected void initView() {
		initTitleBar() ;
		txtFundName = (TextView)findViewById(R.id.txt_fund_name) ;
		txtBankCard = (TextView)findViewById(R.id.txt_bank_card) ;
		txtUpperMoney = (TextView)findViewById(R.id.txt_upper_money) ;
		txtMethod = (TextView)findViewById(R.id.txt_method) ;
		txtExpiredDate = (TextView)findViewById(R.id.txt_expired_date) ;
		edtPwd = (EditText)findViewById(R.id.edt_pwd);
		
		btnConfirm = (Button)findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(clickListener);
        txtNavdate = (TextView)findViewById(R.id.txt_navdate) ;

        txtRedempShare = (TextView)findViewById(R.id.txt_sell_amount) ;

		
		txtFundName.setText(holdFund.getFundName()) ;
		if(vol !=null ){
			txtRedempShare.setText(Formattion.FormatDecData(vol, 2) + "元");
			txtUpperMoney.setText(NumberToChinese.convert(vol, "元"));
		}
		// The bank card and date labels need both objects, so either one being null leaves those
		// labels blank.
		if(fixedFundBankInfo!=null&&holdFund!=null){
			txtBankCard.setText(fixedFundBankInfo.getBankName() + " | "
					+ fixedFundBankInfo.getShortBankNo());

            // Shows the draw account date followed by a fixed evening-time suffix.
            txtNavdate.setText(holdFund.getDrawAccountDate() + " 20:00 后");
			String tmptime = "(预约交易将在下一交易日"+ holdFund.getExpiredField()+" 时间段发起)";
			
			// The text is the next expire date followed by a bracketed note. Both spans start at
			// the date's length, so only the note is shrunk to 80% and greyed. For example, a
			// 10-character date and a 30-character note give spans over [10, 40).
			SpannableStringBuilder ss = new SpannableStringBuilder(holdFund.getNextExpireDate() + tmptime);
			ss.setSpan(new RelativeSizeSpan(0.8f), holdFund.getNextExpireDate().length(), holdFund.getNextExpireDate().length()+tmptime.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.GRAY),holdFund.getNextExpireDate().length(), holdFund.getNextExpireDate().length()+tmptime.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			txtExpiredDate.setText(ss) ;
		}
		if(method!=null){
			txtMethod.setText(method.equals("1")?"连续赎回":"取消赎回") ;
		}
	}

	private void initTitleBar() {
		mTitleBar = (GTitleBar) findViewById(R.id.title_fund);
		TitleFactory.setTitlebar(this, mTitleBar, 10, "预览确认");
	}
	
	private void sendGetAppointmentPreview() {
		SpecialRequest request = new SpecialRequest(UrlParser.URL_GetAppointmentPreview);
		// This id routes the reply to parsePreviewDate in httpCompleted.
		request.msg_id = 15014;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("mobileKey", Functions.getDeviceId(FixedFundAppointSellPreviewActivity.this));
		params.put("UToken", FundApp.mUser.getuToken());
		params.put("CToken", FundApp.mUser.getcToken());		
		params.put("Vol", vol);
		// A null fixedFundBankInfo throws here, and onResume catches it and goes home.
		params.put("BankAccountNo", fixedFundBankInfo.getAccountNo());
		params.put("CustomerNo", FundApp.mUser.getUID());
		params.put("ExpireDate", holdFund.getNextExpireDate());
		params.put("FundCode", holdFund.getFundCode());
		request.postParams = PostPamams.getParams(params);
		sendRequest(request);
		// Shows the progress indicator; parsePreviewDate closes it through closeProgress before it
		// parses.
		startProgress();
	}

	private void sendRedeemRequest() {
		SpecialRequest request = new SpecialRequest(UrlParser.URL_MakeAppointment);
        // Zero retries and a 50000 ms timeout, so one submission is sent once and waited on for up
        // to 50 seconds.
        request.setRetryTimes(0);
        request.setTimeout(50000L);
        Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("mobileKey", Functions.getDeviceId(FixedFundAppointSellPreviewActivity.this));
		params.put("UToken", FundApp.mUser.getuToken());
		params.put("CToken", FundApp.mUser.getcToken());
		params.put("Vol", vol);
		params.put("BankAccountNo", fixedFundBankInfo.getAccountNo());
		params.put("CustomerNo", FundApp.mUser.getUID());
		params.put("ExpireDate", holdFund.getNextExpireDate());
		params.put("FundCode", holdFund.getFundCode());
		// The MD5 hash of the typed password is sent rather than the raw text.
		params.put("Password", MD5.toMD5(edtPwd.getText().toString()));
		params.put("RedemptionFlag", method);//赎回方式
		params.put("TotalVol", holdFund.getTotalVol());
		request.postParams = PostPamams.getParams(params);
		// This id routes the reply to the appointment branch of httpCompleted.
		request.msg_id = 15015;
		sendRequest(request);
		// Uses the lazily built wait dialog, not startProgress; dismissDialog closes it and
		// re-enables the confirm button.
		showDialog();
	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {
		// Runs for every reply, including the preview. It has an effect only once showDialog has
		// built the dialog.
		dismissDialog();
		if(resp!=null&&resp instanceof SpecialResponse){
			SpecialResponse response = (SpecialResponse) resp ;
			Logger.d("response = "+response.content);
			switch(response.msg_id){
			case 15014:
				parsePreviewDate(response.content) ;
				break;
			case 15015:
				JSONObject obj = new JSONObject(response.content) ;
				// Acceptance needs Success true and a Data text containing the fixed success
				// phrase; otherwise FirstError is shown and the user stays to retry.
				if(obj.getBoolean("Success")){
					if(obj.getString("Data")!=null
							&&obj.getString("Data").contains("预约赎回成功通过")){
						Intent i = new Intent(this,FixedFundAppointSellResultActivity.class) ;
						startActivity(i) ;
						// Called after the result screen starts, so this class name is pushed onto
						// the FundApp.GoBack stack.
						setGoBack() ;
					}else{
						Toaster.showDialog(this, obj.getString("FirstError"));
					}
				}else{
					Toaster.showDialog(this, obj.getString("FirstError"));
				}
				break;
			}
		}
	}
	
	/**
	 * Closes the progress indicator and stays silent only when Success is the string "true" and
	 * Data contains the check-passed phrase. Every other reply shows FirstError in a dialog whose
	 * OK button goes back.
	 */
	private void parsePreviewDate(String content) throws Exception {
		closeProgress() ;
		JSONObject obj = new JSONObject(content);
		if (obj.getString("Success").equals("true")) {
			if ( !obj.getString("Data").contains("检查成功通过")) 
				Toaster.showDialog(this, "温馨提示",
						obj.getString("FirstError"), "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								FundApp.GoBack.goBack(FixedFundAppointSellPreviewActivity.this);
							}
						});
		} else {
			Toaster.showDialog(this, "温馨提示",
					obj.getString("FirstError"), "确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel() ;
							FundApp.GoBack.goBack(FixedFundAppointSellPreviewActivity.this);
						}
					});
		}
	}

	/**
	 * 确认按钮
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_confirm){
				// An empty password only prompts and sends nothing.
				if(edtPwd.getText().toString().equals("")){
					Toaster.showDialog(FixedFundAppointSellPreviewActivity.this, "请输入交易密码");	 
				}else{
					// Disabled before sending so that a second tap cannot submit twice.
					// closeDialogHandler turns it back on.
					btnConfirm.setEnabled(false);
					sendRedeemRequest() ;
				}
			}
		}
	};
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through FundApp.GoBack instead of the default
		// finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public void setGoBack() {
		// Pushes a bundle whose back2 entry holds this activity's class name.
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", getClass().getName()) ;
		FundApp.GoBack.push(gobackBundle); 
	}
	
	@Override
	public void exception(Exception e, HttpHandler handler) {
		super.exception(e, handler);
		// Dismissal is routed through mHandler rather than done directly, so that it runs as a
		// handler message.
		mHandler.sendEmptyMessage(CLOSE_PROGRESS_DIALOG) ;
	}
	
	/**
	 * Created with the no-argument constructor during construction, so it posts to the main
	 * thread's looper. It re-enables the button only when a dialog was ever built.
	 */
	private Handler closeDialogHandler = new Handler(){ 
		@Override
		public void handleMessage(android.os.Message msg) {
			if (dialog != null) {
				dialog.dismiss();
				btnConfirm.setEnabled(true);
			}
		};
	};
	
	
	/**
	 * Built on the first showDialog call and reused by every later submission.
	 */
	AlertDialog.Builder builder ;
	AlertDialog dialog ;
	private void showDialog(){
		if (dialog == null) {
			builder = new AlertDialog.Builder(this);
			builder.setView(View.inflate(FixedFundAppointSellPreviewActivity.this, R.layout.dialog, null));
			dialog = builder.create();	
			dialog.setCancelable(false); // 设置点击屏幕Dialog不消失
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// The back key is swallowed, so the user cannot close the wait dialog while
					// the submission is pending.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
		}
		dialog.show();
	}
	private void dismissDialog(){
		closeDialogHandler.sendEmptyMessage(0) ;
	}
	@Override
	public void obtainMsg(Message msg) {
		switch (msg.what) {
			case CLOSE_PROGRESS_DIALOG:
				dismissDialog();
				break;
			case WRONG_NET_HANDLER:
				// Clears the inherited requestSuccess flag before the error text is shown.
				requestSuccess = false;
				String message = (String) msg.obj;
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(message)
							.setCancelable(false)
							.setPositiveButton(
									"关闭", 
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			 default:
				 break;
		}
	 
	}
}
