package com.talvalio.common.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.SecureRandom;

/**
 * The device's OpenUDID, sent with app activation. It is kept in the "openudid_prefs" file that
 * OpenUDIDService hands to other apps.
 */
public class AppInfoManager {
    private static final String PREFS_NAME = "openudid_prefs";
    private static final String KEY_OPENUDID = "openudid";

    private static String openUdid;

    /**
     * Reads the stored id, or creates one from ANDROID_ID (a random 64-bit hex value when that is
     * missing) and stores it.
     */
    public static synchronized void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        openUdid = prefs.getString(KEY_OPENUDID, null);
        if (TextUtils.isEmpty(openUdid)) {
            openUdid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(openUdid)) {
                openUdid = Long.toHexString(new SecureRandom().nextLong());
            }
            prefs.edit().putString(KEY_OPENUDID, openUdid).commit();
        }
    }

    /** Empty until {@link #init} ran. */
    public static String getAppInfo() {
        return openUdid == null ? "" : openUdid;
    }
}
