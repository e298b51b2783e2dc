/*
 * Keeps app settings in SharedPreferences through two layers: generic typed accessors that defer
 * to the inherited getValue and putValue, and feature methods that pass a store name to the
 * inherited getPrefs and read or commit one key each. The stores named here group common, setting,
 * person, unread-message and uninstall values. Push status is saved as the enum's name and parsed
 * back with valueOf, and the token check compares two string keys. Setters returning boolean pass
 * on the commit result, while the void ones drop it.
 */
package com.talvalio.common.manager.sp;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.drarinor.applib.dialog.PreferenceStore;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.util.crypto.TimeCrypto;

import java.util.Date;

public class SPManager extends PreferenceStore {
    //应用是否是第一次启动的标志
    public static final String IS_EVER_LAUNCH_APP = "isEverLaunchApp";
    /**
     * These literals are the on-disk names of stores and keys. Changing one, even only its
     * spelling, leaves values already saved under the old name unread.
     */
    private static String SETTING_PREFS_NAME = "setting";
    private static String IGNORE_DATE = "ingnore_date";
    private static String CHECK_VALUE = "check";
    private static String TIME_VALUE = "time";
    private static String NOW_TIME = "now";
    private static String MESSAGE_UNREAD_PREFS = "message_unRead";
    private static String IMPORTANT_UNREAD_COUNT = "message_important_unread";
    private static String NORMAL_UNREAD_COUNT = "message_normal_unread";
    private static String APP_UNINSTALL_PREFS = "app_uninstall";
    private static String APP_UNINSTALLED_FLAG = "app_is_uninstall";
    public static final String COMMON_SP_NAME = "common_sp_name";
    public static final String PERSON_SP_NAME = "sp_name_person";

    /**
     * Public keys below can be used by other classes. As above, the literal string is what gets
     * persisted.
     */
    public static final String MSG_TOTAL_UNREAD_COUNT = "msg_total_unread_count";
    public static final String SPLASH_URL = "splashUrl";
    public static final String SPLASH_GIF = "splashGif";
    public static final String CHANNEL = "channel";
    public static final String IS_UPDATE_KEY_SUCCESS = "is_update_key_success";
    public static final String PUSH_STATUS = "push_status";
    public static final String PUSH_SHOW_DETAIL = "push_show_detail";
    public static final String PUSH_VOICE = "push_voice";
    public static final String PUSH_VIBRATION = "push_vibration";
    public static final String IS_AUTO_LOGIN = "is_auto_login";
    public static final String TOKEN = "token";
    private static final String TOKEN_REGISTERED = "token_registered";
    public static final String USER_LEVEL = "userLevel";
    public static final String ADD_CAR_PRINCE_UPDATE_TIME = "addCarPrinceUpdateTime";
    public static final String FUNCTION_SCROLLER_PLAYED_VERSION = "function_scroller_played_version";
    public static final String MESSAGE_IM_UNREAD = "message_im_unread";
    public static String APP_INFO_LAST_TIME = "getAppInfoLastTime";
    /**
     * 存储热修复信息
     */
    public static final String HOTFIX_VERSION_JSON = "hotfixVersionJson";
    public static final String LAST_LOGIN_PHONE = "lastLoginPhone";
    public static final String PERSON_TOTAL_INTEGRAL = "person_total_integral";
    public static final String LAST_PUSH_REG_ID_ACCOUNT = "last_push_reg_id_async_account_id";
    public static final String MINE_TOTAL_COUNT = "mine_total_count";
    /**
     * 记录上次显示权限弹框时间
     */
    public static final String LAST_SHOW_NOTIFICATION_PERMISSION_TIME = "last_show_notification_permission_time";
    /**
     * 推送消息中需要上报的id列表
     */
    public static final String PUSH_MSG_IDS_TO_UPLOAD = "pushMsgIdsToUpload";

    /**
     * 推送状态
     */
    public enum PushStatus {
        ON,// 接收推送
        OFF//不接收推送
    }

    public static String getStringValue(String key, String defaultValue) {
        // The cast requires the stored value for this key to be a String. The same holds for each
        // typed getter below, and a cast to a primitive type also throws on a null result.
        return (String) getValue(key, defaultValue);
    }

    public static boolean putStringValue(String key, String value) {
        return putValue(key, value);
    }

    public static boolean getBooleanValue(String key, boolean defaultValue) {
        return (boolean) getValue(key, defaultValue);
    }

    public static boolean putBooleanValue(String key, boolean value) {
        return putValue(key, value);
    }

    public static int getIntValue(String key, int defaultValue) {
        return (int) getValue(key, defaultValue);
    }

    public static boolean putIntValue(String key, int value) {
        return putValue(key, value);
    }

    public static long getLongValue(String key, long defaultValue) {
        return (long) getValue(key, defaultValue);
    }

    public static boolean putLongValue(String key, long value) {
        return putValue(key, value);
    }

    public static String getPersonString(String key) {
        return getPrefs(PERSON_SP_NAME).getString(key, "");
    }

    public static boolean putPersonString(String key, String value) {
        return getPrefs(PERSON_SP_NAME).edit().putString(key, value).commit();
    }


    /**
     * 更新秘钥状态
     */
    public static void setUpdateKeySuccess(boolean isUpdated) {
        // The commit result is discarded, so callers cannot tell a failed write from a successful
        // one.
        getPrefs(COMMON_SP_NAME).edit().putBoolean(IS_UPDATE_KEY_SUCCESS, isUpdated).commit();
    }

    public static boolean isUpdateKeySuccess() {
        return getPrefs(COMMON_SP_NAME).getBoolean(IS_UPDATE_KEY_SUCCESS, false);
    }

    /**
     * 设置推送状态
     *
     * @param status 推送状态
     */
    public static void setPushStatus(PushStatus status) {
        // Writes the enum's name, because PushStatus does not override toString. A null status
        // throws before anything is written.
        getPrefs(COMMON_SP_NAME).edit().putString(PUSH_STATUS, status.toString()).commit();
    }

    /**
     * 获取推送状态 默认为开启状态
     */
    public static PushStatus getPushStatus() {
        // valueOf turns "ON" or "OFF" back into the enum and throws IllegalArgumentException for
        // any other stored string. With nothing stored, the default ON is returned.
        return PushStatus.valueOf(getPrefs(COMMON_SP_NAME).getString(PUSH_STATUS, PushStatus.ON.toString()));
    }

    public static boolean setIgnoreDate(Date date) {
        SharedPreferences prefs = getPrefs(SETTING_PREFS_NAME);
        SharedPreferences.Editor localEditor = prefs.edit();
        // The date is stored as text in DateUtils.DATE_TIME_FORMAT, so any reader must parse it
        // with that same format.
        localEditor.putString(IGNORE_DATE, DateUtils.formatDate(date,
                DateUtils.DATE_TIME_FORMAT));
        return localEditor.commit();
    }

    public static boolean setNowTime(long time) {
        SharedPreferences prefs = getPrefs(SETTING_PREFS_NAME);
        SharedPreferences.Editor localEditor = prefs.edit();
        // getNowTime returns 0 until this has committed a value.
        localEditor.putLong(NOW_TIME, time);
        return localEditor.commit();
    }

    public static long getNowTime() {
        SharedPreferences prefs = getPrefs(SETTING_PREFS_NAME);
        return prefs.getLong(NOW_TIME, 0);
    }

    public static boolean setCheckValue(String valueStr) {
        SharedPreferences prefs = getPrefs(SETTING_PREFS_NAME);
        return prefs.edit().putString(CHECK_VALUE, valueStr).commit();
    }

    public static String getCheckValue() {
        SharedPreferences prefs = getPrefs(SETTING_PREFS_NAME);
        // The fallback comes from a string resource, so it can vary with resource configuration
        // without any code change.
        String defaultCheckValue = MainApplication.loadString(R.string.default_check);
        return prefs.getString(CHECK_VALUE, defaultCheckValue);
    }

    public static boolean setEncryptedTime(String time) {
        try {
            TimeCrypto.encrypt(time);
        } catch (Exception e) {
            LogUtils.logErrorTagged(EMPTY_NAME, "An error occur when encrpt time in " + EMPTY_NAME, e);
        }
        SharedPreferences prefs = getPrefs(SETTING_PREFS_NAME);
        SharedPreferences.Editor localEditor = prefs.edit();
        localEditor.putString(TIME_VALUE, time);
        return localEditor.commit();
    }

    public static String getDecryptedTime() {
        SharedPreferences prefs = getPrefs(SETTING_PREFS_NAME);
        String time = "";
        try {
            String defaultTime = MainApplication.loadString(R.string.default_time);
            // The stored text, or the resource default when none is stored, is passed through
            // TimeCrypto.decrypt. Any exception is logged, and the empty string set above is
            // returned.
            time = TimeCrypto.decrypt(prefs.getString(TIME_VALUE, defaultTime));
        } catch (Exception e) {
            LogUtils.logErrorTagged(EMPTY_NAME, "An error occur when decrpt time in " + EMPTY_NAME, e);
        }
        return time;
    }

    /**
     * The token that was last registered with the server for this device; a new token needs
     * registering again.
     */
    public static boolean isTokenRegistered() {
        // Example: TOKEN "abc" with TOKEN_REGISTERED "abc" gives true. Once TOKEN becomes "xyz"
        // the values differ, and this returns false until setTokenRegistered(true, "xyz") runs. An
        // empty registered value always gives false.
        String registered = getStringValue(TOKEN_REGISTERED, "");
        return !TextUtils.isEmpty(registered) && registered.equals(getStringValue(TOKEN, ""));
    }

    public static void setTokenRegistered(boolean registered, String token) {
        // Passing false stores the empty string, which isTokenRegistered treats as not registered
        // whatever the current token is.
        putStringValue(TOKEN_REGISTERED, registered ? token : "");
    }

    public static int getImportantUnreadCount() {
        SharedPreferences prefs = getPrefs(MESSAGE_UNREAD_PREFS);
        // Yields 0 when the key was never written, which is also what the getInt default alone
        // would give.
        if (prefs.contains(IMPORTANT_UNREAD_COUNT)) {
            return prefs.getInt(IMPORTANT_UNREAD_COUNT, 0);
        }
        return 0;
    }

    public static void setImportantUnreadCount(int importantUnreadCount) {
        getPrefs(MESSAGE_UNREAD_PREFS).edit().putInt(IMPORTANT_UNREAD_COUNT, importantUnreadCount).commit();
    }

    public static int getNormalUnreadCount() {
        SharedPreferences prefs = getPrefs(MESSAGE_UNREAD_PREFS);
        return prefs.getInt(NORMAL_UNREAD_COUNT, 0);
    }

    public static void setNormalUnreadCount(int normalUnreadCount) {
        getPrefs(MESSAGE_UNREAD_PREFS).edit().putInt(NORMAL_UNREAD_COUNT, normalUnreadCount).commit();
    }

    /**
     * Reads false until setAppUninstalled(true) has committed.
     */
    public static boolean isAppUninstalled() {
        return getPrefs(APP_UNINSTALL_PREFS).getBoolean(APP_UNINSTALLED_FLAG, false);
    }

    public static void setAppUninstalled(boolean isUninstall) {
        getPrefs(APP_UNINSTALL_PREFS).edit().putBoolean(APP_UNINSTALLED_FLAG, isUninstall).commit();
    }

}
