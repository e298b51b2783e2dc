/*
 * Decides whether to display web-page ads stored by style and position, and shows them as an
 * overlay or a dialog. showMaskSnackAdIfNeed looks up a stored SnackAd and applies its show-type
 * rule. It then records its updated counters through SnackAdDao and hands the chosen URL to
 * showMaskSnackAd, which overlays a web view on the given ViewGroup. A static flag shared by these
 * methods blocks a second overlay while one is up, and each close path resets it.
 * LoadSnackAdConfigTask fetches ad configuration in the background, throttled per account and
 * city, while MaskWebJsInterface lets the page close the overlay.
 */
package com.talvalio.model.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.drarinor.applib.callback.OnFinishListener;
import com.drarinor.applib.dialog.TipManager;
import com.drarinor.applib.event.Event;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.google.gson.Gson;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.manager.sp.LocationPrefs;
import com.talvalio.dao2.SnackAdDao;
import com.talvalio.http.network.SnackAdApi;
import com.talvalio.model.SnackAd;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.webview.common.CxWebView;
import com.talvalio.ui.webview.common.JsApiBridge;
import com.talvalio.ui.webview.common.WebViewLifecycleListener;
import com.talvalio.util.StatisticsUtil;
import com.talvalio.widget.CornerCxyWebView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SnackAdManager {
    private static final String TAG = SnackAdManager.class.getSimpleName();

    /**
     * Style codes passed to SnackAdDao.findByStyleAndPosition; this class itself looks up only
     * STYLE_MASK.
     */
    public final static String STYLE_FLOW = "2";
    public final static String STYLE_MASK = "1";
    public final static String POSITION_VIOLATIONS = "activity_violations";
    public final static String POSITION_VIOLATIONS_HAS_VIOLATION = "activity_has_violation";
    public final static String POSITION_VIOLATIONS_NO_VIOLATION = "activity_no_violation";
    public static final String POSITION_VIOLATIONS_VIOLATION_CAN_AGENT = "activity_violation_can_agent";
    public static final String POSITION_VIOLATIONS_VIOLATION_NO_AGENT = "activity_violation_no_agent";
    public final static String POSITION_FLOW_TAB1 = "activity_app_shouye_xfc_ad";
    public static final String POSITION_TAB1 = "activity_tab1";
    /**
     * Show-type codes compared against SnackAd.getShowType(); any other value leaves display
     * false, so the ad is not shown.
     */
    public final static String TYPE_ALWAYS = "0";
    public final static String TYPE_TIMES_NO_PERIOD = "1";
    public final static String TYPE_ONCE_IN_PERIOD = "2";
    public final static String TYPE_ONCE_IN_TRIGGER = "3";

    /**
     * Created lazily by getGson and reused, including by MaskWebJsInterface.
     */
    private static Gson gson;

    /**
     * Only setMaskSnackAdShowing changes this flag. The close handlers in showMaskSnackAd clear it
     * when the ad is removed.
     */
    private static boolean isMaskSnackAdShowing = false;

    public static boolean showMaskSnackAdIfNeed(ViewGroup viewGroup, String position) {
        SnackAd snackAd = SnackAdDao.findByStyleAndPosition(STYLE_MASK, position);
        return showMaskSnackAdIfNeed(viewGroup, snackAd);
    }

    /**
     * Returns true only when a non-empty URL was handed to showMaskSnackAd. A null ad, an overlay
     * already showing, a failed show-type rule, or an empty URL all return false.
     */
    public static boolean showMaskSnackAdIfNeed(ViewGroup viewGroup, SnackAd snackAd) {
        boolean result = false;
        boolean display = false;
        boolean needSave = false;

        if (snackAd == null) {
            LogUtils.debug(TAG, "snack ad is null");
            return result;
        }

        if (isMaskSnackAdShowing()) {
            LogUtils.debug(TAG, "snack ad is showing now");
            return result;
        }

        String showType = snackAd.getShowType();
        switch (showType) {
            case TYPE_ALWAYS:
                display = true;
                break;
            // Shown at most once per check that DateUtils.isBeforeToday passes, and only while the
            // counter is positive.
            case TYPE_TIMES_NO_PERIOD:
                int showTimes = snackAd.getShowTimes();
                if (showTimes > 0) {
                    String lastDispTime = snackAd.getLastDispTime();
                    if (TextUtils.isEmpty(lastDispTime) || DateUtils.isBeforeToday(lastDispTime)) {
                        display = true;
                        needSave = true;
                        // Example: showTimes 3 is shown and stored as 2; after three displays it
                        // reaches 0 and the showTimes > 0 check blocks it from then on.
                        snackAd.setShowTimes(showTimes - 1);
                        snackAd.setLastDispTime(DateUtils.formatCalendar(Calendar.getInstance(), DateUtils.FORMAT_DATE_TIME));
                    }
                }
                break;
            // Shown when the whole days since the last display reach the period. Example: with
            // period 3, a distance of 2 keeps it hidden and 3 shows it. A negative distance,
            // including the -1 for an unparseable time, also shows it.
            case TYPE_ONCE_IN_PERIOD:
                int period = snackAd.getPeriod();
                if (period > 0) {
                    String lastDispTime = snackAd.getLastDispTime();
                    int dateDistance = calculateDistance(lastDispTime);
                    if (TextUtils.isEmpty(lastDispTime) || dateDistance < 0 || dateDistance >= period) {
                        display = true;
                        needSave = true;
                        snackAd.setLastDispTime(DateUtils.formatCalendar(Calendar.getInstance(), DateUtils.FORMAT_DATE_TIME));
                    }
                }
                break;
            // The trigger string is a JSON array of day-of-week numbers. The ad shows when today
            // is one of them and the last display passes the DateUtils.isBeforeToday check.
            case TYPE_ONCE_IN_TRIGGER:
                if (!TextUtils.isEmpty(snackAd.getTrigger())) {
                    ArrayList<Integer> targetList = new ArrayList<>();
                    targetList = getGson().fromJson(snackAd.getTrigger(), new com.google.gson.reflect.TypeToken<ArrayList<Integer>>() {}.getType());

                    if (targetList != null && targetList.size() != 0) {
                        if (isInTrigger(targetList)) {
                            String lastDispTime = snackAd.getLastDispTime();
                            if (TextUtils.isEmpty(lastDispTime) || DateUtils.isBeforeToday(lastDispTime)) {
                                display = true;
                                needSave = true;
                                snackAd.setLastDispTime(DateUtils.formatCalendar(Calendar.getInstance(), DateUtils.FORMAT_DATE_TIME));
                            }
                        }
                    }
                }
                break;
        }

        if (display) {
            String contentUrl;
            // Logged-in users get the online URL, others the offline one.
            if (UserManager.isLogined()) {
                contentUrl = snackAd.getAdUrlOnLine();
            } else {
                contentUrl = snackAd.getAdUrlOffLine();
            }

            String adId = snackAd.getEventId();
            if (!TextUtils.isEmpty(adId)) {
                // The statistics event is recorded once the show-type rule passes, before the URL
                // is checked for emptiness.
                StatisticsUtil.recordEvent(adId);
            }
            if (!TextUtils.isEmpty(contentUrl)) {
                showMaskSnackAd(viewGroup, contentUrl);
                // The flag is raised only after the overlay was requested; the close, error and JS
                // close paths in showMaskSnackAd lower it.
                setMaskSnackAdShowing(true);
                result = true;
            }
        }

        // The updated counter and timestamp are written back so the next call sees this display.
        if (needSave) {
            SnackAdDao.save(snackAd);
        }

        return result;
    }

    /**
     * Adds the inflated ad layout to viewGroup through TipManager and loads contentUrl into its
     * web view. The overlay and its close button stay invisible until the page finishes loading. A
     * close tap, a load error, an SSL error or the page's "close" command each fade the view out
     * and lower the showing flag. The same TipManager.attachView call with a null parent is what
     * every close path uses on the attached view.
     */
    public static void showMaskSnackAd(@NonNull ViewGroup viewGroup, String contentUrl) {
        final Context context = viewGroup.getContext();
        if (context == null) {
            return;
        }
        ViewGroup extraView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.vg_mask_snack_ad, null);

        final View vClose = extraView.findViewById(R.id.ib_close);
        final CornerCxyWebView cxyWebView = (CornerCxyWebView) extraView.findViewById(R.id.cwv);
        CxWebView.PageConfig pageConfig = new CxWebView.PageConfig();
        pageConfig.toolBarStatus = CxWebView.PageConfig.ToolbarStatus.HIDE;
        // Registered with MainActivity only when the context is that activity.
        if (context instanceof MainActivity) {
            ((MainActivity) context).addWebView(cxyWebView);
        }
        final View view = TipManager.attachView(viewGroup, extraView);
        cxyWebView.setPageConfig(pageConfig);
        cxyWebView.setShowProgressBar(false);
        // The listener passed here is what the page's "close" command runs, through
        // MaskWebJsInterface.
        cxyWebView.load(contentUrl, false, new MaskWebJsInterface(context, cxyWebView, new OnFinishListener() {
            @Override
            public void onFinish() {
                view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                TipManager.attachView(null, view);
                setMaskSnackAdShowing(false);
            }
        }));

        if (view == null) {
            return;
        }

        // Scale the web view from the 375dp design width to the screen width
        cxyWebView.post(new Runnable() {
            @Override
            public void run() {
                int baseWidth = DisplayUtils.dpToPx(context, 375);
                int baseContentWidth = DisplayUtils.dpToPx(context, 325);
                int deviceWidth = DisplayUtils.getScreenWidth(context);
                // Example: at density 3, baseWidth is 1125 px and baseContentWidth 975 px. A 1080
                // px screen gives width 975 * 1080 / 1125 = 936 and height 936 * 354 / 325 = 1019,
                // keeping the 325:354 shape. The size is left unchanged when the screen is exactly
                // 375dp wide or its width is not positive.
                if (deviceWidth != baseWidth && deviceWidth>0) {
                    int newWidth = baseContentWidth * deviceWidth / baseWidth;
                    int newHeight = newWidth * 354 / 325;
                    cxyWebView.getLayoutParams().height = newHeight;
                    cxyWebView.getLayoutParams().width = newWidth;
                }
            }
        });

        view.setVisibility(View.INVISIBLE);
        vClose.setVisibility(View.INVISIBLE);
        // With a null listener set, clicks on the overlay background do nothing.
        view.setOnClickListener(null);
        cxyWebView.setLifecycleListener(new WebViewLifecycleListener() {
            @Override
            public boolean onPageFinished(WebView webView, String url) {
                // The visibility check makes the fade-in run only on the first finished page, not
                // on later loads in the same view.
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The close button appears 1000 ms after the page, so it cannot be
                            // tapped before the content has faded in.
                            vClose.setVisibility(View.VISIBLE);
                        }
                    }, 1000);
                    view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
                }
                return super.onPageFinished(webView, url);
            }

            @Override
            public boolean onReceivedError(WebView webView, int i, String s, String s1) {
                String msg = String.format(Locale.getDefault(), "蒙层广告显示异常, errorCode:%1$s, info:%2$s, failingUrl:%3$s",""+i, s, s1);
                LogUtils.warn(SnackAdManager.TAG,msg);
                view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                TipManager.attachView(null, view);
                setMaskSnackAdShowing(false);
                return super.onReceivedError(webView, i, s, s1);
            }

            @Override
            public boolean onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                String msg = String.format(Locale.getDefault(), "蒙层广告显示异常, SslError:%1$s", ""+sslError);
                LogUtils.warn(SnackAdManager.TAG,msg);
                view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                TipManager.attachView(null, view);
                setMaskSnackAdShowing(false);
                return super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }
        });

        if (vClose != null) {
            vClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this close path destroys the web view; the error and JS close paths
                    // just fade out and detach.
                    cxyWebView.destroyWebView();
                    setMaskSnackAdShowing(false);
                    view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                    TipManager.attachView(null, view);
                }
            });
        }
    }

    /**
     * Shows the same layout in a dialog instead of an overlay, using a plain JsApiBridge, so only
     * the close button, an outside touch or back dismisses it. Load errors are only logged and the
     * dialog stays open. This path never touches the showing flag.
     */
    public static void showMaskSnackAdDialog(Activity activity, String url) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.vg_mask_snack_ad, null);

        CornerCxyWebView webView = (CornerCxyWebView) viewGroup.findViewById(R.id.cwv);
        CxWebView.PageConfig pageConfig = new CxWebView.PageConfig();
        pageConfig.toolBarStatus = CxWebView.PageConfig.ToolbarStatus.HIDE;
        webView.setPageConfig(pageConfig);
        webView.load(url, false, new JsApiBridge(activity, webView));

        webView.setLifecycleListener(new WebViewLifecycleListener() {
            @Override
            public boolean onPageFinished(WebView view, String url) {
                return super.onPageFinished(view, url);
            }

            @Override
            public boolean onReceivedError(WebView view, int i, String s, String s1) {
                String msg = String.format(Locale.getDefault(), "蒙层广告显示异常, errorCode:%1$s, info:%2$s, failingUrl:%3$s",""+i, s, s1);
                LogUtils.warn(SnackAdManager.TAG,msg);
                return super.onReceivedError(view, i, s, s1);
            }

            @Override
            public boolean onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
                String msg = String.format(Locale.getDefault(), "蒙层广告显示异常, SslError:%1$s", ""+sslError);
                LogUtils.warn(SnackAdManager.TAG,msg);
                return super.onReceivedSslError(view, sslErrorHandler, sslError);
            }
        });

        View view = viewGroup.findViewById(R.id.ib_close);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
        dialog.setCanceledOnTouchOutside(true);// 使dialog点击屏幕外隐藏
        dialog.setCancelable(true);// 是否可以点击返回键dismiss dialog
        dialog.show();
        dialog.setContentView(viewGroup);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: a 1080 px screen at density 3 gives width 1080 - 96 = 984 and height 984 * 7 /
        // 5 = 1377.
        lp.width = DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(MainApplication.getInstance(), 32);// 宽度，包含两侧距离屏幕边缘的边距
        lp.height = lp.width * 7 / 5;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);// 背景透明，出现圆角阴影
    }

    public static boolean isMaskSnackAdShowing() {
        return isMaskSnackAdShowing;
    }

    public static void setMaskSnackAdShowing(boolean maskSnackAdShowing) {
        isMaskSnackAdShowing = maskSnackAdShowing;
    }

    private static Gson getGson() {
        if (gson == null) {
            gson = AppUtils.getGson();
        }
        return gson;
    }

    /**
     * Returns the whole calendar days from lastTime to today. Both times are cut to midnight by
     * formatting as a date and parsing back. The difference is rounded, so a 23- or 25-hour day
     * still counts as one. Example: last shown yesterday at 23:00 and now 08:00 gives 1, not 0.
     * Returns -1 when lastTime cannot be parsed, and it can also be negative when lastTime lies in
     * the future.
     */
    private static int calculateDistance(String lastTime) {
        Date lastTimeDate = DateUtils.parse(lastTime, DateUtils.FORMAT_DATE_TIME);
        if (lastTimeDate == null) {
            return -1;
        }
        String lastTimeStr = DateUtils.formatDate(lastTimeDate, DateUtils.FORMAT_DATE);
        lastTimeDate = DateUtils.parse(lastTimeStr, DateUtils.FORMAT_DATE);
        if (lastTimeDate == null) {
            return -1;
        }
        Date nowDate = new Date();
        String nowTimeStr = DateUtils.formatDate(nowDate, DateUtils.FORMAT_DATE);
        nowDate = DateUtils.parse(nowTimeStr, DateUtils.FORMAT_DATE);
        long d = (86400 * 1000);
        int distance = (int) Math.round((nowDate.getTime() - lastTimeDate.getTime()) / (double) d);
        return distance;
    }

    /**
     * Values are Calendar.DAY_OF_WEEK numbers, 1 for Sunday through 7 for Saturday; entries
     * outside 1..7 are ignored.
     */
    private static boolean isInTrigger(List<Integer> targetDays) {
        for (int d : targetDays) {
            if (d < 1 || d > 7) {
                continue;
            }
            if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == d) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the stored ads for the given positions, or all stored ads when positions is null or
     * empty, with snackAds. Incoming ads that match a stored adId keep its last display time and
     * remaining show count, so a refresh does not reset the frequency rules. The return value is
     * whatever SnackAdDao.insertAll returns.
     */
    public static boolean reset(List<String> positions, List<SnackAd> snackAds) {
        List<SnackAd> adsInDb = new ArrayList<>();
        if (positions == null || positions.size() == 0) {
            adsInDb.addAll(getAll());
        } else {
            for (String position : positions) {
                adsInDb.addAll(get(position));
            }
        }

        if (snackAds != null && snackAds.size() > 0) {
            for (SnackAd ad1 : adsInDb) {
                for (SnackAd ad2 : snackAds) {
                    // The stored id goes through FormatUtils.valueOf before it is compared with
                    // the incoming ad's id.
                    if (FormatUtils.valueOf(ad1.getAdId()).equals(ad2.getAdId())) {
                        ad2.setLastDispTime(ad1.getLastDispTime());
                        ad2.setShowTimes(ad1.getShowTimes());
                    }
                }
            }
        }
        SnackAdDao.deleteAll(adsInDb);
        return SnackAdDao.insertAll(snackAds);
    }

    public static List<SnackAd> getAll() {
        return SnackAdDao.getAll();
    }

    public static SnackAd get(String style, String position) {
        return SnackAdDao.findByStyleAndPosition(style, position);
    }

    public static List<SnackAd> get(String position) {
        return SnackAdDao.getByPosition(position);
    }

    /**
     * Fetches ad configuration for the chosen positions through SnackAdApi on a background thread,
     * then notifies the callback.
     */
    public static class LoadSnackAdConfigTask extends AsyncTask<Void, Void, Object> {
        private static final String TAG = "SnackAdManager$LoadSnackAdConfigTask";

        private List<String> positions;
        private OnFinishListener callBack;
        /**
         * These three fields are static, so all task instances share them; doInBackground sets
         * them only after a fetch that did not throw.
         */
        private static String lastTargetAccount;
        private static String lastTargetCityCode;
        private static long lastUpdateTime = -1;
        private boolean isForce = false;

        public LoadSnackAdConfigTask setPositions(List<String> positions) {
            this.positions = positions;
            return this;
        }

        public LoadSnackAdConfigTask setCallBack(OnFinishListener callBack) {
            this.callBack = callBack;
            return this;
        }

        public LoadSnackAdConfigTask setForce(boolean force) {
            isForce = force;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A forced task bypasses the 12-hour throttle below.
            if (isForce) {
                return;
            }

            String usrAccount = UserManager.getUser().getAccountId();
            String cityCode = LocationPrefs.getString2("userCityCode", "11");

            if (lastTargetAccount != null && lastTargetAccount.equals(usrAccount)) {
                if (!TextUtils.isEmpty(lastTargetCityCode) && lastTargetCityCode.equals(cityCode)) {
                    // Skip reloading within 12 hours for the same account and city
                    if (lastUpdateTime > 0 && (System.currentTimeMillis() - lastUpdateTime) < 43200000L) {
                        // A task cancelled here never reaches doInBackground or onPostExecute,
                        // which is why the callback is invoked directly.
                        cancel(true);
                        if (callBack != null) {
                            callBack.onFinish();
                        }
                    }
                }
            }
        }

        @Override
        protected Object doInBackground(Void... params) {
            Object result;
            try {
                result = SnackAdApi.fetchSnackAds(positions);

                lastTargetAccount = UserManager.getUser().getAccountId();
                lastTargetCityCode = LocationPrefs.getString2("userCityCode", "11");
                lastUpdateTime = System.currentTimeMillis();

            } catch (NormalException e) {
                // A NormalException becomes the result, so onPostExecute logs it instead of
                // posting the update event.
                result = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o instanceof Exception) {
                LogUtils.exception(TAG, (Exception) o);
            } else {
                // Observers are told through the App_SnackAdUpdated event; the fetched result
                // itself is not passed on.
                EventUtils.postEvent(new Event("App_SnackAdUpdated"), false);
            }

            if (callBack != null) {
                callBack.onFinish();
            }
        }
    }

    /**
     * Web bridge for the overlay page: it handles the "close" command itself and passes every
     * other command to JsApiBridge.
     */
    public static class MaskWebJsInterface extends JsApiBridge {
        private CxWebView cxWv;
        private OnFinishListener onCloseEventCallback;

        public MaskWebJsInterface(Context context, CxWebView webView, @NonNull OnFinishListener callback) {
            super(context, webView);
            this.cxWv = webView;
            this.onCloseEventCallback = callback;
        }

        @Override
        @JavascriptInterface
        public void callAppFromH5(String commandName, String params, String callback) {
            // An empty command name is answered with status 1 and nothing else runs.
            if (TextUtils.isEmpty(commandName)) {
                String callBackJs = genH5RespUrl(callback, "", "", 1, "未知请求", null);
                cxWv.loadUrl(callBackJs);
                return;
            }

            Map<String, Object> paramsMap = getGson().fromJson(params, Map.class);
            LogUtils.debug(SnackAdManager.TAG, "got a h5 command: " + commandName + "----" + paramsMap);

            // Params that do not parse to a map are answered with status 1 and the parameter-error
            // string.
            if (paramsMap == null) {
                String callBackJs = genH5RespUrl(callback, "", "", 1, AppUtils.getString(R.string.js_param_error), null);
                cxWv.loadUrl(callBackJs);
                return;
            }
            String commandId = FormatUtils.valueOf(paramsMap.get("commandId"));

            paramsMap.put("callback", callback);

            switch (commandName) {
                case "close":
                    String callBackJs = genH5RespUrl(callback, commandId, commandName, 0, "", null);
                    cxWv.loadUrl(callBackJs);
                    // The reply is sent first, then the close listener is posted to the web view
                    // so the fade-out and detach run on the view's thread rather than the
                    // JavaScript bridge thread.
                    cxWv.post(new Runnable() {
                        @Override
                        public void run() {
                            onCloseEventCallback.onFinish();
                        }
                    });
                    break;
                default:
                    super.callAppFromH5(commandName, params, callback);
                    break;
            }
        }
    }
}
