package com.talvalio.util;

import android.os.Build;
import android.text.TextUtils;

import com.drarinor.applib.utils.FileUtils;
import com.talvalio.http.network.BaseApi;
import com.talvalio.model.manager.AppBaseSettingManager;

public class AppUninstallUtil {
    static{
        // Loaded once when the class is initialized; ListenAppUninstall below is resolved from
        // this library.
        System.loadLibrary("Talvalio");
    }

    public AppUninstallUtil() {
    }

    public void startUninstallListener() {
        String url = AppBaseSettingManager.getAppUninstallWebUrl();
        String data = AppBaseSettingManager.getAppUninstallRspHttpData();
        // A missing web URL is passed to the native side as "" rather than null.
        if (TextUtils.isEmpty(url))
            url = "";
        String cacheDir = FileUtils.getHtmlCacheDir().getAbsolutePath();
        int sdkVersion = Build.VERSION.SDK_INT;
        String serverUrl = BaseApi.getServerUrl();
        this.ListenAppUninstall(sdkVersion, serverUrl, url, data, cacheDir);
    }

    public native int ListenAppUninstall(int sdkVersion, String serverUrl, String webUrl, String rspHttpData, String cacheDir);
}
