/*
 * Turns a server response into a table of byte payloads keyed by message type. Each frame is a
 * start marker byte, a little-endian 2-byte type, two flag bytes, a little-endian 2-byte length,
 * the payload, and a trailing byte. That trailing byte either ends the sequence or announces
 * another frame. The socket readers pull a whole frame sequence from a stream into rData, sharing
 * mBous across their recursive calls. The analysis methods then walk those bytes, inflate
 * compressed payloads and store each one through putData, while the HTTP path reads the whole body
 * first and goes straight to analysisData.
 */
package com.elveza.android.network.http;

import com.elveza.android.util.log.Logger;
import com.elveza.android.util.log.LoggerFile;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * 数据相应解析
 * 
 */
public class CommonResponse implements ResponseInterface {
	/**
	 * Bytes of the last complete response read from a socket; getContentLength reports their
	 * count, or 0 while this is null.
	 */
	private byte[] rData;
	private static final byte START_FLAG = 123;
	private static final byte END_FLAG = 125;
	private static final byte OTHER_FLAG = 58;
	private Long costTime = (long) 0;
	/**
	 * Payloads keyed by the decimal string of their message type; putData appends to an existing
	 * entry instead of replacing it.
	 */
	private Hashtable<String, byte[]> hash = new Hashtable<String, byte[]>();
	/**
	 * Server type set from outside; the local variables named type in the parsing methods are
	 * message types and never touch this field.
	 */
	private int type = -1;
	public String id = "";
	private static final String TAG = "CommonResponse";
	

	public Hashtable<String, byte[]> getDataTable() {
		return hash;
	}

	public int getServerTye() {
		return type;
	}

	public void setServerType(int serverType) {
		type = serverType;
	}

	

	public String getId() {
		return id;
	}

	public void setId(String newId) {
		this.id = newId;
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks and returns all bytes; gives null when the
	 * connection or stream is null, or when any exception occurs, after printing it.
	 */
	private byte[] readResponse(HttpURLConnection conn,
			InputStream inputStream) {
		try {
			byte[] data = null;
			if (conn == null || inputStream == null) {
				return data;
			} else {
				ByteArrayOutputStream bous = new ByteArrayOutputStream();
				byte[] buff = new byte[1024];
				int in_count = 0;
				while ((in_count = inputStream.read(buff, 0, 1024)) != -1) {
					bous.write(buff, 0, in_count);
				}
				data = bous.toByteArray();
				bous.close();

				return data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public int getContentLength() {
		return rData == null ? 0 : rData.length;
	}

	/**
	 * Collects raw frame bytes across the recursive calls of readSocketResp and
	 * readWindowsRespData; it is set to null once a complete sequence is copied into rData, so the
	 * next read starts a fresh buffer.
	 */
	private ByteArrayOutputStream mBous;

	/**
	 * Reads one frame, copying every byte including markers into mBous. With isStart true it first
	 * skips bytes until the start marker; the recursive call after an OTHER_FLAG trailer passes
	 * false, so the next frame's type bytes are read straight away. Exceptions are logged with the
	 * request's hash code and rethrown.
	 */
	private void readSocketResp(InputStream inputStream, boolean isStart,
			RequestInterface request, LoggerFile.Log4jWrapper log4j)
			throws Exception {
		try {
			int count;
			if (mBous == null) {
				mBous = new ByteArrayOutputStream();
			}
			while (isStart) {
				count = inputStream.read();
				mBous.write(count);
				if (count == -1) {
					LogNetWorkStep(request.hashCode() + "", new IOException(" DATA"),
							log4j);
					throw new IOException(" DATA");
				} else if (count == START_FLAG) {
					break;
				}
			}
			int ch1 = inputStream.read();
			int ch2 = inputStream.read();
			mBous.write(ch1);
			mBous.write(ch2);
			// OR-ing the two reads is negative only if either returned -1 at end of stream.
			if ((ch1 | ch2) < 0) {
				throw new EOFException();
			}
			int type = ((ch2 << 8) + (ch1 << 0));
			int flag1 = inputStream.read();
			int flag2 = inputStream.read();
			mBous.write(flag1);
			mBous.write(flag2);
			int len1 = inputStream.read();
			int len2 = inputStream.read();
			mBous.write(len1);
			mBous.write(len2);
			if ((len1 | len2) < 0){
				throw new EOFException();
			}
			// The payload bytes are copied one at a time, and a stream that ends inside the
			// payload raises an EOFException.
			int pkg_size = ((len2 << 8) + (len1 << 0));
			Logger.i(TAG, "socket pkg_size:" + pkg_size);
			// The length is little-endian: bytes 0x10 then 0x01 give (0x01 << 8) + 0x10 = 272
			// payload bytes.
			for (int i = 0; i < pkg_size; i++) {
				int b = inputStream.read();
				if (b < 0) {
					throw new EOFException();
				}
				mBous.write(b);
			}
			// The byte after the payload decides: END_FLAG turns the buffer into rData, OTHER_FLAG
			// chains another frame into the same buffer.
			int flag = inputStream.read();
			if (flag == END_FLAG) {
				mBous.write(flag);
				rData = mBous.toByteArray();
				LogNetWorkStep(
						request.hashCode() + "",
						"resp data size:"
								+ (rData == null ? 0 : rData.length), log4j);
				mBous.close();
				mBous = null;
			} else if (flag == OTHER_FLAG) {
				mBous.write(flag);
				readSocketResp(inputStream, false, request, log4j);
			}

		} catch (Exception e) {
			LogNetWorkStep(request.hashCode() + "", e, log4j);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Reads a chain of frames in which the first flag byte says whether more frames follow. The
	 * first call skips to the start marker; recursive calls pass isStart false and instead skip to
	 * the next start or OTHER_FLAG byte, since exactly one of the two loops runs for a given
	 * isStart.
	 */
	private void readWindowsRespData(InputStream inputStream, boolean isStart,
			RequestInterface request, LoggerFile.Log4jWrapper log4j)
			throws Exception {
		try {
			int count;
			if (mBous == null) {
				mBous = new ByteArrayOutputStream();
			}
			while (isStart) {
				count = inputStream.read();
				mBous.write(count);
				if (count == -1) {
					LogNetWorkStep(request.hashCode() + "", new IOException(" DATA"),
							log4j);
					throw new IOException(" DATA");
				} else if (count == START_FLAG) {
					break;
				}
			}

			while (!isStart) {
				count = inputStream.read();
				mBous.write(count);
				if (count == -1) {
					LogNetWorkStep(request.hashCode() + "", new IOException(" DATA"),
							log4j);
					throw new IOException(" DATA");
				} else if (count == START_FLAG || count == OTHER_FLAG) {
					break;
				}
			}

			int ch1 = inputStream.read();
			int ch2 = inputStream.read();
			mBous.write(ch1);
			mBous.write(ch2);
			if ((ch1 | ch2) < 0) {
				throw new EOFException();
			}
			int type = ((ch2 << 8) + (ch1 << 0));
			int flag1 = inputStream.read();
			int flag2 = inputStream.read();
			mBous.write(flag1);
			mBous.write(flag2);
			// 第4位为1表示后面还有后续包
			boolean isEnd = ((flag1 & 0x08) >>> 3 == 0x01 ? false : true);
			// Type 5500 frames and empty payloads end the chain whatever the continuation bit
			// says.
			if (type == 5500) {
				isEnd = true;
			}
			int len1 = inputStream.read();
			int len2 = inputStream.read();
			mBous.write(len1);
			mBous.write(len2);
			if ((len1 | len2) < 0) {
				throw new EOFException();
			}
			int pkg_size = ((len2 << 8) + (len1 << 0));
			Logger.i(TAG, "socket pkg_size:" + pkg_size);
			if (pkg_size == 0) {
				isEnd = true;
			}
			for (int i = 0; i < pkg_size; i++) {
				int b = inputStream.read();
				if (b < 0) {
					throw new EOFException();
				}
				mBous.write(b);
			}
			int flag = inputStream.read();

			// Continuation frames keep appending to mBous, so rData holds every frame of the chain
			// back to back with their markers; a trailer other than END_FLAG stores nothing.
			if (flag == END_FLAG) {
				mBous.write(flag);
				if (isEnd) {
					rData = mBous.toByteArray();
					LogNetWorkStep(
							request.hashCode() + "",
							"resp data size:"
									+ (rData == null ? 0 : rData.length), log4j);
					mBous.close();
					mBous = null;
				} else {
					readWindowsRespData(inputStream, false, request, log4j);
				}

			}
		} catch (Exception e) {
			LogNetWorkStep(request.hashCode() + "", e, log4j);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Prefixes the request's hash code so log lines of one request can be matched.
	 */
	private void LogNetWorkStep(String hashStr, String desc,
			LoggerFile.Log4jWrapper log4j) {
		String data = "reqID===>>" + hashStr + " " + desc;
		log4j.info(data);
	}

	/**
	 * The HTTP body is read whole and parsed from its first start marker.
	 */
	@Override
	public void setData(HttpURLConnection conn, InputStream inputStream,
			RequestInterface request, boolean isCmwap) throws Exception {

		byte[] _data = readResponse(conn, inputStream);
		analysisData(_data, true);

	}

	/**
	 * serType 2 selects the continuation-bit framing of readWindowsRespData and its matching
	 * parser; any other value uses plain OTHER_FLAG chaining. Read errors propagate to the caller,
	 * parse errors are only logged.
	 */
	public void setSocketRespData(InputStream inputStream,
			RequestInterface request, boolean isCmwap,
			LoggerFile.Log4jWrapper log4j, int serType) throws Exception {
		if (serType == 2) {
			readWindowsRespData(inputStream, true, request, log4j);
			analysisWindowsTcpData(rData, true, log4j, request);
		} else {
			readSocketResp(inputStream, true, request, log4j);
			analysisTcpData(rData, true, log4j, request);
		}
	}

	/**
	 * Parses a frame sequence into hash. With isStart false the header is read directly, which is
	 * how the follow-on calls on getOthers work. Only IOException is caught and printed, so frames
	 * stored before a bad one stay in hash.
	 */
	public void analysisData(byte[] _rData, boolean isStart) {
		StructResponse struct = new StructResponse(_rData);
		try {

			while (isStart) {
				int count = struct.readByte();
				if (count == -1) {
					throw new IOException(" DATA");
				} else if (count == START_FLAG) {
					break;
				}
			}

			int type = struct.readShort();
			byte mask = (byte) struct.readByte();
			struct.readByte();
			// Bit 1 of the first flag byte marks a compressed payload, so mask 0x02 gives compress
			// true; the second flag byte is read only to skip it.
			boolean compress = (mask & 2) == 0 ? false : true;
			// Types 5000, 6005 and 5500 carry a nested frame sequence: the payload is inflated if
			// needed, the outer frame's trailing byte is appended, and the result is parsed from
			// its own start marker, so the inner frames land in hash instead of the outer one.
			if (type == 5000) {
				byte[] bt = struct.readByteArray();
				if (compress) {
					bt = decompress(bt);
				}
				if (bt == null) {
					throw new IOException("BAD DATA");
				}
				byte[] bba = new byte[bt.length + 1];
				System.arraycopy(bt, 0, bba, 0, bt.length);
				bba[bba.length - 1] = (byte) struct.readByte();
				analysisData(bba, true);
			} else if (type == 6005) {
				byte[] bt = struct.readByteArray();
				if (compress) {
					bt = decompress(bt);
				}
				if (bt == null) {
					throw new IOException("BAD DATA");
				}
				byte[] bba = new byte[bt.length + 1];
				System.arraycopy(bt, 0, bba, 0, bt.length);
				bba[bba.length - 1] = (byte) struct.readByte();
				analysisData(bba, true);
			} else if (type == 5500) {
				byte[] bt = struct.readByteArray();
				if (compress) {
					bt = decompress(bt);
				}
				if (bt == null) {
					throw new IOException("BAD DATA");
				}
				byte[] bba = new byte[bt.length + 1];
				System.arraycopy(bt, 0, bba, 0, bt.length);
				bba[bba.length - 1] = (byte) struct.readByte();
				analysisData(bba, true);
			} else {
				byte[] data = struct.readByteArray();
				if (compress) {
					data = decompress(data);
				}
				byte flag = (byte) struct.readByte();
				// END_FLAG stops; OTHER_FLAG and START_FLAG both mean another frame follows in the
				// remaining bytes, parsed without a start scan. Any other byte throws before this
				// frame is stored.
				if (flag == END_FLAG) {
					putData(type, data);
				} else if (flag == OTHER_FLAG) {
					putData(type, data);
					analysisData(struct.getOthers(), false);

				} else if (flag == START_FLAG) {
					putData(type, data);
					analysisData(struct.getOthers(), false);
				} else {
					throw new IOException("BAD DATA:" + flag);
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same walk as analysisData, for data from readSocketResp, but failures at this level are
	 * logged with the request's hash code; nested and follow-on frames go through analysisData and
	 * are only printed.
	 */
	public void analysisTcpData(byte[] _rData, boolean isStart,
			LoggerFile.Log4jWrapper log4j, RequestInterface request) {
		StructResponse struct = new StructResponse(_rData);
		try {

			while (isStart) {
				int count = struct.readByte();
				if (count == -1) {
					LogNetWorkStep(request.hashCode() + "", new IOException(" DATA"),
							log4j);
					throw new IOException(" DATA");
				} else if (count == START_FLAG) {
					break;
				}
			}

			int type = struct.readShort();
			byte mask = (byte) struct.readByte();
			struct.readByte();
			boolean compress = (mask & 2) == 0 ? false : true;

			if (type == 5000) {
				byte[] bt = struct.readByteArray();
				if (compress) {
					bt = decompress(bt);
				}
				if (bt == null) {
					throw new IOException("BAD DATA");
				}
				byte[] bba = new byte[bt.length + 1];
				System.arraycopy(bt, 0, bba, 0, bt.length);
				bba[bba.length - 1] = (byte) struct.readByte();
				analysisData(bba, true);
			} else if (type == 6005) {
				byte[] bt = struct.readByteArray();
				if (compress) {
					bt = decompress(bt);
				}
				if (bt == null) {
					throw new IOException("BAD DATA");
				}
				byte[] bba = new byte[bt.length + 1];
				System.arraycopy(bt, 0, bba, 0, bt.length);
				bba[bba.length - 1] = (byte) struct.readByte();
				analysisData(bba, true);
			} else if (type == 5500) {
				byte[] bt = struct.readByteArray();
				if (compress) {
					bt = decompress(bt);
				}
				if (bt == null) {
					throw new IOException("BAD DATA");
				}
				byte[] bba = new byte[bt.length + 1];
				System.arraycopy(bt, 0, bba, 0, bt.length);
				bba[bba.length - 1] = (byte) struct.readByte();
				analysisData(bba, true);
			} else {
				byte[] data = struct.readByteArray();
				if (compress) {
					data = decompress(data);
				}
				byte flag = (byte) struct.readByte();
				if (flag == END_FLAG) {
					putData(type, data);
				} else if (flag == OTHER_FLAG) {
					putData(type, data);
					analysisData(struct.getOthers(), false);

				} else if (flag == START_FLAG) {
					putData(type, data);
					analysisData(struct.getOthers(), false);
				} else {
					throw new IOException("BAD DATA:" + flag);
				}
			}
		} catch (IOException ex) {
			LogNetWorkStep(request.hashCode() + "", ex, log4j);
			ex.printStackTrace();
		}
	}

	/**
	 * Parser for data from readWindowsRespData. A 5500 frame returns without reading its payload,
	 * and after END_FLAG it goes on into the remaining bytes only while the continuation bit is
	 * set, skipping to the next start or OTHER_FLAG byte.
	 */
	public void analysisWindowsTcpData(byte[] _rData, boolean isStart,
			LoggerFile.Log4jWrapper log4j, RequestInterface request) {
		StructResponse struct = new StructResponse(_rData);
		try {
			while (isStart) {
				int count = struct.readByte();
				if (count == -1) {
					LogNetWorkStep(request.hashCode() + "", new IOException(" DATA"),
							log4j);
					throw new IOException(" DATA");
				} else if (count == START_FLAG) {
					break;
				}
			}
			while (!isStart) {
				int count = struct.readByte();
				if (count == -1) {
					LogNetWorkStep(request.hashCode() + "", new IOException(" DATA"),
							log4j);
					throw new IOException(" DATA");
				} else if (count == START_FLAG || count == OTHER_FLAG) {
					break;
				}
			}
			int type = struct.readShort();
			byte mask = (byte) struct.readByte();
			boolean isEnd = ((mask & 0x08) >>> 3 == 0x01 ? false : true);
			struct.readByte();
			boolean compress = (mask & 2) == 0 ? false : true;
			if (type == 5500) {
				return;
			}
			byte[] data = struct.readByteArray();
			if (compress) {
				data = decompress(data);
			}

			byte flag = (byte) struct.readByte();
			if (flag == END_FLAG) {
				putData(type, data);
				if (!isEnd) {
					analysisWindowsTcpData(struct.getOthers(), false, log4j,
							request);
				}
			} else if (flag == OTHER_FLAG) {
				putData(type, data);
				analysisData(struct.getOthers(), false);
			} else if (flag == START_FLAG) {
				putData(type, data);
				analysisData(struct.getOthers(), false);
			} else {
				throw new IOException("BAD DATA:" + flag);
			}
		} catch (IOException ex) {
			LogNetWorkStep(request.hashCode() + "", ex, log4j);
			ex.printStackTrace();
		}
	}

	/**
	 * Writes only that the request hit an exception; the exception itself is not passed to log4j.
	 */
	private void LogNetWorkStep(String hashStr, Exception e,
			LoggerFile.Log4jWrapper log4j) {
		String data = "reqID===>>" + hashStr + " , has exception";
		log4j.info(data);
	}

	/**
	 * 解压缩数据
	 * 前2字节为解压后长度，再2字节为压缩长度（低字节在前），其后为压缩数据
	 */
	private byte[] decompress(byte[] data) {
		byte[] output = data;

		// Null or data shorter than the 4-byte header is returned unchanged, as if uncompressed.
		if (data == null || data.length < 4) {

			return data;
		}

		// Example: header bytes 0x00 0x02 0x30 0x00 give an inflated size of 512 and a compressed
		// size of 48.
		int unCompressSize = ((data[1] & 0xff) << 8) | (data[0] & 0xff);
		int compressSize = ((data[3] & 0xff) << 8) | (data[2] & 0xff);
		// Clamped so setInput never reads past the array when the header overstates the compressed
		// length.
		compressSize = Math.min(compressSize, data.length - 4);
		Inflater decompresser = new Inflater();
		decompresser.setInput(data, 4, compressSize);
		// The output is sized from the header, so the returned array has that length even if fewer
		// bytes were inflated; a malformed stream yields null.
		output = new byte[unCompressSize];
		try {
			decompresser.inflate(output);
		} catch (DataFormatException e) {
			e.printStackTrace();
			output = null;
		}
		// end releases the Inflater's native memory on both the success and failure paths.
		decompresser.end();

		return output;
	}

	/**
	 * Copies every entry of each non-null response into this one through putData, so a type
	 * present in both gets the other's bytes appended after this one's.
	 */
	public void mergeResp(CommonResponse... resps) {
		for (CommonResponse r : resps) {
			if (r != null) {
				Enumeration<String> em = r.getDataTable().keys();
				while (em.hasMoreElements()) {
					String _key = em.nextElement();
					putData(Integer.valueOf(_key),
							r.getDataTable().get(_key));
				}
			}
		}
	}

	/**
	 * Example: putData(1001, {1,2}) then putData(1001, {3}) leaves key "1001" holding {1,2,3}. A
	 * null or empty result is not stored, so a null payload never removes an existing entry.
	 */
	public void putData(int type, byte[] data) {
		String s = Integer.toString(type);
		if (hash.containsKey(s)) {
			byte[] _data = hash.get(s);
			data = mergeTwoByteArray(_data, data);
		}
		if (data != null && data.length != 0) {
			hash.put(Integer.toString(type), data);
		}
	}

	/**
	 * Concatenates arr1 then arr2 into a new array, treating null as empty; returns null when both
	 * are empty.
	 */
	private byte[] mergeTwoByteArray(byte[] arr1, byte[] arr2) {
		int arrlen1 = (arr1 == null ? 0 : arr1.length);
		int arrlen2 = (arr2 == null ? 0 : arr2.length);
		int temll3 = arrlen1 + arrlen2;
		byte[] arr3 = null;
		if (temll3 < 1) {
		} else {
			arr3 = new byte[temll3];
			if (arrlen1 > 0) {
				System.arraycopy(arr1, 0, arr3, 0, arrlen1);
			}
			if (arrlen2 > 0) {
				System.arraycopy(arr2, 0, arr3, arrlen1, arrlen2);
			}
		}
		return arr3;
	}

	/**
	 * Returns the stored, possibly concatenated payload for a message type, or null if none was
	 * stored.
	 */
	public byte[] getData(int key) {
		return hash.get(Integer.toString(key));
	}

	@Override
	public void setCostTime(Long time) {
		costTime = time;
	}

	@Override
	public Long getCostTime() {
		return costTime;
	}

}
