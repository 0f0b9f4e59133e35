/*
 * Goes from the splash to the More screen with MoreTestSupport.toMore, then taps each entry and
 * checks where it leads. A result is read from the screen on top, from the intent handed to the
 * system, or from the saved preference. Screens started by a plain performClick are read from the
 * shadow application's started intents rather than from the screen.
 */
package com.elveza.android.fund.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

@RunWith(RobolectricTestRunner.class)
public class MoreListActivityTest {

	@Test
	public void eachItemOfTheMoreListReachesItsResult() throws Exception {
		Phone phone = MoreTestSupport.toMore();
		assertEquals(MoreListActivity.class, phone.top().getClass());

		// recommended apps from the server, in the server's order, the withdrawn one left out
		assertTrue(MoreTestSupport.waitFor(phone, 5000, () -> phone.screen().contains("more_app_list MyListView (2 rows)")));
		String more = phone.screen();
		assertTrue(more, more.indexOf("收益计算器") < more.indexOf("基金笔记"));
		assertFalse(more, more.contains("旧版工具"));
		// Read once and set aside, so the read after the download prompt holds only what that tap
		// caused.
		phone.events();
		phone.tap("收益计算器", false);
		// The app is not installed, so the tap asks before downloading.
		assertTrue(phone.screen().contains("您还未下载该软件，是否确定立即进行下载？"));
		phone.tap("确定", false);
		String asked = phone.events();
		// The confirmation hands the system a VIEW intent pointing at the download host.
		assertTrue(asked, asked.contains("act=android.intent.action.VIEW") && asked.contains("apps.example"));

		// hot line: the dial screen with the number
		phone.find("hot_line").performClick();
		// performClick goes around Phone, so the dial intent is taken from the shadow
		// application's queue of started activities.
		Intent dial = shadowOf(phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4001818188", dial.getDataString());

		phone.tap("feed_back", false);
		assertEquals(FeedBack.class, phone.top().getClass());
		phone.back();
		assertEquals(MoreListActivity.class, phone.top().getClass());

		phone.tap("more_weibo_account", false);
		assertEquals(WeiboManageActivity.class, phone.top().getClass());
		// finish closes the screen directly, without relying on what its back key does.
		phone.top().finish();
		phone.settle(300);

		phone.tap("more_login", false);
		assertEquals(com.elveza.android.fundsync.activity.LoginActivity.class, phone.top().getClass());
		phone.top().finish();
		phone.settle(300);

		// about and help, and back from about returns to their list
		phone.tap("more_help", false);
		// more_help opens the help list, which holds more_about.
		assertEquals(HelpListActivity.class, phone.top().getClass());
		phone.tap("more_about", false);
		assertEquals(AboutActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("version TextView \"V1.0\""));
		phone.back();
		assertEquals(HelpListActivity.class, phone.top().getClass());
		phone.tap("more_introduce", false);
		assertEquals(HelpActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("使用指南"));
	}

	@Test
	public void longPressOnTheAppsTitleSwitchesServerAndNamesTheNewOne() throws Exception {
		Phone phone = MoreTestSupport.toMore();
		// true gives a long press, which is what opens the server picker.
		phone.tap("more_text", true);
		assertEquals(IPSelectActivity.class, phone.top().getClass());
		phone.tap("公测环境", false);
		String s = phone.screen();
		assertTrue(s, s.contains("切换为：公测环境"));
		assertTrue(s, s.contains("当前地址： http://tradeapi.fundhost.example:8100"));
		// The choice is also kept as the beta preference.
		assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(phone.app()).getBoolean("beta", false));
		// the switch clears the stored address; this run's connections still go to the local server
		assertEquals(Phone.server().baseAddress() + "/Old/interface/do.aspx",
				com.elveza.android.fund.util.ServerIPManager.toBaseAddress("http://tradeapi.fundhost.example:8100/Old/interface/do.aspx"));
	}

	@Test
	public void theOtherAppScreenShowsItsPageAndHandsLinksToTheBrowser() throws Exception {
		Phone phone = MoreTestSupport.toMore();
		// Back from More returns to the home, whose grid holds this cell.
		phone.back();
		phone.tap("东方财富通", false);
		assertEquals(EastMoneyPassActivity.class, phone.top().getClass());
		android.webkit.WebView web = (android.webkit.WebView) phone.find("webview");
		assertEquals(Phone.server().baseAddress() + "/20140219_mob.htm", shadowOf(web).getLastLoadedUrl());
		// Any link in the page is handed to the system as a VIEW intent, and the screen closes
		// itself.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://promo.example/berlin.apk");
		Intent view = shadowOf(phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://promo.example/berlin.apk", view.getDataString());
		assertTrue(phone.top().isFinishing());
	}
}
