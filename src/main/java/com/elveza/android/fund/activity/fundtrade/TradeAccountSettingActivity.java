/*
 * Account settings screen for a logged-in user: it shows the login name and a bank card count, and
 * links to the bank card and password screens. It also holds a gesture lock switch and a logout
 * dialog. On each resume it reads the user's stored gesture password to set the switch, then posts
 * an asset request tagged 26520. httpCompleted parses the bank count into the shared card field
 * and sends BANK_COUNT to the handler, and obtainMsg then writes that field to the text view.
 * Turning the gesture feature on or off goes through PwdCheckActivity first.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.GesturePatternActivity;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.SlipButton;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.util.Hashtable;

import org.json.JSONObject;

public class TradeAccountSettingActivity extends HttpListenerActivity implements HandlerInterface, View.OnClickListener, SlipButton.OnChangedListener ,GoBackable{
	/**
	 * Message code sent to mHandler once card holds a fresh count; obtainMsg matches it.
	 */
	private final static int BANK_COUNT = 82837;
	/**
	 * OPEN_GESTURE and CLOSE_GESTURE serve both as the "type" extra for PwdCheckActivity and as
	 * its request code.
	 */
	public final static int OPEN_GESTURE = 878787;
	public final static int CLOSE_GESTURE = 878788;
	private RelativeLayout layoutBankCard;
	private RelativeLayout layoutModifyPassword;
	private GTitleBar titleBar;
	private LinearLayout gesturePwdModified;
	private LinearLayout gesturePwdSwitch;
	private TextView tv_modify_geture;
	private SlipButton geturePwdSwtich;
	private TextView tv_cardcount;
	private TextView account_name;
	private Intent intent;
	private Button btn_exit;
	private AlertDialog mQuitDialog;
	private MyHandlerManager.MyHandler mHandler;
	private SharedPreferences pf;
	/**
	 * Text for the card count view: a number with a suffix, or "--" when no count is known.
	 */
	private String card;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_account_setting);
		// Messages sent to this handler come back through obtainMsg.
		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
		
		hasOverAlert=true;
		
		getIntentData();
		initView();		
	}
	
	@Override
	protected void onResume() {

		CheckCurrentTask.onResume(this);
		
		// pf is already set here because initView runs in onCreate, before the first onResume.
		if(LoginActivity.bHasLogined){
			// The stored gesture password lives under the user's UID followed by "lock_pwd", so
			// UID "1001" reads key "1001lock_pwd"; a non-empty value shows the modify row and
			// turns the switch on.
			if(!pf.getString(FundApp.mUser.getUID()+"lock_pwd", "").equals("")){
				gesturePwdModified.setVisibility(View.VISIBLE);
				tv_modify_geture.setTextColor(getResources().getColor(R.color.grey_666666));
				geturePwdSwtich.setCheck(true);
			}else{
				gesturePwdModified.setVisibility(View.GONE);
				tv_modify_geture.setTextColor(getResources().getColor(R.color.grey_cccccc));
				geturePwdSwtich.setCheck(false);
			}
			
			// The count is requested again on every resume, so it can change after a return from
			// the bank card screen.
			sendGetMyAssetMainRequest();
		}
		
		super.onResume();
	}

	@Override
	protected void getIntentData() {
		try{
			intent = this.getIntent();
			// -1 marks a missing extra, so a stored count of 0 still passes; a count of 3 becomes
			// "3" plus the suffix.
			if (intent!=null && intent.getIntExtra("card", -1) != -1)
				card = intent.getIntExtra("card", 0)+"张";
			else card = "--";
		}catch(Exception e){
			card = "--";
		}
	}

	@Override
	protected void setIntentData() {

	}

	@Override
	protected void initView() {
		pf = getPreference();
		
		titleBar=(GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitlebar(this, titleBar, 10, "账户管理");
		
		layoutBankCard = (RelativeLayout) findViewById(R.id.layout_bankCard);
		layoutModifyPassword = (RelativeLayout) findViewById(R.id.layout_modifyPassword);
		gesturePwdModified = (LinearLayout) findViewById(R.id.gesture_pwd_modified);
		gesturePwdSwitch = (LinearLayout) findViewById(R.id.gesture_pwd_switch);
		
		layoutBankCard.setOnClickListener(this);
		layoutModifyPassword.setOnClickListener(this);
		gesturePwdModified.setOnClickListener(this);
		gesturePwdSwitch.setOnClickListener(this);
		
		tv_modify_geture=(TextView)findViewById(R.id.tv_modify_geture);
		geturePwdSwtich=(SlipButton)findViewById(R.id.geture_pwd_swtich);
		
		geturePwdSwtich.SetOnChangedListener(this);
		
		tv_cardcount = (TextView) findViewById(R.id.textView_cardCount);
		// At this point card holds only the intent value; the server count replaces it later
		// through the handler.
		tv_cardcount.setText(card);
		
		account_name = (TextView) findViewById(R.id.account_name);
		account_name.setText(FundApp.mUser.getmLoginName());
		
		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);
		
	}

	private void sendGetMyAssetMainRequest() {
		SpecialRequest request = new SpecialRequest(UrlParser.URL_GetMyAssetMain);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("Uid", FundApp.mUser.getUID());
		request.postParams = PostPamams.getParamsNew(this, params);
		// httpCompleted uses this id to match the reply to this request.
		request.msg_id = 26520;
		sendRequest(request);
		startProgress();
	}
	
	@Override
	public void setGoBack(){
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}
	@Override
	public void onClick(View v) {
		// A return entry is pushed on every click, even for rows that start no screen.
		setGoBack();
		if (v.getId() == R.id.layout_bankCard) {			
			startActivity(new Intent(this, BankCardManagementActivity.class));
		} else if (v.getId() == R.id.layout_modifyPassword) {			
			startActivity(new Intent(this, ModifyPasswordActivity.class));
		} else if (v.getId() == R.id.gesture_pwd_modified) {
			// The modify row only opens the password check while the gesture switch is on.
			if(geturePwdSwtich.getCheckState()==true){
				startActivityForResult(new Intent(this,PwdCheckActivity.class).putExtra("type", OPEN_GESTURE), OPEN_GESTURE);		
			}
		} else if (v.getId() == R.id.gesture_pwd_switch) {
		} else if (v.getId() == R.id.btn_exit) {			
			// The dialog is built once and reused, and the isShowing check stops a second show on
			// repeated taps.
			if(null==mQuitDialog){
				mQuitDialog = new AlertDialog.Builder(TradeAccountSettingActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("确认退出登录？")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mQuitDialog.cancel();
						mQuitDialog.dismiss();
					}
				})
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					// The negative button is the one that logs out. It then trims the app's back
					// stack to one entry and goes back to it.
					public void onClick(DialogInterface dialog, int which) {
						mQuitDialog.cancel();
						mQuitDialog.dismiss();
						LoginActivity.quit(TradeAccountSettingActivity.this, true);
						
						FundApp.GoBack.setBackStackSize(1);
						FundApp.GoBack.goBack(TradeAccountSettingActivity.this);
					}
				})
				.create();
			}
			if(!mQuitDialog.isShowing()){
				mQuitDialog.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Only the result code is checked, not the request code, so an open or close check that
		// returns 122342 with "valid" true leads to the gesture pattern screen.
		switch (resultCode) {
		case 122342:
			if(data.getExtras().getBoolean("valid"))
			{
				Intent i = new Intent(this,GesturePatternActivity.class);
				i.putExtra("from", "setting");
				startActivityForResult(i, 200);
			}
			break;
		}
	}


	@Override
	public void OnChanged(boolean CheckState) {
		// Each change of the switch asks for the password check; the stored gesture password is
		// read again in onResume.
		if(CheckState==true){
			startActivityForResult(new Intent(this,PwdCheckActivity.class).putExtra("type", OPEN_GESTURE), OPEN_GESTURE);		
		}else{
			startActivityForResult(new Intent(this,PwdCheckActivity.class).putExtra("type", CLOSE_GESTURE), CLOSE_GESTURE);		
		}
		
	}
	@Override
	public void obtainMsg(Message msg) {
		switch(msg.what){
		case BANK_COUNT:
			// Writes the card value that httpCompleted set before it sent this message.
			tv_cardcount.setText(card);
			break;
		}
	}
	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception{
		if (resp != null && resp instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) resp;

			switch (response.msg_id) {
			case 26520:
				closeProgress();
				// Expects a "Data" object with an integer "BankCount"; a parse error leaves the
				// progress indicator already closed.
				JSONObject myAssets = (new JSONObject(response.content)).getJSONObject("Data");
				card = myAssets.getInt("BankCount")+"张";
				mHandler.sendEmptyMessage(BANK_COUNT);
				break;
			}
		}
	}
}
