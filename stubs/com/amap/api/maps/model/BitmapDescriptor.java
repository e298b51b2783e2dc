package com.amap.api.maps.model;

/** Stand-in for the AMap map SDK's BitmapDescriptor: names the drawable resource of an icon. */
public final class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
