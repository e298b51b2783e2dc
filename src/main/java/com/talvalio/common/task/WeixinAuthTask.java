/*
 * Logs in with a third-party access token and open id off the main thread and maps the returned
 * code to a callback. Code "1" passes the stored user to onUserLoaded, "0" passes defaultMessage
 * to onMessage, and "-1" calls onError with an empty message. A NormalException leaves the code
 * empty and sends its message to onError.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarinor.applib.global.NormalException;
import com.talvalio.http.HttpClientManager;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.User;
import com.talvalio.model.manager.UserManager;

import java.util.HashMap;
import java.util.Map;

public class WeixinAuthTask extends AsyncTask<String, Void, String> {

    String accessToken;
    String openId;
    String errorMessage = "";
    private String defaultMessage = "只针对微信有效";
    User user;
    WeixinAuthCallback listener;

    public WeixinAuthTask(String access, String id, WeixinAuthCallback listener) {
        accessToken = access;
        openId = id;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        String code = "";
        try {
            code = UserNetManager.loginByThirdParty(accessToken, openId);
            if (code.equals("1")) {
                user = UserManager.getUser();
            } else if (code.equals("0") && openId.equals(""))
                defaultMessage = requestUserInfo(params[0], params[1]);

        } catch (NormalException e) {
            errorMessage = e.getMessage();
        }
        return code;
    }

    @Override
    protected void onPostExecute(String s) {
        // listener must be non-null. An empty code without an error message, or any code not
        // listed below, produces no callback.
        if (TextUtils.isEmpty(s) && !TextUtils.isEmpty(errorMessage))
            listener.onError(errorMessage);
        else {
            super.onPostExecute(s);
            switch (s) {
                // 成功
                case "1":
                    listener.onUserLoaded(user);
                    break;
                case "0":
                    // 绑定手机号
                    listener.onMessage(defaultMessage);
                    break;
                case "-1":
                    listener.onError("");
                    break;
            }
        }
    }
    /**
     * Performs the HTTP GET on the calling thread and returns whatever HttpClientManager.httpGet
     * returns.
     */
    public String requestUserInfo(String access, String id) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("access_token", access);
        param.put("openid", id);
        HttpClientManager manager = new HttpClientManager();
        return manager.httpGet("https://api.weixin.qq.com/sns/userinfo", param);
    }

    public interface WeixinAuthCallback {
        void onUserLoaded(User user);
        void onMessage(String s);
        void onError(String errorMessage);
    }
}
