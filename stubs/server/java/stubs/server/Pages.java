package stubs.server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The web pages the app loads at addresses its code names, as plain pages from the server's data:
 * <ul>
 * <li>a fund's archive tabs and its ranking page, /fundapp2/NAME.aspx?fc=CODE: jjzl the profile, jdzfn the
 * period gains from the NAV history with the same-category rank, ccfx the holdings (fund_holdings.tsv),
 * fhps the dividends (fund_dividends.tsv), symx the same-category rank at each month's end;</li>
 * <li>the home's ad pages (an ads.tsv address starting with "/", handed out on this server);</li>
 * <li>the activity share page, /app2/html/share.html?id=CUSTOMER&amp;name=NAME;</li>
 * <li>the pages in data/pages by their path (the other app's page, 20140219_mob.htm).</li>
 * </ul>
 */
class Pages implements LocalServer.Handler {
	private static final Pattern FUND_PAGE = Pattern.compile("/fundapp2/(jjzl|jdzfn|ccfx|fhps|symx)\\.aspx");
	private static final String[][] PERIODS = { { "近1周", "syl_z" }, { "近1月", "syl_y" }, { "近3月", "syl_3y" },
			{ "近6月", "syl_6y" }, { "今年来", "syl_jn" }, { "近1年", "syl_1n" }, { "近2年", "syl_2n" }, { "近3年", "syl_3n" },
			{ "成立来", "syl_cl" } };
	private final Data data;
	private final Path dir;

	Pages(Data data) {
		this.data = data;
		dir = Paths.get(System.getProperty("server.data", "stubs/server/data"), "pages");
	}

	private MarketData md() {
		return MarketData.of(data);
	}

	@Override
	public boolean http(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Matcher m = FUND_PAGE.matcher(req.path);
		Map<String, String> ad = data.find("ads", "url", req.path);
		Path file = dir.resolve(req.path.substring(1)).normalize();
		if (m.matches()) {
			MarketData.Fund f = md().funds.get(req.param("fc", ""));
			if (f == null) {
				resp.status = 404;
				resp.text("text/html", page("基金档案", "<p>没有代码为 " + req.param("fc", "") + " 的基金</p>"));
				return true;
			}
			String title = f.name + "（" + f.code + "）";
			switch (m.group(1)) {
			case "jjzl":
				resp.text("text/html", page(title + " 基金概况", profile(f)));
				break;
			case "jdzfn":
				resp.text("text/html", page(title + " 阶段涨幅", gains(f)));
				break;
			case "ccfx":
				resp.text("text/html", page(title + " 持仓分析", holdings(f)));
				break;
			case "fhps":
				resp.text("text/html", page(title + " 分红送配", dividends(f)));
				break;
			default:
				resp.text("text/html", page(title + " 同类排名", ranks(f)));
			}
		} else if (ad != null) {
			resp.text("text/html", page(ad.get("title"), "<p>" + ad.get("text") + "</p>"));
		} else if (req.path.equals("/app2/html/share.html")) {
			Accounts.Account a = Accounts.of(data).account(req.param("id", ""));
			String name = a != null ? a.customerName : req.param("name", "");
			resp.text("text/html", page("活动分享", "<p>" + name + " 邀请您一起参加活期宝活动</p><p>"
					+ "<a href=\"http://ttjj-huodong-weixin-share/?uid=" + req.param("id", "") + "\">分享给朋友</a> | "
					+ "<a href=\"http://ttjj-huodong-hqb/\">去活期宝</a></p>"));
		} else if (file.startsWith(dir) && Files.isRegularFile(file)) {
			resp.bytes("text/html; charset=utf-8", Files.readAllBytes(file));
		} else {
			return false;
		}
		return true;
	}

	private String profile(MarketData.Fund f) {
		int first = f.money() ? f.per10k.length - 1 : f.nav.length - 1;
		while (first > 0 && f.value(first) == null) {
			first--;
		}
		List<String[]> rows = new ArrayList<>();
		rows.add(new String[] { "基金名称", f.name });
		rows.add(new String[] { "基金代码", f.code });
		rows.add(new String[] { "基金类型", f.fundType });
		rows.add(new String[] { "基金管理人", f.company });
		rows.add(new String[] { "成立日期", MarketData.date(first).toString() });
		if (f.money()) {
			rows.add(new String[] { "万份收益（" + MarketData.date(0) + "）", MarketData.fmt(f.per10k[0], 4) });
			rows.add(new String[] { "7日年化收益率", MarketData.fmt(MarketData.yieldPct(f, 7, 0), 3) + "%" });
		} else {
			rows.add(new String[] { "单位净值（" + MarketData.date(0) + "）", MarketData.fmt(f.nav[0], 4) });
			rows.add(new String[] { "累计净值", MarketData.fmt(f.nav[0] + f.div, 4) });
		}
		rows.add(new String[] { "申购状态", f.f("sgzt") });
		rows.add(new String[] { "赎回状态", f.f("shzt") });
		rows.add(new String[] { "申购费率", f.f("sourcerate").isEmpty() ? "--"
				: f.f("sourcerate") + (f.f("rate").isEmpty() ? "" : "（优惠 " + f.f("rate") + "）") });
		return table(null, rows);
	}

	/** Each period's gain with the fund's rank among the funds of its category that have one. */
	private String gains(MarketData.Fund f) {
		List<String[]> rows = new ArrayList<>();
		for (String[] p : PERIODS) {
			Double mine = MarketData.periodReturn(f, p[1]);
			int rank = 1, count = 0;
			for (MarketData.Fund o : md().funds.values()) {
				Double v = mine == null || !o.lx.contains(f.category()) ? null : MarketData.periodReturn(o, p[1]);
				if (v != null) {
					count++;
					rank += v > mine ? 1 : 0;
				}
			}
			rows.add(new String[] { p[0], mine == null ? "--" : MarketData.fmt(mine, 2) + "%", mine == null ? "--" : rank + "/" + count });
		}
		return table(new String[] { "阶段", "涨幅", "同类排名" }, rows);
	}

	private String holdings(MarketData.Fund f) {
		List<String[]> rows = new ArrayList<>();
		double stocks = 0, bonds = 0;
		for (Map<String, String> h : data.table("fund_holdings")) {
			if (h.get("code").equals(f.code)) {
				rows.add(new String[] { h.get("stock"), h.get("name"), h.get("kind"), h.get("ratio") + "%" });
				double r = Double.parseDouble(h.get("ratio"));
				stocks += h.get("kind").equals("股票") ? r : 0;
				bonds += h.get("kind").equals("债券") ? r : 0;
			}
		}
		if (rows.isEmpty()) {
			return "<p>暂无持仓明细</p>";
		}
		LocalDate l = MarketData.latest();
		LocalDate quarterEnd = l.withMonth((l.getMonthValue() - 1) / 3 * 3 + 1).withDayOfMonth(1).minusDays(1);
		return "<p>截至 " + quarterEnd + " 前" + rows.size() + "大持仓：股票合计 " + MarketData.fmt(stocks, 2) + "%，债券合计 "
				+ MarketData.fmt(bonds, 2) + "%</p>" + table(new String[] { "代码", "名称", "类别", "占净值比例" }, rows);
	}

	private String dividends(MarketData.Fund f) {
		List<String[]> rows = new ArrayList<>();
		double sum = 0;
		for (Map<String, String> d : data.table("fund_dividends")) {
			if (d.get("code").equals(f.code)) {
				rows.add(0, new String[] { MarketData.date(Integer.parseInt(d.get("day"))).toString(), "每份派现金 " + d.get("perUnit") + " 元" });
				sum += Double.parseDouble(d.get("perUnit"));
			}
		}
		return rows.isEmpty() ? "<p>暂无分红记录</p>"
				: "<p>成立以来分红 " + rows.size() + " 次，累计每份 " + MarketData.fmt(sum, 2) + " 元</p>"
						+ table(new String[] { "除息日", "分红方案" }, rows);
	}

	/** The rank the ranking chart shows (3-month gain, or 7-day yield), at the latest day and each of the last 12 month ends. */
	private String ranks(MarketData.Fund f) {
		List<String[]> rows = new ArrayList<>();
		LocalDate month = MarketData.latest().withDayOfMonth(1);
		for (int i = 0; i <= 12; i++) {
			int k = i == 0 ? 0 : MarketData.dayOf(month.minusMonths(i - 1).minusDays(1));
			int[] rank = md().rank(f, k);
			if (rank != null) {
				rows.add(new String[] { MarketData.date(k).toString(), MarketData.fmt(md().rankFigure(f, k), 2) + "%",
						rank[0] + "/" + rank[1] });
			}
		}
		return rows.isEmpty() ? "<p>暂无排名</p>"
				: table(new String[] { "日期", f.money() ? "7日年化" : "近3月涨幅", "同类排名" }, rows);
	}

	private static String table(String[] head, List<String[]> rows) {
		StringBuilder sb = new StringBuilder("<table>");
		if (head != null) {
			sb.append("<tr><th>").append(String.join("</th><th>", head)).append("</th></tr>");
		}
		for (String[] r : rows) {
			sb.append("<tr><td>").append(String.join("</td><td>", r)).append("</td></tr>");
		}
		return sb.append("</table>").toString();
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}
}
