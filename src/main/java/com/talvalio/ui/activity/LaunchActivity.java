/*
 * Forwards the Intent it was launched with to MainActivity and finishes at once, so it does not
 * stay open itself.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.talvalio.base.BaseActivity;

public class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 启动MainActivity
        Intent intent = getIntent();
        // The incoming Intent is reused so its extras and data pass through; only the target class
        // changes.
        intent.setClass(LaunchActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean isStatusBarTintEnabled() {
        return true;
    }

    @Override
    public String getTitleText() {
        return "";
    }
}
