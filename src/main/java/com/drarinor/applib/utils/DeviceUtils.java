/*
 * Returns a device id cached in preferences. If none is cached, the result depends on
 * READ_PHONE_STATE. With the permission, it reads the telephony device id, falls back to
 * ANDROID_ID, normalizes the value and stores it under appDeviceId. Without it, it reuses or
 * creates a separate value under appDeviceIdBeforeGranted. That keeps the id stable until
 * permission is granted.
 */
package com.drarinor.applib.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drarinor.applib.dialog.PreferenceStore;
import com.drarinor.applib.global.Config2;

public class DeviceUtils {

    private static final String TAG = "DeviceUtils";


    public static String getDeviceId3() {
        String deviceId = String.valueOf(PreferenceStore.getValue("appDeviceId", (Object) ""));
        if (TextUtils.isEmpty(deviceId)) {
            Context context = Config2.getAppContext();
            boolean hasPermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    deviceId = tm.getDeviceId();
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                } catch (Exception e) {
                    LogUtils.logErrorThrowable(TAG, e);
                }
                // This runs even after an exception, so the cached value is never empty.
                deviceId = normalizeDeviceId(deviceId);
                PreferenceStore.putValue("cxy_applib_default_share_preference","appDeviceId", deviceId);
            } else {
                deviceId = String.valueOf(PreferenceStore.getValue("cxy_applib_default_share_preference","appDeviceIdBeforeGranted", ""));
                if (TextUtils.isEmpty(deviceId)) {
                    // deviceId is empty here, so normalization always produces a generated
                    // EMU-prefixed id.
                    deviceId = normalizeDeviceId(deviceId);
                    PreferenceStore.putValue("cxy_applib_default_share_preference","appDeviceIdBeforeGranted", deviceId);
                }
            }
        }
        LogUtils.logDebugTagged(TAG, "deviceId=" + deviceId);
        return deviceId;
    }

    private static String normalizeDeviceId(String deviceId) {
        // An id made only of zeros is treated the same as a missing one and replaced by "EMU" plus
        // generateUniqueId(12).
        if (TextUtils.isEmpty(deviceId) || deviceId.matches("0+")) { // emulator
            deviceId = "EMU" + UniqueIdGenerator.generateUniqueId(12);
        }
        return deviceId;
    }
}
