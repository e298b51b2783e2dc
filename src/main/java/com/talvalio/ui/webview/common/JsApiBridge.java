/*
 * Connects H5 pages in a CxWebView to native features such as login, payment, sharing, pictures,
 * storage, chat, navigation and title-bar control. callAppFromH5 and sendEventFromHTML receive a
 * command name plus a JSON string, parse it with Gson, and dispatch by name to a private handler.
 * Each handler checks the "data" node, does its native work and answers by loading a javascript:
 * URL from genH5RespUrl that carries commandId, command, status (0 success, 1 failure), message
 * and data. Scan, login and payment keep the request map so that the public methods
 * onScanQrCodeRst, onLoginRst, onUnionPayRst and onPayResumeIfNeed can answer later. Android calls
 * JavascriptInterface methods on a background thread, so view work is moved to the UI thread
 * through runOnUiThread or cxWebView.post.
 */
package com.talvalio.ui.webview.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarinor.applib.dialog.DialogUtils;
import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.BitmapUtils;
import com.drarinor.applib.utils.BitmapUtils2;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.LoadingDialog;
import com.drarinor.cxystatistics.tracking.BehaviorRecorder;
import com.google.gson.Gson;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.base.BaseFragmentActivity;
import com.talvalio.base.PermissionKeyHandler;
import com.talvalio.common.Constants;
import com.talvalio.common.easeChat.EaseChatUtil;
import com.talvalio.common.manager.JumpDispatcher;
import com.talvalio.common.manager.JumpManager;
import com.talvalio.common.manager.sp.LocationPrefs;
import com.talvalio.common.task.LoadMessageTypeTask;
import com.talvalio.common.task.RefreshUserTask;
import com.talvalio.http.network.H5OrderApi;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.EaseShop;
import com.talvalio.model.entity.Goods;
import com.talvalio.model.entity.H5StorageBean;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.GoodsManager;
import com.talvalio.model.manager.H5StorageManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.pay.PayManager;
import com.talvalio.pay.PayOrder;
import com.talvalio.pay.WxPayQueryTask;
import com.talvalio.share.ShareHelper;
import com.talvalio.share.ShareManager;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.StatisticsUtil;
import com.talvalio.util.picture.PictureSelector;
import com.talvalio.widget.amap.AmapLocationSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * js交互辅助类<br>
 * 处理所有来自H5的浏览器命令
 */
public class JsApiBridge {

    private static final String TAG = "JsApiBridge";

    /**
     * Shared Gson instance from AppActionUtils. It parses incoming command JSON, serializes every
     * reply in genH5RespUrl and turns IM extend params into JSON, and getGson exposes it.
     */
    private Gson gson;

    /**
     * 上下文
     */
    private Context context;
    /**
     * Target of every reply through loadJsUrl, and the object that performs the title, toolbar,
     * loading, login and close actions the handlers request.
     */
    private CxWebView cxWebView;
    /**
     * Replaced by each "picture" or "getPictures" command, so it holds only the latest selector;
     * getPicsHelper returns it.
     */
    private PictureSelector picsHelper;

    /**
     * Filled by the "config" command through setRegApis and exposed through getRegApis.
     */
    private List<String> regApis;
    /**
     * Copy of the latest payOrder request, including the "callback" key that callAppFromH5 adds.
     * payH5Order empties it, then refills it on the view thread after payment starts.
     * onUnionPayRst and onPayResumeIfNeed read it to reach the right H5 callback.
     */
    private Map jsMap4Pay;//保存支付请求的参数
    /**
     * Last login request map. onLoginRst reads its "callback" and "commandId" to address the
     * reply.
     */
    private Map jsMap4Login;//保存登录请求的参数
    /**
     * PayOrder created by the latest payOrder command. onUnionPayRst takes the order number and
     * pay type from it, and onPayResumeIfNeed checks whether its callback has finished.
     */
    private PayOrder payBiz4H5;//网页的支付业务对象
    /**
     * Loaded from the "KeFuEntryUrl" base setting the first time customer service is requested.
     * Only null triggers the lookup, so the first value returned is reused afterwards.
     */
    private String cscUrl;//客服地址
    /**
     * Guard against opening a second chat while one is starting. openIM sets it just before
     * startForcedChat; the chat success or fail callback clears it, and so does an exception while
     * preparing the request.
     */
    private boolean isIMStarting;

    /**
     * The context is often expected to be an Activity. Many handlers answer with a parameter error
     * otherwise, and the picture handlers also cast it to PermissionKeyHandler.
     */
    public JsApiBridge(Context context, CxWebView cxWebView) {
        gson = AppActionUtils.getGson();
        regApis = new ArrayList<>();
        isIMStarting = false;
        this.context = context;
        this.cxWebView = cxWebView;
    }

    /**
     * call app method,要求方法名字不混淆
     * 1、使用webview的javascript回调
     *
     * @param method   h5命令标记(见平台层接口规范文档)
     * @param json     h5回传的命令参数（json格式）,json核心字段：data
     * @param callBack h5回调方法名
     */
    @JavascriptInterface
    public void callAppFromH5(String method, String json, String callBack) {
        // Nothing was parsed yet, so the reply carries an empty commandId and command with status
        // 1.
        if (TextUtils.isEmpty(method) || TextUtils.isEmpty(json)) {
            cxWebView.loadJsUrl(genH5RespUrl(callBack, "", "", 1, "未知请求", null));
            return;
        }

        LogUtils.logDebugTagged(TAG, json);

        // Gson reads JSON numbers into a Map as Double values. That is why later code accepts
        // "1.0" for isNeedCrop and goes through castToDouble. The JSON text null yields a null
        // map, which the next check answers.
        Map jsMap = gson.fromJson(json, Map.class);
        LogUtils.logDebugTagged(TAG, cxWebView.getUrl4Log() + " got a h5 command: " + method + "----" + jsMap);
        if (jsMap == null) {
            cxWebView.loadJsUrl(genH5RespUrl(callBack, "", "", 1, context.getString(R.string.js_param_error), null));
            return;
        }
        // The commandId is echoed in every reply so H5 can match answers to requests. Storing the
        // callback name in jsMap lets the deferred flows (scan, login, pay), which keep only the
        // map, find the callback later.
        String commandId = FormatUtils.toSafeString(jsMap.get("commandId"));//每个请求唯一的标记
        jsMap.put("callback", callBack);
        final Object dataObj = jsMap.get("data");//data节点的对象
        // Most handlers reply before they return. scanTwoDimension, login and payOrder pass the
        // whole jsMap on and answer later, or from their own callbacks. An unrecognized name gets
        // status 1 carrying the method name.
        switch (method) {
            case "config":
                apiConfig(commandId, dataObj, callBack);
                break;
            case "getSymbol":
                getSymbol(commandId, dataObj, callBack);
                break;
            case "customizeTopRightButton":
                updateMenu(commandId, dataObj, callBack);
                break;
            case "customizeTitleText":
                updateTitle(commandId, dataObj, callBack);
                break;
            case "controlTitleLayout":
                ctrlToolbar(commandId, dataObj, callBack);
                break;
            case "customizeBackText":
                updateToolbarLeftTxt(commandId, dataObj, callBack);
                break;
            case "scanTwoDimension":
                // No reply here; the result comes back through onScanQrCodeRst with this same map.
                cxWebView.scanQrCode(jsMap);
                break;
            case "openToExternalBrowser":
                openToExternalBrowser(commandId, dataObj, callBack);
                break;
            case "controlLoading":
                ctrlLoading(commandId, dataObj, callBack);
                break;
            case "sendBroadcast":
                sendBroadcast(commandId, dataObj, callBack);
                break;
            case "shock":
                vibrate4Js(commandId, callBack);
                break;
            case "picture":
                getPicture(commandId, jsMap, callBack);
                break;
            case "getPictures":
                getPictures(commandId, jsMap, callBack);
                break;
            case "close":
                closeCurPage(commandId, callBack);
                break;
            case "share":
                share4Js(commandId, dataObj, callBack);
                break;
            case "login":
                // The answer comes from onLoginRst, which reads the map saved as jsMap4Login.
                login(jsMap);
                break;
            case "openNewBrowserWithURL":
                openNewPage(commandId, dataObj, callBack);
                break;
            case "startAppCustomerService":
                startCustomerService(commandId, callBack);
                break;
            case "getCars":
                getCars(commandId, callBack);
                break;
            case "payOrder":
                // The answer goes out through onH5PayResp, either right away on an error or after
                // the payment result.
                payH5Order(jsMap);
                break;
            case "jump":
                jumpToApp(commandId, dataObj, callBack);
                break;
            case "openGoodsDtl":
                openGoodsDtlPage(commandId, dataObj, callBack);
                break;
            case "getIMExtendParams":
                getIMExtendParams(commandId, callBack);
                break;
            case "showRedEnvelopeForIM":
                sendRedPacket4IM(commandId, dataObj, callBack);
                break;
            case "showShareViolationForIM":
                sendShareViolation4IM(commandId, dataObj, callBack);
                break;
            case "showGetRedEnvelope":
                sendConfirmRedPacket(commandId, dataObj, callBack);
                break;
            case "openIM":
                openIM(commandId, dataObj, callBack);
                break;
            case "getRedPackParams":
                getRedPacket4IM(commandId, callBack);
                break;
            case "handleStorage":
                saveH5Storage(commandId, dataObj, callBack);
                break;
            case "launchMiniProgramReq":
                launchMiniProgramReq(commandId, dataObj, callBack);
                break;
            default:
                cxWebView.loadJsUrl(genH5RespUrl(callBack, commandId, method, 1, "未知请求", null));
        }
    }

    /**
     * Needs "userName" in data; "path" is optional. miniProgramType "0", "1" or "2" maps to the
     * same int, and any other or missing value leaves m at 0. A value that is not a String, such
     * as a number Gson read as Double, throws ClassCastException; it is caught and answered with
     * status 1. Status 0 is sent only when JumpManager.launchWeChatMiniProgram returns true. The
     * message is empty in both cases.
     */
    private void launchMiniProgramReq(String commandId, Object dataObj, String callBack) {
        boolean ok = false;
        try {
            if (null == dataObj || !(dataObj instanceof Map) || !((Map) dataObj).containsKey("userName")) {
                ok = false;
            } else {
                String id = (String) ((Map) dataObj).get("userName");
                String path = "";
                if (((Map) dataObj).containsKey("path")) {
                    path = (String) ((Map) dataObj).get("path");
                }
                int m = 0;
                String type = "";
                if (((Map) dataObj).containsKey("miniProgramType")) {
                    type = (String) ((Map) dataObj).get("miniProgramType");
                }
                if ("0".equals(type)) {
                    m = 0;
                } else if ("1".equals(type)) {
                    m = 1;
                } else if ("2".equals(type)) {
                    m = 2;
                }
                ok = JumpManager.launchWeChatMiniProgram(context, id, path, m);
            }
        } catch (Exception e) {
            ok = false;
        }

        if (ok) {
            cxWebView.loadJsUrl(genH5RespUrl(callBack, commandId, "launchMiniProgramReq", 0, "", null));
        } else {
            cxWebView.loadJsUrl(genH5RespUrl(callBack, commandId, "launchMiniProgramReq", 1, "", null));
        }
    }

    /**
     * storageType picks the operation: dbset, dbget or dbdel on the database, and fileset, fileget
     * or filedel on the file store. Only dbget and fileget produce response data. Any exception,
     * such as a non-String storageType, is caught and answered with status 1.
     */
    private void saveH5Storage(String commandId, Object dataObj, String callBack) {
        boolean ok = false;
        Object rspData = null;
        try {
            if (null == dataObj || !(dataObj instanceof Map) || !((Map) dataObj).containsKey("storageType")) {
                ok = false;
            } else {
                ok = true;
                String type = (String) ((Map) dataObj).get("storageType");
                List<H5StorageBean> beans = new ArrayList<>();
                // dataList must parse into beans first. A missing dataList reaches the parser as
                // null, its loop throws, and the parser returns false, which makes the reply
                // status 1.
                if (parseH5StorageBean((List<Map<String, Object>>) ((Map) dataObj).get("dataList"), beans)) {
                    if ("dbset".equals(type)) {
                        new H5StorageManager().setH5torageBeans(beans);
                    } else if ("dbget".equals(type)) {
                        List<H5StorageBean> list = new H5StorageManager().getH5StorageBeans(beans);
                        rspData = genH5StorageRsp(list, (Map<String, Object>) dataObj);
                    } else if ("dbdel".equals(type)) {
                        new H5StorageManager().deleteH5StorageBeans(beans);
                    } else if ("fileset".equals(type)) {
                        new H5StorageManager().setH5torageBeans2File(beans);
                    } else if ("fileget".equals(type)) {
                        List<H5StorageBean> beansFromFile = new H5StorageManager().getH5StorageBeansFromFile(beans);
                        rspData = genH5StorageRsp(beansFromFile, (Map<String, Object>) dataObj);
                    } else if ("filedel".equals(type)) {
                        new H5StorageManager().deleteH5StorageBeans4File(beans);
                    }
                } else {
                    ok = false;
                }
            }
        } catch (Exception e) {
            ok = false;
        }

        if (ok) {
            cxWebView.loadJsUrl(genH5RespUrl(callBack, commandId, "handleStorage", 0, "", rspData));
        } else {
            cxWebView.loadJsUrl(genH5RespUrl(callBack, commandId, "handleStorage", 1, "", rspData));
        }
    }

    /**
     * Builds the "get" reply by echoing storageType and listing one {key, data} map per bean. Two
     * stored beans give dataList [{key:k1,data:v1},{key:k2,data:v2}].
     */
    private Object genH5StorageRsp(List<H5StorageBean> list, Map<String, Object> dataObj) {
        Map map = new HashMap<>();
        map.put("storageType", dataObj.get("storageType"));
        List<Map> mapList = new ArrayList<>();
        for (H5StorageBean bean : list) {
            Map m = new HashMap<>();
            m.put("key", bean.getH5Key());
            m.put("data", bean.getH5Value());
            mapList.add(m);
        }
        map.put("dataList", mapList);
        return map;
    }

    /**
     * Converts each {key, data} entry into an H5StorageBean and appends it to beans. It returns
     * false on any exception, leaving beans partly filled; callers ignore that list when the
     * result is false.
     */
    private boolean parseH5StorageBean(List<Map<String, Object>> list, List<H5StorageBean> beans) {
        try {
            for (Map map : list) {
                H5StorageBean item = new H5StorageBean();
                item.setH5Key((String) map.get("key"));
                if (map.containsKey("data")) {
                    // The regex replacement puts a backslash before every double quote, so data
                    // {"a":1} is stored as {\"a\":1}. A data value that is not a String, such as a
                    // nested JSON object, throws here and makes the parse fail. A missing data key
                    // stores an empty value.
                    item.setH5Value(((String) map.get("data")).replaceAll("\"", "\\\\\""));
                } else {
                    item.setH5Value("");
                }
                beans.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * call app method,要求方法名字不混淆
     *
     * @param json     h5回传的命令参数（json格式）,json核心字段：command
     * @param callBack h5回调方法名
     */
    @JavascriptInterface
    public void sendEventFromHTML(String json, String callBack) {
        // A second entry point: the command name comes from the JSON's own "command" field, and
        // the whole JSON is then handled by callAppFromH5. Because the map keeps "command",
        // replies on the payOrder path can pass the command check in onH5PayResp.
        if (TextUtils.isEmpty(json)) {
            cxWebView.loadJsUrl(genH5RespUrl(callBack, "", "", 1, "未知请求", null));
            return;
        }
        Map map = gson.fromJson(json, Map.class);
        String command = FormatUtils.toSafeString(map.get("command"));
        callAppFromH5(command, json, callBack);
    }

    /**
     * invoke h5 callback method
     *
     * @param method h5 method
     * @param args   invoke params
     */
    public void callH5(final WebView webView, final String method, final Object... args) {
        // Native-to-H5 call. It does nothing when webView is null or method is empty. Each
        // argument goes into the script as its raw string form, so a string argument must already
        // be a quoted JS literal.
        if (webView == null) {
            return;
        }
        if (TextUtils.isEmpty(method)) {
            return;
        }
        // The script is built and loaded on the WebView's own thread, since loadUrl has to run
        // there.
        webView.post(new Runnable() {

            @Override
            public void run() {
                final StringBuffer runJs = new StringBuffer();
                runJs.append("javascript:try { var rst=");
                runJs.append(method + "(");
                if (args != null) {
                    int length = args.length;
                    for (int i = 0; i < length; i++) {
                        String param = FormatUtils.toSafeString(args[i]);
                        runJs.append(param);
                        if (i != length - 1) {
                            runJs.append(",");
                        }
                    }
                }
                // Wraps the call in try/catch. Both the return value and any error message go back
                // through myjavascript.onCallH5Callback, so the reply arrives only if this bridge
                // is exposed to the page under that name. For callH5(wv, "cxyClickBack") the
                // script is "javascript:try { var rst=cxyClickBack();
                // myjavascript.onCallH5Callback('cxyClickBack', rst);} catch (error)
                // {myjavascript.onCallH5Callback('cxyClickBack', 'req h5 err: ' + error)}".
                runJs.append("); myjavascript.onCallH5Callback('").append(method + "', rst);}").append(" catch (error) {")
                        .append("myjavascript.onCallH5Callback('" + method + "', 'req h5 err: ' + error)")
                        .append("}");
                LogUtils.logDebugTagged(TAG, webView.getUrl() + " === loadUrl:" + runJs.toString());
                // The script is dropped when the host BaseActivity reports active false or the
                // host BaseFragmentActivity reports created false.
                if (context instanceof BaseActivity) {
                    if (!((BaseActivity) context).active) {
                        return;
                    }
                }
                if (context instanceof BaseFragmentActivity) {
                    if (!((BaseFragmentActivity) context).created) {
                        return;
                    }
                }
                webView.loadUrl(runJs.toString());
            }
        });
    }

    @JavascriptInterface
    public void onCallH5Callback(String method, String result) {
        LogUtils.logDebugTagged(TAG, "onCallH5Callback: " + method + "----" + result);
        if (cxWebView == null) {
            return;
        }
        switch (method) {
            case "cxyClickBack":
                boolean requestClose = false;
                if ("true".equals(result)) {
                    requestClose = true;
                } else {
                    requestClose = false;
                }
                cxWebView.handleBackEvent(requestClose);
                break;
        }
    }

    public Gson getGson() {
        return gson;
    }

    public List<String> getRegApis() {
        return regApis;
    }

    /**
     * A non-empty list is appended to the existing entries without removing duplicates, and null
     * or empty clears them all. Configuring ["a"] and then ["b"] leaves ["a","b"]; configuring []
     * afterwards empties the list.
     */
    public void setRegApis(@Nullable List<String> regApis) {
        if (regApis != null && regApis.size() != 0) {
            this.regApis.addAll(regApis);
        } else {
            this.regApis.clear();
        }
    }

    /**
     * Needs data.jsApiList. A value that is not a list fails the cast and is caught, and that
     * exception's message becomes the reply message. An empty list succeeds with status 0 and
     * clears the registered APIs.
     */
    private void apiConfig(String rspId, Object dataObj, String callBack) {
        String msg = "";
        int code = 1;
        if (dataObj == null || !(dataObj instanceof Map)) {
            msg = context.getString(R.string.js_param_error);
            code = 1;
        } else {
            try {
                Map map = (Map) dataObj;
                List<String> regApis = (List<String>) map.get("jsApiList");
                if (regApis != null) {
                    setRegApis(regApis);
                    code = 0;
                } else {
                    msg = context.getString(R.string.js_param_error);
                    code = 1;
                }
            } catch (Exception e) {
                msg = e.getMessage();
                code = 1;
            }
        }
        cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "config", code, msg, null));
    }

    /**
     * 获取业务参数标记信息（各种deviceId、渠道号、版本号等）
     *
     * @param rspId    回调到js时的标记
     * @param dataObj  请求的参数(键为需要获取的各业务参数名称)
     * @param callBack js回调方法名
     */
    private void getSymbol(String rspId, Object dataObj, String callBack) {
        // Only the keys present in data are filled, and their values are ignored. A null data, a
        // non-Map data or no recognized key leaves the map empty, which gives status 1 with the
        // system-busy message. Any exception discards every value gathered so far.
        Map jsRequestParams = new HashMap();
        Map map = new HashMap();
        if (dataObj != null) {
            try {
                Map dataObjMap = (Map) dataObj;
                if (dataObjMap.containsKey("deviceId")) {
                    map.put("deviceId", UserManager.getUser().getDeviceId());
                }
                if (dataObjMap.containsKey("lng")) {
                    // Longitude and latitude come from the last AmapLocationSource point as
                    // strings, or an empty string when no point is known yet.
                    map.put("lng", (AmapLocationSource.lastPoint != null) ? AmapLocationSource.lastPoint.getLongitude() + "" : "");
                }
                if (dataObjMap.containsKey("lat")) {
                    map.put("lat", (AmapLocationSource.lastPoint != null) ? AmapLocationSource.lastPoint.getLatitude() + "" : "");
                }
                if (dataObjMap.containsKey("version")) {
                    map.put("version", AppActionUtils.getVersionName(context));
                }
                if (dataObjMap.containsKey("channel")) {
                    map.put("channel", AppActionUtils.getChannel());
                }
                if (dataObjMap.containsKey("nickName")) {
                    map.put("nickName", UserManager.getUserName());
                }
                if (dataObjMap.containsKey("headImage")) {
                    map.put("headImage", FormatUtils.toSafeString(UserManager.getUser().getImage()));
                }
                if (dataObjMap.containsKey("phone")) {
                    map.put("phone", UserManager.getPhoneNumber());
                }
                if (dataObjMap.containsKey("businessIdForIM")) {
                    map.put("businessIdForIM", EaseChatUtil.getCurrentShopImId());
                }
                if (dataObjMap.containsKey("userIdForIM")) {
                    map.put("userIdForIM", EaseChatUtil.getCurrentUserName());
                }
                if (dataObjMap.containsKey("city")) {
                    // City name, city code and area code come from location prefs, with the
                    // built-in defaults used when nothing is stored.
                    map.put("city", FormatUtils.toSafeString(LocationPrefs.getString2("userCityName", "北京")));
                }
                if (dataObjMap.containsKey("cityCode")) {
                    map.put("cityCode", FormatUtils.toSafeString(LocationPrefs.getString2("userCityCode", "11")));
                }
                if (dataObjMap.containsKey("cityAreaCode")) {
                    map.put("cityAreaCode", FormatUtils.toSafeString(LocationPrefs.getString2("userCityAreaCode", "010")));
                }
                if (dataObjMap.containsKey("accountId")) {
                    // "accountId" and "token" are blank unless the user is logged in, while
                    // "accountIdX" and "tokenX" below are read without that check.
                    map.put("accountId", FormatUtils.toSafeString(UserManager.isLogined() ? UserManager.getUser().getAccountId() : ""));
                }
                if (dataObjMap.containsKey("accountIdX")) {
                    map.put("accountIdX", FormatUtils.toSafeString(UserManager.getUser().getAccountId()));
                }
                if (dataObjMap.containsKey("token")) {
                    map.put("token", UserManager.isLogined() ? UserManager.getToken() : "");
                }
                if (dataObjMap.containsKey("tokenX")) {
                    map.put("tokenX", UserManager.getToken());
                }
                if (dataObjMap.containsKey("userLevel")) {
                    map.put("userLevel", String.valueOf(UserManager.getLevel()));
                }
                if (dataObjMap.containsKey("productId")) {
                    map.put("productId", BehaviorRecorder.currentProductId());
                }
                if (dataObjMap.containsKey("sessionId")) {
                    map.put("sessionId", BehaviorRecorder.currentSessionId());
                }
                if (dataObjMap.containsKey("statusBarHeight")) {
                    // The status bar height is converted from pixels to dip by DisplayUtils.px2dip
                    // and sent as a string.
                    int topHeight = DisplayUtils.getStatusBarHeight(context);
                    int statusHeight = DisplayUtils.px2dip(context, topHeight);
                    map.put("statusBarHeight", String.valueOf(statusHeight));

                }
                jsRequestParams = map;
            } catch (Exception e) {
                LogUtils.logErrorThrowable(TAG, e);
                jsRequestParams = new HashMap();
            }
        }
        int code = jsRequestParams.isEmpty() ? 1 : 0;
        String msg = jsRequestParams.isEmpty() ? context.getString(R.string.system_busy) : "";
        String h5RspUrl = genH5RespUrl(callBack, rspId, "getSymbol", code, msg, jsRequestParams);
        cxWebView.loadJsUrl(h5RspUrl);
    }

    /**
     * 更新应用顶部toolbar右侧菜单
     *
     * @param rspId    回调到js时的标记
     * @param dataObj  请求的参数，reset、list
     * @param callBack js回调方法名
     */
    private void updateMenu(String rspId, Object dataObj, String callBack) {
        // Refused when the view is inside a fragment. When reset is "true" (any case), the default
        // menu items are used. Otherwise each list entry maps iconUrl, text and callbackMethodName
        // onto a MenuItem, and the callback method name becomes the item key. If updateTitleMenu
        // returns false, code stays 1 with the system-busy message.
        String msg = "";
        int code = 1;
        if (cxWebView.isInFragment()) {
            msg = context.getString(R.string.js_forbidden_request_in_fragment);
            code = 1;
        } else {
            if (dataObj == null || !(dataObj instanceof Map)) {
                msg = context.getString(R.string.js_param_error);
                code = 1;
            } else {
                try {
                    Map dataObjMap = (Map) dataObj;
                    boolean useDefault = "true".equalsIgnoreCase(FormatUtils.toSafeString(dataObjMap.get("reset")));
                    List<Map> list = (List<Map>) dataObjMap.get("list");
                    List<WebViewTitleAdapter.MenuItem> menuItems = null;
                    if (useDefault) {//默认的菜单项
                        menuItems = WebViewTitleAdapter.MenuItem.createDefaultItems();
                        boolean b = cxWebView.updateTitleMenu(menuItems);
                        if (b) {
                            code = 0;
                        } else {
                            msg = context.getString(R.string.system_busy);
                        }
                    } else {//callback回调方式
                        if (list == null) {
                            msg = context.getString(R.string.js_param_error);//参数错误
                            code = 1;
                        } else {//使用h5传递的菜单
                            menuItems = new ArrayList<>();
                            for (Map ob : list) {
                                WebViewTitleAdapter.MenuItem item = new WebViewTitleAdapter.MenuItem();
                                item.iconUrl = FormatUtils.toSafeString(ob.get("iconUrl"));
                                item.title = FormatUtils.toSafeString(ob.get("text"));
                                item.key = FormatUtils.toSafeString(ob.get("callbackMethodName"));
                                menuItems.add(item);
                            }
                            boolean b = cxWebView.updateTitleMenu(menuItems);
                            if (b) {
                                code = 0;
                            } else {
                                msg = context.getString(R.string.system_busy);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logErrorTagged(TAG, e.getMessage(), e);
                    msg = context.getString(R.string.js_param_error);
                    code = 1;
                }
            }
        }
        cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "customizeTopRightButton", code, msg, null));
    }

    /**
     * 自定义webview标题
     *
     * @param rspId    回调到js时的标记
     * @param dataObj  请求的参数，titleText
     * @param callBack js回调方法名
     */
    private void updateTitle(String rspId, Object dataObj, String callBack) {
        // Refused inside a fragment or outside an Activity. Any non-empty data map succeeds.
        // Status 0 is sent as soon as the title change is queued on the UI thread, before it runs.
        String msg = "";
        int code = 1;
        final Object finalObj = dataObj;
        if (cxWebView.isInFragment()) {
            msg = context.getString(R.string.js_forbidden_request_in_fragment);
            code = 1;
        } else {
            if (finalObj == null || !(finalObj instanceof Map) || !(context instanceof Activity)) {
                msg = context.getString(R.string.js_param_error);
                code = 1;
            } else {
                try {
                    Map dataObjMap = (Map) finalObj;
                    if (dataObjMap.size() > 0) {
                        final String title = FormatUtils.toSafeString(dataObjMap.get("titleText"));//标题
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cxWebView.setTitle(title);
                            }
                        });
                        code = 0;
                    } else {
                        msg = context.getString(R.string.js_param_error);
                    }
                } catch (Exception e) {
                    LogUtils.logErrorTagged(TAG, e.getMessage(), e);
                    msg = context.getString(R.string.js_param_error);
                    code = 1;
                }
            }
        }
        cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "customizeTitleText", code, msg, null));
    }

    /**
     * 自定义左侧文字
     *
     * @param rspId    回调到js时的标记
     * @param dataObj  请求的参数，backText
     * @param callBack js回调方法名
     */
    private void updateToolbarLeftTxt(String rspId, Object dataObj, String callBack) {
        // Same checks and reply timing as updateTitle, but applies data.backText to the left
        // toolbar text.
        String msg = "";
        int code = 1;
        final Object finalObj = dataObj;
        if (cxWebView.isInFragment()) {
            msg = context.getString(R.string.js_forbidden_request_in_fragment);
            code = 1;
        } else {
            if (finalObj == null || !(finalObj instanceof Map) || !(context instanceof Activity)) {
                msg = context.getString(R.string.js_param_error);
                code = 1;
            } else {
                try {
                    Map dataObjMap = (Map) finalObj;
                    if (dataObjMap.size() > 0) {
                        final String backText = FormatUtils.toSafeString(dataObjMap.get("backText"));//文字
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cxWebView.setToolbarLeftTxt(backText);
                            }
                        });
                        code = 0;
                    } else {
                        msg = context.getString(R.string.js_param_error);
                    }
                } catch (Exception e) {
                    LogUtils.logErrorTagged(TAG, e.getMessage(), e);
                    msg = context.getString(R.string.js_param_error);
                    code = 1;
                }
            }
        }
        cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "customizeBackText", code, msg, null));
    }

    /**
     * 显示或隐藏自定义标题布局
     *
     * @param rspId    回调到js时的标记
     * @param dataObj  请求的参数，showStatus、titleBarBgColor、statusBarBgColor
     * @param callBack js回调方法名
     */
    private void ctrlToolbar(String rspId, Object dataObj, String callBack) {
        // Refused inside a fragment or outside an Activity. reset "true" (case-sensitive here,
        // unlike updateMenu) shows the toolbar with white status bar and toolbar colors. Otherwise
        // showStatus "show" shows it and any other value hides it.
        String msg = "";
        int code = 1;
        final Object finalObj = dataObj;
        if (cxWebView.isInFragment()) {
            msg = context.getString(R.string.js_forbidden_request_in_fragment);
            code = 1;
        } else {
            if (finalObj == null || !(finalObj instanceof Map) || !(context instanceof Activity)) {
                msg = context.getString(R.string.js_param_error);
                code = 1;
            } else {
                try {
                    Map dataObjMap = (Map) finalObj;
                    if (dataObjMap.size() > 0) {
                        final String showStatus = FormatUtils.toSafeString(dataObjMap.get("showStatus"));//展示效果
                        String titleBarBgColor = FormatUtils.toSafeString(dataObjMap.get("titleBarBgColor"));//标题栏背景色
                        String statusBarBgColor = FormatUtils.toSafeString(dataObjMap.get("statusBarBgColor"));//状态栏背景色
                        boolean useDefault = "true".equals(FormatUtils.toSafeString(dataObjMap.get("reset")));//使用默认配置
                        // Color strings that cannot be parsed become -2, and that value is passed
                        // into PageConfig unchanged.
                        int titleBarBgColorInt = CastUtils.parseColorSafe(titleBarBgColor, -2);
                        int statusBarBgColorInt = CastUtils.parseColorSafe(statusBarBgColor, -2);
                        CxWebView.PageConfig pageConfig = new CxWebView.PageConfig();
                        if (useDefault) {
                            pageConfig.toolBarStatus = CxWebView.PageConfig.ToolbarStatus.SHOW;
                            pageConfig.statusBarBgColor = ContextCompat.getColor(context, R.color.white);
                            pageConfig.toolbarBgColor = pageConfig.statusBarBgColor;
                        } else {
                            pageConfig.toolBarStatus = "show".equals(showStatus) ? CxWebView.PageConfig.ToolbarStatus.SHOW :
                                    CxWebView.PageConfig.ToolbarStatus.HIDE;
                            pageConfig.statusBarBgColor = statusBarBgColorInt;
                            pageConfig.toolbarBgColor = titleBarBgColorInt;
                        }
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cxWebView.setPageConfig(pageConfig);
                            }
                        });
                        code = 0;
                    } else {
                        msg = context.getString(R.string.js_param_error);
                    }
                } catch (Exception e) {
                    LogUtils.logErrorTagged(TAG, e.getMessage(), e);
                    msg = context.getString(R.string.js_param_error);
                    code = 1;
                }
            }
        }
        cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "controlTitleLayout", code, msg, null));
    }

    /**
     * Called with the map saved by the scanTwoDimension dispatch and the decoded text. The
     * callback name is read from the "callback" key that callAppFromH5 stored. Empty text replies
     * with status 1 and no data; otherwise data.dimensionContent holds the text.
     */
    public void onScanQrCodeRst(Map jsMap, String codeString) {
        if (jsMap == null) {
            return;
        }
        String commandId = FormatUtils.toSafeString(jsMap.get("commandId"));//每个请求唯一的标记符
        String callback = FormatUtils.toSafeString(jsMap.get("callback"));
        String msg = "";
        Map rspData = null;
        int code = 1;
        if (TextUtils.isEmpty(codeString)) {
            msg = context.getString(R.string.js_param_error);
            code = 1;
        } else {
            rspData = new HashMap<>();
            rspData.put("dimensionContent", FormatUtils.toSafeString(codeString));
            code = 0;
        }
        String h5RspUrl = genH5RespUrl(callback, commandId, "scanTwoDimension", code, msg, rspData);
        cxWebView.loadJsUrl(h5RspUrl);
    }

    /**
     * 使用外部浏览器打开指定的url地址
     *
     * @param rspId    回调到js时的标记
     * @param dataObj  请求的参数,url:指定的url
     * @param callBack js回调方法名
     */
    private void openToExternalBrowser(String rspId, Object dataObj, String callBack) {
        // Needs a non-empty data.url and an Activity. The view is marked not running and the
        // browser is opened on the UI thread. Status 0 is sent right after queuing, before the
        // browser opens.
        int code = 1;
        String msg = "";
        if (dataObj == null || !(dataObj instanceof Map) || !(context instanceof Activity)) {
            msg = context.getString(R.string.js_param_error);
            code = 1;
        } else {
            try {
                Map dataObjMap = (Map) dataObj;
                final String url = FormatUtils.toSafeString(dataObjMap.get("url"));//url
                if (!TextUtils.isEmpty(url)) {
                    final Activity holdActivity = (Activity) context;
                    holdActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cxWebView.setRunning(false);
                            JumpDispatcher.openUrlInBrowser(holdActivity, url);
                        }
                    });
                    code = 0;
                } else {
                    msg = context.getString(R.string.js_param_error);
                }
            } catch (Exception e) {
                LogUtils.logErrorThrowable(TAG, e);
                msg = context.getString(R.string.js_param_error);
                code = 1;
            }
        }
        cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "openToExternalBrowser", code, msg, null));
    }

    /**
     * 显示或隐藏WebView正在加载动画
     *
     * @param rspId    回调到js时的标记
     * @param dataObj  showStatus:show或hide
     * @param callBack js回调方法名
     */
    private void ctrlLoading(String rspId, Object dataObj, String callBack) {
        // showStatus "show" or "hide" (any case) sets loading visibility on the UI thread with
        // status 0. Any other value replies with status 1 and changes nothing.
        int code = 1;
        String msg = "";
        if (dataObj == null || !(dataObj instanceof Map) || !(context instanceof Activity)) {
            msg = context.getString(R.string.js_param_error);
            code = 1;
        } else {
            try {
                Map dataObjMap = (Map) dataObj;
                if (dataObjMap.size() > 0) {
                    String showStatus = FormatUtils.toSafeString(dataObjMap.get("showStatus"));
                    boolean show = false;
                    if ("show".equalsIgnoreCase(showStatus)) {
                        show = true;
                        code = 0;
                    } else if ("hide".equalsIgnoreCase(showStatus)) {
                        show = false;
                        code = 0;
                    } else {
                        msg = context.getString(R.string.js_param_error);
                        code = 1;
                    }
                    if (code == 0) {
                        final boolean visible = show;
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cxWebView.setLoadingVisible(visible);
                            }
                        });
                    }
                } else {
                    msg = context.getString(R.string.js_param_error);
                }
            } catch (Exception e) {
                LogUtils.logErrorTagged(TAG, e.getMessage(), e);
                msg = context.getString(R.string.js_param_error);
                code = 1;
            }
        }
        cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "controlLoading", code, msg, null));
    }

    /**
     * 发送eventbus事件
     *
     * @param rspId    回调到js时的标记
     * @param dataObj  eventId、msgObj
     * @param callBack js回调方法名
     */
    private void sendBroadcast(String rspId, Object dataObj, String callBack) {
        // dataObj is not type-checked: null or a non-Map throws and is caught as a parameter
        // error. An empty eventId is rejected. A missing msgObj posts the event with null data.
        String msg = "";
        int code = 1;
        try {
            Map dataObjMap = (Map) dataObj;
            String eventId = FormatUtils.toSafeString(dataObjMap.get("eventId"));//事件id
            Map body = (Map) dataObjMap.get("msgObj");//事件消息体
            if (!TextUtils.isEmpty(eventId)) {
                EventUtils.postEvent(new Event(eventId).setData(body), false);
                code = 0;
            } else {
                msg = context.getString(R.string.js_param_error);
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            msg = context.getString(R.string.js_param_error);
            code = 1;
        }
        cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "sendBroadcast", code, msg, null));
    }

    /**
     * 收到js的震动命令
     *
     * @param rspId    回调到js时的标记
     * @param callBack js回调方法名
     */
    private void vibrate4Js(String rspId, String callBack) {
        // Vibrates for 100 ms. Errors are caught along with exceptions, so a missing service or
        // permission becomes status 1 with a permission hint rather than a crash.
        int code = 0;
        String msg = "";
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
            code = 0;
        } catch (Exception | Error e) {
            LogUtils.logErrorThrowable(TAG, e);
            code = 1;
            msg = "您的手机不允许振动，请检查是否已开启相应权限";
        }
        cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "shock", code, msg, null));
    }

    /**
     * 获取图片信息
     *
     * @param rspId    回调到js时的标记
     * @param jsMap    回调的参数
     * @param callBack js回调方法名
     */
    private void getPicture(final String rspId, Map jsMap, final String callBack) {
        // checkGetPicParams guards the cast of context to PermissionKeyHandler and the read of
        // jsMap's data map that follow.
        if (!checkGetPicParams(jsMap)) {
            cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "picture", 1, context.getString(R.string.js_param_error), null));
            return;
        }
        Map paramMap = (Map) jsMap.get("data");
        String maxWidth = FormatUtils.toSafeString(paramMap.get("maxWidth"));
        String maxHeight = FormatUtils.toSafeString(paramMap.get("maxHeight"));
        String maxSize = FormatUtils.toSafeString(paramMap.get("maxSize"));
        String isNeedCrop = FormatUtils.toSafeString(paramMap.get("isNeedCrop"));

        final int maxWidthIntegral = (int) CastUtils.castToDouble(maxWidth, 0.0);
        final int maxHeightIntegral = (int) CastUtils.castToDouble(maxHeight, 0.0);
        // Numbers are truncated from double. maxSize is in KB and falls back to 200 when missing
        // or not positive: "150.7" gives 150, and "0" gives 200.
        final int maxSizeKb = (int) CastUtils.castToDouble(maxSize, 0.0) > 0 ? (int) CastUtils.castToDouble(maxSize, 0.0) : 200;
        // Gson reads a JSON number 1 as 1.0, so both "1" and "1.0" turn cropping on.
        final boolean isNeedCropBool = "1".equals(isNeedCrop) || "1.0".equals(isNeedCrop) ? true : false;

        picsHelper = new PictureSelector((PermissionKeyHandler) context, new PictureSelector.PictureCallback() {
            @Override
            public void onSuccess(@NonNull List<Uri> uris, @NonNull List<String> fullPaths) {
                //get pictures rst need handle callback
                String errorMsg = "";
                boolean isPicsEmpty = false;
                if (uris.size() == 0 || fullPaths.size() == 0) {
                    errorMsg = "图片获取失败";
                    isPicsEmpty = true;
                }
                String bitmapPath = "";
                if (!isPicsEmpty) {
                    // Only the first selected path is used, because the selector below is limited
                    // to one picture.
                    bitmapPath = fullPaths.get(0);
                    if (TextUtils.isEmpty(bitmapPath)) {
                        isPicsEmpty = true;
                        errorMsg = "图片获取失败";
                    }
                }
                if (!isPicsEmpty) {
                    final String finalBitmapPath = bitmapPath;
                    new AsyncTask<Void, Void, byte[]>() {
                        @Override
                        protected byte[] doInBackground(Void... params) {
                            File imgFile = new File(finalBitmapPath);
                            if (!imgFile.exists() || !imgFile.isFile()) {
                                return null;
                            }
                            try {
                                // Integer.MIN_VALUE for both sizes is Glide's original-size
                                // marker, so the file is decoded at full size with memory and disk
                                // caches skipped. It then compresses to at most maxSizeKb * 1024
                                // bytes, so 200 KB gives 204800 bytes.
                                Bitmap reduceBitmap = Glide.with(context).load(imgFile).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).
                                        into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                                if (reduceBitmap != null) {
                                    byte[] bytes = BitmapUtils2.compressToByteArray(reduceBitmap, maxSizeKb * 1024);
                                    return bytes;
                                } else {
                                    return null;
                                }
                            } catch (Exception e) {
                                LogUtils.logErrorThrowable(TAG, e);
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(byte[] bytes) {
                            super.onPostExecute(bytes);
                            String msg;
                            int code;
                            Map dataMap = null;
                            if (bytes == null) {
                                code = 1;
                                msg = "图片获取失败";
                            } else {
                                String base64 = BitmapUtils.bytesToBase64(bytes);
                                dataMap = new HashMap<>();
                                dataMap.put("dataBase64", "data:image/jpeg;base64," + base64);
                                LogUtils.logDebugTagged(TAG, "picture rst size: " + bytes.length);
                                code = 0;
                                msg = "";
                            }
                            cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "picture", code, msg, dataMap));
                        }

                    }.executeOnExecutor(Constants.TASK_EXECUTOR);
                }
                // Either the background task or this error reply runs, never both: errorMsg stays
                // empty whenever the task was started.
                if (!TextUtils.isEmpty(errorMsg)) {
                    cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "picture", 1, errorMsg, null));
                }
            }

            @Override
            public void onError(int code, String msg) {
                cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "picture", 1, msg, null));
            }
        });
        picsHelper.setMaxCount(1).setCropEnabled(isNeedCropBool).
                setMaxSize(maxWidthIntegral, maxHeightIntegral, maxSizeKb).start();
    }

    /**
     * 获取图片信息
     *
     * @param rspId    回调到js时的标记
     * @param jsMap    回调的参数
     * @param callBack js回调方法名
     */
    private void getPictures(final String rspId, Map jsMap, final String callBack) {
        // Same checks and size parsing as getPicture, except maxSelectable has no fallback, so a
        // missing value passes 0 to setMaxCount. The reply lists the selected paths, File objects
        // and URI strings, without reading or encoding the images.
        if (!checkGetPicParams(jsMap)) {
            cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "getPictures", 1, context.getString(R.string.js_param_error), null));
            return;
        }
        Map paramMap = (Map) jsMap.get("data");
        String maxSelectable = FormatUtils.toSafeString(paramMap.get("maxSelectable"));
        String maxWidth = FormatUtils.toSafeString(paramMap.get("maxWidth"));
        String maxHeight = FormatUtils.toSafeString(paramMap.get("maxHeight"));
        String maxSize = FormatUtils.toSafeString(paramMap.get("maxSize"));
        String isNeedCrop = FormatUtils.toSafeString(paramMap.get("isNeedCrop"));

        final int maxSelectableIntegral = (int) CastUtils.castToDouble(maxSelectable, 0.0);
        final int maxWidthIntegral = (int) CastUtils.castToDouble(maxWidth, 0.0);
        final int maxHeightIntegral = (int) CastUtils.castToDouble(maxHeight, 0.0);
        final int maxSizeKb = (int) CastUtils.castToDouble(maxSize, 0.0) > 0 ? (int) CastUtils.castToDouble(maxSize, 0.0) : 200;
        final boolean isNeedCropBool = "1".equals(isNeedCrop) || "1.0".equals(isNeedCrop) ? true : false;

        picsHelper = new PictureSelector((PermissionKeyHandler) context, new PictureSelector.PictureCallback() {
            @Override
            public void onSuccess(@NonNull List<Uri> uris, @NonNull List<String> fullPaths) {
                //get pictures rst need handle callback
                String errorMsg = "";
                Map dataMap = null;
                int code = 0;
                if (uris.size() == 0 || fullPaths.size() == 0) {
                    code = 1;
                    errorMsg = "图片获取失败";
                }
                if (code == 0) {
                    dataMap = new HashMap<>(2);

                    dataMap.put("paths", fullPaths);

                    List<File> files = new ArrayList<>();
                    for (String fullPath : fullPaths) {
                        files.add(new File(fullPath));
                    }
                    dataMap.put("files", files);

                    List<String> uriStrList = new ArrayList<>();
                    for (Uri uri : uris) {
                        uriStrList.add(uri.toString());
                    }
                    dataMap.put("uris", uriStrList);
                }
                cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "getPictures", code, errorMsg, dataMap));
            }

            @Override
            public void onError(int code, String msg) {
                cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "getPictures", 1, msg, null));
            }
        });
        picsHelper.setMaxCount(maxSelectableIntegral).setCropEnabled(isNeedCropBool).
                setMaxSize(maxWidthIntegral, maxHeightIntegral, maxSizeKb).start();
    }

    public PictureSelector getPicsHelper() {
        return picsHelper;
    }

    /**
     * Returns true only for a non-empty request map, a non-empty data map and an Activity context.
     */
    private boolean checkGetPicParams(Map jsMap) {
        if (jsMap == null || jsMap.size() == 0) {
            return false;
        }
        Map dataObjMap = (Map) jsMap.get("data");
        if (dataObjMap == null || dataObjMap.size() == 0) {
            return false;
        }
        if (!(context instanceof Activity)) {
            return false;
        }
        return true;
    }

    /**
     * 关闭当前页面
     */
    private void closeCurPage(String rspId, String callBack) {
        // The reply is loaded first, and finishHost is posted to run after the current message, so
        // the page can receive its answer before the host is finished.
        cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "close", 0, "", null));
        cxWebView.post(new Runnable() {

            @Override
            public void run() {
                cxWebView.finishHost();
            }
        });
    }

    /**
     * share4Js
     *
     * @param rspId    回调到js时的标记
     * @param dataObj  请求参数
     * @param callBack js回调方法名
     */
    private void share4Js(final String rspId, final Object dataObj, final String callBack) {
        // All share handling runs on the UI thread. The early return after share() skips the final
        // reply, because shareCallback sends the answer.
        if (!(context instanceof Activity)) {
            cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "share", 1, context.getString(R.string.system_busy), null));
            return;
        }

        final Activity holdActivity = (Activity) context;
        holdActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg;
                int code = 1;
                if (dataObj == null || !(dataObj instanceof Map)) {
                    msg = context.getString(R.string.js_param_error);
                } else {
                    try {
                        Map dataMap = (Map) dataObj;
                        if (dataMap.size() > 0) {
                            final String type = FormatUtils.toSafeString(dataMap.get("type"));//分享平台类型
                            String title = FormatUtils.toSafeString(dataMap.get("title"));//分享标题
                            String shareUrl = FormatUtils.toSafeString(dataMap.get("url"));//分享链接
                            String summary = FormatUtils.toSafeString(dataMap.get("content"));//分享内容摘要
                            String thumbnail = FormatUtils.toSafeString(dataMap.get("icon"));//分享缩略图链接
                            String shareChannel = FormatUtils.toSafeString(dataMap.get("shareChannel"));
                            String originalImageUrl = FormatUtils.toSafeString(dataMap.get("originalImageUrl"));
                            ShareManager.ShareCallback shareCallback = new ShareManager.ShareCallback() {
                                @Override
                                public void callback(int status, String sharePlatform, SHARE_MEDIA shareMedia) {
                                    ToastUtils.makeShortToast(sharePlatform);
                                    // Share status 0 or 3 maps to reply status 0, and any other
                                    // status to 1. The platform string is shown as a toast and
                                    // sent as the reply message.
                                    int code = (status == 0 || status == 3) ? 0 : 1;
                                    String resp = sharePlatform;
                                    try {
                                        // When the request carried transportMap, it is filled in
                                        // place with deviceId, accountId and the share channel
                                        // name. The whole request data map is then echoed as reply
                                        // data, so H5 reads these inside data.transportMap.
                                        if (dataMap.containsKey("transportMap")) {
                                            Map transportMap = (Map) dataMap.get("transportMap");
                                            transportMap.put("deviceId", UserManager.getUser().getDeviceId());
                                            transportMap.put("accountId", UserManager.getUser().getAccountId());
                                            transportMap.put("shareChannel", ShareManager.getChannelName(shareMedia));
                                        }
                                    } catch (Exception e) {
                                        LogUtils.logErrorThrowable(TAG, e);
                                        code = 1;
                                        resp = context.getString(R.string.system_busy);
                                    }
                                    cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "share", code, resp, dataMap));
                                }
                            };
                            // The thumbnail URL serves both as the share icon and as the first
                            // image URL, with originalImageUrl as the second.
                            new ShareHelper((Activity) context).setShareType(ShareManager.parseShareType(type)).setTitle(title).
                                    setContent(summary).setIconUrl(thumbnail).setUrl(shareUrl).
                                    setImageUrls(thumbnail, originalImageUrl).setShareChannel(shareChannel).
                                    setCallback(shareCallback).share();
                            return;
                        } else {
                            msg = context.getString(R.string.js_param_error);
                        }
                    } catch (Exception e) {
                        LogUtils.logErrorTagged(TAG, e.getMessage(), e);
                        msg = context.getString(R.string.js_param_error);
                        code = 1;
                    }
                }
                cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "share", code, msg, null));
            }
        });
    }

    /**
     * Saves the request for onLoginRst. isForce "true", or a user who is not logged in, goes
     * straight to openLogin. Otherwise RefreshUserTask runs: when it reports a new user, login is
     * opened; when it does not, success is reported at once with changedUser false.
     */
    private void login(@NonNull Map jsMap) {
        jsMap4Login = jsMap;
        Map dataObjMap = (Map) jsMap.get("data");
        boolean force = false;
        if (dataObjMap != null && dataObjMap.size() > 0) {
            if ("true".equals(FormatUtils.toSafeString(dataObjMap.get("isForce")))) {
                force = true;
            } else {
                force = false;
            }
        }
        if (force) {
            cxWebView.openLogin();
            return;
        }
        if (!UserManager.isLogined()) {
            cxWebView.openLogin();
            return;
        }
        new RefreshUserTask(new RefreshUserTask.RefreshUserCallback() {
            @Override
            public void onFinished(boolean hasNewUser) {
                if (hasNewUser) {
                    cxWebView.openLogin();
                } else {
                    onLoginRst(true, false);
                }
            }
        }).configure(true, context).execute();
    }

    /**
     * Nothing is sent without a saved login request or a callback name. On success, data holds
     * accountId and isChangedUser "1" or "0", and both are skipped when the account id is empty.
     * On failure, accountId is "" with a login-failure message. The saved request is kept, so
     * later calls answer the same callback again.
     */
    public void onLoginRst(boolean success, boolean changedUser) {
        if (jsMap4Login == null) {
            return;
        }
        String callBack = FormatUtils.toSafeString(jsMap4Login.get("callback"));
        String id = FormatUtils.toSafeString(jsMap4Login.get("commandId"));
        String h5Command = FormatUtils.toSafeString(jsMap4Login.get("command"));
        if (TextUtils.isEmpty(callBack)) {
            return;
        }
        int code = 1;
        String msg = "";
        Map data = new HashMap<>();
        if (success) {
            String accountId = UserManager.getUser().getAccountId();
            if (!TextUtils.isEmpty(accountId)) {
                data.put("accountId", accountId);
                data.put("isChangedUser", changedUser ? "1" : "0");
            }
        } else {
            data.put("accountId", "");
        }
        if (success) {
            msg = "";
            code = 0;
        } else {
            msg = "登录失败";
            code = 1;
        }
        cxWebView.loadJsUrl(genH5RespUrl(callBack, id, "login", code, msg, data));
    }

    /**
     * 打开新的页面
     *
     * @param rspId    请求id
     * @param dataObj  请求参数
     * @param callBack js回调方法名
     */
    private void openNewPage(String rspId, Object dataObj, String callBack) {
        // Records the umengId statistics event, marks the view not running and opens the url
        // through BaseWebViewManager. Status 0 is sent once the call returns.
        LogUtils.logInfoTagged(TAG, "openNewPage");
        String msg = "";
        int code = 1;
        if (dataObj == null || !(dataObj instanceof Map)) {
            msg = context.getString(R.string.js_param_error);
        } else {
            try {
                Map dataObjMap = (Map) dataObj;
                if (dataObjMap.size() > 0) {
                    String url = FormatUtils.toSafeString(dataObjMap.get("url"));
                    String showTitle = FormatUtils.toSafeString(dataObjMap.get("showTitleLayout"));//标题布局控件样式
                    String umengId = FormatUtils.toSafeString(dataObjMap.get("umengId"));//友盟统计id
                    String showLoading = FormatUtils.toSafeString(dataObjMap.get("showLoading"));//loading状态

                    // -- 友盟统计
                    StatisticsUtil.recordEvent(umengId);

                    // -- loading状态
                    CxWebView.PageConfig.CtrlLoadingByJs ctrlLoadingByJs = null;
                    if ("true".equalsIgnoreCase(showLoading)) {
                        ctrlLoadingByJs = CxWebView.PageConfig.CtrlLoadingByJs.FALSE;
                    } else if ("false".equalsIgnoreCase(showLoading)) {
                        ctrlLoadingByJs = CxWebView.PageConfig.CtrlLoadingByJs.TRUE;
                    }

                    // -- toolbar 状态
                    CxWebView.PageConfig.ToolbarStatus toolbarStatus = null;
                    if ("true".equalsIgnoreCase(showTitle)) {
                        toolbarStatus = CxWebView.PageConfig.ToolbarStatus.SHOW;
                    } else if ("false".equalsIgnoreCase(showTitle)) {
                        toolbarStatus = CxWebView.PageConfig.ToolbarStatus.HIDE;
                    }

                    // -- 页面配置
                    CxWebView.PageConfig pageConfig = null;
                    // A PageConfig is passed only when showTitleLayout or showLoading was "true"
                    // or "false" (any case). Otherwise null is passed and the new page uses its
                    // defaults.
                    if (toolbarStatus != null || ctrlLoadingByJs != null) {
                        pageConfig = new CxWebView.PageConfig();
                        pageConfig.toolBarStatus = toolbarStatus;
                        pageConfig.ctrlLoadingByJs = ctrlLoadingByJs;
                    }

                    // -- 新开页面
                    cxWebView.setRunning(false);
                    LogUtils.logInfoTagged("openNewPage", "url=" + url);
                    BaseWebViewManager.openPageWithConfig(context, url, pageConfig);

                    code = 0;
                } else {
                    msg = context.getString(R.string.js_param_error);
                }

            } catch (Exception e) {
                LogUtils.logErrorTagged(TAG, e.getMessage(), e);
                msg = context.getString(R.string.js_param_error);
                code = 1;
            }

        }
        cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "openNewBrowserWithURL", code, msg, null));
    }

    /**
     * 启动客服
     *
     * @param rspId    回调到js时的标记
     * @param callBack js回调方法名
     */
    private void startCustomerService(String rspId, String callBack) {
        // The setting lookup runs on the calling thread. Opening customer service is posted to the
        // view, and status 0 is sent without waiting for it.
        if (cscUrl == null) {
            cscUrl = AppBaseSettingManager.getAppBaseSettingByName("KeFuEntryUrl", "").getModelValue();
        }
        cxWebView.post(new Runnable() {

            @Override
            public void run() {
                cxWebView.setRunning(false);
                cxWebView.openCustomerService(cscUrl);
            }
        });
        cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "startAppCustomerService", 0, "", null));
    }

    /**
     * 获取用户所有的车辆信息
     *
     * @param rspId    回调到js时的标记
     * @param callBack js回调方法名
     */
    private void getCars(String rspId, String callBack) {
        // One {carNumber, carId} entry per stored car. An empty car list still replies with status
        // 0 and an empty carList.
        List<Car> cars = CarManager.getCars();
        List<Map> carList = new ArrayList<>();
        for (Car car : cars) {
            Map item = new HashMap();
            item.put("carNumber", car.getCarnumber());
            item.put("carId", car.getCarId());
            carList.add(item);
        }
        Map dataMap = new HashMap();
        dataMap.put("carList", carList);
        cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "getCars", 0, "", dataMap));
    }

    /**
     * 调起支付
     * 需要请求一次后台进行H5支付下单
     */
    private void payH5Order(Map jsMap) {
        // The previous request is emptied in place rather than replaced. Until the post below
        // refills it, an earlier payment's late result finds no callback.
        if (jsMap4Pay != null) {//清除之前的pay对象
            jsMap4Pay.clear();
        }
        try {
            Map paramMap = (Map) jsMap.get("data");
            if (1 > paramMap.size()) {
                onH5PayResp(1, context.getString(R.string.js_param_error), "", "", "", jsMap);
                return;
            }
            // Asks H5OrderApi for the signed order. Per the existing comments, code "4001" means
            // the order was already paid and replies with tradeStatus "4", and any other code than
            // "1000" replies with "3" and the server message.
            BaseResponse resp = H5OrderApi.getH5PaySign(paramMap);
            Map data = resp.getData();
            final String payType = FormatUtils.toSafeString(data.get("payType"));
            final String orderId = FormatUtils.toSafeString(data.get("orderId"));
            if ("4001".equals(resp.getCode())) {//订单已经支付过了
                onH5PayResp(1, resp.getMsg(), orderId, "4", payType, jsMap);
                return;
            }
            if (!"1000".equals(resp.getCode())) {//请求后台失败
                onH5PayResp(1, resp.getMsg(), "", "3", "", jsMap);
                return;
            }
            String orderType = FormatUtils.toSafeString(data.get("orderType"));
            Object paySign = data.get("paySign") == null ? "" : data.get("paySign");
            boolean canPay = true;//是否能调起第三方支付
            String msg = "";//不能调起支付时，给出的检查项提示
            // A successful payment starts LoadMessageTypeTask and replies status 0 with
            // tradeStatus "1"; a failed one replies status 1 with "2". Both use the orderId and
            // payType from the sign response.
            PayOrder.PayCallback payCallback = new PayOrder.PayCallback() {//支付状态的回调
                @Override
                public void onResult(boolean result) {
                    String status = "2";
                    int code = 1;
                    if (result) {
                        new LoadMessageTypeTask(null).execute();
                        status = "1";
                        code = 0;
                    }
                    onH5PayResp(code, "", orderId, status, payType, jsMap);
                }
            };
            PayManager.PayType payTypeEnum = PayManager.PayType.parse(payType);
            // An unrecognized payType replies with the network-error message and tradeStatus "3".
            // WXPAY without the com.tencent.mm package installed shows a toast and replies with
            // tradeStatus "5".
            if (payTypeEnum == PayManager.PayType.DEFAULT) {
                onH5PayResp(1, context.getString(R.string.net_error), orderId, "3", payType, jsMap);
                return;
            }
            if (payTypeEnum == PayManager.PayType.WXPAY && !AppActionUtils.
                    isPackageInstalled(MainApplication.getInstance(), "com.tencent.mm")) {
                canPay = false;
                msg = "您未安装微信";
            }
            if (!canPay) {
                ToastUtils.makeShortToast(msg);
                onH5PayResp(1, msg, orderId, "5", payType, jsMap);
                return;
            }
            payBiz4H5 = new PayOrder(context, payTypeEnum, paySign, orderId, orderType, payCallback);
            // Payment starts on the view thread, and the request is then copied into jsMap4Pay so
            // onUnionPayRst and the WeChat resume check can reply later. The direct payCallback
            // path uses the local jsMap instead.
            cxWebView.post(new Runnable() {

                @Override
                public void run() {
                    payBiz4H5.start2();
                    if (jsMap4Pay == null) {
                        jsMap4Pay = new HashMap<>();
                    }
                    jsMap4Pay.putAll(jsMap);
                }
            });
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            onH5PayResp(1, context.getString(R.string.js_param_error), "", "", "", jsMap);
        }
    }

    /**
     * h5返回支付结果
     *
     * @param tradeStatus 交易状态：1-交易成功  2-交易失败  3-交易异常  4-订单已经支付过了  5-未安装某支付App
     */
    private void onH5PayResp(int status, String msg, String orderNo, String tradeStatus,
                             String payType, Map jsMap4Pay) {
        // The parameter shadows the field. The reply goes out only when the map holds both
        // "command" and "callback"; "callback" is always added by callAppFromH5, but "command" is
        // present only if the request JSON carried it, as sendEventFromHTML requests do.
        if (jsMap4Pay == null) {
            return;
        }
        String h5Command = FormatUtils.toSafeString(jsMap4Pay.get("command"));
        String id = FormatUtils.toSafeString(jsMap4Pay.get("commandId"));
        String callBack = FormatUtils.toSafeString(jsMap4Pay.get("callback"));
        if (TextUtils.isEmpty(h5Command) || TextUtils.isEmpty(callBack)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("orderNo", orderNo);
        map.put("tradeStatus", tradeStatus);
        map.put("payType", payType);
        cxWebView.loadJsUrl(genH5RespUrl(callBack, id, "payOrder", status, msg, map));
    }

    /**
     * "success" replies status 0 with tradeStatus "1" and starts LoadMessageTypeTask; any other
     * result replies status 1 with "2". The order number and pay type code come from the saved
     * PayOrder when one exists. Without a saved request nothing is sent.
     */
    public void onUnionPayRst(String rst) {
        String status;
        int code;
        if ("success".equals(rst)) {
            new LoadMessageTypeTask(null).execute();
            status = "1";
            code = 0;
        } else {
            status = "2";
            code = 1;
        }
        String orderId = "";
        String payType = "";
        if (payBiz4H5 != null) {
            orderId = payBiz4H5.getOrderNo();
            payType = payBiz4H5.getPayType().codeStr();
        }
        onH5PayResp(code, "", orderId, status, payType, jsMap4Pay);
    }

    /**
     * 微信支付返回事件无法接收的时候，通过resume计时来执行支付结果的校验
     */
    public void onPayResumeIfNeed() {
        //微信支付回调无效的情况，手动校验支付结果
        if (payBiz4H5 != null && PayManager.PayType.WXPAY == payBiz4H5.getPayType() &&
                !payBiz4H5.getCallback().finished) {
            // Applies only to an unfinished WXPAY order. After 5000 ms it checks again and, if
            // still unfinished, queries the order with WxPayQueryTask. Only a "SUCCESS" status
            // (any case) marks the callback finished and reports success; other statuses send
            // nothing. A non-Activity context replies with the system-busy message instead.
            cxWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (payBiz4H5 != null && PayManager.PayType.WXPAY == payBiz4H5.getPayType() &&
                            !payBiz4H5.getCallback().finished) {
                        if (!(context instanceof Activity)) {
                            onH5PayResp(1, context.getString(R.string.system_busy), "", "", "", jsMap4Pay);
                            return;
                        }
                        new WxPayQueryTask((Activity) context, payBiz4H5.getExtraInfo(), payBiz4H5.getOrderNo(),
                                new PayManager.PayResultListener() {
                                    @Override
                                    public void onResult(String status, String message) {
                                        if ("SUCCESS".equalsIgnoreCase(status)) {
                                            payBiz4H5.getCallback().finished = true;
                                            payBiz4H5.getCallback().onResult(true);
                                        }
                                    }
                                }).execute();

                    }
                }
            }, 5000L);
        }
    }

    private void jumpToApp(String rspId, Object dataObj, String callBack) {
        String msg = "";
        int code = 1;
        if (dataObj == null || !(dataObj instanceof Map) || !(context instanceof Activity)) {
            msg = context.getString(R.string.js_param_error);
            code = 1;
        } else {
            try {
                Map dataObjMap = (Map) dataObj;
                if (dataObjMap.size() > 0) {
                    // WebJumpHandler sends the reply through this callback, and the return below
                    // skips the common reply. When needFinish is set, the reply is loaded first
                    // and finishing the host is posted after it.
                    WebJumpHandler.handleJump(context, dataObjMap, new WebJumpHandler.JumpCallback() {
                        @Override
                        public void onResult(int code, String msg, boolean needFinish) {
                            cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "jump", code, msg, null));
                            if (needFinish) {//界面会销毁，不宜再回调h5
                                cxWebView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        cxWebView.finishHost();
                                    }
                                });
                            }
                        }
                    });
                    return;
                } else {
                    msg = context.getString(R.string.js_param_error);
                    code = 1;
                }
            } catch (Exception e) {
                LogUtils.logErrorTagged(TAG, e.getMessage(), e);
                msg = context.getString(R.string.js_param_error);
                code = 1;
            }
        }
        cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "jump", code, msg, null));
    }

    /**
     * 打开商品详情页面
     *
     * @param rspId    回调到js时的标记
     * @param dataObj  itemId、itemType、itemUrl
     * @param callBack js回调方法名
     */
    private void openGoodsDtlPage(String rspId, Object dataObj, String callBack) {
        // Builds a Goods from itemId, itemType (as category) and itemUrl. A false result from
        // GoodsManager.showGoodsDtl is answered as a parameter error.
        String msg = "";
        int code = 1;
        if (dataObj == null || !(dataObj instanceof Map) || !(context instanceof Activity)) {
            msg = context.getString(R.string.js_param_error);
            code = 1;
        } else {
            try {
                Map dataObjMap = (Map) dataObj;
                if (dataObjMap.size() > 0) {
                    String itemId = FormatUtils.toSafeString(dataObjMap.get("itemId"));
                    String itemType = FormatUtils.toSafeString(dataObjMap.get("itemType"));
                    String itemUrl = FormatUtils.toSafeString(dataObjMap.get("itemUrl"));
                    Goods item = new Goods();
                    item.setNumIid(itemId);
                    item.setCategory(itemType);
                    item.setItemUrl(itemUrl);
                    boolean b = GoodsManager.showGoodsDtl((Activity) context, item);
                    if (b) {
                        code = 0;
                    } else {
                        msg = context.getString(R.string.js_param_error);
                        code = 1;
                    }
                } else {
                    msg = context.getString(R.string.js_param_error);
                }
            } catch (Exception e) {
                LogUtils.logErrorTagged(TAG, e.getMessage(), e);
                msg = context.getString(R.string.js_param_error);
                code = 1;
            }
        }
        cxWebView.loadJsUrl(genH5RespUrl(callBack, rspId, "openGoodsDtl", code, msg, null));
    }

    /**
     * Reads the "imExtendParams" string extra from the hosting Activity's intent and returns it
     * parsed as a JSON map. Without an Activity, or when the extra is empty, it replies with
     * status 1 and a not-found message.
     */
    private void getIMExtendParams(String rspId, String callBack) {
        String msg;
        int code;
        String params = "";
        if (context != null && (context instanceof Activity)) {
            Activity activity = (Activity) context;
            params = FormatUtils.toSafeString(activity.getIntent().getStringExtra("imExtendParams"));
        }
        Map data = null;
        if (TextUtils.isEmpty(params)) {
            code = 1;
            msg = "附加参数未找到";
        } else {
            data = getGson().fromJson(params, Map.class);
            code = 0;
            msg = "";
        }
        String url = genH5RespUrl(callBack, rspId, "getIMExtendParams", code, msg, data);
        cxWebView.loadJsUrl(url);
    }

    /**
     * code first works as a flag, where 1 means the cast to Map succeeded, and is then turned into
     * reply status 0. A null dataObj passes the cast and is handed to EaseChatUtil as null. The
     * next two methods follow the same pattern.
     */
    private void sendRedPacket4IM(String rspId, Object dataObj, String callBack) {
        String msg = "";
        int code;
        Map map = new HashMap();
        try {
            map = (Map) dataObj;
            code = 1;
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            code = 0;
        }
        if (code == 1) {
            EaseChatUtil.sendPayRedPacket(map);
            msg = "";
            code = 0;
        } else {
            msg = context.getString(R.string.js_param_error);
            code = 1;
        }
        String url = genH5RespUrl(callBack, rspId, "showRedEnvelopeForIM", code, msg, null);
        cxWebView.loadJsUrl(url);
    }

    /**
     * Same flag pattern as sendRedPacket4IM, forwarding the map to
     * EaseChatUtil.sendShareViolations.
     */
    private void sendShareViolation4IM(String rspId, Object dataObj, String callBack) {
        String msg = "";
        int code;
        Map map = new HashMap();
        try {
            map = (Map) dataObj;
            code = 1;
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            code = 0;
        }
        if (code == 1) {
            EaseChatUtil.sendShareViolations(map);
            msg = "";
            code = 0;
        } else {
            msg = context.getString(R.string.js_param_error);
            code = 1;
        }
        String url = genH5RespUrl(callBack, rspId, "showShareViolationForIM", code, msg, null);
        cxWebView.loadJsUrl(url);
    }

    /**
     * Same flag pattern as sendRedPacket4IM, forwarding the map to
     * EaseChatUtil.sendConfirmRedPacket.
     */
    private void sendConfirmRedPacket(String rspId, Object dataObj, String callBack) {
        String msg = "";
        int code;
        Map map = new HashMap();
        try {
            map = (Map) dataObj;
            code = 1;
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            code = 0;
        }
        if (code == 1) {
            EaseChatUtil.sendConfirmRedPacket(map);
            msg = "";
            code = 0;
        } else {
            msg = context.getString(R.string.js_param_error);
            code = 1;
        }
        String url = genH5RespUrl(callBack, rspId, "showGetRedEnvelope", code, msg, null);
        cxWebView.loadJsUrl(url);
    }

    /**
     * A chat already starting, or a click too soon after the last one, returns without any reply.
     * Otherwise code 1 here means the request was parsed and the launch was posted, and status 0
     * is sent before the chat actually opens. userId becomes the shop id, topic is parsed to a
     * ChatTopic, and a non-empty iMExtendParams is stored as JSON.
     */
    private void openIM(String rspId, Object dataObj, String callBack) {
        if (isIMStarting) {
            return;
        }
        if (AppActionUtils.isFastClick()) {
            return;
        }
        String msg = "";
        int code;
        try {
            Map map = (Map) dataObj;
            String userId = FormatUtils.toSafeString(map.get("userId"));
            String topic = FormatUtils.toSafeString(map.get("topic"));
            final Map iMExtendParams = (Map) map.get("iMExtendParams");

            final EaseShop shop = new EaseShop();
            shop.setShopId(userId);
            shop.setTopic(EaseChatUtil.ChatTopic.parse(topic));
            shop.setIMExtendParams((iMExtendParams == null || iMExtendParams.size() == 0) ? "" : gson.toJson(iMExtendParams));
            code = 1;
            msg = "";
            cxWebView.post(new Runnable() {

                @Override
                public void run() {
                    final LoadingDialog loading = DialogUtils.showLoading(context, context.getString(R.string.fetch_ease_user_info), true);
                    EaseChatUtil.ChatCallback easeCallback = new EaseChatUtil.ChatCallback() {
                        @Override
                        public void success() {
                            if (loading != null && loading.isShowing()) {
                                loading.dismiss();
                            }
                            isIMStarting = false;

                        }

                        @Override
                        public void fail(final String msg) {
                            // On failure, the dialog dismissal and toast are delayed 10 ms through
                            // the view before the guard flag is cleared.
                            cxWebView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (loading != null && loading.isShowing()) {
                                        loading.dismiss();
                                    }
                                    ToastUtils.makeShortToast(msg);
                                    isIMStarting = false;
                                }
                            }, 10L);
                        }
                    };
                    isIMStarting = true;
                    new EaseChatUtil().startForcedChat((Activity) context, shop, false, easeCallback, 129);
                }
            });
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
            code = 0;
            isIMStarting = false;
        }
        if (code == 1) {
            msg = "";
            code = 0;
        } else {
            msg = context.getString(R.string.js_param_error);
            code = 1;
        }
        String url = genH5RespUrl(callBack, rspId, "openIM", code, msg, null);
        cxWebView.loadJsUrl(url);
    }

    /**
     * An empty business-parameter map from EaseChatUtil replies with status 1 and the system-busy
     * message; otherwise the map is returned as data.
     */
    private void getRedPacket4IM(String rspId, String callBack) {
        String msg;
        int code;
        Map businessParams = EaseChatUtil.buildBusinessParams();
        if (businessParams.size() == 0) {
            msg = context.getString(R.string.system_busy);
            code = 1;
        } else {
            msg = "";
            code = 0;
        }
        String url = genH5RespUrl(callBack, rspId, "getRedPackParams", code, msg, businessParams);
        cxWebView.loadJsUrl(url);
    }

    /**
     * 生成拼接后的H5回调Url，包含callback method调用回调。
     *
     * @param h5CallbackFucName h5回调方法名
     * @param id                请求的标记
     * @param h5Command         h5命令名
     * @param code              回调响应码
     * @param msg               回调信息(如果请求成功、则为"")
     * @param data              回调数据
     * @return javascript:h5CallbackFucName('{数据json}')
     */
    public String genH5RespUrl(String h5CallbackFucName, String id, String h5Command, int code,
                               String msg, Object data) {
        // Packs the five reply fields into a map, serializes it with the shared Gson, and wraps
        // the JSON in single quotes as the only argument of the callback. For ("cb", "7", "close",
        // 0, "", null), the result has the form javascript:cb('{...}'), with status written as the
        // number 0 and the keys in HashMap order.
        Map<String, Object> map = new HashMap<>();
        map.put("commandId", id);
        map.put("command", h5Command);
        map.put("status", code);
        map.put("message", msg);
        map.put("data", data);
        String callback = "javascript:" + h5CallbackFucName +
                "('" + gson.toJson(map, Map.class) + "')";
        return callback;
    }

}
