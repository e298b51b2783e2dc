package gateway;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own gateway server (which can't be had): devices and guest tokens,
 * accounts, login by password or SMS code, register, passwords, third-party binding, SMS codes,
 * profiles (gateway.md §2.A), device registration and the Youzan shop sessions (§2.J).
 */
final class AccountCommands {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /** Youzan shop session per account: {cookie_key, cookie_value}. */
    static final Map<String, Map<String, Object>> YOUZAN = new HashMap<>();

    private AccountCommands() {
    }

    private static Map<String, Object> data(Object... kv) {
        Map<String, Object> d = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            d.put((String) kv[i], kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]));
        }
        return d;
    }

    /** {accountId, token} of a fresh token for the account, bound to the call's device. */
    private static Map<String, Object> login(Account a, Call call) {
        if (!call.deviceId().isEmpty()) {
            a.deviceIds.add(call.deviceId());
        }
        return data("accountId", a.accountId, "token", Accounts.get().issueToken(a));
    }

    private static String phone(Call call) throws GatewayException {
        String p = call.str("phoneNumber");
        if (!PHONE.matcher(p).matches()) {
            throw new GatewayException("2001", "请输入正确的手机号码");
        }
        return p;
    }

    private static Account registered(String phone) throws GatewayException {
        Account a = Accounts.get().byPhone(phone);
        if (a == null) {
            throw new GatewayException("2102", "该手机号尚未注册");
        }
        return a;
    }

    private static void notRegistered(String phone) throws GatewayException {
        if (Accounts.get().byPhone(phone) != null) {
            throw new GatewayException("2101", "该手机号已注册");
        }
    }

    private static void code(String phone, String bizFlag, Call call) throws GatewayException {
        if (!SmsCodes.check(phone, bizFlag, call.str("verifyCode"))) {
            throw new GatewayException("2104", "验证码错误或已过期");
        }
    }

    private static String password(Call call, String key) throws GatewayException {
        String p = call.str(key);
        if (p.isEmpty()) {
            throw new GatewayException("2001", "请输入密码");
        }
        return p;
    }

    /** The caller's guest account to upgrade in place, or a new account. */
    private static Account newUser(Call call, String phone) {
        Account a = call.account();
        if (a == null || a.isUser()) {
            a = Accounts.get().create();
        }
        Accounts.get().setPhone(a, phone);
        return a;
    }

    static void registerAll() {
        Handler guest = call -> login(Accounts.get().guestOf(call.deviceId()), call);
        Gateway.register("appgw.service.app.activate", guest);
        Gateway.register("appgw.service.account.getGuestToken", guest);
        Gateway.register("appgw.service.app.registerDevice", call -> {
            Account a = Accounts.get().byToken(call.str("token"));
            if (a == null) {
                throw new GatewayException("4001", "登录已过期，请重新登录");
            }
            if (call.str("deviceId").isEmpty()) {
                throw new GatewayException("2001", "参数错误：deviceId");
            }
            a.deviceIds.add(call.str("deviceId"));
            return new LinkedHashMap<>();
        });
        Gateway.register("appgw.service.account.autoLogin", call -> {
            Account a = call.requireAccount();
            if (!call.str("accountId").isEmpty() && !call.str("accountId").equals(a.accountId)) {
                throw new GatewayException("4001", "登录已过期，请重新登录");
            }
            return data("token", call.token(), "userLevel", Accounts.get().levelOf(call.token()));
        });
        Gateway.register("appgw.service.account.checkToken", call -> {
            call.requireAccount();
            return new LinkedHashMap<>();
        });
        Gateway.register("appgw.service.account.login", call -> {
            Account a = registered(phone(call));
            if (!a.checkPassword(call.str("password"))) {
                throw new GatewayException("2103", "密码错误，请重新输入");
            }
            return login(a, call);
        });
        Gateway.register("appgw.service.account.loginByPhone", call -> {
            String phone = phone(call);
            Account a = Accounts.get().byPhone(phone);
            if (a == null && !"2".equals(call.str("loginType"))) {
                throw new GatewayException("2102", "该手机号尚未注册");
            }
            code(phone, "3", call);
            return login(a != null ? a : newUser(call, phone), call);
        });
        Gateway.register("appgw.service.verifyCode.getSmsVerifyCode", call -> {
            String phone = phone(call);
            String biz = call.str("bizFlag");
            switch (biz) {
                case "1":
                    notRegistered(phone);
                    break;
                case "2":
                    registered(phone);
                    break;
                case "3":
                case "4":
                    break;
                case "5":
                    if (!phone.equals(call.requireUser().phone)) {
                        throw new GatewayException("2001", "手机号与当前账号不符");
                    }
                    break;
                default:
                    throw new GatewayException("2001", "参数错误：bizFlag");
            }
            SmsCodes.send(phone, biz);
            return new LinkedHashMap<>();
        });
        Gateway.register("appgw.service.account.register", call -> {
            String phone = phone(call);
            notRegistered(phone);
            String pw = password(call, "password");
            code(phone, "1", call);
            Account a = newUser(call, phone);
            a.setPassword(pw);
            return login(a, call);
        });
        Gateway.register("appgw.service.account.resetPassword", call -> {
            String phone = phone(call);
            Account a = registered(phone);
            String pw = password(call, "password");
            code(phone, "2", call);
            a.setPassword(pw);
            Accounts.get().revokeAll(a);
            return login(a, call);
        });
        Gateway.register("appgw.service.account.changePassword", call -> {
            Account a = call.requireUser();
            if (!a.checkPassword(call.str("oldPassword"))) {
                throw new GatewayException("2103", "原密码错误");
            }
            a.setPassword(password(call, "newPassword"));
            Accounts.get().revokeAll(a);
            return data("token", Accounts.get().issueToken(a));
        });
        Gateway.register("appgw.service.user.setPasswordByVerifyCode", call -> {
            Account a = call.requireUser();
            String phone = phone(call);
            if (!phone.equals(a.phone) || !call.str("userId").isEmpty() && !call.str("userId").equals(a.accountId)) {
                throw new GatewayException("2001", "手机号与当前账号不符");
            }
            String pw = password(call, "password");
            code(phone, "5", call);
            a.setPassword(pw);
            return new LinkedHashMap<>();
        });
        Gateway.register("appgw.service.account.logout", call -> {
            Account a = call.account();
            if (a != null && a.isUser()) {
                Accounts.get().revoke(call.token());
            }
            return login(Accounts.get().guestOf(call.deviceId()), call);
        });
        Gateway.register("appgw.service.user.queryUserInfo", call -> {
            Account a = call.requireAccount();
            return data("nickname", a.nickName, "phoneNumber", a.phone, "sex", a.sex, "birthday", a.birthday,
                    "city", a.city, "comment", a.comment, "headImgUrl", a.headImgUrl, "couponTip", a.couponTip,
                    "hasPassword", a.hasPassword() ? "1" : "0");
        });
        Gateway.register("appgw.service.user.updateUserInfo", call -> {
            Account a = call.requireUser();
            if (call.params.containsKey("phoneNumber") && !call.str("phoneNumber").isEmpty()
                    && !call.str("phoneNumber").equals(a.phone)) {
                throw new GatewayException("2001", "手机号请通过绑定手机修改");
            }
            if (call.params.containsKey("nickname")) {
                a.nickName = call.str("nickname");
            }
            if (call.params.containsKey("sex")) {
                a.sex = call.str("sex");
            }
            if (call.params.containsKey("birthday")) {
                a.birthday = call.str("birthday");
            }
            if (call.params.containsKey("city")) {
                a.city = call.str("city");
            }
            if (call.params.containsKey("comment")) {
                a.comment = call.str("comment");
            }
            if (call.params.containsKey("headImgUrl")) {
                a.headImgUrl = call.str("headImgUrl");
            }
            return new LinkedHashMap<>();
        });
        Gateway.register("appgw.service.appService.mine.status", call -> {
            Account a = call.requireAccount();
            String name = a.nickName == null || a.nickName.isEmpty() ? "车主" : a.nickName;
            return data("vipState", a.vip ? "1" : "0",
                    "vipLoginText", name + "，尊享会员特权中",
                    "notVipLoginText", name + "，开通会员享违章代办优惠",
                    "vipLogoutText", "登录查看会员特权",
                    "vipUrl", ContentCommands.setting("vipUrl", call) + "?accountId=" + a.accountId);
        });
        Gateway.register("appgw.service.user.loginByThridParty", call -> {
            String party = call.str("thridParty");
            String id = call.str("thridId");
            if (id.isEmpty()) {
                throw new GatewayException("2001", "第三方账号信息缺失");
            }
            Account a = Accounts.get().byThirdParty(party, id);
            Map<String, Object> d = new LinkedHashMap<>();
            if (a != null) {
                d.put("hasUser", "1");
                d.put("User", login(a, call));
            } else {
                d.put("hasUser", "0");
                d.put("thridUserInfo", data("avatar", "", "nikeName", (party.isEmpty() ? "微信" : party) + "用户"));
            }
            return d;
        });
        Gateway.register("appgw.service.user.createAccountByThridParty", call -> {
            String party = call.str("thridParty");
            String id = call.str("thridId");
            if (id.isEmpty()) {
                throw new GatewayException("2001", "第三方账号信息缺失");
            }
            String phone = phone(call);
            code(phone, "4", call);
            Account a = Accounts.get().byPhone(phone);
            if (a == null) {
                a = newUser(call, phone);
            }
            if (a.nickName == null || a.nickName.isEmpty()) {
                a.nickName = call.str("nickName");
            }
            if (a.headImgUrl == null || a.headImgUrl.isEmpty()) {
                a.headImgUrl = call.str("openIcon");
            }
            Accounts.get().bindThirdParty(party, id, a);
            return login(a, call);
        });
        Gateway.register("appgw.service.user.alipaySignInfo", call -> {
            String target = UUID.randomUUID().toString().replace("-", "");
            String info = "apiname=com.alipay.account.auth&app_id=" + ContentCommands.setting("alipayAppId", call)
                    + "&biz_type=openservice&method=alipay.open.auth.sdk.code.get&product_id=APP_FAST_LOGIN"
                    + "&scope=kuaijie&sign_type=RSA2&target_id=" + target;
            return data("authInfo", info + "&sign=" + Gateway.md5Hex(info));
        });
        Handler youzan = call -> {
            Account a = call.requireAccount();
            if ("appgw.service.youzan.loginShop".equals(call.command) && !a.isUser()) {
                throw new GatewayException("4001", "请先登录");
            }
            Map<String, Object> s = data("cookie_key", "open_cookie_" + (a.isUser() ? "user" : "guest"),
                    "cookie_value", UUID.randomUUID().toString().replace("-", ""));
            synchronized (YOUZAN) {
                YOUZAN.put(a.accountId, s);
            }
            return s;
        };
        Gateway.register("appgw.service.youzan.initToken", youzan);
        Gateway.register("appgw.service.youzan.loginShop", youzan);
        Gateway.register("appgw.service.youzan.logoutShop", call -> {
            Account a = call.requireAccount();
            synchronized (YOUZAN) {
                YOUZAN.remove(a.accountId);
            }
            return new LinkedHashMap<>();
        });
    }
}
