package com.talvalio.common.task;

import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.http.network.AppApiClient;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.util.HttpUtil.ProtocolUtil;
import com.talvalio.util.MiscUtils.CastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 配置更新
 *
 */
public class AppSettingsTask extends AsyncTask<String, Integer, Object> {
    /**
     * Static, so it is shared by every instance. It is set true in onPreExecute and cleared only
     * at the end of finish.
     */
    public static boolean running = false;
    public static final String KEY_SETTING_LIST = "settingList";
    public static final String KEY_DATA = "data";
    public static final String KEY_MODEL_NAME = "modelName";
    public static final String KEY_MODEL_VALUE = "modelValue";
    public static final String KEY_AD_AFTER_PAY = "adAfterPay";
    /**
     * Static list shared by all tasks. Listeners added through the constructor or addListener stay
     * registered, so each one is called on every later finish.
     */
    private static List<Listener> listeners = new ArrayList<>();

    public AppSettingsTask(@Nullable Listener listener) {
        if (null != listener) {
            listeners.add(listener);
        }
    }

    @Override
    protected void onPreExecute() {
        running = true;
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(String... params) {
        return requestSettings(params);
    }

    @Override
    protected void onPostExecute(Object object) {
        // The cast holds because doInBackground always returns the Boolean from requestSettings.
        finish((Boolean) object);
    }

    protected Boolean requestSettings(String... params) {
        String respString = AppApiClient.fetchSettings();
        return parseSettings(ProtocolUtil.parseBaseResponse(respString), respString);
    }

    protected void finish(Boolean result) {
        for (Listener listener : listeners) {
            listener.onResult(true);
        }
        Event event = new Event();
        event.setEventId("App_AppBaseSetting");
        EventUtils.postEvent(event, false);

        // The upload check only runs when parseSettings returned true.
        if (result) {
            scheduleUpload();
        }
        running = false;
        super.onPostExecute(result);
    }

    private void scheduleUpload() {
        AppBaseSetting setting = AppBaseSettingManager.getAppBaseSettingByName("uploadAppInfoCycleTime");
        if (null != setting) {
            // The setting is a day count, so "3" allows an upload at most every three days. A
            // non-numeric value falls back to 0, and then any elapsed time passes the check.
            long period = DateUtils.daysToMillis(
                    CastUtils.castToInt(setting.getModelValue(), 0)
            );
            // This defaults to 0 when nothing is stored, so the first check after install passes.
            long lastUploadTime = SPManager.getLongValue(SPManager.APP_INFO_LAST_TIME, 0L);
            long currentTime = Calendar.getInstance().getTimeInMillis();

            if (currentTime - lastUploadTime >= period) {
                new AppListUploadTask().execute();
            }
        }
    }

    public static void addListener(Listener listener) {
        if (null != listener) {
            listeners.add(listener);
        }
    }

    /* ====================

        Parser

        ==================== */

    /**
     * Parse config results
     */
    private boolean parseSettings(BaseResponse response, String rawData) {
        // Any throw, such as a null response or a failed cast, is held here, logged below, and
        // ends in false.
        Exception ex = null;
        try {
            final String code = response.getCode();
            // Only code "1000" is success. Any other code returns false and logs nothing.
            if ("1000".equals(code)) {
                Map<String, Object> data = response.getData();

                List<AppBaseSetting> settings = new ArrayList<>();
                String updateFlag = FormatUtils.toSafeString(data.get("updateFlag"));
                // When updateFlag is not "1", the list stays empty and the stored settings are
                // kept, but the method still returns true.
                if ("1".equals(updateFlag)) {
                    String updateTime = FormatUtils.toSafeString(data.get("updateTime"));

                    List<Map> rawSettings = (List<Map>) data.get(AppApiClient.SETTING_LIST_KEY);
                    if (null != rawSettings) {
                        String umengEvent, modelName, modelValue;
                        for (Map rawSetting : rawSettings) {
                            umengEvent = FormatUtils.toSafeString(rawSetting.get(AppApiClient.UMENG_EVENT_KEY));
                            modelName = FormatUtils.toSafeString(rawSetting.get(AppApiClient.MODEL_NAME_KEY));
                            modelValue = FormatUtils.toSafeString(rawSetting.get(AppApiClient.MODEL_VALUE_KEY));

                            // An empty uploadPic value is replaced by a fixed default address.
                            if ("uploadPic".equals(modelName) && TextUtils.isEmpty(modelValue)) {
                                // empty mod value -> use default upload pic api
                                modelValue = "http://mobile.app.example:9092/appmsg/appUploadPicture";
                            }

                            AppBaseSetting setting = new AppBaseSetting();
                            setting.setModelName(modelName);
                            setting.setModelValue(modelValue);
                            setting.setUmengEvent(umengEvent);
                            setting.setUpdateTime(updateTime);

                            settings.add(setting);
                        }
                    }
                }

                // ignore non-update cases
                if (settings.size() > 0) {
                    // This replaces the stored settings with the new list. It is skipped when the
                    // list is empty, so an update with no entries clears nothing.
                    AppBaseSettingManager.resetAppBaseSetting(settings);
                }

                return true;
            }
        } catch (Exception e) {
            ex = e;
        }

        if (null != ex) {
            LogUtils.e(ex.getMessage());
        }
        return false;
    }

    /* ====================

        Listener

        ==================== */

    public interface Listener {
        void onResult(boolean success);
    }
}
