package com.talvalio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;
import com.talvalio.R;
import com.talvalio.base.WebViewFragment;
import com.talvalio.common.manager.CarJavaScript;
import com.talvalio.common.manager.SplashStateManager;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.common.task.AppSettingsTask;
import com.talvalio.model.manager.UserManager;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.CommonWebViewFragmentActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.PromotionWebviewActivity;
import com.talvalio.ui.fragment.WebTabFragment;
import com.talvalio.ui.webview.CommonCxWebViewActivity;
import com.talvalio.ui.webview.HomeCxWebViewFragment;
import com.talvalio.ui.webview.PushSupportCxWebViewActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.zhihu.matisse.Matisse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The web tabs and the in-app browser. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class WebPagesTest {
    private static final String BASE = "https://m.carservice.example/";

    private static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHarness.idle();
    }

    private static void tap(Activity activity, int id) throws InterruptedException {
        Thread.sleep(450); // clicks closer than 400 ms are dropped
        activity.findViewById(id).performClick();
        AppHarness.idle();
    }

    @Test
    public void webTabsLoadTheServerPagesAndBackGoesBackInThePageFirst() throws Exception {
        AppHarness.useGateway();
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> settings = (List<Map<String, Object>>) gateway.Gateway.loadData("content.json").get("settings");
        for (Map<String, Object> s : settings) {
            if ("tab3Url".equals(s.get("modelName"))) {
                s.put("modelValue", BASE + "tab3.html?api_version=2");
            }
        }
        gateway.ContentCommands.put("settings", settings);
        new AppSettingsTask(null).execute();
        AppHarness.waitFor(() -> !AppSettingsTask.running);
        SplashStateManager.setSplashDisplayed(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.waitFor(() -> main.getFragmentAt(4) != null && main.getFragmentAt(4).getView() != null);

        // api_version >= 3 (or none): the v3 web view; below: the legacy tab with its web fragment
        HomeCxWebViewFragment tab2 = (HomeCxWebViewFragment) main.getFragmentAt(2);
        WebTabFragment tab3 = (WebTabFragment) main.getFragmentAt(3);
        PageShadow page2 = PageShadow.of((WebView) tab2.getWebView().findViewById(R.id.wv));
        AppHarness.waitFor(() -> page2.pages().contains(BASE + "tab2.html"));
        AppHarness.waitFor(() -> WebViewFragment.findByTag(main.getSupportFragmentManager(), "Tab3Fragment") != null);
        WebViewFragment web3 = WebViewFragment.findByTag(main.getSupportFragmentManager(), "Tab3Fragment");
        PageShadow page3 = PageShadow.of(web3.webView);
        AppHarness.waitFor(() -> page3.pages().contains(BASE + "tab3.html?api_version=2"));
        assertEquals("消息", ((TextView) tab3.getView().findViewById(R.id.tv_title)).getText().toString());
        // the site's pages see who uses them (Robolectric's cookie store ignores Domain=.carservice.example)
        String cookies = CookieManager.getInstance().getCookie("http://www.carservice.example");
        assertTrue(cookies, cookies.contains("userLevel=" + UserManager.getLevel()));
        // the session token goes only to the site's https pages
        assertFalse(cookies, cookies.contains("userTokenX="));
        assertTrue(CookieManager.getInstance().getCookie("https://www.carservice.example")
                .contains("userTokenX=" + UserManager.getToken()));
        AppHarness.waitFor(() -> PageShadow.of((WebView) ((HomeCxWebViewFragment) main.getFragmentAt(4))
                .getWebView().findViewById(R.id.wv)).pages().contains(BASE + "tab4.html"));

        // v3 tab: back goes back in the page while it can, then asks before leaving the app
        tap(main, R.id.vg_tab2);
        page2.pushEntryToHistory(BASE + "tab2.html");
        page2.pushEntryToHistory(BASE + "tab2/detail.html"); // the user followed a link
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        back(main);
        assertEquals(1, page2.getGoBackInvocations());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        back(main);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals(main.getString(R.string.dlg_exit_msg), shadowOf(exit).getMessage().toString());
        exit.dismiss();

        // legacy tab: the same, through its web fragment
        tap(main, R.id.vg_tab3);
        page3.pushEntryToHistory(BASE + "tab3.html?api_version=2");
        page3.pushEntryToHistory(BASE + "tab3/detail.html");
        back(main);
        assertEquals(1, page3.getGoBackInvocations());
        assertSame(exit, ShadowAlertDialog.getLatestAlertDialog());
        back(main);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // results reach the current tab's page: the page asks for login, the user backs out of it
        CarJavaScript js = page3.bridge();
        String callback = page3.send(cb -> js.sendEventFromHTML("{\"command\":\"login\",\"commandId\":\"7\",\"data\":{}}", cb));
        AppHarness.idle();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.talvalio.ui.activity.usergrant.LoginActivity", login.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        Map<String, Object> answer = page3.answer(callback);
        assertEquals(1.0, answer.get("status"));
        assertEquals("", ((Map<?, ?>) answer.get("data")).get("accountId"));
    }

    /** The server moves the second tab to another page and then back: the tab shows each in turn. */
    @Test
    public void webTabFollowsItsServerSettingThereAndBack() throws Exception {
        AppHarness.useGateway();
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> settings = (List<Map<String, Object>>) gateway.Gateway.loadData("content.json").get("settings");
        new AppSettingsTask(null).execute();
        AppHarness.waitFor(() -> !AppSettingsTask.running);
        SplashStateManager.setSplashDisplayed(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.waitFor(() -> main.getFragmentAt(2) != null && main.getFragmentAt(2).getView() != null);
        PageShadow page = PageShadow.of((WebView) ((HomeCxWebViewFragment) main.getFragmentAt(2)).getWebView().findViewById(R.id.wv));
        for (String url : new String[]{BASE + "sale.html", BASE + "tab2.html"}) {
            Thread.sleep(1000); // the server stamps its settings to the second
            settings.stream().filter(s -> "tab2Url".equals(s.get("modelName"))).forEach(s -> s.put("modelValue", url));
            gateway.ContentCommands.put("settings", settings);
            new AppSettingsTask(null).execute();
            AppHarness.waitFor(() -> url.equals(page.pages().get(page.pages().size() - 1)));
        }
        Thread.sleep(1000); // a later test's settings get a newer stamp
    }

    private static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The user picks an item of the menu that popped up last. */
    private static void choose(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = findList(popup.getContentView());
        list.performItemClick(list.getChildAt(position), position, position);
        AppHarness.idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The screen the host started for a result runs and hands its result back. */
    private static void runStartedForResult(Activity host) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
        shadowOf(host).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHarness.idle();
    }

    @Test
    public void browserShowsThePageItsTitleProgressAndRetryAndHandsOtherSchemesOn() throws Exception {
        AppHarness.useGateway();
        Application app = RuntimeEnvironment.getApplication();
        CommonCxWebViewActivity activity = Robolectric.buildActivity(CommonCxWebViewActivity.class,
                new Intent(app, CommonCxWebViewActivity.class).putExtra("url", BASE + "news.html")).setup().get();
        WebView view = activity.findViewById(R.id.wv);
        PageShadow page = PageShadow.of(view);
        assertEquals(Arrays.asList(BASE + "news.html"), page.pages());
        assertTrue(shows(activity, "加载中…"));
        String userAgent = view.getSettings().getUserAgentString(); // pages can tell it is the app
        assertTrue(userAgent, userAgent.endsWith(" Talvalio/1.0"));

        // the page loads: progress, its title, done
        page.getWebChromeClient().onProgressChanged(view, 60);
        ProgressBar progress = activity.findViewById(R.id.pb_loading);
        assertEquals(60, progress.getProgress());
        assertTrue(progress.isShown());
        page.getWebChromeClient().onReceivedTitle(view, "违章新闻");
        page.getWebViewClient().onPageStarted(view, BASE + "news.html", null);
        page.getWebViewClient().onPageFinished(view, BASE + "news.html");
        assertTrue(shows(activity, "违章新闻"));
        assertFalse(shows(activity, "加载中…"));

        // it fails on reload: the error view, whose tap reloads
        page.getWebViewClient().onPageStarted(view, BASE + "news.html", null);
        page.getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", BASE + "news.html");
        page.getWebViewClient().onPageFinished(view, BASE + "news.html");
        assertTrue(shows(activity, "网络异常，请检查网络后重试"));
        View error = activity.findViewById(R.id.tv_emptyText1);
        ((View) error.getParent()).performClick();
        assertEquals(1, page.getReloadInvocations());
        assertFalse(shows(activity, "网络异常，请检查网络后重试"));
        assertTrue(shows(activity, "加载中…"));

        // links: web pages stay, other apps' schemes and app downloads go to those apps,
        // Alipay's cashier pays and comes back to the shop's return page
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(view, BASE + "other.html"));
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, "weixin://dl/business/?t=1"));
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("weixin://dl/business/?t=1", other.getDataString());
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, BASE + "download/app.apk"));
        assertEquals(BASE + "download/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        PayTask.setNextResultForTest("9000", BASE + "paid.html");
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, "https://mclient.alipay.com/cashier.htm?order=1"));
        AppHarness.idle();
        assertEquals(BASE + "paid.html", page.pages().get(page.pages().size() - 1));

        // the toolbar menu: refresh and close
        activity.findViewById(R.id.ll_toolbar_right).performClick();
        choose(0);
        assertEquals(2, page.getReloadInvocations());
        activity.findViewById(R.id.ll_toolbar_right).performClick();
        choose(1);
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageImagesSaveAndRecogniseQrCodesAndFileInputsTakePickedFiles() throws Exception {
        AppHarness.useGateway();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        CommonCxWebViewActivity activity = Robolectric.buildActivity(CommonCxWebViewActivity.class,
                new Intent(app, CommonCxWebViewActivity.class).putExtra("url", BASE + "poster.html")).setup().get();
        WebView view = activity.findViewById(R.id.wv);
        PageShadow page = PageShadow.of(view);

        // an image holding a QR code of a web address
        BitMatrix matrix = new QRCodeWriter().encode(BASE + "qr.html", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap qr = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File image = new File(app.getCacheDir(), "poster.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] png = Files.readAllBytes(image.toPath());
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // the page's image host
        site.createContext("/poster.png", ex -> {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        site.start();
        String imageUrl = "http://127.0.0.1:" + site.getAddress().getPort() + "/poster.png";

        // long press on it: the menu offers save, share and, once recognised, the QR code
        page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, imageUrl));
        assertTrue(page.getOnLongClickListener().onLongClick(view));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findList(menu.getContentView());
        AppHarness.waitFor(() -> items.getAdapter().getCount() == 3);
        assertEquals("识别图中二维码", items.getAdapter().getItem(2));
        choose(2);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonCxWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(BASE + "qr.html", opened.getStringExtra("url"));

        assertTrue(page.getOnLongClickListener().onLongClick(view));
        Thread.sleep(450);
        choose(0);
        AppHarness.waitFor(() -> AppHarness.toast().startsWith("图片已保存至"));
        File dir = new File(AppHarness.toast().substring("图片已保存至".length()));
        assertTrue(dir.listFiles((d, name) -> name.startsWith("appWebView-") && name.endsWith(".png")).length > 0);

        // a file input: the picker's files go back to the page
        List<Uri[]> given = new ArrayList<>();
        Matisse.setFilesToPick(Arrays.asList(image.getAbsolutePath()));
        assertTrue(page.getWebChromeClient().onShowFileChooser(view, given::add, null));
        runStartedForResult(activity);
        assertEquals(1, given.size());
        assertEquals(Uri.fromFile(image), given.get(0)[0]);
        site.stop(0);
    }

    @Test
    public void legacyPromotionAndPushPagesOpenWithTheirExtras() throws Exception {
        AppHarness.useGateway();
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // the routing: v3 pages to the v3 browser, older ones to the legacy one, no url: a message
        BaseWebViewManager.openPage(host, BASE + "new.html");
        Intent v3 = shadowOf(host).getNextStartedActivity();
        assertEquals(CommonCxWebViewActivity.class.getName(), v3.getComponent().getClassName());
        WebviewManager.openUrl(host, "");
        assertEquals("系统繁忙，请稍后重试", AppHarness.toast());
        assertNull(shadowOf(host).getNextStartedActivity());
        WebviewManager.openUrl(host, BASE + "old.html?api_version=2");
        Intent legacy = shadowOf(host).getNextStartedActivity();
        assertEquals(CommonWebViewFragmentActivity.class.getName(), legacy.getComponent().getClassName());

        // the legacy browser: the page, its title, the error view whose tap reloads
        CommonWebViewFragmentActivity old = Robolectric.buildActivity(CommonWebViewFragmentActivity.class, legacy).setup().get();
        AppHarness.idle();
        WebView oldView = old.findViewById(R.id.wb_body);
        PageShadow oldPage = PageShadow.of(oldView);
        assertEquals(Arrays.asList(BASE + "old.html?api_version=2"), oldPage.pages());
        oldPage.getWebChromeClient().onReceivedTitle(oldView, "年检预约");
        assertTrue(shows(old, "年检预约"));
        oldPage.getWebViewClient().onReceivedError(oldView, -2, "net::ERR_NAME_NOT_RESOLVED", BASE + "old.html");
        assertTrue(shows(old, "网络异常，请检查网络后重试"));
        ((View) old.findViewById(R.id.tv_emptyText1).getParent().getParent()).performClick(); // a tap on the error view
        assertEquals(1, oldPage.getReloadInvocations());
        assertFalse(shows(old, "网络异常，请检查网络后重试"));

        // the promotion page: its close button shows once the page is there
        PromotionWebviewActivity promotion = Robolectric.buildActivity(PromotionWebviewActivity.class,
                new Intent(app, PromotionWebviewActivity.class).putExtra("url", BASE + "promo.html").putExtra("isAd", true))
                .setup().get();
        AppHarness.idle();
        WebView promoView = (WebView) ((ViewGroup) promotion.findViewById(R.id.rl_whole)).getChildAt(1);
        PageShadow promoPage = PageShadow.of(promoView);
        assertEquals(Arrays.asList(BASE + "promo.html"), promoPage.pages());
        View close = promotion.findViewById(R.id.ib_close);
        assertFalse(close.isShown());
        promoPage.getWebViewClient().onPageFinished(promoView, BASE + "promo.html");
        assertTrue(close.isShown());
        close.performClick();
        assertTrue(promotion.isFinishing());

        // a pushed page: leaving it opens the screens the push named
        Intent push = new Intent(app, PushSupportCxWebViewActivity.class).putExtra("url", BASE + "push.html")
                .putExtra("isPush", true)
                .putStringArrayListExtra("nextAcitivtiesName", new ArrayList<>(Arrays.asList(MainActivity.class.getName())));
        PushSupportCxWebViewActivity pushed = Robolectric.buildActivity(PushSupportCxWebViewActivity.class, push).setup().get();
        AppHarness.idle();
        assertEquals(Arrays.asList(BASE + "push.html"), PageShadow.of((WebView) pushed.findViewById(R.id.wv)).pages());
        back(pushed);
        assertTrue(pushed.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
