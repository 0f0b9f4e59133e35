/*
 * Builds the binary request packet for the old-style server once, at construction, and keeps it
 * for getContent and getContentLength. Each entry is a two-byte type, a flags byte, a zero byte, a
 * two-byte length and the payload, with multi-byte numbers low byte first, framed by START_FLAG
 * and END_FLAG. A single entry may be deflated on its own. With several entries, the entries stay
 * raw and the whole body is wrapped in one outer entry that may be deflated instead.
 */
package com.elveza.android.network.http;

import com.elveza.android.network.net.EmNetHelper;
import com.elveza.android.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.Deflater;

/**
 * 封装了老服务器的请求报文
 */
public class CommonOldRequest extends CommonBaseRequest {

    /**
     * 报文开始标记
     */
    private static final byte START_FLAG = 123;
    
    /**
     * 报文结束标记
     */
    private static final byte END_FLAG = 125;
    
    /**
     * 报文中各请求数据之间的分隔符
     */
    private static final byte OTHER_FLAG = 58;
    
    /**
     * 对报文本体长度多少以上才进行压缩
     */
    private static final int MIN_LEN_TO_COMPRESS = 64;
    
    /**
     * Finished packet bytes, set by every constructor.
     */
    private byte[] content = null;
    
    /**
     * Target URL when non-null; getUrl otherwise falls back to the shared default.
     */
    public String mUrl = null;
    
    public CommonOldRequest(StructRequest output, int screeID, RequestInterface parent) {
    	 this(new StructRequest[]{output}, screeID, true, true, parent);
    }

    public CommonOldRequest(StructRequest[] output, int screeID, RequestInterface parent) {
        this(output, screeID, true, true, parent);
    }
    
    /**
     * 创建一个需要服务器返回压缩的请求
     * @param output
     * @param supportDecompress 结果是否用压缩
     */
    public CommonOldRequest(StructRequest[] output, int screeID, boolean supportDecompress, RequestInterface parent) {
        this(output, screeID, supportDecompress, true, parent);
    }
    
    /**
     * 创建一个需要服务器返回压缩的请求
     * @param output
     * @param supportDecompress 结果是否用压缩
     * @param needCompress 请求是否用压缩
     */
    public CommonOldRequest(StructRequest[] output, int screeID, boolean supportDecompress, boolean needCompress, RequestInterface parent) {
        // 如果大于一个，那么各请求数据都不单独压缩，而是对整个报文主体进行压缩
        this.parent = parent;
        // With more than one entry, per-entry flags are 0 and per-entry compression is off,
        // because the outer wrapper below carries those settings.
        boolean isMutilPacket = output.length > 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(START_FLAG);
            // Example: one request of type 0x0102 with a 10-byte payload and supportDecompress
            // true gives 123, 2, 1, 2, 0, 10, 0, the 10 bytes, then 125, which is 18 bytes.
            for (int i = 0; i < output.length; i++) {
            	// Appends each entry type to the inherited types string, each followed by a comma;
            	// types 5 and 7 add "5,7,".
            	types += (output[i].getType()) + ",";
                out.write(output[i].getType() & 0xFF); // firstBye
                out.write((output[i].getType() >>> 8) & 0xFF); // lastByte
                byte[] data = output[i].getBytes(); // 请求数据
                int len = data.length;
                // A single 100-byte payload with needCompress is deflated; a 63-byte one is sent
                // raw.
                boolean shouldCompress = !isMutilPacket && needCompress && len >= MIN_LEN_TO_COMPRESS;
                // Bit 2 asks for a compressed reply and bit 4 marks this payload as compressed, so
                // a compressed single request that accepts compressed replies gets 6.
                int flags = (supportDecompress && !isMutilPacket ? 2 : 0) | (shouldCompress && !isMutilPacket ? 4 : 0);
                out.write(flags);
                out.write(0);
                if (shouldCompress && !isMutilPacket) {
                    data = compress(data);
                }
                // The length is taken after compression, so it includes the 4-byte size prefix
                // that compress adds.
                out.write(data.length & 0xFF); // firstBye
                out.write((data.length >>> 8) & 0xFF); // lastByte
                out.write(data);
                // The separator goes only between entries, never after the last one.
                if (i < output.length - 1) {
                    out.write(OTHER_FLAG);
                }
            }
            if (isMutilPacket) { // 多个请求时，对报文主体内容根据设置进行压缩
                // tempBytes holds the whole inner body, including its leading START_FLAG; the
                // stream is then reused for the outer packet.
                byte[] tempBytes = out.toByteArray();
                out.reset();
                out.write(START_FLAG);
                out.write(124);
                out.write(21); // 最后flag=21=10101表示需要分包处理
                // The threshold check ignores the inner START_FLAG byte, but the full tempBytes,
                // flag included, is compressed and sent.
                int len = tempBytes.length - 1;
                boolean shouldCompress = needCompress && len >= MIN_LEN_TO_COMPRESS;
                int flags = (supportDecompress ? 2 : 0) | (shouldCompress ? 4 : 0);
                out.write(flags);
                out.write(0);
                Logger.e("Request Old Server", "before compress:" + tempBytes.length);
                if (shouldCompress) {
                    tempBytes = compress(tempBytes);
                }
                Logger.e("Request Old Server", "after compress:" + tempBytes.length);
                out.write(tempBytes.length & 0xFF);
                out.write((tempBytes.length >>> 8) & 0xFF);
                out.write(tempBytes);
            }
            out.write(END_FLAG);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This runs even when a write threw, so content then holds whatever was written before the
        // failure.
        content = out.toByteArray();
        try {
            out.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * 创建不含请求数据的空报文
     * @param screeID
     */
    public CommonOldRequest(int screeID) {
    	// Produces a fixed 8-byte packet: START_FLAG, six zero bytes, then END_FLAG. The parent is
    	// left unset.
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	try {
    		out.write(START_FLAG);
    		out.write(0);
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(END_FLAG);
    	} catch (Exception ignored) {}
    	
    	content = out.toByteArray();
    	try {
            out.close();
        } catch (IOException ignored) {}
    }
    
    /**
     * Deflates at the highest level and prepends a 4-byte header: the original size, then the
     * compressed size, each two bytes with the low byte first. For example, 100 bytes that
     * compress to 40 give 100, 0, 40, 0, then the 40 deflated bytes, 44 bytes in all.
     */
    private byte[] compress(byte[] data) {
        int originalSize = data.length;
        Deflater compresser = new Deflater();
        compresser.setLevel(Deflater.BEST_COMPRESSION);
        compresser.setInput(data);
        compresser.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(originalSize);
        // Scratch buffer for each deflate call. The loop repeats until the deflater reports
        // finished, so this size only sets the chunk size.
        byte[] compressBuf = new byte[originalSize];
        while (!compresser.finished()) {
            int count = compresser.deflate(compressBuf);
            bos.write(compressBuf, 0, count);
        }
        try {
            bos.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Frees the native resources held by the Deflater.
        compresser.end();
        byte[] bytes = bos.toByteArray();
        int compressedSize = bytes.length;
        // 前4字节为原始长度和压缩后长度（低字节在前）
        byte[] result = new byte[compressedSize + 4];
        result[0] = (byte) (originalSize & 0xff);
        result[1] = (byte) (originalSize >>> 8 & 0xff);
        result[2] = (byte) (compressedSize & 0xff);
        result[3] = (byte) (compressedSize >>> 8 & 0xff);
        System.arraycopy(bytes, 0, result, 4, compressedSize);
        return result;
    }
    
    @Override
    public byte[] getContent() {
        return content;
    }

    @Override
    public String getUrl() {
        // Falls back to EmNetHelper.sDefaultOldUrl whenever setUrl was never called or was given
        // null.
        return mUrl == null ? EmNetHelper.sDefaultOldUrl : mUrl;
    }

	@Override
	public int getContentLength() {
		return content.length;
	}

	@Override
	public Hashtable<?, ?> getRequestProperty() {
		return null;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	@Override
	public byte getType() {
		return 0;
	}

	@Override
	public List<RequestInterface> getSubRequests() {
		return null;
	}

	@Override
	public RequestInterface getParent() {
		return parent;
	}
}
