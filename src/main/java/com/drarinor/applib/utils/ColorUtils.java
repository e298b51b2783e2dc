/*
 * Returns true when the weighted luma 0.299 R + 0.587 G + 0.114 B is at most 0.6 of 255 (about
 * 153), so black returns true and white false; alpha is ignored.
 */
package com.drarinor.applib.utils;

import android.graphics.Color;

public class ColorUtils {
    public static boolean isLightColor(int color) {
        double y = Color.red(color) * 0.299 + Color.green(color) * 0.587
                + Color.blue(color) * 0.114;
        return !(1 - y / 255 < 0.4);
    }
}
