package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Stand-in for the Tencent QQ open SDK's user-info call (not served; it needs Tencent's server and
 * a signed-in QQ session). getUserInfo answers cancelled, unless a test's own call to
 * setNextResultForTest gives another answer (a JSONObject of the user's fields goes to onComplete,
 * a UiError to onError); the answer comes on the main thread.
 */
public class UserInfo {
    private static Object nextResult;

    public UserInfo(Context context, QQToken token) {
    }

    /** For tests only: the answer of the next getUserInfo (JSONObject, UiError, or null for cancelled). */
    public static void setNextResultForTest(Object result) {
        nextResult = result;
    }

    public void getUserInfo(IUiListener listener) {
        Object result = nextResult;
        nextResult = null;
        Tencent.answerLater(listener, result);
    }
}
