/*
 * Base for fragment-hosting activities with the same statistics, tinting, back-key and permission
 * flow as the plain activity base, but without the progress dialog or saved-state handling.
 * onCreate sets a white status bar, fixes pageKey from getTitleText and starts tinting;
 * onPostCreate and onDestroy continue the tint sequence. requestPermissions2 stores one callback
 * that onRequestPermissionsResult answers later. It also adds toast helpers, and getResources
 * resets the configuration to defaults on every call.
 */
package com.talvalio.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.statusbar.StatusBarTintHelper;
import com.drarinor.cxystatistics.Statistics;
import com.talvalio.R;
import com.talvalio.model.OnPermissionCheckCallback;
import com.talvalio.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有Activity基础类
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements PermissionKeyHandler {
    private static final String TAG = "BaseFragmentActivity";

    /**
     * Indicated whether the page is created/initialized and can be manipulated
     */
    public boolean created = false;

    protected String pageName;
    protected String pageKey;
    /**
     * Set only through setPageInfo.
     */
    protected FragmentActivity host;
    /**
     * Holds one callback between requestPermissions2 and onRequestPermissionsResult; a newer
     * request replaces it.
     */
    private OnPermissionCheckCallback permissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;

        // The color is set directly here, with no overridable hook as in the plain base.
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));

        // pageKey is fixed here from getTitleText, after the status bar color and before tinting
        // starts.
        pageKey = getTitleText();
        enableStatusBarTint(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        applyStatusBarTint(this);
    }

    @Override
    public String getScreenName() {
        return pageKey;
    }

    /**
     * 页面统计名称，子类覆盖；默认为类名
     */
    public String getTitleText() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Called directly, without the READ_PHONE_STATE wrapper the plain activity base uses.
        StatisticsUtil.recordEndEvent(pageKey);
        StatisticsUtil.pageResume(this);

        ToastUtils.cancelLastToast();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Statistics.postEventById(pageKey);
        StatisticsUtil.pagePause(this);
    }

    /**
     * The string goes to pageName and the activity to host; the pageKey field used for statistics
     * is not changed.
     */
    protected void setPageInfo(BaseFragmentActivity activity, String pageKey) {
        this.pageName = pageKey;
        this.host = activity;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go through handleKeyEvent so subclasses can intercept them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleKeyEvent(event);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean handleKeyEvent(KeyEvent evt) {
        // Calls FragmentActivity.onKeyDown directly, so there is no loop back into this class's
        // override.
        return super.onKeyDown(KeyEvent.KEYCODE_BACK, evt);
    }


    public void showToast(String msg) {
        // A null or empty message shows nothing.
        if(TextUtils.isEmpty(msg)) {
            return;
        }
        ToastUtils.showShort(this, msg);
    }

    public void showToast(int msgId) {
        // The id is resolved first, so a resource that holds empty text also shows nothing.
        showToast(getString(msgId));
    }

    @Override
    public ComponentName startService(Intent service) {
        ComponentName cn = null;
        try {
            cn = super.startService(service);
        } catch (Exception ste) {
            LogUtils.logErrorThrowable(BaseFragmentActivity.class.getSimpleName(), ste);
        }
        return cn;
    }

    @Override
    public final void requestPermissions2(OnPermissionCheckCallback callback, String... permissions) {
        if (null == permissions || permissions.length <= 0) {
            if (null != callback) {
                callback.onFinish(true, permissions, new int[0]);
            }
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> list = new ArrayList<>();
            for (String perm : permissions) {
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    //部分权限没有
                    list.add(perm);
                }
            }
            if (list.size() > 0) {
                permissionCallback = callback;
                String[] perms = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    perms[i] = list.get(i);
                }
                requestPermissions(perms, 124);
            } else {//全有了
                if (null != callback) {
                    callback.onFinish(true, permissions, buildGrantResults(permissions));
                }
            }
        } else {
            if (null != callback) {
                callback.onFinish(true, permissions, buildGrantResults(permissions));
            }
        }
    }

    /**
     * One PERMISSION_GRANTED entry per name, for example two names give two entries; null or empty
     * gives length zero.
     */
    private int[] buildGrantResults(String[] permissions){
        if(null == permissions || permissions.length <= 0) {
            return new int[0];
        }
        int[] res = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            res[i] = PackageManager.PERMISSION_GRANTED;
        }
        return res;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array returns without calling permissionCallback.
        if (grantResults.length <= 0) {
            return;
        }
        // hasPermission is false as soon as any result is not granted; the callback gets the
        // arrays exactly as the system returned them.
        if (requestCode == 124) {
            boolean hasPermission = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    break;
                }
            }
            if (permissionCallback != null) {
                permissionCallback.onFinish(hasPermission, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Tinting is released before the framework teardown; created is cleared only after it.
        releaseStatusBarTint(this);
        super.onDestroy();
        created = false;
    }

    public void recordEvent(String msg) {
        StatisticsUtil.recordEvent(msg);
    }

    public void recordEventWithValue(String eventId, int resId, String attach) {
        StatisticsUtil.recordEventWithValue(eventId, resId, attach);
    }

    public void recordEvent(@StringRes int resid) {
        // -1 is treated as "no resource" and ignored.
        if(-1 == resid) {
            return;
        }
        recordEvent(getString(resid));
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // The options overload is forwarded only on API 16 or later; on older devices this call
        // starts nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public void startActivities(Intent[] intents, @Nullable Bundle options) {
        super.startActivities(intents, options);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        try {
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception que) {
            LogUtils.logErrorThrowable(BaseFragmentActivity.TAG, que);
        }
        return res;
    }

    /**
     * @param activity the activity to be tinted
     */
    protected void enableStatusBarTint(Activity activity) {
        // All three tint calls pass isStatusBarTintEnabled.
        StatusBarTintHelper.onActivityCreate(activity, isStatusBarTintEnabled());
    }

    /**
     * @param activity the activity to be tinted
     */
    protected void applyStatusBarTint(Activity activity) {
        StatusBarTintHelper.onActivityPostCreate(activity, isStatusBarTintEnabled());
    }

    protected void releaseStatusBarTint(Activity activity) {
        StatusBarTintHelper.onActivityDestroy(activity, isStatusBarTintEnabled());
    }

    /**
     * Is system tint enabled
     *
     * @return result of is system tint enabled
     */
    public boolean isStatusBarTintEnabled() {
        // Returns true by default; subclasses return false to turn tinting off.
        return true;
    }
}
