package com.talvalio.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.FileUtils;
import com.google.gson.Gson;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.manager.AppInitializer;
import com.talvalio.common.manager.SplashStateManager;
import com.talvalio.common.task.AppSettingsTask;
import com.talvalio.http.network.AddCarApi;
import com.talvalio.http.network.AppApiClient;
import com.talvalio.http.network.CarNetManager;
import com.talvalio.model.AppSettingModel;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.ViolationOutline;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.AppSettingModelManager;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.ViolationOutlineManager;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.AddCarActivity;
import com.talvalio.ui.activity.LaunchActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.ViolationListActivity;
import com.talvalio.ui.activity.WelcomeActivity;
import com.talvalio.ui.fragment.CarItemFragment;
import com.talvalio.ui.fragment.Tab1Fragment;
import com.talvalio.ui.service.GetCarContentService;
import com.talvalio.ui.webview.CommonCxWebViewActivity;
import com.talvalio.ui.webview.common.JsApiBridge;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Adding and editing a car and its violations, and the background loader. */
@RunWith(RobolectricTestRunner.class)
public class CarJobsTest {
    private static final String PAGES = "https://m.carservice.example/";

    @Test
    public void carsAddedAndEditedOnTheH5PagesShowOnTheHomeCardsWithTheirViolations() {
        startedApp("dev-h5");
        SplashStateManager.setSplashDisplayed(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AppHarness.waitFor(() -> main.getFragmentAt(1) != null && ((Tab1Fragment) main.getFragmentAt(1)).isViewReady());
        Tab1Fragment tab1 = (Tab1Fragment) main.getFragmentAt(1);
        waitRunning(() -> tab1.getView().findViewById(R.id.ll_wholeItemAddInner) != null);

        // the add-car card opens the add page of the settings; the page saves the car at its
        // server, tells the app and closes
        tab1.getView().findViewById(R.id.ll_wholeItemAddInner).performClick();
        CommonCxWebViewActivity addPage = openedPage(main, PAGES + "car/add.html");
        assertEquals("1000", AddCarApi.addCar(car("京A12345", "E1234567")).getCode());
        JsApiBridge bridge = bridge(addPage);
        bridge.callAppFromH5("sendBroadcast", "{\"commandId\":\"1\",\"data\":{\"eventId\":\"H5_updateCar\"}}", "cb");
        bridge.callAppFromH5("close", "{\"commandId\":\"2\"}", "cb");
        AppHarness.idle();
        assertTrue(addPage.isFinishing());
        waitRunning(() -> "[京A 12345|待处理违章|3|扣9分 罚款550元|违章详情]".equals(cards(tab1)));
        String carId = CarManager.getCarIdByCarNumber("京A12345");

        // the edit icon opens the edit page of that car; the page reads the cars, saves the new
        // plate and tells the app; a broadcast without its event id gets the bridge's own error
        card(tab1).getView().findViewById(R.id.iv_edit_car).performClick();
        CommonCxWebViewActivity editPage = openedPage(main, PAGES + "car/edit.html?carId=" + carId);
        JsApiBridge editBridge = bridge(editPage);
        editBridge.callAppFromH5("getCars", "{\"commandId\":\"3\"}", "cb");
        assertTrue(lastJs(editPage).contains("{\"carNumber\":\"京A12345\",\"carId\":\"" + carId + "\"}"));
        Car edited = CarManager.getCar(carId);
        edited.setCarnumber("京B66666");
        assertEquals("1000", CarNetManager.updateCarInfo(edited).getCode());
        editBridge.callAppFromH5("sendBroadcast", "{\"commandId\":\"4\",\"data\":{\"msgObj\":{}}}", "cb");
        assertTrue(lastJs(editPage).contains("\"message\":\"参数错误\""));
        editBridge.callAppFromH5("sendBroadcast", "{\"commandId\":\"5\",\"data\":{\"eventId\":\"H5_updateCar\"}}", "cb");
        waitRunning(() -> "[京B 66666|待处理违章|1|扣1分 罚款50元|违章详情]".equals(cards(tab1)));

        // the card's violation button opens the violation list of the car
        card(tab1).getView().findViewById(R.id.ll_car_btn_r).performClick();
        openedPage(main, PAGES + "violation/list.html?carId=" + carId);
    }

    @Test
    public void welcomeGuideAndLauncherShortcutOpenTheAddCarPage() {
        startedApp("dev-entries");
        // the guide's last page has the add-car button
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        android.support.v4.view.ViewPager guide = welcome.findViewById(R.id.vp_welcome);
        guide.setCurrentItem(guide.getAdapter().getCount() - 1);
        AppHarness.idle();
        shown(guide, R.id.btn_add_car).performClick();
        openedPage(welcome, PAGES + "car/add.html");

        // the launcher's add-car shortcut, as the app declares it, starts the web page with its
        // action; the app is initialised first (its permissions granted)
        shadowOf(MainApplication.getInstance()).grantPermissions(AppInitializer.getPermissions());
        CommonCxWebViewActivity page = Robolectric.buildActivity(CommonCxWebViewActivity.class, shortcutIntent()).setup().get();
        waitRunning(() -> "http://www.carservice.example/car/add.html".equals(lastJs(page)));
    }

    @Test
    public void nativeAddCarSavesTheCarAndOpensItsViolations() {
        startedApp("dev-native");
        AddCarActivity form = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        assertEquals("", submit(form, "京", "A12345", "E1234567", "13800138000"));
        AppHarness.waitFor(form::isFinishing);
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(ViolationListActivity.class.getName(), next.getComponent().getClassName());
        String carId = next.getStringExtra("carId");
        assertEquals("京A12345", CarManager.getCar(carId).getCarnumber());
        // the car's violations are kept for the list, which opens the car's violation page
        Map<?, ?> result = new Gson().fromJson(FileUtils.readTxtCacheFile("violation_result_" + carId), Map.class);
        assertEquals(3, ((List<?>) result.get("violations")).size());
        ViolationListActivity list = Robolectric.buildActivity(ViolationListActivity.class, next).setup().get();
        openedPage(list, PAGES + "violation/list.html?carId=" + carId);

        // the same plate again: the server's refusal is shown and the form stays
        AddCarActivity again = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        submit(again, "京", "A12345", "E1234567", "13800138000");
        AppHarness.waitFor(() -> "该车辆已添加".equals(AppHarness.toast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void backgroundLoaderStoresWhatEachCommandFetches() {
        AppHarness.useGateway();
        AppSettingsTask.running = false; // no task left running by an earlier test of this JVM
        com.talvalio.common.task.ViolationOutlineTask.running = false;
        assertTrue(AppApiClient.activateApp("udid-loader", "dev-loader"));
        assertEquals("1000", AddCarApi.addCar(car("京A12345", "E1234567")).getCode());
        List<String> events = events();

        // AppInitializer's settings refresh
        load(new Intent().putExtra("command", "baseSetting"));
        AppHarness.waitFor(() -> events.contains("App_AppBaseSetting"));
        assertEquals(PAGES + "car/add.html", AppBaseSettingManager.getAppBaseSettingByName("h5IndexAddCar").getModelValue());
        // Tab1's car list and violation outlines
        load(new Intent().putExtra("command", "getCarList").putExtra("event", "App_OnLocalCarChanged"));
        AppHarness.waitFor(() -> events.contains("App_OnLocalCarChanged"));
        String carId = CarManager.getCarIdByCarNumber("京A12345");
        load(new Intent().putExtra("command", "getCarsViolationOutline").putExtra("carId", carId)
                .putExtra("event", "App_InvestigateViolationListActivityViolation"));
        AppHarness.waitFor(() -> events.contains("App_InvestigateViolationListActivityViolation"));
        ViolationOutline outline = ViolationOutlineManager.getByCarId(carId);
        assertEquals("3", outline.getWaitHandleCount());
        assertEquals("550", outline.getTotalFine());
        // the home data (a command no caller sends yet): the local page of a service (model 30,
        // action 4) is fetched and unpacked
        offerLocalPage("violation.zip", "2");
        load(new Intent().putExtra("command", "homePageData").putExtra("event", "App_Tab1Advertisement"));
        File index = new File(FileUtils.getHtmlCacheDir(), "violation/index.html");
        AppHarness.waitFor(() -> index.exists() && "2".equals(localVersion("violation.zip")));
    }

    @Test
    public void localPageIsFetchedAgainOnlyWhenItsFilesAreMissing() {
        AppHarness.useGateway();
        offerLocalPage("news.zip", "5");
        Intent homeData = new Intent().putExtra("command", "homePageData").putExtra("event", "App_Tab1Advertisement");
        load(homeData);
        AppHarness.waitFor(() -> "5".equals(localVersion("news.zip")) && downloads("news") == 1);
        // same version, files in place: nothing to fetch
        load(homeData);
        settle();
        assertEquals(1, downloads("news"));
        // same version, files gone: fetched again
        FileUtils.deleteRecursively(new File(FileUtils.getHtmlCacheDir(), "news"));
        load(homeData);
        AppHarness.waitFor(() -> new File(FileUtils.getHtmlCacheDir(), "news/index.html").exists());
        assertEquals(2, downloads("news"));
    }

    // ---- helpers ----

    /** The app as the start chain leaves it on a device of its own: activated as a guest, settings synced. */
    private static void startedApp(String device) {
        AppHarness.useGateway();
        assertTrue(AppApiClient.activateApp("udid-" + device, device));
        new AppSettingsTask(null).execute();
        AppHarness.waitFor(() -> !AppSettingsTask.running
                && AppBaseSettingManager.getAppBaseSettingByName("h5IndexAddCar") != null);
    }

    /** The intent of the shortcut the launcher activity declares (meta-data android.app.shortcuts). */
    private static Intent shortcutIntent() {
        try {
            android.content.pm.ActivityInfo launcher = MainApplication.getInstance().getPackageManager().getActivityInfo(
                    new android.content.ComponentName(MainApplication.getInstance(), LaunchActivity.class),
                    android.content.pm.PackageManager.GET_META_DATA);
            android.content.res.XmlResourceParser xml = MainApplication.getInstance().getResources()
                    .getXml(launcher.metaData.getInt("android.app.shortcuts"));
            while (xml.next() != org.xmlpull.v1.XmlPullParser.START_TAG || !"intent".equals(xml.getName())) {
                assertTrue(xml.getEventType() != org.xmlpull.v1.XmlPullParser.END_DOCUMENT);
            }
            String ns = "http://schemas.android.com/apk/res/android";
            return new Intent(xml.getAttributeValue(ns, "action"), Uri.parse(xml.getAttributeValue(ns, "data")))
                    .setClassName(xml.getAttributeValue(ns, "targetPackage"), xml.getAttributeValue(ns, "targetClass"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Car car(String plate, String engine) {
        Car car = new Car();
        car.setCarnumber(plate);
        car.setEnginenumber(engine);
        car.setCarcode("");
        car.setNoticeFlag("0");
        return car;
    }

    /** Waits while the services the app starts run, as the system would run them. */
    private static void waitRunning(java.util.function.BooleanSupplier condition) {
        AppHarness.waitFor(() -> {
            AppHarness.runStartedServices();
            return condition.getAsBoolean();
        });
    }

    /** The web page the activity started (at once or once a setting is read), built and shown. */
    private static CommonCxWebViewActivity openedPage(Activity from, String url) {
        List<Intent> pages = new ArrayList<>();
        AppHarness.waitFor(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && CommonCxWebViewActivity.class.getName().equals(i.getComponent().getClassName())) {
                    pages.add(i);
                }
            }
            return !pages.isEmpty();
        });
        assertEquals(url, pages.get(0).getStringExtra("url"));
        return Robolectric.buildActivity(CommonCxWebViewActivity.class, pages.get(0)).setup().get();
    }

    /** The shown view of that id under root. */
    private static View shown(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = shown(((android.view.ViewGroup) root).getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static JsApiBridge bridge(CommonCxWebViewActivity page) {
        return (JsApiBridge) shadowOf((WebView) page.findViewById(R.id.wv)).getJavascriptInterface("myjavascript");
    }

    /** The last URL the page's web view loaded (a javascript: callback or a page). */
    private static String lastJs(CommonCxWebViewActivity page) {
        AppHarness.idle();
        return shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl();
    }

    private static CarItemFragment card(Tab1Fragment tab1) {
        for (Fragment f : tab1.getChildFragmentManager().getFragments()) {
            if (f instanceof CarItemFragment && f.getView() != null) {
                return (CarItemFragment) f;
            }
        }
        return null;
    }

    /** Each car card as [plate|outline title|count|outline|right button]. */
    private static String cards(Tab1Fragment tab1) {
        StringBuilder sb = new StringBuilder();
        for (Fragment f : tab1.getChildFragmentManager().getFragments()) {
            if (f instanceof CarItemFragment && f.getView() != null) {
                sb.append('[');
                for (int id : new int[]{R.id.tv_carNumber, R.id.tv_outline_title, R.id.tv_outline_count,
                        R.id.tv_outline_info, R.id.tv_car_btn_r_text}) {
                    sb.append(id == R.id.tv_carNumber ? "" : "|").append(((TextView) f.getView().findViewById(id)).getText());
                }
                sb.append(']');
            }
        }
        return sb.toString();
    }

    /** Fills the native form as a user does and saves; the toast shown at once, if any. */
    private static String submit(AddCarActivity form, String province, String plate, String engine, String phone) {
        AppHarness.waitFor(() -> !com.talvalio.common.manager.ConditionManager.getProvinces2().isEmpty());
        click(form.findViewById(R.id.ll_city_select));
        GridView provinces = ShadowDialog.getLatestDialog().findViewById(R.id.gv);
        for (int i = 0; i < provinces.getAdapter().getCount(); i++) {
            Button key = (Button) provinces.getAdapter().getView(i, null, provinces);
            if (province.equals(key.getText().toString())) {
                key.performClick();
            }
        }
        ((TextView) form.findViewById(R.id.et_car_number)).setText(plate);
        ((TextView) form.findViewById(R.id.et_car_engine)).setText(engine);
        ((TextView) form.findViewById(R.id.et_cellphone)).setText(phone);
        ShadowToast.reset();
        click(form.findViewById(R.id.tv_save_query));
        return AppHarness.toast();
    }

    /** A tap, past the app's double-tap guard (400 ms of the wall clock). */
    private static void click(View v) {
        sleep(450);
        v.performClick();
        AppHarness.idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the loader with an intent its callers send, as the system would. */
    private static void load(Intent intent) {
        intent.setClass(MainApplication.getInstance(), GetCarContentService.class);
        MainApplication.getInstance().startService(intent);
        AppHarness.runStartedServices();
    }

    /** The ids of the events the app posts from now on. */
    private static List<String> events() {
        EventIds subscriber = new EventIds();
        EventBus.getDefault().register(subscriber);
        return subscriber.ids;
    }

    public static class EventIds {
        final List<String> ids = java.util.Collections.synchronizedList(new ArrayList<>());

        @Subscribe
        public void onEvent(Event event) {
            ids.add(event.getEventId());
        }
    }

    /** The stand-in's UI config with a service of model 30 whose page is the local package name. */
    @SuppressWarnings("unchecked")
    private static void offerLocalPage(String name, String version) {
        Gson gson = new Gson();
        Map<String, Object> ui = gson.fromJson(gson.toJson(gateway.Gateway.loadData("content.json").get("uiConfig")), Map.class);
        List<Map<String, Object>> services = (List<Map<String, Object>>) ui.get("30");
        Map<String, Object> local = new LinkedHashMap<>(services.get(0));
        local.put("id", "local-" + name);
        local.put("action", "4");
        local.put("url", "");
        local.put("resourceName", name);
        local.put("resourceVersion", version);
        local.put("resourceUrl", "{base}/h5zip/" + name);
        services.add(local);
        gateway.ContentCommands.put("uiConfig", ui);
    }

    /** Waits for the queued AsyncTasks (they run one after another) and what they queue when done. */
    private static void settle() {
        for (int round = 0; round < 2; round++) {
            boolean[] done = {false};
            new android.os.AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    done[0] = true;
                    return null;
                }
            }.execute();
            AppHarness.waitFor(() -> done[0]);
            AppHarness.idle();
        }
    }

    private static String localVersion(String name) {
        for (AppSettingModel m : AppSettingModelManager.getModelByModelId("30")) {
            if (name.equals(m.getResourceName())) {
                return m.getResourceLocalVersion();
            }
        }
        return null;
    }

    private static long downloads(String name) {
        return gateway.Records.list("h5zip").stream().filter(r -> name.equals(r.get("name"))).count();
    }
}
