package com.elveza.android.fund.guba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundDetailActivityGroup;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.guba.activity.GubaArticleActivity;
import com.elveza.android.fund.guba.activity.GubaMainActivity;
import com.elveza.android.fund.guba.activity.GubaReplyActivity;
import com.elveza.android.fund.guba.activity.PubArticleActivity;
import com.elveza.android.fund.guba.util.GubaSimpleAdapter;
import com.elveza.android.fund.ui.pullableList.PullableList;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

/**
 * The fund board through its screens against the local server: the home's hot list and a thread, a
 * bar's post list in the fund detail, votes, a reply and a new topic. The server keeps what is posted
 * for the whole run, so each test posts under its own words.
 */
@RunWith(RobolectricTestRunner.class)
public class GubaBoardTest {
	private Phone phone;
	private final StringBuilder seen = new StringBuilder();

	@Before
	public void setUp() throws Exception {
		FundApp.GoBack.initialize();
		FundApp.activityList.clear();
		// the app's statics outlive a test: no one is logged in to trade on this phone
		com.elveza.android.fund.activity.fundtrade.LoginActivity.bHasLogined = false;
		phone = new Phone();
		phone.useLocalServer();
	}

	private void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
			phone.settle(150);
		}
		assertTrue(events() + phone.screen(), done.getAsBoolean());
	}

	/** What the phone noted so far (toasts, screens), kept across reads. */
	private String events() {
		seen.append(phone.events());
		return seen.toString();
	}

	private boolean shows(String text) {
		return phone.screen().contains(text);
	}

	/** The rows of the open thread, as the app built them (the screen shows only the first few). */
	private String thread() {
		ListView list = (ListView) phone.top().findViewById(android.R.id.list);
		StringBuilder sb = new StringBuilder();
		if (list.getAdapter() instanceof GubaSimpleAdapter) {
			for (Map<String, Object> row : ((GubaSimpleAdapter) list.getAdapter()).getDataList()) {
				sb.append(row).append('\n');
			}
		}
		return sb.toString();
	}

	@Test
	public void homeListsHotPostsAndAPostOpensItsThreadWithTheReplies() {
		phone.launch(GubaMainActivity.class);
		waitFor(() -> shows("晨曦成长混合净值创新高，还能上车吗"));
		String home = phone.screen();
		// the most answered first, with its bar, counts and last update from the server
		assertTrue(home, home.indexOf("晨曦成长混合净值创新高") < home.indexOf("债基也会亏钱？"));
		assertTrue(home, home.contains("贴主: 老基民"));

		phone.tap("晨曦成长混合净值创新高，还能上车吗", false);
		assertEquals(GubaArticleActivity.class, phone.top().getClass());
		waitFor(() -> thread().contains("别追高，分批买入更稳。"));
		String t = thread();
		assertTrue(t, t.contains("今天净值又涨了1.2%"));
		assertTrue(t, t.contains("floor=3") && t.contains("author=作者：理性投资"));
		assertTrue(t, t.contains("pubTime=发表时间：2026-12-10 10:02:45"));

		// the visited bar is now among the recently viewed
		phone.back();
		phone.settle(300);
		phone.tap("最近浏览", false);
		assertTrue(phone.screen(), shows("晨曦成长混合吧 (900001)"));
	}

	@Test
	public void aBarsPostListOpensOnTheFundDetailsLastPage() {
		phone.launch(GubaMainActivity.class);
		waitFor(() -> shows("和泰稳健债券吧"));
		phone.tap("和泰稳健债券吧", false);
		assertEquals(FundDetailActivityGroup.class, phone.top().getClass());
		waitFor(() -> shows("债基也会亏钱？"));
		assertTrue(phone.screen(), shows("和泰稳健债券 900003"));

		// the first bar's list: pinned first, and a page of 20
		phone.top().startActivity(new Intent(phone.top(), FundDetailActivityGroup.class)
				.putExtra("fund", new Fund("晨曦成长混合", "900001")).putExtra("whichScreen", 4));
		waitFor(() -> shows("晨曦成长混合 900001") && shows("[置顶]晨曦成长混合吧吧规"));
		assertTrue(phone.screen(), shows("list PullableList (22 rows)"));
		assertFalse(shows("年底会有行情吗"));
		// more: the last post; past the end, nothing more and no "no such bar"
		PullableList list = (PullableList) phone.find("list");
		list.getFooterView().performClick(); // its footer, below the screen
		waitFor(() -> shows("list PullableList (23 rows)"));
		list.getFooterView().performClick();
		phone.settle(1500);
		assertFalse(events(), shows("您要访问的基金吧不存在！"));
		assertTrue(shows("list PullableList (23 rows)"));
		phone.tap("基金经理换人了？", false);
		assertEquals(GubaArticleActivity.class, phone.top().getClass());
		waitFor(() -> thread().contains("原基金经理还在，只是增聘。"));
	}

	@Test
	public void aCurrencyFundsBarOpensOnItsDiscussionNotItsArchives() {
		phone.launch(GubaMainActivity.class);
		waitFor(() -> shows("晨曦现金宝货币吧"));
		phone.tap("晨曦现金宝货币吧", false);
		assertEquals(FundDetailActivityGroup.class, phone.top().getClass());
		waitFor(() -> shows("晨曦现金宝货币 900101") && shows("list PullableList (3 rows)"));
	}

	@Test
	public void aRefreshWithNoNewPostsKeepsTheNextPage() {
		phone.launch(GubaMainActivity.class);
		phone.top().startActivity(new Intent(phone.top(), FundDetailActivityGroup.class)
				.putExtra("fund", new Fund("晨曦成长混合", "900001")).putExtra("whichScreen", 4));
		waitFor(() -> shows("list PullableList (22 rows)"));
		phone.swipe("list", new float[][] { { 0.5f, 0.1f }, { 0.5f, 0.9f } });
		phone.settle(1500);
		((PullableList) phone.find("list")).getFooterView().performClick();
		waitFor(() -> shows("list PullableList (23 rows)"));
	}

	@Test
	public void votesArePostedAndAFailedVoteSaysSo() {
		phone.launch(GubaMainActivity.class);
		waitFor(() -> shows("远航价值股票的选股思路"));
		phone.tap("远航价值股票的选股思路", false);
		waitFor(() -> thread().contains("不好说"));
		phone.tap("我反对", false);
		waitFor(() -> events().contains("toast: 发布成功"));
		phone.back();
		phone.settle(300);
		phone.tap("远航价值股票的选股思路", false);
		waitFor(() -> thread().contains("info=反对"));

		// a thread opened under another bar's code: the server refuses the vote
		phone.top().startActivity(new Intent(phone.top(), GubaArticleActivity.class).putExtra("id", "1101")
				.putExtra("stockId", "900003").putExtra("stockName", "和泰稳健债券").putExtra("code", "900003")
				.putExtra("reply", "2").putExtra("click", "1").putExtra("title", "远航价值股票的选股思路"));
		waitFor(() -> shows("和泰稳健债券 900003") && thread().contains("选股思路"));
		int rows = thread().split("\n").length;
		phone.tap("我支持", false);
		waitFor(() -> events().contains("toast: 发布失败，请重试"));
		assertEquals(rows, thread().split("\n").length);
	}

	@Test
	public void aReplyAppearsInTheThread() {
		phone.launch(GubaMainActivity.class);
		waitFor(() -> shows("晨曦现金宝七日年化多少了"));
		phone.tap("晨曦现金宝七日年化多少了", false);
		waitFor(() -> thread().contains("info=反对"));
		phone.tap("回复主题", false);
		assertEquals(GubaReplyActivity.class, phone.top().getClass());
		phone.type("newarticlecontent", "货币基金收益在下降，但仍比活期高");
		phone.tap("query", false);
		waitFor(() -> events().contains("toast: 发布成功！请等待列表刷新"));
		assertEquals(GubaArticleActivity.class, phone.top().getClass());
		waitFor(() -> thread().contains("info=货币基金收益在下降，但仍比活期高"));
		assertTrue(thread(), thread().contains("author=作者：手机用户"));

		// on the home, a pull-down reloads the hot list, and the thread's row counts the reply
		phone.back();
		phone.swipe("pullList", new float[][] { { 0.5f, 0.1f }, { 0.5f, 0.9f } });
		waitFor(() -> ((TextView) ((View) phone.find("晨曦现金宝七日年化多少了").getParent())
				.findViewById(R.id.gubaHome_item_bottom_left)).getText().toString().startsWith("回复: 2 "));
	}

	@Test
	public void aRefusedTopicKeepsWhatWasTyped() {
		phone.launch(GubaMainActivity.class);
		// a bar the server does not have refuses the post
		phone.top().startActivity(new Intent(phone.top(), PubArticleActivity.class).putExtra("stockId", "999999")
				.putExtra("stockName", "无此基金").putExtra("from", "list"));
		phone.settle(300);
		phone.type("newarticletitle", "定投什么时候停");
		phone.type("newarticlecontent", "涨了很多要不要停止定投");
		phone.tap("发布", false);
		waitFor(() -> events().contains("toast: 发布失败，请重试"));
		assertEquals(PubArticleActivity.class, phone.top().getClass());
		assertEquals("定投什么时候停", ((TextView) phone.find("newarticletitle")).getText().toString());
		assertEquals("涨了很多要不要停止定投", ((TextView) phone.find("newarticlecontent")).getText().toString());
	}

	@Test
	public void aRefusedReplyKeepsWhatWasTyped() {
		phone.launch(GubaMainActivity.class);
		// the server has no such post and refuses the reply
		phone.top().startActivity(new Intent(phone.top(), GubaReplyActivity.class).putExtra("stockId", "900101")
				.putExtra("id", "999999"));
		phone.settle(300);
		phone.type("newarticlecontent", "七日年化还会回升吗");
		phone.tap("query", false);
		waitFor(() -> events().contains("toast: 发布失败，请重试"));
		assertEquals(GubaReplyActivity.class, phone.top().getClass());
		assertEquals("七日年化还会回升吗", ((TextView) phone.find("newarticlecontent")).getText().toString());
	}

	@Test
	public void aNewTopicAppearsInTheBarsList() {
		phone.launch(GubaMainActivity.class);
		waitFor(() -> shows("和泰稳健债券吧"));
		phone.tap("和泰稳健债券吧", false);
		waitFor(() -> shows("债基也会亏钱？"));
		phone.tap("发帖", false);
		assertEquals(PubArticleActivity.class, phone.top().getClass());
		assertTrue(shows("您目前是匿名发表"));
		phone.type("newarticletitle", "债基什么时候买合适");
		phone.type("newarticlecontent", "利率高的时候买债基更划算吗");
		phone.tap("发布", false);
		waitFor(() -> events().contains("toast: 发布成功，请等待列表刷新"));
		assertEquals(FundDetailActivityGroup.class, phone.top().getClass());
		waitFor(() -> shows("债基什么时候买合适"));
		phone.tap("债基什么时候买合适", false);
		waitFor(() -> thread().contains("利率高的时候买债基更划算吗"));
	}
}
