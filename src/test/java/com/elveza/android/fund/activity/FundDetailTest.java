/*
 * Opens funds from the home's NAV list on a simulated phone against the local server and checks
 * each detail tab. These are the trend with its month of NAV rows, the intraday estimate, and the
 * ranking and archive web pages with their addresses. They also include the notices list, sized
 * from the server's data file, and the full history list. A money fund shows yield columns
 * instead. One test feeds the price bar two messages directly, to check that fee tips appear when
 * an answer with fees follows one without.
 */
package com.elveza.android.fund.activity;

import static com.elveza.android.fund.activity.Screens.cell;
import static com.elveza.android.fund.activity.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.elveza.android.fund.ui.pricebar.PriceBar;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

/** A fund's detail pages, opened from the NAV list, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class FundDetailTest {
	private final Phone phone = new Phone();

	@Before
	public void home() throws Exception {
		phone.useLocalServer();
		MoreTestSupport.updateAnsweredToday(phone);
		phone.launch(FundHomeActivity.class);
		phone.settle(1500);
		phone.tap("基金净值", false);
		phone.settle(1500);
	}

	/**
	 * Taps a visible text, lets the phone run for ms milliseconds and returns a dump of the screen
	 * for assertions.
	 */
	private String open(String text, long ms) {
		phone.tap(text, false);
		phone.settle(ms);
		return phone.screen();
	}

	@Test
	public void openFundShowsTrendEstimateRankAndNotices() throws Exception {
		open("股票", 1500);
		String trend = open("远航价值股票", 3000);
		assertEquals(FundDetailActivityGroup.class, phone.top().getClass());
		assertTrue(trend, trend.contains("\"远航价值股票 900002\"") && trend.contains("\"开放申购 \""));
		// the list under the chart: the last month's NAV, newest first
		int rows = rows(phone, "listView");
		Calendar monthAgo = Calendar.getInstance();
		monthAgo.add(Calendar.MONTH, -1);
		// The date a month ago, as yy-MM-dd. Two-digit years in this fixed-width form sort as
		// strings in date order, so compareTo serves as a date check.
		String from = new SimpleDateFormat("yy-MM-dd", Locale.ROOT).format(monthAgo.getTime());
		String last = cell(phone, "listView", rows - 1, "text0");
		// There are at least 19 rows, and the oldest row, last in the list, is no older than a
		// month.
		assertTrue(rows + " " + last, rows >= 19 && last.compareTo(from) >= 0);
		// Newest first: the first row's date sorts after the second's.
		assertTrue(cell(phone, "listView", 0, "text0").compareTo(cell(phone, "listView", 1, "text0")) > 0);

		String estimate = open("净值估算", 2500);
		assertTrue(estimate, estimate.contains("\"盘中估值:\"") && estimate.contains(" 15:00\""));
		String rank = open("排名涨幅", 2500);
		// The ranking title must be followed by digits|digits and a two-part (dd-dd) stamp.
		assertTrue(rank, rank.matches("(?s).*近三月同类排名走势图\\d+\\|\\d+\\(\\d\\d-\\d\\d\\).*"));
		assertEquals(Phone.server().baseAddress() + "/fundapp2/symx.aspx?fc=900002", page(FundRankingTrendActivity.class));
		open("基金档案", 800);
		assertEquals(Phone.server().baseAddress() + "/fundapp2/jjzl.aspx?fc=900002", page(FundArchivesActivity.class));
		String notices = open("基金公告", 2500);
		// The expected row count comes from the fund's lines in notices.tsv, so the test follows
		// the data file.
		assertTrue(notices, notices.contains("activity_fundarchive_normal_noticeinfolist ListView (" + noticesOf("900002") + " rows)")
				&& notices.contains("\"远航价值股票"));

		open("净值走势", 1000);
		String history = open("查看更多", 2500);
		assertEquals(TrendListActivity.class, phone.top().getClass());
		assertTrue(history, history.contains("\"日增长率\"") && rows(phone, "listView") > 240);
	}

	@Test
	public void feeTipsComeBackWhenAnAnswerWithoutFeesIsFollowedByOneWithFees() {
		open("股票", 1500);
		open("远航价值股票", 3000);
		PriceBar bar = (PriceBar) phone.find("pricebar");
		// Six fields of one answer. The two messages differ only in their fee arrays.
		String[] data = { "1.2345(03-15)", "开放申购", "1.23", "开放赎回", "1.5000", "1" };
		// The first answer has six null fee entries, standing for an answer without fees. The
		// second brings real fees, and the tips must show again.
		bar.setHandler.sendMessage(priceMessage(data, new String[6]));
		bar.setHandler.sendMessage(priceMessage(data, new String[] { "1.50%", "0.15%", "0.15%", "开放申购", "开放赎回", "" }));
		phone.settle(200);
		String trend = phone.screen();
		assertTrue(trend, trend.contains("\"开放申购 \"") && trend.contains("\"费率：\"") && trend.contains("\"0.15%\""));
	}

	/** What the trend page hands its price bar for one answer of the server. */
	private static Message priceMessage(String[] data, String[] charge) {
		Bundle bundle = new Bundle();
		bundle.putStringArray("dataarray", data);
		bundle.putStringArray("chargearray", charge);
		bundle.putString("dwjz", "1.2345");
		bundle.putString("gsz", "1.2400");
		Message msg = new Message();
		msg.setData(bundle);
		return msg;
	}

	/** The address the page of the fund's ranking or archive screen was loaded from. */
	private String page(Class<?> screen) {
		// The ranking and archive pages are child activities of the detail group. Their WebView is
		// therefore found through the group's LocalActivityManager, keyed by the child's class
		// name.
		return shadowOf((WebView) ((android.app.ActivityGroup) phone.top()).getLocalActivityManager().getActivity(screen.getName())
				.findViewById(com.elveza.android.fund.R.id.activity_fundarchive_webview)).getLastLoadedUrl();
	}

	/** How many notices the server's table holds for the fund. */
	private static long noticesOf(String code) throws Exception {
		// Matching the code followed by a tab keeps 900002 from also counting lines of a longer
		// code such as 9000021.
		return Files.readAllLines(Paths.get("stubs/server/data/notices.tsv")).stream().filter(l -> l.startsWith(code + "\t")).count();
	}

	@Test
	public void moneyFundShowsYieldTrendAndHistory() {
		open("货币", 1500);
		String trend = open("远航货币A", 3000);
		assertTrue(trend, trend.contains("\"7日年化收益\"") && trend.contains("\"万份收益:\""));
		// The first row's third column is a yield written as one digit, a point, three digits and
		// a percent sign.
		assertTrue(rows(phone, "listView") >= 19 && cell(phone, "listView", 0, "text2").matches("\\d\\.\\d{3}%"));
		String history = open("查看更多", 2500);
		assertTrue(history, history.contains("\"7日年化收益率\"") && rows(phone, "listView") > 240);
	}
}
