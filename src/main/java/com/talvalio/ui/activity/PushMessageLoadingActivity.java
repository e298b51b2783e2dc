/*
 * A short-lived bridge screen opened from a tapped push notification. onCreate shows the loading
 * panel, then asks AppInitializer to initialize the app and runs handleIntent from both its
 * onStart and onFinish2 callbacks. handleIntent reads the launching intent, opens a chat
 * conversation for instant-message pushes that name a target user, and then closes this screen.
 * The context field is filled in onCreate before initialization starts, because handleIntent
 * depends on it.
 */
package com.talvalio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.manager.AppInitializer;
import com.talvalio.ui.receiver.PushMessageHandler;

/**
 * 推送消息点击后中间跳转页
 */

public class PushMessageLoadingActivity extends BaseActivity implements View.OnClickListener {

    private Context context = null;

    private View emptyView;             // 无红点及消息提示界面
    private LinearLayout loadingView;   // 正在加载进度界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageTag = getResources().getString(R.string.activity_loading_push_message);
        setPageInfo(PushMessageLoadingActivity.this, pageTag);
        setContentView(R.layout.activity_push_message_loading);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(pageTag);
        // Assigned before loadPushMessage so that the initializer callbacks, which call
        // handleIntent, find a non-null context.
        context = PushMessageLoadingActivity.this;

        initViews();

        showLoading();

        loadPushMessage();
    }

    private void initViews() {
        emptyView = findViewById(R.id.view_empty);
        loadingView = (LinearLayout) findViewById(R.id.ll_loading);
    }

    private void showLoading() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void loadPushMessage() {
        AppInitializer.initialize(PushMessageLoadingActivity.this, new AppInitializer.InitCallback() {
            @Override
            public void onStart() {
                super.onStart();
                handleIntent();
            }

            @Override
            public void onFinish2(boolean success, String reason) {
                super.onFinish2(success, reason);
                // A failed initialization only shows the reason as a toast. The intent is still
                // handled afterwards, so the user is not left on the loading screen.
                if (!success) {
                    ToastUtils.makeShortToast(reason);
                }
                handleIntent();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void handleIntent() {
        Intent intent = getIntent();
        // Only pushes whose msgType extra equals "im_msg" are routed. Any other or missing type
        // goes straight to finish.
        if (intent.hasExtra("msgType") && "im_msg".equals(intent.getStringExtra("msgType"))) {
            boolean handled = false;
            if (intent.hasExtra("toChatUser")) {
                String toChatUser = intent.getStringExtra("toChatUser");
                if (!TextUtils.isEmpty(toChatUser)) {
                    PushMessageHandler.openConversation(context, toChatUser);
                    handled = true;
                }
            }
            // Reached when toChatUser is absent or empty; a long toast then reports that there is
            // no conversation to open.
            if (!handled) {
                ToastUtils.showLong(context, context.getString(R.string.activity_loading_push_message_no_conversations));
            }
        }

        // Runs on every path, so this screen always closes after handleIntent.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_toolbar_left:
                finish();
                break;
        }
    }

    @Override
    public String getTitleText() {
        return MainApplication.loadString(R.string.event_cxyapp_p_global_pushLoading);
    }
}
