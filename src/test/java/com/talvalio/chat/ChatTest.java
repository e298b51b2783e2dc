package com.talvalio.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.cxychatui.ui.ChatActivity;
import com.talvalio.R;
import com.talvalio.http.network.AppApiClient;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.ConversationsActivity;
import com.talvalio.ui.webview.CommonCxWebViewActivity;
import com.talvalio.ui.webview.common.JsApiBridge;
import com.talvalio.util.crypto.Md5Util;
import com.talvalio.web.PageShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import com.talvalio.ui.activity.usergrant.LoginActivity;

import java.time.Duration;
import java.util.Map;

import gateway.Account;
import gateway.Accounts;
import gateway.ImSessions;

/** Chat with merchants (J20) against the gateway and Hyphenate stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class ChatTest {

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
        CommonCxWebViewActivity page = askToChat(merchantId);
        AppHarness.waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chat = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ChatActivity.class.getName(), chat.intent.getComponent().getClassName());
        assertEquals(129, chat.requestCode);
        return chat.intent;
    }

    private static CommonCxWebViewActivity askToChat(String merchantId) throws Exception {
        CommonCxWebViewActivity page = Robolectric.buildActivity(CommonCxWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonCxWebViewActivity.class)
                        .putExtra("url", "https://m.carservice.example/merchant/" + merchantId + ".html")).setup().get();
        AppHarness.idle();
        PageShadow web = PageShadow.of((WebView) page.findViewById(R.id.wv));
        JsApiBridge app = web.bridge();
        Thread.sleep(900); // the bridge drops calls closer than its fast-click gap
        Map<String, Object> answer = web.ask(cb -> app.callAppFromH5("openIM", "{\"commandId\":\"im-1\",\"data\":{\"userId\":\""
                + merchantId + "\",\"topic\":\"qcyh\"}}", cb));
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
