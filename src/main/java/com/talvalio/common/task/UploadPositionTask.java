/*
 * Uploads a position record through PositionApi in the background, building one from the current
 * user and saved location preferences when none is given. The API result is returned unchanged,
 * and onPostExecute does nothing further with it.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;

import com.talvalio.common.manager.sp.LocationPrefs;
import com.talvalio.http.network.PositionApi;
import com.talvalio.model.UploadPosition;
import com.talvalio.model.manager.UserManager;

public class UploadPositionTask extends AsyncTask<UploadPosition, Void, Object> {

    @Override
    protected Object doInBackground(UploadPosition... params) {
        return uploadPosition(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }

    protected Object uploadPosition(UploadPosition... params) {
        Object result = null;
        UploadPosition uploadPosition = null;
        // With no argument or a null one, the record is built from the user's account and device
        // ids and the stored coordinates; empty coordinates and the city name and code shown here
        // are the fallbacks.
        if (params.length == 0 || params[0] == null) {
            uploadPosition = new UploadPosition();
            uploadPosition.setAccountId(UserManager.getUser().getAccountId());
            uploadPosition.setDeviceId(UserManager.getUser().getDeviceId());
            uploadPosition.setLatitude(LocationPrefs.getGpsLat(""));
            uploadPosition.setLongitude(LocationPrefs.getGpsLng(""));
            uploadPosition.setCityName(LocationPrefs.getString2("userCityName", "北京"));
            uploadPosition.setCityCode(LocationPrefs.getString2("userCityCode", "11"));
        } else {
            // A supplied record is sent as it is, with no user or location fields added.
            uploadPosition = params[0];
        }
        result = PositionApi.uploadPosition(uploadPosition);
        return result;
    }

}
