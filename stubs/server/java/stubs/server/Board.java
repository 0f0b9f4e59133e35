package stubs.server;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The fund board ("基金吧"): one bar per fund (funds.tsv) or per board_bars.tsv row, posts in
 * board_posts.tsv (each in a type list, its "channel", such as the hot list zblist), replies and
 * votes in board_replies.tsv; a vote is a reply with the vote's text. New posts and replies are
 * kept in memory. Lists go out as GBK XML, a thread as GBK HTML, in the shapes the app cuts them
 * by string search. News (the article texts, and the binary lists through Frames) is in {@link Info}.
 */
class Board implements LocalServer.Handler {
	static final Charset GBK = Charset.forName("GBK");
	/** The key the app's Encrypt uses for the pass parameter (DES, ECB). */
	static final String PASS_KEY = "KEY_HERE";
	/** Replies on page 1 of a thread; every later page holds PAGE. */
	static final int FIRST_PAGE = 51, PAGE = 50;
	static final String ANONYMOUS = "手机用户";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final Data data;

	Board(Data data) {
		this.data = data;
	}

	@Override
	public boolean http(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		if (Info.http(data, req, resp)) {
			return true;
		}
		switch (req.file()) {
		case "get_type_by_xml.aspx":
			xml(resp, list(p -> req.param("id", "").equals(p.get("channel")), true), req);
			return true;
		case "get_code_by_xml.aspx":
			String code = req.param("code", "");
			xml(resp, list(p -> p.get("bar").equalsIgnoreCase(code), false), req);
			return true;
		case "gzhengwenhuifu.aspx":
			thread(req, resp);
			return true;
		case "ruanjian_lpost.aspx":
			text(resp, reply(req));
			return true;
		case "ruanjian_post.aspx":
			text(resp, post(req));
			return true;
		default:
			return false;
		}
	}

	/** A bar's name, or null when there is no such bar. */
	String barName(String code) {
		for (String table : new String[] { "funds", "board_bars" }) {
			for (Map<String, String> r : data.table(table)) {
				if (r.get("code").equalsIgnoreCase(code)) {
					return r.get("name");
				}
			}
		}
		return null;
	}

	private List<Map<String, String>> list(java.util.function.Predicate<Map<String, String>> which, boolean hot) {
		List<Map<String, String>> posts = new ArrayList<>();
		synchronized (data) {
			for (Map<String, String> p : data.table("board_posts")) {
				if (which.test(p)) {
					posts.add(p);
				}
			}
		}
		// a bar lists its pinned posts first, then by last activity; the hot list by replies, then activity
		Comparator<Map<String, String>> recent = Comparator.comparing(this::lastUpdate).reversed();
		posts.sort(hot ? Comparator.comparing((Map<String, String> p) -> replies(p).size()).reversed().thenComparing(recent)
				: Comparator.comparing((Map<String, String> p) -> !"1".equals(p.get("state"))).thenComparing(recent));
		return posts;
	}

	private void xml(LocalServer.Response resp, List<Map<String, String>> posts, LocalServer.Request req) {
		int num = Math.max(1, intParam(req, "num", 20));
		int page = Math.max(1, intParam(req, "page", 1));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n<ArticleList>\r\n");
		for (Map<String, String> p : posts.subList(Math.min(posts.size(), (page - 1) * num), Math.min(posts.size(), page * num))) {
			String bar = p.get("bar");
			sb.append("<Article>")
					.append("<title><![CDATA[").append(cdata(p.get("title"))).append("]]></title>")
					.append("<showtime>").append(p.get("time")).append("</showtime>")
					.append("<link><![CDATA[http://guba.example/news,").append(bar).append(',').append(p.get("id")).append(".html]]></link>")
					.append("<Author><![CDATA[").append(cdata(p.get("author"))).append("]]></Author>")
					.append("<Click>").append(p.get("click")).append("</Click>")
					.append("<Answer>").append(replies(p).size()).append("</Answer>")
					.append("<LastUpdate>").append(lastUpdate(p).substring(5, 16)).append("</LastUpdate>")
					.append("<TopicBar>").append(text(barName(bar))).append("</TopicBar>")
					.append("<State>").append(p.get("state")).append("</State>")
					.append("<Color></Color>")
					.append("</Article>\r\n");
		}
		sb.append("</ArticleList>");
		resp.bytes("text/xml; charset=GBK", sb.toString().getBytes(GBK));
	}

	/** A thread page: the post (on every page), then its replies of that page as floors 2, 3, ... */
	private void thread(LocalServer.Request req, LocalServer.Response resp) {
		Map<String, String> post = find(req.param("id"));
		if (post == null) {
			resp.status = 404;
			resp.bytes("text/html; charset=GBK", "<html><body>文件未找到</body></html>".getBytes(GBK));
			return;
		}
		int page = Math.max(1, intParam(req, "page", 1));
		List<Map<String, String>> replies = replies(post);
		if (page == 1) {
			synchronized (data) {
				post.put("click", String.valueOf(Integer.parseInt(post.get("click")) + 1));
			}
		}
		int from = page == 1 ? 0 : FIRST_PAGE + (page - 2) * PAGE;
		int to = Math.min(replies.size(), page == 1 ? FIRST_PAGE : from + PAGE);
		StringBuilder sb = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\"></head><body>\r\n");
		sb.append("<div class=biaoti>").append(html(post.get("title"))).append("</div>\r\n");
		sb.append("<div class=zuozhe>作者：").append(html(post.get("author"))).append(" 发表时间：").append(post.get("time")).append("</div>\r\n");
		sb.append("<div class=huifu>").append(html(post.get("body"))).append("</div>\r\n");
		if (from < to) {
			sb.append("<div class=cl>\r\n");
			for (int i = from; i < to; i++) {
				Map<String, String> r = replies.get(i);
				sb.append("<div class=louceng>").append(i + 2)
						.append("<div class=biaoti>回复：").append(html(post.get("title"))).append("</div>")
						.append("<div class=huifu id=zwhf>").append(html(r.get("text"))).append("</div>")
						.append("作者：").append(html(r.get("author"))).append("发表时间：").append(r.get("time"))
						.append("</div>\r\n");
			}
			sb.append("</div>\r\n");
		}
		sb.append("</body></html>");
		resp.bytes("text/html; charset=GBK", sb.toString().getBytes(GBK));
	}

	/** A reply (or a vote) to a post: "ok", or why not. */
	private String reply(LocalServer.Request req) {
		Map<String, String> post = find(req.param("id"));
		String text = gbkParam(req, "text");
		if (post == null || !post.get("bar").equalsIgnoreCase(req.param("code", ""))) {
			return "帖子不存在";
		}
		if (text == null || text.trim().isEmpty()) {
			return "内容不能为空";
		}
		if (!passOk(req.param("pass"), text)) {
			return "校验失败";
		}
		Map<String, String> r = new LinkedHashMap<>();
		r.put("post", post.get("id"));
		r.put("author", author(req));
		r.put("time", now());
		r.put("text", text.trim());
		synchronized (data) {
			data.table("board_replies").add(r);
		}
		return "ok";
	}

	/** A new topic in a bar: "ok", or why not. */
	private String post(LocalServer.Request req) {
		String code = req.param("code", "");
		String title = gbkParam(req, "title"), text = gbkParam(req, "text");
		if (barName(code) == null) {
			return "基金吧不存在";
		}
		if (title == null || title.trim().isEmpty() || text == null || text.trim().isEmpty()) {
			return "标题和内容不能为空";
		}
		if (!passOk(req.param("pass"), text)) {
			return "校验失败";
		}
		synchronized (data) {
			List<Map<String, String>> posts = data.table("board_posts");
			int id = 0;
			for (Map<String, String> p : posts) {
				id = Math.max(id, Integer.parseInt(p.get("id")));
			}
			Map<String, String> p = new LinkedHashMap<>();
			p.put("id", String.valueOf(id + 1));
			p.put("bar", code.toLowerCase());
			p.put("channel", "zblist");
			p.put("title", title.trim());
			p.put("author", author(req));
			p.put("time", now());
			p.put("click", "0");
			p.put("state", "0");
			p.put("body", text.trim());
			posts.add(p);
		}
		return "ok";
	}

	/**
	 * The app's pass: DES (ECB, key PASS_KEY) of UTF-16LE "yyyyMMddHHmmss" + the first 6 characters of
	 * the text, zero-padded to whole blocks, in hex.
	 */
	static boolean passOk(String pass, String text) {
		try {
			if (pass == null || pass.isEmpty() || pass.length() % 16 != 0) {
				return false;
			}
			byte[] raw = new byte[pass.length() / 2];
			for (int i = 0; i < raw.length; i++) {
				raw[i] = (byte) Integer.parseInt(pass.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
			des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PASS_KEY.getBytes(StandardCharsets.US_ASCII), "DES"));
			String plain = new String(des.doFinal(raw), StandardCharsets.UTF_16LE).replaceAll("\u0000+$", "");
			String head = text.length() > 6 ? text.substring(0, 6) : text;
			return plain.length() > 14 && plain.substring(0, 14).matches("\\d{14}") && plain.substring(14).equals(head);
		} catch (Exception e) {
			return false;
		}
	}

	/** With a passport PI the post carries the member, otherwise it is anonymous. */
	private static String author(LocalServer.Request req) {
		String pi = gbkParam(req, "pi");
		return pi == null || pi.isEmpty() ? ANONYMOUS : "会员" + (pi.length() > 4 ? pi.substring(pi.length() - 4) : pi);
	}

	private Map<String, String> find(String id) {
		synchronized (data) {
			return id == null ? null : data.find("board_posts", "id", id);
		}
	}

	private List<Map<String, String>> replies(Map<String, String> post) {
		List<Map<String, String>> out = new ArrayList<>();
		synchronized (data) {
			for (Map<String, String> r : data.table("board_replies")) {
				if (r.get("post").equals(post.get("id"))) {
					out.add(r);
				}
			}
		}
		return out;
	}

	private String lastUpdate(Map<String, String> post) {
		List<Map<String, String>> r = replies(post);
		return r.isEmpty() ? post.get("time") : r.get(r.size() - 1).get("time");
	}

	/** The raw query's value of NAME, %-decoded as GBK (the app encodes its texts so). */
	static String gbkParam(LocalServer.Request req, String name) {
		for (String kv : req.query.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0 && kv.substring(0, e).equals(name)) {
				try {
					return URLDecoder.decode(kv.substring(e + 1), GBK);
				} catch (IllegalArgumentException ex) {
					return kv.substring(e + 1);
				}
			}
		}
		return null;
	}

	private static int intParam(LocalServer.Request req, String name, int dflt) {
		try {
			return Integer.parseInt(req.param(name, "").trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static void text(LocalServer.Response resp, String body) {
		resp.bytes("text/plain; charset=GBK", body.getBytes(GBK));
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** Text inside a CDATA section or a plain tag: the app cuts at the first end tag, so no '<'. */
	private static String cdata(String s) {
		return text(s).replace("]]>", "]] >");
	}

	private static String text(String s) {
		return s == null ? "" : s.replace('<', '＜').replace('>', '＞');
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\\n", "<br>").replace("\n", "<br>");
	}
}
