/*
 * Serializes one or more StructRequest objects into a binary packet framed by START_FLAG and
 * END_FLAG, Deflate-compressing the payload when it is large enough. The bytes are kept for
 * sending to EmNetHelper.sDefaultNewUrl unless setUrl overrides it. The layout matches
 * CommonHistoryRequest, except that the mode byte has no 0x80 bit, the outer packet for several
 * sub-requests uses a different fixed type, and the sizes before and after compressing that outer
 * block are logged. A single sub-request carries its own mode; several are written as one inner
 * block that becomes the payload of an outer packet, and only that packet may be compressed.
 */
package com.elveza.android.network.http;

import com.elveza.android.network.net.EmNetHelper;
import com.elveza.android.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.Deflater;

public class CommonNewRequest extends CommonBaseRequest {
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

	public CommonNewRequest(int screeID) {
		// Writes an 8-byte packet: start flag, six zero bytes, end flag; screeID is not written.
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
	public CommonNewRequest(StructRequest[] output, int screeID,
			boolean supportDecompress, boolean needCompress, RequestInterface parent) {
		this.parent = parent;
		boolean isMutilPacket = output.length>1?true:false;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// 数据起始标志
			out.write(START_FLAG);

			// Per sub-request: type in 2 bytes, low first, then mode, a zero byte, data length in
			// 2 bytes, low first, then the data; with several sub-requests a separator byte
			// follows each one but the last.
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
				// Only bits 2 (compressed reply supported) and 4 (data compressed) are used, and
				// both stay 0 when there are several sub-requests. Example: a single 100-byte
				// request with both flags true gets mode 6 and is compressed, while a 20-byte one
				// gets mode 2 and is sent as is.
				int mode = (supportDecompress&& !isMutilPacket ? ((byte) 2) : 0)
						| (compress&& !isMutilPacket ? ((byte) 4) : 0);
						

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
				
				// The inner block keeps its leading start flag; that byte is subtracted only for
				// the 64-byte threshold check.
				byte[] tempBytes = out.toByteArray();
				out.reset();
				
				// 设置数据起始标志
				out.write(START_FLAG);
				
				// 设置数据包的类型，此处强制设置为文本请求文本的
				out.write((byte) 136);
				out.write((byte) 0x13);
				
				int len = tempBytes.length - 1;
				boolean compress = needCompress && len >= MIN_LEN_TO_COMPRESS;
				// 设置压缩标志和加密标志，与数据长度占用同一个字节，如果都为零，则不进行压缩和加密。
				int mode = (supportDecompress ? ((byte) 2) : 0)
						| (compress ? ((byte) 4) : 0);
				out.write(mode);
				
				// 设置数据子包数量
				int packetNumber = 0;
				out.write((byte)packetNumber);
				
				Logger.e("Request", "before compress:"+tempBytes.length);
				if (compress) {  // 压缩包内内容
					tempBytes = compress(tempBytes);
				}
				Logger.e("Request", "after compress:"+tempBytes.length);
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

	public CommonNewRequest(StructRequest output, int screeID, RequestInterface parent) {
		this(new StructRequest[] { output }, screeID, true, true, parent);
	}

	public CommonNewRequest(StructRequest[] output, int screeID, RequestInterface parent) {
		this(output, screeID, true, true, parent);
	}

	public CommonNewRequest(StructRequest[] output, int screeID,
			boolean supportDecompress, RequestInterface parent) {
		this(output, screeID, supportDecompress, true, parent);
	}

	/**
	 * Called only for at least 64 bytes, so the buffer sized to the input is never empty, and
	 * deflate runs until all output is drained. The 4-byte prefix holds the original size and then
	 * the compressed size, each low byte first and cut to 16 bits.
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
		return mUrl == null ? EmNetHelper.sDefaultNewUrl : mUrl;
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
	public List<RequestInterface>  getSubRequests() {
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
