/*
 * Static helpers that turn the integer fields of market quotes into display text for an Android
 * UI. Prices are carried as scaled integers with an implied number of decimal places; format
 * inserts the decimal point, and the price, delta, rate and rounding formatters build on it.
 * Colors and percentage rates compare a price with the previous close, and many formatters treat a
 * zero price as missing and return a dash. Time helpers pack and unpack dates into bit fields, and
 * the parseLong/parseLargeInt family expands a compact encoding whose top two bits pick a left
 * shift. No state is kept; every method depends only on its arguments.
 */
package app.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;
import java.text.DecimalFormat;

// 画图

public class Drawer {
    /**
     * A zero current marks the quote as missing, so the dash is returned whatever value holds.
     */
    public static String format(int value, int current, int decimals) {
        if (current == 0)
            return "—";
        else
            return format(value, decimals);
    }

    public static String formatWithNoDecimal(int iValue, int iOrigDec,
            int iDesDec) {
        // format first places the point, e.g. 12345 with iOrigDec 3 gives "12.345"; setScale(2)
        // rounds that to 12.35, and intValue then drops the fraction, so the result is "12".
        String regCurPrice = format(iValue, iOrigDec);
        BigDecimal bigDecimal = new BigDecimal(regCurPrice);
        bigDecimal = bigDecimal.setScale(iDesDec, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.intValue() + "";

    }

    public static String formatWithDecimal(int iValue, int iOrigDec,
            int iDesDec) {
        String regCurPrice = format(iValue, iOrigDec);
        // Rounding applies only when the source has more than two decimals; otherwise the scaled
        // string is returned as is and iDesDec is ignored, e.g. (150, 2, 0) gives "1.50".
        if (iOrigDec > 2) {
            BigDecimal bigDecimal = new BigDecimal(regCurPrice);
            bigDecimal = bigDecimal.setScale(iDesDec, BigDecimal.ROUND_HALF_UP);
            return bigDecimal + "";
        }
        return regCurPrice;
    }

    public static String formatWithDecimal(long iValue, int iOrigDec,
            int iDesDec) {
        // Same steps as the int overload, using format(long, int).
        String regCurPrice = format(iValue, iOrigDec);
        if (iOrigDec > 2) {
            BigDecimal bigDecimal = new BigDecimal(regCurPrice);
            bigDecimal = bigDecimal.setScale(iDesDec, BigDecimal.ROUND_HALF_UP);
            return bigDecimal + "";
        }
        return regCurPrice;
    }

    public static String formatWithTwoDecimal(int value, int decimals) {

        String regCurPrice = format(value, decimals);
        // E.g. value 12345 with decimals 3 gives "12.345", rounded half-up to "12.35"; with two or
        // fewer decimals the scaled string is kept unchanged.
        if (decimals > 2) {
            BigDecimal bigDecimal = new BigDecimal(regCurPrice);
            bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            return bigDecimal + "";
        }
        return regCurPrice;
    }

    public static String formatWithTwoDecimal(int value, int current,
            int decimals) {
        // Dash when current is zero, as in format(int, int, int).
        if (current == 0)
            return "—";
        else
            return formatWithTwoDecimal(value, decimals);
    }

    public static String format(int value, int decimals) {
        // The magnitude is padded with leading zeros until it is longer than decimals, so at least
        // one digit stays before the point; e.g. -5 with decimals 2 becomes "005", then "-005",
        // then "-0.05". With decimals 0 the result ends in a bare point, e.g. 7 gives "7.".
        String min = String.valueOf(Math.abs(value));
        while (min.length() <= decimals) {
            min = "0" + min;
        }
        // The sign is added after padding so the zeros sit between the sign and the digits.
        if (value < 0)
            min = "-" + min;
        return min.substring(0, min.length() - decimals) + "."
                + min.substring(min.length() - decimals);
    }

    public static String format(long value, int decimals) {
        // Same padding and sign steps as the int overload.
        String min = String.valueOf(Math.abs(value));
        while (min.length() <= decimals) {
            min = "0" + min;

        }
        if (value < 0)
            min = "-" + min;

        return min.substring(0, min.length() - decimals) + "."
                + min.substring(min.length() - decimals);
    }

    public static int getColor(int value) {

        // Only the sign of value matters; callers pass a price difference.
        if (value == 0)
            return -1; // 白色
        else if (value > 0)
            return -65536; // 红色
        else
            return -16724992; // 绿色
    }

    public static int getColor(long value) {

        if (value == 0)
            return -1; // 白色
        else if (value > 0)
            return -65536; // 红色
        else
            return -16724992; // 绿色
    }

    public static int getColor(int price, int prevClose) {
        // A zero price or previous close means no quote, so the neutral color is used; otherwise
        // the sign of the change picks it.
        if (price == 0 || prevClose == 0)
            return getColor(0);
        return getColor(price - prevClose);
    }

    public static int getColor(long price, long prevClose) {
        // The 0L literal keeps the call on the long overload.
        if (price == 0 || prevClose == 0)
            return getColor(0L);
        return getColor(price - prevClose);
    }

    /**
     * Returns the percentage change scaled by 100, rounded half away from zero. E.g. price 1100,
     * prevClose 1000: 100 * 1000000 / 1000 = 100000, plus 50 gives 100050, divided by 100 gives
     * 1000, which format(…, 2) shows as "10.00".
     */
    public static int getRate(int price, int prevClose) {
        if (price == 0 || prevClose == 0)
            return 0;
        // The long literal makes the multiplication and division run in long arithmetic.
        long rate = (price - prevClose) * 1000000l / prevClose;
        rate += (rate >= 0) ? 50 : -50;
        return (int) (rate / 100);
    }

    public static String formatPrice(int value, int decimals) {
        // Zero is shown as the dash rather than as a formatted zero price.
        if (value == 0)
            return "—";
        else
            return format(value, decimals);
    }

    public static String formatPrice(long value, int decimals) {
        if (value == 0)
            return "—";
        else
            return format(value, decimals);
    }

    /**
     * Counts up to five digits are shown as is; exactly six digits become 万 with one decimal, e.g.
     * 123456 gives "12.3万"; seven or more become whole 万 with the fraction cut off, e.g. 12345678
     * gives "1234万". Zero or negative gives the dash.
     */
    public static String formatVolumn(long value) {
        String svalue = String.valueOf(value);

        if (value <= 0)
            svalue = "—";
        else if (svalue.length() > 6)
            svalue = String.valueOf(value / 10000) + "万";
        else if (svalue.length() == 6) {
            DecimalFormat df = new DecimalFormat("#0.0");
            svalue = String.valueOf(df.format(value / 10000.0)) + "万";
        }
        return svalue;
    }

    public static String formatDelta(int price, int prevClose, int decimals) {
        // The difference keeps its sign, which format puts in front of the padded digits.
        if (price == 0 || prevClose == 0)
            return "—";
        else
            return format(price - prevClose, decimals) + "";
    }

    /**
     * E.g. price 1100 against prevClose 1000 gives getRate 1000, shown as "10.00%".
     */
    public static String formatRate(int price, int prevClose) {
        if (price == 0 || prevClose == 0)
            return "—";
        else
            return format(getRate(price, prevClose), 2) + "%";
    }

    /**
     * Same value as formatRate without the percent sign.
     */
    public static String formatRateWithoutSymbol(int price, int prevClose) {
        if (price == 0 || prevClose == 0)
            return "—";
        else
            return format(getRate(price, prevClose), 2) + "";
    }

    public static String formatTime(int time) {
        try {
            // The value is read as HHMMSS and left-padded to six digits, e.g. 93000 becomes
            // "093000" and returns "09:30"; the seconds digits are dropped.
            String tStr = String.valueOf(time);

            int strLength = tStr.length();
            if (strLength == 5) {
                tStr = "0" + tStr;

            } else if (strLength == 4) {
                tStr = "00" + tStr;
            } else if (strLength == 3) {
                tStr = "000" + tStr;
            } else if (strLength == 2) {
                tStr = "0000" + tStr;
            } else if (strLength == 1) {
                tStr = "00000" + tStr;
            }
            return tStr.substring(0, 2) + ":" + tStr.substring(2, 4);
        } catch (Exception e) {
            return "-";
        }
    }

    // 时间时分秒的返回
    public static String formatNewTime(int value) {

        // Same result as formatTime, padding with a loop: 143005 gives "14:30". Values with more
        // than six digits are not padded and their first four digits are used.
        String temp = Integer.toString(value);

        String returnValue;

        int i = 0;

        int padding = 6 - temp.length();

        while (i < padding) {

            temp = "0" + temp;

            i++;

        }

        returnValue = temp.substring(0, 2);

        returnValue += ":";

        returnValue += temp.substring(2, 4);

        return returnValue;

    }

    // 日期转换
    public static String formatDate(int value) {

        // Expects yyyymmdd digits and inserts dashes after the fourth and sixth digits; everything
        // after the sixth digit becomes the day, and fewer than six digits throws
        // StringIndexOutOfBoundsException.
        String temp = Integer.toString(value);

        String returnValue;

        returnValue = temp.substring(0, 4);

        returnValue += "-";

        returnValue += temp.substring(4, 6);

        returnValue += "-";

        returnValue += temp.substring(6);

        return returnValue;

    }

    // 四舍五入
    public static int iParseRound(int iNum) {
        // Drops the last decimal digit, rounding up when it is 5 or more: 125 gives 13 and 124
        // gives 12. A single-digit input, including 0, returns 0.
        int iRound = 0;

        String strNum = String.valueOf(iNum);

        int iNumLen = strNum.length();

        if (iNumLen > 1) {
            if (Integer.parseInt(strNum.substring(iNumLen - 1)) > 4) {
                iRound = Integer.parseInt(strNum.substring(0, iNumLen - 1)) + 1;
            } else {
                iRound = Integer.parseInt(strNum.substring(0, iNumLen - 1));
            }
        }
        return iRound;
    }

    // yymmddhhmm 打包成时间字：高半字为年和月，低半字为日、时、分
    public static int parseIntToYYMMDDHHMM(int value) {

        String temp = String.valueOf(value);

        // Only ten-digit yymmddhhmm values are packed; any other value is returned unchanged.
        if (temp.length() == 10) {
            int year = Integer.parseInt(temp.substring(0, 2)) + 2000;
            int month = Integer.parseInt(temp.substring(2, 4));
            int day = Integer.parseInt(temp.substring(4, 6));
            int hour = Integer.parseInt(temp.substring(6, 8));
            int minute = Integer.parseInt(temp.substring(8));

            // Layout: year plus 2000 from bit 20 up, month in bits 16 to 19, day in bits 11 to 15,
            // hour in bits 6 to 10 and minute in bits 0 to 5; parseIntToTimeWithYear and
            // parseIntToTime read this layout back.
            value = (((year << 4) + month) << 16) + (day << 11) + (hour << 6)
                    + minute;

        }
        return value;
    }

    public static int parseIntToYMD(int value) {

        String temp = String.valueOf(value);

        // For six or more digits the first six are prefixed with "20", e.g. 1234567890 becomes
        // 20123456; shorter values are returned unchanged.
        if (temp.length() >= 6) {
            return Integer.parseInt("20"
                    + String.valueOf(value).substring(0, 6));
        }

        return value;
    }

    // 返回：yyyymmddhhmm
    public static String parseIntToTimeWithYear(int value) {
        StringBuffer sbTmp = new StringBuffer();

        // time1 holds the high half with the year above the low four month bits; time2 holds the
        // low sixteen bits with day, hour and minute.
        int time1 = value >> 16;
        int time2 = value & 0x0000FFFF;

        int nYear = (time1 >> 4) & 0x00000FFF; // 高半字时间字计算
        int nMonth = time1 & 0x0000000F;
        int nDay = (time2 >> 11) & 0x0000001F; // 低半字时间字计算
        int nHour = (time2 >> 6) & 0x0000001F;
        int nMin = (time2 & 0x0000003F);

        // The year is appended without padding; the fields after it are padded to two digits.
        sbTmp.append(nYear);

        // A one-character string means the field is below 10, so a leading zero is added.
        if (String.valueOf(nMonth).length() < 2) {
            sbTmp.append("0" + nMonth);
        } else {
            sbTmp.append(nMonth);
        }

        if (String.valueOf(nDay).length() < 2) {
            sbTmp.append("0" + nDay);
        } else {
            sbTmp.append(nDay + "");
        }

        if (String.valueOf(nHour).length() < 2) {
            sbTmp.append("0" + nHour);
        } else {
            sbTmp.append(nHour + "");
        }

        if (String.valueOf(nMin).length() < 2) {
            sbTmp.append("0" + nMin);
        } else {
            sbTmp.append(nMin + "");
        }

        return sbTmp.toString();

    }

    // 返回：mmddhhmm
    public static String parseIntToTime(int value) {
        StringBuffer sbTmp = new StringBuffer();

        // Shifting by 12 and then by 4 reads the month from bits 16 to 19, the same place
        // parseIntToYYMMDDHHMM stores it; the year is not read.
        int time1 = value >> 12;
        int time2 = value & 0x0000FFFF;

        int nMonth = (time1 >> 4) & 0x0000000F;
        int nDay = (time2 >> 11) & 0x0000001F; // 低半字时间字计算
        int nHour = (time2 >> 6) & 0x0000001F;
        int nMin = (time2 & 0x0000003F);

        if (String.valueOf(nMonth).length() < 2) {
            sbTmp.append("0" + nMonth);
        } else {
            sbTmp.append(nMonth + "");
        }

        if (String.valueOf(nDay).length() < 2) {
            sbTmp.append("0" + nDay);
        } else {
            sbTmp.append(nDay + "");
        }

        if (String.valueOf(nHour).length() < 2) {
            sbTmp.append("0" + nHour);
        } else {
            sbTmp.append(nHour + "");
        }

        if (String.valueOf(nMin).length() < 2) {
            sbTmp.append("0" + nMin);
        } else {
            sbTmp.append(nMin + "");
        }

        return sbTmp.toString();

    }

    public static long parseLong(int value) {
        long result = 0;
        // The top two bits form a head h; when h is not zero the low 30 bits are shifted left by
        // 4h, i.e. multiplied by 16 to the power h. E.g. (1 << 30) | 5 gives 5 << 4 = 80. The
        // unsigned shift keeps the head in 0 to 3 even when the int is negative.
        int head = ((value >>> 30) & 0x3);
        if (head == 0)
            result = value;
        else {
            long body = (value & 0x3FFFFFFF);
            result = body << (head * 4);
        }

        return result;
    }

    public static long parseLong(long value) {
        // Reads bits 30 and 31 of the long; when the head is zero the whole long, including any
        // higher bits, is returned unchanged.
        long head = ((value >>> 30) & 0x3);
        if (head != 0) {
            long body = (value & 0x3FFFFFFF);
            value = body << (4 * head);
        }

        return value;
    }

    public static int parseInt(int value) {
        // Clears the head bits without applying the shift, leaving only the 30-bit body.
        int head = ((value >>> 30) & 0x3);
        if (head != 0) {
            int body = (value & 0x3FFFFFFF);
            value = body;
        }

        return value;
    }

    public static long parseLargeInt(int packed) {
        // Widening as unsigned first gives a non-negative long, so bits 30 and 31 are read the
        // same way as in parseLong(int).
        long value = parseUInt(packed);
        byte head = (byte) ((value >>> 30) & 0x3L);
        if (head != 0) {
            long body = (value & 0x3FFFFFFFL);
            value = body << (head * 4);
        }
        return value;
    }

    public static long parseUInt(int packed) {
        // Joins the four bytes into a long; the top byte comes from the unsigned shift and is cast
        // before shifting back, so the result lies in 0 to 4294967295, e.g. -1 gives 4294967295.
        long value = ((packed) & 0xffL) | (((packed >>> 8) & 0xffL) << 8)
                | (((packed >>> 16) & 0xffL) << 16)
                | ((long) (packed >>> 24) << 24);

        return value;
    }

    /**
     * 将整型转换为浮点型
     */
    public static double intToDouble(int value, int decimalLength) {
        // Builds 10 to the power decimalLength by repeated multiplication, e.g. 12345 with 2 gives
        // about 123.45; zero or negative decimalLength divides by 1.
        double divideLength = 1.0f;
        for (int i = 0; i < decimalLength; ++i) {
            divideLength *= 10.0f;
        }
        return value / divideLength;
    }

    /**
     * 在数字字符串后面加0
     * 
     * @param text
     *            数字字符串
     * @param count
     *            加0的数目
     */
    private static String padZero(String text, int count) {
        // A count of zero or less returns text unchanged.
        String ret = "" + text;
        for (int i = 0; i < count; ++i) {
            ret += "0";
        }
        return ret;
    }

    /**
     * 按照指定的小数点位数格式化浮点数字字符串，例如，格式化"1.12"成为小数点后为4位，则格式化后为"1.1200"；
     * 
     * @param text
     *            需要被格式化的字符串
     * @param decimals
     *            小数点位数
     * @return 返回格式化后的字符串
     */
    public static String formatDecimal(String text, int decimals) {
        // Only digit strings are changed; any other text, such as a negative number, is returned
        // unchanged. E.g. "5" with decimals 2 becomes "5." plus two zeros, "5.00".
        if (text.matches("^[0-9]+$")) {
            if (decimals >= 1) {
                text = padZero(text + ".", decimals);
            }
        } else if (text.matches("^[0-9]+.[0-9]+$")) {
            String[] splits = text.split("\\.");
            String intPart = splits[0];
            String decPart = splits[1];
            if (decimals < 1) {
                text = intPart;
            } else {
                // Extra decimals are cut, not rounded: "1.239" with decimals 2 has delta -1 and
                // becomes "1.23".
                int decimalDelta = decimals - decPart.length();
                if (decimalDelta >= 0) {
                    text = padZero(text, decimalDelta);
                } else {
                    text = text.substring(0,
                            text.length() + decimalDelta);
                }
            }
        }
        return text;
    }

    public static String formatTotalHand(int totalHand, int openPrice) {
        // 改变成手的逻辑;总手;
        // 将整型转成字符
        String sTotalHand;
        // The packed count is expanded first, so the digit-length thresholds below apply to the
        // real number of hands.
        long hand = Drawer.parseLong(totalHand);
        sTotalHand = String.valueOf(hand);
        String rTotalHand;
        // With no volume, a zero openPrice shows the dash and a non-zero one shows "0".
        if (hand <= 0) {
            if (openPrice == 0) {
                rTotalHand = "—";
            } else {
                rTotalHand = "0";
            }
        } else if (sTotalHand.length() > 6) {
            rTotalHand = String.valueOf(hand / 10000) + "万";
        } else if (sTotalHand.length() == 6) {
            DecimalFormat df = new DecimalFormat("#0.0");
            rTotalHand = String.valueOf(df.format(hand / 10000.0)) + "万";
        } else {
            rTotalHand = sTotalHand;
        }
        return rTotalHand;
    }

    // 改变成股的逻辑;总金额;
    public static String formatTotalMoney(int totalCount) {
        // The code labels count itself as 万, and the thresholds test the digit length of count
        // times 10000. E.g. count 1234 gives 12340000 (8 digits) and "1234.0万"; 12345 gives 9
        // digits and "1.23亿"; from 10000000 up the 亿 value is a whole number with the fraction cut
        // off.
        long count = Drawer.parseLong(totalCount);
        String sTotalCount = String.valueOf(count
                * (long) 10000);
        String rTotalCount = "";
        if (count <= 0) {
            rTotalCount = "—";
        } else if (sTotalCount.length() < 5) {
            // 小于5位，显示为元
            rTotalCount = sTotalCount;
        } else if (sTotalCount.length() < 9 && sTotalCount.length() >= 5) {
            DecimalFormat df = new DecimalFormat("#0.0");
            rTotalCount = String.valueOf(df.format(count / 1.0)) + "万";
        } else if (sTotalCount.length() >= 9 && sTotalCount.length() < 12) {

            DecimalFormat df = new DecimalFormat("#0.00");
            rTotalCount = String.valueOf(df.format(count / 10000.0)) + "亿";
        } else if (sTotalCount.length() >= 12) {

            DecimalFormat df = new DecimalFormat("#");
            rTotalCount = String.valueOf(df.format(count / 10000)) + "亿";
        }
        return rTotalCount;
    }

    // 改变成股的逻辑;总金额;
    public static String formatTotalMoney(long totalCount) {
        // Same thresholds as the int overload, after expanding the packed long.
        totalCount = Drawer.parseLong(totalCount);
        String sTotalCount = String.valueOf(totalCount
                * (long) 10000);
        String rTotalCount = "";
        if (totalCount <= 0) {
            rTotalCount = "—";
        } else if (sTotalCount.length() < 5) {
            // 小于5位，显示为元
            rTotalCount = sTotalCount;
        } else if (sTotalCount.length() < 9 && sTotalCount.length() >= 5) {
            DecimalFormat df = new DecimalFormat("#0.0");
            rTotalCount = String.valueOf(df.format(totalCount / 1.0)) + "万";
        } else if (sTotalCount.length() >= 9 && sTotalCount.length() < 12) {

            DecimalFormat df = new DecimalFormat("#0.00");
            rTotalCount = String.valueOf(df.format(totalCount / 10000.0)) + "亿";
        } else if (sTotalCount.length() >= 12) {

            DecimalFormat df = new DecimalFormat("#");
            rTotalCount = String.valueOf(df.format(totalCount / 10000)) + "亿";
        }
        return rTotalCount;
    }

    // 该变成万的逻辑处理
    public static String formatTotalMoney2(long aMoney) {
        // The value is taken as 万: up to four digits shows "万"; five to seven digits becomes 亿
        // with two decimals, e.g. 123456 gives "12.35亿"; eight or more becomes whole 亿 with the
        // fraction cut off.
        String money = String.valueOf(aMoney);
        if (aMoney <= 0) {
            money = "\u2014";
        } else if (money.length() < 5) {
            money = money + "万";
        } else if (money.length() < 8) {
            DecimalFormat df = new DecimalFormat("#0.00");
            money = String.valueOf(df.format(aMoney / 10000.0)) + "亿";
        } else {
            money = (aMoney / 10000) + "亿";
        }
        return money;
    }

    // 该变成万的逻辑处理
    public static String formatTotalMoney2(int aMoney) {
        // Same steps as the long overload for an int.
        String money = String.valueOf(aMoney);
        if (aMoney <= 0) {
            money = "—";
        } else if (money.length() < 5) {
            money = money + "万";
        } else if (money.length() < 8) {
            DecimalFormat df = new DecimalFormat("#0.00");
            money = String.valueOf(df.format(aMoney / 10000.0)) + "亿";
        } else {
            money = (aMoney / 10000) + "亿";
        }
        return money;
    }

    // 对子单累计成交量的处理
    // 以万为单位保留两位小数，按倒数第二位四舍五入
    public static String formatInVol(int iInVol) {
        // Values with fewer than six characters return an empty string. The tens digit decides
        // rounding by adding 100: 1234567 has tens digit 6, becomes 1234667, and gives "123.46万".
        String sInVol = Integer.toString(iInVol);

        String rinVol = "";

        if (sInVol.length() >= 6) {

            if (Integer.parseInt(sInVol.substring(sInVol.length() - 2,
                    sInVol.length() - 1)) >= 5) {
                sInVol = Integer.toString(iInVol + 100);
            }
            rinVol = sInVol.substring(0, sInVol.length() - 4) + "."
                    + sInVol.substring(sInVol.length() - 4, sInVol.length() - 2)
                    + "万";

        }

        return rinVol;
    }

    // 四舍五入简单的double数处理，并返回处理后的String
    public static String formatNumber(double number, int decimalNum) {
        // new BigDecimal takes the exact binary value of the double, and 4 is
        // BigDecimal.ROUND_HALF_UP; e.g. 2.675 is stored slightly below 2.675 and rounds to
        // "2.67".
        BigDecimal bigDecimal = new BigDecimal(number);
        bigDecimal = bigDecimal.setScale(decimalNum, 4);
        return bigDecimal + "";
    }

    /**
     * @param name
     *            股票名称
     * @param hasAnnouncement
     *            是否有公告
     * @return 如果有公告, 则加上黄色的"*"
     */
    public static SpannableString formatStockName(String name,
            boolean hasAnnouncement) {
        // The star is appended only when hasAnnouncement is true, and the span covers exactly that
        // one character; EXCLUSIVE_INCLUSIVE lets text inserted right after it take the color too.
        String s = name + (hasAnnouncement ? "*" : "");
        SpannableString sp = new SpannableString(s);
        if (hasAnnouncement) {
            sp.setSpan(new ForegroundColorSpan(Color.YELLOW), name.length(),
                    name.length() + 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return sp;
    }

    // 用于判断特殊得字符是否为dec类型数字
    public static boolean isDecNum(String text) {
        boolean result = false;
        try {
            // Anything Double.parseDouble accepts counts, including "NaN", "Infinity" and
            // surrounding whitespace; null throws NullPointerException, which is caught and gives
            // false.
            Double.parseDouble(text);
            result = true;
        } catch (Exception e) {
            return false;
        }
        return result;
    }

    /**
     * 格式化累计量和均价（逻辑算法统一化）
     */
    public static String formatOuterPrice(long price, int scale, int decimal) {
        // The rounded BigDecimal is turned back into a double, so String.valueOf drops trailing
        // zeros and may use exponent form, e.g. price 12300 with scale 2 and decimal 2 gives
        // "123.0", and values of 10000000 or more print with an exponent.
        double temp = price / (Math.pow(10, scale));
        temp = new BigDecimal(temp).setScale(decimal, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
        return new StringBuilder(String.valueOf(temp)).toString();
    }

}
