/*
 * Reads and replaces app-wide key/value settings held by AppBaseSettingDao, where each setting is
 * found by its model name and the string constants here are those names. getAppBaseSettingByName
 * is the core lookup and can fill in a caller-supplied default when the stored value is missing or
 * empty. The async variants run lookups on background threads and deliver results to callbacks on
 * the main thread. The remaining helpers read specific settings, build the uninstall notice from
 * the current user and report an update time from the stored rows.
 */
package com.talvalio.model.manager;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.Constants;
import com.talvalio.dao2.AppBaseSettingDao;
import com.talvalio.http.network.AppApiClient;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.User;
import com.talvalio.util.AppActionUtils;

import java.util.List;
import java.util.Locale;

/**
 * app基础设置管理类
 */
public class AppBaseSettingManager {

    public static final String TAG = "AppBaseSettingManager";

    /**
     * Keys from here down are model names passed to the lookups; their values are whatever rows
     * the DAO holds under these names.
     */
    public static final String H5_INDEX_ADD_CAR = "h5IndexAddCar";//首页添加车辆H5页面
    public static final String H5_INDEX_COUPON_LIST = "h5IndexCouponList";//首页优惠券列表H5页面
    public static final String H5_INDEX_COUPON_DTL = "h5IndexCouponDtl";//首页优惠券详情H5页面
    public static final String H5_INDEX_VIOLATION_LIST = "h5IndexViolationList";//首页违章列表H5页面
    public static final String H5_INDEX_CAR_DTL = "h5IndexCarDtl";//首页车辆信息H5页面
    public static final String H5_INDEX_EDIT_CAR = "h5IndexEditCar";//首页编辑车辆信息H5页面
    public static final String H5_INDEX_VIOLATIONS_HANDLE = "h5IndexViolationsHandle";//首页去处理页面
    public static final String H5_INDEX_VIOLATION_ORDER_DTL = "h5IndexViolationOrderDtl";//首页我的订单详情页面
    public static final String H5_INDEX_ORDER_LIST = "h5IndexOrderList";//首页我的订单页面
    public static final String H5_INDEX_ANNUAL_VERIFICATION = "h5IndexAnnualVerification";//增值服务年审服务申请页面
    public static final String H5_INDEX_DRIVING_LICENCE = "h5IndexDrivingLicence";//增值服务驾驶证驾驶证详细记分页面

    /*手机激活日志上传周期*/
    public static final String UPLOAD_APP_INFO_CYCLE_TIME = "uploadAppInfoCycleTime";

    public static final String POINTS_SHOP_URL = "pointsShopUrl";//积分商城地址

    public static final String SY_CAR_CARD_SWITCH = "syCarCardSwitch";//推荐车贴开关

    public static final String KEFU_ENTRY_URL = "KeFuEntryUrl";//聊天主入口

    public static final String USER_AGREEMENT = "userAgreement";

    public static final String ADD_CAR_TITLE = "addCarTitle";

    public static final String ADD_CAR_SUMMARY = "addCarSummary";

    public static final String PICTURE_USER_NAME = "picUserName";

    public static final String PICTURE_PWD = "picPwd";

    public static final String UNINSTALL_FEEDBACK = "uninstallFeedback";

    public static final String CUSTOMER_SERVICE_PHONE_NUMBER = "customerServicePhoneNumber";

    public static final String CUSTOMER_SERVICE_PHONE_NUMBER_2 = "customerServicePhoneNumber_2";

    public static final String BCM_SIGN_AGREEMNET_URL = "bocomSignAgreementUrl";

    public static final String H5_CAR_MODEL_SELECT_URL = "syCarLogoSelectionUrl";

    public static final String IM_VIOLATION_SHARE_MSG_ACTION_URL = "imViolationShareMsgActionUrl";

    public static final String IMG_UPLOAD_URL = "uploadPic";

    public static final String TAB2_URL = "tab2Url";
    public static final String TAB3_URL = "tab3Url";
    public static final String TAB4_URL = "tab4Url";
    //是否展示快递入口开关
    public static final String SY_EXPRESS_ENTRANCE_SWITCH = "syExpressEntranceSwitch";
    //是否投放inmobi广告position
    public static final String SY_INMOBI_AD_ENABLE = "syInmobiAdEnable";
    //闪屏广告图和地址
    public static final String SP_AD_ENABLE = "spAdEnable";
    //上传图片服务地址
    public static final String UPLOAD_PICTURE_SERVICE = "uploadPicService";
    //app内跳转原生一体化web url地址
    public static final String SY_INNER_WEB_URL = "syInnerWebUrl";

    //车主汇开关
    public static final String ALI_BC_SWITCH = "syChezhutehuiSwitch";
    //车主汇的更多跳转bannerurl
    public static final String ALI_BC_MORE_URL = "syChezhutehuiUrl";
    //车主汇入口图片
    public static final String SY_CHEZHUTEHUIIMG = "syChezhutehuiImg";
    //车主汇更多按钮
    public static final String SY_CHEZHUTEHUIBTN = "syChezhutehuiMoreBtn";
    //车主汇组件标题
    public static final String ALI_BC_GROUP_TITLE = "syChezhutehuiName";

    /**
     * 重置APP配置束
     */
    public static boolean resetAppBaseSetting(List<AppBaseSetting> appBaseSettings) {
        // Hands the whole list to AppBaseSettingDao.replaceAll and returns its boolean, so what
        // counts as success is decided by the DAO.
        return AppBaseSettingDao.replaceAll(appBaseSettings);
    }

    public static AppBaseSetting getAppBaseSettingByName(final String modelName) {
        // An empty default disables the fallback, so this returns null when no row has the name,
        // and returns a row with an empty value unchanged.
        return getAppBaseSettingByName(modelName, "");
    }

    public static AppBaseSetting getAppBaseSettingByName(final String modelName, String defaultValue) {
        AppBaseSetting appBaseSetting = AppBaseSettingDao.findByModelName(modelName);
        // The fallback applies only when the default is non-empty and the row is missing or its
        // value empty. Example: no row with default "x" gives a new object named modelName with
        // value "x"; a stored empty value with default "x" becomes "x"; a stored "y" is returned
        // as is; no row with default "" or null returns null.
        if ((appBaseSetting == null || TextUtils.isEmpty(appBaseSetting.getModelValue())) && !TextUtils.isEmpty(defaultValue)) {
            if (appBaseSetting == null) {
                appBaseSetting = new AppBaseSetting();
                appBaseSetting.setModelName(modelName);
            }
            // Only the returned object is changed here; nothing in this method writes the default
            // back through the DAO.
            appBaseSetting.setModelValue(defaultValue);
        }

        return appBaseSetting;
    }

    public static void getAppBaseSettingByNameInAsyncTask(final String modelName, final String defaultValue, final AppBaseSettingGotCallback callback) {
        // The lookup runs in doInBackground off the main thread and the callback fires from
        // onPostExecute on the main thread; execute() uses AsyncTask's default serial executor,
        // unlike the list variant below.
        new AsyncTask<Void, Void, AppBaseSetting>() {

            @Override
            protected AppBaseSetting doInBackground(Void... params) {
                return getAppBaseSettingByName(modelName, defaultValue);
            }

            @Override
            protected void onPostExecute(AppBaseSetting appBaseSetting) {
                super.onPostExecute(appBaseSetting);

                // A null callback simply discards the result; the setting handed on may itself be
                // null when no row exists and no default applies.
                if (null != callback) {
                    callback.onAppBaseSettingGot(appBaseSetting);
                }
            }
        }.execute();
    }

    public static void getAppBaseSettingByNameInAsyncTask(final String modelName, final AppBaseSettingGotCallback callback) {
        // A null default counts as empty for TextUtils.isEmpty, so this variant never applies a
        // fallback value.
        getAppBaseSettingByNameInAsyncTask(modelName, null, callback);
    }

    public static void getAppBaseSettingsInAsyncTask(final AppBaseSettingsGotCallback callback) {
        // Taken on the calling thread before the task is queued, so pre-end below includes time
        // spent waiting in the executor, while s-end covers only the background query and
        // delivery.
        final long prepareTime = System.currentTimeMillis();
        new AsyncTask<Void, Void, List<AppBaseSetting>>() {
            long startTime = -1;

            @Override
            protected List<AppBaseSetting> doInBackground(Void... params) {
                startTime = System.currentTimeMillis();
                return AppBaseSettingDao.getAll();
            }

            @Override
            protected void onPostExecute(List<AppBaseSetting> appBaseSettings) {
                super.onPostExecute(appBaseSettings);

                final long endTime = System.currentTimeMillis();
                // Example: called at 1000 ms, background start at 1200 ms, post-execute at 1500 ms
                // gives pre-end 0.5000 s and s-end 0.3000 s, logged with four decimals.
                float preToEndElapsedTime = (endTime - prepareTime) / 1000.0f;
                float startToEndElapsedTime = (endTime - startTime) / 1000.0f;
                LogUtils.debug("--->", String.format(Locale.getDefault(), "time cost of getAppBaseSettingsInAsyncTask: pre-end=%1$.4f s, s-end=%2$.4f s", preToEndElapsedTime, startToEndElapsedTime));

                if (null != callback) {
                    callback.onAppBaseSettingsGot(appBaseSettings);
                }
            }
        }.executeOnExecutor(Constants.TASK_EXECUTOR);
    }

    public static String getAppUninstallRspHttpData() {
        //发送卸载HTTP请求
        User user = UserManager.getUser();
        String accountId = user.getAccountId();
        String deviceId = UserManager.getUser().getDeviceId();
        String phone = user.getPhone();
        String channel = AppActionUtils.getChannel();

        // Account ID and phone become "" when null or empty, while deviceId and channel are passed
        // through unchanged.
        if (TextUtils.isEmpty(accountId)) accountId = "";
        if (TextUtils.isEmpty(phone)) phone = "";

        // Returns whatever AppApiClient.sendUninstallNotice returns, running on the caller's
        // thread.
        return AppApiClient.sendUninstallNotice(accountId, deviceId, phone, channel);
    }

    public static String getAppUninstallWebUrl() {
        AppBaseSetting uninstallSetting = AppBaseSettingManager.getAppBaseSettingByName(UNINSTALL_FEEDBACK);
        // The lookup uses an empty default, so a missing row yields null, which this turns into
        // "".
        return uninstallSetting != null ? uninstallSetting.getModelValue() : "";
    }

    public static String getCustomerServicePhoneNumber2() {
        AppBaseSetting serviceSetting = AppBaseSettingManager.getAppBaseSettingByName(CUSTOMER_SERVICE_PHONE_NUMBER_2);
        String serviceNumber = serviceSetting != null ? serviceSetting.getModelValue() : "";
        // The value, possibly null from a row that holds no value, goes through
        // FormatUtils.toSafeString before it is returned.
        return FormatUtils.toSafeString(serviceNumber);
    }

    public static String getCustomerServicePhoneNumber() {
        AppBaseSetting serviceSetting = AppBaseSettingManager.getAppBaseSettingByName(CUSTOMER_SERVICE_PHONE_NUMBER);
        String serviceNumber = serviceSetting != null ? serviceSetting.getModelValue() : "";
        return FormatUtils.toSafeString(serviceNumber);
    }

    public static String getLatestUpdateTime() {
        List<AppBaseSetting> appBaseSettings = AppBaseSettingDao.getAll();

        // Only the first row, in the order getAll returns them, supplies the update time; an empty
        // table gives "".
        if (appBaseSettings.size() > 0) {
            final AppBaseSetting firstModel = appBaseSettings.get(0);
            return FormatUtils.toSafeString(firstModel.getUpdateTime());
        }

        return  "";
    }

    public interface AppBaseSettingGotCallback {
        /**
         * May receive null when no stored row exists and no non-empty default was given.
         */
        void onAppBaseSettingGot(@Nullable AppBaseSetting appBaseSetting);
    }

    public interface AppBaseSettingsGotCallback {
        /**
         * Receives the list exactly as AppBaseSettingDao.getAll returned it.
         */
        void onAppBaseSettingsGot(@NonNull List<AppBaseSetting> appBaseSettings);
    }
}
