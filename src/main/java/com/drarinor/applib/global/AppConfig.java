/*
 * Shared static values: a @ColorInt constant of -2, two key names and several labels; four of the
 * six fields are non-final, so callers can reassign them at runtime.
 */
package com.drarinor.applib.global;

import android.support.annotation.ColorInt;

public class AppConfig {
    @ColorInt
    public static final int NO_COLOR = -2;

    public static String APP_ID = "AppId";
    public static final String API_VERSION_KEY = "api_version";

    public static String MESSAGE_LABEL = "应用消息";
    public static String OTHER_KEY = "other";
    public static String OTHER_LABEL = "其它";
}
