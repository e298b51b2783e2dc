package com.talvalio.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.manager.JumpDispatcher;
import com.talvalio.common.manager.SplashStateManager;
import com.talvalio.common.task.AppSettingsTask;
import com.talvalio.model.HomePageService;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.LbsMapActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.webview.common.WebJumpHandler;
import com.talvalio.widget.amap.AmapLocationSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The nearby map: hot points with filters and comments, POI pages, traffic, and what goes wrong. */
@RunWith(RobolectricTestRunner.class)
public class LbsMapTest {

    @Test
    public void hotPointsFromHomeServiceWithFiltersAndLatestComment() {
        MainActivity main = startMain("39.9088,116.4177,北京市,010,110101,东单");
        HomePageService service = new HomePageService("s1", "", "", "违章高发地", "", "", "1", "", "1", "30", "",
                "", "", MainApplication.loadString(R.string.event_cxyapp_e_sy_nearbyVhp), "", "", "", "", "", "");
        JumpDispatcher.dispatchHomeService(main, service, "home", 0);
        LbsMapActivity map = Robolectric.buildActivity(LbsMapActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("违章高发地", text(map, R.id.tv_title));
        MapView mapView = mapView(map);
        settle(() -> mapView.getMap().getMapScreenMarkers().size() == 1 && idle(map));

        tap(mapView, 39.9087, 116.4176); // HP001, from the gateway's places
        settle(() -> map.findViewById(R.id.ll_mk_info).getVisibility() == View.VISIBLE);
        assertEquals("东单北大街与长安街路口", text(map, R.id.tv_info_vhp_addr));
        assertEquals("2024Q1内违章次数", text(map, R.id.tv_info_count_index));
        assertEquals("25", text(map, R.id.tv_info_count));
        assertEquals("超速/闯红灯/未系安全带", text(map, R.id.tv_info_vhp_type));
        assertEquals("小王:", text(map, R.id.tv_user_name)); // the latest of its two comments
        assertEquals("右转也要看信号灯", text(map, R.id.tv_comment_content));
        press(map, R.id.tv_comment_more);
        assertEquals("https://m.carservice.example/comment/HP001.html",
                shadowOf(map).getNextStartedActivity().getStringExtra("url"));

        // A drag to 国贸桥 searches there: its hot point HP003 takes the place of HP001.
        mapView.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                new LatLng(39.9089, 116.4610), mapView.getMap().getCameraPosition().zoom, 0, 0)));
        settle(() -> idle(map) && onlyMarkerAt(mapView, 116.4612));

        // The tabs ask for one type: none of HP003's violations ran a red light, some were speeding.
        press(map, R.id.tv_hot_point_red_light);
        settle(() -> idle(map));
        assertEquals("该区域未找到违章记录", AppHarness.toast());
        assertEquals(0, mapView.getMap().getMapScreenMarkers().size());
        assertEquals(View.GONE, map.findViewById(R.id.ll_mk_info).getVisibility());
        assertTrue(map.findViewById(R.id.tv_hot_point_red_light).isSelected());
        press(map, R.id.tv_hot_point_overspeed);
        settle(() -> idle(map));
        assertTrue(onlyMarkerAt(mapView, 116.4612));
    }

    @Test
    public void poiPagesFromJsJumpShowPlacesAndHandOffNavigationAndCall() {
        String[][] pages = {
                {"park", "附近停车场", "39.9101,116.4177", "东单立体停车场", "东城区东单北大街12号", "010-60000001"},
                {"gas", "附近加油站", "39.9074,116.4340", "建国门加油站", "东城区建国门内大街20号", "010-60000003"},
                {"carService", "附近4S店", "39.8931,116.4404", "东城汽车4S店", "东城区广渠门内大街66号", "010-60000006"}};
        MainActivity main = startMain("");
        for (String[] page : pages) {
            AMapLocationClient.setLocationForTest(page[2] + ",北京市,010,110101");
            LbsMapActivity map = Robolectric.buildActivity(LbsMapActivity.class, jsJump(main, page[0])).setup().get();
            assertEquals(page[1], text(map, R.id.tv_title));
            assertEquals(View.INVISIBLE, map.findViewById(R.id.ll_lbs_map_nav_bar).getVisibility());
            MapView mapView = mapView(map);
            settle(() -> mapView.getMap().getMapScreenMarkers().size() == 1 && idle(map));

            LatLng at = mapView.getMap().getMapScreenMarkers().get(0).getPosition();
            tap(mapView, at.latitude, at.longitude);
            settle(() -> map.findViewById(R.id.ll_mk_info).getVisibility() == View.VISIBLE);
            assertEquals(page[3], text(map, R.id.tv_info_name));
            assertEquals(page[4], text(map, R.id.tv_info_addr));
            assertEquals(page[5], text(map, R.id.tv_info_tel));

            press(map, R.id.tv_navigation);
            Intent navigate = shadowOf(map).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, navigate.getAction());
            assertTrue(navigate.getDataString(), navigate.getDataString().startsWith("geo:" + at.latitude + "," + at.longitude));
            press(map, R.id.tv_info_tel);
            Intent dial = shadowOf(map).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + page[5], dial.getDataString());
        }
    }

    @Test
    public void trafficNoLocationNoResultAndUncommentedHotPoint() {
        // Traffic: the traffic layer, no tabs, no search.
        MainActivity main = startMain("39.9088,116.4177,北京市,010,110101");
        LbsMapActivity traffic = Robolectric.buildActivity(LbsMapActivity.class, jsJump(main, "traffic")).setup().get();
        settle(() -> idle(traffic));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("实时路况", text(traffic, R.id.tv_title));
        assertTrue(mapView(traffic).getMap().isTrafficEnabled());
        assertEquals(View.INVISIBLE, traffic.findViewById(R.id.ll_lbs_map_nav_bar).getVisibility());
        assertEquals(0, mapView(traffic).getMap().getMapScreenMarkers().size());

        // Nowhere near any parking lot of the POI search: its own "no result" message.
        AMapLocationClient.setLocationForTest("23.1291,113.2644,广州市,020,440104");
        LbsMapActivity far = Robolectric.buildActivity(LbsMapActivity.class, jsJump(main, "park")).setup().get();
        settle(() -> "没有搜索到相关结果".equals(AppHarness.toast()));
        assertEquals(0, mapView(far).getMap().getMapScreenMarkers().size());

        // No fix at all: after the wait the location failure is told, and POI pages don't search.
        ShadowLooper.idleMainLooper(13, TimeUnit.SECONDS); // the earlier pages' location waits end
        AMapLocationClient.setLocationForTest("");
        AmapLocationSource.lastLocation = null;
        ShadowToast.reset();
        LbsMapActivity lost = Robolectric.buildActivity(LbsMapActivity.class, jsJump(main, "gas")).setup().get();
        settle(() -> "定位失败，请检查定位权限".equals(AppHarness.toast()));
        settle(() -> idle(lost));
        assertEquals("定位失败，请检查定位权限", AppHarness.toast());
        assertEquals(0, mapView(lost).getMap().getMapScreenMarkers().size());

        // A hot point nobody commented on yet offers writing the first comment; back closes the panel.
        AMapLocationClient.setLocationForTest("39.8999,116.3913,北京市,010,110102");
        LbsMapActivity map = Robolectric.buildActivity(LbsMapActivity.class, jsJump(main, "")).setup().get();
        MapView mapView = mapView(map);
        settle(() -> mapView.getMap().getMapScreenMarkers().size() == 1 && idle(map));
        tap(mapView, 39.8998, 116.3912); // HP002
        settle(() -> map.findViewById(R.id.ll_mk_info).getVisibility() == View.VISIBLE);
        assertEquals("违停", text(map, R.id.tv_info_vhp_type));
        assertFalse(map.findViewById(R.id.ll_comments_content).isShown());
        assertTrue(map.findViewById(R.id.ll_comments_empty).isShown());
        press(map, R.id.ll_comments_empty);
        assertEquals("https://m.carservice.example/comment/HP002.html",
                shadowOf(map).getNextStartedActivity().getStringExtra("url"));
        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, map.findViewById(R.id.ll_mk_info).getVisibility());
        assertFalse(map.isFinishing());
    }

    /** The home screen running, as the app's start leaves it, with the device at location. */
    private static MainActivity startMain(String location) {
        AppHarness.useGateway();
        AMapLocationClient.setLocationForTest(location);
        new AppSettingsTask(null).execute();
        AppHarness.waitFor(() -> !AppSettingsTask.running);
        SplashStateManager.setSplashDisplayed(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        settle(() -> MainActivity.instance == main);
        return main;
    }

    /** The activity a web page's JS jump {target: lbsMap, pageType} starts. */
    private static Intent jsJump(Activity from, String pageType) {
        Map<String, Object> jumpData = new HashMap<>();
        jumpData.put("target", "lbsMap");
        jumpData.put("pageType", pageType);
        Map<String, Object> params = new HashMap<>();
        params.put("jumpData", jumpData);
        WebJumpHandler.handleJump(from, params, null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** No search running: the "all" tab is back in place and the tabs take taps. */
    private static boolean idle(Activity map) {
        View all = map.findViewById(R.id.tv_hot_point_all);
        return all.getVisibility() == View.VISIBLE && all.isClickable();
    }

    /**
     * A user's tap, not within the app's fast-click guard (real time) of the last one; what was
     * started before it is passed over.
     */
    private static void press(Activity a, int id) {
        try {
            Thread.sleep(450);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
        a.findViewById(id).performClick();
    }

    private static boolean onlyMarkerAt(MapView view, double lng) {
        List<Marker> markers = view.getMap().getMapScreenMarkers();
        return markers.size() == 1 && Math.abs(markers.get(0).getPosition().longitude - lng) < 1e-6;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static MapView mapView(Activity a) {
        return (MapView) ((ViewGroup) a.findViewById(R.id.fl_map)).getChildAt(0);
    }

    private static void tap(MapView view, double lat, double lng) {
        Point p = view.getMap().getProjection().toScreenLocation(new LatLng(lat, lng));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /** Waits for the condition while the main looper's clock moves on (the map's delays). */
    private static void settle(BooleanSupplier condition) {
        AppHarness.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }
}
