/*
 * Coordinates QQ login through the Tencent SDK. login() opens authorization with the shared
 * listener, a QqLoginListener. The host Activity must pass its results to handleActivityResult so
 * the SDK can deliver them. A non-empty auth response goes to onAuthJson, whose override stores
 * the token and calls loadUserInfo to fetch the profile through QqUserInfoListener. Errors and
 * cancellations at each step become onLoginFailed or onLoginCancelled with the type "qq".
 */
package com.talvalio.tencent.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.talvalio.tencent.callback.LoginCallback;

import org.json.JSONObject;

public class QqLogin {

    public static final String NICKNAME_KEY = "nickname";
    /**
     * One listener instance serves both tencent.login and handleActivityResult, so both report to
     * the same handler.
     */
    public IUiListener listener = new QqLoginListener(this);
    LoginCallback callback;
    Tencent tencent;
    private Context context;
    private UserInfo userInfo;
    public static final String FIGURE_URL_KEY = "figureurl_qq_2";

    public QqLogin(Tencent tencent, LoginCallback callback) {
        // The callback must also be a Context, which is used to build the UserInfo request.
        context = (Context) callback;
        this.callback = callback;
        this.tencent = tencent;
    }

    public void login(Activity activity) {
        if (tencent == null) {
            // Without a Tencent instance, login does nothing and no callback fires.
            return;
        }

        tencent.login(activity, "all", listener);
        if (callback != null) {
            callback.onLoginStart("qq");
        }
    }

    /**
     * Base auth listener that reports null or empty JSON responses as failures and hands valid
     * ones to onAuthJson.
     */
    class QqAuthListener implements IUiListener {

        @Override
        public void onComplete(Object authResult) {
            if (null == authResult) {
                callback.onLoginFailed("qq");
                return;
            }
            JSONObject jsonResponse = (JSONObject) authResult;
            if (jsonResponse.length() == 0) {
                callback.onLoginFailed("qq");
                return;
            }
            onAuthJson(jsonResponse);
        }

        /**
         * Empty hook; QqLoginListener overrides it to continue the flow.
         */
        protected void onAuthJson(JSONObject jsonObject) {

        }

        @Override
        public void onError(UiError uiError) {
            if (callback != null) {
                callback.onLoginFailed("qq");
            }
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onLoginCancelled("qq");
            }
        }
    }

    final void loadUserInfo() {
        // The profile request runs only with a valid session; otherwise the login is reported as
        // failed.
        if (null != tencent && tencent.isSessionValid()) {
            IUiListener listener = new QqUserInfoListener(this);
            userInfo = new UserInfo(context, tencent.getQQToken());
            userInfo.getUserInfo(listener);
        } else {
            if (callback != null) {
                callback.onLoginFailed("qq");
            }
        }
    }

    public void saveToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            // The token and open id are set only when all three values are non-empty. A missing
            // key throws JSONException, which is reported as a failure.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
            }

        } catch (Exception e) {
            if (callback != null) {
                callback.onLoginFailed("qq");
            }
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Hands the activity result back to the SDK, which then calls the listener's onComplete,
        // onError or onCancel.
        Tencent.onActivityResultData(requestCode, resultCode, intent, listener);
    }
}
