/*
 * Calls AppApiClient.launchByScheme with two values in the background when at least one of them is
 * non-empty. The result is always null, and no response is read.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.talvalio.http.network.AppApiClient;
import com.talvalio.model.BaseResponse;

public class SubmitTask extends AsyncTask<Void, Void, BaseResponse> {

    private String firstValue;
    private String secondValue;

    public SubmitTask(String firstValue, String secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    protected BaseResponse doInBackground(Void... params) {
        return submit(params);
    }

    protected BaseResponse submit(Void... params) {
        if (hasContent()) {
            AppApiClient.launchByScheme(firstValue, secondValue);
        }
        return null;
    }

    private boolean hasContent() {
        // Only two empty values skip the call; one non-empty value is enough.
        return !TextUtils.isEmpty(firstValue) || !TextUtils.isEmpty(secondValue);
    }
}
