package com.talvalio.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.talvalio.common.manager.JumpManager;

/**
 * Opens the H5 violation list of the car in "carId".
 */
public class ViolationListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JumpManager.openViolationList(this, null, getIntent().getStringExtra("carId"), false);
        finish();
    }
}
