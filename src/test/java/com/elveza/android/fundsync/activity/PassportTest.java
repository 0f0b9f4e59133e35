/*
 * Runs the passport account through its screens against the local server: registration with a code
 * sent by text, login and the stored credentials, password change, logout, and the server's error
 * replies. Login state lives both in FundApp's static fields and in a preferences file, so setUp
 * resets the statics and loggedInAs sets both places. Codes sent by text are read from the
 * server's console output while a tap runs.
 */
package com.elveza.android.fundsync.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.FundHomeActivity;
import com.elveza.android.fund.activity.MoreListActivity;
import com.elveza.android.fund.activity.MoreTestSupport;
import com.elveza.android.fund.activity.RoamingAccountManager;
import com.elveza.android.fund.bean.user.User;
import com.elveza.android.fund.util.BlowfishUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

/**
 * The passport account through the app's screens against the local server: registration, login,
 * password change, logout, then the error replies. Accounts 13800138000 and 13800138001 (password
 * fund123) are in the server's table "passport".
 */
@RunWith(RobolectricTestRunner.class)
public class PassportTest {
	/**
	 * The PI values the server keeps for the two accounts in its table. Login must store exactly
	 * PI_0 for the first account.
	 */
	private static final String PI_0 = "5f1c9a0e7b3d4c2a8e6f1b0d9c7a5e3f2b4d6c8a";
	private static final String PI_1 = "9d3e7c1b5a0f4e2d8c6b4a2f0e9d7c5b3a1f8e6d";

	private Phone phone;

	@Before
	public void setUp() throws Exception {
		// Static login state survives from one test to the next, so each test starts logged out,
		// with an empty user and an empty back stack.
		FundApp.mPassFlag = false;
		FundApp.mUser = new User();
		FundApp.GoBack.initialize();
		FundApp.activityList.clear();
		phone = new Phone();
		phone.useLocalServer();
		// Marks the update question as answered today before any screen opens.
		MoreTestSupport.updateAnsweredToday(phone);
	}

	/**
	 * The preferences file that holds PassFlag, PassUsrName and PassUsrPswd, which the assertions
	 * read and loggedInAs writes.
	 */
	private SharedPreferences passPrefs() {
		return phone.app().getSharedPreferences("eastmoney", 0);
	}

	private String text(String id) {
		return ((EditText) phone.find(id)).getText().toString();
	}

	/** Taps and lets the app run while the server's "SMS" lines are read; returns the code sent to mob. */
	private String tapForSms(String key, String mob) {
		// Console output is captured only while the tap and the settling run. The finally block
		// puts System.out back even if the tap throws.
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(seen, true));
		try {
			phone.tap(key, false);
			phone.settle(800);
		} finally {
			System.setOut(out);
		}
		// Takes the first six-digit code printed for that number and returns null if none was
		// printed. The mobile number goes into the regex unescaped, which is fine because it is
		// digits only.
		Matcher m = Pattern.compile("SMS to " + mob + ": (\\d{6})").matcher(seen.toString());
		return m.find() ? m.group(1) : null;
	}

	/**
	 * Fakes an earlier login in both places the screens read: the FundApp fields and the saved
	 * preferences.
	 */
	private void loggedInAs(String user, String pi) {
		FundApp.mPassFlag = true;
		FundApp.mUser.setmEastUserName(user);
		FundApp.mUser.setmEasUsrPswd("fund123");
		FundApp.mUser.setPI(pi);
		passPrefs().edit().putBoolean("PassFlag", true).putString("PassUsrName", user).commit();
	}

	@Test
	public void registrationSendsACodeByTextThenMakesTheAccountAndOpensTheLoginFilledIn() {
		phone.launch(MoreListActivity.class);
		phone.tap("more_login", false);
		phone.tap("browser_reg", false);
		assertEquals(RegActivity.class, phone.top().getClass());
		phone.type("accountinput", "13912340001");
		phone.type("passwordinput", "abc12345");
		// On the registration screen the "login" key is the send button, and the text is expected
		// to carry the code.
		String code = tapForSms("login", "13912340001");
		assertNotNull("no code sent", code);
		assertEquals(RegVerificationActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("您的手机  13912340001"));

		phone.type("et_phonehint", code);
		phone.tap("btn_submit_exp", false);
		phone.settle(800);
		assertTrue(phone.events().contains("toast: 注册成功"));
		assertEquals(LoginActivity.class, phone.top().getClass());
		// After registering, the login screen opens with the new account and password already
		// filled in.
		assertEquals("13912340001", text("accountinput"));
		assertEquals("abc12345", text("passwordinput"));
	}

	@Test
	public void loginStoresTheAccountAndItsPIThenSyncsAndGoesHome() {
		phone.launch(MoreListActivity.class);
		phone.tap("more_login", false);
		assertEquals(LoginActivity.class, phone.top().getClass());
		phone.type("accountinput", "13800138000");
		phone.type("passwordinput", "fund123");
		phone.tap("login", false);
		// Settles long enough for both the login reply and the sync that follows it.
		phone.settle(1500);

		assertTrue(FundApp.mPassFlag);
		assertEquals("13800138000", FundApp.mUser.getmEastUserName());
		assertEquals("fund123", FundApp.mUser.getmEasUsrPswd());
		assertEquals("用户8000", FundApp.mUser.getmEasNickName());
		assertEquals(PI_0, FundApp.mUser.getPI());
		assertTrue(passPrefs().getBoolean("PassFlag", false));
		assertEquals("13800138000", passPrefs().getString("PassUsrName", ""));
		// The saved password is encrypted with that key. Encrypting the same plain text again must
		// give the same string, so the two can be compared directly.
		assertEquals(new BlowfishUtil("SYNC_LOGIN_KEY_PLACEHOLDER").encryptString("fund123"),
				passPrefs().getString("PassUsrPswd", ""));
		// "toHome": the more screen leaves too once the sync has answered
		assertEquals(FundHomeActivity.class, phone.top().getClass());
	}

	@Test
	public void passwordChangeFromTheAccountScreenStoresTheNewPassword() {
		loggedInAs("13800138001", PI_1);
		phone.launch(MoreListActivity.class);
		assertTrue(phone.screen().contains("13800138001"));
		phone.tap("more_login", false);
		assertEquals(RoamingAccountManager.class, phone.top().getClass());
		// item2 opens the password change screen.
		phone.tap("item2", false);
		assertEquals(ModifyPasswordActivity.class, phone.top().getClass());
		phone.type("old_password", "fund123");
		phone.type("new_password", "newpass1");
		phone.type("new_password_confirm", "newpass1");
		phone.tap("submit_modify", false);
		phone.settle(800);

		assertTrue(phone.screen().contains("修改密码成功！"));
		assertEquals("newpass1", FundApp.mUser.getmEasUsrPswd());
		// The new password replaces the old one both in memory and, encrypted, in the preferences.
		assertEquals(new BlowfishUtil("SYNC_LOGIN_KEY_PLACEHOLDER").encryptString("newpass1"),
				passPrefs().getString("PassUsrPswd", ""));
		phone.tap("确定", false);
		assertEquals(RoamingAccountManager.class, phone.top().getClass());
	}

	@Test
	public void logoutClearsTheLoginAndTheMoreScreenOffersLoginAgain() {
		loggedInAs("13800138000", PI_0);
		phone.launch(MoreListActivity.class);
		phone.tap("more_login", false);
		// item3 asks for confirmation before logging out; "退出" confirms it.
		phone.tap("item3", false);
		assertTrue(phone.screen().contains("注销帐号将不显示账号中的自选股信息"));
		phone.tap("退出", false);

		assertFalse(FundApp.mPassFlag);
		assertEquals("", FundApp.mUser.getPI());
		assertEquals("", FundApp.mUser.getmEasUsrPswd());
		assertFalse(passPrefs().getBoolean("PassFlag", true));
		// Logout empties the PI and the password in memory and in the preferences, and clears
		// PassFlag.
		assertEquals("", passPrefs().getString("PassUsrPswd", "x"));
		assertTrue(passPrefs().getBoolean("loginState", false));
		assertEquals(MoreListActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("未登录"));
		// not logged in: the account screen's items offer the login
		phone.tap("more_login", false);
		assertEquals(LoginActivity.class, phone.top().getClass());
	}

	@Test
	public void registrationErrorsShowTheServersReason() {
		phone.launch(RegActivity.class);
		phone.type("accountinput", "13800138000");
		phone.type("passwordinput", "abc12345");
		phone.tap("login", false);
		phone.settle(600);
		// A number that is already registered is refused before any code is sent.
		assertTrue(phone.screen().contains("该号码已被注册"));
		phone.tap("关闭", false);

		phone.type("accountinput", "13912340002");
		String code = tapForSms("login", "13912340002");
		assertEquals(RegVerificationActivity.class, phone.top().getClass());
		// Adds one to the real code and wraps it to six digits, so it always differs; 999999
		// becomes 000000.
		String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
		phone.type("et_phonehint", wrong);
		phone.tap("btn_submit_exp", false);
		phone.settle(600);
		assertTrue(phone.screen().contains("验证码错误,请重新输入"));
		assertEquals(RegVerificationActivity.class, phone.top().getClass());
	}

	@Test
	public void wrongLoginPasswordKeepsTheUserLoggedOut() {
		phone.launch(LoginActivity.class);
		phone.type("accountinput", "13800138000");
		phone.type("passwordinput", "wrong99");
		phone.tap("login", false);
		phone.settle(800);
		assertTrue(phone.screen().contains("用户名或密码错误"));
		assertFalse(FundApp.mPassFlag);
		assertEquals("", FundApp.mUser.getPI());
		assertEquals(LoginActivity.class, phone.top().getClass());
	}

	@Test
	public void passwordChangeErrorRepliesAreShown() {
		// the password was changed elsewhere: this phone still holds the old one
		loggedInAs("13800138000", PI_0);
		// The password held in memory is not the one the server has for the account.
		FundApp.mUser.setmEasUsrPswd("stale99");
		phone.launch(ModifyPasswordActivity.class);
		phone.type("old_password", "stale99");
		phone.type("new_password", "newpass2");
		phone.type("new_password_confirm", "newpass2");
		phone.tap("submit_modify", false);
		phone.settle(800);
		assertTrue(phone.screen().contains("旧密码错误"));
		// A refused change leaves the password in memory as it was.
		assertEquals("stale99", FundApp.mUser.getmEasUsrPswd());
		phone.tap("确定", false);

		// a PI the server does not know
		FundApp.mUser.setPI("00000000000000000000000000000000000000ff");
		// The screen stays open after the dialog is closed, so the fields are simply typed again.
		phone.type("old_password", "stale99");
		phone.type("new_password", "newpass2");
		phone.type("new_password_confirm", "newpass2");
		phone.tap("submit_modify", false);
		phone.settle(800);
		assertTrue(phone.screen().contains("ukey的mpi验证失败"));
	}
}
