/*
 * Thin static front for app analytics. Event ids, click values and WebView page visits go to the
 * Statistics library, while page resume and pause go to MobclickAgent. recordWebViewUrl relies on
 * updateUrlBuffers and a caller-held StringBuilder that remembers the last URL. An event is sent
 * only when the page's scheme, authority and path change.
 */
package com.talvalio.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.drarinor.cxystatistics.Statistics;
import com.drarinor.cxystatistics.core.EventBizBean;
import com.drarinor.cxystatistics.core.StatisticsConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * @Title: StatisticsUtil.java
 * @Description: provide statistics interfaces
 */
public class StatisticsUtil {
    private static final String TAG = "StatisticsUtil";

    /**
     * @Title: recordEventObject
     * @Description: 使用EventBizBean封装数据
     * @param eventBizBean
     */
    public static void recordEventObject(EventBizBean eventBizBean) {
        Statistics.sendEvent(eventBizBean);
    }

    public static void recordEvent(String eventId) {
        if (TextUtils.isEmpty(eventId))
            return;
        Statistics.sendEvent(new EventBizBean(eventId));
    }

    /**
     * @Title: recordEventByResId
     * @Description: Record an event by given id
     * @param resId
     */
    public static void recordEventByResId(@StringRes int resId) {
        Context context = StatisticsConfig.getApplication();
        // A resId of -1 is treated as no resource, and nothing is sent before the statistics
        // application context exists.
        if (context != null && resId != -1) {
            String eventId = context.getString(resId);
            recordEvent(eventId);
        }
    }

    public static void recordCoordinates(double x, double y) {
        // no-op
    }

    /**
     * @Title: recordEventWithValue
     * @param eventId
     * @param eventValue
     * @param label
     */
    public static void recordEventWithValue(String eventId, int eventValue, String label) {
        Statistics.sendClick(eventId, eventValue, label);
    }

    /**
     * WebView统计
     */
    public static void recordWebViewUrl(StringBuilder url, String nowUrl) {
        StringBuilder urlBase = new StringBuilder();
        // urlBase is filled only when the page is new; otherwise nothing is sent.
        if (!updateUrlBuffers(url, nowUrl, urlBase))
            return;
        Statistics.sendEvent(new EventBizBean("cxyapp_e_webview_url").setSourceUrl(urlBase.toString()));
    }

    /**
     * 自更新URL缓冲池
     */
    public static boolean updateUrlBuffers(StringBuilder lastUrl, String nowUrl,
                    StringBuilder urlBase) {
        Uri nowUri = Uri.parse(nowUrl);
        // Query and fragment are left out of the comparison base, so two URLs that differ only in
        // their query string count as the same page.
        String nowUrlBase = nowUri.getScheme() + "://" + nowUri.getAuthority() + nowUri.getPath();

        boolean isNewUrl = true;

        // An empty lastUrl, as on the first call, always counts as a new page.
        if (lastUrl.length() != 0) {
            Uri lastUri = Uri.parse(lastUrl.toString());
            String lastUrlBase =
                            lastUri.getScheme() + "://" + lastUri.getAuthority() + lastUri.getPath();
            isNewUrl = !lastUrlBase.equals(nowUrlBase);
        }

        if (isNewUrl) {
            urlBase.append(nowUrlBase);
            // lastUrl keeps the full URL including its query, while urlBase gets only the base;
            // the next call re-derives the base from lastUrl.
            if (lastUrl.length() > 0)
                lastUrl.delete(0, lastUrl.length());
            lastUrl.append(nowUrl);
        }

        return isNewUrl;
    }

    /**
     * @Title: recordEndEvent
     */
    public static void recordEndEvent(String eventId) {
        if (TextUtils.isEmpty(eventId))
            return;
        // Unlike recordEvent, this goes through Statistics.postEvent; empty ids are ignored the
        // same way.
        Statistics.postEvent(new EventBizBean(eventId));
    }

    public static void flushEvents() {
        Statistics.flush();
    }

    /**
     * Disable umeng log
     */
    public static void disableUmengLog() {
        MobclickAgent.setDebugMode(false);
    }

    /**
     * @Description: Umeng pageResume
     */
    public static void pageResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    /**
     * @Description: Umeng pagePause
     */
    public static void pagePause(Activity activity) {
        MobclickAgent.onPause(activity);
    }

}
