/*
 * Shows a feedback form where the user types up to 140 characters and, if needed, a phone number,
 * then posts the text with device model, OS release and app version over HTTP. onCreate reads the
 * feedstyle extra, then intialView wires the title-bar submit button, the phone row, the character
 * watcher and the call link. Submitting runs sendFeedQuest, which fills a FeedBean and hands it to
 * sendFeedBack. The reply arrives in httpCompleted, which posts SUBMIT_SUCCESS or SUBMIT_FALSE to
 * mHandler. obtainMsg turns those ids, and TIPS_DIALOG, into a dialog or a toast.
 */
package com.elveza.android.fund.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.RegularExpressUtil;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FeedBack extends HttpListenerActivity implements HandlerInterface {
	private final String TAG = "FeedBack";
	private GTitleBar mTitleBar;
	private TextView tvWordCount;
	private EditText feedBackMobile, feedBackContent;
	/**
	 * Stays 0 unless intialView hides the phone row: 1 when the signed-in east user name is itself
	 * a phone number, 2 when a logged-in user has a mobile phone on record. sendFeedQuest picks
	 * the tel value from it.
	 */
	private int LoginTypeSign = 0;
	/**
	 * Texts for the first three choices, each ending in a comma so they join directly before the
	 * user's own text. The fourth entry is empty, so that choice adds no text in sendFeedQuest.
	 */
	private String[] alerts = new String[] { "软件运行出错或自动关闭,", "行情数据界面无数据或不更新,",
			"界面显示有问题,", "" };
	/**
	 * Marks which choice is selected, index for index with alerts and chars_tag; all start false.
	 */
	private Boolean[] infos_tag = new Boolean[] { false, false, false, false };
	private char[] chars_tag = new char[] { 'A', 'B', 'C', 'D' };
	private StringBuffer sendMessage = null;
	/**
	 * Filled by getmobileInfo with the model, OS and version labels, in that order.
	 */
	private String[] contactWays = new String[3];
	private ProgressDialog requestProgressDialog;
	private int wordCount;
	private ScrollView scroll;
	private String feedStyle = "";

	/**
	 * Message ids posted to mHandler and switched on in obtainMsg.
	 */
	private final int TIPS_DIALOG = 1005;
	private final int SUBMIT_SUCCESS = 1006;
	private final int SUBMIT_FALSE = 1007;
	private MyHandlerManager.MyHandler mHandler;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback1);
		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
		// Runs before intialView, so feedStyle is already non-null by the time onResume compares
		// it.
		getIntentData();
		intialView();
	}

	/**
	 * 返回当前软件的版本
	 */
	public String softVersion() {
		String version;
		// Falls back to a fixed label when the package cannot be found, so callers always get a
		// non-empty string.
		try {
			version = "V"
					+ this.getPackageManager().getPackageInfo(
							FundApp.getFundAppInstance().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "V3.0";
			e.printStackTrace();
		}
		return version;
	}

	public void getmobileInfo() // 获取选项内容信息
	{
		// Builds a compact code: the FSFK prefix, one letter per selected choice, the typed text
		// only when the fourth choice is set, then model, OS and version, each closed by a
		// semicolon. Example: with choices A and C set, the buffer starts FSFKAC and then gets the
		// three labelled fields.
		sendMessage = new StringBuffer();
		sendMessage.append("FSFK");
		int j;
		for (j = 0; j < infos_tag.length; j++) // 加标签
		{
			if (infos_tag[j]) {
				sendMessage.append(chars_tag[j]);
			}
		}
		if (infos_tag[infos_tag.length - 1]) {
			sendMessage.append(feedBackContent.getText().toString().trim()); // 加编辑框内容
		}
		String model = "手机型号:" + Build.MODEL;
		String version = "软件版本:" + softVersion();
		String os = "Android-OS " + Build.VERSION.RELEASE;
		contactWays[0] = model;
		contactWays[1] = os;
		contactWays[2] = version;
		for (int i = 0; i < contactWays.length; i++) {
			sendMessage.append(contactWays[i] + ";");
		}
	}

	public void intialView() {
		sendMessage = new StringBuffer();
		mTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitlebar(this, mTitleBar, 10, "意见反馈");
		// The submit button starts grey and disabled. mTextWatcher enables it and turns it white
		// once the content box holds any character.
		mTitleBar.setRightButtonVisibility(View.VISIBLE);
		mTitleBar.getRightButton().setText("      提 交      ");
		mTitleBar.getRightButton().setPadding(20, 10, 20, 10);
		mTitleBar.getRightButton().setTextColor(Color.GRAY);
		mTitleBar.getRightButton().setBackgroundResource(0);
		mTitleBar.setRightButtonEnabled(false);
		mTitleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone number is optional. An empty field sends at once; otherwise the number
				// must pass isPhoneNumber, or a tip dialog is posted instead of sending.
				if (feedBackMobile.getText().toString().trim().equals("")
						|| RegularExpressUtil
								.isPhoneNumber(feedBackMobile.getText()
										.toString())) {
					sendFeedQuest();
				} else {
					Message msg = new Message();
					msg.what = TIPS_DIALOG;
					msg.obj = "手机号输入有误";
					mHandler.sendMessage(msg);
				}
			}
		});

		feedBackMobile = (EditText) findViewById(R.id.feedBackMobile);
		// Hides the phone row when a number is already known for the user, and records which
		// source sendFeedQuest should take it from.
		if (FundApp.mPassFlag) {
			if (checkMobilePhone(FundApp.mUser.getmEastUserName())) {
				feedBackMobile.setVisibility(View.GONE);// 隐藏输入手机号的一行
				LoginTypeSign = 1;
			}
		} else {
			if (LoginActivity.bHasLogined
					&& FundApp.mUser.getMobilePhone() != null) {
				feedBackMobile.setVisibility(View.GONE);// 隐藏输入手机号的一行
				LoginTypeSign = 2;
			}
		}

		tvWordCount = (TextView) findViewById(R.id.word_count);
		scroll = (ScrollView) findViewById(R.id.scroll);
		feedBackContent = (EditText) findViewById(R.id.feedBackContent);
		feedBackContent.addTextChangedListener(mTextWatcher);
		// While a finger is down on the content box, the scroll view is told not to intercept, so
		// the box can scroll its own text. On release the scroll view gets gestures back.
		// Returning false keeps the box's normal touch handling.
		feedBackContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scroll.requestDisallowInterceptTouchEvent(false);
				} else {
					scroll.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});

		((TextView) this.findViewById(R.id.sync_login_call))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Functions.dialnumber(FeedBack.this, "400-000-0000");
					}
				});
	}

	private boolean checkMobilePhone(String mobile) {
		// Matches exactly eleven digits starting with 1, so 13800000000 passes while
		// +8613800000000 or a ten-digit number fails.
		Pattern p = Pattern.compile("^(1)\\d{10}$");
		Matcher m = p.matcher(mobile);
		return m.matches();
	}

	// 按键响应：返回键回退，搜索键不处理

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true, consuming the key, for back, for search, and for any key while the
		// activity is finishing; other keys go to the superclass.
		boolean bool = true;
		if (!isFinishing()) {
			// A repeat count of zero means only the first event of a held back key navigates.
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0)) {

				FundApp.GoBack.goBack(FeedBack.this);
			} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			} else {
				bool = super.onKeyDown(keyCode, event);
			}
		}

		return bool;
	}

	// 自定义弹出框
	private Dialog showMyDialog(Context context) {
		// Inflated with this activity while the builder uses the passed context; the OK button
		// leaves the screen through FundApp.GoBack.
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(
				R.layout.alert_dialog_text_entry, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(textEntryView);
		// 确定
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				FundApp.GoBack.goBack(FeedBack.this); // 点确认后回退
			}
		});
		return builder.create();
	}

	public String changeCharset(String str, String newCharset)
			throws UnsupportedEncodingException {
		// getBytes uses the platform default charset, so the result depends on that default. An
		// unknown newCharset throws UnsupportedEncodingException.
		if (str != null) {
			// 用默认字符编码解码字符串。
			byte[] bs = str.getBytes();
			// 用新的字符编码生成字符串
			return new String(bs, newCharset);
		}
		return null;
	}

	/**
	 * 显示请求进度提示
	 */
	@Override
	public void startProgress() {

		// Cancels a dialog that is still showing before creating a new one, so repeated calls
		// leave only one spinner on screen.
		if (requestProgressDialog != null && requestProgressDialog.isShowing()) {
			requestProgressDialog.cancel();
		}
		requestProgressDialog = new ProgressDialog(this);
		requestProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		requestProgressDialog.setTitle(getResources().getString(
				R.string.app_name));
		requestProgressDialog.setMessage("发送中,请稍候");
		requestProgressDialog.setIndeterminate(false);
		requestProgressDialog.setCancelable(true);
		requestProgressDialog.show();

	}

	/**
	 * 请求完成后，关闭进度提示
	 */
	@Override
	public boolean closeProgress() {
		// Returns true only when a showing dialog was cancelled. The field is cleared at that
		// point, so a second call does nothing.
		boolean progressClosed = false;

		if (requestProgressDialog != null && requestProgressDialog.isShowing()) {
			requestProgressDialog.cancel();
			requestProgressDialog = null;
			progressClosed = true;
		}
		return progressClosed;
	}

	private void sendFeedQuest() {
		this.startProgress();
		FeedBean feedBean = new FeedBean();
		feedBean.setOperator("");
		feedBean.setPtype(Build.MODEL + "-Android-OS-"
				+ Build.VERSION.RELEASE);
		feedBean.setVersion(softVersion());
		// A visible phone row means no number is known, so the typed text is sent, even if empty.
		// A hidden row means LoginTypeSign is 1 or 2.
		if (feedBackMobile.getVisibility() == View.VISIBLE) {
			// 未登录手机号码
			feedBean.setTel(feedBackMobile.getText().toString());
		} else {
			if (LoginTypeSign == 1) {
				// 登录名为手机号
				feedBean.setTel(FundApp.mUser.getmEastUserName());
			} else {
				// 登录为非手机号
				feedBean.setTel(FundApp.mUser.getUserName());
			}
		}

		// The content is the alerts text of each selected choice, followed by the label and the
		// trimmed box text. Example: with the first choice set, the first alert text comes first,
		// with no separator before the label.
		sendMessage = new StringBuffer();
		for (int j = 0; j < infos_tag.length; j++) // 加标签
		{
			if (infos_tag[j]) {
				sendMessage.append(alerts[j]);
			}
		}
		sendMessage.append("用户意见:");
		sendMessage.append(feedBackContent.getText().toString().trim()); // 加编辑框内容
		feedBean.setContent(sendMessage.toString());
		// feedStyle comes from the intent extra, or is empty when none was passed.
		feedBean.setLx(feedStyle);

		sendFeedBack(feedBean);
	}

	private void sendFeedBack(FeedBean feedBean) {
		String url = "http://api.example/ContactUs/phoneapi.aspx?";
		SpecialRequest request = new SpecialRequest(url);
		// Each field is URL-encoded as UTF-8 before PostPamams.getParams builds the post
		// parameters.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("operator", urlEncode(feedBean.getOperator()));
		params.put("ptype", urlEncode(feedBean.getPtype()));
		params.put("version", urlEncode(feedBean.getVersion()));
		params.put("tel", urlEncode(feedBean.getTel()));
		params.put("content", urlEncode(feedBean.getContent()));
		params.put("lx", urlEncode(feedBean.getLx()));
		request.postParams = PostPamams.getParams(params);

		// The same id is matched in httpCompleted to recognise this reply.
		request.msg_id = 15899;
		sendRequest(request);
	}

	public String urlEncode(String bean) {
		String pamramsvalues = "";
		try {
			// Spaces become + and non-ASCII characters become percent-encoded UTF-8 bytes. On an
			// encoding error the empty string is returned.
			pamramsvalues = URLEncoder.encode(bean, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return pamramsvalues;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void getIntentData() {
		// A missing extra becomes the empty string, so later feedStyle.equals calls need no null
		// check.
		feedStyle = this.getIntent().getStringExtra("feedstyle");
		if (feedStyle == null) {
			feedStyle = "";
		}
	}

	@Override
	protected void setIntentData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only feedback opened with feedstyle 2 runs the CheckCurrentTask resume hook.
		if (feedStyle.equals("2")) {
			CheckCurrentTask.onResume(this);
		}
	}

	// 反馈实体类
	private class FeedBean {
		/**
		 * All six fields start empty, so any field not set before sendFeedBack is sent as an empty
		 * value.
		 */
		private String operator = "";// 运营商名
		private String ptype = ""; // 手机型号+操作系统
		private String version = ""; // 软件版本号
		private String tel = ""; // 联系电话
		private String content = ""; // 内容
		private String lx = ""; // 反馈类型

		public FeedBean() {
		}

		public String getOperator() {
			return operator;
		}

		public void setOperator(String operator) {
			this.operator = operator;
		}

		public String getPtype() {
			return ptype;
		}

		public void setPtype(String ptype) {
			this.ptype = ptype;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public String getTel() {
			return tel;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getLx() {
			return lx;
		}

		public void setLx(String lx) {
			this.lx = lx;
		}

		@Override
		public String toString() {
			return "FeedBean [operator=" + operator + ", ptype=" + ptype
					+ ", version=" + version + ", tel=" + tel + ", content="
					+ content + ", lx=" + lx + "]";
		}
	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {
		// A null response leaves the progress dialog showing.
		if (resp != null) {
			closeProgress();
			if (resp instanceof SpecialResponse) {
				SpecialResponse response = (SpecialResponse) resp;
				switch (response.msg_id) {
				case 15899:
					// The reply body must be JSON with a result field. A value of 1 means
					// accepted, and any other value counts as failure. A body that fails to parse
					// throws out of this method.
					JSONObject res = new JSONObject(response.content);
					String result = res.getString("result");
					if (result.equals("1")) {
						mHandler.sendEmptyMessage(SUBMIT_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(SUBMIT_FALSE);
					}
					break;
				}
			}
		}
	}

	@Override
	public void obtainMsg(Message msg) {
		switch (msg.what) {
		case TIPS_DIALOG:
			// Shows msg.obj as a non-cancelable alert whose only button closes it.
			String TipsString = (String) msg.obj;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(TipsString)
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		case SUBMIT_SUCCESS:
			// Clearing the box runs mTextWatcher, which greys out submit again and resets the
			// counter. The success dialog's OK then leaves the screen.
			feedBackContent.setText("");
			this.showMyDialog(this).show();
			break;
		case SUBMIT_FALSE:
			Toast.makeText(this, "提交失败!", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		// Holds the text last reported by onTextChanged; afterTextChanged reads its length.
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Cursor positions taken before any trimming, used to remove the character just left
			// of the cursor.
			editStart = feedBackContent.getSelectionStart();
			editEnd = feedBackContent.getSelectionEnd();
			wordCount = temp.length();
			// Submit is enabled exactly when the box holds at least one character.
			if (wordCount > 0) {
				mTitleBar.getRightButton().setTextColor(Color.WHITE);
				mTitleBar.setRightButtonEnabled(true);
			} else {
				mTitleBar.getRightButton().setTextColor(Color.GRAY);
				mTitleBar.setRightButtonEnabled(false);
			}

			// Past 140 characters, the character before the cursor is deleted and the trimmed text
			// written back into the box.
			if (temp.length() > 140) {
				s.delete(editStart - 1, editEnd); // 超出140字后删除新输入的字符
				int tempSelection = editStart;
				feedBackContent.setText(s);
				// s.delete ran this watcher once more, and that pass set editStart to the cursor
				// after the delete. Example: with 140 characters and the cursor at 141 after one
				// more is typed, the character at 140 is deleted and the cursor returns to 140.
				feedBackContent.setSelection(tempSelection);
			}
			// The counter shows characters left, so 25 typed gives 115.
			tvWordCount.setText((140 - wordCount) + "");
		}
	};

}
