/*
 * Builds a binary request body in memory: each write method appends to a DataOutputStream over a
 * ByteArrayOutputStream, and getBytes returns everything written so far. Numbers are laid out
 * little-endian by hand. Arrays, strings and vectors usually get a two-byte count from
 * writeLength, while some variants write raw elements with no prefix. Write in wire order, call
 * getBytes, then cloese.
 */
package com.elveza.android.network.http;

import com.elveza.android.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class StructRequest
{
    public final static byte SERVER_TYPE_AUTO = 0;
    public final static byte SERVER_TYPE_LINUX = 1;
    public final static byte SERVER_TYPE_WINDOWS = 2;
    public final static byte SERVER_TYPE_HISTORY = 3;
    public final static byte SERVER_TYPE_TEST = 4;

    /**
     * Returned by getType; stays 0 when the no-argument constructor is used.
     */
    private int mRequestId;
    private byte mServerType = SERVER_TYPE_AUTO;

    private ByteArrayOutputStream bout;
    private DataOutputStream out;

    public StructRequest()
    {
        bout = new ByteArrayOutputStream();
        out = new DataOutputStream(bout);
    }

    public StructRequest(int commID)
    {
        bout = new ByteArrayOutputStream();
        out = new DataOutputStream(bout);
        mRequestId = commID;
    }

    public StructRequest(int commID, byte serverType)
    {
        mServerType = serverType;
        if (2203 == commID)
        {
            Logger.i("");
        }

        bout = new ByteArrayOutputStream();
        out = new DataOutputStream(bout);
        mRequestId = commID;
    }

    public void setServerType(byte type)
    {
        mServerType = type;
    }

    public byte getServerType()
    {
        return mServerType;
    }

    public int getType()
    {
        return mRequestId;
    }

    /**
     * Each count is two bytes, so values above 65535 keep only their low 16 bits; for example,
     * 70000 is written as 4464.
     */
    public void writeLength(int v)
    {
        writeShort(v);
    }

    public void writeBoolean(boolean v)
    {
        try
        {
            out.writeBoolean(v);
        } catch (Exception e)
        {
            // I/O failures come out as an unchecked RuntimeException, here and in the other
            // single-value writers.
            throw new RuntimeException();
        }
    }

    public void writeBooleans(boolean[] v)
    {
        writeLength(v.length);
        for (int i = 0; i < v.length; i++)
            writeBoolean(v[i]);
    }

    /**
     * Writes the row count, then, only if there are rows, row 0's length and every cell row by
     * row; each row must be at least as long as row 0, and extra cells in longer rows are dropped.
     */
    public void writeBooleans2(boolean[][] v)
    {
        writeLength(v.length);
        if (v.length > 0)
        {
            writeLength(v[0].length);
            for (int i = 0; i < v.length; i++)
                for (int j = 0; j < v[0].length; j++)
                    writeBoolean(v[i][j]);
        }
    }

    /**
     * Only the low 8 bits are kept, so 300 is written as 44.
     */
    public void writeByte(int v)
    {
        try
        {
            out.writeByte(v);
        } catch (Exception e)
        {
            throw new RuntimeException();
        }
    }

    public void writeBytes(int[] v)
    {
        writeLength(v.length);
        for (int i = 0; i < v.length; i++)
            writeByte(v[i]);
    }

    /**
     * Same bytes as writeBytes but without the length prefix, so the reader must know the count.
     */
    public void writeByteArr(int[] v)
    {
        for (int i = 0; i < v.length; i++)
        {
            writeByte(v[i]);
        }
    }

    public void writeBytes2(int[][] v)
    {
        writeLength(v.length);
        if (v.length > 0)
        {
            writeLength(v[0].length);
            for (int i = 0; i < v.length; i++)
                for (int j = 0; j < v[0].length; j++)
                    writeByte(v[i][j]);
        }
    }
    
    /**
     * One byte per element, not two, and no prefix; the output is the same as writeByteArr.
     */
    public void writeChars(int[] v)
    {
        for (int i = 0; i < v.length; i++)
        {
            writeByte(v[i]);
        }
    }

    public void writeChars(byte[] bytes)
    {

        int len = bytes == null ? 0 : bytes.length;
        for (int i = 0; i < len; i++)
        {
            writeByte(bytes[i]);
        }
    }

    // Multi-byte values are written little-endian.
    public void writeShort(int v)
    {
        try
        {
            // For example, 0x1234 becomes 0x34 then 0x12.
            out.write((v >>> 0) & 0xFF);
            out.write((v >>> 8) & 0xFF);
        } catch (Exception e)
        {
            throw new RuntimeException();
        }
    }

    public void writeShorts(int[] v)
    {
        writeLength(v.length);
        for (int i = 0; i < v.length; i++)
            writeShort(v[i]);
    }

    public void writeShorts2(int[][] v)
    {
        writeLength(v.length);
        if (v.length > 0)
        {
            writeLength(v[0].length);
            for (int i = 0; i < v.length; i++)
                for (int j = 0; j < v[0].length; j++)
                    writeShort(v[i][j]);
        }
    }

    public void writeInt(int v)
    {
        try
        {
            // For example, 0x01020304 is written 04 03 02 01, the reverse of
            // DataOutputStream.writeInt.
            out.write((v >>> 0) & 0xFF);
            out.write((v >>> 8) & 0xFF);
            out.write((v >>> 16) & 0xFF);
            out.write((v >>> 24) & 0xFF);
        } catch (Exception e)
        {
            throw new RuntimeException();
        }
    }

    public void writeInts(int[] v)
    {
        writeLength(v.length);
        for (int i = 0; i < v.length; i++)
            writeInt(v[i]);
    }

    public void writeInts2(int[][] v)
    {
        writeLength(v.length);
        if (v.length > 0)
        {
            writeLength(v[0].length);
            for (int i = 0; i < v.length; i++)
                for (int j = 0; j < v[0].length; j++)
                    writeInt(v[i][j]);
        }
    }

    /**
     * Picks the narrowest width that holds limit: 100 gives 1, 1000 gives 2, 70000 gives 4.
     */
    private int getSize(int limit)
    {
        if (limit >= Byte.MIN_VALUE && limit <= Byte.MAX_VALUE)
        {
            return 1;
        } else if (limit >= Short.MIN_VALUE && limit <= Short.MAX_VALUE)
        {
            return 2;
        } else
        {
            return 4;
        }
    }

    /**
     * The width byte comes first so the reader knows how to parse the matrix; each cell must fit
     * that width, or it is cut to its low bytes.
     */
    public void writeNumbers2(int[][] v, int limit)
    {
        int size = getSize(limit);
        writeByte(size);
        if (size == 1)
        {
            writeBytes2(v);
        } else if (size == 2)
        {
            writeShorts2(v);
        } else
        {
            writeInts2(v);
        }
    }

    public void writeLong(long v)
    {
        try
        {
            out.write((int) ((v >>> 0) & 0xFF));
            out.write((int) ((v >>> 8) & 0xFF));
            out.write((int) ((v >>> 16) & 0xFF));
            out.write((int) ((v >>> 24) & 0xFF));
            out.write((int) ((v >>> 32) & 0xFF));
            out.write((int) ((v >>> 40) & 0xFF));
            out.write((int) ((v >>> 48) & 0xFF));
            out.write((int) ((v >>> 56) & 0xFF));
        } catch (Exception e)
        {
            throw new RuntimeException();
        }
    }

    /**
     * Writes UTF-8 bytes with no length prefix; if encoding or writing throws, nothing is
     * reported.
     */
    public void writeStringTrade(String v)
    {
        try
        {
            byte tmp[] = v.getBytes("UTF-8");
            out.write(tmp);
        } catch (Exception e)
        {

        }
    }

    /**
     * The prefix is the UTF-8 byte count, not the character count: "é" gives prefix 2 and then two
     * bytes.
     */
    public void writeString(String v)
    {
        try
        {
            byte tmp[] = v.getBytes("UTF-8");

            writeLength(tmp.length);
            out.write(tmp);
        } catch (Exception e)
        {

        }
    }

    /**
     * The prefix is the caller's lenght, not taken from tmp, so it must match what the reader
     * expects; all encoded bytes follow either way.
     */
    public void writeString(String v, int lenght)
    {
        try
        {
            byte tmp[] = v.getBytes("UTF-8");

            writeLength(lenght);
            out.write(tmp);
        } catch (Exception e)
        {

        }
    }

    /**
     * Each row of writeStrings2 carries its own count, so ragged rows work, unlike in the other
     * writers ending in 2.
     */
    public void writeStrings(String[] v)
    {
        writeLength(v.length);
        for (int i = 0; i < v.length; i++)
        {
            writeString(v[i]);
        }
    }

    public void writeStrings2(String[][] v)
    {
        writeLength(v.length);
        for (int i = 0; i < v.length; i++)
        {
            writeStrings(v[i]);
        }
    }
    
    public void writeByteArray(byte[] v)
    {
        writeLength(v.length);
        for (int i = 0; i < v.length; i++)
        {
            writeByte(v[i]);
        }
    }

    /**
     * Returns a copy of everything written so far and can be called repeatedly, but not after
     * cloese.
     */
    public byte[] getBytes()
    {
        
        return bout.toByteArray();
    }

    /**
     * Each element is cast to String; a non-String element throws ClassCastException after the
     * earlier elements are already written.
     */
    public void writeVector(Vector<?> v)
    {
        int num = v.size();
        writeLength(num);
        for (int i = 0; i < num; i++)
        {
            writeString((String) v.elementAt(i));
        }
    }

    public void writeSelfStockVector(Vector<?> v)
    {
        int len = v.size();
        for (int i = 0; i < len; i++)
        {
            writeString((String) v.elementAt(i));
        }
    }

    /**
     * Once both streams are nulled, single-value writers throw RuntimeException, string writers
     * write nothing, and getBytes throws NullPointerException.
     */
    public void cloese()
    {
        try
        {
            if (out != null)
                out.close();
            if (bout != null)
                bout.close();
            out = null;
            bout = null;
        } catch (IOException e)
        {

        }
    }

}
