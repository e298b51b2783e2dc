package com.talvalio.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.manager.AppInitializer;
import com.talvalio.common.manager.SplashStateManager;
import com.talvalio.common.task.AppSettingsTask;
import com.talvalio.database.ViolationDbHelper;
import com.talvalio.http.network.AppApiClient;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.ShotcutActivity;
import com.talvalio.ui.activity.SplashActivity;
import com.talvalio.ui.activity.YouzanActivity;
import com.talvalio.model.manager.SnackAdManager;
import com.talvalio.model.manager.GoodsManager;
import com.talvalio.model.SnackAd;
import com.talvalio.model.entity.Goods;
import com.talvalio.ui.fragment.MineFragment;
import com.talvalio.widget.twodimension.zxing.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import gateway.Records;

/** Goods and the shop, campaign ads, screenshot share and QR scan, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromoTest {

    private static final String BASE = "https://m.carservice.example/";

    @Before
    public void freshDatabase() throws Exception {
        ViolationDbHelper.release();
        // the app keeps its picture cache directory for the process; each test has its own directories
        java.lang.reflect.Field cacheDir = com.drarinor.applib.utils.BitmapUtils2.class.getDeclaredField("cacheDir");
        cacheDir.setAccessible(true);
        cacheDir.set(null, null);
    }

    /** The screens a test opened end with it (the process goes on: what they registered must not outlive them). */
    private static final List<org.robolectric.android.controller.ActivityController<?>> OPENED = new ArrayList<>();

    @After
    public void settle() {
        for (org.robolectric.android.controller.ActivityController<?> c : OPENED) {
            c.pause().stop().destroy();
        }
        OPENED.clear();
        AppHarness.waitFor(() -> {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** An activated device (a fresh guest on the stand-in) with the settings synced. */
    private static void activated() {
        AppHarness.useGateway();
        assertTrue(AppApiClient.activateApp("udid-promo", "promo-" + UUID.randomUUID()));
        new AppSettingsTask(null).execute();
        AppHarness.waitFor(() -> !AppSettingsTask.running);
    }

    /** MainActivity as the start chain leaves it (splash done), on the home tab. */
    private static MainActivity main() {
        activated();
        SplashStateManager.setSplashDisplayed(true);
        org.robolectric.android.controller.ActivityController<MainActivity> opened =
                Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        OPENED.add(opened);
        MainActivity main = opened.get();
        AppHarness.waitFor(() -> MainActivity.instance == main && main.getFragmentAt(1) != null
                && main.getFragmentAt(MainActivity.TAB_MINE) != null);
        return main;
    }

    private static void click(View v) throws InterruptedException {
        Thread.sleep(850); // the pages drop taps closer than 400-800 ms
        assertTrue(v.performClick());
        AppHarness.idle();
    }

    /** A picture on the device: the QR code of the text (ZXing's writer), or a blank one for null. */
    private static File picture(String name, String text) throws Exception {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, code != null && code.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        File file = new File(MainApplication.getInstance().getCacheDir(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** The scanner as the user uses it here: no camera frames, a picture picked from the album. */
    private static CaptureActivity scanPicture(Intent scan, File picture) throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        click(capture.findViewById(R.id.tv_capture_album));
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return capture;
    }

    @Test
    public void scanningAQrPictureFromTheMeTabOpensItsPage() throws Exception {
        MainActivity main = main();
        shadowOf(MainApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        click(main.findViewById(R.id.vg_tab_mine));
        MineFragment mine = (MineFragment) main.getFragmentAt(MainActivity.TAB_MINE);
        AppHarness.waitFor(() -> mine.isViewCreated()
                && AppHarness.withText(mine.getView().findViewById(R.id.rv_mine_blocks), R.id.tv_name, "扫一扫") != null);
        click((View) AppHarness.withText(mine.getView().findViewById(R.id.rv_mine_blocks), R.id.tv_name, "扫一扫").getParent());
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, scan.requestCode);

        CaptureActivity capture = scanPicture(scan.intent, picture("qr.png", BASE + "car/scan.html"));
        AppHarness.waitFor(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals(BASE + "car/scan.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        // a picture without a code: the scanner says so and stays; an empty result: the app's message
        CaptureActivity blank = scanPicture(scan.intent, picture("blank.png", null));
        AppHarness.waitFor(() -> "未识别到二维码".equals(AppHarness.toast()));
        assertTrue(!blank.isFinishing());
        while (shadowOf(main).getNextStartedActivity() != null) { }
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", ""));
        assertEquals("请扫描星途二维码", AppHarness.toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // the launcher's scan shortcut hands its result to the main screen, which opens it
        org.robolectric.android.controller.ActivityController<MainActivity> fromShortcut = Robolectric.buildActivity(
                MainActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("scanRst", BASE + "act/qr.html")).setup();
        OPENED.add(fromShortcut);
        Intent[] opened = new Intent[1];
        AppHarness.waitFor(() -> {
            Intent next = shadowOf(fromShortcut.get()).getNextStartedActivity();
            opened[0] = next != null && next.hasExtra("url") ? next : opened[0];
            return opened[0] != null;
        });
        assertEquals(BASE + "act/qr.html", opened[0].getStringExtra("url"));
    }

    /** The media store as far as the screenshot watcher reads it: image rows (path, time added). */
    public static class MediaRows extends ContentProvider {
        static final List<ContentValues> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /** The asked columns of the rows, newest first; a selection is by path. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = ROWS.size() - 1; i >= 0; i--) {
                if (args == null || args[0].equals(ROWS.get(i).get(MediaStore.Images.Media.DATA))) {
                    Object[] values = new Object[projection.length];
                    for (int k = 0; k < projection.length; k++) {
                        values[k] = ROWS.get(i).get(projection[k]);
                    }
                    c.addRow(values);
                }
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            values.put(MediaStore.Images.Media._ID, ROWS.size() + 1);
            ROWS.add(values);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** The system saves a picture to the media store, as a screenshot does. */
    private static void systemSavesPicture(File file, long addedSeconds) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.DATE_ADDED, addedSeconds);
        MainApplication.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        AppHarness.idle();
    }

    @Test
    public void capturedScreenIsReportedAndOfferedForSharing() throws Exception {
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        MediaRows.ROWS.clear();
        MainActivity main = main();
        while (shadowOf(main).getNextStartedActivity() != null) { }
        long now = System.currentTimeMillis() / 1000;
        int reports = Records.list("screenCapture").size();

        // a photo, and a screenshot taken long ago: neither is a new screenshot
        systemSavesPicture(picture("IMG_0001.png", null), now);
        systemSavesPicture(picture("Screenshot_old.png", null), now - 3600);
        assertNull(shadowOf(main).getNextStartedActivity());

        systemSavesPicture(picture("Screenshot_2026.png", BASE), now);
        AppHarness.waitFor(() -> Records.list("screenCapture").size() == reports + 1);
        java.util.Map<String, Object> report = Records.list("screenCapture").get(reports);
        assertEquals(MainActivity.class.getName(), report.get("className"));
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(ShotcutActivity.class.getName(), offer.getComponent().getClassName());

        ShotcutActivity share = Robolectric.buildActivity(ShotcutActivity.class, offer).setup().get();
        while (shadowOf(share).getNextStartedActivity() != null) { }
        assertTrue(share.findViewById(R.id.ll_bottomShare).isShown());
        click(share.findViewById(R.id.tv_share_more));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60));
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertTrue(share.findViewById(R.id.ll_bottomShare).isShown()); // back to the share bar
        assertTrue(!new File(com.drarinor.applib.utils.BitmapUtils2.getCachePath("screenshot_share.jpg")).exists());

        // the picture gone: the page says so and closes
        ShotcutActivity gone = Robolectric.buildActivity(ShotcutActivity.class, offer).setup().get();
        assertEquals("分享失败", AppHarness.toast());
        assertTrue(gone.isFinishing());
    }

    @Test
    public void splashAdShowsAndItsTapOpensTheLandingPageWithTheReports() throws Exception {
        activated();
        shadowOf(MainApplication.getInstance()).grantPermissions(AppInitializer.getPermissions());
        int reports = Records.list("adReport").size();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View ad = splash.findViewById(R.id.iv_apiad_splash);
        AppHarness.waitFor(() -> ad.isShown() && Records.list("adReport").size() == reports + 1);
        assertEquals("show", Records.list("adReport").get(reports).get("event"));

        click(ad);
        Intent landing = shadowOf(splash).getNextStartedActivity();
        assertTrue(java.util.Arrays.asList(BASE + "violation/handle.html", BASE + "annual.html")
                .contains(landing.getStringExtra("url")));
        AppHarness.waitFor(() -> Records.list("adReport").size() == reports + 2);
        assertEquals("click", Records.list("adReport").get(reports + 1).get("event"));
        AppInitializer.reset();
    }

    private static Map<String, Object> maskAd(String adId, String showType) {
        Map<String, Object> ad = new java.util.LinkedHashMap<>();
        ad.put("adId", adId);
        ad.put("style", "1");
        ad.put("showType", showType);
        ad.put("position", "activity_tab1");
        ad.put("period", "0");
        ad.put("trigger", "[]");
        ad.put("adIconUrl", "");
        ad.put("adUrlOffLine", BASE + "act/mask.html");
        ad.put("adUrlOnLine", BASE + "act/mask-user.html");
        ad.put("showTimes", "1");
        ad.put("umengEvent", "");
        return ad;
    }

    /** The overlay the app put over the whole page, if any. */
    private static View mask(ViewGroup whole) {
        for (int i = 0; i < whole.getChildCount(); i++) {
            if (whole.getChildAt(i).getTag(R.id.applib_tip_view) != null) {
                return whole.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void homeShowsTheFloatingAndMaskAdsOfItsPositions() throws Exception {
        Object ads = gateway.Gateway.loadData("content.json").get("snackAds");
        List<Object> withMask = new ArrayList<>((List<?>) ads);
        withMask.add(maskAd("sm1", "1"));
        gateway.ContentCommands.put("snackAds", withMask);
        try {
            shadowOf(MainApplication.getInstance()).grantPermissions(
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            com.amap.api.location.AMapLocationClient.setLocationForTest("39.91,116.40,北京市,010,110101");
            SnackAdManager.setMaskSnackAdShowing(false);
            MainActivity main = main();
            View home = main.getFragmentAt(1).getView();
            View flow = home.findViewById(R.id.ib_tab1_flow_snack_ad);
            ViewGroup whole = main.getWholePageLayout();
            AppHarness.waitFor(() -> flow.isShown() && mask(whole) != null);

            // the mask over the whole page: shown once its page is there; the page's "close" takes it away
            View mask = mask(whole);
            android.webkit.WebView page = mask.findViewById(R.id.cwv).findViewById(R.id.wv);
            assertEquals(BASE + "act/mask.html", shadowOf(page).getLastLoadedUrl());
            assertTrue(!mask.isShown());
            shadowOf(page).getWebViewClient().onPageFinished(page, BASE + "act/mask.html");
            assertTrue(mask.isShown());
            ((com.talvalio.ui.webview.common.JsApiBridge) shadowOf(page).getJavascriptInterface("myjavascript"))
                    .callAppFromH5("close", "{\"commandId\":\"c1\",\"data\":{}}", "cb");
            AppHarness.idle();
            assertNull(mask(whole));

            // the floating ad (its own position comes first) opens the guest's page
            while (shadowOf(main).getNextStartedActivity() != null) { }
            click(flow);
            assertEquals(BASE + "act/float.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        } finally {
            gateway.ContentCommands.put("snackAds", ads);
        }
    }

    /** The texts of the views with this id under root, in order. */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    @Test
    public void homeGoodsListPagesAndAShopItemOpensTheShopWithAToken() throws Exception {
        MainActivity main = main();
        View home = main.getFragmentAt(1).getView();
        RecyclerView goods = home.findViewById(R.id.rv_goods);
        AppHarness.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() == 6);
        assertTrue(texts(home, R.id.tv_goods_group_title).contains("车主特惠"));
        AppHarness.idle();
        assertEquals("[车载支架, 全包围脚垫, 高清记录仪, 四季玻璃水, 双口快充]", texts(goods, R.id.tv_goods_title).toString());
        assertEquals("车品 | 月销120", texts(goods, R.id.tv_other_info).get(0));

        // at the end of the page the next (last) page comes
        android.support.v4.widget.NestedScrollView page = home.findViewById(R.id.sv_tab1);
        page.scrollTo(0, page.getChildAt(0).getHeight());
        AppHarness.waitFor(() -> goods.getAdapter().getItemCount() == 7);
        AppHarness.idle();
        assertTrue(texts(goods, R.id.tv_goods_title).contains("浓缩洗车液"));

        // "more" opens the deals page of the settings; a shop item opens the shop, with the guest's shop token
        while (shadowOf(main).getNextStartedActivity() != null) { }
        click(home.findViewById(R.id.tv_goods_more));
        assertEquals(BASE + "deals.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        click(goods.getChildAt(3));
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(YouzanActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("https://shop.youzan.example/goods/g4", shop.getStringExtra("url"));
        YouzanActivity shopPage = Robolectric.buildActivity(YouzanActivity.class, shop).setup().get();
        android.webkit.WebView browser = shopPage.findViewById(R.id.yz_view);
        shadowOf(browser).getWebViewClient().onPageFinished(browser, "https://shop.youzan.example/goods/g4");
        gateway.Account guest = gateway.Accounts.get().byToken(com.talvalio.model.manager.UserManager.getToken());
        AppHarness.waitFor(() -> gateway.Accounts.get().hasShopSession(guest));
        AppHarness.waitFor(() -> String.valueOf(android.webkit.CookieManager.getInstance()
                .getCookie("https://shop.youzan.example/goods/g4")).contains("open_cookie_guest="));
    }

    private static String daysAgo(int days) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_YEAR, -days);
        return com.drarinor.applib.utils.DateUtils.formatCalendar(c, "yyyy-MM-dd HH:mm:ss");
    }

    /** Whether the mask ad shows over a page now (none showing before), as the home tab asks. */
    private static boolean shows(ViewGroup page, SnackAd ad) {
        SnackAdManager.setMaskSnackAdShowing(false);
        page.removeAllViews();
        return SnackAdManager.showMaskSnackAdIfNeed(page, ad);
    }

    private static SnackAd ad(String showType) {
        SnackAd ad = new SnackAd();
        ad.setAdId("r" + showType);
        ad.setStyle("1");
        ad.setShowType(showType);
        ad.setPosition("activity_tab1");
        ad.setAdUrlOffLine(BASE + "act/mask.html");
        return ad;
    }

    /** Each show type limits how often a mask ad shows; only one shows at a time. */
    @Test
    public void maskAdsShowAsOftenAsTheirShowTypeAllows() throws Exception {
        activated();
        ViewGroup page = new android.widget.FrameLayout(Robolectric.buildActivity(Activity.class).setup().get());

        SnackAd always = ad("0");
        assertTrue(shows(page, always) && shows(page, always));
        SnackAdManager.setMaskSnackAdShowing(true); // one is showing: no other
        assertTrue(!SnackAdManager.showMaskSnackAdIfNeed(page, always));

        SnackAd times = ad("1"); // a number of times, once a day
        times.setShowTimes(2);
        assertTrue(shows(page, times));
        assertEquals(1, times.getShowTimes());
        assertTrue(!shows(page, times));
        times.setLastDispTime(daysAgo(1));
        assertTrue(shows(page, times));
        times.setLastDispTime(daysAgo(1));
        assertTrue(!shows(page, times)); // used up

        SnackAd period = ad("2"); // once in a period of days
        period.setPeriod(3);
        period.setLastDispTime(daysAgo(2));
        assertTrue(!shows(page, period));
        period.setLastDispTime(daysAgo(3));
        assertTrue(shows(page, period));

        SnackAd trigger = ad("3"); // on the named weekdays, once a day
        int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK);
        trigger.setTrigger("[" + (today % 7 + 1) + "]");
        assertTrue(!shows(page, trigger));
        trigger.setTrigger("[" + today + "]");
        assertTrue(shows(page, trigger));
        assertTrue(!shows(page, trigger));

        SnackAd noPage = ad("0"); // nothing to show
        noPage.setAdUrlOffLine("");
        assertTrue(!shows(page, noPage));
    }

    /** Goods open by their kind; the shop page needs a link, and a signed-in user's shop token is the user's. */
    @Test
    public void goodsOpenByKindAndTheShopTokenFollowsTheUser() throws Exception {
        activated();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Goods tmall = new Goods();
        tmall.setCategory("1");
        assertTrue(!GoodsManager.showGoodsDtl(host, tmall)); // a Taobao/Tmall item needs its id
        tmall.setNumIid("g1");
        assertTrue(GoodsManager.showGoodsDtl(host, tmall));
        assertNull(shadowOf(host).getNextStartedActivity()); // it has no page in this app
        Goods shopItem = new Goods();
        shopItem.setCategory("3");
        assertTrue(!GoodsManager.showGoodsDtl(host, shopItem)); // no link
        Goods webItem = new Goods();
        webItem.setCategory("2");
        webItem.setItemUrl(BASE + "goods/g3.html");
        assertTrue(GoodsManager.showGoodsDtl(host, webItem));
        assertEquals(BASE + "goods/g3.html", shadowOf(host).getNextStartedActivity().getStringExtra("url"));

        YouzanActivity noLink = Robolectric.buildActivity(YouzanActivity.class,
                new Intent(host, YouzanActivity.class)).setup().get();
        assertTrue(noLink.isFinishing());

        // signed in: the shop gets the user's token
        gateway.Account a = gateway.Accounts.get().create();
        gateway.Accounts.get().setPhone(a, "13900001811");
        a.setPassword(com.talvalio.util.crypto.Md5Util.md5Hex("pw"));
        com.talvalio.http.network.UserNetManager.login("13900001811", com.talvalio.util.crypto.Md5Util.md5Hex("pw"), null,
                com.talvalio.http.network.UserNetManager.LoginType.LOGIN_WITH_PASSWORD);
        String url = "https://shop.youzan.example/goods/g6";
        YouzanActivity shop = Robolectric.buildActivity(YouzanActivity.class,
                new Intent(host, YouzanActivity.class).putExtra("url", url)).setup().get();
        android.webkit.WebView browser = shop.findViewById(R.id.yz_view);
        shadowOf(browser).getWebViewClient().onPageFinished(browser, url);
        AppHarness.waitFor(() -> String.valueOf(android.webkit.CookieManager.getInstance().getCookie(url)).contains("open_cookie_user="));
        assertTrue(gateway.Accounts.get().hasShopSession(a));
    }
}
