/*
 * Runs the app's one-time startup work behind a static latch. initialize first asks a
 * PermissionKeyHandler context for the permissions from getPermissions, and on success, or
 * straight away for any other context, startInit launches user activation, push registration, the
 * native library check and a set of background loads. It also starts the base-settings service and
 * sets up WebView cookies. InitCallback reports progress: onStart for a repeated call, onSkipped
 * from the activation task's onStart hook, onFinish2 with the activation result, and onComplete
 * once startInit has launched everything. reset reopens the latch so initialize can run again.
 */
package com.talvalio.common.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.BitmapUtils2;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.MainApplication;
import com.talvalio.base.PermissionKeyHandler;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.ActivitiesLoadTask;
import com.talvalio.common.task.CheckSyncTask;
import com.talvalio.common.task.CheckVersionTask;
import com.talvalio.common.task.LoadMessageTypeTask;
import com.talvalio.common.task.MarkMessagesReadTask;
import com.talvalio.common.task.CityLoadTask;
import com.talvalio.common.task.UserActivateTask;
import com.talvalio.common.task.UserInfoRefreshTask;
import com.talvalio.model.OnPermissionCheckCallback;
import com.talvalio.model.entity.Message;
import com.talvalio.model.manager.SnackAdManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.service.GetCarContentService;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.JniInstallHelper;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

public class AppInitializer {
    public static final String TAG = "AppInitializer";
    /**
     * sInitializing is set by the first initialize call and only cleared by reset, so it stays
     * true even when permissions were denied. sActive is only written through setActive and reset,
     * and nothing in this class reads it.
     */
    private static boolean sInitializing = false, sActive = false;

    /**
     * 在此方法中处理App初始化操作，方法必须确保在App生命周期内只触发一次
     */
    public static synchronized void initialize(final Context context, final InitCallback callback) {
        // A repeated call does no work and only fires onStart. That lets a later screen attach a
        // callback without starting a second round of tasks, but it gets none of the later
        // callbacks.
        if (sInitializing) {
            if (callback != null) {
                callback.onStart();
            }
            return;
        }
        sInitializing = true;

        // Only a PermissionKeyHandler can show the permission request. Any other context,
        // including null, skips the request and initialises at once.
        if (context != null && context instanceof PermissionKeyHandler) {
            ((PermissionKeyHandler) context).requestPermissions2(new OnPermissionCheckCallback() {
                @Override
                public void onFinish(boolean success, String[] permissions, int[] grantResults) {
                    // success decides between starting up and exiting. On denial the latch stays
                    // set, so calling initialize again does nothing until reset is called.
                    if (success) {
                        startInit(context, callback);
                    } else {
                        ToastUtils.makeShortToast("很抱歉，缺少必要的权限，应用将退出");
                        // The 500 ms delay leaves the toast time to appear before the app exits.
                        // The cast below assumes that a PermissionKeyHandler context is also an
                        // Activity.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppActionUtils.exitApp((Activity) context);
                            }
                        }, 500);
                    }
                }
            }, getPermissions());
        } else {
            startInit(context, callback);
        }
    }

    /**
     * Callers reach this only through initialize, so it runs at most once per latch cycle. The
     * work after the activation task is started does not wait for activation to finish.
     */
    private static void startInit(final Context context, final InitCallback callback) {
        // Sets up the bitmap cache first, ahead of any task started below.
        BitmapUtils2.initCache();
        // 执行激活操作
        new UserActivateTask(context).setListener(new UserActivateTask.ActivateCallback() {
            // Forwards the activation task's start to the caller as onSkipped, after the task's
            // own onStart has run.
            @Override
            public void onStart() {
                super.onStart();
                if (callback != null) {
                    callback.onSkipped();
                }
            }

            @Override
            public void onResult(boolean success, String retMsg) {
                // The follow-up requests need a logged-in user. A guest still gets onFinish2 but
                // skips the message upload, the user-info refresh and the message-type load.
                if (UserManager.isLogined()) {
                    // pushMsgIdsToUpload holds ids joined by ';' that are waiting to be reported
                    // as read. An empty value means nothing is pending.
                    String uploadMsgIds = SPManager.getStringValue("pushMsgIdsToUpload", "");
                    if (!TextUtils.isEmpty(uploadMsgIds)) {
                        // For example "a;b;" splits into ["a", "b"], because String.split drops
                        // trailing empty parts. Each id becomes a Message that carries only its
                        // id.
                        String[] ids = uploadMsgIds.split(";");
                        List<Message> messages = new ArrayList<>();
                        for (String id : ids) {
                            Message message = new Message();
                            message.setMsgId(id);
                            messages.add(message);
                        }
                        // The stored ids are cleared only when the upload succeeds. After a
                        // failure they stay saved and are sent again on the next startup.
                        new MarkMessagesReadTask(new MarkMessagesReadTask.MessagesReadCallback() {
                            @Override
                            public void onMessagesMarked(boolean success) {
                                // 上传之后，清除本地缓存
                                if (success) {
                                    SPManager.putStringValue("pushMsgIdsToUpload", "");
                                }
                            }
                        }).execute(messages);
                    }
                    // Both loads are started without waiting. LoadMessageTypeTask gets a null
                    // listener, so its result is not returned here.
                    new UserInfoRefreshTask().execute();
                    new LoadMessageTypeTask(null).execute();
                }
                if (callback != null) {
                    // Runs whether or not activation succeeded. success and retMsg are passed
                    // through unchanged.
                    callback.onFinish2(success, retMsg);
                }
            }
        }).execute();

        // Push registration and the library check run right after the activation task is started,
        // not after it finishes.
        initXiaomiPush();

        initLibraries();

        // 调用一次检查版本接口
        new CheckVersionTask().execute(AppActionUtils.getVersionName(context));

        // These loads run side by side and nothing waits for them. CityLoadTask, like
        // LoadMessageTypeTask above, gets a null listener.
        new CheckSyncTask().execute();

        new ActivitiesLoadTask().execute();

        new CityLoadTask(null).execute();

        // Skipped when the context is null or a finishing Activity (see startBaseSettingService).
        startBaseSettingService(context);

        new SnackAdManager.LoadSnackAdConfigTask().execute();

        // Uses the application instance rather than the passed context, so the cookie sync works
        // even when context is null.
        BaseWebViewManager.syncDeviceCookie(MainApplication.getInstance());
        BaseWebViewManager.disableWebDebugging();

        // onComplete only means that everything has been started. It can arrive before onFinish2.
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Public so that other code can call it too. The main-process check keeps the app's other
     * processes from registering for push.
     */
    public static void initXiaomiPush() {
        // 仅在主进程中初始化小米推送
        MainApplication myApplication = MainApplication.getInstance();
        boolean shouldInit = AppUtils.isMainProcess(myApplication);
        if (shouldInit) {
            MiPushClient.registerPush(myApplication, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");

            // Sends MiPush SDK log output to LogUtils under the MiPushLogger tag: plain messages
            // at debug level, tag changes at info level, and errors together with their Throwable.
            Logger.setLogger(myApplication, new LoggerInterface() {
                private static final String TAG = "MiPushLogger";

                @Override
                public void log(String content) {
                    LogUtils.logDebugTagged(TAG, content);
                }

                @Override
                public void setTag(String content) {
                    LogUtils.logInfoTagged(TAG, "MiPush setTag: " + content);
                }

                @Override
                public void log(String content, Throwable t) {
                    LogUtils.logErrorTagged(TAG, content, t);
                }
            });
        }
    }

    /**
     * Runs the JNI install check in the calling thread each time it is called.
     */
    private static void initLibraries() {
        JniInstallHelper library = new JniInstallHelper();
        library.runInstallCheck();
    }

    private static void startBaseSettingService(Context context) {
        // Starting a service from a null context or a finishing Activity is avoided. In that case
        // the base-settings request is simply not sent.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        Intent intent = new Intent(context, GetCarContentService.class);
        // The "command" extra tells GetCarContentService which job to run; here it asks for
        // "baseSetting".
        intent.putExtra("command", "baseSetting");
        context.startService(intent);
    }

    public static void setActive(boolean active) {
        AppInitializer.sActive = active;
    }

    public static boolean isActive() {
        return sActive;
    }

    /**
     * Clears both flags, so the next initialize call runs the full startup again, permission
     * request included.
     */
    public static void reset() {
        sActive = false;
        sInitializing = false;
    }

    public static String[] getPermissions() {
        String[] permissions;
        // READ_EXTERNAL_STORAGE is only requested from JELLY_BEAN on, because that permission was
        // added in that API level. Older devices ask for two permissions instead of three.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            };
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        }
        return permissions;
    }

    /**
     * A class rather than an interface, with empty default methods, so callers override only the
     * events they need. Any of the four methods may go uncalled: a repeated initialize gives only
     * onStart.
     */
    public static class InitCallback {
        public void onStart() {
            // ignore
        }

        public void onFinish2(boolean success, String retMsg) {
            // ignore
        }

        public void onSkipped() {
            // ignore
        }

        public void onComplete() {
            // ignore
        }
    }
}
