package stubs.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fund table update (the app's StockTableUpdater): GET .../FundDataForMobile.aspx?t=fund[&ver=N]. Answers
 * {"version":V,"datas":[[code,name,pinyin,market,marketID,fundType,fundTypeCode,flag],...]} with the funds the
 * server lists ({@link MarketData#listed}) changed after version N (all when N is missing) and the codes dropped
 * after it (flag "delete").
 * fundtable.tsv gives the version at which each code last changed; a fund it does not list counts as changed
 * at the newest version.
 */
class FundTable implements LocalServer.Handler {
	private final Data data;

	FundTable(Data data) {
		this.data = data;
	}

	@Override
	public boolean http(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		if (!"FundDataForMobile.aspx".equalsIgnoreCase(req.file()) || !"fund".equals(req.param("t"))) {
			return false;
		}
		int since;
		try {
			since = Integer.parseInt(req.param("ver", "-1"));
		} catch (NumberFormatException e) {
			resp.status = 400;
			resp.text("text/plain", "bad ver: " + req.param("ver"));
			return true;
		}
		int newest = 0;
		for (Map<String, String> r : data.table("fundtable")) {
			newest = Math.max(newest, Integer.parseInt(r.get("version")));
		}
		JSONArray datas = new JSONArray();
		for (Map<String, String> f : MarketData.listed(data)) {
			Map<String, String> v = data.find("fundtable", "code", f.get("code"));
			if ((v == null ? newest : Integer.parseInt(v.get("version"))) > since && (v == null || !"delete".equals(v.get("state")))) {
				datas.put(new JSONArray().put(f.get("code")).put(f.get("name")).put(f.get("pinyin")).put(f.get("market"))
						.put(f.get("marketID")).put(f.get("fundType")).put(f.get("fundTypeCode")).put(""));
			}
		}
		for (Map<String, String> v : data.table("fundtable")) {
			if ("delete".equals(v.get("state")) && Integer.parseInt(v.get("version")) > since) {
				datas.put(new JSONArray().put(v.get("code")).put("").put("").put("").put("").put("").put("").put("delete"));
			}
		}
		resp.json(new JSONObject().put("version", Math.max(newest, 0)).put("datas", datas));
		return true;
	}
}
