/*
 * Process-wide static store of app metadata taken from the BaseInfoSync passed to init. App key,
 * app name and debug flag are copied once in init; channel, device id, user id and device model
 * are fetched lazily and cached once non-empty; SDK version, network type, process name and report
 * URL are asked of the source on every call. Before init, getters return empty values or false,
 * while getApplication throws.
 */
package com.drarinor.cxystatistics.core;

import android.app.Application;
import android.text.TextUtils;

import com.drarinor.cxystatistics.tracking.BehaviorRecorder;

public class StatisticsConfig {

    public static final String TAG = "CxyStatistics";
    private static String appKey = "";
    private static String channel = "";
    private static String deviceId = "";
    private static String appName = "";
    private static String userId = "";
    private static String deviceModel = "";
    private static boolean debugMode = false;
    private static BaseInfoSync baseInfoSync;

    public static void init(BaseInfoSync baseInfoSync) {
        if (baseInfoSync == null) {
            throw new IllegalArgumentException("baseInfoSync can not be null");
        }
        StatisticsConfig.baseInfoSync = baseInfoSync;
        appKey = baseInfoSync.getAppKey();
        appName = baseInfoSync.getAppName();
        debugMode = baseInfoSync.isDebugMode();
        // Runs after the fields are assigned, so any read of these getters during this call sees
        // the new values.
        BehaviorRecorder.trySend();
    }

    public static Application getApplication() {
        if (baseInfoSync == null) {
            throw new IllegalArgumentException("ApplicationContext is null, call CxyStatistics.init() in Application onCreate method first");
        }
        return baseInfoSync.getApplication();
    }

    public static String getAppKey() {
        return appKey;
    }

    /**
     * A null or empty value is fetched again on the next call; once non-empty it is kept even if
     * init later supplies another source, since init does not clear it.
     */
    public static String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            channel = baseInfoSync == null ? "" : baseInfoSync.getChannel();
        }
        return channel;
    }

    public static String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = baseInfoSync == null ? "" : baseInfoSync.getDeviceId();
        }
        return deviceId;
    }

    public static String getAppName() {
        return appName;
    }

    /**
     * For example, a user id that is empty before login is asked for again on each call, and the
     * first non-empty value such as "u1" is then kept for the rest of the process.
     */
    public static String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = baseInfoSync == null ? "" : baseInfoSync.getUserId();
        }
        return userId;
    }

    public static String getDeviceModel() {
        if (TextUtils.isEmpty(deviceModel)) {
            deviceModel = baseInfoSync == null ? "" : baseInfoSync.getDeviceModel();
        }
        return deviceModel;
    }

    public static String getSdkVersion() {
        return baseInfoSync == null ? "" : baseInfoSync.getSdkVersion();
    }

    public static String getNetworkType() {
        return baseInfoSync == null ? "" : baseInfoSync.getNetworkType();
    }

    public static String getProcessName() {
        return baseInfoSync == null ? "" : baseInfoSync.getProcessName();
    }

    public static String getReportUrl() {
        return baseInfoSync == null ? "" : baseInfoSync.getReportUrl();
    }

    /**
     * After init the source is asked each time; the copied flag is only used while no source is
     * set, that is before init, when it is still false.
     */
    public static boolean isDebugMode() {
        return baseInfoSync == null ? debugMode : baseInfoSync.isDebugMode();
    }

}
