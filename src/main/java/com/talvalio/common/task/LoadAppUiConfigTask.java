package com.talvalio.common.task;

import android.app.Service;
import android.os.AsyncTask;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.http.network.AppApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载配置数据任务
 *
 */
public class LoadAppUiConfigTask extends AsyncTask<Void, Integer, Object> {
    public static final String TAG = "LoadAppUiConfigTask";
    private Callback listener;
    private Service service;
    private String tabName = "";
    public LoadAppUiConfigTask(Callback listener, String strTabName) {
        this(listener, null, strTabName);
    }

    public LoadAppUiConfigTask(Callback listener, Service service, String strTabName) {
        this.listener = listener;
        this.service = service;
        this.tabName = strTabName;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return fetchAdConfig(params);
    }

    protected Boolean fetchAdConfig(Void... params) {
        boolean result = false;

        // Only this tab name does any work. Any other name returns false and posts no event.
        if ("App_Tab1Advertisement".equals(tabName)) {
            Event event = new Event();
            event.setEventId("App_Tab1Advertisement");
            Map<String, Object> data = new HashMap<>();
            boolean hasConfigUpdated = false;
            try {
                hasConfigUpdated = AppApiClient.syncUiConfig();
                // syncHomeIcons comes first in the ||, so it still runs when syncUiConfig already
                // reported an update.
                hasConfigUpdated = AppApiClient.syncHomeIcons() || hasConfigUpdated;
                AppApiClient.fetchUiConfigList();

                data.put("isGetSuccess", "1");
                data.put("isHasUpdate", hasConfigUpdated ? "1" : "0");
                result = true;
            } catch (Exception e) {
                // If either sync throws, the event reports isGetSuccess "0" and has no isHasUpdate
                // entry.
                LogUtils.logErrorTagged(TAG, "加载首页广告配置出错", e);
                data.put("isGetSuccess", "0");
            }
            event.setData(data);
            EventUtils.postEvent(event, false);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Object object) {
        // The cast holds because fetchAdConfig always returns a Boolean.
        notifyResult((Boolean) object);
    }

    protected void notifyResult(Boolean result) {
        if (null != listener) {
            listener.onResult(result);
        }
        super.onPostExecute(result);
    }

    public interface Callback {
        void onResult(boolean success);
    }
}
