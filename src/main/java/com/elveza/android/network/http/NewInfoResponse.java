/*
 * Parses a binary reply. setData reads the whole HTTP body, and analysisData checks the status
 * header, then reads one record, deflate-decompressed when flagged. The record's message bytes are
 * stored under the decimal string of its category, and bytes for a category already stored are
 * appended. A failure reply leaves an empty array under "9999", and getTotalRecord gives a count
 * taken from the record header.
 */
package com.elveza.android.network.http;

import com.elveza.android.util.log.Logger;
import com.elveza.android.util.log.LoggerFile;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Hashtable;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class NewInfoResponse implements ResponseInterface {

	private static final String TAG = "NewInfoResponse";

	/**
	 * HttpHandler.getResponse reports an exception with exactly this message to the listener
	 * straight away.
	 */
	public static final String NEW_INFO_EXCEPTION = "New Info Return Error!";
	private Hashtable<String, byte[]> hash = new Hashtable<String, byte[]>();
	private static LoggerFile.Log4jWrapper logger4j = LoggerFile
			.getLog4j("NewInfoResponse");
	private int totalRecord = 0;

	private Long costTime = 0l;
	private int dataLength = 0;

	/**
	 * Returns null when the connection or stream is null. Otherwise it reads 1 KB chunks to the
	 * end of the stream and records the total for getContentLength.
	 */
	private byte[] readResponse(HttpURLConnection conn, InputStream inputStream)
			throws Exception {
		byte[] buffer = new byte[1024];
		byte[] data = null;
		ByteArrayOutputStream tmp = null;
		try {
			if (conn == null || inputStream == null) {
				return data;
			}
			tmp = new ByteArrayOutputStream();
			int count = 0;
			while ((count = inputStream.read(buffer, 0, buffer.length)) != -1) {
				tmp.write(buffer, 0, count);
			}

			data = tmp.toByteArray();

			dataLength = data.length;

			tmp.close();
			tmp = null;

			return data;

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Reads four bytes, the first as the lowest, then shifts and adds them and only logs the size;
	 * nothing is stored.
	 */
	public void readSocketResp(InputStream inputStream, RequestInterface request)
			throws Exception {

		byte b0= (byte) inputStream.read();
		byte b1= (byte) inputStream.read();
		byte b2= (byte) inputStream.read();
		byte b3= (byte) inputStream.read();
		
		int len1=b3<<24;
		int len2=b2<<16;
		int len3=b1<<8;
		int len4=b0<<0;
		
		int responseSize= len1+len2+len3+len4;
		Logger.d("EmNetResponseSize", "ResponseSize:"+responseSize);
	}
	
	public void setData(HttpURLConnection conn, InputStream inputStream,
			RequestInterface request,boolean isCmwap) throws Exception {
		byte[] bytes = readResponse(conn, inputStream);

		analysisData(bytes);

	}

	public void analysisData(byte[] responseData) throws Exception {

		// Fields are read in wire order, and each read advances the struct. A failure result
		// stores only the "9999" marker. Success reads one record header, from the decompressed
		// bytes when bCompressed is 1 and from the rest of the reply otherwise.
		StructResponse struct = new StructResponse(responseData);

		logger4j.info("responseSize:" + responseData.length);

		// 不含信息头的包体长度
		int nPkgSize = struct.readInt();
		logger4j.info("nPkgSize:" + nPkgSize);

		// 协议号
		int nMsgId = struct.readShort();
		logger4j.info("nMsgId:" + nMsgId);

		// 本次交互生成的唯一码
		int nOwnerId = struct.readInt();
		logger4j.info("nOwnerId:" + nOwnerId);

		// 0: 失败 1: 成功
		int bResult = struct.readByte();
		logger4j.info("bResult:" + bResult);

		if (bResult == 0) {
			hash.put("9999", new byte[0]);
			// 错误编号
			int nErrorId = struct.readShort();
			logger4j.info("nErrorId:" + nErrorId);
		} else {
			// 请求类别
			int nRequestType = struct.readByte();

			// 压缩标记 1表示压缩 0表示无
			int bCompressed = struct.readByte();

			// 请求数目
			int nRequestCount = struct.readInt();

			if (bCompressed == 1) {
				// 压缩前包体大小
				int nOriginalSize = struct.readInt();

				// 压缩后包体大小
				int nCompressedSize = struct.readInt();

				// 解压缩
				byte[] strData = struct.readByteArray(nCompressedSize);
				byte[] resultData = decompress(strData, nCompressedSize,
						nOriginalSize);

				StructResponse response = new StructResponse(resultData);

				@SuppressWarnings("unused")
				byte[] data = convertExceptHeader(response);
			} else {
				@SuppressWarnings("unused")
				byte[] test = convertExceptHeader(struct);
			}
		}
	}

	/**
	 * Unused fields are still read so that the position reaches nMsgLen and the message. nExtra3
	 * becomes totalRecord, and the message is filed under nCategory.
	 */
	private byte[] convertExceptHeader(StructResponse struct) {
		@SuppressWarnings("unused")
		int nPackageSize = struct.readInt();// skip
		@SuppressWarnings("unused")
		int nUid = struct.readInt();// skip
		@SuppressWarnings("unused")
		int nError = struct.readShort();// skip
		@SuppressWarnings("unused")
		int nMagic = struct.readShort();// skip
		int nMsgLen = struct.readInt();
		int nCategory = struct.readInt();
		@SuppressWarnings("unused")
		int nNotify = struct.readByte();// skip
		@SuppressWarnings("unused")
		int nLogZip = struct.readShort();// skip
		int nExtra3 = struct.readInt();
		this.totalRecord = nExtra3;

		byte[] data = struct.readByteArray(nMsgLen);

		putData(nCategory, data);

		return data;
	}

	public int getTotalRecord() {
		return totalRecord;
	}

	/**
	 * beforeDecompressSize is the compressed input length and afterDecompressSize the expected
	 * output length, as the call above passes them. Bad sizes or null data return null, and so
	 * does a DataFormatException; end() releases the inflater after success or that exception.
	 */
	private byte[] decompress(byte[] data, int beforeDecompressSize,
			int afterDecompressSize) {
		if (data == null || beforeDecompressSize < 0
				|| beforeDecompressSize > data.length
				|| afterDecompressSize < 0) {
			return null;
		}
		// 创建解压缩器并设置解压缩数据源
		Inflater decompresser = new Inflater();
		decompresser.setInput(data, 0, beforeDecompressSize);
		// 解压已压缩的数据
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		byte[] result;
		try {
			// Output is capped at the expected size: for 3000 bytes the chunks are at most 1024,
			// 1024 and 952.
			while (out.size() < afterDecompressSize
					&& !decompresser.finished()) {
				int count = decompresser.inflate(buffer, 0, Math.min(
						buffer.length, afterDecompressSize - out.size()));
				// No output while input or a dictionary is missing means no progress is possible,
				// so the loop stops instead of spinning.
				if (count == 0
						&& (decompresser.needsInput() || decompresser
								.needsDictionary())) {
					break;
				}
				out.write(buffer, 0, count);
			}
			result = out.toByteArray();
		} catch (DataFormatException e) {
			e.printStackTrace();
			result = null;
		}
		// 调用 end() 方法。
		decompresser.end();

		return result;
	}

	/**
	 * Bytes for a known key are appended, so 3 stored bytes plus 2 new ones become 5. An empty or
	 * null result leaves the table unchanged.
	 */
	private void putData(int type, byte[] data) {
		String key = Integer.toString(type);
		byte[] tempData = null;
		if (hash.containsKey(key)) {
			tempData = hash.get(key);
			data = mergeTwoByteArray(tempData, data);
		}

		if (data == null || data.length == 0) {
			return;
		}
		hash.put(key, data);
	}

	/**
	 * Null counts as empty; this returns null only when both arrays are empty.
	 */
	private byte[] mergeTwoByteArray(byte[] arr1, byte[] arr2) {
		int arr1Length = arr1 == null ? 0 : arr1.length;
		int arr2Length = arr2 == null ? 0 : arr2.length;
		int totalLength = arr1Length + arr2Length;
		if (totalLength < 1) {
			return null;
		}
		byte[] temp = new byte[totalLength];
		if (arr1Length > 0) {
			System.arraycopy(arr1, 0, temp, 0, arr1Length);
		}
		if (arr2Length > 0) {
			System.arraycopy(arr2, 0, temp, arr1Length, arr2Length);
		}
		return temp;
	}

	/**
	 * After a failure reply, getData(9999) returns an empty array.
	 */
	public byte[] getData(int key) {
		return hash.get(key + "");
	}

	@Override
	public void setCostTime(Long time) {
		this.costTime = time;
	}

	@Override
	public Long getCostTime() {
		return costTime;
	}

	@Override
	public int getContentLength() {
		return dataLength;
	}
}
