/*
 * Base for binary request packets with a 14-byte little-endian header of pkgSize, msgId, ownerId
 * and magicId. The default put, pkgSize and generateResponse return null or zero, and size covers
 * the header alone.
 */
package com.elveza.android.fund.network;

import android.os.Handler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Request {
	public final static short REQID_INIT_LOGON_RTS = 3003;
	public final static short REQID_INIT_LOGON_SDS = 1004;

    public final static short REQID_INIT_LOGON          = 0x01;         /*call init logon*/
	public final static short REQID_INIT_STOCKLIST_N_GZQH = 0x009a;
	public static final short REQID_QUOTE_FAVORITE = 0x000D;
	public static final short REQID_QUOTE_PUSH_QUOTETABLE_ALL = 0x00C1;

	public static final short REQ_TYPE_COMMON_HISMINUTE = 0x0bb3;
	public static final short REQ_TYPE_COMMON_HISKLINE = 0x03e9;
	/**
	 * Static target that receives HttpRequester's processed jobs; it must be set before jobs
	 * finish.
	 */
	public static Handler dmHandler = null;

    

	public int pkgSize;
    public short msgId;
    public int ownerId;
    public int magicId;
    public Response response;

    public Handler handler;

	public ByteBuffer put() {
        return null;
    }

	public int size() {
        // 4 (pkgSize) + 2 (msgId) + 4 (ownerId) + 4 (magicId) = 14 bytes of header.
        return 14;
    }

	public int pkgSize() {
        return 0;
    }

    public Response generateResponse(ByteBuffer b) {
        return null;
    }
	protected final ByteBuffer createByteBuffer() {
        // The buffer is sized by size(), so an override must count the 14 header bytes as well as
        // its body.
        ByteBuffer b = ByteBuffer.allocate(size());
        // The byte order is set before the header is written so that every field goes out
        // little-endian.
        b.order(ByteOrder.LITTLE_ENDIAN);
        putHeader(b);
        return b;
    }

	protected final void putHeader(ByteBuffer b) {
        b.putInt(pkgSize);
        b.putShort(msgId);
        b.putInt(ownerId);
        b.putInt(magicId);
    }

}
