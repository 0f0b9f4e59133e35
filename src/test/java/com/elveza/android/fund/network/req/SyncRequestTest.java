/*
 * Builds the cloud watch-list sync requests and checks their address, message id and post
 * parameters, without any network. setUp installs a user with a PI, and every request carries it
 * as ukey. The four list queries use one type each, and each reports a different queue type.
 */
package com.elveza.android.fund.network.req;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.bean.user.User;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.network.http.SpecialRequest;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 云端自选同步请求：都 POST 到 COMM_SYNC_URL，带 op 和通行证 PI；四种查询的编号就是同步链 1002→1008→1009→1010。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncRequestTest {

	@Before
	public void setUp() {
		// FundApp.mUser is a static that the request builders read, so each test sets a fresh user
		// with a known PI.
		FundApp.mUser = new User();
		FundApp.mUser.setPI("PI123");
	}

	/**
	 * Matches only a parameter that follows an ampersand, so a key that merely ends in the same
	 * letters cannot satisfy the check.
	 */
	private static void assertParam(SpecialRequest request, String param) {
		assertTrue(request.postParams, request.postParams.contains("&" + param));
	}

	@Test
	public void queriesFollowTheSyncChain() {
		// Three arrays lined up by index: queryStockList goes with 1002 and "kf", the Hb query
		// with 1008 and "hb", and so on.
		SpecialRequest[] queries = { SyncRequest.queryStockList(), SyncRequest.queryStockListForHb(),
				SyncRequest.queryStockListForLc(), SyncRequest.queryStockListForFb() };
		short[] ids = { 1002, 1008, 1009, 1010 };
		String[] types = { "kf", "hb", "lc", "fb" };
		Set<String> queueTypes = new HashSet<String>();
		for (int i = 0; i < queries.length; i++) {
			assertEquals(UrlParser.COMM_SYNC_URL, queries[i].getUrl());
			assertEquals(ids[i], queries[i].msg_id);
			assertParam(queries[i], "op=getstocklist");
			assertParam(queries[i], "ukey=PI123");
			assertParam(queries[i], "type=" + types[i]);
			queueTypes.add(queries[i].getTypes());
		}
		// 不会在队列里互相替换
		assertEquals(4, queueTypes.size());
	}

	@Test
	public void addDeleteAndSaveCarryTheirCodes() {
		// Several codes go in one comma-separated value.
		SpecialRequest add = SyncRequest.addStockSimple("000001,000002");
		assertParam(add, "op=addstocksimple");
		assertParam(add, "code=000001,000002");

		SpecialRequest del = SyncRequest.delStockSimple("000001");
		assertParam(del, "op=delstocksimple");
		assertParam(del, "code=000001");

		// The saved list joins its codes with underscores, and the order given is kept.
		SpecialRequest save = SyncRequest.saveStockList("000002_000001");
		assertParam(save, "op=savestocklist");
		assertParam(save, "list=000002_000001");
		assertParam(save, "ukey=PI123");
	}
}
