/*
 * Compares what the trade hall, my assets, fund products and account settings show with what the
 * local server returns for the same account. Expected numbers are fetched independently with the
 * app's own token (assets, post). They are formatted with TradeMainActivity.upValueFormatText so
 * the text matches the screen exactly. The tests move between screens with taps and back presses.
 * They also cover a greeting containing an apostrophe and the gesture switch that sits behind the
 * trade password.
 */
package com.elveza.android.fund.activity.fundtrade;

import static com.elveza.android.fund.activity.fundtrade.TradeMainActivity.upValueFormatText;
import static com.elveza.android.fund.activity.fundtrade.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.FundHomeActivity;
import com.elveza.android.fund.activity.GesturePatternActivity;
import com.elveza.android.fund.activity.fundtrade.FundPurchaseActivity.FundInfo;
import com.elveza.android.fund.util.FundList;
import com.elveza.android.fund.util.FundUserManager;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

/** The trade hall, my assets and the account settings, each showing what the server holds for the account. */
@RunWith(RobolectricTestRunner.class)
public class TradeHallTest {

	/**
	 * screen() is called first because it lays the views out, so find returns the current view. A
	 * view that is not a TextView makes the cast throw.
	 */
	private static String text(Phone phone, String id) {
		phone.screen();
		return ((TextView) phone.find(id)).getText().toString();
	}

	@Test
	public void theHallShowsTheAccountsTotalsGreetingAndTipAndSyncsTheTradeFundList() throws Exception {
		Phone phone = phone();
		loginToHall(phone);
		JSONObject a = assets(phone);
		assertEquals(upValueFormatText(a.getDouble("TotalValue")), text(phone, "textView_totalValue"));
		assertEquals(upValueFormatText(a.getDouble("HqbValue")), text(phone, "textView_hqb_totalVol"));
		assertEquals(upValueFormatText(a.getDouble("DqbValue")), text(phone, "textView_dqb_totalVol"));
		assertEquals(upValueFormatText(a.getDouble("FundValue")), text(phone, "textView_fundProduct_totalVol"));
		assertEquals(upValueFormatText(a.getDouble("TotalFdProfit")), text(phone, "textView_fundProduct_totalProfit"));
		assertTrue(text(phone, "textView_name").contains(NAME));
		// The tip is fetched with the same token, so the expected text is whatever the server
		// returns at test time.
		String tip = post(phone, "/User/home/GetFriendlyTips", "uToken=" + FundApp.mUser.getuToken()).getString("Data");
		assertEquals(tip, text(phone, "tvTradeMainHint"));

		Set<String> codes = new HashSet<>();
		// The trade fund list fills asynchronously. This polls up to 20 times, 200 ms apart, and
		// stops as soon as any code has been collected.
		for (int i = 0; i < 20 && codes.isEmpty(); i++) {
			phone.settle(200);
			for (FundInfo f : FundList.getList()) {
				codes.add(f.getCode());
			}
		}
		assertTrue(codes.toString(), codes.contains("900001") && codes.contains("900301"));

		phone.tap("button_accountCenter", false);
		assertEquals(TradeAccountSettingActivity.class, phone.top().getClass());
		// The card count is the server's BankCount followed by a unit character.
		assertEquals(a.getInt("BankCount") + "张", text(phone, "textView_cardCount"));
		// The phone number is shown masked, keeping its first three and last four digits.
		assertEquals("139****5678", text(phone, "account_name"));
		phone.back();
		assertEquals(TradeMainActivity.class, phone.top().getClass());
		phone.tap("layout_fundProduct", false);
		assertEquals(FundProductsActivity.class, phone.top().getClass());
	}

	@Test
	public void aNameWithAnApostropheIsGreetedInFull() throws Exception {
		Phone phone = phone();
		loginToHall(phone);
		// The nickname changes in the shared FundApp.mUser. The finally block restores it because
		// app statics outlive a test.
		FundApp.mUser.setNickName("D'Arcy");
		try {
			// Opening and leaving the account center makes the hall resume and redraw the greeting
			// with the new name.
			phone.tap("button_accountCenter", false);
			phone.back();
			assertEquals(TradeMainActivity.class, phone.top().getClass());
			assertTrue(text(phone, "textView_name"), text(phone, "textView_name").contains("D'Arcy"));
		} finally {
			FundApp.mUser.setNickName(NAME);
		}
	}

	@Test
	public void myAssetsAndFundProductsShowTheHoldingsAndTheirCards() throws Exception {
		Phone phone = phone();
		loginToHall(phone);
		JSONObject a = assets(phone);
		// The holdings list sets how many rows and cards to expect. Each FundInfo entry is one
		// fund on one card, so a fund held on two cards appears twice.
		JSONObject list = post(phone, "/User/home/MyAssetMyFundInfoList", "uToken=" + FundApp.mUser.getuToken())
				.getJSONObject("Data");
		JSONArray funds = list.getJSONArray("FundInfo");
		// A set counts each fund code once, which is what the my-assets list row count is compared
		// with below.
		Set<String> fundCodes = new HashSet<>();
		for (int i = 0; i < funds.length(); i++) {
			fundCodes.add(funds.getJSONObject(i).getString("FundCode"));
		}

		((TradeMainActivity) phone.top()).setGoBack(); // as a screen that opens it would
		phone.launch(MyAssetsActivity.class);
		// Allows 1.5 s for the my-assets screen's own requests to come back.
		phone.settle(1500);
		assertEquals(upValueFormatText(a.getDouble("TotalValue")), text(phone, "fund_all_asserts"));
		assertEquals(upValueFormatText(a.getDouble("HqbValue")), text(phone, "textview_huoqi"));
		assertEquals(upValueFormatText(a.getDouble("DqbValue")), text(phone, "myassert_fund_regular"));
		String screen = phone.screen();
		assertTrue(screen, screen.contains("定期宝余额明细") && screen.contains("基金产品")
				&& screen.contains("我持有的理财产品到期一览") && screen.contains("和泰月月盈理财"));
		assertTrue(screen, screen.contains("listview_myAssets ListView (" + fundCodes.size() + " rows)"));
		phone.back();

		phone.tap("layout_fundProduct", false);
		phone.settle(1000);
		assertEquals(upValueFormatText(a.getDouble("FundValue")), text(phone, "textView_fundValue"));
		screen = phone.screen();
		assertTrue(screen, screen.contains("晨曦成长混合 900001") && screen.contains("和泰月月盈理财"));
		phone.tap("button_detail", false); // the first fund: held on two cards
		assertEquals(MyAssertDetailActivity.class, phone.top().getClass());
		// Counts the entries for fund 900001, one per card; the detail list must have that many
		// rows.
		int cards = 0;
		for (int i = 0; i < funds.length(); i++) {
			cards += funds.getJSONObject(i).getString("FundCode").equals("900001") ? 1 : 0;
		}
		phone.screen();
		assertEquals(cards, ((ListView) phone.find("listview_fund_myAssert_detail")).getCount());
		// Each card is shown as the bank name, a bar and the card's last four digits.
		assertTrue(phone.screen(), phone.screen().contains("工商银行|6789"));
	}

	@Test
	public void accountSettingsChangeTheGestureBehindThePasswordAndLogOut() throws Exception {
		Phone phone = phone();
		loginWithGesture(phone);
		// The gesture is stored in default preferences under the customer number plus "lock_pwd".
		// An empty string means no gesture is set.
		String lock = CUSTOMER + "lock_pwd";
		phone.tap("button_accountCenter", false);
		assertTrue(phone.screen(), phone.screen().contains("gesture_pwd_modified"));

		touch(phone, "geture_pwd_swtich"); // off: asks for the trade password
		assertEquals(PwdCheckActivity.class, phone.top().getClass());
		// A wrong password brings up the server's error dialog and keeps PwdCheckActivity on top.
		// The dialog must be dismissed before retrying.
		phone.type("et_pwd", "wrong1234");
		phone.tap("btn_comfirm", false);
		phone.settle(600);
		assertTrue(phone.screen(), phone.screen().contains("交易密码错误，请重新输入"));
		phone.tap("确定", false);
		phone.type("et_pwd", PASSWORD);
		phone.tap("btn_comfirm", false);
		phone.settle(600);
		assertEquals(TradeAccountSettingActivity.class, phone.top().getClass());
		// Turning the switch off clears the stored gesture to an empty string.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(phone.app()).getString(lock, ""));
		assertFalse(phone.screen().contains("gesture_pwd_modified"));

		touch(phone, "geture_pwd_swtich"); // on: password, then a new gesture
		phone.type("et_pwd", PASSWORD);
		phone.tap("btn_comfirm", false);
		phone.settle(600);
		assertEquals(GesturePatternActivity.class, phone.top().getClass());
		// The new gesture is drawn twice, once to set it and once to confirm it. It is then stored
		// as the list text "[2, 4, 6, 7]".
		draw(phone, 2, 4, 6, 7);
		draw(phone, 2, 4, 6, 7);
		await(phone, TradeAccountSettingActivity.class);
		assertEquals("[2, 4, 6, 7]", PreferenceManager.getDefaultSharedPreferences(phone.app()).getString(lock, ""));

		// Exiting and confirming the dialog logs out. That clears bHasLogined and removes the
		// saved user.
		phone.tap("btn_exit", false);
		phone.tap("确定", false);
		assertFalse(LoginActivity.bHasLogined);
		assertNull(FundUserManager.readObject(PreferenceManager.getDefaultSharedPreferences(phone.app()), "user_key"));
		// back at the home (the phone also resumes the finishing hall once, whose gate then asks for the login)
		assertTrue(String.valueOf(phone.top()), phone.top() instanceof FundHomeActivity || phone.top() instanceof LoginActivity);
	}
}
