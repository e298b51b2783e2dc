/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the handler
 * that was the default before it. When a thread dies, it creates a timestamped text file on
 * external storage and writes the stack trace into it. The folder is named after the last segment
 * of the package name. The crash is then passed on to the earlier handler. Errors while logging
 * are themselves logged and never stop that hand-off.
 */
package com.drarinor.applib.utils;

import android.os.Environment;

import com.drarinor.applib.global.Config2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕获器
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Read in the constructor. install() builds the instance before it replaces the default, so
     * this field holds the previous handler and never this one.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {
        //当一个线程由于捕获到一个未捕获的异常而即将终止时，Java虚拟机将使用 getUncaughtExceptionHandler
        //来查询该线程的 UncaughtExceptionHandler 并将线程和异常作为参数调用 它的 uncaughtException 方法。如果某个线程没有显式地安装单独的异常处理器，则该线程的 ThreadGroup 对象将充当其 异常处理器。
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void install() {
        // The argument is evaluated first, so the constructor still sees the old default handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File logFile = createLogFile();
            // createLogFile returns null when external storage is not mounted, so nothing is
            // written in that case.
            if (logFile != null && logFile.exists()) {
                writeCrashLog(logFile, ex);
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
        }

        //进入系统标准异常处理
        defaultHandler.uncaughtException(thread, ex);
    }

    private void writeCrashLog(File logFile, Throwable ex) {
        FileOutputStream fos = null;
        PrintStream ps = null;

        try {
            fos = new FileOutputStream(logFile);
            ps = new PrintStream(fos);
            // printStackTrace prints the exception and its cause chain. The file was just created
            // empty, so it holds only this trace.
            ex.printStackTrace(ps);
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
        } finally {
            // Closing the PrintStream first flushes any buffered trace. fos is then closed on its
            // own, which covers a failure in the PrintStream constructor.
            closeStream(ps);
            closeStream(fos);
        }
    }

    private void closeStream(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                LogUtils.logErrorThrowable("", e);
            }
        }
    }

    /**
     * May throw IOException from createNewFile. uncaughtException catches it with everything else.
     */
    public static File createLogFile() throws IOException {
        if (!isSdCardMounted()) {
            return null;
        }
        final String PATH_END = "crash_log";
        String packageName = Config2.getAppContext().getPackageName();
        // Last package segment, e.g. "com.drarinor.demo" gives "demo"; with no dot the index is -1 and
        // the whole name is kept.
        int index = packageName.lastIndexOf(".");
        String mPackageName = packageName.substring(index + 1);

        File file = new File(Environment.getExternalStorageDirectory()
                + File.separator + mPackageName + File.separator + PATH_END);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Names have one-second resolution, so two crashes in the same second map to the same
        // name. The older file is deleted and replaced.
        File logFile = new File(file, createLogFileName());
        if (logFile.exists()) {
            logFile.delete();
        }
        logFile.createNewFile();
        return logFile;
    }

    public static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 以时间戳的格式取名，如：CrashLog_yyyyMMdd_HHmmss.txt
     */
    private static String createLogFileName() {
        String fileName;
        // The timestamp uses the device's default locale and time zone.
        DateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        fileName = "CrashLog_" + format.format(new Date()) + ".txt";
        return fileName;
    }
}
