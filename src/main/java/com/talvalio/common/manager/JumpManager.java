/*
 * Centralizes in-app navigation: starting MainActivity on a tab, handling deep-link intents,
 * opening H5 pages and launching WeChat mini programs. A deep link flows from handleSchemeIntent
 * through parseConverter, which unwraps marker-wrapped query values into a UrlConverter, to
 * dispatchHost, which maps the host to an open method. Each H5 open method configures a JumpHelper
 * and hands it to openJumpHelper, which opens an explicit URL directly or else looks one up by
 * setting key in the background, falls back to the default URL, and may open the home tab when
 * none is found.
 */
package com.talvalio.common.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.cxystatistics.core.EventBizBean;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.common.task.SubmitTask;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.UrlConverter;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.StatisticsUtil;

import java.net.URLDecoder;

/**
 * app内跳转处理
 */

public class JumpManager {

    public static final String EVENT_HANDLE_VIOLATION = "sy_chabanweizhang";

    private static final String TAG = "";

    /**
     * 启动主页
     * @param activity 当前页面
     * @param whichActivity 跳转到首页的哪一个位置的Fragment
     * @param clearTop 新任务
     */
    public static void startMainActivity(Context activity,int whichActivity,boolean clearTop){
        Intent intent=new Intent();
        intent.setClass(activity, MainActivity.class);

        // Only FLAG_ACTIVITY_NEW_TASK is added, which a non-Activity context needs to start an
        // activity; openJumpHelper passes its new-task flag here.
        if (clearTop){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // This class uses tab 1 for the home page and 5 for the "me" page.
        intent.putExtra(Constants.ExtraKey.TAB_INDEX, whichActivity);
        activity.startActivity(intent);
    }

    /**
     * Chosen by openJumpHelper when a helper asks for a new task; other helpers go through
     * BaseWebViewManager.openPage.
     */
    public static void openWebView(Context context, String url) {
        BaseWebViewManager.openPushPage(context, url, true);
    }

       /**
        * 启动targetActivity，非主页时以主页为底
        */
    private static void startActivityOrMain(Context context, Class<?> targetActivity) {

        Intent intent = createIntent(context, targetActivity);

        if (targetActivity.equals(MainActivity.class)) {

            context.startActivity(intent);
        } else {

            startActivityWithMain(context, intent);
        }
    }

    public static Intent createIntent(Context context, Class<?> targetActivity) {
        Intent intent = new Intent();
        intent.setClass(context, targetActivity);
        return intent;
    }

    // 在主页之上启动目标页面
    public static void startActivityWithMain(Context context, Intent targetIntent) {
        // Pressing back from the target therefore lands on the main page instead of leaving the
        // app.
        context.startActivities(new Intent[]{new Intent(context, MainActivity.class), targetIntent});
    }

    /**
     * scheme协议调起
     */
    public static void handleSchemeIntent(Activity activity, @Nullable Intent intent) {

        // Intents without data are ignored entirely, including the launch statistic.
        if (intent != null && intent.getData() != null) {

            StatisticsUtil.recordEventObject(new EventBizBean(activity.getResources().getString(R.string.event_launch_app_type)).setAttr1("scheme"));

            Uri data = intent.getData();

            UrlConverter converter = parseConverter(data);

            // Navigation runs before the submit task, which starts when either a token or an
            // activity code was found, the other possibly empty.
            dispatchHost(activity, converter);

            if (!TextUtils.isEmpty(converter.token) || !TextUtils.isEmpty(converter.activityCode)) {
                SubmitTask submitTask = new SubmitTask(converter.activityCode, converter.token);
                submitTask.execute();
            }
        }
    }

    @NonNull
    private static UrlConverter parseConverter(@NonNull Uri data) {
        // Host, scheme and every query value pass through FormatUtils.toSafeString before any
        // string method is called on them.
        String host = FormatUtils.toSafeString(data.getHost());
        String scheme = FormatUtils.toSafeString(data.getScheme());

        // Each value is wrapped in its marker, e.g. cwz.direct://couponDetail?paramA=parA(C1)&token=tok(T1)&activityCode=code(A1)
        String queryToken = FormatUtils.toSafeString(data.getQueryParameter("token"));
        String token = "";
        // A value is taken only when it contains its marker and a closing parenthesis, running
        // from just after the marker to the first ")". For "tok(T1)" the marker is at 0, start is
        // 4, end is 6, and the token is "T1"; otherwise it stays empty.
        if (queryToken.contains("tok(") && queryToken.contains(")")) {
            int start = queryToken.indexOf("tok(") + 4;
            int end = queryToken.indexOf(")");
            token = queryToken.substring(start, end);
        }

        String queryActivityCode = FormatUtils.toSafeString(data.getQueryParameter("activityCode"));
        String activityCode = "";
        if (queryActivityCode.contains("code(") && queryActivityCode.contains(")")) {
            // The offsets 4 and 5 equal the lengths of "tok(" and of "code(", "parA(", "parB(", so
            // start lands inside the parentheses; "code(A1)" gives start 5, end 7 and "A1".
            int start = queryActivityCode.indexOf("code(") + 5;
            int end = queryActivityCode.indexOf(")");
            activityCode = queryActivityCode.substring(start, end);
        }

        String queryParamA = FormatUtils.toSafeString(data.getQueryParameter("paramA"));
        String paramA = "";
        if (queryParamA.contains("parA(") && queryParamA.contains(")")) {
            int start = queryParamA.indexOf("parA(") + 5;
            int end = queryParamA.indexOf(")");
            paramA = queryParamA.substring(start, end);
        }

        String queryParamB = FormatUtils.toSafeString(data.getQueryParameter("paramB"));
        String paramB = "";
        if (queryParamB.contains("parB(") && queryParamB.contains(")")) {
            int start = queryParamB.indexOf("parB(") + 5;
            int end = queryParamB.indexOf(")");
            paramB = queryParamB.substring(start, end);
        }

        UrlConverter converter = new UrlConverter();
        converter.activityCode = activityCode;
        converter.host = host;
        converter.paramA = paramA;
        converter.paramB = paramB;
        converter.scheme = scheme;
        converter.token = token;
        return converter;
    }

    private static void dispatchHost(Activity activity, UrlConverter converter) {

        String host = converter.host;
        String paramA = converter.paramA;
        String paramB = converter.paramB;

        // Unknown hosts, including an empty one, are logged and open the home tab; hosts whose
        // required paramA is empty open nothing.
        switch (host) {
            case "home": // 跳转到首页
                if (!(activity instanceof MainActivity)) {
                    startMainActivity(activity, 1, false);
                }
                break;
            case "violationList": // 查看违章列表
                // paramA becomes the URL suffix and a new task is requested; openViolationList
                // returns early when it is empty.
                openViolationList(activity, null, paramA, true);
                break;
            case "openWebView": // 打开网页
                if (!TextUtils.isEmpty(paramA)) {
                    // paramA arrives URL-encoded; the one-argument URLDecoder.decode uses the
                    // platform default charset.
                    openWebView(activity, URLDecoder.decode(paramA));
                }
                break;
            case "me": // 跳转到我的页面
                // Switches the running MainActivity to tab 5 instead of starting another instance.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).showFragment(5, false);
                } else {
                    startMainActivity(activity, 5, false);
                }
                break;
            case "queryLicenseScore": // 查看驾驶证分数
                // A null URL makes openJumpHelper fetch the page by its setting key.
                openDrivingLicence(activity, null, true);
                break;
            case "couponList": // 查看优惠券列表
                openCouponList(activity, true, true);
                break;
            case "couponDetail": // 查看优惠券详情
                if (!TextUtils.isEmpty(paramA)) {
                    openCouponDetail(activity, paramA, true, true);
                }
                break;
            default: // 不可识别的参数，跳转到首页
                LogUtils.logInfoTagged(TAG, "不可识别的跳转参数：" + host);
                startMainActivity(activity, 1, false);
                break;
        }
    }

    /**
     * 打开首页一排轮播图,打开添加车辆页面
     *
     * @param context 上下文
     * @param url       网址
     */
    public static void openH5Index(Context context, String url) {

        // A non-empty url from the caller wins; otherwise the setting value and then the add-car
        // URL are tried.
        JumpHelper jumpHelper = new JumpHelper(url)
                .setSettingKey("h5IndexAddCar")
                .setDefaultUrl(Constants.H5Url.getAddCarUrl())
                .setNeedNewTask(false);

        openJumpHelper(context, jumpHelper);
    }

    public static void openEditCar(Context context, String url, final String suffix) {

        // The suffix is appended to whichever URL is finally resolved: explicit, configured or
        // default.
        JumpHelper jumpHelper = new JumpHelper(url) {
            @Override
            public String wrapUrl(String url1) {
                return url1 + suffix;
            }
        }.setSettingKey("h5IndexEditCar")
                .setDefaultUrl(Constants.H5Url.getEditCarUrl())
                .setNeedNewTask(false);

        openJumpHelper(context, jumpHelper);
    }

    public static void openViolationList(Context context, String url, final String suffix, boolean needNewTask) {

        if (TextUtils.isEmpty(suffix)) {
            return;
        }

        JumpHelper jumpHelper = new JumpHelper(url) {
            @Override
            public String wrapUrl(String url1) {
                return url1 + suffix;
            }
        }.setSettingKey("h5IndexViolationList")
                .setDefaultUrl(Constants.H5Url.getViolationListUrl())
                .setNeedNewTask(needNewTask);

        openJumpHelper(context, jumpHelper);
    }

    public static void openViolationsHandle(Context context) {

        // With neither URL nor default, an empty setting falls to the default needToMainIfFailed
        // of true, opening the home tab in a new task.
        JumpHelper jumpHelper = new JumpHelper(null)
                .setSettingKey("h5IndexViolationsHandle")
                .setNeedNewTask(true);

        openJumpHelper(context, jumpHelper);
    }

    public static void openDrivingLicence(Context context, String url, boolean needNewTask) {
        JumpHelper jumpHelper = new JumpHelper(url)
                .setSettingKey("h5IndexDrivingLicence")
                .setNeedNewTask(needNewTask);

        openJumpHelper(context, jumpHelper);
    }

    /**
     * 打开优惠券列表页
     */
    public static void openCouponList(Context context, boolean needNewTask, boolean needToMainIfFailed) {

        // No default URL is set, so a missing setting either opens the home tab or does nothing,
        // as needToMainIfFailed says.
        JumpHelper jumpHelper = new JumpHelper(null)
                .setSettingKey("h5IndexCouponList")
                .setNeedNewTask(needNewTask)
                .setNeedToMainIfFailed(needToMainIfFailed);

        openJumpHelper(context, jumpHelper);
    }

    public static void openCouponDetail(Context context, final String couponId,
                                        boolean needNewTask, boolean needToMainIfFailed) {

        if (TextUtils.isEmpty(couponId)) {
            return;
        }

        // For a resolved URL U the page opened is U followed by the coupon id.
        JumpHelper jumpHelper = new JumpHelper(null) {
            @Override
            public String wrapUrl(String url1) {
                return url1 + couponId;
            }
        }.setSettingKey("h5IndexCouponDtl")
                .setNeedNewTask(needNewTask)
                .setNeedToMainIfFailed(needToMainIfFailed);

        openJumpHelper(context, jumpHelper);
    }

    /**
     * 打开我的订单
     * @param context 上下文
     * @param needNewTask 是否启动新任务
     * @param needToMainIfFailed 失败时，是否打开首页
     */
    public static void openOrderList(Context context, boolean needNewTask, boolean needToMainIfFailed) {

        // The order-list default means the home-tab fallback is reached only if that URL is empty
        // too.
        JumpHelper jumpHelper = new JumpHelper(null)
                .setSettingKey("h5IndexOrderList")
                .setDefaultUrl(Constants.H5Url.getMyOrderUrl())
                .setNeedNewTask(needNewTask)
                .setNeedToMainIfFailed(needToMainIfFailed);

        openJumpHelper(context, jumpHelper);
    }

    public static void openViolationOrderDetail(Context context, final String orderNo) {
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }

        // Both flags are off, so the page opens through BaseWebViewManager.openPage and an
        // unresolved URL ends silently.
        JumpHelper jumpHelper = new JumpHelper(null) {
            @Override
            public String wrapUrl(String url) {
                return url + orderNo;
            }
        }.setSettingKey("h5IndexViolationOrderDtl")
                .setNeedNewTask(false)
                .setNeedToMainIfFailed(false);

        openJumpHelper(context, jumpHelper);
    }

    private static void openJumpHelper(final Context context, final JumpHelper help) {
        // A settingKey is required even when an explicit URL is set; without one nothing opens.
        if (context == null || help == null || TextUtils.isEmpty(help.getSettingKey())) {
            return;
        }

        if (!TextUtils.isEmpty(help.getUrl())) {
            // wrapUrl is applied only here, while setUrl stores the unwrapped value, so a suffix
            // is added exactly once.
            String url = help.wrapUrl(help.getUrl());
            if (help.isNeedNewTask()) {
                openWebView(context, url);
            } else {
                BaseWebViewManager.openPage(context, url);
            }
        } else {
            // The lookup completes later in a callback, which stores the resolved URL in this same
            // helper.
            AppBaseSettingManager.getAppBaseSettingByNameInAsyncTask(help.getSettingKey(), new AppBaseSettingManager.AppBaseSettingGotCallback() {
                @Override
                public void onAppBaseSettingGot(@Nullable AppBaseSetting appBaseSetting) {
                    String url = "";
                    if (appBaseSetting != null) {
                        url = appBaseSetting.getModelValue();
                    }
                    if (TextUtils.isEmpty(url)) {
                        url = help.getDefaultUrl();
                    }

                    if (!TextUtils.isEmpty(url)) {
                        help.setUrl(url);
                        // The recursive call now finds a non-empty URL and takes the direct
                        // branch, so no second lookup happens.
                        openJumpHelper(context, help);
                    } else if (help.isNeedToMainIfFailed()) {
                        // The new-task flag doubles as the clearTop argument, adding
                        // FLAG_ACTIVITY_NEW_TASK when set.
                        startMainActivity(context, 1, help.isNeedNewTask());
                    }
                }
            });
        }
    }

    /**
     * Holds one jump's configuration. Setters return this, so a configured anonymous subclass
     * chains straight into openJumpHelper; subclasses override wrapUrl to append an id or suffix.
     * isNeedNewTask starts false and isNeedToMainIfFailed starts true.
     */
    public static class JumpHelper {
        private String url;
        private String defaultUrl;
        private String settingKey;
        private boolean isNeedNewTask;
        private boolean isNeedToMainIfFailed = true;

        public JumpHelper(@Nullable String url) {
            this.url = url;
        }

        /**
         * 链接url, 如果同时设置了settingKey, 会优先加载此url
         *
         * @return url
         */
        @Nullable
        private String getUrl() {
            return url;
        }

        public JumpHelper setUrl(String url) {
            this.url = url;
            return this;
        }

        public String getDefaultUrl() {
            return defaultUrl;
        }

        /**
         * 默认链接, 如果settingKey未找到链接, 会使用此链接, 如果此链接仍然为空, 可能会打开首页
         */
        public JumpHelper setDefaultUrl(String defaultUrl) {
            this.defaultUrl = defaultUrl;
            return this;
        }

        /**
         * 链接获取的settingKey
         */
        @NonNull
        public String getSettingKey() {
            return settingKey;
        }

        public JumpHelper setSettingKey(@NonNull String settingKey) {
            this.settingKey = settingKey;
            return this;
        }

        /**
         * 是否需要启动新任务打开
         */
        public boolean isNeedNewTask() {
            return isNeedNewTask;
        }

        public JumpHelper setNeedNewTask(boolean needNewTask) {
            isNeedNewTask = needNewTask;
            return this;
        }

        /**
         * 当最终url为空时, 是否打开首页
         */
        public boolean isNeedToMainIfFailed() {
            return isNeedToMainIfFailed;
        }

        public JumpHelper setNeedToMainIfFailed(boolean needToMainIfFailed) {
            isNeedToMainIfFailed = needToMainIfFailed;
            return this;
        }

        @Override
        public String toString() {
            return "JumpHelper{" +
                    "url='" + url + "" + defaultUrl +
                    "', settingKey='" + settingKey + '\'' +
                    ", isNeedNewTask=" + isNeedNewTask +
                    ", isNeedToMainIfFailed=" + isNeedToMainIfFailed +
                    '}';
        }

        public String wrapUrl(String prefixedUrl) {
            return prefixedUrl;
        }
    }


    /**
     * 打开小程序
     *
     * @param context
     * @param cmsJsonItemUrl 小程序信息url，含 userName、path、miniProgramType 参数
     */
    public static void openMiniProgram(Context context, String cmsJsonItemUrl) {

        String userName;
        String path;
        String miniProgramType;
        try {
            // An empty userName is only logged and the launch still proceeds; a missing path
            // becomes empty and any type other than "1" or "2" becomes 0. Any exception, such as
            // from a null URL, is printed and the jump is dropped.
            Uri uri = Uri.parse(cmsJsonItemUrl);
            userName = uri.getQueryParameter("userName");
            path = uri.getQueryParameter("path");
            miniProgramType = uri.getQueryParameter("miniProgramType");
            if (TextUtils.isEmpty(userName)) {
                LogUtils.logErrorNamed("-->", "toWXApp error: url=" + cmsJsonItemUrl);
            }
            if (TextUtils.isEmpty(path)) {
                path = "";
            }


            //跳转到小程序
            int miniprogramtype = 0;
            if ("0".equals(miniProgramType)) {
                miniprogramtype = 0;
            } else if ("1".equals(miniProgramType)) {
                miniprogramtype = 1;
            } else if ("2".equals(miniProgramType)) {
                miniprogramtype = 2;
            }

            launchWeChatMiniProgram(context,userName,path,miniprogramtype);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * 跳转到微信小程序
     */
    public static boolean launchWeChatMiniProgram(Context context,String userName, String appPath, int miniprogramType) {

        // Returns false after a toast when the app is not installed; otherwise the app id is
        // registered before the request is sent, and sendReq's result is returned.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "");
        if (!api.isWXAppInstalled()) {
            ToastUtils.makeShortToast("您还没打开微信或是没安装");
            return false;
        }
        // 将应用的appId注册到微信
        api.registerApp("");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 拉起的小程序的username
        req.path = appPath; // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = miniprogramType; //拉起小程序类型 0-正式版 1-预览版 2-体验版

        return api.sendReq(req);
    }

}
