package com.talvalio.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarinor.applib.utils.BitmapUtils2;
import com.talvalio.util.crypto.Md5Util;
import com.drarinor.applib.widget.thirdparty.BadgeView;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.AppInitializer;
import com.talvalio.common.manager.SplashStateManager;
import com.talvalio.http.network.AddCarApi;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.entity.Car;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.LaunchActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.SplashActivity;
import com.talvalio.ui.activity.WelcomeActivity;
import com.talvalio.ui.fragment.Tab1Fragment;
import com.talvalio.ui.service.GetCarContentService;
import com.talvalio.ui.webview.HomeCxWebViewFragment;
import com.talvalio.ui.webview.PushSupportCxWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import gateway.Account;
import gateway.Accounts;
import gateway.ContentCommands;
import gateway.Gateway;
import gateway.Messages;
import gateway.Records;

/** The tab shell of MainActivity; deep links through LaunchActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void allowPermissions() {
        AppHarness.useGateway();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    private ActivityController<MainActivity> running;

    /**
     * A cold start of the app with this intent through LaunchActivity: the splash over the main
     * screen, the services it starts, its countdown, and the guide where the user taps "start".
     */
    private MainActivity coldStart(Intent intent) {
        if (running != null) {
            running.pause().stop().destroy(); // the earlier process is gone
        }
        AppInitializer.reset();
        SplashStateManager.setSplashDisplayed(false);
        Robolectric.buildActivity(LaunchActivity.class, intent.setClass(app, LaunchActivity.class)).setup();
        Intent mainIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        running = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        MainActivity main = running.get();
        SplashActivity splash = AppHarness.next(SplashActivity.class);
        for (int i = 0; i < 40 && !splash.isFinishing(); i++) {
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                Robolectric.buildService(GetCarContentService.class, service).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            sleep(50);
        }
        assertTrue("splash still showing", splash.isFinishing());
        Intent guide = started(WelcomeActivity.class);
        if (guide != null) { // the first start of this version shows the guide
            Robolectric.buildActivity(WelcomeActivity.class, guide).setup().get()
                    .findViewById(R.id.btn_start).performClick();
        }
        AppHarness.idle();
        return main;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static WebView webViewIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsShowTheStandInsBarSwitchAndGoBackInTheWebTabBeforeAskingToExit() {
        MainActivity main = coldStart(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHarness.waitFor(() -> "发现".equals(text(main, R.id.tv_tab2)));
        assertEquals("首页", text(main, R.id.tv_tab1));
        assertEquals("服务", text(main, R.id.tv_tab3));
        assertEquals("商城", text(main, R.id.tv_tab4));
        assertEquals("我的", text(main, R.id.tv_tab_mine));
        assertTrue(new File(BitmapUtils2.getCachePath("iconTab2.png")).exists()); // the stand-in's icon
        assertTrue(new File(BitmapUtils2.getCachePath("iconTab2Checked.png")).exists());

        sleep(450); // taps further apart than the code's fast-click guard
        main.findViewById(R.id.vg_tab3).performClick();
        ViewPager pager = main.findViewById(R.id.vp_main);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0xffff8707, ((TextView) main.findViewById(R.id.tv_tab3)).getCurrentTextColor());
        assertEquals(0xff999999, ((TextView) main.findViewById(R.id.tv_tab1)).getCurrentTextColor());

        // back goes back in the web tab first, then asks whether to leave
        HomeCxWebViewFragment tab3 = (HomeCxWebViewFragment) main.getFragmentAt(MainActivity.TAB_3);
        WebView page = webViewIn(tab3.getWebView());
        shadowOf(page).pushEntryToHistory("https://m.carservice.example/tab3.html");
        shadowOf(page).pushEntryToHistory("https://m.carservice.example/tab3/next.html"); // the user followed a link
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHarness.idle();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHarness.idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals("确定要退出吗？", shadowOf(exit).getMessage().toString());
        shadowOf(app).clearNextStartedActivities();
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // leaving: the home screen comes up
        AppHarness.idle();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /** What the app started and the test has not looked at yet. */
    private final List<Intent> starts = new ArrayList<>();

    /** The latest start of that activity not looked at yet, or null; what came before it is dropped. */
    private Intent started(Class<? extends Activity> type) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            starts.add(i);
        }
        for (int n = starts.size() - 1; n >= 0; n--) {
            Intent i = starts.get(n);
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                starts.subList(0, n + 1).clear();
                return i;
            }
        }
        return null;
    }

    /** The url of the web page the app opens next. */
    private String openedPage() {
        Intent[] page = new Intent[1];
        AppHarness.waitFor(() -> page[0] != null || (page[0] = started(PushSupportCxWebViewActivity.class)) != null);
        return page[0].getStringExtra("url");
    }

    @Test
    public void deepLinkOpensTheCouponItNamesAndReportsTheCampaign() {
        coldStart(new Intent(Intent.ACTION_VIEW,
                Uri.parse("cwz.direct://couponDetail?paramA=parA(C1001)&token=tok(T9)&activityCode=code(ACT7)")));
        assertEquals("https://m.carservice.example/coupon/detail.html?couponId=C1001",
                openedPage());
        AppHarness.waitFor(() -> !Records.list("launchByScheme").isEmpty());
        List<Map<String, Object>> reports = Records.list("launchByScheme");
        Map<String, Object> report = reports.get(reports.size() - 1);
        assertEquals("ACT7", report.get("activityCode"));
        assertEquals("T9", report.get("activityToken"));
    }

    /** The main screen as it comes up in a process where the splash has already shown. */
    private MainActivity warmStart() {
        SplashStateManager.setSplashDisplayed(true);
        Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        return AppHarness.next(MainActivity.class);
    }

    private static Map<String, Object> tab(String sort, String title) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("eventId", "tab_" + sort);
        item.put("tabBarNormalImg", "");
        item.put("tabBarSelectedImg", "");
        item.put("tabBarTitle", title);
        item.put("tabBarNormalTitleColor", "#999999");
        item.put("tabBarSelectedTitleColor", "#ff8707");
        item.put("sort", sort);
        return item;
    }

    @Test
    public void tabsWithoutABarItemAreHiddenAndAnEmptyBarGivesTheDefaults() {
        try {
            ContentCommands.put("tabBar", Arrays.asList(tab("1", "主页"), tab("2", "违章"), tab("3", "服务"), tab("5", "我")));
            MainActivity main = warmStart();
            AppHarness.waitFor(() -> "主页".equals(text(main, R.id.tv_tab1)));
            assertEquals("我", text(main, R.id.tv_tab_mine));
            assertEquals(View.GONE, main.findViewById(R.id.vg_tab4).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.vg_tab3).getVisibility());

            sleep(1100); // the stand-in's stamps have seconds
            ContentCommands.put("tabBar", new ArrayList<>());
            MainActivity next = warmStart();
            AppHarness.waitFor(() -> "查违章".equals(text(next, R.id.tv_tab2)));
            assertEquals("首页", text(next, R.id.tv_tab1));
            assertEquals("消息", text(next, R.id.tv_tab3));
            assertEquals("交罚款", text(next, R.id.tv_tab4));
            assertEquals(View.VISIBLE, next.findViewById(R.id.vg_tab4).getVisibility());
        } finally {
            sleep(1100);
            ContentCommands.put("tabBar", Gateway.loadData("content.json").get("tabBar")); // the stand-in's own bar again
        }
    }

    /** The badge the app hung on a view of this group. */
    private static BadgeView badgeIn(View group) {
        ViewGroup parent = (ViewGroup) group;
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof BadgeView) {
                return (BadgeView) parent.getChildAt(i);
            }
        }
        throw new AssertionError("no badge");
    }

    @Test
    public void badgesShowTheLoggedInUsersUnreadMessages() throws Exception {
        // earlier the user logged in and added a car; the stand-in has told them about it
        Account user = Accounts.get().create();
        Accounts.get().setPhone(user, "13800000808");
        user.setPassword(Md5Util.md5Hex("pass808"));
        UserNetManager.login("13800000808", Md5Util.md5Hex("pass808"), "", UserNetManager.LoginType.LOGIN_WITH_PASSWORD);
        Car car = new Car();
        car.setCarnumber("粤B12345");
        car.setCartype("02");
        assertEquals("1000", AddCarApi.addCar(car).getCode());
        assertEquals(1, Messages.unreadCount(user.accountId));

        MainActivity main = coldStart(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        BadgeView mine = badgeIn((View) main.findViewById(R.id.iv_tab_mine).getParent());
        AppHarness.waitFor(() -> "1".equals(mine.getText().toString()));
        assertEquals(View.VISIBLE, mine.getVisibility());
        Tab1Fragment home = (Tab1Fragment) main.getFragmentAt(MainActivity.TAB_1);
        BadgeView bell = badgeIn(home.getView().findViewById(R.id.fl_toolbar_right)); // on the message bell
        AppHarness.waitFor(() -> bell.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aForcedNewVersionOnWifiMustBeInstalledAndMarksTheMeTab() {
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("fileVersion", "9.0.0");
        version.put("downloadUrl", "http://127.0.0.1/files/app-9.0.0.apk");
        version.put("forceFlag", "1");
        version.put("release", "重要安全更新");
        version.put("updateImage", "");
        ContentCommands.put("newVersion", version);
        try {
            ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            MainActivity main = coldStart(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本", shadowOf(update).getTitle().toString());
            assertEquals("重要安全更新", shadowOf(update).getMessage().toString());
            assertEquals(View.GONE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility()); // no "later"
            assertFalse(shadowOf(update).isCancelable());
            assertEquals(View.VISIBLE, badgeIn((View) main.findViewById(R.id.iv_tab_mine).getParent()).getVisibility());
        } finally {
            ContentCommands.put("newVersion", Gateway.loadData("content.json").get("newVersion"));
            MainApplication.appState = "2"; // as a new process has it
        }
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void eachLinkHostOpensItsScreenAndOnlyMarkedValuesCount() {
        coldStart(link("ybwz.direct://violationList?paramA=parA(car9)"));
        assertEquals("https://m.carservice.example/violation/list.html?carId=car9", openedPage());
        coldStart(link("cwzlite.direct://openWebView?paramA=parA(https%253A%252F%252Fm.carservice.example%252Fact%252Fa.html)"));
        assertEquals("https://m.carservice.example/act/a.html", openedPage());
        coldStart(link("cwz.direct://queryLicenseScore"));
        assertEquals("https://m.carservice.example/licence.html", openedPage());
        coldStart(link("cwz.direct://couponList"));
        assertEquals("https://m.carservice.example/coupon/list.html", openedPage());

        MainActivity me = coldStart(link("cwz.direct://me"));
        assertEquals(MainActivity.TAB_MINE - 1, ((ViewPager) me.findViewById(R.id.vp_main)).getCurrentItem());
        MainActivity home = coldStart(link("cwz.direct://home"));
        assertEquals(0, ((ViewPager) home.findViewById(R.id.vp_main)).getCurrentItem());
        assertEquals(null, started(MainActivity.class));
        coldStart(link("cwz.direct://lottery")); // a page this version does not know: the home tab
        assertEquals(1, started(MainActivity.class).getIntExtra(Constants.ExtraKey.TAB_INDEX, 0));

        int reports = Records.list("launchByScheme").size();
        coldStart(link("cwz.direct://couponDetail?paramA=C1001&token=T9")); // values without their markers
        AppHarness.idle();
        assertEquals(null, started(PushSupportCxWebViewActivity.class));
        assertEquals(reports, Records.list("launchByScheme").size());
    }
}
