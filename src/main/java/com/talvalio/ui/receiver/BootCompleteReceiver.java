/*
 * On boot, reads the saved push preference and calls LifecycleHelper.init when it equals
 * PushStatus.ON, otherwise LifecycleHelper.release, so the stored setting takes effect again.
 */
package com.talvalio.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvalio.common.manager.LifecycleHelper;
import com.talvalio.common.manager.sp.SPManager;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(SPManager.getPushStatus().equals(SPManager.PushStatus.ON)){
            LifecycleHelper.init();
        } else {
            LifecycleHelper.release();
        }
    }
}
