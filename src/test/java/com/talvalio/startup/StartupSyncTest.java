package com.talvalio.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.config.CouponConfig;
import com.talvalio.common.manager.AppInitializer;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.UserActivateTask;
import com.talvalio.model.manager.ActivitesManager;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.HomePageAdManager;
import com.talvalio.model.manager.NaviBarItemManager;
import com.talvalio.model.manager.ProvinceManager;
import com.talvalio.model.manager.SnackAdManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.LaunchActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.SplashActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.ui.service.GetCarContentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import gateway.Accounts;
import gateway.ContentCommands;

/** Activation on the first run, auto-login on later runs, and the start-up sync. */
@RunWith(RobolectricTestRunner.class)
public class StartupSyncTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void allowPermissions() {
        AppHarness.useGateway();
        // the user allows what the splash asks for
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Runs the services the app started, as Android would (Robolectric only records them). */
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(GetCarContentService.class.getName(), intent.getComponent().getClassName());
            Robolectric.buildService(GetCarContentService.class, intent).create().startCommand(0, 1);
        }
    }

    /** Whether the app started that activity since the last look. */
    private boolean started(Class<? extends Activity> type) {
        boolean found = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            found |= intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
        }
        return found;
    }

    /** Another start of the app's process: the splash runs the initializer again. */
    private SplashActivity restart() {
        AppInitializer.reset();
        started(Activity.class); // what the earlier run started is gone with it
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void firstRunActivatesAndSyncsThenLaterRunLogsInAutomatically() {
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("fileVersion", "2.1.0");
        version.put("downloadUrl", "http://127.0.0.1/files/app-2.1.0.apk");
        version.put("forceFlag", "0");
        version.put("release", "新增驾照查分");
        version.put("updateImage", "");
        ContentCommands.put("newVersion", version);

        Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        AppHarness.next(MainActivity.class);
        AppHarness.next(SplashActivity.class);
        AppHarness.waitFor(() -> !UserActivateTask.running);
        String token = UserManager.getToken();
        assertEquals("1", Accounts.get().levelOf(token)); // the stand-in's guest token, kept
        assertEquals(Accounts.get().byToken(token).accountId, UserManager.getUser().getAccountId());
        assertFalse(UserManager.isLogined());

        runServices(); // the settings service the initializer started
        AppHarness.waitFor(() -> "http://127.0.0.1/files/app-2.1.0.apk".equals(MainApplication.appUrl)
                && AppBaseSettingManager.getAppBaseSettingByName("tab2Url") != null
                && ActivitesManager.getActivites("activity_splash") != null
                && !SnackAdManager.get(SnackAdManager.POSITION_TAB1).isEmpty()
                && ProvinceManager.getCondition() != null
                && NaviBarItemManager.getAll().size() == 5
                && HomePageAdManager.getHomePageAds().size() == 2);
        assertEquals("https://m.carservice.example/tab2.html",
                AppBaseSettingManager.getAppBaseSettingByName("tab2Url").getModelValue());
        assertEquals("新增驾照查分", MainApplication.appSize);
        assertEquals("春季保养特惠", ActivitesManager.getActivites("activity_splash").getContentOnLine());
        assertEquals("发现", NaviBarItemManager.getAll().get(1).getTabBarTitle());
        String keyVersion = SPManager.getCheckValue();

        // a later run: the stored token goes to account.autoLogin and is kept; the key is not renewed
        restart();
        AppHarness.waitFor(() -> !UserActivateTask.running);
        assertEquals(token, UserManager.getToken());
        assertEquals(Accounts.get().byToken(token).accountId, UserManager.getUser().getAccountId());
        assertFalse(started(LoginActivity.class));
        assertEquals(keyVersion, SPManager.getCheckValue());
    }

    @Test
    public void refusedTokenSendsToLoginButNetworkFailureKeepsIt() {
        restart();
        AppHarness.waitFor(() -> !UserActivateTask.running);
        String token = UserManager.getToken();

        // the server can't be reached: the token stays and no login is asked for
        CouponConfig.cachedValue = "http://127.0.0.1:9/appgw";
        restart();
        AppHarness.waitFor(() -> !UserActivateTask.running);
        assertEquals(token, UserManager.getToken());
        assertFalse(started(LoginActivity.class));

        // the stand-in refuses the token (4001): its message, then the login screen
        AppHarness.useGateway();
        Accounts.get().revoke(token);
        SplashActivity splash = restart();
        AppHarness.waitFor(splash::isFinishing);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tvToastContent);
        assertEquals("登录已过期，请重新登录", toast.getText().toString());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), login.getStringExtra("nextAcitivtyName"));
        assertFalse(UserActivateTask.running);
    }
}
