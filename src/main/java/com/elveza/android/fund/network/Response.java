/*
 * Reads a 17-byte reply header and returns the buffer holding the payload. When the compressed
 * flag is 1, the payload is zlib-inflated into a new little-endian buffer. When it is 5, the
 * result comes from decompress_lzma, which returns null. For any other flag, the same buffer is
 * returned, positioned just after the header.
 */
package com.elveza.android.fund.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class Response {
    public int pkgSize;
    public short msgId;
    public int ownerId;
    public byte result;
    public byte encrypt;
    public byte compressed;
    public int magicId;

    public static final short size() {
        // 4 + 2 + 4 + 1 + 1 + 1 + 4 = 17 bytes.
        return 17; /*packageSize + msg_id + owner_id + result +*/
    }
    /*encrypted(not supported)+compressed+magic_id*/

	public ByteBuffer get(ByteBuffer b) {
        
        // Fields are read in the buffer's current byte order, so a little-endian source must
        // already have that order set.
        pkgSize = b.getInt();

        msgId = b.getShort();
        ownerId = b.getInt();

        result = b.get();
        encrypt = b.get();
        compressed = b.get();
        magicId = b.getInt();
        if(compressed==1) {
         b = decompress(b);
        }else if(compressed==5){

         b = decompress_lzma(b);
		}

        return b;
    }

	protected final ByteBuffer decompress_lzma(ByteBuffer b) {
		return null;
	}

	protected final ByteBuffer decompress(ByteBuffer b) {
        RespCompressed rc=new RespCompressed();
        // The compressed body starts with two ints, original size then compressed size, and
        // everything left is taken as data.
        rc.originalSize=b.getInt();
        rc.compressedSize=b.getInt();
        rc.data=new byte[b.remaining()];
        b.get(rc.data, 0, b.remaining());

        Inflater decompressor = new Inflater();
        decompressor.setInput(rc.data);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!decompressor.finished()) {
            try {
                int count = decompressor.inflate(buf);
                // Stops when inflate produces nothing and needs more input or a dictionary, so
                // truncated data cannot loop forever.
                if (count == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
                    break;
                }
                bos.write(buf, 0, count);
                // Caps output just past the declared size; an originalSize of zero or less
                // disables the cap.
                if (rc.originalSize > 0 && bos.size() > rc.originalSize) {
                    break;
                }
            } catch (DataFormatException e) {
                // Malformed data ends the loop, keeping whatever was inflated so far.
                e.printStackTrace();
                break;
            }
        }
        // Releases the Inflater's native memory.
        decompressor.end();
        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteBuffer dcbuffer = ByteBuffer.wrap(bos.toByteArray());
        // The result starts at position 0 and is little-endian, matching the header order.
        dcbuffer.order(ByteOrder.LITTLE_ENDIAN);
        return dcbuffer;
    }
}
