package com.talvalio.common.manager;

/**
 * Whether the splash screen was already shown over the main screen in this process.
 */
public class SplashStateManager {

    private static boolean splashDisplayed = false;

    public static boolean isSplashDisplayed() {
        return splashDisplayed;
    }

    public static void setSplashDisplayed(boolean displayed) {
        splashDisplayed = displayed;
    }
}
