package com.talvalio.common.task;

import android.os.AsyncTask;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.LicenceResult;
import com.talvalio.net.api.BindingApi;

/**
 * Fetches a car's certificate (行驶证) photo and review status from the server; the callback gets
 * null when that failed.
 */
public class FetchCertificateTask extends AsyncTask<Void, Void, LicenceResult> {
    private static final String TAG = "FetchCertificateTask";

    public interface FetchCertificateCallback {
        void onCertificateFetched(LicenceResult result);
    }

    private final String carId;
    private final String carNumber;
    private final FetchCertificateCallback callback;

    public FetchCertificateTask(String carId, String carNumber, FetchCertificateCallback callback) {
        this.carId = carId;
        this.carNumber = carNumber;
        this.callback = callback;
    }

    @Override
    protected LicenceResult doInBackground(Void... params) {
        try {
            return BindingApi.getDrivingLicense(carId, carNumber);
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(LicenceResult result) {
        if (callback != null) {
            callback.onCertificateFetched(result);
        }
    }
}
