/*
 * Shows the details of a fixed-term order carried in the starting intent, collects the trade
 * password and posts a revoke request for that order. onCreate binds views, reads the order bean
 * and fills the screen; the commit button leads through comfirm and sendAccept to mHttpHandler.
 * The reply arrives in httpCompleted, which either shows an error text or passes the result object
 * through mRefreshHandler. The handler then records this screen on FundApp.GoBack and opens
 * FixedWithdrawalsAcceptActivity. mFixedWithdrawalsBean is read by display, signing and hand-off
 * alike, and the dialog field links the waiting dialog opened on send to every response path that
 * closes it.
 */
package com.elveza.android.fund.activity.fixed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.fundtrade.util.FixedWithdrawalsBean;
import com.elveza.android.fund.activity.fundtrade.util.FixedWithdrawalsConfirm;
import com.elveza.android.fund.activity.fundtrade.util.FundWithdrawalsDetailData;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定期宝撤单申请-撤单确认
 *
 */
@SuppressLint("HandlerLeak")
public class FixedWithdrawalsConfirmActivity extends RequestBaseActivity implements GoBackable {

	private GTitleBar mTitleBar;
	private FixedWithdrawalsBean mFixedWithdrawalsBean;
	private TextView txtDate;
	private TextView txtWorkDay;
	private TextView txtType;
	private TextView txtFundName;
	private TextView txtBankCard;
	private TextView txtMoney;
	private EditText mEditText_password;
	private TextView txtBottomOneLeft;
	private TextView txtBottomOneRight;
	private TextView txtBottomTwoLeft;
	private TextView txtBottomTwoRight;
	private Button btnCommit;
	private ImageView iv_hqbicon;
	private final int ERROR = -1;
	private final int REFRESH_WITHDRAWALS = 888, REFRESH__ERROR = 666;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fixed_fund_withdrawals_confirm);
		// Views must be bound before setIntentData writes to them, and getIntentData must run
		// before it because setIntentData dereferences the bean without a null check.
		initView();
		getIntentData();
		setIntentData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
	}

	/** 标题栏 */
	private void initTitleBar() {
		mTitleBar = (GTitleBar) findViewById(R.id.title_fund);
		TitleFactory.setTitlebar(this, mTitleBar, 10, "撤单确认");
	}

	@Override
	protected void getIntentData() {
		// Returns null if the intent lacks this extra, which would make setIntentData throw, so
		// callers must always supply the bean.
		mFixedWithdrawalsBean = (FixedWithdrawalsBean) getIntent().getSerializableExtra("fixedwithdrawals");
	}

	@Override
	protected void setIntentData() {
		txtDate.setText(mFixedWithdrawalsBean.getAppTime());
		txtWorkDay.setText(mFixedWithdrawalsBean.getWorkday());
		txtType.setText(mFixedWithdrawalsBean.getBusinType());
		txtFundName.setText(mFixedWithdrawalsBean.getFundName());
		txtBankCard.setText(mFixedWithdrawalsBean.getReletiveBank());
		txtMoney.setText(mFixedWithdrawalsBean.getAppAmount() + "元");
		// The two bottom rows change meaning by business type. Only an exact match on this type
		// shows predicted arrival and large-redemption handling. Any other type shows the
		// deduction state, with getPredictedDay reused as the confirm date.
		if (mFixedWithdrawalsBean.getBusinType().equals("定期宝取款")) {
			txtBottomOneLeft.setText("预计到账时间:");
			txtBottomOneRight.setText(mFixedWithdrawalsBean.getPredictedDay());
			txtBottomTwoLeft.setText("巨额赎回处理:");
			txtBottomTwoRight.setText(mFixedWithdrawalsBean.getLargeRedemptionFlag());
		} else {
			txtBottomOneLeft.setText("确认扣款状态:");
			txtBottomOneRight.setText(mFixedWithdrawalsBean.getAppState());
			txtBottomTwoLeft.setText("确认日期:");
			txtBottomTwoRight.setText(mFixedWithdrawalsBean.getPredictedDay());
		}
		// A substring match, so any bank text containing this word shows the icon.
		if (mFixedWithdrawalsBean.getReletiveBank().contains("活期宝")) {
			iv_hqbicon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initView() {
		initTitleBar();
		txtDate = (TextView) findViewById(R.id.txt_confirm_date);
		txtWorkDay = (TextView) findViewById(R.id.txt_confirm_workday);
		txtType = (TextView) findViewById(R.id.txt_confirm_type);
		txtFundName = (TextView) findViewById(R.id.txt_confirm_name);
		txtBankCard = (TextView) findViewById(R.id.txt_confirm_bank_card);
		txtMoney = (TextView) findViewById(R.id.txt_confirm_money);
		mEditText_password = (EditText) findViewById(R.id.txt_confirm_pwd_input);
		txtBottomOneLeft = (TextView) findViewById(R.id.bottom_one_left);
		txtBottomOneRight = (TextView) findViewById(R.id.bottom_one_right);
		txtBottomTwoLeft = (TextView) findViewById(R.id.bottom_two_left);
		txtBottomTwoRight = (TextView) findViewById(R.id.bottom_two_right);
		iv_hqbicon = (ImageView) findViewById(R.id.iv_hqbicon);
		btnCommit = (Button) findViewById(R.id.btn_confirm_commit);
		btnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				comfirm();
			}
		});
	}

	private void comfirm() {
		String pwd = mEditText_password.getText().toString();
		// The password is not trimmed, so only a truly empty field is rejected here and no request
		// is sent.
		if (pwd.length() == 0) {
			new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("请输入交易密码").setPositiveButton("确定", null).create().show();
		} else {
			sendAccept(pwd);
		}
	}

	private void sendAccept(String pwd) {
		String ID = FundApp.mUser.getID();
		String key = FundApp.mUser.getKey();
		String uid = FundApp.mUser.getUID();
		String time = TimeManager.getTimeForFund();
		String sno = mFixedWithdrawalsBean.getSerialNo();
		// p1 signs the session: the MD5 of key, time and uid joined by "|".
		String p1 = MD5.toMD5(key + "|" + time + "|" + uid);
		// p2 binds the order to the password. For uid "u" and sno "s" it is MD5 of "u|s|" followed
		// by the hex MD5 of the password.
		String p2 = MD5.toMD5(uid + "|" + sno + "|" + MD5.toMD5(pwd));
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_BI_URL, null));
		// Retry count is zero, so the revoke is posted once, with a long timeout.
		request.setRetryTimes(0);
		request.setTimeout(50000);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("bi", "dqbrevoke");
		params.put("p0", ID);
		params.put("p1", p1);
		params.put("p2", p2);
		params.put("uid", uid);
		params.put("sno", sno);
		params.put("pwd", MD5.toMD5(pwd));
		request.postParams = PostPamams.getParams(params);
		// httpCompleted dispatches on this same id; changing one without the other drops the
		// reply.
		request.msg_id = 10118;
		mHttpHandler.sendRequest(request);
		// Opens the blocking wait dialog after the send. Only httpCompleted or exception closes
		// it.
		showDialog();
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) {
		// The wait dialog is closed before any checks, so it goes away even for a null or unknown
		// response.
		closeProgress();
		dismissDialog();
		if (resp != null) {
			closeProgress();
			if (resp instanceof SpecialResponse) {
				SpecialResponse response = (SpecialResponse) resp;
				switch (response.msg_id) {
				case 10118:
					Log.d("定期宝撤单受理>>>>>>>>", response.content);
					JSONObject obj;
					try {
						obj = new JSONObject(response.content);
						// The body is examined only when CheckTimeOver.check returns false.
						if (!CheckTimeOver.check(this, obj)) {
							// A missing "succeed" key throws JSONException, which is only printed
							// below, so the user sees nothing.
							if (obj.getBoolean("succeed")) {
								JSONObject jsonObject = obj.getJSONObject("result");
								// Success is routed through mRefreshHandler rather than starting
								// the next screen here.
								sendRefreshMessage(REFRESH_WITHDRAWALS, jsonObject);
							} else {
								JSONObject resultObject = obj.optJSONObject("result");
								// Prefers result.errorMessage. For example, if "result" is absent
								// or its message is empty, the top-level "desc" is shown instead.
								// A missing "desc" throws and no dialog appears.
								String result = resultObject != null ? resultObject.optString("errorMessage") : null;
								if(result == null || result.equals("")) {
									result = obj.getString("desc");
								}
								Toaster.showDialog(this, result);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			}
		}
	}
	
	private void sendRefreshMessage(int type, Object obj) {
		Message msg = new Message();
		msg.what = type;
		msg.obj = obj;
		mRefreshHandler.sendMessage(msg);
	}

	private FundWithdrawalsDetailData infoAccept = new FundWithdrawalsDetailData();
	/**
	 * Created with the constructing thread's looper, the main thread for an activity field, so
	 * handleMessage runs on the UI thread.
	 */
	private Handler mRefreshHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_WITHDRAWALS:
				JSONObject jsonObject = (JSONObject) msg.obj;
				FixedWithdrawalsConfirm fixedWithdrawalsConfirm = new FixedWithdrawalsConfirm();
				fixedWithdrawalsConfirm.setConfirmData(jsonObject);
				// The accept screen receives bank name and card number joined by "|" as a single
				// string.
				fixedWithdrawalsConfirm.setBankName(mFixedWithdrawalsBean.getBankName() + "|" + mFixedWithdrawalsBean.getBankCardNo());
				// Pushed before startActivity so the back stack already holds this class when the
				// next screen opens.
				setGoBack();
				Intent intent = new Intent(FixedWithdrawalsConfirmActivity.this,
						FixedWithdrawalsAcceptActivity.class).putExtra("fixedWithdrawalsConfirm", fixedWithdrawalsConfirm);
				startActivity(intent);
				break;
			case REFRESH__ERROR:
				Toaster.showDialog(FixedWithdrawalsConfirmActivity.this, "撤单失败");
				break;
			}
		}
	};

	/**
	 * The back key is handed to FundApp.GoBack, and returning true keeps the default finish from
	 * also running.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		// The entry stores this class's full name under "back2".
		gobackBundle.putString("back2", getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}

	@Override
	public void exception(Exception e, HttpHandler handler) {
		// A failed request only closes the wait dialog; no message is shown and the password stays
		// entered.
		dismissDialog();
	}
	
	AlertDialog.Builder builder;
	AlertDialog dialog;

	/***
	 * 创建dailog
	 * 
	 */
	private void showDialog() {
		builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog, null);
		builder.setView(view);
		dialog = builder.create();
		// Both the non-cancelable flag and the key listener below stop back from closing the
		// dialog while the request is pending.
		dialog.setCancelable(false);
		dialog.show();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});
	}

	/***
	 * 关闭dailog
	 * 
	 */
	private void dismissDialog() {
		// dialog stays null until the first send, so this guards responses that arrive before any
		// dialog exists.
		if (dialog != null)
			dialog.dismiss();
	}
}
