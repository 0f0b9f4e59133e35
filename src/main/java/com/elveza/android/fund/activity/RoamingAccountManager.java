/*
 * Account screen with two items, change password and log out, both gated on FundApp.mPassFlag. A
 * user who is not logged in gets a dialog whose confirm button leads to LoginActivity. A logged-in
 * user either opens ModifyPasswordActivity or confirms logout. Every confirm action clears
 * credential, permission and expiry preferences together with the matching in-memory FundApp.mUser
 * state, and resets the stock list to the local one. Before this screen opens another activity it
 * pushes its own class name onto FundApp.GoBack, and the back key goes through that stack.
 */
package com.elveza.android.fund.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.data.manager.StockManager;
import com.elveza.android.fund.ui.MoreListItemView;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fundsync.activity.LoginActivity;
import com.elveza.android.fundsync.activity.ModifyPasswordActivity;

public class RoamingAccountManager extends BaseActivity implements View.OnClickListener, GoBackable {

	/**
	 * These ids line up with countManagerItem by position; the view array takes its length from
	 * this one.
	 */
	private int[] countManagerItemId = { R.id.item2, R.id.item3, };
	private MoreListItemView[] countManagerItem = new MoreListItemView[countManagerItemId.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roaming_account_manager);
		initView();
	}

	@Override
	protected void initView() {
		initTitle();
		for (int i = 0; i < countManagerItemId.length; i++) {
			countManagerItem[i] = (MoreListItemView) findViewById(countManagerItemId[i]);
			// Each id must exist in activity_roaming_account_manager, or the cast view is null and
			// setting the listener fails.
			countManagerItem[i].setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.item2:
			if (!FundApp.mPassFlag) {
				// Index 1 selects the branch that clears the password and opens login.
				showWarningDialog("您还未登录,不能修改密码", 1, "登录", "关闭");
			} else {
				setGoBack();
				intent.setClass(this, ModifyPasswordActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.item3:
			if (!FundApp.mPassFlag) {
				showWarningDialog("您还未登录软件", 1, "登录", "关闭");
			} else {
				showWarningDialog("亲爱的用户，注销帐号将不显示账号中的自选股信息。", 2, "退出", "取消");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * index picks what the positive button does; rText labels that button and lText labels the
	 * cancel button.
	 */
	private void showWarningDialog(String str, final int index, String rText, String lText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(str).setCancelable(true)
				.setPositiveButton(rText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent();
						switch (index) {
						case 0:
							// Index 0 also blanks the saved user name and both SSO cookies, which
							// index 1 keeps.
							SharedPreferences settings = getSharedPreferences("eastmoney", 0);
							settings.edit().putString("PassUsrName", "")
									.putString("BindMob", "")
									.putString("PassUsrPswd", "")
									.putBoolean("PassAuLoginFlag", false)
									.putBoolean("PassFlag", false)
									.putString("ChooseStocksPermission", "")
									.putInt("PermissionStartDate", 0)
									.putInt("PermissionEndDate", 0)
									.putBoolean("PassFlag", false)
									.putBoolean("30DaysExpired", false)
									.putBoolean("60DaysExpired", false)
									.putBoolean("90DaysExpired", false)
									.putBoolean("120DaysExpired", false)
									.putBoolean("150DaysExpired", false)
									.putBoolean("180DaysExpired", false)
									.putBoolean("210DaysExpired", false).commit();

							FundApp.mSSOCookie2 = "";
							FundApp.mSSOCookie1 = "";

							FundApp.mUser.setmEastUserName("");
							FundApp.mUser.setmEasUsrPswd("");
							FundApp.mUser.setPI("");
							FundApp.fPassAuLogin = false;
							FundApp.mPassFlag = false;
							FundApp.mUser.setPhoneNum(null);
							FundApp.mUser.setPermissionEndDate(0);
							FundApp.mUser.setPermissionStartDate(0);
							StockManager.getInstance().setContext().reset2LocalStockList();
							// The class name is pushed before login starts, so going back from
							// LoginActivity can return here.
							setGoBack();
							intent.setClass(RoamingAccountManager.this, LoginActivity.class);
							startActivityForResult(intent, 0);
							break;
						case 1:
							// Index 1 keeps the saved user name and the cookies and clears only
							// the password, phone and permission data.
							SharedPreferences settings1 = getSharedPreferences("eastmoney", 0);
							settings1.edit()
									.putString("PassUsrPswd", "")
									.putString("BindMob", "")
									.putBoolean("PassAuLoginFlag", false)
									.putBoolean("PassFlag", false)
									.putString("ChooseStocksPermission", "")
									.putInt("PermissionStartDate", 0)
									.putInt("PermissionEndDate", 0)
									.putBoolean("30DaysExpired", false)
									.putBoolean("60DaysExpired", false)
									.putBoolean("90DaysExpired", false)
									.putBoolean("120DaysExpired", false)
									.putBoolean("150DaysExpired", false)
									.putBoolean("180DaysExpired", false)
									.putBoolean("210DaysExpired", false).commit();

							FundApp.mUser.setPhoneNum(null);
							FundApp.mUser.setPermissionEndDate(0);
							FundApp.mUser.setPermissionStartDate(0);
							FundApp.mUser.setmEasUsrPswd("");
							FundApp.mUser.setPI("");
							FundApp.fPassAuLogin = false;
							FundApp.mPassFlag = false;
							StockManager.getInstance().setContext().reset2LocalStockList();
							setGoBack();
							intent.setClass(RoamingAccountManager.this, LoginActivity.class);
							startActivityForResult(intent, 0);
							break;
						case 2:
							SharedPreferences	settings2 = getSharedPreferences("eastmoney", 0);
							// Index 2 (logout) keeps the user name but also resets the three
							// SyncFlagDismiss preferences.
							settings2.edit()
									.putString("BindMob", "")
									.putString("PassUsrPswd", "")
									.putBoolean("PassAuLoginFlag", false)
									.putBoolean("PassFlag", false)
									.putString("ChooseStocksPermission", "")
									.putInt("PermissionStartDate", 0)
									.putInt("PermissionEndDate", 0)
									.putBoolean("30DaysExpired", false)
									.putBoolean("60DaysExpired", false)
									.putBoolean("90DaysExpired", false)
									.putBoolean("120DaysExpired", false)
									.putBoolean("150DaysExpired", false)
									.putBoolean("180DaysExpired", false)
									.putBoolean("210DaysExpired", false)
									.putBoolean("SyncFlagDismiss0", false)
									.putBoolean("SyncFlagDismiss1", false)
									.putBoolean("SyncFlagDismiss2", false).commit();

							FundApp.mUser.setmEasUsrPswd("");
							FundApp.mSSOCookie2 = "";
							FundApp.mSSOCookie1 = "";
							FundApp.mUser.setPI("");
							FundApp.fPassAuLogin = false;
							FundApp.mPassFlag = false;
							FundApp.mUser.setPhoneNum(null);
							FundApp.mUser.setPermissionEndDate(0);
							FundApp.mUser.setPermissionStartDate(0);

							// Writes loginState=true so other screens can see that the login state
							// changed.
							doHasChangeLoginState();

							StockManager.getInstance().setContext().reset2LocalStockList();
							// Pending sync entries are dropped, so nothing from the old account is
							// sent after logout.
							StockManager.getInstance().clearSyncList();

							Bundle bundle = new Bundle();
							bundle.putBoolean("NFinish", true);
							// The caller receives RESULT_OK with NFinish=true.
							setResult(RESULT_OK, new Intent().putExtras(bundle));

							// Both locals point to the same FundApp.SyncFlagDismiss array, so
							// these three writes clear entries 2, 1 and 0 of the shared array,
							// matching the preferences reset above. The array needs at least three
							// entries.
							boolean[] syncFlagDismiss = FundApp.SyncFlagDismiss;
							boolean[] syncFlagDismiss2 = FundApp.SyncFlagDismiss;
							FundApp.SyncFlagDismiss[2] = false;
							syncFlagDismiss2[1] = false;
							syncFlagDismiss[0] = false;
							// The screen is left through the GoBack stack, not finish().
							FundApp.GoBack.goBack(RoamingAccountManager.this);

							break;
						default:
							break;
						}
					}
				}).setNegativeButton(lText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 切换登录状态时标志位
	 */
	private void doHasChangeLoginState() {
		SharedPreferences settings = getSharedPreferences("eastmoney", 0);
		// commit() writes synchronously, so the flag is already stored when the method returns.
		settings.edit().putBoolean("loginState", true).commit();
	}

	/**
	 * 功能描述：初始化标题栏
	 */
	private void initTitle() {
		GTitleBar title = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitlebar(this, title, 10, getString(R.string.account_manager));

	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	@Override
	public void setGoBack() {
		Bundle bundle = new Bundle();
		// The key "back2" holds this class's name, which GoBack uses to return here.
		bundle.putString("back2", getClass().getName());
		FundApp.GoBack.push(bundle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the event. While finishing, every key is consumed without
		// reaching super.
		boolean result = true;
		if (!isFinishing()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back goes to whatever GoBack has stored instead of the default back handling.
				FundApp.GoBack.goBack(this);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

}
