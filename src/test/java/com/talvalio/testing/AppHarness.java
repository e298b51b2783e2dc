package com.talvalio.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.talvalio.MainApplication;
import com.talvalio.common.config.CouponConfig;
import com.talvalio.http.network.AppApiClient;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.crypto.Md5Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import gateway.Account;
import gateway.Accounts;

/**
 * What the job tests share: the gateway stand-in on a free loopback port, once per test JVM, with
 * the app's server setting pointed at it as the server-setting panel does; and waiting for the
 * app's background work while the main looper runs.
 */
public final class AppHarness {

    private static HttpServer server;

    private AppHarness() {
    }

    /** The activity the app started next, built as Android would. */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Activates the device and logs in a new stand-in account with this phone (password "pw"). */
    public static Account loggedIn(String phone) throws Exception {
        useGateway();
        assertTrue(AppApiClient.activateApp("udid-" + phone, UserManager.getUser().getDeviceId()));
        Account a = Accounts.get().create();
        Accounts.get().setPhone(a, phone);
        a.setPassword(Md5Util.md5Hex("pw"));
        UserNetManager.login(phone, Md5Util.md5Hex("pw"), null, UserNetManager.LoginType.LOGIN_WITH_PASSWORD);
        assertTrue(UserManager.isLogined());
        return a;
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

    /** Runs the main looper until the condition holds, or fails after about thirty seconds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The text of the latest toast ("" if none): the app's toasts carry their own view. */
    public static String toast() {
        idle();
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        android.view.View text = toast == null || toast.getView() == null ? null
                : toast.getView().findViewById(com.talvalio.R.id.tvToastContent);
        return toast == null ? "" : text == null ? org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                : ((android.widget.TextView) text).getText().toString();
    }

    /** The view with this id showing this text, in the tree under root; null if none. */
    public static android.view.View withText(android.view.View root, int id, String text) {
        if (root.getId() == id && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            android.view.View found = withText(((android.view.ViewGroup) root).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the services the app started so far (Robolectric only records startService): each is
     * created and given its intent, as the system would.
     */
    public static void runStartedServices() {
        android.content.Intent intent;
        while ((intent = shadowOf(MainApplication.getInstance()).getNextStartedService()) != null) {
            try {
                Class<? extends android.app.Service> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(android.app.Service.class);
                org.robolectric.Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }
}
