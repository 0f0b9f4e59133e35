/*
 * Opens a fresh account for each test with OpenTestSupport's person and openAccount, so each test
 * has its own phone number (p[0]) and ID number (p[1]) and no earlier state. One test changes the
 * password in the account settings and checks that only the new one logs in. The other walks
 * through the reset steps (ID and name, reserved phone, SMS code, new password) and then logs in
 * with the ID number.
 */
package com.elveza.android.fund.activity.fundtrade;

import static com.elveza.android.fund.activity.fundtrade.OpenTestSupport.*;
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

/** Trade passwords: changed in the account settings (the new one DES-encrypted natively), reset by ID, name and SMS. */
@RunWith(RobolectricTestRunner.class)
public class TradePasswordTest {

	@Test
	public void aChangedPasswordIsTheOneThatLogsIn() throws Exception {
		Phone phone = phone();
		String[] p = person();
		openAccount(phone, p, "孙立", "first888");
		// The first login of a new account lands on gesture setup, which the next two taps skip.
		login(phone, p[0], "first888");
		phone.tap("query", false);
		phone.tap("跳过", false);
		await(phone, TradeMainActivity.class);
		phone.tap("button_accountCenter", false);
		phone.tap("layout_modifyPassword", false);
		await(phone, ModifyPasswordActivity.class);

		phone.type("editText_currentPwd", "wrong888");
		phone.type("editText_newPwd", "second88");
		phone.type("editText_confirmPwd", "second88");
		phone.tap("button_ok", false);
		phone.settle(1000);
		// The server refuses a wrong current password and the form stays open. Only the
		// current-password field is retyped next, because the new-password fields keep their text.
		assertTrue(phone.screen(), phone.screen().contains("当前交易密码错误"));
		phone.tap("确认", false);

		phone.type("editText_currentPwd", "first888");
		phone.tap("button_ok", false);
		phone.settle(1000);
		assertTrue(phone.screen(), phone.screen().contains("交易密码修改成功，请使用新密码重新登录"));
		phone.tap("确认", false);
		// A successful change ends the session and returns to the login screen.
		await(phone, LoginActivity.class);
		assertFalse(LoginActivity.bHasLogined);

		login(phone, p[0], "first888");
		assertTrue(phone.screen(), phone.screen().contains("交易密码错误"));
		phone.back();
		login(phone, p[0], "second88"); // the gesture was asked at the first login
		assertEquals(TradeMainActivity.class, phone.top().getClass());
		assertTrue(LoginActivity.bHasLogined);
		assertEquals(p[0], FundApp.mUser.getMobilePhone());
	}

	@Test
	public void aForgottenPasswordIsResetWithIdNameAndSmsCode() throws Exception {
		Phone phone = phone();
		String[] p = person();
		openAccount(phone, p, "郑雪", "forgot88");
		phone.launch(LoginActivity.class);
		phone.tap("textview_lostPassword", false);
		await(phone, ForgetPasswordStep1.class);
		// stray characters are dropped one by one, the number is shown as 6-8-4
		phone.type("edittext_code", p[1].substring(0, 6) + "--" + p[1].substring(6));
		assertTrue(phone.screen(), phone.screen().contains("edittext_code ClearEditText \"" + p[1].substring(0, 6) + " "
				+ p[1].substring(6, 14) + " " + p[1].substring(14) + "\""));
		// A name that does not match the ID number is refused before the SMS step.
		phone.type("edittext_name", "郑云");
		phone.tap("query", false);
		assertTrue(phone.screen(), phone.screen().contains("证件号码与姓名不匹配"));
		phone.back();
		phone.type("edittext_name", "郑雪");
		phone.tap("query", false);
		await(phone, ForgetPasswordVerifySmsStep1.class);

		// A number other than the one reserved at account opening is refused.
		phone.type("et_num", "13912345678");
		phone.tap("query", false);
		assertTrue(phone.screen(), phone.screen().contains("输入的手机号码和预留手机号码不一致"));
		phone.back();
		phone.type("et_num", p[0]);
		phone.tap("query", false);
		// Confirming the dialog sends the code; sms(p[0]) reads the code the local server sent to
		// that number.
		phone.tap("确定", false);
		await(phone, ForgetPasswordVerifySmsStep2.class);
		phone.type("et_num", sms(p[0]));
		phone.tap("query", false);
		await(phone, ForgetPasswordStep2.class);
		phone.type("edittext_password", "reset888");
		phone.type("edittext_repeat", "reset888");
		phone.tap("query", false);
		await(phone, ForgetPasswordStep3.class);
		phone.tap("button_back", false);
		await(phone, LoginActivity.class);

		// Logs in with the ID number instead of the phone number. mUser still holds the account's
		// phone number afterwards.
		login(phone, p[1], "reset888");
		assertEquals(GesturePatternActivity.class, phone.top().getClass());
		assertEquals(p[0], FundApp.mUser.getMobilePhone());
	}
}
