package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the UnionPay mobile payment plugin (UPPayAssistEx), a billing service that can't
 * be had here. startPay opens the stand-in pay screen for a result (request code 10), as the
 * plugin opens its own; that screen takes no payment and answers "cancel". Only a test's own call
 * to setPaidForTest makes it answer "success".
 */
public class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;
    static final String EXTRA_TN = "tn";

    private static boolean paid = false;

    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        activity.startActivityForResult(new Intent(activity, UPPayActivity.class).putExtra(EXTRA_TN, tn), REQUEST_CODE);
    }

    /** For tests only: whether the next pay screen answers paid. */
    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    static boolean isPaid() {
        return paid;
    }
}
