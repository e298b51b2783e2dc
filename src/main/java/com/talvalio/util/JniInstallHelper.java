/*
 * Runs a one-off background check that, on a 32-bit ARM device, starts the uninstall listener from
 * AppUninstallUtil. runInstallCheck starts an InstallCheckTask; on a worker thread the task reads
 * a flag from SPManager and stops when the flag is set. Otherwise it reads the CPU bit width and
 * architecture from PhoneType, logs them with the app's files directory, and sets the flag around
 * the listener start and clears it afterwards.
 */
package com.talvalio.util;

import android.os.AsyncTask;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.MainApplication;
import com.talvalio.common.manager.sp.SPManager;

public class JniInstallHelper {
    public static final String TAG = "JniUtils";


    public void runInstallCheck() {
        // AsyncTask.execute is meant to be called from the UI thread, and each task instance can
        // only be executed once, so a new one is made per call.
        InstallCheckTask checkTask = new InstallCheckTask();
        checkTask.execute();
    }

    /**
     * As a non-static inner class, each task keeps a reference to the helper instance that created
     * it.
     */
    public class InstallCheckTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return checkInstallInBackground(params);
        }

        protected Void checkInstallInBackground(Void... params) {
            boolean isInstall = SPManager.isAppUninstalled();
            LogUtils.logErrorNamed(TAG, "isInstall=" + isInstall);
            // A set flag in SPManager ends the check before any CPU probing.
            if (isInstall) {
                return null;
            }
            String bitType = PhoneType.getCpuBits(MainApplication.getInstance());
            PhoneType.CPUType armType = PhoneType.getCPUType();
            LogUtils.logErrorNamed(TAG, "bitType=" + bitType + "   armType=" + armType);
            LogUtils.logErrorNamed(TAG, "installPath=" + MainApplication.getInstance().getFilesDir().getAbsolutePath());
            // Only a device that reports "32" bits and the arm CPU type qualifies; other
            // architectures just log their values.
            boolean needuninstall = !isInstall && "32".equals(bitType) && PhoneType.CPUType.arm == armType;
            if (needuninstall) {
                // The flag is true only while startUninstallListener runs and is cleared again
                // after it returns.
                SPManager.setAppUninstalled(true);
                new AppUninstallUtil().startUninstallListener();
                SPManager.setAppUninstalled(false);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            handleResult(result);
        }

        /**
         * Subclass hook called from onPostExecute on the UI thread; the result is always null.
         */
        protected void handleResult(Void result) {

        }
    }

}
