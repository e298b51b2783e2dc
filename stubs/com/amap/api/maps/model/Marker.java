package com.amap.api.maps.model;

import java.util.Collection;

/**
 * Stand-in for the AMap map SDK's Marker (native map renderer): a marker that AMap.addMarker keeps in
 * the map's marker list; remove() takes it off that list.
 */
public final class Marker {
    private static int nextId = 1;

    private final Collection<Marker> owner;
    private final String id;
    private LatLng position;
    private final String snippet;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;

    /** Made by AMap.addMarker; owner is the map's marker list. */
    public Marker(Collection<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.id = "Marker" + (nextId++);
        this.position = options.position;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        owner.remove(this);
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getSnippet() {
        return snippet;
    }
}
