package com.talvalio.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host runs Android's own TabHost. Robolectric's default shadow keeps the tabs in a list of its
 * own and adds each tab's indicator to the TabHost frame instead of its TabWidget, so a screen's
 * tab bar stays empty and the indicators cover the screen. This shadow implements nothing: every
 * call goes to the real class. Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class AndroidTabHost extends ShadowViewGroup {

    /** The real TabSpec too: the default shadow's TabSpec has none of the real one's strategies. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
