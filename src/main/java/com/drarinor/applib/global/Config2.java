/*
 * Holds process-wide configuration that is supplied once through configSync: the application
 * context and a debug flag, both read through static accessors. configSync must run before isDebug
 * or getAppContext, because both throw a RuntimeException with a fixed message while no provider
 * is set. getAppContext rereads the application from the provider whenever the cached context is
 * null.
 */
package com.drarinor.applib.global;

import android.app.Application;
import android.content.Context;

public class Config2 {
    //在引用项目的Application.onCreate中调用 Config.configSync 进行同步配置
    private static final String NOT_SYNCED_MESSAGE = "配置未同步！请先在引用项目Application.onCreate()中调Config.configSync进行同步配置";

    private static Context appContext;
    /**
     * The initial true is never returned, since isDebug throws until configSync has overwritten
     * this value.
     */
    private static boolean DEBUG_MODE = true;
    private static ConfigProvider config;

    public static void configSync(ConfigProvider configProvider) {
        config = configProvider;
        appContext = configProvider.getApplication();
        DEBUG_MODE = configProvider.isDebug();
    }

    public static boolean isDebug() {
        if (config == null) {
            throw new RuntimeException(NOT_SYNCED_MESSAGE);
        }
        return DEBUG_MODE;
    }

    public static Context getAppContext() {
        if (appContext == null) {
            if (config == null) {
                throw new RuntimeException(NOT_SYNCED_MESSAGE);
            } else {
                appContext = config.getApplication();
                return appContext;
            }
        }
        return appContext;
    }

    public interface ConfigProvider {
        Application getApplication();
        boolean isDebug();
    }
}
