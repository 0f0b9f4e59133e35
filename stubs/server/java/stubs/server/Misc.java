package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's part for the more screen and the background: recommended apps (apps.tsv, icons drawn
 * here), feedback (kept in feedback.tsv's table), the update version and its APK (versions.tsv,
 * ranged GETs), the HTML bundle dist.zip (zipped from the pages the app ships, src/main/assets/dist), the splash ad (splash.tsv, picture
 * drawn here), the server-list INI files (serverlist.tsv, all pointing at this server) and the usage
 * and error reports (kept in reports.tsv's table).
 */
class Misc implements LocalServer.Handler {
	private static final Pattern VERSION = Pattern.compile("/(ttjj|hqb|dqb)/(jj_version_info|hqb_android_ver|dqb_android_ver)");
	private static final Pattern ICON = Pattern.compile("/mobilead/pic/(.+)");
	private static final Pattern AD_PICTURE = Pattern.compile("/screen/(\\w+)_(\\d+)x(\\d+)\\.png");
	private static final Pattern SERVER_LIST = Pattern.compile("/sj/android/(\\w+\\.ini)");
	private static final Pattern REPORT = Pattern.compile("/report/android_(env|action|widget|err|uninstall)");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
	private static final String DIST_ZIP = "/app/update/20140225.zip";
	private static final int FEEDBACK_MAX = 140;

	private final Data data;
	private final Path dir;

	Misc(Data data) {
		this.data = data;
		dir = Paths.get(System.getProperty("server.data", "stubs/server/data"));
	}

	@Override
	public boolean http(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		String path = req.path;
		Matcher m;
		if (path.equals("/mobilead/cfg/android.cfg")) {
			resp.json(apps());
		} else if (path.equals("/mobilead/cfg/android.px.cfg")) {
			resp.json(appOrder());
		} else if ((m = ICON.matcher(path)).matches()) {
			Map<String, String> app = data.find("apps", "pic", m.group(1));
			if (app == null) {
				return false;
			}
			resp.bytes("image/png", Png.banded(48, 48, Png.colour(app.get("color")), 0xffffff));
		} else if (path.equals("/ContactUs/phoneapi.aspx")) {
			resp.json(new JSONObject().put("result", feedback(req) ? "1" : "0"));
		} else if ((m = VERSION.matcher(path)).matches()) {
			Map<String, String> v = data.find("versions", "app", m.group(1));
			resp.text("text/plain", String.join(",", v.get("versionCode"), v.get("versionDate"), v.get("securityVersionId"),
					v.get("versionName"), v.get("details"), v.get("url")));
		} else if (data.find("versions", "url", path.substring(1)) != null) {
			ranged(req, resp, "application/vnd.android.package-archive",
					Files.readAllBytes(dir.resolve(data.find("versions", "url", path.substring(1)).get("file"))));
		} else if (path.equals(DIST_ZIP)) {
			ranged(req, resp, "application/zip", zip(Paths.get("src/main/assets/dist")));
		} else if (path.equals("/screen.aspx")) {
			resp.json(splashAd(req));
		} else if ((m = AD_PICTURE.matcher(path)).matches()) {
			Map<String, String> ad = data.find("splash", "id", m.group(1));
			if (ad == null) {
				return false;
			}
			resp.bytes("image/png", adPicture(ad, Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))));
		} else if ((m = SERVER_LIST.matcher(path)).matches()) {
			String ini = serverList(m.group(1));
			if (ini.isEmpty()) {
				return false;
			}
			resp.text("text/plain", ini);
		} else if ((m = REPORT.matcher(path)).matches()) {
			report(m.group(1), req);
			resp.text("text/plain", "1");
		} else {
			return false;
		}
		return true;
	}

	/** Every app of the list, as the app reads it: all values strings. */
	private JSONArray apps() throws Exception {
		JSONArray list = new JSONArray();
		for (Map<String, String> a : data.table("apps")) {
			JSONObject o = new JSONObject();
			for (String k : new String[] { "part", "state", "ctime", "pic", "url1", "url2", "app_tg", "desc" }) {
				o.put(k, a.get(k));
			}
			list.put(o);
		}
		return list;
	}

	/** {"ttjj":[[app_tg,order],...]}: the place of each app in the list. */
	private JSONObject appOrder() throws Exception {
		JSONArray order = new JSONArray();
		for (Map<String, String> a : data.table("apps")) {
			order.put(new JSONArray().put(a.get("app_tg")).put(a.get("order")));
		}
		return new JSONObject().put("ttjj", order);
	}

	/** Keeps the feedback; it is taken when there is something said, within 140 characters, and the phone, if any, is a mobile number. */
	private boolean feedback(LocalServer.Request req) {
		String content = req.param("content", "");
		String said = content.contains("用户意见:") ? content.substring(content.indexOf("用户意见:") + 5) : content;
		String tel = req.param("tel", "").trim();
		boolean ok = !said.trim().isEmpty() && said.length() <= FEEDBACK_MAX && (tel.isEmpty() || MOBILE.matcher(tel).matches());
		if (ok) {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("time", now());
			row.put("tel", tel);
			row.put("version", req.param("version", ""));
			row.put("ptype", req.param("ptype", ""));
			row.put("lx", req.param("lx", ""));
			row.put("content", content);
			synchronized (data) {
				data.table("feedback").add(row);
			}
		}
		return ok;
	}

	/** The file whole (200), or the part a "Range: bytes=a-b" asks for (206). */
	private static void ranged(LocalServer.Request req, LocalServer.Response resp, String type, byte[] file) {
		String range = req.headers.get("range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m == null || !m.matches()) {
			resp.bytes(type, file);
			return;
		}
		int from = Integer.parseInt(m.group(1));
		int to = m.group(2).isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(m.group(2)), file.length - 1);
		if (from > to) {
			resp.status = 416;
			resp.headers.put("Content-Range", "bytes */" + file.length);
			return;
		}
		resp.status = 206;
		resp.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
		byte[] part = new byte[to - from + 1];
		System.arraycopy(file, from, part, 0, part.length);
		resp.bytes(type, part);
	}

	/** The folder as a zip, directories before what is in them. */
	private static byte[] zip(Path folder) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Path> all;
		try (Stream<Path> s = Files.walk(folder)) {
			all = s.filter(p -> !p.equals(folder)).sorted().collect(Collectors.toList());
		}
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			for (Path p : all) {
				String name = folder.relativize(p).toString().replace('\\', '/');
				if (Files.isDirectory(p)) {
					z.putNextEntry(new ZipEntry(name + "/"));
				} else {
					z.putNextEntry(new ZipEntry(name));
					z.write(Files.readAllBytes(p));
				}
				z.closeEntry();
			}
		}
		return out.toByteArray();
	}

	/** The ad in force (state 1), its picture sized for the screen the app reports ("480*800"). */
	private JSONObject splashAd(LocalServer.Request req) throws Exception {
		Map<String, String> ad = null;
		for (Map<String, String> a : data.table("splash")) {
			if ("1".equals(a.get("state"))) {
				ad = a;
				break;
			}
		}
		if (ad == null) {
			return new JSONObject();
		}
		int w = 480, h = 800;
		Matcher m = Pattern.compile("(\\d+)\\*(\\d+)").matcher(req.param("screen", ""));
		if (m.matches()) {
			w = Integer.parseInt(m.group(1));
			h = Integer.parseInt(m.group(2));
		}
		w = Math.max(1, w / 4);
		h = Math.max(1, h / 4);
		byte[] picture = adPicture(ad, w, h);
		return new JSONObject().put("img", data.server.baseAddress() + "/screen/" + ad.get("id") + "_" + w + "x" + h + ".png")
				.put("href", data.server.baseAddress() + ad.get("href")).put("md5", md5(picture)).put("islocation", false)
				.put("showtime", Integer.parseInt(ad.get("showtime")));
	}

	private static byte[] adPicture(Map<String, String> ad, int w, int h) {
		return Png.banded(w, h, Png.colour(ad.get("color")), Png.colour(ad.get("stripe")));
	}

	/** "[section]" then "key=host:port[:weight]" lines; every server is this one. */
	private String serverList(String file) {
		String self = data.server.baseAddress().replaceFirst("^http://", "");
		Map<String, List<String>> sections = new LinkedHashMap<>();
		for (Map<String, String> r : data.table("serverlist")) {
			if (file.equals(r.get("file"))) {
				String w = r.get("weight");
				sections.computeIfAbsent(r.get("section"), k -> new ArrayList<>())
						.add(r.get("key") + "=" + self + (w.isEmpty() ? "" : ":" + w));
			}
		}
		StringBuilder ini = new StringBuilder();
		for (Map.Entry<String, List<String>> s : sections.entrySet()) {
			ini.append('[').append(s.getKey()).append("]\n");
			for (String line : s.getValue()) {
				ini.append(line).append('\n');
			}
		}
		return ini.toString();
	}

	/** Keeps a report; the app sends "d" encoded in GBK. */
	private void report(String kind, LocalServer.Request req) throws Exception {
		String d = "";
		for (String kv : req.query.split("&")) {
			if (kv.startsWith("d=")) {
				d = URLDecoder.decode(kv.substring(2), "GBK");
			}
		}
		Map<String, String> row = new LinkedHashMap<>();
		row.put("time", now());
		row.put("kind", kind);
		row.put("d", d);
		synchronized (data) {
			data.table("reports").add(row);
		}
	}

	private static String md5(byte[] b) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
