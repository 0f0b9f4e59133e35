/*
 * Shows a confirmation screen for redeeming a fixed fund and submits the redemption. onCreate
 * reads the trade details from the launching Intent in getIntentData and shows them in initView.
 * The confirm button checks that a password was typed, disables itself and calls sendRequest,
 * which posts the trade fields as message 15004 and shows a blocking progress dialog.
 * httpCompleted dismisses that dialog, which re-enables the button. It then either opens
 * FixedFundSellResultActivity with the returned data or posts a CREATE_TIPS_DIALOG message with an
 * error text to mHandler, which obtainMsg shows in a tip dialog. Network exceptions reach
 * exception, which reports them through notNetHandler.
 */
package com.elveza.android.fund.activity.fixed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.util.Functions;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class FixedFundSellPreviewActivity extends HttpListenerActivity
		implements GoBackable,HandlerInterface{
    private String fundCode;
    private String fundName;
    private String bankName;
    private String upperShare;
    /**
     * Redemption mode from the Intent, sent as the Larger field; "1" is displayed as continuous
     * redemption.
     */
    private String method;
    /**
     * Amount to redeem, sent as FundAmount and displayed with two decimals and the 元 suffix.
     */
    private String redempShare;
 
	//交易支付方式
	private String payBank;
	/**
	 * When equal to "cash", rechargeCashBagFund is also read from the Intent and added to the
	 * request.
	 */
	private String payType;
	//现金宝充值基金
	private String rechargeCashBagFund;

	private GTitleBar mTitleBar;
    private TextView txtFundName;
    private TextView txtBankCard;
    private TextView txtUpperMoney;
    private TextView txtMethod;
    private TextView txtRedempShare;
    private EditText edtPwd;
    private Button btnConfirm;
	/**
	 * Obtained from MyHandlerManager for this activity; httpCompleted sends its error messages
	 * here.
	 */
	private MyHandlerManager.MyHandler mHandler;

	/**
	 * Message code that exception sends to mRefreshHandler to close the progress dialog.
	 */
	private final int CLOSE_PROGRESS_DIALOG = 1002;
	private final int CREATE_TIPS_DIALOG = 1003;//错误弹窗

	/**
	 * Shows the connection error text carried in msg.obj in a non-cancelable dialog with a single
	 * close button, and clears the inherited requestSuccess flag.
	 */
	private final Handler notNetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg1) {
			requestSuccess = false;
			String msg;
			msg = (String) msg1.obj;
			try {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(FixedFundSellPreviewActivity.this);
				alertDialog.setMessage(msg).setCancelable(false);
				alertDialog.setPositiveButton("关闭",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();

							}
						});
				AlertDialog alert = alertDialog.create();
				alert.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg1);
		}
	};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixedfund_sell_preview);
		// Fetched before the views are set up, so it exists before any click can lead to a
		// response.
		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);

        getIntentData();
        initView();
    }
 
    @Override
    protected void onResume() {
    	super.onResume();
		CheckCurrentTask.onResume(this);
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
    	// Stops receiving HTTP callbacks while the screen is paused.
    	emNetManager.removeHttpListener(this);
    }

	private void sendGetNavDateRequest() {

		String UID = FundApp.mUser.getUID();

		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(
				UrlParser.FUND_DO_URL, null));
		request.msg_id = 15001;
		Hashtable<String, String> map = new Hashtable<String, String>();
		map.put("type", "nextworkday");
		map.put("p0", FundApp.mUser.getID());
		map.put("p1",
				MD5.toMD5(FundApp.mUser.getKey() + "|"
						+ TimeManager.getTimeForFund() + "|"
						+ UID));
		map.put("p2", MD5.toMD5(UID));
		map.put("uid", UID);
		request.postParams = PostPamams.getParams(map);

		sendRequest(request);
	}
    
	@Override
	protected void initView() {
    	initTitleBar();
    	
    	txtFundName = (TextView)findViewById(R.id.txt_fund_name);
    	txtBankCard = (TextView)findViewById(R.id.txt_bank_card);
        txtUpperMoney = (TextView)findViewById(R.id.txt_upper_money);
        txtMethod = (TextView)findViewById(R.id.txt_method);
        edtPwd = (EditText)findViewById(R.id.edt_pwd);
        btnConfirm = (Button)findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(clickListener);
        
        txtRedempShare = (TextView)findViewById(R.id.txt_sell_amount );
        
        txtFundName.setText(fundName);
        
        if(redempShare != null){
        	// Formats the amount with Formattion.FormatDecData using 2 as its second argument,
        	// then appends 元.
        	txtRedempShare.setText(Formattion.FormatDecData(redempShare,2)+"元");
        }
        if(bankName != null){
        	txtBankCard.setText(bankName);
        }
        if(upperShare != null){
        	txtUpperMoney.setText(upperShare);
        }
        if(method != null){
        	// "1" shows 连续赎回 (continuous redemption); any other value, for example "0", shows 取消赎回
        	// (cancel redemption).
        	txtMethod.setText(method.equals("1")? "连续赎回":"取消赎回");
        }
	}

	private void initTitleBar(){
		mTitleBar = (GTitleBar)findViewById(R.id.title_fund);			 
		// Sets the title text "预览确认" (preview confirmation) through TitleFactory.
		TitleFactory.setTitlebar(FixedFundSellPreviewActivity.this, mTitleBar, 10, "预览确认");

	}
	
    @Override
    protected void getIntentData() {
    	 Intent intent = getIntent();
         if (intent != null) {
        	 fundCode = intent.getStringExtra("fundCode");
        	 fundName = intent.getStringExtra("fundName");
        	 bankName = intent.getStringExtra("bankName");
        	 upperShare = intent.getStringExtra("upperShare");
        	 method = intent.getStringExtra("method");
        	 redempShare = intent.getStringExtra("redempShare");

			 payBank = intent.getStringExtra("payBank");
			 payType = intent.getStringExtra("payType");
			 // The caller must supply payType, because it is compared here; only the value "cash"
			 // causes the cash-bag recharge fund to be read.
			 if(payType.equals("cash"))
			 rechargeCashBagFund = intent.getStringExtra("RechargeCashBagFund");

         }
    }

	@Override
	protected void setIntentData() {

	}
    
    
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.btn_confirm) {
            	// An empty password shows a prompt instead of sending anything.
            	if(edtPwd.getText().toString().equals("")){
            		Toaster.showDialog(FixedFundSellPreviewActivity.this, "请输入交易密码");
            	}else {
					// Disabling the button blocks a second submission; closeDialogHandler enables
					// it again once a response arrives or the request fails.
					btnConfirm.setEnabled(false);
					sendRequest();
				}
            }
        }
    };

    private void sendRequest() {
    	String pwd = edtPwd.getText().toString();
    	// Builds a POST to the withdraw URL from the Intent values, the typed password and the
    	// current user's uid.
    	SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.URL_dqbwithdraw,null));//传入网络路径
		Hashtable<String, String> map = new Hashtable<String, String>();
		map.put("FundAmount", redempShare);//基金金额
		map.put("FundCode", fundCode);//基金代码
		map.put("Larger", method);//续定赎回
		map.put("PayType", payType);//支付方式
		// Only the MD5 digest of the password is sent.
		map.put("Pwd", MD5.toMD5(pwd));//密码
		map.put("Uid", FundApp.mUser.getUID());//用户uid
		map.put("PayBank", payBank);
		// Matches getIntentData: RechargeCashBagFund is added only for cash payment.
		if(payType.equals("cash")){
			map.put("RechargeCashBagFund",rechargeCashBagFund);
		}
		request.postParams = PostPamams.getParams(map);
    	// httpCompleted switches on this id to recognise the reply.
    	request.msg_id = 15004;
        sendRequest(request);
		// Shown after the request is queued; it stays open until dismissDialog runs.
		showDialog();
    }
    
    @Override
	public void httpCompleted(ResponseInterface resp) {
        // Dismissing first re-enables the confirm button whatever the reply contains, including
        // replies with other msg_ids.
        dismissDialog();

	   if (resp != null && resp instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) resp;
			Logger.d("response = " + response.content);

			switch (response.msg_id) {
			 case 15004 :
				 try {
					JSONObject json = new JSONObject(response.content);
					Log.v("AAA", "结果：" +  response.content);
					
					// optBoolean gives false when Success is missing or not a boolean, so such
					// replies take the error branch.
					if(json.optBoolean("Success")){
						// getJSONObject and getString throw JSONException if Data or any of the
						// five keys is missing, which leads to the generic network message instead
						// of the result screen.
						JSONObject obj = json.getJSONObject("Data");
						
						String Fundname = obj.getString("FundName");
						String Amount = obj.getString("Amount");
						String Apptime = obj.getString("AppTime");
						String ApplyWorkDay = obj.getString("ApplyWorkDay");
						String ArriveTime = obj.getString("ArriveTime");
						
						Intent it = new Intent(FixedFundSellPreviewActivity.this,FixedFundSellResultActivity.class);
						it.putExtra("applyTime", Apptime);
						it.putExtra("applyWorkDay", ApplyWorkDay);
						it.putExtra("fundName", Fundname);
						// The amount is formatted to two decimals with 元. upperShare and bankName
						// are forwarded from this screen's Intent, not from the response.
						it.putExtra("applyAmount", Functions.formatMoney(Amount, 2)+"元");
						it.putExtra("upperShare", upperShare);
						it.putExtra("bankName", bankName);
						it.putExtra("arriveTime", ArriveTime);

						startActivity(it);

						// Records this activity on the GoBack stack after the result screen is
						// started.
						setGoBack();
					}else{
						// optString returns "" for a missing key, so an absent or empty FirstError
						// falls through to the generic message.
						if(json.optString("FirstError") != null && !json.optString("FirstError").equals("")){
							Message m = mHandler.obtainMessage();
							m.what = CREATE_TIPS_DIALOG;
							m.obj =json.optString("FirstError");
							mHandler.sendMessage(m);
						}else{
							Message m = mHandler.obtainMessage();
							m.what = CREATE_TIPS_DIALOG;
							m.obj ="网络不给力,请稍后重试";
							mHandler.sendMessage(m);
						}
					}
				} catch (JSONException e) {
					 Message m = mHandler.obtainMessage();
						m.what = CREATE_TIPS_DIALOG;
						m.obj ="网络不给力,请稍后重试";
						mHandler.sendMessage(m);
				}
                    break;
            default:
                break;
            }
	   }
    }
    
    private SpannableString timeAlertHint( String text){
		SpannableString msp = new SpannableString(text);
		msp.setSpan(new AbsoluteSizeSpan(13, true),
				text.indexOf("\n"),
				text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// The back key is consumed here and navigation is handed to FundApp.GoBack.goBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			res = true;
			FundApp.GoBack.goBack(this);
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	@Override
	public void setGoBack() {
		Bundle bundle = new Bundle();
		// The key "back2" stores this class's full name for the GoBack stack.
		bundle.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(bundle);
	}
	
	@Override
	public void exception(Exception e, HttpHandler handler) {
		Message msg = new Message();
		// Closes the progress dialog through mRefreshHandler, dismissDialog and
		// closeDialogHandler, which also re-enables the confirm button.
		mRefreshHandler.sendEmptyMessage(CLOSE_PROGRESS_DIALOG);
		if (e.getMessage() != null) {
			// Messages starting with "timeout" get the timeout text; any other non-null message
			// gets the connection-failure text.
			if (e.getMessage().startsWith("timeout")) {
				msg.obj = "网络连接超时，请重试。";
				notNetHandler.sendMessage(msg);

			} else {
				msg.obj = "网络连接失败，请重试。";
				notNetHandler.sendMessage(msg);
			}
		}
	}
	
	private Handler mRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLOSE_PROGRESS_DIALOG:
				dismissDialog();
				break;
			}
		}
	};

    private void showDialog() {
    	// The dialog is built once and then reused. It is non-cancelable, and its key listener
    	// swallows the back key, so the user cannot close it while a request is in flight.
    	if (dialog == null) {
			builder = new AlertDialog.Builder(FixedFundSellPreviewActivity.this);
			builder.setView(View.inflate(this, R.layout.dialog, null));
			dialog = builder.create();
			dialog.setCancelable(false);
			dialog.setOnKeyListener(
					new DialogInterface.OnKeyListener()
					{
			            public boolean onKey(DialogInterface dialog, int keyCode,
			                    KeyEvent event)
			            {
			                //屏蔽返回键，不允许关闭进度框
			                if (keyCode == KeyEvent.KEYCODE_BACK)
			                {
			                    return true;
			                }
			                return false;
			            }
			        } );
    	}
    	 dialog.show();
    }
    

    
    private void dismissDialog() {
    	// Sending through a Handler runs the dismissal and the button re-enable on the thread that
    	// created the activity's handlers, whichever thread calls this.
    	closeDialogHandler.sendEmptyMessage(0);
    }
    
    private Handler closeDialogHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		// Does nothing if showDialog never ran, so the button state is left unchanged in that
    		// case.
    		if (dialog != null) {
    			dialog.dismiss();
				btnConfirm.setEnabled(true);	//设置按钮为可点击状态
        	}
    	}
    };
    AlertDialog.Builder builder;
    AlertDialog dialog;
    
	/**
	 * 显示错误提示
	 * @param tips
	 */
	private void showTipDialog(String tips) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(tips).setCancelable(false);
		alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
 						public void onClick(DialogInterface dialog, int id) {
 							dialog.cancel();
 							mAlertDialog = null;
 						}
 					});
		// Only one tip dialog is shown at a time, and new tips are dropped while one is open. The
		// OK button clears mAlertDialog so the next tip can appear.
		if(mAlertDialog==null){
			mAlertDialog = alertDialog.create();
			mAlertDialog.show();
		}
 	}

	@Override
	public void obtainMsg(Message msg) {
		// Only CREATE_TIPS_DIALOG is handled; other message codes are ignored.
		switch (msg.what) {
			case CREATE_TIPS_DIALOG://错误信息Dialog
				showTipDialog((String) msg.obj);
				break;
		}
	}
}
