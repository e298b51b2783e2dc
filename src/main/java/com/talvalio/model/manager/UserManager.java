/*
 * Keeps the signed-in user's state for the whole app in static fields: a cached User, the token
 * and the user level. The token and level are stored in preferences, and the User is stored
 * through UserDao. Reads fill the cache lazily, and getUser hands out clones, so a caller's
 * changes are kept only after saveUser. Login and logout hooks start background refresh tasks and
 * post events. wipeUserData resets local tables and counters. The navigation helpers send the user
 * to the login, signup, reset-password or main screens, based on level, response codes or
 * exception error codes.
 */
package com.talvalio.model.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.drarinor.applib.callback.OnFinishListener;
import com.drarinor.applib.dialog.DialogHelper;
import com.drarinor.applib.event.Event;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ConfirmDialog;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.dao2.MessageDao;
import com.talvalio.dao2.UserDao;
import com.talvalio.dao2.OrmHelper;
import com.talvalio.dao2.MessageCategoryDao;
import com.talvalio.common.task.LoadMessageTypeTask;
import com.talvalio.common.task.ActivitiesLoadTask;
import com.talvalio.common.task.UserInfoRefreshTask;
import com.talvalio.common.task.LoadCarListTask;
import com.talvalio.common.easeChat.EaseChatUtil;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.User;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.Message;
import com.talvalio.model.entity.MessageCategory;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.ui.activity.usergrant.ResetPasswordActivity;
import com.talvalio.ui.activity.usergrant.SignupActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class UserManager {

    private static final String TAG = UserManager.class.getSimpleName();

    public static final int USER_LEVEL_UNKNOWN = 0;//未知身份
    public static final int USER_LEVEL_GUEST = 1;//游客
    public static final int USER_LEVEL_NORMAL = 2;//普通用户

    private static User user;
    private static String token;

    /**
     * Level 0 (USER_LEVEL_UNKNOWN) also means "not loaded yet", so getLevel re-reads preferences
     * while the field is 0.
     */
    private static int level;
    public static int getLevel() {
        if(level == 0){
            // With nothing stored, a first-time user counts as a guest, so isLogined returns
            // false.
            level = SPManager.getIntValue("userLevel", USER_LEVEL_GUEST);
        }
        return level;
    }
    public static void setLevel(final int level) {
        // Preferences are written only when the level actually changes, so repeated calls with the
        // same value cost nothing.
        if(level != UserManager.level) {
            SPManager.putIntValue("userLevel", level);
            UserManager.level = level;
        }
    }

    /**
     * 返回值表示操作是否成功
     */
    public static boolean saveUser(@Nullable User user) {
        if(user == null) {
            UserManager.user = null;
        } else {
            // A clone is cached rather than the caller's object, so later edits by the caller
            // cannot change the cached user without another saveUser. A null argument clears the
            // cache and is passed to the DAO as null.
            UserManager.user = user.clone();
        }
        return UserDao.saveUser(UserManager.user);
    }

    public static User getUser() {
        // An empty account id also forces a reload from UserDao, so a cached user with no account
        // is not trusted.
        if(user == null || TextUtils.isEmpty(user.getAccountId()))
            user = UserDao.getCurrentUser();
        // Returns a copy. Callers such as setAccountId change the copy and then pass it to
        // saveUser to keep the change.
        return user.clone();
    }

    public static String getToken() {
        // An empty token is re-read from preferences on every call, and "" is the stored default.
        if(TextUtils.isEmpty(token)) {
            token = SPManager.getStringValue("token", "");
        }
        return token;
    }

    public static boolean setToken(String token, int userLevel) {
        // The token is written only if it differs, but the level is always passed on to setLevel.
        // The method returns true in every case.
        if(!TextUtils.equals(UserManager.token, token)) {
            SPManager.putStringValue("token", token);
            UserManager.token = token;
        }
        setLevel(userLevel);
        return true;
    }

    /**
     * 是否登录
     */
    public static boolean isLogined() {
        // Only USER_LEVEL_NORMAL counts as logged in. A guest that holds a token is "activated"
        // (see isActivated) but not logged in.
        return UserManager.getLevel() == USER_LEVEL_NORMAL;
    }

    /**
     * 清空用户数据
     */
    public static boolean wipeUserData() {
        boolean result;
        try {
            // All local user, car and message tables are rebuilt inside one UserDao transaction.
            // Any exception thrown inside is logged and reported as false.
            result = (boolean) UserDao.getInstance().runInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    //清空用户
                    String userId = UserManager.getUser().getAccountId();
                    User userNew = new User(UserManager.getUser().getDeviceId());
                    userNew.setAccountId(userId);
                    UserDao.getInstance().recreateTable(User.class);
                    // The local user is reloaded only if the insert reports at least one row
                    // created.
                    if (UserDao.getInstance().create(userNew) > 0)
                        UserDao.loadLocalUser();

                    //清空消息
                    SPManager.setImportantUnreadCount(0);
                    SPManager.setNormalUnreadCount(0);
                    SPManager.putIntValue("msg_total_unread_count", 0);
                    SPManager.putIntValue("message_im_unread", 0);

                    //清空车辆
                    OrmHelper.getInstance().recreateTable(Car.class);
                    // After the car table is rebuilt, App_DeleteCar is posted so listeners can
                    // drop any cars they still show.
                    EventUtils.postEvent(new Event("App_DeleteCar"), false);
                    LogUtils.logInfoTagged("--->", "发出车辆清除通知");

                    //清空消息数据
                    MessageDao.getInstance().recreateTable(Message.class);
                    MessageCategoryDao.getInstance().recreateTable(MessageCategory.class);
                    // App_MessageChanged is posted only after both message tables are rebuilt, so
                    // listeners see them empty.
                    EventUtils.postEvent(new Event("App_MessageChanged"), false);

                    return true;
                }
            });
        } catch (Exception e) {
            LogUtils.logErrorTagged(TAG, "清空用户数据失败", e);
            result = false;
        }
        return result;
    }

    public static boolean checkIfLoginAndGoToLoginActivityIfNot(Context context) {
        if(!isLogined()) {
            final Intent intent = new Intent(context, LoginActivity.class);
            // An Activity can start the login screen for a result (request 103). Any other Context
            // needs FLAG_ACTIVITY_NEW_TASK, as Android requires when starting an activity from
            // outside an activity.
            if(context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 103);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        // The login screen starts asynchronously, so this returns the login state as it is right
        // now. For a user who was not logged in, that is false.
        return UserManager.isLogined();
    }

    /**
     * token过期前往登录界面
     */
    public static void goToLoginActivityByTokenTimeOut(Activity activity){
        ToastUtils.makeShortToastRes(R.string.user_info_time_out);
        // Uses request code 111 instead of the 103 used by goToLoginActivity, so the caller's
        // onActivityResult can tell a token timeout from an ordinary login request.
        goToLoginActivity(activity, 111);
    }

    public static void goToLoginActivity(Activity activity){
        goToLoginActivity(activity, 103);
    }

    public static boolean goToLoginActivity(Activity activity, int requestCode){
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * token过期前往登录界面
     */
    public static boolean checkTokenTimeOut(Activity activity, BaseResponse response){
        // Compares against the literal string, so a null response code returns false without
        // redirecting.
        if("4001".equals(response.getCode())){
            goToLoginActivityByTokenTimeOut(activity);
            return true;
        }
        return false;
    }

    public static boolean checkCarIsExsit(Activity activity, String carId){
        Car tmp = CarManager.getCarReturnNull(carId);
        boolean result = true;
        // If the car is no longer stored locally, the app returns to MainActivity.
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity in the
        // task, and the method returns false.
        if(tmp == null) {
            result = false;
            Intent intent = new Intent();
            intent.setClass(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
        return result;
    }

    //==============================USER: getter=================================

    public static String getPhoneNumber() {
        // Each getter goes through getUser, so a missing cache triggers a DAO load, and it works
        // on a copy.
        return FormatUtils.toSafeString(UserManager.getUser().getPhone());
    }

    public static String getUserName() {
        return FormatUtils.toSafeString(UserManager.getUser().getName());
    }

    public static boolean setAccountId(String id) {
        User user = UserManager.getUser();
        user.setAccountId(id);
        return UserManager.saveUser(user);
    }

    /**
     * 登录或者切换用户后的回调
     */
    public static void onLogin(boolean isChangedUser) {
        // The five tasks run independently and in no set order. The login-state event is posted
        // right after they start, not after they finish.
        new ActivitiesLoadTask().execute();
        new SnackAdManager.LoadSnackAdConfigTask().execute();
        new LoadMessageTypeTask(null).execute();
        new UserInfoRefreshTask().execute();
        new LoadCarListTask().execute("App_OnLocalCarChanged");
        EventUtils.postLoginStateChanged(true, isChangedUser);
    }

    /**
     * 登出后的回调
     */
    public static void onLogout() {
        // The logout state is posted first, then the ad config and car list are reloaded, then IM
        // and AppManager are logged out.
        EventUtils.postLoginStateChanged(false, false);
        new SnackAdManager.LoadSnackAdConfigTask().execute();
        new LoadCarListTask().execute("App_OnLocalCarChanged");
        EaseChatUtil.logoutIm();
        com.talvalio.common.manager.AppManager.onLogout();
    }

    /**
     * 和用户自可动上传有关的积分任务key
     */
    public static List<String> getUserChangeIntegralCodes() {
        List<String> codes = new ArrayList<>();
        User user = getUser();
        if(!TextUtils.isEmpty(user.getSex())) codes.add("taskMeSex");
        // A location equal to the "unset" placeholder text counts as empty. Example: sex "M",
        // location set to the placeholder, no image, name "A" gives [taskMeSex, taskMeNickName].
        if(!TextUtils.isEmpty(user.getLocation()) && !MainApplication.loadString(R.string.my_info_unset).equals(user.getLocation())) codes.add("taskMeArea");
        if(!TextUtils.isEmpty(user.getImage())) codes.add("taskMeUploadHeadImage");
        if(!TextUtils.isEmpty(user.getName())) codes.add("taskMeNickName");
        return codes;
    }

    /**
     * 补充订单资料时填写的车主姓名和电话，下次打开时预填
     */
    public static void saveOwnerName(String ownerName) {
        // Stored with the person-scoped preference calls, unlike the app-wide values stored with
        // putIntValue and putStringValue.
        SPManager.putPersonString("ownerName", ownerName);
    }

    public static String getOwnerName() {
        return SPManager.getPersonString("ownerName");
    }

    public static void saveOwnerPhone(String ownerPhone) {
        SPManager.putPersonString("ownerPhone", ownerPhone);
    }

    public static String getOwnerPhone() {
        return SPManager.getPersonString("ownerPhone");
    }

    /**
     * 记录当前用户已有支付成功的订单
     */
    public static void setOrderPaid(boolean paid) {
        SPManager.putBooleanValue("orderPaid", paid);
    }

    public static boolean isActivated() {
        // True whenever a token is stored, whatever the level.
        return !TextUtils.isEmpty(getToken());
    }

    public static void showUserGrantMsg(final Activity activity, Exception e, boolean useDialog, final String curPhoneInputed, final OnFinishListener onMsgShownDefCallback) {
        // A null exception shows nothing and does not run the callback.
        if(e == null) return;
        if(!(e instanceof NormalException)) {
            showUserGrantMsgInDef(activity, useDialog, e.getMessage(), onMsgShownDefCallback);
            return;
        }
        NormalException normalEx = (NormalException) e;
        // A NormalException without an error code gets the same default toast or dialog as any
        // other exception.
        if(TextUtils.isEmpty(normalEx.getErrCode())) {
            showUserGrantMsgInDef(activity, useDialog, normalEx.getMessage(), onMsgShownDefCallback);
            return;
        }
        final ConfirmDialog dialog;
        switch (normalEx.getErrCode()) {
            case "2101":
                // For 2101 the negative button opens ResetPasswordActivity (request 105) and
                // passes on the typed phone only if it is non-empty. The positive button only runs
                // the callback.
                dialog = new ConfirmDialog.Builder(activity).setMessage(normalEx.getMessage()).setNegativeText(R.string.reset_pwd).setPositiveText(R.string.modify_phone).setListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onClickConfirm(View v) {
                            if (onMsgShownDefCallback != null) onMsgShownDefCallback.onFinish();
                        }

                        @Override
                        public void onClickCancel(View v) {
                            Intent intent = new Intent(activity, ResetPasswordActivity.class);
                            if(!TextUtils.isEmpty(curPhoneInputed)) intent.putExtra("phone", curPhoneInputed);
                            activity.startActivityForResult(intent, 105);
                        }
                    }).create();
                dialog.show();
                dialog.setOnDismissListener(null);
                break;
            case "2102":
                // For 2102 the negative button opens SignupActivity (request 102). Here the phone
                // extra is always put, even when it is empty or null.
                dialog = new ConfirmDialog.Builder(activity).setMessage(normalEx.getMessage()).setNegativeText(R.string.signup).setPositiveText(R.string.modify_phone).setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onClickConfirm(View v) {
                        if (onMsgShownDefCallback != null) onMsgShownDefCallback.onFinish();
                    }

                    @Override
                    public void onClickCancel(View v) {
                        Intent intent = new Intent(activity, SignupActivity.class);
                        intent.putExtra("phone", curPhoneInputed);
                        activity.startActivityForResult(intent, 102);
                    }
                }).create();
                dialog.show();
                dialog.setOnDismissListener(null);
                break;
            case "2103":
            case "2104":
                // For 2103 and 2104 a plain confirm dialog is shown, whatever useDialog says, and
                // the callback is handed to it.
                DialogHelper.showConfirmDialog(activity, "", normalEx.getMessage(), onMsgShownDefCallback);
                break;
            default:
                showUserGrantMsgInDef(activity, useDialog, normalEx.getMessage(), onMsgShownDefCallback);
                break;
        }
    }

    private static void showUserGrantMsgInDef(Context context, boolean useDialog, String message, OnFinishListener callback) {
        // In the dialog path, running the callback is left to DialogHelper. In the toast path the
        // callback runs right after the toast, without waiting.
        if(useDialog) {
            DialogHelper.showConfirmDialog(context, "", message, callback);
        } else {
            ToastUtils.makeShortToast(message);
            if (callback != null) callback.onFinish();
        }
    }
}
