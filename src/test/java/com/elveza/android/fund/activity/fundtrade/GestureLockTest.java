/*
 * Covers the gesture pattern set after the first login and the lock shown in front of trade
 * screens when one is asked for again. The stored pattern lives in default shared preferences
 * under a key built from CUSTOMER, and the tests read it there to see whether a flow keeps or
 * clears it. askAgain stands in for TradeLauncher's re-check by starting a target with a cleared
 * stack and asserting that the lock came up first. The draw helper feeds pattern cells by index;
 * PATTERN is stored as "[0, 3, 6, 7, 8]".
 */
package com.elveza.android.fund.activity.fundtrade;

import static com.elveza.android.fund.activity.fundtrade.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elveza.android.fund.activity.GesturePatternActivity;
import com.elveza.android.fund.activity.GesturePatternComfirmActivity;
import com.elveza.android.fund.util.FundUserManager;
import com.elveza.android.fund.util.TradeLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

/** The gesture set after the first login, and the lock in front of trade screens. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {
	/**
	 * The stored pattern's preference key is the CUSTOMER prefix followed by lock_pwd.
	 */
	private static final String LOCK = CUSTOMER + "lock_pwd";

	private static SharedPreferences prefs(Phone phone) {
		return PreferenceManager.getDefaultSharedPreferences(phone.app());
	}

	/** What TradeLauncher does when a trade screen needs the user again (timeout, expiry, the home's gate). */
	private static void askAgain(Phone phone, Class<? extends Activity> target) {
		// The final true argument is what makes the launcher put the lock screen in front of the
		// target; after 600 ms the lock must be on top.
		TradeLauncher.startActivityWithClearStack(phone.top(), target, null, true);
		phone.settle(600);
		assertEquals(GesturePatternComfirmActivity.class, phone.top().getClass());
	}

	@Test
	public void aGestureSetAfterLoginUnlocksTheScreenAskedFor() throws Exception {
		Phone phone = phone();
		login(phone, PHONE, PASSWORD);
		assertEquals(GesturePatternActivity.class, phone.top().getClass());
		phone.back(); // asks whether to skip, and stays
		assertTrue(phone.screen().contains("确认跳过"));
		phone.tap("取消", false);
		assertEquals(GesturePatternActivity.class, phone.top().getClass());
		draw(phone, 0, 1); // too short
		assertTrue(phone.screen().contains("手势密码至少需要连接4个点"));
		// The pattern is drawn twice, first to set it and then to confirm it; only then is it
		// saved and the trade hall opened.
		draw(phone, PATTERN);
		assertTrue(phone.screen().contains("再次绘制解锁图案"));
		draw(phone, PATTERN);
		await(phone, TradeMainActivity.class);
		assertEquals("[0, 3, 6, 7, 8]", prefs(phone).getString(LOCK, ""));
		assertEquals(TradeMainActivity.class, phone.top().getClass());

		// another screen asked for: the lock opens it after the right pattern
		askAgain(phone, MyAssetsActivity.class);
		// The lock shows the account's masked phone number.
		assertTrue(phone.screen(), phone.screen().contains("name TextView \"139****5678\""));
		draw(phone, PATTERN);
		phone.settle(600);
		assertEquals(MyAssetsActivity.class, phone.top().getClass());

		// the screen that asked is the target: the lock goes back to it
		askAgain(phone, MyAssetsActivity.class);
		draw(phone, PATTERN);
		phone.settle(600);
		assertEquals(MyAssetsActivity.class, phone.top().getClass());
		// Unlocking keeps the session's login flag set.
		assertTrue(LoginActivity.bHasLogined);
	}

	@Test
	public void fiveMissesEndTheSessionAndTheNextLoginSetsANewGesture() throws Exception {
		Phone phone = phone();
		loginWithGesture(phone);
		askAgain(phone, TradeMainActivity.class);
		// Four wrong draws count the remaining tries down from 4 to 1, with a 1.2 s pause before
		// each next draw.
		for (int miss = 1; miss <= 4; miss++) {
			draw(phone, 0, 1, 2, 5);
			assertTrue(phone.screen().contains("密码输入错误，还可输入" + (5 - miss) + "次"));
			phone.settle(1200);
		}
		// The fifth miss ends the session: the login screen gets 967 as
		// forget_geture_or_change_account, and both the stored pattern and the saved user_key
		// object are cleared.
		draw(phone, 0, 1, 2, 5);
		phone.settle(600);
		assertEquals(LoginActivity.class, phone.top().getClass());
		assertEquals(967, phone.top().getIntent().getIntExtra("forget_geture_or_change_account", -1));
		assertFalse(LoginActivity.bHasLogined);
		assertEquals("", prefs(phone).getString(LOCK, ""));
		assertNull(FundUserManager.readObject(prefs(phone), "user_key"));

		phone.type("edittext_password", PASSWORD);
		phone.tap("button_login", false);
		awaitLogin(phone);
		// Since the pattern was cleared, the next login asks for a new gesture.
		assertEquals(GesturePatternActivity.class, phone.top().getClass());
	}

	@Test
	public void forgettingTheGestureClearsItAndSwitchingAccountKeepsIt() throws Exception {
		Phone phone = phone();
		loginWithGesture(phone);
		askAgain(phone, TradeMainActivity.class);
		// Switching account goes to the login screen with 968 and leaves the stored pattern in
		// place, unlike the forgotten-gesture path, which uses 967 and clears it.
		phone.tap("change_other_account", false);
		phone.tap("确定", false);
		assertEquals(LoginActivity.class, phone.top().getClass());
		assertEquals(968, phone.top().getIntent().getIntExtra("forget_geture_or_change_account", -1));
		assertFalse(LoginActivity.bHasLogined);
		assertEquals("[0, 3, 6, 7, 8]", prefs(phone).getString(LOCK, ""));

		// logging in from here asks for a gesture again
		phone.type("edittext_username", PHONE);
		phone.type("edittext_password", PASSWORD);
		phone.tap("button_login", false);
		awaitLogin(phone);
		// A new pattern is set after this login, drawn twice, before the trade hall opens.
		draw(phone, PATTERN);
		draw(phone, PATTERN);
		await(phone, TradeMainActivity.class);
		assertEquals(TradeMainActivity.class, phone.top().getClass());
		askAgain(phone, TradeMainActivity.class);
		// Forgetting the gesture and choosing to log in again goes the 967 way and clears the
		// stored pattern.
		phone.tap("forget_geture_pwd", false);
		phone.tap("重新登录", false);
		assertEquals(LoginActivity.class, phone.top().getClass());
		assertEquals(967, phone.top().getIntent().getIntExtra("forget_geture_or_change_account", -1));
		assertEquals("", prefs(phone).getString(LOCK, ""));
	}
}
