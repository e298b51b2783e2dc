package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the UnionPay plugin's pay screen: it answers at once with the pay_result extra the
 * app reads, "cancel" (unpaid) unless a test set UPPayAssistEx to paid, and "fail" without a
 * trade number.
 */
public class UPPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tn = getIntent().getStringExtra(UPPayAssistEx.EXTRA_TN);
        String result = TextUtils.isEmpty(tn) ? "fail" : UPPayAssistEx.isPaid() ? "success" : "cancel";
        setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
        finish();
    }
}
