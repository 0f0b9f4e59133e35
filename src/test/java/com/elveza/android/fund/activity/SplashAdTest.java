/*
 * Runs three starts in a row on separate Phones. The first lets the app fetch a splash ad and
 * store it in preferences, the second shows it for its set time before the home, and the third
 * taps it. The later starts rely on the preference the first one wrote.
 */
package com.elveza.android.fund.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.elveza.android.fundsync.activity.DisclaimerActivity;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

	@Test
	public void anAdFetchedOnOneStartShowsOnTheNextAndATapOpensItsPage() throws Exception {
		// first start: no ad yet, the service fetches one and its picture
		Phone first = new Phone();
		first.useLocalServer();
		first.launch(SplashActivity.class);
		// Waits for the stored ad, which the fetch writes as JSON under ADVERTISE_SPLASH.
		assertTrue(MoreTestSupport.waitFor(first, 5000, () -> !PreferenceManager.getDefaultSharedPreferences(first.app())
				.getString(SplashActivity.ADVERTISE_SPLASH, "").isEmpty()));
		JSONObject ad = new JSONObject(PreferenceManager.getDefaultSharedPreferences(first.app())
				.getString(SplashActivity.ADVERTISE_SPLASH, ""));
		assertEquals(3, ad.getInt("showtime"));
		assertTrue(ad.getString("img"), ad.getString("img").contains("/screen/spring_"));
		MoreTestSupport.passGuide(first);
		MoreTestSupport.waitFor(first, 8000, () -> first.top() instanceof FundHomeActivity);
		assertEquals(FundHomeActivity.class, first.top().getClass());
		// Back closes the home, ending this start.
		first.back();

		// next start: the ad stays for its 3 seconds, then home
		Phone next = new Phone();
		// No server is chosen here; the stored ad is all the splash needs to show it.
		next.launch(SplashActivity.class);
		assertTrue(MoreTestSupport.waitFor(next, 3000, () -> next.find("ad_view") != null));
		View adView = next.find("ad_view");
		assertEquals(SplashActivity.class, next.top().getClass());
		// The ad's picture has been set as the view's background.
		assertTrue(adView != null && adView.getBackground() != null);
		// The two waits, 3 s for the ad and 4 s for the home, bracket its 3 second show time.
		assertTrue(MoreTestSupport.waitFor(next, 4000, () -> next.top() instanceof FundHomeActivity));
		next.back();

		// and a tap on it opens its page
		Phone third = new Phone();
		third.launch(SplashActivity.class);
		assertTrue(MoreTestSupport.waitFor(third, 3000, () -> third.find("ad_view") != null));
		third.find("ad_view").performClick();
		third.settle(300);
		assertEquals(DisclaimerActivity.class, third.top().getClass());
		Intent shown = third.top().getIntent();
		// The page opens in DisclaimerActivity, with from marking the splash as where it came
		// from.
		assertEquals(Phone.server().baseAddress() + "/huodong/index.html", shown.getStringExtra("url"));
		assertEquals("splash", shown.getStringExtra("from"));
		// from the splash, leaving the page goes on to the home (its update question answered for the
		// day: a check would outlive the test)
		MoreTestSupport.updateAnsweredToday(third);
		third.tap("leftButton", false);
		assertEquals(FundHomeActivity.class, third.top().getClass());
	}
}
