/*
 * Shows a promotional web page as a full-screen overlay with a transparent background, loading the
 * "url" intent extra into a web fragment that is attached to the layout's WebView. The close
 * button stays hidden until the page finishes loading, a load error occurs, or five seconds pass,
 * whichever comes first. Back presses go to the web fragment and never close the page, so the
 * close button is the only way out. The static isActive flag is set on creation and cleared on
 * destroy, and SnackAdManager's mask flag is cleared on both finish and destroy.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.drarinor.applib.utils.AppUtils;
import com.talvalio.R;
import com.talvalio.base.BaseFragmentActivity;
import com.talvalio.base.WebViewFragment;
import com.talvalio.model.manager.SnackAdManager;

/**
 * 遮罩式运营位
 */
public class PromotionWebviewActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG6 = "PromotionWebviewActivity";
    /**
     * True from onCreate until onDestroy, readable without a reference to the page.
     */
    public static boolean isActive = false;
    private FragmentManager fragmentManager;
    private WebViewFragment webViewController;
    private View rootView;
    private ImageButton closeButton;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent));
        String pageTitle = getResources().getString(R.string.activity_promotion);
        setPageInfo(this, pageTitle);
        setContentView(R.layout.activity_promotion_webview);
        fragmentManager = getSupportFragmentManager();
        initViews();
        initWebView();
        isActive = true;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.event_cxyapp_p_global_maskAdPageOld);
    }

    private void initWebView() {
        String url = getIntent().getStringExtra("url");
        boolean isPush = getIntent().getBooleanExtra("isPush", false);
        // The "isPush" extra defaults to false when absent and is passed through to the fragment.
        webViewController = WebViewFragment.attachWithView(fragmentManager, webView, url, isPush, false);
        webViewController.setCallback(new WebViewFragment.WebViewCallback() {
            @Override
            public void onPageFinished2(WebView view, String url) {
                super.onPageFinished2(view, url);
                // A finished page makes closing possible; the check avoids setting visibility
                // again when it is already visible.
                if (closeButton.getVisibility() != View.VISIBLE) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onReceivedError2(WebView view, int errorCode, String description, String failingUrl) {
                if (closeButton.getVisibility() != View.VISIBLE) {
                    closeButton.setVisibility(View.VISIBLE);
                }
                return super.onReceivedError2(view, errorCode, description, failingUrl);
            }
        });
    }

    private void initViews() {
        rootView = findViewById(R.id.rl_whole);
        closeButton = (ImageButton) findViewById(R.id.ib_close);
        webView = (WebView) findViewById(R.id.wb_body);
        // The background is mutated before its alpha changes, so a drawable shared with other
        // views keeps its own alpha.
        webView.getBackground().mutate();
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);

        closeButton.setOnClickListener(this);
        // Clicks on the root reach onClick and fall through to the default case, so tapping
        // outside the content does nothing.
        rootView.setOnClickListener(this);
        closeButton.setVisibility(View.GONE);
        closeButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed show is skipped if the page is finishing or has not been created by
                // then.
                if (created && !isFinishing()) {
                    if (closeButton.getVisibility() != View.VISIBLE) {
                        closeButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 5000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_close:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The mask flag is cleared as soon as the page starts closing, before onDestroy runs.
        SnackAdManager.setMaskSnackAdShowing(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back keys are consumed; other keys get default handling. Only a non-repeated back reaches the web fragment, and its result
        // is ignored, so back never closes this page by itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBack();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    public boolean handleBack() {
        WebViewFragment controller = WebViewFragment.findByActivity(fragmentManager);
        // Returns true when no web fragment is attached; otherwise the fragment decides, such as
        // by navigating back in its history.
        return controller == null ? true : controller.handleBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from screens opened by the web page go to the fragment, such as a file chooser's
        // result.
        WebViewFragment webViewController = WebViewFragment.findByActivity(fragmentManager);
        if (webViewController != null) {
            webViewController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        SnackAdManager.setMaskSnackAdShowing(false);
    }
}
