package com.talvalio.util;

import android.content.Context;

/**
 * Whether this device is bound to the push service.
 */
public class PushPreference {
    private static final String PREFS_NAME = "push";
    private static final String KEY_BOUND = "bound";

    public static void setBound(Context context, boolean bound) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_BOUND, bound).apply();
    }
}
