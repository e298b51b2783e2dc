package com.talvalio.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.talvalio.common.manager.JumpManager;

/**
 * Entry of a coupon push: opens the H5 coupon detail for "couponId", or the coupon list without
 * one.
 */
public class CouponListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String couponId = getIntent().getStringExtra("couponId");
        if (TextUtils.isEmpty(couponId)) {
            JumpManager.openCouponList(this, false, false);
        } else {
            JumpManager.openCouponDetail(this, couponId, false, false);
        }
        finish();
    }
}
