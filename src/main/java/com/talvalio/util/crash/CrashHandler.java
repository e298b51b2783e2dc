/*
 * Acts as an uncaught-exception handler. When a thread dies, it writes that exception's stack
 * trace into a new text file in the crash log directory, then hands the exception to whatever
 * handler was the process default when this object was built. uncaughtException first asks
 * createLogFile for a file, which is null unless external storage reports mounted, then has
 * writeStackTrace fill it. Any failure along the way is logged and swallowed, so the earlier
 * handler is still reached.
 */
package com.talvalio.util.crash;

import android.os.Environment;

import com.drarinor.applib.utils.FileUtils;
import com.drarinor.applib.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Captured once in the constructor; every crash is forwarded here after the log attempt,
     * whether or not a file was written.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File f = createLogFile();
            if (f != null && f.exists()) {
                writeStackTrace(f, ex);
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
        }
        // Kept outside the try block so the crash still reaches the earlier handler even when
        // creating or writing the log file threw.
        defaultHandler.uncaughtException(thread, ex);
    }

    /**
     * 写入Log文件
     */
    private void writeStackTrace(File f, Throwable ex) {
        FileOutputStream fos = null;
        PrintStream ps = null;
        try {
            fos = new FileOutputStream(f);
            ps = new PrintStream(fos);
            ex.printStackTrace(ps);
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
        } finally {
            // The PrintStream is closed before the FileOutputStream it wraps; each close is
            // null-checked, so a failure before either stream exists is harmless.
            closeQuietly(ps);
            closeQuietly(fos);
        }
    }

    private void closeQuietly(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ex) {
                LogUtils.logErrorThrowable("", ex);
            }
        }
    }

    /**
     * Returns null when external storage is not mounted, and callers must check for that. A file
     * of the same name is deleted first, so createNewFile always starts from an empty file.
     */
    public static File createLogFile() throws IOException {
        if (!isSdCardMounted()) {
            return null;
        }

        File root = FileUtils.getCrashLogDir();
        File logFile = new File(root, generateLogFileName());
        if (logFile.exists()) {
            logFile.delete();
        }
        logFile.createNewFile();
        return logFile;
    }

    public static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private static String generateLogFileName() {
        return "CrashLog_" + new SimpleDateFormat("", Locale.getDefault()).format(new Date()) + ".txt";
    }
    
}
