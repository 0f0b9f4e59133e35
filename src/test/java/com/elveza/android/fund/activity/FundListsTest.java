/*
 * Opens the home's market lists of the Robolectric-run app against the local server by tapping
 * their visible labels. It reads table columns with Screens.column and checks them with
 * Screens.sorted, where true means no number may rise above the one before. Each test starts from
 * the home built in home(), and open serves both the home's grid cells and the type tabs inside a
 * list.
 */
package com.elveza.android.fund.activity;

import static com.elveza.android.fund.activity.Screens.column;
import static com.elveza.android.fund.activity.Screens.sorted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elveza.android.fund.FundApp;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

/** The home's fund lists against the local server: types, sort, paging. */
@RunWith(RobolectricTestRunner.class)
public class FundListsTest {
	/**
	 * JUnit makes a new instance per test, so each test drives its own Phone.
	 */
	private final Phone phone = new Phone();

	@Before
	public void home() throws Exception {
		// The server is chosen before the launch so the home's first requests reach it, and the
		// update question is answered before it so no dialog comes up over the lists and takes
		// their taps.
		phone.useLocalServer();
		MoreTestSupport.updateAnsweredToday(phone);
		phone.launch(FundHomeActivity.class);
		phone.settle(1500);
	}

	private void open(String cell) {
		phone.tap(cell, false);
		phone.settle(1500);
		phone.screen();
	}

	@Test
	public void homeShowsTheServersBannersAndAdList() {
		// the home asks for its ads once a run of the app, as on a fresh start
		FundApp.isFirstRun = true;
		// The home built in home() was made before the flag was set, so only this second launch
		// sees it.
		phone.launch(FundHomeActivity.class);
		phone.settle(1500);
		String home = phone.screen();
		assertTrue(home, home.contains("gallery Gallery (2 rows)") && home.contains("adList ListView (3 rows)"));
		assertTrue(home, home.contains("\"活期宝\"") && home.contains("\"立即充值\""));
	}

	@Test
	public void netWorthListShowsTypesSortedAndPaged() {
		open("基金净值");
		assertEquals(FundNetWorthActivity.class, phone.top().getClass());
		List<String> change = column(phone, "rightpartlist", "col2");
		assertEquals(30, change.size());
		assertTrue(change.toString(), sorted(change, true));
		// the page window: at the bottom the list asks for 60 rows around what it shows, then the next ones
		scrollToEnd();
		assertEquals(60, column(phone, "rightpartlist", "col2").size());
		// After the first scroll the list holds rows 0 to 59, so index 30 is the first row of the
		// page just fetched. After the second scroll the window has moved on by 30, which puts
		// that row at the top.
		String row30 = column(phone, "leftpartlist", "tv_fund_code").get(30);
		scrollToEnd();
		List<String> codes = column(phone, "leftpartlist", "tv_fund_code");
		assertEquals(row30, codes.get(0));
		assertTrue(codes.toString(), codes.size() > 30 && codes.size() < 60);

		phone.tap("headerlayout1", false);
		phone.settle(1200);
		assertTrue(sorted(column(phone, "rightpartlist", "col1"), true));
		// A second tap on the same header reverses its sort to ascending.
		phone.tap("headerlayout1", false);
		phone.settle(1200);
		assertTrue(sorted(column(phone, "rightpartlist", "col1"), false));

		open("货币");
		assertTrue(phone.screen().contains("\"七日年化\""));
		List<String> yields = column(phone, "rightpartlist", "col2");
		assertEquals(6, yields.size());
		assertTrue(yields.toString(), sorted(yields, true));

		open("更多");
		open("固定收益类");
		String fixed = phone.screen();
		assertTrue(fixed, fixed.contains("\"下一开放日\"") && fixed.contains("\"910701\""));
		List<String> nextOpen = column(phone, "rightpartlist", "col6");
		assertEquals(2, nextOpen.size());
		// Next open dates are compared as strings, which orders them only while both share one
		// format.
		assertTrue(nextOpen.toString(), nextOpen.get(0).compareTo(nextOpen.get(1)) < 0);
	}

	@Test
	public void netWorthHeaderTakesTheRowsWidthAndFollowsTheirSidewaysDrag() {
		open("基金净值");
		assertEquals(phone.find("rightpartlist").getWidth(), phone.find("headerright").getWidth());
		phone.swipe("h1", new float[][] { { 0.9f, 0.3f }, { 0.1f, 0.3f } });
		int rows = phone.find("h1").getScrollX();
		assertTrue(rows > 0);
		// h2 must follow h1's horizontal scroll, so one drag moves both.
		assertEquals(rows, phone.find("h2").getScrollX());
	}

	@Test
	public void netWorthListOffTheNetworkFailsAndLoadsBackOn() {
		phone.network(false);
		open("基金净值");
		String off = phone.screen();
		assertTrue(off, off.contains("\"网络连接失败\"") && off.contains("leftpartlist ListView (0 rows)"));
		phone.tap("确定", false);
		phone.network(true);
		// Only the title's refresh, with the network back, reloads the first page of 30 rows.
		phone.tap("rl_title_refresh", false);
		phone.settle(1500);
		assertEquals(30, column(phone, "rightpartlist", "col2").size());
	}

	private void scrollToEnd() {
		phone.screen();
		View scroll = phone.find("scrollview");
		// Puts the bottom of the content at the bottom of the view: content 3000 px high in an 800
		// px view gives y = 2200. Reaching the end is what makes the list ask for its next page.
		scroll.scrollTo(0, ((android.view.ViewGroup) scroll).getChildAt(0).getHeight() - scroll.getHeight());
		phone.settle(1500);
		phone.screen();
	}

	@Test
	public void rankingsShowGainsAndFixedInvestmentByTypeAndPeriod() {
		open("基金排行");
		List<String> week = column(phone, "rightpartlist", "col2");
		assertEquals(30, week.size());
		assertTrue(week.toString(), sorted(week, true));
		phone.tap("headerlayout6", false);
		phone.settle(1200);
		assertTrue(sorted(column(phone, "rightpartlist", "col6"), true));

		open("货币");
		assertTrue(phone.screen().contains("\" 7日年化\""));
		List<String> yields = column(phone, "rightpartlist", "col2");
		assertEquals(6, yields.size());
		assertTrue(yields.toString(), sorted(yields, true));

		open("更多");
		open("理财");
		List<String> wealth = column(phone, "rightpartlist", "col2");
		assertEquals(4, wealth.size());
		assertTrue(wealth.toString(), sorted(wealth, true));

		phone.tap("定投排行", false);
		phone.settle(2000);
		List<String> plan1y = column(phone, "rightpartlist", "col2");
		assertEquals(30, plan1y.size());
		assertTrue(plan1y.toString(), sorted(plan1y, true));
		open("债券");
		phone.tap("headerlayout5", false);
		phone.settle(1200);
		List<String> plan5y = column(phone, "rightpartlist", "col5");
		// The bond list is shorter than a page, so the bounds rule out both an empty list and a
		// full one.
		assertTrue(plan5y.toString(), plan5y.size() > 3 && plan5y.size() < 30 && sorted(plan5y, true));
	}

	@Test
	public void rankingSortedAfterScrollingDownStartsAtItsFirstRow() {
		open("基金排行");
		phone.tap("headerlayout6", false);
		phone.settle(1200);
		// The top row is noted before the list is resorted and scrolled down twice. Sorting by
		// col6 again must then fetch from the first row, not from the moved window.
		String top = column(phone, "leftpartlist", "tv_fund_code").get(0);
		phone.tap("headerlayout2", false);
		phone.settle(1200);
		scrollToEnd();
		scrollToEnd();
		phone.tap("headerlayout6", false);
		phone.settle(1200);
		assertEquals(top, column(phone, "leftpartlist", "tv_fund_code").get(0));
	}

	@Test
	public void ratingsAndEstimatesShowTheirTypesSorted() {
		open("基金评级");
		List<String> ht = column(phone, "rightpartlist", "col1");
		assertEquals(30, ht.size());
		assertTrue(ht.toString(), sorted(ht, true));
		open("货币");
		String money = phone.screen();
		assertTrue(money, money.contains("\"济安金信\"") && !money.contains("\"招商证券\""));
		assertTrue(sorted(column(phone, "rightpartlist", "col1"), true));
		phone.back();
		phone.settle(500);

		open("基金估值");
		List<String> change = column(phone, "rightpartlist", "col2");
		assertEquals(30, change.size());
		assertTrue(change.toString(), sorted(change, true));
		open("债券");
		phone.tap("headerlayout1", false);
		phone.settle(1200);
		List<String> estimate = column(phone, "rightpartlist", "col1");
		assertTrue(estimate.toString(), estimate.size() > 3 && sorted(estimate, true));
	}
}
