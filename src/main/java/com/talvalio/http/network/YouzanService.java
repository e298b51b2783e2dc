package com.talvalio.http.network;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.FormatUtils;
import com.talvalio.http.ApiMethods;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.manager.UserManager;
import com.youzan.sdk.YouzanToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Session tokens of the Youzan shop page: a guest token, a token of the logged-in user, and logout.
 */
public class YouzanService extends BaseApi {

    public static YouzanToken initYouzanToken() throws NormalException {
        return requestToken(ApiMethods.YOUZAN_INIT_TOKEN);
    }

    public static YouzanToken loginYouzanShop() throws NormalException {
        return requestToken(ApiMethods.YOUZAN_LOGIN_SHOP);
    }

    public static boolean logoutYouzanShop() {
        return "1000".equals(request(accountParams(), ApiMethods.YOUZAN_LOGOUT_SHOP).getCode());
    }

    private static YouzanToken requestToken(String command) throws NormalException {
        BaseResponse response = request(accountParams(), command);
        if (!"1000".equals(response.getCode())) {
            throw new NormalException(response.getMsg(), response.getCode());
        }
        Map<String, Object> data = response.getData();
        return new YouzanToken(FormatUtils.toSafeString(data.get("cookie_key")),
                FormatUtils.toSafeString(data.get("cookie_value")));
    }

    private static Map<String, Object> accountParams() {
        Map<String, Object> params = new HashMap<>();
        params.put(accountIdKey, UserManager.getUser().getAccountId());
        params.put(deviceIdKey, UserManager.getUser().getDeviceId());
        return params;
    }
}
