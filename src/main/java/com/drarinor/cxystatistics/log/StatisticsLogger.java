/*
 * Sends tagged messages to Logcat at five levels and can append timestamped entries to a daily
 * text file on external storage. Every public method except ensureDirectories, getLogDir and
 * writeToFile returns at once unless StatisticsConfig.isDebugMode() is true. All Logcat output
 * passes through printLog, which splits long messages into pieces of 3072 characters. The log
 * directory path is fixed once when the class loads, from the external storage root and the last
 * segment of the application's package name.
 */
package com.drarinor.cxystatistics.log;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.drarinor.cxystatistics.core.StatisticsConfig;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description: 日志输出模块
 */
public class StatisticsLogger {

    /**
     * This field and logDirName are read only while BASE_DIR and LOG_DIR are initialised, so
     * changing them afterwards does not move the log directory.
     */
    public static String appDirName = "";
    public static String logDirName = "log";
    private static final String DEFAULT_TAG = "CxyStatistics";
    private static final int LEVEL_VERBOSE = 0;
    private static final int LEVEL_DEBUG = 1;
    private static final int LEVEL_INFO = 2;
    private static final int LEVEL_WARN = 3;
    private static final int LEVEL_ERROR = 4;
    /**
     * For a package named "com.example.app", the path is the external storage root followed by
     * "/app/". This needs StatisticsConfig's application to be set when the class first loads.
     */
    private static final String BASE_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + getAppDirName() + File.separator;
    private static final String LOG_DIR = BASE_DIR + logDirName;

    public static void verbose(String msg) {
        if (StatisticsConfig.isDebugMode()) {
            // An empty or null message is logged as the text "null". The tagged variants below
            // pass msg through unchanged.
            printLog(LEVEL_VERBOSE, DEFAULT_TAG, TextUtils.isEmpty(msg) ? "null" : msg, null);
        }
    }

    public static void debug(final String msg) {
        if (StatisticsConfig.isDebugMode()) {
            printLog(LEVEL_DEBUG, DEFAULT_TAG, TextUtils.isEmpty(msg) ? "null" : msg, null);
        }
    }

    public static void info(String msg) {
        if (StatisticsConfig.isDebugMode()) {
            printLog(LEVEL_INFO, DEFAULT_TAG, TextUtils.isEmpty(msg) ? "null" : msg, null);
        }
    }

    public static void warn(String msg) {
        if (StatisticsConfig.isDebugMode()) {
            printLog(LEVEL_WARN, DEFAULT_TAG, TextUtils.isEmpty(msg) ? "null" : msg, null);
        }
    }

    public static void warnWithThrowable(String msg, Throwable t) {
        if (StatisticsConfig.isDebugMode()) {
            printLog(LEVEL_WARN, DEFAULT_TAG, TextUtils.isEmpty(msg) ? "null" : msg, t);
        }
    }

    public static void error(String msg) {
        if (StatisticsConfig.isDebugMode()) {
            printLog(LEVEL_ERROR, DEFAULT_TAG, TextUtils.isEmpty(msg) ? "null" : msg, null);
        }
    }

    public static void writeToFileWithTag(String tag, String msg) {
        if (StatisticsConfig.isDebugMode()) {
            writeToFile(tag + "========" + msg);
        }
    }

    public static void errorWithThrowable(String tag, Throwable t) {
        if (!StatisticsConfig.isDebugMode()) {
            return;
        }
        // A null or empty tag falls back to DEFAULT_TAG.
        if (TextUtils.isEmpty(tag)) {
            tag = DEFAULT_TAG;
        }
        if (t != null) {
            printLog(LEVEL_ERROR, tag, t.getMessage(), t);
        } else {
            printLog(LEVEL_ERROR, tag, "Throwable is null", null);
        }
    }

    public static void errorWithThrowableAndTag(String tag, String msg, Throwable t) {
        if (StatisticsConfig.isDebugMode()) {
            printLog(LEVEL_ERROR, TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, msg, t);
        }
    }

    public static void errorThrowableWithTag(Throwable t, String tag) {
        if (StatisticsConfig.isDebugMode()) {
            printLog(LEVEL_ERROR, TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, "", t);
        }
    }

    public static void verboseWithTag(String tag, String msg) {
        if (StatisticsConfig.isDebugMode()) {
            printLog(LEVEL_VERBOSE, TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, msg, null);
        }
    }

    public static void debugWithTag(String tag, String msg) {
        if (StatisticsConfig.isDebugMode()) {
            printLog(LEVEL_DEBUG, TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, msg, null);
        }
    }

    public static void infoWithTag(String tag, String msg) {
        if (StatisticsConfig.isDebugMode()) {
            printLog(LEVEL_INFO, TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, msg, null);
        }
    }

    public static void warnWithTag(String tag, String msg) {
        if (StatisticsConfig.isDebugMode()) {
            printLog(LEVEL_WARN, TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, msg, null);
        }
    }

    public static void warnWithThrowableAndTag(String tag, Throwable t, String msg) {
        if (StatisticsConfig.isDebugMode()) {
            printLog(LEVEL_WARN, TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, msg, t);
        }
    }

    public static void errorWithTag(String tag, String message) {
        if (StatisticsConfig.isDebugMode()) {
            if (tag == null) {
                printLog(LEVEL_ERROR, DEFAULT_TAG, message, null);
            } else {
                printLog(LEVEL_ERROR, tag, message, null);
            }
        }
    }

    /**
     * 根据级别以及标记输出日志，过长的内容分段输出
     */
    private static void printLog(int logLevel, String tag, String msg, Throwable t) {
        // A 7000-character message is logged as 3072 characters, and the remaining 3928 go into a
        // recursive call that logs 3072 and then 856. A null msg counts as empty, so it is never
        // split. Only the error level passes t to Log.e, and it does so for every piece.
        boolean tooLong = !TextUtils.isEmpty(msg) && msg.length() > 3072;
        String shortMsg = tooLong ? msg.substring(0, 3072) : msg;
        switch (logLevel) {
            case LEVEL_VERBOSE:
                Log.v(tag, shortMsg);
                break;

            case LEVEL_DEBUG:
                Log.d(tag, shortMsg);
                break;

            case LEVEL_INFO:
                Log.i(tag, shortMsg);
                break;

            case LEVEL_WARN:
                Log.w(tag, shortMsg);
                break;

            case LEVEL_ERROR:
                if (t != null) {
                    Log.e(tag, shortMsg, t);
                } else {
                    Log.e(tag, shortMsg);
                }
                break;
        }
        if (tooLong) {
            printLog(logLevel, tag, msg.substring(3072), t);
        }
    }

    /**
     * 确保日志目录正常
     */
    public static void ensureDirectories() {
        // Uses mkdir rather than mkdirs, so the base directory is created first to give the log
        // directory an existing parent. Both results are ignored.
        File baseFile = new File(BASE_DIR);
        if (!baseFile.exists()) {
            baseFile.mkdir();
        }
        File logFile = new File(LOG_DIR);
        if (!logFile.exists()) {
            logFile.mkdir();
        }
    }

    public static String getLogDir() {
        ensureDirectories();
        return LOG_DIR;
    }

    private static String getAppDirName() {
        if (TextUtils.isEmpty(appDirName)) {
            String fullName = StatisticsConfig.getApplication().getPackageName();
            // If the package name has no dot, lastIndexOf returns -1 and the whole name is used.
            appDirName = fullName.substring(fullName.lastIndexOf(".") + 1);
        }
        return appDirName;
    }

    public static void writeToFile(String msg) {
        ensureDirectories();
        // One file per calendar day, from the yyyy_MM_dd pattern. Each entry is appended with a
        // header that holds the full timestamp.
        String fileName = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date()) + ".txt";
        String date = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault()).format(new Date());
        File file = new File(getLogDir(), fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // The writer is opened in append mode, and the finally block closes it even when write
            // throws.
            FileWriter fw = new FileWriter(file, true);
            StringBuilder message = new StringBuilder()
                    .append("\n\r")
                    .append("----------" + date + "-----------\n")
                    .append(msg + "\n")
                    .append("------------------------------------");
            try {
                fw.write(new String(message));
            } finally {
                fw.close();
            }
        } catch (Exception e) {
            // A failure here shows up only in debug mode, because errorWithThrowable checks
            // isDebugMode.
            errorWithThrowable("", e);
        }
    }
}
