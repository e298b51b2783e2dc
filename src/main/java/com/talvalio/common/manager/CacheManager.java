/*
 * Measures and deletes the app's cached and stored files in the background. Both AsyncTask
 * subclasses start from the list built by getCacheDirs, so anything added there is counted by the
 * size task and deleted by the clear task. Each task does its file work in doInBackground and
 * passes the result to a callback from onPostExecute, which AsyncTask runs on the main thread. The
 * clear task also shows a loading dialog before starting and closes it when finished, so it has to
 * be executed from the main thread with a context that can show a dialog.
 */
package com.talvalio.common.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.drarinor.applib.dialog.DialogUtils;
import com.drarinor.applib.utils.BitmapUtils2;
import com.drarinor.applib.utils.FileUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.widget.LoadingDialog;
import com.talvalio.MainApplication;
import com.talvalio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 缓存相关
 */
public class CacheManager {
    private static final String TAG = "";

    public interface CacheSizeCallback {
        void onSizeCalculated(long size);
    }

    public static class CalculateCacheSizeTask extends AsyncTask<Void, Void, Long> {
        /**
         * Optional; when null the computed size is simply dropped.
         */
        private CacheSizeCallback listener;

        public CalculateCacheSizeTask(CacheSizeCallback listener) {
            this.listener = listener;
        }

        @Override
        protected Long doInBackground(Void... params) {
            return calculateCacheSize(params);
        }

        @Override
        protected void onPostExecute(Long result) {
            onSizeResult(result);
        }

        /**
         * Sums FileUtils.getFileSize over every entry that is non-null and exists, skipping the
         * rest, so a 2048-byte cache plus a 1024-byte files directory yields 3072. Returns 0 when
         * nothing exists.
         */
        protected Long calculateCacheSize(Void... params) {
            List<File> needToClearFiles = new ArrayList<File>();
            needToClearFiles.addAll(getCacheDirs());
            long cacheSize = 0;
            for (File file : needToClearFiles) {
                if (file != null && file.exists()) {
                    long currentFileSize = FileUtils.getFileSize(file);
                    LogUtils.logInfoTagged(TAG, file.getPath() + " size=" + currentFileSize);
                    cacheSize += currentFileSize;
                }
            }
            return cacheSize;
        }

        /**
         * Runs on the main thread through onPostExecute; the super call is the base AsyncTask
         * hook, which does nothing itself.
         */
        protected void onSizeResult(Long cacheSize) {
            super.onPostExecute(cacheSize);
            if (listener != null) {
                listener.onSizeCalculated(cacheSize);
            }
        }
    }

    public interface ClearCallback {
        void onClearFinished(boolean cleared, String message);
    }

    public static class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private LoadingDialog progressDialog;
        /**
         * Stays null unless a deletion fails, so a successful clear reports a null message to the
         * listener.
         */
        private String errorMessage;
        private ClearCallback listener;

        public ClearCacheTask(Context context, ClearCallback listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work begins and dismissed in onClearResult; AsyncTask
            // runs both on the main thread.
            progressDialog = DialogUtils.showLoading(context, R.string.clearing, true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return clearAll(params);
        }

        @Override
        protected void onPostExecute(Boolean cleared) {
            onClearResult(cleared);
        }

        /**
         * Deletes each existing entry recursively and stops at the first failure, recording its
         * path in errorMessage, so later entries are left untouched. Starting from true means an
         * empty or fully missing list counts as cleared.
         */
        protected Boolean clearAll(Void... params) {
            List<File> needToClearFiles = new ArrayList<File>();
            needToClearFiles.addAll(getCacheDirs());

            boolean cleared = true;
            for (File file : needToClearFiles) {
                if (file != null && file.exists()) {
                    cleared = FileUtils.deleteRecursively(file);
                    if (!cleared) {
                        errorMessage = "\"" + file.getPath() + "\" 清除失败，请确认该文件未被占用";
                        break;
                    }
                }
            }
            return cleared;
        }

        protected void onClearResult(Boolean cleared) {
            super.onPostExecute(cleared);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The app directory is rescanned for media whether or not deletion succeeded, before
            // the listener is told.
            BitmapUtils2.scanMediaFile(FileUtils.getAppDirPath());
            if (listener != null) {
                listener.onClearFinished(cleared, errorMessage);
            }
        }
    }

    /**
     * Collects the application context's private directories, the FileUtils folders and four named
     * subfolders of the app directory. Entries may be null or missing; both tasks skip those
     * instead of failing.
     */
    private static Collection<? extends File> getCacheDirs() {
        Context context = MainApplication.getInstance();
        List<File> needToClearFiles = new ArrayList<File>();

        needToClearFiles.add(context.getCacheDir());
        needToClearFiles.add(context.getFilesDir());
        // The code cache and no-backup directories exist only from API 21, hence the version
        // guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            needToClearFiles.add(context.getCodeCacheDir());
            needToClearFiles.add(context.getNoBackupFilesDir());
        }

        needToClearFiles.add(context.getDir("", Context.MODE_PRIVATE));
        needToClearFiles.add(context.getDir("sslcache", Context.MODE_PRIVATE));      // app_sslcache 文件夹

        needToClearFiles.add(FileUtils.getHtmlCacheDir());
        needToClearFiles.add(FileUtils.getImageCacheDir());
        needToClearFiles.add(FileUtils.getTxtCacheDir());
        needToClearFiles.add(FileUtils.getCrashLogDir());

        needToClearFiles.add(new File(FileUtils.getAppDir(), "html_catch"));
        needToClearFiles.add(new File(FileUtils.getAppDir(), "image_catch"));
        needToClearFiles.add(new File(FileUtils.getAppDir(), "txt_catch"));
        needToClearFiles.add(new File(FileUtils.getAppDir(), "crash_log"));

        return needToClearFiles;
    }
}
