/*
 * Wraps an Android WebView in a FrameLayout and adds a toolbar, pull-to-refresh, a progress bar,
 * loading and error overlays, a long-press image menu, and the links between page JavaScript and
 * the app. The constructor inflates the layout, then installs the settings, the download,
 * navigation and chrome clients, and the context menu. After that, a host calls load or
 * loadWithBridge to register a JsApiBridge and start loading. The host then forwards onResume,
 * onPause, onActivityResult2 and back presses. Many client callbacks first offer the event to an
 * optional WebViewLifecycleListener and run the built-in behaviour only when it returns false.
 * Page options from the url query or from setPageConfig are merged into one PageConfig, which
 * drives toolbar visibility, colours, refresh and the loading overlay. Uploads, QR scans, login
 * and payment start other activities and are finished in onActivityResult2 by request code.
 */
package com.talvalio.ui.webview.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.bumptech.glide.Glide;
import com.drarinor.applib.callback.OnFinishListener;
import com.drarinor.applib.dialog.DialogHelper;
import com.drarinor.applib.dialog.TipManager;
import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.BitmapUtils2;
import com.drarinor.applib.utils.ColorUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.FileUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.NetWorkUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ConfirmDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.base.BaseFragmentActivity;
import com.talvalio.common.manager.AppManager;
import com.talvalio.common.manager.JumpDispatcher;
import com.talvalio.model.OnPermissionCheckCallback;
import com.talvalio.share.ShareHelper;
import com.talvalio.share.ShareManager;
import com.talvalio.ui.activity.GetPicActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.BitmapCache2;
import com.talvalio.util.ImageUtils;
import com.talvalio.util.StatisticsUtil;
import com.talvalio.util.picture.ImageSizeFilter;
import com.talvalio.widget.twodimension.zxing.CaptureActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 封装WebView设置、加载、回调和生命周期相关功能
 */

public class CxWebView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "CxWebView";

    /**
     * Used when load receives an empty url. In that case load shows the overlay but calls loadUrl
     * with nothing, parseUrl returns early for it, and onReceivedTitle never shows it as a title.
     */
    private static final String BLANK_URL = "about:blank";
    /**
     * 标题相关控件
     **/
    private ToolbarViews toolbar;
    protected WebView webView;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Overlay views. loadingView and emptyView are inflated on first show and reused after that,
     * and both are attached over rootLayout through TipManager.
     */
    protected ViewGroup loadingView, emptyView, rootLayout;
    private ProgressBar progressBar;
    private PopupWindow menuPopup;
    private ArrayAdapter<String> menuAdapter;
    /**
     * Backing list shared with titleMenuAdapter. updateTitleMenu replaces its contents in place so
     * the adapter sees the change, and both onClick and the popup's item listener read keys from
     * it by position.
     */
    private List<WebViewTitleAdapter.MenuItem> menuItems;
    private WebViewTitleAdapter titleMenuAdapter;
    /**
     * The url passed to load, with an empty url already replaced by about:blank. It stays fixed
     * across redirects for getUrl4Log, and it is the fallback for getUrl and for the
     * open-in-browser menu item.
     */
    private String currentUrl;
    private WebViewLifecycleListener lifecycleListener;
    /**
     * 长按响应相关变量
     **/
    private int touchX = -1, touchY = -1;
    /**
     * Hit-test extra of the last long-pressed image, either a normal url or a data uri. The save,
     * share and QR steps all read it.
     */
    private String longPressImageUrl;
    /**
     * Decoded text of a QR code found in the long-pressed image. It is non-empty only while the
     * third menu entry is present in menuAdapter, and that entry opens it.
     */
    private String qrCodeResult;

    /**
     * The current configuration. setPageConfig merges into this same instance instead of replacing
     * it, so callers holding a reference see the updates.
     */
    protected PageConfig pageConfig;

    /**
     * Darkness last reported when the status bar colour was set. A change in it triggers removing
     * and re-adding the WebView in applyToolbarColors.
     */
    private boolean statusBarDark;
    private boolean showProgressBar = true;
    private boolean showLoadingPage = true;
    /**
     * Collects visited urls through StatisticsUtil on every override decision and every page
     * finish.
     */
    private StringBuilder historyBuffer = new StringBuilder();
    private boolean inFragment;
    /**
     * Set while the page handles a back press through cxyClickBack. Further presses are ignored
     * until handleBackEvent clears it.
     */
    private boolean backEventWaiting;
    /**
     * True between onResume and onPause. Alert, confirm, geolocation and device requests show
     * dialogs only while it is set. Otherwise they are answered at once: alert confirmed, confirm
     * cancelled, location refused, devices denied.
     */
    private boolean running;
    /**
     * Registered by load. Toolbar clicks, back presses, onResume/onPause and activity results read
     * it, so load has to run before any of these arrive.
     */
    private JsApiBridge jsInterface;
    private Handler handler = new Handler();
    /**
     * Dialogs opened for page requests, kept so dismissDialogs can close those still showing when
     * the page is torn down.
     */
    private List<Dialog> dialogs = new ArrayList<>();
    /**
     * True when the upload request came through an openFileChooser overload, which expects a
     * single Uri. False for onShowFileChooser, which expects a Uri array. onActivityResult2 picks
     * the shape of the answer from it.
     */
    private boolean legacyFileChooser;
    private String photoPath;
    /**
     * Arguments of the pending scanQrCode call, handed back unchanged with the scan text when
     * request 100 returns.
     */
    private Map scanParams;
    /**
     * The single pending upload callback. A new chooser request first answers the previous one
     * with null, and the result branches clear it after answering so it is answered once.
     */
    private ValueCallback filePathCallback;
    /**
     * Handler created in initView on the constructing thread; postEvent queues app events through
     * it.
     */
    private WebViewMessageHandler messageHandler;

    /**
     * Guards the save-image task so that only one save runs at a time. onPostExecute clears it
     * whether or not the save succeeded.
     */
    boolean isSaving = false;

    public CxWebView(@NonNull Context context) {
        this(context, null);
    }

    public CxWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both public constructor paths end in initView, so the whole view tree and the WebView
     * clients exist before any setter or load call.
     */
    public CxWebView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CxWebView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Builds the view in this order: read the XML flags, inflate and bind the layout, wire toolbar
     * clicks, then configure refresh, colours, menus and the WebView clients. lifecycleListener is
     * still null at this point, so every listener check during construction falls through to the
     * built-in behaviour, including all of initWebSettings.
     */
    private void initView(@NonNull Context context, AttributeSet attrs) {
        // Starts from a toolbar shown and loading not controlled by JS. The XML flags below may
        // then hide the toolbar.
        pageConfig = defaultPageConfig();
        //XML属性获取
        if (attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.CxWebView);
            // Styleable indices as read here: 0 is the progress bar, 1 the loading page, 2
            // in-fragment and 3 the toolbar. All default to true except in-fragment.
            boolean showToolbar = arr.getBoolean(3, true);
            showLoadingPage = arr.getBoolean(1, true);
            showProgressBar = arr.getBoolean(0, true);
            inFragment = arr.getBoolean(2, false);
            pageConfig.toolBarStatus = showToolbar ? PageConfig.ToolbarStatus.SHOW : PageConfig.ToolbarStatus.HIDE;
            //在Fragment中使用时隐藏标题栏
            if (inFragment) {
                pageConfig.toolBarStatus = PageConfig.ToolbarStatus.HIDE;
            }
            arr.recycle();
        }

        View view = LayoutInflater.from(context).inflate(R.layout.vg_common_cxwebview, null);
        rootLayout = (ViewGroup) view.findViewById(R.id.fl_root);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_cx_wv);
        webView = (WebView) view.findViewById(R.id.wv);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        LogUtils.logDebugTagged("--->", "wv hashcode: " + webView.hashCode());

        toolbar = new ToolbarViews();
        toolbar.layout = (ViewGroup) view.findViewById(R.id.layout_title);
        toolbar.leftContainer = (ViewGroup) view.findViewById(R.id.ll_toolbar_left);
        toolbar.leftButton = (ImageButton) view.findViewById(R.id.ib_toolbar_left);
        toolbar.leftText = (TextView) view.findViewById(R.id.tv_toolbar_left);
        toolbar.titleText = (TextView) view.findViewById(R.id.tv_title);
        toolbar.rightContainer = (ViewGroup) view.findViewById(R.id.ll_toolbar_right);
        toolbar.rightText = (TextView) view.findViewById(R.id.tv_toolbar_right);
        toolbar.rightButton = (ImageButton) view.findViewById(R.id.ib_toolbar_right);
        // The two toolbar containers and the title route clicks to onClick, which switches on
        // their view ids.
        toolbar.leftContainer.setOnClickListener(CxWebView.this);
        toolbar.rightContainer.setOnClickListener(CxWebView.this);
        toolbar.rightContainer.setVisibility(View.VISIBLE);
        toolbar.titleText.setOnClickListener(CxWebView.this);
        toolbar.titleText.setText(R.string.app_display_name);

        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view);

        //初始化控件
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // Pulling down stores progress 0 for the current url first. Without this, updateProgress
        // would reject the reload's low values, because it only accepts progress above the stored
        // value.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetProgress(webView.getUrl());
                webView.reload();
            }
        });
        // Passing -2 for both colours applies no colour. Only toolbar visibility is set from
        // pageConfig, and the status bar is left untouched.
        applyToolbarColors(-2, -2);
        initTitleMenu();
        initWebSettings();
        initDownloadListener();
        initWebViewClient();
        initWebChromeClient();
        initContextMenu();
        messageHandler = new WebViewMessageHandler(this);
    }

    /**
     * 设置是否显示进度条
     */
    public void setShowProgressBar(boolean showProgressBar) {
        // The same flag gates updateProgress in onProgressChanged, so turning it off also stops
        // further progress updates, not only the current visibility.
        this.showProgressBar = showProgressBar;
        if (progressBar != null) {
            progressBar.setVisibility(showProgressBar ? VISIBLE : GONE);
        }
    }

    public void setShowLoadingPage(boolean showLoadingPage) {
        // Read on every setLoadingVisible call. When false, that method does nothing at all: no
        // overlay, no clearing and no stopping of the refresh spinner.
        this.showLoadingPage = showLoadingPage;
    }

    /**
     * Seeds the menu with the default items and anchors a modal list popup to the right toolbar
     * button. Clicks dispatch on the item key: four built-in keys close, reload, share or open in
     * a browser, and any other non-empty key is passed to the page through jsInterface.callH5. The
     * popup is dismissed after every click.
     */
    private void initTitleMenu() {
        menuItems = new ArrayList<>();
        menuItems.addAll(WebViewTitleAdapter.MenuItem.createDefaultItems());
        toolbar.titleMenu = new ListPopupWindow(getContext());
        titleMenuAdapter = new WebViewTitleAdapter(getContext(), menuItems, toolbar.titleMenu);
        toolbar.titleMenu.setAdapter(titleMenuAdapter);
        toolbar.titleMenu.setAnchorView(toolbar.rightButton);
        toolbar.titleMenu.setBackgroundDrawable(MainApplication.loadDrawable(R.drawable.bg_shape_activity_common_webview_title_list_pop_window));
        toolbar.titleMenu.setModal(true);
        toolbar.titleMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String key = menuItems.get(position).key;
                if ("defaultClose".equals(key)) {
                    finishHost();
                } else if ("defaultFresh".equals(key)) {
                    if (webView != null) {
                        // Shows the loading overlay and resets the stored progress before
                        // reloading, so both the overlay and the bar restart for the same url.
                        setLoadingVisible(true);
                        resetProgress(webView.getUrl());
                        webView.reload();
                    }
                } else if ("defaultShare".equals(key)) {
                    if (webView != null && getContext() instanceof Activity) {
                        new ShareHelper((Activity) getContext())
                                .setTitle(webView.getTitle())
                                .setUrl(webView.getUrl())
                                .setCallback(new ShareManager.ShareCallback() {
                                    @Override
                                    public void callback(int code, String message, SHARE_MEDIA shareMedia) {
                                        ToastUtils.makeShortToast(message);
                                    }
                                })
                                .share();
                    }
                } else if ("defaultExternalpen".equals(key)) {
                    // Prefers the WebView's live url, which reflects redirects and in-page
                    // navigation, and falls back to the url given to load.
                    String url = currentUrl;
                    if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                        url = webView.getUrl();
                    }
                    JumpDispatcher.openUrlInBrowser(getContext(), url);
                } else if (!TextUtils.isEmpty(key)) {
                    jsInterface.callH5(webView, key);
                }
                toolbar.titleMenu.dismiss();
            }
        });
    }

    /**
     * Same as load with url parsing on, so the query parameters show_toolbar, ctrl_loading and
     * enable_swipe_refresh adjust the page config before loading.
     */
    public CxWebView loadWithBridge(String url, JsApiBridge jsInterface) {
        return load(url, true, jsInterface);
    }

    /**
     * Stores the bridge, optionally applies url options, records currentUrl, registers the bridge
     * and shows the loading overlay. The actual load is posted to the WebView. An empty url
     * becomes about:blank and nothing is loaded. Returns this for chaining.
     */
    public CxWebView load(String url, boolean parseUrl, JsApiBridge jsInterface) {
        this.jsInterface = jsInterface;
        if (TextUtils.isEmpty(url)) {
            url = BLANK_URL;
        }
        LogUtils.logInfoTagged("===", "CxWebView start  url=" + url);
        if (parseUrl) {
            parseUrl(url);
        }
        currentUrl = url;
        // From API 17 the bridge object is exposed as window.myjavascript. Below that, pages reach
        // it through the prompt shim that injectJsBridge defines and onJsPrompt parses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(jsInterface, "myjavascript");
        } else {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        setLoadingVisible(true);
        if (!BLANK_URL.equals(url)) {
            loadUrl(url);
        }
        return CxWebView.this;
    }

    /**
     * Builds a partial PageConfig from the query and merges it through setPageConfig. Enum options
     * that are absent keep their current value, but both colours are always copied, so an earlier
     * colour is reset to -2 unless this url sets one. Example:
     * ?show_toolbar=1&enable_swipe_refresh=1 hides the toolbar, makes the status bar transparent
     * and enables pull-to-refresh.
     */
    private void parseUrl(String url) {
        LogUtils.logInfoTagged("===", "CxWebView parseUrl  url=" + url);
        if (BLANK_URL.equalsIgnoreCase(url)) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            PageConfig pageConfig = new PageConfig();
            String showTB = uri.getQueryParameter("show_toolbar");
            String ctrlLoading = uri.getQueryParameter("ctrl_loading");
            String swipeRefresh = uri.getQueryParameter("enable_swipe_refresh");
            // show_toolbar is ignored inside a fragment. The values 0, 1 and 3 hide the toolbar,
            // with 1 and 3 also setting a status bar colour, and any other non-empty value shows
            // it.
            if (!isInFragment() && !TextUtils.isEmpty(showTB)) {
                switch (showTB) {
                    case "0":
                        pageConfig.toolBarStatus = PageConfig.ToolbarStatus.HIDE;
                        break;
                    case "1":
                        pageConfig.toolBarStatus = PageConfig.ToolbarStatus.HIDE;
                        pageConfig.statusBarBgColor = ContextCompat.getColor(getContext(), android.R.color.transparent);
                        break;
                    case "3":
                        pageConfig.toolBarStatus = PageConfig.ToolbarStatus.HIDE;
                        pageConfig.statusBarBgColor = ContextCompat.getColor(getContext(), R.color.transparent_light);
                        break;
                    default:
                        pageConfig.toolBarStatus = PageConfig.ToolbarStatus.SHOW;
                        break;
                }
            }
            if (!TextUtils.isEmpty(ctrlLoading)) {
                // Only the exact value 1 turns JS loading control on. Any other non-empty value
                // turns it off, and an absent parameter leaves it unchanged.
                pageConfig.ctrlLoadingByJs = "1".equals(ctrlLoading)
                        ? PageConfig.CtrlLoadingByJs.TRUE : PageConfig.CtrlLoadingByJs.FALSE;
            }
            if (!TextUtils.isEmpty(swipeRefresh)) {
                pageConfig.swipeRefresh = "1".equals(swipeRefresh)
                        ? PageConfig.SwipeRefresh.ENABLE : PageConfig.SwipeRefresh.DISABLE;
            }
            setPageConfig(pageConfig);
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG + "parseUrl", e);
        }
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * @return 当前控件是否在Fragment里使用，是则用户不能通过JS修改控件样式
     */
    public boolean isInFragment() {
        return inFragment;
    }

    /**
     * 设置当前控件是否在Fragment里使用
     */
    public void setInFragment(boolean inFragment) {
        // Turning the flag on also hides the toolbar through setPageConfig, which resets both
        // colours to -2. Turning it off leaves the toolbar as it is.
        this.inFragment = inFragment;
        if (inFragment) {
            PageConfig pageConfig = new PageConfig();
            pageConfig.toolBarStatus = PageConfig.ToolbarStatus.HIDE;
            setPageConfig(pageConfig);
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Marks the view running and calls cxyPageResume if the page registered it. The bridge then
     * gets a chance to resume a pending payment. Without a bridge it only logs, but the running
     * flag stays set.
     */
    public void onResume() {
        setRunning(true);
        if (jsInterface == null) {
            NullPointerException e = new NullPointerException(
                    "请在CxWebView.onResume()前先调用CxWebView.start(String url, BaseJsInterface jsInterface)");
            LogUtils.logErrorTagged(TAG, e.getMessage(), e);
            return;
        }
        if (jsInterface.getRegApis().contains("cxyPageResume")) {
            jsInterface.callH5(webView, "cxyPageResume");
        }
        jsInterface.onPayResumeIfNeed();
    }

    public void onHostResume() { onResume(); }

    public void onHostPause() { onPause(); }

    /** Registers the JS bridge for the url and loads it (the home tab's embedded page starts so). */
    public void addJsInterface(String url, JsApiBridge jsInterface) {
        // Url parsing is off here, so query options in this url do not change the page config.
        load(url, false, jsInterface);
    }

    /**
     * Clears the running flag before the bridge check, so dialogs are suppressed even when no
     * bridge is set. cxyPagePause is called only if the page registered it.
     */
    public void onPause() {
        setRunning(false);
        if (jsInterface == null) {
            NullPointerException e = new NullPointerException(
                    "请在CxWebView.onPause()前先调用CxWebView.start(String url, BaseJsInterface jsInterface)");
            LogUtils.logErrorTagged(TAG, e.getMessage(), e);
            return;
        }
        if (jsInterface.getRegApis().contains("cxyPagePause")) {
            jsInterface.callH5(webView, "cxyPagePause");
        }
    }


    public CxWebView setLifecycleListener(WebViewLifecycleListener lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
        return this;
    }


    /**
     * 生命周期接口供子类(所在Activity/Fragment)重写
     */
    public void onHostStarted() {
    }


    public void onHostStopped() {
    }

    /**
     * 加载Url
     *
     * @param url 待加载的Url
     */
    public void loadJsUrl(String js) { loadUrl(js); }

    /**
     * Posts the load to the WebView's message queue, so bridge callbacks on other threads can call
     * it. The view is checked again inside the runnable because the load runs later. loadJsUrl
     * sends javascript: urls through the same path.
     */
    public void loadUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.logDebugTagged(TAG, "loadUrl:" + url);
                    if (webView != null) {
                        webView.loadUrl(url);
                    }
                }
            });
        }
    }

    /**
     * 初始化WebView的配置，如Cache、Mode等
     */
    @SuppressWarnings("deprecation")
    private void initWebSettings() {
        WebSettings settings = webView.getSettings();
        // A listener that returns true from onInitWebSettings takes over all settings, and none of
        // the built-in values below are applied.
        if (lifecycleListener == null ? true : !lifecycleListener.onInitWebSettings(settings)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From API 21 the default blocks mixed content. Compatibility mode lets an https
                // page load some http subresources.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            //设置cache机制
            if (NetWorkUtils.isNetworkAvailable(getContext())) {
                //网络可用的情况下，使用默认缓存策略
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                //无可用网络的情况下，优先取本地已缓存的资源
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            //开启JavaScriptManager
            settings.setJavaScriptEnabled(true);
            // A wide viewport with overview mode makes pages with a viewport meta tag lay out at
            // device width, and others zoom out to fit.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setGeolocationEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            // 启用应用缓存
            settings.setAppCacheEnabled(true);
            // 设置缓存路径
            File externalCacheDir = FileUtils.getHtmlCacheDir();
            // The app cache path is set only if the directory already exists, because it is not
            // created here.
            if (externalCacheDir.exists()) {
                settings.setAppCachePath(externalCacheDir.getAbsolutePath());
            }

            settings.setBuiltInZoomControls(true);//设置缩放控件可用
            settings.setDisplayZoomControls(false);// 设置不显示缩放控件

            settings.setAllowFileAccess(true);
            // Fixes text zoom at 100 percent so the system font scale does not resize page text.
            settings.setTextZoom(100);
            BaseWebViewManager.appendUserAgent(webView);
        }
    }

    /**
     * 初始化WebView的下载功能
     */
    private void initDownloadListener() {
        //设置webView的下载监听
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Unless the listener consumes the download, the url is handed to whichever app
                // handles ACTION_VIEW for it, so the file is fetched outside this view.
                boolean consumed = lifecycleListener == null ? false :
                        lifecycleListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                if (!consumed) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * 初始化WebView的回调设置
     */
    private void initWebViewClient() {
        // errorPending, pageStarted and the two overlays work together. An error sets errorPending
        // and shows the empty view. The next onPageFinished that follows an onPageStarted then
        // decides which overlay stays.
        webView.setWebViewClient(new WebViewClient() {


            // Set by main-page and SSL errors. It is cleared only when onPageFinished settles a
            // started load by showing the empty view.
            boolean errorPending = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.logDebugTagged("--->", "onPageStarted:" + url);
                // When a load starts after an error, the loading overlay is shown, which also
                // hides the empty view, so a reload does not keep showing the error screen.
                if (lifecycleListener == null ? true : !lifecycleListener.onPageStarted(view, url, favicon)) {
                    pageStarted = true;
                    if (errorPending) {
                        setLoadingVisible(true);
                    }
                }
            }


            @Override
            public void onLoadResource(WebView view, String url) {
                // Re-injects the prompt bridge on every resource load, so a page that replaces
                // window objects gets it back. Below API 17 the script only defines the object
                // when it is missing, and from API 17 injectJsBridge does nothing.
                if (lifecycleListener == null ? true : !lifecycleListener.onLoadResource(view, url)) {
                    injectJsBridge();
                }
                super.onLoadResource(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                if (lifecycleListener == null ? true : !lifecycleListener.doUpdateVisitedHistory(view, url, isReload)) {
                    injectJsBridge();
                }
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the progress bar half a second later, provided it has reached 100 by then.
                hideProgressDelayed();
                LogUtils.logDebugTagged("--->", view.hashCode() + ", osSDKCode: " + Build.VERSION.SDK_INT + ", onPageFinished: " + url);
                StatisticsUtil.recordWebViewUrl(historyBuffer, url);
                // The loading overlay is hidden on every finish, but only a finish preceded by
                // onPageStarted settles the error state. Example: start, error, finish leaves the
                // empty view up and clears errorPending. A clean start and finish removes the
                // empty view.
                if (lifecycleListener == null ? true : !lifecycleListener.onPageFinished(view, url)) {
                    injectJsBridge();
                    setLoadingVisible(false);
                    if (pageStarted) {
                        pageStarted = false;
                        if (errorPending) {
                            setEmptyViewVisible(true);
                            errorPending = false;
                        } else {
                            setEmptyViewVisible(false);
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This older callback reports failures of the main page load. The empty view is
                // shown at once, and the following finish keeps it up.
                if (lifecycleListener == null ? true : !lifecycleListener.onReceivedError(view, errorCode, description, failingUrl)) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    errorPending = true;
                    setEmptyViewVisible(true);
                }
            }

            // The load is always cancelled, never continued, unless the listener handles the error
            // itself.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (lifecycleListener == null ? true : !lifecycleListener.onReceivedSslError(view, handler, error)) {
                    handler.cancel();
                    errorPending = true;
                    setEmptyViewVisible(true);
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.logDebugTagged("--->", view.hashCode() + ", osSDKCode: " + Build.VERSION.SDK_INT + ", shouldOverrideUrlLoading: " + url);
                StatisticsUtil.recordWebViewUrl(historyBuffer, url);
                if (lifecycleListener == null ? true : !lifecycleListener.shouldOverrideUrlLoading(view, url)) {
                    //如果url是http开头的，让webView自己处理
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        //支付宝网页支付处理
                        PayTask alipay = new PayTask((Activity) getContext());
                        // When the SDK recognises a payment page it returns true and handles it.
                        // If a return url is reported later, that url is loaded back into this
                        // view.
                        boolean isIntercepted = alipay.payInterceptorWithUrl(url, true, new H5PayCallback() {
                            @Override
                            public void onPayResult(final H5PayResultModel result) {
                                final String url = result.getReturnUrl();
                                if (!TextUtils.isEmpty(url)) {
                                    loadUrl(url);
                                }
                            }
                        });
                        if (!isIntercepted) {
                            //如果是在APP内直接跳转到其他应用
                            if (AppManager.isAppUrl(url)) {
                                AppManager.openApp(getContext(), url);
                                return true;
                            }
                            return false;
                        }
                        return true;
                    } else {
                        //处理自定义scheme
                        try {
                            LogUtils.logHeader("webview jump", "init url=" + currentUrl + "\noverrideUrl=" + url);
                            // If no app handles the scheme, startActivity throws, and the catch
                            // below only logs it. True is still returned, so the WebView never
                            // tries to load the unknown scheme.
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            getContext().startActivity(intent);
                            //跳转淘宝后结束当前页面
                            if (url.startsWith("taobao:")) {
                                finishHost();
                            }
                        } catch (Exception e) {
                            // 防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                            LogUtils.logErrorTagged(TAG + "shouldOverrideUrlLoading",
                                    "Try To Override Url: Unknown Url Scheme. Target Url:\n" + url, e);

                        }
                        return true;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Set by onPageStarted and cleared by the next handled onPageFinished. It is a field of the
     * outer class but only the WebViewClient uses it.
     */
    private boolean pageStarted = false;

    /**
     * Waits 500 ms and hides the bar only if it sits at exactly 100 and is still visible, so a new
     * load whose progress has already restarted keeps the bar shown.
     */
    private void hideProgressDelayed() {
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressBar.getProgress() == 100
                        && progressBar.getVisibility() == VISIBLE) {
                    progressBar.setVisibility(GONE);
                }
            }
        }, 500L);
    }

    /**
     * 初始化WebView的回调设置
     */
    private void initWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (lifecycleListener == null ? true : !lifecycleListener.onReceivedTitle(view, title)) {
                    title = FormatUtils.toSafeString(title);
                    //网页标题不是网址时才使用网页的Title
                    if (!(title.startsWith("webtest.") || title.startsWith("http") || title.startsWith("192.")
                            || BLANK_URL.equalsIgnoreCase(title))) {
                        setTitle(title);
                    }
                    //尝试再次注入JS bridge
                    injectJsBridge();
                }
            }

            /**
             * 申请地理位置的回调接口，经用户确认后授权
             */
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                if (!running) {
                    // Outside the running state, location is refused for this request, and the
                    // false retain flag means the WebView does not remember the refusal.
                    callback.invoke(origin, false, false);
                    return;
                }
                dialogs.add(askGeolocation(getContext(), origin, callback));
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                if (showProgressBar) {
                    // updateProgress ignores values not above the one stored for this url.
                    // Example: 30, 20, 60 moves the bar to 30 and then to 60, never backwards.
                    updateProgress(view.getOriginalUrl(), newProgress);
                    if (100 == newProgress) {
                        hideProgressDelayed();
                    }

                }
                if (lifecycleListener == null ? true : !lifecycleListener.onProgressChanged(view, newProgress)) {
                    //动态设置Activity进度条
                    Context context = getContext();
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        // Activity.setProgress uses a 0 to 10000 scale, so page progress 0 to 100
                        // is multiplied by 100, with 100 becoming 10000.
                        activity.setProgress(newProgress * 100);
                    }
                    injectJsBridge();
                }
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                legacyFileChooser = true;
                handleFileChooser(uploadMsg, null);
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                legacyFileChooser = true;
                handleFileChooser(uploadMsg, null);
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                legacyFileChooser = true;
                handleFileChooser(uploadMsg, null);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The following are required by Android 5.0
                boolean result = (lifecycleListener == null ? false : lifecycleListener.onShowFileChooser(webView, filePathCallback, fileChooserParams));
                if (!result) {
                    legacyFileChooser = false;
                    handleFileChooser(filePathCallback, fileChooserParams);
                }
                return true;
            }

            // Answers any earlier pending callback with null, so that request is not left waiting,
            // then stores the new one. When the host is either base activity type, storage and
            // camera permissions are requested first, and a denial answers null. Other hosts open
            // the chooser directly. Exceptions are only logged.
            private void handleFileChooser(ValueCallback filePathCallback, final FileChooserParams fileChooserParams) {
                try {
                    if (CxWebView.this.filePathCallback != null) {
                        CxWebView.this.filePathCallback.onReceiveValue(null);
                    }
                    CxWebView.this.filePathCallback = filePathCallback;
                    //调起图片选择器前先申请存储和相机权限
                    if (getContext() instanceof BaseActivity) {
                        BaseActivity baseActivity = (BaseActivity) getContext();
                        baseActivity.requestPermissions2(new OnPermissionCheckCallback() {
                            @Override
                            public void onFinish(boolean allGranted, String[] permissions, int[] grantResults) {
                                if (allGranted) {
                                    openImageChooser(fileChooserParams);
                                } else {
                                    if (CxWebView.this.filePathCallback != null) {
                                        CxWebView.this.filePathCallback.onReceiveValue(null);
                                    }
                                }
                            }
                        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                    } else if (getContext() instanceof BaseFragmentActivity) {
                        BaseFragmentActivity baseActivity = (BaseFragmentActivity) getContext();
                        baseActivity.requestPermissions2(new OnPermissionCheckCallback() {
                            @Override
                            public void onFinish(boolean allGranted, String[] permissions, int[] grantResults) {
                                if (allGranted) {
                                    openImageChooser(fileChooserParams);
                                } else {
                                    if (CxWebView.this.filePathCallback != null) {
                                        CxWebView.this.filePathCallback.onReceiveValue(null);
                                    }
                                }
                            }
                        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                    } else {
                        openImageChooser(fileChooserParams);
                    }
                } catch (Exception e) {
                    LogUtils.logErrorThrowable(TAG + "handleFileChooserWarpDef", e);
                }
            }

            private boolean launchMediaPicker(FileChooserParams param) {
                String type = "";
                try {
                    if (param != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        String[] types = param.getAcceptTypes();
                        if (types.length > 0) {
                            type = types[0];
                        }
                    }
                    type = type.trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (type.contains("video")) {
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // A quality extra of 1 asks the recorder for its high-quality setting rather
                    // than low.
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    ((Activity) getContext()).startActivityForResult(intent, 135);
                } else {
                    Matisse.from((Activity) getContext())
                            .choose(MimeType.ofAll())
                            .countable(true)
                            .maxSelectable(30)
                            .capture(true)
                            .captureStrategy(new CaptureStrategy(true, "com.talvalio.fileprovider"))
                            .addFilter(new ImageSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                            .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .thumbnailScale(0.85f)
                            .imageEngine(new GlideEngine())
                            .forResult(133);
                }
                return true;
            }

            private void openImageChooser(FileChooserParams fileChooserParams) {
                // launchMediaPicker reports whether it started a picker. When it did, this method
                // returns without building anything else.
                if (launchMediaPicker(fileChooserParams)) {
                    return;
                }

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", photoPath);
                    } catch (Exception ex) {
                        // Error occurred while creating the File
                        LogUtils.logErrorTagged("WebViewSetting", "Unable to create Image File", ex);
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        photoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra("output", AppActionUtils.getFileUri(photoFile));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                    } else {
                        takePictureIntent = null;
                    }
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                BaseWebViewManager.startIntentInView(CxWebView.this, chooserIntent, 133);
            }


            @Override
            public boolean onJsPrompt(WebView view, String url, final String message, String defaultValue, final JsPromptResult result) {
                // Below API 17 the prompt carries bridge calls: the message is the JSON built by
                // injectJsBridge. The command is read from inside the data object, and data and
                // callback come from the top level. Dispatch runs on a one-shot HandlerThread that
                // quits after its single task, and the prompt is confirmed at once without a
                // value. From API 17 the default prompt handling applies.
                if (Build.VERSION.SDK_INT < 17) {
                    //由于重要的JS回调函数可能会有阻塞和延时,所以用单独的线程来处理这些事情
                    final HandlerThread handleThread = new HandlerThread("MyJavaScript");
                    handleThread.start();
                    new Handler(handleThread.getLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (jsInterface != null) {
                                    JSONObject jsonObject = new JSONObject(message);
                                    String data = jsonObject.optString("data", null);
                                    JSONObject contentStr = new JSONObject(data);
                                    String command = contentStr.optString("command");
                                    String callback = jsonObject.optString("callback", null);
                                    jsInterface.callAppFromH5(command, data, callback);
                                }
                            } catch (Exception e) {
                                LogUtils.logErrorThrowable(TAG, e);
                            } finally {
                                handleThread.quit();
                            }
                        }
                    });
                    result.confirm();
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                // While running, a dialog shows the message, and its confirm releases the page's
                // alert. Otherwise the alert is confirmed immediately so page script continues.
                if (running) {
                    Dialog dialog = DialogHelper.showConfirmDialog(getContext(), "", message, new OnFinishListener() {
                        @Override
                        public void onFinish() {
                            result.confirm();
                        }
                    });
                    dialogs.add(dialog);
                } else {
                    result.confirm();
                }
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // While not running, the page's confirm() gets a cancel, which it reads as false.
                if (running) {
                    Dialog dialog = DialogHelper.showConfirmDialog(getContext(), "", message, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onClickConfirm(View v) {
                            result.confirm();
                        }

                        @Override
                        public void onClickCancel(View v) {
                            result.cancel();
                        }
                    });
                    dialogs.add(dialog);
                } else {
                    result.cancel();
                }
                return true;
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Requests that arrive while paused are denied outright. Otherwise the user
                    // decides through askDevices, and the dialog is kept for dismissDialogs.
                    if (!running) {
                        request.deny();
                        return;
                    }
                    dialogs.add(askDevices(getContext(), request));
                }
            }
        });
    }

    /** Asks the user whether the page's origin may have the location; the answer goes to the callback. */
    public static Dialog askGeolocation(Context context, final String origin, final GeolocationPermissions.Callback callback) {
        // Neither answer is retained, so the page's next location request asks the user again.
        return DialogHelper.showConfirmDialog(context, "", origin + " 请求获取您的位置信息", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClickConfirm(View v) {
                callback.invoke(origin, true, false);
            }

            @Override
            public void onClickCancel(View v) {
                callback.invoke(origin, false, false);
            }
        });
    }

    /** Asks the user whether the page may use the camera, microphone or other devices it requests. */
    public static Dialog askDevices(Context context, final PermissionRequest request) {
        return DialogHelper.showConfirmDialog(context, "", request.getOrigin() + " 请求访问摄像头、麦克风等设备", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClickConfirm(View v) {
                // Grants exactly the resources the request listed, with no filtering.
                request.grant(request.getResources());
            }

            @Override
            public void onClickCancel(View v) {
                request.deny();
            }
        });
    }

    /**
     * 创建拍照用的临时图片文件
     */
    private File createImageFile() {
        // Uses one fixed file name in the cache directory, so each capture overwrites the last
        // one. A failed createNewFile is only printed, and the File is still returned.
        File file = new File(BitmapCache2.getCacheDir() + File.separator, "webViewImgTmp.png");
        photoPath = file.getAbsolutePath();
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }


    /**
     * 初始化WebView的上下文菜单
     */
    private void initContextMenu() {
        // Builds the long-press popup with fixed entries at position 0 (save) and position 1
        // (share). recognizeQrCode adds a third entry at position 2 when it finds a code. The
        // touch listener passes every event to the gesture detector, whose long-press callback
        // records where the press happened for placing the popup.
        View menu = LayoutInflater.from(getContext()).inflate(R.layout.vg_cxwebview_context_menu, null);
        ListView lvMenu = (ListView) menu.findViewById(R.id.lv_menus);
        menuAdapter = new ArrayAdapter<>(getContext(), R.layout.item_text_array_common, R.id.tv);
        lvMenu.setAdapter(menuAdapter);
        menuPopup = new PopupWindow(menu, DisplayUtils.dpToPx(getContext(), 160.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuAdapter.add(getContext().getString(R.string.save_pic));
        menuAdapter.add(getContext().getString(R.string.share_pic));

        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                touchX = (int) e.getX();
                touchY = (int) e.getY();
            }
        });
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        //初始化长按监听
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                WebView wv = (WebView) view;
                // Only image hit types open the menu. Returning false for anything else leaves the
                // WebView's default long-press handling in place.
                WebView.HitTestResult hitTestResult = wv.getHitTestResult();
                if (hitTestResult != null) {
                    switch (hitTestResult.getType()) {
                        case WebView.HitTestResult.IMAGE_TYPE:
                        case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                        case WebView.HitTestResult.IMAGE_ANCHOR_TYPE: {
                            longPressImageUrl = FormatUtils.toSafeString(hitTestResult.getExtra());
                            //清空二维码的缓存
                            if (!TextUtils.isEmpty(qrCodeResult)) {
                                qrCodeResult = "";
                                menuAdapter.remove(getContext().getString(R.string.sense_qr_code));
                                menuAdapter.notifyDataSetChanged();
                            }
                            // Recognition is asynchronous. The popup opens immediately, and the QR
                            // entry may appear while it is already showing.
                            recognizeQrCode();
                            menuPopup.showAtLocation(view, Gravity.TOP | Gravity.LEFT, touchX, touchY);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                switch (position) {
                    case 0: {//保存图片
                        // A second tap on save while a save is running is ignored, and the popup
                        // is left open.
                        if (isSaving) {
                            return;
                        }
                        if (!TextUtils.isEmpty(longPressImageUrl)) {
                            isSaving = true;
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.makeShortToastRes(R.string.common_saving);
                                }
                            });
                            new AsyncTask<Void, Void, Boolean>() {
                                String savedPath;

                                @Override
                                protected Boolean doInBackground(Void... params) {
                                    boolean result = false;
                                    try {
                                        // A data uri is decoded from its base64 part. Any other
                                        // url is loaded through Glide at its original size, with
                                        // both sizes set to MIN_VALUE, and get() blocks this
                                        // background thread until the image is ready.
                                        String base64 = extractBase64(longPressImageUrl);
                                        Bitmap bitmap;
                                        if (!TextUtils.isEmpty(base64)) {
                                            bitmap = ImageUtils.base64ToBitmap(base64);
                                        } else {
                                            bitmap = (Bitmap) Glide.with(MainApplication.getInstance()).load(longPressImageUrl).asBitmap()
                                                    .into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                                        }
                                        if (bitmap != null) {
                                            //判断png还是jpg
                                            Bitmap.CompressFormat format;
                                            String extension;
                                            // The format follows the url ending. .jpg or .jpeg
                                            // (any case) saves JPEG, and anything else, including
                                            // every data uri, saves PNG. Example: ".../photo.JPEG"
                                            // gives a .jpg file.
                                            String urlLowercase = longPressImageUrl.toLowerCase(Locale.getDefault());
                                            if (urlLowercase.endsWith(".jpg") || urlLowercase.endsWith(".jpeg")) {
                                                format = Bitmap.CompressFormat.JPEG;
                                                extension = ".jpg";
                                            } else {
                                                format = Bitmap.CompressFormat.PNG;
                                                extension = ".png";
                                            }
                                            // The name is appWebView- plus a local yyyyMMddHHmmss
                                            // timestamp and the extension, so two saves in the
                                            // same second share a name.
                                            String name = "appWebView-" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + extension;
                                            savedPath = FileUtils.getImageDir().getAbsolutePath();
                                            File saveFile = new File(savedPath, name);
                                            BitmapUtils2.saveBitmap(bitmap, saveFile, format);
                                            result = true;
                                            // Only the bitmap decoded from base64 is recycled
                                            // here. The one returned by Glide is not.
                                            if (!TextUtils.isEmpty(base64)) {
                                                bitmap.recycle();
                                            }
                                        }
                                    } catch (Exception e) {
                                        LogUtils.logErrorThrowable(TAG, e);
                                        e.printStackTrace();
                                    }
                                    return result;
                                }

                                // Returns the text after the first "base64" marker, minus one
                                // character (the comma of a data uri), or empty when there is no
                                // marker. Example: "data:image/png;base64,QUJD" gives "QUJD",
                                // while a plain http url gives "".
                                private String extractBase64(String uri) {
                                    String result = "";
                                    try {
                                        String[] temp = uri.split("base64");
                                        if (temp.length >= 2) {
                                            result = temp[1].substring(1);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    return result;
                                }

                                @Override
                                protected void onPostExecute(Boolean success) {
                                    super.onPostExecute(success);
                                    // success is true only when a bitmap was written. savedPath
                                    // holds the directory, not the file, and the toast shows that
                                    // directory.
                                    isSaving = false;
                                    if (success && !TextUtils.isEmpty(savedPath)) {
                                        ToastUtils.makeShortToast(getContext().getString(R.string.pic_save_success, savedPath));
                                    }
                                }
                            }.execute();
                        }
                    }
                    break;
                    case 1://分享图片
                        if (TextUtils.isEmpty(longPressImageUrl)) {
                            break;
                        }
                        // The long-pressed url is passed as both image arguments of the share
                        // helper.
                        new ShareHelper((Activity) getContext())
                                .setShareType(ShareHelper.Type.IMG)
                                .setImageUrls(longPressImageUrl, longPressImageUrl)
                                .share();
                        break;
                    case 2://识别二维码
                        // The decoded QR text is opened as a page, whatever kind of text it is.
                        BaseWebViewManager.openPage(getContext(), qrCodeResult);
                        break;
                    default:
                        break;
                }
                if (menuPopup.isShowing()) {
                    menuPopup.dismiss();
                }
            }
        });
    }

    /**
     * Loads the long-pressed image through Glide at a 300 by 300 target on a background thread.
     * Its ARGB pixels go through a hybrid binarizer into ZXing's QR reader with a UTF-8 hint. On
     * success the recognise entry is added and the text stored. Any failure, including no code
     * being found, is logged and gives null, leaving the menu unchanged.
     */
    private void recognizeQrCode() {
        if (TextUtils.isEmpty(longPressImageUrl)) {
            return;
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = null;
                try {
                    Bitmap bitmap = (Bitmap) Glide.with(MainApplication.getInstance()).load(longPressImageUrl).asBitmap()
                            .into(300, 300).get();
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
                    BinaryBitmap binaryBitmap = new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));

                    Map<DecodeHintType, Object> hints = new HashMap<>();
                    hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
                    QRCodeReader reader = new QRCodeReader();
                    Result decodeResult = reader.decode(binaryBitmap, hints);
                    result = decodeResult.getText();
                } catch (Exception e) {
                    LogUtils.logErrorThrowable(TAG, e);
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (!TextUtils.isEmpty(result)) {
                    // A count of two or fewer means only save and share are present, so the
                    // recognise entry is added at most once.
                    if (menuAdapter.getCount() <= 2) {
                        menuAdapter.add(getContext().getString(R.string.sense_qr_code));
                        menuAdapter.notifyDataSetChanged();
                    }
                    qrCodeResult = result;
                }
            }
        }.execute();
    }

    /**
     * 设置Loading状态的出现和消失
     *
     * @param visible true loading出现  false loading消失
     */
    public void setLoadingVisible(boolean visible) {
        // Showing the overlay always removes the empty view first. It then skips the overlay
        // itself when the page controls loading through ctrl_loading=1. Hiding also stops the
        // pull-to-refresh spinner. Nothing happens at all when showLoadingPage is off.
        if (!showLoadingPage) {
            return;
        }
        if (visible) {
            setEmptyViewVisible(false);
            //Loading页由JS控制时不显示
            if (pageConfig.ctrlLoadingByJs == PageConfig.CtrlLoadingByJs.TRUE) {
                return;
            }
            // The loading overlay is inflated once and reused. A failed inflate is printed and
            // leaves it null.
            if (loadingView == null && getContext() != null) {
                try {
                    loadingView = (ViewGroup) LayoutInflater.from(getContext())
                            .inflate(R.layout.vg_common_loading_view_web_page, null);
                    loadingView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.uni_bg));
                    loadingView.setOnClickListener(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            TipManager.attachView(rootLayout, loadingView);
        } else {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            if (loadingView != null && loadingView.getParent() != null) {
                TipManager.clearTip((ViewGroup) loadingView.getParent());
            }
        }
    }

    /**
     * 设置WebView出错时EmptyView出现和消失
     *
     * @param visible true emptyPage出现  false emptyPage消失
     */
    protected void setEmptyViewVisible(boolean visible) {
        // The empty view is built once. Tapping it removes itself, shows loading and reloads.
        // Showing it first hides the loading overlay, and showing loading hides the empty view, so
        // only one overlay is attached at a time.
        if (visible) {
            if (emptyView == null) {
                emptyView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.vg_common_empty_view, null);
                emptyView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.uni_bg));
                TextView textView = (TextView) emptyView.findViewById(R.id.tv_emptyText2);
                textView.setVisibility(View.GONE);
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TipManager.clearTip((ViewGroup) emptyView.getParent());
                        setLoadingVisible(true);
                        webView.reload();
                    }
                });
                ImageView iconView = (ImageView) emptyView.findViewById(R.id.iv_emptyIcon);
                TextView oneText = (TextView) emptyView.findViewById(R.id.tv_emptyText1);
                iconView.setImageResource(R.drawable.img_iv_vg_common_empty_view_net_work_error);
                oneText.setText(R.string.net_error);
            }
            setLoadingVisible(false);
            TipManager.attachView(rootLayout, emptyView);
        } else {
            if (emptyView != null && emptyView.getParent() != null) {
                TipManager.clearTip((ViewGroup) emptyView.getParent());
            }
        }
    }

    /**
     * Below API 17 this defines window.myjavascript, if missing, with a callAppFromH5 that joins
     * its three arguments into the JSON message that onJsPrompt parses. The arguments are joined
     * without quoting, so they must already be JSON text. From API 17 nothing is injected, because
     * load registers the Java object.
     */
    private void injectJsBridge() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.loadUrl("javascript:if(window.myjavascript == undefined){" +
                    "window.myjavascript={callAppFromH5:function(arg0,arg1,arg2){prompt('{\"command\":' + arg0 +',\"data\":' + arg1 + ',\"callback\":' + arg2 + '}')}}" +
                    "};");
        }
    }

    /**
     * Merges into the current config. A null config, or a null enum field, is ignored, but both
     * colours are always copied, so a config built with the -2 defaults clears earlier colours.
     * Swipe refresh is enabled only for ENABLE, and otherwise a running refresh is stopped and the
     * layout disabled. Toolbar visibility and colours are reapplied at the end.
     */
    public void setPageConfig(PageConfig pageConfig) {
        if (pageConfig == null) {
            return;
        }
        if (pageConfig.toolBarStatus != null) {
            this.pageConfig.toolBarStatus = pageConfig.toolBarStatus;
        }
        if (pageConfig.ctrlLoadingByJs != null) {
            this.pageConfig.ctrlLoadingByJs = pageConfig.ctrlLoadingByJs;
        }
        if (pageConfig.swipeRefresh != null) {
            this.pageConfig.swipeRefresh = pageConfig.swipeRefresh;
        }
        this.pageConfig.toolbarBgColor = pageConfig.toolbarBgColor;
        this.pageConfig.statusBarBgColor = pageConfig.statusBarBgColor;
        if (this.pageConfig.swipeRefresh != null && this.pageConfig.swipeRefresh == PageConfig.SwipeRefresh.ENABLE) {
            refreshLayout.setEnabled(true);
        } else {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            refreshLayout.setEnabled(false);
        }
        applyToolbarColors(this.pageConfig.statusBarBgColor, this.pageConfig.toolbarBgColor);
    }

    /**
     * Sets toolbar visibility from pageConfig. For a real colour it also chooses text colours and
     * the icon set from ColorUtils.isLightColor. The right icon is not changed while
     * updateTitleMenu has tagged the container LOCK. The status bar uses its own colour, or the
     * toolbar colour when its own is -2. Example: (-2, red) colours both red, and (-2, -2) changes
     * neither.
     */
    private void applyToolbarColors(@ColorInt int statusBarBgColor, @ColorInt int toolbarBgColor) {
        boolean show = pageConfig.toolBarStatus == PageConfig.ToolbarStatus.SHOW;
        toolbar.layout.setVisibility(show ? VISIBLE : GONE);
        if (toolbarBgColor != -2) {
            toolbar.layout.setBackgroundColor(toolbarBgColor);
            int titleTxtColor, leftTxtColor, rightTxtColor;
            boolean isBgColorLight = ColorUtils.isLightColor(toolbarBgColor);
            if (isBgColorLight) {
                leftTxtColor = rightTxtColor = ContextCompat.getColor(getContext(), R.color.text_white);
                titleTxtColor = leftTxtColor;
                if (!"LOCK".equals(toolbar.rightContainer.getTag())) {
                    toolbar.rightButton.setImageResource(R.drawable.icon_common_more_light);
                }
                toolbar.leftButton.setImageResource(R.drawable.icon_common_back_light);
            } else {
                leftTxtColor = rightTxtColor = ContextCompat.getColor(getContext(), R.color.color_primary);
                titleTxtColor = ContextCompat.getColor(getContext(), R.color.text_black_deep);
                if (!"LOCK".equals(toolbar.rightContainer.getTag())) {
                    toolbar.rightButton.setImageResource(R.drawable.icon_common_more_dark);
                }
                toolbar.leftButton.setImageResource(R.drawable.icon_common_back_dark);
            }
            toolbar.leftText.setTextColor(leftTxtColor);
            toolbar.titleText.setTextColor(titleTxtColor);
            toolbar.rightText.setTextColor(rightTxtColor);
        }
        // The status bar is only changed when the view sits directly in an Activity, never inside
        // a fragment.
        if (!isInFragment() && getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            statusBarBgColor = statusBarBgColor == -2 ? toolbarBgColor : statusBarBgColor;
            if (statusBarBgColor != -2) {
                boolean isDark = AppUtils.setStatusBarColorWithView(activity, statusBarBgColor, toolbar.layout);
                // When the status bar's darkness flips, the WebView is removed from the refresh
                // layout and added back in a posted runnable, which forces a fresh layout pass
                // after this call returns.
                if (isDark != statusBarDark) {
                    statusBarDark = isDark;
                    //状态栏变化后重新添加WebView
                    post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.removeView(webView);
                            refreshLayout.addView(webView);
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns false only when the host is not an Activity. Otherwise the update is queued on the
     * UI thread and true is returned before it runs. No items hides the right container. One item
     * shows its icon (url first, then resource, else none) and title, and locks the icon against
     * recolouring. Several items show the overflow icon and clear the lock.
     */
    public boolean updateTitleMenu(@NonNull final List<WebViewTitleAdapter.MenuItem> menuItems) {
        if (!(getContext() instanceof Activity)) {
            return false;
        }
        final Activity activity = (Activity) getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                CxWebView.this.menuItems.clear();
                CxWebView.this.menuItems.addAll(menuItems);
                titleMenuAdapter.notifyDataSetChanged();
                toolbar.rightContainer.setVisibility(menuItems.size() == 0 ? GONE : VISIBLE);
                if (CxWebView.this.menuItems.size() == 1) {
                    WebViewTitleAdapter.MenuItem item = CxWebView.this.menuItems.get(0);
                    //如果没有图片，就不显示出来，
                    if (!TextUtils.isEmpty(item.iconUrl)) {
                        toolbar.rightButton.setVisibility(VISIBLE);
                        Glide.with(getContext()).load(FormatUtils.toSafeString(item.iconUrl))
                                .placeholder(R.drawable.icon_common_more_dark)
                                .thumbnail(0.1f)
                                .into(toolbar.rightButton);
                    } else {
                        // An iconRes of -1 means the item has no icon resource, so only its title
                        // text is shown.
                        if (item.iconRes != -1) {
                            toolbar.rightButton.setVisibility(VISIBLE);
                            toolbar.rightButton.setImageResource(item.iconRes);
                        } else {
                            toolbar.rightButton.setVisibility(GONE);
                        }
                    }
                    toolbar.rightText.setText(FormatUtils.toSafeString(item.title));
                    toolbar.rightContainer.setTag("LOCK");
                } else {
                    toolbar.rightButton.setVisibility(VISIBLE);
                    Glide.with(getContext()).load(Integer.valueOf(R.drawable.icon_common_more_dark))
                            .placeholder(R.drawable.icon_common_more_dark)
                            .thumbnail(0.1f)
                            .into(toolbar.rightButton);
                    toolbar.rightText.setText("");
                    toolbar.rightContainer.setTag(null);
                }
            }
        });
        return true;
    }

    public void openCustomerService(String url) {
        // An empty url falls back to the fixed default address written here.
        url = TextUtils.isEmpty(url) ? "http://helpdesk.example/im_client?web_plugin_id=YOUR_WEB_PLUGIN_ID&api_version=3" : url;
        BaseWebViewManager.openPage(getContext(), url);
    }

    /**
     * A right-container click sends a single item's key straight to the page, shows the popup when
     * there are several items, and does nothing when there are none. A title click is forwarded
     * only if the page registered cxyClickTitleText.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_toolbar_left:
                onBackPressed();
                break;
            case R.id.ll_toolbar_right:
                if (menuItems.size() == 1) {
                    jsInterface.callH5(webView, menuItems.get(0).key);
                } else if (menuItems.size() > 1) {
                    titleMenuAdapter.notifyDataSetChanged();
                    toolbar.titleMenu.show();
                }
                break;
            case R.id.tv_title:
                if (jsInterface.getRegApis().contains("cxyClickTitleText")) {
                    jsInterface.callH5(webView, "cxyClickTitleText");
                }
                break;

        }
    }

    public void setBackEventWaiting(boolean backEventWaiting) {
        this.backEventWaiting = backEventWaiting;
    }

    /**
     * When the page registered cxyClickBack, the press goes to the page and later presses are
     * ignored until the page answers through handleBackEvent. Otherwise the view goes back in
     * history or finishes the host.
     */
    public void onBackPressed() {
        if (backEventWaiting) {
            return;
        }
        if (jsInterface.getRegApis().contains("cxyClickBack")) {
            jsInterface.callH5(webView, "cxyClickBack");
            setBackEventWaiting(true);
        } else {
            goBackOrFinish();
        }
    }

    public String getUrl() {
        return webView != null ? webView.getUrl() : currentUrl;
    }

    /**
     * 由于WebView内部重定向机制，可能会多次跳转到不同url，
     * 该方法用于统计时保证url的一致性，方便进行分析统计
     *
     * @return 最初请求的url
     */
    public String getUrl4Log() {
        return currentUrl;
    }

    /**
     * 有网页则返回，否则关闭Activity
     */
    public void goBackOrFinish() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finishHost();
        }
    }

    /**
     * 关闭宿主
     */
    public void finishHost() {
        //如果调用方没有消费时隐式结束
        if (lifecycleListener == null ? true : !lifecycleListener.onFinish()) {
            BaseWebViewManager.finishActivity(getContext());
        }
    }

    /**
     * The host must forward its results here. Every result goes to the share SDK first, and then
     * the bridge's picture helper may consume it and stop processing. Otherwise it dispatches on
     * the request code. Unless a branch returned, it then checks result code 1014, a pay_result
     * extra, and requests 117 and 119, independently of the switch.
     */
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(getContext()).onActivityResult(requestCode, resultCode, data);
        if (jsInterface.getPicsHelper() != null && jsInterface.getPicsHelper().onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        switch (requestCode) {
            case 100:
                // The scan text comes from the "result" extra. A cancelled scan, with no data,
                // reports null together with the saved params.
                String result = data != null && data.getExtras() != null ? data.getExtras().getString("result")
                        : null;
                jsInterface.onScanQrCodeRst(scanParams, result);
                break;
            case 103://登录结果
                // This treats result code 1002 as logged in. isChangedUser defaults to false when
                // there is no data.
                boolean isLogin = resultCode == 1002;
                boolean isChangedUser = data != null ? data.getBooleanExtra("isChangedUser", false) : false;
                jsInterface.onLoginRst(isLogin, isChangedUser);
                break;
            case 111:
                // After a login check, a changed user closes this Activity with result 1014. The
                // incoming intent is passed on with isLoginTipConsumed set to true.
                if (resultCode == 1002) {
                    //从登录页面回到WebView，如果用户更换则关闭当前页面
                    if (data != null) {
                        boolean isChanged = data.getBooleanExtra("isChangedUser", false);
                        if (isChanged) {
                            ToastUtils.makeShortToastRes(R.string.common_account_changed_tip);
                            if (getContext() instanceof Activity) {
                                Activity activity = (Activity) getContext();
                                if (activity != null && !activity.isFinishing()) {
                                    data.putExtra("isLoginTipConsumed", true);
                                    activity.setResult(1014, data);
                                    BaseWebViewManager.finishActivity(activity);
                                }
                            }
                        }
                    }
                }
                break;
            // Upload result from the picker or chooser. Single-Uri mode gets the first item or
            // null, and array mode gets all items. A cancel answers null. The callback is cleared
            // after each answer so it is not answered twice.
            case 133://MatisseResult
                try {
                    if (filePathCallback != null) {
                        if (resultCode == Activity.RESULT_OK) {
                            List<Uri> uriList = Matisse.obtainResult(data);
                            if (legacyFileChooser) {
                                if (uriList != null && uriList.size() > 0) {
                                    filePathCallback.onReceiveValue(uriList.get(0));
                                } else {
                                    filePathCallback.onReceiveValue(null);
                                }

                            } else {
                                Uri[] uris = new Uri[uriList.size()];
                                uriList.toArray(uris);
                                Matisse.obtainPathResult(data);
                                filePathCallback.onReceiveValue(uris);
                            }
                            filePathCallback = null;
                        } else {
                            filePathCallback.onReceiveValue(null);
                            filePathCallback = null;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 135://录像结果
                // Video result. A missing uri or a non-OK result answers null and returns here,
                // which also skips the checks after the switch.
                if (filePathCallback == null) {
                    return;
                }
                Uri results = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
                if (results == null) {
                    LogUtils.logDebugTagged("-->", "onActivityResult is null ");
                    LogUtils.logDebugTagged("-->", "onActivityResult data is null?  " + (data == null));
                    LogUtils.logDebugTagged("-->", "onActivityResult resultCode=  " + resultCode);
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                    return;
                }
                LogUtils.logDebugTagged("-->", "onActivityResult path=" + results.getPath());
                if (!legacyFileChooser) {
                    if (resultCode == Activity.RESULT_OK) {
                        filePathCallback.onReceiveValue(new Uri[]{results});
                        filePathCallback = null;
                    } else {
                        filePathCallback.onReceiveValue(new Uri[]{});
                        filePathCallback = null;
                    }

                } else {
                    if (resultCode == Activity.RESULT_OK) {
                        filePathCallback.onReceiveValue(results);
                        filePathCallback = null;
                    } else {
                        filePathCallback.onReceiveValue(Uri.EMPTY);
                        filePathCallback = null;
                    }

                }
                break;
        }
        // Result 1014 from any child screen is propagated: the intent is marked consumed, set as
        // this Activity's result, and the Activity finishes. Without data nothing happens and the
        // method returns.
        if (resultCode == 1014) {
            if (!(getContext() instanceof Activity)) {
                return;
            }
            Activity activity = (Activity) getContext();
            if (activity != null && !activity.isFinishing()) {
                if (data == null) {
                    return;
                }
                data.putExtra("isLoginTipConsumed", true);
                activity.setResult(resultCode, data);
                BaseWebViewManager.finishActivity(activity);
            }
        }
        // Any result that carries a non-empty pay_result extra reports that value to the bridge,
        // whatever the request code.
        if (data != null && data.getExtras() != null && !TextUtils.isEmpty(data.getExtras().getString("pay_result"))) {
            String payResult = data.getExtras().getString("pay_result");
            jsInterface.onUnionPayRst(payResult);
        }
        if (requestCode == 117 || requestCode == 119) { // the BoCom card pages: 1008 = paid
            // Any code other than 1008, including a cancel, is reported as fail.
            jsInterface.onUnionPayRst(resultCode == 1008 ? "success" : "fail");
        }
    }

    public void dismissDialogs() {
        if (dialogs != null) {
            for (Dialog dialog : dialogs) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Destroys the WebView and then closes any open page dialogs. The field still holds the
     * destroyed instance, so the view should not be used after this.
     */
    public void destroyWebView() {
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        dismissDialogs();
    }

    /**
     * Called when the page answers a cxyClickBack. It always clears the waiting flag. When
     * canGoBack is false it runs the native back on the UI thread. Outside an Activity only the
     * flag is cleared.
     */
    public void handleBackEvent(boolean canGoBack) {
        setBackEventWaiting(false);
        if (!canGoBack && getContext() instanceof Activity) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    goBackOrFinish();
                }
            });
        }
    }

    public void setTitle(String title) {
        if (toolbar == null || toolbar.titleText == null) {
            return;
        }
        toolbar.titleText.setText(title);
    }

    public void setToolbarLeftTxt(String txt) {
        if (toolbar == null || toolbar.leftText == null) {
            return;
        }
        toolbar.leftText.setText(txt);
    }

    /**
     * 打开二维码扫描器
     */
    public void scanQrCode(Map map) {
        // Stores the params for the result and starts the scanner with request 100 on the UI
        // thread. Without an Activity host, the bridge gets a null result at once.
        if (getContext() instanceof Activity) {
            final Activity activity = (Activity) getContext();
            this.scanParams = map;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, CaptureActivity.class);
                    activity.startActivityForResult(intent, 100);
                }
            });
        } else {
            jsInterface.onScanQrCodeRst(map, null);
        }
    }

    /**
     * 打开图片选择页面
     */
    public void openPictureChooser(@NonNull Intent params) {
        // Reuses the caller's intent and retargets it at GetPicActivity, so its extras carry
        // through. The cast requires an Activity host, and the result comes back with request code
        // 128.
        Activity activity = (Activity) getContext();
        params.setClass(activity, GetPicActivity.class);
        activity.startActivityForResult(params, 128);
    }

    /**
     * 调起登录页面
     */
    public void openLogin() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        // The login screen reports back with request 103, which onActivityResult2 turns into
        // onLoginRst.
        BaseWebViewManager.startIntentInView(CxWebView.this, intent, 103);
    }

    /**
     * Can be called from any thread. The event is queued to the handler's looper and delivered to
     * the page in handleMessage.
     */
    public void postEvent(Event event) {
        if (messageHandler != null) {
            Message msg = messageHandler.obtainMessage();
            msg.obj = event;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * swipeRefresh stays null, which setPageConfig treats as disabled once it runs. The colours
     * keep their -2 defaults.
     */
    private PageConfig defaultPageConfig() {
        PageConfig pageConfig = new PageConfig();
        pageConfig.toolBarStatus = PageConfig.ToolbarStatus.SHOW;
        pageConfig.ctrlLoadingByJs = PageConfig.CtrlLoadingByJs.FALSE;
        return pageConfig;
    }

    /**
     * 标题栏和左右按钮的引用集合
     */
    private class ToolbarViews {
        private ViewGroup layout;
        private ViewGroup leftContainer, rightContainer;
        private ImageButton leftButton, rightButton;
        private TextView leftText, titleText, rightText;
        private ListPopupWindow titleMenu;
    }

    /**
     * Enum fields use null for "not specified", and setPageConfig skips them when merging. The
     * colour fields use -2 for unset and are always copied. Serializable, so it can travel in an
     * Intent extra.
     */
    public static class PageConfig implements Serializable {

        public enum ToolbarStatus {
            SHOW, HIDE
        }

        public enum CtrlLoadingByJs {
            TRUE, FALSE
        }

        public enum SwipeRefresh {
            ENABLE, DISABLE
        }
        /**
         * 是否显示标题栏
         */
        public ToolbarStatus toolBarStatus;
        /**
         * 是否使用JS控制Loading Page加载情况
         */
        public CtrlLoadingByJs ctrlLoadingByJs;
        public String eventId;
        /**
         * 是否启用下拉刷新
         */
        public SwipeRefresh swipeRefresh;
        /**
         * Toolbar背景色，非法色(-2)不设置
         */
        public
        @ColorInt
        int toolbarBgColor = -2;
        /**
         * Android状态栏背景色，非法色(-2)不设置
         */
        public
        @ColorInt
        int statusBarBgColor = -2;
    }

    /**
     * Runs events on the looper of the thread that built the view. The weak reference turns
     * messages into no-ops once the view has been collected. App_NetworkChanged is forwarded as
     * cxyNetworkChange with the current network type. Any other event goes to the first registered
     * cxyBroadcast_ api whose suffix equals the event id, ignoring case. Example: id "login"
     * matches cxyBroadcast_Login.
     */
    static class WebViewMessageHandler extends Handler {
        WeakReference<CxWebView> viewRef;

        public WebViewMessageHandler(CxWebView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CxWebView view = viewRef.get();
            if (view == null) {
                return;
            }
            // A message without an object becomes an empty Event, which matches neither branch, so
            // nothing is forwarded.
            Event event = (Event) msg.obj == null ? new Event() : (Event) msg.obj;
            if ("App_NetworkChanged".equals(event.getEventId())) {
                if (view.jsInterface != null && view.jsInterface.getRegApis().contains("cxyNetworkChange")) {
                    String networkType = NetWorkUtils.netType.toString();
                    Map map = new HashMap();
                    map.put("networkType", networkType);
                    view.jsInterface.callH5(view.webView, "cxyNetworkChange", map);
                }
            } else if (view.jsInterface != null) {
                List<String> list = view.jsInterface.getRegApis();
                if (list != null && list.size() > 0) {
                    for (String key : list) {
                        if (key.startsWith("cxyBroadcast_")) {
                            if (key.replace("cxyBroadcast_", "").equalsIgnoreCase(event.getEventId())) {
                                view.jsInterface.callH5(view.webView, key, event.getData());
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Highest progress seen for each url. Entries are only overwritten, and are reset to 0 by
     * pull-to-refresh and by the reload menu item.
     */
    private HashMap<String, Integer> progressMap = new HashMap<>();

    private void putProgress(String url, int progress) {
        progressMap.put(url, progress);
    }

    private int getProgress(String url) {
        return progressMap.get(url);
    }

    /**
     * A url not seen before always updates. A known url updates only when progress rises, and
     * containsKey is checked first, so getProgress never unboxes a missing entry.
     */
    private boolean shouldUpdateProgress(String url, int progress) {
        return !progressMap.containsKey(url) || getProgress(url) < progress;
    }

    /**
     * Makes the bar visible before setting the value, so a bar hidden after a finished load
     * reappears for the next one.
     */
    private void updateProgress(String url, int progress) {
        if (shouldUpdateProgress(url, progress)) {
            if (progressBar.getVisibility() != VISIBLE) {
                progressBar.setVisibility(VISIBLE);
            }
            putProgress(url, progress);
            progressBar.setProgress(progress);
        }
    }

    private void resetProgress(String url) {
        putProgress(url, 0);
    }
}
