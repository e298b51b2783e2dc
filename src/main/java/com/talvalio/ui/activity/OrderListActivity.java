package com.talvalio.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.talvalio.common.manager.JumpManager;

/**
 * Entry of an order push: opens the H5 order list.
 */
public class OrderListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JumpManager.openOrderList(this, false, false);
        finish();
    }
}
