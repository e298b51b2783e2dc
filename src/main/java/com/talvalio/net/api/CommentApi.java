package com.talvalio.net.api;

import com.google.gson.reflect.TypeToken;
import com.talvalio.common.constant.LicenceType;
import com.talvalio.http.ApiMethods;
import com.talvalio.model.ApiResponse;
import com.talvalio.model.LicenceResult;
import com.talvalio.model.UserInfo;
import com.talvalio.model.manager.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's own record: the driver licence stored under a key, and the profile with its comment.
 */
public class CommentApi extends LegacyApi {

    public static LicenceResult getDriverLicence(String key) {
        Map<String, Object> params = new HashMap<>();
        params.put("key", key);
        return getLicence(params, LicenceType.DRIVER_LICENCE);
    }

    /**
     * Sends the profile fields of userInfo (field names as keys) with user.updateUserInfo.
     */
    public static ApiResponse updateUserInfo(UserInfo userInfo) {
        Map<String, Object> params = gson.fromJson(gson.toJson(userInfo), new TypeToken<Map<String, Object>>() {
        }.getType());
        params.put(accountIdKey, UserManager.getUser().getAccountId());
        return send(params, ApiMethods.USER_UPDATE_INFO);
    }
}
