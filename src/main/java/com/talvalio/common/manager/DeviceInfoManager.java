/*
 * Gathers device, network and app attributes into a lazily built, process-wide DeviceInfo. It also
 * reports ad show and click events by requesting each advert's tracking URLs. Events are sent by
 * ReportAdEventTask; failed ones are merged into a shared retry queue, first loaded from
 * ApiAdRptEventDao and matched by URL. A one-shot timer then resends the queue after 10 seconds,
 * dropping events that have failed 5 times. The queue helpers are synchronized on the class. reset
 * writes queued events back to the DAO and drops both the queue and the cached DeviceInfo, so the
 * next access rebuilds them.
 */
package com.talvalio.common.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.NetWorkUtils;
import com.talvalio.util.crypto.Md5Util;
import com.drarinor.applib.utils.encrypt.Sha1Utils;
import com.talvalio.MainApplication;
import com.talvalio.common.manager.sp.LocationPrefs;
import com.talvalio.dao2.ApiAdRptEventDao;
import com.talvalio.http.network.AdvertApi;
import com.talvalio.model.Advert;
import com.talvalio.model.ApiAdRptEvent;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.AppActionUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备信息 管理器
 */
public class DeviceInfoManager {
    private static final String TAG = "DeviceInfoManager";
    /**
     * Event types stored on each ApiAdRptEvent: 1 for a show, 2 for a click.
     */
    private static final int TYPE_EVENT_SHOW = 1;
    private static final int TYPE_EVENT_CLICK = 2;
    /**
     * volatile so that the double-checked lazy set-up in getDeviceInfo publishes a fully built
     * object to other threads.
     */
    private static volatile DeviceInfo sDeviceInfo;

    /**
     * 固定为1
     */
    public static final String ENABLED = "1";

    public static DeviceInfo getDeviceInfo(Context appContext) {
        // Double-checked locking on DeviceInfo.class builds the object once. If createDeviceInfo
        // returns null, the field stays null and the next call tries again.
        if (sDeviceInfo == null) {
            synchronized (DeviceInfo.class) {
                if (sDeviceInfo == null) {
                    sDeviceInfo = createDeviceInfo(appContext);
                }
            }
        }
        return sDeviceInfo;
    }

    /**
     * Does not build anything, so it returns null until getDeviceInfo has succeeded, and again
     * after reset.
     */
    public static DeviceInfo getCachedDeviceInfo() {
        return sDeviceInfo;
    }

    /**
     * 获取外接广告的运营商类型
     *
     * @return 0：未知；1：中国移动；2：中国电信；3：中国联通；20：其他
     */
    public static int getSimOperatorType(@NonNull Context appContext) {
        TelephonyManager mTelephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        final String operator = mTelephonyManager.getSimOperator();
        // Mapping: "46000" or "46002" gives 1, "46003" gives 2, "46001" gives 3, and any other
        // value, including an empty one, gives 20.
        if (operator == null) return 0;

        if (operator.equals("46000")
                || operator.equals("46002")) {
            // 中国移动
            return 1;
        } else if (operator.equals("46003")) {
            // 中国电信
            return 2;
        } else if (operator.equals("46001")) {
            // 中国联通
            return 3;
        } else {
            return 20;
        }
    }

    @SuppressLint("HardwareIds")
    private static DeviceInfo createDeviceInfo(@NonNull Context appContext) {
        TelephonyManager telMgr = null;
        DeviceInfo deviceInfo = null;
        try {
            telMgr = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            deviceInfo = new DeviceInfo();

            // Without READ_PHONE_STATE the whole result is null rather than a partly filled
            // object. The carrier name is only read when the SIM state is READY.
            if (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE)) {
                deviceInfo.setImei(telMgr.getDeviceId());
                int simState = telMgr.getSimState();
                if (simState == TelephonyManager.SIM_STATE_READY) {
                    deviceInfo.carrier = FormatUtils.toSafeString(telMgr.getSimOperatorName());
                }
            } else {
                return null;
            }

            // ANDROID_ID is stored only as MD5 and SHA1 hashes (see setDevice).
            deviceInfo.setDevice(Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID));

            // A throwaway WebView is created only to read the default user agent and is destroyed
            // right after.
            WebView mWebView = new WebView(appContext);
            mWebView.layout(0, 0, 0, 0);
            WebSettings ws = mWebView.getSettings();
            deviceInfo.ua = FormatUtils.toSafeString(ws.getUserAgentString());
            mWebView.destroy();

            deviceInfo.setMac(MacAddressUtils.getMacAddress2(appContext));
            // Network type and operator type are stored as their decimal strings, for example 4
            // becomes "4".
            deviceInfo.setCt(String.valueOf(getNetworkType()));
            deviceInfo.setCa(String.valueOf(getSimOperatorType(appContext)));
            deviceInfo.setOt(ENABLED);
            deviceInfo.setOv(AppActionUtils.getSystemVersion());
            deviceInfo.setDt(ENABLED);
            deviceInfo.setDb(getBrand());
            deviceInfo.setDm(getModel());
            deviceInfo.setLgt(LocationPrefs.getGpsLng(""));
            deviceInfo.setLat(LocationPrefs.getGpsLat(""));
            deviceInfo.setAp(appContext.getApplicationInfo().packageName);
            deviceInfo.setDl(ENABLED);
            deviceInfo.setAv(AppActionUtils.getVersionName(MainApplication.getInstance()));
            deviceInfo.setAn(AppActionUtils.getAppName(appContext));
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }
        return deviceInfo;
    }

    /**
     * 获取手机品牌
     */
    public static String getBrand() {
        String brand = "";
        // Build.BRAND is a static field, so the argument passed to Field.get is ignored. The first
        // non-empty value found is returned; otherwise the result is "".
        Field[] fields = Build.class.getFields();
        for (Field field : fields) {
            if (!"BRAND".equals(field.getName())) {
                continue;
            }
            try {
                brand = field.get("BRAND").toString();
                if (!TextUtils.isEmpty(brand)) {
                    return brand;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return brand;
    }

    /**
     * 获取手机型号
     */
    public static String getModel() {
        String model = "";
        // Same reflective lookup as getBrand, for Build.MODEL.
        Field[] fields = Build.class.getFields();
        for (Field field : fields) {
            if (!"MODEL".equals(field.getName())) {
                continue;
            }
            try {
                model = field.get("MODEL").toString();
                if (!TextUtils.isEmpty(model)) {
                    return model;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    /**
     * 获取网络类型（2：2G，3：3G，4：4G，20：IWLAN）
     */
    public static int getNetworkType() {
        // Maps the subtype in NetWorkUtils to 2, 3, 4 or 20. For example EDGE gives 2, HSPA gives
        // 3, LTE gives 4 and 18 gives 20.
        int type = 3;
        switch (NetWorkUtils.subType) {
            // 2G
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                type = 2;
                break;
            // 3G
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                type = 3;
                break;
            // 4G
            case TelephonyManager.NETWORK_TYPE_LTE:
                type = 4;
                break;
            // NETWORK_TYPE_IWLAN
            case 18:
                type = 20;
                break;
            // An unlisted subtype is decided by name: "TD-SCDMA", "WCDMA" or "CDMA2000", in any
            // letter case, give 3, and any other name gives 4.
            default:
                // 按网络类型名称区分3G与4G
                if (NetWorkUtils.subTypeName.equalsIgnoreCase("TD-SCDMA")
                        || NetWorkUtils.subTypeName.equalsIgnoreCase("WCDMA")
                        || NetWorkUtils.subTypeName.equalsIgnoreCase("CDMA2000")) {
                    type = 3;
                } else {
                    type = 4;
                }
                break;
        }
        return type;
    }

    /**
     * Retry queue of ad events, shared across tasks, loaded lazily from the DAO and released by
     * reset.
     */
    private static volatile List<ApiAdRptEvent> sAdReportEvents;

    /**
     * 有效上报事件，在该列表中的事件会按一定规则进行上报，上报失败将重新加入该列表，直到超过重试最大次数后将删除
     */
    public static synchronized List<ApiAdRptEvent> getAdReportEvents() {
        // Returns the live shared list, so changes made through it change the queue. Callers that
        // iterate outside the lock use copyAdReportEvents.
        if (sAdReportEvents == null) {
            sAdReportEvents = ApiAdRptEventDao.getAll();
        }
        return sAdReportEvents;
    }

    private static synchronized List<ApiAdRptEvent> copyAdReportEvents() {
        // A snapshot taken under the class lock, safe to iterate while other threads change the
        // queue.
        return new ArrayList<>(getAdReportEvents());
    }

    /**
     * 将事件合并到有效队列，相同上报地址的旧事件会被替换
     */
    private static synchronized void mergeReportEvents(List<ApiAdRptEvent> events) {
        if (events == null || events.size() == 0) {
            return;
        }
        // URL equality decides replacement. For example, with a cached u1 at 2 retries and an
        // incoming u1 at 3, the cached entry is removed and the incoming one added. Incoming
        // events are added even when nothing matched.
        List<ApiAdRptEvent> dupEvents = new ArrayList<>();
        for (ApiAdRptEvent event : events) {
            for (ApiAdRptEvent cached : getAdReportEvents()) {
                if (cached.getEventUrl().equals(event.getEventUrl())) {
                    dupEvents.add(cached);
                }
            }
        }
        if (dupEvents.size() > 0) {
            getAdReportEvents().removeAll(dupEvents);
        }
        getAdReportEvents().addAll(events);
    }

    private static synchronized void removeReportEvents(List<ApiAdRptEvent> events) {
        if (events == null || events.size() == 0) {
            return;
        }
        // Removes every cached event whose URL matches an incoming one, so all queue entries for a
        // URL leave together.
        List<ApiAdRptEvent> dupEvents = new ArrayList<>();
        for (ApiAdRptEvent event : events) {
            for (ApiAdRptEvent cached : getAdReportEvents()) {
                if (cached.getEventUrl().equals(event.getEventUrl())) {
                    dupEvents.add(cached);
                }
            }
        }
        if (dupEvents.size() > 0) {
            getAdReportEvents().removeAll(dupEvents);
        }
    }

    public static void reset() {
        // Queued events are saved one by one before the queue is cleared, so pending retries
        // survive and are reloaded by the next getAdReportEvents call.
        if (sAdReportEvents != null && sAdReportEvents.size() > 0) {
            for (ApiAdRptEvent text : sAdReportEvents) {
                ApiAdRptEventDao.save(text);
            }
            sAdReportEvents.clear();
            sAdReportEvents = null;
        }
        sDeviceInfo = null;
    }

    /**
     * Holds identifiers in hashed form plus plain network, system, location and app fields, filled
     * by createDeviceInfo.
     */
    public static class DeviceInfo {
        /**
         * 经过MD5加密后的IMEI
         */
        private String imeiMd5;
        /**
         * 经过SHA1加密后的IMEI
         */
        private String imeiSha1;
        /**
         * 经过MD5加密后的android id
         */
        private String deviceMd5;
        /**
         * 经过SHA1加密后的android id
         */
        private String deviceSha1;
        /**
         * 运营商名
         */
        private String carrier;
        /**
         * User Agent: UA
         */
        private String ua;
        /**
         * MAC地址
         */
        private String mac;
        /**
         * Not filled by createDeviceInfo; only setUid writes it.
         */
        private String uid;
        /**
         * 网络类型
         */
        private String ct;
        /**
         * 运营类型，1 中国移动，2中国电信，3 中国联通，20 unknown
         */
        private String ca;
        /**
         * ot, dt and dl are each set to ENABLED by createDeviceInfo.
         */
        private String ot;

        /**
         * 系统版本
         */
        private String ov;

        private String dt;

        /**
         * 手机品牌
         */
        private String db;

        /**
         * 手机型号
         */
        private String dm;

        /**
         * 经度
         */
        private String lgt;

        /**
         * 纬度
         */
        private String lat;

        /**
         * App名称
         */
        private String an;

        /**
         * App版本号
         */
        private String av;

        /**
         * App包名
         */
        private String ap;

        private String dl;

        /**
         * Null or empty input is ignored and leaves earlier values. The raw IMEI is not kept, only
         * its lowercase MD5 and SHA1 forms.
         */
        public void setImei(String imei) {
            if (!TextUtils.isEmpty(imei)) {
                imeiMd5 = FormatUtils.toSafeString(Md5Util.md5Hex(imei)).toLowerCase(Locale.getDefault());
                imeiSha1 = FormatUtils.toSafeString(Sha1Utils.encode(imei)).toLowerCase(Locale.getDefault());
            }
        }

        public String getImeiMd5() {
            return imeiMd5;
        }

        public String getImeiSha1() {
            return imeiSha1;
        }

        /**
         * Same hashing rules as setImei, applied to the Android ID.
         */
        public void setDevice(String device) {
            if (!TextUtils.isEmpty(device)) {
                deviceMd5 = FormatUtils.toSafeString(Md5Util.md5Hex(device)).toLowerCase(Locale.getDefault());
                deviceSha1 = FormatUtils.toSafeString(Sha1Utils.encode(device)).toLowerCase(Locale.getDefault());
            }
        }

        public String getDeviceMd5() {
            return deviceMd5;
        }

        /**
         * Stores the value as given, without hashing, unlike setDevice.
         */
        public void setDeviceSha1(String deviceSha1) {
            this.deviceSha1 = deviceSha1;
        }

        public String getDeviceSha1() {
            return deviceSha1;
        }

        public void setCarrier(String carrier) {
            this.carrier = carrier;
        }

        public String getCarrier() {
            return carrier;
        }

        public void setUa(String ua) {
            this.ua = ua;
        }

        public String getUa() {
            return ua;
        }

        public void setImeiMd5(String imeiMd5) {
            this.imeiMd5 = imeiMd5;
        }

        public String getMac() {
            return mac;
        }

        public void setImeiSha1(String imeiSha1) {
            this.imeiSha1 = imeiSha1;
        }

        public String getUid() {
            return uid;
        }

        public void setDeviceMd5(String deviceMd5) {
            this.deviceMd5 = deviceMd5;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getCt() {
            return ct;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getCa() {
            return ca;
        }

        public void setCt(String ct) {
            this.ct = ct;
        }

        public String getOt() {
            return ot;
        }

        public void setCa(String ca) {
            this.ca = ca;
        }

        public String getOv() {
            return ov;
        }

        public void setOt(String ot) {
            this.ot = ot;
        }

        public String getDt() {
            return dt;
        }

        public void setOv(String ov) {
            this.ov = ov;
        }

        public String getDb() {
            return db;
        }

        public void setDt(String dt) {
            this.dt = dt;
        }

        public String getDm() {
            return dm;
        }

        public void setDb(String db) {
            this.db = db;
        }

        public String getLgt() {
            return lgt;
        }

        public void setDm(String dm) {
            this.dm = dm;
        }

        public String getLat() {
            return lat;
        }

        public void setLgt(String lgt) {
            this.lgt = lgt;
        }

        public String getAn() {
            return an;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getAv() {
            return av;
        }

        public void setAn(String an) {
            this.an = an;
        }

        public String getAp() {
            return ap;
        }

        public void setAv(String av) {
            this.av = av;
        }

        public String getDl() {
            return dl;
        }

        public void setAp(String ap) {
            this.ap = ap;
        }

        public void setDl(String dl) {
            this.dl = dl;
        }

        /**
         * Prints every field, including hashed identifiers and coordinates.
         */
        @Override
        public String toString() {
            return "DeviceInfo{" +
                    "imeiMd5='" + imeiMd5 + '\'' +
                    ", imeiSha1='" + imeiSha1 + '\'' +
                    ", deviceMd5='" + deviceMd5 + '\'' +
                    ", deviceSha1='" + deviceSha1 + '\'' +
                    ", carrier='" + carrier + '\'' +
                    ", ua='" + ua + '\'' +
                    ", mac='" + mac + '\'' +
                    ", uid='" + uid + '\'' +
                    ", ct='" + ct + '\'' +
                    ", ca='" + ca + '\'' +
                    ", ot='" + ot + '\'' +
                    ", ov='" + ov + '\'' +
                    ", dt='" + dt + '\'' +
                    ", db='" + db + '\'' +
                    ", dm='" + dm + '\'' +
                    ", lgt='" + lgt + '\'' +
                    ", lat='" + lat + '\'' +
                    ", an='" + an + '\'' +
                    ", av='" + av + '\'' +
                    ", ap='" + ap + '\'' +
                    ", dl='" + dl + '\'' +
                    '}';
        }
    }

    /**
     * 触发外接广告展示事件上报
     */
    public static void reportAdShows(final Context appContext, final List<Advert> adverts) {
        // Makes one event per show URL of each advert. Adverts without URLs add nothing, and when
        // no event results, no task is started.
        if (adverts != null && adverts.size() > 0) {
            List<ApiAdRptEvent> events = new ArrayList<>();
            for (Advert advert : adverts) {
                List<String> showRptUrls = advert.getShowRptUrls();
                if (showRptUrls != null && showRptUrls.size() > 0) {
                    for (String url : showRptUrls) {
                        ApiAdRptEvent reportEvent = new ApiAdRptEvent();
                        reportEvent.setPlacementId(advert.getPlacementId());
                        reportEvent.setEventType(TYPE_EVENT_SHOW);
                        reportEvent.setEventUrl(url);
                        events.add(reportEvent);
                    }
                }
            }
            if (events.size() > 0) {
                new ReportAdEventTask(appContext).execute(events);
                LogUtils.logInfoTagged(TAG, "开始上报展示事件：" + events.size());
            }
        }
    }

    /**
     * 打开广告落地页并触发外接广告点击事件上报
     */
    public static void reportAdClick(Context appContext, Advert clickedAdvert, int requestCode) {
        // The landing page opens before any reporting, even when the advert has no click URLs.
        // requestCode is passed on so the caller gets the page result.
        if (clickedAdvert == null) {
            return;
        }

        BaseWebViewManager.openPageForResult(appContext, clickedAdvert.getLandingUrl(), null, BaseWebViewManager.PageType.COMMON, requestCode);

        List<String> clickRptUrls = clickedAdvert.getClickRptUrls();
        if (clickRptUrls != null && clickRptUrls.size() > 0) {
            List<ApiAdRptEvent> events = new ArrayList<>();
            for (String url : clickRptUrls) {
                ApiAdRptEvent reportEvent = new ApiAdRptEvent();
                reportEvent.setPlacementId(clickedAdvert.getPlacementId());
                reportEvent.setEventType(TYPE_EVENT_CLICK);
                reportEvent.setEventUrl(url);
                events.add(reportEvent);
            }
            if (events.size() > 0) {
                LogUtils.logInfoTagged(TAG, "开始上报点击事件：" + events.size());
                new ReportAdEventTask(appContext).execute(events);
            }
        }
    }

    /**
     * 上报广告事件，失败的事件将重新加入上报队列，10秒后重试
     */
    public static class ReportAdEventTask extends AsyncTask<List<ApiAdRptEvent>, Object, Boolean> {
        /**
         * Kept so that retries can build new tasks with the same context.
         */
        private final Context appContext;

        public ReportAdEventTask(Context appContext) {
            this.appContext = appContext;
        }

        @Override
        protected final Boolean doInBackground(List<ApiAdRptEvent>... params) {
            // Only the first list in params is sent.
            return sendEvents(params);
        }

        @SafeVarargs
        protected final Boolean sendEvents(List<ApiAdRptEvent>... params) {
            // ret ends up as the result of the last event sent, not of the whole batch.
            boolean ret = false;
            List<ApiAdRptEvent> events = params[0];
            if (events != null && events.size() > 0) {
                LogUtils.logInfoTagged(TAG, "start ReportAdEvent: " + events.size());
                List<ApiAdRptEvent> failEvents = new ArrayList<>();
                List<ApiAdRptEvent> successEvents = new ArrayList<>();
                for (ApiAdRptEvent event : events) {
                    ret = AdvertApi.reportAdEvent(event.getEventUrl());
                    if (!ret) {
                        // Each failed send raises the event's retry count by one before it joins
                        // the queue.
                        event.setRepeatTimes(event.getRepeatTimes() + 1);
                        failEvents.add(event);
                    } else {
                        successEvents.add(event);
                    }
                }
                // Queue entries with the same URL as a delivered event are removed, so DAO-loaded
                // copies of it are not resent.
                removeReportEvents(successEvents);
                LogUtils.logInfoTagged(TAG, "fail size: " + failEvents.size());

                if (failEvents.size() > 0) {
                    mergeReportEvents(failEvents);
                    // 10秒后重试
                    final Timer mTimer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Cancelling inside the run makes the timer one-shot and ends its
                            // thread.
                            mTimer.cancel();
                            if (getAdReportEvents().size() > 0) {
                                // The retry resends the whole queue snapshot, not only this
                                // batch's failures.
                                List<ApiAdRptEvent> reportEvents = copyAdReportEvents();
                                List<ApiAdRptEvent> abandonEvents = new ArrayList<>();
                                for (ApiAdRptEvent event : reportEvents) {
                                    // For example, an event that fails its first send reaches 5
                                    // after its fifth failed send, and is dropped at the next
                                    // timer run.
                                    if (event.getRepeatTimes() >= 5) {
                                        // 尝试5次均未能成功上报的事件不再上报
                                        abandonEvents.add(event);
                                    }
                                }

                                if (abandonEvents.size() > 0) {
                                    // Dropped events are deleted from the DAO and from the shared
                                    // queue, so they are neither resent nor restored by reset.
                                    ApiAdRptEventDao.deleteAll(abandonEvents);
                                    // 从有效队列中移除
                                    removeReportEvents(abandonEvents);

                                    reportEvents.removeAll(abandonEvents);
                                    LogUtils.logInfoTagged(TAG, "丢掉已经尝试5次均未能成功上报的事件数：" + abandonEvents.size()
                                            + ", 还有未上报数：" + reportEvents.size());
                                }

                                if (reportEvents.size() > 0) {
                                    new ReportAdEventTask(appContext).execute(reportEvents);
                                }
                            }
                        }
                    };
                    mTimer.schedule(timerTask, 10000);
                }
            }
            return ret;
        }
    }
}
