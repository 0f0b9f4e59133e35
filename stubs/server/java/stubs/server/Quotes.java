package stubs.server;

import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Quote answers from quotes.tsv (prev close, open, close, intraday swing and the day's turnover of each code)
 * and funds.tsv. Prices move with the time of day over the exchange's sessions (09:30-11:30 and 13:00-15:00,
 * Beijing time, weekdays): the prev close before the open, the close after 15:00 and on weekends.
 */
class Quotes {
	/** Price details of one code, plus the Shanghai and Shenzhen index levels (the app's index strip). */
	static final int PRICE_DATA = 2203;
	/** The codes and names of the securities a code matches. */
	static final int CODE_LOOKUP = 2000;

	static final String SH_INDEX = "SH000001", SZ_INDEX = "SZ399001";
	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	static final int SESSION_MINUTES = 240;

	/**
	 * The server's clock: now, or the instant of the system property server.time (ISO-8601 with offset) for
	 * runs that need a known time.
	 */
	static ZonedDateTime now() {
		String t = System.getProperty("server.time");
		return (t == null || t.isEmpty() ? ZonedDateTime.now(ZONE) : OffsetDateTime.parse(t).atZoneSameInstant(ZONE));
	}

	/** Trading minutes gone at the time: -1 before the open, 0..240 in or after the sessions. */
	static double minutes(ZonedDateTime t) {
		if (t.getDayOfWeek() == DayOfWeek.SATURDAY || t.getDayOfWeek() == DayOfWeek.SUNDAY) {
			return SESSION_MINUTES;
		}
		double m = t.toLocalTime().toSecondOfDay() / 60.0;
		double open = LocalTime.of(9, 30).toSecondOfDay() / 60.0, noon = LocalTime.of(11, 30).toSecondOfDay() / 60.0,
				after = LocalTime.of(13, 0).toSecondOfDay() / 60.0, close = LocalTime.of(15, 0).toSecondOfDay() / 60.0;
		if (m < open) {
			return -1;
		}
		if (m < noon) {
			return m - open;
		}
		if (m < after) {
			return noon - open;
		}
		return Math.min(SESSION_MINUTES, noon - open + m - after);
	}

	/** One code's quote at a time: levels in hundredths, turnover as the table gives it. */
	static final class Quote {
		int price, prev, open, high, low, money;
	}

	static Quote quote(Data data, String code, ZonedDateTime t) {
		Map<String, String> row = data.find("quotes", "code", code);
		Quote q = new Quote();
		if (row == null) {
			return q;
		}
		double prev = num(row, "prev"), open = num(row, "open"), close = num(row, "close"), swing = num(row, "swing");
		q.prev = cents(prev);
		double m = minutes(t);
		if (m < 0) {
			q.price = q.prev;
			return q;
		}
		double high = open, low = open;
		for (int i = 1; i <= (int) m; i++) {
			double v = level(open, close, swing, i);
			high = Math.max(high, v);
			low = Math.min(low, v);
		}
		double now = level(open, close, swing, m);
		q.price = cents(now);
		q.open = cents(open);
		q.high = cents(Math.max(high, now));
		q.low = cents(Math.min(low, now));
		q.money = (int) Math.round(num(row, "money") * m / SESSION_MINUTES);
		return q;
	}

	/** The day's path: from open to close, with a swing that dies out at both ends of the day. */
	static double level(double open, double close, double swing, double m) {
		return open + (close - open) * m / SESSION_MINUTES + swing * Math.sin(Math.PI * m / SESSION_MINUTES) * Math.sin(m / 6.0);
	}

	/**
	 * 2203: the request is the code (u16 length + UTF-8); the reply 14 ints: price, 0, turnover, high, low, open,
	 * prev close, 0, 0, 0, Shanghai index, its prev close, Shenzhen index, its prev close.
	 */
	static byte[] price(Data data, byte[] payload) {
		String code = new LeBytes.Reader(payload, 0).string();
		ZonedDateTime t = now();
		Quote q = quote(data, code, t), sh = quote(data, SH_INDEX, t), sz = quote(data, SZ_INDEX, t);
		return new LeBytes().i32(q.price).i32(0).i32(q.money).i32(q.high).i32(q.low).i32(q.open).i32(q.prev)
				.i32(0).i32(0).i32(0).i32(sh.price).i32(sh.prev).i32(sz.price).i32(sz.prev).bytes();
	}

	/** 2000: the request is a code (u16 length + UTF-8); the reply count:i16, then code and name of each fund it matches. */
	static byte[] lookup(Data data, byte[] payload) {
		String key = new LeBytes.Reader(payload, 0).string().replaceAll("^[A-Za-z]+", "");
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> f : data.table("funds")) {
			if (!key.isEmpty() && f.get("code").startsWith(key)) {
				found.add(f);
			}
		}
		LeBytes out = new LeBytes().i16(found.size());
		for (Map<String, String> f : found) {
			out.string(f.get("code")).string(f.get("name"));
		}
		return out.bytes();
	}

	private static double num(Map<String, String> row, String col) {
		return Double.parseDouble(row.get(col));
	}

	private static int cents(double v) {
		return (int) Math.round(v * 100);
	}
}
