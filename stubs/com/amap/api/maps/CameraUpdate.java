package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/** Stand-in for the AMap map SDK's CameraUpdate: a camera change that AMap applies. */
public final class CameraUpdate {
    final CameraPosition position;
    final float zoom;
    final float scrollX;
    final float scrollY;

    CameraUpdate(CameraPosition position, float zoom, float scrollX, float scrollY) {
        this.position = position;
        this.zoom = zoom;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }
}
