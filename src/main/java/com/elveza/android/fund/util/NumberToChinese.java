/*
 * Turns a decimal number string into its Chinese financial-numeral form and appends a unit. The
 * integer part is read digit by digit, each digit's place value deciding its unit character, and
 * the ten-thousand and hundred-million units are handled specially. The decimal part is then
 * written either as single digits after 点 (unit 份) or as 角/分 amounts. powerToChinese,
 * numberToChinese, isInteger and isSpecialPower are the lookups the main loop relies on.
 */
package com.elveza.android.fund.util;

public class NumberToChinese
{
    /*
     * 拾佰仟万拾佰仟亿拾佰仟
     */
    private static final String[] SPECIAL_POWER = { "", "万", "亿" };

    /**
     * Zero is compared against the end of the output in several places, so the same character must
     * be used wherever zero is appended.
     */
    private static final String ZERO = "零";

    /**
     * 数字转中文大写
     * @param digitStr 数字字符串
     * @param unit 单位是什么(例如:元,份,成等)
     * @return 中文大写描述串结果
     */
    public static String convert(String digitStr, String unit)
    {
        // An empty input returns an empty string without the unit.
        if (digitStr.length() == 0) return "";
        StringBuilder ret = new StringBuilder();// 数字字符串 整型
        // Only text before the first dot is treated as the integer part; the full string is used
        // again later for the decimals.
        String digitStrInt = digitStr.substring(0, digitStr.contains(".") ? digitStr.indexOf(".") : digitStr.length());// 去除小数位

        int length = digitStrInt.length();
        for (int i = 0; i < length; i++)
        {
            String number = digitStrInt.substring(i, i + 1); // 数字
            // Place value counted from the right: for "10500", the first digit has power 4
            // (ten-thousands) and the last has power 0.
            int power = length - 1 - i; // 权

            String chineseOfNumber = numberToChinese(number); // 数字对应的汉字
            String powerAsChinese = powerToChinese(power); // 权对应的汉字
            // Writes the digit unless it is a zero that follows another zero, which collapses runs
            // of zeros into one; the length check still lets a leading "0" through, so "0" gives
            // 零.
            if (!(number.equals("0") && ret.toString().endsWith(ZERO)) || ret.length() == 0) ret.append(chineseOfNumber); // 录入汉字

            if (power == 0) continue;
            // Powers 1 to 3 within each group of four take 拾, 佰 or 仟, and only after a nonzero
            // digit.
            if (power % 4 != 0) // 仟，佰，拾
            {
                if (!number.equals("0")) // 数字为0，不加权;数字不为0，加权
                {
                    ret.append(powerAsChinese);
                }
            }
            else
            // 万，亿
            {
                int retLength = ret.length();
                // Trace for "100000": after 壹拾, the zero at power 4 leaves 壹拾零; the character
                // before that 零 is 拾, not a group unit, so 万 is inserted before the 零, giving
                // 壹拾万零. The trailing 零 is stripped at the end, giving 壹拾万.
                if (retLength > 1 && ret.toString().endsWith(ZERO) && !isSpecialPower(ret.substring(retLength - 2, retLength - 1)))
                {
                    ret.insert(ret.length() - 1, powerAsChinese);
                }
                else
                {
                    // The group unit is appended only after a nonzero digit, and only if the
                    // output does not already end in a group unit. For "10500", 壹 at power 4
                    // becomes 壹万; the whole string ends as 壹万零伍佰元整.
                    if (!(number.equals("0") || isSpecialPower(ret.substring(retLength - 1, retLength))))
                    {
                        ret.append(powerToChinese(power));
                    }
                }
            }
        }

        /**
         * 去除最后多余的"零"
         */
        if (ret.toString().endsWith(ZERO) && ret.length() > 1) ret.deleteCharAt(ret.length() - 1);

        /**
         * 开始拼接单位与小数点后面的数字
         */
        if (unit.equals("份"))
        {
            // With unit 份, decimals are read digit by digit: "3.25" gives 叁点贰伍份. Trailing zeros
            // such as "3.00" are skipped as integral.
            if (!isInteger(digitStr)) // 小数点后面不为零时，拼接小数部分
            {
                int indexOfPoint = digitStr.indexOf(".");
                ret.append("点");
                for (int i = indexOfPoint + 1; i < digitStr.length(); i++)
                {
                    String number = digitStr.substring(i, i + 1); // 数字
                    ret.append(numberToChinese(number));
                }// end of for
            }
            ret.append(unit);
        }
        else
        {
            ret.append(unit);
            // For other units, an integral value ends in 整 after the unit, e.g. "10500" with 元
            // gives 壹万零伍佰元整.
            if (isInteger(digitStr)) // 小数点后面为零，直接输出单位
            {
                ret.append("整");
            }
            else
            {
                int indexOfPoint = digitStr.indexOf(".");
                for (int i = indexOfPoint + 1; i < digitStr.length(); i++)
                {
                    String number = digitStr.substring(i, i + 1); // 数字
                    // Zero decimals are skipped rather than written, so a zero digit never gets a
                    // 角 or 分 after it.
                    if (number.equals("0")) continue;
                    ret.append(numberToChinese(number));
                    // The power is negative here: for "3.25", indexOfPoint is 1, so the digits get
                    // -1 (角) and -2 (分), giving 叁元贰角伍分.
                    ret.append(powerToChinese(indexOfPoint - i));
                }// end of for
            }
        }

        return ret.toString();
    }

    // ************************************* private methods *****************************************

    /**
     * 依据权表示出中文汉字
     */
    private static String powerToChinese(int power)
    {
        // Java's % keeps the sign of the dividend, so the negative decimal powers -1 and -2 reach
        // their own cases; -3 falls to default and adds no unit.
        switch (power % 4)
        {
        case 0: // 数值位上就是四的整数倍,要区分处理。
        {
            int i = power / 4;
            // power/4 picks the group unit: 0 for none, 1 for 万, 2 for 亿. From power 12 up, a
            // fixed literal message is returned in place of a unit.
            return (i < SPECIAL_POWER.length) ? SPECIAL_POWER[i] : "<你好有钱啊>";
        }
        case 1:
            return "拾";
        case 2:
            return "佰";
        case 3:
            return "仟";
        case -1:
            return "角";
        case -2:
            return "分";
        default:
            return "";
        }
    }

    /**
     * 1-壹，2-贰，3-叁，4-肆，5-伍，6-陆，7-柒，8-捌，9-玖
     */
    private static String numberToChinese(String number)
    {
        try
        {
            // Input is a single character; a non-digit such as a sign or comma fails to parse or
            // matches no case, and falls through to the empty result below.
            int integerOfNumber = Integer.parseInt(number);
            switch (integerOfNumber)
            {
            case 0:
                return ZERO;
            case 1:
                return "壹";
            case 2:
                return "贰";
            case 3:
                return "叁";
            case 4:
                return "肆";
            case 5:
                return "伍";
            case 6:
                return "陆";
            case 7:
                return "柒";
            case 8:
                return "捌";
            case 9:
                return "玖";
            }
        }
        catch (Exception e)
        {
        }
        return "";
    }

    /**
     * True when there is no dot, the string ends with a dot, or every character after the dot is
     * '0': "12.00" is true, "12.05" is false.
     */
    private static boolean isInteger(String digitStr)
    {
        boolean result = true;
        if (digitStr.contains(".") && !digitStr.endsWith("."))
        {
            int indexOfPoint = digitStr.indexOf(".");
            for (int i = digitStr.length() - 1; i > indexOfPoint; i--)
            {
                if (digitStr.charAt(i) != '0')
                {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Checks whether a one-character string is one of the SPECIAL_POWER entries, which convert
     * uses to avoid writing 万 or 亿 twice in a row.
     */
    private static boolean isSpecialPower(String power)
    {
        boolean result = false;

        for (String spPrower : SPECIAL_POWER)
        {
            if (spPrower.equals(power))
            {
                result = true;
                break;
            }
        }
        return result;
    }
}
