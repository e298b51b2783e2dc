package com.talvalio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.common.manager.sp.LocationPrefs;
import com.talvalio.model.entity.CarLimit;
import com.talvalio.model.manager.CarLimitManager;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.city.CityListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CityChoiceTest {

    /** The city picker the home tab's city opens, with its list built. */
    private static CityListActivity openPicker(HomeScreen screen, ShadowActivity.IntentForResult[] request) {
        screen.toolbar().findViewById(R.id.ll_toolbar_left).performClick();
        request[0] = shadowOf(screen.main).getNextStartedActivityForResult();
        CityListActivity picker = Robolectric.buildActivity(CityListActivity.class, request[0].intent).setup().get();
        AppHarness.waitFor(() -> list(picker).getAdapter() != null && list(picker).getAdapter().getCount() > 1);
        return picker;
    }

    private static ListView list(CityListActivity picker) {
        return picker.findViewById(R.id.listview);
    }

    /** Each row below the header: section title (when shown), city, "GPS" when flagged. */
    private static List<String> rows(CityListActivity picker) {
        ListView list = list(picker);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView section = row.findViewById(R.id.sectionTextView);
            rows.add((section.getVisibility() == View.VISIBLE ? section.getText() + ":" : "")
                    + ((TextView) row.findViewById(R.id.cityName)).getText()
                    + (row.findViewById(R.id.tv_gps_flag).getVisibility() == View.VISIBLE ? "(GPS)" : ""));
        }
        return rows;
    }

    private static void search(CityListActivity picker, String text) {
        ((TextView) picker.findViewById(R.id.et_keyword)).setText(text);
    }

    private static void choose(CityListActivity picker, String city) {
        ListView list = list(picker);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (city.equals(((TextView) row.findViewById(R.id.cityName)).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + city);
    }

    @Test
    public void chosenCityGoesBackToTheHomeTabWhichReloadsForIt() {
        HomeScreen screen = new HomeScreen("39.91,116.40,北京市,010,110101", "京A12345");
        HomeScreen.await(() -> screen.texts(R.id.tv_carNumber).contains("京A 12345"));
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        CityListActivity picker = openPicker(screen, request);
        assertEquals(106, request[0].requestCode);

        // the located city on top, then the hot cities
        List<String> rows = rows(picker);
        assertEquals("当前定位:北京(GPS)", rows.get(0));
        assertEquals("热门城市:北京(GPS)", rows.get(1));
        search(picker, "hangzhou");
        assertEquals("[H:杭州]", rows(picker).toString());
        choose(picker, "杭州");

        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(1004, shadowOf(picker).getResultCode());
        shadowOf(screen.main).receiveResult(request[0].intent, 1004, result);
        HomeScreen.await(() -> "杭州".equals(screen.city()));
        assertEquals("3301", LocationPrefs.getString2("userCityCode", ""));
        assertEquals("0571", LocationPrefs.getString2("userCityAreaCode", ""));
        // the stand-in got the chosen city with the located position
        HomeScreen.await(() -> gateway.Records.list("position").stream().anyMatch(p -> "杭州".equals(p.get("cityName"))));
        Map<String, Object> position = gateway.Records.list("position").stream()
                .filter(p -> "杭州".equals(p.get("cityName"))).findFirst().get();
        assertEquals("3301", position.get("cityCode"));
        assertEquals("39.91", position.get("latitude"));
        // the restriction was queried again for the new city
        HomeScreen.await(() -> {
            CarLimit limit = CarLimitManager.getLimtByCarNumber("京A12345");
            return limit != null && "杭州".equals(limit.getLimitCity());
        });
        assertEquals("杭州暂无尾号限行", CarLimitManager.getLimtByCarNumber("京A12345").getLimitComment().get(0).get("content"));
    }

    @Test
    public void locatedCityTakesTheListsNameAndTheSearchMatchesNamePinyinOrAreaCode() {
        // AMap names the city "上海市"; its area code finds the list's 上海
        HomeScreen screen = new HomeScreen("31.23,121.47,上海市,021,310101");
        HomeScreen.await(() -> "上海".equals(screen.city()));
        assertEquals("31", LocationPrefs.getString2("gpsCityCode", ""));
        CityListActivity picker = openPicker(screen, new ShadowActivity.IntentForResult[1]);
        List<String> all = rows(picker);
        assertEquals("当前定位:上海(GPS)", all.get(0));

        search(picker, "深");
        assertEquals("[S:深圳]", rows(picker).toString());
        search(picker, "0755");
        assertEquals("[S:深圳]", rows(picker).toString());
        search(picker, "beijing"); // a hot city is listed once
        assertEquals("[B:北京]", rows(picker).toString());
        search(picker, "(");
        assertEquals("请输入符合正则表达式语法的关键字", HomeScreen.lastToast());
        assertEquals(all.size(), rows(picker).size());
    }

    @Test
    public void cityOutsideTheListKeepsAMapsNameAndCode() {
        HomeScreen screen = new HomeScreen("22.28,114.16,香港,1852,810000");
        HomeScreen.await(() -> "香港".equals(screen.city()));
        assertEquals("810000", LocationPrefs.getString2("gpsCityCode", ""));
    }
}
