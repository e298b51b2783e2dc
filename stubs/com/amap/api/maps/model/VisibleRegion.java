package com.amap.api.maps.model;

/** Stand-in for the AMap map SDK's VisibleRegion: the part of the map the view shows. */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
