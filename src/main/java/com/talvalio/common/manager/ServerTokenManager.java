package com.talvalio.common.manager;

import android.content.Context;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.http.network.AppApiClient;
import com.talvalio.model.manager.UserManager;

/**
 * The token the server gave this device. A device that has none yet is activated first
 * (app.activate), which stores a guest token. Call from a background thread.
 */
public class ServerTokenManager {
    private static final String TAG = "ServerTokenManager";

    public static void initToken(Context context) {
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            return;
        }
        try {
            AppInfoManager.init(context);
            AppApiClient.activateApp(AppInfoManager.getAppInfo(), UserManager.getUser().getDeviceId());
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }
    }

    /** Empty when the device is not activated. */
    public static String getToken() {
        String token = UserManager.getToken();
        return token == null ? "" : token;
    }
}
