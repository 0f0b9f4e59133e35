package stubs.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The two reply shapes of the trade servers and the session checks in front of them, shared by the
 * trade handlers.
 * <ul>
 * <li>Envelope A, the old API (/Old/interface/apply.aspx, do.aspx, bi.aspx):
 * {"succeed":"true"|"false","scode":"200"|"402","desc":text, ...}. scode must always be there
 * (CheckTimeOver reads it with getString); "402" means the session is over.
 * Requests are signed: uid = customer number, p1 = MD5(login key|yyyyMMddHHmm|uid).</li>
 * <li>Envelope B, the new API (/User/home/*, /Trade/home/*, /Business/{home,hqb,dqb,zsb}/*):
 * {"Data":..,"ErrorCode":0,"ErrorMessage":[],"FirstError":null|text,"DebugError":null,
 * "Success":true|false,"HasWrongToken":false}. Requests carry uToken (also sent as UToken),
 * cToken, mobileKey and often Uid. HasWrongToken:true makes a logged-in app log out.</li>
 * </ul>
 */
public final class TradeReply {
	private TradeReply() {
	}

	/** A JSON object of name, value pairs (org.json's checked exception turned unchecked). */
	public static JSONObject obj(Object... nameValues) {
		try {
			JSONObject o = new JSONObject();
			for (int i = 0; i < nameValues.length; i += 2) {
				o.put((String) nameValues[i], nameValues[i + 1] == null ? JSONObject.NULL : nameValues[i + 1]);
			}
			return o;
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static JSONObject okA(String desc) {
		return obj("succeed", "true", "scode", "200", "desc", desc);
	}

	public static JSONObject failA(String desc) {
		return obj("succeed", "false", "scode", "200", "desc", desc);
	}

	public static JSONObject expiredA() {
		return obj("succeed", "false", "scode", "402", "desc", "登录已超时，请重新登录");
	}

	public static JSONObject okB(Object data) {
		return b(true, data, null, false);
	}

	public static JSONObject failB(String firstError) {
		return b(false, null, firstError, false);
	}

	public static JSONObject wrongTokenB() {
		return b(false, null, "登录已失效，请重新登录", true);
	}

	private static JSONObject b(boolean ok, Object data, String error, boolean wrongToken) {
		return obj("Data", data, "ErrorCode", ok ? 0 : 1, "ErrorMessage",
				error == null ? new JSONArray() : new JSONArray().put(error), "FirstError", error, "DebugError", null,
				"Success", ok, "HasWrongToken", wrongToken);
	}

	/** The parameter whatever the case of its name (the app sends both uToken and UToken), or null. */
	public static String param(LocalServer.Request req, String name) {
		String v = req.param(name);
		if (v != null) {
			return v;
		}
		for (Map.Entry<String, String> e : req.params.entrySet()) {
			if (e.getKey().equalsIgnoreCase(name)) {
				return e.getValue();
			}
		}
		return null;
	}

	/**
	 * For envelope B requests that need a login: the session of the request's uToken (its Uid, when
	 * sent, must be the session's customer). Otherwise answers (no token: "please log in"; a token
	 * that is unknown, ended or idle too long: HasWrongToken the first time, then "login expired"
	 * without it, see {@link Accounts#firstTimeWrong}) and returns null.
	 */
	public static Accounts.Session needSessionB(Accounts store, LocalServer.Request req, LocalServer.Response resp) {
		String token = param(req, "uToken");
		if (token == null || token.isEmpty() || "0".equals(token)) {
			resp.json(failB("请先登录基金交易账户"));
			return null;
		}
		Accounts.Session s = store.session(token);
		String uid = param(req, "Uid");
		if (s == null || (uid != null && !uid.equals(s.customerNo))) {
			resp.json(store.firstTimeWrong(token) ? wrongTokenB() : failB("登录已失效，请重新登录"));
			return null;
		}
		return s;
	}

	/**
	 * For envelope A requests that need a login: the session that signed the request (uid, p1).
	 * Otherwise answers scode 402 and returns null.
	 */
	public static Accounts.Session needSessionA(Accounts store, LocalServer.Request req, LocalServer.Response resp) {
		Accounts.Session s = store.signedSession(req.param("uid"), req.param("p1"));
		if (s == null) {
			resp.json(expiredA());
		}
		return s;
	}
}
