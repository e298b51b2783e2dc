package com.talvalio.common.manager;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.drarinor.applib.utils.LogUtils;

/**
 * Watches the media store for new screenshots while started, and tells the listener the path of
 * each one.
 */
public class AppEventWatcher {
    private static final String TAG = "AppEventWatcher";
    /** Only images added this recently (seconds) count as just taken. */
    private static final long MAX_AGE_SECONDS = 10;

    public interface Listener {
        void onTriggered(String tag);
    }

    private final Context context;
    private Listener listener;
    private String lastPath;
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            checkLatestImage();
        }
    };

    private AppEventWatcher(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppEventWatcher newInstance(Context context) {
        return new AppEventWatcher(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stop() {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    private void checkLatestImage() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long addedSeconds = cursor.getLong(1);
            boolean recent = System.currentTimeMillis() / 1000 - addedSeconds <= MAX_AGE_SECONDS;
            if (path != null && recent && path.toLowerCase().contains("screenshot") && !path.equals(lastPath)) {
                lastPath = path;
                if (listener != null) {
                    listener.onTriggered(path);
                }
            }
        } catch (Exception e) {
            // no storage permission or no media store: nothing to report
            LogUtils.logErrorThrowable(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
