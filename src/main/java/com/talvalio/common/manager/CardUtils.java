/*
 * Validates card input (length, MM/yy expiry, identity number, verification code), builds a
 * CreditCard from a response map and masks a number down to its last four characters. The methods
 * are independent static helpers; only toYymmKey reuses isValidExpiryDate.
 */
package com.talvalio.common.manager;

import android.content.Context;
import android.text.TextUtils;

import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.CreditCard;
import com.talvalio.model.manager.AppBaseSettingManager;

import java.util.Calendar;
import java.util.Map;

/**
 * 银行卡工具类
 */
public class CardUtils {

    /**
     * True only for a non-empty string of at most 12 characters; the characters themselves are not
     * checked.
     */
    public static boolean isWithinMaxLength(String number) {
        return !TextUtils.isEmpty(number) && number.length() <= 12;
    }

    /**
     * 校验 MM/yy 格式的有效期，并且未过期
     */
    public static boolean isValidExpiryDate(String expiryDate) {
        // Requires exactly five characters with the slash at index 2, such as "08/27"; anything
        // else is rejected before parsing.
        if (!TextUtils.isEmpty(expiryDate) && expiryDate.length() == 5) {
            if (expiryDate.indexOf("/") != 2) {
                return false;
            } else {
                String[] ymList = expiryDate.split("/");
                if (ymList.length == 2 && TextUtils.isDigitsOnly(ymList[0]) && TextUtils.isDigitsOnly(ymList[1])) {
                    int year;
                    int month = CastUtils.castToInt(ymList[0], 0);
                    if (month > 12 || month <= 0) {
                        return false;
                    } else {
                        // Two-digit years are read as 20yy, so "08/27" gives August 2027.
                        year = 2000 + CastUtils.castToInt(ymList[1], 0);

                        Calendar expiryCalendar = Calendar.getInstance();
                        // clear() zeroes the time fields, so the expiry instant is midnight at the
                        // start of the month's last day, for "08/27" 2027-08-31 00:00; the date
                        // stays valid while now is not after that instant.
                        expiryCalendar.clear();
                        expiryCalendar.set(Calendar.YEAR, year);
                        expiryCalendar.set(Calendar.MONTH, month - 1);
                        expiryCalendar.set(Calendar.DAY_OF_MONTH, expiryCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));

                        Calendar todayCalendar = Calendar.getInstance();
                        return !todayCalendar.after(expiryCalendar);
                    }
                } else {
                    return false;
                }
             }
        } else {
            return false;
        }
    }

    /**
     * 校验身份证号：15位数字，或17位数字加一位数字或X
     */
    public static boolean isValidIdCardNo(String idCardNo) {
        return FormatUtils.trimNoSpaces(idCardNo).matches("\\d{15}|\\d{17}[0-9Xx]");
    }

    /**
     * The length must equal the configured maximum exactly, so shorter codes fail as well.
     */
    public static boolean isValidVerifyCode(String verifyCode) {
        return !TextUtils.isEmpty(verifyCode) && verifyCode.length() == MainApplication.loadInteger(R.integer.credit_card_verify_code_length_max);
    }

    /**
     * Reads the keys cardId, cardNo and phone; the map itself must be non-null.
     */
    public static CreditCard buildCreditCard(Map<String, Object> map) {
        Object cardIdObj = map.get("cardId");
        Object cardMaskNo = map.get("cardNo");
        Object phoneNumberObj = map.get("phone");

        CreditCard creditCard = new CreditCard();
        creditCard.setCardId(FormatUtils.toSafeString(cardIdObj));
        creditCard.setCardNo(FormatUtils.toSafeString(cardMaskNo));
        creditCard.setTel(FormatUtils.toSafeString(phoneNumberObj));

        return creditCard;
    }

    /**
     * Swaps the two-digit halves of a four-digit string around a slash, so "2708" becomes "08/27";
     * other input yields an empty string. The argument must be non-null.
     */
    public static String formatExpiryDate(String expiryDate) {
        if (expiryDate.length() == 4 && TextUtils.isDigitsOnly(expiryDate)) {
            return expiryDate.substring(2) + "/" + expiryDate.substring(0, 2);
        } else {
            return "";
        }
    }

    /**
     * Turns a valid MM/yy date into yyMM, so "08/27" becomes "2708"; malformed or past dates give
     * an empty string.
     */
    public static String toYymmKey(String expiryDate) {
        if (!isValidExpiryDate(expiryDate)) {
            return "";
        } else {
            return expiryDate.substring(3) + expiryDate.substring(0, 2);
        }
    }

    /**
     * Nothing opens when the setting is not found.
     */
    public static void openBocomSignAgreement(Context context) {
        AppBaseSetting appBaseSettingByName = AppBaseSettingManager.getAppBaseSettingByName("bocomSignAgreementUrl");
        if (appBaseSettingByName != null) {
            WebviewManager.openUrl(context, appBaseSettingByName.getModelValue());
        }
    }

    /**
     * Keeps only the last four characters, so "6222021234567890" becomes "**** **** **** 7890";
     * input shorter than four characters throws.
     */
    public static String maskCardNumber(String phoneNumber) {
        return "**** **** **** " + phoneNumber.substring(phoneNumber.length() - 4);
    }
}
