/*
 * Starts a loopback server that answers every request with a chunked 200 reply cut off mid-chunk,
 * then checks that HttpClient.getResponse throws IOException rather than returning the partial
 * body as an answer.
 */
package com.elveza.android.network.http;

import static org.junit.Assert.assertThrows;

import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HttpClient's answer to a reply that the connection cuts short, on every try. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

	@Test
	public void aReplyCutShortOnEveryTryFailsInsteadOfPassingAsAnAnswer() throws Exception {
		// Port 0 takes any free port, and the loopback address keeps the server off the network.
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			Thread replies = new Thread(() -> {
				// Each connection, a retry's included, gets the same cut reply; accept fails and
				// the thread ends once the outer try closes the server.
				while (true) {
					try (Socket s = server.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
						// Reads the request headers up to their blank line before answering.
						for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
						}
						// a chunk of 100 bytes announced, the connection drops after 12
						s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\n"
								+ "Transfer-Encoding: chunked\r\n\r\n64\r\n{\"succeed\":t").getBytes(StandardCharsets.UTF_8));
					} catch (IOException e) {
						return;
					}
				}
			});
			// A daemon thread cannot keep the JVM running after the test.
			replies.setDaemon(true);
			replies.start();
			// the one server setting points the request at this machine's socket
			String base = "http://127.0.0.1:" + server.getLocalPort();
			// commit() writes at once, so the setting is in place before the request is made.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("baseAddress", base).commit();
			SpecialRequest request = new SpecialRequest(base + "/Old/interface/do.aspx");
			request.setRetryTimes(1);
			assertThrows(IOException.class, () -> new HttpClient().getResponse(request));
		}
	}
}
