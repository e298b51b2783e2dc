package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the AMap 3D map SDK's MapView (native GL map, can't run on the JVM): a plain
 * FrameLayout holding an AMap that keeps the camera and markers; a tap on it is passed to the
 * AMap as a marker or map click. The lifecycle calls have nothing to render and do nothing.
 */
public class MapView extends FrameLayout {
    private final AMap map;

    public MapView(Context context) {
        this(context, (AMapOptions) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new AMap(this, defaultCamera());
    }

    public MapView(Context context, AMapOptions options) {
        super(context);
        map = new AMap(this, options != null && options.camera != null ? options.camera : defaultCamera());
    }

    /** Beijing at city zoom, until the app moves the camera. */
    private static CameraPosition defaultCamera() {
        return new CameraPosition(new LatLng(39.904989, 116.405285), 10, 0, 0);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            map.onTap(event.getX(), event.getY());
        }
        return true;
    }
}
