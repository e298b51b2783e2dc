/*
 * Synchronizes car-condition data off the main thread through AppApiClient.syncCarConditions.
 * Afterwards, on the main thread, it tells the callback only when the sync reported success. Any
 * exception during the sync is logged and counted as failure, so a failed load produces no
 * callback at all.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.http.network.AppApiClient;
import com.talvalio.model.Province;
import com.drarinor.applib.utils.AppUtils;

import java.util.ArrayList;

public class CityLoadTask extends AsyncTask<Void, Void, Boolean> {

    private long cacheDuration = 60 * 60 * 24;

    private CityLoadCallback callback = null;

    public interface CityLoadCallback {
        public void onCityLoaded();
    }

    public CityLoadTask(CityLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        LogUtils.d("AsyncTask", this.getClass().getSimpleName()
                + this.toString());
        try {
            return AppApiClient.syncCarConditions();
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        onLoaded(aBoolean);
    }

    /**
     * Protected so subclasses can change how the result is handled; a null callback or a false
     * result is ignored without notice.
     */
    protected void onLoaded(Boolean isSyncSucceed) {
        if (callback != null) {
            if (isSyncSucceed) {
                callback.onCityLoaded();
            }
        }
    }

    /**
     * 本地加载
     */
    private void loadCityData() {
        // Reads the bundled car_city raw resource and decodes it with the platform default
        // charset. It then parses the text as a JSON array of Province objects and passes the list
        // to saveCarConditions with false.
        byte buffer[] = AppUtils.readRawBytes(MainApplication.getInstance(), R.raw.car_city);
        String cityStr = new String(buffer);
        ArrayList<Province> dbProvinceList = (ArrayList) AppUtils.getGson().fromJson(cityStr, new TypeToken<ArrayList<Province>>() {
        }.getType());
        AppApiClient.saveCarConditions(dbProvinceList, false);

    }
}
