package com.talvalio.common.task;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.http.network.PointsApi;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.Integral;

/**
 * Loads the user's total points (points.getTotalPoints) and caches the total for the next start.
 * On failure the listener gets an Integral with an empty total.
 */
public class IntegralTask extends AsyncTask<Void, Void, Integral> {
    private static final String TAG = "IntegralTask";

    public interface IntegralListener {
        void onIntegralLoaded(@NonNull Integral integral);
    }

    private final IntegralListener listener;

    public IntegralTask(IntegralListener listener) {
        this.listener = listener;
    }

    @Override
    protected Integral doInBackground(Void... params) {
        try {
            BaseResponse response = PointsApi.getTotalPoints();
            if ("1000".equals(response.getCode())) {
                Integral integral = PointsApi.parseIntegral(response);
                if (!TextUtils.isEmpty(integral.totalIntegral)) {
                    SPManager.putPersonString("person_total_integral", integral.totalIntegral);
                }
                return integral;
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }
        return new Integral();
    }

    @Override
    protected void onPostExecute(Integral integral) {
        if (listener != null) {
            listener.onIntegralLoaded(integral);
        }
    }
}
