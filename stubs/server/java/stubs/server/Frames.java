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
		return new byte[0];
	}
}
