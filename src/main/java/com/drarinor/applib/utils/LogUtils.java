/*
 * Debug-only logging. Each log method and trackCost first checks Config2.isDebug, so nothing is
 * logged when debug is off, and any such call before Config2.configSync throws. Messages go to
 * logcat through writeLog, which splits text longer than 3072 characters into consecutive entries,
 * while logHeader and writeLogToFile append to a dated text file on external storage. Class
 * initialization reads the application context to name the storage directory, so this class must
 * first be used after configSync. Timers kept per thread by trackCostWithMessage report elapsed
 * time as info entries.
 */
package com.drarinor.applib.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.drarinor.applib.global.Config2;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LogUtils {
    private static final String TAG = "CXY_APP";

    /**
     * These levels only choose the logcat call in writeLog; no minimum level filters anything out.
     */
    private static final int LEVEL_VERBOSE = 0;
    private static final int LEVEL_DEBUG = 1;
    private static final int LEVEL_INFO = 2;
    private static final int LEVEL_WARN = 3;
    private static final int LEVEL_ERROR = 4;

    /**
     * Holds one map from timing key to start time in milliseconds for each thread, so a timer
     * started on one thread is not visible on another.
     */
    private static ThreadLocal<HashMap<String, Long>> timeCostMap = new ThreadLocal<>();


    /**
     * Filled from the package name on first use if empty; assigning it later does not change
     * baseDir, which was already computed when the class was initialized.
     */
    public static String appName = "";
    public static String logDirName = "log";

    /**
     * Computed once when the class is initialized, which calls getAppName and therefore needs
     * Config2 to be synced; a package ending in .demo gives the external storage path followed by
     * /demo/.
     */
    private static final String baseDir = Environment.getExternalStorageDirectory().getPath() + File.separator + getAppName() + File.separator;
    /**
     * Also fixed at initialization, so a later assignment to logDirName does not move the
     * directory.
     */
    private static final String logDir = baseDir + logDirName;

    /**
     * 输出信息
     */
    public static void logVerbose(String msg) {
        // Empty or null msg is replaced by the text "null"; the other untagged helpers below do
        // the same, while the tagged variants pass msg through as given.
        if (Config2.isDebug()) {
            writeLog(LEVEL_VERBOSE, TAG, TextUtils.isEmpty(msg) ? "null" : msg, null);
        }
    }

    public static void logDebug(String msg) {
        if (Config2.isDebug()) {
            writeLog(LEVEL_DEBUG, TAG, TextUtils.isEmpty(msg) ? "null" : msg, null);
        }
    }

    public static void logInfo(String msg) {
        if (Config2.isDebug()) {
            writeLog(LEVEL_INFO, TAG, TextUtils.isEmpty(msg) ? "null" : msg, null);
        }
    }

    public static void logWarn(String msg) {
        if (Config2.isDebug()) {
            writeLog(LEVEL_WARN, TAG, TextUtils.isEmpty(msg) ? "null" : msg, null);
        }
    }

    public static void logWarnThrowable(String msg, Throwable e) {
        if (Config2.isDebug()) {
            writeLog(LEVEL_WARN, TAG, TextUtils.isEmpty(msg) ? "null" : msg, e);
        }
    }

    public static void logError(String msg) {
        if (Config2.isDebug()) {
            writeLog(LEVEL_ERROR, TAG, TextUtils.isEmpty(msg) ? "null" : msg, null);
        }
    }

    /**
     * Writes only to the daily file, not to logcat, as the category, eight equals signs and then
     * the label.
     */
    public static void logHeader(String category,String label){
        if (Config2.isDebug()) {
            writeLogToFile(category + "========" + label);
        }
    }

    public static void logErrorThrowable(String tag, Throwable t) {
        if (Config2.isDebug()) {
            tag = TextUtils.isEmpty(tag) ? TAG : tag;
            // Uses the throwable's own message as the log text; a null throwable is logged at
            // error level with a fixed message.
            if (t != null)
                writeLog(LEVEL_ERROR, tag, t.getMessage(), t);
            else
                writeLog(LEVEL_ERROR, tag, "Throwable is null", null);
        }
    }

    public static void logErrorTagged(String tag, String msg, Throwable t) {
        if (Config2.isDebug()) {
            tag = TextUtils.isEmpty(tag) ? TAG : tag;
            writeLog(LEVEL_ERROR, tag, msg, t);
        }
    }


    /**
     * Logs an empty message, so only the stack trace carries information.
     */
    public static void logThrowableTagged(Throwable t, String tag) {
        if (Config2.isDebug()) {
            tag = TextUtils.isEmpty(tag) ? TAG : tag;
            writeLog(LEVEL_ERROR, tag, "", t);
        }
    }

    /**
     * Tagged variants replace a null or empty tag with the default tag but pass msg unchanged.
     */
    public static void logVerboseTagged(String tag, String msg) {
        if (Config2.isDebug()) {
            tag = TextUtils.isEmpty(tag) ? TAG : tag;
            writeLog(LEVEL_VERBOSE, tag, msg, null);
        }
    }

    public static void logDebugTagged(String tag, String msg) {
        if (Config2.isDebug()) {
            tag = TextUtils.isEmpty(tag) ? TAG : tag;
            writeLog(LEVEL_DEBUG, tag, msg, null);
        }
    }

    public static void logInfoTagged(String tag, String msg) {
        if (Config2.isDebug()) {
            tag = TextUtils.isEmpty(tag) ? TAG : tag;
            writeLog(LEVEL_INFO, tag, msg, null);
        }
    }

    public static void logWarnTagged(String tag, String msg) {
        if (Config2.isDebug()) {
            tag = TextUtils.isEmpty(tag) ? TAG : tag;
            writeLog(LEVEL_WARN, tag, msg, null);
        }
    }

    public static void logWarnThrowableTagged(String tag, Throwable t, String msg) {
        if (Config2.isDebug()) {
            tag = TextUtils.isEmpty(tag) ? TAG : tag;
            writeLog(LEVEL_WARN, tag, msg, t);
        }
    }

    /**
     * Only a null tag falls back to the default; an empty tag is passed on, unlike in the other
     * tagged methods.
     */
    public static void logErrorNamed(String tag, String msg) {
        if (Config2.isDebug()) {

            if (tag == null) {
                writeLog(LEVEL_ERROR, TAG, msg, null);
            } else {
                writeLog(LEVEL_ERROR, tag, msg, null);
            }
        }
    }

    /**
     * Short aliases that forward to the tagged methods above and share their debug check.
     */
    public static void d(String tag, String msg) { logDebugTagged(tag, msg); }
    public static void debug(String tag, String msg) { logDebugTagged(tag, msg); }
    public static void i(String tag, String msg) { logInfoTagged(tag, msg); }
    public static void info(String tag, String msg) { logInfoTagged(tag, msg); }
    public static void w(String tag, String msg) { logWarnTagged(tag, msg); }
    public static void warn(String tag, String msg) { logWarnTagged(tag, msg); }
    public static void e(String msg) { logError(msg); }
    public static void e(String tag, Throwable t) { logErrorThrowable(tag, t); }
    public static void exception(String tag, Throwable t) { logErrorThrowable(tag, t); }
    public static void logException(String tag, Throwable t) { logErrorThrowable(tag, t); }
    public static void error(String tag, String msg, Throwable t) { logErrorTagged(tag, msg, t); }
    public static void logError(String tag, String msg, Throwable t) { logErrorTagged(tag, msg, t); }

    /**
     * 输出到logcat，过长的内容分段输出
     *
     * @param level 等级
     * @param TAG   标签
     * @param msg   内容(android日志的最大长度是4096字节，但实测没打印全部4096字节)
     * @param t     异常
     */
    private static void writeLog(int level, String TAG, String msg, Throwable t) {
        boolean executeWrite = false;
        String defaultText = msg;
        String newMsg = msg;
        // Messages longer than 3072 characters are cut: the first 3072 are logged now and the rest
        // is passed to a recursive call at the same level, so a 7000-character message becomes
        // entries of 3072, 3072 and 856 characters.
        if (!TextUtils.isEmpty(defaultText) && defaultText.length() > 3072) {
            int cut = 3072;
            newMsg = defaultText.substring(0, cut);  //内容太长的情况切割再输出
            executeWrite = true;
        }
        // Unknown levels log nothing. The throwable is attached only at warn and error, and
        // because t is passed to each recursive call, every chunk of a long message at those
        // levels repeats the stack trace.
        switch (level) {
            case LEVEL_VERBOSE:
                Log.v(TAG, newMsg);
                break;
            case LEVEL_DEBUG:
                Log.d(TAG, newMsg);
                break;
            case LEVEL_INFO:
                Log.i(TAG, newMsg);
                break;
            case LEVEL_WARN:
                if (t != null)
                    Log.w(TAG, newMsg, t);
                else
                    Log.w(TAG, newMsg);
                break;
            case LEVEL_ERROR:
                if (t != null)
                    Log.e(TAG, newMsg, t);
                else
                    Log.e(TAG, newMsg);
                break;
            default:
                break;
        }
        if (executeWrite) {
            try {
                writeLog(level, TAG, defaultText.substring(3072), t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //创建路径
    public static void ensureLogDirs() {
        // baseDir is created first, because mkdir makes only the last path segment and logDir lies
        // inside baseDir; failures are not reported.
        File file = new File(baseDir);
        if (!file.exists()) {
            file.mkdir();
        }
        File logDirFile = new File(logDir);
        if (!logDirFile.exists()) {
            logDirFile.mkdir();
        }
    }

    /**
     * Creates the directories on every call before returning the path.
     */
    public static String getLogDir() {
        ensureLogDirs();
        return logDir;
    }

    /**
     * Takes the text after the last dot of the package name, so com.example.demo gives demo; a
     * package name without a dot is used whole, since lastIndexOf returns -1 and substring starts
     * at 0.
     */
    private static String getAppName() {
        if (TextUtils.isEmpty(appName)) {
            Context context = Config2.getAppContext();
            String packName = context.getPackageName();
            int index = packName.lastIndexOf(".");
            appName = packName.substring(index + 1);
        }
        return appName;
    }

    /**
     * 写入日志文件
     *
     * @param msg
     */
    public static void writeLogToFile(String msg) {
        // Appends to one file per day, named from the current date in the pattern yyyy_MM_dd plus
        // .txt. Each entry starts with \n\r, followed by a dashed line holding a
        // yyyy-MM-dd_HH:mm:ss timestamp, the message and a dashed separator. Unlike logHeader,
        // this method does not check the debug flag itself.
        ensureLogDirs();
        String logFile = "";
        String fileNameSuffix = ".txt";
        String fileNamePrefix = DateUtils.formatDate(new Date(), "yyyy_MM_dd");
        logFile = fileNamePrefix + fileNameSuffix;
        String newTime;
        final String pre = "----------";
        final String end = "-----------\n";
        final String split = "------------------------------------";
        String formatStr = "yyyy-MM-dd_HH:mm:ss";
        newTime = DateUtils.formatDate(new Date(), formatStr);
        File file = new File(getLogDir(), logFile);
        FileWriter writer = null;
        try {
            if (!file.exists())
                file.createNewFile();
            //追加模式写入
            writer = new FileWriter(file, true);

            StringBuilder builder = new StringBuilder("\n\r");
            builder.append(pre).append(newTime).append(end).append(msg).append("\n").append(split);
            writer.write(new String(builder));
        } catch (Exception e) {
            // Failures go to logcat through logErrorThrowable and are not rethrown, so a failed
            // write only shows up when debug is on.
            logErrorThrowable("", e);
        } finally {
            // The writer is closed in finally, so the file handle is released even when the write
            // fails.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    logErrorThrowable("", e);
                }
            }
        }
    }

    public static void trackCost(String key, CostStatus status) {
        trackCostWithMessage(key, status, null);
    }

    public static void trackCostWithMessage(String key, CostStatus status, String message) {
        if (!Config2.isDebug()) {
            return;
        }
        // The map is created the first time it is needed on each thread and stored back with set.
        HashMap<String, Long> timeCosts = timeCostMap.get();
        timeCosts = timeCosts == null ? new HashMap<String, Long>() : timeCosts;
        // START records or overwrites the start time for key and logs nothing.
        if (status == CostStatus.START) {
            timeCosts.put(key, System.currentTimeMillis());
            timeCostMap.set(timeCosts);
            return;
        }
        // STEP or END for a key that was never started on this thread is ignored without logging.
        if(!timeCosts.containsKey(key)) {
           return;
        }
        Long startTime = timeCosts.get(key);
        if(startTime == null || startTime == 0) {
            return;
        }
        long costTime = System.currentTimeMillis() - startTime;
        // A key started 1500 ms earlier logs "1.500 s (1500 ms)"; a null message prints as null.
        LogUtils.logInfoTagged("TimeCost", String.format(Locale.getDefault(), "key \"%1$s\" time cost %2$.3f s (%3$d ms), msg: %4$s", key, costTime / 1000f, costTime, message));
        // STEP keeps the start time, so later steps report the total time since START; END removes
        // the key, so a second END is ignored.
        if (status == CostStatus.END) {
            timeCosts.remove(key);
        }
        timeCostMap.set(timeCosts);
    }

    /**
     * START begins a timer, STEP reports the elapsed time and keeps the timer running, and END
     * reports the time and then clears the timer.
     */
    public enum CostStatus {
        START, STEP, END
    }
}
