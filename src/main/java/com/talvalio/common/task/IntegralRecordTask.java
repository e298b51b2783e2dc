package com.talvalio.common.task;

import android.content.Context;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.R;
import com.talvalio.base.BaseAsyncTask;
import com.talvalio.http.network.PointsApi;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.IntegralRecordHelper;

/**
 * Loads the newest topCount points records (points.getPointsHistoryList). Only one runs at a time
 * ({@link #loading}).
 */
public class IntegralRecordTask extends BaseAsyncTask<IntegralRecordHelper> {
    private static final String TAG = "IntegralRecordTask";
    public static volatile boolean loading = false;

    private final Context context;
    private final int topCount;

    public IntegralRecordTask(Context context, int topCount, TaskCallback<IntegralRecordHelper> callback) {
        super(callback);
        this.context = context.getApplicationContext();
        this.topCount = topCount;
    }

    @Override
    protected void onPreExecute() {
        loading = true;
        super.onPreExecute();
    }

    @Override
    protected IntegralRecordHelper doInBackground(Void... params) {
        try {
            BaseResponse response = PointsApi.getPointsHistory(topCount);
            success = "1000".equals(response.getCode());
            message = response.getMsg();
            if (success) {
                return PointsApi.parseRecordHelper(response);
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            message = context.getString(R.string.net_error);
        }
        return new IntegralRecordHelper();
    }

    @Override
    protected void onPostExecute(IntegralRecordHelper result) {
        loading = false;
        super.onPostExecute(result);
    }
}
