package com.talvalio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.widget.TextView;

import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.manager.AppInitializer;
import com.talvalio.common.manager.PushStorage;
import com.talvalio.common.manager.SplashStateManager;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.database.ViolationDbHelper;
import com.talvalio.http.network.AddCarApi;
import com.talvalio.model.entity.Car;
import com.talvalio.model.manager.MessageManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.start.AppStart;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.LaunchActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.MessageDetailPageActivity;
import com.talvalio.ui.activity.WelcomeActivity;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import gateway.Account;

/** Xiaomi push, Baidu push. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() throws Exception {
        ViolationDbHelper.release();
    }

    @Test
    public void xiaomiBindsAndAClickOpensTheMessage() throws Exception {
        Account a = AppHarness.loggedIn("13800000172");
        Car car = new Car();
        car.setCarnumber("京A17002");
        car.setEnginenumber("E17002");
        car.setCarcode("");
        assertEquals("1000", AddCarApi.addCar(car).getCode());

        AppInitializer.initXiaomiPush();
        AppHarness.waitFor(() -> a.accountId.equals(SPManager.getStringValue("last_push_reg_id_async_account_id", "")));
        assertTrue(!SPManager.getStringValue("MiPuShRegId", "").isEmpty());

        new com.talvalio.common.task.LoadMessageTask(null, "car").execute(10);
        AppHarness.waitFor(() -> MessageManager.getBizTypeMessages("car").size() == 1);
        String msgId = MessageManager.getBizTypeMessages("car").get(0).getMsgId();
        MiPushClient.deliverMessage(MainApplication.getInstance(), MiPushClient.CLICKED,
                new MiPushMessage("", Collections.singletonMap("message", "{\"msgId\":\"" + msgId + "\",\"type\":\"2\"}")));
        AppHarness.idle();
        // the detail over Main (the last started comes first)
        Intent second = shadowOf(MainApplication.getInstance()).getNextStartedActivity();
        Intent first = shadowOf(MainApplication.getInstance()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(MessageDetailPageActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(msgId, second.getStringExtra("msgId"));
        AppHarness.waitFor(() -> gateway.Messages.unreadCount(a.accountId) == 0);
    }

    private static Intent clickMi(String json) {
        MiPushClient.deliverMessage(MainApplication.getInstance(), MiPushClient.CLICKED,
                new MiPushMessage("", Collections.singletonMap("message", json)));
        AppHarness.idle();
        return shadowOf(MainApplication.getInstance()).getNextStartedActivity();
    }

    /**
     * A click with no page to open brings the app up through its own start chain (LaunchActivity,
     * Main with the splash over it) to the tabs, from a not-running app and from a running one.
     */
    @Test
    public void xiaomiClicksWithoutAPageEndOnTheTabsAndLoggedOutIdsWait() throws Exception {
        AppHarness.useGateway();
        UserManager.setToken("", UserManager.USER_LEVEL_GUEST);
        AppStart.Host host = new AppStart.Host(System.out, null);
        for (String json : new String[] {"{\"type\":\"2\"}", "{\"type\":\"4\",\"id\":\"not a link\"}", null}) {
            host.endProcess();
            SplashStateManager.setSplashDisplayed(false);
            AppInitializer.reset();
            MiPushClient.deliverMessage(MainApplication.getInstance(), MiPushClient.CLICKED, new MiPushMessage("",
                    json == null ? Collections.<String, String>emptyMap() : Collections.singletonMap("message", json)));
            host.run();
            if (host.top() instanceof WelcomeActivity) {
                host.tap(R.id.btn_start);
                host.run();
            }
            assertEquals(LaunchActivity.class, host.started.get(0));
            assertEquals("首页", ((TextView) host.top().findViewById(R.id.tv_tab1)).getText().toString());
        }
        clickMi("{\"type\":\"2\"}"); // while the app runs
        host.run();
        assertTrue(host.top() instanceof MainActivity);
        host.endProcess();
        clickMi("{\"type\":\"2\",\"msgId\":\"M1\"}");
        clickMi("{\"type\":\"2\",\"msgId\":\"M2\"}");
        assertEquals("M1;M2", SPManager.getStringValue("pushMsgIdsToUpload", ""));
    }

    /** What the app's Baidu receiver hands on to the app's own listeners. */
    private static java.util.List<Intent> heardBaidu(android.content.Context app) {
        java.util.List<Intent> heard = new java.util.ArrayList<>();
        android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                heard.add(intent);
            }
        }, new android.content.IntentFilter("com.talvalio.ACTION_BAIDU_PUSH"));
        return heard;
    }

    @Test
    public void baiduRoutesAClickByTypeAndReportsTags() throws Exception {
        AppHarness.useGateway();
        android.content.Context app = MainApplication.getInstance();
        java.util.List<Intent> heard = heardBaidu(app);
        com.baidu.android.pushservice.PushManager.setTags(app, Collections.singletonList("all"));
        AppHarness.waitFor(() -> heard.size() == 1);
        assertEquals(0x16, heard.get(0).getIntExtra("method_name", -1));
        assertTrue(heard.get(0).getStringExtra("success_tags_json").contains("all"));

        com.baidu.android.pushservice.PushManager.deliverNotification(app, "t", "d", "{\"type\":\"10\",\"msgId\":\"M9\"}", true);
        AppHarness.idle();
        Intent detail = shadowOf(MainApplication.getInstance()).getNextStartedActivity();
        assertEquals(MessageDetailPageActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("M9", detail.getStringExtra("msgId"));
        assertEquals(MainActivity.class.getName(), shadowOf(MainApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());

        com.baidu.android.pushservice.PushManager.deliverNotification(app, "t", "d", "{\"type\":\"10\"}", true);
        AppHarness.idle();
        assertEquals(LaunchActivity.class.getName(),
                shadowOf(MainApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }
    @Test
    public void baiduBindStoresTheChannelAndTagsItOnlyWhenItChanged() throws Exception {
        AppHarness.loggedIn("13800000173");
        android.content.Context app = MainApplication.getInstance();
        java.util.List<Intent> heard = heardBaidu(app);
        com.baidu.android.pushservice.PushManager.startWork(app, 0, "baidu-api-key");
        AppHarness.waitFor(() -> !PushStorage.getChannelId().isEmpty() && heard.size() == 1);
        assertTrue(PushStorage.getChannelId().matches("\\d{19}"));
        assertTrue(heard.get(0).getStringExtra("success_tags_json").contains("all"));
        // the same channel again: no new binding, no new tags
        com.baidu.android.pushservice.PushManager.startWork(app, 0, "baidu-api-key");
        AppHarness.idle();
        Thread.sleep(300);
        AppHarness.idle();
        assertEquals(1, heard.size());
    }
}
