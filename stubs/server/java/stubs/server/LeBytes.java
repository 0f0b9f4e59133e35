package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/** Little-endian bytes as the app's binary frames carry them (written and read here, not with the app's classes). */
final class LeBytes {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	LeBytes i8(int v) {
		out.write(v & 0xFF);
		return this;
	}

	LeBytes i16(int v) {
		return i8(v).i8(v >>> 8);
	}

	LeBytes i32(int v) {
		return i16(v).i16(v >>> 16);
	}

	LeBytes i64(long v) {
		return i32((int) v).i32((int) (v >>> 32));
	}

	LeBytes raw(byte[] b) {
		out.write(b, 0, b.length);
		return this;
	}

	/** u16 byte count, then UTF-8, as StructRequest.writeString / StructResponse.readString. */
	LeBytes string(String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		return i16(b.length).raw(b);
	}

	/** A fixed-width field, NUL-padded (and cut) to n bytes, as StructResponse.readStringFromByteArray. */
	LeBytes fixed(String s, int n, Charset cs) {
		byte[] b = s.getBytes(cs);
		byte[] f = new byte[n];
		System.arraycopy(b, 0, f, 0, Math.min(b.length, n - 1));
		return raw(f);
	}

	int size() {
		return out.size();
	}

	byte[] bytes() {
		return out.toByteArray();
	}

	/** Reads little-endian values from a byte array. */
	static final class Reader {
		final byte[] b;
		int pos;

		Reader(byte[] b, int pos) {
			this.b = b;
			this.pos = pos;
		}

		boolean more() {
			return pos < b.length;
		}

		int u8() {
			if (pos >= b.length) {
				throw new IllegalArgumentException("frame ends early");
			}
			return b[pos++] & 0xFF;
		}

		int u16() {
			return u8() | u8() << 8;
		}

		int i32() {
			return u16() | u16() << 16;
		}

		byte[] take(int n) {
			if (n < 0 || pos + n > b.length) {
				throw new IllegalArgumentException("frame ends early");
			}
			byte[] r = new byte[n];
			System.arraycopy(b, pos, r, 0, n);
			pos += n;
			return r;
		}

		String string() {
			return new String(take(u16()), StandardCharsets.UTF_8);
		}
	}

	static byte[] deflate(byte[] data) {
		Deflater d = new Deflater(Deflater.BEST_COMPRESSION);
		d.setInput(data);
		d.finish();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished()) {
			o.write(buf, 0, d.deflate(buf));
		}
		d.end();
		return o.toByteArray();
	}

	static byte[] inflate(byte[] data, int off, int len, int size) {
		Inflater i = new Inflater();
		i.setInput(data, off, len);
		byte[] r = new byte[size];
		try {
			int n = 0;
			while (n < size && !i.finished()) {
				int c = i.inflate(r, n, size - n);
				if (c == 0 && (i.needsInput() || i.needsDictionary())) {
					break;
				}
				n += c;
			}
			if (n != size) {
				throw new IllegalArgumentException("compressed payload gives " + n + " bytes, not " + size);
			}
		} catch (java.util.zip.DataFormatException e) {
			throw new IllegalArgumentException("bad compressed payload", e);
		} finally {
			i.end();
		}
		return r;
	}
}
