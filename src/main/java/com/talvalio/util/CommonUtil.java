/*
 * Static helpers for the app's forms and UI: string checks for phone numbers, codes, passwords,
 * emails, names and digit-only fields, a click throttle, null-tolerant trimming, an app-wide
 * locale switch and badge styling. Most validators normalize first, with TextUtils emptiness, trim
 * or FormatUtils.trimNoSpaces, and then test a length or a pattern. The only static state is the
 * timestamp behind isFastClick, shared by all callers.
 */
package com.talvalio.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;

import com.drarinor.applib.utils.EmailValidator;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.widget.thirdparty.BadgeView;
import com.talvalio.MainApplication;
import com.talvalio.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class defined the common functions
 */
public class CommonUtil{
    protected static final String TAG = "CommonUtil";
    /**
     * default activity mode
     */
    public final static int MODE_DEFAULT = 0;

    public final static int MODE_ALTERNATE = 1;

    /**
     * Judge is a valid mobile phone number
     */
    public static boolean isMobileNumber(String sms_sender) {
        if (TextUtils.isEmpty(sms_sender) || !TextUtils.isDigitsOnly(sms_sender)) {
            return false;
        }
        // Accepts exactly 11 digits with a leading 1; a 10-digit string, or an 11-digit one
        // starting with 2, fails. The isDigitsOnly check above already rejects signs, spaces and
        // letters.
        Pattern p = Pattern.compile("^1{1}\\d{10}$");
        Matcher m = p.matcher(sms_sender);
        return m.matches();
    }

    /**
     * Valid check code, 4 to 6 characters long
     */
    public static boolean isCodeLengthValid(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        // Length is measured after trimming, so " 1234 " counts as 4 and passes, while "123"
        // fails.
        return code.trim().length() >= 4 && code.trim().length() <= 6;
    }

    /**
     * @Title: isPasswordValid
     * @Description: check the password is valid
     */
    public static boolean isPasswordValid(String psw){
        if (TextUtils.isEmpty(psw))
            return false;

        // Same trimmed-length rule, with bounds of 6 to 25 inclusive.
        return psw.trim().length() >= 6 && psw.trim().length() <=25;
    }

    public static boolean isEmailValid(String email) {
        email = FormatUtils.trimNoSpaces((Object) email);
        EmailValidator validator = new EmailValidator();
        return validator.isValid(email);
    }

    /**
     * @Title: isChineseName
     * @Description: valid a chinese name
     */
    public static boolean isChineseName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (name.length() < 2 || name.length() > 12) {
            return false;
        }

        // Every character must fall in U+4E00 to U+9FBB, so a name containing a space or a Latin
        // letter fails.
        return name.matches("[\\u4E00-\\u9FBB]+");
    }

    public static boolean containsChinese(String name) {

        boolean hasChinese = false;

        for (int i = 0; i < name.length(); i++) {

            char curChar = name.charAt(i);

            // Uses U+4E00 up to but excluding U+9FA5, a narrower range than isChineseName; one
            // matching character is enough.
            if (curChar >= '\u4e00' && curChar < '\u9fa5') {
                hasChinese = true;
                break;
            }
        }

        return hasChinese;
    }

    /**
     * @Title: isEngineNumberValid
     * @Description: Engine is a digit, and is 16 digits length
     */
    public static boolean isEngineNumberValid(String engineNumber) {

        engineNumber = FormatUtils.trimNoSpaces((Object) engineNumber);
        // After spaces are stripped, the value must be exactly 16 digits; 15 or 17 digits fail.
        if (TextUtils.isDigitsOnly(engineNumber) && engineNumber.length() == 16) {
            return true;
        }
        return false;
    }

    /**
     * @Title: isThreeDigitCode
     * @Description: check if is Three digit
     */
    public static boolean isThreeDigitCode(String cityCode) {

        cityCode = FormatUtils.trimNoSpaces((Object) cityCode);
        if (TextUtils.isDigitsOnly(cityCode) && cityCode.length() == 3) {
            return true;
        }
        return false;
    }

    /**
     * Time of the last accepted click. It starts at 0, so the first call is accepted.
     */
    private static long lastClickTime;
    private static long minClickInterval = 400L;

    /**
     * @Title: isFastClick
     * @Description: 超过400毫秒间隔才允许下次点击事件
     */
    public synchronized static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        // Only accepted clicks move lastClickTime. With taps at 0, 300 and 600 ms, the second is
        // rejected and the third is accepted because 600 - 0 is at least 400.
        if ((currentTime - lastClickTime) < minClickInterval) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * 对象调用toString并去除两头的空白
     */
    public static String toTrimmedString(final Object obj) {
        // Treats both null and the literal string "null" as empty.
        if (obj == null || "null".equals(obj))
            return "";
        return obj.toString().trim();
    }
    
    /**
     * Compares the value of the first trimmed.
     */
    public static boolean equalsTrimmed(String value1, String value2){        
        // Only value1 is trimmed and value2 is compared as given, so (" a ", "a") is true but
        // ("a", " a ") is false; a null value1 compares as "".
        return toTrimmedString(value1).equals(value2);
    }

    /**
     * Change system's language
     */
    public static void changeLocale(@NonNull Locale locale) {
        try {
            Context context = MainApplication.getInstance();
            Configuration config = context.getResources().getConfiguration();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Sets both the JVM default locale and the application resources' configuration; any
            // exception is logged and the call returns normally.
            Locale.setDefault(locale);
            config.locale = locale;
            context.getResources().updateConfiguration(config, dm);
        } catch (Exception ex) {
            LogUtils.logErrorThrowable(TAG, ex);
        }
    }

    public static String removeSpaces(String source) {
        // Removes only the ASCII space character, not tabs or other whitespace.
        return source.replace(" ", "");
    }

    /**
     * Update badge view's display style here.
     */
    public static void styleBadge(BadgeView badge){
        badge.setMaxNumDisp(99);
        badge.setHideOnNull(true);
        badge.setBadgeBackground(15,
                        ContextCompat.getColor(MainApplication.getInstance(), R.color.color_accent));
        badge.setGravity(Gravity.CENTER);
        badge.setTypeface(Typeface.SANS_SERIF);
        badge.setTextColor(ContextCompat.getColor(MainApplication.getInstance(),R.color.text_white));
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

}
