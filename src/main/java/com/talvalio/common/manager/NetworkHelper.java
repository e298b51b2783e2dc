/*
 * Reports network state: one method checks connectivity using the application instance and toasts
 * when offline, the other classifies the active connection as none, Wi-Fi or mobile using the
 * three int constants.
 */
package com.talvalio.common.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.util.MiscUtils;

public class NetworkHelper {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    public static boolean checkNetworkAvailable() {
        // Uses the application instance, so no activity is needed; the toast appears only when not
        // connected.
        Boolean result = MiscUtils.NetworkUtils.isNetworkConnected(MainApplication.getInstance());
        if (!result) {
            ToastUtils.showShortRes(MainApplication.getInstance(),
                    R.string.network_ungelivable);
        }
        return result;
    }

    public static int getNetworkType(Context context) {
        // Stays NETWORK_NONE when there is no active network, when a mobile network has empty
        // extra info, or for any type other than mobile or Wi-Fi.
        int netWorkType = NETWORK_NONE;
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info == null) {
            netWorkType = NETWORK_NONE;
        } else {
            int type = info.getType();

            if (type == ConnectivityManager.TYPE_MOBILE) {
                String extra = info.getExtraInfo();
                if (!TextUtils.isEmpty(extra)) {
                    netWorkType = NETWORK_MOBILE;
                }
            } else if (type == ConnectivityManager.TYPE_WIFI) {// is WIFI
                netWorkType = NETWORK_WIFI;
            }
        }

        return netWorkType;
    }

}
