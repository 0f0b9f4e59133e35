/*
 * Lets the user bind or unbind two microblog accounts, Sina Weibo and "tx", and keeps each
 * button's label in step with the binding state held in FundApp's weiboUser. On resume,
 * refreshBindState sets each label, and a click reads that label to choose between a
 * confirm-unbind dialog and a bind flow. The Sina bind runs SSO through SsoHandler: AuthListener
 * stores the token, then asks UsersAPI for the user, and mListener rebinds with the screen name.
 * The tx bind pushes a return entry onto FundApp.GoBack and starts TXWeiboOAuthActivity, and
 * onActivityResult forwards results so the SSO flow can finish.
 */
package com.elveza.android.fund.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.ui.bottommenu.BottomMenu;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.weibo.TXWeiboOAuthActivity;
import com.elveza.android.fund.weibo.WeiboConstant;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.sina.weibo.sdk.utils.LogUtil;

/**
 * 管理登录的微博
 * 
 */
public class WeiboManageActivity extends BaseActivity implements GoBackable {

	private static final String TAG = "WeiboManageActivity";

	private BottomMenu mBottomMenu;
	/**
	 * Static, so it is shared by all instances; onDestroy resets it to false.
	 */
	public static boolean clickedUpdate = false;

	private String titleName = "更多";
	private FundApp global = null;
	private Button BTsinaWeibo;
	private Button BTtxWeibo;
	private SharedPreferences sp;

	private boolean isLooked_More;
	/**
	 * Static, so getProgressBar returns the value held by the class, not one set per instance.
	 */
	public static ProgressBar mProgressBar;
	public static Handler mHandler;
	private GTitleBar gTitleBar;

	/** 新浪微博授权接口实例 */
	private WeiboAuth mWeiboAuth;
	/**
	 * Created fresh on each Sina bind click; onActivityResult forwards to it only once it exists.
	 */
	private SsoHandler mSsoHandler;
	/**
	 * Kept as a field because mListener reads the token again after the user lookup returns.
	 */
	private Oauth2AccessToken mAccessToken;
	private UsersAPI mUsersAPI;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ui_weibomanage);
		global = (FundApp) this.getApplicationContext();
		initUI();
	}

	private void initUI() {
		initTitleBar();

		BTsinaWeibo = (Button) this.findViewById(R.id.new_tag1);
		BTtxWeibo = (Button) this.findViewById(R.id.new_tag2);

		BTsinaWeibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label doubles as state: refreshBindState writes "取消绑定" only when Sina is
				// bound, so this text comparison picks unbind versus bind.
				if (BTsinaWeibo.getText().equals("取消绑定")) {
					MyDialog dialog = new MyDialog(WeiboManageActivity.this);
					dialog.show(MyDialog.sina);
				} else {
					// 创建mWeiboAuth对象，初始化微博的API来实现微博登录的功能。这里需要注意的是，第二个参数就是在新浪微博开放平台创建应用时候获得的App
					// Key，第三个参数是登录成功后的回调地址，最后一个参数是登录成功后可以得到的权限。
					mWeiboAuth = new WeiboAuth(WeiboManageActivity.this,
							"YOUR_WEIBO_APP_KEY", "http://www.fundsite.example/phone",
							"all");
					// The authorize result reaches AuthListener, either directly or through
					// onActivityResult when SSO hands off to another activity.
					mSsoHandler = new SsoHandler(WeiboManageActivity.this,
							mWeiboAuth);
					mSsoHandler.authorize(new AuthListener());
				}
			}
		});

		BTtxWeibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BTtxWeibo.getText().equals("取消绑定")) {
					MyDialog dialog = new MyDialog(WeiboManageActivity.this);
					dialog.show(MyDialog.tx);
				} else {
					Intent i = new Intent();
					i.setClass(WeiboManageActivity.this,
							TXWeiboOAuthActivity.class);
					Bundle bundle = new Bundle();
					// Marks the OAuth screen's request as a tx bind.
					bundle.putString(WeiboConstant.BIND,
							WeiboConstant.BIND_TX);
					i.putExtras(bundle);
					// Pushes the return entry before leaving, so the back key in the OAuth screen
					// can find this screen on the GoBack stack.
					WeiboManageActivity.this.setGoBack();
					WeiboManageActivity.this.startActivity(i);
				}
			}

		});

	}

	private void initTitleBar() {
		gTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitlebar(this, gTitleBar,
				10, "微博账号管理");

	}

	@Override
	protected void onResume() {
		// Runs on every resume, so returning from the tx OAuth screen or the SSO flow shows the
		// current binding.
		refreshBindState();
		super.onResume();
	}

	private void refreshBindState() {
		if (FundApp.getFundAppInstance().weiboUser.isSinaBind()) {
			BTsinaWeibo.setText("取消绑定");
		} else {
			BTsinaWeibo.setText("绑定");
		}

		if (FundApp.getFundAppInstance().weiboUser.isTxBind()) {
			BTtxWeibo.setText("取消绑定");
		} else {
			BTtxWeibo.setText("绑定");
		}
	}

	@Override
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		// The entry records the class to return to under "back2" and sets "needClean"; onKeyDown
		// later calls FundApp.GoBack.goBack with this activity.
		gobackBundle.putBoolean("needClean", true);
		gobackBundle.putString("back2", getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}

	@Override
	protected void onDestroy() {
		clickedUpdate = false;
		super.onDestroy();
	}

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the back key, so the default finish does not run and GoBack
			// handles navigation.
			FundApp.GoBack.goBack(this);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				mUsersAPI = new UsersAPI(mAccessToken);

				// Long.parseLong needs a numeric uid string here.
				long uid = Long.parseLong(mAccessToken.getUid());

				// Binds right away with a blank name so the label flips at once; mListener binds
				// again with the screen name when the lookup returns.
				FundApp.getFundAppInstance().weiboUser.bindSinaWeibo(
						mAccessToken.getToken(), 0, "");
				refreshBindState();

				// Asynchronous; the response goes to mListener.
				mUsersAPI.show(uid, mListener);

				Toast.makeText(WeiboManageActivity.this, "绑定成功",
						Toast.LENGTH_LONG).show();
			} else {
				// 当您注册的应用程序签名不正确时，就会收到Code，请确保签名正确
				String code = values.getString("code");
				String message = "授权失败";
				// The code is appended only when present; for code "abc" the toast reads "授权失败", a
				// line break, then "Obtained the code: abc".
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(WeiboManageActivity.this, message,
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(WeiboManageActivity.this, "授权失败",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(WeiboManageActivity.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 微博 OpenAPI 回调接口。
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// An empty response is dropped without any message and leaves the blank-name binding
			// in place.
			if (!TextUtils.isEmpty(response)) {
				LogUtil.i(TAG, response);
				User user = User.parse(response);
				// When parsing yields no user, the raw response is shown instead.
				if (user != null) {
					FundApp.getFundAppInstance().weiboUser.bindSinaWeibo(
							mAccessToken.getToken(), 0, user.screen_name);
				} else {
					Toast.makeText(WeiboManageActivity.this, response,
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			LogUtil.e(TAG, e.getMessage());
			// The exception message is parsed as an error body and shown to the user.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(WeiboManageActivity.this, info.toString(),
					Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private class MyDialog {
		/**
		 * Passed to show to choose which binding the confirm button removes; any value other than
		 * tx removes Sina.
		 */
		static final int tx = 1;
		static final int sina = 2;
		private Activity mContext;

		public MyDialog(Activity context) {
			mContext = context;
		}

		public void show(final int type) {
			new AlertDialog.Builder(mContext)
					.setIcon(
							mContext.getResources().getDrawable(
									R.drawable.alert_dialog_icon))
					.setTitle("取消微博帐号绑定")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									if (type == tx) {
										FundApp.weiboUser
												.removeBindTX();
									} else {
										FundApp.weiboUser
												.removeBindSina();
									}
									// Refreshes the labels so the next click on this button takes
									// the bind branch.
									refreshBindState();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								// Cancel does nothing, so both bindings stay as they were.
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();
		}
	}
}
