/*
 * Collects the string names shared between native code and H5 pages in the WebView: request names
 * a page can send, keys for values handed to pages, event names sent back to pages, and page
 * configuration keys with their mode values. Everything is a compile-time constant, so there is no
 * state and no call order. The values act as names on both sides and must match the strings the
 * page scripts use exactly.
 */
package com.talvalio.ui.webview.common;

/**
 * WebView 与 JS 交互参数及事件
 */
public class WebViewJsConstants {

    /**
     * Request names for actions a page can ask native code to perform; changing a value means
     * changing it on the page side too.
     */
    public static final String JS_LAUNCH_MINI_PROGRAM = "launchMiniProgramReq";
    public static final String JS_OPEN_IM = "openIM";
    public static final String JS_OPEN_GOODS_DETAIL = "openGoodsDtl";
    public static final String JS_PAY_ORDER = "payOrder";
    public static final String JS_REFRESH_VIOLATION_LIST_TAB = "refreshViolationListPageTab";
    public static final String JS_JUMP = "jump";
    public static final String JS_GET_CARS = "getCars";
    public static final String JS_GET_CAR = "getCar";
    public static final String JS_GET_RED_PACK_PARAMS = "getRedPackParams";
    public static final String JS_SET_PAGE_RATE = "setPageRate";
    public static final String JS_HANDLE_STORAGE = "handleStorage";
    public static final String JS_GET_IM_EXTEND_PARAMS = "getIMExtendParams";
    public static final String JS_SHOW_RED_ENVELOPE_IM = "showRedEnvelopeForIM";
    public static final String JS_SHOW_SHARE_VIOLATION_IM = "showShareViolationForIM";
    public static final String JS_SHOW_GET_RED_ENVELOPE = "showGetRedEnvelope";

    /**
     * WebView统一对外提供的js访问参数
     */
    public static final String PARAM_DEVICE_ID = "deviceId";
    /**
     * Keys for the device, location, app and city values made available to pages.
     */
    public static final String PARAM_LAT = "lat";
    public static final String PARAM_LNG = "lng";
    public static final String PARAM_VERSION = "version";
    public static final String PARAM_CHANNEL = "channel";
    public static final String PARAM_PHONE = "phone";
    public static final String PARAM_NICK_NAME = "nickName";
    public static final String PARAM_HEAD_IMAGE = "headImage";
    public static final String PARAM_CITY = "city";
    public static final String PARAM_CITY_CODE = "cityCode";
    public static final String PARAM_CITY_AREA_CODE = "cityAreaCode";

    /**
     * WebView操作类接口
     */
    public static final String JS_INTERFACE_NAME = "myjavascript";

    /**
     * 查询行驶证
     */
    public static final String JS_DRIVING_LICENSE_LIST = "drivingLicenseList";

    /**
     * 查询全部违章
     */
    public static final String JS_VIOLATION_LIST_ALL = "violationListAll";

    /**
     * 本地通关续期
     */
    public static final String JS_LAISSEZ_PASSER_RENEW = "laissezPasserRenew";

    /**
     * WebView获取用户属性参数
     */
    public static final String PARAM_ACCOUNT_ID = "accountId";
    /**
     * accountId and accountIdX, like token and tokenX, are distinct keys, so each value must be
     * read under its own name.
     */
    public static final String PARAM_ACCOUNT_ID_X = "accountIdX";
    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_TOKEN_X = "tokenX";
    public static final String PARAM_USER_LEVEL = "userLevel";
    public static final String PARAM_PRODUCT_ID = "productId";
    public static final String PARAM_SESSION_ID = "sessionId";
    public static final String PARAM_STATUS_BAR_HEIGHT = "statusBarHeight";

    // IM交互连接参数
    public static final String PARAM_USER_ID_IM = "userIdForIM";
    public static final String PARAM_BUSINESS_ID_IM = "businessIdForIM";

    // IM发送附件相关参数
    public static final String PARAM_URIS = "uris";
    public static final String PARAM_PATHS = "paths";
    public static final String PARAM_FILES = "files";

    /**
     * 通知H5的事件名称
     */
    public static class WebViewEventNames {
        /**
         * Event names native code sends to pages on resume, pause, back press, title tap and
         * network change. Each starts with the cxy prefix, as the broadcast prefix below does.
         */
        public static final String RESUME_EVENT = "cxyPageResume";
        public static final String PAUSE_EVENT = "cxyPagePause";
        public static final String CLICK_BACK_EVENT = "cxyClickBack";
        public static final String CLICK_TITLE_EVENT = "cxyClickTitleText";
        public static final String NETWORK_CHANGE_EVENT = "cxyNetworkChange";
        /**
         * 前缀，用于转发广播
         */
        public static final String BROADCAST_PREFIX = "cxyBroadcast_";
    }

    /**
     * Further request names, for native targets such as home, points, map, settings, messages, car
     * creation, orders, violations and coupons.
     */
    public static final String JS_GO_HOME = "goHome";
    public static final String JS_USER_POINT = "userPoint";
    public static final String JS_POINT_RECORD = "pointRecord";
    public static final String JS_LBS_MAP = "lbsMap";
    public static final String JS_SETUP = "setup";
    public static final String JS_MSG_CONF = "msgConf";
    public static final String JS_CAR_LIMIT = "carLimit";
    public static final String JS_MSG_CENTER = "msgCenter";
    public static final String JS_MSG_DETAIL = "msgDtl";
    public static final String JS_CAR_CREATE = "carCreate";
    public static final String JS_ORDERS = "orders";
    public static final String JS_VIOLATION_LIST = "violationList";
    public static final String JS_COUPON_LIST = "couponList";


    /**
     * Configuration key names, kept together with the mode values and the top-level config key
     * below.
     */
    public static final String API_VERSION_KEY = "api_version";
    public static final String SHOW_TOOLBAR_KEY = "show_toolbar";
    public static final String CTRL_LOADING_KEY = "ctrl_loading";
    public static final String ENABLE_SWIPE_REFRESH_KEY = "enable_swipe_refresh";
    /**
     * MODE_OFF and MODE_ON are 0 and 1, and MODE_INVALID is -1, so an unset value stays distinct
     * from both.
     */
    public static final int MODE_INVALID = -1;
    public static final int MODE_OFF = 0;
    public static final int MODE_ON = 1;
    public static final String CONFIG_KEY = "config";


    /**
     * Web视图向Native发出的请求及事件监听的api名称定义
     */
    // 请求
    public static final String JS_GET_SYMBOL = "getSymbol"; // 获取标识
    public static final String JS_CUSTOMIZE_TOP_RIGHT_BUTTON = "customizeTopRightButton"; // 自定义顶部按钮
    public static final String JS_CUSTOMIZE_TITLE_TEXT = "customizeTitleText";  // 修改顶部Title
    public static final String JS_CONTROL_TITLE_LAYOUT = "controlTitleLayout"; // 控制Title布局
    public static final String JS_CUSTOMIZE_BACK_TEXT = "customizeBackText";  // 修改顶部回退按钮
    public static final String JS_SCAN_QR_CODE = "scanTwoDimension";  // 扫描二维码
    public static final String JS_OPEN_EXTERNAL_BROWSER = "openToExternalBrowser";  // 调用外部浏览器打开
    public static final String JS_CONTROL_LOADING = "controlLoading";  // 控制页面Loading显示
    public static final String JS_SEND_BROADCAST = "sendBroadcast"; // 发送广播
    /**
     * Unlike the entries above, these request names carry no inline notes.
     */
    public static final String JS_SHOCK = "shock";
    public static final String JS_PICTURE = "picture";
    public static final String JS_GET_PICTURES = "getPictures";
    public static final String JS_CLOSE = "close";
    public static final String JS_SHARE = "share";
    public static final String JS_LOGIN = "login";
    /**
     * openNewBrowserWithURL and openToExternalBrowser are different strings, so they name separate
     * requests.
     */
    public static final String JS_OPEN_NEW_BROWSER = "openNewBrowserWithURL";
    public static final String JS_START_CUSTOMER_SERVICE = "startAppCustomerService";
}
