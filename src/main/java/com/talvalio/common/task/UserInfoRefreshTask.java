package com.talvalio.common.task;

import android.os.AsyncTask;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.User;
import com.talvalio.model.manager.UserManager;

/**
 * Reloads the logged-in user's profile (user.queryUserInfo) into the local user, keeping the
 * device id and account, and posts "App_UserInfoChanged" when it changed.
 */
public class UserInfoRefreshTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "UserInfoRefreshTask";

    @Override
    protected Boolean doInBackground(Void... params) {
        if (!UserManager.isLogined()) {
            return false;
        }
        try {
            User user = UserManager.getUser();
            User fresh = UserNetManager.getUserInfo(user.getAccountId());
            if (fresh == null) {
                return false;
            }
            user.setName(fresh.getName());
            user.setPhone(fresh.getPhone());
            user.setSex(fresh.getSex());
            user.setBirthday(fresh.getBirthday());
            user.setLocation(fresh.getLocation());
            user.setComment(fresh.getComment());
            user.setImage(fresh.getImage());
            user.setHasPassword(fresh.getHasPassword());
            return UserManager.saveUser(user);
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (saved) {
            EventUtils.postEvent(new Event("App_UserInfoChanged"), false);
        }
    }
}
