/*
 * Forwards activity resume and pause and page start and end events to MobclickAgent, but only
 * while the static enabled flag is true; the flag starts true and nothing in this class changes
 * it.
 */
package com.talvalio.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class AnalyticsUtils {
    /**
     * Checked by every method before it calls MobclickAgent; it is private and never set here, so
     * events are always forwarded.
     */
    private static boolean enabled = true;

    public static void onResume(Context context) {
        if (enabled)
            MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        if (enabled)
            MobclickAgent.onPause(context);
    }

    public static void onPageStart(String string) {
        if (enabled)
            MobclickAgent.onPageStart(string);
    }

    public static void onPageEnd(String string) {
        if (enabled)
            MobclickAgent.onPageEnd(string);
    }
}
