package com.amap.api.maps;

import android.location.Location;

/** Stand-in for the AMap map SDK's LocationSource: what feeds the map its "my location" fixes. */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
