package com.talvalio.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.cxychatui.helper.ChatUtil;
import com.hyphenate.cxychatui.ui.ChatActivity;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.database.ViolationDbHelper;
import com.talvalio.http.network.AddCarApi;
import com.talvalio.http.network.AppApiClient;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.entity.Car;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.model.manager.ViolationOutlineManager;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.CommonWebViewFragmentActivity;
import com.talvalio.ui.activity.ConversationsActivity;
import com.talvalio.ui.activity.GetPicActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.ui.service.GetCarContentService;
import com.talvalio.ui.webview.CommonCxWebViewActivity;
import com.talvalio.ui.webview.common.JsApiBridge;
import com.talvalio.util.crypto.Md5Util;
import com.talvalio.web.PageShadow;
import com.zhihu.matisse.Matisse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import gateway.Account;
import gateway.Accounts;
import gateway.ImSessions;

/** Chat with merchants against the gateway and Hyphenate stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class ChatTest {

    @Before
    public void setUp() throws Exception {
        ViolationDbHelper.release();
    }

    /** An activated device logged in to a new account of this phone. */
    private static Account loggedIn(String phone) throws Exception {
        AppHarness.useGateway();
        if (UserManager.isLogined()) {
            assertTrue(UserNetManager.logout());
        }
        assertTrue(AppApiClient.activateApp("udid-" + phone, UserManager.getUser().getDeviceId()));
        Account a = Accounts.get().create();
        Accounts.get().setPhone(a, phone);
        a.setPassword(Md5Util.md5Hex("pw"));
        a.nickName = "小周";
        UserNetManager.login(phone, Md5Util.md5Hex("pw"), null, UserNetManager.LoginType.LOGIN_WITH_PASSWORD);
        assertTrue(UserManager.isLogined());
        return a;
    }

    /** A merchant's page asks the app (JS openIM) to chat with the merchant; the chat it opens. */
    private static Intent openMerchant(String merchantId) throws Exception {
        return openMerchant(merchantId, "\"topic\":\"qcyh\"");
    }

    private static Intent openMerchant(String merchantId, String more) throws Exception {
        CommonCxWebViewActivity page = askToChat(merchantId, more);
        AppHarness.waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chat = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ChatActivity.class.getName(), chat.intent.getComponent().getClassName());
        assertEquals(129, chat.requestCode);
        return chat.intent;
    }

    private static CommonCxWebViewActivity askToChat(String merchantId) throws Exception {
        return askToChat(merchantId, "\"topic\":\"qcyh\"");
    }

    private static CommonCxWebViewActivity askToChat(String merchantId, String more) throws Exception {
        CommonCxWebViewActivity page = Robolectric.buildActivity(CommonCxWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonCxWebViewActivity.class)
                        .putExtra("url", "https://m.carservice.example/merchant/" + merchantId + ".html")).setup().get();
        AppHarness.idle();
        PageShadow web = PageShadow.of((WebView) page.findViewById(R.id.wv));
        JsApiBridge app = web.bridge();
        Thread.sleep(900); // the bridge drops calls closer than its fast-click gap
        Map<String, Object> answer = web.ask(cb -> app.callAppFromH5("openIM", "{\"commandId\":\"im-1\",\"data\":{\"userId\":\""
                + merchantId + "\"," + more + "}}", cb));
        assertEquals(0.0, answer.get("status"));
        return page;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String lastRow(ListView list) {
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return text(row, R.id.tv_chatcontent);
    }

    /** The merchant, on its own device, answers in the Hyphenate stand-in. */
    private static void merchantSays(String merchantIm, String userIm, String text) {
        EMClient.getInstance().logout(true);
        boolean[] done = new boolean[1];
        EMClient.getInstance().login(merchantIm, ImSessions.imPassword(merchantIm), new com.hyphenate.EMCallBack() {
            public void onSuccess() { done[0] = true; }
            public void onError(int code, String error) { throw new AssertionError(error); }
            public void onProgress(int progress, String status) { }
        });
        AppHarness.waitFor(() -> done[0]);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, userIm));
        EMClient.getInstance().logout(true);
    }

    @Test
    public void openMerchantChatThenListsSessionWithUnreadReplyAndDeletesIt() throws Exception {
        Account account = loggedIn("13900001501");
        Intent started = openMerchant("M1001");
        assertEquals("mm1001", started.getStringExtra("userId"));
        assertEquals("东单汽车服务中心", started.getStringExtra("toNickName"));

        ActivityController<ChatActivity> chatController = Robolectric.buildActivity(ChatActivity.class, started).setup();
        ChatActivity chat = chatController.get();
        AppHarness.idle();
        assertEquals("东单汽车服务中心", text(chat.findViewById(R.id.container), R.id.title));
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好，想洗车");
        chat.findViewById(R.id.btn_send).performClick();
        ListView list = chat.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("你好，想洗车", lastRow(list));
        assertEquals("", text(chat.findViewById(R.id.container), R.id.et_sendmessage));
        chatController.pause().stop().destroy();

        String userIm = "u" + account.accountId.toLowerCase();
        merchantSays("mm1001", userIm, "好的，今天下午有空位");

        ConversationsActivity conversations = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        RecyclerView rows = conversations.findViewById(R.id.rcv_conversation);
        AppHarness.waitFor(() -> rows.getVisibility() == View.VISIBLE && rows.getChildCount() == 1
                && "1".equals(badge(rows.getChildAt(0))));
        View row = rows.getChildAt(0);
        assertEquals("东单汽车服务中心", text(row, R.id.tv_title));
        assertEquals("好的，今天下午有空位", text(row, R.id.tv_sub_title));

        // swipe the row open and press its delete button
        View delete = deleteButton((ViewGroup) row);
        assertEquals("删除", ((TextView) delete).getText().toString());
        delete.performClick();
        AppHarness.waitFor(() -> conversations.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(conversations.getString(R.string.activity_converstions_empty), text(conversations.getWindow().getDecorView(), R.id.tv_emptyText1));
    }

    @Test
    public void chatNeedsLoginAndAKnownMerchant() throws Exception {
        AppHarness.useGateway();
        if (UserManager.isLogined()) {
            assertTrue(UserNetManager.logout());
        }
        CommonCxWebViewActivity guestPage = askToChat("M1001");
        AppHarness.waitFor(() -> shadowOf(guestPage).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(guestPage).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(111, login.requestCode);

        loggedIn("13900001502");
        CommonCxWebViewActivity page = askToChat("M9999");
        AppHarness.waitFor(() -> { // the page shows the failure 10 ms later
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return ShadowToast.getLatestToast() != null;
        });
        assertEquals("商家不存在", text(ShadowToast.getLatestToast().getView(), R.id.tvToastContent));
        assertNull(shadowOf(page).getNextStartedActivityForResult());
    }

    /** Runs the page the host started for a result (its action resolved through the manifest) and hands the result back. */
    private static Activity runForResult(Activity host) throws Exception {
        AppHarness.idle();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Activity page = Robolectric.buildActivity(resolve(started.intent), new Intent(started.intent)).setup().get();
        if (shadowOf(page).peekNextStartedActivityForResult() != null) {
            runForResult(page);
        }
        shadowOf(host).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        AppHarness.idle();
        return page;
    }

    private static Class<? extends Activity> resolve(Intent intent) throws Exception {
        if (intent.getComponent() != null) {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("no activity for " + intent.getAction(), info);
        return Class.forName(info.activityInfo.name).asSubclass(Activity.class);
    }

    @Test
    public void extendMenuSendsAPictureAndOpensShopPagesWhoseRedPacketShowsInTheChat() throws Exception {
        loggedIn("13900001503");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent started = openMerchant("M1001", "\"topic\":\"qcyh\",\"iMExtendParams\":{\"orderNo\":\"N15\"}");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, started).setup();
        ChatActivity chat = controller.get();
        AppHarness.idle();
        chat.findViewById(R.id.btn_more).performClick();
        ViewPager menu = chat.findViewById(R.id.extend_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        AppHarness.idle();
        GridView items = (GridView) menu.getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((Map<?, ?>) items.getAdapter().getItem(i)).get("title")));
        }
        assertEquals(Arrays.asList("图片", "分享违章", "我的订单", "常见问题"), titles);

        // 图片 without the storage permission: asked for, denied, the chat's message
        items.performItemClick(null, 0, 0);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(chat).getNextStartedActivityForResult().intent.getAction());
        chat.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有读取图片的权限", text(ShadowToast.getLatestToast().getView(), R.id.tvToastContent));

        // 图片 with it: the picker, then the picture as an image row
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = new File(app.getCacheDir(), "car.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        Matisse.setFilesToPick(Collections.singletonList(photo.getPath()));
        items.performItemClick(null, 0, 0);
        assertEquals(GetPicActivity.class, runForResult(chat).getClass());
        ListView list = chat.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_chatcontent).getVisibility());

        // 我的订单: the shop's page gets the chat's extend params and sends a red packet into the chat
        items.performItemClick(null, 2, 2);
        AppHarness.idle();
        ShadowActivity.IntentForResult web = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals("https://m.carservice.example/order/list.html", web.intent.getStringExtra("url"));
        Activity page = Robolectric.buildActivity(resolve(web.intent), new Intent(web.intent)).setup().get();
        assertEquals(CommonCxWebViewActivity.class, page.getClass());
        AppHarness.idle();
        PageShadow shadow = PageShadow.of((WebView) page.findViewById(R.id.wv));
        JsApiBridge bridge = shadow.bridge();
        Map<String, Object> params = shadow.ask(cb -> bridge.callAppFromH5("getIMExtendParams", "{\"commandId\":\"im-2\",\"data\":{}}", cb));
        assertEquals("N15", ((Map<?, ?>) params.get("data")).get("orderNo"));
        assertEquals(0.0, shadow.ask(cb -> bridge.callAppFromH5("showRedEnvelopeForIM",
                "{\"commandId\":\"im-3\",\"data\":{\"title\":\"洗车立减20元\"}}", cb)).get("status"));
        AppHarness.idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("[红包]洗车立减20元", lastRow(list));
        controller.pause().stop().destroy();
    }

    private static void load(String command) {
        MainApplication.getInstance().startService(new Intent(MainApplication.getInstance(), GetCarContentService.class)
                .putExtra("command", command));
        AppHarness.runStartedServices();
    }

    @Test
    public void violationShortcutOfAViolationShopIsSharedAsACardThatOpensTheSharedPage() throws Exception {
        loggedIn("13900001504");
        Car car = new Car();
        car.setCarnumber("京B66666");
        car.setEnginenumber("E66666");
        car.setCarcode("");
        assertEquals("1000", AddCarApi.addCar(car).getCode());
        load("baseSetting");
        load("getCarList");
        AppHarness.waitFor(() -> CarManager.getCars().size() == 1
                && AppBaseSettingManager.getAppBaseSettingByName("imViolationShareMsgActionUrl") != null);
        load("getCarsViolationOutline");
        AppHarness.waitFor(() -> ViolationOutlineManager.getAll().size() == 1);

        Intent started = openMerchant("M1001", "\"topic\":\"wzbl\"");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, started).setup();
        ChatActivity chat = controller.get();
        AppHarness.idle();
        View bar = chat.findViewById(R.id.ll_goods_shortcut);
        assertEquals(View.VISIBLE, bar.getVisibility());
        String summary = "京B66666：1条违章，罚款50元，扣1分";
        assertEquals(summary, text(bar, R.id.tv_goods_shortcut));
        chat.findViewById(R.id.btn_goods_shortcut_send).performClick();
        AppHarness.idle();
        assertEquals(View.GONE, bar.getVisibility());
        ListView list = chat.findViewById(R.id.list);
        assertEquals("[违章]" + summary, lastRow(list));

        // the card opens the shared page, without the title bar
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        row.findViewById(R.id.tv_chatcontent).performClick();
        ShadowActivity.IntentForResult shared = shadowOf(chat).getNextStartedActivityForResult();
        assertTrue(shared.intent.getStringExtra("url").matches("https://m\\.carservice\\.example/share\\.html\\?share_id=\\w+"));
        assertTrue(shared.intent.getBooleanExtra("isNeedHideTitleLayout", false));
        assertEquals(CommonCxWebViewActivity.class, resolve(shared.intent));
        controller.pause().stop().destroy();
    }

    @Test
    public void chatUtilActionStartsResolveThroughTheManifest() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatUtil.startWebView(host, 2, "https://m.carservice.example/im/faq.html", null);
        assertEquals(CommonCxWebViewActivity.class, resolve(shadowOf(host).getNextStartedActivityForResult().intent));
        ChatUtil.startWebViewWithNoTitle(host, 2, "https://m.carservice.example/old.html?api_version=2", "{\"orderNo\":\"N15\"}");
        Intent noTitle = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CommonWebViewFragmentActivity.class, resolve(noTitle));
        assertTrue(noTitle.getBooleanExtra("isNeedHideTitleLayout", false)); // the flag the legacy page reads
        ChatUtil.startPickPicture(host, 1);
        assertEquals(GetPicActivity.class, resolve(shadowOf(host).getNextStartedActivityForResult().intent));
    }

    /** The badge drawn over the row's subtitle. */
    private static String badge(View row) {
        View sub = row.findViewById(R.id.tv_sub_title);
        ViewGroup holder = (ViewGroup) sub.getParent();
        for (int i = 0; i < holder.getChildCount(); i++) {
            View v = holder.getChildAt(i);
            if (v != sub && v instanceof TextView && v.getClass().getSimpleName().equals("BadgeView")) {
                return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
            }
        }
        return null;
    }

    private static View deleteButton(ViewGroup row) {
        View right = row.getChildAt(row.getChildCount() - 1);
        assertTrue(right instanceof ViewGroup && ((ViewGroup) right).getChildCount() > 0);
        return ((ViewGroup) right).getChildAt(0);
    }
}
