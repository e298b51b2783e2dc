/*
 * Shared base for plain activities that ties lifecycle callbacks to page statistics, status-bar
 * coloring and tinting, a progress dialog and a runtime-permission helper. onCreate fixes pageKey
 * from getTitleText, and onResume and onPause report that key on each visit. The tint helper is
 * called in onCreate, onPostCreate and onDestroy in that order, each time with
 * isStatusBarTintEnabled. requestPermissions2 stores one callback, which
 * onRequestPermissionsResult answers later. Progress-dialog show and dismiss calls are posted to
 * the same Handler, so they run on the main thread in the order they were made.
 */
package com.talvalio.base;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.statusbar.StatusBarTintHelper;
import com.drarinor.cxystatistics.Statistics;
import com.talvalio.R;
import com.talvalio.common.config.CouponConfig;
import com.talvalio.model.OnPermissionCheckCallback;
import com.talvalio.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础Activity
 */
public abstract class BaseActivity extends Activity implements PermissionKeyHandler {
    /**
     * Bundle key under which onSaveInstanceState stores CouponConfig.cachedValue and onCreate
     * reads it back.
     */
    public static final String IP_ADDRESS_KEY = "ipAddress";
    private static final String TAG = "BaseActivity";
    /**
     * Lifecycle flag, set true near the end of onCreate and false at the start of onDestroy.
     */
    public boolean active;
    /**
     * Created with the activity, so it is bound to the main looper; dialog work is posted here so
     * callers on any thread get main-thread execution in call order.
     */
    public Handler handler = new Handler();
    /**
     * Dialog shown by showProgressDialog; dismissProgressDialog sets it back to null so the next
     * show builds a new one.
     */
    protected ProgressDialog progressDialog;
    protected String pageName;
    /**
     * Statistics key taken from getTitleText in onCreate, sent on every resume and pause and
     * returned by getScreenName.
     */
    protected String pageKey;
    /**
     * Set only through setPageInfo; showProgressDialog calls isFinishing on it, so it must be set
     * before a dialog is shown.
     */
    protected Activity hostActivity;
    /**
     * Holds one callback between requestPermissions2 and onRequestPermissionsResult; a second
     * request before the first is answered replaces it.
     */
    private OnPermissionCheckCallback permissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a non-empty saved value overwrites CouponConfig.cachedValue, so a missing or empty
        // entry keeps whatever the static field already holds.
        if (null != savedInstanceState) {
            // 恢复IP地址
            if (savedInstanceState.containsKey(IP_ADDRESS_KEY)) {
                String ipAddress = savedInstanceState.getString(IP_ADDRESS_KEY);
                if (!TextUtils.isEmpty(ipAddress)) {
                    CouponConfig.cachedValue = ipAddress;
                }
            }
        }
        active = true;
        // pageKey is fixed here, so a getTitleText override must not depend on fields a subclass
        // initializes after calling super.onCreate.
        pageKey = getTitleText();
        // The color is set first, then tinting starts; onPostCreate and onDestroy continue the
        // same helper sequence.
        initStatusBar();
        enableStatusBarTint(this);
    }

    /**
     * 状态栏设置
     */
    protected void initStatusBar() {
        // Default white status bar; subclasses override this hook to change or skip it.
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        applyStatusBarTint(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The end-event call is passed to AppUtils.runWithPermissions together with
        // READ_PHONE_STATE, while pageResume below is called directly.
        AppUtils.runWithPermissions(new Runnable() {
            @Override
            public void run() {
                StatisticsUtil.recordEndEvent(pageKey);
            }
        }, new String[]{Manifest.permission.READ_PHONE_STATE});

        StatisticsUtil.pageResume(this);

        // Cancels the last toast through ToastUtils each time the page resumes.
        ToastUtils.cancelLastToast();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save current IP address
        outState.putString(IP_ADDRESS_KEY, CouponConfig.cachedValue);
        // The key is written before the framework saves view state; onCreate reads it back only
        // when the bundle contains it.
        super.onSaveInstanceState(outState);
        LogUtils.logDebugTagged(TAG, getClass().getSimpleName() + " onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // An exception from restoring view state is logged and swallowed, so the activity keeps
        // running with freshly created views.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }
        LogUtils.logDebugTagged(TAG, getClass().getSimpleName() + " onRestoreInstanceState");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same permission wrapping as onResume: pause posts the pageKey event through Statistics,
        // resume records the end event through StatisticsUtil.
        AppUtils.runWithPermissions(new Runnable() {
            @Override
            public void run() {
                Statistics.postEventById(pageKey);
            }
        }, new String[]{Manifest.permission.READ_PHONE_STATE});
        StatisticsUtil.pagePause(this);
    }

    /**
     * The string goes to pageName and the activity to hostActivity; the pageKey field used for
     * statistics stays as onCreate set it.
     */
    protected void setPageInfo(BaseActivity activity, String pageKey) {
        this.pageName = pageKey;
        this.hostActivity = activity;
    }

    /**
     * If a dialog is already showing, only its title and message change; otherwise a new
     * indeterminate dialog is shown with the given cancelable flag, and nothing happens while
     * hostActivity is finishing.
     */
    public void showProgressDialog(final String title, final String text, final boolean cancelable) {
        handler.post(new Runnable() {
            public void run() {
                if (hostActivity.isFinishing()) {
                    // 页面已消失，无需显示
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setTitle(title);
                        progressDialog.setMessage(text);
                    } else if (!hostActivity.isFinishing()) {
                        // The fourth argument makes the dialog indeterminate, with no progress
                        // value.
                        progressDialog = ProgressDialog.show(BaseActivity.this, title, text, true,
                                cancelable);
                    }
                }
            }
        });
    }

    public void showLoading(String msg, boolean cancelable) {
        // The title is always the please_wait string; only the message varies.
        showProgressDialog(getString(R.string.please_wait), msg, cancelable);
    }

    /**
     * 显示加载进度,点击页面可以取消
     */
    public void showLoadingMessage(String text) {
        showLoading(text, true);
    }

    public void showProgressMessage(String text, boolean cancelable) {
        // A null title gives a dialog with just the message.
        showProgressDialog(null, text, cancelable);
    }

    /**
     * Runs on the same handler as showProgressDialog, so a dismiss called right after a show runs
     * after it; this checks this activity's isFinishing, not hostActivity.
     */
    public void dismissProgressDialog() {
        handler.post(new Runnable() {
            public void run() {
                // 页面已消失，无需处理
                if (!isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Final, so every subclass uses this flow: null or empty input answers true at once, below API
     * 23 every permission is reported granted, and otherwise only the missing ones are requested
     * and the answer arrives later in onRequestPermissionsResult. Example: asking for CAMERA and a
     * location permission with CAMERA already granted requests only the location permission, and
     * the callback later sees one-element arrays.
     */
    @Override
    public final void requestPermissions2(OnPermissionCheckCallback callback, String... permissions) {
        // A null array is passed back to the callback as null, with an empty result array.
        if (null == permissions || permissions.length <= 0) {
            if (null != callback) {
                callback.onFinish(true, permissions, new int[0]);
            }
            return;
        }
        // Runtime permission checks exist only from API 23; below that the callback gets true
        // without any check.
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
                // Copies the missing names into an array; 124 is the request code matched in
                // onRequestPermissionsResult.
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
     * Builds one PERMISSION_GRANTED entry per name, for example three names give three granted
     * entries; null or empty gives a zero-length array.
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
        // An empty result array returns here without calling permissionCallback.
        if (grantResults.length <= 0) {
            return;
        }
        // hasPermission stays true only if every returned result is granted, for example granted
        // then denied gives false; the stored callback is not cleared afterwards.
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
        // active is cleared before the tint helper is released and before the framework teardown.
        active = false;
        releaseStatusBarTint(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go through handleKeyEvent from PermissionKeyHandler, so subclasses can
        // intercept them there; other keys use the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleKeyEvent(event);
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Calls Activity.onKeyDown directly, skipping this class's override, so there is no loop
        // back into handleKeyEvent.
        return super.onKeyDown(KeyEvent.KEYCODE_BACK, event);
    }

    /**
     * A failure to start the service is logged and null is returned, the same value the framework
     * gives when no service matches.
     */
    @Override
    public ComponentName startService(Intent service) {
        ComponentName cn = null;
        try {
            cn = super.startService(service);
        } catch (Exception ste) {
            LogUtils.logErrorThrowable(TAG, ste);
        }
        return cn;
    }

    public void recordEvent(String msg) {
        StatisticsUtil.recordEvent(msg);
    }

    public void recordEvent(@StringRes int resid) {
        // -1 is treated as "no resource" and ignored; other ids are resolved to text and recorded
        // like recordEvent(String).
        if (-1 == resid) {
            return;
        }
        recordEvent(getString(resid));
    }

    @Override
    public String getScreenName() {
        return pageKey;
    }

    /**
     * 切换软键盘的显示与隐藏，子类可覆盖以先调整窗口的输入模式
     */
    public void toggleKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        // Toggles with no show flags and HIDE_NOT_ALWAYS.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 页面统计名称，子类覆盖；默认为类名
     */
    public String getTitleText() {
        // Defaults to the simple class name, for example "LoginActivity" for a class of that name.
        return getClass().getSimpleName();
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
            super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivities(Intent[] intents, @Nullable Bundle options) {
        super.startActivities(intents, options);
    }

    /**
     * Each call resets the resources to a default Configuration, so values such as font scale fall
     * back to defaults instead of following the device setting; a failed update is logged and the
     * resources are returned unchanged.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        try {
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception que) {
            LogUtils.logErrorThrowable(TAG, que);
        }
        return res;
    }

    /**
     * @param activity the activity to be tinted
     */
    protected void enableStatusBarTint(Activity activity) {
        // All three tint calls pass isStatusBarTintEnabled, so one override controls the whole
        // sequence.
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
        // Returns true by default; subclasses return false to tell the tint helper that tinting is
        // off.
        return true;
    }

}
