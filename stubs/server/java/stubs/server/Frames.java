package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The binary quote and info frames (filled by the market-data issue). */
class Frames {
	/** A raw quote socket: one request frame in, its reply out, until the client closes. */
	static void serve(Data data, InputStream in, OutputStream out) throws IOException {
	}

	/** The reply body to quote frames sent as an HTTP POST body. */
	static byte[] reply(Data data, byte[] body) throws IOException {
		return new byte[0];
	}

	/** The reply body to an info-centre request (NewInfoRequest) sent as an HTTP POST body. */
	static byte[] info(Data data, byte[] body) throws IOException {
		// header: size, message id 4180, user, owner, 2, 32 bytes, size, count, group, body size, category, ... (73 bytes)
		java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(body).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		int owner = body.length >= 73 ? in.getInt(10) : 0, category = body.length >= 73 ? in.getInt(62) : 0;
		Info.Answer a = body.length >= 73 ? Info.answer(data, category, java.util.Arrays.copyOfRange(body, 73, body.length)) : null;
		int len = a == null ? 2 : 6 + 33 + a.message.length;
		java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(4 + 7 + len).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		out.putInt(7 + len).putShort((short) 4180).putInt(owner).put((byte) (a == null ? 0 : 1));
		if (a == null) {
			return out.putShort((short) 1).array(); // result 0 and an error number
		}
		out.put((byte) category).put((byte) 0).putInt(1); // request type, not compressed, one request
		out.putInt(33 + a.message.length).putInt(0).putShort((short) 0).putShort((short) 0).putInt(a.message.length)
				.putInt(category).put((byte) 0).putShort((short) 0).putInt(a.total).put(a.message);
		return out.array();
	}
}
