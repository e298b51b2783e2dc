package com.talvalio.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.common.manager.AppInitializer;
import com.talvalio.common.manager.SplashStateManager;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.LaunchActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.SplashActivity;
import com.talvalio.ui.activity.WelcomeActivity;
import com.talvalio.ui.fragment.MineFragment;
import com.talvalio.ui.fragment.Tab1Fragment;
import com.talvalio.ui.webview.CommonCxWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;

/** The launcher intent through the app's own start chain, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {

    private static final String PAGES = "https://m.carservice.example/";

    private AppStart.Host host;

    @Before
    public void setUp() {
        host = new AppStart.Host(System.out, null);
        newProcess();
    }

    /** A new process of the app: the statics the start reads begin fresh. */
    private static void newProcess() {
        SplashStateManager.setSplashDisplayed(false);
        AppInitializer.reset();
    }

    @After
    public void endProcess() {
        host.endProcess();
    }

    /**
     * From LaunchActivity over the splash and, on the first run of this version, the guide, to the
     * five tabs named by the stand-in's tab bar with the web tabs from its settings; a recreated
     * main screen does not bring the splash back; a new process of the same version skips the guide.
     */
    @Test
    public void launcherReachesTheTabsShowingTheGuideOnTheFirstRunOnly() {
        AppHarness.useGateway();
        host.launch("");
        host.run();
        assertEquals(Arrays.asList(LaunchActivity.class, MainActivity.class, SplashActivity.class,
                WelcomeActivity.class), host.started);
        host.tap(R.id.btn_start);
        host.run();
        assertTabs((MainActivity) host.top());

        host.recreateTop();
        host.run();
        assertEquals(4, host.started.size()); // no second splash
        assertEquals("发现", ((TextView) host.top().findViewById(R.id.tv_tab2)).getText().toString());

        // the user leaves (the exit dialog ends the process); the same version starts again
        host.endProcess();
        newProcess();
        host.launch("");
        host.run();
        assertEquals(Arrays.asList(LaunchActivity.class, MainActivity.class, SplashActivity.class), host.started);
        assertTabs((MainActivity) host.top());
    }

    /** The guide's "add car" opens the add-car page the stand-in's settings name. */
    @Test
    public void guideAddCarOpensTheServersAddCarPage() {
        AppHarness.useGateway();
        host.launch("");
        host.run();
        host.tap(R.id.btn_add_car);
        host.run();
        assertTrue(host.top() instanceof CommonCxWebViewActivity);
        assertEquals(PAGES + "car/add.html", host.top().getIntent().getStringExtra("url"));
    }

    /** Refusing the splash's permissions shows the app's message and ends the app. */
    @Test
    public void refusedPermissionsEndTheApp() {
        AppHarness.useGateway();
        host.allowPermissions = false;
        host.launch("");
        host.run();
        assertEquals("很抱歉，缺少必要的权限，应用将退出", host.toasts.get(host.toasts.size() - 1));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(Arrays.asList(LaunchActivity.class, MainActivity.class, SplashActivity.class), host.started);
    }

    /** What the web view inside a tab page last loaded. */
    private static String loadedUrl(View v) {
        if (v instanceof WebView) {
            return shadowOf((WebView) v).getLastLoadedUrl();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String url = loadedUrl(((ViewGroup) v).getChildAt(i));
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    private static void assertTabs(MainActivity main) {
        int[] labels = {R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3, R.id.tv_tab4, R.id.tv_tab_mine};
        String[] names = {"首页", "发现", "服务", "商城", "我的"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(names[i], ((TextView) main.findViewById(labels[i])).getText().toString());
        }
        assertTrue(main.getFragmentAt(1) instanceof Tab1Fragment);
        for (int tab = 2; tab <= 4; tab++) {
            String url = loadedUrl(main.getFragmentAt(tab).getView());
            assertTrue(url, url != null && url.startsWith(PAGES + "tab" + tab + ".html"));
        }
        assertTrue(main.getFragmentAt(5) instanceof MineFragment);
    }
}
