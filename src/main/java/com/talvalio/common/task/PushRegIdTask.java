/*
 * Registers a push registration id, given as the first execute argument, with the server for the
 * current user in the background. The request binds the id to the user's device id, and only on
 * the "1000" success code does it set the account on the push client and store the id plus the
 * user's account id in SPManager. Any exception, including a missing user, ends in false, and
 * onResult does nothing further with the outcome.
 */
package com.talvalio.common.task;

import android.content.Context;
import android.os.AsyncTask;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.http.network.MessageApi;
import com.talvalio.model.manager.UserManager;

public class PushRegIdTask extends AsyncTask<String, Void, Boolean> {

    public static final String PLATFORM = "Android";

    private static final String TAG = "XiaoMiPushIdTask";

    private final Context context;

    public PushRegIdTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return registerPushId(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResult(result);
    }

    protected Boolean registerPushId(String... params) {
        boolean result = false;
        try {
            String accountId = UserManager.getUser().getDeviceId();
            if ("1000".equals(MessageApi.bindPushParameters(params[0], accountId).getCode())) {
                // Runs only after the server bind succeeds, so the client and stored values never
                // record a binding the server rejected.
                com.xiaomi.mipush.sdk.MiPushClient.setUserAccount(context, accountId, PLATFORM);
                /** push regId**/
                SPManager.putStringValue("MiPuShRegId", params[0]);
                /** last regId save account Id**/
                SPManager.putStringValue("last_push_reg_id_async_account_id", UserManager.getUser().getAccountId());
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "An error occur when " + TAG, e);
            result = false;
        }
        return result;
    }

    protected void onResult(Boolean result) {
        super.onPostExecute(result);
    }
}
