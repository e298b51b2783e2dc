/*
 * Exposes a server setting read from private shared preferences, plus a coupon page URL template.
 * enabled is fixed once, when the class initializes, from whether a setting was stored at that
 * moment. getCachedValue returns "" while disabled; otherwise it loads the setting on first use
 * and keeps it.
 */
package com.talvalio.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.talvalio.MainApplication;

public class CouponConfig {

    public static boolean enabled = !computeValue().isEmpty();//是否开启功能

    public static volatile String cachedValue;

    public static String getCachedValue(){
        if (enabled){
            if (TextUtils.isEmpty(cachedValue)){
                cachedValue = computeValue();
            }
            return cachedValue;
        }
        return "";
    }

    /** The server ServerSettingAdapter saved (prefs "server_setting", key "server"), "" if none. */
    public static String computeValue() {
        Context c = MainApplication.getInstance();
        // Returns "" when the application instance is not yet available.
        return c == null ? "" : c.getSharedPreferences("server_setting", Context.MODE_PRIVATE).getString("server", "");
    }

    public static String getCouponUrl() {
        return "http://mobile.service.example:8011/Common/GetCoupon.html?userid=<userid>&accountId=<accountId>&version=<version";
    }
}
