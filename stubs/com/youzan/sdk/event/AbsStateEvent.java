package com.youzan.sdk.event;

import android.view.View;

/**
 * Stand-in for the Youzan shop SDK's page-state event (not served): a shop page finished loading.
 */
public abstract class AbsStateEvent {
    public abstract void call(View view);
}
