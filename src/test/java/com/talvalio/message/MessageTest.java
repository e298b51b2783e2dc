package com.talvalio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvalio.database.ViolationDbHelper;
import com.talvalio.http.network.AddCarApi;
import com.talvalio.model.entity.Car;
import com.talvalio.model.manager.UserManager;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.MessageActivity;
import com.talvalio.ui.activity.usergrant.MessageCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gateway.Account;

/** Message centre, lists and detail. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Before
    public void setUp() throws Exception {
        ViolationDbHelper.release();
    }


    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    @Test
    public void centreShowsCategoriesAndNotices() throws Exception {
        Account a = AppHarness.loggedIn("13800000171");
        Car car = new Car();
        car.setCarnumber("京A17001");
        car.setEnginenumber("E17001");
        car.setCarcode("");
        assertEquals("1000", AddCarApi.addCar(car).getCode());
        assertEquals(1, gateway.Messages.unreadCount(a.accountId));

        Activity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        AppHarness.waitFor(() -> texts(centre.getWindow().getDecorView()).contains("新用户送代办优惠券"));
        String shown = texts(centre.getWindow().getDecorView());
        System.out.println("CENTRE " + shown);
        assertTrue(shown, shown.contains("车辆消息"));
        assertTrue(shown, shown.contains("京A17001"));

        // a tap on the category opens its list, which shows the message
        android.support.v7.widget.RecyclerView rv = centre.findViewById(com.talvalio.R.id.rv_message);
        View row = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).contains("车辆消息")) {
                row = rv.getChildAt(i);
            }
        }
        row.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals(MessageActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals("car", open.intent.getStringExtra("msgBizType"));
        Activity list = Robolectric.buildActivity(MessageActivity.class, open.intent).setup().get();
        AppHarness.waitFor(() -> texts(list.getWindow().getDecorView()).contains("京A17001暂无待处理违章"));
        String listed = texts(list.getWindow().getDecorView());
        System.out.println("LIST " + listed);
        assertTrue(listed, listed.contains("车辆消息"));

        // leaving marks it read at the server and tells the centre (1007)
        list.findViewById(com.talvalio.R.id.ll_toolbar_left).performClick();
        assertEquals(1007, shadowOf(list).getResultCode());
        AppHarness.waitFor(() -> gateway.Messages.unreadCount(a.accountId) == 0);
        shadowOf(centre).receiveResult(open.intent, 1007, null);
        AppHarness.waitFor(() -> !texts(centre.getWindow().getDecorView()).contains("车辆消息 | 1 |"));

        // the detail page, opened by message id as a push does
        String msgId = com.talvalio.model.manager.MessageManager.getBizTypeMessages("car").get(0).getMsgId();
        Intent detail = new Intent(centre, com.talvalio.ui.activity.MessageDetailPageActivity.class).putExtra("msgId", msgId);
        Activity page = Robolectric.buildActivity(com.talvalio.ui.activity.MessageDetailPageActivity.class, detail).setup().get();
        AppHarness.waitFor(() -> texts(page.getWindow().getDecorView()).contains("消息通知详情"));
        String shownDetail = texts(page.getWindow().getDecorView());
        assertTrue(shownDetail, shownDetail.contains("京A17001暂无待处理违章"));
    }

    @Test
    public void anExpiredTokenSendsTheCentreToLoginAndAListWithoutNameCloses() throws Exception {
        AppHarness.loggedIn("13800000173");
        UserManager.setToken(UserManager.getToken() + "-expired", UserManager.USER_LEVEL_NORMAL);
        Activity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        AppHarness.waitFor(() -> shadowOf(centre).peekNextStartedActivityForResult() != null);
        assertEquals(com.talvalio.ui.activity.usergrant.LoginActivity.class.getName(),
                shadowOf(centre).getNextStartedActivityForResult().intent.getComponent().getClassName());

        Intent noName = new Intent(centre, MessageActivity.class).putExtra("msgBizType", "car");
        assertTrue(Robolectric.buildActivity(MessageActivity.class, noName).setup().get().isFinishing());
    }

    /** An unread message's row in its list shows the unread dot beside the title. */
    @Test
    public void anUnreadMessageShowsItsDotInTheList() throws Exception {
        AppHarness.loggedIn("13800000174");
        Car car = new Car();
        car.setCarnumber("京A17401");
        car.setEnginenumber("E17401");
        car.setCarcode("");
        assertEquals("1000", AddCarApi.addCar(car).getCode());
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("msgBizType", "car").putExtra("msgBizTypeName", "车辆消息");
        Activity list = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        AppHarness.waitFor(() -> texts(list.getWindow().getDecorView()).contains("京A17401暂无待处理违章"));
        TextView title = list.findViewById(com.talvalio.R.id.tv_message_title);
        assertTrue(title.getCompoundDrawables()[2] != null);
    }
}
