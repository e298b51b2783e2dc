package com.youzan.sdk.event;

import android.view.View;

/**
 * Stand-in for the Youzan shop SDK's auth event (not served): the shop page needs a token;
 * needLogin asks for a signed-in user rather than a guest.
 */
public abstract class AbsAuthEvent {
    public abstract void call(View view, boolean needLogin);
}
