package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The news of the info centre, from news.tsv (one article a row; "\n" in its text is a line break):
 * the lists in the binary info protocol ({@link #answer}, called by Frames for a NewInfoRequest), and the
 * article texts over HTTP ({@link #http}, called by Board).
 *
 * Categories: 20 is one channel's list (590 fund news, 591 opinions, 594 fund school), 29 the rolling
 * news (channel 12): every channel. Both take {@code i32 channel | i32 page (from 0) | i32 count} and
 * answer {@code i32 n}, then n records of {@code i32 id | 60B title | 30B source | 30B author |
 * i32 yyyymmdd | i32 HHMMSS | 200B summary | 25B comment id "channel|id" | u8 visible}, texts in GB2312,
 * NUL-padded; the total is the list's length.
 */
final class Info {
	static final int CHANNEL_LIST = 20, ROLLING = 29, ROLLING_CHANNEL = 12;
	static final Charset GB2312 = Charset.forName("GB2312");
	/** Bytes of one list record. */
	static final int RECORD = 4 + 60 + 30 + 30 + 4 + 4 + 200 + 25 + 1;

	/** The reply message of one category and the total number of records it pages through. */
	static final class Answer {
		final byte[] message;
		final int total;

		Answer(byte[] message, int total) {
			this.message = message;
			this.total = total;
		}
	}

	private Info() {
	}

	/** The answer to a request of CATEGORY with BODY (the part after the 73-byte header); null for a category not served. */
	static Answer answer(Data data, int category, byte[] body) {
		if ((category != CHANNEL_LIST && category != ROLLING) || body.length < 12) {
			return null;
		}
		ByteBuffer in = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
		String channel = String.valueOf(in.getInt());
		int page = Math.max(0, in.getInt()), count = Math.max(0, in.getInt());
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> a : data.table("news")) {
			if (category == ROLLING || a.get("channel").equals(channel)) {
				list.add(a);
			}
		}
		list.sort(Comparator.comparing((Map<String, String> a) -> a.get("date") + a.get("time")).reversed()
				.thenComparing(a -> -Integer.parseInt(a.get("id"))));
		long from = Math.min((long) page * count, list.size());
		List<Map<String, String>> shown = list.subList((int) from, (int) Math.min(from + count, list.size()));
		ByteBuffer out = ByteBuffer.allocate(4 + shown.size() * RECORD).order(ByteOrder.LITTLE_ENDIAN);
		out.putInt(shown.size());
		for (Map<String, String> a : shown) {
			out.putInt(Integer.parseInt(a.get("id")));
			out.put(fixed(a.get("title"), 60)).put(fixed(a.get("source"), 30)).put(fixed(a.get("author"), 30));
			out.putInt(Integer.parseInt(a.get("date"))).putInt(Integer.parseInt(a.get("time")));
			out.put(fixed(a.get("summary"), 200)).put(fixed(a.get("channel") + "|" + a.get("id"), 25));
			out.put((byte) 1);
		}
		return new Answer(out.array(), list.size());
	}

	/** An article's text: GET /TxtFiles/0/MainPageNews/(id/5000)/id.txt, UTF-8. */
	static boolean http(Data data, LocalServer.Request req, LocalServer.Response resp) {
		String[] p = req.path.split("/");
		if (p.length != 6 || !p[1].equals("TxtFiles") || !p[3].equals("MainPageNews") || !p[5].endsWith(".txt")) {
			return false;
		}
		String id = p[5].substring(0, p[5].length() - 4);
		Map<String, String> a = id.matches("\\d{1,18}") ? data.find("news", "id", id) : null;
		if (a == null || !p[4].equals(String.valueOf(Long.parseLong(id) / 5000))) {
			resp.status = 404;
			resp.text("text/plain", "文件未找到");
		} else {
			resp.text("text/plain", a.get("text").replace("\\n", "\n"));
		}
		return true;
	}

	/** S in GB2312 in N bytes: cut at a whole character, NUL-padded. */
	static byte[] fixed(String s, int n) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			byte[] c = s.substring(i, i + 1).getBytes(GB2312);
			if (b.size() + c.length > n) {
				break;
			}
			b.writeBytes(c);
		}
		byte[] out = new byte[n];
		System.arraycopy(b.toByteArray(), 0, out, 0, b.size());
		return out;
	}
}
