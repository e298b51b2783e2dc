/*
 * Hosts a web page inside a FrameLayout, showing the container only while a non-empty url is set
 * and hiding it on load or SSL errors. The web view is built lazily by loadUrlIfNeed, which on its
 * first call only creates and attaches the view and on later calls loads the stored url when the
 * container is visible. The host forwards resume, pause, destroy and app events to the web view.
 * Page scripts call callAppFromH5, where setPageRate reshapes the container's aspect ratio and
 * other commands go to the base bridge.
 */
package com.talvalio.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.R;
import com.talvalio.ui.webview.common.CxWebView;
import com.talvalio.ui.webview.common.JsApiBridge;
import com.talvalio.ui.webview.common.WebViewLifecycleListener;

import java.util.Map;

public class Tab1InnerWebAdapter {
    private static final String TAG = "Tab1InnerWebAdapter";

    private Activity activity;

    private String url;

    private FrameLayout flInnerWeb;
    private CxWebView cxWebView;

    public Tab1InnerWebAdapter(FragmentActivity activity, FrameLayout flInnerWeb, String url) {
        this.activity = activity;
        this.flInnerWeb  = flInnerWeb;

        this.url = url;
        setupViews();
    }

    /**
     * Called once from the constructor; an empty url hides the container, otherwise it shows and
     * the web view is created.
     */
    private void setupViews() {
        if (TextUtils.isEmpty(url)) {
            setInnerWebVisibility(false);
        }else {
            setInnerWebVisibility(true);
            loadUrlIfNeed();
        }
    }

    private void setInnerWebVisibility(boolean show) {
        // Acts only on an actual change so fade animations do not replay; when hiding, the
        // fade-out starts before the view goes GONE.
        if (show && flInnerWeb.getVisibility() != View.VISIBLE) {
            flInnerWeb.setVisibility(View.VISIBLE);
            flInnerWeb.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
        }else if (!show && flInnerWeb.getVisibility() != View.GONE) {
            flInnerWeb.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_out));
            flInnerWeb.setVisibility(View.GONE);
        }
    }

    public void setUrl(String url) {
        // An unchanged url does nothing while the container shows; a hidden one shows and loads it
        // again. An empty url hides the container and leaves the stored url as it was.
        if (!FormatUtils.equalsAsText(this.url, url) || flInnerWeb.getVisibility() != View.VISIBLE) {
            if (TextUtils.isEmpty(url)) {
                setInnerWebVisibility(false);
            }else {
                setInnerWebVisibility(true);
                this.url = url;
                loadUrlIfNeed();
            }
        }
    }

    private void genCxWebView() {
        // The view fills the container, is marked as being in a fragment, hides its progress bar
        // and toolbar, and registers the script bridge for the url stored at creation time.
        cxWebView = new CxWebView(activity);

        FrameLayout.LayoutParams cxWebViewLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cxWebView.setLayoutParams(cxWebViewLp);

        cxWebView.setInFragment(true);

        cxWebView.setLifecycleListener(new WebViewLifecycleListener() {
            // Either error hides a visible container; the listener returns true in both cases.
            @Override
            public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (flInnerWeb.getVisibility() == View.VISIBLE) {
                    setInnerWebVisibility(false);
                }
                return true;
            }

            @Override
            public boolean onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (flInnerWeb.getVisibility() == View.VISIBLE) {
                    setInnerWebVisibility(false);
                }
                return true;
            }
        });

        cxWebView.setShowProgressBar(false);

        cxWebView.addJsInterface(url, new InnerJsInterface(activity, cxWebView));

        CxWebView.PageConfig pageConfig = new CxWebView.PageConfig();
        pageConfig.toolBarStatus = CxWebView.PageConfig.ToolbarStatus.HIDE;
        cxWebView.setPageConfig(pageConfig);

        // View.setNestedScrollingEnabled exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cxWebView.setNestedScrollingEnabled(false);
        }
    }

    public void loadUrlIfNeed() {
        // First call: build the view and replace any children of the container with it, without
        // calling loadUrl here.
        if (cxWebView == null) {
            genCxWebView();
            flInnerWeb.removeAllViews();
            flInnerWeb.addView(cxWebView);
        }else {
            // Later calls reload the stored url only when it is non-empty and the container is
            // visible, turning on the loading indicator first.
            if (!TextUtils.isEmpty(url) && flInnerWeb != null && flInnerWeb.getVisibility() == View.VISIBLE) {
                cxWebView.setLoadingVisible(true);
                cxWebView.loadUrl(url);
            }
        }
    }

    public void onResume() {
        if (cxWebView != null) {
            cxWebView.onResume();
        }
    }

    public void onPause() {
        if (cxWebView != null) {
            cxWebView.onPause();
        }
    }

    /**
     * Only tells the web view that its host stopped; the view is not removed from the container
     * here.
     */
    public void onDestory() {
        if (cxWebView != null) {
            cxWebView.onHostStopped();
        }
    }

    /**
     * Events that arrive before the web view exists are dropped.
     */
    public void eventReceived(Event event) {
        if (cxWebView != null) {
            cxWebView.postEvent(event);
        }
    }

    private class InnerJsInterface extends JsApiBridge {

        InnerJsInterface(Context context, CxWebView cxWebView) {
            super(context, cxWebView);
        }

        @Override
        @JavascriptInterface
        public void callAppFromH5(String methodName, String params, String callbackName) {
            LogUtils.i("-->", "InnerJsInterface     callAppFromH5");
            // A missing method name is answered with error code 1 through the callback url.
            if (TextUtils.isEmpty(methodName)) {
                Tab1InnerWebAdapter.this.cxWebView.loadUrl(genH5RespUrl(callbackName, "", "", 1, "未知请求", null));
                return;
            }

            // params is parsed with Gson as a generic map; commandId is echoed back in responses,
            // and a null map yields a parameter error.
            Map<String, Object> paramMap = getGson().fromJson(params, Map.class);
            String commandId = paramMap == null ? "" : FormatUtils.toSafeString(paramMap.get("commandId"));

            LogUtils.i(Tab1InnerWebAdapter.TAG, "got a h5 command: " + methodName + "----" + paramMap);
            if (paramMap == null) {
                Tab1InnerWebAdapter.this.cxWebView.loadUrl(genH5RespUrl(callbackName, "", "", 1, AppUtils.getStringResource(R.string.js_param_error), null));
                return;
            }

            paramMap.put("callback", callbackName);

            switch (methodName) {
                case "setPageRate":
                    boolean hasError = false;
                    // setPageRate expects data.rate to be a positive number; a missing or empty
                    // data map, or a rate that is zero, negative or unparsable, is a parameter
                    // error.
                    Map<String, Object> dataMap = (Map<String, Object>) paramMap.get("data");
                    if (dataMap == null || dataMap.size() <= 0) {
                        hasError = true;
                    }else {
                        String rateStr = FormatUtils.toSafeString(dataMap.get("rate"));
                        float rate = CastUtils.castToFloat(rateStr, 0.0F);
                        if (rate > 0) {
                            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) Tab1InnerWebAdapter.this.flInnerWeb.getLayoutParams();
                            // ConstraintLayout reads a single-number ratio as width over height,
                            // so rate is height over width: rate 0.5 gives ratio "2.0", a
                            // container half as tall as it is wide.
                            lp.dimensionRatio = String.valueOf(1 / rate);
                            // The layout params were changed in place, so the web view is removed
                            // and re-added in a task posted to the UI thread to force a new
                            // layout.
                            Tab1InnerWebAdapter.this.flInnerWeb.post(new Runnable() {
                                @Override
                                public void run() {
                                    Tab1InnerWebAdapter.this.flInnerWeb.removeView(Tab1InnerWebAdapter.this.cxWebView);
                                    Tab1InnerWebAdapter.this.flInnerWeb.addView(Tab1InnerWebAdapter.this.cxWebView);
                                }
                            });
                        }else {
                            hasError = true;
                        }
                    }
                    // Replies with code 0 and an empty message on success, or code 1 and the
                    // parameter-error text on failure.
                    Tab1InnerWebAdapter.this.cxWebView.loadUrl(genH5RespUrl(callbackName, commandId, methodName,
                            hasError ? 1 : 0,
                            hasError ? Tab1InnerWebAdapter.this.activity.getString(R.string.js_param_error) : "", null));
                    break;

                default:
                    // Any other command is handled by the base bridge with the original params
                    // string.
                    super.callAppFromH5(methodName, params, callbackName);
            }

        }
    }

}
