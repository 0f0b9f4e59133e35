package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The binary quote and info frames, raw on a socket or as the body of an HTTP POST.
 *
 * A quote frame is {@code '{' type:u16 mode:u8 00 len:u16 payload[len] '}'}, little-endian. Mode 0x04 in a
 * request: the payload is compressed ({@code orig:u16 comp:u16 zlib}); mode 0x02: the client takes a
 * compressed reply, which then carries 0x02 in its mask byte. Several requests come wrapped in one frame of
 * type 5000 (new server), 5500 (old) or 6005 (history) whose payload is {@code '{' sub ':' sub ...}. A reply
 * answers a single frame with a single frame and a wrapper with the same wrapper, except on a socket of the
 * old server, whose reader takes frames flagged 0x08 ("more follow") one after another and drops 5500.
 */
class Frames {
	static final int START = '{', END = '}', NEXT = ':';
	static final int NEW_WRAP = 5000, OLD_WRAP = 5500, HISTORY_WRAP = 6005;
	/** Request mode / reply mask bits. */
	static final int ACCEPTS_COMPRESSED = 0x02, COMPRESSED_REQUEST = 0x04, MORE_FOLLOW = 0x08;
	/** Reply payloads at least this long go compressed when the request allows it (the client's own limit). */
	static final int MIN_TO_COMPRESS = 64;
	/** The info centre's message id (NewInfoRequest). */
	static final int INFO_MSG = 4180;

	/** One request frame: its type, mode byte and uncompressed payload. */
	static final class Frame {
		final int type, mode;
		final byte[] payload;

		Frame(int type, int mode, byte[] payload) {
			this.type = type;
			this.mode = mode;
			this.payload = payload;
		}
	}

	/** A request as sent: its frames (a wrapper unpacked), and the wrapper's type (-1: none) and mode. */
	static final class Request {
		int wrapper = -1, mode;
		final List<Frame> frames = new ArrayList<>();
	}

	/** A raw quote socket: one request frame in, its reply out, until the client closes. */
	static void serve(Data data, InputStream in, OutputStream out) throws IOException {
		byte[] raw;
		while ((raw = readFrame(in)) != null) {
			byte[] reply;
			try {
				Request r = parse(raw);
				reply = r.wrapper == OLD_WRAP ? continued(data, r) : framed(data, r);
			} catch (IllegalArgumentException e) {
				System.out.println("[server] bad quote frame: " + e.getMessage());
				return;
			}
			out.write(reply);
			out.flush();
		}
	}

	/** The reply body to quote frames sent as an HTTP POST body (or to an info request that starts with '{'). */
	static byte[] reply(Data data, byte[] body) throws IOException {
		if (isInfo(body)) {
			return info(data, body);
		}
		return framed(data, parse(body));
	}

	/** Result 0 and an error number: NewInfoResponse files it under 9999. */
	private static byte[] noAnswer() {
		byte[] tail = new LeBytes().i16(INFO_MSG).i32(0).i8(0).i16(1).bytes();
		return new LeBytes().i32(tail.length).raw(tail).bytes();
	}

	/** The reply body to an info-centre request (NewInfoRequest) sent as an HTTP POST body. */
	static byte[] info(Data data, byte[] body) throws IOException {
		LeBytes.Reader r = new LeBytes.Reader(body, 0);
		LeBytes out = new LeBytes();
		if (!isInfo(body)) {
			System.out.println("[server] no answer for info request of " + body.length + " bytes");
			return noAnswer();
		}
		r.i32(); // size
		r.u16(); // message id
		r.i32(); // user id
		int owner = r.i32();
		r.i32(); // largest split
		r.take(32);
		r.i32(); // body size + 19
		r.u16(); // request count
		r.u16(); // group id
		int size = r.i32();
		int category = r.i32();
		r.u8(); // compression
		r.u16(); // cache interval
		r.i32(); // extra
		Info.Answer a = Info.answer(data, category, r.take(size));
		if (a == null) {
			System.out.println("[server] no answer for info category " + category);
			return noAnswer();
		}
		byte[] inner = new LeBytes().i32(27 + a.message.length).i32(0).i16(0).i16(0).i32(a.message.length)
				.i32(category).i8(0).i16(0).i32(a.total).raw(a.message).bytes();
		LeBytes tail = new LeBytes().i16(INFO_MSG).i32(owner).i8(1).i8(category).i8(inner.length >= 1024 ? 1 : 0).i32(1);
		if (inner.length >= 1024) {
			byte[] z = LeBytes.deflate(inner);
			tail.i32(inner.length).i32(z.length).raw(z);
		} else {
			tail.raw(inner);
		}
		byte[] t = tail.bytes();
		return out.i32(t.length).raw(t).bytes();
	}

	/** An info request: its first int is its length less 14, then message id 4180 (the header is 73 bytes). */
	static boolean isInfo(byte[] b) {
		if (b.length < 73) {
			return false;
		}
		LeBytes.Reader r = new LeBytes.Reader(b, 0);
		return r.i32() == b.length - 14 && r.u16() == INFO_MSG;
	}

	/** Reads one request from the socket, '{' to its end ('}' or end of a ':' chain); null when the client closed. */
	static byte[] readFrame(InputStream in) throws IOException {
		int c;
		while ((c = in.read()) != START) {
			if (c == -1) {
				return null;
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(START);
		while (true) {
			byte[] head = in.readNBytes(6);
			b.write(head);
			if (head.length < 6) {
				return b.toByteArray();
			}
			int len = (head[4] & 0xFF) | (head[5] & 0xFF) << 8;
			b.write(in.readNBytes(len));
			int t = in.read();
			if (t == -1) {
				return b.toByteArray();
			}
			b.write(t);
			if (t != NEXT) {
				return b.toByteArray();
			}
		}
	}

	/** Parses a request body: frames from the first '{' on, chained by ':', wrappers unpacked. */
	static Request parse(byte[] body) {
		int at = 0;
		while (at < body.length && body[at] != START) {
			at++;
		}
		if (at == body.length) {
			throw new IllegalArgumentException("no '{' in " + body.length + " bytes");
		}
		Request req = new Request();
		frames(new LeBytes.Reader(body, at + 1), req, true);
		return req;
	}

	private static void frames(LeBytes.Reader r, Request req, boolean outer) {
		while (true) {
			int type = r.u16(), mode = r.u8();
			r.u8();
			byte[] payload = r.take(r.u16());
			if ((mode & COMPRESSED_REQUEST) != 0) {
				payload = uncompress(payload);
			}
			if (outer && (type == NEW_WRAP || type == OLD_WRAP || type == HISTORY_WRAP)) {
				req.wrapper = type;
				req.mode = mode;
				LeBytes.Reader in = new LeBytes.Reader(payload, 0);
				while (in.more() && in.u8() != START) {
					// up to the inner '{'
				}
				if (in.more()) {
					frames(in, req, false);
				}
			} else {
				req.frames.add(new Frame(type, mode, payload));
			}
			if (!r.more()) {
				return;
			}
			int t = r.u8();
			if (t != NEXT && t != START || !r.more()) {
				return;
			}
		}
	}

	/** orig:u16 comp:u16 zlib */
	static byte[] uncompress(byte[] p) {
		LeBytes.Reader r = new LeBytes.Reader(p, 0);
		int orig = r.u16(), comp = r.u16();
		return LeBytes.inflate(p, 4, Math.min(comp, p.length - 4), orig);
	}

	/** The answer to one request frame, computed from the data: its payload (empty when there is nothing). */
	static byte[] answer(Data data, Frame f) {
		switch (f.type) {
		case 0: // the empty request frame
			return new byte[0];
		case Quotes.PRICE_DATA:
			return Quotes.price(data, f.payload);
		case Quotes.CODE_LOOKUP:
			return Quotes.lookup(data, f.payload);
		default:
			System.out.println("[server] no answer for quote frame type " + f.type);
			return new byte[0];
		}
	}

	/** Replies '{' frame '}' for a single request, else the request's wrapper around '{' f1 ':' f2 ... */
	static byte[] framed(Data data, Request req) {
		if (req.wrapper < 0) {
			LeBytes out = new LeBytes().i8(START);
			for (int i = 0; i < req.frames.size(); i++) {
				Frame f = req.frames.get(i);
				frame(out, f.type, 0, answer(data, f), (f.mode & ACCEPTS_COMPRESSED) != 0);
				out.i8(i < req.frames.size() - 1 ? NEXT : END);
			}
			return out.bytes();
		}
		LeBytes inner = new LeBytes().i8(START);
		for (int i = 0; i < req.frames.size(); i++) {
			Frame f = req.frames.get(i);
			if (i > 0) {
				inner.i8(NEXT);
			}
			frame(inner, f.type, 0, answer(data, f), false);
		}
		LeBytes out = new LeBytes().i8(START);
		frame(out, req.wrapper, 0, inner.bytes(), (req.mode & ACCEPTS_COMPRESSED) != 0);
		return out.i8(END).bytes();
	}

	/** For the old server's socket: '{' frame '}' for each answer, all but the last flagged "more follow". */
	static byte[] continued(Data data, Request req) {
		List<Frame> asked = new ArrayList<>();
		List<byte[]> answers = new ArrayList<>();
		for (Frame f : req.frames) {
			byte[] a = answer(data, f);
			// the reader ends at an empty payload, so empty answers are left out
			if (a.length > 0) {
				asked.add(f);
				answers.add(a);
			}
		}
		if (answers.isEmpty()) {
			return new LeBytes().i8(START).i16(req.frames.isEmpty() ? 0 : req.frames.get(0).type).i8(0).i8(0).i16(0)
					.i8(END).bytes();
		}
		LeBytes out = new LeBytes();
		for (int i = 0; i < answers.size(); i++) {
			out.i8(START);
			frame(out, asked.get(i).type, i < answers.size() - 1 ? MORE_FOLLOW : 0, answers.get(i),
					(req.mode & ACCEPTS_COMPRESSED) != 0);
			out.i8(END);
		}
		return out.bytes();
	}

	/** type:u16 mask:u8 00 len:u16 payload, compressed when allowed and long enough. */
	static void frame(LeBytes out, int type, int mask, byte[] payload, boolean mayCompress) {
		if (mayCompress && payload.length >= MIN_TO_COMPRESS) {
			byte[] z = LeBytes.deflate(payload);
			payload = new LeBytes().i16(payload.length).i16(z.length).raw(z).bytes();
			mask |= ACCEPTS_COMPRESSED;
		}
		if (payload.length > 0xFFFF) {
			throw new IllegalStateException("frame payload of " + payload.length + " bytes");
		}
		out.i16(type).i8(mask).i8(0).i16(payload.length).raw(payload);
	}
}
