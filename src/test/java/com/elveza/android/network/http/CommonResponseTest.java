/*
 * Builds reply bytes by hand and checks what CommonResponse files under each type. It reads a
 * whole HTTP body through analysisData, then a stream through setSocketRespData. frame() writes
 * the six-byte header (type, mask, zero byte, length) plus the payload, cat() joins pieces and
 * bytes() adds single delimiter bytes, so each test spells out its own braces, ':' separators,
 * wrapper types and compress() output. The socket tests read several replies from one stream, so
 * each read must stop at the end of its own reply. The last test sends the app's own request
 * frames over one socket to LocalServer and parses the replies.
 */
package com.elveza.android.network.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.elveza.android.util.log.LoggerFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.util.Arrays;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.LocalServer;

/**
 * CommonResponse: reply frames {type mask 00 len payload} read from an HTTP body (single, ':'-chained,
 * wrapped in 5000/6005/5500, compressed) and from the new/old servers' sockets; then the app's own
 * socket requests against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonResponseTest {
	/**
	 * Passed to every setSocketRespData call; no test inspects what it logs.
	 */
	private static final LoggerFile.Log4jWrapper LOG = LoggerFile.getLog4j("CommonResponseTest");

	/**
	 * Two different payloads, each a string then an int, so a test can tell whose bytes ended up
	 * under which type; the tests only read them.
	 */
	private static byte[] a = payload("甲", 1), b = payload("乙", 2);

	@Test
	public void singleAndChainedFramesAreStoredByType() {
		// A space byte before '{' is tolerated. The single frame's payload comes back unchanged
		// under 2203, and 2000, which is absent from the body, gives null.
		CommonResponse one = parse(cat(bytes(0x20, '{'), frame(2203, 0, a), bytes('}')));
		assertArrayEquals(a, one.getData(2203));
		assertNull(one.getData(2000));

		CommonResponse chain = parse(cat(bytes('{'), frame(2203, 0, a), bytes(':'), frame(2000, 0, b), bytes(':'),
				frame(2203, 0, b), bytes('}')));
		// Two 2203 frames in one body are concatenated in arrival order, a then b; the second does
		// not replace the first.
		assertArrayEquals("repeats are joined", cat(a, b), chain.getData(2203));
		assertArrayEquals(b, chain.getData(2000));

		// Here '{' rather than ':' separates the two frames, and both are still stored.
		CommonResponse brace = parse(cat(bytes('{'), frame(2203, 0, a), bytes('{'), frame(2000, 0, b), bytes('}')));
		assertArrayEquals("a frame ended by '{' is kept too", a, brace.getData(2203));
		assertArrayEquals(b, brace.getData(2000));
	}

	@Test
	public void wrappedAndCompressedFrames() {
		// Wrapper payload: an opening brace and ':'-chained frames with no closing brace, the same
		// shape that StructFramesTest finds inside request wrappers.
		byte[] inner = cat(bytes('{'), frame(2203, 0, a), bytes(':'), frame(2000, 0, b));
		for (int wrapper : new int[] { 5000, 6005, 5500 }) {
			CommonResponse r = parse(cat(bytes('{'), frame(wrapper, 0, inner), bytes('}')));
			assertArrayEquals("wrapper " + wrapper, a, r.getData(2203));
			assertArrayEquals(b, r.getData(2000));
			// The wrapper is unpacked, and nothing is stored under its own type.
			assertNull(r.getData(wrapper));
		}
		// Mask 2 marks the payload as compress() output, so the wrapper is inflated before its
		// frames are read.
		CommonResponse z = parse(cat(bytes('{'), frame(5000, 2, compress(inner)), bytes('}')));
		assertArrayEquals(a, z.getData(2203));
		assertArrayEquals(b, z.getData(2000));

		// A plain type may be compressed too; the check is that all 5000 original bytes are
		// restored from the much shorter stream.
		byte[] big = new byte[5000];
		Arrays.fill(big, (byte) 7);
		CommonResponse single = parse(cat(bytes('{'), frame(2203, 2, compress(big)), bytes('}')));
		assertArrayEquals(big, single.getData(2203));
	}

	@Test
	public void aWrapperThatFailsToInflateLeavesTheFramesBeforeIt() {
		// compress() layout with original length 20 and compressed length 4, followed by four
		// bytes that do not inflate; the 2203 frame read before the wrapper must survive the
		// failure.
		byte[] bad = cat(bytes(20, 0, 4, 0), bytes(1, 2, 3, 4));
		CommonResponse r = parse(cat(bytes('{'), frame(2203, 0, a), bytes(':'), frame(5000, 2, bad), bytes('}')));
		assertArrayEquals(a, r.getData(2203));
	}

	@Test
	public void payloadsOf32KBytesAndMore() {
		// 40000 is 0x9C40, written as 40 9C, which is negative if read as a signed short; setting
		// the last byte to 5 catches a payload that is cut short.
		byte[] big = new byte[40000];
		big[39999] = 5;
		CommonResponse r = parse(cat(bytes('{'), frame(2203, 0, big), bytes('}')));
		assertArrayEquals(big, r.getData(2203));
	}

	@Test
	public void socketRepliesOfTheNewAndOldServers() throws Exception {
		// new/history: ':'-chained, one reply per read, the next one stays in the stream
		InputStream in = new ByteArrayInputStream(cat(bytes('{'), frame(2203, 0, a), bytes(':'), frame(2000, 0, b),
				bytes('}', '{'), frame(2000, 0, a), bytes('}')));
		// Mode 1 reads the new/history shape.
		CommonResponse first = new CommonResponse();
		first.setSocketRespData(in, new CommonBaseRequest(), false, LOG, 1);
		assertArrayEquals(a, first.getData(2203));
		assertArrayEquals(b, first.getData(2000));
		CommonResponse second = new CommonResponse();
		// Reads from the same stream, starting at the second reply's '{'.
		second.setSocketRespData(in, new CommonBaseRequest(), false, LOG, 1);
		assertArrayEquals(a, second.getData(2000));

		// old: '{'...'}' frames, 0x08 in the mask while more follow
		in = new ByteArrayInputStream(cat(bytes('{'), frame(2203, 8, a), bytes('}', '{'), frame(2000, 0, b),
				bytes('}', '{'), frame(30, 0, a), bytes('}')));
		CommonResponse old = new CommonResponse();
		// Mode 2 reads the old shape. The 2203 frame's mask 8 makes the read go on into the 2000
		// frame, whose mask 0 ends the reply.
		old.setSocketRespData(in, new CommonBaseRequest(), false, LOG, 2);
		assertArrayEquals(a, old.getData(2203));
		assertArrayEquals(b, old.getData(2000));
		assertNull("the next reply is not read", old.getData(30));
	}

	@Test
	public void aSocketReplyCutInItsLengthFails() {
		// '{', type 2203 as 9B 08, mask 0 and the zero byte, and then the stream ends where the
		// two length bytes belong; both modes must throw EOFException rather than return a partial
		// reply.
		byte[] cut = { '{', (byte) 0x9B, 0x08, 0, 0 };
		assertThrows(EOFException.class, () -> new CommonResponse()
				.setSocketRespData(new ByteArrayInputStream(cut), new CommonBaseRequest(), false, LOG, 1));
		assertThrows(EOFException.class, () -> new CommonResponse()
				.setSocketRespData(new ByteArrayInputStream(cut), new CommonBaseRequest(), false, LOG, 2));
	}

	@Test
	public void aSocketReplyCutInItsPayloadFails() {
		// The length 04 00 promises four payload bytes, but only 1 and 2 follow.
		byte[] cut = { '{', (byte) 0x9B, 0x08, 0, 0, 4, 0, 1, 2 };
		assertThrows(EOFException.class, () -> new CommonResponse()
				.setSocketRespData(new ByteArrayInputStream(cut), new CommonBaseRequest(), false, LOG, 1));
		assertThrows(EOFException.class, () -> new CommonResponse()
				.setSocketRespData(new ByteArrayInputStream(cut), new CommonBaseRequest(), false, LOG, 2));
	}

	@Test
	public void theAppsSocketRequestsGetTheirRepliesFromTheLocalServer() throws Exception {
		LocalServer server = LocalServer.start(0);
		// The socket opens on the port taken from baseAddress(); try-with-resources closes it
		// before finally stops the server, even when an assertion fails.
		try (Socket s = new Socket("127.0.0.1", URI.create(server.baseAddress()).getPort())) {
			StructRequest price = new StructRequest(2203, (byte) 1);
			price.writeString("SH600000");
			StructRequest lookup = new StructRequest(2000, (byte) 1);
			lookup.writeString("9002");
			// Sends 2203 and 2000 together in one CommonNewRequest, so a single read must return
			// both replies.
			CommonNewRequest both = new CommonNewRequest(new StructRequest[] { price, lookup }, 0, null);
			s.getOutputStream().write(both.getContent());
			CommonResponse r = new CommonResponse();
			r.setSocketRespData(s.getInputStream(), both, false, LOG, 1);
			// 56 bytes are fourteen 4-byte ints.
			assertEquals("14 ints", 56, r.getData(2203).length);
			StructResponse found = new StructResponse(r.getData(2000));
			assertEquals(4, found.readShort());
			assertEquals("900201", found.readString());

			StructRequest lookup2 = new StructRequest(2000, (byte) 2);
			lookup2.writeString("900301");
			StructRequest price2 = new StructRequest(2203, (byte) 2);
			price2.writeString("SZ399001");
			// The same two types in reverse order, sent through CommonOldRequest and read with
			// mode 2 on the same socket; replies are still found by type, not by position.
			CommonOldRequest old = new CommonOldRequest(new StructRequest[] { lookup2, price2 }, 0, null);
			s.getOutputStream().write(old.getContent());
			CommonResponse r2 = new CommonResponse();
			r2.setSocketRespData(s.getInputStream(), old, false, LOG, 2);
			StructResponse one = new StructResponse(r2.getData(2000));
			assertEquals(1, one.readShort());
			assertEquals("900301", one.readString());
			assertEquals(56, r2.getData(2203).length);

			// the same socket goes on with a single request
			StructRequest single = new StructRequest(2000, (byte) 2);
			single.writeString("900302");
			// Uses the single-struct constructor. This third reply is readable only if the first
			// two reads consumed exactly their own bytes.
			CommonOldRequest alone = new CommonOldRequest(single, 0, null);
			s.getOutputStream().write(alone.getContent());
			CommonResponse r3 = new CommonResponse();
			r3.setSocketRespData(s.getInputStream(), alone, false, LOG, 2);
			assertEquals(1, new StructResponse(r3.getData(2000)).readShort());
		} finally {
			server.stop();
		}
	}

	/**
	 * Parses a complete body in one call; every test here passes true.
	 */
	private static CommonResponse parse(byte[] body) {
		CommonResponse r = new CommonResponse();
		r.analysisData(body, true);
		return r;
	}

	private static byte[] payload(String s, int n) {
		// StructRequest serves only as a byte writer here: the string, then the int.
		StructRequest w = new StructRequest();
		w.writeString(s);
		w.writeInt(n);
		return w.getBytes();
	}

	/** type mask 00 len payload */
	private static byte[] frame(int type, int mask, byte[] payload) {
		// writeShort for the length gives the payload two bytes of length, which still holds 40000
		// when read unsigned.
		StructRequest w = new StructRequest();
		w.writeShort(type);
		w.writeByte(mask);
		w.writeByte(0);
		w.writeShort(payload.length);
		w.writeChars(payload);
		return w.getBytes();
	}

	private static byte[] compress(byte[] data) {
		// Returns the original length and the compressed length as two-byte shorts, then the zlib
		// bytes. The buffer is the input size plus 64, and only one deflate call is made.
		Deflater d = new Deflater();
		d.setInput(data);
		d.finish();
		byte[] buf = new byte[data.length + 64];
		int n = d.deflate(buf);
		d.end();
		StructRequest w = new StructRequest();
		w.writeShort(data.length);
		w.writeShort(n);
		w.writeChars(Arrays.copyOf(buf, n));
		return w.getBytes();
	}

	/**
	 * Keeps the low eight bits of each int, so 0x9B becomes the byte -101 and a char such as '{'
	 * becomes its code.
	 */
	private static byte[] bytes(int... v) {
		byte[] r = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			r[i] = (byte) v[i];
		}
		return r;
	}

	private static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}
}
