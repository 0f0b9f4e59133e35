/*
 * Shows a fund order-cancellation confirmation screen for one application serial number received
 * through the launching Intent, then submits the cancellation with the user's trade password. Each
 * time the screen resumes with a logged-in user, sendConfirm posts a detail query tagged 10031,
 * and httpCompleted parses the reply into infoConfirm and posts 10031 to mRefreshHandler, which
 * fills the text views. The commit button calls sendAccept, which posts the cancellation tagged
 * 10032 behind a non-cancellable dialog. A successful reply is parsed into infoAccept and handed
 * to FundWithdrawalsAcceptActivity, and this screen finishes. The msg_id set on each request is
 * what routes its response to the matching parser and handler case.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.util.FundWithdrawalsDetailData;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.fundtrade.FundWithdrawalsData;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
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
import com.elveza.android.util.log.Logger;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 基金撤单确认
 */
public class FundWithdrawalsConfirmActivity extends HttpListenerActivity implements GoBackable {

	private TextView txtDate, txtWorkDay, txtType, txtFundName, txtBankCard, txtMoney, txtCutState;

	private Button btnCommit;
	private EditText etPassword;
	private GTitleBar mTitleBar;
    private ImageView iv_hqbicon;

    /**
     * Handler what-code for showing an error text carried in msg.obj; -1 keeps it apart from the
     * dismiss code and the two request ids 10031 and 10032.
     */
    private final int ERROR = -1;// 异常
    private final int MSG_DISMISSDIALOG = 1;

    /**
     * Read once in getIntentData; sendConfirm and sendAccept both dereference it for the serial
     * number, so the screen needs the "fundWithdrawalsData" extra before its first request.
     */
    private FundWithdrawalsData mFundWithdrawalsData; //上个页面传递过来的参数
	/**
	 * Filled only by completedConfirm and read only by handler case 10031; a repeated query on a
	 * later resume overwrites the same instance.
	 */
	private FundWithdrawalsDetailData infoConfirm = new FundWithdrawalsDetailData();
	/**
	 * Filled only by completedAccept and passed as the "fundWithdrawalsDetailData" extra to the
	 * acceptance screen.
	 */
	private FundWithdrawalsDetailData infoAccept = new FundWithdrawalsDetailData();
	private TextView txtMoneyTitle;

    /**
     * Created as a field initializer, so it is bound to the thread that constructs the activity;
     * view updates, the dismissal and the screen switch all happen when this handler processes the
     * message, whatever thread posts it.
     */
    private Handler mRefreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ERROR:// 异常错误
                    String result = (String) msg.obj;
                    Toaster.showDialog(FundWithdrawalsConfirmActivity.this, result);
                    break;
                case MSG_DISMISSDIALOG:
                    // dialog stays null until sendAccept has run once, but dismissDialog is called
                    // after every response, including the 10031 detail query.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case 10031: // 第一个接口响应,获得基金信息
                    txtDate.setText(infoConfirm.getAppTime());
                    txtWorkDay.setText(infoConfirm.getAppWordDay());
                    txtType.setText(infoConfirm.getBusinType());
                    txtFundName.setText(infoConfirm.getFundName());
                    txtBankCard.setText(infoConfirm.getReletiveBank());
                    // The icon is only made visible here and never hidden again, so once the bank
                    // text contains that literal it stays shown for the life of the screen.
                    if (infoConfirm.getReletiveBank().contains("活期宝")) {
                        iv_hqbicon.setVisibility(View.VISIBLE);
                    }

                    // Chooses between amount and volume: when the business type equals this
                    // literal, e.g. appAmount "1000", the view shows "1000元"; for any other type
                    // it shows appVol with the share suffix and switches the title label
                    // accordingly.
                    if (infoConfirm.getBusinType().equals("买入申请")) {
                        txtMoney.setText(infoConfirm.getAppAmount() + "元");

                        txtMoneyTitle.setText("申请金额:");
                    } else {
                        txtMoney.setText(infoConfirm.getAppVol() + "份");
                        txtMoneyTitle.setText("申请份额:");
                    }
                    txtCutState.setText(infoConfirm.getAppState());
                    break;
                case 10032: //第二个接口响应

                    Intent intent = new Intent(FundWithdrawalsConfirmActivity.this, FundWithdrawalsAcceptActivity.class);
                    intent.putExtra("fundWithdrawalsDetailData", infoAccept);//传数据
                    FundWithdrawalsConfirmActivity.this.startActivity(intent);

                    // Finishing after starting the acceptance screen removes this confirm form
                    // from the back stack, so back navigation does not return to it.
                    FundWithdrawalsConfirmActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_withdrawals_confirm);
        getIntentData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CheckCurrentTask.onResume(this);
        // Runs on every resume, not only on creation, so coming back from another screen
        // re-queries and redraws the details.
        if (LoginActivity.bHasLogined) {
            sendConfirm();
        }
    }

    /**
     * 初始化标题
     */
    private void initTitleBar() {
        mTitleBar = (GTitleBar) findViewById(R.id.title_fund);
        TitleFactory.setTitlebar(this, mTitleBar, 10,"撤单确认");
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
		txtCutState = (TextView) findViewById(R.id.txt_confirm_cut_state);
		etPassword = (EditText) findViewById(R.id.et_confirm_password);

		txtMoneyTitle = (TextView) findViewById(R.id.txt_confirm_money_title);
        iv_hqbicon = (ImageView) findViewById(R.id.iv_hqbicon);
		
		
		btnCommit = (Button) findViewById(R.id.btn_confirm_commit);
		btnCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only emptiness is checked; any non-empty text is hashed and sent by sendAccept.
				if (etPassword.getText().length() == 0) {
					Toaster.showDialog(FundWithdrawalsConfirmActivity.this, "请输入交易密码");
				} else {
					sendAccept();
				}
			}
		});
	}
    /**
     * Title: getIntentData
     * <p/>
     * Description: 从Intent中获取参数
     */
    @Override
    protected void getIntentData() {
        mFundWithdrawalsData = (FundWithdrawalsData) getIntent().getSerializableExtra("fundWithdrawalsData");//取值
    }
    /**
     * Title: setIntentData
     * <p/>
     * Description: 设置Intent传递的参数数据到Bundle
     */
    @Override
    protected void setIntentData() {

    }

	/**
	 * Builds the detail query: p1 is MD5.toMD5 over key, current fund time and uid joined by "|",
	 * and p2 over uid and serial number, e.g. uid "u1" and sno "S9" give MD5.toMD5("u1|S9"). The
	 * progress indicator starts after the request is queued.
	 */
	private void sendConfirm() {
		/** 获取第一次的参数*/
		String p0 = FundApp.mUser.getID();
		String p_key = FundApp.mUser.getKey();
		String uid = FundApp.mUser.getUID();
		String time = TimeManager.getTimeForFund();
		String sno = mFundWithdrawalsData.getSerialNo();   //申请单编号从上一个页面传递过来
		String p1 = MD5.toMD5(p_key + "|" + time + "|" + uid);
		String p2 = MD5.toMD5(uid + "|" + sno);
		
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "cddetail");
		params.put("p0", p0);
		params.put("p1", p1);
		params.put("p2", p2);
		params.put("uid", uid);
		params.put("sno", sno);
		request.postParams = PostPamams.getParams(params);
		request.msg_id = 10031; //接口一
		sendRequest(request);
		startProgress();
	}
	
	/**
	 * Builds the cancellation request: the password is hashed once, sent as "Password", and that
	 * same hash becomes the third "|" part of p2 after uid and serial number. Unlike the detail
	 * query, it is configured with zero retries and a 50 * 1000L timeout, and shows the blocking
	 * dialog instead of the progress indicator.
	 */
	private void sendAccept() {
		String password = etPassword.getText().toString();
		
		/** 获取请求参数*/
		String p0 = FundApp.mUser.getID();
		String p_key = FundApp.mUser.getKey();
		String uid = FundApp.mUser.getUID();
		String time = TimeManager.getTimeForFund();
		String sno = mFundWithdrawalsData.getSerialNo(); //申请单编号从上一个页面传递过来
		String p1 = MD5.toMD5(p_key + "|" + time + "|" + uid);
		String p2 = MD5.toMD5(uid + "|" + sno + "|" + MD5.toMD5(password));
		
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_BI_URL, null));
		request.setRetryTimes(0);
		request.setTimeout(50 * 1000L);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("bi", "cdnew");
		params.put("p0", p0);
		params.put("p1", p1);
		params.put("p2", p2);
		params.put("uid", uid);
		params.put("AppSheetSerialNo", sno);
		params.put("Password", MD5.toMD5(password));
		request.postParams = PostPamams.getParams(params);
		request.msg_id = 10032; //接口二
		sendRequest(request);
		showDialog();
	}

    /**
     * Title: httpCompleted
     * <p/>
     * Description: 处理接口响应，撤单失败时直接提示
     *
     * @param resp
     * @throws Exception
     */
    @Override
    public void httpCompleted(ResponseInterface resp) throws Exception {
        // Both indicators are cleared before anything is parsed, so even when the JSON constructor
        // or a getString throws, the progress view and the dialog are already closed.
        closeProgress();
        dismissDialog();
        if (resp != null && resp instanceof SpecialResponse) {
            SpecialResponse resq = (SpecialResponse) resp;
            JSONObject temp = new JSONObject(resq.content);
            // When CheckTimeOver.check returns true, the response gets no further handling here.
            if (!CheckTimeOver.check(this, temp)) {

                Logger.d("response = " + resq.content);

                switch (resq.msg_id) {  //获取msg_id
                    case 10031:
                        // On failure the "desc" text is shown directly; getString throws if the
                        // reply has no "desc" key.
                        if (completedConfirm(resq.content)) {
                            mRefreshHandler.sendEmptyMessage(10031);
                        } else {
                            Toaster.showDialog(this, temp.getString("desc"));
                        }
                        break;
                    case 10032:{
                        // A failed cancellation is routed through the handler as an ERROR message
                        // with the description in msg.obj.
                        if (completedAccept(resq.content)) {
                            mRefreshHandler.sendEmptyMessage(10032);
                        } else {
                            Message msg = mRefreshHandler.obtainMessage();
                            msg.what = ERROR;
                            String desc = temp.getString("desc");
                            if (desc == null) {
                                desc = "撤单失败";
                            }
                            msg.obj = desc;
                            mRefreshHandler.sendMessage(msg);
                        }
                    }
                        break;
                }
            }
        }
    }

	/**
	 * Returns true only when the "succeed" value is the string "true"; any other value leaves
	 * infoAccept untouched. Keys here are capitalised, unlike the detail reply, and any missing
	 * key throws out of httpCompleted.
	 */
	private boolean completedAccept(String content) throws Exception {
		boolean isReturn = false;
		JSONObject obj = new JSONObject(content);
		String succeed = obj.getString("succeed");
		if (succeed.equals("true")) {
			JSONObject object = obj.getJSONObject("result");
			infoAccept.setBusinType(object.getString("BusinType"));
			infoAccept.setAppWordDay(object.getString("AppWordDay"));
			infoAccept.setAppTime(object.getString("AppTime"));
			infoAccept.setFundCode(object.getString("FundCode"));
			infoAccept.setFundName(object.getString("FundName"));
			infoAccept.setReletiveBank(object.getString("ReletiveBank"));
			infoAccept.setDividendMethod(object.getString("DividendMethod"));
			infoAccept.setChargeType(object.getString("ChargeType"));
			infoAccept.setAppAmount(object.getString("AppAmount"));
			infoAccept.setAppVol(object.getString("AppVol"));
			infoAccept.setObjFundName(object.getString("ObjFundName"));
			infoAccept.setAppState(object.getString("AppState"));
			isReturn = true;
		}
		return isReturn;
	}
	
	/**
	 * Same success rule as completedAccept, but reads lower-camel keys, except "ReletiveBank",
	 * which is capitalised in this reply too; it also fills bank name, card number and target-fund
	 * fields that the acceptance parser does not.
	 */
	private boolean completedConfirm(String content) throws Exception {
		boolean isReturn = false;
		JSONObject obj = new JSONObject(content);
		String succeed = obj.getString("succeed");
		if (succeed.equals("true")) {
			JSONObject object =obj.getJSONObject("result");
			infoConfirm.setBusinType(object.getString("businType"));
			infoConfirm.setFundCode(object.getString("fundCode"));
			infoConfirm.setFundName(object.getString("fundName"));
			infoConfirm.setBankName(object.getString("bankName"));
			infoConfirm.setBankCardNo(object.getString("bankCardNo"));
			infoConfirm.setDividendMethod(object.getString("dividendMethod"));
			infoConfirm.setChargeType(object.getString("chargeType"));
			infoConfirm.setAppAmount(object.getString("appAmount"));
			infoConfirm.setAppVol(object.getString("appVol"));
			infoConfirm.setObjFundCode(object.getString("objFundCode"));
			infoConfirm.setObjFundName(object.getString("objFundName"));
			infoConfirm.setObjChargeType(object.getString("objChargeType"));
			infoConfirm.setAppState(object.getString("appState"));
			infoConfirm.setAppTime(object.getString("appTime"));
			infoConfirm.setAppWordDay(object.getString("appWordDay"));
			infoConfirm.setReletiveBank(object.getString("ReletiveBank"));
			isReturn = true;
		}
		return isReturn;
	}
	
	/**
	 * @see HttpListenerActivity#onKeyDown(int, KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key is handed to FundApp.GoBack and reported as consumed; every other key falls
		// through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(this);
			ret = true;
		} else
			ret = super.onKeyDown(keyCode, event);

		return ret;
	}
	
	/**
	 * Title: setGoBack
	 * <p/>
	 * Description: 设置返回监听
	 */
	@Override
	public void setGoBack() {
	}
	/**
	 * Network failures also clear both indicators; a message starting with "timeout" selects the
	 * timeout text, anything else the generic failure text, and a null message shows nothing.
	 */
	@Override
	public void exception(Exception e, HttpHandler handler) {
		closeProgress();
		dismissDialog();
		if (e.getMessage() != null) {
			String error = "";
			if (e.getMessage().startsWith("timeout")) {
				error = "网络连接超时，请重试。";
			} else {
				error = "网络连接失败，请重试。";
			}
			Toaster.showDialog(FundWithdrawalsConfirmActivity.this, error);
		}

	}
	
	/**
	 * Recreated on every showDialog call, so only the most recently shown dialog is reachable for
	 * dismissal.
	 */
	AlertDialog.Builder builder;
	AlertDialog dialog;
	private void showDialog() {
		builder = new AlertDialog.Builder(this);
		builder.setView(View.inflate(this, R.layout.dialog, null));
		dialog = builder.create();
		// Non-cancellable plus the key listener below, which consumes the back key, keeps the
		// dialog up until a response or an exception dismisses it.
		dialog.setCancelable(false);
		dialog.show();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * @Description: 取消Dialog
	 */
	private void dismissDialog() {
		// Dismissal goes through the handler rather than calling dialog.dismiss directly, so it
		// happens when the handler processes MSG_DISMISSDIALOG.
		mRefreshHandler.sendEmptyMessage(MSG_DISMISSDIALOG);
	}
}
