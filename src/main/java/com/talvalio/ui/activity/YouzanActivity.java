/*
 * Hosts a YouzanBrowser page given by the url extra and keeps its sign-in state in step with the
 * app. The browser's auth event either starts a logged-in or guest token task or sends the user to
 * log in. onTaskResult hands the token to browser.sync, and a successful login result starts the
 * logged-in token task. The toolbar title follows the page title, and back first steps through the
 * page history.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drarinor.applib.global.NormalException;
import com.talvalio.R;
import com.talvalio.base.TaskActivity;
import com.talvalio.http.network.YouzanService;
import com.talvalio.model.manager.UserManager;
import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.event.AbsAuthEvent;
import com.youzan.sdk.event.AbsStateEvent;
import com.youzan.sdk.web.plugin.YouzanBrowser;

/**
 * 类描述：有赞页面
 **/
public class YouzanActivity extends TaskActivity {

    private static final int REQUEST_LOGGED_IN_TOKEN = 10;
    private static final int REQUEST_GUEST_TOKEN = 11;

    private TextView titleView;
    private YouzanBrowser browser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youzan);
        titleView = (TextView) findViewById(R.id.tv_title);
        browser = (YouzanBrowser) findViewById(R.id.yz_view);
        titleView.setText("");
        bindBrowserEvents();
        // Stays true unless a non-empty url extra was loaded, in which case the page closes right
        // away.
        boolean ifInputParamErr = true;

        final Intent intent = getIntent();
        if (intent != null && intent.hasExtra("url")) {
            final String url = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                browser.loadUrl(url);
                ifInputParamErr = false;
            }
        }
        if (ifInputParamErr) {
            finish();
        }
    }

    private void bindBrowserEvents() {
        //有赞授权事件
        browser.subscribe(new AbsAuthEvent() {

            // Logged-in users get a logged-in token; otherwise login true opens the login screen
            // and false fetches a guest token.
            @Override
            public void call(View view, boolean login) {
                if (UserManager.isLogined()) {
                    executeTask(REQUEST_LOGGED_IN_TOKEN);
                } else if (login) {//传入 boolean 类型 true,则可在用户未登录时，弹出登录页面 来登录
                    UserManager.goToLoginActivity(YouzanActivity.this);
                } else {
                    executeTask(REQUEST_GUEST_TOKEN);
                }
            }
        });

        //页面状态事件
        browser.subscribe(new AbsStateEvent() {

            // Updates the toolbar title from the browser's page title on each state event.
            @Override
            public void call(View view) {
                titleView.setText(browser.getTitle());
            }
        });
    }

    @Override
    public String getTitleText() {
        return getString(R.string.event_cxyapp_p_youzan_detail);
    }

    @Override
    protected Object doTaskInBackground(int taskCode, Object... params) throws NormalException {
        switch (taskCode) {
            case REQUEST_LOGGED_IN_TOKEN:
                return YouzanService.loginYouzanShop();
            case REQUEST_GUEST_TOKEN:
                return YouzanService.initYouzanToken();
        }
        return super.doTaskInBackground(taskCode, params);
    }

    @Override
    protected void onTaskResult(int taskId, Object[] params, Object result) throws NormalException {
        super.onTaskResult(taskId, params, result);
        switch (taskId) {
            case REQUEST_LOGGED_IN_TOKEN:
            // Both task codes yield a YouzanToken that is passed to the browser.
            case REQUEST_GUEST_TOKEN: {
                YouzanToken token = (YouzanToken) result;
                browser.sync(token);
                break;
            }
        }
    }

    /**
     * The toolbar left view goes back through onBackPressed, so the browser history is tried
     * first.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            //后退按钮
            case R.id.ll_toolbar_left:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 103 is handled: result code 1002 starts the logged-in token task, any
        // other result closes the page.
        if (requestCode == 103) {
            boolean loginSucceed = resultCode == 1002;
            if (loginSucceed) {
                executeTask(REQUEST_LOGGED_IN_TOKEN);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // pageGoBack returning false means no page history is left, so the activity closes
        // normally.
        if (browser == null || !browser.pageGoBack()) {
            super.onBackPressed();
        }
    }
}
