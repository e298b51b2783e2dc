package com.amap.api.maps;

/** Stand-in for the AMap map SDK's UiSettings: which map controls would be drawn (the stand-in draws none). */
public class UiSettings {
    private boolean zoomControls = true;
    private boolean compass;
    private boolean scaleControls;
    private boolean myLocationButton;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
