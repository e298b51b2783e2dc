package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's AuthTask (the AAR is served, but Alipay sign-in needs the Alipay
 * app and Alipay's server). authV2 answers cancelled by the user (resultStatus 6001, empty
 * result), unless a test's own call to setNextResultForTest sets another status and result (the
 * SDK's "result_code=200&auth_code=..&user_id=.." form for a granted sign-in).
 */
public class AuthTask {
    private static String nextStatus;
    private static String nextResult;

    public AuthTask(Activity activity) {
    }

    /** For tests only: the resultStatus and result of the next authV2. */
    public static void setNextResultForTest(String resultStatus, String result) {
        nextStatus = resultStatus;
        nextResult = result;
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", nextStatus == null ? "6001" : nextStatus);
        answer.put("memo", "");
        answer.put("result", nextResult == null ? "" : nextResult);
        nextStatus = null;
        nextResult = null;
        return answer;
    }
}
