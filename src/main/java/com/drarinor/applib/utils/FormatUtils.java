/*
 * Static text helpers for display: null-tolerant conversion to string, stripping and grouping of
 * spaces, masking the middle of a string with asterisks, coloured and linked text, distance and
 * cents formatting, and query-parameter lookup. valueOf and equalsAsText go through toSafeString,
 * and formatWithSpaces goes through trimNoSpaces. The mask methods maskMiddle8 and maskMiddle7 use
 * stars. The resource variants resolve text and colours from the application context before
 * delegating to highlightSpan or linkText.
 */
package com.drarinor.applib.utils;

import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.drarinor.applib.global.Config2;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtils {


    public static final String DECIMAL_PATTERN = "#.00";


    /**
     * 文本转换成String
     */
    public static String toSafeString(Object object) {
        // Both null and the literal text "null" become "".
        if (object == null || "null".equals(object))
            return "";
        if (object instanceof Map || object instanceof List)
            return AppUtils.createGson().toJson(object);
        if (object instanceof Double) {
            Double d = (Double) object;
            // Whole-number doubles lose the ".0": 3.0 gives "3", while 3.5 falls through to
            // toString and gives "3.5".
            if (d == d.longValue())
                return String.valueOf(d.longValue());
        }
        return object.toString().trim();
    }


    public static String valueOf(Object object) { return toSafeString(object); }

    /**
     * 比较文本字符串
     */
    public static boolean equalsAsText(String o1, String o2) {
        // Only o1 is normalised, so (null, "") and (" a ", "a") compare equal but ("a", " a ")
        // does not.
        return toSafeString(o1).equals(o2);
    }


    /**
     * 每4个字符加一个空格
     */
    public static String formatWithSpaces(String data) {
        String oriData = trimNoSpaces(data);
        // E.g. "1234 5678 90" first becomes "1234567890" and then "1234 5678 90"; exactly 8
        // characters give "1234 5678" with no trailing space.
        if (oriData.length() <= 4) return oriData;
        StringBuilder sb = new StringBuilder();
        while (oriData.length() > 4) {
            sb.append(oriData.substring(0, 4)).append(" ");
            oriData = oriData.substring(4);
        }
        return sb.append(oriData).toString();
    }


    /**
     * 去掉前后空格和中间空格
     */
    public static String trimNoSpaces(Object object) {
        if (object == null || "null".equals(object))
            return "";
        // Only the plain space character is removed from the middle; trim also drops leading and
        // trailing control characters.
        return object.toString().trim().replaceAll(" ", "");
    }


    /**
     * 获取高亮文本(传入资源ID)
     */
    public static SpannableString highlightResText(@StringRes int resText, @StringRes int resPart, @ColorRes int resColor) {
        return highlightSpan(Config2.getAppContext().getString(resText), Config2.getAppContext().getString(resPart), Config2.getAppContext().getResources().getColor(resColor));
    }


    /**
     * 高亮文本
     */
    public static SpannableString highlightResPart(@StringRes int resText, String strPartToHighlight, @ColorRes int resColor) {
        return highlightSpan(Config2.getAppContext().getString(resText), strPartToHighlight, Config2.getAppContext().getResources().getColor(resColor));
    }


    public static SpannableString highlightSpan(String strText, String strPartToHighlight, @ColorInt int color) {
        SpannableString spanText = new SpannableString(strText);
        // Only the first occurrence is coloured, and the part must be present, since an indexOf
        // result of -1 gives setSpan an invalid range.
        int indexStart = strText.indexOf(strPartToHighlight);
        // With INCLUSIVE_EXCLUSIVE, text later inserted at the start of the range takes the colour
        // and text inserted at its end does not.
        spanText.setSpan(new ForegroundColorSpan(color), indexStart, indexStart + strPartToHighlight.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanText;
    }


    public static CharSequence linkResText(@StringRes int resText, String strPart, String url) {
        return linkText(AppUtils.getStringResource(resText), strPart, url);
    }


    public static CharSequence linkText(String strSrc, String strPart, String url) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(url)) {
            sb.append("<a href='").append(url).append("'>").append(strPart).append("</a>");
        } else {
            sb.append(strPart);
        }
        // replace swaps every occurrence of strPart, and the whole string is parsed as HTML, so
        // tags or entities already in strSrc are interpreted too.
        return Html.fromHtml(strSrc.replace(strPart, sb));
    }


    public static String maskMiddle8(String middle) {
        StringBuffer sb = new StringBuffer();
        // Keeps 4 leading and 4 trailing characters, e.g. "1234567890" becomes "1234**7890"; null,
        // empty or up to 8 characters come back unchanged.
        if (!TextUtils.isEmpty(middle) && middle.length() > 8) {
            int count = middle.length() - 8;
            sb.append(middle.substring(0, 4));
            sb.append(stars(count));
            sb.append(middle.substring(middle.length() - 4, middle.length()));
            return sb.toString();
        } else
            return middle;
    }


    public static String maskMiddle7(String middle) {
        StringBuffer sb = new StringBuffer();
        // Keeps 3 leading and 4 trailing characters, e.g. "13812345678" becomes "138****5678".
        if (!TextUtils.isEmpty(middle) && middle.length() > 7) {
            int count = middle.length() - 7;
            sb.append(middle.substring(0, 3));
            sb.append(stars(count));
            sb.append(middle.substring(middle.length() - 4, middle.length()));
            return sb.toString();
        } else
            return middle;
    }

    /**
     * *Length
     */
    private static String stars(int length) {
        String stars = "";
        // A zero or negative length gives "".
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                stars += "*";
            }
            return stars;
        } else
            return stars;
    }

    public static String maskName(String middle) {
        // Keeps 3 leading and 2 trailing characters, e.g. "abcdefg" becomes "abc**fg"; 5
        // characters or fewer come back unchanged.
        if (!TextUtils.isEmpty(middle) && middle.length() > 5) {
            String start = middle.substring(0, 3);
            String end = middle.substring(middle.length() - 2);
            StringBuilder stars = new StringBuilder();
            for (int i = 0; i < middle.length() - 5; i++)
                stars.append("*");
            return start + stars.toString() + end;
        } else
            return middle;
    }


    public static String spaceAfterSecond(String input) {
        // E.g. "abcd" becomes "ab cd".
        if (!TextUtils.isEmpty(input) && input.length() > 2)
            return input.substring(0, 2) + " " + input.substring(2, input.length());
        else
            return input;
    }

    /**
     * 格式化距离, 默认以1000m以内显示米(m), 默认小数点后保留两位数
     */
    public static String formatDistance(int distance) {
        if (distance < 1000) {
            return String.format("%1$sm", String.valueOf(distance));
        } else {
            // "#.00" always shows two decimals, e.g. 1500 gives "1.50km" and 1000 gives "1.00km";
            // DecimalFormat follows the default locale, so the separator may be a comma. Negative
            // distances take the metre branch.
            DecimalFormat decimalFormat = new DecimalFormat(DECIMAL_PATTERN);
            return String.format("%1$skm", String.valueOf(decimalFormat.format(1.0d * distance / 1000)));
        }
    }

    public static String formatCents(float intAmt) {
        // 先除以100再保留两位小数
        float realVal = intAmt / 100l;
        // The remainder decides whether cents are shown: 1250 gives "12.50", 1200 gives "12" and 5
        // gives "0.05".
        float lastFloatZero = intAmt % 100l;
        if (lastFloatZero != 0) {
            return String.format(Locale.getDefault(), "%.2f", realVal);
        } else {
            return String.format(Locale.getDefault(), "%.0f", realVal);
        }
    }

    public static String colorHtml(String color, String value) {
        StringBuilder sb = new StringBuilder();
        sb.append("<font color='").append(color).append("'").append(" >");
        sb.append(value).append("</font>");
        return sb.toString();
    }

    public static String digitsOnly(String content) {
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(content);
        // Removes every character other than ASCII 0-9, e.g. "a1-2 3" gives "123".
        return m.replaceAll("").trim();
    }


    public static String queryParam(String url, String paramName) {
        String result = "";
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(paramName)) {
            // Splits what follows the first "?" (or the whole text without one) on "&" and does no
            // URL decoding. Matching uses the name plus "=", so "b" does not match "ab=1". Returns
            // "" when the parameter is absent.
            String[] elements = url.substring(url.indexOf("?") + 1).split("&");
            paramName += "=";
            if (elements.length > 0) {
                for (String paramPair : elements) {
                    if (paramPair.startsWith(paramName)) {
                        // The value is everything after the pair's first "=", so looking up "a" in
                        // "a=b=c" yields "b=c".
                        result = paramPair.substring(paramPair.indexOf("=") + 1);
                        // When a name repeats, the first pair wins.
                        break;
                    }
                }
            }
        }
        return result;
    }
}
