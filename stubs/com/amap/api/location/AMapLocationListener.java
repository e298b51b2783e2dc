package com.amap.api.location;

/** Stand-in for the AMap location SDK's AMapLocationListener: receives fixes on the main thread. */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
