/*
 * Decides which screen a fund trade should open and starts it, sending the user to a login or
 * gesture-confirm screen when they are not yet signed in. The routing reads the static sign-in
 * flag on LoginActivity and, in some paths, the stored user and gesture password in default shared
 * preferences. The original destination travels as an Intent extra (KEY_TARGET) with the fund, so
 * the login or gesture screen can continue to it afterwards. startActivity first checks two
 * special-fund lists and shows a confirm dialog that redirects the purchase to a dedicated
 * recharge screen instead.
 */
package com.elveza.android.fund.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.CashTreasure.CashTreasureActivity;
import com.elveza.android.fund.activity.GesturePatternComfirmActivity;
import com.elveza.android.fund.activity.fixed.FixedFundPurchaseNextActivity;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.user.User;
import com.elveza.android.fund.data.manager.SpecialFundManager;

public class TradeLauncher {
	/**
	 * Extra keys shared with the receiving activities; KEY_CLEARSTACK's value is spelled as
	 * stored, so readers must use the constant rather than retype the string.
	 */
	public static final String KEY_TARGET = "target";
	public static final String KEY_FUND = "fund";
	public static final String KEY_RETURN = "returnA";
	public static final String KEY_CLEARSTACK = "clearstatck";
	/**
	 * Dialog messages for the special-fund redirects; they are static and not final, so other code
	 * can replace them.
	 */
	public static String hintxjb = "您当前选择的货币基金已绑定活期宝，请通过活期宝充值方式购买此基金。充值活期宝立享货币基金收益，支持7×24小时快速取现（实时到账）。";
	public static String hintdqb = "您当前选择的理财基金已绑定定期宝，手机端暂不支持定期宝功能，请至网页上购买您所需的理财基金。";
	public static String hintdqb1 = "您当前选择的基金产品已绑定定期宝，请通过定期宝存款方式来购买此基金。";

	// 检测是否绑定活期宝或定期宝
	public static void startActivity(final Activity context, final Class<?> targetActivity,final Fund fund) {
		// Runs before the two lookups below; its return value is discarded. The checks are
		// ordered, so a fund on both lists gets only the first dialog.
		SpecialFundManager.getInstance().getXJBFundsFormText();
		if (isXJBFund(fund)) {
			showDialog(context, targetActivity,fund,hintxjb);
		} else if(isDQBFund(fund)) {
			showDialogDQB(context,targetActivity,fund,hintdqb1);
		} else {
			startActivityPlain(context,targetActivity,fund);
		}
	}

	/**
	 * The confirm button always opens CashTreasureActivity through the recharge path, whatever
	 * targetActivity was passed.
	 */
	public static void showDialog(final Activity context,final Class<?> targetActivity,final Fund fund,final String hint) {

		Toaster.showDialog(context, hint,
				null, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivityWithCashRecharge(context, CashTreasureActivity.class, fund);
					}

				}, "立即购买");
	}
	/**
	 * The confirm button always opens FixedFundPurchaseNextActivity through the fixed-deposit
	 * recharge path.
	 */
	public static void showDialogDQB(final Activity context,final Class<?> targetActivity,final Fund fund,final String hint) {
		Toaster.showDialog(context, hint,
				null, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivityWithDQBRecharge(context,FixedFundPurchaseNextActivity.class,fund);
					}

				}, "立即购买");
	}
	/**
	 * Looks up by fund code, so a null fund throws NullPointerException here.
	 */
	private static boolean isXJBFund(Fund fund) {
		return SpecialFundManager.getInstance().isXJBFund(fund.getmFundCode());
	}
	private static boolean isDQBFund(Fund fund) {
		return SpecialFundManager.getInstance().isDQBFund(fund.getmFundCode());
	}

	/**
	 * Goes straight to the target only when signed in and isLoginOrGeture is false. Otherwise it
	 * restores the saved user: with a stored gesture password it marks the session signed in and
	 * opens gesture confirmation, and with none it clears the session and opens login.
	 */
	public static void startActivityWithClearStack(Context context,
			Class<?> targetActivity, Fund fund, boolean isLoginOrGeture) {
		Class<?> target;
		if (LoginActivity.bHasLogined && !isLoginOrGeture) {
			target = targetActivity;
		} else {
			SharedPreferences pf = PreferenceManager
					.getDefaultSharedPreferences(context);
			Object userObj = FundUserManager.readObject(pf, "user_key");
			User user = null;
			String isGeture = "";
			if (userObj != null) {
				// Throws ClassCastException if something other than a User is stored under
				// "user_key".
				user = (User) userObj;
			}
			if (user != null) {
				// The gesture password is stored per user under the UID followed by "lock_pwd";
				// with no stored user it stays "".
				isGeture = pf.getString(
						String.valueOf(user.getUID()) + "lock_pwd", "");
			}
			if (isGeture.trim().equals("")) {
				LoginActivity.quit(context, true);
				target = LoginActivity.class;

			} else {
				if (userObj != null && !isGeture.trim().equals("")) {
					FundApp.mUser = user;
					LoginActivity.bHasLogined = true;
					target = GesturePatternComfirmActivity.class;
				} else {
					LoginActivity.quit(context, true);
					target = LoginActivity.class;
				}
			}
		}
		// True when the caller is already the target screen, e.g. a purchase activity relaunching
		// itself; sent as KEY_RETURN.
		boolean isSameActivity = context.getClass() == targetActivity;
		Intent intent = new Intent(context, target).putExtra(KEY_FUND, fund)
				.putExtra(KEY_TARGET, targetActivity)
				.putExtra(KEY_RETURN, isSameActivity)
				.putExtra(KEY_CLEARSTACK, true);
		if (!(context instanceof Activity)) {// ScreenReceiver 以应用的 Context 调用
			// Android requires a new task when an activity is started from a non-Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Unlike startActivityWithClearStack, reads FundApp.mUser directly (NullPointerException if it
	 * is null), never falls back to login, and adds no NEW_TASK flag.
	 */
	public static void startActivityWithClearHomeStack(Context context,
			Class<?> targetActivity, Fund fund, boolean isLoginOrGeture) {
		Class<?> target;
		if (LoginActivity.bHasLogined && !isLoginOrGeture) {
			target = targetActivity;
		} else {
			SharedPreferences pf = PreferenceManager
					.getDefaultSharedPreferences(context);
			String isGeture = pf.getString(
					String.valueOf(FundApp.mUser.getUID()) + "lock_pwd", "");
			if (FundApp.mUser.getUID().equals("") || isGeture.equals("")) {
				// With no UID or no gesture password nothing is started at all.
				return;
			}

			target = GesturePatternComfirmActivity.class;
		}
		boolean isSameActivity = context.getClass() == targetActivity;
		Intent intent = new Intent(context, target).putExtra(KEY_FUND, fund)
				.putExtra(KEY_TARGET, targetActivity)
				.putExtra(KEY_RETURN, isSameActivity)
				.putExtra(KEY_CLEARSTACK, true);
		context.startActivity(intent);
	}

	/**
	 * Same routing as startActivityWithClearHomeStack but falls back to login instead of
	 * returning, and tags the intent with "crashtreasure" rather than KEY_RETURN.
	 */
	public static void startActivityWithCash(Context context,
			Class<?> targetActivity, Fund fund, boolean isLoginOrGeture) {
		Class<?> target;
		if (LoginActivity.bHasLogined && !isLoginOrGeture) {
			target = targetActivity;
		} else {
			SharedPreferences pf = PreferenceManager
					.getDefaultSharedPreferences(context);
			String isGeture = pf.getString(
					String.valueOf(FundApp.mUser.getUID()) + "lock_pwd", "");
			if (FundApp.mUser.getUID().equals("") || isGeture.equals("")) {
				LoginActivity.quit(context, true);
				target = LoginActivity.class;
			} else {
				target = GesturePatternComfirmActivity.class;
			}
		}
		Intent intent = new Intent(context, target).putExtra(KEY_FUND, fund)
				.putExtra(KEY_TARGET, targetActivity)
				.putExtra(KEY_CLEARSTACK, true)
				.putExtra("crashtreasure", true);
		context.startActivity(intent);
	}

	/**
	 * Checks only the sign-in flag; no KEY_TARGET is sent, so the login screen receives the fund
	 * and flags but not the destination class.
	 */
	public static void startActivityWithCashRecharge(Context context,
			Class<?> targetActivity, Fund fund) {
		Class<?> target;
		if (LoginActivity.bHasLogined) {
			target = targetActivity;
		} else {
			target = LoginActivity.class;
		}
		Intent intent = new Intent(context, target).putExtra(KEY_FUND, fund)
				.putExtra("crashtreasure", true)
				.putExtra("recharge", true);
		context.startActivity(intent);
	}
	public static void startActivityWithDQBRecharge(Context context,
			Class<?> targetActivity, Fund fund) {
		Class<?> target;
		if (LoginActivity.bHasLogined) {
			target = targetActivity;
		} else {
			target = LoginActivity.class;
		}
		Intent intent = new Intent(context, target).putExtra(KEY_FUND, fund)
				.putExtra("GO_FIXED_NEXT", true)
				.putExtra("recharge", true);
		context.startActivity(intent);
	}

	/**
	 * Plain route used when a fund is on neither special list: target if signed in, else login
	 * carrying the target for later.
	 */
	public static void startActivityPlain(Context context,
			Class<?> targetActivity, Fund fund) {
		Class<?> target;
		if (LoginActivity.bHasLogined) {
			target = targetActivity;
		} else {
			target = LoginActivity.class;
		}

		boolean isSameActivity = context.getClass() == targetActivity;
		Intent intent = new Intent(context, target).putExtra(KEY_FUND, fund)
				.putExtra(KEY_TARGET, targetActivity)
				.putExtra(KEY_RETURN, isSameActivity);
		context.startActivity(intent);
	}
}
