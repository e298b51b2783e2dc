package com.talvalio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.CarLimitActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.fragment.Tab1Fragment;
import com.talvalio.ui.webview.common.JsApiBridge;
import com.talvalio.ui.webview.common.WebJumpHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    private MainActivity main;
    private View home;
    private HomeScreen screen;

    private void startHome(String... plates) {
        screen = new HomeScreen("39.91,116.40,北京市,010,110101", plates);
        main = screen.main;
        home = screen.home;
    }

    @After
    public void closeHome() {
        if (screen != null) {
            screen.close();
        }
    }

    private static void addCarOnServer(String plate) {
        HomeScreen.addCarOnServer(plate);
    }

    private static void await(java.util.function.BooleanSupplier condition) {
        HomeScreen.await(condition);
    }

    private static List<String> texts(View root, int id) {
        return HomeScreen.texts(root, id);
    }

    @Test
    public void homeTabShowsCityCarsWithOutlinesBannersServicesAndUploadsThePosition() throws Exception {
        startHome("京A12345");
        await(() -> texts(home, R.id.tv_outline_count).contains("3") && texts(home, R.id.tv_itemName).size() == 6);

        assertEquals("北京", screen.city());
        assertEquals("[京A 12345]", texts(home, R.id.tv_carNumber).toString());
        assertTrue(texts(home, R.id.tv_outline_info).get(0).contains("扣9分"));
        assertEquals("[违章查询, 违章代办, 限行查询, 驾照查分, 年审, 加油]", texts(home, R.id.tv_itemName).toString());
        ViewGroup dots = (ViewGroup) ((ViewGroup) home.findViewById(R.id.banner_ad)).getChildAt(1);
        assertEquals(2, dots.getChildCount()); // one dot per banner
        android.webkit.WebView inner = home.findViewById(R.id.fl_inner_web).findViewById(R.id.wv);
        assertEquals("https://m.carservice.example/index.html", shadowOf(inner).getLastLoadedUrl());
        // the embedded page sizes itself by its width:height rate; a rate of 0 is refused
        JsApiBridge page = (JsApiBridge) shadowOf(inner).getJavascriptInterface("myjavascript");
        page.callAppFromH5("setPageRate", "{\"commandId\":\"c1\",\"data\":{\"rate\":\"0.5\"}}", "cb");
        AppHarness.idle();
        assertEquals("2.0", ((android.support.constraint.ConstraintLayout.LayoutParams)
                home.findViewById(R.id.fl_inner_web).getLayoutParams()).dimensionRatio);
        assertTrue(shadowOf(inner).getLastLoadedUrl(), shadowOf(inner).getLastLoadedUrl().contains("\"status\":0"));
        page.callAppFromH5("setPageRate", "{\"commandId\":\"c2\",\"data\":{\"rate\":\"0\"}}", "cb");
        AppHarness.idle();
        assertTrue(shadowOf(inner).getLastLoadedUrl().contains("\"status\":1"));
        // today's restriction of the city, stored for the restriction page
        Map<String, String> week = com.talvalio.model.manager.CarLimitManager.getDaliyLimits("京A12345");
        assertEquals(7, week.size());
        // the located position went up with the city
        await(() -> !gateway.Records.list("position").isEmpty());
        Map<String, Object> position = gateway.Records.list("position").get(0);
        assertEquals("北京", position.get("cityName"));
        assertEquals("39.91", position.get("latitude"));

        // a car added elsewhere shows after a pull to refresh, and the spinner stops once all is in
        addCarOnServer("京B66666");
        SwipeRefreshLayout refresh = home.findViewById(R.id.vg_refresh_root);
        pull(refresh);
        await(() -> texts(home, R.id.tv_carNumber).size() == 2 && !refresh.isRefreshing());
        assertTrue(texts(home, R.id.tv_outline_count).containsAll(java.util.Arrays.asList("3", "1")));
        // the section hidden for an empty address shows again when the same address comes back
        Tab1Fragment tab1 = (Tab1Fragment) main.getFragmentAt(1);
        Tab1Fragment.Tab1AppBaseSettingHolder settings = new Tab1Fragment.Tab1AppBaseSettingHolder();
        tab1.applySettingHolder(settings);
        assertEquals(View.GONE, home.findViewById(R.id.fl_inner_web).getVisibility());
        settings.innerWebUrl = "https://m.carservice.example/index.html";
        tab1.applySettingHolder(settings);
        assertEquals(View.VISIBLE, home.findViewById(R.id.fl_inner_web).getVisibility());
    }

    @Test
    public void tappingAServiceOrABannerOpensItsPageInTheApp() throws Exception {
        startHome();
        await(() -> texts(home, R.id.tv_itemName).contains("违章代办"));
        while (shadowOf(main).getNextStartedActivity() != null) { }

        tap("违章代办");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("https://m.carservice.example/violation/handle.html", page.getStringExtra("url"));

        ViewGroup banners = (ViewGroup) ((ViewGroup) home.findViewById(R.id.banner_ad)).getChildAt(0);
        Thread.sleep(450); // taps closer than 400 ms are dropped
        banners.getChildAt(0).performClick();
        page = shadowOf(main).getNextStartedActivity();
        assertTrue(java.util.Arrays.asList("https://m.carservice.example/violation/handle.html",
                "https://m.carservice.example/annual.html").contains(page.getStringExtra("url")));
    }

    /** A service goes where its action type or event sends it (the server may send any of them). */
    @Test
    public void servicesRouteByActionTypeAndEvent() throws Exception {
        Map<String, Object> icons = new java.util.LinkedHashMap<>();
        icons.put("HOME_ROW_1", java.util.Arrays.asList(
                icon("附近违章", "https://m.carservice.example/hot.html", "cxyapp_e_sy_nearbyVhp", "1"),
                icon("小程序", "https://m.carservice.example/mini?userName=gh_0123&path=pages/index", "", "6"),
                icon("浏览器", "https://m.carservice.example/outside.html", "", "2")));
        icons.put("HOME_ROW_2", java.util.Arrays.asList(
                icon("活动", "https://m.carservice.example/act.html", "", "5")));
        gateway.ContentCommands.put("homeIcons", icons);
        try {
            startHome();
            await(() -> texts(home, R.id.tv_itemName).contains("活动"));
            while (shadowOf(main).getNextStartedActivity() != null) { }

            tap("附近违章"); // its event opens the map of violation hot spots
            Intent map = shadowOf(main).getNextStartedActivity();
            assertEquals(com.talvalio.ui.activity.LbsMapActivity.class.getName(), map.getComponent().getClassName());
            assertEquals("VIOLATION_HOTPOINT", map.getStringExtra("lbsMapPageType"));

            tap("小程序"); // through the WeChat SDK, which finds no WeChat on the device
            assertEquals("您还没打开微信或是没安装", HomeScreen.lastToast());
            assertEquals(null, shadowOf(main).getNextStartedActivity());

            tap("浏览器"); // opens only where a browser can take it
            assertEquals(null, shadowOf(main).getNextStartedActivity());
            android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
            browser.activityInfo = new android.content.pm.ActivityInfo();
            browser.activityInfo.packageName = "com.example.browser";
            browser.activityInfo.name = "Browser";
            Intent outside = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://m.carservice.example/outside.html"));
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(outside, browser);
            tap("浏览器");
            assertEquals(outside.getData(), shadowOf(main).getNextStartedActivity().getData());

            ViewGroup whole = main.getWholePageLayout();
            int before = whole.getChildCount();
            tap("活动"); // a web page over the whole main screen
            assertEquals(before + 1, whole.getChildCount());
        } finally {
            gateway.ContentCommands.put("homeIcons", gateway.Gateway.loadData("content.json").get("homeIcons"));
        }
    }

    @Test
    public void restrictionPageShowsTheWeekOfAPlateOfTheAccountFromTheStoredData() {
        startHome("京A12345");
        await(() -> texts(home, R.id.tv_carNumber).contains("京A 12345")
                && com.talvalio.model.manager.CarLimitManager.getDaliyLimits("京A12345") != null);

        // a web page asks for the restriction page of a plate (JS jump "carLimit")
        List<String> answers = new ArrayList<>();
        WebJumpHandler.handleJump(main, jump("carLimit", "京A12345"), (code, msg, close) -> answers.add(code + msg));
        assertEquals("[0]", answers.toString());
        Intent intent = shadowOf(main).getNextStartedActivity();
        CarLimitActivity page = Robolectric.buildActivity(CarLimitActivity.class, intent).setup().get();

        assertEquals("京A 12345", ((TextView) page.findViewById(R.id.tv_car_number)).getText().toString());
        assertEquals("北京", ((TextView) page.findViewById(R.id.tv_city)).getText().toString());
        // Beijing restricts tails 5 and 0 on Fridays, except on its free dates
        List<?> free = (List<?>) ((Map<?, ?>) ((Map<?, ?>) gateway.Gateway.loadData("restrictions.json")
                .get("cities")).get("北京")).get("freeDates");
        android.widget.GridView grid = page.findViewById(R.id.gv_item);
        assertEquals(7, grid.getAdapter().getCount());
        for (int d = 0; d < 7; d++) {
            java.time.LocalDate day = java.time.LocalDate.now().plusDays(d);
            boolean limited = day.getDayOfWeek() == java.time.DayOfWeek.FRIDAY && !free.contains(day.toString());
            View cell = grid.getAdapter().getView(d, null, grid);
            String label = ((TextView) cell.findViewById(R.id.tv_day1)).getText().toString();
            assertEquals(d == 0 ? "今天" : d == 1 ? "明天" : label, label);
            android.widget.ImageView icon = cell.findViewById(R.id.iv_day1);
            assertEquals(day + " " + label, limited ? R.drawable.icon_car_limit : R.drawable.icon_car,
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        android.widget.ListView notes = page.findViewById(R.id.lv_comment);
        View first = notes.getAdapter().getView(0, null, notes);
        assertEquals(3, notes.getAdapter().getCount());
        assertEquals("限行时间", ((TextView) first.findViewById(R.id.tv_limit_title)).getText().toString());
        assertEquals("工作日7:00-20:00，法定节假日不限行", ((TextView) first.findViewById(R.id.tv_limit_comment)).getText().toString());

        // only a plate of the account has the page
        answers.clear();
        WebJumpHandler.handleJump(main, jump("carLimit", "京B00000"), (code, msg, close) -> answers.add(code + msg));
        WebJumpHandler.handleJump(main, jump("carLimit", ""), (code, msg, close) -> answers.add(code + msg));
        assertEquals("[1京B00000非本账号车辆, 1未找到车牌号]", answers.toString());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    private static Map<String, Object> jump(String target, String carNumber) {
        Map<String, Object> data = new java.util.HashMap<>();
        data.put("target", target);
        data.put("carNumber", carNumber);
        Map<String, Object> params = new java.util.HashMap<>();
        params.put("jumpData", data);
        return params;
    }

    private static Map<String, Object> icon(String title, String url, String event, String action) {
        Map<String, Object> m = new java.util.LinkedHashMap<>();
        m.put("id", title);
        m.put("imgUrl", "{base}/icon/ff8707.png");
        m.put("title", title);
        m.put("forwardUrl", url);
        m.put("umengId", event);
        m.put("action", action);
        m.put("badge", "");
        return m;
    }

    private void tap(String service) throws InterruptedException {
        Thread.sleep(450); // taps closer than 400 ms are dropped
        for (int id : new int[]{R.id.rv_service_list_big, R.id.rv_service_list_small}) {
            RecyclerView list = home.findViewById(id);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i), R.id.tv_itemName).contains(service)) {
                    list.getChildAt(i).performClick();
                    AppHarness.idle();
                    return;
                }
            }
        }
        throw new AssertionError("no service " + service);
    }

    private static void pull(View v) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 800; y += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 800, 0));
        // Robolectric draws no frames: end the spinner's settle animation as the next frame would
        View spinner = ((ViewGroup) v).getChildAt(0);
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            spinner = ((ViewGroup) v).getChildAt(i).getAnimation() != null ? ((ViewGroup) v).getChildAt(i) : spinner;
        }
        try {
            java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(spinner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
