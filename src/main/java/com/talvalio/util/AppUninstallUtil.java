/*
 * Gathers what an uninstall listener needs and hands it to libtalvalio.UninstallWatcher.listen.
 * startUninstallListener reads the stored uninstall web URL and response data, the HTML cache
 * directory path, the SDK level and the server URL, then calls ListenAppUninstall, whose int
 * result it ignores.
 */
package com.talvalio.util;

import android.os.Build;
import android.text.TextUtils;

import com.drarinor.applib.utils.FileUtils;
import com.talvalio.http.network.BaseApi;
import com.talvalio.model.manager.AppBaseSettingManager;

public class AppUninstallUtil {
    // The native libTalvalio can't load here; ListenAppUninstall goes to its stand-in (stubs/libtalvalio).

    public AppUninstallUtil() {
    }

    public void startUninstallListener() {
        String url = AppBaseSettingManager.getAppUninstallWebUrl();
        String data = AppBaseSettingManager.getAppUninstallRspHttpData();
        // A null or empty web URL is sent as an empty string; the response data is passed exactly
        // as read.
        if (TextUtils.isEmpty(url))
            url = "";
        String cacheDir = FileUtils.getHtmlCacheDir().getAbsolutePath();
        int sdkVersion = Build.VERSION.SDK_INT;
        String serverUrl = BaseApi.getServerUrl();
        this.ListenAppUninstall(sdkVersion, serverUrl, url, data, cacheDir);
    }

    public int ListenAppUninstall(int sdkVersion, String serverUrl, String webUrl, String rspHttpData, String cacheDir) {
        return libtalvalio.UninstallWatcher.listen(sdkVersion, serverUrl, webUrl, rspHttpData, cacheDir);
    }
}
