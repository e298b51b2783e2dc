/*
 * Runs the app's main screen: a ViewPager of five tab fragments and a bottom bar of five tab
 * views. Each tab's label, colors and icons come from navigation items when one exists for that
 * tab, and from resources otherwise. Startup either opens a splash activity or builds content at
 * once; initMainContent then loads base settings asynchronously, the first settings callback
 * builds the pager, and later callbacks push new URLs into the fragments already built. Bus events
 * pass through ActivityHandler onto the UI thread, where they trigger content setup, scheme jumps,
 * badge refresh, the update dialog and login reloads. Tab numbers are 1-based, while pager
 * positions and updateTab indices are 0-based.
 */
package com.talvalio.ui.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarinor.applib.event.Event;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.BitmapUtils2;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.NotificationUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.thirdparty.BadgeView;
import com.drarinor.cxystatistics.core.EventBizBean;
import com.umeng.socialize.UMShareAPI;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseFragment;
import com.talvalio.base.Refreshable;
import com.talvalio.base.TaskFragmentActivity;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.AppEventWatcher;
import com.talvalio.common.manager.DialogHelper;
import com.talvalio.common.manager.JumpManager;
import com.talvalio.common.manager.SplashStateManager;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.common.manager.sp.LocationPrefs;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.UpdateBlocksTask;
import com.talvalio.http.network.AppApiClient;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.SnackAd;
import com.talvalio.model.entity.NaviBarItem;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.ChannelShortcutItemManager;
import com.talvalio.model.manager.MessageManager;
import com.talvalio.model.manager.NaviBarItemManager;
import com.talvalio.model.manager.SnackAdManager;
import com.talvalio.ui.fragment.BaseTabFragment;
import com.talvalio.ui.fragment.MineFragment;
import com.talvalio.ui.fragment.Tab1Fragment;
import com.talvalio.ui.fragment.WebTabFragment;
import com.talvalio.ui.webview.HomeCxWebViewFragment;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.ui.webview.common.CxWebView;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.CommonUtil;
import com.talvalio.util.MiscUtils;
import com.talvalio.util.StatisticsUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends TaskFragmentActivity {

    /**
     * Set in initViewPager and cleared in onDestroy, so it is null before the pager is built and
     * after the activity is destroyed.
     */
    public static MainActivity instance;

    private final static String TAG4 = "MainActivity";

    /**
     * Bundle key under which onSaveInstanceState stores the selected tab and onCreate reads it
     * back.
     */
    private static final String KEY_CURRENT_FRAGMENT_INDEX = "currentFragmentIndex";

    /**
     * Bundle key that carries SplashStateManager's flag across recreation, so a recreated activity
     * does not relaunch the splash.
     */
    private static final String KEY_SPLASH_DISPLAYED = "isSplashDisplayed";

    /**
     * Task ids passed to runTask and switched on in doTaskInBackground and onTaskResult. Both ids
     * yield a list of navigation items.
     */
    private static final int TASK_LOAD_NAVI_BAR = 10;
    private static final int TASK_LOAD_CONFIG = 11;

    private BadgeView badgeView;

    private ActivityHandler eventHandler;

    private BaseFragment currentFragment;

    /**
     * Created on the first settings callback and filled field by field. The same instance is
     * reused afterwards, so a key missing from a later response keeps its earlier value.
     */
    private Tab1Fragment.Tab1AppBaseSettingHolder appBaseSettingHolder;
    /**
     * Tab 2 to 4 page URLs and event ids from the base settings. createFragment reads them to
     * choose each web tab's fragment type, and later settings callbacks read them to reload the
     * pages.
     */
    private String tab2Url, tab2UmengEvent, tab3Url, tab3UmengEvent, tab4Url, tab4UmengEvent;
    private ViewGroup wholePageLayout;

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity in memory. It dispatches each bus event by its id.
     */
    static class ActivityHandler extends Handler {

        WeakReference<MainActivity> activityRef;

        public ActivityHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final MainActivity activity = activityRef.get();

            // Events that arrive after the activity was collected or began finishing are dropped.
            if ((activity != null) && !activity.isFinishing()) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Event event;
                        // A message without an object gets a fresh Event so the lookups below have
                        // something to read. Each comparison calls equals on the literal, so a
                        // null id matches no branch.
                        if (msg.obj == null) {
                            event = new Event();
                        } else {
                            event = (Event) msg.obj;
                        }

                        // This branch builds the content when onCreate opened SplashActivity
                        // instead of calling initMainContent itself.
                        if ("App_LaunchPrepared".equals(event.getEventId())) {
                            activity.initMainContent();

                        } else if ("App_LaunchFinish".equals(event.getEventId())) {
                            Intent intent = activity.getIntent();
                            // The launch intent is handed to JumpManager only when it has scheme
                            // data and its scheme is one of the three direct schemes listed.
                            if (AppActionUtils.hasSchemeData(intent)
                                    && ("cwz.direct".equals(AppActionUtils.getSchemeOrEmpty(intent))
                                            || "ybwz.direct".equals(AppActionUtils.getSchemeOrEmpty(intent))
                                            || "cwzlite.direct".equals(AppActionUtils.getSchemeOrEmpty(intent)))) {
                                JumpManager.handleSchemeIntent(activity, intent);
                            }
                        }
                        else if ("App_MessageChanged".equals(event.getEventId())) {
                            activity.refreshBadges();
                        }
                        else if ("App_UpdateBlocks".equals(event.getEventId())) {
                            activity.refreshBadges();
                        }
                        else if ("App_HasNewVersion".equals(event.getEventId())) {
                            // A new version refreshes the badges and offers the update dialog.
                            // showStartupAd's own flag keeps the dialog to one showing.
                            activity.refreshBadges();
                            activity.showStartupAd();

                        }
                        //刷新登录状态
                        else if ("App_LoginStateChanged".equals(event.getEventId())) {
                            // After a login change the mine data is reloaded, queued statistics
                            // are flushed and the web views' cookies are synced.
                            activity.reloadMineInfo();
                            StatisticsUtil.flushEvents();
                            //web同步cookie
                            BaseWebViewManager.syncLoginCookies(activity);
                        }
                        //刷新消息列表角标
                        else if ("App_MessageChangedFromIM".equals(event.getEventId())) {
                            MessageManager.syncIMMsgUnreadCount(activity);
                        }
                        else if ("App_AppBaseSetting".equalsIgnoreCase(event.getEventId())) {
                            activity.loadAppBaseSettings();
                        }
                    }
                });
            }
        }
    }

    /**
     * Tab numbers are 1-based; pager position is the tab number minus one, so TAB_MINE maps to
     * position 4. TAB_COUNT equals the highest tab number.
     */
    public static final int TAB_1 = 1;
    public static final int TAB_2 = 2;
    public static final int TAB_3 = 3;
    public static final int TAB_4 = 4;
    public static final int TAB_MINE = 5;
    public static final int TAB_COUNT = 5;
    private ViewPager viewPager;
    /**
     * Read in initMainContent before the persisted flag is set, so it is false only on the very
     * first launch. checkNotificationPermission returns early while it is false.
     */
    public boolean isEverLaunched;//是否已经启动过app
    private TabHolder tab1, tab2, tab3, tab4, tabMine;


    /**
     * Set true in initViewPager and false in onDestroy. onActivityResult forwards results to the
     * share API only while it is true.
     */
    public static boolean isRunning = false;

    private AppEventWatcher appEventWatcher;

    /**
     * Each item is matched to a tab by its index string, "1" to "5". An empty list means every tab
     * uses its default resources and all five stay visible.
     */
    private List<NaviBarItem> naviBarItems = new ArrayList<NaviBarItem>();

    /**
     * Makes updateTab record the tab event once per activity, for the tab the activity was asked
     * to open.
     */
    private boolean tabEventSent = false;

    /**
     * Created on the main thread. It runs the delayed update dialog and the icon fallbacks that
     * Glide's listener posts.
     */
    private Handler handler = new Handler();


    /**
     * Registered web views receive resume, pause, host-stop and activity-result calls from this
     * activity. Null views are ignored.
     */
    public void addWebView(CxWebView webView) {
        if (webView != null) {
            webViews.add(webView);
        }
    }

    private List<CxWebView> webViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the selected tab and the splash flag are restored before any content is
        // built.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_CURRENT_FRAGMENT_INDEX)) {
                // The restored tab later overrides the intent's target in initViewPager.
                currentFragmentIndex = savedInstanceState
                        .getInt(KEY_CURRENT_FRAGMENT_INDEX);
            }
            if (savedInstanceState.containsKey(KEY_SPLASH_DISPLAYED)) {
                SplashStateManager.setSplashDisplayed(savedInstanceState.getBoolean(
                        KEY_SPLASH_DISPLAYED));
            }
            // 重用旧的 fragments
            for (int i = 0; i < TAB_COUNT; ++i) {
                // Fragments restored by the fragment manager are reused so recreation does not add
                // duplicates. initViewPager discards them unless exactly TAB_COUNT were found.
                // Each one is looked up by the pager's tag for its position, so the list keeps tab order.
                Fragment f = getSupportFragmentManager().findFragmentByTag(
                        "android:switcher:" + R.id.vp_main + ":" + i);
                // Slots whose fragment is missing or is not a BaseFragment are skipped, so the
                // list can come out shorter than TAB_COUNT.
                if (f instanceof BaseFragment) {
                    fragments.add((BaseFragment) f);
                }
            }
        }

        AppUtils.setStatusBarColor(this, android.support.v4.content.ContextCompat.getColor(this, android.R.color.transparent));

        setContentView(R.layout.activity_main);

        // On API 26 and above a notification needs an existing channel. Creating a channel that
        // already exists with the same id does not reset what the user set for it.
        createNotificationChannels();

        // An exit request ends here, before the bus handler is created, the views are bound or any
        // content is loaded.
        if (isExitAppIntent(getIntent())) {
            AppActionUtils.exitApp(this);
            return;
        }

        eventHandler = new ActivityHandler(this);
        // From here on onEvent receives bus events. onDestroy unregisters.
        EventUtils.register(this);
        // The tab to open comes from the intent and defaults to 1.
        readTargetFragmentIndex(getIntent());

        initViews();

        // Navigation items stored earlier are applied now, so the first tab paint can use their
        // titles and icons before the network fetch returns.
        final List<NaviBarItem> list = NaviBarItemManager.getAll();
        if (list.size() > 0) {
            naviBarItems.addAll(list);
        }

        boolean hasShortcutScheme = false;
        String schemeData = getIntent().getDataString();
        // A data string that starts with "shortcut" marks a launch from a shortcut, which skips
        // the splash.
        if (!TextUtils.isEmpty(schemeData) && schemeData.startsWith("shortcut")) {
            hasShortcutScheme = true;
        }
        // With the splash open, content waits for the App_LaunchPrepared event. A shortcut launch,
        // or a splash already shown, builds content at once.
        if (hasShortcutScheme == false
                && !SplashStateManager.isSplashDisplayed()) {
            this.startActivity(new Intent(this, SplashActivity.class));
        } else {
            initMainContent();
        }
        Intent intent = getIntent();
        // For ACTION_MAIN launches the launch type is recorded: the intent's data string when it
        // has one, "main" otherwise. Other actions record nothing.
        if (intent != null) {
            String data = intent.getDataString();
            if (!TextUtils.isEmpty(data)) {
                String actionType = intent.getAction();
                if (Intent.ACTION_MAIN.equals(actionType)) {
                    // 系统默认启动app
                    StatisticsUtil.recordEventObject(new EventBizBean(getResources().getString(R.string.event_launch_app_type)).setAttr1(intent.getDataString()));
                }
            } else {
                String actionType = intent.getAction();
                if (Intent.ACTION_MAIN.equals(actionType)) {
                    // 系统默认启动app
                    StatisticsUtil.recordEventObject(new EventBizBean(getResources().getString(R.string.event_launch_app_type)).setAttr1("main"));
                }
            }
        }


    }

    /**
     * Registers a high-importance alert channel and a low-importance silent channel. Below API 26
     * the method does nothing.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = Constants.ALERT_CHANNEL_ID;
            NotificationChannel mChannel = new NotificationChannel(channelId,
                    Constants.ALERT_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(mChannel);

            String silentChannelId = Constants.SILENT_CHANNEL_ID;
            mChannel = new NotificationChannel(silentChannelId,
                    Constants.SILENT_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    private void initMainContent() {
        // The flag is read before it is written, so only the first launch sees false and every
        // later launch sees true.
        isEverLaunched = SPManager.getBooleanValue("isEverLaunchApp", false);
        if (!isEverLaunched) {
            SPManager.putBooleanValue("isEverLaunchApp", true);
        }


        // Settings arrive asynchronously. Their first callback builds the pager, so the calls
        // below act on the state that exists before it.
        loadAppBaseSettings();
        updateTabVisibility();
        // On a fresh start the index is still -1, so updateAllTabs returns at once. After
        // recreation it paints the restored selection.
        updateAllTabs();
        viewPager.setCurrentItem(currentFragmentIndex - 1,
                false);

        // The watcher starts only after the content path has been taken, and onDestroy stops it.
        initEventWatcher();
    }

    /**
     * When the watcher fires, the current page is reported in the background. The tag is then used
     * as a source file path: it is copied into the picture cache and the share screen opens on the
     * copy.
     */
    private void initEventWatcher() {
        appEventWatcher = AppEventWatcher.newInstance(this);
        appEventWatcher.setListener(new AppEventWatcher.Listener() {
            @Override
            public void onTriggered(String tag) {
                MainApplication.PageInfo page = MainApplication.getInstance().getCurrentPage();
                if (page != null) {
                    // The report is a network call, so an AsyncTask keeps it off the main thread.
                    // Nothing is reported when no current page is known.
                    new AsyncTask<MainApplication.PageInfo, Void, Void>() {
                        @Override
                        protected Void doInBackground(MainApplication.PageInfo... pageInfo) {
                            if (pageInfo != null && pageInfo.length > 0) {
                                AppApiClient.reportScreenCapture(pageInfo[0].title, pageInfo[0].className, pageInfo[0].url);
                            }
                            return null;
                        }
                    }.execute(page);
                }
                // 截屏分享: the screenshot goes into the picture cache, where the share page reads it
                if (com.drarinor.applib.utils.FileUtils.copyFile(tag, BitmapUtils2.getCachePath("screenshot_share.jpg"), true)) {
                    // The share screen opens only if the copy succeeded. Its title is empty when
                    // there is no current page.
                    startActivity(new Intent(MainActivity.this, ShotcutActivity.class).putExtra("imageName", "screenshot_share.jpg")
                            .putExtra("title", page == null ? "" : page.title));
                }
            }
        });
        appEventWatcher.start();
    }

    /**
     * True only when the intent carries the exitApp extra and its value is true. A null intent
     * gives false.
     */
    private boolean isExitAppIntent(Intent intent) {
        return intent != null && intent.hasExtra("exitApp") && intent.getBooleanExtra("exitApp", false);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.event_cxyapp_p_global_main);
    }

    /**
     * The callback maps each setting to a field by its model name and ignores unknown names. The
     * first callback builds the pager; each later one updates the fragments that already exist.
     * contentLoaded records which case applies.
     */
    private void loadAppBaseSettings() {
        AppBaseSettingManager.getAppBaseSettingsInAsyncTask(new AppBaseSettingManager.AppBaseSettingsGotCallback() {
            @Override
            public void onAppBaseSettingsGot(@NonNull List<AppBaseSetting> appBaseSettings) {
                if (appBaseSettingHolder == null) {
                    appBaseSettingHolder = new Tab1Fragment.Tab1AppBaseSettingHolder();
                }

                for (AppBaseSetting model : appBaseSettings) {
                    String value = model.getModelValue();
                    String umengEvent = model.getUmengEvent();
                    switch (model.getModelName()) {
                        //tab1===================
                        case "syInnerWebUrl":
                            appBaseSettingHolder.innerWebUrl = value;
                            break;

                        //tab2===================
                        case "tab2Url":
                            tab2Url = value;
                            tab2UmengEvent = umengEvent;
                            break;
                        //tab3===================
                        case "tab3Url":
                            tab3Url = value;
                            tab3UmengEvent = umengEvent;
                            break;
                        //tab4===================
                        case "tab4Url":
                            tab4Url = value;
                            tab4UmengEvent = umengEvent;
                            break;
                        //百川开关
                        case "syChezhutehuiSwitch":
                            // Switches read in two ways. This one is on only for "1", while
                            // syCarCardSwitch and syExpressEntranceSwitch are on for anything but
                            // "0". An empty value therefore turns this one off and those two on.
                            appBaseSettingHolder.isBaiChuanEnable = "1".equals(value);
                            break;
                        case "syChezhutehuiName":
                            appBaseSettingHolder.baiChuanTitle = value;
                            break;
                        case "syChezhutehuiUrl":
                            appBaseSettingHolder.baiChuanMoreUrl = value;
                            break;
                        case "h5IndexAddCar":
                            // An empty value falls back to the default URL from Constants. The
                            // same holds for the other h5Index URLs.
                            appBaseSettingHolder.addCarUrl = TextUtils.isEmpty(value) ? Constants.H5Url
                                    .getAddCarUrl() : value;
                            break;
                        case "h5IndexEditCar":
                            appBaseSettingHolder.editCarUrl = TextUtils.isEmpty(value) ? Constants.H5Url
                                    .getEditCarUrl() : value;
                            break;
                        case "h5IndexCarDtl":
                            appBaseSettingHolder.carDtlUrl = TextUtils.isEmpty(value) ? Constants.H5Url
                                    .getCarDetailUrl() : value;
                            break;
                        case "h5IndexViolationList":
                            appBaseSettingHolder.violationListUrl = TextUtils.isEmpty(
                                    value) ? Constants.H5Url
                                    .getViolationListUrl() : value;
                            break;
                        case "h5IndexAnnualVerification":
                            appBaseSettingHolder.annualVerificationUrl = TextUtils.isEmpty(
                                    value) ? Constants.H5Url
                                    .getAnnualCheckUrl() : value;
                            break;
                        case "syInmobiAdEnable":
                            appBaseSettingHolder.isInmobiAdEnable = "1".equals(value);
                            break;
                        case "syCarLogoSelectionUrl":
                            appBaseSettingHolder.carModelSelectUrl = value;
                            break;
                        case "syCarCardSwitch":
                            appBaseSettingHolder.isCarCardEnable = !"0".equals(value);
                            break;
                        case "syExpressEntranceSwitch":
                            appBaseSettingHolder.isSrvEnable = !"0".equals(value);
                            break;
                    }
                }
                //页面已加载时，用appBaseSetting的数据刷新已加载的内容
                if (!contentLoaded) {
                    // The first call builds the pager, and createFragment uses the tab URLs just
                    // read to pick each web tab's fragment type.
                    initViewPager();
                } else {
                    // Position 1 always holds the tab 1 fragment, since createFragment builds it
                    // for tab 1. Each web tab keeps the type chosen when it was created and only
                    // loads the new URL.
                    Tab1Fragment fragment = (Tab1Fragment) getFragmentAt(1);
                    if (fragment != null) {
                        fragment.applySettingHolder(appBaseSettingHolder);
                    }
                    BaseFragment webFragment = getFragmentAt(2);
                    if (webFragment != null) {
                        if (webFragment instanceof HomeCxWebViewFragment) {
                            ((HomeCxWebViewFragment)webFragment).loadUrl(tab2Url, tab2UmengEvent);
                        } else if (webFragment instanceof WebTabFragment) {
                            ((WebTabFragment) webFragment).loadPage(tab2Url, tab2UmengEvent);
                        }
                    }
                    webFragment = getFragmentAt(3);
                    if (webFragment != null) {
                        if (webFragment instanceof HomeCxWebViewFragment) {
                            ((HomeCxWebViewFragment)webFragment).loadUrl(tab3Url, tab3UmengEvent);
                        } else if (webFragment instanceof WebTabFragment) {
                            ((WebTabFragment) webFragment).loadPage(tab3Url, tab3UmengEvent);
                        }
                    }
                    webFragment = getFragmentAt(4);
                    if (webFragment != null) {
                        if (webFragment instanceof HomeCxWebViewFragment) {
                            ((HomeCxWebViewFragment)webFragment).loadUrl(tab4Url, tab4UmengEvent);
                        } else if (webFragment instanceof WebTabFragment) {
                            ((WebTabFragment) webFragment).loadPage(tab4Url, tab4UmengEvent);
                        }
                    }

                }
                // Set after either branch, so every later callback takes the update path and
                // onResume starts restoring tabs.
                contentLoaded = true;

            }
        });
    }

    /**
     * Skipped on the first launch. After that the dialog appears at most once every 7 days: 7 × 24
     * × 3600 × 1000 = 604,800,000 ms. A dialog last shown six days ago is skipped; the time is
     * saved as soon as the dialog is shown.
     */
    private void checkNotificationPermission() {
        if (!isEverLaunched) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!NotificationUtils.areNotificationsEnabled(this)) {
                long lastShowTime = SPManager.getLongValue("last_show_notification_permission_time",
                        0L);
                long currentTime = System.currentTimeMillis();
                if (lastShowTime == 0 || (currentTime - lastShowTime > 7L * 24 * 3600 * 1000)) {// 每7天提示一次
                    DialogHelper.showNotificationPermissionDialog(this);

                    SPManager.putLongValue("last_show_notification_permission_time", currentTime);
                }
            }
        }
    }

    /**
     * Falls back to tab 1 when the intent has no tab extra.
     */
    private void readTargetFragmentIndex(Intent intent) {
        targetFragmentIndex  = intent.getIntExtra(Constants.ExtraKey.TAB_INDEX, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values are written before super, next to the subclass's own state. The tab is also
        // stored under the intent extra key.
        outState.putBoolean(KEY_SPLASH_DISPLAYED, SplashStateManager.isSplashDisplayed());
        outState.putInt(KEY_CURRENT_FRAGMENT_INDEX, currentFragmentIndex);
        outState.putInt(Constants.ExtraKey.TAB_INDEX, currentFragmentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An exit request reaching the running activity closes the app instead of switching tabs.
        if (isExitAppIntent(intent)) {
            AppActionUtils.exitApp(this);
            return;
        }

        LogUtils.logDebugTagged("-->", "&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&\n"
                        + " onNewIntent");

        // switchFragment applies the tab even when it is already current, so a new intent always
        // moves the pager.
        readTargetFragmentIndex(intent);
        switchFragment(targetFragmentIndex);
    }

    /**
     * Marks the activity running, starts the navigation fetch, fills the pager and then performs
     * the post-launch checks. It runs from the first settings callback.
     */
    private void initViewPager() {
        instance = this;
        isRunning = true;
        pendingInit = false;

        // The fetched navigation items reach onTaskResult, which repaints and shows or hides the
        // tabs.
        runTask(TASK_LOAD_CONFIG, new Object[0]);

        // Restored fragments are kept only when all five were found. Otherwise the list is cleared
        // and rebuilt in tab order, so position i always holds tab i + 1.
        if (fragments.size() != TAB_COUNT) {
            fragments.clear();
        }

        if (fragments.size() == 0) {
            for (int i = 0; i < TAB_COUNT; ++i) {
                fragments.add(createFragment(i + 1));
            }
        }

        // The adapter stores this same list object.
        FragmentAdapter adapter = new FragmentAdapter(
                getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        // 预加载全部fragment
        viewPager.setOffscreenPageLimit(TAB_COUNT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewPager.setScrollBarFadeDuration(400);
        }

        // A restored tab wins over the intent's tab. On a fresh start the index is -1 and the
        // intent's target stays. The index is then set to TAB_1, so showFragment returns early
        // when the target is also 1; with a restored 3, it moves the pager to position 2.
        int rotation = currentFragmentIndex;

        if (rotation != -1) {
            targetFragmentIndex = rotation;
        }


        currentFragmentIndex = TAB_1;
        showFragment(targetFragmentIndex, false);

        // Without a network the notification check waits until the no-network dialog is dismissed,
        // so the two dialogs appear one after the other.
        if (!MiscUtils.NetworkUtils.isNetworkConnected(this)) {
            DialogHelper.with(this)
                    .showNoNetworkDialog(this)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            checkNotificationPermission();
                        }
                    });
        } else {
            checkNotificationPermission();
        }

        showStartupAd();

        // This only acts when the mine tab is selected.
        refreshMineFragment(this.currentFragmentIndex);

        loadMineInfo();

        BaseWebViewManager.syncLoginCookies(this);

        if (getIntent() != null) {
            // A launch that carries a scan result opens the scanned URL and records the launch
            // type as shortcutScan.
            if (getIntent().hasExtra("scanRst")) {
                handleScanResult(getIntent().getStringExtra("scanRst"));
                StatisticsUtil.recordEventObject(new EventBizBean(getResources().getString(R.string.event_launch_app_type)).setAttr1("shortcutScan"));
            }
        }

    }

    /**
     * Binds the five tab views and the bottom bar. The badge sits on the mine tab's icon, shows at
     * most 99 and hides while its text is empty. Each tab container dims to 0.8 alpha while
     * touched.
     */
    public void initViews() {
        wholePageLayout = (ViewGroup) findViewById(R.id.ll_wholePage);
        viewPager = (ViewPager) findViewById(R.id.vp_main);

        tab1 = new TabHolder();
        tab1.container = (ViewGroup) findViewById(R.id.vg_tab1);
        tab1.icon = (ImageView) findViewById(R.id.iv_tab1);
        tab1.label = (TextView) findViewById(R.id.tv_tab1);

        tab2 = new TabHolder();
        tab2.container = (ViewGroup) findViewById(R.id.vg_tab2);
        tab2.icon = (ImageView) findViewById(R.id.iv_tab2);
        tab2.label = (TextView) findViewById(R.id.tv_tab2);

        tab3 = new TabHolder();
        tab3.container = (ViewGroup) findViewById(R.id.vg_tab3);
        tab3.icon = (ImageView) findViewById(R.id.iv_tab3);
        tab3.label = (TextView) findViewById(R.id.tv_tab3);

        tab4 = new TabHolder();
        tab4.container = (ViewGroup) findViewById(R.id.vg_tab4);
        tab4.icon = (ImageView) findViewById(R.id.iv_tab4);
        tab4.label = (TextView) findViewById(R.id.tv_tab4);

        tabMine = new TabHolder();
        tabMine.container = (ViewGroup) findViewById(R.id.vg_tab_mine);
        tabMine.icon = (ImageView) findViewById(R.id.iv_tab_mine);
        tabMine.label = (TextView) findViewById(R.id.tv_tab_mine);

        badgeView = new BadgeView(this);
        badgeView.setBadgeBackground(9, android.support.v4.content.ContextCompat.getColor(this, R.color.color_accent));
        badgeView.setTargetView(tabMine.icon);
        badgeView.setMaxNumDisp(99);
        badgeView.setBadgeMargin(0, 2, 24, 0);
        badgeView.setHideOnNull(true);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setText("");

        tab1.container.setOnTouchListener(AppActionUtils.createAlphaTouchListener(0.8f));
        tab2.container.setOnTouchListener(AppActionUtils.createAlphaTouchListener(0.8f));
        tab3.container.setOnTouchListener(AppActionUtils.createAlphaTouchListener(0.8f));
        tab4.container.setOnTouchListener(AppActionUtils.createAlphaTouchListener(0.8f));
        tabMine.container.setOnTouchListener(AppActionUtils.createAlphaTouchListener(0.8f));
    }

    /**
     * Returns the root layout that the snack ad mask is placed on.
     */
    public ViewGroup getWholePageLayout() {
        return wholePageLayout;
    }

    public boolean showSnackAd(SnackAd snackAd) {
        return SnackAdManager.showMaskSnackAdIfNeed(wholePageLayout, snackAd);
    }

    /**
     * Reads the mine count, stored as a string, where a non-number counts as 0. It shows the count
     * on the badge and moves the badge to suit its text. It then passes tab 1 the sum of the
     * message and IM unread counts, plus whether any normal message is unread.
     */
    public void refreshBadges() {
        int totalCount = CastUtils.castToInt(SPManager.getStringValue("mine_total_count", "0"), 0);
        // Hiding on an empty value applies only when appState is "2".
        badgeView.setHideOnNull("2".equals(MainApplication.appState));

        if (totalCount > 0) {
            badgeView.setBadgeCount(totalCount);
            // Counts above 99 show "..." instead of a number.
            if (totalCount > 99) {
                badgeView.setText("...");
            }
            // The margin follows the badge's final text. A count of 7 gives "7", one character,
            // and margin (0, 2, 20, 0); a count of 150 gives "...", three characters, and margin
            // (0, 2, 10, 0).
            adjustBadgePosition(badgeView.getText().toString());
        } else {
            badgeView.setText("");
            adjustBadgePosition("");
        }

        Tab1Fragment fragment = (Tab1Fragment) getFragmentAt(1);
        // Tab 1 is updated only once its views are ready.
        if (fragment != null && fragment.isViewReady()) {
            int imUnreadCount = SPManager.getIntValue("message_im_unread", 0);
            boolean showBadge = SPManager.getNormalUnreadCount() > 0;
            fragment.updateBadgeCount(SPManager.getIntValue("msg_total_unread_count", 0) + imUnreadCount, showBadge);

        }

    }

    /**
     * Longer text gets a smaller right margin. Text longer than three characters keeps whatever
     * margin was set last.
     */
    private void adjustBadgePosition(String badgeText) {
        switch (badgeText.length()) {
            case 0:
                badgeView.setBadgeMargin(0, 3, 22, 0);
                break;
            case 1:
                badgeView.setBadgeMargin(0, 2, 20, 0);
                break;
            case 2:
                badgeView.setBadgeMargin(0, 2, 14, 0);
                break;
            case 3:
                badgeView.setBadgeMargin(0, 2, 10, 0);
                break;
        }
    }

    /**
     * Tab fragments in tab order: position i holds tab i + 1. onCreate fills it from restored
     * fragments and initViewPager from new ones.
     */
    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    private boolean hasShownStartupAd = false;
    /**
     * 1-based selected tab; -1 until a tab is chosen.
     */
    private int currentFragmentIndex = -1;
    /**
     * Tab requested by the intent, 1 by default. initViewPager opens it, and updateTab records its
     * event once.
     */
    private int targetFragmentIndex = 1;

    /**
     * Takes a 1-based tab number. Out-of-range numbers give null, and so does every number while
     * the list is empty, before the pager is built. For example, tab 5 returns element 4.
     */
    public BaseFragment getFragmentAt(int pos) {
        if (pos <= 0 || pos > fragments.size()) {
            return null;
        }
        return fragments.get(pos - 1);
    }

    /**
     * Selecting the tab that is already current does nothing. Otherwise it updates the current
     * fragment, refreshes it when asked and the fragment is a BaseTabFragment, repaints the bar
     * and moves the pager without animation.
     */
    public void showFragment(int tab, boolean needRefresh) {
        if (this.currentFragmentIndex == tab) {
            return;
        }

        this.currentFragmentIndex = tab;
        currentFragment = getFragmentAt(tab);

        if (needRefresh && currentFragment instanceof BaseTabFragment) {
            ((BaseTabFragment) currentFragment).refreshTab();
        }
        updateAllTabs();

        viewPager.setCurrentItem(tab - 1, false);
        LogUtils.logDebugTagged("--->", "showFragment " + tab);

    }

    /**
     * Unlike showFragment, it applies even when the tab is already current, never refreshes and
     * leaves currentFragment as it was.
     */
    public void switchFragment(int tab) {
        this.currentFragmentIndex = tab;

        updateAllTabs();
        viewPager.setCurrentItem(tab - 1, false);

        LogUtils.logDebugTagged("--->", "showFragment index=" + tab);

    }

    /**
     * Does nothing until a tab is selected. Each of the five tabs is then painted as selected or
     * not; tab 3 selects index 2.
     */
    private void updateAllTabs() {
        if (this.currentFragmentIndex <= 0) {
            return;
        }
        for (int i = 0; i < TAB_COUNT; ++i) {
            updateTab(i,
                    i == this.currentFragmentIndex - 1);
        }
    }

    /**
     * Takes a 0-based index. It fills in the tab's title, colors, icons and event id, from its
     * navigation item when one exists or from resources otherwise. The event id is stored on the
     * container for onClick, and the requested tab's event is recorded once.
     */
    private void updateTab(final int index, boolean selected) {// index+1=tab val
        if (index < 0 || index > TAB_COUNT - 1) {
            return;
        }

        String tabName = "";
        int normalColor = android.support.v4.content.ContextCompat.getColor(this, R.color.text_gray);
        int selectedColor = android.support.v4.content.ContextCompat.getColor(this, R.color.color_primary);

        int rawIconId = -1;
        int onIconRawId = -1;
        String offIconCachedFile="",onIconCachedFile="";
        TabHolder tab = null;
        String eventId = "";
        // A navigation item also switches the icons to cached files named per tab, with the
        // bundled drawables as fallback.
        NaviBarItem naviBarItem = getNaviBarItemAt(index);


        switch (index + 1) {
            case 1:
                if (naviBarItem == null) {
                    eventId = getString(R.string.cxy_event_tab1);
                    tabName = getString(R.string.tab1_name);
                } else {
                    eventId = TextUtils.isEmpty(naviBarItem.getEventId())?getString(R.string.cxy_event_tab1):naviBarItem.getEventId();
                    tabName = naviBarItem.getTabBarTitle();
                    offIconCachedFile="iconTab1.png";
                    onIconCachedFile="iconTab1Checked.png";
                }
                rawIconId = R.drawable.rb_seletor_main_acitvity_bar_tab1_default_v2;
                tab = tab1;
                onIconRawId= R.drawable.rb_seletor_main_acitvity_bar_tab1_press_v2;
                break;
            case 2:
                if (naviBarItem == null) {
                    eventId = getString(R.string.cxy_event_tab2);
                    tabName = getString(R.string.tab2_name);

                } else {
                    eventId =   TextUtils.isEmpty(naviBarItem.getEventId())?getString(R.string.cxy_event_tab2):naviBarItem.getEventId();
                    tabName = naviBarItem.getTabBarTitle();
                    offIconCachedFile="iconTab2.png";
                    onIconCachedFile="iconTab2Checked.png";
                }
                rawIconId = R.drawable.rb_seletor_main_acitvity_bar_tab2_default_v2;

                tab = tab2;
                onIconRawId = R.drawable.rb_seletor_main_acitvity_bar_tab2_press_v2;
                break;
            case 3:
                if (naviBarItem == null) {
                    eventId = getString(R.string.cxy_event_tab3);
                    tabName = getString(R.string.tab3_name);
                } else {
                    eventId =  TextUtils.isEmpty(naviBarItem.getEventId())?getString(R.string.cxy_event_tab3):naviBarItem.getEventId();
                    tabName = naviBarItem.getTabBarTitle();
                    offIconCachedFile="iconTab3.png";
                    onIconCachedFile="iconTab3Checked.png";
                }
                rawIconId = R.drawable.rb_seletor_main_acitvity_bar_tab3_default_v2;

                tab = tab3;
                onIconRawId = R.drawable.rb_seletor_main_acitvity_bar_tab3_press_v2;
                break;
            case 4:
                if (naviBarItem == null) {
                    eventId = getString(R.string.cxy_event_tab4);
                    tabName = getString(R.string.tab4_name);
                } else {
                    eventId = TextUtils.isEmpty(naviBarItem.getEventId())?getString(R.string.cxy_event_tab4):naviBarItem.getEventId();
                    tabName = naviBarItem.getTabBarTitle();
                    offIconCachedFile="iconTab4.png";
                    onIconCachedFile="iconTab4Checked.png";
                }
                rawIconId = R.drawable.rb_seletor_main_acitvity_bar_tab4_default_v2;

                tab = tab4;
                onIconRawId = R.drawable.rb_seletor_main_acitvity_bar_tab4_press_v2;
                break;
            case 5:
                if (naviBarItem == null) {

                    eventId = getString(R.string.cxy_event_tab_mine);
                    tabName = getString(R.string.tab_mine_name);
                } else {
                    eventId = TextUtils.isEmpty(naviBarItem.getEventId())?getString(R.string.cxy_event_tab_mine):naviBarItem.getEventId();
                    tabName = naviBarItem.getTabBarTitle();
                    offIconCachedFile="iconTabMine.png";
                    onIconCachedFile="iconTabMineChecked.png";
                }
                rawIconId = R.drawable.rb_seletor_main_acitvity_bar_tab_mine_default_v2;

                tab = tabMine;
                onIconRawId = R.drawable.rb_seletor_main_acitvity_bar_tab_mine_press_v2;
                break;
        }
        // The range check above keeps the index within cases 1 to 5, so the tab is always set when
        // this point is reached.
        if (tab == null) {
            return;
        }

        // A tab with an empty title shows its icon only.
        if (TextUtils.isEmpty(tabName)) {
            tab.label.setVisibility(View.GONE);
        } else {
            tab.label.setText(tabName);
            tab.label.setVisibility(View.VISIBLE);
        }
        tab.icon.setSelected(selected);

        if (selected) {

            if(naviBarItem==null){
                // Without a navigation item the pressed drawable is both the model and the
                // fallback. With one, the cached checked file is tried first.
                new TabIconLoader<Integer>().loadTabIcon(this, tab.icon, onIconRawId, onIconRawId,  true);
            }
            else {
                new TabIconLoader<String>().loadTabIcon(this, tab.icon, onIconRawId, BitmapUtils2.getCachePath(onIconCachedFile),  true);

            }

            // The item's color string is parsed with the resource color passed as the fallback.
            // Without an item an empty string is parsed.
            tab.label.setTextColor(CastUtils.parseColorSafe(naviBarItem==null?"":naviBarItem.getTabBarSelectedTitleColor(),selectedColor));

        } else {

            if(naviBarItem==null){
                Glide.with(this).load(Integer.valueOf(rawIconId)).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(tab.icon);

            }else {
                // The cached off icon loads as a bitmap, and the default drawable shows while it
                // loads and if it fails.
                Glide.with(this).load(BitmapUtils2.getCachePath(offIconCachedFile)).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(rawIconId).error(rawIconId).into(tab.icon);
            }


            tab.label.setTextColor(CastUtils.parseColorSafe(naviBarItem==null?"":naviBarItem.getTabBarNormalTitleColor(),normalColor));
        }

        // onClick reads this tag as the value of the bottom bar event.
        tab.container.setTag(eventId);
        // Only the first paint of the requested tab records its event.
        if (!tabEventSent && index + 1 == targetFragmentIndex) {
            recordEvent(eventId);
            tabEventSent = true;
        }
    }

    /**
     * 对选中tab的图标和文字播放缩放动画
     */
    private void animateTabIcons(final ImageView icon, final TextView label) {
        // Posting defers the animations to the view's queue. Each view gets its own Animation
        // instance so the two runs do not share state.
        icon.post(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.tab_zoom);
                icon.startAnimation(animation);
                animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.tab_zoom);
                label.startAnimation(animation);
            }
        });
    }

    /**
     * False until the first settings callback has built the pager. The settings callback and
     * onResume branch on it.
     */
    private boolean contentLoaded = false;
    private boolean pendingInit = true;

    /**
     * Takes a 1-based tab number. Tabs 2 to 4 get a WebTabFragment when their URL fails
     * AppUtils.isApiVersionValid, and a HomeCxWebViewFragment with that tab's event id otherwise.
     * Any number outside 1 to 5 gets a plain tab 1 fragment.
     */
    private BaseFragment createFragment(int tab) {
        switch (tab) {
            case 1:
                // Only this branch passes the settings holder. The default branch creates tab 1
                // without it.
                return Tab1Fragment.newInstance(appBaseSettingHolder);
            case 2:

                if (!AppUtils.isApiVersionValid(tab2Url)) {//使用传统Webtab方式
                    return WebTabFragment.newInstance(tab2Url, tab2UmengEvent, 2);
                }else{

                    CxWebView.PageConfig pageConfig=new CxWebView.PageConfig();
                    pageConfig.eventId=tab2UmengEvent;
                    return HomeCxWebViewFragment.newHomeInstance(tab2Url, pageConfig);
                }

            case 3:
                if (!AppUtils.isApiVersionValid(tab3Url)) {
                    return WebTabFragment.newInstance(tab3Url, tab3UmengEvent, 3);
                }else{
                    CxWebView.PageConfig pageConfig=new CxWebView.PageConfig();
                    pageConfig.eventId=tab3UmengEvent;
                    return HomeCxWebViewFragment.newHomeInstance(tab3Url, pageConfig);
                }

            case 4:
                if (!AppUtils.isApiVersionValid(tab4Url)) {
                    return WebTabFragment.newInstance(tab4Url, tab4UmengEvent, 4);
                }else{
                    CxWebView.PageConfig pageConfig=new CxWebView.PageConfig();
                    pageConfig.eventId=tab4UmengEvent;
                    return HomeCxWebViewFragment.newHomeInstance(tab4Url, pageConfig);
                }
            case 5:
                return new MineFragment();
            default:
                return new Tab1Fragment();
        }
    }

    /**
     * Fast repeat clicks are ignored. A known tab container records the bottom bar event, then
     * selects its tab with a refresh and calls the fragment's own refresh.
     */
    public void onClick(View v) {
        if (CommonUtil.isFastClick()) {
            return;
        }

        int tabIndex = -1;
        switch (v.getId()) {
            case R.id.vg_tab1:
                tabIndex = TAB_1;
                break;
            case R.id.vg_tab2:
                tabIndex = TAB_2;
                break;
            case R.id.vg_tab3:
                tabIndex = TAB_3;
                break;
            case R.id.vg_tab4:
                tabIndex = TAB_4;
                break;
            case R.id.vg_tab_mine:
                tabIndex = TAB_MINE;
                break;
        }

        if (tabIndex != -1) {
            // The event value is 0-based: the mine tab records 4, along with the tab's event id
            // from its tag.
            recordEventWithValue(getString(R.string.dynamics_event_homepage_bottom_bar), tabIndex - 1, (String) v.getTag());
        }

        if (tabIndex > 0) {
            showFragment(tabIndex, true);
            Refreshable refreshable = (Refreshable) getFragmentAt(tabIndex);
            if (refreshable != null) {
                refreshable.refresh();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled, not auto-repeats. Every back press is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            // On web tabs a loaded WebTabFragment handles back itself, and the exit dialog opens
            // only when handleBack returns true. Any other fragment type gets onBackKeyPressed. A
            // WebTabFragment that has not loaded does nothing.
            if (currentFragmentIndex == TAB_2
                    || currentFragmentIndex == TAB_3
                    || currentFragmentIndex == TAB_4) {
                BaseFragment currentFragment= getFragmentAt(currentFragmentIndex);
                if (currentFragment instanceof WebTabFragment) {
                    WebTabFragment currentWebFragment = (WebTabFragment) currentFragment;
                    if (currentWebFragment != null && currentWebFragment.isLoaded()) {
                        if (currentWebFragment.handleBack()) {
                            DialogHelper.showExitDialog(this);
                        }
                    }
                } else if (currentFragment != null) {
                    currentFragment.onBackKeyPressed();
                }
                return true;

            }

            // On tab 1 and the mine tab, back goes straight to the exit dialog.
            DialogHelper.showExitDialog(this);
            return true;
        }

        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Coming back from the background tells tab 1 it is invisible, when it is the current
        // fragment.
        if (currentFragment != null && currentFragment
                instanceof Tab1Fragment) {
            Tab1Fragment tab1Fragment = (Tab1Fragment) currentFragment;
            tab1Fragment.onInvisible();
        }
    }



    @Override
    protected void onResume() {

        // Registered web views resume before super.
        if (webViews.size() > 0) {
            for (CxWebView item : webViews) {
                if (item != null) {
                    item.onResume();
                }
            }
        }
        super.onResume();

        ToastUtils.cancelLastToast();

        // 只在 initViewPager 后才有 Fragment 实例
        if (contentLoaded) {

            refreshMineFragment(currentFragmentIndex);

            updateAllTabs();

            viewPager.setCurrentItem(currentFragmentIndex - 1,
                    false);

            loadMineInfo();
        }

    }

    /**
     * UpdateBlocksTask.running blocks a second task while one is in flight, so repeated calls
     * start at most one.
     */
    public void loadMineInfo() {
        if (UpdateBlocksTask.running) {
            return;
        }
        new UpdateBlocksTask().execute("mine");
    }

    /**
     * Acts only when the given tab is the mine tab and its view exists; it then rechecks the login
     * timeout.
     */
    private void refreshMineFragment(int index) {
        if (index == TAB_MINE) {
            MineFragment f = (MineFragment) getFragmentAt(TAB_MINE);
            if (f != null && f.isViewCreated()) {
                f.recheckLoginTimeout();
            }
        }
    }

    @Override
    protected void onPause() {
        // Web views pause before super, the mirror of onResume.
        if (webViews.size() > 0) {
            for (CxWebView item : webViews) {
                if (item != null) {
                    item.onPause();
                }
            }
        }
        super.onPause();
    }

    /**
     * With no navigation items all five tabs show. Otherwise a tab shows only when an item has its
     * index: items "1", "2" and "5" hide tabs 3 and 4. Hidden tabs are set first, then visible
     * ones.
     */
    private void updateTabVisibility() {
        List<TabHolder> visibles = new ArrayList<>();
        List<TabHolder> invisibles = new ArrayList<>();

        if (naviBarItems.size() == 0) {
            visibles.add(tab1);
            visibles.add(tab2);
            visibles.add(tab3);
            visibles.add(tab4);
            visibles.add(tabMine);
        } else {
            for (int i = 0; i < TAB_COUNT; ++i) {
                NaviBarItem item = getNaviBarItemAt(i);
                switch (i) {
                    case 0:
                        if (item == null) {
                            invisibles.add(tab1);
                        } else {
                            visibles.add(tab1);
                        }
                        break;
                    case 1:
                        if (item == null) {
                            invisibles.add(tab2);
                        } else {
                            visibles.add(tab2);
                        }
                        break;
                    case 2:
                        if (item == null) {
                            invisibles.add(tab3);
                        } else {
                            visibles.add(tab3);
                        }
                        break;
                    case 3:
                        if (item == null) {
                            invisibles.add(tab4);
                        } else {
                            visibles.add(tab4);
                        }
                        break;
                    case 4:
                        if (item == null) {
                            invisibles.add(tabMine);
                        } else {
                            visibles.add(tabMine);
                        }
                        break;
                }
            }
        }

        for (TabHolder tabHolder : invisibles) {
            tabHolder.container.setVisibility(View.GONE);
        }

        for (TabHolder tabHolder : visibles) {
            tabHolder.container.setVisibility(View.VISIBLE);
        }
    }

    /**
     *
     * @param index 0-4
     * @return 对应位置的导航项，没有时为null
     */
    private NaviBarItem getNaviBarItemAt(int index) {
        // Maps a 0-based index to the item index string "1" to "5". Any other index gives null.
        // When several items share an index, the first in the list wins.
        String targetIndex = "";
        switch (index) {
            case 0:
                targetIndex = "1";
                break;
            case 1:
                targetIndex = "2";
                break;
            case 2:
                targetIndex = "3";
                break;
            case 3:
                targetIndex = "4";
                break;
            case 4:
                targetIndex = "5";
                break;
        }
        if (TextUtils.isEmpty(targetIndex)) {
            return null;
        }
        for (NaviBarItem item : naviBarItems) {
            if (targetIndex.equals(item.getIndex())) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected Object doTaskInBackground(int taskId, Object[] data) throws NormalException {
        switch (taskId) {
            case TASK_LOAD_NAVI_BAR:
                // TASK_LOAD_NAVI_BAR reads the stored items, while TASK_LOAD_CONFIG fetches them
                // from the server.
                return NaviBarItemManager.getAll();
            case TASK_LOAD_CONFIG:
                return AppApiClient.fetchNaviBarItems();
            default:
                return super.doTaskInBackground(taskId, data);
        }
    }

    @Override
    protected void onTaskResult(int taskId, Object taskResult) throws NormalException {
        switch (taskId) {
            case TASK_LOAD_CONFIG:
            case TASK_LOAD_NAVI_BAR:
                List<NaviBarItem> items = (List<NaviBarItem>) taskResult;
                // A null result keeps the current items. A non-null one replaces them, and an
                // empty list brings back the default tabs. Visibility is recomputed in both cases.
                if (items != null) {
                    naviBarItems.clear();
                    naviBarItems.addAll(items);
                    updateAllTabs();
                    // After the repaint the pager is set again to the current tab's position.
                    viewPager.setCurrentItem(currentFragmentIndex - 1,
                            false);
                }
                updateTabVisibility();
                break;
            default:
                super.onTaskResult(taskId, taskResult);
                break;
        }
    }

    /**
     * Pages map one to one onto the shared fragment list. FragmentPagerAdapter tags each fragment
     * "android:switcher:<pager id>:<position>", which is the tag onCreate uses to find restored
     * fragments.
     */
    class FragmentAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> fragments;

        public FragmentAdapter(android.support.v4.app.FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }

    @Override
    protected void onDestroy() {
        // The static fields are cleared first, so getInstance returns null from the start of
        // teardown.
        isRunning = false;
        instance = null;
        EventUtils.unregister(this);

        // Registered web views are told their host has stopped before super.onDestroy.
        if (webViews.size() > 0) {
            for (CxWebView item : webViews) {
                if (item != null) {
                    item.onHostStopped();
                }
            }
        }

        if (appEventWatcher != null) {
            appEventWatcher.stop();
        }

        super.onDestroy();

        // Shortcut items are cleared after super.onDestroy has run.
        ChannelShortcutItemManager.clear();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    /**
     * Shown at most once per activity, only when appState is set and the network type is 1.
     */
    public void showStartupAd() {
        // The update dialog's inputs come from MainApplication. State 0 and state 1 both show the
        // dialog after 100 ms.
        if (MainApplication.appState == null) {
            return;
        }
        if (hasShownStartupAd) {
            return;
        }
        final int networktype = AppActionUtils.getNetworkType(this);
        if (networktype != 1) {
            return;
        }
        // An unparsable appState becomes 2, which matches no case, so nothing is shown and the
        // method can try again later.
        final int index = CastUtils.castToInt(MainApplication.appState, 2);
        switch (index) {
            case 0:
                // The flag is set before the post, so any call during the 100 ms delay returns
                // early.
                hasShownStartupAd = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.showUpdateDialog(MainActivity.this, MainApplication.appUrl, MainApplication.appSize, MainApplication.appState);

                    }
                }, 100);
                break;
            case 1:
                hasShownStartupAd = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.showUpdateDialog(MainActivity.this, MainApplication.appUrl, MainApplication.appSize, MainApplication.appState);
                    }
                }, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // On web tabs the result goes only to that tab's fragment and the method returns. super,
        // the registered web views, the share API and the request-code handling below are then
        // skipped.
        if (currentFragmentIndex == 2
                || currentFragmentIndex == 3
                || currentFragmentIndex == 4) {
            getFragmentAt(currentFragmentIndex).onActivityResult(requestCode,
                    resultCode, data);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);


        if (webViews.size() > 0) {
            for (CxWebView webView : webViews) {
                if (webView != null) {
                    webView.onActivityResult2(requestCode, resultCode, data);
                }
            }
        }

        // The share API gets the result only while the activity is marked running.
        if(isRunning) {
            // 使用SSO授权必须添加如下代码
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        }

        switch (requestCode) {
            // Request 100 passes the result extra to handleScanResult when the data has extras.
            // Request 106 saves the city only for result code 1004.
            case 100:
                if (data != null && data.getExtras() != null) {
                    final String result = data.getExtras().getString("result");
                    handleScanResult(result);
                }
                break;
            case 104://修改头像结束
                handleHeadResult(resultCode, data);
                break;
            case 106:
                if (resultCode == 1004) {
                    saveCityFromIntent(data);
                }
                break;
            case 107:
            // Requests 107 and 110 both reload tab 1's cars; 107 also resets its car pager.
            case 110:
                refreshTab1Content();
                if(requestCode == 107) {
                    reloadTab1Data();
                }
                break;

        }

    }

    /**
     * A non-empty result opens in the web view, and an empty one shows a toast.
     */
    private void handleScanResult(String url) {
        if (!TextUtils.isEmpty(url)) {
            WebviewManager.openUrl(this, url);
        } else {
            ToastUtils.showShort(this, "请扫描星途二维码");
        }
    }

    /**
     * Nothing is saved unless tab 1's view is ready. The three location values are written before
     * the fragment is told the city changed.
     */
    private void saveCityFromIntent(Intent data) {
        Tab1Fragment fragment = (Tab1Fragment) getFragmentAt(1);
        if (data != null && fragment != null && fragment.isViewReady()) {
            LocationPrefs.putString2("userCityName", data.getStringExtra("city"));
            LocationPrefs.putString2("userCityCode", data.getStringExtra("cityCode"));
            LocationPrefs.putString2("userCityAreaCode", data.getStringExtra("areaCode"));
            fragment.onCityChanged(true);
        }
    }

    /**
     * A result code of -1, RESULT_OK, with a cached head file shows that file. Every other case
     * reloads the head, and nothing happens before the mine tab's view exists.
     */
    private void handleHeadResult(final int paramInt, Intent data) {
        final MineFragment mineFragment = (MineFragment) getFragmentAt(TAB_MINE);
        if (mineFragment == null || !mineFragment.isViewCreated()) {
            return;
        }
        if (paramInt == -1 && data != null) {
            if (data.hasExtra("headCacheFilePath")) {
                mineFragment.showUserInfo(data.getStringExtra("headCacheFilePath"));
                return;
            }
        }
        mineFragment.loadUserHead();

    }

    /**
     * Resets tab 1's car pager once its view is ready.
     */
    private void reloadTab1Data() {
        Tab1Fragment fragment = (Tab1Fragment) getFragmentAt(1);
        if (fragment != null && fragment.isViewReady()) {
            fragment.resetCarPager();
        }
    }

    /**
     * Reloads tab 1's cars once its view is ready, passing false.
     */
    private void refreshTab1Content() {
        Tab1Fragment fragment = (Tab1Fragment) getFragmentAt(1);
        if (fragment != null && fragment.isViewReady()) {
            fragment.reloadCars(false);
        }
    }


    /**
     * POSTING mode runs this on the poster's thread. The message carries the event to
     * ActivityHandler, whose dispatch runs on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(Event event) {
        final Message msg = eventHandler.obtainMessage();
        msg.obj = event;
        eventHandler.sendMessage(msg);
    }

    private void reloadMineInfo() {
        loadMineInfo();
    }


    @Nullable
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    public boolean isStatusBarTintEnabled() {
        return false;
    }

    /**
     * The container, icon and label views of one bottom bar tab.
     */
    private class TabHolder {
        ImageView icon;
        TextView label;
        ViewGroup container;
    }

    /**
     * Loads a tab icon without disk caching and falls back to the given drawable. A selected tab's
     * fallback reloads that drawable through this loader with selected set to false, so a second
     * failure sets the resource directly and no further retries follow. The target plays a GIF
     * once.
     */
    public class TabIconLoader<T>{

        public void loadTabIcon( Context context,final ImageView view,final int resId,final T model,final boolean selected) {
            Glide.with(context).load(model).diskCacheStrategy(DiskCacheStrategy.NONE).
                    listener(new com.bumptech.glide.request.RequestListener<T, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, T requestModel,
                                com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                boolean isFirstResource) {
                            // The fallback is posted through the handler, so it runs on the main
                            // thread as a separate step.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(selected){
                                        new TabIconLoader<Integer>().loadTabIcon(MainActivity.this, view, resId, resId, false);
                                    }
                                    else{
                                        view.setImageResource(resId);
                                    }

                                }
                            });

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, T requestModel,
                                com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                boolean isFromMemoryCache, boolean isFirstResource) {
                            // For a GIF the frame delays are summed and logged; three frames of
                            // 100, 100 and 200 ms log 400. Returning false lets the target display
                            // the animation.
                            if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {//gif
                                final com.bumptech.glide.load.resource.gif.GifDrawable gifDrawable = (com.bumptech.glide.load.resource.gif.GifDrawable) resource;
                                final com.bumptech.glide.gifdecoder.GifDecoder decoder = gifDrawable.getDecoder();
                                long len=0;
                                for(int i=0;i<gifDrawable.getFrameCount();i++){
                                    len+=decoder.getDelay(i);
                                }
                                Log.e(TAG4, "动画时长"+len);
                                return false;
                            }
                            else if(resource instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable){
                                // A still image is loaded again as a bitmap into the view.
                                // Returning true stops the default target from setting the
                                // drawable.
                                Glide.with(MainActivity.this).load(model).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(view);
                                return true;
                            }
                            else{
                                // Any other drawable type takes the same fallback as a failed
                                // load.
                                if(selected){
                                    new TabIconLoader<Integer>().loadTabIcon(MainActivity.this, view, resId, resId, false);
                                }
                                else{
                                    view.setImageResource(resId);
                                }
                                return true;
                            }

                        }
                    }).into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(view, 1));
        }
    }

}
