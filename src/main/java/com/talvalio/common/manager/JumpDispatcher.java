/*
 * Routes a tap on a home-page service item to its destination, first recording a statistics event
 * when the item carries an event id. The action type and event id choose the branch in a fixed
 * order: mini program, driving licence score, the location-based pages, local zip pages when the
 * URL lacks "http", and last a switch on action type for web URLs. Items matching no branch open
 * nothing.
 */
package com.talvalio.common.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.model.HomePageService;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.ImageIntents;
import com.talvalio.util.StatisticsUtil;
import com.talvalio.widget.amap.LbsManager;

/**
 * 执行跳转
 */
public class JumpDispatcher {

    static String TAG = "JumpWebOrActivityManager";


    public static void dispatchHomeService(Context context, HomePageService item, String pageType , int position) {

        String umengEventId = item.getUmengEventId();
        String localId = item.getResourceName();
        String actionType = item.getAction();
        String wapUrl = item.getUrl();
        String service_jiazhaochafeng =MainApplication.loadString(R.string.umeng_config_cfw_jiazhaochafen); // 驾照分数

        // Recorded before dispatching, so the event is logged even when no branch opens anything.
        if (!TextUtils.isEmpty(umengEventId)) {
            StatisticsUtil.recordEventWithValue(pageType,position,umengEventId);
        }


        // Checked first, so a mini-program item opens even if its event id also matches a later
        // branch.
        if ("6".equals(actionType)) {
            // 跳转到小程序
            JumpManager.openMiniProgram(context, wapUrl);

        } else if (!TextUtils.isEmpty(umengEventId) && service_jiazhaochafeng.equals(umengEventId) && "3".equals(actionType)) {
            // 跳转到驾照分数
            JumpManager.openDrivingLicence(context, wapUrl, false);
        } else if (MainApplication.loadString(R.string.umeng_config_sy_violation_hot_point).equals(umengEventId) ||
                MainApplication.loadString(R.string.event_cxyapp_e_sy_nearbyVhp).equals(umengEventId) ) {
            // 违章高发地
            LbsManager.startLbsPage(context, LbsManager.PageType.VIOLATION_HOTPOINT);
        } else if (MainApplication.loadString(R.string.event_cxyapp_e_sy_nearbyPark).equals(umengEventId)) {
            LbsManager.startLbsPage(context, LbsManager.PageType.PARK);
        } else if (MainApplication.loadString(R.string.event_cxyapp_e_sy_nearby4s).equals(umengEventId)) {
            LbsManager.startLbsPage(context, LbsManager.PageType.CAR_SERVICE);
        } else if (MainApplication.loadString(R.string.event_cxyapp_e_sy_nearbyGas).equals(umengEventId)) {
            LbsManager.startLbsPage(context, LbsManager.PageType.GAS);
        } else if (MainApplication.loadString(R.string.event_cxyapp_e_sy_nearby_traffic).equals(umengEventId)) {
            LbsManager.startLbsPage(context, LbsManager.PageType.TRAFFIC);
        } else if (TextUtils.isEmpty(wapUrl) || !wapUrl.contains("http")) {
            if ("4".equals(actionType)) {
                if (TextUtils.isEmpty(localId)) {
                    LogUtils.logErrorNamed(TAG, "can't get the local resource name");
                    return;
                }

                if (localId.contains(".zip")) {
                    // The part before ".zip" becomes a folder holding index.html, so
                    // "violation.zip" opens "violation/index.html"; names without ".zip" open
                    // nothing.
                    String path = localId.split(".zip")[0] + "/index.html";
                    WebviewManager.openUrl(context, path);
                }
            }
        } else {
            // 跳转到外部链接
            switch (actionType) {
                // actionType must be non-null here, since switching on a null String throws;
                // values other than 1, 2, 4 and 5 fall through and open nothing.
                case "1": //无头
                    WebviewManager.openUrl(context, wapUrl);
                    break;
                case "2": //外部浏览器
                    openUrlInBrowser(context, wapUrl);
                    break;
                case "4": //本地
                    if (TextUtils.isEmpty(localId)) {
                        LogUtils.logErrorNamed(TAG, "can't get the local resource name");
                        return;
                    }

                    if (localId.contains(".zip")) {
                        String path = localId.split(".zip")[0] + "/index.html";
                        WebviewManager.openUrl(context, path);
                    }
                    break;
                case "5":   //弹出页面
                    // The mask web view is laid over MainActivity's whole-page layout, so other
                    // contexts, or an activity that is finishing, get nothing.
                    if (context instanceof MainActivity) {
                        MainActivity activity = (MainActivity) context;
                        if (!activity.isFinishing()) {
                            BaseWebViewManager.showMaskWebView(activity.getWholePageLayout(), wapUrl);
                        }
                    }

                    break;
            }


        }

    }

    /**
     * Starts an ACTION_VIEW intent only when ImageIntents.isIntentAvailable reports it usable;
     * otherwise the call does nothing.
     */
    public static void openUrlInBrowser(Context context, String url) {
        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (ImageIntents.isIntentAvailable(context, intent)) {
            context.startActivity(intent);
        }
    }
}
