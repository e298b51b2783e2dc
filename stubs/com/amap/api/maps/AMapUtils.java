package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** Stand-in for the AMap map SDK's AMapUtils: great-circle distance between two points. */
public class AMapUtils {
    private static final double EARTH_RADIUS_M = 6371008.8;

    /** Straight-line (haversine) distance in metres. */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        double lat1 = a.latitude, lng1 = a.longitude, lat2 = b.latitude, lng2 = b.longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h))));
    }
}
