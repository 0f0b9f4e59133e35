/*
 * Helpers that the fixed-term tests share. atFixedHome takes a fresh phone from TradeTestSupport,
 * logs in from the home, skips the gesture, and walks through the trade hall to the fixed-term
 * home. The wait helpers poll in 200 ms steps up to 40 times, which is about 8 s of app time.
 * await throws with a screen dump when the expected screen never comes up. awaitText simply
 * returns when the text never appears, so the caller's next step or assertion is the one that
 * fails.
 */
package com.elveza.android.fund.activity.fixed;

import android.widget.TextView;

import com.elveza.android.fund.activity.FundHomeActivity;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.activity.fundtrade.TradeMainActivity;
import com.elveza.android.fund.activity.fundtrade.TradeTestSupport;

import stubs.shell.Phone;

/** What the fixed-term tests share: a phone on the local server, logged in to the made-up account, at the fixed-term home. */
final class FixedSupport {
	/**
	 * The same password is used for login and as the trade password in the fixed-term tests.
	 */
	static final String PHONE = "13912345678", PASSWORD = "trade8888";

	private FixedSupport() {
	}

	/** Logs in from the home's 基金交易, skips the gesture, and opens 定期宝 from the trade hall. */
	static Phone atFixedHome() throws Exception {
		Phone phone = TradeTestSupport.phone();
		phone.launch(FundHomeActivity.class);
		phone.tap("基金交易", false);
		phone.type("edittext_username", PHONE);
		phone.type("edittext_password", PASSWORD);
		phone.tap("button_login", false);
		// The login tap does not block, so this waits up to 40 × 200 ms while LoginActivity stays
		// on top; it goes on even if the login never left that screen.
		for (int i = 0; i < 40 && phone.top() instanceof LoginActivity; i++) {
			phone.settle(200);
		}
		phone.tap("query", false);
		phone.tap("跳过", false);
		await(phone, TradeMainActivity.class);
		phone.tap("layout_dqb", false);
		await(phone, FixedHomeActivity.class);
		// Returns only after the total-assets field has been filled, so callers can read totals
		// right away.
		awaitText(phone, "fund_all_asserts", "元");
		return phone;
	}

	/** Lets the app run until the top screen is of this class (at most 8 s). */
	static void await(Phone phone, Class<?> screen) {
		for (int i = 0; i < 40 && !screen.isInstance(phone.top()); i++) {
			phone.settle(200);
		}
		if (!screen.isInstance(phone.top())) {
			throw new AssertionError("not at " + screen.getSimpleName() + ":\n" + phone.screen());
		}
	}

	/** Lets the app run until the screen shows this text (at most 8 s). */
	static void awaitText(Phone phone, String key, String part) {
		for (int i = 0; i < 40 && !text(phone, key).contains(part); i++) {
			phone.settle(200);
		}
	}

	/** The text of the shown view with this id name ("" when none). */
	static String text(Phone phone, String id) {
		phone.screen();
		android.view.View v = phone.find(id);
		// A missing view or one that is not a TextView gives "", so awaitText keeps polling
		// instead of throwing.
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}
}
