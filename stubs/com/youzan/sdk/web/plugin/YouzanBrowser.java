package com.youzan.sdk.web.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.event.AbsAuthEvent;
import com.youzan.sdk.event.AbsStateEvent;

/**
 * Stand-in for the Youzan shop SDK's browser (not served; the shop is a remote service): a plain
 * WebView. When a page finishes it tells the state event, and, while no token has been synced, asks
 * the auth event for a guest token. sync sets the token's shop cookie for the page and reloads it.
 */
public class YouzanBrowser extends WebView {
    private AbsAuthEvent authEvent;
    private AbsStateEvent stateEvent;
    private YouzanToken token;

    public YouzanBrowser(Context context) {
        this(context, null);
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (stateEvent != null) {
                    stateEvent.call(YouzanBrowser.this);
                }
                if (token == null && authEvent != null) {
                    authEvent.call(YouzanBrowser.this, false);
                }
            }
        });
    }

    public void subscribe(AbsAuthEvent event) {
        authEvent = event;
    }

    public void subscribe(AbsStateEvent event) {
        stateEvent = event;
    }

    public void sync(YouzanToken newToken) {
        token = newToken;
        String url = getUrl();
        if (token != null && url != null) {
            CookieManager.getInstance().setCookie(url, token.getCookieKey() + "=" + token.getCookieValue());
            reload();
        }
    }

    public boolean pageGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }
}
