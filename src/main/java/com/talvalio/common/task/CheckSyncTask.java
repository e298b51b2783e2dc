/*
 * Decides on the UI thread whether a new key version must be fetched, then fetches it in the
 * background. A fetch happens when at least seven days have passed since the time stored in
 * SPManager, or when the last key update is not recorded as successful.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;

import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.util.protocol.ProtocolUtil;

import java.util.Calendar;

public class CheckSyncTask extends AsyncTask<Object, Object, Object> {

    private boolean needsUpdate;

    @Override
    protected void onPreExecute() {
        LogUtils.logInfoTagged("AsyncTask", getClass().getSimpleName() + this.toString());
        long lastCheckTime = SPManager.getNowTime();
        long now = Calendar.getInstance().getTimeInMillis();
        // Example: a stored time eight days ago falls outside the seven-day window, so needsUpdate
        // becomes true.
        if (now - lastCheckTime >= DateUtils.daysToMillis(7)) {
            needsUpdate = true;
        } else {
            needsUpdate = false;
        }
        // A failed earlier update forces a fetch even inside the window.
        if (!SPManager.isUpdateKeySuccess()) {
            needsUpdate = true;
        }
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        if (needsUpdate) {
            ProtocolUtil.fetchNewKeyVersion();
        }
        return null;
    }
}
