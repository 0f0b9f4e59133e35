/*
 * Collects an identity document type, a document number and a name for the first step of resetting
 * a trade password, and sends them to the server for verification. The title bar's right button
 * stays disabled until both text fields have text and a type is chosen. Pressing it, or the
 * keyboard's GO action on the name field, posts a request tagged 3661. httpCompleted routes
 * replies by msg_id: 3661 either opens the SMS verification screen with the customer number and
 * mobile phone, or shows a dialog when no phone is bound, and 3660 replaces the local type list.
 * Before each forward navigation, setGoBack records this screen so the back key, routed through
 * FundApp.GoBack, can return here.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.ui.OpenAccountStepHint;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.sortlistview.ClearEditText;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 忘记密码 页面
 */
public class ForgetPasswordStep1 extends HttpListenerActivity implements View.OnClickListener, GoBackable, ClearEditText.ClearEditTextWatcher {
	// 请求状态码
	private final int REQUEST_CODE = 10086;
	private GTitleBar mTitleBar;
	private ClearEditText mEditText_code;
	private ClearEditText mEditText_name;
	private TextView mTextView_certType;
	private TextView mTextView_rareWord;

	private AlertDialog mDialog;
	private AlertDialog mListDialog;

	/** 证件类型列表 */
	private ArrayList<CertType> mCertTypeList = new ArrayList<ForgetPasswordStep1.CertType>();
	/** 当前选中的证件类型 */
	private String mSelectedCertType;

	/**
	 * KEY_CUSTOMER_NO is also the key ForgetPasswordStep2 reads the customer number from.
	 */
	public static final String KEY_REMAIN_SECONDS = "ramain_seconds";
	public static final String KEY_MOBILE_PHONE = "mobile_phone";
	public static final String KEY_PHONE_SHOW = "phone_show";
	public static final String KEY_CUSTOMER_NO = "customer_no";

	/** 身份证类型的键 */
	private final String KEY_ID_CARD = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password_step1);
		initView();
		// Must follow initView, because it writes the default type's label into
		// mTextView_certType, which initView looks up.
		initCertList();
	}

	/**
	 * 初始化证件列表
	 */
	private void initCertList() {
		// Clearing first means a repeated call leaves no duplicates; these entries stay in use
		// until a 3660 reply replaces them.
		mCertTypeList.clear();
		mCertTypeList.add(new CertType("0", "身份证（18位）"));
		mCertTypeList.add(new CertType("1", "军官证"));
		mCertTypeList.add(new CertType("3", "士兵证"));
		mCertTypeList.add(new CertType("i", "警官证"));
		mCertTypeList.add(new CertType("5", "中国护照"));
		mCertTypeList.add(new CertType("6", "外国护照"));
		mCertTypeList.add(new CertType("4", "港澳通行证（原回乡证）"));
		mCertTypeList.add(new CertType("e", "其他"));
		// The first entry is the ID card key, so ID number formatting in afterTextChanged is
		// active from the start.
		mSelectedCertType = mCertTypeList.get(0).key;
		mTextView_certType.setText(mCertTypeList.get(0).value);
	}

	@Override
	protected void initView() {
		mTitleBar = (GTitleBar) findViewById(R.id.gt_title);
		TitleFactory.setTitlebar(this, mTitleBar, 10, "忘记密码");
		// The right button reports to this activity's onClick, which sends the verification
		// request.
		mTitleBar.setCustomRightButton(0, "下一步", this);
		mTitleBar.setRightButtonVisibility(View.VISIBLE);
		mTextView_certType = (TextView) findViewById(R.id.textview_certType);
		mTextView_certType.setOnClickListener(this);

		mEditText_code = (ClearEditText) findViewById(R.id.edittext_code);
		mEditText_name = (ClearEditText) findViewById(R.id.edittext_name);
		// The code field uses the activity itself as watcher, so its afterTextChanged both formats
		// ID numbers and refreshes the button; the name field's watcher only refreshes the button.
		mEditText_code.addClearEditTextWatcher(this);
		mEditText_name.addClearEditTextWatcher(new ClearEditText.ClearEditTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				setRightButton();
			}
		});
		mEditText_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean result = false;
				switch (actionId) {
					// GO acts like the right button, but only while it is enabled; the action is
					// consumed either way.
					case EditorInfo.IME_ACTION_GO:
						if(mTitleBar.getRightButton().isEnabled()){
							mTitleBar.getRightButton().performClick();
						}
						result = true;
						break;
				}
				return result;
			}
		});
		OpenAccountStepHint stepHint = (OpenAccountStepHint)findViewById(R.id.oas_head);
		stepHint.setType(OpenAccountStepHint.Type.forgetPassword);
		stepHint.setCurrentStep(OpenAccountStepHint.Step.step1);
		// Runs before initCertList sets mSelectedCertType, so the button always starts disabled.
		setRightButton();
		mTextView_rareWord = (TextView) findViewById(R.id.textview_rareWord);
		mTextView_rareWord.setText(Html.fromHtml("<u>" + "生僻字" + "</u>"));
		mTextView_rareWord.setOnClickListener(this);
	}

	/** 证件类型列表请求 */
	private void sendCertTypesRequest() {
		// The progress shown here is closed in httpCompleted when any SpecialResponse arrives.
		startProgress();
		SpecialRequest request = new SpecialRequest(UrlParser.URL_GetPersonalCertTypes);
		// httpCompleted uses this msg_id to tell the reply apart; its 3660 branch replaces
		// mCertTypeList.
		request.msg_id = 3660;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("mobileKey", Functions.getDeviceId(this));
		params.put("cToken", FundApp.mUser.getcToken());
		request.postParams = PostPamams.getParams(params);
		addRequest(request);
	}

	/** 身份验证请求 */
	private void sendVerifyCertTypeRequest() {
		startProgress();
		SpecialRequest request = new SpecialRequest(UrlParser.URL_VerifyCertTypes);
		request.msg_id = 3661;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("mobileKey", Functions.getDeviceId(this));
		// Spaces that afterTextChanged inserts for display are stripped, so only the raw number is
		// sent.
		params.put("CertificateNo", mEditText_code.getText().toString().replaceAll(" ", ""));
		try {
			// UTF-8 is a charset every JVM must support, so the catch is not expected to run; if
			// it did, UserName would be left out of the request.
			params.put("UserName", URLEncoder.encode(mEditText_name.getText().toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("cToken", FundApp.mUser.getcToken());
		// Sends the selected CertType key, not its display text.
		params.put("CertificateType", mSelectedCertType);
		request.postParams = PostPamams.getParams(params);
		addRequest(request);

	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {

		if (resp instanceof SpecialResponse) {
			// Progress ends before parsing, so an error return below still leaves the screen
			// usable.
			closeProgress();
			SpecialResponse response = (SpecialResponse) resp;
			Logger.d("response.content:" + response.content);
			JSONObject obj = null;
			JSONObject dataObj = null;
			switch (response.msg_id) {
				case 3660:
					obj = new JSONObject(response.content);
					// hasError receives the activity, so reporting the error is left to it and
					// this branch just stops.
					if (PostPamams.hasError(this, obj)) {
						return;
					}
					dataObj = obj.getJSONObject("Data");
					JSONArray jsonArray = dataObj.getJSONArray("PersonalCertTypeList");
					// The server list fully replaces the defaults; the type dialog rebuilds its
					// items from this list each time it opens, but the current selection and its
					// label are kept.
					mCertTypeList.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject certTypeObject = jsonArray.getJSONObject(i);
						mCertTypeList.add(new CertType(certTypeObject.getString("Key"), certTypeObject.getString("Value")));
					}
					for (CertType certType : mCertTypeList) {
						Logger.d(certType.key + ", " + certType.value);
					}
					break;
				case 3661:
					obj = new JSONObject(response.content);
					if (PostPamams.hasError(this, obj)) {
						return;
					}
					dataObj = obj.getJSONObject("Data");
					Boolean isMobileBound = dataObj.getBoolean("IsMobileBound");
					// When no phone is bound, the user only sees the dialog and stays on this
					// screen.
					if (!isMobileBound) {
						showErrorDialog();
						return;
					}
					String mobilePhone = dataObj.getString("MobilePhone");
					String customerNo = dataObj.getString("CustomerNo");
					// Records this screen before leaving so FundApp.GoBack can return here.
					setGoBack();
					startActivity(new Intent(this, ForgetPasswordVerifySmsStep1.class).putExtra(KEY_CUSTOMER_NO, customerNo)
							.putExtra(KEY_MOBILE_PHONE, mobilePhone));
					break;
				default:

					break;
			}
		}
	}

	/**
	 * msg_id ==3661 && IsMobileBound == false
	 */
	private void showErrorDialog() {
		// Posted to the UI thread; the dialog is built once and reused, and the isShowing check
		// keeps a repeated failure from showing it twice.
		runOnUiThread(new Runnable() {
			public void run() {
				if (mDialog == null) {
					mDialog = new AlertDialog.Builder(ForgetPasswordStep1.this).setTitle("验证提示").setMessage("您尚未绑定手机，请拨打客服热线400-0000-000 重置密码")
							.setPositiveButton("拨打客服热线", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Functions.dialnumber(ForgetPasswordStep1.this, "4000000000");
								}
							}).setNegativeButton("取消", null).create();

				}
				if (mDialog != null && !mDialog.isShowing()) {
					mDialog.show();
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is handed to FundApp.GoBack and consumed, so super never handles this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the rare character search are handled, and a result without data is
		// ignored; the base class still receives every result.
		if (requestCode == REQUEST_CODE && data != null) {
			String rareword = data.getStringExtra("raretext");
			if (rareword != null) {
				// 指定位置插入生僻字
				mEditText_name.getEditableText().insert(mEditText_name.getSelectionStart(), rareword);
				// 光标移到最后一位
				mEditText_name.requestFocusFromTouch();
				// After insertion at the cursor, the cursor moves to the end of the name.
				mEditText_name.setSelection(mEditText_name.getText().length());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The right button is compared by its runtime id, because the title bar creates it, not
		// the layout.
		if (id == mTitleBar.getRightButton().getId()) {
			sendVerifyCertTypeRequest();
		} else if (id == R.id.textview_certType) {
			// 显示证件类型
			if (mListDialog != null && mListDialog.isShowing()) {
				// A list dialog that is still open is cancelled and dropped, so only one is ever
				// shown.
				mListDialog.cancel();
				mListDialog = null;
			}
			// Items are rebuilt from the current mCertTypeList on every open, so a list loaded
			// from the server shows up here.
			CharSequence[] items = new CharSequence[mCertTypeList.size()];
			for (int i = 0; i < mCertTypeList.size(); i++) {
				items[i] = mCertTypeList.get(i).value;
			}
			mListDialog = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					CertType mSelectedType = mCertTypeList.get(which);
					mSelectedCertType = mSelectedType.key;
					mTextView_certType.setText(mSelectedType.value);
					setRightButton();
					// For the ID card type the field is capped at 20 characters, which is 18 plus
					// the two separator spaces, and a longer entry is cut to its first 18
					// non-space characters; other types allow 30.
					if (mSelectedCertType.endsWith(KEY_ID_CARD)) {
						// 超过18位时截断
						mEditText_code.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });// 18位+2个空格
						String input = mEditText_code.getText().toString().replaceAll(" ", "");
						if (input.length() > 18) {
							mEditText_code.setText(input.subSequence(0, 18));
						}
					} else {
						mEditText_code.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
					}
					Logger.d("mSelectedCertType:" + mSelectedCertType);

				}
			}).create();
			mListDialog.show();
		} else if (id == R.id.textview_rareWord) {
			setGoBack();
			Intent intent = new Intent(this, SearchRarelyWordActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// 身份证号按 6-8-4 分段插入空格
		if (mSelectedCertType != null && mSelectedCertType.equals(KEY_ID_CARD)) {
			try {
				boolean isChanged = false;
				StringBuilder number = new StringBuilder(s.toString());
				// Drops every character except ASCII letters, digits, and a space already at index
				// 6 or 15; i-- rechecks the index the next character has shifted into.
				for (int i = 0; i < number.length(); i++) {
					char c = number.charAt(i);
					if ((c == ' ' && (i == 6 || i == 15)) || (c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z')) {// 允许6 15位置的空格，其余须是英文或数字
						continue;
					}
					number.deleteCharAt(i);
					i--;
					isChanged = true;
				}
				// Forces separators at 6 and 15 into 6-8-4 groups: 12345678901234567x becomes
				// 123456 78901234 567x, and the step below raises the trailing x to X.
				if (number.length() > 6 && !number.subSequence(6, 7).equals(" ")) {
					number.insert(6, " ");
					isChanged = true;
				}
				if (number.length() > 15 && !number.subSequence(15, 16).equals(" ")) {
					number.insert(15, " ");
					isChanged = true;
				}
				if (number.toString().endsWith("x")) {
					number.replace(number.length() - 1, number.length(), "X");
					isChanged = true;
				}
				// Writing back only when something changed means text that is already formatted is
				// left alone on a later call.
				if (isChanged) {// 有修改再进行操作
					s.replace(0, s.length(), number.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Runs for every type, so the button tracks the code field even when no formatting
		// applies.
		setRightButton();
	}

	/**
	 * 根据输入更新右部按钮是否可用
	 */
	private void setRightButton() {
		// Only length is tested, so a field holding just spaces still counts as filled.
		mTitleBar.setRightButtonEnabled(mEditText_code.getText().length() > 0 && mEditText_name.getText().length() > 0 && mSelectedCertType != null);
	}

	/**
	 * Pairs the key sent as CertificateType with the label shown to the user.
	 */
	private class CertType {
		private String key;
		private String value;

		private CertType(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	@Override
	public void setGoBack() {
		Bundle bdl = new Bundle();
		// Pushes this class name under back2 onto FundApp.GoBack; it is called just before each
		// forward navigation.
		bdl.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(bdl);
	}
}
