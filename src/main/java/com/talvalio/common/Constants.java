package com.talvalio.common;

import com.talvalio.common.config.AppConfig;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * App-wide keys and fixed values.
 */
public class Constants {

    /**
     * Executor for background tasks that must not wait behind the serial AsyncTask queue.
     */
    public static final Executor TASK_EXECUTOR = Executors.newFixedThreadPool(5);

    /**
     * Notification channels (Android O and later).
     */
    public static final String ALERT_CHANNEL_ID = "talvalio_alert";
    public static final String ALERT_CHANNEL_NAME = "提醒通知";
    public static final String SILENT_CHANNEL_ID = "talvalio_silent";
    public static final String SILENT_CHANNEL_NAME = "静默通知";
    /** Channel of the "new version" notification; the alert channel. */
    public static final String NOTIFICATION_CHANNEL_ID = ALERT_CHANNEL_ID;

    public enum Env {
        PRODUCTION, TEST
    }

    /**
     * Intent extra keys.
     */
    public static class ExtraKey {
        public static final String TAB_INDEX = "tabIndex";
        public static final String FROM = "from";
        public static final String AMOUNT = "amount";
        public static final String TOTAL_AMOUNT = "totalAmount";
        public static final String IS_NEED_HIDE_TITLE_LAYOUT = "isNeedHideTitleLayout";
    }

    public static class IntentKey {
        public static final String KEY_DATA_HELPER = "dataHelper";
    }

    /**
     * Built-in H5 pages, used when the server settings give no url.
     */
    public static class H5Url {

        public static String getAddCarUrl() {
            return AppConfig.getBaseUrl() + "/car/add.html";
        }

        /** The car id is appended by the caller. */
        public static String getEditCarUrl() {
            return AppConfig.getBaseUrl() + "/car/edit.html?carId=";
        }

        public static String getCarDetailUrl() {
            return AppConfig.getBaseUrl() + "/car/detail.html?carId=";
        }

        /** The car id is appended by the caller. */
        public static String getViolationListUrl() {
            return AppConfig.getBaseUrl() + "/violation/list.html?carId=";
        }

        public static String getAnnualCheckUrl() {
            return AppConfig.getBaseUrl() + "/car/annual.html?carId=";
        }

        public static String getMyOrderUrl() {
            return AppConfig.getBaseUrl() + "/order/list.html";
        }
    }
}
