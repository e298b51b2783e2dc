package com.talvalio.common.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.MainApplication;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.YouzanActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.MiscUtils;

/**
 * Routes urls that are not plain web pages: the app's own scheme links (native pages), shop links
 * opened in the shop browser, and links that belong to other apps.
 */
public class AppManager {
    private static final String TAG = "AppManager";

    /** Schemes of the app's own deep links, handled by {@link JumpManager#handleSchemeIntent}. */
    private static final String[] NATIVE_SCHEMES = {"cwz.direct", "ybwz.direct", "cwzlite.direct"};

    public static boolean isNativePageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        for (String nativeScheme : NATIVE_SCHEMES) {
            if (nativeScheme.equalsIgnoreCase(scheme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * From a page the link is dispatched at once; otherwise the main screen is started with it and
     * handles it after launch.
     */
    public static void openNativePage(Context context, String url, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (context instanceof Activity) {
            JumpManager.handleSchemeIntent((Activity) context, intent);
        } else {
            intent.setClass(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static boolean isShopUrl(String url) {
        return !TextUtils.isEmpty(url) && MiscUtils.isYouzanLink(url);
    }

    public static boolean canHandleUrl(String url) {
        return isNativePageUrl(url) || isShopUrl(url);
    }

    public static void handleUrl(Context context, String url, int requestCode) {
        if (isNativePageUrl(url)) {
            openNativePage(context, url, requestCode);
        } else {
            openShop(context, url, requestCode);
        }
    }

    /**
     * Shop links go to the shop browser, everything else to the web container.
     */
    public static void openUrl(Context context, String url) {
        if (canHandleUrl(url)) {
            handleUrl(context, url, -1);
        } else {
            BaseWebViewManager.openPage(context, url);
        }
    }

    private static void openShop(Context context, String url, int requestCode) {
        Intent intent = new Intent(context, YouzanActivity.class);
        intent.putExtra("url", url);
        if (context instanceof Activity && requestCode >= 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Web links that belong to another app: apk downloads and app market pages.
     */
    public static boolean isAppUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase();
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        return path.endsWith(".apk") || (host.equals("play.google.com") && path.startsWith("/store/apps"));
    }

    public static void openApp(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }
    }

    /**
     * After logout the web pages must see the guest state: the login cookies are written again.
     */
    public static void onLogout() {
        BaseWebViewManager.syncLoginCookies(MainApplication.getInstance());
    }
}
