/*
 * Hosts the about-and-help menu. initUI binds each view listed in moreItemIds and sets this
 * activity as its click listener. onClick pushes a return entry with setGoBack and then starts the
 * chosen screen, while the back key and onActivityResult leave through FundApp.GoBack. The
 * progress bar and clickedUpdate are static, so they outlive any one instance; the bar is hidden
 * in onPause and the flag is cleared on back and in onDestroy.
 */
package com.elveza.android.fund.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.ui.MoreListItemView;
import com.elveza.android.fund.ui.bottommenu.BottomMenu;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.update.UpdateDialog;
import com.elveza.android.fund.util.FileOperation;
import com.elveza.android.fund.util.GoBackable;

import java.util.HashMap;

/**
 * Menu screen with two entries, "about" and "introduction"; each tap records this screen on the
 * go-back stack, so back from the entry returns here.
 */
public class HelpListActivity extends BaseActivity implements View.OnClickListener,
		GoBackable {

	private final String KEY_I_WANT_EXP = "i_want_exp";
	private final String KEY_I_WANT_BUY = "i_want_buy";
	private final String KEY_EXP_DEADLINE = "exp_deadline";
	private final String KEY_BUY_DEADLINE = "buy_deadline";
	private final int INDEX_IWANT = 9;
	private final int INDEX_DEADLINE = 10;
	private final int INDEX_CALL = 11;

	private SharedPreferences sp;
	public static Handler mHandler;

	private GTitleBar mTitleBar;

	private Dialog msgDialog;

	private String titleName = "关于和帮助";

	/**
	 * The two arrays share indices, so moreItems[i] holds the view found for moreItemIds[i].
	 * Adding an id here also sizes moreItems and gets the view a listener in initUI, but onClick
	 * needs a matching case before a tap does anything.
	 */
	private int [] moreItemIds = new int [] {R.id.more_about, R.id.more_introduce};

	/**
	 * Static, so its value survives across instances of this screen; this class resets it to false
	 * on back and in onDestroy.
	 */
	public static boolean clickedUpdate = false;
	/**
	 * Assigned from the layout in initUI, so it refers to the bar of whichever instance of this
	 * screen ran initUI last.
	 */
	public static ProgressBar mProgressBar;

	private MoreListItemView[] moreItems = new MoreListItemView [moreItemIds.length];

	private boolean tag = true;
	private boolean existUpdate = false;
	private boolean isNormalScreen = true;
	private boolean isLooked_More;
	private boolean isLookedCountManager = false;
	private boolean isLookedUserGuide = false;
	private boolean isLookedVersionCheck = false;

	private BottomMenu mBottomMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_help_list);
		initUI();
	}

	private void initUI() {

		mTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitlebar(this, mTitleBar, 10, "关于我们");

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		// Assumes every id exists in more_help_list and is a MoreListItemView; otherwise the cast
		// or setOnClickListener throws during onCreate.
		for (int i = 0; i < moreItemIds.length; i++) {
			moreItems[i] = (MoreListItemView) findViewById(moreItemIds[i]);
			moreItems[i].setOnClickListener(this);
			moreItems[i].hideIcon();
		}
	}

	@Override
	protected void onResume() {
		// Marks this screen as the app's current activity each time it comes back to the front,
		// not only when it is first created.
		FundApp.lastActivity = this;

		// Build.VERSION.SDK is the API level as a string. Only on level 3 does each row get full
		// width and a fixed height of 50 pixels.
		if (Build.VERSION.SDK.equals("3")) {
			for (int i = 0; i < moreItems.length; i++) {
				moreItems[i].setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 50));
			}
		}
		super.onResume();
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

	private void setNewTag(int index, String key) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (preferences.getBoolean(key, false)) {
			moreItems[index].hideNewTag();
		} else {
			moreItems[index].showNewTag();
		}
	}

	private void setSharedPreference(String key) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		preferences.edit().putBoolean(key, true).commit();
	}

	/**
	 * Reads a boolean login flag from a private preferences file (mode 0 is MODE_PRIVATE); the
	 * result is false if the flag was never written.
	 */
	public boolean isPassPortLogin() {
		SharedPreferences settings = getSharedPreferences("eastmoney", 0);
		return settings != null ? settings.getBoolean("PassFlag", false) : false;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.more_about:
			// setGoBack runs before startActivity, so the stack already names this class when the
			// opened screen goes back, as HelpActivity does on the back key.
			setGoBack();
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.more_introduce:
			setGoBack();
			intent.setClass(this, HelpActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. If its extras carry NFinish=true, this screen also leaves
		// through the go-back stack. Any other result code, or NFinish false or absent, keeps the
		// user here.
		switch (resultCode) {
		case RESULT_OK:
			boolean flag = data.getExtras().getBoolean("NFinish", false);
			if (flag) {
				FundApp.GoBack.goBack(this);
			}
			break;
		}
	}

	private void checkVersionDialog(Context context) {
		isExistUpdate();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("检测更新");
		UpdateDialog updateDialog = UpdateDialog.getInstance();

		boolean result = existUpdate ? true : false;

		if (result) {
			if (existUpdate) {
				AlertDialog d = updateDialog.createAskUpdateDialog();
				if (d != null) {
					d.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface arg0) {
							clickedUpdate = false;

						}
					});
					d.show();
				}
			} else {
				updateDialog.startUpdate(false);
			}
		} else {
			tag = false;
			builder.setMessage("当前版本为最新版本，无需升级！");
			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							tag = true;
							clickedUpdate = false;
						}
					});
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							tag = true;
							clickedUpdate = false;
						}
					});
			mProgressBar.setVisibility(View.GONE);
			Dialog alertdialog = builder.create();
			alertdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface arg0) {
					clickedUpdate = false;
					tag = true;
				}
			});
			alertdialog.show();
			clickedUpdate = false;
		}
	}

	private void isExistUpdate() {
		sp = getSharedPreferences("user_guide", 2);
		int newVersionCode = sp.getInt("VersionCode", 0);
		int nowVersionCode = 0;
		try {
			nowVersionCode = getPackageManager().getPackageInfo(
					FundApp.getFundAppInstance().getPackageName(), 0).versionCode;
			existUpdate = newVersionCode > nowVersionCode ? true : false;
		} catch (PackageManager.NameNotFoundException e) {
			existUpdate = false;
			e.printStackTrace();
		}
	}

	private boolean isNormalScreen() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float mScreenHeight = dm.heightPixels;
		float mScreenWidth = dm.widthPixels;
		// QVGA (240*320) and HVGA (320*480) do not count as normal screens
		if ((mScreenWidth == 240 && mScreenHeight == 320)
				|| (mScreenWidth == 320 && mScreenHeight == 480)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void setGoBack() {
		// Stores the fully qualified class name under back2. That is the form the go-back entries
		// in this file use to name a screen, and fakeLoginSetGoBack uses the same key.
		Bundle bundle = new Bundle();
		bundle.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(bundle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// While finishing, every key is reported as handled and nothing is done.
		if (!isFinishing()) {
			// Back resets both flags before leaving, so a later visit starts with clickedUpdate
			// false. Unlike HelpActivity, auto-repeat back events are not filtered here, so each
			// one calls goBack.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				clickedUpdate = false;
				tag = true;
				FundApp.GoBack.goBack(this);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy because the field is static and would otherwise keep its
		// value after this instance is gone.
		clickedUpdate = false;

		super.onDestroy();
	}

	/**
	 * Returns the shared static bar, not a field owned by this instance alone.
	 */
	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the shared bar whenever the screen leaves the foreground, so it is not still
		// showing when the user returns.
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Reads the account file, splits the trimmed text into lines, and maps the seven
	 * comma-separated fields of the last line by position. For example, a last line
	 * "A,1,B,2,C,3,9" gives traderName=A, traderCode=1, deptName=B, deptCode=2, accountType=C,
	 * accountTypeCode=3 and account=9. Empty content returns null.
	 */
	public HashMap<String, Object> getTradeAccountList() {
		FileOperation fileOperation = new FileOperation();
		fileOperation.setFileName("/data/data/com.elveza.android.berlin/files/trade_account.txt");
		String content = fileOperation.getContent().trim();
		HashMap<String, Object> map = null;
		if (content != null && content.length() != 0) {
			String[] arr = content.split("\n");
			try {
				// If the last line has fewer than seven fields, an ArrayIndexOutOfBoundsException
				// is thrown at the first missing index and printed by the catch below. The map is
				// still returned, holding the keys put before the failure.
				if (arr.length != 0) {
					map = new HashMap<String, Object>();
					// only the last stored account line is used
					String[] fields = arr[arr.length - 1].split(",");
					map.put("traderName", fields[0]);
					map.put("traderCode", fields[1]);
					map.put("deptName", fields[2]);
					map.put("deptCode", fields[3]);
					map.put("accountType", fields[4]);
					map.put("accountTypeCode", fields[5]);
					map.put("account", fields[6]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable t) {
				// errors are swallowed; the entries read so far are returned
			}
		}
		return map;
	}

	private void showDialog(String msg) {
		if (msgDialog == null || !msgDialog.isShowing()) {
			msgDialog = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage(msg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(HelpListActivity.this,
									LoginActivity.class);
							intent.putExtra("msg", "toTrade");
							HelpListActivity.this.setGoBack();
							HelpListActivity.this.startActivity(intent);
							HelpListActivity.this.msgDialog.dismiss();
						}
					}).show();
		}
	}

	/**
	 * Pushes an entry naming a trade login activity class by string, not this class, so the next
	 * goBack is aimed at that screen instead of this one.
	 */
	public void fakeLoginSetGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", "com.elveza.android.tel_to_security.activity.TradeLoginActivity");
		FundApp.GoBack.push(gobackBundle);
	}
}
