/*
 * Builds the binary body of a request: either a fixed 8-byte frame, or a header carrying the body
 * size and a type code followed by the caller's StructRequest bytes. getUrl sends it to server
 * entry 3 from EmNetManager.
 */
package com.elveza.android.network.http;

import com.elveza.android.network.net.EmNetHelper;
import com.elveza.android.network.net.EmNetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

public class NewInfoRequest extends CommonBaseRequest {

	private final static byte START_FLAG = 0x7B;
	private final static byte END_FLAG = 0x7D;
	private final static byte OTHER_FLAG = 0x3A;

	private byte[] content = null;
	public  String mUrl = EmNetHelper.sDefaultInfoUrl;

	/**
	 * Builds a fixed 8-byte body: the start flag, six zero bytes and the end flag.
	 */
	public NewInfoRequest(int screeID) {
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
		} catch (Exception e) {

		}
		this.content = out.toByteArray();
		try {
			out.close();
		} catch (IOException e) {

		}
	}

	/**
	 * types holds the decimal string of the type code, which is also written into the header, and
	 * parent refers to this request.
	 */
	public NewInfoRequest(StructRequest output, int type) {

		this.types = type + "";

		this.parent = this;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			int bodySize = output.getBytes().length;

			// If writeInt, writeShort and writeByte write 4, 2 and 1 bytes, the fields after the
			// bodySize + 19 length add up to 19 bytes, so that length covers them plus the body.
			StructRequest struct = new StructRequest();

			// 外包-17+body
			struct.writeInt(bodySize + 59);
			// 协议号
			struct.writeShort(4180);
			// 用户id
			struct.writeInt(100);
			// OwnerId
			struct.writeInt(99);
			// 信息分解包请求最大规模
			struct.writeInt(2);
			// 保留待用
			struct.writeChars(new int[32]);

			// 信息中心请求包体Bytes长度
			struct.writeInt(bodySize + 19);
			// 请求数目
			struct.writeShort(1);

			//groupId.此处为新web api的新参数，目前不用，暂时写为0
			struct.writeShort(0);

			// 不含信息头的包体长度
			struct.writeInt(bodySize);

			// 协议号
			struct.writeInt(type); 

			// 压缩模式，默认0
			struct.writeByte(0);
			// 缓存时间间隔? 单位：10S
			struct.writeShort(0); 

			// 扩展
			struct.writeInt(500); 

			out.write(struct.getBytes());

			out.write(output.getBytes());

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// If a write fails, the exception is printed and content keeps whatever was written before
		// it.
		this.content = out.toByteArray();
		try {
			out.close();
		} catch (IOException e) {

		}
	}

	public byte[] getContent() {
		return this.content;
	}

	public String getUrl() {
		// Looked up on each call, so the URL follows the current server choice.
		return EmNetManager.getInstance().getCurrentServerInfo(3).getAddressAndPort();
	}

	@Override
	public byte getType() {
		return 1;
	}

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

}
