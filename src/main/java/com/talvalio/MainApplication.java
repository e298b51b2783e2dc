package com.talvalio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.drarinor.applib.global.Config2;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.CrashHandler;
import com.drarinor.applib.utils.DeviceUtils;
import com.drarinor.cxystatistics.Statistics;
import com.drarinor.cxystatistics.core.BaseInfoSync;
import com.hyphenate.cxychatui.helper.ChatUtil;
import com.talvalio.common.config.CouponConfig;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.StatisticsUtil;

import net.tsz.afinal.FinalBitmap;

/**
 * The application: holds the process-wide context, the resource helpers, the new-version fields
 * (shown by MainActivity.showStartupAd) and the page currently on screen; sets up the libraries in
 * onCreate.
 */
public class MainApplication extends Application implements Config2.ConfigProvider {

    private static MainApplication instance;

    /** New-version info set by CheckVersionTask; appState "2" means no update. */
    public static String appState = "2";
    public static String appUrl;
    public static String appSize;
    public static String appContent;

    private PageInfo currentPage;
    private FinalBitmap finalBitmap;

    /** The page on screen, reported when the user takes a screenshot. */
    public static class PageInfo {
        public String title;
        public String className;
        public String url;

        public PageInfo(String title, String className, String url) {
            this.title = title;
            this.className = className;
            this.url = url;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Config2.configSync(this);
        CrashHandler.install();
        Statistics.init(new AppBaseInfo());
        if (!isDebug()) {
            StatisticsUtil.disableUmengLog();
        }
        ChatUtil.initAtApplication(this, getPackageName());
        registerActivityLifecycleCallbacks(new PageTracker());
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /** The one image loader of the legacy screens. */
    public static FinalBitmap getFinalBitmap() {
        if (instance.finalBitmap == null) {
            instance.finalBitmap = FinalBitmap.create(instance);
        }
        return instance.finalBitmap;
    }

    public PageInfo getCurrentPage() {
        return currentPage;
    }

    @Override
    public Application getApplication() {
        return this;
    }

    @Override
    public boolean isDebug() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String loadString(int resId) {
        return instance.getString(resId);
    }

    public static String loadString(int resId, Object... formatArgs) {
        return instance.getString(resId, formatArgs);
    }

    public static String loadFormattedString(int resId, Object... formatArgs) {
        return loadString(resId, formatArgs);
    }

    public static String getResString(int resId) {
        return loadString(resId);
    }

    public static String getStringById(int resId) {
        return loadString(resId);
    }

    public static Drawable loadDrawable(int resId) {
        return ContextCompat.getDrawable(instance, resId);
    }

    public static Drawable getDrawableById(int resId) {
        return loadDrawable(resId);
    }

    public static int loadColor(int resId) {
        return ContextCompat.getColor(instance, resId);
    }

    public static ColorStateList loadColorStateList(int resId) {
        return ContextCompat.getColorStateList(instance, resId);
    }

    public static int loadInteger(int resId) {
        return instance.getResources().getInteger(resId);
    }

    /** Keeps the resumed activity as the current page: its title, class and the address it shows. */
    private class PageTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            CharSequence title = activity.getTitle();
            currentPage = new PageInfo(title == null ? "" : title.toString(),
                    activity.getClass().getName(), activity.getIntent().getDataString());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (currentPage != null && activity.getClass().getName().equals(currentPage.className)) {
                currentPage = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** What the statistics module records with each behaviour, and where it posts them. */
    private class AppBaseInfo implements BaseInfoSync {
        @Override
        public Application getApplication() {
            return MainApplication.this;
        }

        @Override
        public String getAppKey() {
            return getPackageName();
        }

        @Override
        public String getAppName() {
            return AppUtils.getAppName(MainApplication.this);
        }

        @Override
        public boolean isDebugMode() {
            return isDebug();
        }

        @Override
        public String getChannel() {
            return AppActionUtils.getChannel();
        }

        @Override
        public String getDeviceId() {
            return DeviceUtils.getDeviceId3();
        }

        @Override
        public String getUserId() {
            return UserManager.isLogined() ? UserManager.getUser().getAccountId() : "";
        }

        @Override
        public String getDeviceModel() {
            return Build.MODEL;
        }

        @Override
        public String getSdkVersion() {
            return String.valueOf(Build.VERSION.SDK_INT);
        }

        @Override
        public String getNetworkType() {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info == null ? "" : info.getTypeName();
        }

        @Override
        public String getProcessName() {
            return getApplicationInfo().processName;
        }

        @Override
        public String getReportUrl() {
            return CouponConfig.getCachedValue() + "/statistics.gdo";
        }
    }
}
