/*
 * Acts as a bridge object for WebView pages: sendEventFromHTML parses a JSON event, reads its
 * command and commandId, and routes it by command name. A few commands are handled here: page
 * jumps, closing the page, opening a new in-app browser, phone calls, keyboard toasts and a
 * refresh event. Most others are forwarded, usually with the page's callback name added, to the
 * CommandCallback given at construction. cxyFunctionNoExisted relays functions the page reports as
 * missing to an optional second callback, and CallbackEvent groups event name strings for page
 * interaction.
 */
package com.talvalio.common.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.model.HtmlSwapCommand;
import com.talvalio.model.manager.CarManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.StatisticsUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class CarJavaScript {
    private static final String TAG = "CarJavaScript";
    private Context mContext;
    public static final int CAMERA = 1;
    public static final int ORDER = 2;
    public static final int FILE_CHOOSER = 3;
    public static String funtionName = "";
    public static boolean isFunctionExisted = false;
    // H5文件选择器的请求码
    public static final int LOLLIPOP_INPUT_FILE_REQUEST_CODE = 4;
    /**
     * Required: every forwarding path calls it without a null check.
     */
    private CommandCallback mCallback;
    /**
     * Optional; left null by the two-argument constructor, in which case cxyFunctionNoExisted does
     * nothing.
     */
    private FunctionNoExistedCallback mFunctionNoExistedCallback;

    public CarJavaScript(Context mContext, CommandCallback mCallback) {
        this.mContext = mContext;
        this.mCallback = mCallback;
    }


    public CarJavaScript(Context mContext, CommandCallback mCallback,FunctionNoExistedCallback mFunctionNoExistedCallback) {
        this.mContext = mContext;
        this.mCallback = mCallback;
        this.mFunctionNoExistedCallback = mFunctionNoExistedCallback;
    }

    /**
     * Called from page JavaScript as a bridge method, on a WebView background thread rather than
     * the UI thread. eventData is a JSON object with a command, an optional commandId and optional
     * data, and callback is a string handed on to the host under the key callback.
     */
    @JavascriptInterface
    public void sendEventFromHTML(String eventData, String callback) {
        // Gson turns nested JSON objects into Maps and numbers into Double, which is why handlers
        // cast data to Map and call() converts numbers back to plain digits.
        Map map = AppUtils.createGson().fromJson(eventData, Map.class);
        // Both default to an empty string, so an event without a command ends up in the final else
        // branch.
        String commandId = new String();
        String command = new String();
        Object obj = map.get("command");
        Object obj2 = map.get("commandId");
        if (obj != null)
            command = obj.toString();
        LogUtils.logDebugTagged(TAG, "got a h5 command: " + command + "----" + map);
        if (obj2 != null)
            commandId = obj2.toString();
        // Branches are tested in order and the first match wins; only the command is trimmed, so a
        // command with surrounding spaces still matches, while commandId is passed on untouched.
        if (HtmlSwapCommand.getPicture.equals(command.trim())) {
        /*启动拍照功能，交给原生处理*/
            startCamera(map, eventData, callback);
        } else if (HtmlSwapCommand.jumpView.equals(command.trim())) {
        /*jumpView */
            Jump2Other(map);
        } else if (HtmlSwapCommand.closeHtml.equals(command.trim())) {
        /*关闭当前窗口 */
            closeHtml();
        } else if ("openNewBrowserWithURL".equals(command.trim())) {
        /*打开新窗口 */
            openNewBrowserWithURL(map);
        } else if (HtmlSwapCommand.uploadPicture.equals(command.trim())) {
        /*上传图片 */
            uploadPicture(map, callback, commandId, command);
        } else if (HtmlSwapCommand.getNetstat.equals(command.trim())) {
        /*获取网络状态*/
            getNetWorkStatus(commandId, command, callback);
        } else if (HtmlSwapCommand.gateway.equals(command.trim())) {
        /*网关接口*/
            gateway(map, callback);
        } else if (HtmlSwapCommand.payOrder.equals(command.trim())) {
        /*H5页面调取支付*/
            payH5Order(map, callback);
        } else if (HtmlSwapCommand.share.equals(command.trim())) {
        /*H5页面调取分享*/
            share(map, callback);
        } else if (HtmlSwapCommand.SHARE_WITH_ONE_CHANEL.equals(command.trim())) {
        /*指定渠道分享*/
            shareWithOneChanel(map, callback);
        } else if (HtmlSwapCommand.login.equals(command.trim())) {
        /*登录接口*/
            Login(map, callback);
        } else if (HtmlSwapCommand.getCars.equals(command.trim())) {
        /*获取车辆接口*/
            getCars(map, callback);
        } else if (HtmlSwapCommand.getSymbol.equals(command.trim())) {
        /*获取当前地区罚分，城市，车牌类型*/
            getSymbol(map, callback);
        } else if ("openSettingBusiness".equals(command.trim())) {
        /*打开商户设置*/
            openSettingBussinessgetSymbol(map, callback);
        } else if ("startAppCustomerService".equals(command.trim())) {
        /*联系客服的通用方法*/
            startAppCustomerService(map);
        } else if ("call".equals(command.trim())) {
        /*拨打电话*/
            call(map);
        } else if ("customizeTitleText".equals(command.trim())) {
        /*自定义文案*/
            customizedTitleText(map);
        } else if ("controlTitleLayout".equals(command.trim())) {
        /*操作Title View*/
            controlTitleLayout(map);
        } else if ("openToExternalBrowser".equals(command.trim())) {
        /*外部浏览器打开*/
            openToExternalBrowser(map);
        } else if ("scanTwoDimension".equals(command.trim())) {
        /*打开扫码*/
            scanTwoDimension(map, callback);
        } else if ("customizeTopRightButton".equals(command.trim())) {
        /*控制右上角的按钮的显示隐藏和文字*/
            customizeTopRightButton(map, callback);
        } else if ("customizeBackText".equals(command.trim())) {
        /*控制h5 左上角的按钮的显示隐藏和文字*/
            customizeBackText(map);
        } else if ("getCarViolationsByCarNumber".equals(command.trim())) {
        /*根据车牌号获取违章数据*/
            callbackToWebView(map, callback);
        } else if ("openALIBCGoodsDtl".equals(command.trim())) {
        /*进入商品详情页面*/
            openALIBCGoodsDtl(map);
        } else if ("controlKeyBoard".equals(command.trim())) {
        /*控制手机输入键盘*/
            controlKeyBoard(map);
        } else if ("controlLoading".equals(command.trim())) {
        /*控制加载动画*/
            controlLoading(map, callback);
        } else if ("refreshViolationListPageTab".equals(command.trim())) {
        /*刷新违章列表tab*/
            refreshViolationListPageTab();
        } else if ("openIM".equals(command.trim())) {
        /*打开IM对话界面*/
            opemIM(map, callback);
        } else if ("showGetRedEnvelope".equals(command.trim())) {
        /*IM聊天中确认领取红包*/
            sendConfirmRedPacket(map, callback);
        } else if ("showShareViolationForIM".equals(command.trim())) {
        /*IM聊天中分享违章信息*/
            sendShareViolation4IM(map, callback);
        } else if ("showRedEnvelopeForIM".equals(command.trim())) {
        /*IM聊天中调取原生的给用户的发送红包功能*/
            sendRedPacket4IM(map, callback);
        } else if ("getRedPackParams".equals(command.trim())) {
        /*IM聊天中获取红包参数*/
            getRedPacketParam4IM(map, callback);
        } else if ("getIMExtendParams".equals(command.trim())) {
        /*IM 聊天拓展参数*/
            getIMExtendParams(map, callback);
        } else {
        /*其他命令交给回调处理*/
            map.put("callback", callback);
            // Any unrecognised command is still forwarded with the callback name added, so the
            // host sees everything not handled in this class; for example {"command":"foo"}
            // arrives as a map holding command and callback.
            mCallback.onCommand(map);
        }

    }

    /**
     * IM 聊天拓展参数
     *
     * @param map
     * @param callback
     */
    private void getIMExtendParams(Map map, String callback) {
        // Like most IM and page commands below, it adds the callback name to the parsed map and
        // forwards it unchanged, leaving command, commandId and data for the host to interpret.
        map.put("callback", callback);
        mCallback.onCommand(map);
    }

    /**
     * IM聊天中获取红包参数
     *
     * @param map
     * @param callback
     */
    private void getRedPacketParam4IM(Map map, String callback) {
        map.put("callback", callback);
        mCallback.onCommand(map);
    }

    /**
     * IM聊天中调取原生的给用户的发送红包功能
     *
     * @param map
     * @param callback
     */
    private void sendRedPacket4IM(Map map, String callback) {
        map.put("callback", callback);
        mCallback.onCommand(map);
    }

    /**
     * IM聊天中分享违章信息
     *
     * @param map
     * @param callback
     */
    private void sendShareViolation4IM(Map map, String callback) {
        map.put("callback", callback);
        mCallback.onCommand(map);
    }

    /**
     * IM聊天中确认领取红包
     *
     * @param map
     * @param callback
     */
    private void sendConfirmRedPacket(Map map, String callback) {
        map.put("callback", callback);
        mCallback.onCommand(map);
    }


    /**
     * 打开IM对话界面
     *
     * @param map
     * @param callback
     */
    private void opemIM(Map map, String callback) {
        // Nothing in the data entry is checked here; the host receives it exactly as parsed.
        map.put("callback", callback);
        mCallback.onCommand(map);
    }

    /**
     * 刷新违章列表tab
     */
    private void refreshViolationListPageTab() {
        // Handled locally by posting an App_RefreshViolationListTab event rather than through
        // mCallback, so the page's callback name is not used.
        Event event = new Event("App_RefreshViolationListTab");
        EventUtils.postEvent(event, false);
    }

    /**
     * 控制加载动画
     *
     * @param map
     */
    private void controlLoading(Map map, String callback) {
        map.put("callback", callback);
        mCallback.onCommand(map);
    }

    /**
     * 控制键盘显示/隐藏
     *
     * @param map
     */
    private void controlKeyBoard(Map map) {
        // Only toasts are shown: status open gives the opening text, any other or missing status
        // gives the closing text, and a missing data object shows nothing.
        Map data = (Map) map.get("data");
        if (data != null) {
            String status = FormatUtils.toSafeString(data.get("status"));
            if ("open".equals(status)) {
                ToastUtils.makeShortToast("打开键盘");
            } else {
                ToastUtils.makeShortToast("关闭键盘");
            }
        }
    }

    /**
     * 打开阿里商品详情页
     *
     * @param map
     */
    private void openALIBCGoodsDtl(Map map) {

        // Forwarded without adding the callback name, so the host gets only what the page sent;
        // the same holds for customizeBackText, openToExternalBrowser, controlTitleLayout,
        // customizedTitleText and startAppCustomerService.
        mCallback.onCommand(map);
    }

    /**
     * 回调给WebView
     *
     * @param map
     */
    private void callbackToWebView(Map map, String callback) {
        map.put("callback", callback);
        mCallback.onCommand(map);
    }


    /**
     * 控制h5 左上角的按钮的显示隐藏和文字
     *
     * @param map
     */
    private void customizeBackText(Map map) {
        mCallback.onCommand(map);

    }

    /**
     * 控制右上角的按钮的显示隐藏和文字
     *
     * @param map
     */
    private void customizeTopRightButton(Map map, String callback) {
        map.put("callback", callback);
        mCallback.onCommand(map);
    }

    /**
     * 调起扫一扫
     *
     * @param map
     */
    private void scanTwoDimension(Map map, String callback) {
        map.put("callback", callback);
        mCallback.onCommand(map);
    }

    /**
     * 外部浏览器打开
     *
     * @param map
     */
    private void openToExternalBrowser(Map map) {
        mCallback.onCommand(map);

    }

    /**
     * 操作Title View
     *
     * @param map
     */
    private void controlTitleLayout(Map map) {
        mCallback.onCommand(map);
    }

    /**
     * 自定义文案
     *
     * @param map
     */
    private void customizedTitleText(Map map) {
        mCallback.onCommand(map);
    }

    /**
     * 联系客服的通用方法
     *
     * @param map
     */
    private void startAppCustomerService(Map map) {
        mCallback.onCommand(map);
    }

    private void call(Map map) {
        Map data = (Map) map.get("data");
        // A missing data object or phoneNumber leaves an empty string for callPhone2.
        Object phone = data == null ? null : data.get("phoneNumber");
        // JSON numbers arrive as Double and print in exponent form, so BigDecimal restores the
        // digits: 12345678901 parses to 1.2345678901E10, and toPlainString gives 12345678901
        // again. A string value is kept as sent.
        String phoneNumber = phone == null ? "" : phone instanceof Number ? new BigDecimal(phone.toString()).toPlainString() : phone.toString();
        AppActionUtils.callPhone2(mContext, phoneNumber);
    }

    /**
     * 打开商户设置
     *
     * @param map
     */
    private void openSettingBussinessgetSymbol(Map map, String callback) {
        map.put("callback", callback);
        mCallback.onCommand(map);
    }

    /**
     * 获取当前地区罚分，城市，车牌类型
     *
     * @param map
     */
    private void getSymbol(Map map, String callback) {
        map.put("callback", callback);
        mCallback.onCommand(map);
    }

    /**
     * H5页面调取支付
     *
     * @param map
     */
    private void payH5Order(Map map, String callback) {
        map.put("callback", callback);
        mCallback.onCommand(map);
    }

    /**
     * 获取车辆接口
     *
     * @param map
     * @param callback
     */
    private void getCars(Map map, String callback) {
        map.put("callback", callback);
        mCallback.onCommand(map);
    }

    /**
     * 登陆接口
     *
     * @param map
     * @param callback
     */
    private void Login(Map map, String callback) {
        map.put("callback", callback);
        mCallback.onCommand(map);
    }

    /**
     * 分享接口
     *
     * @param map
     * @param callback
     */
    private void share(Map map, String callback) {
        map.put("callback", callback);
        mCallback.onCommand(map);
    }

    /**
     * 指定渠道分享接口
     *
     * @param map
     * @param callback
     */
    private void shareWithOneChanel(Map map, String callback) {
        map.put("callback", callback);
        mCallback.onCommand(map);
    }

    /**
     * 网关接口
     *
     * @param map
     * @param callback
     */
    private void gateway(Map map, String callback) {
        map.put("callback", callback);
        mCallback.onCommand(map);
    }

    /**
     * 上传图片
     *
     * @param map
     * @param callback
     * @param commandId
     * @param command
     */
    private void uploadPicture(Map map, String callback, String commandId, String command) {

        // A fresh map is sent instead of the parsed one, so only commandId, command, callback and
        // the two picture fields reach the host.
        Map<String, Object> sendMap = new HashMap<>();
        sendMap.put("commandId", commandId);
        sendMap.put("command", command);
        sendMap.put("callback", callback);
        Object obj = map.get("data");
        if (obj != null) {
            try {
                //图片数据base64，id
                Map dataMap = (Map) obj;
                // A missing id or dataBase64 becomes an empty string rather than null.
                String pictureId = dataMap.get("id") == null ? "" : dataMap.get("id").toString();
                String pictureData = dataMap.get("dataBase64") == null ? "" : dataMap.get("dataBase64").toString();
                // Strips a JPEG data-URI prefix: data:image/jpeg;base64,AAAA splits into an empty
                // piece and AAAA, and the pieces after the first are joined to give AAAA. Other
                // image prefixes are left in place.
                if (pictureData.contains("data:image/jpeg;base64,")) {
                    String[] tempBase64 = pictureData.split("data:image/jpeg;base64,");
                    if (tempBase64.length > 1) {
                        pictureData = new String();
                        for (int i = 1; i < tempBase64.length; i++)
                            pictureData += tempBase64[i];
                    }
                }
                sendMap.put("pictureId", pictureId);
                sendMap.put("pictureData", pictureData);
            } catch (Exception e) {
                // A data value that is not an object fails the cast above; the map is still sent,
                // just without pictureId and pictureData.
                LogUtils.logErrorThrowable("CarJavaScript_uploadPicture", e);
            }
        }
        mCallback.onCommand(sendMap);
    }

    /**
     * 获取网络状态
     *
     * @param commandId
     * @param command
     * @param callback
     */
    private void getNetWorkStatus(String commandId, String command, String callback) {
        // Carries only the identifiers and the callback name; no network state is read in this
        // class.
        Map<String, Object> sendMap = new HashMap<>();
        sendMap.put("commandId", commandId);
        sendMap.put("command", command);
        sendMap.put("callback", callback);
        mCallback.onCommand(sendMap);

    }

    /**
     * 检查html传来的数据
     *
     * @param command
     */
    private void UploadData(Map command) {
        Object obj = command.get("data");
        String data = new String();
        if (obj != null)
            data = obj.toString();
        if (TextUtils.isEmpty(data)) {
            return;
        }
    }

    /**
     * Html页面中跳转到其他页面
     *
     * @param map
     */
    private void Jump2Other(Map map) {
        // A missing data object or an unknown target does nothing, and a target that is not a
        // string fails the cast and is logged by the catch.
        Object obj = map.get("data");
        if (obj != null) {
            try {
                Map data = (Map) obj;
                String target = (String) data.get("target");
                if (HtmlSwapCommand.jump2Home.equals(target)) {
                    //调转的页面是首页
                    startMain();
                } else if (HtmlSwapCommand.jump2Orders.equals(target)) {
                    //调转的页面是订单列表
                    JumpManager.openOrderList(mContext, false, false);
                } else if (HtmlSwapCommand.jump2AddCar.equals(target)) {
                    //调转的页面是添加车辆
                    startAddCar(data);
                } else if (HtmlSwapCommand.jump2Coups.equals(target)) {
                    //调转的页面是优惠券列表
                    startCoupons();
                } else if (HtmlSwapCommand.jump2Viol.equals(target)) {
                    //调转的页面是违章详情
                    String carNumber = FormatUtils.toSafeString(data.get("carNumber"));
                    // Without a car number the page falls back to the main screen instead of the
                    // violation list.
                    if (TextUtils.isEmpty(carNumber)) {
                        startMain();
                    } else {
                        startViolationlist(carNumber, FormatUtils.toSafeString(data.get("tabName")));
                    }
                }
            } catch (Exception e) {
                LogUtils.logErrorThrowable("CarJavaScript_jump", e);
            }
        }
    }

    /**
     * 启动添加车辆界面
     *
     * @param data
     */
    private void startAddCar(Map<String, String> data) {
        // Opens the H5 index page with no extra argument; the data map is not read.
        JumpManager.openH5Index(mContext, null);
    }

    /**
     * 启动违章列表
     */
    private void startViolationlist(String carNumber, String tabName) {
        // The car must already be stored locally under this number; if no id is found, only a
        // toast appears and nothing opens.
        String carId = CarManager.getCarIdByCarNumber(carNumber);
        if (TextUtils.isEmpty(carId)) {
            ToastUtils.makeShortToast("车辆信息不完整，请重新添加");
        } else {
            JumpManager.openViolationList(mContext, null, carId, true);
        }

    }

    /**
     * 启动优惠券列表
     */
    private void startCoupons() {
        JumpManager.openCouponList(mContext, false, false);

    }


    /**
     * Event names prefixed with cxy, grouped for page interaction handling; none of them is
     * referenced inside this class.
     */
    public static class CallbackEvent {
        /**
         * 接入APP的Html页面交互处理事件
         */
        public static final String pageResume = "cxyPageResume";
        public static final String pagePause = "cxyPagePause";
        public static final String clickBack = "cxyClickBack";
        public static final String customizeTopRightButton = "cxyCustomizeTopRightButton";
        public static final String customizeTitleText = "cxyCustomizeTitleText";
        public static final String controlTitleLayout = "cxyControlTitleLayout";
        public static final String clickTitleText = "cxyClickTitleText";
        public static final String shakeAndShake = "cxyShakeAndShake";
        public static final String customizeBackText = "cxyCustomizeBackText";
        public static final String controlLoading = "cxyControlLoading";
    }

    /*启动主界面*/
    private void startMain() {
        //跳转时直接清空任务栈，将主界面入栈
        Intent i = new Intent(mContext, MainActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK; the pair removes every activity in
        // the task and starts MainActivity as its root, and NEW_TASK also lets a non-Activity
        // context start it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(i);
        //finish当前html页面
        BaseWebViewManager.finishActivity(mContext);
    }

    /**
     * Receives the parsed event map or a rebuilt one; keys that can appear are command, commandId,
     * data and callback, plus dataOfStartCamera for camera requests and pictureId and pictureData
     * for uploads.
     */
    public interface CommandCallback {
        public void onCommand(Map<String, Object> command);
    }


    /**
     * Gets the function name and content that the page reports through cxyFunctionNoExisted.
     */
    public interface FunctionNoExistedCallback {

        void onFunctionNotExisted(String fun,String content);
    }

    /**
     * 启动拍照界面
     */
    private void startCamera(Map map, String eventData, String callback) {
        // The raw JSON text is added under dataOfStartCamera alongside the parsed fields, so the
        // host can read the event exactly as the page sent it.
        map.put("callback", callback);
        map.put("dataOfStartCamera", eventData);
        mCallback.onCommand(map);
    }

    /**
     * Public, so hosts can close the page the same way a closeHtml command does.
     */
    public void closeHtml() {
        //finish当前html页面
        BaseWebViewManager.finishActivity(mContext);
    }


    /**
     * Expects a data object whose url and umengId, when present, are strings; an empty url opens
     * nothing and records no statistics event.
     */
    public void openNewBrowserWithURL(Map map) {
        Map data = (Map) map.get("data");
        String url = data.get("url") == null ? "" : (String) data.get("url");
        String hasTitle = FormatUtils.toSafeString(data.get("showTitleLayout"));
        String umengId = data.get("umengId") == null ? "" : (String) data.get("umengId");
        if (!TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(umengId)) {
                StatisticsUtil.recordEvent(umengId);
            }
            // The flag is true only when showTitleLayout converts to the text false; any other or
            // missing value passes false.
            WebviewManager.openUrlWithFlag(mContext, url, "false".equals(hasTitle));
        }
    }

    /**
     * Bridge method the page calls to report a function it could not find; it does nothing without
     * the optional callback.
     */
    @JavascriptInterface
    public void cxyFunctionNoExisted(String function,String content){
        if(mFunctionNoExistedCallback!=null){
            mFunctionNoExistedCallback.onFunctionNotExisted( function, content);
        }
    }
}
