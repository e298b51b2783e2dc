package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/** Stand-in for the AMap map SDK's CameraUpdateFactory: builds camera changes. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom, 0, 0);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, Float.NaN, 0, 0);
    }

    /** Moves the camera by a screen offset in pixels. */
    public static CameraUpdate scrollBy(float x, float y) {
        return new CameraUpdate(null, Float.NaN, x, y);
    }
}
