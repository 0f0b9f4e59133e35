/*
 * Sends news-list requests to the local server over a real HttpURLConnection and checks, field by
 * field, the records that NewInfoResponse files under each category. info() builds the body, POSTs
 * it inside a NewInfoRequest and parses the whole reply in one call, so every test depends on
 * setUp first pointing Phone at the local server.
 */
package com.elveza.android.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

/** The news' info frames as the app's NewInfoResponse reads them from the local server's replies. */
@RunWith(RobolectricTestRunner.class)
public class NewInfoResponseTest {
	@Before
	public void setUp() throws Exception {
		Phone.useLocalServer();
	}

	/** A NewInfoRequest for the channel's page, POSTed as the app sends it, and its reply read by NewInfoResponse. */
	private NewInfoResponse info(int category, int channel, int page) throws Exception {
		// Three little-endian ints: the channel, the page and 20.
		StructRequest body = new StructRequest();
		body.writeInt(channel);
		body.writeInt(page);
		body.writeInt(20);
		HttpURLConnection c = (HttpURLConnection) new URL(Phone.server().baseAddress() + "/").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// getContent() gives the framed request bytes; the output stream is closed before the
			// reply is read.
			out.write(new NewInfoRequest(body, category).getContent());
		}
		NewInfoResponse resp = new NewInfoResponse();
		// readAllBytes takes the whole body, so analysisData always sees a complete reply.
		resp.analysisData(c.getInputStream().readAllBytes());
		return resp;
	}

	@Test
	public void infoFramesCarryAChannelsRecordsAndTheTotal() throws Exception {
		NewInfoResponse school = info(20, 594, 0);
		assertEquals(2, school.getTotalRecord());
		// The payload begins with the record count, which matches getTotalRecord().
		StructResponse r = new StructResponse(school.getData(20));
		assertEquals(2, r.readInt());
		assertEquals(12005, r.readInt());
		// Fixed-width gb2312 fields of 60, 30 and 30 bytes; trim() drops the padding, and each
		// read advances by the full width.
		assertEquals("什么是基金定投", r.readStringFromByteArray(60, "gb2312").trim());
		assertEquals("基金学校", r.readStringFromByteArray(30, "gb2312").trim());
		assertEquals("编辑部", r.readStringFromByteArray(30, "gb2312").trim());
		assertEquals(20261207, r.readInt());
		assertEquals(100000, r.readInt());
		assertTrue(r.readStringFromByteArray(200, "gb2312").startsWith("定投是"));
		// A 25-byte field that joins the channel and the int read before the title.
		assertEquals("594|12005", r.readStringFromByteArray(25, "gb2312").trim());
		assertEquals(1, r.readByte());
		// After one byte, the second record starts with its int in the position 12005 held in the
		// first.
		assertEquals(12006, r.readInt());

		// rolling news pages through every channel; a page past the end is empty
		NewInfoResponse rolling = info(29, 12, 0);
		assertEquals(7, rolling.getTotalRecord());
		assertEquals(7, new StructResponse(rolling.getData(29)).readInt());
		assertEquals(0, new StructResponse(info(29, 12, 1).getData(29)).readInt());
		// a category the centre does not serve: result 0, filed under 9999
		NewInfoResponse none = info(21, 12, 0);
		assertNotNull(none.getData(9999));
		assertNull(none.getData(21));
	}
}
