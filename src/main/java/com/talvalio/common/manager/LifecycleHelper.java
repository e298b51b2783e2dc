/*
 * Offers static init and release entry points; the no-argument init passes the application
 * instance from MainApplication to a private init that takes a Context.
 */
package com.talvalio.common.manager;

import android.content.Context;

import com.talvalio.MainApplication;

public class LifecycleHelper {

    public static void init() {
        init(MainApplication.getInstance());
    }


    private static void init(Context context) {

    }

    public static void release() {

    }
}
