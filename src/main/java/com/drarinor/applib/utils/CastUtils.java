/*
 * Helpers that turn text into numbers and colors, plus a number formatter. Each numeric parser
 * returns the caller's fallback for empty or unparsable text and logs the failure through
 * LogUtils. LogUtils first checks Config2.isDebug, so a failed parse before Config2.configSync
 * raises Config2's RuntimeException instead of returning the fallback.
 */
package com.drarinor.applib.utils;

import android.graphics.Color;
import android.text.TextUtils;

import java.text.DecimalFormat;

public class CastUtils {
    private static final String TAG = "CastUtils";

    /**
     * Integer.parseInt rejects decimals and surrounding spaces, so "12.5" or " 7" return
     * failedValue, as do values outside the int range.
     */
    public static int castToInt(String intText, int failedValue) {
        if (TextUtils.isEmpty(intText)) {
            return failedValue;
        }
        try {
            return Integer.parseInt(intText);
        } catch (Exception e) {
            LogUtils.logWarnThrowable("CastUtils.cast(String, Integer) faild. intText = " + intText + ", failedValue = " + failedValue, e);
            return failedValue;
        }
    }

    public static float castToFloat(String floatText, float failedValue) {
        if (TextUtils.isEmpty(floatText)) {
            return failedValue;
        }
        try {
            // Float.valueOf trims surrounding whitespace and accepts forms such as 1e3, so it is
            // looser than the int parser.
            return Float.valueOf(floatText);
        } catch (Exception e) {
            LogUtils.logWarnThrowable("CastUtils.cast(String, float) faild. floatText = " + floatText + ", failedValue = " + failedValue, e);
            return failedValue;
        }
    }


    /**
     * Long.valueOf rejects decimals and surrounding spaces, so "10.0" returns failedValue.
     */
    public static long castToLong(String longText, long failedValue) {

        if (TextUtils.isEmpty(longText)) {
            return failedValue;
        }
        try {
            return Long.valueOf(longText);
        } catch (Exception e) {
            LogUtils.logWarnThrowable("CastUtils.cast(String, long) faild. floatText = " + longText + ", failedValue = " + failedValue, e);
            return failedValue;
        }
    }

    /**
     * Removes only the ASCII space character; tabs and other whitespace stay, and text must be
     * non-null.
     */
    public static String removeSpaces(String text) {
        return text.replace(" ", "");
    }

    public static double castToDouble(String longText, double failedValue) {

        if (TextUtils.isEmpty(longText)) {
            return failedValue;
        }
        try {
            // Double.valueOf trims whitespace and accepts NaN and Infinity, and these values are
            // returned instead of failedValue.
            return Double.valueOf(longText);
        } catch (Exception e) {
            LogUtils.logWarnThrowable("CastUtils.cast(String, double) faild. doubleText = " + longText + ", failedValue = " + failedValue, e);
            return failedValue;
        }
    }

    /**
     * Tries colorText, then secondaryColorText, then falls back to opaque black; each failure is
     * logged under LogUtils' default tag.
     */
    public static int parseColorOrDefault(String colorText, String secondaryColorText){
        int color;
        try {
            color = Color.parseColor(colorText);
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
            try {
                color = Color.parseColor(secondaryColorText);
            } catch (Exception e1) {
                LogUtils.logErrorThrowable("", e1);
                color = Color.parseColor("#000000");
            }
        }
        return color;
    }

    public static int parseColorSafe(String colorText, int defaultColor) {
        int result = defaultColor;
        try {
            // Only text that starts with # is parsed, so a color name that Color.parseColor would
            // accept still yields defaultColor. A malformed hex value is logged and also yields
            // defaultColor.
            if (!TextUtils.isEmpty(colorText) && colorText.startsWith("#")) {
                result = Color.parseColor(colorText);
            } else {
                result = defaultColor;
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }
        return result;
    }

    /**
     * Joins the truncated integer part with the last two characters of a "#.00" formatting, then
     * drops a trailing .00. For 3.456 this gives integer part 3 and strVal "3.46", so the result
     * is "3.46"; 5 gives "5.00" and then "5". Input whose string form does not parse as a double
     * returns an empty string.
     */
    public static String formatNumber(Object srcNumber) {
        String newVal = "";
        String zero = "";
        try {
            double number = Double.valueOf(String.valueOf(srcNumber));
            //取整数部分
            int integerPart = (int) number;
            String str = integerPart + "";
            String strVal = new DecimalFormat("#.00").format(number);
            zero = strVal.length() > 2 ? strVal.substring(strVal.length() - 2) : zero;
            newVal = str + "." + zero;
            newVal = newVal.endsWith(".00") ? newVal.substring(0, newVal.indexOf(".00")) : newVal;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newVal;
    }
}
