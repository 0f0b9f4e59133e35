/*
 * Checks the gates that send a caller without a valid session to a login or gesture check. Each
 * test starts from a fresh phone made by TradeTestSupport.phone() and logs in with the shared
 * helpers. It then ages the "use_time_trade" timestamp in default preferences, ends the session on
 * the server with loginElsewhere, or skips login entirely. Finally it asserts which screen is on
 * top and whether LoginActivity.bHasLogined is set.
 */
package com.elveza.android.fund.activity.fundtrade;

import static com.elveza.android.fund.activity.fundtrade.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elveza.android.fund.activity.GesturePatternComfirmActivity;
import com.elveza.android.fund.util.FundList;
import com.elveza.android.fund.util.FundUserManager;
import com.elveza.android.global.HttpListenerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

/** What stops a caller without a session: the 10-minute trade timeout, the server ending a session, no login at all. */
@RunWith(RobolectricTestRunner.class)
public class TradeGateTest {
	/**
	 * Just over the ten-minute limit, so a timestamp this old is always past the timeout, whatever
	 * the test's own timing.
	 */
	private static final long ELEVEN_MINUTES = 11 * 60 * 1000L;

	private static SharedPreferences prefs(Phone phone) {
		return PreferenceManager.getDefaultSharedPreferences(phone.app());
	}

	/**
	 * Sends a system broadcast such as screen on or off, then lets 600 ms pass so the receivers
	 * and any screen change they start can finish.
	 */
	private static void screen(Phone phone, String action) {
		phone.app().sendBroadcast(new Intent(action));
		phone.settle(600);
	}

	@Test
	public void theScreenOffForOverTenMinutesLocksTradeUntilTheGestureIsDrawn() throws Exception {
		Phone phone = phone();
		loginWithGesture(phone);
		screen(phone, Intent.ACTION_SCREEN_OFF);
		// Turning the screen off must record a positive time; -1 is only the default for a missing
		// key.
		assertTrue(prefs(phone).getLong("use_time_trade", -1) > 0);
		screen(phone, Intent.ACTION_SCREEN_ON);
		assertEquals(TradeMainActivity.class, phone.top().getClass());

		screen(phone, Intent.ACTION_SCREEN_OFF);
		// Backdating the stored time by eleven minutes makes the next screen-on see a gap over ten
		// minutes without waiting.
		prefs(phone).edit().putLong("use_time_trade", System.currentTimeMillis() - ELEVEN_MINUTES).commit();
		screen(phone, Intent.ACTION_SCREEN_ON);
		assertEquals(GesturePatternComfirmActivity.class, phone.top().getClass());
		draw(phone, PATTERN);
		phone.settle(600);
		assertEquals(TradeMainActivity.class, phone.top().getClass());
	}

	@Test
	public void leavingTheAppForOverTenMinutesAsksForTheLoginAndThenReturnsToTheScreen() throws Exception {
		Phone phone = phone();
		loginToHall(phone);
		// isCurrent false together with the old timestamp models an app that was left. The next
		// trade action must then ask for the password again.
		prefs(phone).edit().putBoolean("isCurrent", false)
				.putLong("use_time_trade", System.currentTimeMillis() - ELEVEN_MINUTES).commit();
		phone.tap("button_accountCenter", false);
		assertEquals(LoginActivity.class, phone.top().getClass());
		assertFalse(LoginActivity.bHasLogined);

		phone.type("edittext_password", PASSWORD);
		phone.tap("button_login", false);
		// After login the app goes on to the screen the tap was heading for, the account settings,
		// not back to the hall.
		await(phone, TradeAccountSettingActivity.class);
		assertEquals(TradeAccountSettingActivity.class, phone.top().getClass());
		assertTrue(LoginActivity.bHasLogined);
	}

	@Test
	public void tradeScreensOpenedWithoutALoginGoToTheLogin() throws Exception {
		Phone phone = phone();
		// The hall is launched directly with no login; one second is allowed for it to redirect.
		phone.launch(TradeMainActivity.class);
		phone.settle(1000);
		assertEquals(LoginActivity.class, phone.top().getClass());
		assertFalse(LoginActivity.bHasLogined);
	}

	@Test
	public void aSessionEndedByTheServerLogsTheAppOut() throws Exception {
		Phone phone = phone();
		loginToHall(phone);
		// After the other phone's login, the server no longer accepts the app's token.
		loginElsewhere(phone);
		phone.tap("second_to_right", false); // refresh: MyAssetMain answers HasWrongToken
		phone.settle(1000);
		assertEquals(LoginActivity.class, phone.top().getClass());
		assertFalse(LoginActivity.bHasLogined);
		// Logout also removes the stored user under "user_key".
		assertNull(FundUserManager.readObject(prefs(phone), "user_key"));
	}

	@Test
	public void anOldApiReplyWithScode402LogsTheAppOut() throws Exception {
		Phone phone = phone();
		loginToHall(phone);
		loginElsewhere(phone);
		// After the other login, the server's reply to this request carries scode 402, which must
		// end in a logout.
		FundList.sendRequest((HttpListenerActivity) phone.top()); // do.aspx type=funds, signed with the old key
		phone.settle(1000);
		assertEquals(LoginActivity.class, phone.top().getClass());
		assertFalse(LoginActivity.bHasLogined);
	}
}
