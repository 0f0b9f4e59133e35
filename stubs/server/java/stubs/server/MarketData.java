package stubs.server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The fund market data behind {@link Market}: the funds ({@link #listed}: market_funds.tsv joined with funds.tsv),
 * their NAV or income history (nav_history.tsv, yield_history.tsv, keyed by trading days back from the latest
 * trading day), and what is computed from them: period returns, yields, fixed-investment returns,
 * same-category ranks. Trading days are the weekdays; the latest one is today, or the last weekday
 * before a weekend.
 */
class MarketData {

	/** One fund with its series; nav[k] or per10k[k] is trading day k back (null before inception). */
	static class Fund {
		String code, name, pinyin, fundType, kind, company;
		List<String> lx = new ArrayList<>();
		Map<String, String> row;
		Double[] nav;
		double[] per10k;
		double div;

		boolean money() {
			return per10k != null;
		}

		boolean closed() {
			return "封闭式".equals(fundType);
		}

		String f(String col) {
			String v = row.get(col);
			return v == null ? "" : v;
		}

		/** Value on day k (NAV, or income per 10,000 units), or null. */
		Double value(int k) {
			if (money()) {
				return k < per10k.length ? per10k[k] : null;
			}
			return k < nav.length ? nav[k] : null;
		}

		/** The category the same-category rank compares within: the list type after "all". */
		String category() {
			for (String t : lx) {
				if (!t.equals("1") && !t.equals("20")) {
					return t;
				}
			}
			return lx.get(0);
		}
	}

	private static final Map<Data, MarketData> OF = new java.util.IdentityHashMap<>();

	/** The market data of this server (made on first use from the tables). */
	static MarketData of(Data data) {
		synchronized (OF) {
			return OF.computeIfAbsent(data, MarketData::new);
		}
	}

	final Data data;
	final Map<String, Fund> funds = new LinkedHashMap<>();
	final double[] hs300, szzs;
	final int days;

	/**
	 * Every fund the server lists, the one list that the market lists, the search table and the watch
	 * list sync take: the funds of market_funds.tsv, each with funds.tsv's columns where that has it
	 * (else its type code and market made from its type), then those of funds.tsv that have no market
	 * data yet (a fund in its offer period).
	 */
	static List<Map<String, String>> listed(Data data) {
		Map<String, Map<String, String>> out = new LinkedHashMap<>();
		for (Map<String, String> m : data.table("market_funds")) {
			Map<String, String> r = new LinkedHashMap<>(m);
			Map<String, String> b = data.find("funds", "code", m.get("code"));
			if (b != null) {
				r.putAll(b);
			} else {
				String type = m.get("fundType");
				boolean closed = type.equals("封闭式");
				r.put("fundTypeCode", closed ? "e" : type.equals("货币型") ? "c" : type.equals("理财型") ? "f" : "o");
				r.put("market", closed ? "SZ" : "OF");
				r.put("marketID", closed ? "0" : "2");
			}
			out.put(m.get("code"), r);
		}
		for (Map<String, String> b : data.table("funds")) {
			out.putIfAbsent(b.get("code"), b);
		}
		return new ArrayList<>(out.values());
	}

	/** The listed fund with this code, or null. */
	static Map<String, String> listed(Data data, String code) {
		for (Map<String, String> f : listed(data)) {
			if (f.get("code").equals(code)) {
				return f;
			}
		}
		return null;
	}

	MarketData(Data data) {
		this.data = data;
		List<Map<String, String>> navRows = data.table("nav_history");
		List<Map<String, String>> yieldRows = data.table("yield_history");
		days = navRows.size();
		hs300 = new double[days];
		szzs = new double[days];
		for (Map<String, String> r : navRows) {
			int k = Integer.parseInt(r.get("day"));
			hs300[k] = Double.parseDouble(r.get("HS300"));
			szzs[k] = Double.parseDouble(r.get("SZZS"));
		}
		for (Map<String, String> m : listed(data)) {
			if (!m.containsKey("lx")) {
				continue; // no market data yet
			}
			Fund f = new Fund();
			f.row = m;
			f.code = m.get("code");
			f.name = m.get("name");
			f.pinyin = m.get("pinyin");
			f.fundType = m.get("fundType");
			f.company = m.containsKey("company") ? m.get("company") : f.name.substring(0, 2) + "基金";
			f.kind = m.get("kind");
			f.div = m.get("div").isEmpty() ? 0 : Double.parseDouble(m.get("div"));
			for (String t : m.get("lx").split(",")) {
				f.lx.add(t.trim());
			}
			if (navRows.get(0).containsKey(f.code)) {
				f.nav = new Double[days];
				for (Map<String, String> r : navRows) {
					String v = r.get(f.code);
					f.nav[Integer.parseInt(r.get("day"))] = v.isEmpty() ? null : Double.valueOf(v);
				}
			} else if (!yieldRows.isEmpty() && yieldRows.get(0).containsKey(f.code)) {
				f.per10k = new double[yieldRows.size()];
				for (Map<String, String> r : yieldRows) {
					f.per10k[Integer.parseInt(r.get("day"))] = Double.parseDouble(r.get(f.code));
				}
			} else {
				continue;
			}
			funds.put(f.code, f);
		}
	}

	// ---- trading days and dates ----

	static LocalDate today() {
		return LocalDate.now();
	}

	/** The latest trading day: today, or the Friday before a weekend. */
	static LocalDate latest() {
		LocalDate d = today();
		while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
			d = d.minusDays(1);
		}
		return d;
	}

	/** The date of trading day k back. */
	static LocalDate date(int k) {
		LocalDate d = latest();
		int weeks = k / 5;
		d = d.minusWeeks(weeks);
		for (int i = 0; i < k % 5; i++) {
			d = d.minusDays(1);
			while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
				d = d.minusDays(1);
			}
		}
		return d;
	}

	/** The date n trading days after the latest one. */
	static LocalDate ahead(int n) {
		LocalDate d = latest();
		for (int i = 0; i < n; i++) {
			d = d.plusDays(1);
			while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
				d = d.plusDays(1);
			}
		}
		return d;
	}

	/** The trading day (days back) of the last trading day on or before the date. */
	static int dayOf(LocalDate when) {
		LocalDate l = latest();
		if (!when.isBefore(l)) {
			return 0;
		}
		while (when.getDayOfWeek() == DayOfWeek.SATURDAY || when.getDayOfWeek() == DayOfWeek.SUNDAY) {
			when = when.minusDays(1);
		}
		long between = ChronoUnit.DAYS.between(when, l);
		long weeks = between / 7;
		int k = (int) (weeks * 5);
		LocalDate d = when.plusWeeks(weeks);
		while (d.isBefore(l)) {
			d = d.plusDays(1);
			if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) {
				k++;
			}
		}
		return k;
	}

	/** The first trading day (days back) of a chart range: y month, 3y season, 6y half year, n year. */
	static int rangeStart(String rg) {
		LocalDate l = latest();
		LocalDate from;
		switch (rg == null ? "" : rg) {
		case "3y":
			from = l.minusMonths(3);
			break;
		case "6y":
			from = l.minusMonths(6);
			break;
		case "n":
			from = l.minusYears(1);
			break;
		default:
			from = l.minusMonths(1);
		}
		return dayOf(from);
	}

	// ---- computed figures ----

	static String fmt(double v, int decimals) {
		return String.format(Locale.ROOT, "%." + decimals + "f", v);
	}

	/** Percent return of a NAV fund from day `from` back to day `to` (from > to), or null. */
	static Double ret(Fund f, int from, int to) {
		if (f.money() || from >= f.nav.length) {
			return null;
		}
		Double a = f.nav[from], b = f.nav[to];
		return a == null || b == null ? null : (b / a - 1) * 100;
	}

	/** Percent return over a calendar period ending on the latest day, or null. */
	static Double periodReturn(Fund f, String field) {
		if (f.money()) {
			switch (field) {
			case "syl_6y":
				return incomeSum(f, dayOf(latest().minusMonths(6)));
			case "syl_1n":
				return incomeSum(f, dayOf(latest().minusYears(1)));
			default:
				return null;
			}
		}
		LocalDate l = latest();
		switch (field) {
		case "syl_z":
			return ret(f, dayOf(l.minusWeeks(1)), 0);
		case "syl_y":
			return ret(f, dayOf(l.minusMonths(1)), 0);
		case "syl_3y":
			return ret(f, dayOf(l.minusMonths(3)), 0);
		case "syl_6y":
			return ret(f, dayOf(l.minusMonths(6)), 0);
		case "syl_1n":
			return ret(f, dayOf(l.minusYears(1)), 0);
		case "syl_2n":
			return ret(f, dayOf(l.minusYears(2)), 0);
		case "syl_3n":
			return ret(f, dayOf(l.minusYears(3)), 0);
		case "syl_5n":
			return ret(f, dayOf(l.minusYears(5)), 0);
		case "syl_jn":
			return ret(f, dayOf(LocalDate.of(l.getYear() - 1, 12, 31)), 0);
		case "syl_cl":
			int first = f.nav.length - 1;
			while (first > 0 && f.nav[first] == null) {
				first--;
			}
			return ret(f, first, 0);
		default:
			return null;
		}
	}

	/** Income of a money fund since day `from` as a percent (per 10,000 units, over calendar days). */
	static Double incomeSum(Fund f, int from) {
		if (from >= f.per10k.length) {
			return null;
		}
		double sum = 0;
		for (int k = from - 1; k >= 0; k--) {
			// a Friday's income stands for the weekend too
			sum += f.per10k[k] * (date(k).getDayOfWeek() == DayOfWeek.FRIDAY ? 3 : 1);
		}
		return sum / 100;
	}

	/** Annualized yield (%) over the last n calendar days of income, ending on trading day k. */
	static Double yieldPct(Fund f, int n, int k) {
		double sum = 0;
		int days = 0;
		for (int d = k; days < n; d++) {
			if (d >= f.per10k.length) {
				return null;
			}
			int w = date(d).getDayOfWeek() == DayOfWeek.FRIDAY ? 3 : 1;
			for (int i = 0; i < w && days < n; i++) {
				sum += f.per10k[d];
				days++;
			}
		}
		return sum / n * 365 / 100;
	}

	/**
	 * Return (%) of a fixed investment: the same sum put in on the first trading day of each month over
	 * the last `years` years, valued at the latest NAV; null when the fund is younger.
	 */
	static Double throwReturn(Fund f, int years) {
		if (f.money()) {
			return null;
		}
		LocalDate l = latest();
		LocalDate start = l.minusYears(years);
		if (dayOf(start) >= f.nav.length || f.nav[dayOf(start)] == null) {
			return null;
		}
		double units = 0;
		int n = 0;
		for (LocalDate d = start.withDayOfMonth(1).plusMonths(1); d.isBefore(l); d = d.plusMonths(1)) {
			LocalDate t = d;
			while (t.getDayOfWeek() == DayOfWeek.SATURDAY || t.getDayOfWeek() == DayOfWeek.SUNDAY) {
				t = t.plusDays(1);
			}
			int k = dayOf(t);
			units += 1 / f.nav[k];
			n++;
		}
		return n == 0 ? null : (units * f.nav[0] / n - 1) * 100;
	}

	/** The figure a rank compares: trailing 3-month return, or the 7-day yield of a money fund. */
	Double rankFigure(Fund f, int k) {
		if (f.money()) {
			return yieldPct(f, 7, k);
		}
		LocalDate d = date(k);
		return ret(f, dayOf(d.minusMonths(3)), k);
	}

	/** {rank, count} of the fund in its category on trading day k, or null. */
	int[] rank(Fund f, int k) {
		Double mine = rankFigure(f, k);
		if (mine == null) {
			return null;
		}
		int rank = 1, count = 0;
		String cat = f.category();
		for (Fund o : funds.values()) {
			if (!o.lx.contains(cat)) {
				continue;
			}
			Double v = rankFigure(o, k);
			if (v == null) {
				continue;
			}
			count++;
			if (v > mine) {
				rank++;
			}
		}
		return new int[] { rank, count };
	}

	/** The intraday estimate of a fund: {time, change%} rows, empty when it has none. */
	List<String[]> estimate(String code) {
		List<String[]> rows = new ArrayList<>();
		for (Map<String, String> r : data.table("estimates")) {
			if (code.equals(r.get("code"))) {
				rows.add(new String[] { r.get("time"), r.get("gszzl") });
			}
		}
		return rows;
	}
}
