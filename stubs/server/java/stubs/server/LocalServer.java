package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The local replacement of all the app's servers, on one 127.0.0.1 port: HTTP (GET and form POST,
 * answered by the handlers below from their own data) and the binary quote/info frames, raw on the
 * socket (first byte '{') or as the body of an HTTP POST to "/" (see {@link Frames}).
 */
public class LocalServer {

	/** One area of the app's servers. Answers a request it knows and returns true, else false. */
	public interface Handler {
		boolean http(Request req, Response resp) throws Exception;
	}

	public static class Request {
		public String method, path, query = "";
		public final Map<String, String> headers = new LinkedHashMap<>();
		/** Query and form parameters together, decoded. */
		public final Map<String, String> params = new LinkedHashMap<>();
		public byte[] body = new byte[0];

		public String param(String name) {
			return params.get(name);
		}

		public String param(String name, String dflt) {
			String v = params.get(name);
			return v == null ? dflt : v;
		}

		/** The file part of the path: "/Old/interface/do.aspx" gives "do.aspx". */
		public String file() {
			return path.substring(path.lastIndexOf('/') + 1);
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	public static class Response {
		public int status = 200;
		public String contentType = "text/plain; charset=utf-8";
		public byte[] body = new byte[0];
		public final Map<String, String> headers = new LinkedHashMap<>();

		public void json(Object json) {
			text("application/json", String.valueOf(json));
		}

		public void text(String type, String text) {
			contentType = type + "; charset=utf-8";
			body = text.getBytes(StandardCharsets.UTF_8);
		}

		public void bytes(String type, byte[] data) {
			contentType = type;
			body = data;
		}
	}

	private final ServerSocket socket;
	private final Data data;
	private final List<Handler> handlers;
	private volatile boolean running = true;

	private LocalServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		data = new Data(this);
		handlers = List.of(new FundTable(data), new Market(data), new Watch(data), new Orders(data), new Fixed(data),
				new OpenAccount(data), new Cash(data), new Trade(data), new Board(data), new Passport(data),
				new Pages(data), new Misc(data));
		Thread t = new Thread(this::accept, "local-server");
		t.setDaemon(true);
		t.start();
	}

	/** Starts the server on 127.0.0.1 and the given port (0: a free one). */
	public static LocalServer start(int port) throws IOException {
		return new LocalServer(port);
	}

	/** What the app's baseAddress setting is set to. */
	public String baseAddress() {
		return "http://127.0.0.1:" + socket.getLocalPort();
	}

	/** The server's data, as changed by the requests so far. */
	public Data data() {
		return data;
	}

	public void stop() throws IOException {
		running = false;
		socket.close();
	}

	private void accept() {
		while (running) {
			try {
				Socket s = socket.accept();
				Thread t = new Thread(() -> serve(s), "local-server-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try (Socket c = s) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			in.mark(1);
			int first = in.read();
			in.reset();
			if (first == '{') {
				Frames.serve(data, in, out);
				return;
			}
			while (true) {
				Request req = read(in);
				if (req == null) {
					return;
				}
				Response resp = new Response();
				try {
					handle(req, resp);
				} catch (Exception e) {
					e.printStackTrace();
					resp.status = 500;
					resp.text("text/plain", String.valueOf(e));
				}
				write(out, resp);
				if ("close".equalsIgnoreCase(req.headers.get("connection"))) {
					return;
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private void handle(Request req, Response resp) throws Exception {
		if ("POST".equals(req.method) && "/".equals(req.path) && req.body.length > 0) {
			resp.bytes("application/octet-stream", req.body[0] == '{' ? Frames.reply(data, req.body) : Frames.info(data, req.body));
			return;
		}
		for (Handler h : handlers) {
			if (h.http(req, resp)) {
				return;
			}
		}
		System.out.println("[server] no answer for " + req.method + " " + req.path + "?" + req.query);
		resp.status = 404;
		resp.text("text/plain", "not found: " + req.path);
	}

	private static Request read(InputStream in) throws IOException {
		String line = line(in);
		if (line == null || line.isEmpty()) {
			return null;
		}
		Request req = new Request();
		String[] p = line.split(" ");
		req.method = p[0];
		String target = p.length > 1 ? p[1] : "/";
		if (target.startsWith("http://") || target.startsWith("https://")) {
			int slash = target.indexOf('/', target.indexOf("://") + 3);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		int q = target.indexOf('?');
		req.path = q < 0 ? target : target.substring(0, q);
		if (q >= 0) {
			req.query = target.substring(q + 1);
		}
		String h;
		while ((h = line(in)) != null && !h.isEmpty()) {
			int c = h.indexOf(':');
			if (c > 0) {
				req.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
			}
		}
		String len = req.headers.get("content-length");
		if (len != null) {
			req.body = in.readNBytes(Integer.parseInt(len));
		}
		Charset cs = charsetOf(req.headers.get("content-type"));
		parse(req.query, req.params, cs);
		if ("POST".equals(req.method) && (req.body.length == 0 || req.body[0] != '{')) {
			parse(new String(req.body, StandardCharsets.ISO_8859_1), req.params, cs);
		}
		return req;
	}

	private static Charset charsetOf(String contentType) {
		if (contentType != null && contentType.toLowerCase(Locale.ROOT).contains("charset=")) {
			try {
				return Charset.forName(contentType.substring(contentType.toLowerCase(Locale.ROOT).indexOf("charset=") + 8).trim());
			} catch (RuntimeException e) {
				// fall back
			}
		}
		return StandardCharsets.UTF_8;
	}

	/** "a=1&b=2": the app sends some values encoded and some raw, so a bad escape keeps the raw text. */
	static void parse(String s, Map<String, String> into, Charset cs) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			int e = kv.indexOf('=');
			String k = e < 0 ? kv : kv.substring(0, e);
			String v = e < 0 ? "" : kv.substring(e + 1);
			into.put(decode(k, cs), decode(v, cs));
		}
	}

	private static String decode(String s, Charset cs) {
		byte[] raw = s.getBytes(StandardCharsets.ISO_8859_1);
		try {
			return URLDecoder.decode(new String(raw, StandardCharsets.ISO_8859_1), cs.name()).replace("\u0000", "");
		} catch (Exception e) {
			return new String(raw, cs);
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
		}
		return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
	}

	private static void write(OutputStream out, Response resp) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("HTTP/1.1 ").append(resp.status).append(resp.status == 200 ? " OK" : " Error").append("\r\n");
		sb.append("Content-Type: ").append(resp.contentType).append("\r\n");
		sb.append("Content-Length: ").append(resp.body.length).append("\r\n");
		for (Map.Entry<String, String> e : resp.headers.entrySet()) {
			sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		}
		sb.append("\r\n");
		out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		out.write(resp.body);
		out.flush();
	}

	/** Runs the server alone: java stubs.server.LocalServer [PORT] */
	public static void main(String[] args) throws Exception {
		LocalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("local server at " + s.baseAddress());
		Thread.currentThread().join();
	}
}
