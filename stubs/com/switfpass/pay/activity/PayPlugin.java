package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.bean.RequestMsg;

/**
 * Stand-in for the SwiftPass pay SDK, a billing service that can't be had here. unifiedH5Pay
 * opens the stand-in pay page for a result, as the SDK opens its own; that page takes no payment
 * and answers unpaid. Only a test's own call to setPaidForTest makes it answer paid.
 */
public class PayPlugin {
    public static final int REQUEST_CODE = 0x5f7;
    static final String EXTRA_REQUEST = "requestMsg";

    private static boolean paid = false;

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        Intent intent = new Intent(activity, PayPluginActivity.class);
        intent.putExtra(EXTRA_REQUEST, msg);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** For tests only: whether the next pay page answers paid. */
    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    static boolean isPaid() {
        return paid;
    }
}
