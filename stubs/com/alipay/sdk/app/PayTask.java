package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

/**
 * Stand-in for the Alipay SDK's PayTask (the AAR is served, but paying needs the Alipay app and
 * Alipay's server: billing). Every pay answers unpaid, cancelled by the user (resultStatus 6001),
 * unless a test's own call to setNextResultForTest sets another status. pay gives the SDK's result
 * string "resultStatus={..};memo={..};result={..}". payInterceptorWithUrl takes over Alipay's H5
 * cashier pages (addresses on alipay.com) and tells the callback the return address, which is
 * empty unless the answer is 9000 (paid); other addresses are left to the web view.
 */
public class PayTask {
    private static String nextStatus;
    private static String nextResult = "";

    public PayTask(Activity activity) {
    }

    /** For tests only: the status ("9000" paid, "6001" cancelled, ...) and result of the next pay. */
    public static void setNextResultForTest(String resultStatus, String result) {
        nextStatus = resultStatus;
        nextResult = result;
    }

    private static String[] takeAnswer() {
        String[] answer = {nextStatus == null ? "6001" : nextStatus, nextResult == null ? "" : nextResult};
        nextStatus = null;
        nextResult = "";
        return answer;
    }

    public String getVersion() {
        return "15.8.40";
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        String[] answer = takeAnswer();
        return "resultStatus={" + answer[0] + "};memo={};result={" + answer[1] + "}";
    }

    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        String host = Uri.parse(url).getHost();
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) {
            return false;
        }
        String[] answer = takeAnswer();
        callback.onPayResult(new H5PayResultModel("9000".equals(answer[0]) ? answer[1] : ""));
        return true;
    }
}
