/*
 * Reacts to screen-off and screen-on broadcasts. Both branches copy FundApp.hasInitNetWork into
 * the static flag. Screen-off stamps the current time into the default shared preferences, and
 * screen-on may restart a logged-in trading session through TradeLauncher.
 */
package com.elveza.android.fund.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;

/**
 * 屏幕开关的接受器。 1)关闭屏幕时，若网络已初始化则bScreenOf_NetOn为true，并在系统设置中记录使用软件的时间，
 * 已登陆交易帐号时同时记录交易使用时间 2)再次开屏时，若用户已登陆交易帐号，且用户ID为空或交易操作已超时，
 * 则让该用户回到登陆界面
 */

public class ScreenReceiver extends BroadcastReceiver {
	/**
	 * Static and public, so other classes can read it; each screen event overwrites it instead of
	 * toggling it.
	 */
	public static boolean bScreenOf_NetOn = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
			bScreenOf_NetOn = !FundApp.hasInitNetWork ? false:true;
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.getTypeName() != null) {
						if(activeNetInfo.getTypeName().equals("WIFI")){
						}else if(activeNetInfo.getTypeName().equals("mobile")){
						}
			}
			// commit() writes synchronously inside onReceive, so the timestamp is stored before
			// the handler returns.
			PreferenceManager
					.getDefaultSharedPreferences(FundApp.getFundAppInstance())
					.edit().putLong("use_time", System.currentTimeMillis())
					.commit();
			// The trade timestamp is only refreshed while a trading account is logged in.
			if (LoginActivity.bHasLogined) {
				PreferenceManager
						.getDefaultSharedPreferences(
								FundApp.getFundAppInstance()).edit()
						.putLong("use_time_trade", System.currentTimeMillis())
						.commit();
			}
			
		} else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
			bScreenOf_NetOn = FundApp.hasInitNetWork ? true:false;
			// Because || short-circuits, an empty UID forces the restart by itself and
			// isOverServalMinutes runs only for a non-empty UID; FundApp.mUser must be non-null
			// whenever bHasLogined is true.
			if (LoginActivity.bHasLogined
					&& (FundApp.mUser.getUID().equals("") ||  CheckCurrentTask.isOverServalMinutes())) {
				// The class passed is that of the receiving context, with null and true as the
				// remaining arguments.
				TradeLauncher.startActivityWithClearStack(context, context.getClass(),
						null, true);
			}
		}
	}
}
