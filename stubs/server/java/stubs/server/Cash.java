package stubs.server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The cash product pages' servers: the page bundle version (do.aspx type=servver for the online
 * page, servvertest for the bundle the app keeps, from cash.tsv), and the activity lottery an ad
 * page's "jieKouURL" points at (.../huodong/lottery.aspx?uid=UID): one draw per user a day, the
 * prize picked from cash_prizes.tsv by the user and the day; a second draw that day is refused.
 * It also serves the pages these screens load: CASH_URL's (.../AppLVS/index.html, js/app.js) from the
 * pages the app ships (src/main/assets/dist), transfer.html, service/dqbRule.htm and the activity page
 * huodong/index.html from data/pages.
 */
class Cash implements LocalServer.Handler {
	private static final Pattern PAGE = Pattern.compile("/AppLVS/+(.+\\.(?:html?|js))|/(huodong/index\\.html)");
	private static final Path[] PAGE_DIRS = { Paths.get("src/main/assets/dist"),
			Paths.get(System.getProperty("server.data", "stubs/server/data"), "pages") };
	private final Data data;
	private final Map<String, LocalDate> drawn = new HashMap<>();

	Cash(Data data) {
		this.data = data;
	}

	@Override
	public boolean http(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		if (req.file().equals("do.aspx")) {
			String type = req.param("type", "");
			if (!type.equals("servver") && !type.equals("servvertest")) {
				return false;
			}
			resp.text("text/plain", data.find("cash", "key", "version").get("value"));
			return true;
		}
		Matcher m = PAGE.matcher(req.path);
		if (m.matches()) {
			String name = m.group(1) != null ? m.group(1) : m.group(2);
			for (Path dir : PAGE_DIRS) {
				if (Files.isRegularFile(dir.resolve(name))) {
					resp.bytes(name.endsWith(".js") ? "application/javascript" : "text/html; charset=utf-8",
							Files.readAllBytes(dir.resolve(name)));
					return true;
				}
			}
			return false;
		}
		if (req.path.endsWith("/huodong/lottery.aspx")) {
			resp.json(draw(req.param("uid", "")));
			return true;
		}
		return false;
	}

	private synchronized JSONObject draw(String uid) throws Exception {
		JSONObject out = new JSONObject();
		LocalDate today = LocalDate.now();
		if (uid.isEmpty()) {
			return out.put("result", "0").put("information", "请先登录再抽奖");
		}
		if (today.equals(drawn.get(uid))) {
			return out.put("result", "0").put("information", "您今天已经抽过奖了，明天再来");
		}
		drawn.put(uid, today);
		List<Map<String, String>> prizes = data.table("cash_prizes");
		Map<String, String> prize = prizes.get(Math.floorMod((uid + today).hashCode(), prizes.size()));
		return out.put("result", "1").put("information", prize.get("information")).put("button", prize.get("button"));
	}
}
