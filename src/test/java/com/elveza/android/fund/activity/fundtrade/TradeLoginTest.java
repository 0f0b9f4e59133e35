/*
 * Checks trade login against the local server. A right password fills FundApp.mUser with the
 * customer number and name, asks for a gesture, and reaches the hall. A second login works from
 * the account saved in the login screen's list. Wrong passwords and unknown accounts show the
 * server's message and leave LoginActivity.bHasLogined false.
 */
package com.elveza.android.fund.activity.fundtrade;

import static com.elveza.android.fund.activity.fundtrade.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.GesturePatternActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

/** Trade login: the server checks the password, the app keeps the session and the saved-account list. */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginTest {

	@Test
	public void loginAsksForAGestureThenOpensTheHallAndKeepsTheAccountInTheSavedList() throws Exception {
		Phone phone = phone();
		login(phone, PHONE, PASSWORD);
		assertEquals(GesturePatternActivity.class, phone.top().getClass());
		assertEquals(CUSTOMER, FundApp.mUser.getUID());
		assertEquals(NAME, FundApp.mUser.getNickName());

		// These two taps skip setting a gesture, so the hall opens without one.
		phone.tap("query", false);
		phone.tap("跳过", false);
		await(phone, TradeMainActivity.class);
		assertEquals(TradeMainActivity.class, phone.top().getClass());
		assertTrue(LoginActivity.bHasLogined);

		// the saved account comes back hidden, and logging in with it sends the real account
		LoginActivity.quit(phone.app(), true);
		// quit ends the session but keeps the saved account, so this login screen shows it in its
		// list with the number masked.
		phone.launch(LoginActivity.class);
		String screen = phone.screen();
		assertTrue(screen, screen.contains("edittext_username EditText \"139****5678\""));
		assertTrue(screen, screen.contains("listview ListView (1 rows)"));
		phone.type("edittext_password", PASSWORD);
		phone.tap("button_login", false);
		awaitLogin(phone);
		assertEquals(TradeMainActivity.class, phone.top().getClass());
		// The customer number matches, so the login was made with the real account even though the
		// field only showed the masked number.
		assertEquals(CUSTOMER, FundApp.mUser.getUID());
	}

	@Test
	public void aWrongPasswordOrUnknownAccountShowsTheServersMessageAndLogsNoOneIn() throws Exception {
		Phone phone = phone();
		login(phone, PHONE, "wrong1234");
		String screen = phone.screen();
		// The first miss reports the attempts left in the server's message, and the login screen
		// stays on top.
		assertTrue(screen, screen.contains("交易密码错误，您还可以尝试4次"));
		assertEquals(LoginActivity.class, phone.top().getClass());
		assertFalse(LoginActivity.bHasLogined);

		// Back closes the message dialog and returns to the login form.
		phone.back();
		phone.type("edittext_username", "13000000000");
		phone.type("edittext_password", PASSWORD);
		phone.tap("button_login", false);
		awaitLogin(phone);
		screen = phone.screen();
		assertTrue(screen, screen.contains("该账号尚未开通基金交易账户"));
		assertFalse(LoginActivity.bHasLogined);

		// a right password clears the count of misses
		phone.back();
		phone.type("edittext_username", PHONE);
		phone.type("edittext_password", PASSWORD);
		phone.tap("button_login", false);
		awaitLogin(phone);
		// After the misses, the right password still logs in and reaches the gesture step as on a
		// first login.
		assertEquals(GesturePatternActivity.class, phone.top().getClass());
		assertEquals(CUSTOMER, FundApp.mUser.getUID());
	}
}
