package com.drarinor.cxystatistics.core;

import android.app.Application;

/**
 * Supplies the host app's metadata to StatisticsConfig; implemented by the app and handed to
 * Statistics.init in Application.onCreate.
 */
public interface BaseInfoSync {
    Application getApplication();

    String getAppKey();

    String getAppName();

    boolean isDebugMode();

    String getChannel();

    String getDeviceId();

    String getUserId();

    String getDeviceModel();

    String getSdkVersion();

    String getNetworkType();

    String getProcessName();

    /**
     * Address the recorded behaviours are posted to.
     */
    String getReportUrl();
}
