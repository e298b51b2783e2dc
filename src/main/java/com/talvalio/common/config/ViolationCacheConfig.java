/*
 * Reads violation-cache day counts and a score switch from string resources. Each day getter
 * parses its resource with Integer.parseInt on every call and throws NumberFormatException if the
 * text is not an integer.
 */
package com.talvalio.common.config;

import com.talvalio.MainApplication;
import com.talvalio.R;

public class ViolationCacheConfig {
    /**
     * 缓存
     */
    public static int getCacheDays(){
        return Integer.parseInt(MainApplication.loadString(R.string.violations_cache_day_cache));
    }
    /**
     * 超过n天刷新
     */
    public static int getRefreshDays(){
        return Integer.parseInt(MainApplication.loadString(R.string.violations_cache_day_refresh));
    }


    /**
     * 代缴期限小于n天提示用户
     */
    public static int getNotifyDays(){
        return Integer.parseInt(MainApplication.loadString(R.string.violations_cache_day_notify_violation_day));
    }

    public static boolean isScoreEnabled(){
        // Only the exact text "true" enables scoring; "TRUE" or " true" yields false.
        return "true".equals(MainApplication.loadString(R.string.query_scroe_enable));
    }
}
