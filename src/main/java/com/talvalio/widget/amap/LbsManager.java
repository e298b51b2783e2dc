package com.talvalio.widget.amap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.drarinor.applib.callback.OnFinishListener;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.ui.activity.LbsMapActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 附近地图（违章高发地、停车场、4S店、加油站、路况）：打开地图页，计算搜索范围，
 * 记录上次搜索的位置，分批往地图上添加标记，调起外部地图导航。
 */
public class LbsManager {
    /** Markers added per main-thread pass, so a long list does not block the UI. */
    private static final int MARKER_BATCH = 10;
    private static final int MAX_RADIUS = 10000;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static int pendingRuns = 0;
    private static LatLonPoint searchPoint;
    private static int searchPointRadius;

    public enum PageType {
        VIOLATION_HOTPOINT(R.string.lbs_page_violation_hotpoint),
        PARK(R.string.lbs_page_park),
        CAR_SERVICE(R.string.lbs_page_car_service),
        GAS(R.string.lbs_page_gas),
        TRAFFIC(R.string.lbs_page_traffic);

        private final int nameRes;

        PageType(int nameRes) {
            this.nameRes = nameRes;
        }

        /**
         * 页面标题
         */
        public String getName() {
            return MainApplication.loadString(nameRes);
        }

        /**
         * Matches the type name ignoring case and underscores, e.g. "park", "carService" or
         * "VIOLATION_HOTPOINT"; anything else is the violation hot point page.
         */
        public static PageType parse(String value) {
            String key = value == null ? "" : value.replace("_", "").toLowerCase();
            for (PageType type : values()) {
                if (type.name().replace("_", "").toLowerCase().equals(key)) {
                    return type;
                }
            }
            return VIOLATION_HOTPOINT;
        }
    }

    public static void startLbsPage(Context context, PageType type) {
        Intent intent = new Intent(context, LbsMapActivity.class);
        intent.putExtra("lbsMapPageType", type.name());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static LatLonPoint toLatLonPoint(LatLng latLng) {
        return latLng == null ? null : new LatLonPoint(latLng.latitude, latLng.longitude);
    }

    public static LatLng toLatLng(LatLonPoint point) {
        return point == null ? null : new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * 搜索半径（米）：镜头中心到可见区域角点的距离，即覆盖整个可见地图。地图还没有尺寸时
     * 按缩放级别和屏幕对角线估算。最大10公里。
     */
    public static int searchRadius(AMap map, float zoom) {
        LatLng center = map.getCameraPosition().target;
        int radius = (int) AMapUtils.calculateLineDistance(center,
                map.getProjection().getVisibleRegion().latLngBounds.northeast);
        if (radius <= 0) {
            DisplayMetrics dm = MainApplication.getInstance().getResources().getDisplayMetrics();
            // Web Mercator ground resolution at this latitude and zoom (256-pixel tiles).
            double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(center.latitude))
                    / Math.pow(2, zoom);
            radius = (int) (metresPerPixel * Math.hypot(dm.widthPixels, dm.heightPixels) / 2);
        }
        return Math.min(radius, MAX_RADIUS);
    }

    public static synchronized void saveSearchPoint(double latitude, double longitude, int radius) {
        searchPoint = new LatLonPoint(latitude, longitude);
        searchPointRadius = radius;
    }

    /**
     * 是否需要重新搜索：还没有搜索过，镜头中心离上次搜索点超过半个搜索半径，或缩小后
     * 可见范围超出了上次的搜索范围。
     */
    public static synchronized boolean shouldRefresh(AMap map, CameraPosition position) {
        if (searchPoint == null) {
            return true;
        }
        float moved = AMapUtils.calculateLineDistance(toLatLng(searchPoint), position.target);
        return moved > searchPointRadius / 2f || searchRadius(map, position.zoom) > searchPointRadius;
    }

    /**
     * 是否还有标记正在分批添加
     */
    public static boolean hasPendingMarkers() {
        return pendingRuns > 0;
    }

    /**
     * Adds a marker for each item that has none in markers yet, MARKER_BATCH per main-thread
     * pass, and records it in markers. With replace, the markers already in the list are removed
     * first. listener (may be null) is called once every marker is on the map; adding stops
     * without calling it when the activity finishes or release is called.
     */
    public static void addMarkers(final Context context, List<? extends PoiItem> poiItems,
                                  final AMap map, final List<MyMarker> markers,
                                  final MyMarker.MarkerType type, final int flags,
                                  final int normalIconRes, final int pressedIconRes,
                                  boolean replace, final OnFinishListener listener) {
        if (replace) {
            for (MyMarker marker : markers) {
                marker.removeMarker();
            }
            markers.clear();
        }
        final List<PoiItem> todo = new ArrayList<PoiItem>();
        for (PoiItem item : poiItems) {
            if (MyMarker.findMarkerByPoi(item, markers) == null) {
                todo.add(item);
            }
        }
        pendingRuns++;
        handler.post(new Runnable() {
            private int next = 0;

            @Override
            public void run() {
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    pendingRuns--;
                    return;
                }
                int end = Math.min(next + MARKER_BATCH, todo.size());
                for (; next < end; next++) {
                    PoiItem item = todo.get(next);
                    Marker marker = map.addMarker(new MarkerOptions()
                            .position(toLatLng(item.getLatLonPoint()))
                            .snippet(item.getSnippet())
                            .icon(BitmapDescriptorFactory.fromResource(normalIconRes))
                            .anchor(0.5f, 0.5f));
                    markers.add(new MyMarker(marker, item, type, flags, normalIconRes, pressedIconRes));
                }
                if (next < todo.size()) {
                    handler.post(this);
                } else {
                    pendingRuns--;
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            }
        });
    }

    /**
     * 调起外部地图应用导航到该地点；没有可用的地图应用时抛出ActivityNotFoundException
     */
    public static void navigateTo(Context context, PoiItem poiItem) {
        LatLonPoint p = poiItem.getLatLonPoint();
        String latLng = p.getLatitude() + "," + p.getLongitude();
        Uri uri = Uri.parse("geo:" + latLng + "?q=" + latLng + "(" + Uri.encode(poiItem.getTitle()) + ")");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 地图页关闭时调用：停止未完成的标记添加，清除上次搜索点
     */
    public static synchronized void release() {
        handler.removeCallbacksAndMessages(null);
        pendingRuns = 0;
        searchPoint = null;
    }

    /**
     * 按距离由近到远排序
     */
    public static class DistanceComparator implements Comparator<PoiItem> {
        @Override
        public int compare(PoiItem a, PoiItem b) {
            return a.getDistance() - b.getDistance();
        }
    }
}
