package com.talvalio.web;

import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.talvalio.testing.AppHarness;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * The page's side of the app's web views (Robolectric's WebView loads no page and runs no script):
 * keeps every url and script the app loads into a view, and calls the bridge object the app
 * registered as "myjavascript" as a page's script does, on the web view's JavaBridge thread.
 */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {
    private static final AtomicInteger CALLBACKS = new AtomicInteger();
    private static HandlerThread bridgeThread;
    private final List<String> loads = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        loads.add(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    public static PageShadow of(WebView view) {
        return Shadow.extract(view);
    }

    /** The pages the app asked the view to load, in order (not the scripts it ran in them). */
    public List<String> pages() {
        List<String> pages = new ArrayList<>();
        for (String url : loads) {
            if (!url.startsWith("javascript:")) {
                pages.add(url);
            }
        }
        return pages;
    }

    /** The scripts the app ran in the page, in order. */
    public List<String> scripts() {
        List<String> scripts = new ArrayList<>(loads);
        scripts.removeAll(pages());
        return scripts;
    }

    @SuppressWarnings("unchecked")
    public <T> T bridge() {
        return (T) getJavascriptInterface("myjavascript");
    }

    /** The page's script makes a call with a new callback name (returned) on the bridge thread. */
    public String send(Consumer<String> call) {
        String callback = "cxyCallback" + CALLBACKS.incrementAndGet();
        onBridgeThread(() -> call.accept(callback));
        return callback;
    }

    /** The app's answer to the callback (the JSON it passes), once the app has given it; just one. */
    public Map<String, Object> answer(String callback) {
        AppHarness.waitFor(() -> answered(callback));
        List<String> answers = new ArrayList<>();
        for (String s : loads) {
            if (s.startsWith("javascript:" + callback + "('")) {
                answers.add(s);
            }
        }
        if (answers.size() > 1) {
            throw new AssertionError("answered more than once: " + answers);
        }
        String script = answers.get(0);
        String json = script.substring(("javascript:" + callback + "('").length(), script.length() - 2);
        @SuppressWarnings("unchecked")
        Map<String, Object> answer = new Gson().fromJson(json, Map.class);
        return answer;
    }

    public boolean answered(String callback) {
        for (String s : loads) {
            if (s.startsWith("javascript:" + callback + "('")) {
                return true;
            }
        }
        return false;
    }

    /** A call and the app's answer to it. */
    public Map<String, Object> ask(Consumer<String> call) {
        return answer(send(call));
    }

    private static synchronized void onBridgeThread(Runnable call) {
        if (bridgeThread == null || !bridgeThread.isAlive()) {
            bridgeThread = new HandlerThread("JavaBridge");
            bridgeThread.start();
        }
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        boolean posted = new Handler(bridgeThread.getLooper()).post(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                failure.set(t);
            }
            done.countDown();
        });
        try {
            if (!posted || !done.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("the bridge call did not return");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure.get() != null) {
            throw new AssertionError("the bridge call failed", failure.get());
        }
    }
}
