/*
 * Routes URLs and shortcut actions to the right screen and prepares the WebView environment those
 * screens share. openPageForResult is the single path for page opens: it diverts empty,
 * app-handled and non-HTTP URLs, then picks a WebView activity by PageType. Login and device state
 * reach H5 pages as cookies, which setCookies writes under one base URL and readCookies reads back
 * from the same store. Other helpers tag the user agent, rebuild follow-up activity intents from
 * an extra, and overlay a masked WebView on an existing container.
 */
package com.talvalio.ui.webview.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drarinor.applib.callback.OnFinishListener;
import com.drarinor.applib.dialog.TipManager;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.common.config.AppConfig;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.AppInitializer;
import com.talvalio.common.manager.AppManager;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.model.manager.SnackAdManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.webview.CommonCxWebViewActivity;
import com.talvalio.ui.webview.PushSupportCxWebViewActivity;
import com.talvalio.util.StatisticsUtil;
import com.talvalio.widget.CornerCxyWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * WebView管理类
 */
public class BaseWebViewManager {
    /**
     * Every cookie is written and read against this URL, so setCookies and readCookies see the
     * same cookie set.
     */
    private static final String BASE_URL = "https://www.carservice.example";
    private static final String LOG_TAG = "BaseWebViewManager";
    /**
     * Shortcut action string that resolveShortcutUrl maps to the add-car page.
     */
    public static final String SHORTCUT_ADD_CAR = "shortcutAddCar";

    public static void openPage(@NonNull Context context, String url) {
        openPageOfType(context, url, null, PageType.COMMON);
    }

    public static void openPageWithConfig(@NonNull Context context, String url, CxWebView.PageConfig config) {
        openPageOfType(context, url, config, PageType.COMMON);
    }

    /**
     * 打开指定参数、接口页面
     *
     * @param config 可为空
     */
    public static void openPageOfType(@NonNull Context context, String url, CxWebView.PageConfig config, PageType type) {
        // Always uses the fixed request code 131; callers that need their own code call
        // openPageForResult directly.
        openPageForResult(context, url, config, type, 131);
    }

    /**
     * Checks run in order and the first match wins: an empty URL is only logged, a URL AppManager
     * claims is handed to it, and any non-HTTP URL goes to WebviewManager. Only HTTP URLs reach a
     * WebView activity here.
     */
    public static void openPageForResult(@NonNull Context context, String url, CxWebView.PageConfig config, PageType type, int requestCode) {
        if (TextUtils.isEmpty(url)) {
            LogUtils.warn(LOG_TAG, "url为空");
            return;
        } else if (AppManager.canHandleUrl(url)) {
            AppManager.handleUrl(context, url, requestCode);
            return;
        } else if (!AppUtils.isHttpUrl(url)) {
            WebviewManager.openUrlForResult(context, url, requestCode);
            return;
        }

        Class activityClass = null;
        // Only PUSH_SUPPORT gets its own activity; COMMON and IM_PAGE both open the common WebView
        // activity.
        switch (type) {
            case PUSH_SUPPORT:
                activityClass = PushSupportCxWebViewActivity.class;
                break;
            default:
                activityClass = CommonCxWebViewActivity.class;
                break;
        }
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("url", url);
        // When config is null the extra is left out, so the receiving activity finds no
        // webPageConfig key at all.
        if (config != null) {
            intent.putExtra("webPageConfig", config);
        }
        // Only an Activity can deliver a result, so requestCode is dropped when the context is,
        // for example, an application context.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Always opens the push-capable activity with NEW_TASK, whatever kind of context the caller
     * passes.
     */
    public static void openPushPage(Context context, String url, boolean isPush) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("isPush", isPush);
        intent.setClass(context, PushSupportCxWebViewActivity.class);
        // In the background case, startActivities launches the main activity and the push page in
        // one call. Both carry NEW_TASK, and the main intent also carries CLEAR_TOP and
        // SINGLE_TOP. The push page sits on top, so back navigation lands on the main screen
        // instead of leaving the app.
        if (!AppUtils.isAppForeground(context, context.getPackageName())) {
            LogUtils.d("-->", "isAppForeground false");
            Intent intentMain = new Intent(context, MainActivity.class);
            // 先打开主页面，再在其上打开推送页面
            intentMain.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivities(new Intent[]{intentMain, intent});
        } else {
            LogUtils.d("-->", "isAppForeground true");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivities(new Intent[]{intent});
        }
    }

    /**
     * 尝试结束Activity
     */
    public static void finishActivity(Context context) {
        // Non-activity contexts are ignored, and the main activity is never finished here, so the
        // app keeps its root screen.
        if (context == null || !(context instanceof Activity)) {
            return; // End
        }
        if (context instanceof MainActivity) {
            return; // End
        }
        Activity activity = (Activity) context;
        // Skipping an activity that is already finishing avoids a second finish call.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 向WebView默认的UA之后追加私有标记，方便H5区分请求来源
     *
     * @return true-修改成功，false-之前已经修改过或者修改失败
     */
    public static boolean appendUserAgent(WebView webView) {
        // Returns false for a null view or null settings, and also when the tag is already
        // present, which makes repeated calls on the same WebView harmless.
        if (webView == null) return false;

        WebSettings settings = webView.getSettings();
        if (settings == null) return false;

        String userAgent = settings.getUserAgentString();
        LogUtils.d("--->", "修改UA前：" + userAgent);
        String versionName = AppUtils.getVersionName(MainApplication.getInstance());
        // The tag comes from a string resource formatted with the installed version name. After a
        // version change the tag differs, so the contains check fails and the new tag is appended.
        String privateAgent = MainApplication.getInstance().getString(R.string.webview_private_agent, versionName);
        if (userAgent.contains(privateAgent)) {
            LogUtils.d("--->", "修改UA：之前已经修改过，本次无需修改");
            return false;
        }

        LogUtils.d("--->", "修改UA：" + privateAgent);
        // The tag is concatenated directly onto the existing user agent, with no separator added
        // here.
        settings.setUserAgentString(userAgent + privateAgent);
        LogUtils.d("--->", "修改UA后：" + settings.getUserAgentString());
        return true;
    }

    /**
     * Rebuilds the activities named in the nextAcitivtiesName extra as fresh intents, in list
     * order. Returns an empty array, never null, for a null or finishing activity or when nothing
     * is listed.
     */
    public static Intent[] buildNextIntents(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return new Intent[0];
        }

        final Intent intent = activity.getIntent();
        List<String> activitiesName = new ArrayList<>();
        if (intent.hasExtra("nextAcitivtiesName")) {
            activitiesName.addAll(intent.getStringArrayListExtra("nextAcitivtiesName"));
        }

        if (activitiesName.size() <= 0) {
            return new Intent[0];
        }

        List<Class<Activity>> classes = new ArrayList<>();
        for (String activityName : activitiesName) {
            // Blank names are skipped silently, and names that fail to load show a toast and are
            // skipped too, so the result can be shorter than the list.
            if (TextUtils.isEmpty(activityName)) {
                continue;
            }
            try {
                // Class.forName resolves names exactly as given, so each entry must be a fully
                // qualified class name including its package.
                Class<Activity> targetClass = (Class<Activity>) Class.forName(activityName);
                if (targetClass != null) {
                    classes.add(targetClass);
                }
            } catch (ClassNotFoundException e) {
                ToastUtils.makeShortToast("页面传递出错，请提供页面全名称，含包名");
            }
        }

        Intent[] intents = new Intent[classes.size()];
        for (int i = 0; i < intents.length; i++) {
            intents[i] = createIntent(activity, intent, classes.get(i));
        }
        return intents;
    }

    /**
     * The new intent carries only the target class; no extras from the source intent are copied.
     */
    private static Intent createIntent(final Activity activity, final Intent intent, Class<Activity> targetClass) {
        Intent nextIntent = new Intent(activity, targetClass);
        return nextIntent;
    }

    /**
     * Starts the intent from the web view's own context and gets a result only when that context
     * is an Activity. A null view, context or intent does nothing.
     */
    public static void startIntentInView(CxWebView focusedChildView, Intent intent, int requestCode) {
        if (focusedChildView == null || focusedChildView.getContext() == null || intent == null) {
            return;
        }

        if (focusedChildView.getContext() instanceof Activity) {
            ((Activity) focusedChildView.getContext()).startActivityForResult(intent, requestCode);
        } else {
            focusedChildView.getContext().startActivity(intent);
        }
    }

    /**
     * {@link WebView#setWebContentsDebuggingEnabled(boolean)}的兼任性实现
     */
    public static void disableWebDebugging() {
        // WebView.setWebContentsDebuggingEnabled exists only from API 19, so older devices skip
        // the call; any exception is logged rather than thrown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                WebView.setWebContentsDebuggingEnabled(false);
            } catch (Exception e) {
                LogUtils.logException(LOG_TAG, e);
            }
        }
    }

    public static void syncLoginCookies(Context context) {
        String p = "";
        // In the test environment every cookie name gets a test_ prefix, so userId becomes
        // test_userId.
        if (AppConfig.environment == Constants.Env.TEST) {
            p = "test_";
        }
        // userId and userToken fall back to empty values when logged out, while the X variants
        // always take the account id and token straight from UserManager. Both token cookies carry
        // the Secure attribute.
        setCookies(context, p + "userId=" + (UserManager.isLogined() ? UserManager.getUser().getAccountId() : "") + ";Domain=.carservice.example;Path=/",
                p + "userIdX="+UserManager.getUser().getAccountId()+";Domain=.carservice.example;Path=/",
                p + "userToken=" + (UserManager.isLogined() ? UserManager.getToken() : "") + ";Domain=.carservice.example;Path=/;Secure",
                p + "userTokenX="+UserManager.getToken()+";Domain=.carservice.example;Path=/;Secure",
                p + "userLevel=" + String.valueOf(UserManager.getLevel()) + ";Domain=.carservice.example;Path=/");
    }

    public static void syncDeviceCookie(Context context) {
        // Writes a single deviceId cookie on the same domain and path as the login cookies.
        setCookies(context, "deviceId=" + UserManager.getUser().getDeviceId() + ";Domain=.carservice.example;Path=/");
    }

    /**
     * Does nothing for a null or empty array. Any failure while writing is logged, not rethrown,
     * so callers cannot tell whether the cookies were stored.
     */
    public static void setCookies(Context context, String... cookies) {
        if (cookies == null || cookies.length == 0) return;

        try {
            // CookieSyncManager must be created before its getInstance is used on the pre-Lollipop
            // sync path below.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            for (String cookie : cookies) {
                cookieManager.setCookie(BASE_URL, cookie);
            }

            // From API 21, CookieManager.flush persists the cookies; older versions rely on
            // CookieSyncManager.sync instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
        } catch (Exception e) {
            LogUtils.error(LOG_TAG, "Cookie设置失败", e);
        }
    }

    /**
     * Returns null when no cookie string exists or reading fails. With no keys, the result holds
     * every cookie value in stored order. With keys, slot j holds the value whose name matches
     * keys[j] ignoring case, or stays null if nothing matched.
     */
    public static String[] readCookies(String[] keys) {
        String[] cookies = null;
        try {
            String cookiesStr = CookieManager.getInstance().getCookie(BASE_URL); // 获得H5的cookie
            if (!TextUtils.isEmpty(cookiesStr)) {
                String[] cookieArray = cookiesStr.split(";");
                if (keys == null || keys.length == 0) {
                    cookies = new String[cookieArray.length];
                    for (int i = 0; i < cookieArray.length; i++) {
                        // The limit of 2 keeps values that contain '=' whole, so the pair a=x=y
                        // yields x=y; a fragment without '=' yields an empty string.
                        String[] t = cookieArray[i].split("=", 2);
                        if (t.length >= 2) {
                            cookies[i] = FormatUtils.toSafeString(t[1]);
                        } else {
                            cookies[i] = "";
                        }
                    }
                    LogUtils.d("--->", "读取所有cookie：" + cookies.length);
                } else {
                    cookies = new String[keys.length];
                    for (int i = 0; i < cookieArray.length; i++) {
                        String[] t = cookieArray[i].split("=", 2);
                        if (t.length >= 2) {
                            for (int j = 0; j < keys.length; j++) {
                                // Every fragment is checked against every key, so a later cookie
                                // with the same name overwrites an earlier match.
                                if (FormatUtils.toSafeString(t[0]).equalsIgnoreCase(keys[j])) {
                                    cookies[j] = FormatUtils.toSafeString(t[1]);
                                }
                            }
                        }
                    }
                    LogUtils.d("--->", "读取指定cookie：" + Arrays.toString(keys));
                }
            }
        } catch (Exception e) {
            LogUtils.error(LOG_TAG, "Cookie读取失败", e);
        }
        return cookies;
    }

    /**
     * 处理快捷方式动作
     *
     * @param callback 结果回调，可空
     */
    public static boolean openWithAction(Context context, String action, final ResultCallback callback) {
        // Returns true only when the action maps to a URL, and only then runs AppInitializer. An
        // unknown or empty action returns false with no side effects.
        final String url = resolveShortcutUrl(action);

        if (!TextUtils.isEmpty(url)) {
            // The callback is notified from both onStart and onFinish2, so a caller can receive
            // the same URL more than once.
            AppInitializer.initialize(context, new AppInitializer.InitCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    notifyResult(url, callback);
                }

                @Override
                public void onFinish2(boolean isSuccess, String cityInfoStr) {
                    super.onFinish2(isSuccess, cityInfoStr);
                    notifyResult(url, callback);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Only SHORTCUT_ADD_CAR maps to a URL, and resolving it also records a statistics event; every
     * other action yields null.
     */
    private static String resolveShortcutUrl(String action) {
        if (TextUtils.isEmpty(action)) {
            return null;
        }

        String url = null;
        switch (action) {
            case SHORTCUT_ADD_CAR:
                url = Constants.H5Url.getAddCarUrl();
                StatisticsUtil.recordEventByResId(R.string.event_cxyapp_e_sc_carInfo_addCar);
            default:
                break;
        }
        return url;
    }

    /**
     * 通知执行结果
     *
     * @param urlStr Optional
     * @param callback Optional
     */
    private static void notifyResult(String urlStr, ResultCallback callback) {
        // A null callback makes notification a no-op, which is why openWithAction accepts none.
        if (callback == null) return;

        callback.onResult(urlStr);
    }

    /**
     * 在父容器中显示带蒙层背景的WebView页面
     *
     * @param parent 浮层将相对该容器进行显示
     */
    public static void showMaskWebView(@NonNull final ViewGroup parent, String url) {
        // Builds the overlay, then wires two exits that tear it down the same way: the page's
        // finish callback and the close button.
        final Context context = parent.getContext();
        if (context == null) return; // End

        final ViewGroup wrapper = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.vg_mask_web_view, null);
        final CornerCxyWebView webView = (CornerCxyWebView) wrapper.findViewById(R.id.cwv);
        // When the host is the main activity, the web view is also registered there through
        // addWebView.
        if (context instanceof MainActivity) {
            ((MainActivity) context).addWebView(webView);
        }

        CxWebView.PageConfig pageConfig = new CxWebView.PageConfig();
        pageConfig.toolBarStatus = CxWebView.PageConfig.ToolbarStatus.HIDE;
        // TipManager.attachView places the wrapper over the parent and returns the mask view; both
        // teardown paths later pass that view back with a null parent.
        final View maskView = TipManager.attachView((View) parent, (View) wrapper);

        webView.setPageConfig(pageConfig);
        webView.setShowProgressBar(false);
        // The web view is destroyed before the fade-out starts; if no mask view was returned,
        // destroying the web view is all that happens.
        webView.load(url, false, new SnackAdManager.MaskWebJsInterface(context, webView, new OnFinishListener() {
            @Override
            public void onFinish() {
                webView.destroyWebView();
                if (maskView == null) return; // End
                maskView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                TipManager.attachView(null, maskView);
            }
        }));

        // Without a mask view, the overlay gets no fade-in and no close-button wiring.
        if (maskView == null) return; // End
        maskView.setVisibility(View.INVISIBLE);
        // The mask stays invisible until after layout. On API 19+ the wrapper stops fitting system
        // windows and is padded by the status bar height so content starts below the bar. Then the
        // mask fades in.
        maskView.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    wrapper.setFitsSystemWindows(false);
                    wrapper.setPadding(0, DisplayUtils.getStatusBarHeight(context), 0, 0);
                }
                maskView.setVisibility(View.VISIBLE);
                maskView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
            }
        });
        // Setting even a null click listener makes a View clickable, so the mask consumes touches
        // instead of passing them to views underneath.
        maskView.setOnClickListener(null);

        View iconClose = wrapper.findViewById(R.id.ib_close);
        if (iconClose != null) {
            iconClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.destroyWebView();
                    maskView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                    TipManager.attachView(null, maskView);
                }
            });
        }
    }

    /**
     * PageType picks the activity in openPageForResult; IM_PAGE has no branch of its own there and
     * opens like COMMON.
     */
    public enum PageType {
        COMMON, // 普通页面
        PUSH_SUPPORT, // 以推送形式打开
        IM_PAGE,
    }

    /**
     * Receives the URL resolved for a shortcut action.
     */
    public interface ResultCallback {
        void onResult(String url);
    }
}
