/*
 * Drives the home screen's 自选基金 watch list through two failing syncs against the local stub server
 * and checks that each failure is reported rather than left pending. The first sync runs with an
 * empty PI, which the server refuses. The second points the base address at a port where nothing
 * answers. After each, the test waits for the app's toast and checks that the locally saved list
 * still holds its single fund. setUp resets FundApp's static state before each test so that values
 * left by an earlier test in the same run are not carried over.
 */
package com.elveza.android.fund.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.bean.user.User;
import com.elveza.android.fund.util.TextFileOperation;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

/** What the watch-list sync rests on: the watch screen reports a refused or failed sync instead of waiting on it. */
@RunWith(RobolectricTestRunner.class)
public class WatchSyncRulesTest {

	/** A passport account's PI (passport.tsv). */
	private static final String FIRST = "5f1c9a0e7b3d4c2a8e6f1b0d9c7a5e3f2b4d6c8a";

	private Phone phone;

	@Before
	public void setUp() throws Exception {
		// These FundApp fields are static and live for the whole run, so the pass flag, the user,
		// the back helper and the activity list are reset before every test.
		FundApp.mPassFlag = false;
		FundApp.mUser = new User();
		FundApp.GoBack.initialize();
		FundApp.activityList.clear();
		phone = new Phone();
		phone.useLocalServer();
		MoreTestSupport.updateAnsweredToday(phone);
	}

	@After
	public void tearDown() {
		// The test sets the pass flag to true, so it is cleared here and later tests do not start
		// as if already passed.
		FundApp.mPassFlag = false;
	}

	/** Lets the app run until it shows the toast (at most 8 s). */
	private static boolean toast(Phone phone, String text) {
		// The same builder collects every poll's events, so a toast seen in any poll before the
		// deadline still matches.
		StringBuilder events = new StringBuilder();
		return MoreTestSupport.waitFor(phone, 8000, () -> events.append(phone.events()).indexOf("toast: " + text) >= 0);
	}

	@Test
	public void watchScreenReportsARefusedOrFailedSyncAndKeepsTheList() throws Exception {
		// Seeds the saved watch list with one fund, so the assertions can check that a failed sync
		// neither drops nor adds entries.
		TextFileOperation.save("syncstock.txt", "900001,o晨曦成长混合;");
		FundApp.mPassFlag = true;
		FundApp.mUser.setPI("");
		// the day's update question already answered: it would come up over the watch list at any moment
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so in March the stored value has 2 as its middle field;
		// the value is built the same way each run.
		PreferenceManager.getDefaultSharedPreferences(phone.app()).edit().putString("check_time",
				c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DATE)).commit();
		phone.launch(FundHomeActivity.class);
		// Reads and discards the events from the launch, so the toast search only sees what
		// follows the tap.
		phone.events();
		phone.tap("自选基金", false);
		// the server refuses a sync without an account: the chain stops at its first step
		assertTrue(toast(phone, "开放式自选基金同步失败，请重试。"));
		// Each saved entry is a String array whose first field is the fund code, so the one seeded
		// fund is still first.
		assertEquals("900001", FundApp.getFundAppInstance().getSelfStockList().get(0)[0]);

		// no server at all: the network failure is reported too
		phone.back();
		// Nothing listens on port 9 of the loopback address, so the sync's request fails at the
		// network level.
		PreferenceManager.getDefaultSharedPreferences(phone.app()).edit().putString("baseAddress", "http://127.0.0.1:9").commit();
		// A non-empty PI keeps the sync from stopping at the account check, so the request
		// actually reaches the network.
		FundApp.mUser.setPI(FIRST);
		phone.tap("自选基金", false);
		assertTrue(toast(phone, "同步失败，请重新尝试"));
		// The progress bar's absence shows that the screen stopped waiting after the failure.
		assertTrue(phone.screen(), !phone.screen().contains("title_progress_bar"));
		// Exactly one entry remains, so the failed sync left the list as it was seeded.
		assertEquals(1, FundApp.getFundAppInstance().getSelfStockList().size());
	}
}
