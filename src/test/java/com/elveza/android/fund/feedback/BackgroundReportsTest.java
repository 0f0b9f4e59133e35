/*
 * Checks work the app does in the background on start-up and on system broadcasts. A fresh start
 * through the splash and guide must connect the data service, which uploads the usage log file and
 * sends an env report to the local server's "reports" table. The home screen and a connectivity
 * broadcast must fetch the server list into preferences. A boot broadcast must start
 * UninstallDetectService. The tests read server-side tables directly through
 * Phone.server().data().
 */
package com.elveza.android.fund.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.FundHomeActivity;
import com.elveza.android.fund.activity.MoreTestSupport;
import com.elveza.android.fund.activity.SplashActivity;
import com.elveza.android.fund.stockquery.ChooseServer;
import com.elveza.android.speedtest.NetworkSpeedMeasurement;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

@RunWith(RobolectricTestRunner.class)
public class BackgroundReportsTest {

	/**
	 * Returns the d field of the first report of the given kind at index from or later, so reports
	 * from earlier tests are ignored; returns null if there is none. The scan holds the data
	 * object's lock because the server may be adding rows at the same time.
	 */
	private static String report(String kind, int from) {
		List<Map<String, String>> reports = Phone.server().data().table("reports");
		synchronized (Phone.server().data()) {
			for (Map<String, String> r : reports.subList(from, reports.size())) {
				if (kind.equals(r.get("kind"))) {
					return r.get("d");
				}
			}
		}
		return null;
	}

	private static void write(File f, String text) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes("UTF-8"));
		}
	}

	@Test
	public void theHomeConnectsTheDataServiceWhichSendsUsageLogsThenThePhoneReport() throws Exception {
		Phone phone = new Phone();
		phone.useLocalServer();
		FundApp.dmsc = null; // a fresh start of the app
		// Records the table size before launch so that only this test's reports count.
		int from = Phone.server().data().table("reports").size();
		// A usage log line in the app's file. The service must upload it as the action report and
		// then delete the file.
		write(phone.app().getFileStreamPath("myfile_z"), "{\"session\":{\"duration\":\"42\"}}\n");
		phone.launch(SplashActivity.class);
		MoreTestSupport.passGuide(phone);
		assertTrue(MoreTestSupport.waitFor(phone, 8000,
				() -> report("env", from) != null && report("action", from) != null));
		assertTrue(phone.top() instanceof FundHomeActivity);
		assertTrue(FundApp.dmsc.service() != null);
		// The env report has six bar-separated fields; the limit of -1 keeps trailing empty
		// fields, so they are counted too.
		assertEquals(report("env", from), 6, report("env", from).split("\\|", -1).length);
		assertEquals("{\"session\":{\"duration\":\"42\"}}", report("action", from).trim());
		assertFalse(phone.app().getFileStreamPath("myfile_z").exists());
	}

	@Test
	public void theServerListIsFetchedAtHomeAndOnANetworkChange() throws Exception {
		Phone phone = new Phone();
		phone.useLocalServer();
		FundApp.dmsc = null; // a fresh start of the app, which has not read the server list yet
		// hasRead is reset so the shared NetworkSpeedMeasurement reads the server list again.
		org.robolectric.util.ReflectionHelpers.setField(NetworkSpeedMeasurement.getInstance(), "hasRead", false);
		// The local server's host and port, which the fetched list must name.
		String self = Phone.server().baseAddress().replace("http://", "");
		phone.launch(SplashActivity.class);
		MoreTestSupport.passGuide(phone);
		assertTrue(MoreTestSupport.waitFor(phone, 10000,
				() -> self.equals(phone.app().getSharedPreferences("server_list", 0).getString("dx_f_lvs1", null))));
		// The first group of ChooseServer hosts must come to include the local server.
		assertTrue(MoreTestSupport.waitFor(phone, 5000, () -> Arrays.asList(ChooseServer.SERVER_HOSTS[0]).contains(self)));
		// no paid wt list from the server: its own default stays
		assertArrayEquals(new String[] { "203.0.113.36:2860" }, FundApp.OTHER_SVR_WT_URLS_P);

		// A connectivity change triggers another fetch, saved as serverList in a second
		// preferences file with a jjlvs1 entry.
		phone.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(MoreTestSupport.waitFor(phone, 15000, () -> phone.app().getSharedPreferences("eastmoney", 0)
				.getString("serverList", "").contains("jjlvs1=" + self)));
	}

	@Test
	public void bootStartsTheUninstallWatcher() {
		Phone phone = new Phone();
		phone.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper runs the boot receiver; the shadow records the service it starts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(phone.app()).getNextStartedService();
		assertEquals(UninstallDetectService.class.getName(), started.getComponent().getClassName());
	}
}
