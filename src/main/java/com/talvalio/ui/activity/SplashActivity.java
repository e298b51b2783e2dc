/*
 * Shows the launch screen while app initialization runs, then opens the welcome guide or ends the
 * launch. After the permission check, startSplash records a start time, starts the background ad
 * task and runs AppInitializer. The initializer callbacks set launchPrepared, while the ad task or
 * the local activity splash set adLoadFinished and decide what is displayed. scheduleFinish sets a
 * shared deadline of 6 or 9 seconds through a delayed runnable and a 100 ms countdown that fills
 * the circular skip button. Clicking an ad sets adClicked, which holds off the timed exit until
 * the opened page returns with request code 116.
 */
package com.talvalio.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.event.Event;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.FileUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.CircleProgressView;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.TaskActivity;
import com.talvalio.common.manager.AppInitializer;
import com.talvalio.common.manager.DeviceInfoManager;
import com.talvalio.common.manager.SplashStateManager;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.ActivityCountDownTimer;
import com.talvalio.http.network.AdvertApi;
import com.talvalio.model.Advert;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.OnPermissionCheckCallback;
import com.talvalio.model.entity.Activities;
import com.talvalio.model.manager.ActivitesManager;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.AppActionUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * 类描述：开屏
 **/
public class SplashActivity extends TaskActivity implements View.OnClickListener {

    protected final static String TAG7 = "SplashActivity";
    /**
     * Display time when API ads are off; getSplashDuration uses 9000 ms instead when they are on.
     */
    private static final long DEFAULT_SPLASH_DURATION = 6000L;
    /**
     * Progress shown once initialization starts; the countdown then maps the remaining time onto
     * the range 20 to 100.
     */
    private static final int PROGRESS_START = 20;
    /**
     * Task code for the background job that reports device info and, in API ad mode, fetches the
     * advert.
     */
    private static final int REQUEST_AD_CODE = 30;
    /**
     * Static handler that carries finishRunnable, which finishSplash removes again.
     */
    private static Handler sMainHandler = new Handler();
    private Advert advert;                           //获取的advert对象
    private ImageView adImageView;               //广告图片显示
    private ImageView gifImageView;
    private CircleProgressView progressView;
    private ViewGroup rootView;
    private boolean hasSplashGif = false;
    /**
     * Set when an ad or the activity banner has been clicked; while true, timed finishing is
     * suppressed so the user can come back from the opened page.
     */
    private boolean adClicked = false;
    /**
     * Set when there is no ad to wait for (empty or failed ad request, no activity splash) or when
     * skip was pressed; once initialization is also done, the splash closes after 600 ms instead
     * of waiting for the timer.
     */
    private boolean adLoadFinished = false;
    /**
     * Set by the initializer callbacks; scheduleFinish and the ad paths do not close the splash
     * until it is true.
     */
    private boolean launchPrepared = false;
    /**
     * True when the stored guide version equals the current version code; false makes finishSplash
     * open WelcomeActivity.
     */
    private boolean isVersionUnchanged = false;          //当前版本是否已显示过功能介绍（欢迎页）
    private ActivityCountDownTimer countDownTimer;
    private long startTime;
    private Activities activities;
    private File gifFile;
    /**
     * Created once by scheduleFinish and posted for the remaining time; finishSplash removes it
     * from sMainHandler.
     */
    private Runnable finishRunnable;
    /**
     * True when the setting spAdEnable equals "1"; selects the fetched advert over the locally
     * configured activity splash and the 9-second duration.
     */
    private boolean isSplashFromApiAd = false;

    /**
     * Everything past layout setup waits for the permission result: with all permissions granted
     * the splash starts, otherwise a toast is shown and the app exits after a 500 ms delay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.setActive(true);
        SplashStateManager.setSplashDisplayed(true);
        AppActionUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent));

        setPageInfo(this, getResources().getString(R.string.activity_splash));
        setContentView(R.layout.activity_splash);

        rootView = (ViewGroup) findViewById(R.id.root);
        adImageView = (ImageView) findViewById(R.id.iv_apiad_splash);
        gifImageView = (ImageView) findViewById(R.id.iv_splash_gif);

        requestPermissions2(new OnPermissionCheckCallback() {

            @Override
            public void onFinish(boolean isAllPermitted, String[] permissionNames, int[] permissionValues) {
                if (isAllPermitted) {
                    startSplash();
                } else {
                    ToastUtils.makeShortToast("很抱歉，缺少必要的权限，应用将退出");
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            AppActionUtils.exitApp(SplashActivity.this);
                        }
                    }, 500);
                }
            }
        }, AppInitializer.getPermissions());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppActionUtils.setLightStatusBar(SplashActivity.this, true);
    }

    /**
     * Chooses the ad mode, starts the clock and the ad task, then runs app initialization whose
     * callbacks decide when the splash may close.
     */
    private void startSplash() {
        AppBaseSetting appBaseSetting = AppBaseSettingManager.getAppBaseSettingByName("spAdEnable");
        if (appBaseSetting != null && "1".equals(appBaseSetting.getModelValue())) {
            isSplashFromApiAd = true;
        }
        LogUtils.logDebugTagged("-->", "startSplash isSplashFromApiAd=" + isSplashFromApiAd);

        startTime = System.currentTimeMillis();
        rootView.setOnClickListener(this);
        // With nothing stored the -2 default is compared, so for a non-negative version code the
        // guide counts as not yet shown.
        isVersionUnchanged =
                SPManager.getIntValue("function_scroller_played_version", -2)
                        == AppUtils.getVersionCode(this);

        initProgressView();

        showProgress = false;
        final boolean activated = UserManager.isActivated();
        // Activated users report device info and fetch the ad at once; others wait until
        // initialization ends in onFinish2.
        if (activated) {
            executeTask(REQUEST_AD_CODE, DeviceInfoManager.getDeviceInfo(this));
        }

        LogUtils.trackCostWithMessage(TAG7, LogUtils.CostStatus.START, "");
        // Without API ads the ad image is hidden and the locally configured activity splash is
        // used.
        if (!isSplashFromApiAd) {
            adImageView.setVisibility(View.GONE);
            showActivitySplash();
        }

        AppInitializer.initialize(this, new AppInitializer.InitCallback() {

            // Runs when initialization begins: marks the launch prepared and starts the countdown
            // from 20 percent.
            @Override
            public void onStart() {
                super.onStart();
                EventUtils.postEvent(new Event("App_LaunchPrepared"), false);
                launchPrepared = true;
                updateProgress(PROGRESS_START);
                scheduleFinish(false);
            }

            // Only announces App_LaunchPrepared; launchPrepared is left unchanged here.
            @Override
            public void onSkipped() {
                super.onSkipped();
                EventUtils.postEvent(new Event("App_LaunchPrepared"), false);
            }

            // Runs when initialization ends. In non-ad mode it shows the cached image, GIFs
            // included; non-activated users get their ad task started here. If no ad is pending
            // the splash closes 600 ms later, otherwise scheduleFinish runs again, which keeps the
            // runnable and timer if onStart already created them.
            @Override
            public void onFinish2(boolean isAllSucceed, String errorMsg) {
                super.onFinish2(isAllSucceed, errorMsg);
                if (!isSplashFromApiAd) {
                    loadSplashGif(true);
                }

                if (!activated) {
                    EventUtils.postEvent(new Event("App_LaunchPrepared"), false);
                    executeTask(REQUEST_AD_CODE, DeviceInfoManager.getDeviceInfo(SplashActivity.this));
                }
                if (!isAllSucceed) {
                    ToastUtils.makeShortToast(errorMsg);
                }

                launchPrepared = true;
                if (adLoadFinished) {
                    adImageView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finishSplash();
                        }
                    }, 600);
                } else {
                    updateProgress(PROGRESS_START);
                    scheduleFinish(false);
                }
            }
        });
    }

    private void initProgressView() {
        View progressParent = findViewById(R.id.fl_progress);
        progressView = (CircleProgressView) findViewById(R.id.cp_jump);
        progressView.setProgress(0);
        progressView.setShowProgressTxt(false);

        progressParent.setVisibility(View.VISIBLE);
        progressParent.setOnClickListener(this);
    }

    /**
     * Performs or schedules the end of the splash; clicked is true only when an opened page
     * returns to onActivityResult. Example with 6000 ms: called 1000 ms after startTime, it posts
     * finishRunnable for 5000 ms and starts a 5000 ms timer; at 2500 ms left a tick sets progress
     * to (1 - 2500/5000) * 80 + 20 = 60.
     */
    private void scheduleFinish(boolean clicked) {
        // While an ad page is open, timed calls are ignored.
        if (adClicked && !clicked) {
            return;
        }
        if (!launchPrepared) {
            // Returning from an ad before initialization is done clears adClicked so the
            // initializer callback can still schedule the exit.
            if (clicked) {
                this.adClicked = false;
            }
            return;
        }
        long now = System.currentTimeMillis();

        // Past the deadline, or back from an ad page, the splash finishes at once.
        if (now >= startTime + getSplashDuration() || clicked) {
            finishSplash();
            return;
        }
        final long remainingMillis = startTime + getSplashDuration() - now;

        // The runnable and timer are created only once, so a later call keeps the first deadline.
        if (finishRunnable == null) {
            finishRunnable = new Runnable() {

                private boolean finished = false;

                @Override
                public void run() {
                    finished = true;
                    // Skipped while an ad page is open; the return through onActivityResult then
                    // finishes instead.
                    if (!adClicked) {
                        finishSplash();
                    }
                }
            };
            sMainHandler.postDelayed(finishRunnable, remainingMillis);
        }

        if (countDownTimer == null) {
            countDownTimer = new ActivityCountDownTimer(this, remainingMillis, 100) {

                @Override
                public void onTickActivity(@Nullable WeakReference<Activity> activityWF, long millisUntilFinished) {
                    if (activityWF != null) {
                        final SplashActivity activity = (SplashActivity) activityWF.get();
                        // The timer cancels itself when the activity is gone or closing.
                        if (activity == null || activity.isFinishing()) {
                            this.cancel();
                        } else {
                            activity.updateProgress((int) ((1 - (float) millisUntilFinished / remainingMillis)
                                    * (100 - PROGRESS_START) + PROGRESS_START));
                        }

                    }
                }

                // Forces the bar to full when the countdown ends.
                @Override
                public void onFinishActivity(@Nullable WeakReference<Activity> activityWF) {
                    if (activityWF != null) {
                        final SplashActivity activity = (SplashActivity) activityWF.get();
                        if (activity != null && !activity.isFinishing()) {
                            activity.updateProgress(100);
                        }
                    }
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Progress only moves forward: a call with 20 after the countdown reached 60 leaves 60.
     */
    private synchronized void updateProgress(final int progress) {
        if (progressView.getProgress() < progress) {
            progressView.setProgress(progress);
        }
    }

    /**
     * The preference splashGif holds the path of a cached image file and splashUrl the address it
     * was downloaded from. A missing file leaves hasSplashGif false. A non-GIF source is loaded
     * whenever the file exists; a GIF source, or an empty splashUrl, is loaded only when isLoadAll
     * is true, which is the call from onFinish2, though hasSplashGif is set either way.
     */
    private void loadSplashGif(boolean isLoadAll) {
        String type = SPManager.getStringValue("splashGif", "");
        String splashUrl = SPManager.getStringValue("splashUrl", "");
        if (!TextUtils.isEmpty(type)) {
            if (!new File(type).exists()) {
                return;
            }
            hasSplashGif = true;
            if (!TextUtils.isEmpty(splashUrl) && !splashUrl.endsWith(".gif")) {
                Glide.with(SplashActivity.this).load(type).into(gifImageView);
            } else if (isLoadAll) {
                Glide.with(SplashActivity.this).load(type).into(gifImageView);
            }
        }
    }

    private long getSplashDuration() {
        return isSplashFromApiAd ? 9000L : DEFAULT_SPLASH_DURATION;
    }

    @Override
    protected Object doTaskInBackground(int taskCode, Object... params) throws NormalException {
        switch (taskCode) {
            case REQUEST_AD_CODE:
                AdvertApi.reportDeviceInfo((DeviceInfoManager.DeviceInfo) params[0], "", 1);
                if (isSplashFromApiAd) {
                    List<Advert> advertList = AdvertApi.fetchAdverts("");
                    if (advertList.size() > 0) {
                        return advertList.get(0);
                    }
                }
                return null;
            default:
                return super.doTaskInBackground(taskCode, params);
        }
    }

    @Override
    protected void onTaskResult(int taskId, Object[] params, Object result) throws NormalException {
        super.onTaskResult(taskId, params, result);
        switch (taskId) {
            case REQUEST_AD_CODE:
                LogUtils.trackCostWithMessage(TAG7, LogUtils.CostStatus.STEP, "" + result);

                if (result != null) {
                    rootView.setBackgroundResource(R.color.white);
                    advert = (Advert) result;
                    // thumbnail(0.1f) shows a tenth-size version first while the full image loads.
                    Glide.with(SplashActivity.this).load(advert.getImgUrl()).thumbnail(0.1f).into(adImageView);
                    DeviceInfoManager.reportAdShows(this, Collections.singletonList(advert));

                    //显示底部区域
                    findViewById(R.id.iv_splash_bottom).setVisibility(View.VISIBLE);
                    adImageView.setVisibility(View.VISIBLE);

                    recordEvent(R.string.event_cxyapp_p_youxin_splashShow);
                } else if (isSplashFromApiAd) {
                    adLoadFinished = true;
                    if (launchPrepared) {
                        adImageView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                finishSplash();
                            }
                        }, 600);
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onTaskError(int taskId, Object[] params, Exception e) {
        super.onTaskError(taskId, params, e);
        switch (taskId) {
            case REQUEST_AD_CODE:
                adLoadFinished = true;
                if (launchPrepared) {
                    adImageView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finishSplash();
                        }
                    }, 600);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reports the click with code 116 and sets adClicked, which stops the timed exit.
            case R.id.iv_apiad_splash: {
                if (adClicked) break;
                if (advert != null) {
                    DeviceInfoManager.reportAdClick(SplashActivity.this, advert, 116);
                    recordEvent(R.string.event_cxyapp_e_youxin_splashClick);

                    adClicked = true;
                }

                break;
            }
            case R.id.root: {
                if (adClicked) break;
                // Opens the activity only when it is marked shown and has an online URL; its event
                // name, if any, is recorded first.
                if (activities != null && !isFinishing() && activities.getIsShow()
                        && !TextUtils.isEmpty(activities.getActivityUrlOnLine())) {
                    String url = activities.getActivityUrlOnLine();
                    if (!TextUtils.isEmpty(activities.getUmengEvent())) {
                        recordEvent(activities.getUmengEvent());
                    }
                    if (!TextUtils.isEmpty(url) && url.contains("http")) {
                        // Request code 116 is what onActivityResult waits for to finish the
                        // splash.
                        WebviewManager.openUrlForResult(this, url, 116);
                        adClicked = true;
                    }
                }

                break;
            }
            // The skip button ends the splash at once, regardless of the timer.
            case R.id.fl_progress:
                adLoadFinished = true;
                finishSplash();
                break;
            default:
                break;
        }
    }

    private void finishSplash() {
        // The timer, delayed runnables and clicks can all reach here, so an activity already
        // finishing returns early.
        if (isFinishing()) {
            return;
        }

        updateProgress(100);

        // When the version changed, WelcomeActivity is started and posts App_LaunchFinish itself
        // when it ends; otherwise the event is posted here.
        if (!startWelcomeIfFirstLaunch()) {
            EventUtils.postEvent(new Event("App_LaunchFinish"), false);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (sMainHandler != null && finishRunnable != null) {
            sMainHandler.removeCallbacks(finishRunnable);
        }

        // Closes only while the base-class active flag is set; the same flag gates starting
        // WelcomeActivity.
        if (active) finish();
    }

    private boolean startWelcomeIfFirstLaunch() {
        if (active && !isVersionUnchanged) {
            startActivity(new Intent(this, WelcomeActivity.class));
            return true;
        }
        return false;
    }

    /**
     * Used only in non-ad mode. With an activity_splash entry that has an icon URL, the cached
     * image is shown and the icon is downloaded in the background so splashGif and splashUrl refer
     * to it; with no icon URL or no entry, any cached file is deleted and the splash is marked
     * ready to close.
     */
    private void showActivitySplash() {
        activities = ActivitesManager.getActivites("activity_splash");

        if (activities != null) {
            loadSplashGif(false);
            if (!hasSplashGif) {
                // Without a cached image the root background becomes transparent.
                rootView.setBackgroundResource(R.color.transparent);
            }

            //加载活动广告
            if (!TextUtils.isEmpty(activities.getActivityIconUrl())) {
                final String iconUrl = activities.getActivityIconUrl();
                if (!TextUtils.isEmpty(iconUrl)) {
                    new AsyncTask<String, Void, Void>() {

                        @Override
                        protected Void doInBackground(String... params) {
                            try {
                                // Integer.MIN_VALUE for both sizes asks Glide for the file at
                                // original size; get() blocks, which this background thread
                                // allows.
                                gifFile = Glide.with(MainApplication.getInstance()).load(params[0])
                                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                            } catch (Exception e) {
                                LogUtils.logErrorThrowable(TAG7, e);
                            }
                            if (gifFile != null) {
                                SPManager.putStringValue("splashGif", gifFile.getPath());
                                SPManager.putStringValue("splashUrl", params[0]);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // Only non-GIF downloads are shown right away; a GIF stays cached and
                            // is shown by loadSplashGif(true).
                            if (!SplashActivity.this.isFinishing() && gifFile != null && !iconUrl.endsWith(".gif")) {
                                Glide.with(SplashActivity.this)
                                        .load(SPManager.getStringValue("splashGif", ""))
                                        .into(gifImageView);
                            }
                        }
                    }.execute(iconUrl);
                } else {
                    final String path = SPManager.getStringValue("splashGif", "");
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        FileUtils.deleteRecursively(new File(path));
                    }

                    adLoadFinished = true;
                    if (launchPrepared) {
                        finishSplash();
                    }
                }
            } else {
                //删除已缓存的开屏图片
                String path = SPManager.getStringValue("splashGif", "");
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    FileUtils.deleteRecursively(new File(path));
                }

                adLoadFinished = true;
                if (launchPrepared) {
                    finishSplash();
                }
            }
        } else {
            // No activity configured: clear the cached image and let the splash close as soon as
            // initialization is ready.
            String path = SPManager.getStringValue("splashGif", "");
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                FileUtils.deleteRecursively(new File(path));
            }

            adLoadFinished = true;
            if (launchPrepared) {
                finishSplash();
            }
        }
    }

    /**
     * Reports every key event as handled.
     */
    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        return true;
    }

    /**
     * Exceptions from starting a service are logged and null is returned instead.
     */
    @Override
    public ComponentName startService(Intent service) {
        ComponentName componentName = null;
        try {
            componentName = super.startService(service);
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG7, e);
        }
        return componentName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 116) {
            scheduleFinish(true);
        }
    }

    @Override
    protected void onDestroy() {
        gifFile = null;
        super.onDestroy();
    }

    @Override
    public String getTitleText() {
        return MainApplication.loadString(R.string.event_cxyapp_p_global_splash);
    }

    @Override
    public boolean isStatusBarTintEnabled() {
        return false;
    }
}
