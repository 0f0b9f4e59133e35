/*
 * Runs the trading login screen. It collects an account and password, performs a two-request
 * handshake with the server, stores the resulting session on FundApp.mUser, and then routes to the
 * screen the launching intent asked for. A login click goes through doLogin and login to
 * sendApplyRequest. Its response (msg_id 10004) supplies a key and a server time, which
 * sendLoginRequest folds into digests for the second request (msg_id 10005); httpCompleted
 * dispatches both responses. The static bLogining flag carries an unfinished login across pause
 * and resume. Up to four recent accounts live in a private SQLite table and appear masked in an
 * animated drop-down list.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.decode.MD5;
import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.CashTreasure.CashTreasureActivity;
import com.elveza.android.fund.activity.FundHomeActivity;
import com.elveza.android.fund.activity.GesturePatternActivity;
import com.elveza.android.fund.activity.fixed.FixedFundPurchaseNextActivity;
import com.elveza.android.fund.activity.fixed.FixedFundSellAndAppointActivity;
import com.elveza.android.fund.activity.fixed.FixedHomeActivity;
import com.elveza.android.fund.activity.fundtrade.util.FundDataBase;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.activity.fundtrade.util.ProgressHandler;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.Interface.BaseInterface.LeftButtonClickable;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.DisplayUtil;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.FundList;
import com.elveza.android.fund.util.FundUserManager;
import com.elveza.android.fund.util.PreLoadManager;
import com.elveza.android.fund.util.ServerIPManager;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fundsync.activity.DisclaimerActivity;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.Connector;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as its own click, text, focus and editor-action listener, so every callback switches on the
 * view id to decide what to do.
 */
public class LoginActivity extends HttpListenerActivity implements View.OnClickListener, GoBackable, ProgressHandler,
		LeftButtonClickable, TextWatcher, View.OnFocusChangeListener, TextView.OnEditorActionListener {

	public static final String TAG = LoginActivity.class.getName();

	private EditText mEditText_password;
	private EditText mEditText_username;
	private Button mButton_login;
	private Button mButton_openaccount;
	private String mUserName;
	private String mPassword;

	/**
	 * Set from the "returnA" extra; when true, goToTradeMain may simply finish and hand control
	 * back to the screen that opened this one.
	 */
	private boolean mNeedReturn;

	private Fund mFund;
	/**
	 * Activity class to open after a successful login; when non-null it takes priority over every
	 * flag except mNeedReturn.
	 */
	private Class<?> mTarget;
	private boolean mFromSelfund;
	private boolean mFromCrash;
	private boolean mFromFixedHome;
	private boolean mFromFixedNext;
	private boolean mFromAppHome;
	private boolean mRecharge;
	private boolean mFixSale;
	private ImageView mImageView_feedbackCall;
	private TextView mTextView_forgetpassport, tvShowSafe;

	private String mID;
	/**
	 * Key returned by the first request; sendLoginRequest combines it with mTime and the user name
	 * to build p1.
	 */
	private String mKeyBeforeLogin;
	/**
	 * Server time from the first request, reduced to digits with the seconds removed before it is
	 * used in p1.
	 */
	private String mTime;
	private String mCtp;

	/**
	 * Process-wide flag set true in goToTradeMain and cleared by quit, so other screens can read
	 * the login state without an instance.
	 */
	public static boolean bHasLogined = false;
	private SharedPreferences pf;

	/**
	 * Set whenever a login sends the user on to a trading screen that should refresh its data; it
	 * is never cleared here.
	 */
	public static boolean bUpdate = false;

	private GTitleBar mTitleBar;
	ProgressDialog mypDialog;

	/**
	 * Static so that it survives this activity instance: it is true from login() until a failure,
	 * a server refusal or onDestroy, and onResume restarts the request sequence while it stays
	 * true.
	 */
	private static boolean bLogining = false;

	/**
	 * Request timestamps, used only to log how long each of the two requests took.
	 */
	private static long tStart = 0, tEnd = 0;

	private LinearLayout mLayout_translate;
	private ImageView mImageView_clearUsername;
	private ImageView mImageView_clearPassword;
	private ImageView mImageView_rightIcon;
	private ImageView mImageView_triangle;

	/**
	 * Upper bound on stored and listed accounts; the DB helper trims the table to this size and
	 * the adapter never reports more.
	 */
	private final int SAVE_ACCOUT_NUMBER = 4;
	private final int ANIMATION_DURATION = 300;
	private ListView mListView;

	private final String TEXT_FORGETPASSPORT = "<u>忘记密码?</u>";

	/**
	 * Created at field initialisation, before onCreate builds mAccountDBHelper; its methods must
	 * not be called until that helper exists.
	 */
	private LoginAdapter mAdapter = new LoginAdapter();

	private final String LAST_USERNAME = "other_username";
	private AccountDBHelper mAccountDBHelper;
	/**
	 * Full account name behind a masked entry in the username field; bSavedAccout tells doLogin to
	 * use it instead of the visible masked text.
	 */
	private String mRealUsername;
	private boolean bSavedAccout = false;

	/**
	 * Message codes for mHandler: FALSE disables the login button, and any other code enables it.
	 */
	private final int FALSE = 0;
	private final int TRUE = 1;

	/**
	 * closeProgress posts TRUE here, so the login button is re-enabled on the handler's thread
	 * once progress ends.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == FALSE) {
				mButton_login.setEnabled(false);
			} else {
				mButton_login.setEnabled(true);
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for as long as this activity's window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_login);
		Intent intent = getIntent();
		mFund = (Fund) intent.getSerializableExtra("fund");
		mTarget = (Class<?>) intent.getSerializableExtra("target");// 登录后跳转的页面
		mNeedReturn = intent.getBooleanExtra("returnA", false);// 从A返回B
		mFromCrash = intent.getBooleanExtra("crashtreasure", false);// 活期宝
		mRecharge = intent.getBooleanExtra("key_charge", false);// 充值

		mFromFixedHome = intent.getBooleanExtra("GO_FIXED_HOME", false);// 定投首页
		mFromFixedNext = intent.getBooleanExtra("GO_FIXED_NEXT", false);// 定投下一步页面
		mFromSelfund = intent.getBooleanExtra("importselffund", false);// 导入自选基金：true
		mFixSale = intent.getBooleanExtra("fixed_sale_tag", false);
		mFromAppHome = intent.getBooleanExtra("home_login", false);
		// Must be created before initView, because initView attaches mAdapter, whose count is read
		// from this helper.
		mAccountDBHelper = new AccountDBHelper(this);
		initView();
		pf = getPreference();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Position 0 is the most recently saved account, so the field is prefilled with the last
		// successful login.
		String userName = getAccount(0);
		setRightIcon();
		boolean bHasAccount = userName != null;
		if (bHasAccount) {
			setHiddenUsername(userName);
		}
		// The focus and keyboard setup is skipped while a login is in flight, since login() below
		// resumes that login instead.
		if (!bLogining) {
			if (bHasAccount) {
				mEditText_password.requestFocusFromTouch();
			} else {
				mEditText_username.requestFocusFromTouch();
			}

			try {
				Intent intent = getIntent();
				// The extra overrides the default focus choice: 967 forces the password field and
				// 968 the username field.
				if (intent.getIntExtra("forget_geture_or_change_account", -1) == 967) {
					mEditText_password.requestFocusFromTouch();
				} else if (intent.getIntExtra("forget_geture_or_change_account", -1) == 968) {
					mEditText_username.requestFocusFromTouch();
				}
			} catch (Exception ex) {

			}
			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 显示软键盘
			// 延迟弹出
			final boolean accountExists = bHasAccount;
			// The keyboard is requested for the field chosen by bHasAccount, even when the extra
			// above moved focus to the other field.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (accountExists) {
						imm.showSoftInput(mEditText_password, 0);
					} else {
						imm.showSoftInput(mEditText_username, 0);
					}
				}
			}, 500);
		}

		if (bLogining) {
			login();
		}
	}

	/**
	 * Shows a masked form of a saved account while keeping the real name for the request; a later
	 * list opening clears both the text and the flag.
	 */
	private void setHiddenUsername(String userName) {
		mEditText_username.setText(getHidenAccount(userName));
		mRealUsername = userName;
		bSavedAccout = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The listener is removed on every pause; any response that arrives while paused is not
		// delivered here.
		emNetManager.removeHttpListener(this);
		if (bLogining) {
			if (mypDialog != null && mypDialog.isShowing()) {
				mypDialog.cancel();
				// Set to null so that showProgressDialog builds a fresh dialog on the next login
				// attempt.
				mypDialog = null;
			}
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.cancel();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the static flag so that a new instance does not resume a login started by this
		// one.
		bLogining = false;
	}

	@Override
	public void initView() {
		mEditText_username = (EditText) findViewById(R.id.edittext_username);
		mEditText_password = (EditText) findViewById(R.id.edittext_password);

		// 交易登录
		mButton_login = (Button) findViewById(R.id.button_login);

		mListView = (ListView) findViewById(R.id.listview);

		// 开通账户
		mButton_openaccount = (Button) findViewById(R.id.button_openaccount);
		mTextView_forgetpassport = (TextView) findViewById(R.id.textview_lostPassword);
		tvShowSafe = (TextView) findViewById(R.id.tvShowSafe);

		mTitleBar = (GTitleBar) findViewById(R.id.titlebar_login);
		mImageView_feedbackCall = (ImageView) findViewById(R.id.activity_login_calltext);

		mLayout_translate = (LinearLayout) findViewById(R.id.linearlayout_translate);

		mImageView_clearUsername = (ImageView) findViewById(R.id.imageview_clearUserName);
		mImageView_clearPassword = (ImageView) findViewById(R.id.imageview_clearPassword);

		mImageView_rightIcon = (ImageView) findViewById(R.id.imageview_rightIcon);
		mImageView_triangle = (ImageView) findViewById(R.id.imageview_triangle);

		// Both the title bar's right button and its left-button callback leave the screen through
		// FundApp.GoBack.
		TitleFactory.setTitlebar(this, mTitleBar, 10, "交易登录");

		mTitleBar.getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyBoard();
				FundApp.GoBack.goBack(LoginActivity.this);
			}
		});

		// Both fields share afterTextChanged, which recomputes the login button state from the two
		// lengths together.
		mEditText_password.addTextChangedListener(this);
		mEditText_username.addTextChangedListener(this);
		mButton_login.setOnClickListener(this);
		mButton_openaccount.setOnClickListener(this);
		mImageView_feedbackCall.setOnClickListener(this);
		mTextView_forgetpassport.setOnClickListener(this);
		tvShowSafe.setOnClickListener(this);

		mTextView_forgetpassport.setText(Html.fromHtml(TEXT_FORGETPASSPORT));

		mEditText_password.setOnEditorActionListener(this);
		mEditText_username.setOnEditorActionListener(this);

		// The button starts disabled and is enabled only once both fields contain text.
		setLoginButtonEnabled(false);

		mListView.setAdapter(mAdapter);

		mEditText_username.setOnFocusChangeListener(this);
		mEditText_password.setOnFocusChangeListener(this);
		mImageView_clearUsername.setOnClickListener(this);
		mImageView_clearPassword.setOnClickListener(this);
		mImageView_rightIcon.setOnClickListener(this);
		// A tap on the username field reopens the saved-account list when the field already has
		// focus, because onFocusChange will not fire again in that case.
		mEditText_username.setOnClickListener(this);
	}

	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText_username.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mEditText_password.getWindowToken(), 0);
	}

	/**
	 * Returns true when no time has been stored under "WAPHINT" (-1) or when more than 30000 ms
	 * have passed since set1WeeksNoShow stored one.
	 */
	private boolean hasPassed1Week() {
		boolean bReturn;
		Long time = getPreference().getLong("WAPHINT", -1L);
		System.out.println(time);
		System.out.println(System.currentTimeMillis() - time);
		if (time == -1 || ((System.currentTimeMillis() - time) > 30000)) {
			bReturn = true;
		} else {
			bReturn = false;
		}
		return bReturn;
	}

	/**
	 * Records the current time under "WAPHINT"; hasPassed1Week measures elapsed time from this
	 * stamp.
	 */
	private void set1WeeksNoShow() {
		getPreference().edit().putLong("WAPHINT", System.currentTimeMillis()).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_login:
			// On a WAP connection the hint dialog is shown first. One choice stores the time stamp
			// and continues to doLogin; the other opens the system settings without logging in.
			if (Connector.isWap(this) && hasPassed1Week()) {
				Toaster.showDialog(this, getResources().getString(R.string.waphint),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								set1WeeksNoShow();
								doLogin();
							}
						}, "不再提醒", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_SETTINGS);
								startActivity(intent);
							}
						}, "设置");
			} else {
				doLogin();
			}
			break;
		case R.id.activity_login_calltext:
			Functions.dialnumber(this, "400-0000-000");
			break;

		case R.id.button_openaccount:
			// setGoBack pushes this class onto the back stack first, so the opened screen can
			// return here.
			setGoBack();
			Intent intent = new Intent(this, VerifySmsStep1.class);
			startActivity(intent);
			break;
		case R.id.textview_lostPassword:
			setGoBack();
			startActivity(new Intent(this, ForgetPasswordStep1.class));
			break;
		case R.id.tvShowSafe:
			setGoBack();
			intent = new Intent(this, DisclaimerActivity.class);
			intent.putExtra("title", getResources().getString(R.string.title_showsafe));
			String urlstr = getResources().getString(R.string.url_showsafe) + "?v=" + System.currentTimeMillis();
			intent.putExtra("url", urlstr);
			intent.putExtra("style", 16);
			startActivity(intent);
			break;
		case R.id.button_deleteAccount:
			// Delete buttons and list rows carry their adapter position as a tag, set in
			// LoginAdapter.getView.
			int position = (Integer) v.getTag();
			deleteAccount(position);
			break;
		case R.id.item:
			position = (Integer) v.getTag();
			String userName = mAdapter.getItem(position);
			// Picking a saved row fills the masked name and moves focus to the password field,
			// which also closes the list through onFocusChange.
			setHiddenUsername(userName);
			mEditText_password.requestFocusFromTouch();
			break;
		case R.id.imageview_clearUserName:
			mEditText_username.setText("");
			break;
		case R.id.imageview_clearPassword:
			mEditText_password.setText("");
			break;
		case R.id.edittext_username:
			if (!bListViewShowing && mAdapter.getCount() > 0) {
				setListViewVisible(true);
			}
			break;
		case R.id.imageview_rightIcon:
			// The arrow icon first gives focus to the username field, which opens the list via
			// onFocusChange; once focused, it toggles the list.
			if (!mEditText_username.isFocused()) {
				mEditText_username.requestFocusFromTouch();
			} else if (bListViewShowing) {
				setListViewVisible(false);
			} else if (!bListViewShowing && mAdapter.getCount() > 0) {
				setListViewVisible(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks for empty fields before anything else, so login() is reached only with both values
	 * present.
	 */
	private void doLogin() {
		if (mEditText_username.getText().length() == 0) {
			Toaster.showDialog(this, "请输入交易账号！");
		} else if (mEditText_password.getText().length() == 0) {
			Toaster.showDialog(this, "请输入交易密码！");
		} else {
			// When a saved account was chosen, the field holds masked text, so the real name from
			// mRealUsername is sent instead.
			if (bSavedAccout)
				mUserName = mRealUsername;
			else
				mUserName = mEditText_username.getText().toString();
			mPassword = mEditText_password.getText().toString();
			login();
		}
	}

	/**
	 * Stores the name that just logged in; goToTradeMain compares it with the next login to decide
	 * whether to return or to reopen the trading main screen.
	 */
	private void saveLastUsername() {
		if (mUserName != null) {
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString(LAST_USERNAME, mUserName).commit();
		}
	}

	private String loadLastUsername() {
		return PreferenceManager.getDefaultSharedPreferences(this).getString(LAST_USERNAME, null);
	}

	// 登陆
	private void login() {
		hideKeyBoard();
		bLogining = true;
		sendApplyRequest();
	}

	/**
	 * First step of the handshake: sends the device id as "key" under msg_id 10004, and the reply
	 * feeds onGetKeyData.
	 */
	private void sendApplyRequest() {
		mID = Functions.getDeviceId(this);
		FundApp.mUser.setID(mID);

		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_APPLYKEY_URL, null));

		Hashtable<String, String> params = new Hashtable<String, String>();
		// 参数
		params.put("key", mID);
		request.postParams = PostPamams.getParams(params);
		request.msg_id = 10004;
		tStart = System.currentTimeMillis();
		// The progress dialog opened here stays up through both requests and is closed only on a
		// failure path.
		showProgressDialog();
		sendRequest(request);
	}

	/**
	 * Second step, called only from onGetKeyData after mKeyBeforeLogin and mTime are set. p1
	 * digests key|time|name and p2 digests name|md5(password)|ctp, with ctp fixed at "0".
	 */
	private void sendLoginRequest() {
		mCtp = "0";
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		Hashtable<String, String> params = new Hashtable<String, String>();
		// 参数
		params.put("type", "log");
		// p0 : id
		params.put("p0", mID);
		// p1 : md5(key|time|una)
		params.put("p1", MD5.toMD5(mKeyBeforeLogin + "|" + mTime + "|" + mUserName));
		// p2 : md5(una|md5(pwd)|ctp)
		params.put("p2", MD5.toMD5(mUserName + "|" + MD5.toMD5(mPassword) + "|" + mCtp));
		params.put("una", mUserName);
		params.put("pwd", MD5.toMD5(mPassword));
		params.put("ctp", mCtp);

		params.put("ServerVersion", Functions.getSerVersionName());
		params.put("Version", Functions.getVersionName(this));
		// Sends the cToken currently held on FundApp.mUser; a successful reply may replace it in
		// onGetLoginData.
		params.put("cToken", FundApp.mUser.getcToken());
		params.put("mobileKey", Functions.getDeviceId(this));
		request.postParams = PostPamams.getParams(params);

		request.msg_id = 10005;
		tStart = System.currentTimeMillis();

		sendRequest(request);
	}

	@Override
	public boolean acceptResponse(RequestInterface request) {
		return true;
	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {

		// A null response counts as a failure, so the dialog is closed and failProgress runs.
		if (resp != null) {
			if (resp instanceof SpecialResponse) {
				SpecialResponse response = (SpecialResponse) resp;
				switch (response.msg_id) {
				case 10004:
					onGetKeyData(response);
					break;
				case 10005:
					onGetLoginData(response);
					break;
				default:
					break;
				}
			}
		} else {
			cancelProgressDialog();
			failProgress("");
		}
	}

	/**
	 * Chooses the screen to open after login by checking the intent flags in a fixed priority
	 * order: returnA, then target, then cash treasure, fixed home, fixed next, fixed sale,
	 * self-fund import, and finally the default trading main screen.
	 */
	private void goToTradeMain() {
		// The asset request is started before navigating, whichever branch is taken.
		PreLoadManager.getInstance().sendGetMyAssets();
		bHasLogined = true;
		Intent intent = null;

		if (mNeedReturn) {
			// a 跳转到b,b再次跳转a的情景，此时需要销毁b并回到a
			if (loadLastUsername() == null || loadLastUsername().equals(mUserName)) {// 这里慎重修改代码
				Log.d(">>>>>>>销毁登录", ">>>走走>>>>>>");
				finish();
				return;
			} else {
				saveLastUsername();
				intent = new Intent(this, TradeMainActivity.class);
				bUpdate = true;
			}
		} else if (mTarget != null) {
			// 从其他模块跳转到交易模块
			intent = new Intent(this, mTarget);
			intent.putExtra("fund", mFund);
			// The match is on the simple class name, so only a target named CashTreasureActivity
			// receives the "fromLoginTarget" flag.
			if (mTarget.getSimpleName().equals("CashTreasureActivity")) {
				intent.putExtra("fromLoginTarget", true);
			}
			Log.d(">>>>>>>target", ">>>走走>>>>>>" + mTarget.getSimpleName());
		} else if (mFromCrash) {
			// 活期宝交易，交易登录成功
			hideKeyBoard();
			intent = new Intent(this, CashTreasureActivity.class);
			bUpdate = true;
			// "recharge" is set to true whenever a fund was passed or a recharge was requested,
			// even if mFund is null.
			if (mFund != null || mRecharge) {
				intent.putExtra("fund", mFund);
				intent.putExtra("recharge", true);
			}
			Log.d(">>>>>>>走活期宝", ">>>走走>>>>>>" + mFund);
		} else if (mFromFixedHome) {
			intent = new Intent(this, FixedHomeActivity.class);
		} else if (mFromFixedNext) {
			hideKeyBoard();
			intent = new Intent(this, FixedFundPurchaseNextActivity.class);
			bUpdate = true;
			if (mFund != null) {
				intent.putExtra("fund", mFund);
				intent.putExtra("recharge", true);
			}
		} else if (mFixSale) {
			hideKeyBoard();
			intent = new Intent(this, FixedFundSellAndAppointActivity.class);
		} else if (mFromSelfund) {
			// The self-fund import path returns through the back stack and does not start an
			// activity.
			FundApp.GoBack.goBack(this);
			return;
		} else {
			Log.d(">>>>>>>正常走", ">>>走走>>>>>>");
			// 正常登录到交易模块
			saveLastUsername();
			if (getIntent().getBooleanExtra("fromAd", false)) {
				Intent i = new Intent();
				// When launched from an ad, the screen returns result code 187 to the caller
				// instead of opening the trading screen.
				setResult(187, i);
				finish();
				return;
			} else if (mFromAppHome) {
				finish();
				return;
			}
			intent = new Intent(this, TradeMainActivity.class);
			bUpdate = true;

		}
		// Reached only from the TradeMain, target, cash treasure and fixed-fund branches, each of
		// which leaves intent non-null.
		startActivity(intent);
		finish();
	}

	private void onGetKeyData(SpecialResponse response) throws Exception {
		try {
			JSONObject obj = new JSONObject(response.content);
			// On refusal, bLogining is cleared so onResume will not retry, and the server's "desc"
			// text is shown.
			if (obj.getString("succeed").equals("true")) {
				tEnd = System.currentTimeMillis();
				Logger.d("LoginActivity", "第一次请求成功:" + (tEnd - tStart));
				mKeyBeforeLogin = obj.getString("key");

				FundApp.mUser.setCrashTime(obj.getString("time"));
				// 时间格式：2012-12-12 12:12:12
				mTime = obj.getString("time").replace(" ", "").replace("-", "").replace(":", "");

				long time = Long.parseLong(mTime);
				Log.d("Long.parseLongTime>>>>>>>>", mTime);
				// For a 14-digit value, dividing by 1000000 keeps the leading eight digits (the
				// date part), and the remainder keeps the last six (hours, minutes, seconds).
				TimeManager.setServerTime((int) (time / 1000000), (int) (time % 1000000));
				// 去掉秒
				mTime = mTime.substring(0, mTime.length() - 2);
				sendLoginRequest();
			} else {
				bLogining = false;
				Toaster.showDialog(this, obj.getString("desc"));
				cancelProgressDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
			cancelProgressDialog();
			throw e;
		}
	}

	/**
	 * Handles the second reply. It fills FundApp.mUser from the response and the typed
	 * credentials, persists the user and the account list, and then either continues navigation or
	 * asks for a gesture pattern first.
	 */
	private void onGetLoginData(SpecialResponse response) throws Exception {
		try {
			JSONObject obj = new JSONObject(response.content);
			if (obj.getString("succeed").equals("true")) {
				tEnd = System.currentTimeMillis();
				Logger.d("LoginActivity", "第二次请求成功" + (tEnd - tStart));
				FundApp.mUser.setKey(obj.getString("key"));

				FundApp.mUser.setmTips(obj.getString("tips").trim());

				// 新的Token
				String cToken = obj.optString("cToken");
				String uToken = obj.optString("uToken");

				if (cToken != null)
					FundApp.mUser.setcToken(cToken);
				if (uToken != null)
					FundApp.mUser.setuToken(uToken);

				JSONObject userInfo = obj.getJSONObject("userInfo");
				FundApp.mUser.setUserName(mUserName);
				FundApp.mUser.setUserPswd(mPassword);
				FundApp.mUser.setUID(userInfo.getString("customerNo"));
				FundApp.mUser.setNickName(userInfo.getString("customerName"));
				FundApp.mUser.setCertificateNo(userInfo.getString("certificateNo"));
				FundApp.mUser.setMobilePhone(userInfo.getString("mobilePhone"));

				// The server may supply primary and backup trade addresses; ServerIPManager stores
				// them in pf for later requests.
				ServerIPManager.getInstance(this).setBaseAddress(pf,
						obj.optString("TradeApiBaseAddress"), obj.optString("TradeApiBaseAddressBackup"));

				// A saved account already shows masked text in the field, so it is stored as is;
				// typed text is masked here before it is stored.
				if (bSavedAccout) {
					FundApp.mUser.setmLoginName(mEditText_username.getText().toString().trim());
				} else {
					FundApp.mUser.setmLoginName(getHidenAccount(mEditText_username.getText().toString().trim()));
				}

				FundHomeActivity.FIRST_TIME = false;

				// The fund list is reloaded only when it is empty.
				if (FundList.getList().size() == 0) {
					FundDataBase.update(this);
				}
				FundUserManager.saveObject(pf, "user_key", FundApp.mUser);
				// Moves this account to the top of the saved list, or inserts it there, before
				// navigation starts.
				saveAccount(mUserName);

				// Skips the gesture screen only when this user already has the gesture flag and
				// the intent carries no "forget_geture_or_change_account" extra (default -1).
				// Otherwise the flag is set and GesturePatternActivity runs for request 200.
				if (pf.getBoolean(FundApp.mUser.getUID() + "user_gs_key", false)
						&& getIntent().getIntExtra("forget_geture_or_change_account", -1) == -1) {
					goToTradeMain();
				} else {
					pf.edit().putBoolean(FundApp.mUser.getUID() + "user_gs_key", true).commit();
					Intent i = new Intent(this, GesturePatternActivity.class);
					i.putExtra("from", "login");
					startActivityForResult(i, 200);
				}
			} else {
				bLogining = false;
				Toaster.showDialog(this, obj.getString("desc"));
				cancelProgressDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
			cancelProgressDialog();
			throw e;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 7978 from the gesture screen continues to goToTradeMain; any other
		// result leaves the user on this screen.
		switch (resultCode) {
		case 7978:
			goToTradeMain();
			break;

		default:
			break;
		}
	}

	/**
	 * Alternates server addresses on network failure. From the normal address it saves that
	 * address and switches to index 4; from the backup it restores the saved address, so repeated
	 * failures flip between the two.
	 */
	private void changeDomainIp() {
		if (!ServerIPManager.getInstance(this).isBackUpAddress()) {
			ServerIPManager.getInstance(this).saveCurrentAddress(getPreference());
			ServerIPManager.getInstance(this).setAddressByIndex(getPreference(), 4);
		} else {
			ServerIPManager.getInstance(this).recoverAddress(getPreference());
		}
	}

	@Override
	public void exception(Exception e, HttpHandler handler) {
		// The dialog is cancelled through runOnUiThread, whichever thread delivers the exception.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				cancelProgressDialog();
			}
		});
		String message;
		// With a null message only the dialog is cancelled: no address switch, no error dialog,
		// and bLogining is not cleared.
		if (e.getMessage() != null) {
			changeDomainIp();
			if (e.getMessage().startsWith("timeout")) {
				message = "交易登录超时，请重试。";
				loginFailed(message);
			} else {
				message = "网络连接失败，请重试。";
				loginFailed(message);
			}
		}
	}

	/**
	 * Clears bLogining so onResume will not retry, resets the inherited requestSuccess, and shows
	 * a non-cancelable dialog whose only button closes it.
	 */
	private void loginFailed(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				bLogining = false;
				requestSuccess = false;
				String message = msg;
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					builder.setMessage(message).setCancelable(false)
							.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					final AlertDialog alert = builder.create();
					alert.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean closeProgress() {
		mHandler.sendEmptyMessage(TRUE);
		return super.closeProgress();
	}

	@Override
	protected void getIntentData() {
	}

	@Override
	protected void setIntentData() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			doGoBack();
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	private void doGoBack() {
		// The "clearstatck" extra limits the back stack to one entry before going back.
		if (this.getIntent().getBooleanExtra("clearstatck", false)) {
			FundApp.GoBack.setBackStackSize(1);
		}
		FundApp.GoBack.goBack(this);
	}

	@Override
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}

	/**
	 * Clears the static login state and the user's fund info; with isDelAcount the stored
	 * "user_key" object in the default preferences is also set to null.
	 */
	public static void quit(final Context ctx, boolean isDelAcount) {
		bHasLogined = false;
		FundHomeActivity.FIRST_TIME = false;
		MyAssetsActivity.mRiskName = null;
		FundApp.mUser.delFundInfo();
		if (isDelAcount)
			FundUserManager.saveObject(PreferenceManager.getDefaultSharedPreferences(ctx), "user_key", null);

	}

	@Override
	public void showProgressDialog() {
		// A new dialog is built only when none is showing, so the second request reuses the one
		// opened for the first.
		if (mypDialog == null || !mypDialog.isShowing()) {
			mypDialog = new ProgressDialog(this);
			mypDialog.setCanceledOnTouchOutside(false);
			// 设置进度条风格
			mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mypDialog.setTitle(getResources().getString(R.string.app_name));
			mypDialog.setMessage("登录中,请稍候");
			mypDialog.setIndeterminate(false);
			mypDialog.setCancelable(true);
			mypDialog.show();
			mypDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
	}

	@Override
	public void cancelProgressDialog() {
		if (mypDialog != null && mypDialog.isShowing()) {
			mypDialog.cancel();
		}
	}

	@Override
	public void onLeftButtonClick() {
		hideKeyBoard();
		doGoBack();
	}

	/**
	 * Also changes the text colour, so the disabled state is visible: white when enabled, light
	 * grey when disabled.
	 */
	private void setLoginButtonEnabled(boolean enabled) {
		mButton_login.setEnabled(enabled);
		mButton_login.setTextColor(enabled ? 0xFFFFFFFF : 0xFFCCCCCC);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs for both fields, so the button stays enabled only while both have at least one
		// character.
		setLoginButtonEnabled(mEditText_password.getText().length() > 0
				&& mEditText_username.getText().length() > 0);

		if (mEditText_username.isFocused()) {
			// An 18-character entry of 17 digits followed by a lowercase x gets the x made
			// uppercase. The replace re-enters this method, but then ends with "X" and no longer
			// matches, so it does not loop.
			if (s.length() == 18 && s.toString().endsWith("x") && TextUtils.isDigitsOnly(s.subSequence(0, s.length() - 1))){
				s.replace(s.length() - 1, s.length(), "X");
			}
			mImageView_clearUsername.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			// The text size resource switches between sp_16 for an empty field and sp_18 once text
			// is entered.
			mEditText_username.setTextSize(DisplayUtil.sp2px(this, s.length() == 0 ? R.dimen.sp_16 : R.dimen.sp_18));
		} else if (mEditText_password.isFocused()) {
			mImageView_clearPassword.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			mEditText_password.setTextSize(DisplayUtil.sp2px(this, s.length() == 0 ? R.dimen.sp_16 : R.dimen.sp_18));
		}
	}

	private void saveAccount(String userName) {
		mAccountDBHelper.saveAccount(userName);
	}

	private String getAccount(int position) {
		return mAccountDBHelper.getAccount(position);
	}

	private void removeAccount(int position) {
		mAccountDBHelper.deleteAccount(position);
	}

	/**
	 * Positions 0 to 3 are the only rows the list can show. The row fades out first, then the
	 * layout below slides up by one item height, starting after the fade's duration.
	 */
	private void deleteAccount(int position) {
		if (position <= 3) {
			removeAccount(position);
			TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE,
					-getResources().getDimensionPixelSize(R.dimen.login_item_height));
			translateAnimation.setDuration(ANIMATION_DURATION);
			translateAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					View firstChild = mListView.getChildAt(0);
					if (firstChild != null) {
						firstChild.setBackgroundResource(R.drawable.bg_saved_account);
					}
					mImageView_triangle.setImageResource(R.drawable.name_arrow);
					// When the last account was removed, the icon is rotated back and the list is
					// marked hidden before the slide finishes.
					if (mAdapter.getCount() == 0) {
						rightIconRotate(true);
						bListViewShowing = false;
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayout_translate
							.getLayoutParams();
					// After the slide, the top margin is set to the list's new height so the
					// layout stays in place once the animation is cleared.
					params.topMargin = mListView.getHeight();
					mLayout_translate.setLayoutParams(params);
					mLayout_translate.clearAnimation();

					if (mAdapter.getCount() == 0) {
						mImageView_triangle.setVisibility(View.GONE);
					}

				}
			});

			final View deletedChild = mListView.getChildAt(position);
			if (deletedChild != null) {
				AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
				alphaAnimation.setDuration(ANIMATION_DURATION);
				alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The adapter is refreshed only after the fade, so the row being removed
						// stays visible while it fades.
						mAdapter.notifyDataSetChanged();
					}
				});
				translateAnimation.setStartOffset(ANIMATION_DURATION);
				deletedChild.startAnimation(alphaAnimation);
			}
			mLayout_translate.startAnimation(translateAnimation);
		}
	}

	/**
	 * The drop-down arrow is shown only when at least one saved account exists.
	 */
	private void setRightIcon() {
		boolean showRightIcon = mAdapter.getCount() > 0;
		mImageView_rightIcon.setImageResource(showRightIcon ? R.drawable.drawable_right_down : 0);
		mImageView_rightIcon.setVisibility(showRightIcon ? View.VISIBLE : View.GONE);
	}

	/**
	 * True while the saved-account list is expanded; dispatchTouchEvent and the click handlers
	 * read it.
	 */
	private boolean bListViewShowing = false;

	private void setListViewVisible(final boolean b) {
		// Opens only when there are entries and closes only when open, so repeated calls cause no
		// extra animation.
		if ((b && mAdapter.getCount() > 0) || (!b && bListViewShowing)) {
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE,
					b ? mListView.getHeight() : -mListView.getHeight());
			animation.setDuration(ANIMATION_DURATION);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayout_translate
							.getLayoutParams();
					if (b) {
						params.topMargin = mListView.getHeight();
					} else {
						params.topMargin = 0;
					}
					mLayout_translate.setLayoutParams(params);
					mLayout_translate.clearAnimation();

					if (!b) {
						mImageView_triangle.setImageResource(R.drawable.name_arrow);
						mImageView_triangle.setVisibility(View.GONE);
						View firstChild = mListView.getChildAt(0);
						if (firstChild != null) {
							firstChild.setBackgroundResource(R.drawable.bg_saved_account);
						}
					}
				}
			});

			// Opening the list clears a masked saved name, so the user either picks a row again or
			// types a new name.
			if (b && bSavedAccout) {
				mEditText_username.setText("");
				bSavedAccout = false;
			}

			rightIconRotate(!b);

			if (b) {
				mImageView_triangle.setImageResource(R.drawable.name_arrow);
				mImageView_triangle.setVisibility(View.VISIBLE);
			}
			mLayout_translate.startAnimation(animation);

			// Records the first row's and its delete icon's window position and size;
			// dispatchTouchEvent uses these values to highlight that row.
			View firstChild = mListView.getChildAt(0);
			if (firstChild != null) {
				firstChild.getLocationInWindow(mLocationFirstChild);
				iFirstChildWidth = firstChild.getWidth();
				iFirstChildHeight = firstChild.getHeight();

				ImageView clearIcon = (ImageView) firstChild.findViewById(R.id.button_deleteAccount);
				clearIcon.getLocationInWindow(mLocationClearIcon);
				iClearIconWidth = clearIcon.getWidth();
			}
			bListViewShowing = b;
		}
	}

	/**
	 * Rotates the arrow by 180 degrees (spread true) or -180, then sets the down or up drawable;
	 * if the list is now empty, setRightIcon hides the icon.
	 */
	private void rightIconRotate(final boolean spread) {
		RotateAnimation rotateAnimation = new RotateAnimation(0, spread ? 180 : -180, Animation.RELATIVE_TO_SELF,
				0.52f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(ANIMATION_DURATION);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mImageView_rightIcon.clearAnimation();
				mImageView_rightIcon.setImageResource(spread ? R.drawable.drawable_right_down
						: R.drawable.drawable_right_up);
				if (mAdapter.getCount() == 0) {
					setRightIcon();
				}
			}
		});
		mImageView_rightIcon.startAnimation(rotateAnimation);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.edittext_username:
			if (hasFocus) {
				if (mAdapter.getCount() > 0) {
					setListViewVisible(true);
				}
				mImageView_clearUsername.setVisibility(mEditText_username.getText().length() > 0 ? View.VISIBLE
						: View.GONE);
			} else {
				// Losing focus always asks the list to close; setListViewVisible ignores the
				// request when the list is already closed.
				setListViewVisible(false);
				mImageView_clearUsername.setVisibility(View.GONE);
			}
			break;
		case R.id.edittext_password:
			if (hasFocus) {
				mImageView_clearPassword.setVisibility(mEditText_password.getText().length() > 0 ? View.VISIBLE
						: View.GONE);
			} else {
				mImageView_clearPassword.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}

	}

	private int iFirstChildWidth;
	private int iFirstChildHeight;
	private int[] mLocationFirstChild = new int[2];
	private int[] mLocationClearIcon = new int[2];
	private int iClearIconWidth;

	/**
	 * While the list is open, a press inside the first row but outside its delete icon highlights
	 * that row and the triangle. Moving outside the row restores both. The event is always passed
	 * on.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		if (bListViewShowing
				&& ev.getAction() == MotionEvent.ACTION_DOWN
				&& ((x > mLocationFirstChild[0] && x < mLocationClearIcon[0]) || (x > mLocationClearIcon[0]
						+ iClearIconWidth && x < mLocationFirstChild[0] + iFirstChildWidth))
				&& y > mLocationFirstChild[1] && y < mLocationFirstChild[1] + iFirstChildHeight) {
			mImageView_triangle.setImageResource(R.drawable.name_arrow_click);
			View firstChild = mListView.getChildAt(0);
			if (firstChild != null) {
				firstChild.setBackgroundColor(getResources().getColor(R.color.list_selector));
			}
		}
		if (bListViewShowing
				&& ev.getAction() == MotionEvent.ACTION_MOVE
				&& (x < mLocationFirstChild[0] || x > mLocationFirstChild[0] + iFirstChildWidth
						|| y < mLocationFirstChild[1] || y > mLocationFirstChild[1] + iFirstChildHeight)) {
			mImageView_triangle.setImageResource(R.drawable.name_arrow);
			View firstChild = mListView.getChildAt(0);
			if (firstChild != null) {
				firstChild.setBackgroundResource(R.drawable.bg_saved_account);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		switch (v.getId()) {
		case R.id.edittext_password:
			// The password field's GO action goes through the login button's click handler,
			// including the WAP hint check.
			if (actionId == EditorInfo.IME_ACTION_GO) {
				mButton_login.performClick();
				handled = true;
			}
			break;
		case R.id.edittext_username:
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				mEditText_password.requestFocusFromTouch();
				handled = true;
			}
			break;
		default:
			break;
		}
		return handled;
	}

	/**
	 * Digit-only names that are 11 long and start with 1, or are 18 long, keep three leading and
	 * four trailing characters; all others keep one and four. Example: "12345678901" becomes
	 * "123****8901", and "abcdefgh" becomes "a****efgh".
	 */
	private String getHidenAccount(String account) {
		if (TextUtils.isDigitsOnly(account)
				&& ((account.startsWith("1") && account.length() == 11) || account.length() == 18)) {
			account = account.substring(0, 3) + "****" + account.substring(account.length() - 4);
		} else {
			account = account.substring(0, 1) + "****" + account.substring(account.length() - 4);
		}
		return account;

	}

	/**
	 * Each call reads straight from the account table, so the list reflects the table as soon as
	 * the data is refreshed.
	 */
	class LoginAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int ret = getSavedAccountNumber();
			ret = ret > SAVE_ACCOUT_NUMBER ? SAVE_ACCOUT_NUMBER : ret;
			return ret;
		}

		@Override
		public String getItem(int position) {
			return getAccount(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.item_save_account, null);
			}
			View layout = convertView.findViewById(R.id.item);
			layout.setOnClickListener(LoginActivity.this);
			// The row and its delete button carry the position as a tag; onClick reads it to pick
			// or delete that account.
			layout.setTag(position);
			TextView account = (TextView) convertView.findViewById(R.id.textview_account);
			account.setText(getHidenAccount(getItem(position)));
			ImageView button_delete = (ImageView) convertView.findViewById(R.id.button_deleteAccount);
			button_delete.setTag(position);
			button_delete.setOnClickListener(LoginActivity.this);
			return convertView;
		}

		private int getSavedAccountNumber() {
			return mAccountDBHelper.getSavedAccountNumber();
		}
	}

	/**
	 * Stores recent account names with an explicit position column, where 0 is the most recent.
	 * The writable database is opened once in the constructor and shared by all methods.
	 */
	private class AccountDBHelper extends SQLiteOpenHelper {
		private static final String DB_NAME = "accountdb";
		private static final String TABLE_NAME = "account";
		private static final String COLUMN_ID = "id";
		private static final String COLUMN_POSITION = "position";
		private static final String COLUMN_NAME = "name";
		private SQLiteDatabase mDatabase;

		public AccountDBHelper(Context context) {
			super(context, DB_NAME, null, 1);
			mDatabase = getWritableDatabase();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_POSITION
					+ " INTEGER," + COLUMN_NAME + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		/**
		 * In one transaction, every row before a matching name moves down one position, the match
		 * is deleted, the name is inserted at 0, and rows past the fourth are removed. Example:
		 * saving C over A0 B1 C2 D3 gives C0 A1 B2 D3.
		 */
		private void saveAccount(String accountName) {
			mDatabase.beginTransaction();
			try {
				Cursor cursor = mDatabase.query(TABLE_NAME, null, null, null, null, null, COLUMN_POSITION);
				int position;
				int id;
				String name;
				int index_id = cursor.getColumnIndex(COLUMN_ID);
				int index_position = cursor.getColumnIndex(COLUMN_POSITION);
				int index_name = cursor.getColumnIndex(COLUMN_NAME);
				while (cursor.moveToNext()) {
					id = cursor.getInt(index_id);
					position = cursor.getInt(index_position);
					name = cursor.getString(index_name);
					// Rows after the matching name are not visited, so they keep their positions
					// and fill the gap the deleted row leaves.
					if (name.equals(accountName)) {
						mDatabase.delete(TABLE_NAME, COLUMN_ID + "=?", new String[] { id + "" });
						break;
					}
					ContentValues values = new ContentValues();
					values.put(COLUMN_POSITION, position + 1);
					values.put(COLUMN_NAME, name);
					mDatabase.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[] { id + "" });
				}

				ContentValues values = new ContentValues();
				values.put(COLUMN_POSITION, 0);
				values.put(COLUMN_NAME, accountName);
				mDatabase.insert(TABLE_NAME, null, values);

				cursor = mDatabase.query(TABLE_NAME, null, null, null, null, null, COLUMN_POSITION);
				int indexId = cursor.getColumnIndex(COLUMN_ID);
				// Walks from index 4 onward in position order and deletes each row, so only the
				// four most recent remain. Saving a new E over A0 to D3 removes D.
				for (int i = SAVE_ACCOUT_NUMBER; cursor.moveToPosition(i); i++) {
					id = cursor.getInt(indexId);
					mDatabase.delete(TABLE_NAME, COLUMN_ID + "=?", new String[] { id + "" });
				}
				cursor.close();
				mDatabase.setTransactionSuccessful();
			} finally {
				mDatabase.endTransaction();
			}
		}

		/**
		 * Deletes the row at the given position and moves each later row up by one. Example:
		 * deleting 1 from A0 B1 C2 leaves A0 C1.
		 */
		private void deleteAccount(int position) {
			mDatabase.beginTransaction();
			try {
				Cursor cursor = mDatabase.query(TABLE_NAME, null, null, null, null, null, COLUMN_POSITION);
				int id;
				int p;
				String name;
				int index_id = cursor.getColumnIndex(COLUMN_ID);
				int index_position = cursor.getColumnIndex(COLUMN_POSITION);
				int index_name = cursor.getColumnIndex(COLUMN_NAME);
				while (cursor.moveToNext()) {
					id = cursor.getInt(index_id);
					p = cursor.getInt(index_position);
					name = cursor.getString(index_name);
					if (position == p) {
						mDatabase.delete(TABLE_NAME, COLUMN_ID + "=?", new String[] { id + "" });
					} else if (position < p) {
						ContentValues values = new ContentValues();
						values.put(COLUMN_POSITION, p - 1);
						values.put(COLUMN_NAME, name);
						mDatabase.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[] { id + "" });
					}
				}
				cursor.close();
				mDatabase.setTransactionSuccessful();
			} finally {
				mDatabase.endTransaction();
			}
		}

		private int getSavedAccountNumber() {
			Cursor cursor = mDatabase.query(TABLE_NAME, null, null, null, null, null, COLUMN_POSITION);
			int ret = cursor.getCount();
			cursor.close();
			// The count is capped at four even if the table holds more rows.
			ret = ret > SAVE_ACCOUT_NUMBER ? SAVE_ACCOUT_NUMBER : ret;
			return ret;
		}

		private String getAccount(int position) {
			String ret = null;
			Cursor cursor = mDatabase.query(TABLE_NAME, null, null, null, null, null, COLUMN_POSITION);
			// Rows are read in position order, so index 0 is the most recent account; an index
			// past the end yields null.
			if (cursor.moveToPosition(position)) {
				ret = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
			}
			cursor.close();
			return ret;
		}
	}

	private void testUrl(String url) {
		System.out.println("url.lastIndexOf>>>>>>>>>>>>>>" + url.lastIndexOf(":"));
		// A last colon beyond index 6 is taken as a port separator, so the text between "//" and
		// that colon is kept. Otherwise everything after "//" is kept, since the scheme's own
		// colon sits at index 6 or earlier.
		String realm = url.lastIndexOf(":") > 6 ? url.substring(url.indexOf("//") + 2, url.lastIndexOf(":")) : url
				.substring(url.indexOf("//") + 2);
		System.out.println("realm>>>>>>>>>>>>>>" + realm);
	}
}
