/*
 * Formats fixed-point integer market values into display strings and ARGB colours. Many formatters
 * build on format(int,int), which places a decimal point a set number of digits from the right,
 * and several print a dash when a value or its reference is zero. Rates from getRate are percent
 * times 100 and are shown with two decimals. Packed volume and amount ints are decoded by
 * parseLong, whose top two bits select a power-of-16 scale, and packed times are split into bit
 * fields by the two time parsers.
 */
package com.elveza.android.fund.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 渲染工具..主要是数字 颜色居多
 */
public class Drawer {

    /**
     * Shows a dash whenever the current value is zero, whatever the result is.
     */
    public static String format(final int result, int current, final int unit) {
        return current == 0 ? "—" : format(result, unit);
    }


    /**
     * 原小数位多于两位时，按目标小数位四舍五入保留
     */
    public static String formatWithDecimal(final int iValue, int iOrigDec, int iDesDec) {
        String result = format(iValue, iOrigDec);
        // Rounds half up to iDesDec places only when there are more than two decimals, and
        // otherwise ignores iDesDec: (123456, 4, 2) gives "12.3456" and then "12.35".
        if (iOrigDec > 2) {
            result = "" + new BigDecimal(result).setScale(iDesDec, BigDecimal.ROUND_HALF_UP);
        }
        return result;
    }


    /**
     * 带两位小数位保留的，不存在的会返回0.00
     */
    public static String formatWithTwoDecimal(final int result, final int unit) {
        String result2 = format(result, unit);
        // Rounds only when the unit exceeds two, so format(5,1) stays "0.5" rather than getting
        // two places.
        if (unit > 2) {
            result2 = "" + new BigDecimal(result2).setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        return result2;
    }

    public static String formatWithTwoDecimal(final int result, int current, final int unit) {
        return current == 0 ? "—" : formatWithTwoDecimal(result, unit);
    }

    /**
     * Pads the absolute value with leading zeros until it has more than e digits, then puts the
     * point e digits from the end: format(5,2) gives "0.05", format(-1234,2) gives "-12.34", and
     * an e of 0 leaves a trailing point, "5.".
     */
    public static String format(final int result, final int e) {
        String b = String.valueOf(Math.abs(result));
        while (b.length() <= e) {
            b = "0" + b;
        }
        if (result < 0) {
            b = "-" + b;
        }

        return b.substring(0, b.length() - e) + "." + b.substring(b.length() - e);
    }

    /**
     * @param result 大于0为红色，小于0为绿色，等于0为白色
     */
    public static int getColor(int result) {
        // -1 is 0xFFFFFFFF, opaque white; positive values map to opaque red and negative values to
        // opaque green.
        return result == 0 ? -1 : result > 0 ? 0xFFFF0000 : 0xFF00cc00;
    }

    public static int getColor(int val, int ref) {
        // A zero on either side counts as no change and yields white.
        return getColor(val == 0 || ref == 0 ? 0 : val - ref);
    }

    /**
     * 获取涨幅 已*100
     */
    public static int getRate(final int val, final int ref) {
        if (val == 0 || ref == 0)
            return 0;

        // Computes the percent scaled by 10000, then adds ±50 before dividing by 100 so it rounds
        // half away from zero to percent times 100: 1050 against 1000 gives 50000 and then 500,
        // shown as 5.00%; 995 against 1000 gives -5000 and then -50.
        final long fRate = (val - ref) * 100L * 10000L / ref;
        return (int) ((fRate + (fRate >= 0 ? 50 : -50)) / 100L);
    }

    public static String formatPrice(final int result, final int unit) {
        return result == 0 ? "—" : format(result, unit);
    }

    public static String formatVolumn(final long volumn) {
        String s = String.valueOf(volumn);

        // Non-positive volumes show a dash; more than six digits become whole 万 by integer
        // division (1234567 gives 123万); exactly six digits keep one decimal (123456 gives 12.3万);
        // shorter values stay as they are.
        if (volumn <= 0) {

            s = "—";

        } else if (s.length() > 6) {

            s = (volumn / 10000) + "万";

        } else if (s.length() == 6) {

            java.text.DecimalFormat df = new java.text.DecimalFormat("#0.0");
            s = df.format(volumn / 10000.0) + "万";

        }
        return s;

    }

    /**
     * 显示增长值
     */
    public static String formatDelta(final int result, final int norm, final int unit) {
        return result == 0 || norm == 0 ? "—" : ("" + format((result - norm), unit));
    }

    /**
     * 显示涨幅
     */
    public static String formatRate(final int result, final int norm) {
        return result == 0 || norm == 0 ? "—" : (format(getRate(result, norm), 2) + "%");
    }

    /**
     * 显示涨幅,不带百分号
     */
    public static String formatRateWithoutSymbol(final int result, final int norm) {
        return result == 0 || norm == 0 ? "—" : ("" + (format(getRate(result, norm), 2)));
    }

    /**
     * 显示收盘时间 整形转为Time
     */
    public static String formatTime(int result) {
        String strTime = "-";
        try {
            String temp = String.valueOf(result);

            int strLength = temp.length();
            // Left-pads to six digits as HHmmss and keeps the hours and minutes: 93000 becomes
            // "093000" and then "09:30"; longer strings are cut after their first four characters.
            if (strLength == 5)
                temp = "0" + temp;
            else if (strLength == 4)
                temp = "00" + temp;
            else if (strLength == 3)
                temp = "000" + temp;
            else if (strLength == 2)
                temp = "0000" + temp;
            else if (strLength == 1)
                temp = "00000" + temp;

            strTime = temp.substring(0, 2) + ":" + temp.substring(2, 4);

        } catch (Exception e) {
        }

        return strTime;
    }


    /**
     * 显示收盘日期 整形转为Date
     */
    public static String formatDate(int result) {
        // Expects an eight-digit yyyyMMdd value and inserts dashes after the year and the month;
        // fewer than six digits throws StringIndexOutOfBoundsException.
        String temp = Integer.toString(result);
        String returnValue = temp.substring(0, 4);
        returnValue += "-";
        returnValue += temp.substring(4, 6);
        returnValue += "-";
        returnValue += temp.substring(6);

        return returnValue;
    }

    /**
     * 四舍五入（去掉个位取整）
     */
    public static int iParseRound(int iNum) {
        String strNum = String.valueOf(iNum);
        int iRound = 0;
        int iNumLen = strNum.length();
        // Drops the last digit and adds one when that digit is 5 or more: 1235 gives 124 and 1234
        // gives 123; a single-digit input returns 0.
        if (iNumLen > 1) {
            int iNum2 = Integer.parseInt(strNum.substring(iNumLen - 1));
            if (iNum2 > 4) {
                iRound = Integer.parseInt(strNum.substring(0, iNumLen - 1)) + 1;
            } else {
                iRound = Integer.parseInt(strNum.substring(0, iNumLen - 1));
            }
        }
        return iRound;
    }

    /**
     * 整形转为时间串
     * 格式为：高16位中年12位，月4位；低16位中日5位，时5位，分6位
     */
    public static String parseIntToTimeWithYear(int iVal) {

        StringBuffer sbTmp = new StringBuffer();

        int highval = 0;
        int lowval = 0;
        int year = 0;
        int month = 0;
        int day = 0;
        int hour = 0;
        int mins = 0;
        // Shifting right by 16 sign-extends, but the 12-bit year mask discards the copied sign
        // bits. For example, a low half of 0x3A45 gives day 7, hour 9 and minute 5, which are
        // appended as "070905" after the year and the zero-padded month.
        highval = iVal >> 16;
        lowval = iVal & 0xffff;
        year = (highval >> 4) & 0xfff;
        //highval : MM
        month = highval & 0x0f;
        ////lowval : dd
        day = (lowval >> 11) & 0x1f;
        ////lowval : hh
        hour = (lowval >> 6) & 0x1f;
        ////lowval : mm
        mins = lowval & 0x3f;

        String tmp = String.valueOf(year);
        sbTmp.append(tmp);

        tmp = String.valueOf(month);
        if (tmp.length() < 2)
            sbTmp.append("0" + month);
        else
            sbTmp.append(tmp);

        tmp = String.valueOf(day);
        if (tmp.length() < 2)
            sbTmp.append("0" + day);
        else
            sbTmp.append("" + day);

        tmp = String.valueOf(hour);
        if (tmp.length() < 2)
            sbTmp.append("0" + hour);
        else
            sbTmp.append("" + hour);

        tmp = String.valueOf(mins);
        if (tmp.length() < 2)
            sbTmp.append("0" + mins);
        else
            sbTmp.append("" + mins);

        return sbTmp.toString();
    }

    /**
     * 解析IQ中时间格式(不加年)
     * 格式为：年无，月4位，日5位，时5位，分6位
     */
    public static String parseIntToTime(int iVal) {
        //通过计算获取时间串
        StringBuffer sbTmp = new StringBuffer();

        int highval = 0;
        int lowval = 0;
        int month = 0;
        int day = 0;
        int hour = 0;
        int mins = 0;

        // 右移12位后再取4位得月份，低16位格式：日(5bit)-时(5bit)-分(6bit)
        highval = iVal >> 12;
        lowval = iVal & 0xffff;
        // Shifting by 12 and then by 4 reads bits 16 to 19, the same month field that
        // parseIntToTimeWithYear uses, so the output is MMddHHmm with the year dropped.
        month = (highval >> 4) & 0xf;
        day = (lowval >> 11) & 0x1f;
        hour = (lowval >> 6) & 0x1f;
        mins = lowval & 0x3f;

        String tmp;


        tmp = String.valueOf(month);
        if (tmp.length() < 2)
            sbTmp.append("0" + month);
        else
            sbTmp.append(tmp);

        tmp = String.valueOf(day);
        if (tmp.length() < 2)
            sbTmp.append("0" + day);
        else
            sbTmp.append("" + day);

        tmp = String.valueOf(hour);
        if (tmp.length() < 2)
            sbTmp.append("0" + hour);
        else
            sbTmp.append("" + hour);

        tmp = String.valueOf(mins);
        if (tmp.length() < 2)
            sbTmp.append("0" + mins);
        else
            sbTmp.append("" + mins);

        return sbTmp.toString();
    }

    //考虑long型的数据
    public static long parseLong(final int fIn) {
        //最高两位不为0时，取低30位并左移(最高两位*4)位
        int highval = fIn >>> 30 & 0x3;

        long result = 0;
        // The unsigned shift isolates the top two bits even for negative input. A selector of 0
        // means the input is non-negative and is returned unchanged; a nonzero selector n
        // multiplies the low 30 bits by 16^n, so 0x40000010 gives 16 << 4 = 256.
        byte defcycle = (byte) highval;
        if (defcycle == 0) {
            result = fIn;
        } else {
            result = (fIn & 0x3fffffff);
            defcycle *= 4;
            result = result << defcycle;

        }

        return result;
    }

    //考虑int型的数据
    public static int parseInt(final int fIn) {
        //最高两位不为0时，只取低30位
        int highval = fIn >>> 30 & 0x3;

        int result = 0;
        byte defcycle = (byte) highval;
        if (defcycle == 0) {
            result = fIn;
        } else {
            // Drops the scale selector without applying it, so 0x40000010 gives 16 where parseLong
            // gives 256.
            result = (fIn & 0x3fffffff);
        }

        return result;
    }

    //按无符号数处理的long型数据
    public static long parseLargeInt(final int fIn) {
        // Widens the value to unsigned first, then applies the same selector rule as parseLong.
        long fInL = parseUInt(fIn);
        //最高两位不为0时，取低30位并左移(最高两位*4)位
        byte highval = (byte) (fInL >>> 30 & 0x3);
        if (highval != 0) {
            fInL = (fInL & 0x3fffffff) << highval * 4;
        }
        return fInL;
    }

    public static long parseUInt(int x) {
        // Reassembles the four bytes into a long, which equals x & 0xFFFFFFFFL: -1 becomes
        // 4294967295.
        return (x & 0xFFL) | (x >>> 8 & 0xFFL) << 8 | (x >>> 16 & 0xFFL) << 16 | (x >>> 24 & 0xFFL) << 24;
    }

    public static double intToDouble(int val, int decLen) {
        double retValue = 1.0;
        // Divides by 10^decLen: (12345, 2) gives 123.45, and a decLen of 0 or less divides by 1.
        for (int index = 0; index < decLen; index++) {
            retValue *= 10.0;
        }
        return val / retValue;
    }

    private static String padZero(String s, int count) {
        String retS = "" + s;
        for (int index = 0; index < count; index++) {
            retS += "0";
        }
        return retS;
    }

    /**
     * 字符串处理位数
     */
    public static String formatDecimal(String sVal, int iDec) {
        String sRetValue = sVal;
        // Whole numbers get a point and iDec zeros ("12",2 gives "12.00"). Decimals are padded or
        // cut without rounding ("1.2345",2 gives "1.23", and "1.2",3 gives "1.200"). Strings that
        // match neither form, such as negatives, come back unchanged.
        if (sVal.matches("^[0-9]+$")) {
            if (iDec >= 1) {
                sRetValue = padZero("" + sVal + ".", iDec);
            }
        } else if (sVal.matches("^[0-9]+.[0-9]+$")) {
            String[] arrValue = sVal.split("\\.");
            String sIntPart = arrValue[0];
            String sDecPart = arrValue[1];
            if (iDec < 1) {
                sRetValue = sIntPart;
            } else {
                int iDecLen = sDecPart.length();
                int iDecDest = iDec;
                int dif = iDecDest - iDecLen;
                if (dif >= 0) {
                    sRetValue = padZero(sVal, dif);
                } else {
                    sRetValue = sVal.substring(0, sVal.length() + dif);
                }
            }
        }
        return sRetValue;
    }

    /**
     * 格式化并显示成交量
     */
    public static String formatTotalHand(int iVal, int iOpenPrice) {
        String rTotalHand = "";
        // Decodes the packed count with parseLong. Non-positive input shows a dash when the open
        // price is zero and "0" otherwise. More than six digits become whole 万, and exactly six
        // digits keep one decimal (123456 gives 12.3万).
        long hand = parseLong(iVal);
        String sTotalHand = String.valueOf((int) hand);

        if (iVal <= 0) {

            if (iOpenPrice == 0)
                rTotalHand = "—";
            else
                rTotalHand = "0";

        } else if (sTotalHand.length() > 6) {

            rTotalHand = (hand / 10000) + "万";

        } else if (sTotalHand.length() == 6) {

            java.text.DecimalFormat df = new java.text.DecimalFormat("#0.0");
            rTotalHand = df.format(hand / 10000.0) + "万";

        } else rTotalHand = sTotalHand;


        return rTotalHand;
    }

    /**
     * 格式化并显示成交金额
     */
    public static String formatTotalCount(int iVal, int iOpenPrice) {
        String rTotalCount = "";
        long count = parseLong(iVal);
        // The decoded count is treated as already in 万, and the digit count of count times 10000
        // picks the branch: 1234 gives "1234.0万", 123456 gives "12.35亿", and 12345678 gives 1234亿
        // by integer division.
        String sTotalCount = String.valueOf(count * 10000);
        if (iVal <= 0) {

            if (iOpenPrice == 0)
                rTotalCount = "—";
            else
                rTotalCount = "0";

        } else if (sTotalCount.length() < 5) {
            rTotalCount = sTotalCount;
        } else if ((sTotalCount.length() < 9) && (sTotalCount.length() >= 5)) {
            java.text.DecimalFormat df = new java.text.DecimalFormat("#0.0");
            // The parsed value is already in 万, so it is shown as is with one decimal.
            rTotalCount = df.format(count / 1.0) + "万";
        } else if ((sTotalCount.length() >= 9) && (sTotalCount.length() < 12)) {
            java.text.DecimalFormat df = new java.text.DecimalFormat("#0.00");
            rTotalCount = df.format(count / 10000.0) + "亿";
        } else if (sTotalCount.length() >= 12) {
            rTotalCount = count / 10000 + "亿";
        }
        return rTotalCount;
    }

    /**
     * 格式化并显示内盘
     */
    public static String formatInVol(int iInVol) {
        String sInVol = Integer.toString(iInVol);
        String rinVol = "";
        if (sInVol.length() >= 6) {
            // Adds 100 when the tens digit is 5 or more, then drops the last two digits to show 万
            // with two decimals: 1234567 becomes 1234667 and then "123.46万". Inputs with fewer
            // than six digits return an empty string.
            if (Integer.parseInt(sInVol.substring(sInVol.length() - 2, sInVol.length() - 1)) >= 5) {
                sInVol = Integer.toString(iInVol + 100);
            }
            rinVol = sInVol.substring(0, sInVol.length() - 4) + "."
                    + sInVol.substring(sInVol.length() - 4, sInVol.length() - 2) + "万";
        }
        return rinVol;
    }

    /**
     * 小数点后几位
     *
     * @param number 需要截取的数
     * @param scale  显示小数点后几位
     */
    public static String formatNumber(double number, int scale) {
        // new BigDecimal(double) keeps the exact binary value of the double, so 2.675 at scale 2
        // rounds to 2.67, not 2.68.
        return new BigDecimal(number).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
    }

    public static SpannableString formatStockName(String name, boolean bHasAnnouncement) {

        SpannableString sp = new SpannableString(name + (bHasAnnouncement ? "*" : ""));
        if (bHasAnnouncement) {
            // Colours only the appended star yellow; SPAN_EXCLUSIVE_INCLUSIVE extends the colour
            // to any text later inserted right after the star.
            sp.setSpan(new ForegroundColorSpan(0xffffff00), name.length(), name.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return sp;
    }
}
