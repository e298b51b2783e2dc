/*
 * Static helpers for an Android app: a registry of live activities, status-bar and navigation-bar
 * setup by API level, package, process and task queries, manifest meta-data and resource lookup,
 * click throttling, and small view, input-method and Gson helpers. The activity registry only
 * knows activities passed to addActivity and removeActivity, so callers must pair those calls for
 * isActivityOpen and exitApp to see the real set. Meta-data, string, color and permission helpers
 * use the application context from Config2, which must be set before they are called. The three
 * click-throttle checks share one last-click timestamp, so a click accepted by any of them
 * restarts the window for all of them.
 */
package com.drarinor.applib.utils;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;

import com.drarinor.applib.R;
import com.drarinor.applib.global.Config2;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 例如：App版本号的获取 获取手机系统sdk版本 软键盘的显示与影藏 应用是否处于前台
 */
public class AppUtils {
    protected static final String TAG = "AppUtils";

    /**
     * Created on the first addActivity, so it is null until then and every reader treats null as
     * empty. It holds strong references, and an entry stays until removeActivity removes it or
     * exitApp clears the list.
     */
    private static List<Activity> activityStack;

    /**
     * 添加Activity 到容器中
     */
    public static void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new ArrayList<Activity>();
        }
        // Duplicates are not filtered: adding the same activity twice stores two entries, and
        // removeActivity's List.remove(Object) drops only the first match.
        activityStack.add(activity);
    }

    /**
     * Does nothing when no activity was ever added or the activity is not in the list.
     */
    public static void removeActivity(Activity activity) {
        if (activityStack != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * Matches by simple class name, so two activity classes with the same simple name in different
     * packages count as each other. Null and finishing entries are skipped, so an activity that
     * has called finish() but is still registered reports as closed.
     */
    public static boolean isActivityOpen(Class<? extends Activity> classs) {
        if (activityStack == null) {
            return false;
        }
        for (Activity a : activityStack) {
            if (a == null || a.isFinishing()) {
                continue;
            }
            if (a.getClass().getSimpleName().equals(classs.getSimpleName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 遍历所有Activity并finish
     */
    public static void exitApp() {
        // Finishes every registered non-null activity and empties the list, then kills the current
        // process. The kill also runs when no activity was ever registered.
        if (activityStack != null) {
            for (Activity activity : activityStack) {
                if (activity != null) {
                    activity.finish();
                }
            }
            activityStack.clear();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Colors the status bar and returns true when the bar is left see-through. On Lollipop and
     * later this is any color with alpha below 122 (0x40FFFFFF has alpha 64, so true; 0x80FFFFFF
     * has alpha 128, so false). On KitKat only an exact match with the platform transparent color
     * counts. light is the negation of ColorUtils.isLightColor(color), and when set it asks for
     * dark status-bar icons on M and later.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean setStatusBarColor(Activity activity, @ColorInt int color) {
        // 亮色 黑色字体
        boolean light = !ColorUtils.isLightColor(color);
        boolean flag = false;

        // Despite its name, this holds the platform transparent color, which the comparisons below
        // use as the fully transparent case.
        int blackColor = ContextCompat.getColor(activity, android.R.color.transparent);
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect while the translucent-status flag is off, so the
            // flag is cleared before the color is applied.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int systemVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // With low alpha the content is laid out full screen, so it draws under the bar
            // instead of below it.
            if (Color.alpha(color) < 122) {
                systemVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                // 透明状态栏
                flag = true;
            }
            if (light) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    systemVisibility = systemVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            }
            window.getDecorView().setSystemUiVisibility(systemVisibility);
            // Before M there is no light-status-bar flag, so when a transparent color would want
            // dark icons the library color transparent90 is used instead.
            if (blackColor == color && light && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
                color = ContextCompat.getColor(activity, R.color.transparent90);
            }
            window.setStatusBarColor(color);

            // Asks for short-edge display cutout layout on the window's attribute object on
            // Android P and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (color == blackColor) {
                // 透明状态栏
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                flag = true;
            } else {
                // Clears only the translucent-status bit and keeps every other window flag.
                layoutParams.flags = (layoutParams.flags & (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
            }
            window.setAttributes(layoutParams);
        }
        return flag;
    }

    /**
     * Overload that forwards to setStatusBarColorWithView with the same arguments.
     */
    public static boolean setStatusBarColor(Activity activity, @ColorInt int color, View topView) { return setStatusBarColorWithView(activity, color, topView); }

    /**
     * The color and topView arguments are not used: this only sets the light-status-bar bit on M
     * and later through setLightStatusBar and always returns true.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean setStatusBarColorWithView(
            final Activity activity, @ColorInt final int color, View topView) {
        // 亮色 黑色字体
        setLightStatusBar(activity, true);
        boolean flag = true;
        return flag;
    }

    /**
     * Same steps and return value as setStatusBarColor, except that Color.TRANSPARENT (0) forces
     * light to true. A fully transparent bar therefore always gets dark icons on M and later, or
     * the transparent90 substitute before M.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean setStatusBarColorForce(Activity activity, @ColorInt int color) {
        // 亮色 黑色字体
        boolean light = !ColorUtils.isLightColor(color);
        boolean flag = false;

        int blackColor = ContextCompat.getColor(activity, android.R.color.transparent);
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int systemVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Color.alpha(color) < 122) {
                systemVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                // 透明状态栏
                flag = true;
            }
            // Overrides whatever ColorUtils decided, because a color with zero alpha has no
            // brightness of its own.
            if (color == Color.TRANSPARENT) {
                light = true;
            }
            if (light) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    systemVisibility = systemVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            }
            window.getDecorView().setSystemUiVisibility(systemVisibility);
            if (blackColor == color && light && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
                color = ContextCompat.getColor(activity, R.color.transparent90);
            }
            window.setStatusBarColor(color);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (color == blackColor) {
                // 透明状态栏
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                flag = true;
            } else {
                layoutParams.flags = (layoutParams.flags & (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
            }
            window.setAttributes(layoutParams);
        }
        return flag;
    }

    /**
     * Runs the same logic as setStatusBarColorForce, then pads topView down by the status-bar
     * height.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean setStatusBarColorForceWithView(
            final Activity activity, @ColorInt int color, View topView) {
        // 亮色 黑色字体
        boolean light = !ColorUtils.isLightColor(color);
        boolean flag = false;

        int blackColor = ContextCompat.getColor(activity, android.R.color.transparent);
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int systemVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Color.alpha(color) < 122) {
                systemVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                // 透明状态栏
                flag = true;
            }
            if (color == Color.TRANSPARENT) {
                light = true;
            }
            if (light) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    systemVisibility = systemVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            }
            window.getDecorView().setSystemUiVisibility(systemVisibility);
            if (blackColor == color && light && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
                color = ContextCompat.getColor(activity, R.color.transparent90);
            }
            window.setStatusBarColor(color);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (color == blackColor) {
                // 透明状态栏
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                flag = true;
            } else {
                layoutParams.flags = (layoutParams.flags & (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
            }
            window.setAttributes(layoutParams);
        }
        // The padding is applied whatever flag is returned, so topView's content starts below the
        // bar even when the window content is drawn under it.
        setStatusBarPadding(activity, topView);
        return flag;
    }

    /**
     * Turns off fitsSystemWindows so the system does not add its own inset, then sets the top
     * padding to the status-bar height. The view's left, right and bottom padding are reset to 0.
     * A null view is ignored.
     */
    public static void setStatusBarPadding(Activity activity, View topView) {
        if (topView != null) {
            topView.setFitsSystemWindows(false);
            topView.setPadding(0, DisplayUtils.getStatusBarHeight(activity), 0, 0);
        }
    }

    /**
     * 设置android M状态栏是否为浅色模式（深色字体）
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void setLightStatusBar(Activity activity, boolean isMIUI) {
        // Reads the decor view's current flags and sets the light-status-bar bit when isMIUI is
        // true or clears it when false, leaving every other bit as it was. Does nothing before M
        // or for a null activity.
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Window window = activity.getWindow();
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            if (isMIUI) {
                systemUiVisibility = systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUiVisibility = systemUiVisibility & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }

    /**
     * 设置MIUI状态栏深色字体模式
     */
    public static void setMiuiStatusBarDarkMode(Activity activity, boolean darkFont) {
        // Looks up the flag constant and the window's setExtraFlags method by reflection. When
        // either is absent, the exception is logged and the window is not changed.
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The flag is passed as the mask, so only that bit changes: it is set when darkFont is
            // true and cleared otherwise.
            extraFlagField.invoke(activity.getWindow(), darkFont ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }

    }

    /**
     * 设置是否隐藏导航栏
     */
    public static void setLowProfileMode(final Activity activity, final boolean lowProfileMode) {
        // Returns quietly for a missing or finishing activity, window or decor view, so it can be
        // called late in an activity's life.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }

        // Starts from the current flags so that status-bar and other unrelated bits survive. The
        // layout and immersive bits are then added or removed only on the API levels that define
        // them.
        int newUiOptions = decorView.getSystemUiVisibility();
        if (lowProfileMode) {
            newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
        } else {
            newUiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                newUiOptions &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                newUiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
        }
        decorView.setSystemUiVisibility(newUiOptions);
    }

    /**
     * 拨打电话，前提手机，已授权拨打电话
     */
    public static void callPhone(Context context, String phone) {
        // ACTION_CALL needs CALL_PHONE at runtime, so without the grant a toast is shown and no
        // activity is started. The number is placed unescaped after the tel: scheme.
        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.makeShortToast("未授权拨打电话");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /**
     * 获取手机系统版本号
     *
     * @return 系统版本号
     */
    public static String getSystemVersion() {
        // Concatenation with an empty string turns a null field into the text "null" instead of a
        // null reference.
        return Build.VERSION.RELEASE + "";
    }

    /** 获取手机型号
     * @return 手机型号
     */
    public static String getPhoneModel() {
        return Build.MODEL + "";
    }

    /**
     * 应用名称
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Returns the label from the application info. When the app defines no label,
        // PackageManager falls back to the package name.
        return packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * [获取应用程序版本号static/inner]
     *
     * @return int
     */
    public static int getVersionCode(Context context) {
        // Stays -1 when the package lookup throws, so callers can tell a failed lookup from a real
        // version code.
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return versionCode;
    }

    /**
     * Empty means not loaded yet. A failed lookup leaves it empty, so the next call tries again,
     * while a successful one is reused for the life of the process.
     */
    private static String cachedVersionName = "";

    /**
     * 获取应用程序版本名称信息
     *
     * @return 当前应用的版本名称
     */
    public static String getVersionName(Context context) {
        if (TextUtils.isEmpty(cachedVersionName)) {
            PackageManager pm = context.getPackageManager(); // 获得PackageManager对象
            try {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                String version = info.versionName.trim();
                // Drops everything up to and including the first underscore after trimming: "
                // release_2.3.1 " gives "2.3.1", and "2.3.1" comes back unchanged.
                cachedVersionName = version.contains("_") ? version.substring(version.indexOf("_") + 1, version.length()) : version;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.e("", e);
            }
        }
        return cachedVersionName;
    }

    /**
     * 判断应用是否在后台  后台 return true  前台 return false
     */
    public static boolean isAppInBackground(Context context) {
        // Inspects only the top running task. It returns true only when that task's top activity
        // belongs to another package, and an empty task list counts as not in the background.
        ActivityManager mActivityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            if (!tasks.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for a running process whose name matches processName, ignoring case, and logs the
     * outcome either way.
     */
    public static boolean isAppAlive(Context context, String processName) {
        if (getRunningAppProcessInfo(context, processName) != null) {
            LogUtils.d(TAG, String.format("the %s is running, isAppAlive return true", processName));
            return true;
        } else {
            LogUtils.d(TAG, String.format("the %s is not running, isAppAlive return false", processName));
            return false;
        }
    }

    /**
     * True only on the thread that owns the main looper, because each thread has at most one
     * Looper and the comparison is by identity.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static boolean isMainProcess(Context context) {
        // Finds the process named exactly after the package, ignoring case, and compares its pid
        // with this one. A secondary process such as "package:remote" has its own pid, so it
        // returns false.
        ActivityManager.RunningAppProcessInfo info = getRunningAppProcessInfo(context, context.getPackageName());
        if (info != null) {
            int processId = android.os.Process.myPid();
            if (info.pid == processId) {
                return true;
            }
        }
        return false;
    }

    public static ActivityManager.RunningAppProcessInfo getRunningAppProcessInfo(Context context, String processName) {

        // A null context or empty name returns null without querying ActivityManager.
        if (context == null || TextUtils.isEmpty(processName)) {
            return null;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            if (runningApps != null) {
                for (ActivityManager.RunningAppProcessInfo apps : runningApps) {
                    // The whole name must match, ignoring case, and the first matching process is
                    // returned.
                    if (processName.equalsIgnoreCase(apps.processName)) {
                        LogUtils.d(TAG, String.format("the %s is running", processName));
                        return apps;
                    }
                }
            }
        }
        LogUtils.d(TAG, String.format("the %s is not running", processName));
        return null;
    }

    /**
     * Only IMPORTANCE_FOREGROUND counts. Visible, service and lower importances all return false,
     * and so does a process that is not found.
     */
    public static boolean isAppForeground(Context context, String processName) {
        ActivityManager.RunningAppProcessInfo info = getRunningAppProcessInfo(context, processName);
        return info != null && (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == info.importance);
    }

    /**
     * Same importance test as isAppForeground, applied to an already fetched process info. A null
     * info returns false.
     */
    public static boolean isForegroundProcess(ActivityManager.RunningAppProcessInfo
                                                      processInfo) {
        if (processInfo == null) {
            return false;
        }
        if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == processInfo.importance) {
            return true;
        }
        return false;
    }

    /**
     * 程序是否运行在顶层
     */
    public static boolean isAppOnTop(Context context) {
        // Opposite test to isAppInBackground on the same top task, except that an empty task list
        // also returns false here, so both methods can be false at once.
        ActivityManager m = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfos = m.getRunningTasks(1);
        if (!taskInfos.isEmpty()) {
            ComponentName topApp = taskInfos.get(0).topActivity;
            if (topApp.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every installed package with flags 0 and returns the first entry whose package name
     * matches, or null when none does. Only the basic fields are filled in.
     */
    public static PackageInfo getPackageInfo2(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        PackageInfo pkgInfo;
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                pkgInfo = packageInfoList.get(i);
                if (pkgInfo.packageName.equals(packageName)) {
                    return packageInfoList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 获取内核版本
     */
    public static String getKernelVersion() {
        // Reads the first line of /proc/version and returns its third whitespace-separated token:
        // "Linux version 4.14.116 (builder@host) ..." gives "4.14.116". An IOException is logged
        // and leaves the result empty.
        String kernelVersion = "";
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(
                    new FileReader("/proc/version"), 8 * 1024);
            kernelVersion = bufferedReader.readLine().split("\\s+")[2];
        } catch (java.io.IOException e) {
            LogUtils.e("", e);
        } finally {
            if (bufferedReader != null) {
                try {
                    // Closed in finally so the file handle is released whether or not reading
                    // succeeded.
                    bufferedReader.close();
                } catch (java.io.IOException e) {
                    LogUtils.e("", e);
                }
            }
        }
        return kernelVersion;
    }

    /**
     * 获取系统SDK版本
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }


    /**
     * Falls back to defaultValue when the meta-data entry is missing or its string form is empty.
     */
    private static String getMetaDataOrDefault(String metaName, String defaultValue) {
        String metaValue = getMetaData(metaName);
        if (TextUtils.isEmpty(metaValue)) {
            metaValue = defaultValue;
        }
        return metaValue;
    }

    /**
     * get App meta data
     *
     * @param metaValue
     *            the name defined in manifest file's metadata
     * @return the meta data defined in the manifest file with specific name.
     */
    public static String getMetaData(String metaValue) {
        // The parameter is the meta-data key. Bundle.get accepts a value of any type, and
        // FormatUtils.toSafeString turns it into the returned string. A missing key, missing
        // meta-data or failed package lookup logs a warning and passes null to toSafeString.
        PackageManager pm = Config2.getAppContext().getPackageManager();
        Object value = null;

        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(Config2.getAppContext().getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                value = appInfo.metaData.get(metaValue);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logErrorTagged(TAG, "Could not read the name in the manifest file.", e);
        }
        if (value == null) {
            LogUtils.w("The name '" + metaValue
                    + "' is not defined in the manifest file's meta data.", TAG);
        }
        return FormatUtils.toSafeString(value);
    }

    /**
     * Opens the raw resource with the caller's context and hands the stream to
     * IoUtils.toByteArray, which produces the bytes.
     */
    public static byte[] readRawBytes(Context context, int rawId) {
        InputStream is = context.getResources().openRawResource(rawId);
        return IoUtils.toByteArray(is);
    }

    /**
     * Resolves through the application context, so the app's current locale configuration applies
     * rather than any activity-specific override.
     */
    public static String getStringResource(int stringResId) {
        return Config2.getAppContext().getResources().getString(stringResId);
    }

    public static String getString(int stringResId) { return getStringResource(stringResId); }

    /**
     * Formats with String.format semantics through Resources.getString, so the arguments must
     * match the placeholders in the resource.
     */
    public static String getFormattedString(int stringResId, Object... formatArgs) {
        return Config2.getAppContext().getResources().getString(stringResId, formatArgs);
    }

    /**
     * Uses the theme-less Resources.getColorStateList, so theme attribute references inside the
     * list are not resolved.
     */
    public static ColorStateList getColorStateList2(int coloue) {
        return Config2.getAppContext().getResources().getColorStateList(coloue);
    }

    /**
     * 允许点击的间隔时间(毫秒)
     */
    private static long clickInterval = 400;
    /**
     * Shared by isFastClick, isDoubleFastClick and isRapidClick. It starts at 0 so the first call
     * always passes, and only accepted clicks update it.
     */
    private static long lastClickTime = 0;

    /**
     * 防止重复点击
     */
    public synchronized static boolean isFastClick() {
        // Returns true when the click should be ignored. Rejected clicks do not move the
        // timestamp: with an accepted click at t=1000, one at 1300 is rejected (300 < 400), while
        // one at 1500 is accepted (500 ms after 1000). Being synchronized, concurrent callers see
        // one consistent timestamp.
        long time = System.currentTimeMillis();
        if (time - lastClickTime < clickInterval) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 防止重复点击,双倍间隔时间
     */
    public synchronized static boolean isDoubleFastClick() {
        long time = System.currentTimeMillis();
        // Same rule with twice the interval, 800 ms, so after an accepted click at t=1000 a click
        // at 1700 is rejected and one at 1800 passes.
        if (time - lastClickTime < clickInterval * 2) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 疯狂点击判断
     */
    public synchronized static boolean isRapidClick() {
        long time = System.currentTimeMillis();
        // Uses a fixed 300 ms that does not follow clickInterval.
        long c = 300;
        if (time - lastClickTime < c) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 在子线程中模拟发送按键事件
     */
    public static void sendKeyEvent(final Instrumentation instrumentation, final int keyCode) {
        // sendKeyDownUpSync waits for the event to be handled and cannot run on the main thread,
        // so it runs on a new thread. A null instrumentation is replaced with a fresh one, and any
        // failure is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (instrumentation == null) {
                        (new Instrumentation()).sendKeyDownUpSync(keyCode);
                    } else {
                        instrumentation.sendKeyDownUpSync(keyCode);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                }
            }
        }).start();
    }

    /**
     * 隐藏输入法
     */
    public static void hideSoftInput(Activity activity) {
        // Uses the window token of the focused view. With nothing focused it only logs a warning
        // and the keyboard stays as it is.
        View view = activity.getCurrentFocus();
        if (view == null) {
            LogUtils.w(TAG, "切换输入法状态失败，找不到焦点");
        } else {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showSoftInputFromView(final View view) {
        if (view == null || view.getContext() == null) {
            return;
        }
        // Posted so it runs on the view's thread after pending layout. Focus is requested first
        // because the input method shows only for the focused view.
        view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) view
                            .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager == null) {
                        return;
                    }
                    view.requestFocus();
                    inputMethodManager.showSoftInput(view, 0);
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                }
            }
        });
    }

    public static void hideSoftInputFromView(final View view) {
        if (view == null || view.getContext() == null) {
            return;
        }
        // Posted like showSoftInputFromView, so a show and a hide queued on the same view run in
        // the order they were called.
        view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager == null) {
                        return;
                    }
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                }
            }
        });
    }

    /**
     * Both accessors build a new Gson on each call through createGson rather than sharing one
     * instance.
     */
    public static Gson getGson() { return createGson(); }

    public static Gson getJsonParser() { return createGson(); }

    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        // Boxed Double values that hold a whole number are written as integers: 3.0 becomes 3 and
        // 3.5 stays 3.5.
        builder.registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
            @Override
            public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                long longValue = src.longValue();
                // The test compares the value with its truncated long. 1e20 truncates to
                // Long.MAX_VALUE, which differs, so it is still written as a double.
                if (src == (double) longValue) {
                    return new JsonPrimitive(longValue);
                } else {
                    return new JsonPrimitive(src);
                }
            }
        });
        return builder.create();
    }

    /**
     * Compares the full class name of the top task's top activity with className. An empty or null
     * task list returns false.
     */
    public static boolean isTopActivity(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
            if (className.equals(runningTaskInfos.get(0).topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void playCameraSound(Context context) {
        // Plays nothing when the notification stream volume is 0. MediaPlayer.create returns null
        // when the system sound file cannot be opened, and the player is released once playback
        // completes.
        AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0) {
            return;
        } else {
            MediaPlayer mp = MediaPlayer.create(context, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            if (mp != null) {
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                mp.start();
            }
        }
    }

    /**
     * Chooses the immersive flavour setFullScreen adds on API 19 and later. LEAN_BACK adds no
     * immersive flag, so any touch brings the bars back.
     */
    public enum FullScreenOption {
        LEAN_BACK,
        IMMERSIVE,
        IMMERSIVE_STICKY
    }

    /**
     * Leaving full screen sets the three layout flags only, so the bars reappear while content
     * stays laid out under them. Entering adds the hide-status-bar and hide-navigation flags, plus
     * the chosen immersive flag from API 19 on. Each call replaces all existing visibility flags.
     */
    public static void setFullScreen(boolean isFullscreen, Activity activity, FullScreenOption op) {
        //Android 4.1(API level 16)之前版本不支持，直接忽略设置
        if (Build.VERSION.SDK_INT < 16) {
            return;
        }
        if (activity == null || activity.getWindow() == null || activity.getWindow().getDecorView() == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // 如果是退出全屏, 恢复之前的状态即可
        if (!isFullscreen) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            return;
        }
        // 通过透明的NavigationBar弹出一个粘性透明操作轮廓栏，然后经过一段时间，操作轮廓栏又会自动隐藏。
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Android 4.4(API level 19)版本之前不支持这种模式
        if (Build.VERSION.SDK_INT >= 19) {
            // 全局视角的情况下,拉出操作轮廓栏不再跟随用户互动而显示，而通过滑动ActionBar才会显示。非常适合用来做游戏界面。
            switch (op) {
                case LEAN_BACK:
                    break;
                case IMMERSIVE:
                    // 这种模式手机会响应用户互动。如果用户滑动了操作轮廓栏它就会跟随显示。可以同操作轮廓栏的‘虚化’效果对应实现动态的体验。
                    option |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                    break;
                case IMMERSIVE_STICKY:
                    // 拉出的操作轮廓栏会是粘性的，如果用户操作操作轮廓栏它不会跟随用户互动而消失。当它使用长久之后会进入‘虚化’状态，
                    // 此时一次轻划会重新显示操作轮廓栏。恰好对应黑暗模式。
                    option |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    break;
                default:
                    break;
            }
        }
        decorView.setSystemUiVisibility(option);
    }

    /**
     * 截取Activity的DecorView为位图
     *
     * @return 截图
     */
    public static Bitmap captureScreen(Activity activity) {
        // The bitmap uses the default display size in pixels, and the decor view is drawn onto it
        // as laid out. A view that has not been laid out yet produces an empty bitmap.
        Display currentDisplay = activity.getWindowManager().getDefaultDisplay();
        int dw = currentDisplay.getWidth();
        int dh = currentDisplay.getHeight();
        // 构建位图
        Bitmap bmp = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
        // 获取视图
        Canvas canvas = new Canvas(bmp);

        View view = activity.getWindow().getDecorView();

        view.setDrawingCacheEnabled(true);
        // 根据尺寸绘制图像
        view.draw(canvas);
        return bmp;
    }

    /**
     * Applies only to strings longer than 2 characters: it removes every space and then inserts
     * one after the second character, so "1234 5" becomes "12 345". Shorter strings come back
     * untouched, spaces and all.
     */
    public static String formatWithSpace(String s) {
        if (!TextUtils.isEmpty(s) && s.length() > 2) {
            s = s.replaceAll(" ", "");
            if (s.length() >= 2) {
                s = s.substring(0, 2) + " " + s.substring(2, s.length());
            }
        }
        return s;
    }

    /**
     * Whether the url is an http or https address (case-insensitive scheme).
     */
    public static boolean isHttpUrl(String url) {
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }

    /**
     * 校验URL中的api_version是否合法
     */
    public static boolean isApiVersionValid(String url) {
        // Rejects only an api_version below 3.0: "2.5" fails and "3" passes. An empty URL passes,
        // castToDouble is given 3.0 as its fallback so any case that uses the fallback passes, and
        // an exception is logged and treated as valid.
        if (TextUtils.isEmpty(url)) {// 不需要校验情况
            return true;
        }
        try {
            Uri uri = Uri.parse(url);
            String versionStr = uri.getQueryParameter("api_version");
            double version = CastUtils.castToDouble(versionStr, 3.0);
            if (version < 3.0) {
                return false;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return true;
    }

    public static void setAspectRatio(final View target, final float ratio) {
        if (target == null) {
            return;
        }
        // Posted so the width is read after layout. Height becomes width times ratio, truncated
        // (1080 × 0.5625 = 607.5 gives 607). A width of 0 or missing layout params leaves the view
        // unchanged, and nothing retries.
        target.post(new Runnable() {
            @Override
            public void run() {
                int width = target.getWidth();
                if (width > 0) {
                    ViewGroup.LayoutParams params = target.getLayoutParams();
                    if (params != null) {
                        params.height = (int) (width * ratio);
                        target.setLayoutParams(params);
                    }
                }
            }
        });
    }


    /**
     * 描述：执行一个任务，要求其在执行时已经被赋予相应的权限，否则不执行。<br>
     * <p>
     * 例：下面的代码是在右上角㕩ActionBar添加按钮，按钮响应分享功能，该功能不仅需要android.permission.WRITE_EXTERNAL_STORAGE权限，
     * 也要求android.permission.READ_EXTERNAL_STORAGE权限
     * <pre><code>
     * if (item.getItemId() == R.id.action_share) {
     *     runWithPermissions(new Runnable() {
     *         public void run() {
     *              //分享的代码……
     *         }
     *     },Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
     * }
     * </code></pre>
     *
     * @param task 要执行的任务
     * @param perms 要求的权限
     */
    public static void runWithPermissions(@NonNull Runnable task, String... perms) {
        // With no permissions listed the task runs at once. On API 23 and later it runs only when
        // every listed permission is granted, otherwise it is skipped without any request. Below
        // 23 it runs directly.
        if (perms == null || perms.length <= 0) {
            task.run();
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            boolean hasPermissions = true;
            for (String perm : perms) {
                if (ContextCompat.checkSelfPermission(Config2.getAppContext(), perm) != PackageManager.PERMISSION_GRANTED) {
                    hasPermissions = false;
                    break;
                }
            }
            if (hasPermissions) {
                task.run();
            }
        } else {
            task.run();
        }

    }

    //事件监听器，监听单击事件和双击事件
    public interface OnDoubleClickListener {

        void onClick(View v);

        void onDoubleClick(View v);

    }

    /**
     * Replaces any click listener on target. The first click records its time and schedules a
     * single-click check 500 ms later. A second click within 500 ms fires onDoubleClick and resets
     * the count, so the pending check finds 0 and stays silent.
     */
    public static void setOnDoubleClickListener(@NonNull final View target, @NonNull final OnDoubleClickListener listener) {
        target.setOnClickListener(new View.OnClickListener() {

            // Holds 0 or 1 and belongs to this listener instance, so each view keeps its own click
            // state.
            private int clickCount;
            private long firstClickTime;
            //点击时间间隔
            private static final int CLICK_INTERVAL = 500;

            @Override
            public void onClick(final View v) {
                if (clickCount == 0) {
                    firstClickTime = System.currentTimeMillis();
                    clickCount++;
                } else if (clickCount == 1) {
                    long secondClickTime = System.currentTimeMillis();
                    //如果两次点击的时间间隔小于500，则视为双击
                    if (secondClickTime - firstClickTime < CLICK_INTERVAL) {
                        listener.onDoubleClick(v);
                        clickCount = 0;
                        firstClickTime = 0;
                        return;
                    }
                }
                //延迟500毫秒之后回调
                target.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //如果clickCount不等于0，视为单击并回调
                        if (clickCount != 0) {
                            listener.onClick(v);
                            clickCount = 0;
                            firstClickTime = 0;
                        }
                    }
                }, CLICK_INTERVAL);
            }
        });
    }
    /** 创建一个触摸监听器<br>
     * 可以放置在一些类似按钮的View中，为其添加按下缩放效果<br>
     * 例：当前Activity中所有Button都实现该效果<br>
     * <pre>@code
     * onCreate(){
     * 	...
     *  for(View v:new TraversalHandle().traversalGroup(findViewById(android.R.id.content),Button.class)){
     *  	v.setOnTouchListener(createScaleTouchListener(0.85f));
     *  }
     * 	...
     * }
     * </pre>
     */
    public static View.OnTouchListener createScaleTouchListener(final float scale) {
        // On press, scale animates from 1 to scale and alpha to 2·scale/3 over 100 ms (scale 0.85
        // gives alpha about 0.57). Release, cancel and outside events animate back to 1 over 200
        // ms.
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        AnimatorSet scale2 = new AnimatorSet();
                        ObjectAnimator sx = ObjectAnimator.ofFloat(v, "scaleX", 1F, scale);
                        ObjectAnimator sy = ObjectAnimator.ofFloat(v, "scaleY", 1F, scale);
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 1F, 2 * scale / 3);
                        scale2.play(sx).with(sy).with(alpha);
                        scale2.setDuration(100);
                        scale2.start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        AnimatorSet scale1 = new AnimatorSet();
                        // Starts from the current values, so a release during the 100 ms press
                        // animation reverses from wherever it had reached.
                        ObjectAnimator sx1 = ObjectAnimator.ofFloat(v, "scaleX", v.getScaleX(), 1F);
                        ObjectAnimator sy1 = ObjectAnimator.ofFloat(v, "scaleY", v.getScaleY(), 1F);
                        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(v, "alpha", v.getAlpha(), 1F);
                        scale1.play(sx1).with(sy1).with(alpha1);
                        scale1.setDuration(200);
                        scale1.start();
                        break;
                    default:
                        break;
                }

                // Returning false leaves the event to the view's own handling, so clicks still
                // work. Later events of the gesture reach this listener only when the view itself
                // consumes ACTION_DOWN, as a clickable view does.
                return false;
            }
        };
    }
}
