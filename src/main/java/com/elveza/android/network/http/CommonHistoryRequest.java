/*
 * Serializes one or more StructRequest objects into a binary packet framed by START_FLAG and
 * END_FLAG, optionally Deflate-compressing the payload, and keeps the bytes for the network layer
 * to send. A single sub-request is written directly with its own mode byte. Several sub-requests
 * are first written as one block, which then becomes the payload of an outer packet with a fixed
 * type, so only that outer block can be compressed. The URL falls back to the default history
 * address when none is set.
 */
package com.elveza.android.network.http;

import android.util.Log;

import com.elveza.android.network.net.EmNetHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.Deflater;

/**
 * 此类的对象主要是用来封装请求数据的现成形式，这样在请求发送的时候，直接拿来发送就可以了。
 * 此类的对象主要用于存储请求的二进制数据。
 * 
 *
 */
public class CommonHistoryRequest extends CommonBaseRequest {
	private static final byte START_FLAG = 123; //通信数据包的开始标志
	private static final byte END_FLAG = 125; // 通信数据包的结束标志
	private static final byte OTHER_FLAG = 58; // 子包分隔标志
	
	private static final int MIN_LEN_TO_COMPRESS = 64;

	private byte[] content = null; // HTTP请求中去除协议头部分的内容由此变量存储

	private String mUrl; //请求地址

	/**
	 * 构造函数，用于构造请求基元
	 * 
	 * @param screeID
	 *            屏ID命令字，此处未使用
	 */

	public CommonHistoryRequest(int screeID) {
		// Builds an 8-byte packet: start flag, six zero bytes, end flag; screeID is not written.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// 数据起始标志
			out.write(START_FLAG);
			// 为请求基元命令字赋值
			// 数据长度
			out.write((byte) 0);
			out.write((byte) 0);

			// 屏ID命令字
			out.write((byte) 0);
			out.write((byte) 0);

			// 设置压缩标志和加密标志，与数据长度占用同一个字节，如果都为零，则不进行压缩和加密。
			out.write((byte) 0);
			// 设置数据子包数量，暂定为0
			out.write((byte) 0);
			// 结束标志
			out.write(END_FLAG);
		} catch (Exception e) {
			// 出现异常，不作响应处理
		}
		content = out.toByteArray();
		try {
			out.close();
		} catch (IOException e) {
		}
	}

	/**
	 * 构造函数，用于构造请求基元
	 * 
	 * @param screeID
	 *            屏ID命令字，此处未使用
	 */
	public CommonHistoryRequest(StructRequest[] output, int screeID,
			boolean supportDecompress, boolean needCompress, RequestInterface parent) {
		this.parent = parent;
		// Two or more sub-requests switch to the wrapped layout below, and per-sub-request
		// compression and flags are turned off.
		boolean isMutilPacket = output.length>1?true:false;
		Log.i("","isMutilPacket==>>"+isMutilPacket);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// 数据起始标志
			out.write(START_FLAG);

			// Each sub-request is written as type (2 bytes, low first), mode, a zero byte, data
			// length (2 bytes, low first), then data. Example: one request of type 0x0102 with 10
			// bytes and both flags true gives 7B 02 01 82 00 0A 00, the 10 data bytes, then 7D, 18
			// bytes in all, since 10 is below 64 and nothing is compressed.
			for (int i = 0; i < output.length; i++) {
				// 构造请求类型标签
				types += output[i].getType() + ",";
				// 为请求基元命令字赋值
				// 写请求基元命令字
				out.write(output[i].getType() & 0xFF);
				out.write((output[i].getType() >>> 8) & 0xFF);

				// 字符数据长度
				byte[] data = output[i].getBytes();
				int len = data.length;
				boolean compress = !isMutilPacket&&needCompress && len >= MIN_LEN_TO_COMPRESS; // 该数据包是否压缩
				// Bit 0x80 is always set, 4 marks compressed data and 2 marks support for a
				// compressed reply; write keeps only the low 8 bits of the int.
				int mode = (compress&& !isMutilPacket ? ((byte) 4) : 0)
						| (supportDecompress&& !isMutilPacket ? ((byte) 2) : 0)
						| ((byte) 0x80);

				// 设置压缩标志和加密标志，与数据长度占用同一个字节，如果都为零，则不进行压缩和加密。
				out.write(mode);
				// 设置请求基元个数
				out.write((byte) 0);

				if (compress&& !isMutilPacket) {
					data = compress(data);
				}

				// 数据长度
				out.write(data.length & 0xFF);
				out.write((data.length >>> 8) & 0xFF);

				out.write(data);

				// 首子包时，设置字包标志
				if (i < output.length - 1) {
					out.write(OTHER_FLAG); // 根据通信协议，此位写”：“以标识为一个子包
				}
			}

			// 对数据包进行处理
			if(isMutilPacket){ //把多个请求的子包数据当成一个数据包进行压缩
				
				byte[] tempBytes = out.toByteArray();
				out.reset();
				
				// 设置数据起始标志
				out.write(START_FLAG);
				
				// 设置数据包的类型，此处强制设置为文本请求文本的
				out.write((byte) 117);
				out.write((byte) 0x17);
				
				// The inner block still begins with the start flag, which is excluded only for the
				// 64-byte threshold check and stays in the payload.
				int len = tempBytes.length - 1;
				boolean compress = needCompress && len >= MIN_LEN_TO_COMPRESS;
				// 设置压缩标志和加密标志，与数据长度占用同一个字节，如果都为零，则不进行压缩和加密。
				int mode = (compress ? ((byte) 4) : 0)
						| (supportDecompress ? ((byte) 2) : 0)
						| ((byte) 0x80);
				out.write(mode);
				
				// 设置数据子包数量
				int packetNumber = 0;
				out.write((byte)packetNumber);
				
				if (compress) {  // 压缩包内内容
					tempBytes = compress(tempBytes);
				}
				
				// 最上层数据长度
				out.write(tempBytes.length & 0xFF);
				out.write((tempBytes.length >>> 8) & 0xFF);
				out.write(tempBytes);
			}
			
			// 结束标志
			out.write(END_FLAG);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		content = out.toByteArray();
		try {
			out.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public CommonHistoryRequest(StructRequest output, int screeID, RequestInterface parent) {
		this(new StructRequest[] { output }, screeID, true, true, parent);
	}

	public CommonHistoryRequest(StructRequest[] output, int screeID, RequestInterface parent) {
		this(output, screeID, true, true, parent);
	}

	public CommonHistoryRequest(StructRequest[] output, int screeID,
			boolean supportDecompress, RequestInterface parent) {
		this(output, screeID, supportDecompress, true, parent);
	}

	/**
	 * Only called with at least 64 bytes, so the output buffer is never empty; deflate is called
	 * until all output is drained, even if that output is larger than the buffer. The result is
	 * prefixed with the original size and the compressed size, each 2 bytes, low byte first.
	 */
	private byte[] compress(byte[] data) {
		int originalSize = data.length;
		// 定义压缩器
		Deflater compresser = new Deflater();
		// 设置级别
		compresser.setLevel(Deflater.BEST_COMPRESSION);

		// 压缩数据
		compresser.setInput(data);
		compresser.finish();
		ByteArrayOutputStream bos = new ByteArrayOutputStream(originalSize);
		byte[] compressBuf = new byte[originalSize];
		while (!compresser.finished()) {
			int count = compresser.deflate(compressBuf);
			bos.write(compressBuf, 0, count);
		}
		try {
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		compresser.end();
		byte[] bytes = bos.toByteArray();
		int compressedSize = bytes.length;
		byte[] result = new byte[compressedSize + 4];
		result[0] = (byte) (originalSize & 0xFF);
		result[1] = (byte) ((originalSize >>> 8) & 0xFF);
		result[2] = (byte) (compressedSize & 0xFF);
		result[3] = (byte) ((compressedSize >>> 8) & 0xFF);
		System.arraycopy(bytes, 0, result, 4, compressedSize);
		return result;
	}

	@Override
	public byte[] getContent() {
		return content;
	}
	
	public void setUrl(String url) {
		mUrl = url;
	}

	@Override
	public String getUrl() {
		return mUrl == null ? EmNetHelper.sDefaultHistoryUrl : mUrl;
	}

	@Override
	public int getContentLength() {
		return content.length;
	}

	@Override
	public Hashtable<?, ?> getRequestProperty() {
		return null;
	}

	@Override
	public List<RequestInterface> getSubRequests() {
		return null;
	}
	@Override
	public byte getType() {
		return 0;
	}
	
	@Override
	public RequestInterface getParent() {
		return this.parent;
	}
}
