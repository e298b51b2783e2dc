package com.talvalio.common.task;

import android.os.AsyncTask;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvalio.http.network.AppApiClient;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Activities;
import com.talvalio.model.manager.ActivitesManager;
import com.talvalio.model.manager.UserManager;

import java.util.List;

/**
 * Loads the campaign list (appService.getActivities, data.activities[]) and stores it.
 */
public class ActivitiesLoadTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "ActivitiesLoadTask";

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            BaseResponse response = AppApiClient.fetchActivities(UserManager.getUser().getAccountId());
            if (!"1000".equals(response.getCode()) || response.getData() == null
                    || response.getData().get("activities") == null) {
                return false;
            }
            Gson gson = AppUtils.getGson();
            List<Activities> activities = gson.fromJson(gson.toJson(response.getData().get("activities")),
                    new TypeToken<List<Activities>>() {
                    }.getType());
            ActivitesManager.addActivites(activities);
            return true;
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            return false;
        }
    }
}
