/*
 * Drives the index strip at the bottom of the NAV screen through a real activity and the local
 * server, under a clock fixed by the server.time system property. Each step changes that clock or
 * posts a message to the strip's handler, then polls the four TextViews until they read the
 * expected text. The strip is read back as "price1 delta1 | price2 delta2".
 */
package com.elveza.android.fund.ui.bottommenu;

import static org.junit.Assert.assertEquals;

import android.os.Message;
import android.widget.TextView;

import com.elveza.android.fund.activity.FundNetWorthActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

/**
 * The index strip at the foot of the NAV screen: request 2203 to the local server, the Shanghai and
 * Shenzhen index levels and changes it answers for the time of day, and the strip's update rule.
 */
@RunWith(RobolectricTestRunner.class)
public class BottomInfoTest {

	/**
	 * System properties live for the whole JVM, so the fixed clock is removed after every test and
	 * cannot leak into tests that run later.
	 */
	@After
	public void serverClock() {
		System.clearProperty("server.time");
	}

	@Test
	public void theNavScreenShowsBothIndexesAndFollowsTheMarket() throws Exception {
		Phone phone = new Phone();
		phone.useLocalServer();
		// a Friday after the close: the day's closing levels against the day before
		System.setProperty("server.time", "2026-12-11T15:30:00+08:00");
		phone.launch(FundNetWorthActivity.class);
		// await returns whatever was last shown, so a failing assertEquals prints the real text
		// rather than a timeout.
		assertEquals("3047.82 +26.26 | 9461.05 -51.25", await(phone, "3047.82 +26.26 | 9461.05 -51.25"));

		// the next Monday before the open: the prev close, no change yet
		System.setProperty("server.time", "2026-12-14T09:10:00+08:00");
		// The strip is cycled through pause and resume, so it asks the server again under the new
		// clock.
		BottomInfo info = (BottomInfo) phone.find("bottominfo");
		info.onPause();
		info.onResume();
		assertEquals("3021.56 0.00 | 9512.30 0.00", await(phone, "3021.56 0.00 | 9512.30 0.00"));
		info.onPause();

		// a change of one index alone is shown too
		Message m = Message.obtain();
		// The array order follows the strip: first price, first change, second price, second
		// change. Only the second pair differs from the values on screen.
		m.obj = new String[] { "3021.56", "0.00", "9500.00", "-12.30" };
		info.setHandler.sendMessage(m);
		assertEquals("3021.56 0.00 | 9500.00 -12.30", await(phone, "3021.56 0.00 | 9500.00 -12.30"));
	}

	/** The strip once it shows the expected text, or after some seconds. */
	private static String await(Phone phone, String expected) {
		// The loop makes at most 40 tries with 200 ms of settling each, which is about 8 seconds.
		// It stops early once the text matches.
		String shown = strip(phone);
		for (int i = 0; i < 40 && !shown.equals(expected); i++) {
			phone.settle(200);
			shown = strip(phone);
		}
		return shown;
	}

	private static String strip(Phone phone) {
		// The same layout the expected strings use, for example "3021.56 0.00 | 9512.30 0.00".
		return text(phone, "infoprice1") + " " + text(phone, "infodelta1") + " | " + text(phone, "infoprice2") + " "
				+ text(phone, "infodelta2");
	}

	private static String text(Phone phone, String id) {
		return ((TextView) phone.find(id)).getText().toString();
	}
}
