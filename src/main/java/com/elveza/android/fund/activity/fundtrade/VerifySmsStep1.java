/*
 * Runs the first step of account opening: the user types a mobile number, which the field regroups
 * as three, four and four digits, and the title bar's right button is enabled only while exactly
 * 11 digits remain. Tapping that button, or the keyboard's Go action, checks the number's prefix,
 * asks for confirmation and posts the number under message id 20011. httpCompleted handles that
 * id: on success it stores the trade API base addresses and opens VerifySmsStep2 with the returned
 * context ID and the number; otherwise it shows the server's first error. Network exceptions close
 * the progress dialog, toggle the server address and show an alert through failHandler.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.ui.OpenAccountStepHint;
import com.elveza.android.fund.activity.fundtrade.util.BankCardHelper;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.Interface.BaseInterface.LeftButtonClickable;
import com.elveza.android.fund.ui.sortlistview.ClearEditText;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.ServerIPManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class VerifySmsStep1 extends HttpListenerActivity implements LeftButtonClickable, GoBackable, ClearEditText.ClearEditTextWatcher {
	protected ClearEditText mEditText_phoneNumber;
	protected TextView mTextView_bankList;
	protected GTitleBar mTitleBar;
	protected OpenAccountStepHint mStepHint;
	protected AlertDialog mAlertDialog;
	
	/**
	 * Captured when the confirm button is pressed and read later in httpCompleted, so step 2
	 * receives the number that was actually submitted.
	 */
	protected String mPhoneNumber;
	/**
	 * KEY_CONTEXTID and KEY_NUMBER are the extras put on the intent that starts VerifySmsStep2.
	 */
	public static final String KEY_NUMBER = "phone_number";//手机号
	public static final String KEY_CONTEXTID = "contextID";
	public static final String KEY_REAL_NAME = "real_name";//真实姓名
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_phone_num);
		initView();
	}

	@Override
	protected void initView() {
		mTextView_bankList = (TextView) findViewById(R.id.textview_banklist);
		mTextView_bankList.setText(Html.fromHtml("<u>点此查看手机开户支持的银行列表</u>"));
		mTextView_bankList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pushes this class onto the go-back stack before leaving, so going back from the
				// bank list returns here.
				setGoBack();
				Intent intent=new Intent(VerifySmsStep1.this,BankCardListActivity.class);
				intent.putExtra(BankCardHelper.OPTYPE,BankCardHelper.OPTYPE_OPENACCOUNT_SUPPORTEDBANKCARDS);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_up_exit);
			}
		});
		
		mStepHint = (OpenAccountStepHint) findViewById(R.id.oas_head);
		
		mTitleBar = (GTitleBar) findViewById(R.id.gt_title);
		initTitleBar();
		
		mTitleBar.setRightButtonVisibility(View.VISIBLE);
		// Starts disabled; afterTextChanged enables it once the field holds 11 digits.
		setTitleRightButtonEnabled(false);
		
		//手机号
		mEditText_phoneNumber = (ClearEditText) findViewById(R.id.et_num);
		mEditText_phoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Go on the keyboard reuses the button's click handler, so the same checks and
				// confirmation apply.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					mTitleBar.getRightButton().performClick();
					handled = true;
				}
				return handled;
			}
		});
		mEditText_phoneNumber.addClearEditTextWatcher(this);
		
	}
	protected void initTitleBar(){
		TitleFactory.setTitlebar(this, mTitleBar, 10, "开户");
		mTitleBar.setCustomRightButton(0, "获取验证码", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Strips the spaces that afterTextChanged inserts, so "138 1234 5678" is checked
				// as "13812345678".
				String num =mEditText_phoneNumber.getText().toString().replaceAll(" ", "");
				if (num == null || "".equals(num)) {
					Toast.makeText(getApplicationContext(), "请输入手机号码",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (checkPhoneNumber(num)) {
					mAlertDialog = new AlertDialog.Builder(VerifySmsStep1.this).setTitle(getString(R.string.dialog_title)).setMessage("天天基金将发送验证短信至：\n" + num).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Re-reads the field at confirm time instead of reusing num from the
							// outer click.
							mPhoneNumber = mEditText_phoneNumber.getText().toString().replaceAll(" ", "");
							// The dialog is closed either in the 20011 case of httpCompleted or in
							// exception.
							showProgressDialog("短信发送中", true);
							sendPhoneNumberRequest(VerifySmsStep1.this, mPhoneNumber);
						}
					}).setNegativeButton("取消", null).create();
					mAlertDialog.show();
				} else {
					Toast.makeText(getApplicationContext(), "请输入合法的手机号码",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		mStepHint.setCurrentStep(OpenAccountStepHint.Step.step1);
	}
	protected void setTitleRightButtonEnabled(boolean enabled){
		mTitleBar.setRightButtonEnabled(enabled);
	}
	// 验证手机号码
	boolean checkPhoneNumber(String phone_number) {
		// Needs exactly 11 characters and a prefix from 12 to 18: "13812345678" passes, while
		// "11812345678" or a 10-digit "1381234567" fail.
		return phone_number.length() == 11
				&& (phone_number.startsWith("12")
						|| phone_number.startsWith("13")
						|| phone_number.startsWith("14")
						|| phone_number.startsWith("15")
						|| phone_number.startsWith("16")
						|| phone_number.startsWith("17") || phone_number
						.startsWith("18"));
	}

	protected static void sendPhoneNumberRequest(HttpListenerActivity activity,String num) {
		SpecialRequest sr = new SpecialRequest(UrlParser.URL_SendPhoneVerifyCodeForOpenAccount);
		Hashtable<String, String> requestParam = new Hashtable<String, String>();
		requestParam.put("MobilePhone", num);
		sr.postParams = PostPamams.getParamsNew(activity, requestParam);
		// This id routes the response to the matching case in httpCompleted.
		sr.msg_id = 20011;
		activity.sendRequest(sr);
	}

	/*
	 * 网络请求成功回调函数
	 */
	@Override
	public void httpCompleted(ResponseInterface paramResponseInterface) throws Exception {
		if (paramResponseInterface instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) paramResponseInterface;
			switch (response.msg_id) {
			case 20011:// 发送验证码，返回结果
				closeProgressDialog();
				JSONObject object=new JSONObject(response.content);
				// getBoolean throws a JSONException if "Success" is absent or not a boolean, and
				// that exception leaves httpCompleted.
				if (object.getBoolean("Success")) {
					System.out.println(response.content);
					// 跳转到下一步
					JSONObject content=object.optJSONObject("Data");
					String contextId=content.optString("ContextID");
					// 设置交易接口基地址
					ServerIPManager.getInstance(this).setBaseAddress(pf, content.optString("TradeApiBaseAddress"), content.optString("TradeApiBaseAddressBackup"));
					if(contextId!=null){
						setGoBack();
						startActivity(new Intent(VerifySmsStep1.this,VerifySmsStep2.class)
							.putExtra(KEY_CONTEXTID, contextId)
							.putExtra(KEY_NUMBER, mPhoneNumber));
					}
					else{
						throw new Exception("ContextID not found");
					}
				} else {
					showErrorMessage(object);
				}
				break;
			}
		}
	}
	private void showErrorMessage(JSONObject object) throws JSONException {
		Toaster.showDialog(this, object.getString("FirstError"));
	}
	@SuppressLint("HandlerLeak")
	private final Handler failHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Built with the no-argument Handler constructor on the thread that creates the
			// activity, so the alert is shown there even when exception is called from another
			// thread.
			requestSuccess = false;
			Bundle bd = msg.getData();
			String content = bd.getString("content");
			String title = bd.getString("title");
			String btnPositiveContent = bd.getString("btnPositiveContent");
			AlertDialog.Builder b = new AlertDialog.Builder(VerifySmsStep1.this);
			b.setMessage(content).setTitle(title)
					.setPositiveButton(btnPositiveContent, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			try {
				alertDialog = b.create();
				// Avoids calling show on a dialog that is already visible.
				if (!alertDialog.isShowing())
					alertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 网络请求异常回调
	 */
	@Override
	public void exception(Exception paramException, HttpHandler paramHttpHandler) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posted to the UI thread because exception may arrive on a different thread.
				closeProgressDialog();
			}
		});
		Message msg;
		Bundle bundle;
		// An exception with a null message closes the dialog but neither switches the address nor
		// shows an alert.
		if (paramException.getMessage() != null) {
			msg = new Message();
			bundle = new Bundle();
			changeDomainIp();
			String exceptionMessage = "";
			// A message starting with "timeout" gets the timeout text; every other message gets
			// the generic connection-failure text.
			if (paramException.getMessage().startsWith("timeout")) {
				exceptionMessage = "网络连接超时，请重试。";
			} else {
				exceptionMessage = "网络连接失败，请重试。";
			}
			bundle.putString("content", exceptionMessage);
			bundle.putString("title", "天天基金网");
			bundle.putString("btnPositiveContent", "确定");
			msg.setData(bundle);
			failHandler.sendMessage(msg);
		}
	}
			
	/**
	 * Alternates between addresses: on the first failure it saves the current address and switches
	 * to index 4; on the next failure, already on the backup, it restores the saved address.
	 */
	private void changeDomainIp() {
		// 切换地址，做后面备用连接尝试
		if (!ServerIPManager.getInstance(this).isBackUpAddress()) {
			// 记录当前的地址
			ServerIPManager.getInstance(this).saveCurrentAddress(getPreference());
			// 切换到备用地址
			ServerIPManager.getInstance(this).setAddressByIndex(getPreference(), 4);
		} else {
			// 恢复原地址
			ServerIPManager.getInstance(this).recoverAddress(getPreference());
		}
	}
	/**
	 * 接收回退事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handed to the go-back stack rather than the default finish, and the event is
			// consumed.
			FundApp.GoBack.goBack(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void getIntentData() {
	}
	@Override
	protected void setIntentData() {
	}
	@Override
	public void setGoBack() {
		Bundle extras = new Bundle();
		// Records this class's name under "back2" so the go-back stack can return to this screen.
		extras.putString("back2", getClass().getName());
		FundApp.GoBack.push(extras);
	}
	@Override
	public void onLeftButtonClick() {
		FundApp.GoBack.goBack(this);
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
		try {
			StringBuilder original = new StringBuilder(s.toString());
			boolean bChanged = false;
			// 删除非法字符
			for (int i = 0; i < original.length(); i++) {
				char c = original.charAt(i);
				if ((c == ' ' && (i == 3 || i == 8)) || (c >= '0' && c <= '9'))
					continue;
				else {
					original.deleteCharAt(i);
					i--;
					bChanged = true;
				}
			}
			// 加空格
			if (original.length() > 3 && !original.subSequence(3, 4).equals(" ")) {
				original.insert(3, " ");
				bChanged = true;
			}
			if (original.length() > 8 && !original.subSequence(8, 9).equals(" ")) {
				original.insert(8, " ");
				bChanged = true;
			}
			if (bChanged) {
				// Detaches the watcher while replacing the text so the replace does not re-enter
				// afterTextChanged, then reattaches it.
				mEditText_phoneNumber.removeClearEditTextWatcher();
				s.replace(0, s.length(), original.toString());
				mEditText_phoneNumber.addClearEditTextWatcher(this);
			}
			// Enables the button only when exactly 11 digits remain after removing spaces, so a
			// partial entry such as "138 1234" leaves it disabled.
			setTitleRightButtonEnabled(original.toString().replaceAll(" ", "").length() == 11);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
