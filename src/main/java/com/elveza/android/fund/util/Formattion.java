/*
 * Static helpers that turn raw numbers, strings and packed integers into display text for prices,
 * times, market values and titles, and that tidy numeric text typed into an Editable. Each method
 * stands alone, with no shared state and no required call order. The only shared path is that
 * parseLargeInt builds on parseUInt, and the two-argument FormatColor delegates to the
 * one-argument form.
 */
package com.elveza.android.fund.util;

import android.text.Editable;

import java.text.DecimalFormat;

public class Formattion
{
	/**
	 * Builds a pattern of "0." followed by mDec zeros. Empty or null input returns that literal,
	 * so mDec 2 gives "0.00". Otherwise it prefixes "#" and formats the parsed double, so
	 * "3.14159" with mDec 2 gives "3.14". Text that does not parse returns "", because OutData is
	 * reset before the swallowed exception.
	 */
	public static String FormatDecData(String mOrgData, int mDec)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("0.");
		for (int i = 0; i < mDec; i++)
		{
			sb.append("0");
		}
		String OutData = new String();
		if (mOrgData == null || mOrgData.equals(""))
		{
			OutData = sb.toString();
		}
		else
		{
			sb.insert(0, "#");
			String FormatString = sb.toString();
			DecimalFormat df = new DecimalFormat(FormatString);
			OutData = "";
			try
			{
				double data = Double.parseDouble(mOrgData);
				OutData = df.format(data);
			}
			catch (Exception e)
			{
			}
		}
		return OutData;
	}

	/**
	 * Treats iPrice as an integer scaled by 10^iDec. It left-pads the absolute value with zeros
	 * until there is at least one digit before the point, adds the sign, then splits off the last
	 * iDec digits. For example, -5 with iDec 2 becomes "005", then "-005", then "-0.05".
	 */
	public static String FormatPrice(int iPrice, int iDec)
	{
		String sHundred = String.valueOf(Math.abs(iPrice));
		while (sHundred.length() <= iDec)
		{
			sHundred = "0" + sHundred;
		}
		if (iPrice < 0)
			sHundred = "-" + sHundred;
		return sHundred.substring(0, sHundred.length() - iDec) + "." + sHundred.substring(sHundred.length() - iDec);
	}
	
	public static String FormatDate(String iDate)
	{
		// Expects "yyyy-MM-dd" and a time part separated by a single space. It rewrites the date
		// with the 年/月/日 characters and keeps the time part after one space.
		String tTemp[] = iDate.split(" ")[0].split("-");
		
		return tTemp[0] + "年" + tTemp[1] + "月" + tTemp[2] + "日 " + iDate.split(" ")[1]; 
	}

	public static final String FormatTime(int iTime)
	{
		// Reads iTime as HHmmss. Shorter values are left-padded, so 93005 becomes "09:30:05".
		// Longer values keep only their first six digits.
		String tStr = String.valueOf(iTime);
		if (tStr.length() < 6)
		{
			while (tStr.length() < 6)
			{
				tStr = "0" + tStr;
			}
		}
		else if (tStr.length() > 6)
		{
			tStr = tStr.substring(0, 6);
		}

		return tStr.substring(0, 2) + ":" + tStr.substring(2, 4) + ":" + tStr.substring(4);
	}

	/**
	 * Maps the sign of iPrice to one of three ARGB color ints: one for zero, one for positive and
	 * one for negative.
	 */
	public static int FormatColor(int iPrice)
	{
		if (iPrice == 0)
			return 0xffffffff;
		else
		{
			return iPrice > 0 ? 0xffff0000 : 0xff00cc00;
		}
	}

	public static int FormatColor(int iPrice, int iClosePrice)
	{
		// A zero price or zero close price is treated as no change. Otherwise the sign of the
		// difference picks the color.
		iPrice = iPrice == 0 || iClosePrice == 0 ? 0 : iPrice - iClosePrice;
		return FormatColor(iPrice);
	}

	public static String FormatTotalShiZhi(long iTotalShiZhi)
	{
		// The input is in units of 10,000, so it is scaled up first. The digit count of the scaled
		// value then picks the unit and the precision. For example, 150,000,000 scales to 13
		// digits and gives "1.50万亿". 2,000,000 gives 11 digits and a truncated "200亿". 50,000
		// gives 9 digits and "5.0亿".
		long TotalShiZhi = iTotalShiZhi * 10000;
		String money = String.valueOf(TotalShiZhi);
		int Length = money.length();
		String temp = "";

		if (iTotalShiZhi <= 0)
		{
			temp = "—";
		}
		else if (Length >= 13)
		{
			DecimalFormat df = new DecimalFormat("#0.00");
			double totalShiZhi = TotalShiZhi / 1000000000000.0;
			temp = String.valueOf(df.format(totalShiZhi)) + "万亿";
		}
		else if (Length >= 11 && Length < 13)
		{
			long totalShiZhi = TotalShiZhi / 100000000;
			temp = String.valueOf(totalShiZhi) + "亿";
		}
		else if (Length >= 10 && Length < 11)
		{
			DecimalFormat df = new DecimalFormat("#0.0");
			double totalShiZhi = TotalShiZhi / 100000000.0;
			temp = String.valueOf(df.format(totalShiZhi)) + "亿";
		}
		else if (Length >= 9 && Length < 10)
		{
			DecimalFormat df = new DecimalFormat("#0.0");
			double totalShiZhi = TotalShiZhi / 100000000.0;
			temp = String.valueOf(df.format(totalShiZhi)) + "亿";
		}
		else
		{
			// Values under 9 digits keep three decimals, so an input of 1234 scales to 12,340,000
			// and gives "0.123亿".
			DecimalFormat df = new DecimalFormat("#0.000");
			double totalShiZhi = TotalShiZhi / 100000000.0;
			temp = String.valueOf(df.format(totalShiZhi)) + "亿";
		}

		return temp;
	}

	public static String FormatLiuTongShiZhi(long iLiuTongShiZhi)
	{
		// Same scaling and unit rules as FormatTotalShiZhi, except that 9-digit and smaller values
		// share the two-decimal branch. An input of 50,000 gives "5.00亿" here.
		long LiuTongShiZhi = iLiuTongShiZhi * 10000;
		String money = String.valueOf(LiuTongShiZhi);
		int Length = money.length();
		String temp = "";

		if (iLiuTongShiZhi <= 0)
		{
			temp = "—";
		}
		else if (Length >= 13)
		{
			DecimalFormat df = new DecimalFormat("#0.00");
			double liuTongShiZhi = LiuTongShiZhi / 1000000000000.0;
			temp = String.valueOf(df.format(liuTongShiZhi)) + "万亿";
		}
		else if (Length >= 11 && Length < 13)
		{
			long liuTongShiZhi = LiuTongShiZhi / 100000000;
			temp = String.valueOf(liuTongShiZhi) + "亿";
		}
		else if (Length >= 10 && Length < 11)
		{
			DecimalFormat df = new DecimalFormat("#0.0");
			double liuTongShiZhi = LiuTongShiZhi / 100000000.0;
			temp = String.valueOf(df.format(liuTongShiZhi)) + "亿";
		}
		else
		{
			DecimalFormat df = new DecimalFormat("#0.00");
			double liuTongShiZhi = LiuTongShiZhi / 100000000.0;
			temp = String.valueOf(df.format(liuTongShiZhi)) + "亿";
		}

		return temp;
	}
	
	public static long parseLargeInt(int intV) {
		// The top two bits form a scale from 0 to 3. The low 30 bits are shifted left by four bits
		// per step, which multiplies them by 16^head. For example, 0x40000010 has head 1 and low
		// bits 16, giving 256.
		long v = parseUInt(intV);

		byte head = (byte)(v >>> 30 & 0x00000003);
		if (head != 0) {
			v &= 0x3fffffff;
			v <<= head * 4;
		}

		return v;
	}
	
	public static long parseUInt(int v) {
		// Reassembles the four bytes in their own order, so the result is the int read as
		// unsigned. For example, -1 becomes 4294967295.
		long byte0 = v & 0xff;
		long byte1 = v >>> 8 & 0xff;
		long byte2 = v >>> 16 & 0xff;
		long byte3 = v >>> 24 & 0xff;

		return (byte3 << 24) | (byte2 << 16) | (byte1 << 8) | byte0;
	}
	
	public static String parseIntToTimeWithYear(int v) {
	    StringBuffer sbTmp = new StringBuffer();
		// Unpacks a bit-packed timestamp: year in the top 12 bits, month in the next 4, day in 5,
		// hour in 5 and minute in the low 6. The output is "yyyyMMddHHmm", with each part after
		// the year padded to two digits.
		int hi = v>>16;
		int lo = v & 0xffff;
		int year = hi>>4 & 0xfff;
		int month = hi & 0xf;
		int day = lo>>11 & 0x1f; // 31
		int hour = lo>>6 & 0x1f;
		int minute = lo & 0x3f;
	    sbTmp.append(String.valueOf(year));
	    if(String.valueOf(month).length() < 2) {
	    	sbTmp.append("0"+month);
	    } else {
	    	sbTmp.append(String.valueOf(month));
	    }
	    if(String.valueOf(day).length() < 2) {
	    	sbTmp.append("0"+day);
	    } else {
	    	sbTmp.append(""+day);
	    }
	    if(String.valueOf(hour).length() < 2) {
	    	sbTmp.append("0"+hour);
	    } else {
	    	sbTmp.append(""+hour);
	    }
	    if(String.valueOf(minute).length() < 2) {
	    	sbTmp.append("0"+minute);
	    } else {
	    	sbTmp.append(""+minute);
	    }
	    return sbTmp.toString();
	}
	
	public static String[] getTitleContent(String titleName,
			String titleCode) {
		// Uses a default split width of 8.
		return getTitleContent(titleName, titleCode, 8);
	}
	
	public static String[] getTitleContent(String titleName,
			String titleCode, int size) {
		String re[] = new String[2];
		StringBuilder sb = new StringBuilder();
		// Splits the joined name and code at the smaller of size and the name length. A space is
		// inserted only when the name is longer than size. For example, "ABCDEFGHIJ" with size 8
		// yields "ABCDEFGH" and "IJ " plus the code. A short name such as "AB" yields "AB" and the
		// code unchanged.
		int offset = titleName.length() >= size ? size : titleName.length();
		sb.append(titleName);
		sb.append(titleName.length() > size ? " " : "");
		sb.append(titleCode);
		re[0] = sb.substring(0, offset);
		re[1] = sb.substring(offset , sb.length());
		return re;
	}
	
	public static boolean get2Digitals(Editable s)
	{
		boolean bChanged = false;
		// Keeps at most two characters after the first dot, so "12.345" becomes "12.34". It
		// returns true only when text was removed.
		if ( s.toString().contains(".") ) {
			
			int index = s.toString().indexOf(".");
			int length = s.length();
			if ( length > index + 3 )
			{
				s.delete(index + 3, length);
				bChanged = true;
			}
		}
		return bChanged;
	}
	
	public static boolean addZero(Editable s){
		boolean bChanged = false;
		// Turns a leading dot into "0.", so ".5" becomes "0.5".
		if(s.toString().startsWith("."))
		{
			s.insert(0, "0");
			bChanged = true;
		}
		return bChanged;
	}
	
	public static boolean deleteStartZero(Editable s){
		boolean bChanged = false;
		// Drops one leading zero unless it is the only character or is followed by a dot. "05"
		// becomes "5", while "0" and "0.5" stay unchanged.
		if(s.toString().startsWith("0") 
				&& s.length() > 1 
				&& s.charAt(1) != '.'){
			s.delete(0, 1);
			bChanged = true;
		}
		return bChanged;
	}
	
	/**
	 * 数值越大，保留的小数位越少
	 */
	public static String upValueFormatText(double value){
		DecimalFormat df0 = null;
		// Below 10,000,000 the value keeps two decimals, below 100,000,000 one decimal, and above
		// that none. Negative values always take the two-decimal branch.
		if ( value < 10000000){
			df0 = new DecimalFormat("#0.00");
		}else if ( 10000000 <= value && value < 100000000){
			df0 = new DecimalFormat("#0.0");
		}else{
			df0 = new DecimalFormat("#0");
		}
		return df0.format(value);
	}
}
