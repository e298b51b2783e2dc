/*
 * Feeds device location to an AMap map through the LocationSource contract. The map calls
 * activate, which builds a high-accuracy client that polls every 2 seconds and reports back
 * through onLocationChanged. The first successful fix updates the static lastLocation and
 * lastPoint and shows the blue dot. It also posts an App_LocationChanged event when the point
 * moved, zooms to level 18 once, notifies the optional callback and then shuts the client down. A
 * run posted on the handler 12 seconds after construction acts as a timeout and hands the callback
 * whatever lastLocation holds, which may be null.
 */
package com.talvalio.widget.amap;

import android.content.Context;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.services.core.LatLonPoint;
import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.util.StatisticsUtil;

import java.util.HashMap;
import java.util.Map;

public class AmapLocationSource implements AMapLocationListener, LocationSource, Runnable {
    /**
     * Delay in milliseconds between construction and the timeout run.
     */
    public static final int TIMEOUT_MS = 12000;
    /**
     * Static, so it is shared by every instance and outlives each one; run treats null here as "no
     * location ever obtained".
     */
    public static AMapLocation lastLocation;
    public static LatLonPoint lastPoint;
    public String address;
    private OnLocationChangedListener listener;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption clientOption;
    private String city = null;
    private boolean firstFix = true;
    private Context context;
    private AMap map;
    private LocationCallback callback;

    public AmapLocationSource(Context context, AMap map, Handler handler, LocationCallback callback){
        this.context = context;
        this.map = map;
        // The timeout clock starts at construction, not at activate, so a late activate shortens
        // the time left for a fix.
        handler.postDelayed(this, TIMEOUT_MS);
        this.callback = callback;
    }

    public AmapLocationSource(Context context, AMap map, Handler handler){
        this(context, map, handler, null);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // After deactivate clears listener, any fix still delivered by the client is dropped here.
        if(listener == null || amapLocation == null){
            return;
        }
        if (amapLocation != null
                && amapLocation.getErrorCode() == 0) {
            lastLocation = amapLocation;
            address = amapLocation.getAddress();
            listener.onLocationChanged(amapLocation);// 显示系统小蓝点
            city = amapLocation.getCity();
            LatLonPoint oldPoint = lastPoint;
            lastPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
            // The current camera bearing is copied onto the blue dot so it turns with the map.
            float angle = map.getCameraPosition().bearing;
            map.setMyLocationRotateAngle(angle);

            // The event and statistics fire only when the coordinates changed; on the first fix
            // oldPoint is null and equals(null) is false, so they fire.
            if(!lastPoint.equals(oldPoint)) {
                Map<String, Object> data = new HashMap<>(2);
                data.put("longitude", FormatUtils.toSafeString(Double.valueOf(amapLocation.getLongitude())));
                data.put("latitude", FormatUtils.toSafeString(Double.valueOf(amapLocation.getLatitude())));
                EventUtils.postEvent(new Event("App_LocationChanged").setData(data), false);
                StatisticsUtil.recordCoordinates(amapLocation.getLatitude(), amapLocation.getLongitude());
            }

            // firstFix is per instance, so each new source zooms to level 18 on its own first fix.
            if (firstFix) {
                // 设置缩放级别
                map.moveCamera(CameraUpdateFactory.zoomTo(18));
                firstFix = false;
            }

            if(callback != null) {
                callback.onLocated(amapLocation);
                // Marking located after onLocated makes the later timeout run skip a second
                // notification.
                callback.located = true;
            }

            // Only one good fix is taken per activation; another needs the map to call activate
            // again.
            deactivate();
        } else {
            LogUtils.logErrorNamed("AmapError", "location Error, ErrCode:"
                    + amapLocation.getErrorCode() + ", errInfo:"
                    + amapLocation.getErrorInfo());
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        listener = onLocationChangedListener;
        // deactivate nulls locationClient, so each activate after a deactivate builds a fresh
        // client with the same options.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(MainApplication.getInstance());
            clientOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            clientOption.setNeedAddress(true);
            clientOption.setOnceLocation(false);
            clientOption.setWifiActiveScan(true);         //设置是否强制刷新WIFI
            clientOption.setMockEnable(false);   //设置是否允许模拟位置
            clientOption.setInterval(2000);  //设置发送定位请求的时间间隔
            locationClient.setLocationOption(clientOption);
        }
        locationClient.startLocation();
    }

    @Override
    public void deactivate() {
        listener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    public LatLonPoint getLastPoint() {
        return lastPoint;
    }

    public String getCity() {
        return city;
    }

    /**
     * Timeout path: the toast and shutdown happen only when no instance has ever stored a
     * location. The callback then receives lastLocation, possibly null, unless it was already
     * notified.
     */
    @Override
    public void run() {
        if(lastLocation == null) {
            //定位失败
            ToastUtils.makeShortToastRes(R.string.fail_to_location);
            deactivate();
        }

        if(callback != null && !callback.located) {
            callback.onLocated(lastLocation);
            callback.located = true;
        }
    }

    public void locateNow() {
        // Runs the timeout logic synchronously; the delayed post still fires later, but the
        // located flag stops a second callback.
        run();
    }

    public static abstract class LocationCallback {
        /**
         * Written by the enclosing source, which may read it as the nested class's private field,
         * so each callback is notified at most once.
         */
        private boolean located = false;
        public abstract void onLocated(AMapLocation aMapLocation);
    }

}
