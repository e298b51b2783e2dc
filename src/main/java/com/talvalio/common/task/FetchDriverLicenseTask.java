package com.talvalio.common.task;

import android.os.AsyncTask;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.LicenceResult;
import com.talvalio.net.api.CommentApi;

/**
 * Fetches a driver's licence (驾驶证) photo and review status by licence number; the callback gets
 * null when that failed.
 */
public class FetchDriverLicenseTask extends AsyncTask<Void, Void, LicenceResult> {
    private static final String TAG = "FetchDriverLicenseTask";

    public interface FetchDriverLicenseCallback {
        void onDriverLicenseFetched(LicenceResult result);
    }

    private final String licenseNumber;
    private final FetchDriverLicenseCallback callback;

    public FetchDriverLicenseTask(String licenseNumber, FetchDriverLicenseCallback callback) {
        this.licenseNumber = licenseNumber;
        this.callback = callback;
    }

    @Override
    protected LicenceResult doInBackground(Void... params) {
        try {
            return CommentApi.getDriverLicence(licenseNumber);
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(LicenceResult result) {
        if (callback != null) {
            callback.onDriverLicenseFetched(result);
        }
    }
}
