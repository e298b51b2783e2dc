package com.talvalio.common.manager;

import com.talvalio.common.manager.sp.SPManager;

/**
 * State of the (Baidu) push binding: the bound channel id and whether the device id is set as a
 * push tag.
 */
public class PushStorage {
    private static final String KEY_CHANNEL_ID = "push_channel_id";
    private static final String KEY_DEVICE_ID_TAGGED = "push_device_id_tagged";

    /** Empty until a channel was bound on the server. */
    public static String getChannelId() {
        return SPManager.getStringValue(KEY_CHANNEL_ID, "");
    }

    public static void setChannelId(String channelId) {
        SPManager.putStringValue(KEY_CHANNEL_ID, channelId);
    }

    public static void setDeviceIdTagged(boolean tagged) {
        SPManager.putBooleanValue(KEY_DEVICE_ID_TAGGED, tagged);
    }
}
