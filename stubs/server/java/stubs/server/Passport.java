package stubs.server;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The passport server and the two weibo posting APIs.
 * <ul>
 * <li>GET .../pt_mob_getvcode_20140214?mob= : "sends" a 6-digit code by SMS (printed as "[server] SMS to
 * MOB: CODE", the phone's inbox) and answers {"rc":0,"data":cookie}; -1 bad number, -4 already
 * registered, -6 more than {@value #CODES_A_DAY} codes for the number today.</li>
 * <li>GET .../pt_mob_reg_20140214?mob&pwd1&rd&vcode&vccookie : makes the account (user name = the
 * mobile) and answers {"rc":0,"data":mob}; -1 bad number, -11 registered, -7 wrong or used code,
 * -8 password not 6-18 characters.</li>
 * <li>POST .../iphoneapi.asmx, SOAP GetAliasAndPI (uname, MD5 pwd): Alias and PI of the account, both
 * empty when the name or password is wrong.</li>
 * <li>POST .../fundmobileapp/mobile.aspx op=changepass, ukey = PI + MD5(old) + MD5(new): "10" done,
 * "64" ukey under 100 characters, "65" no account has that PI, "67" old password wrong. Other ops
 * of that address are the watch-list sync's (Watch); this handler leaves them.</li>
 * <li>.../mobileapp/ChangePass.aspx, the page for a forgotten password: a form for the mobile (op=code sends
 * an SMS code to a registered one), then for the code and the new password (op=reset sets it).</li>
 * <li>POST .../2/statuses/update.json (access_token, status) and .../api/t/add (access_token, openid,
 * content): keeps the post and answers it, or the API's error for a missing token or text.</li>
 * <li>GET .../cgi-bin/oauth2/authorize?client_id&response_type=token&redirect_uri : the TX authorisation
 * page of a user signed in there, who allows the app: redirects to redirect_uri with a new
 * #access_token, expires_in, openid and openkey; 400 without a client, a redirect_uri or response_type token.</li>
 * </ul>
 * Accounts are the rows of the table "passport" (user, pwd_md5, alias, pi, mobile), kept in memory;
 * the sync finds an account by its PI there.
 */
class Passport implements LocalServer.Handler {
	static final int CODES_A_DAY = 5;

	private final Data data;
	private final SecureRandom random = new SecureRandom();
	/** Codes sent: cookie, mob, code, day, used. */
	private final List<Map<String, String>> codes = new ArrayList<>();
	private final List<Map<String, String>> posts = new ArrayList<>();

	Passport(Data data) {
		this.data = data;
	}

	@Override
	public boolean http(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		String path = req.path;
		if (path.endsWith("/pt_mob_getvcode_20140214")) {
			resp.json(getVerifyCode(req.param("mob", "")));
		} else if (path.endsWith("/pt_mob_reg_20140214")) {
			resp.json(register(req.param("mob", ""), req.param("pwd1", ""), req.param("vcode", ""),
					req.param("vccookie", "")));
		} else if (path.endsWith("/iphoneapi.asmx") && req.bodyText().contains("GetAliasAndPI")) {
			resp.text("text/xml", aliasAndPI(req.bodyText()));
		} else if (path.endsWith("/fundmobileapp/mobile.aspx") && "changepass".equals(req.param("op"))) {
			resp.text("text/plain", changePassword(req.param("ukey", "")));
		} else if (path.endsWith("/mobileapp/ChangePass.aspx")) {
			resp.text("text/html", changePassPage(req.param("op", ""), req.param("mob", "").trim(), req.param("vcode", ""),
					req.param("pwd", "")));
		} else if (path.endsWith("/2/statuses/update.json")) {
			resp.json(sinaUpdate(req.param("access_token", ""), req.param("status", "")));
		} else if (path.endsWith("/api/t/add")) {
			resp.json(txAdd(req.param("access_token", ""), req.param("openid", ""), req.param("content", "")));
		} else if (path.endsWith("/cgi-bin/oauth2/authorize")) {
			authorize(req, resp);
		} else {
			return false;
		}
		return true;
	}

	private static boolean mobileOk(String mob) {
		return mob.matches("1\\d{10}");
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	private JSONObject rc(int rc, String data) throws Exception {
		return new JSONObject().put("rc", rc).put("data", data);
	}

	private synchronized JSONObject getVerifyCode(String mob) throws Exception {
		if (!mobileOk(mob)) {
			return rc(-1, "");
		}
		if (data.find("passport", "user", mob) != null) {
			return rc(-4, "");
		}
		int sent = 0;
		for (Map<String, String> c : codes) {
			if (mob.equals(c.get("mob")) && today().equals(c.get("day"))) {
				sent++;
			}
		}
		if (sent >= CODES_A_DAY) {
			return rc(-6, "");
		}
		return rc(0, sendCode(mob).get("cookie"));
	}

	/** A new code for the mobile, "sent" by SMS. */
	private Map<String, String> sendCode(String mob) {
		Map<String, String> c = new LinkedHashMap<>();
		c.put("cookie", hex(16));
		c.put("mob", mob);
		c.put("code", String.format(Locale.US, "%06d", random.nextInt(1000000)));
		c.put("day", today());
		c.put("used", "");
		codes.add(c);
		System.out.println("[server] SMS to " + mob + ": " + c.get("code"));
		return c;
	}

	/** The forgotten-password page: op "" asks for the mobile, "code" sends the code, "reset" sets the password. */
	private synchronized String changePassPage(String op, String mob, String vcode, String pwd) throws Exception {
		Map<String, String> account = data.find("passport", "user", mob), code = null;
		for (Map<String, String> c : codes) {
			code = c.get("mob").equals(mob) && c.get("used").isEmpty() ? c : code;
		}
		String note = "请输入注册时的手机号", next = "code";
		if (!op.isEmpty() && account == null) {
			note = "该手机号尚未注册";
		} else if (op.equals("code")) {
			code = sendCode(mob);
			note = "验证码已发送至 " + mob + "，请填写验证码和新密码";
			next = "reset";
		} else if (op.equals("reset")) {
			next = "reset";
			note = code == null || !code.get("code").equals(vcode.trim()) ? "验证码错误"
					: pwd.length() < 6 || pwd.length() > 18 ? "密码须为6-18位" : null;
			if (note == null) {
				code.put("used", "1");
				account.put("pwd_md5", md5(pwd));
				note = "密码已重置，请使用新密码登录";
				next = "";
			}
		}
		StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>找回密码</title>"
				+ "</head><body><h1>找回密码</h1><p>").append(note).append("</p>");
		if (!next.isEmpty()) {
			page.append("<form method=\"post\" action=\"ChangePass.aspx\"><input type=\"hidden\" name=\"op\" value=\"")
					.append(next).append("\">手机号 <input name=\"mob\" value=\"").append(escape(mob)).append("\">");
			if (next.equals("reset")) {
				page.append(" 验证码 <input name=\"vcode\"> 新密码 <input type=\"password\" name=\"pwd\">");
			}
			page.append(" <input type=\"submit\" value=\"").append(next.equals("code") ? "获取验证码" : "重置密码").append("\"></form>");
		}
		return page.append("</body></html>").toString();
	}

	private synchronized JSONObject register(String mob, String pwd, String vcode, String cookie) throws Exception {
		if (!mobileOk(mob)) {
			return rc(-1, "");
		}
		if (data.find("passport", "user", mob) != null) {
			return rc(-11, "");
		}
		Map<String, String> code = null;
		for (Map<String, String> c : codes) {
			if (c.get("cookie").equals(cookie) && c.get("mob").equals(mob) && c.get("used").isEmpty()) {
				code = c;
			}
		}
		if (code == null || !code.get("code").equals(vcode.trim())) {
			return rc(-7, "");
		}
		if (pwd.length() < 6 || pwd.length() > 18) {
			return rc(-8, "");
		}
		code.put("used", "1");
		Map<String, String> account = new LinkedHashMap<>();
		account.put("user", mob);
		account.put("pwd_md5", md5(pwd));
		account.put("alias", "用户" + mob.substring(7));
		account.put("pi", hex(20));
		account.put("mobile", mob);
		data.table("passport").add(account);
		return rc(0, mob);
	}

	private String aliasAndPI(String soap) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(soap.getBytes(StandardCharsets.UTF_8)));
		Map<String, String> account = data.find("passport", "user", text(doc, "uname"));
		String alias = "", pi = "";
		if (account != null && account.get("pwd_md5").equalsIgnoreCase(text(doc, "pwd"))) {
			alias = account.get("alias");
			pi = account.get("pi");
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><GetAliasAndPIResponse xmlns=\"http://passport.fundapp.example/\"><GetAliasAndPIResult>"
				+ "<Alias>" + escape(alias) + "</Alias><PI>" + escape(pi) + "</PI>"
				+ "</GetAliasAndPIResult></GetAliasAndPIResponse></soap:Body></soap:Envelope>";
	}

	private synchronized String changePassword(String ukey) throws Exception {
		if (ukey.length() < 100) {
			return "64";
		}
		String pi = ukey.substring(0, ukey.length() - 64);
		String oldMd5 = ukey.substring(ukey.length() - 64, ukey.length() - 32);
		String newMd5 = ukey.substring(ukey.length() - 32);
		Map<String, String> account = data.find("passport", "pi", pi);
		if (account == null) {
			return "65";
		}
		if (!account.get("pwd_md5").equalsIgnoreCase(oldMd5)) {
			return "67";
		}
		account.put("pwd_md5", newMd5.toLowerCase(Locale.ROOT));
		return "10";
	}

	private synchronized JSONObject sinaUpdate(String token, String status) throws Exception {
		// Any non-empty token is accepted here, even one that authorize never issued. A real
		// OAuth-protected posting API rejects a token it did not issue.
		if (token.isEmpty()) {
			return new JSONObject().put("error_code", 21332).put("error", "invalid_access_token")
					.put("request", "/2/statuses/update.json");
		}
		if (status.trim().isEmpty()) {
			return new JSONObject().put("error_code", 10016).put("error", "miss required parameter (status)")
					.put("request", "/2/statuses/update.json");
		}
		if (status.codePointCount(0, status.length()) > 140) {
			return new JSONObject().put("error_code", 20012).put("error", "Text too long, please input text less than 140 characters!")
					.put("request", "/2/statuses/update.json");
		}
		long id = post("sina", token, status);
		return new JSONObject().put("id", id).put("idstr", String.valueOf(id)).put("text", status)
				.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
	}

	private synchronized JSONObject txAdd(String token, String openId, String content) throws Exception {
		// Any non-empty token and openid pass together, with no check that authorize issued them
		// or that they belong to each other. A real OAuth-protected API validates both.
		if (token.isEmpty() || openId.isEmpty()) {
			return new JSONObject().put("ret", 3).put("errcode", 37).put("msg", "access_token or openid missing");
		}
		if (content.trim().isEmpty()) {
			return new JSONObject().put("ret", 1).put("errcode", 0).put("msg", "content empty");
		}
		long id = post("tx", token, content);
		return new JSONObject().put("ret", 0).put("errcode", 0).put("msg", "ok")
				.put("data", new JSONObject().put("id", String.valueOf(id)).put("time", System.currentTimeMillis() / 1000));
	}

	private void authorize(LocalServer.Request req, LocalServer.Response resp) {
		String redirect = req.param("redirect_uri", "");
		if (req.param("client_id", "").isEmpty() || !"token".equals(req.param("response_type")) || redirect.isEmpty()) {
			resp.status = 400;
			resp.text("text/html", "<html><body>invalid request</body></html>");
			return;
		}
		// Every well-formed request is redirected at once with freshly generated random values: no
		// sign-in or consent step runs. In a real OAuth 2.0 token (implicit) flow, the
		// authorisation endpoint first has the user sign in and allow the app before it redirects.
		resp.status = 302;
		resp.headers.put("Location", redirect + "#access_token=" + hex(16) + "&expires_in=604800&openid=" + hex(16)
				+ "&openkey=" + hex(16));
	}

	private long post(String site, String token, String text) {
		Map<String, String> p = new LinkedHashMap<>();
		p.put("site", site);
		p.put("token", token);
		p.put("text", text);
		posts.add(p);
		return 3000000000L + posts.size();
	}

	private static String text(Document doc, String tag) {
		NodeList l = doc.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}
}
