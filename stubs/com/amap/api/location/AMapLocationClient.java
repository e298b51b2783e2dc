package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap location SDK's AMapLocationClient (a device location service). The
 * "device" is at the location a test set with setLocationForTest, else at the system property
 * amap.location ("lat,lng[,city,cityCode,adCode[,address]]"); with neither it reports a fix with
 * AMapLocation.ERROR_CODE_NO_LOCATION. startLocation reports the location on the main thread; a
 * client that is not "once" and still started also gets each later setLocationForTest.
 */
public class AMapLocationClient {
    private static final List<AMapLocationClient> started = new ArrayList<>();
    private static String testLocation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
    }

    /**
     * For tests only: where the device is ("lat,lng[,city,cityCode,adCode[,address]]"); "" for
     * nowhere, null to go back to the amap.location property.
     */
    public static void setLocationForTest(String spec) {
        testLocation = spec;
        for (AMapLocationClient client : new ArrayList<>(started)) {
            if (!client.option.onceLocation) {
                client.report();
            }
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (!started.contains(this)) {
            started.add(this);
        }
        report();
    }

    public void stopLocation() {
        started.remove(this);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report() {
        final AMapLocation location = AMapLocation.parse(
                testLocation != null ? testLocation : System.getProperty("amap.location"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && started.contains(AMapLocationClient.this)) {
                    if (option.onceLocation) {
                        started.remove(AMapLocationClient.this);
                    }
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
