package com.talvalio.common.task;

import android.os.AsyncTask;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.manager.PushStorage;
import com.talvalio.http.network.MessageApi;
import com.talvalio.model.manager.UserManager;

/**
 * Binds a push channel to this device on the server; params are the push user id and the channel
 * id. The channel id is stored once the server accepted it, so the same channel is not bound again.
 */
public class BindPushTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = "BindPushTask";

    @Override
    protected Boolean doInBackground(String... params) {
        String channelId = params[1];
        try {
            if ("1000".equals(MessageApi.bindPushParameters(channelId, UserManager.getUser().getDeviceId()).getCode())) {
                PushStorage.setChannelId(channelId);
                return true;
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }
        return false;
    }
}
