package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ open SDK's entry point (not served; QQ sign-in needs the QQ app and
 * Tencent's server). login opens nothing and answers cancelled (IUiListener.onCancel), as when the
 * user backs out of QQ, unless a test's own call to setNextLoginResultForTest gives another answer:
 * a JSONObject goes to onComplete, a UiError to onError. The answer comes on the main thread after
 * login returns, as the SDK's does. The session is the token and open id the app stores.
 */
public class Tencent {
    private static Object nextLoginResult;

    private final QQToken token = new QQToken();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** For tests only: the answer of the next login (JSONObject, UiError, or null for cancelled). */
    public static void setNextLoginResultForTest(Object result) {
        nextLoginResult = result;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Object result = nextLoginResult;
        nextLoginResult = null;
        answerLater(listener, result);
    }

    /** Hands answer to listener on the main thread: onComplete, onError or onCancel by its type. */
    public static void answerLater(final IUiListener listener, final Object answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer instanceof JSONObject) {
                    listener.onComplete(answer);
                } else if (answer instanceof UiError) {
                    listener.onError((UiError) answer);
                } else {
                    listener.onCancel();
                }
            }
        });
    }

    /** No QQ screen is opened here, so no activity result ever carries an answer: nothing is handled. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }
}
