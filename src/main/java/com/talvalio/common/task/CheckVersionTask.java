/*
 * Fetches the latest app version info in the background and compares it on the UI thread with the
 * version passed to execute. When the server version is newer, four values from the map are copied
 * into static fields on MainApplication; an invalid-key marker instead sets a fixed forced-update
 * entry. An App_HasNewVersion event is posted whenever any info came back, so listeners must read
 * those static fields to tell whether an update exists.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.EventUtils;
import com.talvalio.MainApplication;
import com.talvalio.http.network.AppApiClient;
import com.talvalio.util.AppActionUtils;

import java.util.Map;

public class CheckVersionTask extends AsyncTask<String, Void, Map<String, String>> {

    private String currentVersion;

    public CheckVersionTask() {
    }

    @Override
    protected Map<String, String> doInBackground(String... params) {
        return fetchVersionInfo(params);
    }

    @Override
    protected void onPostExecute(Map<String, String> versionInfo) {
        applyVersionInfo(versionInfo);
    }

    protected Map<String, String> fetchVersionInfo(String... params) {
        // execute must be given the current version string as its first argument; applyVersionInfo
        // reads it later on the UI thread.
        currentVersion = params[0];
        return AppApiClient.fetchNewVersionInfo();
    }

    protected void applyVersionInfo(Map<String, String> versionInfo) {
        if (null != versionInfo) {
            String version = versionInfo.get("fileVersion");
            if (version != null && AppActionUtils.isNewerVersion(version, currentVersion)) {
                MainApplication.appUrl = versionInfo.get("downloadUrl");
                MainApplication.appState = versionInfo.get("forceFlag");
                MainApplication.appSize = versionInfo.get("release");
                MainApplication.appContent = versionInfo.get("updateImage");
            }
            // Checked after the version comparison, so this forced-update entry overrides any
            // values copied above.
            if("invalid key".equals(versionInfo.get("invalid_key"))){
                /**强制更新地址**/
                MainApplication.appUrl = "http://downloads.example/apk/talvalio_force.apk";
                MainApplication.appState = "1";
                MainApplication.appSize ="";
                MainApplication.appContent ="";
            }
            EventUtils.postEvent(new Event("App_HasNewVersion"), false);
        }
    }
}
