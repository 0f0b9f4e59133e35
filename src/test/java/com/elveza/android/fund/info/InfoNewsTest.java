/*
 * Drives the news screens against the local server, with the same waitFor, events and shows
 * helpers as the board tests. open taps an article title until the reader screen is on top. page
 * reads the HTML the reader gave its WebView through Robolectric's shadow, so the article can be
 * checked without rendering. Each test launches the news main screen and works from there.
 */
package com.elveza.android.fund.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.GubaStockQuery;
import com.elveza.android.fund.info.activity.InfoNewContentActivity;
import com.elveza.android.fund.info.activity.InfoNewMainActivity;
import com.elveza.android.fund.weibo.ShareSinaWeiboActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

/** The news: the lists over the binary info protocol, the article reader and sharing an article. */
@RunWith(RobolectricTestRunner.class)
public class InfoNewsTest {
	private Phone phone;
	private final StringBuilder seen = new StringBuilder();

	@Before
	public void setUp() throws Exception {
		// The app keeps its activity list and go-back state in statics, so they are cleared before
		// each test.
		FundApp.GoBack.initialize();
		FundApp.activityList.clear();
		phone = new Phone();
		phone.useLocalServer();
	}

	/**
	 * Up to 40 settles of 150 each; the condition is checked once more after the loop, and the
	 * assertion message carries all events and the screen.
	 */
	private void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
			phone.settle(150);
		}
		assertTrue(events() + phone.screen(), done.getAsBoolean());
	}

	/**
	 * Appends each batch read from the phone, so events noted earlier remain searchable.
	 */
	private String events() {
		seen.append(phone.events());
		return seen.toString();
	}

	private boolean shows(String text) {
		return phone.screen().contains(text);
	}

	/** Taps the article's title in the list until its screen opens (the list may still be loading, or under its progress). */
	private void open(String title) {
		// Once the reader is on top, the first clause ends the wait. Otherwise the test taps only
		// when the title is visible, and the tap counts only if it returns true and the reader
		// opens; a tap lost while the list is still loading is retried on the next poll.
		waitFor(() -> phone.top() instanceof InfoNewContentActivity
				|| shows(title) && phone.tap(title, false) && phone.top() instanceof InfoNewContentActivity);
	}

	/** The HTML the reader put into its web view. */
	private String page() {
		WebView w = (WebView) phone.top().findViewById(R.id.WebView01);
		// Before anything has been loaded, the shadow has no data, and "" lets the content checks
		// fail until it has.
		return shadowOf(w).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void theTabsListTheirChannelsNewestFirst() {
		phone.launch(InfoNewMainActivity.class);
		// rolling news: every channel
		waitFor(() -> shows("多只新基金本周开始发行"));
		String all = phone.screen();
		// An earlier position on the screen means newer, so the list runs newest first.
		assertTrue(all, all.indexOf("多只新基金本周开始发行") < all.indexOf("长期投资需要耐心"));
		assertTrue(all, all.contains("什么是基金定投") && all.contains("2026-12-10 09:30"));

		phone.tap("基金学校", false);
		// Waiting also for the rolling article to go away makes sure the tab replaced the list
		// rather than added to it.
		waitFor(() -> shows("什么是基金定投") && !shows("多只新基金本周开始发行"));
		assertTrue(shows("如何看懂基金净值"));
		assertFalse(shows("长期投资需要耐心"));
	}

	@Test
	public void anArticleOpensWithTheServersTextCleanedAndStepsToTheNext() {
		phone.launch(InfoNewMainActivity.class);
		open("长期投资需要耐心");
		assertEquals(InfoNewContentActivity.class, phone.top().getClass());
		waitFor(() -> page().contains("建议投资者根据自身风险承受能力"));
		String html = page();
		// The reader's header holds the title and a line with the time and the source.
		assertTrue(html, html.contains("长期投资需要耐心") && html.contains("2026年12月10日 08:05  基金观察"));
		// jsoup's relaxed list keeps the bold text and drops the script
		assertTrue(html, html.contains("<b>频繁买卖</b>"));
		// Neither the script tag nor the tracking call it contained may survive the cleaning.
		assertFalse(html, html.contains("script") || html.contains("track("));

		phone.tap("下一篇", false);
		// The next article replaces the page in the same web view.
		waitFor(() -> page().contains("年末资金面变化"));
		assertTrue(page().contains("货币基金收益率小幅回落"));
	}

	@Test
	public void anArticleIsSharedThroughTheShareScreens() {
		phone.launch(InfoNewMainActivity.class);
		open("什么是基金定投");
		waitFor(() -> page().contains("坚持是定投成功的关键"));

		// WeChat answers the share through the app's entry screen, which reports it and closes
		phone.tap("分享", false);
		// The share target answers through the app's entry screen, which reports success and
		// closes, so the reader is on top again.
		phone.tap("朋友圈", false);
		String events = events();
		assertTrue(events, events.contains("screen: com.elveza.android.fund.wxapi.WXEntryActivity")
				&& events.contains("toast: 分享成功"));
		assertEquals(InfoNewContentActivity.class, phone.top().getClass());

		phone.tap("分享", false);
		phone.tap("新浪微博", false);
		assertEquals(ShareSinaWeiboActivity.class, phone.top().getClass());
		// The share text is the article's title, a space and its article address.
		assertEquals("什么是基金定投 http://articles.fundnews.example/news/12005.html",
				((EditText) phone.find("share_content")).getText().toString());
	}

	@Test
	public void theSearchKeyOpensTheSearchScreen() {
		phone.launch(InfoNewMainActivity.class);
		waitFor(() -> shows("什么是基金定投"));
		// The key event is passed straight to the activity's onKeyDown, and a short settle lets
		// the screen it starts come up.
		phone.top().onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		phone.settle(300);
		assertEquals(GubaStockQuery.class, phone.top().getClass());
	}
}
