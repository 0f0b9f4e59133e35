/*
 * Static helpers that turn raw integers and strings into display text. They cover fixed-point
 * numbers with an implied count of decimals, HHmmss times, date strings with 年月日 markers,
 * sign-based ARGB color ints, and large amounts scaled into 亿 or 万亿 with a precision chosen by
 * digit count. No method keeps state. Each parses its input by fixed positions or separators and
 * throws on input in another shape, except ShowNewstime, which returns its input unchanged.
 */
package com.elveza.android.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Formattion {

    public static String FormatPrice(int iPrice, int iDec) {
        // Pads the absolute value with zeros until it has more digits than iDec, so the integer
        // part is at least "0": 5 with 2 decimals becomes "005" and then "0.05", and -1234 with 2
        // gives "-12.34". With iDec 0 the result ends in a bare dot, as in "5.".
        String t = String.valueOf(Math.abs(iPrice));
        while (t.length() <= iDec) {
            t = "0" + t;
        }
        if (iPrice < 0) {
            t = "-" + t;
        }
        t = t.substring(0, t.length() - iDec) + "." + t.substring(t.length() - iDec, t.length());
        return t;
    }
    
    public static String formatWithDecimal(int iValue,int iOrigDec,int iDesDec){
    	// Rounds only when the source has more than 2 decimals; otherwise iDesDec is ignored. For
    	// example, 12345 with 3 and 2 gives "12.345", which rounds half up to "12.35".
    	String t = format(iValue, iOrigDec);
    	if(iOrigDec>2){
    		t=new BigDecimal(t).setScale(iDesDec,BigDecimal.ROUND_HALF_UP)+"";
    	}
    	return t;
    }
    
    public static String format(int v, int d) {
        // Takes the same steps as FormatPrice.
        String t = String.valueOf(Math.abs(v));
        while (t.length() <= d) {
            t = "0" + t;
        }
        if (v < 0) {
            t = "-" + t;
        }
        t = t.substring(0, t.length() - d) + "." + t.substring(t.length() - d, t.length());
        return t;
    }
    
    public static String FormatDate(String iDate) {
        // Expects "yyyy-MM-dd rest" and appends the part after the first space unchanged. Input
        // without a space, or with fewer than three dash fields, throws.
        String[] temp = iDate.split(" ")[0].split("-");
        String t = temp[0] + "年" + temp[1] + "月" + temp[2] + "日" + " " + iDate.split(" ")[1];
        return t;
    }
    public static final String FormatTime(int iTime) {
        String tStr = String.valueOf(iTime);
        // Short values gain leading zeros and longer ones keep only their first six digits, so
        // 93005 becomes "093005" and is shown as "09:30:05".
        if (tStr.length() < 6) {
            // 左侧补零到6位 (HHmmss)
            while (tStr.length() < 6) {
                tStr = "0" + tStr;
            }
        } else if (tStr.length() > 6) {
            tStr = tStr.substring(0, 6);
        }
        return tStr.substring(0, 2) + ":" + tStr.substring(2, 4) + ":"
                + tStr.substring(4);

    }

    public static int FormatColor(int iPrice) {
        // Picks one of three ARGB ints by the sign of the value.
        if (iPrice == 0) {
            return 0xFFFFFFFF;
        } else if (iPrice > 0) {
            return 0xFFFF0000;
        } else {
            return 0xFF00CC00;
        }
    }

    public static int FormatColor(int iPrice, int iClosePrice) {
        // A zero on either side counts as no change and gives the zero color.
        return FormatColor((iPrice != 0 && iClosePrice != 0) ? iPrice
                - iClosePrice : 0);
    }

    public static String FormatTotalShiZhi(long iTotalShiZhi) {

        // The input is scaled by 10000 before formatting, and the digit count of the product picks
        // the unit. For example, 123456 becomes 1234560000 (10 digits), shown as "12.3亿".
        iTotalShiZhi *= 10000;
        String money = String.valueOf(iTotalShiZhi);
        int Length = money.length();

        if (iTotalShiZhi == 0) {
            return "—";
        } else {

            if (Length >= 13) { //大于万亿的 显示万亿
                DecimalFormat df = new DecimalFormat("#0.00");
                return df.format(iTotalShiZhi / 1000000000000.0) + "万亿";
            } else if (Length >= 11 && Length < 13) {  //百亿到千亿的 不显示小数
                // With 11 or 12 digits the result is whole 亿, rounded half up by hand from the
                // digit below. For example, 12345678 becomes 123456780000, that digit is 5, and
                // the result is 1235 instead of 1234.
                long value = (iTotalShiZhi / 10000000) % 10;
                if (value >= 5) {
                    return (iTotalShiZhi / 100000000 + 1) + "亿";
                } else {
                    return (iTotalShiZhi / 100000000) + "亿";
                }

            } else if (Length >= 10 && Length < 11) {// 十亿到百亿 显示1位小数
                // DecimalFormat here uses its default half-even rounding, unlike the manual
                // half-up branch above.
                DecimalFormat df = new DecimalFormat("#0.0");
                return df.format(iTotalShiZhi / 100000000.0) + "亿";
            } else if (Length >= 9 && Length < 10) {// 一亿到十亿 显示2位小数
                DecimalFormat df = new DecimalFormat("#0.00");
                return df.format(iTotalShiZhi / 100000000.0) + "亿";
            } else { // 小于一亿的 显示3位小数
                // Below 9 digits the value shows three decimals, while FormatLiuTongShiZhi and
                // FormatGuBen use two here.
                DecimalFormat df = new DecimalFormat("#0.000");
                return df.format(iTotalShiZhi / 100000000.0) + "亿";
            }
        }
    }

    public static String FormatLiuTongShiZhi(long iLiuTongShiZhi) {
        iLiuTongShiZhi *= 10000;
        String money = String.valueOf(iLiuTongShiZhi);
        int Length = money.length();

        // Unlike FormatTotalShiZhi, negative values also show the dash.
        if (iLiuTongShiZhi <= 0) {
            return "—";
        } else {

            if (Length >= 13) {        //大于万亿的 显示万亿
                DecimalFormat df = new DecimalFormat("#0.00");
                return df.format(iLiuTongShiZhi / 1000000000000.0) + "万亿";
            } else if (Length >= 11 && Length < 13) { //百亿到千亿的 不显示小数
                long value = (iLiuTongShiZhi / 10000000) % 10;
                if (value >= 5) {
                    return (iLiuTongShiZhi / 100000000 + 1) + "亿";
                } else {
                    return (iLiuTongShiZhi / 100000000) + "亿";
                }
            } else if (Length >= 10 && Length < 11) { // 十亿到百亿 显示1位小数
                DecimalFormat df = new DecimalFormat("#0.0");
                return df.format(iLiuTongShiZhi / 100000000.0) + "亿";
            } else { // 小于十亿的 显示2位小数
                DecimalFormat df = new DecimalFormat("#0.00");
                return df.format(iLiuTongShiZhi / 100000000.0) + "亿";
            }
        }
    }

    public static String FormatGuBen(long iGuben) {
        // Uses the same bands as FormatLiuTongShiZhi but with no scaling by 10000.
        long GuBen = iGuben;
        String money = String.valueOf(GuBen);
        int Length = money.length();
        if (iGuben <= 0)
            return "—";
        else {
            if (Length >= 13) {
                DecimalFormat df = new DecimalFormat("#0.00");
                return df.format(GuBen / 1000000000000.0) + "万亿";
            } else if (Length >= 11 && Length < 13) {
                long value = (GuBen / 10000000) % 10;
                if (value >= 5) {
                    return (GuBen / 100000000 + 1) + "亿";
                } else {
                    return (GuBen / 100000000) + "亿";
                }
            } else if (Length >= 10 && Length < 11) {
                DecimalFormat df = new DecimalFormat("#0.0");
                return df.format(GuBen / 100000000.0) + "亿";
            } else {
                DecimalFormat df = new DecimalFormat("#0.00");
                return df.format(GuBen / 100000000.0) + "亿";
            }
        }

    }

    /**
     * 显示的信息时间的格式化
     * 
     * @param fulltime 带有 年月日时分格式的时间
     * @return
     */
    public static String ShowNewstime(String fulltime) {
        try {
            // Expects "yyyy-MM-dd HH:mm...", and compares the date part with today and yesterday
            // in the default calendar and time zone. Today gives "HH:mm", yesterday gives "昨天",
            // and any other day gives "MM-dd".
            String _day = fulltime.substring(0, 10);
            String yestodayDate;
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            yestodayDate = new SimpleDateFormat("yyyy-MM-dd").format(cal
                    .getTime());
            Calendar cur = Calendar.getInstance();
            String today = new SimpleDateFormat("yyyy-MM-dd").format(cur
                    .getTime());
            if (today.equals(_day)) {
                fulltime = fulltime.substring(11, 16);
            } else {
                if (yestodayDate.equals(_day))
                    fulltime = "昨天";
                else
                    fulltime = fulltime.substring(5, 10);
            }
        } catch (Exception e) {

        }
        // Input too short for the substrings comes back unchanged, because the exception is
        // swallowed before fulltime is reassigned.
        return fulltime;
    }
    
    public static String FormatNewsTitleTime(String iDate) {
        String[] temp = iDate.split("-");
        // Expects "yyyy-MM-dd", and the result keeps a trailing space after 日.
        String t = temp[0] + "年" + temp[1] + "月" + temp[2] + "日 " ;
        return t;
    }
}
