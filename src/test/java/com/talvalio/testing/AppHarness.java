package com.talvalio.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.talvalio.MainApplication;
import com.talvalio.common.config.CouponConfig;

import java.util.function.BooleanSupplier;

/**
 * What the job tests share: the gateway stand-in on a free loopback port, once per test JVM, with
 * the app's server setting pointed at it as the server-setting panel does; and waiting for the
 * app's background work while the main looper runs.
 */
public final class AppHarness {

    private static HttpServer server;

    private AppHarness() {
    }

    /** Starts the gateway stand-in if needed and points the app at it; returns the server base. */
    public static synchronized String useGateway() {
        if (server == null) {
            server = gateway.Gateway.start(0);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop(0)));
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/appgw";
        MainApplication.getInstance().getSharedPreferences("server_setting", Context.MODE_PRIVATE)
                .edit().putString("server", base).commit();
        CouponConfig.cachedValue = base;
        CouponConfig.enabled = true;
        return base;
    }

    /** Runs the main looper until the condition holds, or fails after about ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
