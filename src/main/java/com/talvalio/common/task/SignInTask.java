package com.talvalio.common.task;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.http.network.PointsApi;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.SignInInfo;

/**
 * Loads today's sign-in state (points.getSignupMsg). On failure the listener gets an empty
 * SignInInfo.
 */
public class SignInTask extends AsyncTask<Void, Void, SignInInfo> {
    private static final String TAG = "SignInTask";

    public interface SignInListener {
        void onSignInLoaded(@NonNull SignInInfo signInInfo);
    }

    private final SignInListener listener;

    public SignInTask(SignInListener listener) {
        this.listener = listener;
    }

    @Override
    protected SignInInfo doInBackground(Void... params) {
        try {
            BaseResponse response = PointsApi.getSignupMsg();
            if ("1000".equals(response.getCode())) {
                return PointsApi.parseSignInInfo(response);
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }
        return new SignInInfo();
    }

    @Override
    protected void onPostExecute(SignInInfo signInInfo) {
        if (listener != null) {
            listener.onSignInLoaded(signInInfo);
        }
    }
}
