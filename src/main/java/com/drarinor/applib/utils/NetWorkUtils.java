package com.drarinor.applib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.global.Config2;

/**
 * Current connection state. The fields are refreshed by isNetworkAvailable and, from the first use
 * of this class on, by every connectivity change, which also posts EventNames.NETWORK_CHANGED.
 */
public class NetWorkUtils {

    /** NetworkInfo type name, e.g. "WIFI" or "MOBILE"; "NONE" without a connection. */
    public static String netType = "NONE";
    /** TelephonyManager.NETWORK_TYPE_* of a mobile connection, 0 otherwise. */
    public static int subType = 0;
    public static String subTypeName = "";

    static {
        Context context = Config2.getAppContext();
        isNetworkAvailable(context);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                isNetworkAvailable(context);
                EventUtils.postEvent(new Event(EventUtils.EventNames.NETWORK_CHANGED), false);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        netType = connected ? info.getTypeName() : "NONE";
        subType = connected ? info.getSubtype() : 0;
        subTypeName = connected && info.getSubtypeName() != null ? info.getSubtypeName() : "";
        return connected;
    }
}
