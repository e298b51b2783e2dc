package com.hyphenate.cxychatui;

import android.content.Context;

import com.hyphenate.chat.EMClient;

/**
 * Sets up the IM SDK for the app and remembers the IM user ChatUtil logged in.
 */
public class EaseChatHelper {

    private static final EaseChatHelper instance = new EaseChatHelper();

    private String currentUserName;

    public static EaseChatHelper getInstance() {
        return instance;
    }

    /**
     * Loads the SDK (a missing SDK fails here, which ChatUtil reports as IM not initialised) and
     * takes over a login that is still held. The stand-in SDK needs no app key or options, so
     * context and uType configure nothing.
     */
    public synchronized void init(Context context, String uType) {
        currentUserName = EMClient.getInstance().getCurrentUser();
    }

    public static synchronized void setCurrentUserName(String name) {
        instance.currentUserName = name == null ? null : name.toLowerCase();
    }

    /** The IM user last logged in through ChatUtil, while the SDK still holds that login; else null. */
    public static synchronized String getCurrentUserName() {
        String name = instance.currentUserName;
        return name != null && name.equals(EMClient.getInstance().getCurrentUser()) ? name : null;
    }
}
