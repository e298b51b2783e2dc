/*
 * Hosts a JavaScript-enabled WebView with a native title bar, and connects page scripts to native
 * features: login, payment, sharing, picture picking, QR scanning, chat and custom title-bar
 * controls. Arguments from the static factories or the builder are read in onCreate. onViewCreated
 * then binds views, configures the WebView, registers the CarJavaScript bridge and loads the URL,
 * all only once. Page commands arrive in jsCallback as maps and are dispatched by their "command"
 * value. After each page load, initPageJs probes a fixed set of page functions; jsEventCallback
 * applies native defaults for any the page lacks. Results of started activities come back through
 * onActivityResult, matched by request code. They are answered using state saved when the command
 * arrived: payParams, loginParams, jsMapForPhoto, cameraParams and the file callbacks.
 */
package com.talvalio.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.bumptech.glide.Glide;
import com.drarinor.applib.dialog.DialogUtils;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.LoadingDialog;
import com.drarinor.applib.widget.immersive.ImmersiveHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.talvalio.ui.webview.common.CxWebView;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.easeChat.EaseChatUtil;
import com.talvalio.common.manager.AppManager;
import com.talvalio.common.manager.CarJavaScript;
import com.talvalio.common.manager.JumpDispatcher;
import com.talvalio.common.manager.JumpManager;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.common.task.LoadMessageTypeTask;
import com.talvalio.common.task.RefreshUserTask;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.HtmlSwapCommand;
import com.talvalio.model.entity.EaseShop;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.pay.PayManager;
import com.talvalio.pay.PayOrder;
import com.talvalio.pay.WxPayQueryTask;
import com.talvalio.share.ShareHelper;
import com.talvalio.share.ShareManager;
import com.talvalio.ui.adapter.WebViewTitleListPopWindowAdapter;
import com.talvalio.ui.listener.ShakeDetector;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.BitmapCache2;
import com.talvalio.util.StatisticsUtil;
import com.talvalio.widget.twodimension.zxing.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView Fragment
 */
public class WebViewFragment extends Fragment {

    /**
     * One constant with several roles: the default for the string fields, the argument key under
     * which the car symbol is stored and read back, the symbol key in the getSymbol reply, and the
     * command name routed to handleLogEvent. Changing it changes all of these at once.
     */
    public static final String EMPTY_KEY = "";
    public static final String KEY_CAR_NUMBER = "carNumber";
    public static final String KEY_URL = "url";
    public static final String KEY_IS_FROM_PUSH = "isFromPush";
    public static final String KEY_HIDE_TITLE_AFTER_ENTER = "isNeedHideTitleLayoutAfterEnter";
    /**
     * Holds the same string as KEY_IS_FROM_PUSH, so both names address one bundle entry. onCreate
     * therefore finds this key whenever a factory stored the push flag.
     */
    public static final String KEY_IS_FROM_PUSH_ALT = "isFromPush";

    private static final String TAG = "BaseWebViewFragment";
    /**
     * Name under which CarJavaScript is registered on API 17 and above, and also the window object
     * that injectJsBridge builds on older versions. Page scripts call
     * window.<name>.sendEventFromHTML in both cases.
     */
    private static final String JS_INTERFACE_NAME = "myjavascript";
    private static final int REQUEST_CODE_BASE = 1000;

    /**
     * Bundle key under which onSaveInstanceState keeps the pending getPicture command body, so the
     * picture result can still be answered after the fragment is recreated.
     */
    private static final String KEY_PHOTO_JS_MAP = "cur_Js_Map_4_Photo";

    /**
     * Weak self reference read by popup, shake, JS-probe and activity-result callbacks. Each of
     * them bails out when the referent or its activity is gone or finishing.
     */
    private WeakReference<WebViewFragment> weakFragment = null;
    private View rootView;

    private LinearLayout webContainer;
    public WebView webView;

    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 返回文字
     */
    private TextView backTextView;
    /**
     * 右边标题
     */
    private TextView rightTitleView;
    /**
     * 返回按钮
     */
    private View backLayout;
    /**
     * loading view
     */
    private View loadingView;
    /**
     * empty view
     */
    private View emptyView;
    /**
     * 网络异常刷新视图
     */
    private View networkErrorView;

    private View titleLayout;
    private ImageButton rightButton;
    private ImageButton backButton;

    /**
     * Filled from the arguments in onCreate, then rewritten by initWebView (placeholders replaced,
     * empty becomes about:blank) before it is loaded.
     */
    private String url = EMPTY_KEY;
    private String symbol = EMPTY_KEY;
    private String carNumber = EMPTY_KEY;
    /**
     * Customer service entry URL, resolved on the first startAppCustomerService command and reused
     * afterwards; once it is non-null the setting is not read again.
     */
    private String customerServiceUrl;

    /**
     * Optional hooks; the three boolean hooks can take over default error and page-start handling
     * by returning true.
     */
    private WebViewCallback webViewCallback;
    private BackListener backListener;
    private ProgressDialog progressDialog = null;
    /**
     * Host activity captured in onCreate and used as the context for dialogs, intents, file
     * pickers and result delivery throughout.
     */
    private Activity activity = null;

    private boolean errorShown = false;
    /**
     * Recomputed on every URL that reaches shouldOverrideUrlLoading; when true, handleBack opens
     * the order list instead of navigating back in history.
     */
    private boolean isEventOrderDetail = false;
    /**
     * Set by handleBanBack from the current URL; it controls only the visibility of the back
     * button.
     */
    private boolean banAppBack = false;
    private boolean fromPushFlag = false;
    /**
     * Read through isFromPush and passed to ImmersiveHelper when applying, laying out and
     * releasing the status bar treatment.
     */
    private boolean fromPush = false;
    private boolean hideTitleAfterEnter = false;

    /**
     * 初始 url 去掉参数后的地址
     */
    private String baseUrl = "";
    /**
     * True while the page that last started has the same stripped URL as baseUrl. handleBack then
     * treats the press as leaving the screen instead of calling goBack.
     */
    private boolean onBaseUrl = false;
    /**
     * Cleared when the page lacks cxyControlLoading; showLoading and hideLoading check it before
     * touching the loading view.
     */
    private boolean loadingEnabled = true;
    /**
     * Copy of the payOrder command body, filled only once a payment actually starts, so an
     * activity result carrying pay_result can reply to that command.
     */
    private Map<String, Object> payParams = new HashMap<>();
    /**
     * Copy of the last login command body; it is reused when the login screen returns with request
     * code 103 or when the refreshed user is sent.
     */
    private Map<String, Object> loginParams = new HashMap<>();

    /**
     * Most recent payment. onResume polls its status, and onActivityResult reads its order number
     * and pay type.
     */
    private PayOrder payHelper;
    private List<WebviewManager.TitleUrl> titleUrls = new ArrayList<>();
    private WebViewTitleListPopWindowAdapter popAdapter = null;
    /**
     * Items shown by the title-bar right button. They are replaced by customizeTopRightButton or
     * by the default items when the page lacks that function.
     */
    private List<WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem> popItems = null;
    private ListPopupWindow popWindow = null;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the fragment. It schedules the back fallback and the shake re-arm.
     */
    private Handler handler = new Handler();

    private Gson gson = AppUtils.createGson();

    private List<String> stringList = new ArrayList<>();

    /**
     * 自定义标题是否生效
     */
    private boolean customTitleEnabled = true;
    /**
     * 返回请求是否进行中
     */
    private boolean backPending = false;
    /**
     * Passed to StatisticsUtil on each finished page and each overridden URL, building up the
     * navigation record for this fragment.
     */
    private StringBuilder urlHistory = new StringBuilder();

    /**
     * Guards the one-time setup in onViewCreated, because onCreateView returns the same cached
     * root view each time the view is recreated.
     */
    private boolean firstLoad = true;

    /**
     * Returns this for chaining. To receive onViewReady the callback must be set before the view
     * is created, since setup runs only on the first onViewCreated.
     */
    public WebViewFragment setCallback(WebViewCallback callback) {
        this.webViewCallback = callback;
        return this;
    }

    /**
     * 创建实例
     */
    public static WebViewFragment newInstance(String url, boolean fromPush, boolean needHide) {
        // Stores URL, push flag and hide-title flag as arguments, so they survive recreation and
        // are read back in onCreate.
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        bundle.putBoolean(KEY_IS_FROM_PUSH, fromPush);
        bundle.putBoolean(KEY_HIDE_TITLE_AFTER_ENTER, needHide);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Because KEY_IS_FROM_PUSH_ALT and KEY_IS_FROM_PUSH are equal, the second put replaces the
     * first. The stored flag is fromPushAlt, and fromPush is ignored.
     */
    public static WebViewFragment newInstanceWithSource(String url, boolean fromPush, boolean needHide, boolean fromPushAlt) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        bundle.putBoolean(KEY_IS_FROM_PUSH, fromPush);
        bundle.putBoolean(KEY_IS_FROM_PUSH_ALT, fromPushAlt);
        bundle.putBoolean(KEY_HIDE_TITLE_AFTER_ENTER, needHide);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Adds the car symbol and car number, which the getSymbol command later returns to the page.
     */
    public static WebViewFragment newInstanceWithCar(String symbol, String carNumber, String url, boolean fromPush, boolean needHide) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EMPTY_KEY, symbol);
        bundle.putString(KEY_CAR_NUMBER, carNumber);
        bundle.putString(KEY_URL, url);
        bundle.putBoolean(KEY_IS_FROM_PUSH, fromPush);
        bundle.putBoolean(KEY_HIDE_TITLE_AFTER_ENTER, needHide);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Expects arguments from one of the factories; a fragment created without arguments would fail
     * on the first getString. When the push key is absent, fromPush defaults to true.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        url = bundle.getString(KEY_URL);
        symbol = bundle.getString(EMPTY_KEY);
        carNumber = bundle.getString(KEY_CAR_NUMBER);
        fromPushFlag = bundle.getBoolean(KEY_IS_FROM_PUSH);

        if (bundle.containsKey(KEY_IS_FROM_PUSH_ALT)) {
            fromPush = bundle.getBoolean(KEY_IS_FROM_PUSH_ALT);
        } else {
            fromPush = true;
        }

        hideTitleAfterEnter = bundle.getBoolean(KEY_HIDE_TITLE_AFTER_ENTER);
        activity = getActivity();
        weakFragment = new WeakReference<>(this);
    }

    /**
     * onCreateView. load view with layout.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated only once and kept, so the WebView and its history survive the view being
        // destroyed and recreated while the fragment lives.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_common_webview, null);
        }

        // A cached view may still be attached to the previous container. It is detached first
        // because adding a view that already has a parent throws.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * onViewCreated. config view.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Setup runs once per fragment instance; later calls only reapply the status bar
        // treatment.
        if (firstLoad) {
            firstLoad = false;

            bindViews(view);
            initWebView();
            // Must follow initWebView: before that call url may still be null, and handleBanBack
            // calls contains on it.
            handleBanBack(url);
            initWebViewComponents();
            initJavaScript();

            // Loads the URL only after the clients and the JS bridge are registered, so the first
            // page already gets the bridge and the callbacks.
            WebviewManager.loadUrlOnUi(url, webView);

            if (webViewCallback != null) {
                webViewCallback.onViewReady(view, savedInstanceState);
            }
        }

        applyStatusBar(getActivity());

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Posting to the root view defers the full-screen layout step until after the view has been
     * laid out.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (null != rootView) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    applyFullScreen(getActivity());
                }
            });
        }
    }

    /**
     * post a runnable on the web view.
     */
    public void postDelayed(Runnable action, long delayMillis) {
        // Does nothing before the WebView is bound.
        if (webView != null) {
            webView.postDelayed(action, delayMillis);
        }
    }

    /**
     * inflate and bind.
     */
    private void bindViews(View view) {
        // Looks up every title-bar and state view in the inflated layout. The right button starts
        // hidden until the page customizes it.
        titleView = (TextView) view.findViewById(R.id.tv_title);

        backTextView = (TextView) view.findViewById(R.id.tv_back);
        rightTitleView = (TextView) view.findViewById(R.id.tv_titleRight);

        backLayout = view.findViewById(R.id.layout_back);
        loadingView = view.findViewById(R.id.view_loading);
        emptyView = view.findViewById(R.id.view_empty);

        titleLayout = view.findViewById(R.id.layout_title);
        rightButton = (ImageButton) view.findViewById(R.id.ib_titleRight);
        rightButton.setVisibility(View.GONE);
        backButton = (ImageButton) view.findViewById(R.id.ib_back);

        webContainer = (LinearLayout) view.findViewById(R.id.common_web);

        //提供带有WebView的页面初始化
        if (webView == null) {
            // Keeps a WebView supplied through setWebView; only when none was supplied is the
            // layout's own wb_body used.
            webView = (WebView) view.findViewById(R.id.wb_body);
        }
    }

    /**
     * Takes effect only if called before onViewCreated; bindViews and the one-time setup use
     * whichever WebView is set at that moment.
     */
    public void setWebView(WebView wv) {
        this.webView = wv;
    }


    @Deprecated
    @Nullable
    public static WebViewFragment findByActivity(android.support.v4.app.FragmentManager fmManager) {
        // Looks the fragment up by the simple class name, the tag that attachWithView uses.
        if (null == fmManager) return null;

        Fragment fg = fmManager.findFragmentByTag(WebViewFragment.class.getSimpleName());

        if (fg instanceof WebViewFragment) {
            return (WebViewFragment) fg;
        }

        return null;
    }

    @Deprecated
    @NonNull
    public static WebViewFragment attachToActivity(android.support.v4.app.FragmentManager fmManager, String url, boolean fromPush,
                                                   boolean needHide) {
        return attachWithView(fmManager, null, url, fromPush, needHide);
    }

    @Deprecated
    @NonNull
    public static WebViewFragment attachWithView(android.support.v4.app.FragmentManager fmManager, WebView webView, String url,
                                                 boolean fromPush, boolean needHide) {
        // Adds to the fixed container layout_fragmentContainer. commitAllowingStateLoss means the
        // commit does not throw after state has been saved.
        android.support.v4.app.FragmentTransaction transaction = fmManager.beginTransaction();

        WebViewFragment webViewFragment = newInstance(url, fromPush, needHide);

        if (webView != null) webViewFragment.setWebView(webView);

        transaction.add(R.id.layout_fragmentContainer, webViewFragment, WebViewFragment.class.getSimpleName());
        transaction.show(webViewFragment);
        transaction.commitAllowingStateLoss();

        return webViewFragment;
    }

    @Nullable
    public static WebViewFragment findByTag(android.support.v4.app.FragmentManager fmManager, String tag) {
        if (null == fmManager) return null;

        Fragment fg = fmManager.findFragmentByTag(tag);

        if (fg instanceof WebViewFragment) {
            return (WebViewFragment) fg;
        }

        return null;
    }

    /**
     * Collects arguments for buildFragment. The field named activity holds the FragmentManager
     * that performs the transaction.
     */
    public static class WebViewFragmentBuilder {
        public android.support.v4.app.FragmentManager activity;
        public String tag;
        public int containerId;
        public WebView webView;
        public String url;
        public boolean fromPush;
        public boolean hideTitle;
        public boolean fullScreen = false;

        public WebViewFragmentBuilder setActivity(android.support.v4.app.FragmentManager activity) {
            this.activity = activity;
            return this;
        }

        public WebViewFragmentBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public WebViewFragmentBuilder setContainerId(int containerId) {
            this.containerId = containerId;
            return this;
        }

        public WebViewFragmentBuilder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public WebViewFragmentBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public WebViewFragmentBuilder setFromPush(boolean fromPush) {
            this.fromPush = fromPush;
            return this;
        }

        public WebViewFragmentBuilder setHideTitle(boolean hideTitle) {
            this.hideTitle = hideTitle;
            return this;
        }

        public WebViewFragmentBuilder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        /**
         * Commits the transaction immediately and returns the fragment, whose view is created
         * later by the FragmentManager.
         */
        public WebViewFragment build() {
            return buildFragment(this);
        }

    }

    @NonNull
    private static WebViewFragment buildFragment(WebViewFragmentBuilder builder) {
        // Like attachWithView, but with a caller-chosen container id and tag; a null tag leaves
        // the fragment findable only by id.
        android.support.v4.app.FragmentTransaction transaction = builder.activity.beginTransaction();

        WebViewFragment webViewFragment = newInstance(builder.url, builder.fromPush, builder.hideTitle);

        if (builder.webView != null) webViewFragment.setWebView(builder.webView);

        transaction.add(builder.containerId, webViewFragment, builder.tag);
        transaction.show(webViewFragment);
        transaction.commitAllowingStateLoss();

        return webViewFragment;
    }

    /**
     * handleBanBack.
     */
    private void handleBanBack(String url) {
        // Any occurrence of banAppBack in the URL, including in its query, hides the back button.
        // The check runs for the first URL and again for every overridden navigation.
        if (url.contains("banAppBack")) {
            banAppBack = true;
        } else {
            banAppBack = false;
        }

        if (banAppBack) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * init web view.
     */
    private void initWebView() {
        // Resets base-URL tracking, so onPageStarted recomputes onBaseUrl against the new baseUrl.
        baseUrl = "";
        onBaseUrl = false;

        // set default title
        titleView.setText(EMPTY_KEY);

        // The title bar starts hidden when the caller asked to hide it on entry.
        setTitleLayoutVisible(!hideTitleAfterEnter);
        url = WebviewManager.replacePlaceholders(url);

        // Keeps url non-empty, so later contains and startsWith calls and the initial load have a
        // value.
        if (TextUtils.isEmpty(url)) {
            url = "about:blank";
        }

        // Taken from the already-normalized URL, because onPageStarted compares it with each
        // stripped page URL.
        baseUrl = WebviewManager.stripQueryString(url);

        // 标题右上角弹出框
        popWindow = new ListPopupWindow(activity);
        popItems = new ArrayList<>();
        // The adapter and the click handlers share popItems, so updating that list and notifying
        // the adapter changes what the popup shows.
        popAdapter = new WebViewTitleListPopWindowAdapter(WebViewFragment.this, popItems, popWindow);
        popWindow.setAdapter(popAdapter);

        popWindow.setAnchorView(rightButton);
        popWindow.setBackgroundDrawable(MainApplication.loadDrawable(
                R.drawable.bg_shape_activity_common_webview_title_list_pop_window));
        popWindow.setModal(true);
        // Reads the fragment through weakFragment and ignores taps once the activity is gone or
        // finishing.
        popWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (weakFragment == null || weakFragment.get() == null) {
                    return;
                }

                Activity activity = weakFragment.get().getActivity();

                if (null == activity || activity.isFinishing()) {
                    return;
                }

                weakFragment.get().onPopItemSelected(position);
            }
        });

        titleView.setOnClickListener(clickListener);
        backLayout.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
    }

    /**
     * One listener for the three title-bar controls, routed by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.layout_back) {
                onBackClick();
            } else if (id == R.id.tv_title) {
                // Tapping the title text only notifies the page through cxyClickTitleText; nothing
                // native happens.
                WebviewManager.callJsFunction(webView, "cxyClickTitleText");
            } else if (id == R.id.ib_titleRight) {
                // With exactly one configured item, the button calls that item's JS callback
                // directly. With several it opens the popup; with none a tap does nothing.
                if (popItems.size() == 1) {
                    String callbackMethod = popItems.get(0).callbackMethodName;
                    WebviewManager.callJsFunction(webView, callbackMethod);
                } else if (popItems.size() > 1) {
                    popAdapter.notifyDataSetChanged();
                    popWindow.show();
                }
            }
        }
    };

    /**
     * Reserved method names map to native actions, and any other non-empty name is called as a
     * page function. The popup is dismissed in every case that gets past the finishing check.
     */
    private void onPopItemSelected(int position) {
        if (activity.isFinishing()) {
            return;
        }

        String methodName = popItems.get(position).callbackMethodName;

        if ("defaultClose".equals(methodName)) {
            //关闭
            BaseWebViewManager.finishActivity((Context) activity);
        } else if ("defaultFresh".equals(methodName)) {
            //刷新
            if (webView != null) {
                webView.reload();
            }
        } else if ("defaultShare".equals(methodName)) {
            //分享
            if (webView != null) {
                // Shares the current page title and URL; the share outcome is only shown as a
                // toast.
                new ShareHelper(activity)
                        .setContent(webView.getTitle())
                        .setUrl(webView.getUrl())
                        .setCallback(new ShareManager.ShareCallback() {
                            @Override
                            public void callback(int state, String msg, SHARE_MEDIA share_media) {
                                ToastUtils.makeShortToast(msg);
                            }
                        }).share();
            }

        } else if (!TextUtils.isEmpty(methodName)) {
            //JS端自定义方法
            WebviewManager.callJsFunction(webView, methodName);
        }

        popWindow.dismiss();
    }

    /**
     * 初始化javascript交互
     */
    private CarJavaScript javaScript = null;
    /**
     * Handlers that touch views post to the UI thread, because this callback can run off it; on
     * API 16 and below it runs on the HandlerThread created in onJsPrompt. Only the first three
     * command checks compare the raw command; the rest compare it trimmed.
     */
    CarJavaScript.CommandCallback jsCallback = new CarJavaScript.CommandCallback() {
        @Override
        public void onCommand(Map<String, Object> body) {
            String commandStr;

            // A body without a command becomes "", which no named command matches.
            if (body.get("command") == null) {
                commandStr = "";
            } else {
                commandStr = body.get("command").toString();
            }

            if (HtmlSwapCommand.getNetstat.equals(commandStr)) {
                // 获取网络状况
                WebviewManager.sendNetworkStatus(body, activity, webView);
            } else if (HtmlSwapCommand.getPicture.equals(commandStr)) {
                // 选择图片
                jsMapForPhoto = body;
                // The body is stored before the picker starts, so the result with request code 1
                // can reply to this command and the body can be saved across recreation.
                handleGetPicture(body);
            } else if (HtmlSwapCommand.uploadPicture.equals(commandStr)) {
                // 上传图片
                WebviewManager.uploadPicture(activity, body, webView);
            } else if (HtmlSwapCommand.gateway.equals(commandStr.trim())) {
                WebviewManager.sendRequestResult(webView, body);
            } else if (HtmlSwapCommand.share.equals(commandStr.trim())) {
                //分享操作
                handleShare(body);
            } else if (HtmlSwapCommand.SHARE_WITH_ONE_CHANEL.equals(commandStr.trim())) {
                //单渠道分享
                handleShare(body);
            } else if (HtmlSwapCommand.login.equals(commandStr.trim())) {
                // 登录
                loginParams.clear();
                // A copy is kept, because the login result arrives much later in onActivityResult
                // with request code 103.
                loginParams.putAll(body);
                Map<String, Object> data = (Map<String, Object>) loginParams.get("data");
                boolean isForce = false;

                if (data != null && data.size() > 0) {
                    // Only the exact string "true" under data.isForce forces the login screen,
                    // even for a user who is already logged in.
                    isForce = "true".equals(FormatUtils.toSafeString(data.get("isForce")));
                }

                if (isForce) {
                    WebviewManager.openLogin(activity);
                } else {
                    if (!UserManager.isLogined()) {//未登录
                        WebviewManager.openLogin(activity);
                    } else {//已经登录
                        // A logged-in user is refreshed first. If the refresh fails the login
                        // screen opens; otherwise the account info goes back to the page marked as
                        // logged in.
                        new RefreshUserTask(new RefreshUserTask.RefreshUserCallback() {
                            @Override
                            public void onFinished(boolean isError) {
                                if (isError) {
                                    WebviewManager.openLogin(activity);
                                } else {
                                    WebviewManager.sendAccountInfo(loginParams, webView, true, false);
                                }
                            }
                        }).configure(true, activity).execute();
                    }
                }
            } else if (HtmlSwapCommand.getCars.equals(commandStr.trim())) {
                //获取车辆列表
                WebviewManager.sendCarList(activity, webView, body);

            } else if (HtmlSwapCommand.payOrder.equals(commandStr.trim())) {
                handlePayOrder(body);
            } else if (HtmlSwapCommand.getSymbol.equals(commandStr.trim())) {
                // Adds the symbol and car number given at creation, with nulls turned into safe
                // strings, before the user info reply.
                body.put(EMPTY_KEY, FormatUtils.toSafeString(symbol));
                body.put(KEY_CAR_NUMBER, FormatUtils.toSafeString(carNumber));
                WebviewManager.sendUserInfo(activity, webView, body);
            } else if ("openSettingBusiness".equals(commandStr.trim())) {
                WebviewManager.handleUmengAction(activity, webView, body);
            } else if ("startAppCustomerService".equals(commandStr.trim())) {
                if (null == customerServiceUrl) {
                    customerServiceUrl = AppBaseSettingManager.getAppBaseSettingByName("KeFuEntryUrl", "").getModelValue();
                }

                if (TextUtils.isEmpty(customerServiceUrl)) {
                    customerServiceUrl = "http://customer-service.example/im_client?web_plugin_id=YOUR_PLUGIN_ID&api_version=3";
                }

                // Opening the URL is posted to the WebView's thread instead of running in the
                // bridge callback.
                webView.post(new Runnable() {

                    @Override
                    public void run() {
                        WebviewManager.openUrl(activity, customerServiceUrl);
                    }
                });
            } else if ("customizeTitleText".equals(commandStr.trim())) {
                //设置标题(jsCallback)
                handleCustomizeTitle(body);
            } else if ("controlTitleLayout".equals(commandStr.trim())) {
                //关闭/显示标题(jsCallback)
                handleControlTitleLayout(body);
            } else if ("openToExternalBrowser".equals(commandStr.trim())) {
                //在外部浏览器打开url(jsCallback)
                handleOpenExternalBrowser(body);
            } else if ("scanTwoDimension".equals(commandStr.trim())) {
                //启动二维码扫描(jsCallback)
                handleScanQrCode(body);
            } else if ("customizeTopRightButton".equals(commandStr.trim())) {
                //自定义右上角按钮(jsCallback)
                handleCustomizeTopRightButton(body);
            } else if ("customizeBackText".equals(commandStr.trim())) {
                //自定义返回文字
                handleCustomizeBackText(body);
            } else if ("getCarViolationsByCarNumber".equals(commandStr.trim())) {
                // This command no longer returns data; the page only receives a notice.
                WebviewManager.sendDeprecatedNotice(webView, body);
            } else if (EMPTY_KEY.equals(commandStr.trim())) {
                handleLogEvent(body);
            } else if ("controlLoading".equals(commandStr.trim())) {
                handleControlLoading(body);
            } else if ("getIMExtendParams".equals(commandStr.trim())) {
                //获取附加参数
                handleGetIMExtendParams(body);
            } else if ("openIM".equals(commandStr.trim())) {
                //打开聊天
                handleOpenIM(body);
            } else if ("showGetRedEnvelope".equals(commandStr.trim())) {
                //领取红包卡片
                handleShowGetRedEnvelope(body);
            } else if ("showShareViolationForIM".equals(commandStr.trim())) {
                //显示违章卡片
                handleShowShareViolation(body);
            } else if ("showRedEnvelopeForIM".equals(commandStr.trim())) {
                //显示红包卡片
                handleShowRedEnvelope(body);
            } else if ("getRedPackParams".equals(commandStr.trim())) {
                //获取红包参数
                handleGetRedPackParams(body);
            } else if ("sendBroadcast".equals(commandStr.trim())) {
                // Forwards the body to WebviewManager.reportEvent together with the WebView.
                WebviewManager.reportEvent(body, webView);
            }
        }
    };

    /**
     * An empty parameter map is reported with state 1 and the param_err message; otherwise state 0
     * and the parameters are returned.
     */
    private void handleGetRedPackParams(Map<String, Object> body) {
        Map<String, String> params = EaseChatUtil.buildBusinessParams();

        int state = 0;
        String msg = "";

        if (params.size() == 0) {
            state = 1;
            msg = getActivity().getString(R.string.param_err);
        }

        WebviewManager.sendResult(body, state, msg, params, webView);
    }

    /**
     * Set while a chat is being opened, and cleared by the chat callback's success or fail, or by
     * an exception while the request is built. handleOpenIM ignores new requests while it is set.
     */
    boolean easeChatBusy = false;

    /**
     * 显示红包卡片
     */
    private void handleShowRedEnvelope(Map<String, Object> body) {
        // A data value that is not a map makes the cast throw. That is logged and param_err is
        // returned without sending the card; a missing data value passes through as null.
        Map<String, Object> dataMap = new HashMap<>();
        int state = 1;
        String msg = "";

        try {
            dataMap = (Map<String, Object>) body.get("data");
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            state = 0;
        }

        if (state != 0) {
            EaseChatUtil.sendPayRedPacket(dataMap);
        } else {
            msg = getString(R.string.param_err);
        }

        WebviewManager.sendResult(body, 0, msg, null, webView);
    }

    /**
     * 显示违章
     */
    private void handleShowShareViolation(Map<String, Object> body) {
        // Same flow as handleShowRedEnvelope, but the data map goes to sendShareViolations.
        Map<String, Object> dataMap = new HashMap<>();
        int state = 1;
        String msg = "";

        try {
            dataMap = (Map<String, Object>) body.get("data");
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            state = 0;
        }

        if (state != 0) {
            EaseChatUtil.sendShareViolations(dataMap);
        } else {
            msg = getString(R.string.param_err);
        }

        WebviewManager.sendResult(body, 0, msg, null, webView);
    }

    /**
     * 打开聊天
     */
    private void handleOpenIM(Map<String, Object> body) {
        // Repeated taps are dropped while a chat is opening or when AppUtils reports a double fast
        // click.
        Object dataObj = body.get("data");

        if (easeChatBusy || AppUtils.isDoubleFastClick()) {
            return;
        }

        int state = 1;

        try {
            String shopId;
            String topic;
            String imExtendParams;
            EaseShop shop;
            // The user id, topic and extension params come from data; a missing or non-map data
            // value throws and is reported as param_err.
            Map map = (Map) dataObj;
            shopId = FormatUtils.toSafeString(map.get("userId"));
            topic = FormatUtils.toSafeString(map.get("topic"));
            imExtendParams = FormatUtils.toSafeString(map.get("iMExtendParams"));
            shop = new EaseShop();
            shop.setShopId(shopId);
            shop.setTopic(EaseChatUtil.ChatTopic.parse(topic));
            shop.setIMExtendParams(imExtendParams);

            // Dialog creation and the chat start are posted to the WebView's thread. The reply
            // below is sent right away, before the chat has opened.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    final LoadingDialog dialog = DialogUtils.showLoading(getActivity(),
                            getString(R.string.fetch_ease_user_info), true);

                    EaseChatUtil.ChatCallback callback = new EaseChatUtil.ChatCallback() {
                        @Override
                        public void success() {
                            dialog.dismiss();
                            easeChatBusy = false;
                        }

                        @Override
                        public void fail(final String err) {
                            // The failure toast and dismissal are posted with a short delay onto
                            // the WebView's thread.
                            webView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    ToastUtils.makeShortToast(err);
                                    easeChatBusy = false;
                                }
                            }, 10);
                        }
                    };

                    // Marked busy only just before the chat starts, so an exception thrown while
                    // building the shop leaves the flag clear.
                    easeChatBusy = true;

                    new EaseChatUtil()
                            .startForcedChat(getActivity(), shop, false, callback, 129);
                }
            });
        } catch (Exception e) {
            LogUtils.logErrorThrowable(EMPTY_KEY, e);
            state = 0;
            easeChatBusy = false;
        }

        WebviewManager.sendResult(body, 0, state == 0 ? getString(R.string.param_err) : "", null, webView);
    }

    /**
     * 领取红包
     */
    private void handleShowGetRedEnvelope(Map<String, Object> body) {
        // Same flow as handleShowRedEnvelope, but the data map goes to sendConfirmRedPacket.
        Map<String, Object> dataMap = new HashMap<>();
        int state = 1;
        String msg = "";

        try {
            dataMap = (Map<String, Object>) body.get("data");
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            state = 0;
        }

        if (state != 0) {
            EaseChatUtil.sendConfirmRedPacket(dataMap);
        } else {
            msg = getString(R.string.param_err);
        }

        WebviewManager.sendResult(body, 0, msg, null, webView);
    }

    /**
     * 获取附加参数
     */
    private void handleGetIMExtendParams(Map<String, Object> body) {
        // Reads JSON passed to the hosting activity's intent under imExtendParams; a missing extra
        // becomes an empty string.
        String extraParams = FormatUtils.toSafeString(activity.getIntent().getStringExtra("imExtendParams"));

        Map<String, Object> map = null;
        int state = 0;
        String msg = "";

        if (TextUtils.isEmpty(extraParams)) {
            state = 1;
            msg = "附加参数未找到";
        } else {
            // The JSON object is parsed into a plain Map for the reply; an empty extra instead
            // returns state 1 and a null map.
            map = gson.fromJson(extraParams, Map.class);
        }

        WebviewManager.sendResult(body, state, msg, map, webView);
    }

    /**
     * 控制加载
     */
    private void handleControlLoading(Map<String, Object> body) {
        // Only a status of "close" reveals the page. Any other status, or missing data, leaves the
        // loading state as it is.
        Map map = (Map) body.get("data");

        if (map != null && "close".equals(map.get("status"))) {
            showWebView();
        }
    }

    /**
     * Logs the whole command body and swallows any error from reading data.itemId.
     */
    private void handleLogEvent(Map<String, Object> body) {
        LogUtils.logHeader("", EMPTY_KEY + body.toString());
        Object dataObj = body.get("data");

        try {
            Map map = (Map) dataObj;

            TextUtils.isEmpty(FormatUtils.toSafeString(map.get("itemId")));
        } catch (Exception e) {
            LogUtils.logErrorThrowable(EMPTY_KEY, e);
        }
    }

    /**
     * 获取图片
     */
    private void handleGetPicture(final Map<String, Object> body) {
        // Picker start is posted to the WebView's thread and handed the live fragment through the
        // weak reference.
        webView.post(new Runnable() {
            @Override
            public void run() {
                WebviewManager.startGetPicture(weakFragment.get(), body);
            }
        });
    }

    /**
     * handleShare.
     */
    public void handleShare(final Map shareData) {
        // Runs on the WebView's thread. resultState tracks the reply: 1 for bad input, answered at
        // once; -1 when the share was started and its callback will answer later.
        webView.post(new Runnable() {

            @Override
            public void run() {
                if (shareData == null) {
                    return;
                }

                final String callback = FormatUtils.toSafeString(shareData.get("callback"));
                final String commandId = FormatUtils.toSafeString(shareData.get("commandId"));
                final String command = FormatUtils.toSafeString(shareData.get("command"));
                int resultState;
                String errorMsg;

                try {
                    final Map dataMap = (Map) shareData.get("data");

                    // A missing data value makes size throw. That is caught below and reported
                    // with js_param_error and state 1.
                    if (dataMap.size() <= 0) {
                        errorMsg = getString(R.string.js_param_error);
                        resultState = 1;
                    } else {
                        String type = FormatUtils.toSafeString(dataMap.get("type"));
                        String title = FormatUtils.toSafeString(dataMap.get("title"));
                        String shareUrl = FormatUtils.toSafeString(dataMap.get("url"));
                        String textContent = FormatUtils.toSafeString(dataMap.get("content"));
                        String iconUrl = FormatUtils.toSafeString(dataMap.get("icon"));
                        String shareChannel = FormatUtils.toSafeString(dataMap.get("shareChannel"));
                        String originalImageUrl = FormatUtils.toSafeString(dataMap.get("originalImageUrl"));
                        errorMsg = "";

                        new ShareHelper(getActivity())
                                .setShareType(ShareManager.parseShareType(type))
                                .setTitle(title)
                                .setContent(textContent)
                                .setIconUrl(iconUrl)
                                .setUrl(shareUrl)
                                .setImageUrls(iconUrl, originalImageUrl)
                                .setShareChannel(shareChannel)
                                .setCallback(new ShareManager.ShareCallback() {
                                    @Override
                                    public void callback(int state, String msg, SHARE_MEDIA share_media) {
                                        ToastUtils.makeShortToast(msg);
                                        // Share states 0 and 3 are reported to the page as success
                                        // (0); every other state is reported as 1.
                                        int shareResult = (state == 0 || state == 3) ? 0 : 1;
                                        String shareMsg;

                                        try {
                                            // When the page sent a transportMap, device id,
                                            // account id and the chosen channel are added to it,
                                            // so they return to the page inside dataMap.
                                            if (dataMap.containsKey("transportMap")) {
                                                Map map = (Map) dataMap.get("transportMap");
                                                map.put("deviceId", UserManager.getUser().getDeviceId());
                                                map.put("accountId", UserManager.getUser().getAccountId());
                                                map.put("shareChannel", ShareManager.getChannelName(share_media));
                                            }
                                            shareMsg = msg;
                                        } catch (Exception e) {
                                            LogUtils.logErrorThrowable(TAG, e);
                                            shareMsg = getString(R.string.system_busy);
                                            shareResult = 1;
                                        }

                                        // The reply echoes callback, commandId and command from
                                        // the request, so the page can match it to its call.
                                        String returnMap = WebviewManager.buildJsCallback(callback, commandId,
                                                command, shareResult, shareMsg, dataMap);

                                        WebviewManager.loadUrlOnUi(returnMap, webView);
                                    }
                                }).share();
                        // -1 skips the immediate reply below, leaving the share callback as the
                        // only answer.
                        resultState = -1;
                    }
                } catch (Exception e) {
                    LogUtils.logErrorTagged(TAG, e.getMessage(), e);
                    errorMsg = getString(R.string.js_param_error);
                    resultState = 1;
                }

                if (resultState != -1) {
                    String returnMap = WebviewManager.buildJsCallback(callback, commandId, command, resultState,
                            errorMsg, shareData);

                    WebviewManager.loadUrlOnUi(returnMap, webView);
                }
            }
        });
    }

    /**
     * Sends each outcome to the page as orderNo, tradeStatus and payType. "3" is used for request
     * errors, "4" for response code "4001", "5" when the target app is missing, and "1" or "2" for
     * the payment result.
     */
    protected void handlePayOrder(final Map<String, Object> body) {
        // Cleared first, so a result arriving before this payment starts cannot be sent to an
        // older command.
        payParams.clear();

        try {
            Map<String, Object> dataMap = (Map) body.get("data");

            // Empty data does nothing and sends no reply; a missing data value throws and is
            // reported as "3".
            if (1 <= dataMap.size()) {//请求支付
                // The request runs on the calling thread and returns its response directly.
                BaseResponse response = WebviewManager.postRequest(dataMap);
                Map<String, Object> map = response.getData();
                final String payType = FormatUtils.toSafeString(map.get("payType"));
                final String orderId = FormatUtils.toSafeString(map.get("orderId"));

                // Code "4001" replies with status "4" and the returned order; any code other than
                // "1000" replies "3" with an empty order. Only "1000" goes on to payment.
                if ("4001".equals(response.getCode())) {
                    notifyPayResult(orderId, "4", payType, body);
                } else if (!"1000".equals(response.getCode())) {
                    notifyPayResult("", "3", "", body);
                } else {
                    // continue to payment
                    final String orderType = FormatUtils.toSafeString(map.get("orderType"));
                    // A missing paySign is replaced by EMPTY_KEY before it reaches PayOrder.
                    Object params = map.get("paySign") == null ? EMPTY_KEY : map.get("paySign");

                    PayOrder.PayCallback payCallback = new PayOrder.PayCallback() {

                        @Override
                        public void onResult(boolean success_) {
                            // Any result other than success reports "2". Success also starts
                            // LoadMessageTypeTask.
                            String tradeStatus = "2";

                            if (success_) {//支付成功
                                tradeStatus = "1";
                                new LoadMessageTypeTask(null).execute();
                            }

                            notifyPayResult(orderId, tradeStatus, payType, body);
                        }

                    };

                    PayManager.PayType usePayType = PayManager.PayType.parse(payType);
                    // A pay type that parses to DEFAULT is treated as unknown and rejected with
                    // status "3".
                    boolean typeFlag = usePayType != PayManager.PayType.DEFAULT;
                    // if error payType
                    if (!typeFlag) {
                        notifyPayResult(orderId, "3", payType, body);

                        return;
                    }

                    String errMsg = EMPTY_KEY;
                    boolean hasTarget = true;

                    if (usePayType == PayManager.PayType.WXPAY) {
                        // Only WXPAY needs an installed app, checked by package name; other types
                        // go ahead as if the target were present.
                        hasTarget = AppActionUtils.isPackageInstalled(MainApplication.getInstance(), "com.tencent.mm");
                    }

                    if (!hasTarget) {
                        notifyPayResult(orderId, "5", payType, body);
                        ToastUtils.makeShortToast(errMsg);

                        return;
                    }

                    // Kept in a field so onResume can poll the WXPAY status and onActivityResult
                    // can read the order number.
                    payHelper = new PayOrder(activity, usePayType, params, orderId, orderType, payCallback);

                    // The payment starts on the UI thread, and payParams is filled at the same
                    // moment so an activity result can answer this command.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            payHelper.start2();
                            payParams.putAll(body);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any exception in the flow, such as a missing response body, replies with status "3"
            // and empty order and pay type.
            LogUtils.logErrorThrowable(TAG, e);
            notifyPayResult("", "3", "", body);
        }
    }

    /**
     * Builds the page reply from the three fields and sends it against the original command body.
     */
    private void notifyPayResult(String orderId, String tradeStatus, String payType, Map<String, Object> body) {
        Map<String, Object> responseData = new HashMap<>();
        responseData.put("orderNo", orderId);
        responseData.put("tradeStatus", tradeStatus);
        responseData.put("payType", payType);
        sendResultToWeb(body, responseData);
    }

    /**
     * 自定义标题
     */
    private void handleCustomizeTitle(Map body) {
        // A titleText that is not a String makes the cast throw; the error is logged and the title
        // stays as it is.
        Object dataObj = body.get("data");

        try {
            Map map = (Map) dataObj;
            final String titleTextStr;

            if (map.get("titleText") == null) {
                titleTextStr = EMPTY_KEY;
            } else {
                titleTextStr = ((String) map.get("titleText")).toString();
            }

            // An empty title is ignored, so the page cannot clear the title through this command.
            if (!TextUtils.isEmpty(titleTextStr) && titleView != null) {
                titleView.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(titleTextStr);
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable(EMPTY_KEY, e);
        }
    }

    /**
     * 控制标题
     */
    private void handleControlTitleLayout(Map body) {
        // Any showStatus other than "show", including a missing one, hides the title bar.
        Object dataObj = body.get("data");

        try {
            Map map = (Map) dataObj;
            final String status;

            if (map.get("showStatus") == null) {
                status = EMPTY_KEY;
            } else {
                status = ((String) map.get("showStatus")).toString();
            }

            if (titleLayout != null) {
                titleLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("show".equals(status)) {
                            setTitleLayoutVisible(true);
                        } else {
                            setTitleLayoutVisible(false);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable(EMPTY_KEY, e);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden bar frees its space for the page.
     */
    public void setTitleLayoutVisible(boolean visible) {
        if (visible) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 外部浏览器打开
     */
    private void handleOpenExternalBrowser(Map body) {
        // A URL that is missing or empty is ignored; otherwise it opens outside the app on the UI
        // thread.
        Object dataObj = body.get("data");

        try {
            Map map = (Map) dataObj;
            final String openUrl;

            if (map.get("url") == null) {
                openUrl = EMPTY_KEY;
            } else {
                openUrl = ((String) map.get("url")).toString();
            }

            if (!TextUtils.isEmpty(openUrl)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JumpDispatcher.openUrlInBrowser(activity, openUrl);
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable(EMPTY_KEY, e);
        }
    }

    /**
     * Body of the last scan command, read by handleScanResult when a result with request code 100
     * arrives.
     */
    private Map cameraParams = null;

    /**
     * 扫描二维码
     */
    private void handleScanQrCode(Map body) {
        cameraParams = body;

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(activity, CaptureActivity.class);
                // Started from the activity rather than the fragment. The scanned text is handled
                // when a result with request code 100 reaches this fragment's onActivityResult.
                weakFragment.get().getActivity().startActivityForResult(intent, 100);
            }
        });
    }

    private void handleCustomizeTopRightButton(Map body) {
        Object dataObj = body.get("data");

        try {
            Map map = (Map) dataObj;
            Object listObj = map.get("list");

            if (listObj != null) {
                Gson gson = AppUtils.createGson();
                // Serializing the list and parsing it back with a TypeToken turns the bridge's
                // generic maps into typed popup items.
                String listStr = gson.toJson(listObj);

                Type listType =
                        new TypeToken<List<WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem>>() {
                        }.getType();

                final List<WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem> items =
                        gson.fromJson(listStr, listType);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null parse keeps the current items; an empty list hides the button.
                        if (items != null) {
                            popItems.clear();
                            popItems.addAll(items);
                            popAdapter.notifyDataSetChanged();

                            if (popItems.size() > 0) {
                                // With a single item the button shows that item's icon, since a
                                // tap will run it directly instead of opening the popup.
                                if (popItems.size() == 1) {
                                    Glide.with(WebViewFragment.this)
                                            .load(FormatUtils.toSafeString(popItems.get(0).iconUrl))
                                            .placeholder(R.drawable.img_webview_title_listpopwindow_adapter_default)
                                            .thumbnail(0.1f)
                                            .into(rightButton);
                                }

                                rightButton.setVisibility(View.VISIBLE);
                            } else {
                                rightButton.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable(EMPTY_KEY, e);
        }
    }

    /**
     * An empty or missing backText is ignored; a non-String value throws and is logged.
     */
    private void handleCustomizeBackText(Map body) {
        Object dataObj = body.get("data");

        try {
            Map map = (Map) dataObj;
            final String backText;

            if (map.get("backText") == null) {
                backText = EMPTY_KEY;
            } else {
                backText = ((String) map.get("backText")).toString();
            }

            if (!TextUtils.isEmpty(backText)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backTextView.setText(backText);
                    }
                });
            }

        } catch (Exception e) {
            LogUtils.logErrorThrowable(EMPTY_KEY, e);
        }
    }

    /**
     * send result to web page.
     */
    protected void sendResultToWeb(Map<String, Object> to, Map<String, Object> from) {
        // Replies to the command map in to with the values in from.
        WebviewManager.sendResultWithData(activity, webView, to, from);
    }

    /**
     * With a listener set, handleBack reports its decision to it instead of finishing the
     * activity.
     */
    public void onBackListener(BackListener listener) {
        backListener = listener;
    }

    /**
     * handle back key.
     */
    public boolean handleBack() {
        // Example: with history, not on the base URL and no order flag, the WebView goes back and
        // false is returned. On the base URL, or with no history, true is returned and the
        // activity finishes when no listener is set. With the order flag set, the order list opens
        // and true is returned.
        boolean finished = true;

        if (webView.canGoBack()) {
            if (isEventOrderDetail) {
                clearEventOrderFlag();
            } else if (!onBaseUrl) {
                finished = false;
                webView.goBack();
            }
        }

        if (backListener == null) {
            if (finished) {
                BaseWebViewManager.finishActivity((Context) activity);
            }
        } else {
            backListener.onBack(finished);
        }

        return finished;
    }

    /**
     * Clears the flag before opening the order list, so the next back press follows the normal
     * rules.
     */
    private void clearEventOrderFlag() {
        isEventOrderDetail = false;
        JumpManager.openOrderList(activity, false, false);
    }

    /**
     * config and init items.
     */
    private void initWebViewComponents() {
        // Order of the client setup; the JS bridge is registered separately in initJavaScript.
        configWebSettings();
        initDownloadListener();
        initChromeClient();
        initWebViewClient();
    }

    /**
     * init download listener.
     */
    private void initDownloadListener() {
        // Downloads are not handled inside the app; the URL is handed to whatever activity views
        // it.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri downloadUri = Uri.parse(url);
                Intent downloadIntent = new Intent(Intent.ACTION_VIEW, downloadUri);
                startActivity(downloadIntent);
            }
        });
    }

    /**
     * API 17 以下注入 JS 桥接对象
     */
    public void injectJsBridge(WebView injectView) {
        // Below API 17 no Java object is exposed, so a JS object with the same name forwards calls
        // through prompt, and onJsPrompt handles them. Example:
        // sendEventFromHTML('{"command":"x"}','"cb"') prompts with
        // {"data":{"command":"x"},"callback":"cb"}. Both arguments are inserted as raw JSON text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            injectView.loadUrl("javascript:"
                    + "if(window." + JS_INTERFACE_NAME + " == undefined){"
                    + "window." + JS_INTERFACE_NAME + "={"
                    + "sendEventFromHTML:function(arg0,arg1){"
                    + "prompt('{\"data\":' + arg0 + ',\"callback\":' + arg1 + '}')"
                    + "}"
                    + "}" + "};");
        }
    }

    /**
     * init web view client.
     */
    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // The shim is injected again on many WebView events, because a new page starts
                // without it; its own guard makes repeats harmless.
                injectJsBridge(view);
                super.onLoadResource(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                injectJsBridge(view);
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            // On each finished page the load is recorded and the page is revealed. The bridge is
            // ensured, and the page functions are probed before the external callback runs.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                StatisticsUtil.recordWebViewUrl(urlHistory, url);
                showWebView();
                injectJsBridge(view);
                initPageJs(view);

                if (webViewCallback != null) {
                    webViewCallback.onPageFinished2(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                boolean flag2 = true;

                if (webViewCallback != null) {
                    // A callback that returns true takes over, so onBaseUrl keeps its previous
                    // value.
                    flag2 = !webViewCallback.onPageStarted2(view, url, favicon);
                }

                if (flag2) {
                    // onBaseUrl is recalculated only when both URLs are non-empty; the
                    // query-stripped page URL is compared with baseUrl.
                    if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(url)) {
                        url = WebviewManager.stripQueryString(url);

                        if (baseUrl.equals(url)) {
                            onBaseUrl = true;
                        } else {
                            onBaseUrl = false;
                        }
                    }
                }
            }

            // Unless the callback returns true, the error is passed to the superclass and the
            // network error view is shown over the page.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                boolean flag2 = true;

                if (webViewCallback != null) {
                    flag2 = !webViewCallback.onReceivedError2(view, errorCode, description, failingUrl);
                }

                if (flag2) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    //add error layout
                    showEmptyView();
                }
            }

            // Each URL updates the order-detail and back-button flags and is recorded. Non-http
            // schemes are handed to the system; http URLs may be taken by the PayTask interceptor
            // or by AppManager.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    isEventOrderDetail = url.contains("eventOrderDetail");
                    handleBanBack(url);
                }

                StatisticsUtil.recordWebViewUrl(urlHistory, url);

                // For http and https URLs, PayTask decides whether the URL is an H5 payment it
                // handles; when it does, the navigation is consumed here.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    PayTask task = new PayTask((Activity) WebViewFragment.this.getContext());

                    // After an intercepted payment, the interceptor's return URL, when present, is
                    // loaded in this WebView.
                    if (task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(H5PayResultModel h5PayResultModel) {
                            final String returnUrl = h5PayResultModel.getReturnUrl();
                            if (!TextUtils.isEmpty(returnUrl)) {
                                WebviewManager.loadUrlOnUi(returnUrl, webView);
                            }
                        }
                    })) {
                        return true;
                    }
                } else {
                    // Other schemes are sent to an ACTION_VIEW activity. If none accepts, the
                    // error is logged, and the navigation is consumed either way.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception err) {
                        LogUtils.logErrorTagged(TAG,
                                "Try To Override Url: Unknown Url Scheme. Target Url:\n" +
                                        url, err);
                    }

                    return true;
                }

                // Http URLs that AppManager recognizes are opened through it instead of in the
                // page.
                if (AppManager.isAppUrl(url)) {
                    AppManager.openApp(getContext(), url);

                    return true;
                }

                // Returning false lets the WebView load the URL itself.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The load with the certificate error is cancelled, and the network error view is
                // shown.
                handler.cancel();// Android默认的处理方式
                showEmptyView();
            }
        });
    }

    /**
     * Hides the loading view (subject to loadingEnabled) and the empty view, then makes the
     * WebView visible.
     */
    private void showWebView() {
        hideLoading();
        emptyView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Pending answer for the single-URI file chooser, completed with request code 3.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Pending answer for onShowFileChooser, completed with request code 4.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Path of the camera output, read when the chooser returns without data so the photo is used
     * as the result.
     */
    private String photoPath;

    /**
     * init chrome client.
     */
    private void initChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // Page titles fill the title bar only until the page reports its own
                // cxyCustomizeTitleText handler.
                if (customTitleEnabled) {
                    titleView.setText(title);
                }

                injectJsBridge(view);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Grants nothing when the activity is gone; otherwise CxWebView asks the user.
                if (getActivity() == null || getActivity().isFinishing()) {
                    callback.invoke(origin, false, false);
                    return;
                }
                CxWebView.askGeolocation(getActivity(), origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Activity progress runs from 0 to 10000, so WebView progress is scaled by 100;
                // for example 45 becomes 4500.
                activity.setProgress(newProgress * 100);
                injectJsBridge(view);

                super.onProgressChanged(view, newProgress);

            }

            // These overloads carry no override annotation; older WebView versions look them up by
            // name. All of them answer through fileCallback with request code 3.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                fileCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), 3);
            }

            // This overload accepts any type, while the other two request images only.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                fileCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                activity.startActivityForResult(Intent.createChooser(i, "File Browser"), 3);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                fileCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), 3);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // A previous chooser request still pending is answered with null before it is
                // replaced, so it is not left open.
                if (WebViewFragment.this.filePathCallback != null) {
                    WebViewFragment.this.filePathCallback.onReceiveValue(null);
                }

                WebViewFragment.this.filePathCallback = filePathCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // A camera option is offered only when some activity can take pictures and the
                // output file could be prepared.
                if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File imageFile = null;

                    try {
                        // The output file is prepared first, because the camera writes into the
                        // URI placed in the intent.
                        imageFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", photoPath);
                    } catch (Exception ex) {
                        LogUtils.logErrorTagged("WebViewSetting", "Unable to create Image File", ex);
                    }

                    // Continue only if the File was successfully created
                    if (imageFile != null) {
                        // The file: prefix lets Uri.parse in onActivityResult turn the path back
                        // into a file URI.
                        photoPath = "file:" + imageFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, AppActionUtils.getFileUri(imageFile));
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        takePictureIntent = null;
                    }
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                // Example: with no camera activity the chooser gets an empty array and offers only
                // the image picker; with one it offers camera and picker.
                Intent[] intentArray = takePictureIntent != null ? new Intent[]{takePictureIntent} : new Intent[0];

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                // The result comes back to onActivityResult with request code 4 and is delivered
                // to filePathCallback.
                activity.startActivityForResult(chooserIntent, 4);

                // Returning true tells the WebView that this code will answer filePathCallback.
                return true;

            }

            private Intent createFileChooserIntent() {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                Intent intent = createChooserIntent(createImageCaptureIntent(), createVideoCaptureIntent(),
                        createAudioCaptureIntent());
                intent.putExtra(Intent.EXTRA_INTENT, i);
                return intent;
            }

            private Intent createChooserIntent(Intent... intents) {
                Intent chooser = new Intent(Intent.ACTION_CHOOSER);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
                chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
                return chooser;
            }

            // 拍照 Intent，照片存到 DCIM/browser-photo
            private Intent createImageCaptureIntent() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

                System.out.println("externalDataDir:" + externalDataDir);

                File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photo");

                cameraDataDir.mkdirs();

                cameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";

                System.out.println("mcamerafilepath:" + cameraFilePath);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, AppActionUtils.getFileUri(new File(cameraFilePath)));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                return intent;
            }

            private Intent createVideoCaptureIntent() {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                return intent;
            }

            private Intent createAudioCaptureIntent() {
                Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                return intent;
            }

            // Below API 17 every prompt is taken as a bridge message; otherwise default prompt
            // handling is kept.
            @Override
            public boolean onJsPrompt(WebView view, String url, final String message, String defaultValue, JsPromptResult result) {
                //API 17 以下通过 prompt 传递 JS 调用，在子线程处理
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // Each message gets its own thread, which processes it once and quits in
                    // finally whether parsing succeeds or fails.
                    final HandlerThread mHandlerThread = new HandlerThread("MyJavaScript");
                    mHandlerThread.start();
                    Handler mHandler = new Handler(mHandlerThread.getLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject obj = new JSONObject(message);
                                String data = obj.optString("data", null);
                                String callback = obj.optString("callback", null);
                                // The bridge object created in initJavaScript parses and
                                // dispatches the message, which ends in jsCallback.
                                CarJavaScript js = javaScript;
                                js.sendEventFromHTML(data, callback);
                            } catch (JSONException e) {
                                LogUtils.logErrorThrowable(TAG, e);
                            } finally {
                                mHandlerThread.quit();
                            }
                        }
                    });
                    // The prompt is confirmed at once, so the page does not wait for the message
                    // to be processed.
                    result.confirm();
                    return true;
                }

                return super.onJsPrompt(view, url, message, defaultValue, result);

            }

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // A request is denied when the activity is gone; otherwise CxWebView decides.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        request.deny();
                        return;
                    }
                    CxWebView.askDevices(getActivity(), request);
                }
            }

        });
    }

    /**
     * Camera output path read by the request-code-3 branch of onActivityResult when a capture
     * returns without data.
     */
    private String cameraFilePath = null;

    /**
     * Reuses one fixed file in the BitmapCache2 cache directory, so each capture replaces the
     * previous one. Failure to create the file is only printed, and the File is still returned.
     */
    @SuppressLint("SdCardPath")
    private File createImageFile() {
        File imageFile = new File(BitmapCache2.getCacheDir() + File.separator, "webViewImgTmp.png");
        photoPath = imageFile.getAbsolutePath();

        if (!imageFile.exists()) {
            try {
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return imageFile;
    }

    /**
     * Exists only while the page reports a cxyShakeAndShake function. It is started on resume and
     * stopped on pause.
     */
    private ShakeDetector shakeHelper = null;

    /**
     * On each shake: play a sound, stop detection, and after 2000 ms report the shake to the page
     * and start detecting again, so one shake is reported once.
     */
    private ShakeDetector createShakeHelper() {
        return new ShakeDetector<WebViewFragment>(this, new ShakeDetector.OnShakeListener<WebViewFragment>() {
            @Override
            public void onShake(final WebViewFragment arg, final boolean shaked) {
                if (null == arg || null == arg.getActivity() || arg.getActivity().isFinishing()) {

                    return;
                }

                arg.playShakeMusic();
                arg.shakeHelper.stop();
                arg.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (weakFragment == null || weakFragment.get() == null) {
                            return;
                        }

                        // Detection restarts only while the activity is alive; otherwise the
                        // detector is just stopped.
                        if ((weakFragment.get().getActivity() != null && !weakFragment.get().getActivity().isFinishing())) {
                            //发送js回调
                            String s = shaked ? "true" : "false";
                            // The first argument "true" marks a real shake; initPageJs calls the
                            // same function with "false" as a probe.
                            WebviewManager.callJsFunction(weakFragment.get().webView, "cxyShakeAndShake", "true", s);
                            weakFragment.get().shakeHelper.start();
                        } else if (weakFragment.get().shakeHelper != null) {
                            weakFragment.get().shakeHelper.stop();
                        }
                    }
                }, 2000);
            }
        });
    }

    /**
     * Each play creates its own player, released when it completes.
     */
    private void playShakeMusic() {
        MediaPlayer player = MediaPlayer.create(MainApplication.getInstance(), R.raw.shake_music);

        if (player != null) {
            player.setLooping(false);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }

    /**
     * config web view settings.
     */
    private void configWebSettings() {
        WebSettings settings = webView.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets pages on one scheme load some resources from the other.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);

        String userAgent = settings.getUserAgentString();

        // The user agent keeps the WebView's default string with WebviewManager's app-specific
        // part appended.
        settings.setUserAgentString(WebviewManager.appendPrivateAgent(activity, userAgent));
    }

    /**
     * The error view is inserted only when the WebView sits in a LinearLayout. It goes in at index
     * 0 with the parent's width and height, which removeEmptyViewChild relies on.
     */
    protected void showEmptyView() {
        ViewParent parent = webView.getParent();

        if (parent != null && parent instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) parent;
            inflateEmptyView();
            errorShown = true;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    layout.getLayoutParams().width, layout.getLayoutParams().height
            );

            // The error view may still be attached from an earlier error, so it is detached first
            // to avoid adding a view that already has a parent.
            if (networkErrorView.getParent() != null) {
                ((ViewGroup) networkErrorView.getParent()).removeView(networkErrorView);
            }

            layout.addView(networkErrorView, 0, params);
        }
    }

    /**
     * The error view is inflated and wired only once; later errors reuse the same instance.
     */
    protected void inflateEmptyView() {
        if (networkErrorView == null) {
            networkErrorView = View.inflate(activity, R.layout.vg_webview_empty_view, null);

            if (hideTitleAfterEnter) {
                networkErrorView.findViewById(R.id.layout_title)
                        .setVisibility(View.GONE);
            }

            networkErrorView
                    .findViewById(R.id.ib_back)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Leaving from the error view removes all children of the WebView's
                            // parent, walks the history back and finishes the activity.
                            removeAllEmptyViews();

                            while (webView.canGoBack()) {
                                webView.goBack();
                            }

                            activity.finish();
                        }
                    });

            TextView textViewEmptyText1 = (TextView) networkErrorView.findViewById(R.id.tv_emptyText1);
            ImageView imageViewEmptyIcon = (ImageView) networkErrorView.findViewById(R.id.iv_emptyIcon);
            textViewEmptyText1.setText(MainApplication.loadString(R.string.net_error));
            imageViewEmptyIcon.setImageResource(R.drawable.img_iv_vg_common_empty_view_net_work_error);
            textViewEmptyText1.setVisibility(View.VISIBLE);
            networkErrorView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the error view removes it, shows the loading state, hides the
                    // WebView and reloads; onPageFinished then shows the page again.
                    removeEmptyViewChild();
                    errorShown = false;
                    showLoading();
                    webView.setVisibility(View.GONE);
                    webView.reload();
                }
            });
        }
    }

    private void showLoading() {
        if (!loadingEnabled) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (!loadingEnabled) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the child at index 0, where showEmptyView puts the error view, and only while the
     * WebView is not the only child.
     */
    protected void removeEmptyViewChild() {
        ViewGroup parent = (ViewGroup) webView.getParent();

        if (parent != null && parent.getChildCount() > 1) {
            parent.removeViewAt(0);
        }
    }

    /**
     * Removes every child of the WebView's parent, the WebView included.
     */
    protected void removeAllEmptyViews() {
        ViewGroup parent = (ViewGroup) webView.getParent();

        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
    }

    /**
     * Probes a fixed set of page functions after each load. CarJavaScript reports whether each
     * exists through jsEventCallback, which applies the native default for missing ones.
     */
    private void initPageJs(WebView injectView) {
        WebviewManager.callJsFunction(webView, "cxyCustomizeTitleText");
        WebviewManager.callJsFunction(webView, "cxyControlTitleLayout");
        WebviewManager.callJsFunction(webView, "cxyCustomizeTopRightButton");
        WebviewManager.callJsFunction(webView, "cxyCustomizeBackText");
        // "false" marks this call as a probe, unlike the "true" sent after a real shake.
        WebviewManager.callJsFunction(webView, "cxyShakeAndShake", "false", "true");
        WebviewManager.callJsFunction(webView, "cxyControlLoading");

        injectJsBridge(injectView);
    }

    /**
     * 初始化事件的监听,主要是针对页面对系统函数的回调
     */
    private void initJavaScript() {
        // Enables JavaScript here too, since this call and configWebSettings are separate steps.
        webView.getSettings().setJavaScriptEnabled(true);
        javaScript = new CarJavaScript(activity, jsCallback, jsEventCallback);

        // On API 17 and above the object is registered directly. API 11 to 16 instead drops the
        // platform's searchBoxJavaBridge_ interface and rely on the prompt shim.
        if (Build.VERSION.SDK_INT >= 17) {
            webView.addJavascriptInterface(javaScript, JS_INTERFACE_NAME);
        } else if (Build.VERSION.SDK_INT >= 11) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    /**
     * 系统函数的回调尝试
     */
    private CarJavaScript.FunctionNoExistedCallback jsEventCallback = new CarJavaScript.FunctionNoExistedCallback() {
        // Receives the existence result for each probed page function. When a function exists, the
        // page owns that behavior; when it is missing, a native default runs on the UI thread.
        @Override
        public void onFunctionNotExisted(final String methodName, final String result) {
            if (weakFragment == null || weakFragment.get() == null) {
                return;
            }

            Activity activity = weakFragment.get().getActivity();

            if (null == activity || activity.isFinishing()) {
                return;
            }

            // Only the exact string "true" counts as existing.
            boolean flag = "true".equals(result);

            LogUtils.logDebugTagged(TAG, methodName + " function if existed result: " + result);

            // Any reply to cxyClickBack cancels the one-second fallback that onBackClick
            // scheduled.
            if ("cxyClickBack".equals(methodName)) {
                backPending = false;
            }

            if (flag) {
                //系统函数的回调已经存在
                if ("cxyShakeAndShake".equals(methodName)) {
                    // A detector is created only once; later probes reuse it.
                    if (shakeHelper == null) {
                        shakeHelper = weakFragment.get().createShakeHelper();
                        weakFragment.get().shakeHelper.start();
                    }
                } else if ("cxyCustomizeTitleText".equals(methodName)) {
                    // From now on onReceivedTitle no longer overwrites the title set by the page.
                    customTitleEnabled = false;
                }
            } else {
                //系统函数的回调不存在，则执行默认的方法。
                if ("cxyClickBack".equals(methodName)) {
                    // With no page handler for back, the native back runs at once instead of
                    // waiting for the fallback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleBack();
                        }
                    });
                } else if ("cxyCustomizeTitleText".equals(methodName)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String title = webView.getTitle();

                            if (!TextUtils.isEmpty(title)) {
                                titleView.setText(title);
                            }
                        }
                    });
                } else if ("cxyControlTitleLayout".equals(methodName)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Without a page handler, visibility follows the hide-after-enter
                            // argument.
                            if (hideTitleAfterEnter) {
                                setTitleLayoutVisible(false);
                            } else {
                                setTitleLayoutVisible(true);
                            }
                        }
                    });
                } else if ("cxyShakeAndShake".equals(methodName)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null == getActivity() || getActivity().isFinishing()) {

                                return;
                            }

                            // Without a page handler for shakes, any detector is stopped and
                            // dropped, so resume does not restart it.
                            if (shakeHelper != null) {
                                shakeHelper.stop();
                                shakeHelper = null;
                            }
                        }
                    });
                } else if ("cxyCustomizeTopRightButton".equals(methodName)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Without page items, the button shows the default items and a tap
                            // opens them in the popup.
                            rightButton.setVisibility(View.VISIBLE);
                            popItems.clear();
                            popItems.addAll(WebViewTitleListPopWindowAdapter.WebViewTitleListPopWindowItem.getDefaultItems());
                            popAdapter.notifyDataSetChanged();
                        }
                    });
                } else if ("cxyCustomizeBackText".equals(methodName)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            backTextView.setText(EMPTY_KEY);
                        }
                    });
                } else if ("cxyControlLoading".equals(methodName)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Without a page handler, the loading state is dropped and the page is
                            // shown at once.
                            loadingEnabled = false;

                            if (!loadingEnabled) {
                                showWebView();
                            }
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        notifyPageResume();
        // Returning from the WXPAY app does not always produce a result. If the payment is
        // unfinished, its status is queried after 5000 ms.
        if (payHelper != null && payHelper.getPayType() == PayManager.PayType.WXPAY && !payHelper.getCallback().finished) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the delay ends, because a result may have arrived in the
                    // meantime.
                    if (payHelper != null
                            && payHelper.getPayType() == PayManager.PayType.WXPAY
                            && !payHelper.getCallback().finished) {
                        String extraInfo = payHelper.getExtraInfo();

                        new WxPayQueryTask(activity, extraInfo, payHelper.getOrderNo(),
                                new PayManager.PayResultListener() {
                                    @Override
                                    public void onResult(String retCode, String retMsg) {
                                        // Only a SUCCESS code (any case) completes the payment;
                                        // the finished flag is set first so the query is not
                                        // repeated on the next resume.
                                        if ("SUCCESS".equalsIgnoreCase(retCode)) {
                                            payHelper.getCallback().finished = true;
                                            payHelper.getCallback().onResult(true);
                                        }
                                    }
                                }).execute();
                    }
                }
            }, 5000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops shake detection and tells the page through cxyPagePause.
        notifyPagePause();
    }

    /**
     * The share SDK sees every result first. Results with a pay_result extra are then handled
     * whatever the request code, and the remaining cases go by request code. A separate check
     * handles scan code 100 and result code 1014.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 回调给分享sdk
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, intent);

        Activity weakActivity = null;

        if (weakFragment != null && weakFragment.get() != null) {
            weakActivity = weakFragment.get().getActivity();
        }

        // Results arriving after the activity is gone or finishing are dropped.
        if (weakActivity == null || weakActivity.isFinishing()) {
            return;
        }

        if (null != intent && null != intent.getExtras()
                && !TextUtils.isEmpty(intent.getExtras().getString("pay_result"))) {
            String result = intent.getExtras().getString("pay_result");
            String status = "2";

            // Only "success" reports status "1" and starts LoadMessageTypeTask; any other
            // non-empty value reports "2".
            if ("success".equals(result)) {// 支付成功
                status = "1";
                new LoadMessageTypeTask(null).execute();
            }

            Map<String, Object> resultMap = new HashMap<>();

            // Order number and pay type come from the last PayOrder, when there is one; the reply
            // goes to the command stored in payParams.
            if (payHelper != null) {
                resultMap.put("orderNo", payHelper.getOrderNo());
                resultMap.put("payType", payHelper.getPayType().codeStr());
            }

            resultMap.put("tradeStatus", status);

            sendResultToWeb(payParams, resultMap);
        } else if (requestCode == 1 && intent != null) {
            if (resultCode == 1013 && intent.hasExtra("picPaths")) {
                List<String> picPaths = intent.getStringArrayListExtra("picPaths");

                if (null != picPaths && picPaths.size() > 0) {
                    WebviewManager.handleStartCamera(activity, picPaths.get(0), jsMapForPhoto, webView);
                }
            }
        } else if (requestCode == 3) {
            // Without a pending single-file callback there is nothing to answer.
            if (null == fileCallback) {
                return;
            }

            // A cancelled or empty result gives null, and the WebView still gets an answer.
            Uri result = (null == intent || resultCode != Activity.RESULT_OK) ? null : intent.getData();

            // An OK result with no intent at all is treated as a camera capture. The file at
            // cameraFilePath is used when it exists, and a media scan is broadcast for it.
            if (result == null && intent == null && resultCode == Activity.RESULT_OK) {
                File cameraFile = new File(cameraFilePath);

                if (cameraFile.exists()) {
                    result = AppActionUtils.getFileUri(cameraFile);

                    Intent intentBroadcastScanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intentBroadcastScanner.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    activity.sendBroadcast(intentBroadcastScanner);
                }
            }

            fileCallback.onReceiveValue(result);
            // Cleared after answering, so the next chooser request starts clean.
            fileCallback = null;
        } else if (requestCode == 4 && filePathCallback != null) {
            Uri[] results = null;

            if (resultCode == Activity.RESULT_OK) {
                // An OK result with no data string is taken as a camera capture and answered with
                // photoPath. Otherwise the picked item's URI is used; a cancel answers null.
                if (intent == null || TextUtils.isEmpty(intent.getDataString())) {
                    if (photoPath != null) {
                        results = new Uri[]{Uri.parse(photoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();

                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            filePathCallback.onReceiveValue(results);
            filePathCallback = null;

        } else if (requestCode == 103) {//登录回调
            // Result code 1002 counts as a successful login. The isChangedUser extra tells the
            // page whether the account changed.
            boolean isLoginSuccess = resultCode == 1002;
            boolean isAccountChanged = intent != null && intent.getBooleanExtra("isChangedUser", false);

            WebviewManager.sendAccountInfo(loginParams, webView, isLoginSuccess, isAccountChanged);

        } else if (requestCode == 111) {
            // After a login that switched accounts, the user sees a toast. The result is passed up
            // with result code 1014 and the activity finishes.
            boolean isLoginSuccess = resultCode == 1002;
            boolean isAccountChanged = intent != null
                    && intent.getBooleanExtra("isChangedUser", false);

            if (isLoginSuccess && isAccountChanged) {
                ToastUtils.makeShortToastRes(R.string.common_account_changed_tip);

                Activity curActivity = activity;

                if (curActivity != null && !curActivity.isFinishing()) {
                    // isLoginTipConsumed is set on the passed-up intent; the result-code-1014
                    // branch below sets it too.
                    intent.putExtra("isLoginTipConsumed", true);
                    activity.setResult(1014, intent);
                    BaseWebViewManager.finishActivity((Context) activity);
                }
            }

            stringList.clear();
        }

        // Handled apart from the chain above; a scan result without extras is ignored.
        if (requestCode == 100) {
            if (null == intent || null == intent.getExtras()) {
                return;
            }

            String result = intent.getExtras().getString("result");

            // The scanned text goes to the page only when a scan command is stored in
            // cameraParams.
            handleScanResult(result);
        } else if (resultCode == 1014) {

            // Any other result with result code 1014 is passed up unchanged except for
            // isLoginTipConsumed, and this activity finishes.
            Activity curActivity = activity;

            if (curActivity == null || curActivity.isFinishing()) {
                return;
            }

            if (intent == null) {
                return;
            }

            intent.putExtra("isLoginTipConsumed", true);
            activity.setResult(resultCode, intent);
            BaseWebViewManager.finishActivity((Context) activity);
        }
    }

    /**
     * Replies to the stored scan command with the scanned text.
     */
    private void handleScanResult(String resultStr) {
        if (cameraParams != null) {
            WebviewManager.sendDimension(activity, webView, cameraParams, resultStr);
        }
    }

    /**
     * Asks the page first through cxyClickBack. If the page never replies, handleBack runs after
     * 1000 ms; presses in between are ignored while backPending is set.
     */
    public void onBackClick() {
        if (backPending) {
            return;
        }

        WebviewManager.callJsFunction(webView, "cxyClickBack");
        backPending = true;
        // jsEventCallback clears backPending when the page replies, which cancels this fallback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (backPending) {
                    handleBack();
                }
            }
        }, 1000);
    }

    /**
     * Restarts shake detection and tells the page through cxyPageResume.
     */
    private void notifyPageResume() {
        if (shakeHelper != null) {
            shakeHelper.start();
        }

        WebviewManager.callJsFunction(webView, "cxyPageResume");
    }

    private void notifyPagePause() {
        if (shakeHelper != null) {
            shakeHelper.stop();
        }

        WebviewManager.callJsFunction(webView, "cxyPagePause");
    }

    /**
     * Gets the result of handleBack, true when the screen should close, in place of finishing the
     * activity.
     */
    public interface BackListener {
        void onBack(boolean finished);
    }

    /**
     * Body of the last getPicture command, used to answer the result with request code 1 and kept
     * across state saves.
     */
    private Map<String, Object> jsMapForPhoto;

    /**
     * Stores the pending picture command only when one exists; the cast needs the body's map to be
     * Serializable.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (jsMapForPhoto != null) {
            outState.putSerializable(KEY_PHOTO_JS_MAP, (Serializable) jsMapForPhoto);
        }
        LogUtils.logDebugTagged(TAG, getClass().getSimpleName() + " onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the pending picture command when one was saved, so a picture result arriving after
     * recreation can still be answered.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Map<String, Object> jsMapTemp = (Map<String, Object>) savedInstanceState.getSerializable(KEY_PHOTO_JS_MAP);
            if (null != jsMapTemp) {
                jsMapForPhoto = jsMapTemp;
            }
        }
        LogUtils.logDebugTagged(TAG, getClass().getSimpleName() + " onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Restores the status bar, then detaches and destroys the WebView; webContainer must be bound,
     * which bindViews does during setup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        restoreStatusBar(getActivity());

        if (webView != null) {
            webContainer.removeAllViews();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    public boolean isFromPush() {
        return fromPush;
    }

    /**
     * Defaults keep the built-in behavior. Returning true from onReceivedError2 or onPageStarted2
     * skips the fragment's own handling for that event.
     */
    public abstract static class WebViewCallback {

        public void onViewReady(View rootView, @Nullable Bundle savedInstanceState) {

        }

        /**
         * Return true to suppress the default error handling and the network error view.
         */
        public boolean onReceivedError2(WebView view, int errorCode, String description, String failingUrl) {
            return false;
        }

        /**
         * Return true to leave onBaseUrl unchanged for this page.
         */
        public boolean onPageStarted2(WebView view, String url, Bitmap favicon) {
            return false;
        }

        public void onPageFinished2(WebView view, String url) {

        }

    }

    /**
     * Applied on every onViewCreated, and released again in onDestroy through restoreStatusBar.
     */
    protected void applyStatusBar(Activity host) {
        ImmersiveHelper.apply(host, isFromPush());
    }

    protected void applyFullScreen(Activity host) {
        ImmersiveHelper.applyAfterLayout(host, isFromPush());
    }

    protected void restoreStatusBar(Activity host) {
        ImmersiveHelper.release(host, isFromPush());
    }
}
