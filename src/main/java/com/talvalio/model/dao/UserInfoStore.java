package com.talvalio.model.dao;

import com.talvalio.model.User;
import com.talvalio.model.UserInfo;
import com.talvalio.model.manager.UserManager;

/**
 * The profile of this device's user, kept in the stored User.
 */
public class UserInfoStore {

    public static UserInfo getUserInfo(String deviceId) {
        UserInfo info = UserInfo.of(UserManager.getUser());
        info.setDeviceId(deviceId);
        return info;
    }

    public static boolean saveUserInfo(UserInfo info) {
        User user = UserManager.getUser();
        info.copyTo(user);
        return UserManager.saveUser(user);
    }
}
