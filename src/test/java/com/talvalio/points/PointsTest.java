package com.talvalio.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.common.task.AppSettingsTask;
import com.talvalio.common.task.RuleTask;
import com.talvalio.database.ViolationDbHelper;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.IntegralActivity;
import com.talvalio.ui.activity.IntegralRecordListActivity;
import com.talvalio.ui.activity.MyInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import gateway.Account;

/** The points centre: total, daily sign-in, tasks, rules and history, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    /** Each test on its own database (the helper is a static singleton). */
    @Before
    public void freshDatabase() throws Exception {
        ViolationDbHelper.release();
    }

    @After
    public void settle() {
        AppHarness.waitFor(() -> {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    private static Account loggedIn(String phone) throws Exception {
        Account a = AppHarness.loggedIn(phone);
        new AppSettingsTask(null).execute();
        AppHarness.waitFor(() -> !AppSettingsTask.running);
        return a;
    }

    private static IntegralActivity openCentre() {
        IntegralActivity page = Robolectric.buildActivity(IntegralActivity.class).setup().get();
        ListView tasks = page.findViewById(R.id.lv_task);
        AppHarness.waitFor(() -> tasks.getAdapter().getCount() > 0 && text(page, R.id.tv_signIn).contains("签到+"));
        return page;
    }

    private static String text(Activity page, int id) {
        return text(page.findViewById(id), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(id) != null) {
                out.add(text(row, id));
            }
        }
        return out;
    }

    private static void click(View v) throws InterruptedException {
        Thread.sleep(450); // taps closer than 400 ms are dropped
        assertTrue(v.performClick());
        AppHarness.idle();
    }

    @Test
    public void centreShowsTotalTasksAndSignInThenTheHistory() throws Exception {
        loggedIn("13900001801");
        IntegralActivity page = openCentre();
        assertEquals("0", text(page, R.id.tv_totalIntegral));
        assertEquals("签到+5", text(page, R.id.tv_signIn));
        TabHost tabs = page.findViewById(android.R.id.tabhost);
        assertEquals("新手任务", tabs.getCurrentTabTag());
        ListView tasks = page.findViewById(R.id.lv_task);
        assertEquals("[完善性别, 完善地区, 上传头像, 设置昵称, 添加车辆, 完善车型, 驾照查分, 办理违章]",
                rows(tasks, R.id.tv_left).toString());
        AppHarness.idle();
        assertEquals(2, tabs.getTabWidget().getTabCount()); // the task types in the tab bar, the rows under it
        assertTrue(tasks.getChildCount() > 0 && tasks.getChildAt(0).getHeight() > 0 && tasks.getChildAt(0).isShown());
        assertTrue(tabs.getTabWidget().getChildTabViewAt(1).performClick());
        assertEquals("日常任务", tabs.getCurrentTabTag());
        assertEquals("[签到]", rows(tasks, R.id.tv_left).toString());
        assertTrue(page.findViewById(R.id.ll_mall_entry).isShown()); // the settings name a points mall

        click(page.findViewById(R.id.tv_signIn));
        assertEquals("+5积分", text(ShadowToast.getLatestToast().getView(), R.id.tv_msg));
        assertEquals("5", text(page, R.id.tv_totalIntegral));
        assertEquals("连续签到+6", text(page, R.id.tv_signIn));
        assertTrue(!page.findViewById(R.id.tv_signIn).isClickable());

        click(page.findViewById(R.id.ll_toolbar_right));
        Intent history = shadowOf(page).getNextStartedActivityForResult().intent;
        IntegralRecordListActivity records = Robolectric.buildActivity(IntegralRecordListActivity.class, history).setup().get();
        ListView list = records.findViewById(R.id.lv_recordList);
        AppHarness.waitFor(() -> list.isShown() && list.getAdapter().getCount() > 1);
        assertEquals("签到", rows(list, R.id.tv_content).get(0)); // the stand-in's ledger
        assertEquals("积分 +5分", rows(list, R.id.tv_tip).get(0));
        assertEquals("已经是最后一页了", rows(list, R.id.tv_content).get(1));
    }

    /** The row at this name in the task list, as the list shows it. */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, R.id.tv_left))) {
                return row.findViewById(R.id.layout_wholeItem);
            }
        }
        throw new AssertionError("no task " + name);
    }

    /** Each task row goes where its action says; a done task does nothing; the rules come from the server. */
    @Test
    public void taskRowsOpenTheirPagesOrTheRules() throws Exception {
        loggedIn("13900001802");
        IntegralActivity page = openCentre();
        ListView tasks = page.findViewById(R.id.lv_task);

        click(row(tasks, "完善性别")); // a local page: the profile
        assertEquals(MyInfoActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        click(row(tasks, "办理违章")); // a web page
        assertEquals("https://m.carservice.example/violation/handle.html", shadowOf(page).getNextStartedActivity().getStringExtra("url"));
        click(page.findViewById(R.id.ll_mall_entry)); // the points mall of the settings
        assertEquals("https://m.carservice.example/points_shop.html", shadowOf(page).getNextStartedActivity().getStringExtra("url"));

        TabHost tabs = page.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("日常任务");
        click(row(tasks, "签到")); // its rules, from points.getPointsDesc
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String rules = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(rules, rules.contains("第一天签到得5分"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // signed in: on the reloaded page the task is done and its row no longer answers
        click(page.findViewById(R.id.tv_signIn));
        IntegralActivity again = openCentre();
        ((TabHost) again.findViewById(android.R.id.tabhost)).setCurrentTabByTag("日常任务");
        View signRow = row(again.findViewById(R.id.lv_task), "签到");
        assertTrue(!signRow.isEnabled());
        Thread.sleep(450);
        signRow.performClick();
        AppHarness.idle();
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Without the server: the cached total and rules stay, with the app's messages. */
    @Test
    public void withoutTheServerTheCentreKeepsWhatItHadAndSignInAsksForTheNetwork() throws Exception {
        loggedIn("13900001803");
        IntegralActivity first = openCentre();
        click(first.findViewById(R.id.tv_signIn));
        first.finish();
        IntegralActivity second = openCentre(); // its total (5) is cached
        AppHarness.waitFor(() -> "5".equals(text(second, R.id.tv_totalIntegral)) && !RuleTask.loading);

        com.talvalio.common.config.CouponConfig.cachedValue = "http://127.0.0.1:9/appgw"; // nothing answers
        IntegralActivity page = Robolectric.buildActivity(IntegralActivity.class).setup().get();
        ListView tasks = page.findViewById(R.id.lv_task);
        AppHarness.waitFor(() -> tasks.getAdapter().getCount() > 0);
        assertEquals("网络异常，请检查网络后重试", AppHarness.toast());
        assertEquals("5", text(page, R.id.tv_totalIntegral));
        assertEquals(8, tasks.getAdapter().getCount());
        click(page.findViewById(R.id.tv_signIn));
        assertEquals("请打开网络, 重新进入此页面", AppHarness.toast());
    }
}
