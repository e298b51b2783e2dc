package com.talvalio.widget.tracker;

import android.app.Activity;
import android.os.SystemClock;

import com.talvalio.util.StatisticsUtil;

/**
 * 页面停留统计：累计页面可见（start到stop之间）的时间，report时以页面类名为事件、
 * 可见秒数为值、设备id为标签上报
 */
public class PageTracker {
    private final String deviceId;
    private final String page;
    private long startedAt;
    private long visibleMillis;

    public PageTracker(String deviceId, Activity activity) {
        this.deviceId = deviceId;
        this.page = activity.getClass().getSimpleName();
    }

    /**
     * 清零计时
     */
    public void init() {
        startedAt = 0;
        visibleMillis = 0;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startedAt > 0) {
            visibleMillis += SystemClock.elapsedRealtime() - startedAt;
            startedAt = 0;
        }
    }

    public void report() {
        long millis = visibleMillis;
        if (startedAt > 0) {
            millis += SystemClock.elapsedRealtime() - startedAt;
        }
        StatisticsUtil.recordEventWithValue(page, (int) (millis / 1000), deviceId);
    }
}
