package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The passport account's cloud watch list (SyncRequest, POST to .../fundmobileapp/mobile.aspx):
 * op=getstocklist (type kf|hb|lc|fb), addstocksimple (code, one or "a,b"), delstocksimple (code),
 * savestocklist (list "a_b_c", the whole list in order), each with ukey = the account's PI. Each
 * account keeps one ordered list of codes, first seeded from watchlists.tsv; a query answers the
 * funds of one type in list order as {"list":"c1_c2","name":"n1_n2"}, the other ops answer the
 * same shape for the whole list. A ukey that is no passport account's PI (table "passport", kept by
 * Passport) is refused with {"result":"0","desc":...}. Other ops of the address (changepass) are
 * Passport's.
 */
class Watch implements LocalServer.Handler {
	private final Data data;
	private static final List<String> OPS = List.of("getstocklist", "addstocksimple", "delstocksimple", "savestocklist");
	/**
	 * The lists live only in this map, so everything added, deleted or saved is lost when the
	 * server stops, and the next start seeds each account again from watchlists.tsv; a real cloud
	 * list would keep the account's changes.
	 */
	private final Map<String, List<String>> lists = new HashMap<>();

	Watch(Data data) {
		this.data = data;
	}

	@Override
	public boolean http(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		if (req.path.endsWith("/fundmobileapp/mobile.aspx") && OPS.contains(req.param("op", ""))) {
			resp.json(sync(req));
			return true;
		}
		return false;
	}

	private synchronized JSONObject sync(LocalServer.Request req) throws Exception {
		String ukey = req.param("ukey", "").trim();
		String op = req.param("op", "");
		if (ukey.isEmpty() || "null".equals(ukey)) {
			return new JSONObject().put("result", "0").put("desc", "通行证未登录");
		}
		if (!account(ukey)) {
			return new JSONObject().put("result", "0").put("desc", "通行证账号不存在");
		}
		List<String> list = list(ukey);
		switch (op) {
		case "getstocklist":
			return answer(list, type(req.param("type", "kf")));
		case "addstocksimple":
			for (String code : req.param("code", "").split(",")) {
				code = code.trim();
				if (MarketData.listed(data, code) != null) {
					list.remove(code);
					// the newest first, as the app adds it
					list.add(0, code);
				}
			}
			return answer(list, null);
		case "delstocksimple":
			list.remove(req.param("code", "").trim());
			return answer(list, null);
		case "savestocklist":
			List<String> order = new ArrayList<>();
			for (String code : req.param("list", "").split("_")) {
				if (MarketData.listed(data, code.trim()) != null && !order.contains(code.trim())) {
					order.add(code.trim());
				}
			}
			list.clear();
			list.addAll(order);
			return answer(list, null);
		default:
			return new JSONObject().put("result", "0").put("desc", "未知操作 " + op);
		}
	}

	/** Whether a passport account has this PI; without the accounts table every ukey is an account. */
	private boolean account(String pi) {
		try {
			return data.find("passport", "pi", pi) != null;
		} catch (IllegalStateException noTable) {
			return true;
		}
	}

	/** The account's list; a new account starts from its watchlists.tsv row, or empty. */
	private List<String> list(String ukey) {
		return lists.computeIfAbsent(ukey, k -> {
			List<String> l = new ArrayList<>();
			Map<String, String> seed = data.find("watchlists", "ukey", k);
			if (seed != null && !seed.get("list").isEmpty()) {
				for (String code : seed.get("list").split("_")) {
					l.add(code);
				}
			}
			return l;
		});
	}

	/** The fund type letter (fundTypeCode) for the sync type: kf open, hb currency, lc financial, fb closed-end. */
	private static String type(String syncType) {
		switch (syncType) {
		case "hb":
			return "c";
		case "lc":
			return "f";
		case "fb":
			return "e";
		default:
			return "o";
		}
	}

	/** {"list":"c1_c2","name":"n1_n2"} of the list's funds of one type letter (null: all). */
	private JSONObject answer(List<String> list, String typeLetter) throws Exception {
		StringBuilder codes = new StringBuilder();
		StringBuilder names = new StringBuilder();
		for (String code : list) {
			Map<String, String> fund = MarketData.listed(data, code);
			if (fund == null || (typeLetter != null && !typeLetter.equals(fund.get("fundTypeCode")))) {
				continue;
			}
			if (codes.length() > 0) {
				codes.append('_');
				names.append('_');
			}
			codes.append(code);
			names.append(fund.get("name"));
		}
		return new JSONObject().put("result", "1").put("list", codes.toString()).put("name", names.toString());
	}
}
