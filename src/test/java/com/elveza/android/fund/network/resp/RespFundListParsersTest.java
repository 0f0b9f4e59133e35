/*
 * Feeds hand-built JSON to three list parsers through a SpecialResponse whose content is set
 * directly. Each reply carries record (the total), start (the position), curcount (the count) and
 * datas, a list of string rows read by column. A parser fills the list it is given and returns
 * that same list. When curcount promises more rows than datas holds, it throws a JSONException
 * after adding the rows it could read; a null response or null content leaves the list as it was.
 */
package com.elveza.android.fund.network.resp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.elveza.android.fund.bean.FundEstimate;
import com.elveza.android.fund.bean.FundGainsRanking;
import com.elveza.android.fund.bean.FundStars;
import com.elveza.android.fund.bean.listbean.FundEstimateList;
import com.elveza.android.fund.bean.listbean.FundGainsRankingList;
import com.elveza.android.fund.bean.listbean.FundStartsList;
import com.elveza.android.network.http.SpecialResponse;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 估值、收益排行、评级三个列表应答的解析（org.json 来自 android-all）
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RespFundListParsersTest {

	/**
	 * Only the content is set; every other field of the response keeps its default.
	 */
	private static SpecialResponse reply(String json) {
		SpecialResponse response = new SpecialResponse();
		response.content = json;
		return response;
	}

	@Test
	public void estimateRowsFillTheListAndPaging() throws Exception {
		String json = "{\"record\":\"12\",\"start\":\"0\",\"curcount\":\"2\",\"datas\":["
				+ "[\"000001\",\"成长混合\",\"CZHH\",\"2014-05-06\",\"1,234.5000\",\"1.2400\",\"0.0100\",\"0.81\",\"1.2300\",\"-0.20\",\"1\",\"1\",\"混合型\",\"1\"],"
				+ "[\"000002\",\"稳健债券\",\"WJZQ\",\"2014-05-06\",\"1.0500\",\"1.0490\",\"-0.0010\",\"-0.10\",\"1.0500\",\"0.05\",\"0\",\"1\",\"债券型\",\"0\"]]}";
		FundEstimateList list = new FundEstimateList();

		// The parser returns the same list object it was passed, not a new one.
		assertSame(list, RespFundEstimate.getFundEstimateData(reply(json), list));

		// record 12 becomes the total, start 0 the position and curcount 2 the count.
		assertEquals(12, list.getTotalCount());
		assertEquals(0, list.getRequestPosition());
		assertEquals(2, list.getRequestCount());
		assertEquals(2, list.getList().size());
		FundEstimate first = list.getList().get(0);
		assertEquals("000001", first.getFundCode());
		assertEquals("成长混合", first.getFundName());
		// The thousands separator is dropped: "1,234.5000" becomes "1234.5000".
		assertEquals("1234.5000", first.getYesterdayNetWorth());
		assertEquals("1.2400", first.getEstimateValue());
		// The rate column "0.81" is shown with a percent sign added.
		assertEquals("0.81%", first.getEstimateAddRateFormat());
		// The date column keeps only the last two digits of the year.
		assertEquals("14-05-06", first.getShowDateFormat());
		FundEstimate second = list.getList().get(1);
		// Columns 12 and 13 give the type and the buy status.
		assertEquals("债券型", second.getType());
		assertEquals("0", second.getBuyStatus());
	}

	@Test
	public void gainsRankingRowFormatsNetWorth() throws Exception {
		String json = "{\"record\":\"1\",\"start\":\"20\",\"curcount\":\"1\",\"datas\":["
				+ "[\"000003\",\"指数增强\",\"ZSZQ\",\"2014-05-06\",\"1.234\",\"0.5\",\"1.2\",\"3.4\",\"5.6\",\"12.3\",\"20.1\",\"30.2\",\"50.3\",\"4.4\",\"123.4\",\"1\",\"1\",\"指数型\",\"1\"]]}";
		FundGainsRankingList list = new FundGainsRankingList();

		RespFundGainsRanking.getFundGainsRankingData(reply(json), list);

		// start 20 becomes the position.
		assertEquals(20, list.getRequestPosition());
		FundGainsRanking row = list.getList().get(0);
		// The net worth "1.234" is padded to four decimals, "1.2340".
		assertEquals("1.2340", row.getNetWorth());
		// The week, three-month, one-year, this-year and since-start gains come from columns 5, 7,
		// 9, 13 and 14, as sent.
		assertEquals("0.5", row.getWeekGains());
		assertEquals("3.4", row.get3MonthGains());
		assertEquals("12.3", row.get1YearGains());
		assertEquals("4.4", row.getThisYearGains());
		assertEquals("123.4", row.getFromBeginGains());
		assertEquals("指数型", row.getType());
	}

	@Test
	public void starsRowKeepsEachAgencyApart() throws Exception {
		String json = "{\"record\":\"1\",\"start\":\"0\",\"curcount\":\"1\",\"datas\":["
				+ "[\"000004\",\"价值精选\",\"JZJX\",\"2014-03-31\",\"5星\",\"1\",\"2014-03-31\",\"4星\",\"0\",\"2014-03-31\",\"0星\",\"0\",\"2014-03-31\",\"3星\",\"-1\",\"2014-04-30\",\"2星\",\"0\",\"1\",\"1\",\"股票型\",\"1\"]]}";
		FundStartsList list = new FundStartsList();

		RespFundStars.getFundStarsData(reply(json), list);

		FundStars row = list.getList().get(0);
		// After the first agency, each agency's rating is a group of date, stars and change, so
		// every agency is read from its own group.
		assertEquals("5星", row.getHTStars());
		assertEquals("4星", row.getZSStars());
		// A rating of "0星" is shown as "无评级".
		assertEquals("无评级", row.getSZStars());
		assertEquals("3星", row.getCXStars());
		assertEquals("-1", row.getCXStarsChange());
		assertEquals("2星", row.getJAStars());
		// This agency's date differs from the others, which shows that its own date column is
		// read.
		assertEquals("2014-04-30", row.getJAStarsDate());
		assertEquals("1", row.getmBuyStatus());
	}

	@Test
	public void moreRowsAnnouncedThanSentIsAnError() {
		// curcount promises two rows, but datas holds only one.
		String json = "{\"record\":\"5\",\"start\":\"0\",\"curcount\":\"2\",\"datas\":["
				+ "[\"000001\",\"成长混合\",\"CZHH\",\"2014-05-06\",\"1.2\",\"1.2\",\"0\",\"0\",\"1.2\",\"0\",\"1\",\"1\",\"混合型\",\"1\"]]}";
		FundEstimateList list = new FundEstimateList();
		try {
			RespFundEstimate.getFundEstimateData(reply(json), list);
			fail("expected JSONException");
		} catch (Exception e) {
			assertTrue(e instanceof JSONException);
		}
		// The row that was sent had already been added before the parser threw.
		assertEquals(1, list.getList().size());
	}

	@Test
	public void emptyReplyLeavesTheListAlone() throws Exception {
		FundStartsList list = new FundStartsList();

		// Both a null content and a null response return the list untouched.
		assertSame(list, RespFundStars.getFundStarsData(reply(null), list));
		assertSame(list, RespFundStars.getFundStarsData(null, list));
		assertEquals(0, list.getList().size());
	}
}
