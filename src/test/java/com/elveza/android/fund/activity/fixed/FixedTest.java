/*
 * Robolectric tests that walk the fixed-term screens against the local server and check the
 * results in two ways: through the views, and by posting straight to the server's endpoints with
 * the app's uToken. Server state carries over between tests, so each test reads the current total
 * first and compares later totals against it. finishToHome polls until the home's total differs
 * from the value it was given, which makes it wait for the server's change to show. firstQueryRow
 * opens the query screen, reads its first row and returns to the home, so a test can go on from
 * there.
 */
package com.elveza.android.fund.activity.fixed;

import static com.elveza.android.fund.activity.fixed.FixedSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.BaseResultActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

/**
 * The fixed-term product through its own screens, from the trade hall's 定期宝: the home, buying,
 * selling, appointing, the query, the unavailable balance, revoking; and the rules they rest on.
 * The server keeps its state for the whole run, so amounts are compared before and after.
 */
@RunWith(RobolectricTestRunner.class)
public class FixedTest {

	private static double total(Phone phone) {
		// Parses the displayed total as a number; text that is not numeric throws
		// NumberFormatException.
		return Double.parseDouble(text(phone, "fund_all_asserts").trim());
	}

	/** Back to the fixed-term home by its title's 完成, and its total once it has changed from before. */
	private static double finishToHome(Phone phone, double before) {
		phone.tap("完成", false);
		await(phone, FixedHomeActivity.class);
		// Polls up to 30 × 200 ms; if the total never changes, the unchanged value is returned and
		// the caller's assertion rejects it. For example, with 50000 before, buying 12000 ends the
		// loop once 62000 shows.
		for (int i = 0; i < 30 && total(phone) == before; i++) {
			phone.settle(200);
		}
		return total(phone);
	}

	private static JSONObject post(Phone phone, String path, String form) throws Exception {
		// Goes around the app by opening a connection straight to the stub server's base address
		// plus the path.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(stubs.shell.Phone.server().baseAddress() + path)
				.openConnection();
		// setDoOutput and the write make this a POST whose form body is sent as UTF-8 bytes.
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		// The whole reply is read and parsed as one JSON object; try-with-resources closes the
		// stream.
		try (java.io.InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
		}
	}

	/** The server's totals for the logged-in account, asked with the app's own session. */
	private static JSONObject balance(Phone phone) throws Exception {
		// The Data object holds the totals (TotalVol, TotalAvailableVol, TotalUnusableVol) that
		// the tests compare with the screens.
		return post(phone, "/Business/dqb/GetFixBagBalance", "uToken=" + FundApp.mUser.getuToken()).getJSONObject("Data");
	}

	/** The query's first row on the tab (存款/取款/预约取款). */
	private static String firstQueryRow(Phone phone, String tab) {
		phone.tap("fixed_content_trade_search_btn", false);
		await(phone, FixedTradeQueryActivity.class);
		phone.tap(tab, false);
		// Waits for a "." in the amount, that is, until the list shows a formatted amount.
		awaitText(phone, "fixed_trade_query_list_item_amout", ".");
		// Joins code, amount and bank fields with spaces so callers can check each with contains.
		String row = text(phone, "fixed_trade_query_list_item_code_msg") + " " + text(phone, "fixed_trade_query_list_item_amout")
				+ " " + text(phone, "fixed_trade_query_list_item_bank_info");
		// Going back to the home lets callers continue from a known screen.
		phone.back();
		await(phone, FixedHomeActivity.class);
		return row;
	}

	/** From the home: 建仓, the first product of the tab, pay by card, amount; ends on the preview. */
	private static void toPurchasePreview(Phone phone, String tab, String amount) {
		phone.tap("fixed_content_deposit_btn", false);
		await(phone, FixedFundPurchaseChooseActivity.class);
		phone.tap(tab, false);
		// The first product's button reads 存入 only once the tab's list has loaded, so tapping
		// earlier could miss it.
		awaitText(phone, "txt_fixedfund_handle", "存入");
		phone.tap("txt_fixedfund_handle", false);
		await(phone, FixedFundPurchaseNextActivity.class);
		awaitText(phone, "tv_hqb_balancetext", "可用余额");
		phone.tap("rl_bankcard", false);
		phone.tap("button_next", false);
		await(phone, FixedPayActivity.class);
		awaitText(phone, "textview_bank", "银行");
		phone.type("edittext_purchaseAmount", amount);
		// Does not wait for the preview, because when the amount is below the minimum the pay
		// screen stays; callers wait for the screen they expect.
		phone.tap("button_next", false);
	}

	/**
	 * Taps the button (卖出 or 预约卖出) of the fund's lots on the take-out list, where each fund's head
	 * is followed by its lots: the account's other lots open on other days of the week.
	 */
	private static void tapLotOf(Phone phone, String code) {
		// The view showing "(code)" sits in the fund's head row, and that row's parent is the
		// list. The child right after the head is the fund's first lot; for example, a head at
		// index 3 means the lot at 4. Only that first lot's button is clicked.
		View head = (View) phone.find("(" + code + ")").getParent();
		ViewGroup list = (ViewGroup) head.getParent();
		list.getChildAt(list.indexOfChild(head) + 1).findViewById(R.id.button_sell).performClick();
		// Gives the next screen time to open before the caller's await.
		phone.settle(600);
	}

	/** A dialog's message shown on the screen (a message TextView, not the progress one). */
	private static String dialog(Phone phone) {
		// Lets the dialog come up before reading it; with no message view this returns "".
		phone.settle(500);
		return text(phone, "message");
	}

	@Test
	public void theHomeShowsTheLotsAndTotalsAndTheUnavailableDetailExplainsTheRest() throws Exception {
		Phone phone = atFixedHome();
		JSONObject b = balance(phone);
		assertEquals(b.getDouble("TotalVol"), total(phone), 0.001);
		// The home formats amounts with two decimals and a space before 元, while the unavailable
		// detail at the next check has no space.
		assertEquals(String.format("%.2f 元", b.getDouble("TotalAvailableVol")), text(phone, "fixed_content_current_desirable"));
		assertEquals(String.format("%.2f 元", b.getDouble("TotalUnusableVol")), text(phone, "fixed_content_current_unuseable"));
		assertTrue(phone.screen(), phone.screen().contains("远航14天理财债 券 900202"));

		phone.tap("fixed_content_unbalance_help", false);
		await(phone, FixedUnavailableDetailActivity.class);
		awaitText(phone, "fixed_unavailable_sum", "元");
		assertEquals(String.format("%.2f元", b.getDouble("TotalUnusableVol")), text(phone, "fixed_unavailable_sum"));
		assertTrue(phone.screen(), phone.screen().contains("和泰月月盈理财未到期"));
	}

	@Test
	public void buyingAProductAddsItToHomeAndQueryAndRevokingTheDepositTakesItOut() throws Exception {
		Phone phone = atFixedHome();
		double before = total(phone);
		toPurchasePreview(phone, "2个月", "12000");
		await(phone, FixedFundPurchasePreviewActivity.class);
		// Polls up to 8 s until the preview shows its expected confirmation time.
		for (int i = 0; i < 40 && !phone.screen().contains("20:00后"); i++) {
			phone.settle(200);
		}
		String preview = phone.screen();
		// (?s) lets .* span the dump's lines; the match requires a date followed by 20:00后 as the
		// value after 预计确认时间.
		assertTrue(preview, preview.matches("(?s).*预计确认时间: \"\\s+textView_value TextView \"\\d{4}-\\d\\d-\\d\\d 20:00后\".*"));
		phone.type("edittext_tradePassword", PASSWORD);
		phone.tap("button_purchaseConfirm", false);
		await(phone, FixedFundPurchaseResultActivity.class);
		String result = phone.screen();
		assertTrue(result, result.contains("交易申请成功！"));
		assertTrue(result, result.matches("(?s).*申请时间:\"\\s+textView_value TextView \"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\".*"));
		assertTrue(result, result.contains("金桥双月理财债券") && result.contains("12000.00元") && result.contains("工商银行|6789"));
		// The total rises by exactly the bought amount.
		assertEquals(before + 12000, finishToHome(phone, before), 0.001);
		assertTrue(phone.screen(), phone.screen().contains("金桥双月理财债券 900204"));
		String row = firstQueryRow(phone, "存款");
		// Accepts the amount with or without thousands grouping.
		assertTrue(row, row.contains("900204") && (row.contains("12,000.00") || row.contains("12000.00")));
		assertTrue(row, row.contains("受理中"));

		phone.tap("fixed_content_withdrawals_btn", false);
		await(phone, FixedWithdrawalsActivity.class);
		awaitText(phone, "fixed_withdrawals_list_item_handle", "撤单");
		phone.tap("fixed_withdrawals_list_item_handle", false);
		// The revoke dialog states a T+2 term before it is confirmed.
		assertTrue(dialog(phone).contains("(T+2)"));
		phone.tap("确认", false);
		await(phone, FixedWithdrawalsConfirmActivity.class);
		phone.type("txt_confirm_pwd_input", PASSWORD);
		phone.tap("btn_confirm_commit", false);
		await(phone, FixedWithdrawalsAcceptActivity.class);
		assertEquals("定期宝存款", text(phone, "txt_confirm_type"));
		assertEquals("12000.00元", text(phone, "txt_confirm_money"));
		// Revoking restores the earlier total; finishToHome waits for the total to move off the
		// raised value before+12000.
		assertEquals(before, finishToHome(phone, before + 12000), 0.001);
		assertTrue(firstQueryRow(phone, "存款").contains("已撤单"));
	}

	@Test
	public void sellingAnOpenLotLowersHomeAndShowsInQueryAndRevokingTheSaleBringsItBack() throws Exception {
		Phone phone = atFixedHome();
		double before = total(phone);
		phone.tap("fixed_content_withdrawl_btn", false);
		await(phone, FixedFundSellAndAppointActivity.class);
		awaitText(phone, "button_sell", "卖出");
		tapLotOf(phone, "900202");
		await(phone, FixedFundSellNextActivity.class);
		awaitText(phone, "回银行卡", "回银行卡");
		phone.tap("回银行卡", false);
		phone.type("edt_redemp_share", "5000");
		phone.tap("btn_next", false);
		await(phone, FixedFundSellPreviewActivity.class);
		phone.type("edt_pwd", PASSWORD);
		phone.tap("btn_confirm", false);
		await(phone, FixedFundSellResultActivity.class);
		assertEquals("远航14天理财债券", text(phone, "txt_confirm_name"));
		String time = text(phone, "txt_confirm_date");
		// Characters 11–13 of a "yyyy-MM-dd HH:mm:ss" time are the hour. For example, 15:30:00
		// gives 15, which counts as late, and a late sale must say that confirmation is not on the
		// same day.
		boolean late = Integer.parseInt(time.substring(11, 13)) >= 15;
		assertEquals(late, text(phone, "txt_confirm_workday").contains("不在同一天"));
		// The sale lowers the total by the 5000 that was sold.
		assertEquals(before - 5000, finishToHome(phone, before), 0.001);
		String row = firstQueryRow(phone, "取款");
		assertTrue(row, row.contains("900202") && row.contains("受理中"));

		phone.tap("fixed_content_withdrawals_btn", false);
		await(phone, FixedWithdrawalsActivity.class);
		awaitText(phone, "fixed_withdrawals_business_type", "定期宝取款");
		phone.tap("fixed_withdrawals_list_item_handle", false);
		await(phone, FixedWithdrawalsConfirmActivity.class);
		phone.type("txt_confirm_pwd_input", PASSWORD);
		phone.tap("btn_confirm_commit", false);
		await(phone, FixedWithdrawalsAcceptActivity.class);
		assertEquals("定期宝取款", text(phone, "txt_confirm_type"));
		// The revoked sale is shown as a share count with no currency unit.
		assertEquals("5000.00", text(phone, "txt_confirm_share"));
		assertEquals(before, finishToHome(phone, before - 5000), 0.001);
	}

	@Test
	public void anAppointedSaleIsListedAndCanBeCancelled() throws Exception {
		Phone phone = atFixedHome();
		phone.tap("fixed_content_withdrawl_btn", false);
		await(phone, FixedFundSellAndAppointActivity.class);
		awaitText(phone, "button_sell", "卖出");
		tapLotOf(phone, "900203");
		await(phone, FixedFundAppointSellNextActivity.class);
		awaitText(phone, "最大可预约", "最大可预约");
		phone.type("edt_redemp_share", "3000");
		phone.tap("btn_next", false);
		await(phone, FixedFundAppointSellPreviewActivity.class);
		phone.type("edt_pwd", PASSWORD);
		phone.tap("btn_confirm", false);
		await(phone, FixedFundAppointSellResultActivity.class);
		phone.tap("完成", false);
		await(phone, FixedHomeActivity.class);
		assertTrue(firstQueryRow(phone, "预约取款").contains("已预约"));

		phone.tap("fixed_content_withdrawl_btn", false);
		await(phone, FixedFundSellAndAppointActivity.class);
		phone.tap("预约计划", false);
		awaitText(phone, "textview_ApplyAmount", "3000.00");
		// The plan count is taken before cancelling, so the server's list can be checked to have
		// exactly one fewer.
		int plans = ((ListView) phone.find("pullableList")).getAdapter().getCount();
		phone.tap("button_cancel", false);
		await(phone, CancelAppointPreviewActivity.class);
		phone.type("edittext_tradePassword", PASSWORD);
		phone.tap("button_purchaseConfirm", false);
		await(phone, BaseResultActivity.class);
		// Asks the server directly, so the check does not depend on the screen refreshing its
		// list.
		JSONObject list = post(phone, "/Business/dqb/GetAppointmentList", "uToken=" + FundApp.mUser.getuToken())
				.getJSONObject("Data");
		assertEquals(plans - 1, list.getInt("TotalCount"));
	}

	@Test
	public void theMinimumTheTradePasswordAndTheServersRefusalStopAnOrder() throws Exception {
		Phone phone = atFixedHome();
		double before = total(phone);
		// below the product's minimum (1个月: 5000): the pay screen refuses it
		toPurchasePreview(phone, "1个月", "4000");
		// An amount below the product's minimum keeps the pay screen on top rather than opening
		// the preview.
		assertEquals(FixedPayActivity.class, phone.top().getClass());
		assertEquals("买入金额必须大于最低额", dialog(phone));
		// Back closes the dialog and leaves the pay screen, so a new amount can be typed into the
		// same field.
		phone.back();
		// a wrong password: the server refuses, the preview stays and says why
		phone.type("edittext_purchaseAmount", "6000");
		phone.tap("button_next", false);
		await(phone, FixedFundPurchasePreviewActivity.class);
		phone.type("edittext_tradePassword", "wrong-password");
		phone.tap("button_purchaseConfirm", false);
		assertEquals("交易密码错误，请重新输入", dialog(phone));
		assertEquals(FixedFundPurchasePreviewActivity.class, phone.top().getClass());
		// The refused order leaves the server's total unchanged.
		assertEquals(before, balance(phone).getDouble("TotalVol"), 0.001);

		// a sale of what was open when the screen came up, after the same shares were sold from elsewhere
		FundApp.GoBack.goBack(phone.top(), FixedHomeActivity.class);
		phone.settle(600);
		await(phone, FixedHomeActivity.class);
		phone.tap("fixed_content_withdrawl_btn", false);
		await(phone, FixedFundSellAndAppointActivity.class);
		awaitText(phone, "button_sell", "卖出");
		tapLotOf(phone, "900202");
		await(phone, FixedFundSellNextActivity.class);
		awaitText(phone, "回银行卡", "回银行卡");
		phone.tap("回银行卡", false);
		// Fills in the lot's full open amount, which is saved in all before the same shares are
		// sold elsewhere.
		phone.tap("btn_all_share", false);
		String all = text(phone, "edt_redemp_share");
		phone.tap("btn_next", false);
		await(phone, FixedFundSellPreviewActivity.class);
		// Sells 100 of the same fund straight through the server, with the password hashed by
		// MD5.toMD5, so the amount the screen holds is now larger than what is left.
		JSONObject elsewhere = post(phone, "/Business/dqb/dqbwithdraw", "uToken=" + FundApp.mUser.getuToken()
				+ "&FundCode=900202&PayBank=A0001&PayType=card&Larger=1&FundAmount=100&Pwd="
				+ com.elveza.android.decode.MD5.toMD5(PASSWORD));
		assertTrue(elsewhere.toString(), elsewhere.getBoolean("Success"));
		double afterElsewhere = balance(phone).getDouble("TotalVol");
		phone.type("edt_pwd", PASSWORD);
		phone.tap("btn_confirm", false);
		// The screen's full, now stale amount is refused with the exceed message, and the total
		// matches the value after the outside sale.
		assertTrue(dialog(phone), dialog(phone).contains("超出可取金额"));
		assertEquals(FixedFundSellPreviewActivity.class, phone.top().getClass());
		assertEquals(afterElsewhere, balance(phone).getDouble("TotalVol"), 0.001);
		// The full amount was over 100, so it really exceeded what remained after the outside sale
		// of 100.
		assertTrue(all, Double.parseDouble(all) > 100);
	}
}
