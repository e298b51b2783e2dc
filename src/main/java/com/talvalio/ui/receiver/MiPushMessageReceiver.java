/*
 * Handles callbacks from the MiPush SDK. Arriving and pass-through messages only trigger a refresh
 * of the "mine" data through PushMessageHandler. A clicked notification is logged and recorded as
 * an app-launch event, and it starts a message-type load. Its "message" extra is then parsed as
 * JSON into PushCustomContent for PushMessageHandler to route. The registration result decides
 * whether the reg ID is saved and uploaded, or whether push setup is tried again later.
 */
package com.talvalio.ui.receiver;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.cxystatistics.core.EventBizBean;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.manager.AppInitializer;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.LoadMessageTypeTask;
import com.talvalio.common.task.PushRegIdTask;
import com.talvalio.model.PushCustomContent;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.StatisticsUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 小米推送回调
 */
public class MiPushMessageReceiver extends PushMessageReceiver {

    /**
     * Preference key that holds the last reg ID accepted from a registration result, compared
     * against each new result.
     */
    public static final String MI_PU_SH_REG_ID = "MiPuShRegId";
    private static final String TAG = "MiPushMessageReceiver";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        PushMessageHandler.fetchMineInfo();
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        LogUtils.logInfoTagged(TAG, "通知点击 title=\"" + miPushMessage.toString());
        StatisticsUtil.recordEventObject(new EventBizBean(context.getResources().getString(R.string.event_launch_app_type)).setAttr1("notificationClick"));
        new LoadMessageTypeTask(null).execute();
        // Any exception from JSON parsing or routing is only logged, so a malformed "message"
        // extra opens no screen.
        try {
            if(miPushMessage != null && miPushMessage.getExtra() != null) {
                String content = miPushMessage.getExtra().get("message");
                PushCustomContent pushContent = AppUtils.createGson().fromJson(content, PushCustomContent.class);
                PushMessageHandler.handlePushContent(context, pushContent);
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        PushMessageHandler.fetchMineInfo();
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        LogUtils.logDebugTagged("--->", "MiPush onCommandResult " + (miPushCommandMessage == null ? "" : miPushCommandMessage.toString()));
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        LogUtils.logDebugTagged("--->", "MiPush onReceiveRegisterResult " + (miPushCommandMessage == null ? "" : miPushCommandMessage.getCommandArguments()));

        boolean successed = true;
        // Registration counts as successful only when the result has a context and a non-empty
        // first command argument, the reg ID. Anything else schedules a retry.
        if (miPushCommandMessage != null && miPushCommandMessage.getCommandArguments() != null && !miPushCommandMessage.getCommandArguments().isEmpty() && context != null) {
            // regId或登录账号与已保存的不一致时，重新上传regId
            String savedMiPushRegId = SPManager.getStringValue(MI_PU_SH_REG_ID, "");
            if (!TextUtils.isEmpty((String) miPushCommandMessage.getCommandArguments().get(0))) {
                boolean isSameRegId = ((String) miPushCommandMessage.getCommandArguments().get(0)).equals(savedMiPushRegId);
                String currentAccountId = UserManager.getUser().getAccountId();
                // True only when a user is logged in and their account ID differs from the one
                // stored under "last_push_reg_id_async_account_id". For example, if the stored
                // account is "A" and the current one is "B", the ID is uploaded even when it is
                // unchanged.
                boolean isLoginedAccountRegIdChanged = true;
                if (TextUtils.isEmpty(currentAccountId) || currentAccountId.equals(SPManager.getStringValue("last_push_reg_id_async_account_id", ""))) {
                    isLoginedAccountRegIdChanged = false;
                }
                if (!isSameRegId || isLoginedAccountRegIdChanged) {
                    // The new ID is saved before the upload starts, so a later identical result
                    // with the same account uploads nothing.
                    SPManager.putStringValue(MI_PU_SH_REG_ID, (String) miPushCommandMessage.getCommandArguments().get(0));
                    PushRegIdTask pushRegId = new PushRegIdTask(context);
                    pushRegId.execute((String) miPushCommandMessage.getCommandArguments().get(0));
                }
            } else {
                successed = false;
            }
        } else {
            successed = false;
        }

        if (!successed) {
            // After a failed registration, waits 1,800,000 ms (30 minutes). It then runs
            // initXiaomiPush again, but only if the application instance exists and the app
            // process is still alive.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Context context = MainApplication.getInstance();
                    if (context != null && AppUtils.isAppAlive(context, context.getPackageName())) {
                        AppInitializer.initXiaomiPush();
                    }
                }
            }, 1800000L);
        }
    }
}
