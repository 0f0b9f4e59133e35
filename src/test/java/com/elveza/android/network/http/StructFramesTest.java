/*
 * Checks the wire format byte by byte. StructRequest writes little-endian values that
 * StructResponse must read back in order, and CommonRequest splits structs by server into
 * CommonNewRequest, CommonOldRequest and CommonHistoryRequest frames. A frame is '{', a two-byte
 * type, a mode byte, a zero byte, a two-byte length, the payload and '}'. Several structs go
 * inside a wrapper type (5000, 5500 or 6005), and long payloads are compressed. The test's own
 * inflate() decodes the compressed parts so they can be compared with the plain input.
 */
package com.elveza.android.network.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elveza.android.fund.data.manager.HttpManager;
import com.elveza.android.network.net.EmNetHelper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Inflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The binary request frames: StructRequest's little-endian writer read back by StructResponse, and
 * CommonRequest's split into new/old/history sub-requests with their frames and wrappers.
 */
@RunWith(RobolectricTestRunner.class)
public class StructFramesTest {

	@Test
	public void structResponseReadsBackWhatStructRequestWrites() {
		StructRequest w = new StructRequest();
		w.writeByte(-2);
		w.writeShort(0x1234);
		w.writeInt(-100000);
		w.writeLong(0x0102030405060708L);
		w.writeString("基金");
		w.writeInts(new int[] { 7, -8 });
		w.writeShort(0xFFFF);
		byte[] b = w.getBytes();
		// little-endian on the wire: 0x1234 is 34 12
		assertEquals(0x34, b[1] & 0xFF);
		assertEquals(0x12, b[2] & 0xFF);

		StructResponse r = new StructResponse(b);
		assertEquals(-2, r.readByte());
		assertEquals(0x1234, r.readShort());
		assertEquals(-100000, r.readInt());
		assertEquals(0x0102030405060708L, r.readLong());
		assertEquals("基金", r.readString());
		assertArrayEquals(new int[] { 7, -8 }, r.readInts());
		// 0xFFFF comes back as -1 because readShort sign-extends.
		assertEquals("a short is signed", -1, r.readShort());
		// Every written byte has been consumed.
		assertTrue(!r.isAvailable());
	}

	@Test
	public void lengthsAboveShortMaxAreReadUnsigned() {
		char[] c = new char[40000];
		Arrays.fill(c, 'x');
		StructRequest w = new StructRequest();
		// 40000 chars of 'x' need a length prefix above 32767.
		w.writeString(new String(c));
		w.writeByte(9);
		StructResponse r = new StructResponse(w.getBytes());
		assertEquals(40000, r.readString().length());
		// Reading 9 next proves that readString skipped exactly the string, so its length was
		// taken unsigned.
		assertEquals(9, r.readByte());
	}

	@Test
	public void stockCodesAndFixedWidthTexts() {
		StructRequest w = new StructRequest();
		// market in bits 0-5 (1: Shanghai), then six 4-bit digits
		w.writeInt(1 | 0x600036 << 6);
		// 0x600036 << 6 | 1 is 0x18000D81, which reads back as SH600036; market 0 gives the SZ
		// prefix.
		w.writeInt(0 | 0x000002 << 6);
		byte[] title = new byte[10];
		byte[] gb = "上证".getBytes(java.nio.charset.Charset.forName("gb2312"));
		// 上证 takes four gb2312 bytes; the other six stay zero, and trim() removes them on reading.
		System.arraycopy(gb, 0, title, 0, gb.length);
		w.writeChars(title);
		w.writeByte(5);
		StructResponse r = new StructResponse(w.getBytes());
		assertEquals("SH600036", r.readStock());
		assertEquals("SZ000002", r.readStock());
		assertEquals("上证", r.readStringFromByteArray(10, "gb2312").trim());
		assertEquals("a fixed-width field is read whole", 5, r.readByte());
	}

	@Test
	public void theIndexStripRequestIsOneFrameForTheNewServer() {
		CommonRequest request = new CommonRequest(HttpManager.createReq2203("SH600000"), 0);
		List<RequestInterface> subs = request.getSubRequests();
		assertEquals(1, subs.size());
		assertTrue(subs.get(0) instanceof CommonNewRequest);
		assertSame(request, subs.get(0).getParent());
		assertEquals(EmNetHelper.sDefaultNewUrl, subs.get(0).getUrl());
		// '{', then 9B 08 for 2203, mode 2, the zero byte and length 0A 00; then the string as
		// length 08 00 and its eight chars, then '}'. A single struct goes out without a wrapper.
		byte[] expected = { 0x7B, (byte) 0x9B, 0x08, 0x02, 0x00, 0x0A, 0x00, 0x08, 0x00, 'S', 'H', '6', '0', '0', '0',
				'0', '0', 0x7D };
		assertArrayEquals(expected, subs.get(0).getContent());
	}

	@Test
	public void requestsSplitByServerTypeElseByRequestType() {
		StructRequest realtime = new StructRequest(2203); // a realtime type
		StructRequest other = new StructRequest(2000); // in no list: the old server
		StructRequest history = new StructRequest(6004); // a history type
		StructRequest forced = new StructRequest(2203, StructRequest.SERVER_TYPE_HISTORY);
		StructRequest forcedOld = new StructRequest(6004, StructRequest.SERVER_TYPE_WINDOWS);
		// The null entry is skipped. A struct's forced server type wins over its type's list, so
		// the forced 2203 joins history and the forced 6004 joins old.
		CommonRequest request = new CommonRequest(new StructRequest[] { history, other, null, realtime, forced, forcedOld }, 0);
		List<RequestInterface> subs = request.getSubRequests();
		// Sub-requests come in the order new, old, history, each listing its types in input order
		// with a trailing comma.
		assertEquals(3, subs.size());
		assertTrue(subs.get(0) instanceof CommonNewRequest);
		assertTrue(subs.get(1) instanceof CommonOldRequest);
		assertTrue(subs.get(2) instanceof CommonHistoryRequest);
		assertEquals("2203,", subs.get(0).getTypes());
		assertEquals("2000,6004,", subs.get(1).getTypes());
		assertEquals("6004,2203,", subs.get(2).getTypes());
		for (RequestInterface s : subs) {
			assertSame(request, s.getParent());
		}
		assertEquals(EmNetHelper.sDefaultOldUrl, subs.get(1).getUrl());
		assertEquals(EmNetHelper.sDefaultHistoryUrl, subs.get(2).getUrl());
		// An empty array gives no sub-requests.
		assertEquals(0, new CommonRequest(new StructRequest[0], 0).getSubRequests().size());
	}

	@Test
	public void severalRequestsGoInTheirServersWrapperCompressedWhenLong() throws Exception {
		StructRequest a = new StructRequest(2203, (byte) 1);
		a.writeString("SH600000");
		StructRequest b = new StructRequest(2204, (byte) 1);
		b.writeString("SZ399001");
		byte[] frame = new CommonRequest(new StructRequest[] { a, b }, 0).getSubRequests().get(0).getContent();
		// 5000 = 88 13, mode 2 (a compressed reply is taken), not compressed: the inner part is 33 bytes
		assertEquals(0x7B, frame[0]);
		assertEquals(0x88, frame[1] & 0xFF);
		assertEquals(0x13, frame[2]);
		assertEquals(0x02, frame[3]);
		// Bytes 5 and 6 hold the inner length. Seven bytes ('{', type, mode, zero, length) precede
		// the inner part and '}' follows it, so the frame is eight bytes longer.
		int len = (frame[5] & 0xFF) | (frame[6] & 0xFF) << 8;
		assertEquals(frame.length - 8, len);
		byte[] inner = Arrays.copyOfRange(frame, 7, 7 + len);
		assertEquals("{ sub ':' sub, each of mode 0 and no closing brace", '{', inner[0]);
		assertEquals(0x9B, inner[1] & 0xFF);
		assertEquals(0, inner[3]);
		// '{' plus the first sub-frame: six header bytes and a ten-byte payload (length 08 00 and
		// SH600000), so ':' sits at index 17.
		assertEquals(':', inner[1 + 6 + 10]);
		assertEquals(0x7D, frame[frame.length - 1]);

		StructRequest big = new StructRequest(6004);
		big.writeChars(new byte[200]);
		StructRequest big2 = new StructRequest(6000);
		big2.writeChars(new byte[100]);
		byte[] hist = new CommonRequest(new StructRequest[] { big, big2 }, 0).getSubRequests().get(0).getContent();
		// 75 17 is 6005, the history wrapper; 5000 and 5500 are the new and old ones, the same
		// three that CommonResponseTest unwraps.
		assertEquals(0x75, hist[1] & 0xFF);
		assertEquals(0x17, hist[2]);
		assertEquals("compressed, takes compressed, history bit", 0x86, hist[3] & 0xFF);
		// The compressed part runs from index 7 up to the closing '}'; its first four bytes hold
		// the original and compressed lengths.
		byte[] z = Arrays.copyOfRange(hist, 7, hist.length - 1);
		int orig = (z[0] & 0xFF) | (z[1] & 0xFF) << 8, comp = (z[2] & 0xFF) | (z[3] & 0xFF) << 8;
		assertEquals(z.length - 4, comp);
		byte[] plain = inflate(z, orig);
		// Inflated: '{', the 6004 sub-frame (6 + 200), ':', then the 6000 sub-frame (6 + 100), 314
		// bytes in all.
		assertEquals(1 + 6 + 200 + 1 + 6 + 100, plain.length);
		assertEquals(0x74, plain[1] & 0xFF); // 6004
		assertEquals((byte) 0x80, plain[3]); // sub-frames keep only the history bit

		byte[] old = new CommonRequest(new StructRequest[] { new StructRequest(2000), new StructRequest(30) }, 0)
				.getSubRequests().get(0).getContent();
		// 7C 15 is 5500, the old server's wrapper.
		assertEquals(0x7C, old[1]);
		assertEquals(0x15, old[2]);
	}

	@Test
	public void aLongSingleRequestIsCompressedAndTheEmptyFrameIsEightBytes() throws Exception {
		StructRequest big = new StructRequest(2203, (byte) 1);
		big.writeChars(new byte[300]);
		byte[] f = new CommonRequest(big, 0).getSubRequests().get(0).getContent();
		// 300 bytes get compressed, so the mode 0x06 adds the compressed bit 0x04 to 0x02.
		assertEquals(0x06, f[3]);
		byte[] z = Arrays.copyOfRange(f, 7, f.length - 1);
		assertEquals(300, (z[0] & 0xFF) | (z[1] & 0xFF) << 8);
		assertArrayEquals(new byte[300], inflate(z, 300));

		StructRequest small = new StructRequest(2203, (byte) 1);
		small.writeChars(new byte[63]);
		// 63 bytes stay plain even with both flags on; with both off, the mode is 0.
		assertEquals("below 64 bytes nothing is compressed", 0x02,
				new CommonNewRequest(new StructRequest[] { small }, 0, true, true, null).getContent()[3]);
		assertEquals(0, new CommonNewRequest(new StructRequest[] { small }, 0, false, false, null).getContent()[3]);

		byte[] empty = { 0x7B, 0, 0, 0, 0, 0, 0, 0x7D };
		// An empty frame is '{', zero type, mode and pad, zero length, then '}'; all three servers
		// build it the same way.
		assertArrayEquals(empty, new CommonNewRequest(0).getContent());
		assertArrayEquals(empty, new CommonOldRequest(0).getContent());
		assertArrayEquals(empty, new CommonHistoryRequest(0).getContent());
	}

	/**
	 * Skips the four length bytes and inflates the rest. The loop stops when the stream ends or
	 * inflate() makes no progress, so truncated input returns what was decoded so far instead of
	 * looping forever.
	 */
	private static byte[] inflate(byte[] z, int size) throws Exception {
		Inflater in = new Inflater();
		in.setInput(z, 4, z.length - 4);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[size];
		int n;
		while (!in.finished() && (n = in.inflate(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.end();
		return out.toByteArray();
	}
}
