/*
 * Robolectric tests for the account's bank-card screens. cards opens an account for a fresh person
 * from person(), logs in, skips the gesture and goes through the account centre to the card list.
 * The tests then add or edit cards through the bank's verification steps, reading the expected SMS
 * code with sms(p[0]). Outcomes are checked in the screen dump (list row counts, messages) and,
 * where a card must not be added, in the server's assets. The CCB case runs with ShadowPageWebView
 * so that the bank's page appears in the dump as a form the test submits itself.
 */
package com.elveza.android.fund.activity.fundtrade;

import static com.elveza.android.fund.activity.fundtrade.OpenTestSupport.*;
import static com.elveza.android.fund.activity.fundtrade.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elveza.android.fund.activity.MoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.shell.Phone;
import stubs.shell.ShadowPageWebView;

/** My bank cards: the list, adding a card with its branch and the bank's SMS code, changing a card's branch. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

	/** A new account with one ABC card, logged in, on its card list. */
	private static Phone cards(String[] p) throws Exception {
		Phone phone = phone();
		// The account is opened with the password card1234, which the next line logs in with.
		openAccount(phone, p, "钱多多", "card1234");
		login(phone, p[0], "card1234");
		phone.tap("query", false);
		phone.tap("跳过", false);
		await(phone, TradeMainActivity.class);
		phone.tap("button_accountCenter", false);
		phone.tap("layout_bankCard", false);
		await(phone, BankCardManagementActivity.class);
		// Gives the card list time to fill before callers read row counts.
		phone.settle(500);
		return phone;
	}

	@Test
	public void aCardIsAddedWithItsBranchThenItsBranchIsChanged() throws Exception {
		String[] p = person();
		Phone phone = cards(p);
		// With the account's one card, the list shows 2 rows in the dump; after a card is added it
		// shows 3.
		assertTrue(phone.screen(), phone.screen().contains("lv_mbankcards ListView (2 rows)"));
		phone.tap("query", false); // 添加卡
		phone.tap("工商银行", false);
		await(phone, AddCardRelevanceBankCardActivity.class);
		// The card number joins a fixed prefix with p[2] from index 10 on, so each fresh person
		// gets their own card number.
		phone.type("bank_edit", "6222020200" + p[2].substring(10));
		phone.tap("bank_location_layout", false);
		phone.tap("tv_chooseprovince", false);
		phone.tap("北京市", false);
		// The city list depends on the chosen province, so the test waits before opening it; the
		// same holds for the branch list after the city.
		phone.settle(500);
		phone.tap("tv_choosecity", false);
		phone.tap("北京市", false);
		phone.settle(500);
		phone.tap("tv_choosebranchbank", false);
		phone.tap("中国工商银行北京王府井支行", false);
		phone.tap("button_bankvalidate_submit", false);
		await(phone, AddCardRelevanceBankCardActivity.class);
		assertTrue(phone.screen(), phone.screen().contains("中国工商银行北京王府井支行"));
		phone.tap("add_card_open_accout_bank", false);
		await(phone, OpenAccountRelevanceBankCardVerifyActivity.class);
		// The code typed is the one the server holds for this person, read with sms(p[0]).
		phone.type("et_num", sms(p[0]));
		phone.tap("query", false);
		await(phone, AddCardRelevanceBankCardActivity.class);
		assertTrue(phone.screen(), phone.screen().contains("银行卡添加成功"));
		phone.tap("确定", false);
		await(phone, BankCardManagementActivity.class);
		phone.settle(800);
		String screen = phone.screen();
		// The new card must be listed, marked 新, and not shown as 已失效.
		assertTrue(screen, screen.contains("lv_mbankcards ListView (3 rows)") && screen.contains("中国工商银行")
				&& screen.contains("tv_item_bankcardnew TextView \"新\"") && !screen.contains("已失效"));

		phone.tap("中国工商银行", false);
		await(phone, BankCardManagementDetailActivity.class);
		phone.settle(500);
		phone.tap("rl_changebranch", false);
		await(phone, BankCardValidateActivity.class);
		// The form loads the card's preset branch and its lists first, so the wait is longer
		// before the preset is checked.
		phone.settle(1200);
		assertTrue(phone.screen(), phone.screen().contains("tv_choosebranchbank TextView \"中国工商银行北京王府井支行\""));
		phone.tap("tv_choosebranchbank", false);
		phone.tap("中国工商银行北京西单支行", false);
		phone.tap("button_bankvalidate_submit", false);
		phone.settle(800);
		assertTrue(phone.screen(), phone.screen().contains("设置支行成功"));
		phone.tap("确定", false);
		await(phone, BankCardManagementDetailActivity.class);
		phone.settle(500);
		phone.tap("rl_changebranch", false);
		phone.settle(1200);
		// Reopening the form shows that the new branch was saved, not just displayed.
		assertTrue(phone.screen(), phone.screen().contains("tv_choosebranchbank TextView \"中国工商银行北京西单支行\""));
	}

	@Test
	public void theBranchFormsPickersWorkAfterItsListsFailedToLoad() throws Exception {
		Phone phone = phone();
		loginToHall(phone);
		phone.tap("button_accountCenter", false);
		phone.tap("layout_bankCard", false);
		await(phone, BankCardManagementActivity.class);
		phone.settle(500);
		phone.tap("中国工商银行", false);
		await(phone, BankCardManagementDetailActivity.class);
		phone.settle(500);
		phone.network(false); // the form loads its preset branch's city and branch lists off the network
		phone.tap("rl_changebranch", false);
		await(phone, BankCardValidateActivity.class);
		phone.settle(1500);
		// The network comes back before the error dialogs are closed, so the picker can load its
		// lists afterwards.
		phone.network(true);
		// Presses back up to 5 times while a message dialog shows, one press for each list that
		// failed to load.
		for (int i = 0; i < 5 && phone.screen().contains("message TextView"); i++) {
			phone.back();
		}
		phone.tap("tv_chooseprovince", false);
		assertTrue(phone.screen(), phone.screen().contains("选择省份"));
	}

	@Test
	public void aCardBoundElsewhereOrAWrongBankCodeAddsNoCard() throws Exception {
		String[] p = person();
		Phone phone = cards(p);
		phone.tap("query", false);
		phone.tap("工商银行", false);
		await(phone, AddCardRelevanceBankCardActivity.class);
		phone.type("bank_edit", "6222021001123456789"); // the card of the table's account
		phone.tap("add_card_open_accout_bank", false);
		// A card already bound to another account is refused before any SMS step.
		assertTrue(phone.screen(), phone.screen().contains("该银行卡已绑定，不能重复添加"));
		phone.back();

		// Uses a different prefix from the first test, so this card has not been bound before.
		phone.type("bank_edit", "6222020300" + p[2].substring(10));
		phone.tap("add_card_open_accout_bank", false);
		await(phone, OpenAccountRelevanceBankCardVerifyActivity.class);
		// Picks a code that differs from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		phone.type("et_num", "000000".equals(sms(p[0])) ? "111111" : "000000");
		phone.tap("query", false);
		assertTrue(phone.screen(), phone.screen().contains("验证失败，请重试"));
		phone.tap("知道了", false);
		await(phone, AddCardRelevanceBankCardActivity.class);
		assertTrue(phone.screen(), phone.screen().contains("验证码错误，请重新输入"));
		phone.back(); // the dialog
		phone.back(); // to the bank list
		phone.back();
		await(phone, BankCardManagementActivity.class);
		phone.settle(800);
		// Still one card after both refusals: 2 rows in the list and a BankCount of 1 on the
		// server.
		assertTrue(phone.screen(), phone.screen().contains("lv_mbankcards ListView (2 rows)"));
		assertEquals(1, assets(phone).getInt("BankCount"));
	}

	@Test
	@Config(shadows = ShadowPageWebView.class)
	public void aCcbCardIsVerifiedOnTheBanksPageAndAddedAfterConfirming() throws Exception {
		String[] p = person();
		Phone phone = cards(p);
		phone.tap("query", false);
		phone.tap("建设银行", false);
		await(phone, AddCardRelevanceBankCardActivity.class);
		assertTrue(phone.screen(), phone.screen().contains("验卡方式：建行直连"));
		phone.type("bank_edit", "6227000100" + p[2].substring(10));
		phone.tap("add_card_open_accout_bank", false);
		await(phone, OpenAccountBankCardAddJHWebActivity.class);
		// the page's form as the screen shows it, submitted with the code the bank sent
		assertTrue(phone.screen(), MoreTestSupport.waitFor(phone, 3000, () -> phone.screen().contains(" form GET ")));
		// The regex takes the action and query that follow " form GET " in the dump, joins them as
		// action?query, and appends the SMS code directly after the query.
		phone.url(phone.screen().replaceFirst("(?s).* form GET (\\S+) (\\S+)\n.*", "$1?$2") + sms(p[0]));
		assertTrue(phone.screen(), MoreTestSupport.waitFor(phone, 3000, () -> phone.screen().contains("验证成功")));
		phone.tap("确认", false);
		// Waits up to 9 s after confirming for the add result.
		assertTrue(phone.screen(), MoreTestSupport.waitFor(phone, 9000, () -> phone.screen().contains("银行卡添加成功")));
		phone.tap("确定", false);
		await(phone, BankCardManagementActivity.class);
		phone.settle(800);
		assertTrue(phone.screen(), phone.screen().contains("lv_mbankcards ListView (3 rows)"));
		assertTrue(phone.screen(), phone.screen().contains("中国建设银行"));
	}
}
