package com.meituan.android.walle;

import android.content.Context;

/**
 * Stand-in for Walle's channel reader (not served). Walle reads the channel written into a
 * release APK's signing block; no such APK is built here, so the channel is the default given.
 */
public class WalleChannelReader {
    public static String getChannel(Context context, String defaultChannel) {
        return defaultChannel;
    }
}
