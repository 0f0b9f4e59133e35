/*
 * Reads a trade HTTP response: an ErrorFlag header of "true" routes the body to parseErrorMsg,
 * stored as text with type -1; otherwise parsePackage skips a 14-byte head, takes its byte 1 as
 * the type and keeps the rest minus its last byte. setData assigns answer only after parsing, so a
 * parse exception leaves the previous answer in place. parsePkg2 is a separate static helper that
 * AES-decrypts, verifies and unpacks a payload with a caller-supplied key.
 */
package com.elveza.android.network.http;

import com.elveza.android.decode.MD5;
import com.elveza.android.network.net.EmNetHelper;
import com.elveza.android.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 *         交易应答数据类。根据应答头判断成功或出错并解析应答体。
 */
public class TradeResponse implements ResponseInterface {

	public static class Answer {
		public byte[] content;// 应答包内容
		public int type;// 应答包类型
		public String cookie;
	}

	private static class ProtocolHead {
		byte contenttype;
	}

	public Answer answer;

	private Long costTime=0l;

	@Override
	public void setData(HttpURLConnection conn, InputStream inputStream, RequestInterface requestInterface,
			boolean isCmwap)  throws Exception{
		String errorFlag = conn.getHeaderField("ErrorFlag");
		boolean ok;
		if (errorFlag != null && errorFlag.trim().toLowerCase().equals("true")) {
			ok = false;
		} else {
			ok = true;
		}
		Answer ans = new Answer();

		if (ok) {
			Logger.v("Trade", "ok");
			// The cookie is read only on success.
			ans.cookie = conn.getHeaderField("Set-Cookies");
			parsePackage(inputStream, ans);
		} else {
			Logger.v("Trade", "ok");
			parseErrorMsg(inputStream, ans);
		}

		answer = ans;
	}

	private static ProtocolHead parseProtocolHead(InputStream bin)
			throws Exception {
		// Only byte 1 of the fixed 14-byte head is used.
		byte[] result = new byte[14];
		for (int i = 0; i < 14; i++) {
			result[i] = (byte) bin.read();
		}
		ProtocolHead head = new ProtocolHead();
		int pos = 1;
		head.contenttype = result[pos++];
		return head;
	}

	private static void parsePackage(InputStream bin, Answer answer)
			throws Exception {

		ProtocolHead protocolHead = parseProtocolHead(bin);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int oneByte;
		while ((oneByte = bin.read()) > -1) {
			bos.write(oneByte);
		}
		// 末尾一个字节不计入内容
		bos.close();
		byte[] tmp = bos.toByteArray();
		byte[] result = new byte[tmp.length - 1];
		System.arraycopy(tmp, 0, result, 0, tmp.length - 1);
		answer.type = protocolHead.contenttype;
		answer.content = result;
	}
	/**
	 * 解析加密的pkg2 协议
	 * @param pkg2Content
	 * @return null 解析失败
	 */
	public static byte[] parsePkg2(byte[] pkg2Content,byte[] screctKey) {
		// 解密
		byte[] realContent = decryptAES(pkg2Content, screctKey);
		// Decrypted layout: bytes 0–15 MAC, 16–19 little-endian seed; after computeXOR, byte 20 is
		// the compression flag, 21–22 the little-endian data length, and the data starts at byte
		// 27. Null results from a decryption failure, a MAC mismatch, a length mismatch or a bad
		// compressed stream.
		byte[] bs2 = null;
		if (realContent != null) {
			int realLen = realContent.length;
			// MD5
			byte[] mac = new byte[16];
			System.arraycopy(realContent, 0, mac, 0, 16);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				// The MAC input is the key followed by everything after the MAC.
				bos.write(screctKey);
				bos.write(realContent, 16, realLen - 16);
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			byte[] toMac = bos.toByteArray();
			byte[] macComputed = MD5.toMd5(toMac);
			String macString = new String(mac).trim();
			String macComputedString = new String(macComputed).trim();
			if (!macString.equals(macComputedString)) {
			} else {
				int pos = 16;
				// seed
				int seed0 = realContent[pos++] & 0xFF;
				int seed1 = (realContent[pos++] & 0xFF) << 8;
				int seed2 = (realContent[pos++] & 0xFF) << 16;
				int seed = seed0 | seed1 | seed2
						| (realContent[pos++] & 0xFF) << 24;

				byte[] bytes = EmNetHelper.computeXOR(realContent, seed);
				// 压缩标志
				int zlibflag = bytes[pos++];
				// 数据长度
				int datalen = (bytes[pos++] & 0xff);
				datalen |= (bytes[pos++] & 0xff) << 8;
				// The decrypted size must equal 27 + datalen rounded up to a 16-byte block:
				// datalen 100 gives 127, rounded up to 128.
				if ((27 + datalen + 15) / 16 * 16 != realLen) {
				} else {
					bs2 = new byte[datalen];
					System.arraycopy(bytes, 27, bs2, 0, bs2.length);

					// With flag 1, datalen is the compressed size.
					if (zlibflag == 1) {
						try {
							bs2 = decompress(bs2, datalen);
						} catch (DataFormatException e) {
							e.printStackTrace();
							bs2 = null;
						}
					}
				}

			}
		}
		return bs2;
	}

	private static byte[] decompress(byte[] data, int origbytes)
			throws DataFormatException {
		// origbytes is both the input length and the chunk size; output grows chunk by chunk until
		// the inflater reports the stream finished.
		int i = origbytes;
		Inflater decompresser = new Inflater();
		// 设置待解压的数据
		decompresser.setInput(data, 0, i);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(i);
		// Decompress the data
		byte[] buf = new byte[i];
		while (!decompresser.finished()) {
			i = decompresser.inflate(buf);
			bos.write(buf, 0, i);
		}
		try {
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		data = bos.toByteArray();
		decompresser.end();
		return data;
	}
	private static byte[] decryptAES(byte[] content, byte[] screctKey) {
		SecretKeySpec skeySpec = new SecretKeySpec(screctKey, "AES");
		try {
			// NoPadding requires whole 16-byte blocks; otherwise doFinal throws and null is
			// returned.
			Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
			c.init(Cipher.DECRYPT_MODE, skeySpec);

			byte[] buffDest = c.doFinal(content);
			return buffDest;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	private static void parseErrorMsg(InputStream bin, Answer answer)
			throws Exception {
		StringBuffer buffer = new StringBuffer();
		// Decodes with the platform default charset and stores the text re-encoded the same way.
		InputStreamReader inputStreamReader = new InputStreamReader(bin);
		int oneChar;
		while ((oneChar = inputStreamReader.read()) > -1) {
			buffer.append((char) oneChar);
		}
		answer.type = -1;
		answer.content = buffer.toString().getBytes();
	}

	@Override
	public void setCostTime(Long time) {
		this.costTime=time;
		
	}
	@Override
	public Long getCostTime() {
		return costTime;
	}
	@Override
	public int getContentLength() {
		return -1;
	}

}
