package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

/**
 * Stand-in for the AMap map SDK's Projection: converts between screen pixels of the map view and
 * coordinates with Web Mercator (256-pixel world at zoom 0, north up) around the current camera.
 */
public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom);
    }

    private double worldX(LatLng p) {
        return (p.longitude + 180) / 360 * worldSize();
    }

    private double worldY(LatLng p) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    public Point toScreenLocation(LatLng p) {
        return new Point((int) Math.round(worldX(p) - worldX(camera.target) + width / 2.0),
                (int) Math.round(worldY(p) - worldY(camera.target) + height / 2.0));
    }

    public LatLng fromScreenLocation(Point p) {
        double x = p.x - width / 2.0 + worldX(camera.target);
        double y = p.y - height / 2.0 + worldY(camera.target);
        double n = Math.PI - 2 * Math.PI * y / worldSize();
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / worldSize() * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)),
                fromScreenLocation(new Point(width, 0))));
    }
}
