package com.elveza.android.fund.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.bean.user.User;
import com.elveza.android.fund.util.TextFileOperation;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

/**
 * What the watch-list sync rests on: the server keeps one list an account, answers a query by type
 * in list order, and refuses a request with no account; the watch screen reports a refused or
 * failed sync instead of waiting on it.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchSyncRulesTest {

	/** The passport accounts' PIs (passport.tsv). */
	private static final String FIRST = "5f1c9a0e7b3d4c2a8e6f1b0d9c7a5e3f2b4d6c8a", SECOND = "9d3e7c1b5a0f4e2d8c6b4a2f0e9d7c5b3a1f8e6d";

	private Phone phone;
	private String server;

	@Before
	public void setUp() throws Exception {
		FundApp.mPassFlag = false;
		FundApp.mUser = new User();
		FundApp.GoBack.initialize();
		FundApp.activityList.clear();
		phone = new Phone();
		server = phone.useLocalServer();
		MoreTestSupport.updateAnsweredToday(phone);
	}

	@After
	public void tearDown() {
		FundApp.mPassFlag = false;
	}

	/** POSTs to the sync address as SyncRequest does: "&op=...&ukey=...". */
	private JSONObject sync(String params) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server + "/fundmobileapp/mobile.aspx").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(params.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Lets the app run until it shows the toast (at most 8 s). */
	private static boolean toast(Phone phone, String text) {
		StringBuilder events = new StringBuilder();
		return MoreTestSupport.waitFor(phone, 8000, () -> events.append(phone.events()).indexOf("toast: " + text) >= 0);
	}

	@Test
	public void serverKeepsEachAccountsListAndAnswersByTypeInListOrder() throws Exception {
		// an account with no list yet starts empty; unknown codes and repeats are not kept
		assertEquals("", sync("&op=getstocklist&ukey=" + SECOND + "&type=kf").getString("list"));
		sync("&op=addstocksimple&ukey=" + SECOND + "&code=900001,900101,123456");
		sync("&op=addstocksimple&ukey=" + SECOND + "&code=900003");
		sync("&op=addstocksimple&ukey=" + SECOND + "&code=900001");
		JSONObject open = sync("&op=getstocklist&ukey=" + SECOND + "&type=kf");
		assertEquals("900001_900003", open.getString("list"));
		assertEquals("晨曦成长混合_和泰稳健债券", open.getString("name"));
		assertEquals("900101", sync("&op=getstocklist&ukey=" + SECOND + "&type=hb").getString("list"));
		assertEquals("", sync("&op=getstocklist&ukey=" + SECOND + "&type=fb").getString("list"));

		// another account's list is its own
		assertTrue(!sync("&op=getstocklist&ukey=" + FIRST + "&type=kf").getString("list").contains("900003"));

		// saving puts the whole list in the given order; deleting takes one code out
		sync("&op=savestocklist&ukey=" + SECOND + "&list=900003_900101_900001");
		assertEquals("900003_900001", sync("&op=getstocklist&ukey=" + SECOND + "&type=kf").getString("list"));
		sync("&op=delstocksimple&ukey=" + SECOND + "&code=900003");
		assertEquals("900001", sync("&op=getstocklist&ukey=" + SECOND + "&type=kf").getString("list"));

		// no account: refused, without a list
		JSONObject refused = sync("&op=getstocklist&ukey=&type=kf");
		assertEquals("0", refused.getString("result"));
		assertTrue(refused.isNull("list"));
	}

	@Test
	public void watchScreenReportsARefusedOrFailedSyncAndKeepsTheList() throws Exception {
		TextFileOperation.save("syncstock.txt", "900001,o晨曦成长混合;");
		FundApp.mPassFlag = true;
		FundApp.mUser.setPI("");
		phone.launch(FundHomeActivity.class);
		phone.events();
		phone.tap("自选基金", false);
		// the server refuses a sync without an account: the chain stops at its first step
		assertTrue(toast(phone, "开放式自选基金同步失败，请重试。"));
		assertEquals("900001", FundApp.getFundAppInstance().getSelfStockList().get(0)[0]);

		// no server at all: the network failure is reported too
		phone.back();
		PreferenceManager.getDefaultSharedPreferences(phone.app()).edit().putString("baseAddress", "http://127.0.0.1:9").commit();
		FundApp.mUser.setPI(FIRST);
		phone.tap("自选基金", false);
		assertTrue(toast(phone, "同步失败，请重新尝试"));
		assertTrue(phone.screen(), !phone.screen().contains("title_progress_bar"));
		assertEquals(1, FundApp.getFundAppInstance().getSelfStockList().size());
	}
}
