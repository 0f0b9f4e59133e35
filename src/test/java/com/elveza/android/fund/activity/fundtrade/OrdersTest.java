package com.elveza.android.fund.activity.fundtrade;

import static com.elveza.android.fund.activity.fundtrade.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.elveza.android.fund.FundApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

/**
 * Buying, selling and cancelling through the app's screens against the local server, each seen
 * afterwards in the trade query and the assets. The server is shared by the run, so the checks
 * compare before and after.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	private static String text(Phone phone, String id) {
		phone.screen();
		return ((TextView) phone.find(id)).getText().toString();
	}

	private static double fundValue(Phone phone) throws Exception {
		return assets(phone).getDouble("FundValue");
	}


	/** From the hall: 买基金, the fund, bank card or cash product, the amount; ends on the order form or the preview. */
	private static void orderForm(Phone phone, String code, boolean card, String amount) {
		phone.tap("layout_buy", false);
		await(phone, FundPurchaseActivity.class);
		phone.settle(1000);
		phone.type("edittext_fundCode", code);
		phone.tap(card ? "radio_bankCard" : "radio_HQB", false);
		phone.tap("button_next", false);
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
		double fee = 1000 - 1000 / (1 + 0.015 * 0.4);
		assertEquals(before + Math.round((1000 - fee) / 1.2345 * 100) / 100.0 * 1.2345, fundValue(phone), 0.02);
		phone.tap("完成", false);
		assertEquals(TradeMainActivity.class, phone.top().getClass());
	}

	@Test
	public void sellingSharesToTheCardTakesThemFromTheHoldings() throws Exception {
		Phone phone = phone();
		loginToHall(phone);
		double before = fundValue(phone);
		phone.tap("layout_sell", false);
		await(phone, FundRedemptionActivity.class);
		phone.settle(1000);
		phone.tap("button_detail", false); // 晨曦成长混合 on the first card
		await(phone, FundRedemptionNextActivity.class);
		phone.settle(1000);
		assertEquals("晨曦成长混合", text(phone, "txt_name"));
		assertEquals("中国工商银行|6789", text(phone, "bank_info"));
		phone.type("edt_redemp_share", "100");
		phone.tap("bank_post", false);
		phone.tap("btn_next", false);
		await(phone, FundRedemptionConfirmActivity.class);
		assertEquals("100.00份", text(phone, "txt_redemp_share"));
		phone.type("edt_pwd", PASSWORD);
		phone.tap("btn_confirm", false);
		await(phone, FundRedemptionAcceptActivity.class);
		assertEquals("晨曦成长混合", text(phone, "txt_confirm_name"));
		assertEquals("100.00份", text(phone, "txt_confirm_share"));
		assertEquals(before - 100 * 1.2345, fundValue(phone), 0.02);
	}
}
