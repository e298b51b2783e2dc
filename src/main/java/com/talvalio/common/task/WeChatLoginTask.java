package com.talvalio.common.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.http.HttpClientManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Exchanges a WeChat authorization code for an access token (sns/oauth2/access_token). On success
 * the listener gets the access token, the openid (for sns/userinfo) and the unionid, which is the
 * third-party id of the account (the openid when there is no unionid).
 */
public class WeChatLoginTask extends AsyncTask<Void, Void, JSONObject> {
    private static final String TAG = "WeChatLoginTask";
    private static final String TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    public interface WeChatLoginListener {
        void onLoginSucceeded(String token, String csrfKey, String openId);

        void onLoginFailed();
    }

    private final String code;
    private final WeChatLoginListener listener;

    public WeChatLoginTask(String code, WeChatLoginListener listener) {
        this.code = code;
        this.listener = listener;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        Map<String, String> query = new HashMap<>();
        query.put("appid", APP_ID);
        query.put("secret", APP_SECRET);
        query.put("code", code);
        query.put("grant_type", "authorization_code");
        try {
            return new JSONObject(new HttpClientManager().httpGet(TOKEN_URL, query));
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        String token = result == null ? "" : result.optString("access_token");
        if (TextUtils.isEmpty(token)) {
            listener.onLoginFailed();
            return;
        }
        String openId = result.optString("openid");
        String unionId = result.optString("unionid");
        listener.onLoginSucceeded(token, openId, TextUtils.isEmpty(unionId) ? openId : unionId);
    }
}
