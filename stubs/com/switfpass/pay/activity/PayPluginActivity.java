package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.switfpass.pay.bean.RequestMsg;

/**
 * Stand-in for the SwiftPass SDK's pay page: it answers at once with the resultCode extra the
 * app reads, "fail" (unpaid) unless a test set PayPlugin to paid, and "fail" for a request
 * without a token.
 */
public class PayPluginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RequestMsg msg = (RequestMsg) getIntent().getSerializableExtra(PayPlugin.EXTRA_REQUEST);
        boolean paid = msg != null && !TextUtils.isEmpty(msg.getTokenId()) && PayPlugin.isPaid();
        Intent data = new Intent();
        data.putExtra("resultCode", paid ? "success" : "fail");
        setResult(RESULT_OK, data);
        finish();
    }
}
