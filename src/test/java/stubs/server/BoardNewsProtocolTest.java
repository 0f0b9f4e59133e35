package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elveza.android.decode.Encrypt;
import com.elveza.android.fund.guba.model.GubaArticle;
import com.elveza.android.fund.guba.model.GubaReplyInfo;
import com.elveza.android.fund.guba.util.GubaListHandler;
import com.elveza.android.fund.guba.util.GubaReplyParser;
import com.elveza.android.network.http.NewInfoRequest;
import com.elveza.android.network.http.NewInfoResponse;
import com.elveza.android.network.http.StructRequest;
import com.elveza.android.network.http.StructResponse;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The board's and the news' replies as the app's own parsers read them: the info frames
 * (NewInfoResponse), the post list XML (GubaArticle), the thread HTML (GubaListHandler,
 * GubaReplyParser) with its pages, and the pass a post must carry.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardNewsProtocolTest {
	private Data data;
	private Board board;

	@Before
	public void setUp() {
		System.loadLibrary("JniTest"); // as the board's screens do, for Encrypt
		data = new Data(null);
		board = new Board(data);
	}

	private String get(String file, String query) throws Exception {
		LocalServer.Request req = new LocalServer.Request();
		req.method = "GET";
		req.path = "/" + file;
		req.query = query;
		LocalServer.parse(query, req.params, StandardCharsets.UTF_8);
		LocalServer.Response resp = new LocalServer.Response();
		assertTrue(board.http(req, resp));
		return new String(resp.body, resp.contentType.contains("GBK") ? Board.GBK : StandardCharsets.UTF_8);
	}

	private static NewInfoResponse info(Data data, int category, int channel, int page) throws Exception {
		StructRequest body = new StructRequest();
		body.writeInt(channel);
		body.writeInt(page);
		body.writeInt(20);
		NewInfoResponse resp = new NewInfoResponse();
		resp.analysisData(Frames.info(data, new NewInfoRequest(body, category).getContent()));
		return resp;
	}

	@Test
	public void infoFramesCarryAChannelsRecordsAndTheTotal() throws Exception {
		NewInfoResponse school = info(data, 20, 594, 0);
		assertEquals(2, school.getTotalRecord());
		StructResponse r = new StructResponse(school.getData(20));
		assertEquals(2, r.readInt());
		assertEquals(12005, r.readInt());
		assertEquals("什么是基金定投", r.readStringFromByteArray(60, "gb2312").trim());
		assertEquals("基金学校", r.readStringFromByteArray(30, "gb2312").trim());
		assertEquals("编辑部", r.readStringFromByteArray(30, "gb2312").trim());
		assertEquals(20261207, r.readInt());
		assertEquals(100000, r.readInt());
		assertTrue(r.readStringFromByteArray(200, "gb2312").startsWith("定投是"));
		assertEquals("594|12005", r.readStringFromByteArray(25, "gb2312").trim());
		assertEquals(1, r.readByte());
		assertEquals(12006, r.readInt());

		// rolling news pages through every channel; a page past the end is empty
		NewInfoResponse rolling = info(data, 29, 12, 0);
		assertEquals(7, rolling.getTotalRecord());
		assertEquals(7, new StructResponse(rolling.getData(29)).readInt());
		assertEquals(0, new StructResponse(info(data, 29, 12, 1).getData(29)).readInt());
		// a category the centre does not serve: result 0, filed under 9999
		NewInfoResponse none = info(data, 21, 12, 0);
		assertNotNull(none.getData(9999));
		assertNull(none.getData(21));
	}

	@Test
	public void postListXmlGivesEachPostItsBarIdAndCounts() throws Exception {
		String xml = get("get_code_by_xml.aspx", "code=900001&num=20&page=2");
		List<GubaArticle> posts = new ArrayList<>();
		for (String a : xml.split("<Article>")) {
			if (a.contains("<title>")) {
				posts.add(new GubaArticle(a));
			}
		}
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
		assertEquals("2", floors.get(0).getLoucent());
		assertEquals("作者：手机用户", floors.get(0).getAuthor());
		assertEquals("发表时间：2026-12-10 09:30:02", floors.get(0).getTime().trim());
		assertEquals("别追高，分批买入更稳。", floors.get(1).getContent().trim());
		assertEquals("发表时间：2026-12-10 10:15:20", floors.get(2).getTime());
		// a post without replies has no floors (and the parser gives null, not a throw)
		assertNull(GubaReplyParser.gubaReplyParser(get("gzhengwenhuifu.aspx", "code=900001&id=1002&page=1")));

		for (int i = 0; i < 52; i++) {
			Map<String, String> r = new LinkedHashMap<>();
			r.put("post", "1003");
			r.put("author", "读者" + i);
			r.put("time", "2026-12-11 10:00:00");
			r.put("text", "第" + i + "条");
			data.table("board_replies").add(r);
		}
		List<GubaReplyInfo> first = GubaReplyParser.gubaReplyParser(get("gzhengwenhuifu.aspx", "code=900001&id=1003&page=1"));
		List<GubaReplyInfo> second = GubaReplyParser.gubaReplyParser(get("gzhengwenhuifu.aspx", "code=900001&id=1003&page=2"));
		assertEquals(51, first.size());
		assertEquals(2, second.size());
		assertEquals("53", second.get(0).getLoucent());
		assertEquals("第51条", second.get(1).getContent().trim());
	}

	@Test
	public void postsNeedTheEncryptedPassAKnownPostOrBarAndText() throws Exception {
		String text = "我也看好这只基金";
		String pass = Encrypt.encrypt(text);
		assertTrue(Board.passOk(pass, text));
		assertFalse(Board.passOk(pass, "别的内容"));
		assertFalse(Board.passOk(pass.substring(2) + "00", text));
		assertFalse(Board.passOk("", text));

		String enc = URLEncoder.encode(text, "GBK");
		assertEquals("校验失败", get("ruanjian_lpost.aspx", "code=900001&id=1002&text=" + enc + "&pass=" + Encrypt.encrypt("x") + "&type=4"));
		assertEquals("帖子不存在", get("ruanjian_lpost.aspx", "code=900002&id=1002&text=" + enc + "&pass=" + pass + "&type=4"));
		assertEquals("ok", get("ruanjian_lpost.aspx", "code=900001&id=1002&text=" + enc + "&pass=" + pass + "&pi=PI0012345"));
		assertTrue(get("gzhengwenhuifu.aspx", "code=900001&id=1002&page=1").contains("我也看好这只基金</div>作者：会员2345"));

		String title = URLEncoder.encode("新话题", "GBK");
		assertEquals("基金吧不存在", get("ruanjian_post.aspx", "code=999999&type=4&title=" + title + "&text=" + enc + "&pass=" + pass));
		assertEquals("标题和内容不能为空", get("ruanjian_post.aspx", "code=900002&type=4&title=&text=" + enc + "&pass=" + pass));
		assertEquals("ok", get("ruanjian_post.aspx", "code=900002&type=4&title=" + title + "&text=" + enc + "&pass=" + pass));
		assertTrue(get("get_code_by_xml.aspx", "code=900002&num=20&page=1").contains("<title><![CDATA[新话题]]></title>"));
	}
}
