package com.elveza.android.fund.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.bean.user.User;
import com.elveza.android.fund.ui.keyboard.StockQueryKeyBoardView;
import com.elveza.android.fund.ui.list.DragListView;
import com.elveza.android.fund.util.TextFileOperation;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

/**
 * The watch-list jobs from the home, against the local server: search and add/remove, the detail
 * star, managing the list, the passport sync, the rows' values; each checks that the list survives
 * leaving and reopening the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchListTest {

	private Phone phone;
	private String server;

	@Before
	public void setUp() throws Exception {
		FundApp.mPassFlag = false;
		FundApp.mUser = new User();
		// no trade login left in flight by an earlier test: the login screen would start it with no password
		org.robolectric.util.ReflectionHelpers.setStaticField(com.elveza.android.fund.activity.fundtrade.LoginActivity.class,
				"bLogining", false);
		FundApp.GoBack.initialize();
		FundApp.activityList.clear();
		phone = new Phone();
		server = phone.useLocalServer();
		MoreTestSupport.updateAnsweredToday(phone);
		phone.launch(FundHomeActivity.class);
	}

	@After
	public void tearDown() {
		FundApp.mPassFlag = false;
	}

	// ---- helpers ----

	private void openWatchList() {
		phone.tap("自选基金", false);
		assertEquals(FundSelfSelectedActivity.class, phone.top().getClass());
	}

	/** Back (past the keyboard or a message on the way) until the screen is the given one. */
	private void backTo(Class<?> screen) {
		for (int i = 0; i < 6 && phone.top().getClass() != screen; i++) {
			if (phone.find("message") != null && phone.find("button1") != null) {
				phone.tap("button1", false);
			} else {
				phone.back();
			}
		}
		assertEquals(phone.screen(), screen, phone.top().getClass());
	}

	/** The codes of the app's watch list, in order. */
	private static List<String> codes() {
		List<String> l = new ArrayList<String>();
		for (String[] f : FundApp.getFundAppInstance().getSelfStockList()) {
			l.add(f[0]);
		}
		return l;
	}

	/** The codes stored in the app's file, in order. */
	private static List<String> stored(String file) {
		List<String> l = new ArrayList<String>();
		String text = TextFileOperation.readFile(file);
		if (text != null) {
			for (String one : text.split(";")) {
				l.add(one.split(",")[0]);
			}
		}
		return l;
	}

	/** Presses the keys of the search keyboard with the given labels, as a finger would. */
	private void press(String... labels) {
		StockQueryKeyBoardView kb = (StockQueryKeyBoardView) phone.find("keyboard");
		for (String label : labels) {
			Keyboard.Key key = null;
			for (Keyboard.Key k : kb.getKeyboard().getKeys()) {
				if (k.label != null && label.contentEquals(k.label)) {
					key = k;
				}
			}
			assertNotNull("no key " + label, key);
			long t = SystemClock.uptimeMillis();
			float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
			kb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			kb.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			phone.settle(100);
		}
		phone.settle(600);
	}

	/** The shown search result rows: "name code" each. */
	private List<String> results() {
		ListView list = (ListView) phone.find("list");
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.stockinfo)).getText().toString().replace('\n', ' '));
		}
		return rows;
	}

	/** Drags the manager's row by its handle to the top of the list, as a finger would. */
	private void dragToTop(int row) {
		DragListView list = (DragListView) phone.find("drag_list");
		View item = list.getChildAt(row);
		View handle = item.findViewById(R.id.drag_list_item_image);
		float x = handle.getLeft() + ((View) handle.getParent()).getLeft() + handle.getWidth() / 2f;
		float y = item.getTop() + item.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (float yy = y; yy > 1; yy -= item.getHeight() / 4f) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, x, yy, 0));
			phone.screen();
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 1, 0));
		phone.settle(300);
	}

	/** Clicks a view inside the shown row that contains the text. */
	private void tapInRow(String rowText, int id) {
		View row = phone.find(rowText);
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		row.findViewById(id).performClick();
		phone.settle(600);
	}

	/** Taps a row that opens the fund detail. */
	private void tapToDetail(String text) {
		phone.tap(text, false);
		assertEquals(FundDetailActivityGroup.class, phone.top().getClass());
	}

	private static String post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		if (c.getResponseCode() != 200) {
			return null;
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The server's list for the account, as the app's sync query for one type reads it. */
	private String serverList(String ukey, String type) throws Exception {
		return new org.json.JSONObject(post(server + "/fundmobileapp/mobile.aspx",
				"&op=getstocklist&ukey=" + ukey + "&type=" + type)).getString("list");
	}

	/** Signs a passport account in the way fundsync.LoginActivity records it. */
	private static void signIn(String pi) {
		FundApp.mPassFlag = true;
		FundApp.mUser.setmEastUserName("watcher");
		FundApp.mUser.setPI(pi);
	}

	// ---- jobs ----

	@Test
	public void searchFindsByCodeInitialsAndNameAndAddsOrRemovesFromTheResults() {
		openWatchList();
		phone.tap("imageview_hint", false);
		assertEquals(GubaStockQuery.class, phone.top().getClass());

		press("9", "0", "0", "1");
		assertEquals(List.of("晨曦现金宝货币 900101", "远航货币A 900102", "和泰添利货币 900103"), results());

		press("删除", "删除", "删除", "删除", "ABC", "C", "X", "C");
		assertEquals("CXC", ((TextView) phone.find("searchbox")).getText().toString());
		assertEquals(List.of("晨曦成长混合 900001"), results());

		phone.type("searchbox", "长丰"); // a fund of the market lists only
		phone.settle(600);
		assertTrue(results().toString(), results().contains("长丰均衡成长混合 910104"));

		phone.type("searchbox", "远航");
		phone.settle(600);
		assertTrue(results().toString(), results().toString().contains("900202"));

		tapInRow("900202", R.id.addstock);
		tapInRow("900002", R.id.addstock);
		assertEquals(List.of("900002", "900202"), codes());
		assertTrue(phone.screen().contains("已添加"));
		tapInRow("900002", R.id.addstock);
		assertEquals(List.of("900202"), codes());
		assertEquals(List.of("900202"), stored("blog.txt"));

		backTo(FundSelfSelectedActivity.class);
		phone.tap("理财", false);
		assertFalse(phone.screen(), phone.screen().contains("imageview_hint"));

		// leave and come back: the list is read from the app's file again
		backTo(FundHomeActivity.class);
		// the closed screen leaves no receiver behind to send its request on a refresh broadcast
		assertTrue(shadowOf(phone.app()).getReceiversForIntent(new Intent("RECEIVE_REFRESH")).isEmpty());
		FundApp.getFundAppInstance().getSelfStockList().clear();
		openWatchList();
		assertEquals(List.of("900202"), codes());
	}

	@Test
	public void searchResultOpensTheDetailWhoseTitleStarAddsAndRemoves() {
		// the title search of the list and detail screens opens the search with clickable rows
		phone.top().startActivity(new android.content.Intent(phone.top(), GubaStockQuery.class));
		phone.settle(300);
		press("9", "0", "0", "3", "0", "1");
		tapToDetail("晨曦封闭债券");

		phone.events();
		phone.tap("second_to_right", false);
		assertEquals(List.of("900301"), codes());
		assertTrue(phone.events().contains("toast: 已加入自选"));
		assertEquals(List.of("900301"), stored("blog.txt"));

		phone.tap("second_to_right", false);
		assertEquals(List.of(), codes());
		assertTrue(phone.events().contains("toast: 已取消自选"));
		phone.tap("second_to_right", false);

		FundApp.getFundAppInstance().getSelfStockList().clear();
		backTo(FundHomeActivity.class);
		openWatchList();
		phone.tap("封闭", false);
		assertEquals(List.of("900301"), codes());
		assertFalse(phone.screen().contains("imageview_hint"));
	}

	@Test
	public void managerReordersByDragAndDeletesAfterConfirmation() throws Exception {
		TextFileOperation.save("blog.txt", "900001,o晨曦成长混合;900002,o远航价值股票;900003,o和泰稳健债券;900101,c晨曦现金宝货币;");
		openWatchList();
		phone.tap("管理", false);
		assertEquals(FundSelfSelectFundManagerActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("drag_list DragListView (3 rows)"));

		dragToTop(2);
		assertEquals(List.of("900003", "900001", "900002", "900101"), codes());
		assertEquals(List.of("900003", "900001", "900002", "900101"), stored("blog.txt"));

		// delete asks first; cancel keeps the fund
		tapInRow("远航价值股票(900002)", R.id.iv_del);
		assertTrue(phone.screen().contains("名称 :远航价值股票  (900002)  确定删除?"));
		phone.tap("取消", false);
		assertEquals(4, codes().size());
		tapInRow("远航价值股票(900002)", R.id.iv_del);
		phone.tap("确定", false);
		assertEquals(List.of("900003", "900001", "900101"), codes());
		assertTrue(phone.screen().contains("drag_list DragListView (2 rows)"));

		phone.tap("完成", false);
		assertEquals(FundSelfSelectedActivity.class, phone.top().getClass());
		phone.settle(800);
		String s = phone.screen();
		assertTrue(s, s.matches("(?s).*\"900003\".*\"900001\".*"));
		backTo(FundHomeActivity.class);
		FundApp.getFundAppInstance().getSelfStockList().clear();
		openWatchList();
		phone.tap("管理", false);
		s = phone.screen();
		assertTrue(s, s.indexOf("和泰稳健债券(900003)") < s.indexOf("晨曦成长混合(900001)"));
		assertFalse(s, s.contains("900002"));
	}

	@Test
	public void signedInAccountSyncsItsListWithTheServer() throws Exception {
		signIn("5f1c9a0e7b3d4c2a8e6f1b0d9c7a5e3f2b4d6c8a");
		openWatchList();
		phone.settle(1500);
		assertTrue(phone.events().contains("toast: 同步完成"));
		// the server's list for the account, seeded in watchlists.tsv
		// one query a type, each type put before the last: closed-end, financial, money, open
		assertEquals(List.of("900301", "900201", "900101", "900002"), codes());
		assertEquals(codes(), stored("syncstock.txt"));

		// adding from the search results adds on the server too
		phone.tap("管理", false);
		phone.tap("添加", false);
		press("9", "0", "0", "0", "0", "4");
		tapInRow("金桥沪深", R.id.addstock);
		phone.settle(500);
		assertEquals("900004_900002", serverList("5f1c9a0e7b3d4c2a8e6f1b0d9c7a5e3f2b4d6c8a", "kf"));

		// deleting and reordering in the manager go to the server
		backTo(FundSelfSelectedActivity.class);
		phone.tap("管理", false);
		phone.tap("货币", false);
		tapInRow("晨曦现金宝货币", R.id.iv_del);
		phone.tap("确定", false);
		phone.settle(500);
		assertEquals("", serverList("5f1c9a0e7b3d4c2a8e6f1b0d9c7a5e3f2b4d6c8a", "hb"));
		phone.tap("开放", false);
		dragToTop(1);
		phone.tap("完成", false);
		phone.settle(500);
		assertEquals("900002_900004", serverList("5f1c9a0e7b3d4c2a8e6f1b0d9c7a5e3f2b4d6c8a", "kf"));

		// another phone signed in to the same account gets the same list
		TextFileOperation.save("syncstock.txt", "");
		FundApp.getFundAppInstance().getSelfStockList().clear();
		backTo(FundHomeActivity.class);
		openWatchList();
		phone.settle(1500);
		assertEquals(List.of("900301", "900201", "900002", "900004"), codes());
	}

	@Test
	public void watchListRowsShowTheServersLatestValuesAndOpenTheDetail() throws Exception {
		TextFileOperation.save("blog.txt", "900002,o远航价值股票;900001,o晨曦成长混合;900101,c晨曦现金宝货币;");
		openWatchList();
		phone.settle(800);
		String s = phone.screen();
		assertTrue(s, s.contains("leftpartlist ListView (2 rows)"));
		String reply = post(server + "/FundWebServices/FundDataForMobile.aspx", "t=jjjz&lx=1&fc=900002,900001&sort=&page=0,10");
		String nav = new org.json.JSONObject(reply).getJSONArray("datas").getJSONArray(0).getString(3);
		assertTrue(s + "\n" + nav, s.contains("\"" + nav + "\""));

		phone.tap("货币", false);
		phone.settle(800);
		assertTrue(phone.screen().contains("leftpartlist ListView (1 rows)"));
		tapToDetail("晨曦现金宝货币");
	}

	@Test
	public void starOnTheNavListRowsAddsAndRemoves() throws Exception {
		phone.tap("净值", false);
		phone.tap("股票", false);
		phone.settle(800);
		tapInRow("远航价值股票", R.id.btn_add);
		assertEquals(List.of("900002"), codes());
		assertEquals(List.of("900002"), stored("blog.txt"));
		phone.tap("混合", false);
		phone.settle(800);
		tapInRow("晨曦成长混合", R.id.btn_add);
		assertEquals(List.of("900001", "900002"), codes());
		phone.tap("股票", false);
		phone.settle(800);
		tapInRow("远航价值股票", R.id.btn_add);
		assertEquals(List.of("900001"), codes());

		backTo(FundHomeActivity.class);
		FundApp.getFundAppInstance().getSelfStockList().clear();
		openWatchList();
		assertEquals(List.of("900001"), codes());
	}

	@Test
	public void importAddsTheTradeAccountsHoldings() throws Exception {
		openWatchList();
		phone.tap("btnImportFunds", false);
		assertEquals(com.elveza.android.fund.activity.fundtrade.LoginActivity.class, phone.top().getClass());
		phone.type("edittext_username", "13912345678");
		phone.type("edittext_password", "trade8888");
		phone.tap("button_login", false);
		for (int i = 0; i < 40 && phone.top() instanceof com.elveza.android.fund.activity.fundtrade.LoginActivity; i++) {
			phone.settle(200);
		}
		if (phone.top() instanceof GesturePatternActivity) { // no gesture for now
			phone.tap("query", false);
			phone.tap("跳过", false);
		}
		for (int i = 0; i < 40 && !phone.events().contains("成功导入"); i++) {
			if (phone.find("成功导入") != null) {
				break;
			}
			phone.settle(200);
		}
		assertTrue(phone.screen(), phone.screen().contains("成功导入"));
		// the funds held in the account's products, each once
		assertTrue(codes().toString(), codes().containsAll(List.of("900001", "900003", "900301", "900203", "900201")));
		assertEquals(codes(), stored("blog.txt"));
		phone.tap("知道了", false);
		backTo(FundHomeActivity.class);
		FundApp.getFundAppInstance().getSelfStockList().clear();
		openWatchList();
		assertTrue(codes().containsAll(List.of("900001", "900003", "900301", "900203", "900201")));
	}
}
