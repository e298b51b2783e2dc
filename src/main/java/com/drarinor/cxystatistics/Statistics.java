/*
 * Static entry point for event statistics: each method checks its input, logs an error and drops
 * the call when the input is empty or invalid, and otherwise hands the work to BehaviorRecorder or
 * SessionUtils. init stores the app metadata in StatisticsConfig, which throws on a null source.
 */
package com.drarinor.cxystatistics;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.drarinor.cxystatistics.core.BaseInfoSync;
import com.drarinor.cxystatistics.core.Callback;
import com.drarinor.cxystatistics.core.EventBizBean;
import com.drarinor.cxystatistics.core.StatisticsConfig;
import com.drarinor.cxystatistics.log.StatisticsLogger;
import com.drarinor.cxystatistics.tracking.BehaviorRecorder;
import com.drarinor.cxystatistics.tracking.SessionUtils;

/**
 * 事件统计逻辑统计类，提供静态业务逻辑调用接口
 */
public class Statistics {

    private static final String TAG = "Statistics";

    /**
     * 初始化应用元数据并绑定
     */
    public static void init(@NonNull BaseInfoSync baseInfoSync) {
        StatisticsConfig.init(baseInfoSync);
    }

    /**
     * 用于统计事件
     */
    public static void sendEvent(EventBizBean event) {
        if (event == null) {
            StatisticsLogger.errorWithTag(TAG, EventBizBean.class.getSimpleName() + "对象为空，事件丢弃");
            return;
        }
        BehaviorRecorder.recordEvent(event);
    }

    /**
     * Public mutable counter that this class only resets to zero, in registerCallback; the
     * sendClick parameter of the same name shadows it, so sendClick uses the caller's value.
     */
    public static int clickIndex = 0;

    /**
     * 用于统计点击事件
     */
    public static void sendClick(String eventId, int clickIndex, String clickUrl) {
        if (TextUtils.isEmpty(eventId)) {
            StatisticsLogger.errorWithTag(TAG, "事件id为空，事件丢弃");
            return;
        }
        // Indexes are 0-based, so 0 is accepted and only negative values are dropped.
        if (clickIndex < 0) {
            StatisticsLogger.errorWithTag(TAG, "当前点击位置在容器内的相对索引位置错误，0-based，事件丢弃");
            return;
        }

        BehaviorRecorder.recordEventWithValue(eventId, clickIndex, clickUrl);
    }

    /**
     * 启动事件跟踪
     */
    public static void postEvent(EventBizBean event) {
        if (event == null) {
            StatisticsLogger.errorWithTag(TAG, EventBizBean.class.getSimpleName() + "对象为空，事件丢弃");
            return;
        }
        BehaviorRecorder.startEvent(event);
    }

    public static void sendEventById(String event) {
        if (TextUtils.isEmpty(event)) {
            StatisticsLogger.errorWithTag(TAG, "事件id为空，事件丢弃");
            return;
        }
        // This starts tracking: it wraps the id in a new bean and goes through postEvent to
        // BehaviorRecorder.startEvent, so the matching end is postEventById.
        postEvent(new EventBizBean(event));
    }

    /**
     * 停止事件跟踪
     */
    public static void postEventById(String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            StatisticsLogger.errorWithTag(TAG, "事件id为空，事件丢弃");
            return;
        }
        BehaviorRecorder.endEvent(eventId);
    }


    /**
     * Only renews the session id; recorded events are flushed by registerCallback instead.
     */
    public static void flush() {
        SessionUtils.refreshSessionId();
    }

    public static void registerCallback(Callback callback) {
        clickIndex = 0;
        BehaviorRecorder.flushAll(callback);
    }
}
