/*
 * Formats and computes decimal numbers for display by passing values through BigDecimal,
 * converting doubles and floats through their decimal string form so results follow the printed
 * digits rather than the binary value. Most formatting methods catch Exception and return an empty
 * string, and most arithmetic methods return 0 on failure, so a caller cannot tell a failed parse
 * from a real zero. Separate string helpers pad or truncate decimals, insert thousands commas, and
 * split or clean bank card numbers. Two Android helpers shrink leading zeros with a span or cap
 * EditText input at two decimals.
 */
package com.solvorix.claw.base.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数字工具类
 */
public class NumberUtils {

    /**
     * roundingMode takes the BigDecimal ROUND_ int constants, and an unknown mode throws
     * IllegalArgumentException, which is caught and yields "". The result uses toString, so a
     * negative keepNum gives exponent form, for example 1234 with keepNum -2 prints "1.2E+3".
     */
    public static String roundFormat(double value, int keepNum,int roundingMode) {
        try {
            BigDecimal decimal = new BigDecimal(String.valueOf(value));
            return decimal.setScale(keepNum,roundingMode).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Half-up rounding printed with toPlainString, so no exponent form appears. For example 2.345
     * with keepNum 2 gives "2.35".
     */
    public static String roundFormat(double value, int keepNum) {
        return roundNum(value, keepNum).toPlainString();
    }
    /**
     * String.valueOf keeps the shortest decimal form of the double, so 2.675 rounds to 2.68
     * instead of following the binary value just below it.
     */
    private static BigDecimal roundNum(double value, int keepNum) {
        BigDecimal decimal = new BigDecimal(String.valueOf(value));
        return decimal.setScale(keepNum, BigDecimal.ROUND_HALF_UP);
    }
    /**
     * Always prints an explicit sign through the "+" format flag, for example 1.005 with keepNum 2
     * becomes "+1.01" and -0.5 with keepNum 1 becomes "-0.5".
     */
    public static String roundFormatS(double value, int keepNum) {
        double doubleValue = roundNum(value, keepNum).doubleValue();
        // A value that rounds to zero, such as 0.0004 at 2 places, returns a bare "0" instead of
        // "+0.00".
        if(Double.compare(doubleValue,0)==0){
            return "0";
        }
        return String.format("%1$+." + keepNum + "f", doubleValue);
    }

    /**
     * Same rounding as roundFormat(double, int), but it prints with toString and returns "" when
     * an exception is caught.
     */
    public static String roundFormatUpMode(double value, int keepNum) {
        try {
            BigDecimal decimal = new BigDecimal(String.valueOf(value));
            return decimal.setScale(keepNum, BigDecimal.ROUND_HALF_UP).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String roundFormat(float value, int keepNum) {
        try {
            // String.valueOf(float) yields the short float form, so 0.1f is read as "0.1" and not
            // as the widened 0.10000000149... of a double.
            BigDecimal decimal = new BigDecimal(String.valueOf(value));
            return decimal.setScale(keepNum,BigDecimal.ROUND_HALF_UP).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Scales by the Chinese units of ten thousand and one hundred million, each rounded half up.
     * For example 12345 with keepNum 2 gives "1.23万" and 250000000 gives "2.50亿". Negative values
     * fall in the first branch unscaled.
     */
    public static String roundFormat2(double value, int keepNum) {
        if (value < 10000) {
            return "" + roundFormat(value, keepNum);
        } else if (value >= 10000 && value < 100000000) {
            return roundFormat(value / 10000, keepNum) + "万";
        } else {
            return roundFormat(value / 100000000, keepNum) + "亿";
        }
    }
    /**
     * Parses the string, then truncates toward zero into K, M or B units of 1000. For example
     * "1500" with keepNum 1 gives "1.5K" and "999999.9" with keepNum 2 gives "999.99K". A
     * non-numeric string is caught and gives "".
     */
    public static String roundFormat3(String value, int keepNum) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            double valueDou=Double.parseDouble(value);
            if (valueDou < 1000) {
                return "" + roundFormatDown(valueDou, keepNum);
            } else if (valueDou >= 1000 && valueDou < 1000000) {
                return roundFormatDown(valueDou / 1000, keepNum) + "K";
            } else if(valueDou >= 1000000 && valueDou < 1000000000){
                return roundFormatDown(valueDou / 1000000, keepNum) + "M";
            }else if(valueDou >=1000000000){
                return roundFormatDown(valueDou / 1000000000, keepNum) + "B";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Half-up rounding of a decimal string with no double conversion, so "0.125" with keepNum 2
     * gives "0.13".
     */
    public static String roundFormat(String value, int keepNum) {
        try {
            if (value == null || value.equals("")) {
                return "";
            }
            return new BigDecimal(value).setScale(keepNum, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * ROUND_UP moves away from zero whenever a discarded digit is non-zero, so "1.231" gives
     * "1.24" and "-1.231" gives "-1.24" at 2 places.
     */
    public static String roundFormatUp(String value, int keepNum) {
        try {
            if (value == null || value.equals("")) {
                return "";
            }
            return new BigDecimal(value).setScale(keepNum, BigDecimal.ROUND_UP).toPlainString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String roundFormatUp(double value, int keepNum) {
        try {
            // A NaN or infinite double becomes the text "NaN" or "Infinity", which BigDecimal
            // rejects, so the String overload returns "".
            return roundFormatUp(String.valueOf(value), keepNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * ROUND_DOWN truncates toward zero, so "1.239" gives "1.23" and "-1.239" gives "-1.23".
     */
    public static String roundFormatDown(String value, int keepNum) {
        try {
            if (value == null || value.equals("")) {
                return "";
            }
            return new BigDecimal(value).setScale(keepNum, BigDecimal.ROUND_DOWN).toPlainString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String roundFormatDown(Double value, int keepNum) {
        try {
            // A null Double becomes the text "null" through String.valueOf, which fails to parse
            // and yields "".
            return roundFormatDown(String.valueOf(value), keepNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String roundFormatDown(Float value, int keepNum) {
        try {
            return roundFormatDown(String.valueOf(value), keepNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 按 keepPost 的整数倍向下取整，再截取保留 keepNum 位小数
     *
     * @param value    数字字符串
     * @param keepPost 取整的步长
     * @param keepNum  保留几位小数
     * @return
     */
    public static String roundFormatUp(String value, float keepPost, int keepNum) {
        try {
            if (value == null || value.equals("")) {
                return "";
            }
            // Dividing at scale 0 with ROUND_DOWN keeps the whole number of steps, which is then
            // multiplied back. For example "1.237" with step 0.05 gives 24 steps, so 1.20, printed
            // "1.20" at keepNum 2. A step of 0 throws ArithmeticException, which is caught and
            // gives "".
            return new BigDecimal(value).divide(new BigDecimal(String.valueOf(keepPost)), 0, BigDecimal.ROUND_DOWN)
                    .multiply(new BigDecimal(String.valueOf(keepPost)))
                    .setScale(keepNum, BigDecimal.ROUND_DOWN).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Unlike the other roundFormat overloads this one truncates with ROUND_DOWN, and a null
     * decimal is caught and gives "".
     */
    public static String roundFormat(BigDecimal decimal, int keepNum) {
        try {
            return decimal.setScale(keepNum, BigDecimal.ROUND_DOWN).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //返回字符串形式,保留两位小数点,并加%
    public static String getPercentFormat(double d) {
        // The input is not multiplied by 100, so 12.3 gives "12.30%". DecimalFormat rounds
        // half-even by default, so 0.125 gives "0.12%".
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(d) + "%";
    }


    /**
     * * 提供精确的小数位四舍五入处理。
     *
     * @param v     需要四舍五入的数字
     * @param scale 小数点后保留几位
     * @return 四舍五入后的结果
     */

    public static double round(double v, int scale) {

        // A negative scale is rejected here instead of being passed to BigDecimal.
        if (scale < 0) {

            throw new IllegalArgumentException("The scale must be a positive integer or zero");

        }

        BigDecimal b = new BigDecimal(Double.toString(v));

        BigDecimal one = BigDecimal.ONE;

        // Dividing by one at the requested scale is a way to round half up, so 2.345 at scale 2
        // gives 2.35.
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();

    }

    /**
     * 相加
     *
     * @param v1 v1
     * @param v2 v2
     * @return v1 + v2
     */
    public static double add(double v1, double v2) {
        try {
            // Double.toString keeps the decimal form, so 0.1 + 0.2 returns 0.3 exactly rather than
            // 0.30000000000000004. NaN or infinity cannot be parsed, so 0 is returned.
            BigDecimal b1 = new BigDecimal(Double.toString(v1));
            BigDecimal b2 = new BigDecimal(Double.toString(v2));
            return b1.add(b2).doubleValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 相减
     *
     * @param v1 v1
     * @param v2 v2
     * @return v1 - v2
     */
    public static double sub(double v1, double v2) {
        try {
            // Same decimal-string approach as add, so 1.1 - 0.2 returns 0.9, and NaN or infinite
            // input returns 0.
            BigDecimal b1 = new BigDecimal(Double.toString(v1));
            BigDecimal b2 = new BigDecimal(Double.toString(v2));
            return b1.subtract(b2).doubleValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 相加
     *
     * @param v1 v1
     * @param v2 v2
     * @return v1 + v2
     */
    public static double add(String v1, String v2) {
        try {
            // A null, empty or malformed string throws inside the try, so the method returns 0 and
            // not an exception.
            BigDecimal b1 = new BigDecimal(v1);
            BigDecimal b2 = new BigDecimal(v2);
            return b1.add(b2).doubleValue();
        } catch (Exception e) {
            return 0;
        }
    }
    /**
     * Returns the exact sum as plain text with no double conversion, so "0.1" plus "0.2" gives
     * "0.3". Malformed input gives "".
     */
    public static String add2(String v1, String v2) {
        try {
            BigDecimal b1 = new BigDecimal(v1);
            BigDecimal b2 = new BigDecimal(v2);
            return b1.add(b2).toPlainString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 相减
     *
     * @param v1 v1
     * @param v2 v2
     * @return v1 - v2
     */
    public static double sub(String v1, String v2) {
        try {
            // Any parse failure, including null or empty input, returns 0.
            BigDecimal b1 = new BigDecimal(v1);
            BigDecimal b2 = new BigDecimal(v2);
            return b1.subtract(b2).doubleValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 相乘
     *
     * @param v1 v1
     * @param v2 v2
     * @return v1 * v2
     */
    public static double mul(double v1, double v2) {
        try {
            // Multiplies the decimal forms, so 1.1 * 3 returns 3.3 and not 3.3000000000000003.
            BigDecimal b1 = new BigDecimal(Double.toString(v1));
            BigDecimal b2 = new BigDecimal(Double.toString(v2));
            return b1.multiply(b2).doubleValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 相乘
     *
     * @param v1 v1
     * @param v2 v2
     * @return v1 * v2
     */
    public static double mul(String v1, String v2) {
        try {
            // Empty or null operands return 0 before parsing, and malformed text is caught and
            // also returns 0.
            if (TextUtils.isEmpty(v1) || TextUtils.isEmpty(v2)) {
                return 0;
            }
            BigDecimal b1 = new BigDecimal(v1);
            BigDecimal b2 = new BigDecimal(v2);
            return b1.multiply(b2).doubleValue();
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 除法
     *
     * @param v1 除数
     * @param v2 被除数
     * @return v2 / v1
     */
    public static double div(double v1, double v2) {
        // Note the argument order: v2 is divided by v1, so div(4, 1) returns 0.25, rounded half up
        // to 10 places.
        return div(v1, v2, DEF_DIV_SCALE);
    }

    /**
     * 提供相对精确的除法运算。当发生除不尽的情况时，由scale参数指定精度，以后的数字四舍五入。
     *
     * @param v1    除数
     * @param v2    被除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return v2 / v1
     */
    public static double div(double v1, double v2, int scale) {
        try {
            // This exception is thrown inside the try and caught below, so a negative scale
            // returns 0 instead of propagating.
            if (scale < 0) {
                throw new IllegalArgumentException("The scale must be a positive integer or zero");
            }
            BigDecimal b1 = new BigDecimal(Double.toString(v1));
            BigDecimal b2 = new BigDecimal(Double.toString(v2));
            // A zero divisor throws ArithmeticException, which is caught and returns 0. For
            // example div(3, 1, 2) returns 0.33.
            return b2.divide(b1, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
            return 0;
        }
    }

    public static double div(String v1, String v2) {
        try {
            // Returns v2 / v1 at the default scale of 10, with empty or malformed input giving 0.
            if (TextUtils.isEmpty(v1) || TextUtils.isEmpty(v2)) {
                return 0;
            }
            return div(v1, v2, DEF_DIV_SCALE);
        } catch (Exception e) {
        }
        return 0;
    }

    public static String divStr(String v1, String v2) {
        try {
            if (TextUtils.isEmpty(v1) || TextUtils.isEmpty(v2)) {
                return "";
            }
            BigDecimal b1 = new BigDecimal(v1);
            BigDecimal b2 = new BigDecimal(v2);
            // Divides v2 by v1 at 18 places, so divStr("3", "1") gives "0.333333333333333333". A
            // zero divisor or bad input gives "".
            return b2.divide(b1, 18, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 描述：提供（相对）精确的除法运算. 当发生除不尽的情况时，由scale指定精度
     *
     * @param v1    除数
     * @param v2    被除数
     * @param scale 精度
     * @return v2 / v1
     */
    public static double div(String v1, String v2, int scale) {
        try {
            // Same contract as div(double, double, int): empty input, a negative scale, a zero
            // divisor or unparseable text all return 0.
            if (TextUtils.isEmpty(v1) || TextUtils.isEmpty(v2)) {
                return 0;
            }
            if (scale < 0) {
                throw new IllegalArgumentException("The scale must be a positive integer or zero");
            }
            BigDecimal b1 = new BigDecimal(v1);
            BigDecimal b2 = new BigDecimal(v2);
            return b2.divide(b1, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
        }
        return 0;
    }

    // 默认除法运算精度
    private static final int DEF_DIV_SCALE = 10;

    /**
     * 获取到小数点后面需要保留几位小数
     *
     * @param digit
     * @return
     */
    public static int calNumberCount(Context context, String digit) {
        try {
            // Counts how many places the first '1' sits after the decimal point. For example
            // "0.01" gives integer end 1 and '1' at index 3, so differ is -2 and 2 places are
            // kept. "10" or "1" gives 0, and a string with no '1' also returns 0.
            if (!TextUtils.isEmpty(digit) && digit.contains("1")) {
                int num = 0;
                int endIndex = digit.length(); //结束节点，不包括
                if (digit.contains(".")) {
                    endIndex = digit.indexOf(".");
                }
                int differ = endIndex - digit.indexOf("1");
                if (differ > 0) {//1这个数在小数的个位或者十位等等，考虑10-99场景
                    String assemS  = String.valueOf(1);
                    while (differ > 0) {
                        assemS = assemS + "0";
                        differ--;
                    }
                } else if (differ < 0) {//1在小数点后面,有几位就保留几位
                    num = Math.abs(differ);
                }
                return num;
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Pads or truncates the text itself without any rounding. For example "1.2" with digit 3 gives
     * "1.200", "1.2345" with digit 2 gives "1.23", "12" with digit 2 gives "12.00", and "1.5" with
     * digit 0 gives "1".
     */
    public static String roundingString(String numberString, int digit) {
        if (TextUtils.isEmpty(numberString)) {
            return numberString;
        }
        if (numberString.contains(".")) {
            int dIdx = numberString.indexOf(".");
            int digitNum = numberString.length() - dIdx - 1;
            if (digitNum < digit) {
                for (int i = 0; i < digit - digitNum; i++) {
                    numberString = numberString + "0";
                }
            } else {
                if (digit > 0) {
                    numberString = numberString.substring(0, numberString.indexOf(".") + 1 + digit);
                } else {
                    numberString = numberString.substring(0, numberString.indexOf("."));
                }
            }
        } else {
            if (digit > 0) {
                numberString = numberString + ".";
            }
            for (int i = 0; i < digit; i++) {
                numberString = numberString + "0";
            }
        }
        return numberString;
    }

    /**
     * Truncates toward zero with BigDecimal. An unparseable string is returned unchanged rather
     * than emptied.
     */
    public static String roundDownString(String numberString, int digit) {
        try {
            if (!TextUtils.isEmpty(numberString)) {
                numberString = new BigDecimal(numberString).setScale(digit, BigDecimal.ROUND_DOWN).toPlainString();
            }
        } catch (Exception e) {
        }
        return numberString;
    }

    /**
     * Rounds away from zero, so "1.201" at 2 places gives "1.21". Unparseable input is returned as
     * given.
     */
    public static String roundUpString(String numberString, int digit) {
        try {
            if (!TextUtils.isEmpty(numberString)) {
                numberString = new BigDecimal(numberString).setScale(digit, BigDecimal.ROUND_UP).toPlainString();
            }
        } catch (Exception e) {
        }
        return numberString;
    }

    /**
     * 使用java正则表达式去掉多余的.与0
     *
     * @param s
     * @return
     */
    public static String subZeroAndDot(String s) {
        // Only strings whose dot is not the first character are trimmed. For example "1.500"
        // becomes "1.5" and "2.000" becomes "2.", then "2". A string without a dot, such as "100",
        // keeps its zeros.
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    /**
     * 去除小数点最后的0
     *
     * @param numberString
     * @return
     */
    public static String stripTrailingZeros(String numberString) {
        // BigDecimal does the work, so "1.2300" gives "1.23" and "100.0" gives "100" without
        // exponent form. Malformed input throws NumberFormatException because nothing is caught.
        return new BigDecimal(numberString).stripTrailingZeros().toPlainString();
    }

    /**
     * 描述：对开头连续的 0 与小数点设置不同的字号
     *
     * @param v_str      需要处理的数字字符串
     * @param pixel_size 需要调整的大小，像素
     * @return
     */
    public static SpannableString processPrice(String v_str, int pixel_size) {
        SpannableString spanString = new SpannableString(v_str);
        int endIndex = 0;
        int downindex = 0;
        // Walks forward over leading '0' and '.' characters. For "00.05" the scan stops at '5'
        // with endIndex 4, so the span covers "00.0".
        while (true) {
            // On an empty string this leaves endIndex at 0, giving a zero-length span. For "0.00",
            // endIndex becomes 3, so the final character keeps the normal size.
            if (endIndex >= spanString.length()) {
                // 全部为 0 或小数点时，结束位置取最后一个字符的下标
                endIndex = downindex;
                break;
            }
            if (spanString.charAt(endIndex) != '0' && spanString.charAt(endIndex) != '.') {
                break;
            }
            downindex = endIndex;
            endIndex++;
        }
        /* span标记开头的0与小数点 */
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(pixel_size);
        spanString.setSpan(span, 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * 将数字转换为 多少百分比
     * 例如 double 0.3567 转换返回为 35.67%
     *
     * @param dec    需要转的数字
     * @param length 保留几位小数点
     * @return
     */
    public static String doubleToPercent(double dec, int length) {
        // The percent format multiplies by 100. Setting both minimum and maximum fraction digits
        // pads as well as rounds, so 0.5 with length 2 gives "50.00%". Grouping and symbols follow
        // the default locale.
        NumberFormat percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(length);
        percentFormat.setMinimumFractionDigits(length);
        return percentFormat.format(dec);
    }

    /**
     * 将double数字保留2位
     *
     * @param dec
     * @return
     */
    public static String keep2Decimal(double dec) {
        // Half-up rounding of the decimal string form, so 1.005 gives "1.01" and 2 gives "2.00".
        BigDecimal b = new BigDecimal(String.valueOf(dec));
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 字符串保留2位
     *
     * @param dec
     * @return
     */
    public static double stringToDouble(String dec) {
        // Only null or empty strings return 0. Malformed text throws NumberFormatException to the
        // caller.
        if (!TextUtils.isEmpty(dec)) {
            BigDecimal decimal = new BigDecimal(dec);
            decimal = decimal.setScale(2, RoundingMode.HALF_UP);
            return decimal.doubleValue();
        } else {
            return 0d;
        }
    }

    public static double stringToDouble(String dec, int len) {
        // There is no empty check here, so null or empty input throws, while "1.235" with len 2
        // returns 1.24.
        BigDecimal decimal = new BigDecimal(dec);
        decimal = decimal.setScale(len, RoundingMode.HALF_UP);
        return decimal.doubleValue();
    }

    /**
     * EditText输入小数点后不超过2位
     *
     * @param editText
     */
    public static void afterDotTwo(EditText editText) {
        // Returning null accepts the typed text, and returning "" rejects it.
        InputFilter lengthFilter = (source, start, end, dest, dstart, dend) -> {
            // A dot typed into an empty field is replaced by "0.", so the value never starts with
            // a bare dot.
            if (dest.length() == 0 && source.equals(".")) {
                return "0.";
            }
            String[] strings = dest.toString().split("\\.");
            if (strings.length > 1) {
                // Blocks typing only when the existing fraction already has two digits and the
                // cursor is after the dot, so digits can still be inserted before the dot.
                if (strings[1].length() == 2 && dstart > dest.toString().indexOf(".")) {//只允许输入两位小数
                    return "";
                }
            }
            return null;
        };
        // setFilters replaces the whole filter array, so any filter set earlier, such as a max
        // length, is dropped.
        editText.setFilters(new InputFilter[]{lengthFilter});
    }

    /**
     * 获取银行卡号后4位
     */
    public static String bankCardNumberFourLast(String bankCardNumber) {
        // Returns the last four characters when there are at least four, for example "6222123"
        // gives "2123". A shorter string is returned whole, and null or empty input returns null.
        if (!TextUtils.isEmpty(bankCardNumber)) {
            int length = bankCardNumber.length();
            if (length > 3) {
                return bankCardNumber.substring(length - 4, length);
            }
            return bankCardNumber;
        } else {
            return null;
        }

    }

    /**
     * 迭代处理银行卡，每四位数字后面加空格
     *
     * @param bankCardNum
     * @return
     */
    public static String handleBankCardNum(String bankCardNum) {
        // Null or empty input gives "". Otherwise the recursive helper does the grouping.
        if (!TextUtils.isEmpty(bankCardNum)) {
            return handleBankCard(bankCardNum);
        }
        return "";
    }

    /**
     * Takes four characters plus a space, then recurses on the rest. For example "1234567890"
     * gives "1234 5678 90". A remainder of exactly four gets no trailing space. Recursion depth
     * grows with length divided by four.
     */
    public static String handleBankCard(String bankCardNum) {
        String rstString = "";
        if (!TextUtils.isEmpty(bankCardNum)) {
            if (bankCardNum.length() > 4) {
                rstString += bankCardNum.substring(0, 4) + " ";
                rstString += handleBankCard(bankCardNum.substring(4));
            } else {
                rstString += bankCardNum;
            }
        }
        return rstString;
    }

    /**
     * Keeps only characters that survive trim, so spaces and any character at or below U+0020 are
     * dropped. Null input gives "".
     */
    public static String clearNumberSpace(String bankCardNum) {
        StringBuffer str = new StringBuffer();
        String tmpNum = "";
        if (!TextUtils.isEmpty(bankCardNum)) {
            for (int i = 0; i < bankCardNum.length(); i++) {
                tmpNum = String.valueOf(bankCardNum.charAt(i));
                if (!TextUtils.isEmpty(tmpNum.trim())) {
                    str.append(bankCardNum.charAt(i));
                }
            }
        }
        return str.toString();
    }

    /**
     * 去掉获取到的wifi名称""双引号
     *
     * @param wifiInfo
     * @return
     */
    public static String stringReplace(String wifiInfo) {
        String regex = "\"";
        // Removes every double quote, not only the surrounding pair. A null argument throws
        // NullPointerException.
        return wifiInfo.replace(regex, "");
    }

    /**
     * 数字加, 1000.00 转成 1,000.00
     *
     * @param numStr
     * @return
     */
    static public String strAddComma(String numStr) {
        String rtStr = "";
        if (numStr == null) {
            numStr = "";
        }
        String subStr = "";
        // The fraction, including its dot, is set aside and appended unchanged at the end.
        if (numStr.contains(".")) {
            subStr = numStr.substring(numStr.indexOf("."), numStr.length());
            numStr = numStr.substring(0, numStr.indexOf("."));
        }

        StringBuilder stringBuilder = new StringBuilder(numStr);
        // Works on the reversed integer part so groups of three are counted from the units digit.
        // For example "123456" reverses to "654321", becomes "654,321," and then "123,456".
        String str = stringBuilder.reverse().toString();
        for (int i = 0; i < str.length(); i++) {
            int start = 3 * i;
            int end = start + 3;
            if (end > str.length()) {
                rtStr += str.substring(start, str.length());
                break;
            }
            rtStr += str.substring(start, end) + ",";
        }
        if (rtStr.endsWith(",")) {
            rtStr = rtStr.substring(0, rtStr.length() - 1);
        }
        // A sign left alone in the last group produces ",-". For example "-123" reverses to
        // "321-", becomes "321,-", is fixed to "321-", and then reads "-123".
        if (rtStr.endsWith(",-") || rtStr.endsWith(",+")) {
            rtStr = rtStr.substring(0, rtStr.length() - 2) + rtStr.substring(rtStr.length() - 1);
        }
        stringBuilder = new StringBuilder(rtStr);
        rtStr = stringBuilder.reverse().toString();
        return rtStr + subStr;
    }

    /**
     * 正则表达式判断输入的字符串是否是数字
     *
     * @param str
     * @return
     */
    public static boolean isNumeric(final String str) {
        // Accepts an optional leading minus, digits, and an optional fraction with at least one
        // digit. So "-1.5" and "10" match, while "+1", ".5" and "1." do not.
        String reg = "-?[0-9]+(\\.[0-9]+)?";
        Pattern pattern = Pattern.compile(reg);
        Matcher m = pattern.matcher(str);
        if (!m.matches()) {
            return false;
        }
        return true;
    }
}
