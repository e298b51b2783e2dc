package com.talvalio.common.config;

import android.text.TextUtils;

public class CouponConfig {

    public static boolean enabled;//是否开启功能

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

    public static String computeValue() {
        return "";
    }

    public static String getCouponUrl() {
        return "http://mobile.service.example:8011/Common/GetCoupon.html?userid=<userid>&accountId=<accountId>&version=<version";
    }
}
