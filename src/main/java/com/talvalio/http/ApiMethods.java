package com.talvalio.http;

/**
 * Holds the method-name strings for the server's remote calls, one constant per operation, grouped
 * by feature with comments. Most values follow a dotted gateway path: "appgw.service.", then a
 * service segment, then an operation. The two H5 order upload and common-business values use an
 * "Order.Service.H5OrderService." path instead. Every constant is final except
 * APP_GET_TAB_BAR_ITEM, which can be reassigned at run time, and the class declares no methods or
 * instance state.
 */
public class ApiMethods {
    //账户类
    public static final String ACCOUNT_REGISTER = "appgw.service.account.register";
    /**
     * Each literal is a method name in full, including its case and spelling. Edit the string only
     * when the name it must equal changes, and copy new names exactly.
     */
    public static final String ACCOUNT_RESET_PASSWORD = "appgw.service.account.resetPassword";
    public static final String ACCOUNT_CHANGE_PASSWORD = "appgw.service.account.changePassword";
    public static final String ACCOUNT_CHECK_TOKEN = "appgw.service.account.checkToken";
    public static final String ACCOUNT_GET_GUEST_TOKEN = "appgw.service.account.getGuestToken";
    public static final String ACCOUNT_LOGOUT = "appgw.service.account.logout";

    //订单类
    public static final String H5_ORDER_UPLOAD_PICTURE="Order.Service.H5OrderService.uploadPicture";
    /**
     * Both order values here use the separate "Order.Service" prefix rather than the gateway
     * prefix. Code that builds or checks names by prefix has to allow for them.
     */
    public static final String H5_ORDER_COMMON_BIZ="Order.Service.H5OrderService.commonH5Biz";

    //APP相关
    public static final String APP_GET_SETTINGS = "appgw.service.appService.getSettings";
    /**
     * The appService segment recurs in many groups further down. The grouping comments, not the
     * strings, decide where a name is listed.
     */
    public static final String APP_UNINSTALL_NOTICE = "appgw.service.appService.uninstallNotice";

    /**
     * This payment-signature call sits under the gateway's h5Order service, not under the
     * Order.Service path used just above.
     */
    public static final String H5_ORDER_GET_PAY_SIGN = "appgw.service.h5Order.getH5PaySign";

    //0元支付
    public static final String PAY_ZERO = "appgw.service.pay.zeroPay";

    public static final String APP_GET_INFO_LIST = "appgw.service.appService.getAppInfoList";
    public static final String APP_UPLOAD_INFO = "appgw.service.appService.uploadAppInfo";
    /**
     * Service segments differ in letter case across this class, e.g. appService here versus
     * IMservice below. Copy them exactly as written.
     */
    public static final String APP_GET_HOTFIX_VERSION = "appgw.service.appService.getHotFixVersion";
    //用户位置信息上传
    public static final String POSITION_UPLOAD = "appgw.service.position.uploadPosition";

    //消息相关
    public static final String USER_QUERY_MSG_DETAIL = "appgw.service.user.queryUserMsgDetail";
    /**
     * 根据业务类型获取消息列表
     */
    public static final String USER_QUERY_MSG_LIST_BY_BIZ_TYPE = "appgw.service.user.queryUserMsgListByBizType";
    //标记消息为已读
    public static final String USER_UPDATE_MESSAGES_READ = "appgw.service.user.updateMessagesReaded";
    //上报小米推送id
    public static final String MESSAGE_BIND_XIAOMI_PUSH = "appgw.service.message.bindXiaoMiPushParameters";


    //用户相关
    public static final String USER_LOGIN_THIRD_PARTY = "appgw.service.user.loginByThridParty";
    public static final String USER_CREATE_ACCOUNT_THIRD_PARTY = "appgw.service.user.createAccountByThridParty";
    public static final String USER_SET_PASSWORD_BY_VERIFY_CODE = "appgw.service.user.setPasswordByVerifyCode";
    /**
     * Listed in the user group, although its service segment is appService, like the two names
     * that follow.
     */
    public static final String APP_GET_AD_COLUMNS = "appgw.service.appService.getAdColumns";
    /**
     * The "new" segment is part of the literal, giving one more dotted segment than most names
     * here.
     */
    public static final String APP_GET_BLOCKS = "appgw.service.appService.new.getBlocks";
    public static final String APP_GET_ACTIVITIES = "appgw.service.appService.getActivities";
    //车相关
    public static final String CAR_UPDATE_INFO = "appgw.service.car.updateCarInfo";

    //交通银行相关
    public static final String BOCOM_GET_SIGN_CODE = "appgw.service.bocom.getSignCode";
    /**
     * The names in this group share one service segment and differ only in the final operation
     * name. A combined signAndPay appears alongside separate sign and pay operations.
     */
    public static final String BOCOM_GET_PAY_CODE = "appgw.service.bocom.getPayCode";
    public static final String BOCOM_SIGN_AND_PAY = "appgw.service.bocom.signAndPay";
    public static final String BOCOM_SIGN = "appgw.service.bocom.sign";
    public static final String BOCOM_PAY = "appgw.service.bocom.pay";
    public static final String BOCOM_QUERY_TRANSACTION = "appgw.service.bocom.queryTransaction";
    public static final String BOCOM_CANCEL_TRANSACTION = "appgw.service.bocom.cancelTransaction";
    public static final String BOCOM_CANCEL_SIGN = "appgw.service.bocom.cancelSign";


    //激活
    public static final String APP_ACTIVATE = "appgw.service.app.activate";

    public static final String APP_GET_GOODS_LIST= "appgw.service.appService.getGoodsList";

    //获取车辆需求
    public static final String CAR_GET_REQUIREMENT= "appgw.service.car.getCarRequirement";

    public static final String APP_GET_AD_LIST = "appgw.service.appService.getAdList";

    public static final String ACTIVITY_LAUNCH_BY_SCHEME = "appgw.service.activity.launchByScheme";
    //积分
    public static final String POINTS_GET_TOTAL = "appgw.service.points.getTotalPoints";
    public static final String POINTS_GET_SIGNUP_MSG="appgw.service.points.getSignupMsg";//获取签到页面信息
    public static final String POINTS_GET_TASK_LIST = "appgw.service.points.getPointsTaskList";
    public static final String POINTS_CHANGE = "appgw.service.points.changePoints";
    public static final String POINTS_GET_HISTORY_LIST = "appgw.service.points.getPointsHistoryList";
    public static final String POINTS_GET_DESC = "appgw.service.points.getPointsDesc";

    //IM
    public static final String IM_GET_SESSION_LIST = "appgw.service.IMservice.getIMSessionList";
    /**
     * The IM group uses the service segment IMservice, with a capital IM and a lowercase s. Two of
     * its operations add a further dotted segment, as in Share.Violations and session.statistics.
     */
    public static final String IM_GET_FUNCTION_LIST = "appgw.service.IMservice.getFunctionList";
    public static final String IM_CONNECTION_BUSINESS = "appgw.service.IMservice.connectionBusiness";
    public static final String IM_DELETE_SESSION_ITEM = "appgw.service.IMservice.deleteIMSessionItem";
    public static final String IM_SHARE_VIOLATIONS = "appgw.service.IMservice.Share.Violations";
    public static final String IM_SESSION_STATISTICS = "appgw.service.IMservice.session.statistics";

    // 底部导航栏配置
    public static String APP_GET_TAB_BAR_ITEM = "appgw.service.appService.getAppTabBarItem";

    //获取车品牌相关列表
    public static final String CAR_QUERY_BRAND_INFO_LIST = "appgw.service.car.queryCarBrandInfoList";
    //获取车型相关列表
    public static final String CAR_QUERY_MODEL_LIST = "appgw.service.car.queryCarModelList";
    //获取车辆信息列表
    public static final String CAR_QUERY_INFO_LIST = "appgw.service.car.queryCarInfoList";
    //更新行驶证
    public static final String CAR_UPDATE_XINGSHIZHENG_URL = "appgw.service.car.updateXingshizhengUrl";
    //删除行驶证
    public static final String CAR_DELETE_XINGSHIZHENG = "appgw.service.car.deleteXingshizheng";
    //获取车辆条件列表
    public static final String CAR_QUERY_CONDITION_LIST = "appgw.service.car.queryCarConditionList";

    //获取违章点数和扣分
    public static final String APP_GET_VIOLATION_POINTS = "appgw.service.appService.getViolationPoints";
    //获取附近商户列表
    public static final String APP_GET_NEARBY_MERCHANTS = "appgw.service.appService.getNearbyMerchants";
    //获取最近一条评论
    public static final String APP_GET_LATEST_COMMENT = "appgw.service.appService.getLatestComment";

    //使用钱包余额支付
    public static final String PAY_USE_WALLET = "appgw.service.pay.useWallet";
    /**
     * Shares the pay service segment with PAY_USE_WALLET and PAY_ZERO above.
     */
    public static final String PAY_GET_OUTER_STATUS = "appgw.service.pay.getOuterPayStatus";

    //天气相关
    public static final String WEATHER_GET_CITY = "appgw.service.weather.getCityWeather";

    /**
     * Carries no group comment, but its car service segment matches the other car names.
     */
    public static final String CAR_QUERY_LIMIT_INFO = "appgw.service.car.queryCarLimitInfo";
    //获取UI配置列表
    public static final String APP_GET_UI_CONFIG_LIST = "appgw.service.appService.getUIConfigList";

    // 获取首页图标
    public static final String INDEX_ICON_LIST="appgw.service.index.icon.list";

    public static final String APP_GET_NEW_VERSION_INFO = "appgw.service.appService.getAppNewVersionInfo";

    public static final String APP_GET_START_IMAGE = "appgw.service.appService.getAppStartImage";

    //获取消息推送配置
    public static final String USER_QUERY_MESSAGE_PUSH_CONFIG = "appgw.service.user.queryMessagePushConfig";
    //上传消息推送配置
    public static final String USER_UPDATE_MESSAGE_PUSH_CONFIG = "appgw.service.user.updateMessagePushConfig";

    public static final String USER_UPDATE_INFO = "appgw.service.user.updateUserInfo";
    public static final String USER_QUERY_INFO = "appgw.service.user.queryUserInfo";

    /**
     * The three login variants share the account service and differ only in their final segment.
     */
    public static final String ACCOUNT_LOGIN = "appgw.service.account.login";
    public static final String ACCOUNT_LOGIN_BY_PHONE = "appgw.service.account.loginByPhone";
    public static final String ACCOUNT_AUTO_LOGIN = "appgw.service.account.autoLogin";
    /**
     * Uses a verifyCode service rather than the account service of the login names above it.
     */
    public static final String VERIFY_CODE_GET_SMS = "appgw.service.verifyCode.getSmsVerifyCode";

    //活动配置
    public static final String ACTIVITY_CONFIG = "appgw.service.activity.config";


    /**
     * 查询我的主页状态
     */
    public static final String APP_MINE_STATUS = "appgw.service.appService.mine.status";


    /**
     * These message names use dotted two-part operations, biz.list and notice.list, rather than a
     * single camel-case word.
     */
    public static final String MESSAGE_BIZ_LIST = "appgw.service.message.biz.list";

    public static final String MESSAGE_NOTICE_LIST = "appgw.service.message.notice.list";

    /*
    * 获取电话列表
    * */
    public static final String APP_MOBILE_TELEPHONE = "appgw.service.appService.mobile.telephone";

    /*-----------------  有赞接口  ><------------------*/
    public final static String YOUZAN_INIT_TOKEN = "appgw.service.youzan.initToken";
    //登录店铺
    public final static String YOUZAN_LOGIN_SHOP = "appgw.service.youzan.loginShop";
    //登出店铺
    public final static String YOUZAN_LOGOUT_SHOP = "appgw.service.youzan.logoutShop";
    //获取支付宝签名字符串
    public final static String USER_ALIPAY_SIGN_INFO = "appgw.service.user.alipaySignInfo";

    /*-----------------  广告接口  ><------------------*/
    public final static String ADVERT_GET_INMOBI = "appgw.service.advert.getInmobi";

    /**
     * 查询车辆违章概述信息
     */
    public final static String CAR_QUERY_VIOLATION_OUTLINE = "appgw.service.car.queryCarsViolationOutline";

    /**
     * 打点接口  app截屏打点
     */
    public final static String APP_SCREEN_CAPTURE = "appgw.service.appService.screen.capture";

    //-----------------广告SDK使用的接口----------------------
    //广告SDK上传用户设备信息
    public static final String ADVERT_DEVICE_INFO = "appgw.service.advert.deviceInfo";
    //广告SDK获取广告信息
    public static final String ADVERT_INFO = "appgw.service.advert.info";
}
