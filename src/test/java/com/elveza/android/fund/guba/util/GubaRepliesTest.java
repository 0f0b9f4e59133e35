/*
 * Fetches raw responses from the local server over HTTP and feeds them to the app's own parsers,
 * with no screen in between. The post list comes as XML, split per Article element into
 * GubaArticle objects; a thread page comes as HTML and is read by GubaListHandler for its title
 * and body and by GubaReplyParser for its floors. The paging check first adds 52 replies to one
 * post through the server's data table and then reads two pages.
 */
package com.elveza.android.fund.guba.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elveza.android.fund.guba.model.GubaArticle;
import com.elveza.android.fund.guba.model.GubaReplyInfo;

import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

/**
 * The board's replies as the app's own parsers read them from the local server: the post list XML
 * (GubaArticle) and the thread HTML (GubaListHandler, GubaReplyParser) with its pages.
 */
@RunWith(RobolectricTestRunner.class)
public class GubaRepliesTest {
	@Before
	public void setUp() throws Exception {
		// Called on the class: these tests need only the server, not a phone instance.
		Phone.useLocalServer();
	}

	/**
	 * Builds the address from the server's base, the page name and the raw query. The body is
	 * decoded as GBK when the Content-Type names it, otherwise as UTF-8.
	 */
	private String get(String file, String query) throws Exception {
		URLConnection c = new URL(Phone.server().baseAddress() + "/" + file + "?" + query).openConnection();
		byte[] body = c.getInputStream().readAllBytes();
		return new String(body, c.getContentType().contains("GBK") ? Charset.forName("GBK") : StandardCharsets.UTF_8);
	}

	@Test
	public void postListXmlGivesEachPostItsBarIdAndCounts() throws Exception {
		String xml = get("get_code_by_xml.aspx", "code=900001&num=20&page=2");
		List<GubaArticle> posts = new ArrayList<>();
		// The piece before the first Article tag has no title and is skipped; every other piece is
		// handed whole to GubaArticle.
		for (String a : xml.split("<Article>")) {
			if (a.contains("<title>")) {
				posts.add(new GubaArticle(a));
			}
		}
		// At 20 posts a page, the bar's second page holds one post.
		assertEquals(1, posts.size());
		GubaArticle p = posts.get(0);
		assertEquals("年底会有行情吗", p.getTitle());
		assertEquals("900001", p.getCode());
		assertEquals("1021", p.getId());
		assertEquals("0", p.getAnswer());
		assertEquals("晨曦成长混合", p.getTopicBar());
		assertEquals("乐观派", p.getAuthor());
		// the hot list: the most answered first, across bars
		String hot = get("get_type_by_xml.aspx", "id=zblist&num=20&page=1");
		// Index 1 is the first article after the piece that comes before it; the most answered
		// post heads the list.
		assertEquals("1001", new GubaArticle(hot.split("<Article>")[1]).getId());
		assertFalse(hot.contains("基金理财吧活动通知"));
	}

	@Test
	public void threadPagesParseIntoFloorsFiftyAPageAfterTheFirstFiftyOne() throws Exception {
		String page = get("gzhengwenhuifu.aspx", "code=900001&id=1001&page=1");
		GubaListHandler h = new GubaListHandler();
		assertEquals("晨曦成长混合净值创新高，还能上车吗", h.getContent(page, "biaoti"));
		assertTrue(h.getContent(page, "huifu").startsWith("今天净值又涨了1.2%"));
		List<GubaReplyInfo> floors = GubaReplyParser.gubaReplyParser(page);
		assertEquals(3, floors.size());
		// Replies are numbered from floor 2 here, so the first reply is floor 2.
		assertEquals("2", floors.get(0).getLoucent());
		assertEquals("作者：手机用户", floors.get(0).getAuthor());
		// The time text may carry surrounding whitespace, hence the trim.
		assertEquals("发表时间：2026-12-10 09:30:02", floors.get(0).getTime().trim());
		assertEquals("别追高，分批买入更稳。", floors.get(1).getContent().trim());
		assertEquals("发表时间：2026-12-10 10:15:20", floors.get(2).getTime());
		// a post without replies has no floors (and the parser gives null, not a throw)
		assertNull(GubaReplyParser.gubaReplyParser(get("gzhengwenhuifu.aspx", "code=900001&id=1002&page=1")));

		// Each map is one row of the server's reply table for post 1003, holding an author, a time
		// and a text.
		for (int i = 0; i < 52; i++) {
			Map<String, String> r = new LinkedHashMap<>();
			r.put("post", "1003");
			r.put("author", "读者" + i);
			r.put("time", "2026-12-11 10:00:00");
			r.put("text", "第" + i + "条");
			Phone.server().data().table("board_replies").add(r);
		}
		List<GubaReplyInfo> first = GubaReplyParser.gubaReplyParser(get("gzhengwenhuifu.aspx", "code=900001&id=1003&page=1"));
		List<GubaReplyInfo> second = GubaReplyParser.gubaReplyParser(get("gzhengwenhuifu.aspx", "code=900001&id=1003&page=2"));
		// Post 1003 already had one reply, so with the 52 added there are 53 floors: 51 on page
		// one (floors 2 to 52) and 2 on page two (53 and 54). The last of these is the loop's
		// final row, "第51条".
		assertEquals(51, first.size());
		assertEquals(2, second.size());
		assertEquals("53", second.get(0).getLoucent());
		assertEquals("第51条", second.get(1).getContent().trim());
	}
}
