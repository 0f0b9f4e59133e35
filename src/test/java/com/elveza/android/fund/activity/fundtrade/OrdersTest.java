/*
 * Buys, sells and cancels through the trade screens against the local server, then checks the
 * result in the trade query and in the server's asset total. The server is shared by the whole
 * run, so each money check compares fundValue before and after the action rather than fixed
 * totals. orderForm and buy walk the purchase screens; scrollToBottom, tapRow and openTwice page
 * through the trade query's tables and open detail screens. Several tests also check the amount,
 * holding and password rules enforced on the form or by the server.
 */
package com.elveza.android.fund.activity.fundtrade;

import static com.elveza.android.fund.activity.fundtrade.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.ui.table.FeelEndScrollView;
import com.elveza.android.fund.util.FundList;
import com.elveza.android.fund.util.TradeLauncher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubs.shell.Phone;

/**
 * Buying, selling and cancelling through the app's screens against the local server, each seen
 * afterwards in the trade query and the assets. The server is shared by the run, so the checks
 * compare before and after.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	private static String text(Phone phone, String id) {
		// The screen() call comes first so that find sees the current view tree.
		phone.screen();
		return ((TextView) phone.find(id)).getText().toString();
	}

	/** The server's fund total for the logged-in user (waits for a login still finishing on a busy machine). */
	private static double fundValue(Phone phone) throws Exception {
		// Polls at most 40 × 200 ms, about 8 seconds, until the user has a token and the server's
		// asset call succeeds.
		for (int i = 0; i < 40 && (FundApp.mUser.getuToken() == null || !post(phone, "/User/home/MyAssetMain",
				"uToken=" + FundApp.mUser.getuToken()).optBoolean("Success")); i++) {
			phone.settle(200);
		}
		// Returns the FundValue field of the assets answer.
		return assets(phone).getDouble("FundValue");
	}


	/** From the hall: 买基金, the fund, bank card or cash product, the amount; ends on the order form or the preview. */
	private static void orderForm(Phone phone, String code, boolean card, String amount) {
		phone.tap("layout_buy", false);
		await(phone, FundPurchaseActivity.class);
		phone.settle(1000);
		phone.type("edittext_fundCode", code);
		// Chooses the bank card or the cash product as the source of payment.
		phone.tap(card ? "radio_bankCard" : "radio_HQB", false);
		phone.tap("button_next", false);
		// A confirmation step appears only for some funds, so it is tapped only when present.
		if (phone.find("确认购买") != null) {
			phone.tap("确认购买", false);
		}
		await(phone, PayActivity.class);
		phone.settle(1000);
		phone.type("edittext_purchaseAmount", amount);
	}

	/** Buys through the four screens; ends on the result screen (or the preview with a message). */
	private static void buy(Phone phone, String code, boolean card, String amount, String password) {
		orderForm(phone, code, card, amount);
		phone.tap("button_next", false);
		await(phone, PurchasePreviewActivity.class);
		phone.type("edittext_tradePassword", password);
		phone.tap("button_purchaseConfirm", false);
		// Waits at most 20 × 200 ms for the result screen, or for a message the server refused
		// with.
		for (int i = 0; i < 20 && !(phone.top() instanceof ApplyAcceptedActivity)
				&& !phone.screen().contains("message TextView"); i++) {
			phone.settle(200);
		}
	}

	@Test
	public void buyingWithTheCardAddsAPendingHoldingAndARequest() throws Exception {
		Phone phone = phone();
		loginToHall(phone);
		double before = fundValue(phone);
		buy(phone, "900001", true, "1000", PASSWORD);
		assertEquals(ApplyAcceptedActivity.class, phone.top().getClass());
		String screen = phone.screen();
		assertTrue(screen, screen.contains("您的买入申请已受理") && screen.contains("晨曦成长混合")
				&& screen.contains("壹仟元整") && screen.contains("扣款成功"));
		// With these figures the fee is 1000 − 1000/1.006 ≈ 5.96, leaving 994.04; at 1.2345 per
		// share that rounds to 805.21 shares, worth about 994.03, which is the rise expected
		// within 0.02.
		double fee = 1000 - 1000 / (1 + 0.015 * 0.4);
		assertEquals(before + Math.round((1000 - fee) / 1.2345 * 100) / 100.0 * 1.2345, fundValue(phone), 0.02);
		phone.tap("完成", false);
		assertEquals(TradeMainActivity.class, phone.top().getClass());
	}

	@Test
	public void theCardWaitClosesWhenTheCardsHaveCome() throws Exception {
		Phone phone = phone();
		loginToHall(phone);
		orderForm(phone, "900002", true, "1000");
		String screen = phone.screen();
		// The order form must show the card's last four digits, 6789, and no longer show that the
		// card is still loading.
		assertTrue(screen, screen.contains("6789") && !screen.contains("银行卡获取中"));
	}

	@Test
	public void aFundStillInItsSubscriptionStaysOnTheCardWhenTheCashBalanceComesAfter() throws Exception {
		Phone phone = phone();
		loginToHall(phone);
		// Waits for the fund list to load, at most 8 seconds, before opening the purchase screen
		// for a fund.
		for (int i = 0; i < 40 && FundList.getList().isEmpty(); i++) {
			phone.settle(200);
		}
		// as the fund's page opens it: the fund is chosen at once, the cash product's balance comes later
		TradeLauncher.startActivity(phone.top(), FundPurchaseActivity.class, new Fund("晨曦科技创新股票", "900005"));
		await(phone, FundPurchaseActivity.class);
		// Waits at most 8 seconds until the cash product's available balance is shown; that late
		// answer must not move the choice away from the bank card.
		for (int i = 0; i < 40 && !text(phone, "hqb_balance").contains("可用余额"); i++) {
			phone.settle(200);
		}
		String screen = phone.screen();
		assertTrue(screen, ((RadioButton) phone.find("radio_bankCard")).isChecked());
		assertFalse(screen, ((RadioButton) phone.find("radio_HQB")).isChecked());
	}

	@Test
	public void theCashCardListsRefusalShowsItsMessage() throws Exception {
		Phone phone = phone();
		loginToHall(phone);
		// The session is ended from elsewhere, and the asset call uses up the server's first
		// answer to the dead token, so the buy screen gets the reason.
		loginElsewhere(phone);
		// the server has already told this token once that it is over (HasWrongToken): now it says why
		post(phone, "/User/home/MyAssetMain", "uToken=" + FundApp.mUser.getuToken());
		phone.tap("layout_buy", false);
		phone.settle(1500);
		List<String> shown = new ArrayList<>();
		// Collects the message of every alert dialog shown so far; the login-expired message must
		// be among them and the network error must not.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog) {
				shown.add(String.valueOf(Shadows.shadowOf((AlertDialog) d).getMessage()));
			}
		}
		assertTrue(shown.toString(), shown.contains("登录已失效，请重新登录") && !shown.contains("网络不给力，请稍后重试"));
	}

	@Test
	public void sellingSharesToTheCardTakesThemFromTheHoldings() throws Exception {
		Phone phone = phone();
		loginToHall(phone);
		double before = fundValue(phone);
		phone.tap("layout_sell", false);
		await(phone, FundRedemptionActivity.class);
		phone.settle(1000);
		// On the sell screen this button is the first row's, the first card's holding.
		phone.tap("button_detail", false); // 晨曦成长混合 on the first card
		await(phone, FundRedemptionNextActivity.class);
		phone.settle(1000);
		assertEquals("晨曦成长混合", text(phone, "txt_name"));
		assertEquals("中国工商银行|6789", text(phone, "bank_info"));
		phone.type("edt_redemp_share", "100");
		// Chooses the card as where the money goes before moving on.
		phone.tap("bank_post", false);
		phone.tap("btn_next", false);
		await(phone, FundRedemptionConfirmActivity.class);
		assertEquals("100.00份", text(phone, "txt_redemp_share"));
		phone.type("edt_pwd", PASSWORD);
		phone.tap("btn_confirm", false);
		await(phone, FundRedemptionAcceptActivity.class);
		assertEquals("晨曦成长混合", text(phone, "txt_confirm_name"));
		assertEquals("100.00份", text(phone, "txt_confirm_share"));
		// Selling 100 shares lowers the total by 100 × 1.2345 = 123.45, within 0.02.
		assertEquals(before - 100 * 1.2345, fundValue(phone), 0.02);
	}

	@Test
	public void cancellingAPurchaseGivesTheMoneyBackAndTheQueryShowsItCancelled() throws Exception {
		Phone phone = phone();
		loginToHall(phone);
		double before = fundValue(phone);
		buy(phone, "900003", true, "500", PASSWORD);
		phone.tap("完成", false);
		// The pending purchase of 500 must have raised the total by more than 400 before the order
		// is cancelled.
		assertTrue(fundValue(phone) > before + 400);
		phone.tap("layout_cancel", false);
		await(phone, FundWithdrawalsActivity.class);
		phone.settle(1000);
		assertTrue(phone.screen(), phone.screen().contains("和泰稳健债券"));
		phone.tap("txt_fund_withdrawals_handle", false); // the newest order first
		phone.settle(1000);
		// The cancel dialog shows the order's (T+2) timing before it is confirmed.
		assertTrue(phone.screen(), phone.screen().contains("(T+2)"));
		phone.tap("确认", false);
		await(phone, FundWithdrawalsConfirmActivity.class);
		phone.settle(1000);
		assertEquals("和泰稳健债券", text(phone, "txt_confirm_name"));
		assertEquals("500.00元", text(phone, "txt_confirm_money"));
		phone.type("et_confirm_password", PASSWORD);
		phone.tap("btn_confirm_commit", false);
		await(phone, FundWithdrawalsAcceptActivity.class);
		assertEquals("撤单成功", text(phone, "txt_confirm_cut_state"));
		// After cancelling, the total returns to its value before the purchase.
		assertEquals(before, fundValue(phone), 0.02);

		phone.tap("完成", false);
		phone.tap("layout_query", false);
		await(phone, TradeQueryActivity.class);
		phone.settle(1500);
		phone.tap("和泰稳健债券", false); // the newest request
		await(phone, DetailBuyApplicationActivity.class);
		phone.settle(800);
		String screen = phone.screen();
		assertTrue(screen, screen.contains("500.00元") && screen.contains("已撤单"));
	}

	/** Scrolls the shown table of the trade query to its bottom (the next page loads). */
	private static void scrollToBottom(Phone phone) {
		phone.screen();
		for (String table : new String[] { "tableview1", "tableview2", "tableview3" }) {
			android.view.View t = phone.find(table);
			if (t != null && t.isShown()) {
				// Calls the table's reach-end listener with 1 through reflection, as a scroll to
				// the bottom would; the next page then has 1.2 s to load.
				org.robolectric.util.ReflectionHelpers.<FeelEndScrollView.OnReachEndListener>getField(
						t.findViewById(com.elveza.android.fund.R.id.scrollview), "mListener").onReachEnd(1);
			}
		}
		phone.settle(1200);
	}

	/**
	 * Taps the first row of the shown query table whose right part shows this text, paging down
	 * until one does (the list lays out only the rows on screen, so the row is made by its adapter).
	 */
	private static boolean tapRow(Phone phone, String text) {
		// Looks through at most five pages; each round that finds nothing scrolls the shown table
		// to its bottom and tries again.
		for (int k = 0; k < 5; k++) {
			phone.screen();
			for (String table : new String[] { "tableview1", "tableview2", "tableview3" }) {
				android.view.View t = phone.find(table);
				if (t == null || !t.isShown()) {
					continue;
				}
				android.widget.ListView list = t.findViewById(com.elveza.android.fund.R.id.rightpartlist);
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					// Builds each row from the adapter with no view to reuse, so rows that are not
					// laid out can still be found and clicked.
					android.view.View row = list.getAdapter().getView(i, null, list);
					TextView col = row.findViewById(com.elveza.android.fund.R.id.col1);
					if (col != null && text.contentEquals(col.getText())) {
						row.performClick();
						phone.settle(600);
						return true;
					}
				}
			}
			scrollToBottom(phone);
		}
		return false;
	}

	/** Taps the row showing this text in the shown table, checks the detail page shows value, goes back; twice. */
	private static void openTwice(Phone phone, String rowText, Class<?> page, String value) {
		for (int i = 0; i < 2; i++) {
			// Each detail is opened twice, to check that it still opens after returning from the
			// first one.
			assertTrue(rowText + " not shown", tapRow(phone, rowText));
			await(phone, page);
			phone.settle(800);
			assertEquals(page, phone.top().getClass());
			String screen = phone.screen();
			assertTrue(screen, screen.contains("交易查询详情") && screen.contains(value));
			phone.back();
			await(phone, TradeQueryActivity.class);
		}
	}

	@Test
	public void theTradeQueryPagesItsTabsAndOpensEachRowsDetailAgainAndAgain() throws Exception {
		Phone phone = phone();
		loginToHall(phone);
		phone.tap("layout_query", false);
		await(phone, TradeQueryActivity.class);
		phone.settle(1500);
		String screen = phone.screen();
		// The first page of the requests tab lists 20 rows, and no empty-list tip is shown.
		assertTrue(screen, screen.contains("rightpartlist ListView (20 rows)"));
		assertFalse(screen, screen.contains("txt_tip"));
		scrollToBottom(phone);
		assertTrue(phone.screen().contains("rightpartlist ListView (2"));

		openTwice(phone, "卖出申请", DetailRedemptionApplicationActivity.class, "卖出申请");
		openTwice(phone, "转换", DetailFundConversionActivity.class, "晨曦成长混合");
		openTwice(phone, "设置分红方式", DetailSetBonusActivity.class, "红利再投资");
		openTwice(phone, "转托管入", DetailTurnIntoCustodyActivity.class, "1000.00份");
		openTwice(phone, "买入申请", DetailBuyApplicationActivity.class, "元");

		// Switches to the confirmations tab, whose detail screens are different from those of the
		// requests tab.
		phone.tap("交易确认", false);
		phone.settle(1500);
		openTwice(phone, "转换转入", DetailConfirmFundConversionInActivity.class, "晨曦成长混合");
		openTwice(phone, "转换转出", DetailConfirmFundConversionOutActivity.class, "和泰稳健债券");
		openTwice(phone, "赎回", DetailConfirmRedemptionApplicationActivity.class, "连续赎回");
		openTwice(phone, "设置分红方式", DetailConfirmSetBonusActivity.class, "红利再投资");
		openTwice(phone, "转托管入", DetailConfirmTurnIntoCustodyActivity.class, "1000.00份");
		openTwice(phone, "申购", DetailConfirmBuyApplicationActivity.class, "确认成功");

		// The dividend tab must list both kinds of dividend, with no empty-list tip.
		phone.tap("基金分红", false);
		phone.settle(1500);
		screen = phone.screen();
		assertTrue(screen, screen.contains("红利再投资") && screen.contains("现金分红") && !screen.contains("txt_tip"));
		assertEquals(TradeQueryActivity.class, phone.top().getClass());
	}

	@Test
	public void theOrderFormAndTheServerHoldTheAmountAndPasswordRules() throws Exception {
		Phone phone = phone();
		loginToHall(phone);
		double before = fundValue(phone);
		orderForm(phone, "900001", true, "50"); // below the least amount (100)
		phone.tap("button_next", false);
		// The least amount is checked on the form, before anything is sent.
		assertTrue(phone.screen(), phone.screen().contains("买入金额必须大于最低额"));
		phone.back();
		phone.type("edittext_purchaseAmount", "1000");
		phone.tap("button_next", false);
		await(phone, PurchasePreviewActivity.class);
		phone.type("edittext_tradePassword", "wrong123");
		phone.tap("button_purchaseConfirm", false);
		phone.settle(1500);
		// A wrong password keeps the preview open and leaves the total unchanged.
		assertTrue(phone.screen(), phone.screen().contains("交易密码错误"));
		assertEquals(PurchasePreviewActivity.class, phone.top().getClass());
		assertEquals(before, fundValue(phone), 0.001);

		phone.launch(TradeMainActivity.class);
		phone.settle(800);
		buy(phone, "900001", true, "900000", PASSWORD); // more than the card's balance: the server refuses
		assertTrue(phone.screen(), phone.screen().contains("银行卡余额不足"));
		assertEquals(PurchasePreviewActivity.class, phone.top().getClass());
		assertEquals(before, fundValue(phone), 0.001);

		phone.launch(TradeMainActivity.class);
		phone.settle(800);
		orderForm(phone, "900001", false, "99999"); // more than the cash product holds on the card
		assertTrue(phone.screen(), phone.screen().contains("不得高于所选活期宝关联银行卡的可用余额"));
	}

	@Test
	public void anAmountAboveTheMostIsRefusedAndTheEarlierOneKept() throws Exception {
		Phone phone = phone();
		loginToHall(phone);
		orderForm(phone, "900001", true, "1000");
		phone.type("edittext_purchaseAmount", "10000000");
		// Typing 10000000, above 9999999.99, shows the limit message, and the field keeps the
		// earlier 1000.
		assertTrue(phone.screen(), phone.screen().contains("输入金额不能大于9999999.99"));
		assertEquals("1000", text(phone, "edittext_purchaseAmount"));
	}

	@Test
	public void aSaleMayNotLeaveLessThanTheLeastHoldingNorGoThroughWithAWrongPassword() throws Exception {
		Phone phone = phone();
		loginToHall(phone);
		double before = fundValue(phone);
		phone.tap("layout_sell", false);
		await(phone, FundRedemptionActivity.class);
		phone.settle(1000);
		phone.tap("button_detail", false);
		await(phone, FundRedemptionNextActivity.class);
		phone.settle(1000);
		String all = text(phone, "txt_usable_share");
		// The usable holding is shown with a trailing 份, which is stripped before parsing.
		double available = Double.parseDouble(all.replace("份", ""));
		// Selling all but 5 shares, for example 995.00 of 1000.00, would leave fewer than 10.0, so
		// the form refuses.
		phone.type("edt_redemp_share", String.format(java.util.Locale.ROOT, "%.2f", available - 5));
		phone.tap("bank_post", false);
		phone.tap("btn_next", false);
		assertTrue(phone.screen(), phone.screen().contains("剩余份额不能低于10.0份"));
		phone.back();
		phone.type("edt_redemp_share", "100");
		phone.tap("btn_next", false);
		await(phone, FundRedemptionConfirmActivity.class);
		phone.type("edt_pwd", "wrong123");
		phone.tap("btn_confirm", false);
		phone.settle(1500);
		assertTrue(phone.screen(), phone.screen().contains("交易密码错误"));
		assertEquals(FundRedemptionConfirmActivity.class, phone.top().getClass());
		// Neither refusal changes the server's total.
		assertEquals(before, fundValue(phone), 0.001);
	}
}
