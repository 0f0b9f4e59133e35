package stubs.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.imageio.ImageIO;

import stubs.server.MarketData.Fund;

/**
 * The fund market data host (FundDataForMobile.aspx and its static list pages, FundJJGG.aspx) and the
 * home's two ad requests. Every answer is computed from {@link MarketData} and the request: list type,
 * sort field and direction, page window, fund code, date range.
 */
class Market implements LocalServer.Handler {
	private final Data data;

	/** Static first pages: file name part to {lx, sort field, direction}. */
	private static final String[][] STATIC_PAGES = {
			{ "jjjzall", "jjjz", "1" }, { "jjjzgp", "jjjz", "2" }, { "jjjzhh", "jjjz", "3" }, { "jjjzzq", "jjjz", "4" },
			{ "jjjzhb", "jjjz", "10" }, { "jjjzzs", "jjjz", "5" }, { "jjjzqdii", "jjjz", "6" }, { "jjjzetf", "jjjz", "7" },
			{ "jjjzlof", "jjjz", "8" }, { "jjjzlc", "jjjz", "11" }, { "jjjzcxfb", "jjjz", "22" }, { "jjjzfj", "jjjz", "9" },
			{ "jjjzgdsy", "jjjz", "13" }, { "jjjzctfb", "jjjz", "21" },
			{ "jjgzall", "gzlist", "1" }, { "jjgzgp", "gzlist", "2" }, { "jjgzhh", "gzlist", "3" }, { "jjgzzq", "gzlist", "4" },
			{ "jjgzzs", "gzlist", "5" }, { "jjgzqdii", "gzlist", "6" }, { "jjgzetf", "gzlist", "7" }, { "jjgzlof", "gzlist", "8" },
			{ "jjphall", "syphnew", "1" }, { "jjphgp", "syphnew", "2" }, { "jjphhh", "syphnew", "3" }, { "jjphzq", "syphnew", "4" },
			{ "jjphhb", "syphnew", "10" }, { "jjphzs", "syphnew", "5" }, { "jjphbb", "syphnew", "12" }, { "jjphqdii", "syphnew", "6" },
			{ "jjphetf", "syphnew", "7" }, { "jjphlof", "syphnew", "8" }, { "jjphlc", "syphnew", "11" }, { "jjphfb", "syphnew", "20" },
			{ "jjpjall", "rating", "1" }, { "jjpjgp", "rating", "2" }, { "jjpjhh", "rating", "3" }, { "jjpjzq", "rating", "4" },
			{ "jjpjhb", "rating", "10" }, { "jjpjzs", "rating", "5" }, { "jjpjfb", "rating", "20" },
			{ "jjdtall", "invest", "1" }, { "jjdtgp", "invest", "2" }, { "jjdthh", "invest", "3" }, { "jjdtzq", "invest", "4" },
			{ "jjdtzs", "invest", "5" }, { "jjdtqdii", "invest", "6" }, };

	Market(Data data) {
		this.data = data;
	}

	private MarketData md() {
		return MarketData.of(data);
	}

	@Override
	public boolean http(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		String file = req.file();
		if (file.equals("sudoku_top.aspx") || file.equals("sudoku_bottom.aspx")) {
			resp.json(ads(file.equals("sudoku_top.aspx") ? "top" : "bottom"));
			return true;
		}
		if (req.path.startsWith("/adimg/") && file.endsWith(".png")) {
			resp.bytes("image/png", adImage(file.substring(0, file.length() - 4)));
			return true;
		}
		if (!req.path.contains("/FundWebServices/")) {
			return false;
		}
		if (file.equals("FundJJGG.aspx")) {
			resp.json(notices(req));
			return true;
		}
		if (req.path.contains("/FundWebServices/notice/") && file.endsWith(".html")) {
			return notice(file.substring(0, file.length() - 5), resp);
		}
		String t = req.param("t", "");
		String lx = req.param("lx", "");
		String sort = req.param("sort", "");
		String page = req.param("page", "");
		if (file.endsWith(".html")) {
			String[] s = staticPage(file.substring(0, file.length() - 5));
			if (s == null) {
				return false;
			}
			t = s[1];
			lx = s[2];
			sort = defaultSort(t, lx);
			page = "0,30";
		} else if (!file.equals("FundDataForMobile.aspx")) {
			return false;
		}
		String fc = req.param("fc", "");
		switch (t) {
		case "jjjz":
		case "syphnew":
		case "invest":
		case "rating":
		case "gzlist":
			return list(resp, t, lx, fc, sort, page);
		case "dwjznew":
		case "syl":
		case "7rnew":
			resp.json(series(t, fc, req.param("rg", "y")));
			return true;
		case "rank":
			resp.json(rankTrend(fc, req.param("rg", "y")));
			return true;
		case "gz":
			resp.json(estimate(fc));
			return true;
		case "base":
			resp.json(base(fc));
			return true;
		default:
			return false;
		}
	}

	private static String[] staticPage(String name) {
		for (String[] s : STATIC_PAGES) {
			if (s[0].equals(name)) {
				return s;
			}
		}
		return null;
	}

	private static String defaultSort(String t, String lx) {
		switch (t) {
		case "jjjz":
			return lx.equals("13") ? "nkfr,asc" : "zdf,desc";
		case "gzlist":
			return "gszzl,desc";
		case "syphnew":
			return "syl_y,desc";
		case "rating":
			return lx.equals("5") ? "pjja,desc" : "pjht,desc";
		default:
			return "dt_1n,desc";
		}
	}

	// ---- lists ----

	/** One list row and the sort keys it offers. */
	private static class Row {
		final List<String> cells = new ArrayList<>();
		final Function<String, Double> key;

		Row(Function<String, Double> key) {
			this.key = key;
		}

		Row add(Object... v) {
			for (Object o : v) {
				cells.add(o == null ? "" : String.valueOf(o));
			}
			return this;
		}
	}

	private boolean list(LocalServer.Response resp, String t, String lx, String fc, String sort, String page) {
		MarketData m = md();
		List<String> codes = fc.isEmpty() ? null : List.of(fc.split(","));
		List<Row> rows = new ArrayList<>();
		for (Fund f : m.funds.values()) {
			if (codes != null ? !codes.contains(f.code) : !f.lx.contains(lx)) {
				continue;
			}
			Row r;
			switch (t) {
			case "jjjz":
				r = navRow(f, lx);
				break;
			case "syphnew":
				r = gainsRow(f);
				break;
			case "invest":
				r = throwRow(f);
				break;
			case "rating":
				r = starsRow(f);
				break;
			default:
				r = estimateRow(f);
			}
			if (r != null) {
				rows.add(r);
			}
		}
		String[] s = sort.split(",");
		String field = s[0];
		boolean desc = s.length < 2 || !"asc".equals(s[1]);
		if (!field.isEmpty()) {
			// rows without the figure stay at the end whichever way the list is sorted
			Comparator<Double> byValue = desc ? Comparator.reverseOrder() : Comparator.naturalOrder();
			rows.sort(Comparator.comparing((Row r) -> r.key.apply(field), Comparator.nullsLast(byValue)));
		} else if (codes != null) {
			// no sort asked for: a list asked for by codes comes in the order asked (a watch list's own order)
			rows.sort(Comparator.comparing((Row r) -> codes.indexOf(r.cells.get(0))));
		}
		String[] p = page.split(",");
		int start = p.length == 2 ? Math.max(0, Integer.parseInt(p[0].trim())) : 0;
		int count = p.length == 2 ? Integer.parseInt(p[1].trim()) : rows.size();
		int end = Math.min(rows.size(), start + count);
		start = Math.min(start, end);
		StringBuilder sb = new StringBuilder("{\"datas\":[");
		for (int i = start; i < end; i++) {
			sb.append(i > start ? "," : "").append(array(rows.get(i).cells));
		}
		sb.append("],\"record\":\"").append(rows.size()).append("\",\"start\":\"").append(start)
				.append("\",\"curcount\":\"").append(end - start).append("\"");
		if (t.equals("jjjz")) {
			sb.append(",\"showday\":[\"").append(MarketData.date(0)).append("\",\"").append(MarketData.date(1)).append("\"]");
		}
		resp.json(sb.append("}"));
		return true;
	}

	private static String pct(Double v) {
		return v == null ? "" : MarketData.fmt(v, 2);
	}

	private static String nav(Double v) {
		return v == null ? "" : MarketData.fmt(v, 4);
	}

	/** A NAV list row in the layout of the list type (see the app's *TypeItem parsers). */
	private Row navRow(Fund f, String lx) {
		String d0 = MarketData.date(0).toString(), d1 = MarketData.date(1).toString();
		if (f.money()) {
			Double y0 = MarketData.yieldPct(f, 7, 0), y1 = MarketData.yieldPct(f, 7, 1);
			Row r = new Row(k -> k.equals("dwjz") ? f.per10k[0] : k.equals("ljjz") ? y0 : null);
			r.add(f.code, f.name, f.pinyin, nav(f.per10k[0]), pct(y0), d0, nav(f.per10k[1]), pct(y1), d1);
			if (lx.equals("11")) {
				return r.add(MarketData.ahead(Integer.parseInt(f.f("nextOpen"))), f.f("sgzt"), f.f("shzt"), f.fundType, f.f("buy"));
			}
			return r.add(f.f("sgzt"), f.f("shzt"), f.f("buy"));
		}
		if (f.nav[0] == null) {
			return null;
		}
		double n0 = f.nav[0], n1 = f.nav[1] == null ? n0 : f.nav[1];
		double chg = n0 - n1, zdf = (n0 / n1 - 1) * 100;
		Double price = null, discount = null;
		if (!f.f("premLow").isEmpty()) {
			// the market price sits below the NAV by a discount that moves between premLow and premHigh
			double lo = Double.parseDouble(f.f("premLow")), hi = Double.parseDouble(f.f("premHigh"));
			discount = lo + (hi - lo) * (0.5 + 0.5 * Math.sin(f.nav.length * 0.1 + n0 * 10));
			price = Math.round(n0 * (1 + discount / 100) * 1000) / 1000.0;
			discount = (price / n0 - 1) * 100;
		}
		Double fPrice = price, fDiscount = discount;
		int next = f.f("nextOpen").isEmpty() ? -1 : Integer.parseInt(f.f("nextOpen"));
		Row r = new Row(k -> {
			switch (k) {
			case "dwjz":
				return n0;
			case "zdf":
				return zdf;
			case "ljjz":
				return n0 + f.div;
			case "sj":
				return fPrice;
			case "zjl":
				return fDiscount;
			case "nkfr":
				return next < 0 ? null : (double) next;
			default:
				return null;
			}
		});
		r.add(f.code, f.name, f.pinyin, nav(n0), nav(n0 + f.div), d0, nav(n1), nav(n1 + f.div), d1, nav(chg), pct(zdf));
		switch (lx) {
		case "9":
		case "21":
		case "22":
			return r.add(price == null ? "" : MarketData.fmt(price, 3), pct(discount), f.fundType, f.f("buy"));
		case "13":
			return r.add(f.f("closedPeriod"), f.f("agreedRate"), next < 0 ? "" : MarketData.ahead(next), f.f("sgzt"),
					f.f("shzt"), f.fundType, f.f("buy"));
		default:
			return r.add(f.f("sgzt"), f.f("shzt"), f.fundType, f.f("buy"));
		}
	}

	private static final String[] GAIN_FIELDS = { "syl_z", "syl_y", "syl_3y", "syl_6y", "syl_1n", "syl_2n", "syl_3n", "syl_5n",
			"syl_jn", "syl_cl" };

	/**
	 * A gains-ranking row (RespFundGainsRanking): code, name, pinyin, date, NAV, week, month, 3 months,
	 * 6 months, 1/2/3/5 years, this year, since start, apply, redeem, type, buy. A money or wealth fund
	 * puts what its table shows in those columns: income per 10,000 units, then the 7/14/28-day yields,
	 * the 6-month income, the 35-day yield, the 6-month and 1-year income.
	 */
	private Row gainsRow(Fund f) {
		String d0 = MarketData.date(0).toString();
		if (f.money()) {
			Double y7 = MarketData.yieldPct(f, 7, 0), y14 = MarketData.yieldPct(f, 14, 0), y28 = MarketData.yieldPct(f, 28, 0),
					y35 = MarketData.yieldPct(f, 35, 0);
			Double r6 = MarketData.periodReturn(f, "syl_6y"), r1 = MarketData.periodReturn(f, "syl_1n");
			Row r = new Row(k -> {
				switch (k) {
				case "dwjz":
					return f.per10k[0];
				case "syi":
					return y7;
				case "ftyi":
					return y14;
				case "teyi":
					return y28;
				case "tfyi":
					return y35;
				case "syl_6y":
					return r6;
				case "syl_1n":
					return r1;
				default:
					return null;
				}
			});
			return r.add(f.code, f.name, f.pinyin, d0, nav(f.per10k[0]), pct(y7), pct(y14), pct(y28), pct(r6), pct(y35), pct(r6),
					pct(r1), "", "", "", f.f("sgzt"), f.f("shzt"), f.fundType, f.f("buy"));
		}
		if (f.nav[0] == null) {
			return null;
		}
		Double[] g = new Double[GAIN_FIELDS.length];
		for (int i = 0; i < g.length; i++) {
			g[i] = MarketData.periodReturn(f, GAIN_FIELDS[i]);
		}
		Row r = new Row(k -> {
			if (k.equals("dwjz")) {
				return f.nav[0];
			}
			for (int i = 0; i < GAIN_FIELDS.length; i++) {
				if (GAIN_FIELDS[i].equals(k)) {
					return g[i];
				}
			}
			return null;
		});
		r.add(f.code, f.name, f.pinyin, d0, nav(f.nav[0]));
		for (Double v : g) {
			r.add(pct(v));
		}
		return r.add(f.f("sgzt"), f.f("shzt"), f.fundType, f.f("buy"));
	}

	/** A fixed-investment row (RespFundThrow): code, name, pinyin, date, NAV, 1/2/3/5-year plan and plain returns, ... */
	private Row throwRow(Fund f) {
		if (f.money() || f.nav[0] == null) {
			return null;
		}
		Double[] dt = { MarketData.throwReturn(f, 1), MarketData.throwReturn(f, 2), MarketData.throwReturn(f, 3),
				MarketData.throwReturn(f, 5) };
		Row r = new Row(k -> {
			switch (k) {
			case "dwjz":
				return f.nav[0];
			case "dt_1n":
				return dt[0];
			case "dt_2n":
				return dt[1];
			case "dt_3n":
				return dt[2];
			case "dt_5n":
				return dt[3];
			default:
				return null;
			}
		});
		return r.add(f.code, f.name, f.pinyin, MarketData.date(0), nav(f.nav[0]), pct(dt[0]), pct(dt[1]), pct(dt[2]), pct(dt[3]),
				pct(MarketData.periodReturn(f, "syl_1n")), pct(MarketData.periodReturn(f, "syl_2n")),
				pct(MarketData.periodReturn(f, "syl_3n")), pct(MarketData.periodReturn(f, "syl_5n")), f.f("sgzt"), f.f("shzt"),
				f.fundType, f.f("buy"));
	}

	private static final String[] AGENCIES = { "ht", "zs", "sz", "cx", "ja" };

	/** A rating row (RespFundStars): code, name, pinyin, then date, stars, change for each agency, ... */
	private Row starsRow(Fund f) {
		Map<String, String> rt = data.find("ratings", "code", f.code);
		if (rt == null) {
			return null;
		}
		Row r = new Row(k -> {
			for (String a : AGENCIES) {
				if (k.equals("pj" + a)) {
					int s = Integer.parseInt(rt.get(a));
					return s == 0 ? null : (double) s;
				}
			}
			return null;
		});
		r.add(f.code, f.name, f.pinyin);
		for (String a : AGENCIES) {
			r.add(MarketData.date(Integer.parseInt(rt.get(a + "_day"))), rt.get(a) + "星", rt.get(a + "_chg"));
		}
		return r.add(f.f("sgzt"), f.f("shzt"), f.fundType, f.f("buy"));
	}

	/** An estimate row (RespFundEstimate): code, name, pinyin, date, yesterday's NAV, estimate, change, change %, published NAV, its change %, ... */
	private Row estimateRow(Fund f) {
		List<String[]> est = md().estimate(f.code);
		if (est.isEmpty() || f.nav[1] == null) {
			return null;
		}
		double y = f.nav[1], g = Double.parseDouble(est.get(est.size() - 1)[1]);
		double e = Math.round(y * (1 + g / 100) * 10000) / 10000.0;
		Row r = new Row(k -> k.equals("gsz") ? e : k.equals("gszzl") ? g : null);
		return r.add(f.code, f.name, f.pinyin, MarketData.date(0), nav(y), nav(e), nav(e - y), pct(g), nav(f.nav[0]),
				pct((f.nav[0] / y - 1) * 100), f.f("sgzt"), f.f("shzt"), f.fundType, f.f("buy"));
	}

	// ---- one fund ----

	private Fund fund(String code) {
		return md().funds.get(code);
	}

	/** dwjznew: date,NAV,accumulated NAV,day change %; syl: date,fund %,HS300 %,SZZS % since the range start; 7rnew: date,income,7-day yield. */
	private String series(String t, String code, String rg) {
		Fund f = fund(code);
		String key = t.equals("dwjznew") ? "jzdata" : t.equals("syl") ? "syldata" : "qrdata";
		List<String> rows = new ArrayList<>();
		if (f != null && t.equals("7rnew") == f.money()) {
			int from = MarketData.rangeStart(rg);
			Integer base = null;
			for (int k = from; k >= 0; k--) {
				Double v = f.value(k);
				if (v == null) {
					continue;
				}
				String d = MarketData.date(k).toString();
				if (t.equals("7rnew")) {
					Double y = MarketData.yieldPct(f, 7, k);
					if (y != null) {
						rows.add(d + "," + nav(v) + "," + MarketData.fmt(y, 3));
					}
				} else if (t.equals("dwjznew")) {
					Double prev = f.value(k + 1);
					rows.add(d + "," + nav(v) + "," + nav(v + f.div) + "," + (prev == null ? "0.00" : pct((v / prev - 1) * 100)));
				} else {
					if (base == null) {
						base = k;
					}
					MarketData m = md();
					rows.add(d + "," + pct((v / f.nav[base] - 1) * 100) + "," + pct((m.hs300[k] / m.hs300[base] - 1) * 100) + ","
							+ pct((m.szzs[k] / m.szzs[base] - 1) * 100));
				}
			}
		}
		return "{\"" + key + "\":" + array(rows) + "}";
	}

	/** rank: the same-category rank percentile (100 = first) by day over the range, and today's rank|count. */
	private String rankTrend(String code, String rg) {
		Fund f = fund(code);
		List<String> rows = new ArrayList<>();
		int[] now = null;
		if (f != null && !f.closed()) {
			MarketData m = md();
			for (int k = MarketData.rangeStart(rg); k >= 0; k--) {
				int[] r = m.rank(f, k);
				if (r != null) {
					rows.add(MarketData.date(k) + "," + MarketData.fmt(r[1] == 1 ? 100 : 100.0 * (r[1] - r[0]) / (r[1] - 1), 2));
					now = r;
				}
			}
		}
		return "{\"datas\":" + array(rows) + ",\"rank\":" + q(now == null ? "--" : now[0]) + ",\"sc\":"
				+ q(now == null ? "--" : now[1]) + "}";
	}

	/** gz: the intraday estimate of the latest trading day, with what the price bar shows. */
	private String estimate(String code) {
		Fund f = fund(code);
		if (f == null) {
			return "{\"gzdata\":[]}";
		}
		List<String[]> est = f.money() ? List.of() : md().estimate(code);
		if (est.isEmpty() || f.nav[1] == null) {
			// a fund with no estimate (money, closed-end, some QDII) has no figures to show either
			return "{\"gzdata\":[]}";
		}
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < est.size(); i++) {
			rows.add(i + "," + est.get(i)[0] + "," + est.get(i)[1]);
		}
		StringBuilder sb = new StringBuilder("{\"gzdata\":").append(array(rows));
		double g = Double.parseDouble(est.get(est.size() - 1)[1]);
		sb.append(",\"gz\":").append(q(nav(f.nav[1] * (1 + g / 100)))).append(",\"gszzl\":").append(q(pct(g)))
				.append(",\"gztime\":").append(q(MarketData.date(0).toString())).append(",\"jzrq\":")
				.append(q(MarketData.date(1).toString())).append(",\"zrdwjz\":").append(q(nav(f.nav[1])))
				.append(",\"Market\":\"CN\"");
		return sb.append(",").append(status(f)).append("}").toString();
	}

	private static String status(Fund f) {
		return "\"isbuy\":" + q(f.f("buy")) + ",\"sgzt\":" + q(f.f("sgzt")) + ",\"shzt\":" + q(f.f("shzt")) + ",\"sourcerate\":"
				+ q(f.f("sourcerate")) + ",\"rate\":" + q(f.f("rate")) + ",\"flms\":" + q(f.f("rate").isEmpty() ? "" : "申购费率")
				+ ",\"dsms\":\"\"";
	}

	/** base: the latest NAV (or income per 10,000 units and 7-day yield), its date, statuses and fees. */
	private String base(String code) {
		Fund f = fund(code);
		if (f == null || f.value(0) == null) {
			return "{}";
		}
		StringBuilder sb = new StringBuilder("{\"jzrq\":").append(q(MarketData.date(0).toString()));
		if (f.money()) {
			sb.append(",\"dwjz\":").append(q(nav(f.per10k[0]))).append(",\"ljjz\":").append(q(pct(MarketData.yieldPct(f, 7, 0))))
					.append(",\"syl\":\"\",\"gsz\":\"\"");
		} else {
			double n0 = f.nav[0], n1 = f.nav[1] == null ? n0 : f.nav[1];
			List<String[]> est = md().estimate(code);
			String gsz = est.isEmpty() ? "" : nav(n1 * (1 + Double.parseDouble(est.get(est.size() - 1)[1]) / 100));
			sb.append(",\"dwjz\":").append(q(nav(n0))).append(",\"ljjz\":").append(q(nav(n0 + f.div))).append(",\"syl\":")
					.append(q(pct((n0 / n1 - 1) * 100))).append(",\"gsz\":").append(q(gsz));
		}
		return sb.append(",").append(status(f)).append("}").toString();
	}

	/** FundJJGG.aspx (POST fc, t=gg, pz, pn): a fund's notices, newest first, one page of pz. */
	private String notices(LocalServer.Request req) {
		Fund f = fund(req.param("fc", ""));
		int pz = Integer.parseInt(req.param("pz", "20").trim());
		int pn = Integer.parseInt(req.param("pn", "1").trim());
		List<Map<String, String>> all = new ArrayList<>();
		if (f != null) {
			for (Map<String, String> r : data.table("notices")) {
				if (f.code.equals(r.get("code"))) {
					all.add(r);
				}
			}
		}
		all.sort(Comparator.comparingInt(r -> Integer.parseInt(r.get("day"))));
		StringBuilder sb = new StringBuilder("{\"count\":").append(all.size()).append(",\"data\":[");
		for (int i = (pn - 1) * pz, n = 0; i >= 0 && i < all.size() && n < pz; i++, n++) {
			Map<String, String> r = all.get(i);
			LocalDate d = MarketData.date(Integer.parseInt(r.get("day")));
			sb.append(n > 0 ? "," : "").append("{\"id\":").append(q(r.get("id"))).append(",\"bzdm\":").append(q(f.code))
					.append(",\"title\":").append(q(f.name + r.get("title"))).append(",\"author\":").append(q(f.company))
					.append(",\"publishdate\":").append(q(d + " 00:00:00")).append(",\"url\":")
					.append(q(data.server.baseAddress() + "/FundWebServices/notice/" + r.get("id") + ".html")).append("}");
		}
		return sb.append("]}").toString();
	}

	/** One notice's text (the url of a FundJJGG.aspx row): {"data": body}. */
	private boolean notice(String id, LocalServer.Response resp) {
		Map<String, String> r = data.find("notices", "id", id);
		Fund f = r == null ? null : fund(r.get("code"));
		if (f == null) {
			return false;
		}
		String date = MarketData.date(Integer.parseInt(r.get("day"))).toString();
		resp.json("{\"data\":" + q(f.company + "\n" + f.name + "（基金代码：" + f.code + "）" + r.get("title") + "\n本公告于" + date
				+ "发布。基金管理人承诺以诚实信用、勤勉尽责的原则管理和运用基金资产，但不保证基金一定盈利。\n" + f.company) + "}");
		return true;
	}

	// ---- the home's ads ----

	/**
	 * sudoku_top.aspx: banners {imageUrl, netUrl, title, ..., the share page and lottery of this server's activity page}; sudoku_bottom.aspx:
	 * {type, pic, btnName, title, context, btnGotoUrl}. An address starting with "/" is a page on this server ({@link Pages}); the others
	 * are the addresses the app acts on itself (AdListAdapter).
	 */
	private String ads(String place) {
		List<String> items = new ArrayList<>();
		String base = data.server.baseAddress();
		for (Map<String, String> r : data.table("ads")) {
			if (!place.equals(r.get("place"))) {
				continue;
			}
			String pic = base + "/adimg/" + r.get("id") + ".png", url = (r.get("url").startsWith("/") ? base : "") + r.get("url");
			if (place.equals("top")) {
				items.add("{\"imageUrl\":" + q(pic) + ",\"netUrl\":" + q(url) + ",\"title\":" + q(r.get("title"))
						+ ",\"content\":" + q(r.get("text")) + ",\"type\":" + q(r.get("type")) + ",\"activityTitle\":"
						+ q(r.get("title")) + ",\"clickUrl\":" + q(url) + ",\"shareJpgUrl\":" + q(pic)
						+ ",\"webShareUrl\":" + q(base + "/huodong/index.html?uid=") + ",\"jieKouURL\":"
						+ q(base + "/Old/huodong/lottery.aspx?uid=") + "}");
			} else {
				items.add("{\"type\":" + q(r.get("type")) + ",\"pic\":" + q(pic) + ",\"btnName\":" + q(r.get("button"))
						+ ",\"title\":" + q(r.get("title")) + ",\"context\":" + q(r.get("text")) + ",\"btnGotoUrl\":"
						+ q(url) + "}");
			}
		}
		return "[" + String.join(",", items) + "]";
	}

	/** A small banner picture in the ad's colour with its title. */
	private byte[] adImage(String id) throws Exception {
		Map<String, String> r = data.find("ads", "id", id);
		BufferedImage img = new BufferedImage(320, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(r == null ? Color.GRAY : Color.decode(r.get("color")));
		g.fillRect(0, 0, 320, 80);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
		g.drawString(r == null ? id : r.get("id"), 16, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- JSON text ----

	static String q(Object s) {
		String v = s == null ? "" : String.valueOf(s);
		StringBuilder sb = new StringBuilder("\"");
		for (char c : v.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	static String array(List<String> values) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < values.size(); i++) {
			sb.append(i > 0 ? "," : "").append(q(values.get(i)));
		}
		return sb.append("]").toString();
	}
}
