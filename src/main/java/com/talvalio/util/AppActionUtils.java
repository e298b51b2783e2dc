/*
 * Static helpers for app-wide actions built on Android system services: leaving the app, querying
 * running services and tasks, reading the last known location, checking for updates, toggling
 * components, building file URIs and the APK install intent, reading config and channel values,
 * placing calls, copying files and touch feedback. checkForUpdate is the main chain: it fetches
 * version info on a worker thread, compares it with the installed version through isNewerVersion,
 * then shows a dialog, a notification or a toast. installApk builds on getInstallApkIntent, which
 * gets its data URI through getFileUri and getUriForFile. copyFileTo reads its whole source
 * through readFileBytes before it writes. getChannel caches its value in SPManager, and
 * checkForUpdate can write to the activity's private preferences.
 */
package com.talvalio.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.meituan.android.walle.WalleChannelReader;
import com.umeng.analytics.MobclickAgent;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.PermissionKeyHandler;
import com.talvalio.common.manager.DialogHelper;
import com.talvalio.common.manager.UpdateNotifier;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.http.network.AppApiClient;
import com.talvalio.model.OnPermissionCheckCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AppActionUtils extends AppUtils {

    /**
     * Any mode other than MODE_DIRECT_INSTALL gets the same interactive handling in
     * checkForUpdate, so this value is just the usual one to pass.
     */
    public static final int MODE_NORMAL = 0;
    /**
     * In checkForUpdate this mode shows a notification instead of a dialog and suppresses every
     * toast, including the failure toast.
     */
    public static final int MODE_DIRECT_INSTALL = 1;

    /**
     * 退出应用
     */
    public static void exitApp(Activity activity) {
        // Starting the home screen before the process is killed keeps the user from seeing the
        // app's task reappear as the process dies.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // This runs before killProcess because no code runs after it, so the Umeng agent must be
        // told about the shutdown first.
        MobclickAgent.onKillProcess(activity);
        Process.killProcess(Process.myPid());
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean isRunning = false;
        // Only the first 30 services reported by the system are checked, so a service beyond that
        // cap reports false.
        List<ActivityManager.RunningServiceInfo> serviceList = getRunningServices2(context, 30);
        for (int i = 0; i < serviceList.size(); i++) {
            // Matches on the fully qualified service class name, so callers must pass the full
            // class name, not a simple name.
            if (serviceName.equals(serviceList.get(i).service.getClassName()) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }


    public static List<ActivityManager.RunningServiceInfo> getRunningServices2(Context context, int maxNum) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list comes straight from ActivityManager and holds at most maxNum entries.
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(maxNum);
        return serviceList;
    }


    public static String getLastLocation(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // These criteria favour a fine, low-power provider where paid use is allowed; the true
        // flag in getBestProvider limits the choice to enabled providers.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        String provider = lm.getBestProvider(criteria, true);
        Location lastLocation = null;
        // With no enabled provider, provider can be null, and the method then returns null instead
        // of asking for a location.
        if (!TextUtils.isEmpty(provider)) {
            // Only the cached fix is read; no new fix is requested, so a device that never got one
            // returns null. The caller needs location permission for this call.
            lastLocation = lm.getLastKnownLocation(provider);
        }
        if (lastLocation == null) {
            return null;
        } else {
            double latitude = lastLocation.getLatitude();
            double longitude = lastLocation.getLongitude();
            // Longitude comes first, for example latitude 31.2 and longitude 121.5 give
            // "121.5,31.2".
            return longitude + "," + latitude;
        }
    }


    /**
     * @param mode       MODE_DIRECT_INSTALL 发出新版本通知，其他值弹出更新对话框
     * @param needNotify true表示需要提示用户
     */
    public static void checkForUpdate(final Activity activity, final int mode, final boolean needNotify) {
        // Runs on a new thread because fetchNewVersionInfo does network work; UI updates are
        // posted back to the activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null map or any network failure ends up in the catch block below and
                    // counts as a failed check.
                    Map<String, String> appVersionInfoMap = AppApiClient.fetchNewVersionInfo();
                    for (String key : appVersionInfoMap.keySet()) {
                        LogUtils.logDebug(key + " = " + appVersionInfoMap.get(key));
                    }
                    final String forceFlag = appVersionInfoMap.get("forceFlag");
                    final String release = appVersionInfoMap.get("release");
                    // A missing fileVersion makes isNewerVersion return false, so the app is then
                    // treated as up to date.
                    if (isNewerVersion(appVersionInfoMap.get("fileVersion"), AppUtils.getVersionName(activity))) {
                        final String downloadUrl = appVersionInfoMap.get("downloadUrl");
                        if (mode != MODE_DIRECT_INSTALL) {
                            if (needNotify) {
                                // Stores false under the download URL as its key in the activity's
                                // own preferences, so the entry is tied to that particular new
                                // version.
                                SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
                                SharedPreferences.Editor prefsEditor = prefs.edit();
                                prefsEditor.putBoolean(downloadUrl, false);
                                prefsEditor.commit();
                            }
                            // Dialogs must be shown on the UI thread, so the call is posted there
                            // from the worker thread.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    DialogHelper.showUpdateDialog(activity, downloadUrl, release, forceFlag);
                                }
                            });
                        } else {
                            UpdateNotifier.showNewVersionNotification(activity, downloadUrl);
                        }
                    } else {
                        // Toasts appear only for interactive checks that asked for feedback; a
                        // silent check that finds no update says nothing.
                        if (mode != MODE_DIRECT_INSTALL) {
                            if (needNotify) {
                                ToastUtils.showLongOnUi(activity, activity.getString(R.string.had_install_the_last_version));
                            }
                        }
                    }

                } catch (Exception e) {
                    LogUtils.logErrorThrowable("", e);
                    // A failed check shows a short toast in normal mode even when needNotify is
                    // false.
                    if (mode != MODE_DIRECT_INSTALL) {
                        ToastUtils.showShortOnUi(activity, activity.getString(R.string.fail_to_check_update));
                    }
                }


            }
        }).start();

    }

    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Returns the ConnectivityManager type of the active network, or 0 when there is no active
        // network.
        return activeNetInfo != null ? activeNetInfo.getType() : 0;
    }

    public static void disableComponent(Context context, Class<?> clazz) {
        PackageManager pm = context.getPackageManager();
        ComponentName cn = new ComponentName(context, clazz);
        // DONT_KILL_APP keeps the app's process alive while the component state changes;
        // enableComponent below reverses this call.
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public static void enableComponent(Context context, Class<?> clazz) {
        PackageManager pm = context.getPackageManager();
        ComponentName cn = new ComponentName(context, clazz);
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo == null ? false : true;
    }

    @TargetApi(11)
    public static boolean bringAppToFront(String packageName) {
        Context context = MainApplication.getInstance();
        // moveTaskToFront exists from API 11, so older devices go straight to the launch-intent
        // path below.
        if (Build.VERSION.SDK_INT >= 11) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(30);
            for (ActivityManager.RunningTaskInfo task : tasks) {
                // Only the top activity of each of up to 30 tasks is checked; a match moves that
                // whole task forward and returns at once.
                if (task.topActivity.getPackageName().equals(packageName)) {
                    am.moveTaskToFront(task.id, 0);
                    return true;
                }
            }
        }
        boolean success = true;
        // Without a running task the app is started fresh; a null launch intent means the package
        // has no launcher entry or is missing, and false is returned.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            LogUtils.logErrorNamed(TAG, "packagename not found");
            success = false;
        }
        return success;
    }

    /**
     * 比较版本号，serverVersion比localVersion新时返回true
     */
    public static boolean isNewerVersion(String serverVersion, String localVersion) {
        if (serverVersion == null) {
            return false;
        }
        // Versions are compared part by part as numbers, not as text, so "1.10" against "1.9" is
        // newer because 10 > 9.
        String[] serverArr = serverVersion.split("\\.");
        String[] localArr = localVersion.split("\\.");
        // Local has more parts: only the server's parts are compared, and an equal prefix means
        // not newer, so server 1.6 against local 1.6.1 gives false.
        if (localArr.length > serverArr.length) {
            //1.6.1  1.6
            for (int i = 0; i < serverArr.length; i++) {
                if (MiscUtils.CastUtils.castToInt(serverArr[i], 0) > MiscUtils.CastUtils.castToInt(localArr[i], 0)) {
                    //需要升级
                    return true;
                } else if (MiscUtils.CastUtils.castToInt(serverArr[i], 0) < MiscUtils.CastUtils.castToInt(localArr[i], 0)) {
                    return false;
                }
            }
            return false;
        } else if (localArr.length == serverArr.length) {
            //1.6.2  1.6.1
            for (int i = 0; i < localArr.length; i++) {
                if (MiscUtils.CastUtils.castToInt(serverArr[i], 0) > MiscUtils.CastUtils.castToInt(localArr[i], 0)) {
                    //需要升级
                    return true;
                } else if (MiscUtils.CastUtils.castToInt(serverArr[i], 0) < MiscUtils.CastUtils.castToInt(localArr[i], 0)) {

                    return false;
                }
            }
            return false;
        } else {
            //1.6   1.6.2
            boolean ret = false;
            boolean check = false;
            for (int i = 0; i < localArr.length; i++) {
                if (MiscUtils.CastUtils.castToInt(serverArr[i], 0) > MiscUtils.CastUtils.castToInt(localArr[i], 0)) {
                    ret = true;
                    break;
                } else if (MiscUtils.CastUtils.castToInt(serverArr[i], 0) < MiscUtils.CastUtils.castToInt(localArr[i], 0)) {
                    check = true;
                    break;
                }
                if (i == localArr.length - 1 && (check == false)) {
                    //last
                    for (int j = localArr.length; j < serverArr.length; j++) {
                        if (MiscUtils.CastUtils.castToInt(serverArr[j], 0) > 0) {
                            ret = true;
                            break;
                        }
                    }

                }
            }
            return ret;
        }
    }

    public static boolean isBackKeyPressed(int keyCode, KeyEvent event) {
        // A repeat count of 0 matches only the first event of a press, so holding the key down
        // does not fire again.
        return keyCode == KeyEvent.KEYCODE_BACK
                &&
                event.getRepeatCount() == 0;
    }

    /**
     * 获取状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework's status_bar_height dimension by name; a resource id of 0 means
        // it was not found, and the result stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    public static boolean hasSchemeData(Intent intent) {
        // True only when the intent carries a data URI with a non-empty scheme.
        return intent != null
                && intent.getData() != null
                && !TextUtils.isEmpty(intent.getData().getScheme());
    }

    public static String getSchemeOrEmpty(Intent intent) {
        // A missing intent or missing data gives an empty string before it reaches toSafeString.
        return FormatUtils.toSafeString(intent != null
                && intent.getData() != null ? intent.getData().getScheme() : "");
    }

    /**
     * 获取渠道号，首次从安装包读取后缓存
     */
    public static String getChannel() {
        // An empty stored value counts as not cached, so the APK is read again on each call until
        // a non-empty channel is saved.
        String channel = SPManager.getStringValue("channel", "");
        if (TextUtils.isEmpty(channel)) {
            // Reads the channel written into the APK through Walle, with "channel_def" as the
            // fallback, and stores the result under "channel".
            channel = WalleChannelReader.getChannel(MainApplication.getInstance(), "channel_def");
            SPManager.putStringValue("channel", channel);
            Log.i(TAG, "appChannel = " + channel);
        }
        return channel;
    }

    public static Uri getFileUri(File file) {
        return getUriForFile(MainApplication.getInstance(), file);
    }

    public static Uri getUriForFile(Context context, File file) {
        if (file == null) {
            // A null file gives Uri.EMPTY instead of throwing.
            return Uri.EMPTY;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            Uri uri = FileProvider.getUriForFile(context, "com.talvalio.fileprovider", file);
            // Grants read and write on the new URI to this app's own package.
            context.grantUriPermission(context.getPackageName(), uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return uri;
        }
        return Uri.fromFile(file);
    }

    public static void installApk(File file, Activity activity) {
        activity.startActivity(getInstallApkIntent(file));
    }

    public static Intent getInstallApkIntent(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The APK MIME type lets the system route the intent to the package installer.
        intent.setDataAndType(getFileUri(file), "application/vnd.android.package-archive");
        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24 and later the data is a content URI, so the installer needs these grant
            // flags to read it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // NEW_TASK lets this intent be started from a non-activity context as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Key read from assets/config.properties by readAppNameFromConfig.
     */
    private static final String APP_NAME_KEY = "APP_NAME";

    public static String readAppNameFromConfig() {
        // This default is returned when the asset is missing, fails to load or has no APP_NAME
        // entry.
        String appName = "exampleapp";
        InputStream inputStream = null;
        try {
            inputStream = MainApplication.getInstance().getAssets().open("config.properties");
            Properties prop = new Properties();
            prop.load(inputStream);
            if (prop.containsKey(APP_NAME_KEY)) {
                appName = prop.getProperty(APP_NAME_KEY);
            }

        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        } finally {
            // The stream is closed in finally so it is released on the error path too; a failure
            // to close is only logged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.logErrorThrowable(TAG, e);
                }
            }
        }
        return appName;
    }


    public static void callPhone2(final Context context, final String phone) {
        // Only contexts that implement PermissionKeyHandler can ask for CALL_PHONE; for any other
        // context the call does nothing.
        if (context instanceof PermissionKeyHandler) {
            ((PermissionKeyHandler) context).requestPermissions2(new OnPermissionCheckCallback() {
                @Override
                @SuppressLint("MissingPermission")
                public void onFinish(boolean granted, String[] permissions, int[] grantResults) {
                    // A denied permission does nothing, with no message to the user.
                    if (granted) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        context.startActivity(intent);
                    }
                }
            }, Manifest.permission.CALL_PHONE);
        }
    }


    /**
     * Copies the contents of targetFile into path/fileName, so targetFile is the source. An
     * existing destination is overwritten. Failures are only printed. When the source cannot be
     * read, the destination is left untouched.
     */
    public static void copyFileTo(String path, String fileName, File targetFile) {
        FileOutputStream output = null;
        try {
            File file = new File(path, fileName);
            // The whole source is held in memory; a null buffer means it could not be read, and
            // the method returns before touching the destination.
            byte[] buffer = readFileBytes(targetFile);
            if (buffer == null) {
                return;
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening a FileOutputStream truncates any existing file, which is why an existing
            // destination gets overwritten.
            output = new FileOutputStream(file);
            try {
                output.write(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Flush and close sit in finally so the stream is released even when the write fails.
            if (null != output) {
                try {
                    output.flush();
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    public static byte[] readFileBytes(File file) {
        byte[] buffer = null;
        try {
            // Returns null when the file is missing or a read fails; otherwise the whole file is
            // copied through a 1024-byte buffer.
            FileInputStream input = new FileInputStream(file);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] bt = new byte[1024];
            int n = 0;
            while ((n = input.read(bt)) != -1) {
                output.write(bt, 0, n);
            }
            buffer = output.toByteArray();
            input.close();
            output.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return buffer;
    }

    /**
     * Touch feedback: the view fades to the given alpha while pressed and back to 1 on release.
     */
    public static android.view.View.OnTouchListener createAlphaTouchListener(final float alpha) {
        return new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
                int action = event.getActionMasked();
                // Only DOWN, UP and CANCEL change alpha; CANCEL restores full alpha when a gesture
                // is taken over.
                if (action == android.view.MotionEvent.ACTION_DOWN) {
                    v.setAlpha(alpha);
                } else if (action == android.view.MotionEvent.ACTION_UP || action == android.view.MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1F);
                }
                // Returning false leaves the event unconsumed, so the view's own click and press
                // handling still run.
                return false;
            }
        };
    }

    /**
     * True while a task of this app holds activities (the app UI is up).
     */
    public static boolean isAppRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 10 tasks from the system are checked; a task counts when it holds
        // activities and its base activity belongs to this package.
        for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(10)) {
            if (task.numActivities > 0 && task.baseActivity != null
                    && context.getPackageName().equals(task.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
