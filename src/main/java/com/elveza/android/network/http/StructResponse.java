/*
 * Decodes binary responses in one of two modes. Built from a byte array alone, it wraps the bytes
 * in a DataInputStream, and each read method consumes the next little-endian field, so callers
 * must call them in the exact order the message lays out. Array and string reads start with a
 * 16-bit unsigned length prefix read through readLength, which also records it in size. Built with
 * the trade flag, it instead splits a separator-delimited text message into key=value pairs in
 * hash and table cells in vec, served by getHashData and getTable. In that mode the stream fields
 * stay null.
 */
package com.elveza.android.network.http;

import app.util.Drawer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 结构体解析类
 */
public class StructResponse {

	private DataInputStream in;
	private ByteArrayInputStream bin;
	/**
	 * Holds the last value returned by readLength, i.e. the most recent length prefix.
	 */
	private int size;// 当前结构体大小

	/**
	 * Key/value pairs from trade messages; a later field with the same key replaces the earlier
	 * one.
	 */
	private Hashtable<String, String> hash;
	/**
	 * Set by separator 3 and cleared by separator 4.
	 */
	private boolean bTable = false;// 是否为表格式数据
	private Vector<String> vec;
	/**
	 * Column count: the number of cells in vec when the first row ended (separator 1 or 4); while
	 * it is 0, getTable returns null.
	 */
	private int tableIndex = 0;

	public StructResponse(byte[] buf) {
		bin = new ByteArrayInputStream(buf);
		in = new DataInputStream(bin);
	}

	public StructResponse(byte[] message, boolean bTradeCipher) {
		hash = new Hashtable<String, String>();
		vec = new Vector<String>();
		readTradeData(message);

		Enumeration<String> em = hash.keys();
		while (em.hasMoreElements()) {
			String key = em.nextElement();
			String s = hash.get(key);

		}

		getTable();
	}

	/**
	 * Consumes one field per call: scans for the first byte valued 1 to 4, decodes the bytes
	 * before it as UTF-8 and files that text by separator, then recurses on what follows.
	 * Separator 2 ends a cell or pair, 1 ends a table row, 3 enters table mode and 4 ends the last
	 * row and leaves it. With no separator, i reaches data.length and the whole rest is treated as
	 * one pair.
	 */
	private void readTradeData(byte[] data) {
		int i = 0;
		try {
			for (i = 0; i < data.length; i++) {
				if (data[i] == 1) {
					String s = new String(data, 0, i, "UTF-8");
					if (bTable) {
						vec.addElement(s);
						if (tableIndex == 0)
							tableIndex = vec.size();
					} else {
						putInHash(s);
					}
					break;
				} else if (data[i] == 2) {
					String s = new String(data, 0, i, "UTF-8");
					if (bTable)
						vec.addElement(s);
					else
						putInHash(s);
					break;
				} else if (data[i] == 3) {
					bTable = true;
					if (i > 0) {
						String s = new String(data, 0, i, "UTF-8");
						putInHash(s);
					}
					break;
				} else if (data[i] == 4) {
					bTable = false;
					String s = new String(data, 0, i, "UTF-8");
					vec.addElement(s);
					if (tableIndex == 0)
						tableIndex = vec.size();
					break;
				}
			}
			// Runs after every break too, so the same text is also offered to putInHash; a table
			// cell containing '=' therefore lands in hash as well.
			String s = new String(data, 0, i, "UTF-8");
			putInHash(s);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Example: bytes "a=1", 2, "b=2" stop at i = 3, store a to 1, and recurse on the three
		// bytes "b=2", which store b to 2.
		if (data.length - i - 1 > 0) {
			byte[] nData = new byte[data.length - i - 1];
			System.arraycopy(data, i + 1, nData, 0, data.length - i - 1);
			readTradeData(nData);
		}
	}

	/**
	 * Splits on the first '=' only, so "k=a=b" stores k to "a=b"; text without '=' is dropped.
	 */
	private void putInHash(String s) {
		int index = s.indexOf("=");
		if (index >= 0) {
			String s1 = s.substring(0, index);
			String s2 = s.substring(index + 1, s.length());
			hash.put(s1, s2);
		}
	}

	public String getHashData(String AStr) {
		return hash.get(AStr);
	}

	/**
	 * Cuts vec into rows of tableIndex cells in order; integer division drops a partial last row,
	 * e.g. 7 cells with 3 columns give 2 rows and the 7th cell is left out.
	 */
	public String[][] getTable() {
		if (tableIndex <= 0)
			return null;
		int line = vec.size() / tableIndex;
		String[][] tmp = new String[line][tableIndex];
		for (int i = 0; i < line; i++) {
			for (int j = 0; j < tableIndex; j++) {
				tmp[i][j] = vec.elementAt(tableIndex * i + j);
			}
		}
		return tmp;
	}

	public int readLength() {
		// Masking turns the sign-extended short into 0..65535, so bytes FF FF yield 65535 rather
		// than -1.
		size = readShort() & 0xFFFF;
		return size;
	}

	public int getSize() {
		return size;
	}

	public boolean readBoolean() {
		try {
			return in.readBoolean();
		} catch (Exception e) {
			// Any stream failure, including end of data, surfaces as an unchecked exception
			// without its cause.
			throw new RuntimeException();
		}
	}

	public boolean[] readBooleans() {
		boolean[] result = new boolean[readLength()];
		for (int i = 0; i < result.length; i++) {
			result[i] = readBoolean();
		}
		return result;
	}

	/**
	 * Layout: an outer count, then one inner count shared by every row, then the values row by
	 * row; when the outer count is 0, no inner count is read. readBytes2, readShorts2 and
	 * readInts2 use the same layout.
	 */
	public boolean[][] readBooleans2() {
		boolean[][] result;
		int len = readLength();
		if (len == 0) {
			result = new boolean[0][];
		} else {
			result = new boolean[len][readLength()];
			for (int i = 0; i < result.length; i++) {
				for (int j = 0; j < result[0].length; j++) {
					result[i][j] = readBoolean();
				}
			}
		}
		return result;
	}

	public int readByte() {
		try {
			return in.readByte();
		} catch (Exception e) {
			throw new RuntimeException();
		}
	}

	public int[] readBytes() {
		int[] result = new int[readLength()];
		for (int i = 0; i < result.length; i++) {
			result[i] = readByte();
		}
		return result;
	}

	public int[][] readBytes2() {
		int[][] result;
		int len = readLength();
		if (len == 0) {
			result = new int[0][];
		} else {
			result = new int[len][readLength()];
			for (int i = 0; i < result.length; i++) {
				for (int j = 0; j < result[0].length; j++) {
					result[i][j] = readByte();
				}
			}
		}
		return result;
	}

	/**
	 * Little-endian and sign-extended: bytes 34 12 give 4660, FF FF gives -1; running out of data
	 * returns 0.
	 */
	public int readShort() {
		short result = 0;
		try {
			int b0 = in.read();
			int b1 = in.read();
			if ((b0 | b1) < 0)
				throw new EOFException();
			result = (short) (b1 << 8);
			result += (short) b0 << 0;
		} catch (IOException ex) {
		}
		return result;
	}

	public int readUnsignedShort() {
		int result = 0;
		try {
			int b0 = in.read();
			int b1 = in.read();
			result = (b1 << 8);
			result += (short) b0 << 0;
		} catch (IOException ex) {

		}

		return result;
	}

	public int[] readShorts() {
		int[] result = new int[readLength()];
		for (int i = 0; i < result.length; i++) {
			result[i] = readShort();
		}
		return result;
	}

	public int[][] readShorts2() {
		int[][] result;
		int len = readLength();
		if (len == 0) {
			result = new int[0][];
		} else {
			result = new int[len][readLength()];
			for (int i = 0; i < result.length; i++) {
				for (int j = 0; j < result[0].length; j++) {
					result[i][j] = readShort();
				}
			}
		}
		return result;
	}

	/**
	 * Unpacks a code held in one int: the low 6 bits pick the prefix (1, 0 and 45 are mapped;
	 * others add none) and the next 24 bits hold six 4-bit digits. E.g. market 1 with shifted
	 * value 0x600000 gives num1 = 6 and the rest 0, so "SH600000"; for 45, only four digits are
	 * kept.
	 */
	public String readStock() {
		int num, num1, num2, num3, num4, num5, num6;
		String s = "";
		int marketstock = readInt();

		num = marketstock >>> 0 & 0X3F;
		if (num == 1) {
			s += "SH";
		} else if (num == 0) {
			s += "SZ";
		} else if (num == 45) {
			s += "BI";
		}

		marketstock = marketstock >>> 6;
		num6 = marketstock & 0xf;
		num5 = marketstock >>> 4 & 0xf;
		num4 = marketstock >>> 8 & 0xf;
		num3 = marketstock >>> 12 & 0xf;
		num2 = marketstock >>> 16 & 0xf;
		num1 = marketstock >>> 20 & 0xf;
		if (num != 45) {
			s += String.valueOf(num1) + String.valueOf(num2)
					+ String.valueOf(num3) + String.valueOf(num4)
					+ String.valueOf(num5) + String.valueOf(num6);
		} else {
			s += String.valueOf(num1) + String.valueOf(num2)
					+ String.valueOf(num3) + String.valueOf(num4);
		}
		return s;
	}

	public String readStock2() {
		int nStockMarket;

		// Reads a fixed 16-byte GBK field cut at its first zero byte; a market value not listed
		// below returns the bare code.
		String s = readStringFromByteArray(16, "gbk").trim();
		nStockMarket = readByte();
		if (nStockMarket == 1) {
			s = "SH" + s;
		} else if (nStockMarket == 0) {
			s = "SZ" + s;
		} else if (nStockMarket == 8) {
			s = "SF" + s;
		} else if (nStockMarket == 10) {
			s = "SO" + s;
		} else if (nStockMarket == 90) {
			s = "BI0" + s;
		} else if (nStockMarket == 116) {
			s = "HK|" + s;
		} else if (nStockMarket == 100) {
			s = "QQZS|" + s;
		} else if (nStockMarket == 105) {
			s = "NASDAQ|" + s;
		} else if (nStockMarket == 106) {
			s = "NYSE|" + s;
		} else if (nStockMarket == 107) {
			s = "AMEX|" + s;
		} else if (nStockMarket == 113) {
			s = "SHFE|" + s;
		} else if (nStockMarket == 114) {
			s = "DCE|" + s;
		} else if (nStockMarket == 115) {
			s = "CZCE|" + s;
		} else if (nStockMarket == 118) {
			s = "SGE|" + s;
		} else if (nStockMarket == 119) {
			s = "WAIHUI|" + s;
		}
		return s;
	}

	public long readLargeInt() {
		int nValue = readInt();
		return Drawer.parseLargeInt(nValue);
	}

	/**
	 * Both fields are always consumed; markets other than 1, 0 and 90 give null.
	 */
	public String readCodeWithMarket() {
		String strCodeWithMarket;
		String code = readStringFromByteArray(7);
		int marketType = readByte();
		switch (marketType) {
		case 1:
			strCodeWithMarket = "SH" + code;
			break;
		case 0:
			strCodeWithMarket = "SZ" + code;
			break;
		case 90:
			strCodeWithMarket = "BI" + code;
			break;
		default:
			strCodeWithMarket = null;
			break;
		}
		return strCodeWithMarket;
	}

	/**
	 * Example: bytes 01 00 00 00 give 1; running out of data returns 0.
	 */
	public int readInt() {
		int result = 0;
		try {
			int b0 = in.read();
			int b1 = in.read();
			int b2 = in.read();
			int b3 = in.read();
			if ((b0 | b1 | b2 | b3) < 0)
				throw new EOFException();
			int t1 = b3 << 24;
			int t2 = b2 << 16;
			int t3 = b1 << 8;
			int t4 = b0 << 0;
			result = t1 + t2 + t3 + t4;
		} catch (IOException ex) {
		}
		return result;
	}

	/**
	 * Computed in long so the top bit is no sign: FF FF FF FF gives 4294967295.
	 */
	public long readUnsignedInt() {
		long result = 0;
		try {
			long b0 = in.read();
			long b1 = in.read();
			long b2 = in.read();
			long b3 = in.read();
			if ((b0 | b1 | b2 | b3) < 0)
				throw new EOFException();
			long t1 = b3 << 24;
			long t2 = b2 << 16;
			long t3 = b1 << 8;
			long t4 = b0 << 0;
			result = t1 + t2 + t3 + t4;
		} catch (IOException ex) {
		}
		return result;
	}

	/**
	 * 读取有符号的数值：4个字节按低字节在前排列，最后一个字节的最高位为符号位（1表示负数），
	 * 其第5、6位为偏移量，值需左移 偏移量*4 位（00不变，01左移4位，10左移8位，11左移12位），
	 * 最后一个字节的低5位与前3个字节组成绝对值。
	 */
	public long readSignedLargeInt() {
		long result = 0;
		try {
			long b0 = in.read();
			long b1 = in.read();
			long b2 = in.read();
			long b3 = in.read();
			long t11 = b3 & 0x1F;
			long t1 = t11 << 24;
			long t2 = b2 << 16;
			long t3 = b1 << 8;
			long t4 = b0 << 0;
			long t = t1 + t2 + t3 + t4;
			// Example: b0 = 01, b1 = b2 = 00, b3 = A0: the low five bits of b3 are 0 so t = 1,
			// bits 5–6 are 01 so it shifts by 4 to 16, and bit 7 makes it -16.
			result = t << (((b3 >> 5) & 0x3) * 4);
			boolean fu = false;
			if (((b3 >> 7) == 1)) {
				fu = true;
			}
			if (fu) {
				result = -result;
			}

		} catch (IOException ex) {
		}
		return result;
	}

	public int[] readInts() {
		int[] result = new int[readLength()];
		for (int i = 0; i < result.length; i++) {
			result[i] = readInt();
		}
		return result;
	}

	public int[][] readInts2() {
		int[][] result;
		int len = readLength();
		if (len == 0) {
			result = new int[0][];
		} else {
			result = new int[len][readLength()];
			for (int i = 0; i < result.length; i++) {
				for (int j = 0; j < result[0].length; j++) {
					result[i][j] = readInt();
				}
			}
		}
		return result;
	}

	/**
	 * A width byte picks the element size: 1 for bytes, 2 for shorts, any other value for ints;
	 * the prefixed array follows.
	 */
	public int[] readNumbers() {
		int size = readByte();
		if (size == 1) {
			return readBytes();
		} else if (size == 2) {
			return readShorts();
		} else {
			return readInts();
		}
	}

	public int[][] readNumbers2() {
		int size = readByte();
		if (size == 1) {
			return readBytes2();
		} else if (size == 2) {
			return readShorts2();
		} else {
			return readInts2();
		}
	}

	public long readLong() {
		long result = 0;
		try {
			long b0 = in.read();
			long b1 = in.read();
			long b2 = in.read();
			long b3 = in.read();
			long b4 = in.read();
			long b5 = in.read();
			long b6 = in.read();
			long b7 = in.read();
			if ((b0 | b1 | b2 | b3 | b4 | b5 | b6 | b7) < 0)
				throw new EOFException();
			result = (b7 << 56) + (b6 << 48) + (b5 << 40) + (b4 << 32)
					+ (b3 << 24) + (b2 << 16) + (b1 << 8) + (b0 << 0);
		} catch (IOException ex) {
		}
		return result;
	}

	public String readString() {
		String result = null;
		try {
			// The prefix counts bytes, not characters.
			int len = readLength();
			byte[] b = new byte[len];
			in.read(b);
			result = new String(b, "UTF-8");
		} catch (IOException ex) {
		}
		return result;
	}

	public String readGBKString() {
		String result = null;
		try {
			int len = readLength();
			byte[] b = new byte[len];
			in.read(b);
			result = new String(b, "gbk");
		} catch (IOException ex) {
		}
		return result;
	}

	public String readAnsiString() {
		String result = null;
		try {
			int len = readLength();
			byte[] b = new byte[len];
			in.read(b);
			// Uses the platform default charset.
			result = new String(b);
		} catch (IOException ex) {
		}
		return result;
	}

	/**
	 * Reads exactly num bytes with no prefix; the extra zero byte is decoded too, so the text ends
	 * with a U+0000 character.
	 */
	public String readString(int num) {
		String result = null;
		try {
			int len = num + 1;
			byte[] b = new byte[len];
			for (int i = 0; i < num; i++) {
				b[i] = in.readByte();
			}
			b[len - 1] = 0;
			return new String(b, "utf-8");
		} catch (IOException ex) {
		}
		return result;
	}

	public String readStringNew() {
		String result = null;
		try {
			int len = readLength();
			byte[] b = new byte[len];
			in.read(b);
			result = new String(b, "UTF-8");
		} catch (IOException ex) {
		}
		return result;
	}

	public String[] readStrings() {
		String[] result = new String[readLength()];
		for (int i = 0; i < result.length; i++) {
			result[i] = readString();
		}
		return result;
	}

	/**
	 * Each row carries its own prefix, so rows may differ in length, unlike readInts2.
	 */
	public String[][] readStrings2() {
		String[][] result = new String[readLength()][];
		for (int i = 0; i < result.length; i++) {
			result[i] = readStrings();
		}
		return result;
	}

	public byte[] readByteArrayWithEndFlag() {
		// The extra byte is read from the stream, not appended as zero.
		byte[] result = new byte[readLength() + 1];// 加一个字节的结束标志
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) readByte();
		}
		return result;
	}

	public byte[] readByteArray() {
		byte[] result = new byte[readLength()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) readByte();
		}
		return result;
	}

	public byte[] readByteArray(int length) {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = (byte) readByte();
		}
		return bytes;
	}

	/**
	 * Values are unsigned 0..255; a failed read stores -1 in that slot and continues.
	 */
	public int[] readIntArray(int length) {
		int[] bytes = new int[length];
		for (int i = 0; i < length; i++) {
			try {
				bytes[i] = in.readUnsignedByte();
			} catch (IOException e) {
				bytes[i] = -1;
				e.printStackTrace();
			}
		}
		return bytes;
	}

	public String readStringFromByteArray(int length) {
		return readStringFromByteArray(length, null);
	}

	/**
	 * Always consumes exactly length bytes but decodes only those before the first zero byte:
	 * length 7 holding "600000" plus a zero gives "600000". Null enc uses the default charset; an
	 * unknown enc returns null.
	 */
	public String readStringFromByteArray(int length, String enc) {
		byte[] bytes = new byte[length + 1];
		boolean end = false;
		int n = length;
		for (int i = 0; i < length; i++) {
			if (end)
				readByte();
			else
				bytes[i] = (byte) readByte();
			if (bytes[i] == 0 && !end)
				n = i;
			if (bytes[i] == 0)
				end = true;
		}
		bytes[length] = 0;
		if (enc == null) {
			return new String(bytes, 0, n);
		} else {
			try {
				return new String(bytes, 0, n, enc);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Drains every unread byte, leaving the stream empty.
	 */
	public byte[] getOthers() {
		try {
			int num = in.available();
			byte[] bs = new byte[num];
			for (int i = 0; i < num; i++) {
				bs[i] = in.readByte();
			}
			return bs;
		} catch (IOException e) {
			return null;
		}
	}

	public Vector<String> readVector() {
		int num = readLength();
		Vector<String> v = new Vector<String>(num);
		for (int i = 0; i < num; i++)
			v.addElement(readString());
		return v;
	}

	public void cloese() {
		try {
			if (in != null)
				in.close();
			if (bin != null)
				bin.close();
			in = null;
			// With bin null, getAvailable afterwards reports 0.
			bin = null;
		} catch (IOException e) {
		}
	}

	/** 获取返回包剩余的字节数 **/
	public int getAvailable() {
		int iRet;
		try {
			iRet = (bin == null) ? 0 : bin.available();
		} catch (Exception e) {
			e.printStackTrace();
			iRet = -1;
		}
		return iRet;
	}

	public boolean isAvailable() {
		try {
			if (in.available() > 0) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 负数先按绝对值处理，第29位为1时将值左移4位，最后再恢复符号
	 */
	public long getUnsignedInt(int i) {
		long t;
		boolean bSigned = false;
		if (i < 0) {
			bSigned = true;
			i = -i;
		}
		// Example: 0x20000001 has bit 29 set, so the bit is cleared and the remaining 1 shifts by
		// 4 to 16; its negative gives -16. Without bit 29 the value is returned unchanged.
		int iTemp = (i >> 29);
		iTemp = iTemp & 1;
		if (iTemp == 0) {
			t = bSigned ? -i : i;
		} else {
			t = (i & ~(1 << 29)) & 0xFFFFFFFFL;
			t = t << (iTemp * 4);
			if (bSigned) {
				t = -t;
			}
		}
		return t;
	}
}
