package com.talvalio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.drarinor.applib.utils.BitmapUtils2;
import com.drarinor.applib.event.Event;
import com.talvalio.R;
import com.talvalio.common.manager.CarJavaScript;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.common.task.AppSettingsTask;
import com.talvalio.common.task.LoadCarListTask;
import com.talvalio.http.network.AddCarApi;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.entity.Car;
import com.talvalio.model.manager.UserManager;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.CommonWebViewFragmentActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.ui.webview.CommonCxWebViewActivity;
import com.talvalio.ui.webview.CxWebViewFragment;
import com.talvalio.ui.webview.common.CxWebView;
import com.talvalio.ui.webview.common.JsApiBridge;
import com.talvalio.util.crypto.Md5Util;
import com.talvalio.widget.twodimension.zxing.CaptureActivity;
import com.zhihu.matisse.Matisse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import gateway.Account;
import gateway.Accounts;

/** What web pages call through the JS bridges: v3 and legacy. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class JsBridgeTest {
    private static final String BASE = "https://m.carservice.example/";

    /** A command as a page's script writes it. */
    private static String command(String name, String data) {
        return "{\"commandId\":\"" + name + "-1\",\"command\":\"" + name + "\",\"data\":" + data + "}";
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(Map<String, Object> answer) {
        return (Map<String, Object>) answer.get("data");
    }

    /** Each test starts with no one logged in (an earlier test of this class may have logged in). */
    private static void asGuest() {
        AppHarness.useGateway();
        if (UserManager.isLogined()) {
            assertTrue(UserNetManager.logout());
        }
    }

    private static Account user(String phone, String password) {
        Account account = Accounts.get().create();
        Accounts.get().setPhone(account, phone);
        account.setPassword(Md5Util.md5Hex(password));
        return account;
    }

    /** The login screen the page opened: the user logs in there and it answers its opener. */
    private static void logIn(Activity opener, String phone, String password) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(opener).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(103, started.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        Thread.sleep(450); // clicks closer than 400 ms are dropped
        login.findViewById(R.id.btn_login).performClick();
        AppHarness.waitFor(login::isFinishing);
        shadowOf(opener).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        AppHarness.idle();
    }

    private static CommonCxWebViewActivity openPage(String url) {
        Application app = RuntimeEnvironment.getApplication();
        CommonCxWebViewActivity activity = Robolectric.buildActivity(CommonCxWebViewActivity.class,
                new Intent(app, CommonCxWebViewActivity.class).putExtra("url", url)).setup().get();
        AppHarness.idle();
        return activity;
    }

    @Test
    public void pageLogsInThenGetsTheUserAndCarsAndPays() throws Exception {
        asGuest();
        Account account = user("13800000014", "secret14");
        CommonCxWebViewActivity activity = openPage(BASE + "service.html");
        PageShadow page = PageShadow.of((WebView) activity.findViewById(R.id.wv));
        JsApiBridge app = page.bridge();
        String symbol = command("getSymbol", "{\"accountId\":\"\",\"token\":\"\",\"version\":\"\",\"city\":\"\"}");

        Map<String, Object> guest = page.ask(cb -> app.callAppFromH5("getSymbol", symbol, cb));
        assertEquals(0.0, guest.get("status"));
        assertEquals("getSymbol-1", guest.get("commandId"));
        assertEquals("", data(guest).get("accountId"));
        assertEquals("", data(guest).get("token"));
        assertEquals("1.0", data(guest).get("version"));
        assertEquals("北京", data(guest).get("city"));

        // login: the app opens its login screen and answers once the user is in
        String login = page.send(cb -> app.callAppFromH5("login", command("login", "{}"), cb));
        AppHarness.idle();
        assertFalse(page.answered(login));
        logIn(activity, "13800000014", "secret14");
        Map<String, Object> loggedIn = page.answer(login);
        assertEquals(0.0, loggedIn.get("status"));
        assertEquals(account.accountId, data(loggedIn).get("accountId"));

        Map<String, Object> user = page.ask(cb -> app.callAppFromH5("getSymbol", symbol, cb));
        assertEquals(account.accountId, data(user).get("accountId"));
        assertEquals(UserManager.getToken(), data(user).get("token"));
        // logged in, the page's login call checks the token with the server and answers at once
        Map<String, Object> again = page.ask(cb -> app.callAppFromH5("login", command("login", "{}"), cb));
        assertEquals(account.accountId, data(again).get("accountId"));

        // the user's cars
        Car car = new Car();
        car.setCarnumber("京A12314");
        car.setEnginenumber("E12314");
        car.setCarcode("");
        assertEquals("1000", AddCarApi.addCar(car).getCode());
        new LoadCarListTask().execute("");
        AppHarness.waitFor(() -> !LoadCarListTask.running);
        Map<String, Object> cars = page.ask(cb -> app.callAppFromH5("getCars", command("getCars", "{}"), cb));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> list = (List<Map<String, Object>>) data(cars).get("carList");
        assertEquals(1, list.size());
        assertEquals("京A12314", list.get(0).get("carNumber"));

        // an H5 order: signed by the server, paid with Alipay; cancelled first, then paid
        String order = command("payOrder", "{\"payType\":\"2\",\"orderAmount\":\"35.00\",\"orderTitle\":\"洗车\"}");
        Map<String, Object> cancelled = page.ask(cb -> app.callAppFromH5("payOrder", order, cb));
        assertEquals(1.0, cancelled.get("status"));
        assertEquals("2", data(cancelled).get("tradeStatus"));
        PayTask.setNextResultForTest("9000", "");
        Map<String, Object> paid = page.ask(cb -> app.callAppFromH5("payOrder", order, cb));
        assertEquals(0.0, paid.get("status"));
        assertEquals("1", data(paid).get("tradeStatus"));
        assertEquals("2", data(paid).get("payType"));
        assertTrue(((String) data(paid).get("orderNo")).length() > 0);
    }

    /** A page asks for login without naming the command, then opens a merchant's chat: it gets the login and the red packet parameters. */
    @Test
    public void bareLoginIsAnsweredAndRedPacketParamsReachThePage() throws Exception {
        asGuest();
        user("13800000016", "secret16");
        CommonCxWebViewActivity activity = openPage(BASE + "merchant.html");
        PageShadow page = PageShadow.of((WebView) activity.findViewById(R.id.wv));
        JsApiBridge app = page.bridge();
        String login = page.send(cb -> app.callAppFromH5("login", "{\"commandId\":\"login-1\",\"data\":{}}", cb));
        AppHarness.idle();
        logIn(activity, "13800000016", "secret16");
        assertEquals(0.0, page.answer(login).get("status"));
        Thread.sleep(900); // the bridge drops calls closer than its fast-click gap
        page.ask(cb -> app.callAppFromH5("openIM", command("openIM", "{\"userId\":\"M1001\",\"topic\":\"qcyh\"}"), cb));
        Map<String, Object> params = page.ask(cb -> app.callAppFromH5("getRedPackParams", command("getRedPackParams", "{}"), cb));
        assertEquals("M1001", data(params).get("shopId"));
    }

    private static boolean shows(android.view.View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pageSetsItsToolbarLoadingAndMenuAndAnswersBack() throws Exception {
        AppHarness.useGateway();
        CommonCxWebViewActivity activity = openPage(BASE + "orders.html");
        android.view.View screen = activity.getWindow().getDecorView();
        PageShadow page = PageShadow.of((WebView) activity.findViewById(R.id.wv));
        JsApiBridge app = page.bridge();

        assertEquals(0.0, page.ask(cb -> app.callAppFromH5("customizeTitleText",
                command("customizeTitleText", "{\"titleText\":\"我的订单\"}"), cb)).get("status"));
        assertEquals(0.0, page.ask(cb -> app.callAppFromH5("customizeBackText",
                command("customizeBackText", "{\"backText\":\"返回首页\"}"), cb)).get("status"));
        AppHarness.idle();
        assertTrue(shows(screen, "我的订单"));
        assertTrue(shows(screen, "返回首页"));

        android.view.View toolbar = activity.findViewById(R.id.layout_title);
        page.ask(cb -> app.callAppFromH5("controlTitleLayout", command("controlTitleLayout", "{\"showStatus\":\"hide\"}"), cb));
        AppHarness.idle();
        assertFalse(toolbar.isShown());
        page.ask(cb -> app.callAppFromH5("controlTitleLayout",
                command("controlTitleLayout", "{\"showStatus\":\"show\",\"titleBarBgColor\":\"#3F7FD9\"}"), cb));
        AppHarness.idle();
        assertTrue(toolbar.isShown());
        assertEquals(0xFF3F7FD9, ((ColorDrawable) toolbar.getBackground()).getColor());

        page.ask(cb -> app.callAppFromH5("controlLoading", command("controlLoading", "{\"showStatus\":\"show\"}"), cb));
        AppHarness.idle();
        assertTrue(shows(screen, "加载中…"));
        page.ask(cb -> app.callAppFromH5("controlLoading", command("controlLoading", "{\"showStatus\":\"hide\"}"), cb));
        AppHarness.idle();
        assertFalse(shows(screen, "加载中…"));

        // mistakes get the app's own message
        for (String[] bad : new String[][]{{"controlLoading", "{\"showStatus\":\"blink\"}"},
                {"controlTitleLayout", "{}"}, {"customizeTitleText", "\"\""}, {"customizeTopRightButton", "{}"}}) {
            Map<String, Object> answer = page.ask(cb -> app.callAppFromH5(bad[0], command(bad[0], bad[1]), cb));
            assertEquals(bad[0], 1.0, answer.get("status"));
            assertEquals(bad[0], "参数错误", answer.get("message"));
        }

        // the page's own menu item: a tap calls the page
        page.ask(cb -> app.callAppFromH5("customizeTopRightButton",
                command("customizeTopRightButton", "{\"list\":[{\"text\":\"分享\",\"callbackMethodName\":\"onShareTap\"}]}"), cb));
        AppHarness.idle();
        assertTrue(shows(screen, "分享"));
        activity.findViewById(R.id.ll_toolbar_right).performClick();
        AppHarness.idle();
        assertTrue(page.scripts().get(page.scripts().size() - 1).startsWith("javascript:try { var rst=onShareTap();"));

        // back asks the page first once it registered for it: "true" keeps it, "false" leaves
        page.ask(cb -> app.callAppFromH5("config", command("config", "{\"jsApiList\":[\"cxyClickBack\"]}"), cb));
        for (String pageAnswer : new String[]{"true", "false"}) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            AppHarness.idle();
            assertTrue(page.scripts().get(page.scripts().size() - 1).startsWith("javascript:try { var rst=cxyClickBack();"));
            page.send(cb -> app.onCallH5Callback("cxyClickBack", pageAnswer));
            AppHarness.idle();
            assertEquals(pageAnswer.equals("false"), activity.isFinishing());
        }

        // in a tab (a fragment) the page may not change the app's toolbar
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CxWebViewFragment.newInstance(BASE + "tab.html", null)).commitNow();
        AppHarness.idle();
        PageShadow tab = PageShadow.of((WebView) host.findViewById(R.id.wv));
        JsApiBridge tabApp = tab.bridge();
        Map<String, Object> refused = tab.ask(cb -> tabApp.callAppFromH5("customizeTitleText",
                command("customizeTitleText", "{\"titleText\":\"别处\"}"), cb));
        assertEquals(1.0, refused.get("status"));
        assertEquals("当前页面不支持此操作", refused.get("message"));
    }

    private static Intent opened() {
        AppHarness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String screenOf(Intent intent) {
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void jumpsAndLinksOpenTheirScreensOrSayWhyNot() throws Exception {
        asGuest();
        new AppSettingsTask(null).execute(); // the server's page addresses, as fetched at start
        AppHarness.waitFor(() -> !AppSettingsTask.running);
        CommonCxWebViewActivity activity = openPage(BASE + "links.html");
        PageShadow page = PageShadow.of((WebView) activity.findViewById(R.id.wv));
        JsApiBridge app = page.bridge();
        String oldTarget = "旧版兼容处理，请尽快更新直接跳转到H5链接";

        // the old targets open the server's pages for them
        String[][] pages = {{"couponList", "coupon/list.html"}, {"orders", "order/list.html"},
                {"drivingLicenseList", "licence.html"}, {"violationListAll", "violation/handle.html?carId="},
                {"carCreate", "car/add.html"}};
        for (String[] target : pages) {
            Map<String, Object> answer = page.ask(cb -> app.callAppFromH5("jump",
                    command("jump", "{\"jumpData\":{\"target\":\"" + target[0] + "\"}}"), cb));
            assertEquals(target[0], 0.0, answer.get("status"));
            assertEquals(oldTarget, answer.get("message"));
            assertEquals(target[0], BASE + target[1], opened().getStringExtra("url"));
        }
        // the app's screens
        String[][] screens = {{"{\"target\":\"goHome\",\"tabType\":\"TAB3\"}", "MainActivity"},
                {"{\"target\":\"setup\"}", "SetupActivity"}, {"{\"target\":\"msgConf\"}", "MsgConfigActivity"},
                {"{\"target\":\"lbsMap\",\"pageType\":\"PARKING\"}", "LbsMapActivity"}};
        for (String[] target : screens) {
            Map<String, Object> answer = page.ask(cb -> app.callAppFromH5("jump",
                    command("jump", "{\"jumpData\":" + target[0] + "}"), cb));
            assertEquals(target[1], 0.0, answer.get("status"));
            Intent intent = opened();
            assertEquals(target[1], screenOf(intent));
            if (target[1].equals("MainActivity")) {
                assertEquals(3, intent.getIntExtra("tabIndex", -1));
            } else if (target[1].equals("LbsMapActivity")) {
                assertEquals("PARKING", intent.getStringExtra("lbsMapPageType"));
            }
        }
        // and why not
        String[][] refused = {{"{\"target\":\"violationList\",\"carNumber\":\"京B99999\"}", "京B99999未找到"},
                {"{\"target\":\"violationList\"}", "参数错误"}, {"{\"target\":\"carLimit\"}", "未找到车牌号"},
                {"{\"target\":\"msgDtl\"}", "未找到msgId"}, {"{\"target\":\"warp\"}", "跳转路径不可识别"},
                {"{}", "参数错误"}, {"{\"target\":\"userPoint\"}", "用户未登录"}};
        for (String[] target : refused) {
            Map<String, Object> answer = page.ask(cb -> app.callAppFromH5("jump",
                    command("jump", "{\"jumpData\":" + target[0] + "}"), cb));
            assertEquals(target[0], 1.0, answer.get("status"));
            assertEquals(target[1], answer.get("message"));
        }
        assertEquals("LoginActivity", screenOf(opened())); // points need a user: the login screen

        // new pages, with the page's settings for them
        page.ask(cb -> app.callAppFromH5("openNewBrowserWithURL", command("openNewBrowserWithURL",
                "{\"url\":\"" + BASE + "next.html\",\"showTitleLayout\":\"false\",\"showLoading\":\"false\"}"), cb));
        Intent next = opened();
        assertEquals(BASE + "next.html", next.getStringExtra("url"));
        CxWebView.PageConfig config = (CxWebView.PageConfig) next.getSerializableExtra("webPageConfig");
        assertEquals(CxWebView.PageConfig.ToolbarStatus.HIDE, config.toolBarStatus);
        assertEquals(CxWebView.PageConfig.CtrlLoadingByJs.TRUE, config.ctrlLoadingByJs);
        assertEquals("参数错误", page.ask(cb -> app.callAppFromH5("openNewBrowserWithURL",
                command("openNewBrowserWithURL", "{}"), cb)).get("message"));
        page.ask(cb -> app.callAppFromH5("startAppCustomerService", command("startAppCustomerService", "{}"), cb));
        AppHarness.idle();
        assertEquals(BASE + "kefu.html", opened().getStringExtra("url"));
        page.ask(cb -> app.callAppFromH5("openGoodsDtl",
                command("openGoodsDtl", "{\"itemId\":\"g1\",\"itemUrl\":\"" + BASE + "goods/g1.html\"}"), cb));
        assertEquals(BASE + "goods/g1.html", opened().getStringExtra("url"));
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(BASE + "outside.html"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(browse, browser);
        page.ask(cb -> app.callAppFromH5("openToExternalBrowser",
                command("openToExternalBrowser", "{\"url\":\"" + BASE + "outside.html\"}"), cb));
        AppHarness.idle();
        Intent outside = opened();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(BASE + "outside.html", outside.getDataString());

        // a jump that closes the page
        page.ask(cb -> app.callAppFromH5("jump",
                command("jump", "{\"jumpData\":{\"target\":\"setup\"},\"closeH5WebView\":\"true\"}"), cb));
        AppHarness.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storageBroadcastsShareAndPicturesAnswerThePage() throws Exception {
        AppHarness.useGateway();
        Application context = RuntimeEnvironment.getApplication();
        CommonCxWebViewActivity activity = Robolectric.buildActivity(CommonCxWebViewActivity.class,
                new Intent(context, CommonCxWebViewActivity.class).putExtra("url", BASE + "store.html")
                        .putExtra("imExtendParams", "{\"orderId\":\"o1\"}")).setup().get();
        AppHarness.idle();
        PageShadow page = PageShadow.of((WebView) activity.findViewById(R.id.wv));
        JsApiBridge app = page.bridge();

        // storage in the database and in files: set, get, delete
        for (String where : new String[]{"db", "file"}) {
            String set = command("handleStorage", "{\"storageType\":\"" + where + "set\",\"dataList\":"
                    + "[{\"key\":\"plate\",\"data\":\"京A12345\"},{\"key\":\"city\",\"data\":\"北京\"}]}");
            String get = command("handleStorage", "{\"storageType\":\"" + where + "get\",\"dataList\":[{\"key\":\"plate\"},{\"key\":\"city\"}]}");
            String del = command("handleStorage", "{\"storageType\":\"" + where + "del\",\"dataList\":[{\"key\":\"plate\"}]}");
            assertEquals(0.0, page.ask(cb -> app.callAppFromH5("handleStorage", set, cb)).get("status"));
            Map<String, Object> stored = page.ask(cb -> app.callAppFromH5("handleStorage", get, cb));
            assertEquals(where, where + "get", data(stored).get("storageType"));
            assertEquals(where, "[{data=京A12345, key=plate}, {data=北京, key=city}]", data(stored).get("dataList").toString());
            page.ask(cb -> app.callAppFromH5("handleStorage", del, cb));
            String after = data(page.ask(cb -> app.callAppFromH5("handleStorage", get, cb))).get("dataList").toString();
            assertFalse(where, after.contains("京A12345"));
            assertTrue(where, after.contains("北京"));
        }
        assertEquals(1.0, page.ask(cb -> app.callAppFromH5("handleStorage",
                command("handleStorage", "{\"dataList\":[{\"key\":\"plate\"}]}"), cb)).get("status"));

        // a broadcast the page registered for comes back to it; others only to the app
        page.ask(cb -> app.callAppFromH5("config", command("config", "{\"jsApiList\":[\"cxyBroadcast_App_CarAdded\"]}"), cb));
        assertEquals(0.0, page.ask(cb -> app.callAppFromH5("sendBroadcast",
                command("sendBroadcast", "{\"eventId\":\"App_CarAdded\",\"msgObj\":{\"carId\":\"c9\"}}"), cb)).get("status"));
        AppHarness.waitFor(() -> page.scripts().get(page.scripts().size() - 1)
                .startsWith("javascript:try { var rst=cxyBroadcast_App_CarAdded({\"carId\":\"c9\"});"));
        assertEquals("参数错误", page.ask(cb -> app.callAppFromH5("sendBroadcast",
                command("sendBroadcast", "{\"msgObj\":{}}"), cb)).get("message"));

        // share: the system's share sheet
        Map<String, Object> shared = page.ask(cb -> app.callAppFromH5("share", command("share",
                "{\"type\":\"url\",\"title\":\"违章代办\",\"url\":\"" + BASE + "share.html\",\"content\":\"快来看\"}"), cb));
        assertEquals(0.0, shared.get("status"));
        assertEquals(Intent.ACTION_CHOOSER, opened().getAction());

        // a picture: the picker opens; the user cancels it
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        String picture = page.send(cb -> app.callAppFromH5("picture", command("picture", "{\"maxWidth\":\"800\"}"), cb));
        AppHarness.idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(128, picker.requestCode);
        Activity matisse = Robolectric.buildActivity(Class.forName(picker.intent.getComponent().getClassName())
                .asSubclass(Activity.class), picker.intent).setup().get();
        shadowOf(activity).receiveResult(picker.intent, shadowOf(matisse).getResultCode(), shadowOf(matisse).getResultIntent());
        assertEquals(1.0, page.answer(picture).get("status"));
        assertEquals("参数错误", page.ask(cb -> app.callAppFromH5("picture", command("picture", "{}"), cb)).get("message"));

        // a QR code: the scanner opens and what it read goes to the page
        String scan = page.send(cb -> app.callAppFromH5("scanTwoDimension", command("scanTwoDimension", "{}"), cb));
        AppHarness.idle();
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("result", BASE + "car.html"));
        assertEquals(BASE + "car.html", data(page.answer(scan)).get("dimensionContent"));

        // what the opener handed the page; unknown calls; mini programs need WeChat; close
        assertEquals("o1", data(page.ask(cb -> app.callAppFromH5("getIMExtendParams", command("getIMExtendParams", "{}"), cb))).get("orderId"));
        assertEquals("未知请求", page.ask(cb -> app.callAppFromH5("teleport", command("teleport", "{}"), cb)).get("message"));
        assertEquals("未知请求", page.ask(cb -> app.callAppFromH5("getSymbol", "", cb)).get("message"));
        assertEquals(1.0, page.ask(cb -> app.callAppFromH5("launchMiniProgramReq",
                command("launchMiniProgramReq", "{\"userName\":\"gh_0001\"}"), cb)).get("status"));
        assertEquals(0.0, page.ask(cb -> app.callAppFromH5("close", command("close", "{}"), cb)).get("status"));
        AppHarness.idle();
        assertTrue(activity.isFinishing());
    }

    /** The picker the page opened answers with the files the user picked. */
    private static void pick(Activity activity) throws Exception {
        AppHarness.idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        Activity matisse = Robolectric.buildActivity(Class.forName(picker.intent.getComponent().getClassName())
                .asSubclass(Activity.class), picker.intent).setup().get();
        shadowOf(activity).receiveResult(picker.intent, shadowOf(matisse).getResultCode(), shadowOf(matisse).getResultIntent());
    }

    @Test
    public void picturesTheUserPicksAndAShakeAnswerThePage() throws Exception {
        AppHarness.useGateway();
        java.lang.reflect.Field cacheDir = BitmapUtils2.class.getDeclaredField("cacheDir");
        cacheDir.setAccessible(true);
        cacheDir.set(null, null); // the app keeps it for the process; an earlier test's sandbox is gone
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        CommonCxWebViewActivity activity = openPage(BASE + "photo.html");
        PageShadow page = PageShadow.of((WebView) activity.findViewById(R.id.wv));
        JsApiBridge app = page.bridge();
        File photo = new File(context.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        Matisse.setFilesToPick(Collections.singletonList(photo.getPath()));

        // one picture, as a JPEG in base64
        String picture = page.send(cb -> app.callAppFromH5("picture", command("picture", "{\"maxWidth\":\"800\"}"), cb));
        pick(activity);
        Map<String, Object> one = page.answer(picture);
        assertEquals(0.0, one.get("status"));
        byte[] jpeg = Base64.getDecoder().decode(((String) data(one).get("dataBase64")).substring("data:image/jpeg;base64,".length()));
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));

        // several pictures, as their files
        String pictures = page.send(cb -> app.callAppFromH5("getPictures", command("getPictures", "{\"maxSelectable\":\"3\"}"), cb));
        pick(activity);
        Map<String, Object> many = page.answer(pictures);
        assertEquals(0.0, many.get("status"));
        List<?> paths = (List<?>) data(many).get("paths"); // copies within the size limit
        assertEquals(1, paths.size());
        assertTrue(new File((String) paths.get(0)).isFile());

        assertEquals(0.0, page.ask(cb -> app.callAppFromH5("shock", command("shock", "{}"), cb)).get("status"));
        assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    private static CommonWebViewFragmentActivity openLegacyPage(String url) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WebviewManager.openUrl(from, url);
        CommonWebViewFragmentActivity activity = Robolectric.buildActivity(CommonWebViewFragmentActivity.class,
                opened()).setup().get();
        AppHarness.idle();
        return activity;
    }

    @Test
    public void legacyPageGetsTheUserCarsGatewayRepliesAndPays() throws Exception {
        asGuest();
        Account account = user("13800000015", "secret15");
        CommonWebViewFragmentActivity activity = openLegacyPage(BASE + "legacy.html?api_version=2");
        PageShadow page = PageShadow.of((WebView) activity.findViewById(R.id.wb_body));
        assertEquals(BASE + "legacy.html?api_version=2", page.pages().get(0));
        CarJavaScript app = page.bridge();

        Map<String, Object> symbol = page.ask(cb -> app.sendEventFromHTML(
                command("getSymbol", "{\"version\":\"\",\"accountId\":\"\",\"carNumber\":\"\"}"), cb));
        assertEquals(0.0, symbol.get("status"));
        assertEquals("1.0", data(symbol).get("version"));
        assertEquals("", data(symbol).get("accountId"));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1.0, data(page.ask(cb -> app.sendEventFromHTML(command("getNetstat", "{}"), cb))).get("netstat"));

        // the gateway passthrough: the page's own server command and its reply, or the server's message
        Map<String, Object> reply = page.ask(cb -> app.sendEventFromHTML(command("gateway",
                "\"{\\\"command\\\":\\\"appgw.service.index.icon.list\\\",\\\"params\\\":{\\\"updateTime\\\":\\\"\\\"}}\""), cb));
        assertEquals(0.0, reply.get("status"));
        assertTrue(((String) reply.get("data")).contains("违章查询"));
        Map<String, Object> wrong = page.ask(cb -> app.sendEventFromHTML(command("gateway", "\"{}\""), cb));
        assertEquals(1.0, wrong.get("status"));
        assertEquals("请求参数有误", wrong.get("message"));

        // login through the app's screen; then the user's cars
        String login = page.send(cb -> app.sendEventFromHTML(command("login", "{}"), cb));
        AppHarness.idle();
        logIn(activity, "13800000015", "secret15");
        Map<String, Object> loggedIn = page.answer(login);
        assertEquals(0.0, loggedIn.get("status"));
        assertEquals(account.accountId, data(loggedIn).get("accountId"));
        Car car = new Car();
        car.setCarnumber("京A12315");
        car.setEnginenumber("E12315");
        car.setCarcode("");
        assertEquals("1000", AddCarApi.addCar(car).getCode());
        new LoadCarListTask().execute("");
        AppHarness.waitFor(() -> !LoadCarListTask.running);
        Map<String, Object> cars = page.ask(cb -> app.sendEventFromHTML(command("getCars", "{}"), cb));
        assertEquals("京A12315", ((Map<?, ?>) ((List<?>) data(cars).get("carList")).get(0)).get("carNumber"));

        // a picture the page took, uploaded for the user
        Map<String, Object> uploaded = page.ask(cb -> app.sendEventFromHTML(command("uploadPicture",
                "{\"id\":\"\",\"dataBase64\":\"data:image/jpeg;base64,/9j/4AAQSkZJRgABAQ==\"}"), cb));
        assertEquals(0.0, uploaded.get("status"));
        assertTrue(((String) data(uploaded).get("id")).startsWith(account.accountId + "_"));

        // an H5 order paid with Alipay: the page learns cancelled ("2") or paid ("1")
        String order = command("payOrder", "{\"payType\":\"2\",\"orderAmount\":\"12.00\",\"orderTitle\":\"年检\"}");
        assertEquals("2", data(page.ask(cb -> app.sendEventFromHTML(order, cb))).get("tradeStatus"));
        PayTask.setNextResultForTest("9000", "");
        Map<String, Object> paid = page.ask(cb -> app.sendEventFromHTML(order, cb));
        assertEquals("1", data(paid).get("tradeStatus"));
        assertEquals("2", data(paid).get("payType"));
    }

    @Test
    public void legacyCommandsOpenPagesSetTheTitleAndExplainMistakes() throws Exception {
        AppHarness.useGateway();
        new AppSettingsTask(null).execute();
        AppHarness.waitFor(() -> !AppSettingsTask.running);
        CommonWebViewFragmentActivity activity = openLegacyPage(BASE + "legacy.html?api_version=2");
        PageShadow page = PageShadow.of((WebView) activity.findViewById(R.id.wb_body));
        CarJavaScript app = page.bridge();

        // jumpView: the app's pages for coupons, orders and adding a car
        String[][] jumps = {{"jump2Coups", "coupon/list.html"}, {"jump2Orders", "order/list.html"}, {"jump2AddCar", "car/add.html"}};
        for (String[] jump : jumps) {
            page.send(cb -> app.sendEventFromHTML(command("jumpView", "{\"target\":\"" + jump[0] + "\"}"), cb));
            assertEquals(jump[0], BASE + jump[1], opened().getStringExtra("url"));
        }
        page.send(cb -> app.sendEventFromHTML(command("jumpView", "{\"target\":\"jump2Viol\",\"carNumber\":\"京B99999\"}"), cb));
        AppHarness.idle();
        assertEquals("车辆信息不完整，请重新添加", AppHarness.toast());
        page.send(cb -> app.sendEventFromHTML(command("openNewBrowserWithURL",
                "{\"url\":\"" + BASE + "more.html?api_version=2\",\"showTitleLayout\":\"false\"}"), cb));
        Intent more = opened();
        assertEquals("CommonWebViewFragmentActivity", screenOf(more));
        assertTrue(more.getBooleanExtra("isNeedHideTitleLayout", false));

        // business settings by umeng id: the licence page, or why not
        Map<String, Object> licence = page.ask(cb -> app.sendEventFromHTML(
                command("openSettingBusiness", "{\"umengId\":\"cfw_jiazhaochafen\"}"), cb));
        assertEquals(0.0, licence.get("status"));
        assertEquals(BASE + "licence.html", opened().getStringExtra("url"));
        assertEquals(-1.0, page.ask(cb -> app.sendEventFromHTML(
                command("openSettingBusiness", "{\"umengId\":\"nothing\"}"), cb)).get("status"));
        Map<String, Object> noId = page.ask(cb -> app.sendEventFromHTML(command("openSettingBusiness", "{}"), cb));
        assertEquals(1.0, noId.get("status"));
        assertEquals("umengId不能为空", noId.get("message"));
        Map<String, Object> old = page.ask(cb -> app.sendEventFromHTML(command("getCarViolationsByCarNumber", "{}"), cb));
        assertEquals(2.0, old.get("status"));
        assertEquals("App v6.3.3起已经废弃此接口", old.get("message"));
        // an order call without its data is answered as failed (trade status 3)
        assertEquals("3", data(page.ask(cb -> app.sendEventFromHTML(command("payOrder", "null"), cb))).get("tradeStatus"));

        // the page's title bar and a broadcast to the app
        page.send(cb -> app.sendEventFromHTML(command("customizeTitleText", "{\"titleText\":\"违章代办\"}"), cb));
        AppHarness.idle();
        assertEquals("违章代办", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        page.send(cb -> app.sendEventFromHTML(command("controlTitleLayout", "{\"showStatus\":\"hide\"}"), cb));
        AppHarness.idle();
        assertFalse(activity.findViewById(R.id.layout_title).isShown());
        Broadcasts broadcasts = new Broadcasts();
        EventBus.getDefault().register(broadcasts);
        try {
            assertEquals(0.0, page.ask(cb -> app.sendEventFromHTML(
                    command("sendBroadcast", "{\"eventId\":\"App_CouponUsed\",\"msgObj\":{\"couponId\":\"c1\"}}"), cb)).get("status"));
            AppHarness.waitFor(() -> broadcasts.received("App_CouponUsed") != null);
            assertEquals("c1", broadcasts.received("App_CouponUsed").getData().get("couponId"));
        } finally {
            EventBus.getDefault().unregister(broadcasts);
        }

        // a call the page asks for; then it closes itself
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.send(cb -> app.sendEventFromHTML(command("call", "{\"phoneNumber\":\"4000000000\"}"), cb));
        Intent call = opened();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
        page.send(cb -> app.sendEventFromHTML(command("closeHtml", "{}"), cb));
        assertTrue(activity.isFinishing());
    }

    /** A legacy page asks for a call with the number written as a JSON number: the dialler gets it. */
    @Test
    public void legacyPageCallsANumberWrittenAsANumber() throws Exception {
        AppHarness.useGateway();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        PageShadow page = PageShadow.of((WebView) openLegacyPage(BASE + "shop.html?api_version=2").findViewById(R.id.wb_body));
        CarJavaScript app = page.bridge();
        page.send(cb -> app.sendEventFromHTML(command("call", "{\"phoneNumber\":4001234567}"), cb));
        assertEquals("tel:4001234567", opened().getDataString());
    }

    /** What the app's parts hear on the event bus. */
    public static class Broadcasts {
        private final List<Event> events = new ArrayList<>();

        @Subscribe
        public synchronized void onEvent(Event event) {
            events.add(event);
        }

        synchronized Event received(String eventId) {
            for (Event event : events) {
                if (eventId.equals(event.getEventId())) {
                    return event;
                }
            }
            return null;
        }
    }
}
