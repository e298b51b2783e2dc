package com.talvalio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.SplashStateManager;
import com.talvalio.common.task.AppSettingsTask;
import com.talvalio.http.network.AddCarApi;
import com.talvalio.http.network.AppApiClient;
import com.talvalio.model.entity.Car;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.fragment.Tab1Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** The home tab as the start chain leaves it (activated, settings synced, splash shown), for the home tests. */
final class HomeScreen {
    final MainActivity main;
    final View home;
    private final ActivityController<MainActivity> controller;

    /** Cars on the server for the device's account, the device at location, then Main with the home tab. */
    HomeScreen(String location, String... plates) {
        AppHarness.useGateway();
        // a device of its own, so each test has a fresh guest account on the stand-in
        assertTrue(AppApiClient.activateApp("udid-home", "home-" + java.util.UUID.randomUUID()));
        for (String plate : plates) {
            addCarOnServer(plate);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        AMapLocationClient.setLocationForTest(location);
        new AppSettingsTask(null).execute();
        AppHarness.waitFor(() -> !AppSettingsTask.running);
        SplashStateManager.setSplashDisplayed(true);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        main = controller.get();
        AppHarness.waitFor(() -> main.getFragmentAt(1) != null && ((Tab1Fragment) main.getFragmentAt(1)).isViewReady());
        home = main.getFragmentAt(1).getView();
    }

    /**
     * Leaves the screen as the user leaving the app does and waits until its background work has
     * ended: the screen of one test must not take the events and late results of the next one.
     */
    void close() {
        controller.pause().stop().destroy();
        AppHarness.waitFor(() -> idle(AsyncTask.THREAD_POOL_EXECUTOR) && idle(Constants.TASK_EXECUTOR)
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static boolean idle(Executor executor) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    static void addCarOnServer(String plate) {
        Car car = new Car();
        car.setCarnumber(plate);
        car.setEnginenumber("E12345");
        car.setCarcode("LSVAB1234C5678901");
        assertEquals("1000", AddCarApi.addCar(car).getCode());
    }

    /** Waits while the app's services run, until the condition holds. */
    static void await(BooleanSupplier condition) {
        AppHarness.waitFor(() -> {
            AppHarness.runStartedServices();
            return condition.getAsBoolean();
        });
    }

    /** The shown texts of the views with this id under root. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        if (v.getId() == id && v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    List<String> texts(int id) {
        return texts(home, id);
    }

    View toolbar() {
        return home.findViewById(R.id.vg_toolbar);
    }

    String city() {
        return ((TextView) toolbar().findViewById(R.id.tv_toolbar_left)).getText().toString();
    }

    static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.tvToastContent)).getText().toString();
    }
}
