/*
 * Shows a read-only preview of a fund order and submits it once the user enters a trade password.
 * Order fields arrive as Intent extras in getIntentData, are copied to the default
 * SharedPreferences in onStop, and are read back from there when no Intent is present. initView
 * fills six labelled rows from those fields. The confirm button sends either a subscription
 * request (msg_id 10012) or a purchase request (msg_id 10011), chosen by bCanRengo, while a
 * progress dialog is shown. httpCompleted parses the matching JSON reply and, on success, posts
 * APPLY_ACCEPTED to mHandler, which opens ApplyAcceptedActivity with ten result strings.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.BankList;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.text.DecimalFormat;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * @describe 基金申购预览
 */
public class PurchasePreviewActivity extends HttpListenerActivity implements View.OnClickListener, GoBackable {
	/**
	 * Extra keys passed to ApplyAcceptedActivity, matched by index to text[0] through text[9] in
	 * mHandler; KEY_FUND_CODE also reads the incoming fund code and serves as the preference key
	 * for mFundCode.
	 */
	public static final String KEY_FUND_CODE = "CODE";
	public static final String KEY_FUND_NAME = "NAME";
	public static final String KEY_AMOUNT = "AMOUNT";
	public static final String KEY_APPLY_WORK_DAY = "WORK";
	public static final String KEY_CONFIRM_TIME = "CONFIRM";
	public static final String KEY_PAY_STATE = "STATE";
	public static final String KEY_APPLY_DAY = "APPLY";
	public static final String KEY_DESC = "DESC";
	public static final String KEY_REMARK = "REMARK";
	public static final String KEY_CHARGE_STATE = "CHARGE_STATE";// 是否收取手续费
	/**
	 * Message what codes that only mHandler handles; callbacks post them instead of touching views
	 * directly.
	 */
	private final int APPLY_ACCEPTED = 1001; // 受理通过
	private final int CLOSE_PROGRESS_DIALOG = 1002; // 关闭加载框
	private EditText mEditText_tradePassword; // 持有人密码编辑框
	private Button mButton_purchaseConfirm; // 确认按钮
	private GTitleBar mTitleBar;

	private ProgressDialog mProgressDialog;
	private AlertDialog mAlertDialog;
	/**
	 * Preference keys for the Fund object's own name and code, kept apart from KEY_FUND_CODE,
	 * which stores mFundCode.
	 */
	public static final String FUND_CODE = "FP_FUND_CODE";
	public static final String FUND_NAME = "FP_FUND_NAME";
	private Fund mFund;
	private String mFundCode = "";
	private String mChargeType = "";
	private double mAmount;
	private String mChineseAmount = "";
	private String mAccountNo = "";
	private String mPayment;
	private String mBank = "";
	private String mRiskLevel = "";
	private String mPassword;
	private String mBankCode = "";
	/**
	 * When true, onClick sends the subscription request instead of the purchase request.
	 */
	private boolean bCanRengo = false;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case APPLY_ACCEPTED:
					// Both response branches in httpCompleted build exactly ten entries, which
					// this block reads by fixed index.
					String[] text = (String[]) msg.obj;
					Intent intent = new Intent(PurchasePreviewActivity.this, ApplyAcceptedActivity.class);
					intent.putExtra("fund", mFund);
					intent.putExtra(KEY_FUND_CODE, text[0]);
					intent.putExtra(KEY_FUND_NAME, text[1]);
					intent.putExtra(KEY_AMOUNT, text[2]);
					intent.putExtra(KEY_APPLY_WORK_DAY, text[3]);
					intent.putExtra(KEY_CONFIRM_TIME, text[4]);
					intent.putExtra(KEY_PAY_STATE, text[5]);
					intent.putExtra(KEY_APPLY_DAY, text[6]);
					intent.putExtra(KEY_DESC, text[7]);
					intent.putExtra(KEY_REMARK, text[8]);
					intent.putExtra(KEY_CHARGE_STATE, text[9]);
					startActivity(intent);
					// Records this screen on the go-back stack after the result screen is started.
					setGoBack();
					break;
				case CLOSE_PROGRESS_DIALOG:
					// The dialog is only cancelled while showing; it is then nulled and the
					// confirm button re-enabled, so a second close message finds null and does
					// nothing.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.cancel();
							mProgressDialog = null;
							mButton_purchaseConfirm.setEnabled(true);
						}
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_preview);
		// Must run before initView, because setLineText reads the fields filled here.
		getIntentData();
		initView();
	}

	@Override
	protected void getIntentData() {
		Intent intent = getIntent();
		// A missing string extra leaves its field null, and a missing AMOUNT leaves 0; the else
		// branch reads the values saveIntentData last wrote.
		if (intent != null) {
			mFund = (Fund) intent.getSerializableExtra("fund");
			mFundCode = intent.getStringExtra(KEY_FUND_CODE);
			mChargeType = intent.getStringExtra("CHARGE");
			mAmount = intent.getDoubleExtra("AMOUNT", 0);
			mChineseAmount = intent.getStringExtra("CHINESE");
			mAccountNo = intent.getStringExtra("ACCOUNT");
			mRiskLevel = intent.getStringExtra("RISK");
			mBank = intent.getStringExtra("BANK");
			mPayment = intent.getStringExtra("PAYMENT");
			mBankCode = intent.getStringExtra("BANK_CODE");
			bCanRengo = intent.getBooleanExtra("CANRENGOU", false);
		} else {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PurchasePreviewActivity.this);
			String fundName = sp.getString(FUND_NAME, "");
			String fundCode = sp.getString(FUND_CODE, "");
			mFund = new Fund(fundName, fundCode);
			mFundCode = sp.getString(KEY_FUND_CODE, "");
			mChargeType = sp.getString("CHARGE", "");
			// AMOUNT is stored as String.valueOf(double), so 1000 is saved as "1000.0" and parsed
			// back to 1000.0.
			mAmount = Double.parseDouble(sp.getString("AMOUNT", "0"));
			mChineseAmount = sp.getString("CHINESE", "");
			mAccountNo = sp.getString("ACCOUNT", "");
			mRiskLevel = sp.getString("RISK", "");
			mBank = sp.getString("BANK", "");
			mPayment = sp.getString("PAYMENT", "");
			mBankCode = sp.getString("BANK_CODE", "");
			bCanRengo = sp.getBoolean("CANRENGOU", false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
	}

	@Override
	protected void onStop() {
		// Saves before super.onStop so the preference fallback holds the latest order; commit
		// writes synchronously.
		saveIntentData();
		super.onStop();
	}

	private void saveIntentData() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PurchasePreviewActivity.this);
		SharedPreferences.Editor editor = sp.edit();
		// mFund must be non-null here, or this line throws.
		editor.putString(FUND_NAME, mFund.getmFundName());
		editor.putString(FUND_CODE, mFund.getmFundCode());
		editor.putString(KEY_FUND_CODE, mFundCode);
		editor.putString("CHARGE", mChargeType);
		editor.putString("AMOUNT", String.valueOf(mAmount));
		editor.putString("CHINESE", mChineseAmount);
		editor.putString("ACCOUNT", mAccountNo);
		editor.putString("RISK", mRiskLevel);
		editor.putString("BANK", mBank);
		editor.putString("PAYMENT", mPayment);
		editor.putString("BANK_CODE", mBankCode);
		editor.putBoolean("CANRENGOU", bCanRengo);
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {
		if (resp != null) {
			if (resp instanceof SpecialResponse) {
				SpecialResponse response = (SpecialResponse) resp;
				switch (response.msg_id) {
					// Reply to sendPurchaseRequest: "succeed" is a string, order data sits under
					// "result", and "time" and "desc" sit at the top level.
					case 10011:
						JSONObject obj = new JSONObject(response.content);
						// A true result from CheckTimeOver ends handling here, before any result
						// is parsed.
						if (CheckTimeOver.check(PurchasePreviewActivity.this, obj)) {
							// 过时下线，关闭加载框
							closeProgressDialog();
							return;
						}
						Logger.d(response.content);
						String[] text;
						String succeed;
						Message msg = new Message();
						succeed = obj.getString("succeed");
						// getString throws a JSONException when "succeed" is absent, and that
						// exception leaves httpCompleted.
						if (succeed.equals("true")) {
							JSONObject result = obj.getJSONObject("result");
							text = new String[10];
							text[0] = result.optString("fundCode"); // 基金代码
							text[1] = result.optString("fundName"); // 基金名称
							text[2] = result.optString("amount"); // 汇款金额
							text[3] = result.optString("applyWorkDay");// 申请工作日
							text[4] = result.optString("confirmTime"); // 预计确认日期
							text[5] = result.optString("payState");// 支付状态
							text[6] = obj.optString("time");// 申请日期
							text[7] = obj.optString("desc");// 描述信息
							text[8] = result.optString("remark"); // 基金公司通知
							text[9] = result.optString("chargeState"); // 是否收取手续费
							msg.obj = text;
							msg.what = APPLY_ACCEPTED;
							mHandler.sendMessage(msg);
							closeProgressDialog();
						} else {
							// Starts with the top-level desc and replaces it with
							// result.errorMessage whenever a result object exists, even when that
							// field is empty.
							String errorMessage = obj.optString("desc");
							JSONObject result = obj.optJSONObject("result");
							if (result != null) {
								errorMessage = result.optString("errorMessage");
							}
							Toaster.showDialog(PurchasePreviewActivity.this, errorMessage);
							closeProgressDialog();
						}
						// Inherited closeProgress, called in addition to closeProgressDialog on
						// both outcomes.
						closeProgress();
						break;
					// Reply to sendRengoRequest, with PascalCase keys: boolean "Success", data
					// under "Data", text in "Message", and "FirstError" on failure.
					case 10012:
						String result = response.content;
						Log.d(">>>>>>>>>>>>>>>", result);
						JSONObject objj = new JSONObject(response.content);
						Message msgg = new Message();
						if (objj.getBoolean("Success")) {
							JSONObject innerJsonObject = objj.getJSONObject("Data");
							String[] texti = new String[10];
							texti[0] = innerJsonObject.optString("FundCode"); // 基金代码
							texti[1] = innerJsonObject.optString("FundName"); // 基金名称
							texti[2] = innerJsonObject.optString("Amount"); // 汇款金额
							texti[3] = innerJsonObject.optString("ApplyWorkDay");// 申请工作日
							texti[4] = innerJsonObject.optString("ExceptConfirmTime"); // 预计确认日期
							texti[5] = innerJsonObject.optString("PayState");// 支付状态
							texti[6] = innerJsonObject.optString("ApplyTime");// 申请时间
							texti[7] = objj.optString("Message");// 描述信息
							texti[8] = innerJsonObject.optString("Remark"); // 基金公司通知
							texti[9] = innerJsonObject.optString("ChargeState"); // 是否收取手续费
							msgg.obj = texti;
							msgg.what = APPLY_ACCEPTED;
							mHandler.sendMessage(msgg);
							closeProgressDialog();

						} else {
							closeProgressDialog();
							Toaster.showDialog(PurchasePreviewActivity.this, objj.getString("FirstError"));
						}
						closeProgress();
						break;

					default:
						break;
				}
			}
		} else {
			// A null response reports failure and still closes the dialog, so the confirm button
			// becomes usable again.
			failProgress("");
			closeProgressDialog();
		}
	}

	@Override
	protected void initView() {
		mEditText_tradePassword = (EditText) findViewById(R.id.edittext_tradePassword);
		mButton_purchaseConfirm = (Button) findViewById(R.id.button_purchaseConfirm);
		mTitleBar = (GTitleBar) findViewById(R.id.titlebar_purchasePreview);
		TitleFactory.setTitlebar(this, mTitleBar, 10, "预览付款");
		// Fills one row per LINE_ID entry, in order 0 to 5.
		for (int i = 0; i < LINE_ID.length; i++) {
			setLineText(i);
		}
		mButton_purchaseConfirm.setOnClickListener(this);
	}

	// 6条
	private final int[] LINE_ID = { R.id.line0, R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5 };

	/**
	 * Each row layout holds textView_name, textView_value and imageView_icon; the background
	 * drawable marks the row as the top, a middle or the bottom of the card.
	 */
	private void setLineText(int position) {
		LinearLayout lineLayout = (LinearLayout) findViewById(LINE_ID[position]);
		TextView nameView = (TextView) lineLayout.findViewById(R.id.textView_name);
		TextView valueView = (TextView) lineLayout.findViewById(R.id.textView_value);
		// 图标
		ImageView icon = (ImageView) lineLayout.findViewById(R.id.imageView_icon);
		String[] ret = new String[2];
		switch (position) {
			case 0:
				lineLayout.setBackgroundResource(R.drawable.fixed_home_item_up_bg);
				ret[0] = "基金名称：";
				ret[1] = mFund.getmFundName();
				break;
			case 1:
				lineLayout.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);
				ret[0] = "收费方式：";
				if (mChargeType != null) {
					// "0" shows front-end charging, any other non-null value shows back-end
					// charging.
					ret[1] = mChargeType.equals("0") ? "前端收费" : "后端收费";
				} else {
					ret[1] = "";
				}
				break;
			case 2:
				lineLayout.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);
				ret[0] = "申请金额：";
				// Default rounding is half-even, so 1234.5 shows "1234.50元" and 0.125 shows
				// "0.12元".
				DecimalFormat df = new DecimalFormat("#0.00元"); // 精确到两位小数
				ret[1] = df.format(mAmount);
				break;
			case 3:
				lineLayout.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);
				ret[0] = "大写金额：";
				ret[1] = mChineseAmount;
				break;
			case 4:
				lineLayout.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);
				ret[0] = "支付账户：";
				// mPayment must be non-null here; the value "800" selects the 活期宝 icon and
				// wording, anything else the bank logo for mBankCode.
				boolean bHqb = mPayment.equals("800");
				icon.setVisibility(View.VISIBLE);
				// 活期宝支付显示活期宝图标，否则显示银行图标
				icon.setImageResource(bHqb ? R.drawable.huoqibao_icon : BankList.getBankLogoiconID(mBankCode));
				// With "800" and mBank "X银行" this yields "活期宝(关联账户:X银行)"; otherwise it is just
				// mBank.
				ret[1] = (bHqb ? "活期宝(关联账户:" : "") + mBank + (bHqb ? ")" : "");
				break;
			case 5:
				// An empty risk text hides this row and gives row 4 the bottom background, so the
				// card ends at row 4.
				if (mRiskLevel.equals("")) {
					lineLayout.setVisibility(View.GONE);
					LinearLayout line = (LinearLayout) findViewById(LINE_ID[4]);
					line.setBackgroundResource(R.drawable.fixed_home_item_down_bg);
				}
				lineLayout.setBackgroundResource(R.drawable.fixed_home_item_down_bg);
				ret[0] = "风险提示：";
				ret[1] = mRiskLevel;
				break;
		}
		nameView.setText(ret[0]);

		// Only the risk row is parsed as HTML; the other values are set as plain text.
		if (5 == position) {
			valueView.setText(Html.fromHtml(ret[1]));
		} else {
			valueView.setText(ret[1]);
		}
	}

	@Override
	protected void setIntentData() {
	}

	@Override
	public void closeProgressDialog() {
		// Posts rather than acting directly, so it can be called from network callbacks and the
		// dialog is still closed on the handler's thread.
		mHandler.sendEmptyMessage(CLOSE_PROGRESS_DIALOG);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mButton_purchaseConfirm.getId()) {
			// An empty password shows a reminder dialog and sends no request.
			if (mEditText_tradePassword.getText().length() > 0) {
				mPassword = mEditText_tradePassword.getText().toString();
				// Disabled to block a second submission until CLOSE_PROGRESS_DIALOG re-enables it.
				mButton_purchaseConfirm.setEnabled(false);
				if (bCanRengo) {
					sendRengoRequest(); // 走认购接口
				} else {
					sendPurchaseRequest(); // 走申购接口
				}
				// A dialog is only built when none exists; closing nulls it, so the next tap
				// builds a new one.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(PurchasePreviewActivity.this);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setMessage("指令正在提交中…");
				}
				mProgressDialog.show();
			} else {
				if (mAlertDialog == null) {
					mAlertDialog = new AlertDialog.Builder(PurchasePreviewActivity.this).setTitle("温馨提示").setMessage("请输入交易密码")
							.setPositiveButton("确定", null).create();
				}
				mAlertDialog.show();
			}
		}
	}

	/**
	 * 发送申购请求
	 */
	private void sendPurchaseRequest() {
		// FundApp.mUser must be set before this screen can submit.
		String uid = FundApp.mUser.getUID();
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_BI_URL, null));
		// With zero retries, each tap posts the purchase once; the 50000 ms timeout allows for a
		// slow reply.
		request.setRetryTimes(0);
		request.setTimeout(50000); // 申购超时设置为50秒
		request.msg_id = 10011;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("bi", "sgv2");
		params.put("p0", FundApp.mUser.getID());
		// p1 hashes key, fund time and uid joined by "|"; p2 hashes the order fields and the
		// password hash, and mAmount is concatenated as Double text, such as "1000.0", which
		// matches famount.
		params.put("p1", MD5.toMD5(FundApp.mUser.getKey() + "|" + TimeManager.getTimeForFund() + "|" + uid));
		params.put("p2", MD5.toMD5(uid + "|" + mAccountNo + "|" + mFundCode + "|" + mAmount + "|" + mChargeType + "|" + MD5.toMD5(mPassword)));
		params.put("uid", uid);
		params.put("pbank", mAccountNo);
		params.put("fcode", mFundCode);
		params.put("famount", String.valueOf(mAmount));
		params.put("fchargetype", mChargeType);
		params.put("pwd", MD5.toMD5(mPassword));
		params.put("payway", mPayment);
		request.postParams = PostPamams.getParams(params);
		sendRequest(request);
	}

	/**
	 * 认购接口请求
	 */
	private void sendRengoRequest() {
		String uid = FundApp.mUser.getUID();
		// No retry count or timeout is set, so SpecialRequest's own defaults apply.
		SpecialRequest request = new SpecialRequest(UrlParser.URL_SubscribeFund);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("mobileKey", Functions.getDeviceId(this));
		params.put("cToken", FundApp.mUser.getcToken());
		params.put("uToken", FundApp.mUser.getuToken());
		params.put("Amount", String.valueOf(mAmount));
		params.put("BankAccountNo", mAccountNo); // 银行帐号
		params.put("ChargeType", mChargeType);
		params.put("CustomerNo", uid);
		params.put("FundCode", mFundCode);
		params.put("Password", MD5.toMD5(mPassword));
		params.put("PayWay", mPayment); // 支付方式
		request.postParams = PostPamams.getParams(params);
		request.msg_id = 10012;
		sendRequest(request);
	}

	@Override
	public void exception(final Exception e, final com.elveza.android.network.http.HttpHandler handler) {
		// Closes first; when the message is non-null, a second close is posted and finds the
		// dialog already nulled.
		mHandler.sendEmptyMessage(CLOSE_PROGRESS_DIALOG);
		if (e.getMessage() != null) {
			System.out.println("exception------>");
			String message;
			// Messages starting with "timeout" get the timeout text; every other non-null message
			// gets the connection-failure text.
			if(e.getMessage().startsWith("timeout")){
				message="网络连接超时，请重试。";
			}else{
				message="网络连接失败，请重试。";
			}
			Toaster.showDialog(PurchasePreviewActivity.this, message);
			closeProgressDialog();
		}
	}

	@Override
	protected void closeProgressFromException() {
		// Routes the inherited exception hook to the same handler-based close as every other path.
		closeProgressDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back is consumed and passed to FundApp.GoBack instead of finishing this activity
			// directly.
			case KeyEvent.KEYCODE_BACK:
				FundApp.GoBack.goBack(this);
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 记录返回栈
	 */
	@Override
	public void setGoBack() {
		// Pushes this class name under "back2" so FundApp.GoBack can return to this screen.
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}
}
