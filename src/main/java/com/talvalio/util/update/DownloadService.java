package com.talvalio.util.update;

import android.app.IntentService;
import android.content.Intent;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.util.AppActionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app update named by the "appUpdate" extra into the app's cache and opens the
 * installer when the download is complete.
 */
public class DownloadService extends IntentService {
    private static final String TAG = "DownloadService";

    public DownloadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent == null ? null : intent.getStringExtra("appUpdate");
        if (url == null || url.length() == 0) {
            return;
        }
        File apk = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "update.apk");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            startActivity(AppActionUtils.getInstallApkIntent(apk));
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
