/*
 * Brings a test Phone to the More screen through the splash, guide and home. On the way it resets
 * the static state a fresh process would have and answers the day's update question, so no dialog
 * takes taps. waitFor lets the app run between checks of a condition.
 */
package com.elveza.android.fund.activity;

import android.preference.PreferenceManager;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.bean.user.User;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import stubs.shell.Phone;

/** Getting to the more screen from the start, the way a user does. */
public final class MoreTestSupport {
	private MoreTestSupport() {
	}

	/** Local server, the day's update question already answered "no", start (signed in nowhere, as a new process), home, then 更多. */
	public static Phone toMore() throws Exception {
		// These statics outlive one test in the same JVM, so they are put back as a new process
		// has them.
		LoginActivity.bHasLogined = false;
		FundApp.mPassFlag = false;
		FundApp.mUser = new User();
		Phone phone = new Phone();
		phone.useLocalServer();
		updateAnsweredToday(phone);
		// Reset to their starting values for the same reason.
		MoreListActivity.isFirstMore = true;
		MoreListActivity.isChecking = false;
		phone.launch(SplashActivity.class);
		passGuide(phone);
		waitFor(phone, 8000, () -> phone.top() instanceof FundHomeActivity);
		phone.tap("更多", false);
		return phone;
	}

	/**
	 * The day's update question already answered "no": the home asks no more that day (the question would
	 * come up over whatever screen is on top when the check ends, and take its taps).
	 */
	public static void updateAnsweredToday(Phone phone) {
		Calendar c = Calendar.getInstance();
		// Calendar months count from zero, so the stored month is one less than on a printed
		// calendar.
		PreferenceManager.getDefaultSharedPreferences(phone.app()).edit()
				.putString("check_time", c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DATE)).commit();
	}

	/** The first start's guide: its last page, then its button to the home. */
	public static void passGuide(Phone phone) {
		phone.tap("gallery row 2", false);
		phone.tap("btn_to_main", false);
	}

	/** Lets the app run until the condition holds, at most ms milliseconds. */
	public static boolean waitFor(Phone phone, long ms, BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		// The condition is checked before any wait, so a condition that already holds returns at
		// once. The deadline is checked only after a failed check, so the wait can run over by one
		// 200 ms settle.
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			phone.settle(200);
		}
		return true;
	}
}
