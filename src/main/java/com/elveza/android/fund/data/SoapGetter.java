/*
 * Builds a SOAP 1.1 envelope by hand, POSTs it with a GetInfo SOAPAction header, and reads the
 * whole reply into memory. Every failure path ends in null, including an I/O error or a non-200
 * status. The connection is closed in finally on every path.
 */
package com.elveza.android.fund.data;

import com.elveza.android.network.http.Connector;
import com.elveza.android.network.http.HttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 资讯正文的 SOAP 接口：GetInfo(id) 返回的 XML 里有 &lt;Model&gt;（Art_Title、Art_ShowTime、
 * Art_Content、Art_Media_Name、Art_Author_Name、Art_Url）。
 */
public class SoapGetter {

	private static final String URL = "http://txt.fundnews.example/InfoService.asmx";
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final int TIMEOUT = 20000;

	/**
	 * 取一篇资讯，返回整个 SOAP 回复（UTF-8 文本）；网络出错或非 200 时返回 null。
	 */
	public static String getInfo(String id) {
		// The id is concatenated straight into the XML, so it must already be text that is valid
		// inside an element.
		String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><GetInfo xmlns=\"" + NAMESPACE + "\"><id>" + id + "</id></GetInfo>"
				+ "</soap:Body></soap:Envelope>";
		HttpConnection conn = null;
		try {
			// Content-Length must count UTF-8 bytes, not characters, so the body is encoded once
			// and that same array is measured and sent. Each Chinese character counts as three
			// bytes.
			byte[] content = body.getBytes("UTF-8");
			conn = Connector.open(URL, Connector.READ_WRITE, TIMEOUT);
			conn.setRequestMethod(HttpConnection.POST);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("Content-Length", String.valueOf(content.length));
			conn.setRequestProperty("SOAPAction", NAMESPACE + "GetInfo");
			OutputStream out = conn.openOutputStream();
			out.write(content);
			out.close();
			// The request body is written and closed before the status is read, because the
			// request is only complete once the body has been sent.
			if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.openInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Reads in 4096-byte chunks until end of stream. Decoding only after every byte is
			// collected keeps a multi-byte UTF-8 character that spans two chunks intact.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				try {
					// A failure on close is swallowed so it cannot replace the value already being
					// returned.
					conn.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
