/*
 * Tests the market screens' request building and failure handling without the UI for the request
 * URLs, and through a simulated phone against a local server for the screens. The first test
 * checks which requests become plain static page URLs and which carry their choices to the data
 * service. The middle two feed the screens a failed or empty answer and read the dialog, toast or
 * list the user sees. The last sets the shared server clock and must put it back, since other
 * tests read the same static time.
 */
package com.elveza.android.fund.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.elveza.android.fund.activity.listutil.BaseTypeItem;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.network.req.ReqFundEstimate;
import com.elveza.android.fund.network.req.ReqFundGainsRanking;
import com.elveza.android.fund.network.req.ReqFundStars;
import com.elveza.android.fund.network.req.ReqFundThrow;
import com.elveza.android.fund.network.req.ReqOPENJZData;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.shell.Phone;

/** The rules the market screens rest on: the requests they build and what they do with failed or empty replies. */
@RunWith(RobolectricTestRunner.class)
public class MarketRulesTest {

	@Test
	public void defaultFirstPagesGoToStaticPagesAndOthersCarryTypeSortAndPage() {
		// The list type is a static setting that the builders below can see, so it is set before
		// any request is built.
		BaseTypeItem.setActivityType(BaseTypeItem.FundListType.TYPE_NETWORTH);
		// Here type "1" with this sort and page 0,30 maps to a fixed static page, so there is no
		// POST body.
		SpecialRequest first = ReqOPENJZData.createReqOPENJZDataPost("jjjz", "1", "", "", "", "", "zdf", "desc", 0, 30);
		assertTrue(first.getUrl(), first.getUrl().endsWith("/FundWebServices/jjjzall.html"));
		assertNull(first.postParams);
		assertTrue(ReqOPENJZData.createReqOPENJZDataPost("jjjz", "13", "", "", "", "", "nkfr", "asc", 0, 30).getUrl()
				.endsWith("/jjjzgdsy.html"));
		// Type "10" with page 30,60 misses the static table and goes to the data service; the sort
		// is sent as "ljjz,asc" and the page as "30,60", joined as shown below.
		SpecialRequest sorted = ReqOPENJZData.createReqOPENJZDataPost("jjjz", "10", "", "", "", "", "ljjz", "asc", 30, 60);
		assertTrue(sorted.getUrl(), sorted.getUrl().endsWith("/FundWebServices/FundDataForMobile.aspx"));
		assertEquals("t=jjjz&lx=10&&fc=&letter=&gsid=&text=&sort=ljjz,asc&page=30,60", sorted.postParams);

		// Only the sort field differs between these two calls: "dt_1n" maps to a static page,
		// while "dt_5n" becomes a GET query on the data service.
		assertTrue(ReqFundThrow.createFundThrowData("2", "dt_1n", "desc", 0, 30).getUrl().endsWith("/jjdtgp.html"));
		assertTrue(ReqFundThrow.createFundThrowData("2", "dt_5n", "desc", 0, 30).getUrl()
				.endsWith("FundDataForMobile.aspx?t=invest&lx=2&sort=dt_5n,desc&page=0,30"));
		assertTrue(ReqFundGainsRanking.createFundGainsRankingData("12", "syl_y", "desc", 0, 30).getUrl().endsWith("/jjphbb.html"));
		assertTrue(ReqFundGainsRanking.createFundGainsRankingData("10", "syi", "asc", 30, 60).getUrl()
				.endsWith("FundDataForMobile.aspx?t=syphnew&lx=10&sort=syi,asc&page=30,60"));
		// The rating list follows the same rule: "pjja" maps to a static page and "pjht" is sent
		// as a query.
		assertTrue(ReqFundStars.createFundStarsData("5", "pjja", "desc", 0, 30).getUrl().endsWith("/jjpjzs.html"));
		assertTrue(ReqFundStars.createFundStarsData("5", "pjht", "desc", 0, 30).getUrl().contains("t=rating&lx=5&sort=pjht,desc"));
		assertTrue(ReqFundEstimate.createFundEstimateData("3", "gszzl", "desc", 0, 30).getUrl().endsWith("/jjgzhh.html"));
	}

	@Test
	public void aListReplyThatIsNoListShowsTheCodesMessage() throws Exception {
		Phone phone = new Phone();
		phone.useLocalServer();
		// The cast holds because launch returns the started activity itself.
		FundNetWorthActivity list = (FundNetWorthActivity) phone.launch(FundNetWorthActivity.class);
		phone.settle(1500);
		list.startProgress();
		phone.settle(200);
		SpecialResponse error = new SpecialResponse();
		error.content = "not found: /FundWebServices/FundDataForMobile.aspx";
		// The reply is passed straight to the screen's callback, skipping the network. Its content
		// is a plain not-found text rather than a list, which is the case under test.
		list.completed(error);
		phone.settle(300);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("网络不给力，请稍后重试", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void fundsWithoutRankOrNoticesShowTheCodesEmptyState() throws Exception {
		Phone phone = new Phone();
		phone.useLocalServer();
		phone.launch(FundHomeActivity.class);
		phone.settle(1000);
		Fund fund = new Fund();
		fund.setmFundCode("999999");
		fund.setmFundName("不在数据中的基金");
		fund.setmFundType("开放型");
		// The detail screen is opened with a fund code that the local server has no data for, so
		// each tab gets an empty answer.
		phone.top().startActivity(new Intent(phone.app(), FundDetailActivityGroup.class).putExtra("fund", fund));
		phone.settle(2500);
		phone.tap("排名涨幅", false);
		phone.settle(2500);
		assertEquals("无数据", ShadowToast.getTextOfLatestToast());
		phone.tap("基金档案", false);
		phone.tap("基金公告", false);
		phone.settle(2500);
		String notices = phone.screen();
		// The notices tab shows an empty list rather than a message.
		assertTrue(notices, notices.contains("activity_fundarchive_normal_noticeinfolist ListView (0 rows)"));
	}

	@Test
	public void aUsFundsEstimateRefreshesThroughTheWinterSessionOverMidnight() {
		try {
			// 23:30 is late in the evening and still inside the session.
			TimeManager.setServerTime(20261216, 233000); // a Wednesday, Beijing time
			assertTrue(TimeManager.isUSAWinterRunning());
			// At 05:00 the next morning the same session is still running, so the check has to
			// span midnight.
			TimeManager.setServerTime(20261217, 50000);
			assertTrue(TimeManager.isUSAWinterRunning());
			TimeManager.setServerTime(20261217, 120000);
			assertFalse(TimeManager.isUSAWinterRunning());
		} finally {
			// Restores the real clock even when an assertion fails, so the fixed time does not
			// reach later tests.
			TimeManager.init();
		}
	}
}
