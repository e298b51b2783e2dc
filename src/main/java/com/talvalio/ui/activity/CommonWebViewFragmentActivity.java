/*
 * Opens a URL from the intent in a WebViewFragment. Each instance takes its own fragment tag from
 * the static launchCount, so activities stacked on top of each other look up only their own
 * fragment. The fragment is built inside the WebviewManager finish callback, which first hides the
 * loading view. For push launches, a back listener on the first page opens whatever should follow
 * before finishing. The back key and activity results are routed to the fragment found by this
 * instance's tag.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.drarinor.applib.callback.OnFinishListener;
import com.drarinor.applib.utils.AppUtils;
import com.talvalio.R;
import com.talvalio.base.BaseFragmentActivity;
import com.talvalio.base.WebViewFragment;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.AppInitializer;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.ui.webview.common.BaseWebViewManager;

/**
 * 通用外联网页
 */
public class CommonWebViewFragmentActivity extends BaseFragmentActivity {
    private FrameLayout fragmentContainer;
    private FragmentManager fragmentManager;
    /**
     * Suffixed with launchCount in onCreate, so the first instance gets "0", the next "1", and so
     * on.
     */
    private String fragmentTag = "";
    /**
     * Shared by all instances and only ever incremented here.
     */
    public static int launchCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview_fragment);
        fragmentContainer = (FrameLayout) findViewById(R.id.layout_fragmentContainer);
        fragmentManager = getSupportFragmentManager();
        fragmentTag += launchCount;
        launchCount++;

        WebviewManager.invokeFinishCallback(this, new OnFinishListener() {
            @Override
            public void onFinish() {
                View loadingView = findViewById(R.id.tv_loading);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                // Reads the extras inside the callback, so they are taken from the intent at the
                // moment the fragment is built.
                Intent intent = getIntent();
                String url = intent.getStringExtra("url");
                boolean isPush = intent.getBooleanExtra("isPush", false);
                boolean isNeedHideTitle = getIntent().getBooleanExtra(
                        Constants.ExtraKey.IS_NEED_HIDE_TITLE_LAYOUT, false);
                WebViewFragment webViewFragment = new WebViewFragment.WebViewFragmentBuilder()
                        .setActivity(fragmentManager).setTag(fragmentTag)
                        .setContainerId(R.id.layout_fragmentContainer).setUrl(url)
                        .setFromPush(isPush).setHideTitle(isNeedHideTitle).build();
                // Only push launches get the back listener.
                if (isPush) {
                    webViewFragment.onBackListener(new WebViewFragment.BackListener() {
                        @Override
                        public void onBack(boolean isFirst) {
                            // Acts only when back is pressed on the first page; later pages are
                            // left to the fragment.
                            if (isFirst) {
                                // Runs app initialization before building the follow-up intents.
                                AppInitializer.initialize(CommonWebViewFragmentActivity.this, null);
                                Intent[] intents = BaseWebViewManager.buildNextIntents(CommonWebViewFragmentActivity.this);
                                // Several intents are started together as a back stack, a single
                                // one directly; with none, MainActivity is opened only if it is
                                // not already running.
                                if (intents.length > 1) {
                                    startActivities(intents);
                                } else if (intents.length == 1) {
                                    startActivity(intents[0]);
                                } else {
                                    if (!MainActivity.isRunning) {
                                        WebviewManager.openActivity(CommonWebViewFragmentActivity.this, MainActivity.class);
                                    }
                                }
                                // Reached in every branch, so this activity always closes after
                                // the hand-off.
                                finish();
                            }
                        }
                    });
                }
            }
        });

        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this,
                android.R.color.transparent), null);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.event_cxyapp_p_global_webViewV2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes results on to this instance's fragment; when no fragment is found under the tag,
        // the result is dropped.
        WebViewFragment webViewFragment = WebViewFragment.findByTag(fragmentManager, fragmentTag);
        if (webViewFragment != null) {
            webViewFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 makes a held back key act only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBack();
        }
        // Back is always reported as handled, so the default back behaviour never runs; other keys
        // go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Delegates to the fragment's back handling, which for push launches can reach the listener
     * above; without a fragment under the tag it just finishes.
     */
    public void handleBack() {
        WebViewFragment webViewFragment = WebViewFragment.findByTag(fragmentManager, fragmentTag);
        if (webViewFragment != null) {
            webViewFragment.onBackClick();
        } else {
            finish();
        }
    }
}
