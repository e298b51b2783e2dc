/*
 * Wraps the account and profile commands of the app gateway as blocking static calls, which the
 * class doc says must run off the main thread. Most methods build a parameter map keyed by the
 * constants below, hand it with a command name to the inherited request helper, and treat response
 * code "1000" as success; updateUserInfo and getUserInfo build the envelope themselves with
 * addCommonParams and requestPlain, and autoLogin uses newCommandParams with requestEncrypted.
 * Sign-in paths then write shared state held by UserManager (account id, token with a numeric
 * level, saved User), and some also store the last phone in SPManager or resync web view cookies.
 * Most failures surface as NormalException carrying the server message and code, while
 * getUserInfo, getVipStatus, logout and checkToken fall back to null, a default or false.
 */
package com.talvalio.http.network;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.MainApplication;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.User;
import com.talvalio.model.UserStatus;
import com.talvalio.model.manager.UserManager;
import com.talvalio.tencent.model.ThirdUser;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.CommonUtil;
import com.talvalio.util.HttpUtil.ProtocolUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户相关的网络接口
 * <p>
 * 都是同步接口，注意不要在主线程中执行
 */
public class UserNetManager extends BaseApi {
    public static final String USER = "User";     // 用户信息
    public static final String ACCOUNT_ID = "accountId";// 账户id
    public static final String USER_ID = "userId";   // 用户id
    public static final String LOGIN_TYPE = "loginType";// 登录类型
    public static final String REGISTER_TYPE_SUCCESS = "registerTypeSuccess"; // 注册成功
    public static final String REGISTER_TYPE_FAIL = "registerTypeFail";
    private static final String TAG = "UserNetManager";
    private static final String PASSWORD = "password";          // 密码
    private static final String OLD_PASSWORD = "oldPassword";       // 旧密码
    private static final String NEW_PASSWORD = "newPassword";       // 新密码
    private static final String BIZ_FLAG = "bizFlag";           // 验证码类型
    private static final String VERIFY_CODE = "verifyCode";        // 验证码
    public static final String NICKNAME = "nickname";// 昵称
    public static final String PHONE_NUMBER = "phoneNumber"; // 手机号码
    public static final String SEX = "sex";         // 性别
    public static final String BIRTHDAY = "birthday";    // 生日
    public static final String CITY = "city";        // 所在城市
    public static final String COMMENT = "comment";     // 备注

    public static final String HEAD_IMG_URL = "headImgUrl";  //头像地址
    public static final String CERTIFICATE_STATUS = "certificateStatus";  //认证状态
    public static final String HAS_PASSWORD = "hasPassword"; //用户是否已经设置过密码
    public static final String COUPON_TIP = "couponTip";   //优惠券提示
    public static final String QQ = "qq";
    public static final String WEI_XIN = "weiXin";
    public static final String ALIPAY = "alipay";

    /**
     * These key values are written straight into request maps and read from response maps, so
     * their exact spelling, such as thridId, is the key that travels on the wire.
     */
    public static final String THIRD_ID = "thridId";     // 第三方id
    public static final String THIRD_PARTY = "thridParty";  // 第三方类型
    /**
     * Compared against the hasUser value in loginByThirdPartyResult and reused as
     * ThirdLoginResult.result, so a server "1" or "0" maps directly to a result; RESULT_FAILED is
     * only produced locally, when saving the user fails.
     */
    public static final String RESULT_SUCCESS = "1";
    public static final String RESULT_NO_USER = "0";
    public static final String RESULT_FAILED = "-1";
    public static final String HAS_USER = "hasUser";     // 是否存在该用户
    public static final String OPEN_ICON = "openIcon";    // 第三方应用的头像
    public static final String THIRD_TYPE = "thridType";   // 第三方类型
    public static final String BIND_TYPE = "bindType";   // 绑定类型

    /**
     * 验证码类型
     */
    public enum VerifyCodeType {
        /**
         * sendVerifyCode turns these into bizFlag 1 to 5 in declaration order; only BIND_PHONE and
         * SETTING_PASSWORD also send a bindType.
         */
        SIGN_UP, FORGET_PASSWORD, LOGIN, BIND_PHONE, SETTING_PASSWORD
    }

    /**
     * 登录类型
     */
    public enum LoginType {
        /**
         * login sends the password variant to the account login command; the other two both go to
         * loginByPhone and differ only by loginType "1" or "2".
         */
        LOGIN_WITH_PASSWORD, LOGIN_WITH_VERIFY_CODE, LOGIN_WITH_ACTIVATE
    }

    /**
     * 更新用户信息
     *
     * @param user 用户对象
     * @return 更新结果
     */
    public static BaseResponse updateUserInfo(User user) {
        // A null user returns an empty BaseResponse without any network call, so callers must
        // check its code rather than expect an exception.
        if (user == null) {
            return new BaseResponse();
        }
        Map<String, Object> innerParams = new HashMap<>();
        innerParams.put(ACCOUNT_ID, user.getAccountId());
        innerParams.put(NICKNAME, user.getName());
        innerParams.put(PHONE_NUMBER, user.getPhone());
        innerParams.put(SEX, user.getSex());
        innerParams.put(BIRTHDAY, user.getBirthday());
        innerParams.put(CITY, user.getLocation());
        innerParams.put(COMMENT, user.getComment());
        innerParams.put(HEAD_IMG_URL, user.getImage());

        // Builds the envelope by hand: common fields from addCommonParams, the command name, and
        // the profile fields nested under "params", all serialized to JSON and sent in plain form.
        Map<String, Object> params = addCommonParams(new HashMap<String, Object>());
        params.put("command", "appgw.service.user.updateUserInfo");
        params.put("params", innerParams);

        // The raw reply is parsed but not inspected here; success or failure is left to the caller
        // via the returned code.
        String response = ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(params));
        return ProtocolUtil.parseBaseResponse(response);
    }

    /**
     * 获取用户信息
     *
     * @param accountId 用户登录id
     * @return 用户信息，失败时为null
     */
    public static User getUserInfo(String accountId) {
        Map<String, Object> innerParams = new HashMap<>();
        innerParams.put(ACCOUNT_ID, accountId);

        Map<String, Object> params = addCommonParams(new HashMap<String, Object>());
        params.put("command", "appgw.service.user.queryUserInfo");
        params.put("params", innerParams);

        String response = ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(params));
        BaseResponse baseResponse = ProtocolUtil.parseBaseResponse(response);
        // The User is created up front and replaced by null on any failure, so the method yields
        // either a fully filled User or null, never a half-built one.
        User u = new User();
        // Only code "1000" fills the user; every other code returns null.
        if (baseResponse.getCode().equals("1000")) {
            try {
                Map<String, Object> userInfo = baseResponse.getData();

                // Every field starts as an empty string, so a key missing from the reply leaves ""
                // in the User rather than null.
                String name = "";
                String phone = "";
                String sex = "";
                String birthday = "";
                String city = "";
                String comment = "";
                String image = "";
                String couponTip = "";
                String hasPassword = "";
                if (userInfo.containsKey(NICKNAME)) {
                    name = FormatUtils.toSafeString(userInfo.get(NICKNAME));
                }
                if (userInfo.containsKey(PHONE_NUMBER)) {
                    phone = FormatUtils.toSafeString(userInfo.get(PHONE_NUMBER));
                }
                if (userInfo.containsKey(SEX)) {
                    sex = FormatUtils.toSafeString(userInfo.get(SEX));
                }
                if (userInfo.containsKey(BIRTHDAY)) {
                    birthday = FormatUtils.toSafeString(userInfo.get(BIRTHDAY));
                }
                if (userInfo.containsKey(CITY)) {
                    city = FormatUtils.toSafeString(userInfo.get(CITY));
                }
                if (userInfo.containsKey(COMMENT)) {
                    comment = FormatUtils.toSafeString(userInfo.get(COMMENT));
                }
                if (userInfo.containsKey(HEAD_IMG_URL)) {
                    image = FormatUtils.toSafeString(userInfo.get(HEAD_IMG_URL));
                }
                if (userInfo.containsKey(COUPON_TIP)) {
                    couponTip = FormatUtils.toSafeString(userInfo.get(COUPON_TIP));
                }
                if (userInfo.containsKey(HAS_PASSWORD)) {
                    hasPassword = FormatUtils.toSafeString(userInfo.get(HAS_PASSWORD));
                }

                u.setBirthday(birthday);
                u.setComment(comment);
                // The account id comes from the argument, not the reply, so the returned User
                // always carries the id that was asked for.
                u.setAccountId(accountId);
                u.setImage(image);
                u.setHasPassword(hasPassword);
                u.setLocation(city);
                u.setName(name);
                u.setPhone(phone);
                u.setSex(sex);
                u.setCouponTip(couponTip);

                // Remembers the phone as lastLoginPhone only when the profile has one, so an empty
                // profile phone does not erase an earlier value.
                if (!TextUtils.isEmpty(phone)) {
                    SPManager.putStringValue("lastLoginPhone", phone);
                }
            } catch (Exception e) {
                LogUtils.logErrorTagged(TAG,
                        "An error occur when get data from base response in getUserInfo", e);
                u = null;
            }
        } else {
            u = null;
        }
        return u;
    }

    /**
     * 获取VIP会员状态
     *
     * @return 会员状态
     */
    public static UserStatus getVipStatus() {
        Map<String, Object> params = new HashMap<>();
        // Uses the account id of the currently saved user; no id is passed in.
        params.put(ACCOUNT_ID, UserManager.getUser().getAccountId());
        BaseResponse response = request(params, "appgw.service.appService.mine.status");
        UserStatus status = new UserStatus();
        if ("1000".equals(response.getCode())) {
            Map<String, Object> data = response.getData();
            if (null != data && data.size() > 0) {
                // vip is true only for the string "1"; any other value, including a missing key or
                // a non-string 1, counts as not vip.
                boolean vip = "1".equals(data.get("vipState"));
                String vipLoginText = FormatUtils.toSafeString(data.get("vipLoginText"));
                String notVipLoginText = FormatUtils.toSafeString(data.get("notVipLoginText"));
                String vipLogoutText = FormatUtils.toSafeString(data.get("vipLogoutText"));
                String vipUrl = FormatUtils.toSafeString(data.get("vipUrl"));
                status.setVip(vip);
                status.setVipUrl(vipUrl);
                status.setVipLoginText(vipLoginText);
                status.setNotVipLoginText(notVipLoginText);
                status.setVipLogoutText(vipLogoutText);
                // Returns early only when the code is "1000" and data is non-empty; both other
                // cases fall through to the log and a non-vip status.
                return status;
            }
        }
        // Logs the server message and returns a status whose only set field is vip false, leaving
        // the texts and URL at their defaults.
        LogUtils.logErrorNamed(TAG, response.getMsg());
        status.setVip(false);
        return status;
    }

    /**
     * 用户登录
     *
     * @param phone     登录手机号，通过密码或验证码登录时必填
     * @param password  登录密码，通过密码登录时必填
     * @param verifyCode 验证码，通过验证码登录时必填
     * @param loginType 登录类型
     * @return 登录信息, 登录返回的accountId将会保存到内存和数据库中
     *
     * @throws NormalException
     */
    public static String login(@NonNull String phone, String password, String verifyCode,
                               @NonNull LoginType loginType) throws NormalException {
        Map<String, Object> params = new HashMap<>();
        params.put(PHONE_NUMBER, phone);
        // The phone is saved as lastLoginPhone before the request, so it is remembered even when
        // the login then fails.
        SPManager.putStringValue("lastLoginPhone", phone);

        String cmd = "";
        // Picks the command and credential field from loginType; the password is sent only for
        // password login and the verify code only for the other two.
        if (loginType == LoginType.LOGIN_WITH_PASSWORD) {
            cmd = "appgw.service.account.login";
            params.put(PASSWORD, password);
        } else if (loginType == LoginType.LOGIN_WITH_VERIFY_CODE) {
            cmd = "appgw.service.account.loginByPhone";
            params.put(VERIFY_CODE, verifyCode);
            params.put(LOGIN_TYPE, "1");
        } else if (loginType == LoginType.LOGIN_WITH_ACTIVATE) {
            cmd = "appgw.service.account.loginByPhone";
            params.put(VERIFY_CODE, verifyCode);
            params.put(LOGIN_TYPE, "2");
        }
        // The device id of the current saved user goes with every login variant.
        params.put("deviceId", UserManager.getUser().getDeviceId());
        BaseResponse response = request(params, cmd);
        if ("1000".equals(response.getCode())) {
            Map<String, Object> data = response.getData();
            String newAccountId = FormatUtils.toSafeString(data.get(ACCOUNT_ID));
            String accountId = UserManager.getUser().getAccountId();
            // When a different account was already stored locally, its data is wiped before the
            // new id is written; an empty local id, as on first login, skips the wipe.
            if (!TextUtils.isEmpty(accountId) && !accountId.equals(newAccountId)) {
                // 账号发生了变化
                UserManager.wipeUserData();
            }
            // The new id and a level 2 token are stored before the profile fetch below, so
            // UserManager already holds the new account while getUserInfo runs.
            UserManager.setAccountId(newAccountId);
            UserManager.setToken(FormatUtils.toSafeString(data.get("token")), 2);   // 保存登录用户的token
            User u = getUserInfo(newAccountId);
            if (null == u) {    // 获取用户信息失败，构建一个默认的用户
                LogUtils.logError("获取用户信息失败");
                // A failed profile fetch still completes the login with a default User built on
                // the current device id rather than failing.
                u = new User(UserManager.getUser().getDeviceId());
            }
            // Covers the fallback User above, which starts with no account id.
            u.setAccountId(newAccountId);   // 有可能返回的用户为空，导致这里需要设置新的accountId
            if (UserManager.saveUser(u)) {  // 保存用户信息
                return response.getMsg();
            }
            // Reached when the server accepted the login but the user could not be saved locally;
            // the id and token set above stay stored.
            throw new NormalException("登录异常，请稍后再试");
        }
        // Any non-"1000" code is rethrown with the server's own message and code.
        throw new NormalException(response.getMsg(), response.getCode());
    }

    /**
     * 自动登录
     *
     * @return 成功时为true
     *
     * @throws NormalException
     */
    public static boolean autoLogin() throws NormalException {
        Map<String, Object> params = new HashMap<>();
        params.put(ACCOUNT_ID, UserManager.getUser().getAccountId());
        params.put("token", UserManager.getToken());
        params.put("deviceId", UserManager.getUser().getDeviceId());
        // Builds the envelope with newCommandParams and sends it with requestEncrypted, unlike the
        // inherited request helper the other calls use.
        Map<String, Object> mapParams = newCommandParams("appgw.service.account.autoLogin");
        mapParams.put("params", params);
        String cmd = "appgw.service.account.autoLogin";
        // trackCost START and END bracket only the network call, so the measured time excludes
        // building and parsing.
        LogUtils.trackCost(cmd, LogUtils.CostStatus.START);
        String response = ProtocolUtil.requestEncrypted(getServerUrl(), JsonUtil.toJson(mapParams));
        LogUtils.trackCost(cmd, LogUtils.CostStatus.END);
        BaseResponse baseResponse = ProtocolUtil.parseBaseResponse(response);
        if ("1000".equals(baseResponse.getCode())) {
            Map<String, Object> data = baseResponse.getData();
            // Reads userLevel as an int with 0 as the fallback; for example "3" gives level 3,
            // while "0" or an unreadable value gives 0.
            int level = CastUtils.castToInt(FormatUtils.toSafeString(data.get("userLevel")), 0);
            // A level of 0 keeps the level already stored, so a reply without userLevel refreshes
            // the token without changing its level.
            level = level == 0 ? UserManager.getLevel() : level;
            UserManager.setToken(FormatUtils.toSafeString(data.get("token")), level);
            // Resyncs web view login cookies after the token changes so web pages see the
            // refreshed session.
            BaseWebViewManager.syncLoginCookies(MainApplication.getInstance());
            return true;
        }
        throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
    }

    /**
     * 游客登录
     *
     * @throws NormalException
     */
    public static void guestLogin() throws NormalException {
        // Sends an empty parameter map; the guest command needs no input from the caller.
        Map<String, Object> params = new HashMap<>();
        BaseResponse baseResponse = request(params, "appgw.service.account.getGuestToken");
        if (!"1000".equals(baseResponse.getCode())) {
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        }
        Map<String, Object> data = baseResponse.getData();
        // A success code with an empty or null data map is treated as a failure, since there would
        // be no id or token to store.
        if (data == null || data.size() <= 0) {
            throw new NormalException("接口参数错误");
        }
        String accountId = FormatUtils.toSafeString(data.get("accountId"));
        String token = FormatUtils.toSafeString(data.get("token"));
        // The guest User holds only the account id; no device id or phone is set on it.
        User user = new User();
        user.setAccountId(accountId);
        UserManager.saveUser(user);     // 保存用户
        // Level 1 marks a guest token, unlike the level 2 that every sign-in path here uses.
        UserManager.setToken(token, 1);   // 保存游客token
    }

    /**
     * 发送验证码
     *
     * @param activity Activity,用来显示toast，可以为空
     * @param phone    手机号码
     * @param bizFlag  验证码类型 {@link VerifyCodeType}
     * @param bindType 绑定类型
     * @return 是否发送成功
     *
     * @throws NormalException
     */
    public static boolean sendVerifyCode(@Nullable final Activity activity, String phone,
                                         VerifyCodeType bizFlag, String bindType) throws NormalException {
        Map<String, Object> params = new HashMap<>();
        params.put(PHONE_NUMBER, phone);
        // A null bizFlag matches no branch and the request goes out without any bizFlag.
        if (bizFlag == VerifyCodeType.SIGN_UP) {
            params.put(BIZ_FLAG, 1);
        } else if (bizFlag == VerifyCodeType.FORGET_PASSWORD) {
            params.put(BIZ_FLAG, 2);
        } else if (bizFlag == VerifyCodeType.LOGIN) {
            params.put(BIZ_FLAG, 3);
        } else if (bizFlag == VerifyCodeType.BIND_PHONE) {
            params.put(BIZ_FLAG, 4);
            // bindType is sent only for BIND_PHONE and SETTING_PASSWORD; it is ignored for the
            // other types.
            params.put(BIND_TYPE, bindType);
        } else if (bizFlag == VerifyCodeType.SETTING_PASSWORD){
            params.put(BIZ_FLAG, 5);
            params.put(BIND_TYPE, bindType);
        }

        BaseResponse response = request(params, "appgw.service.verifyCode.getSmsVerifyCode");
        if ("1000".equals(response.getCode())) {
            // The toast is posted to the UI thread because this method runs on a worker thread,
            // and is skipped when no activity was given or it is finishing; the method returns
            // true either way.
            if (null != activity && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(activity, "发送验证码成功");
                    }
                });
            }
            return true;
        }
        throw new NormalException(response.getMsg(), response.getCode());
    }

    /**
     * 设置密码
     *
     * @param phone      手机号码
     * @param verifyCode 验证码
     * @param password   密码
     * @param accountId  用户id
     * @return 验证结果
     *
     * @throws NormalException
     */
    public static boolean setPasswordByVerifyCode(String phone, String verifyCode,
                                                  String password, String accountId) throws NormalException {
        Map<String, Object> params = new HashMap<>();
        params.put(PHONE_NUMBER, phone);
        params.put(VERIFY_CODE, verifyCode);
        params.put(PASSWORD, password);
        // The account id is sent under the userId key here, not accountId.
        params.put(USER_ID, accountId);
        BaseResponse response = request(params, "appgw.service.user.setPasswordByVerifyCode");
        if ("1000".equals(response.getCode())) {
            return true;
        }
        throw new NormalException(response.getMsg(), response.getCode());
    }

    /**
     * 用户注册
     *
     * @param phone      手机号码
     * @param verifyCode 验证码
     * @param password   密码
     * @return 注册结果
     *
     * @throws NormalException
     */
    public static String register(String phone, String verifyCode,
                                  String password) throws NormalException {
        Map<String, Object> params = new HashMap<>();
        params.put(PHONE_NUMBER, phone);
        params.put(PASSWORD, password);
        params.put("deviceId", UserManager.getUser().getDeviceId());
        params.put(VERIFY_CODE, verifyCode);
        BaseResponse response = request(params, "appgw.service.account.register");
        if ("1000".equals(response.getCode())) {
            // A fresh User holding only the phone and the returned account id replaces whatever
            // was stored; the token is saved first at level 2.
            Map<String, Object> data = response.getData();
            User user = new User();
            user.setPhone(phone);
            user.setAccountId(FormatUtils.toSafeString(data.get(ACCOUNT_ID)));
            UserManager.setToken(FormatUtils.toSafeString(data.get("token")), 2); // 保存用户token
            if (UserManager.saveUser(user)) {    // 保存用户信息
                SPManager.putStringValue("lastLoginPhone", phone);
                return response.getMsg();
            }
            // A failed local save returns the REGISTER_TYPE_FAIL marker instead of throwing, so
            // callers must compare the returned string with it; the token set above stays stored.
            return REGISTER_TYPE_FAIL;
        }
        throw new NormalException(response.getMsg(), response.getCode());
    }

    /**
     * 重置密码
     *
     * @param phone      手机号码
     * @param verifyCode 验证码
     * @param password   新密码
     * @return 重置结果
     *
     * @throws NormalException
     */
    public static boolean resetPassword(String phone, String verifyCode, String password) throws NormalException {
        Map<String, Object> params = new HashMap<>();
        params.put(PHONE_NUMBER, phone);
        params.put(PASSWORD, password);
        params.put(VERIFY_CODE, verifyCode);
        BaseResponse response = request(params, "appgw.service.account.resetPassword");
        if ("1000".equals(response.getCode())) {
            Map<String, Object> data = response.getData();
            User u = UserManager.getUser();
            // The returned id is trimmed and compared with the local id; when they differ, local
            // login data is wiped and a new User is built for the returned account.
            if (!CommonUtil.toTrimmedString(FormatUtils.toSafeString(data.get(ACCOUNT_ID)))
                    .equals(u.getAccountId())) {     // 和本地的Aid不一样
                UserManager.wipeUserData(); // 清空登录信息
                // The new User takes the returned id untrimmed, while the comparison above used
                // the trimmed form.
                u = new User();
                u.setAccountId(FormatUtils.toSafeString(data.get(ACCOUNT_ID)));
            }
            u.setPhone(phone);
            UserManager.setToken(FormatUtils.toSafeString(data.get("token")), 2); // 保存用户token
            // Unlike the other success paths, the save result is returned directly, so false here
            // means the reset succeeded on the server but the local save failed.
            return UserManager.saveUser(u);    // 保存用户信息
        }
        throw new NormalException(response.getMsg(), response.getCode());
    }


    /**
     * 第三方登录成功，未绑定手机，注册用户并且补充用户信息
     *
     * @param user  第三方用户信息
     * @param phone 手机号码
     * @param verifyCode 验证码
     * @return 创建用户结果
     *
     * @throws NormalException
     */
    public static String createAccountByThirdParty(ThirdUser user, String phone,
                                                   String verifyCode) throws NormalException {
        Map<String, Object> params = new HashMap<>();
        params.put(THIRD_ID, user.getThirdId());
        // authType is read as a field while the other values use getters.
        params.put(THIRD_PARTY, user.authType);
        params.put(OPEN_ICON, user.getAvatar());
        // The nickname goes under "nickName", a different key from the NICKNAME constant used by
        // updateUserInfo.
        params.put("nickName", user.getNikeName());
        params.put(PHONE_NUMBER, phone);
        params.put(VERIFY_CODE, verifyCode);

        BaseResponse response = request(params, "appgw.service.user.createAccountByThridParty");
        if ("1000".equals(response.getCode())) {
            Map<String, Object> data = response.getData();
            String accountId = FormatUtils.toSafeString(data.get(ACCOUNT_ID));
            // The level 2 token is stored before the profile fetch, but the account id reaches
            // UserManager only through saveUser below.
            UserManager.setToken(FormatUtils.toSafeString(data.get("token")), 2); // 保存用户token
            User u = getUserInfo(accountId);
            if (null == u) {
                LogUtils.logError("获取用户信息失败");
                // The fallback User has no device id, unlike the one built in login.
                u = new User();
            }
            u.setAccountId(accountId);
            // The phone passed in overrides any phone from the fetched profile.
            u.setPhone(phone);
            if (UserManager.saveUser(u)) {    // 保存用户信息
                SPManager.putStringValue("lastLoginPhone", phone);
                return response.getMsg();
            }
            // Saving failed after the server created the account; thrown with the local code "-1".
            throw new NormalException("数据异常", "-1");
        }
        throw new NormalException(response.getMsg(), response.getCode());
    }

    /**
     * 获取支付宝签名信息
     *
     * @return 支付宝授权信息
     *
     * @throws NormalException
     */
    public static String getAlipaySignInfo() throws NormalException {
        // Passes null instead of a parameter map; the command takes no input.
        BaseResponse response = request(null, "appgw.service.user.alipaySignInfo");
        if ("1000".equals(response.getCode())) {
            Map<String, Object> dataMap = response.getData();
            if (null != dataMap && dataMap.size() > 0) {
                String authInfo = FormatUtils.toSafeString(dataMap.get("authInfo"));
                if (!TextUtils.isEmpty(authInfo)) {
                    return authInfo;
                }
            }
            // A success code without a non-empty authInfo is still treated as a failure.
            throw new NormalException("获取请求参数异常");
        }
        throw new NormalException(response.getMsg(), response.getCode());
    }

    /**
     * 第三方登录
     *
     * @param thirdId 第三方用户id
     * @param auth 第三方标识
     * @return 登录结果
     *
     * @throws NormalException
     *
     * @see ThirdUser
     */
    public static String loginByThirdParty(String thirdId, String auth) throws NormalException {
        // Passes a null authCode, so no authCode key is sent, and returns only the result string.
        return loginByThirdPartyResult(thirdId, null, auth).result;
    }

    /**
     * 第三方登录
     *
     * @param thirdId 第三方用户id
     * @param authCode 授权码，可以为空
     * @param auth     第三方标识
     * @return 第三方信息
     *
     * @throws NormalException
     *
     * @see ThirdUser
     */
    public static ThirdLoginResult loginByThirdPartyResult(String thirdId, String authCode, String auth) throws NormalException {
        Map<String, Object> params = new HashMap<>();
        params.put(THIRD_ID, thirdId);
        // authCode is added only when non-empty; null and "" both leave it out.
        if (!TextUtils.isEmpty(authCode)) {
            params.put("authCode", authCode);
        }
        params.put(THIRD_PARTY, auth);
        BaseResponse response = request(params, "appgw.service.user.loginByThridParty");
        ThirdLoginResult loginResult = new ThirdLoginResult();
        if ("1000".equals(response.getCode())) {
            Map data = response.getData();

            // 判断是否已经有用户id
            if (data.containsKey(HAS_USER)) {
                // hasUser "1": the nested User map supplies the account id and token, the profile
                // is fetched, and the result becomes RESULT_SUCCESS or RESULT_FAILED by whether
                // saving succeeds.
                if (data.get(HAS_USER).equals(RESULT_SUCCESS)) { // 有用户id
                    // The nested map under the USER key is cast directly; if it is absent,
                    // userData is null and the get below throws.
                    Map userData = (Map)data.get(USER);

                    // 账户id
                    String accountId = FormatUtils.toSafeString(userData.get(ACCOUNT_ID));

                    UserManager.setToken(FormatUtils.toSafeString(userData.get("token")), 2); // 保存用户token
                    // 获取用户信息
                    User u = getUserInfo(accountId);
                    if (null == u) {
                        LogUtils.logError("获取用户信息失败");
                        u = new User();
                    }
                    u.setAccountId(accountId);
                    if (UserManager.saveUser(u)) {
                        loginResult.result = RESULT_SUCCESS;
                    } else {
                        loginResult.result = RESULT_FAILED;
                    }
                } else if (data.get(HAS_USER).equals(RESULT_NO_USER)) { // 没有用户
                    loginResult.result = RESULT_NO_USER;
                    Map thirdUserInfo = (Map)data.get("thridUserInfo");
                    // thirdUser stays null when the reply has no non-empty thridUserInfo map; the
                    // nickname is read from the "nikeName" key.
                    if (thirdUserInfo != null && thirdUserInfo.size() > 0) {
                        ThirdUser user = new ThirdUser();
                        user.setThirdId(thirdId);
                        user.setAuthType(auth);
                        user.setAvatar(FormatUtils.toSafeString(thirdUserInfo.get("avatar")));
                        user.setNikeName(FormatUtils.toSafeString(thirdUserInfo.get("nikeName")));
                        loginResult.thirdUser = user;
                    }
                } else {
                    // Any hasUser value other than "1" or "0" is rejected.
                    throw new NormalException("第三方登录返回参数异常");
                }
                return loginResult;
            }
            // A success reply without a hasUser key is rejected the same way.
            throw new NormalException("第三方登录返回参数异常");
        } else {
            throw new NormalException(response.getMsg(), response.getCode());
        }
    }

    /**
     * 修改密码
     *
     * @param oldPassword 老密码
     * @param newPassword 新密码
     * @return 修改密码结果true成功
     *
     * @throws NormalException
     */
    public static boolean changePassword(String oldPassword, String newPassword) throws NormalException {
        Map<String, Object> params = new HashMap<>();
        // The account id comes from the saved user; only the two passwords are supplied by the
        // caller.
        params.put(ACCOUNT_ID, UserManager.getUser().getAccountId());
        params.put(OLD_PASSWORD, oldPassword);
        params.put(NEW_PASSWORD, newPassword);
        BaseResponse response = request(params, "appgw.service.account.changePassword");
        if ("1000".equals(response.getCode())) {
            Map<String, Object> data = response.getData();
            String newToken = FormatUtils.toSafeString(data.get("token"));
            // The server issues a new token on password change; it replaces the stored one at
            // level 2, and the cookie sync below pushes it to web views.
            UserManager.setToken(newToken, 2);
            BaseWebViewManager.syncLoginCookies(MainApplication.getInstance());
            return true;
        }
        throw new NormalException(response.getMsg(), response.getCode());
    }

    /**
     * 退出登录
     *
     * @return 退出登录结果true成功，其他为false
     */
    public static boolean logout() {
        Map<String, Object> params = new HashMap<>();
        params.put(ACCOUNT_ID, UserManager.getUser().getAccountId());
        String deviceId = UserManager.getUser().getDeviceId();
        params.put("deviceId", deviceId);
        params.put("token", UserManager.getToken());
        BaseResponse response = request(params, "appgw.service.account.logout");
        // A success reply with data switches the app to the guest account it returns; an empty
        // data map still returns true but leaves the stored user and token unchanged.
        if ("1000".equals(response.getCode())) { // 成功
            Map<String, Object> data = response.getData();
            if (null != data && data.size() > 0) {
                String accountId = FormatUtils.toSafeString(data.get(ACCOUNT_ID));
                String token = FormatUtils.toSafeString(data.get("token"));
                // The guest User keeps the current device id, read before any state changes.
                User user = new User(deviceId);
                user.setAccountId(accountId);
                UserManager.saveUser(user);     // 保存游客账户
                UserManager.setToken(token, 1);   // 保存游客token
            }
            return true;
        }
        // Any non-"1000" code returns false and leaves local state untouched.
        return false;
    }

    /**
     * 检查token
     *
     * @return 返回码为4001时为true，否则为false
     */
    public static boolean checkToken() {
        Map<String, Object> params = new HashMap<>();
        params.put(ACCOUNT_ID, UserManager.getUser().getAccountId());
        params.put("deviceId", UserManager.getUser().getDeviceId());
        params.put("token", UserManager.getToken());
        BaseResponse response = request(params, "appgw.service.account.checkToken");
        // "4001" returns true at once, without touching the stored token.
        if ("4001".equals(response.getCode())) {
            return true;
        }
        Map<String, Object> data = response.getData();
        // For every other code, including "1000", a non-empty token in the reply replaces the
        // stored token at level 1 and the method returns false.
        if (null != data && data.size() > 0) {
            String token = FormatUtils.toSafeString(data.get("token"));
            if (!TextUtils.isEmpty(token)) {
                UserManager.setToken(token, 1);
            }
            return false;
        }
        return false;
    }

    /**
     * Result of loginByThirdPartyResult: result holds one of the RESULT_ constants, and thirdUser
     * is filled only in the no-user case.
     */
    public static class ThirdLoginResult {
        /**
         * RESULT_SUCCESS or RESULT_FAILED when an account exists, RESULT_NO_USER when none does.
         */
        public String result;
        /**
         * Third-party id, auth type, avatar and nickname for creating an account via
         * createAccountByThirdParty; null unless the reply carried that profile.
         */
        public ThirdUser thirdUser;
        public String errorMessage;
    }
}
