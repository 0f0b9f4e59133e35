/*
 * Runs account opening end to end against the local server: phone and SMS code, name and password,
 * bank and channel, card check, then a login with the new account. person() supplies a fresh
 * identity as an array, and sms() gives the code the server sent to that phone. Other tests check
 * the rules on the name and password screen, and what the server refuses: a wrong code and a phone
 * that already has an account.
 */
package com.elveza.android.fund.activity.fundtrade;

import static com.elveza.android.fund.activity.fundtrade.OpenTestSupport.*;
import static com.elveza.android.fund.activity.fundtrade.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.GesturePatternActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

/** Account opening: phone and SMS code, name and password, bank and card, the bank's code, then a login. */
@RunWith(RobolectricTestRunner.class)
public class OpenAccountTest {

	@Test
	public void aNewUserOpensAnAccountWithACardOnAChosenChannelAndLogsIn() throws Exception {
		Phone phone = phone();
		// p[0] is the phone number, p[1] the ID number typed on the card screen and later used as
		// the login name, and p[2] the card number.
		String[] p = person();
		phone.launch(LoginActivity.class);
		phone.tap("button_openaccount", false);
		phone.type("et_num", p[0]);
		phone.tap("query", false);
		// Confirms the dialog that follows the request for a code before waiting for the second
		// SMS step.
		phone.tap("确定", false);
		await(phone, VerifySmsStep2.class);
		// the code's SMS fills it in
		phone.sms("【基金】您的开户验证码为" + sms(p[0]) + "，请勿告诉他人。");
		phone.tap("query", false);
		await(phone, OpenAccountInputNamePasswordActivity.class);
		phone.type("et_name", "周一鸣");
		phone.type("et_password1", "open2024!");
		phone.type("et_password2", "open2024!");
		phone.tap("checkbox", false);
		phone.tap("query", false);
		await(phone, OpenAccountBankCardListActivity.class);
		// The bank's default card-check channel is shown first, then another is chosen from the
		// channel list and the same screen returns with it.
		phone.tap("农业银行", false);
		await(phone, OpenAccountRelevanceBankCardActivity.class);
		assertTrue(phone.screen(), phone.screen().contains("验卡方式：农行直连"));
		phone.tap("change_channel", false);
		phone.tap("通联快捷", false);
		await(phone, OpenAccountRelevanceBankCardActivity.class);
		assertTrue(phone.screen(), phone.screen().contains("验卡方式：通联快捷"));
		phone.type("id_edit", p[1]);
		phone.type("bank_edit", p[2]);
		phone.tap("btn_next", false);
		await(phone, OpenAccountRelevanceBankCardVerifyActivity.class);
		// The card-check step is passed with the same code sms() gives for the phone.
		phone.type("et_num", sms(p[0]));
		phone.tap("query", false);
		await(phone, OpenAccountCompleteActivity.class);
		assertTrue(phone.screen(), phone.screen().contains("btn_success Button \"立即登录\""));

		phone.tap("btn_success", false);
		await(phone, LoginActivity.class);
		// Logs in with the ID number as the user name and the password chosen during opening.
		phone.type("edittext_username", p[1]);
		phone.type("edittext_password", "open2024!");
		phone.tap("button_login", false);
		awaitLogin(phone);
		// A new user is sent to set a gesture, and the session user carries the name and phone
		// given during opening.
		assertEquals(GesturePatternActivity.class, phone.top().getClass());
		assertEquals("周一鸣", FundApp.mUser.getNickName());
		assertEquals(p[0], FundApp.mUser.getMobilePhone());
	}

	@Test
	public void theNamePasswordAndAgreementRulesStopTheStepBeforeItIsSent() throws Exception {
		Phone phone = phone();
		phone.launch(OpenAccountInputNamePasswordActivity.class);
		// Each row runs one submit: the name, the password, its repeat, whether the agreement box
		// is ticked, and the message expected.
		String[][] cases = { // name, password, repeat, ticked, message
				{ "Tom", "abc12345", "abc12345", "y", "真实姓名必须是中文" },
				{ "周一鸣", "abc123", "abc123", "y", "交易密码长度应为8-20个字符" },
				// the rule is the password's, whatever the repeat holds
				{ "周一鸣", "abc 12345", "abc12345", "y", "密码必须是英文字母、数字、字符和下划线" },
				{ "周一鸣", "aaaaaa12", "aaaaaa12", "y", "交易密码不能含有或超过6个连续重复字符" },
				{ "周一鸣", "abc12345", "abc12346", "y", "两次密码输入不匹配" },
				{ "周一鸣", "abc12345", "abc12345", "n", "请勾选同意" } };
		for (String[] c : cases) {
			phone.type("et_name", c[0]);
			phone.type("et_password1", c[1]);
			phone.type("et_password2", c[2]);
			// A tap toggles the box, so it is tapped only when its state differs from the case's.
			if (((android.widget.CheckBox) phone.find("checkbox")).isChecked() != c[3].equals("y")) {
				phone.tap("checkbox", false);
			}
			phone.tap("query", false);
			String screen = phone.screen();
			assertTrue(c[4] + "\n" + screen, screen.contains(c[4]));
			// Back closes the message so the next case types into the same screen.
			phone.back();
		}
		assertEquals(OpenAccountInputNamePasswordActivity.class, phone.top().getClass());
	}

	@Test
	public void theServerTurnsDownAWrongCodeAndAnOpenedPhone() throws Exception {
		Phone phone = phone();
		String[] taken = person();
		// Opens an account for this phone first, so that the second attempt meets a phone that
		// already has one.
		openAccount(phone, taken, "吴晓", "taken888");

		// a phone that already has an account: the code passes, then the app says so
		phone.launch(VerifySmsStep1.class);
		phone.type("et_num", taken[0]);
		phone.tap("query", false);
		phone.tap("确定", false);
		await(phone, VerifySmsStep2.class);
		// Types a code sure to be wrong: 000000, or 111111 when the real code happens to be
		// 000000.
		phone.type("et_num", "000000".equals(sms(taken[0])) ? "111111" : "000000");
		phone.tap("query", false);
		assertTrue(phone.screen(), phone.screen().contains("验证码错误，请重新输入"));
		phone.back();
		phone.type("et_num", sms(taken[0]));
		phone.tap("query", false);
		// With the right code the check passes, and the server then refuses the phone as already
		// opened.
		assertTrue(phone.screen(), phone.screen().contains("该手机号已经开户并成功绑定过，不得重复开户。"));
	}
}
