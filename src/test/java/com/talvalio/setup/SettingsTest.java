package com.talvalio.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarinor.applib.widget.thirdparty.BadgeView;
import com.drarinor.applib.widget.thirdparty.SwitchView;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.manager.SplashStateManager;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.AppSettingsTask;
import com.talvalio.common.task.CheckVersionTask;
import com.talvalio.http.network.AppApiClient;
import com.talvalio.model.manager.UserManager;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.AboutUsActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.MsgConfigActivity;
import com.talvalio.ui.activity.SetupActivity;
import com.talvalio.ui.fragment.MineFragment;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.update.DownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Settings, about and the update check, and the push preferences. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Lets the app's background work end before the next test resets its database. */
    @After
    public void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        AppHarness.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The device activated and the start's settings loaded. */
    private static void started() {
        AppHarness.useGateway();
        assertTrue(AppApiClient.activateApp("udid-settings", UserManager.getUser().getDeviceId()));
        new AppSettingsTask(null).execute();
        AppHarness.waitFor(() -> !AppSettingsTask.running);
    }

    /** The stand-in's newest release. */
    private static void newestVersion(String version, String forceFlag, String release) {
        Map<String, Object> info = new HashMap<>();
        info.put("fileVersion", version);
        info.put("downloadUrl", "{base}/files/app-release.apk");
        info.put("forceFlag", forceFlag);
        info.put("release", release);
        info.put("updateImage", "");
        gateway.ContentCommands.put("newVersion", info);
    }

    private static void click(View view) throws InterruptedException {
        Thread.sleep(850); // the pages drop taps closer than 400-800 ms
        view.performClick();
        AppHarness.idle();
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        click(activity.findViewById(id));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static BadgeView badgeOf(View target) {
        ViewGroup box = (ViewGroup) target.getParent();
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof BadgeView) {
                return (BadgeView) box.getChildAt(i);
            }
        }
        throw new AssertionError("no badge");
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void settingsFromMeTabShowNewVersionStartTheDownloadAndShowAboutAndShare() throws Exception {
        started();
        newestVersion("1.1", "0", "新增违章提醒");
        new CheckVersionTask().execute(AppActionUtils.getVersionName(MainApplication.getInstance())); // as the start does
        AppHarness.waitFor(() -> "0".equals(MainApplication.appState));
        SplashStateManager.setSplashDisplayed(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AppHarness.waitFor(() -> MainActivity.instance == main && main.getFragmentAt(MainActivity.TAB_MINE) != null);
        click(main, R.id.vg_tab_mine);
        MineFragment mine = (MineFragment) main.getFragmentAt(MainActivity.TAB_MINE);
        AppHarness.waitFor(mine::isViewCreated);
        View setupButton = mine.getView().findViewById(R.id.ib_setup);
        assertEquals(View.VISIBLE, badgeOf(setupButton).getVisibility());

        click(setupButton);
        SetupActivity setup = next(main, SetupActivity.class);
        assertEquals("NEW", badgeOf(setup.findViewById(R.id.tv_check_update)).getText().toString());
        click(setup, R.id.tv_check_update);
        assertEquals("正在检查更新…", AppHarness.toast());
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(update).getTitle().toString());
        assertEquals("新增违章提醒", shadowOf(update).getMessage().toString());
        assertEquals("以后再说", update.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        AppHarness.runStartedServices(); // those the start asked for
        click(update.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent download = shadowOf(MainApplication.getInstance()).peekNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getStringExtra("appUpdate").endsWith("/files/app-release.apk"));
        AppHarness.runStartedServices();
        Intent[] install = new Intent[1];
        AppHarness.waitFor(() -> { // the installer, among the start's permission requests
            for (Intent i; (i = shadowOf(MainApplication.getInstance()).getNextStartedActivity()) != null; ) {
                install[0] = Intent.ACTION_VIEW.equals(i.getAction()) ? i : install[0];
            }
            return install[0] != null;
        });
        assertTrue(install[0].getDataString(), install[0].getDataString().endsWith("update.apk"));
        assertEquals("application/vnd.android.package-archive", install[0].getType());

        click(setup, R.id.tv_about);
        AboutUsActivity about = next(setup, AboutUsActivity.class);
        assertEquals("关于我们", text(about, R.id.tv_title));
        assertEquals("1.0(1)", text(about, R.id.text_version));
        assertEquals("400-000-0000", text(about, R.id.tv_hotlinePhone));
        assertEquals("010-00000000", text(about, R.id.tv_hotlinePhone2));
        shadowOf(MainApplication.getInstance()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(about, R.id.tv_hotlinePhone2);
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-00000000", call.getDataString());

        click(setup, R.id.tv_share);
        Intent chooser = shadowOf(setup).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("已打开分享", AppHarness.toast());
    }

    /** About, opened from settings and turned with the device, comes back showing the about page. */
    @Test
    public void aboutPageSurvivesRotation() throws Exception {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        click(setup, R.id.tv_about);
        ActivityController<AboutUsActivity> about = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(setup).getNextStartedActivity()).setup().recreate();
        assertEquals("关于我们", text(about.get(), R.id.tv_title));
        assertEquals("1.0(1)", text(about.get(), R.id.text_version));
    }

    @Test
    public void updateCheckTellsLatestForcedOrFailedAndCacheIsMeasuredAndCleared() throws Exception {
        started();
        File cached = new File(MainApplication.getInstance().getCacheDir(), "pages.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        AppHarness.waitFor(() -> setup.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        assertEquals("3.0 M", text(setup, R.id.tv_cache_info));

        newestVersion("1.0", "0", "");
        click(setup, R.id.tv_check_update);
        AppHarness.waitFor(() -> "已是最新版本".equals(AppHarness.toast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        newestVersion("2.0", "1", "重要安全更新"); // forced: no "later", no cancel
        click(setup, R.id.tv_check_update);
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("重要安全更新", shadowOf(forced).getMessage().toString());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
        forced.dismiss();

        click(setup, R.id.ll_cache_clean);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要清理缓存吗？", shadowOf(confirm).getMessage().toString());
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        AppHarness.waitFor(() -> "0 M".equals(text(setup, R.id.tv_cache_info)));
        assertFalse(cached.exists());
        click(setup, R.id.ll_cache_clean);
        assertEquals("当前还没产生缓存", AppHarness.toast());
    }

    private static MsgConfigActivity pushSettings() throws Exception {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        click(setup, R.id.tv_push_conf);
        MsgConfigActivity page = next(setup, MsgConfigActivity.class);
        AppHarness.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the page shows the loaded values a second later
        return page;
    }

    private static boolean on(Activity page, int id) {
        return ((SwitchView) page.findViewById(id)).isOpened();
    }

    @Test
    public void pushPreferencesAreLoadedFromAndSavedToTheServer() throws Exception {
        started();
        MsgConfigActivity page = pushSettings();
        assertTrue(on(page, R.id.sv_push_switch) && on(page, R.id.sv_showdetail_switch)
                && on(page, R.id.sv_voice_switch) && on(page, R.id.sv_vibration_switch));

        click(page, R.id.sv_push_switch);
        click(page, R.id.sv_voice_switch);
        click(page, R.id.sv_vibration_switch);
        click(page, R.id.ll_toolbar_left);
        assertTrue(page.isFinishing());
        assertEquals(SPManager.PushStatus.OFF, SPManager.getPushStatus());
        Map<String, Boolean>[] onServer = new Map[1];
        AppHarness.waitFor(() -> !(onServer[0] = AppApiClient.fetchPushConfig()).get("push_voice"));
        assertFalse(onServer[0].get("push_status"));
        assertTrue(onServer[0].get("push_show_detail"));
        assertFalse(onServer[0].get("push_vibration"));

        // The app's own copy lost (say, data cleared): the page shows the server's.
        SPManager.setPushStatus(SPManager.PushStatus.ON);
        SPManager.putBooleanValue("push_voice", true);
        SPManager.putBooleanValue("push_vibration", true);
        page = pushSettings();
        assertFalse(on(page, R.id.sv_push_switch));
        assertTrue(on(page, R.id.sv_showdetail_switch));
        assertFalse(on(page, R.id.sv_voice_switch));
        assertFalse(on(page, R.id.sv_vibration_switch));
    }
}
