/*
 * Keeps AppSettingModel rows in the ORMLite-backed store through OrmHelper, offering a whole-table
 * replace, queries by model ID, by id and by umeng event ID, and single-row writes. Each method
 * catches SQLException, logs it under TAG and turns it into a plain return value, so callers see
 * false, -1, null or an empty list rather than an exception.
 */
package com.talvalio.model.manager;

import android.support.annotation.Nullable;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.dao2.OrmHelper;
import com.talvalio.model.AppSettingModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * app设置类
 */
public class AppSettingModelManager {

    public static final String TAG = "AppSettingModelManager";

    public static boolean resetAppSetting(List<AppSettingModel> appSettings) {
        // On an SQLException the error is logged and false is returned; true only means
        // replaceTable returned without throwing.
        try {
            OrmHelper.getInstance().replaceTable(AppSettingModel.class, appSettings);
        } catch (SQLException e) {
            LogUtils.error(TAG, "An error occur when store app setting into database by use resetTable", e);
            return false;
        }

        return true;
    }

    /**
     * 根据modelId 获取模块的配置信息
     */
    public synchronized static List<AppSettingModel> getModelByModelId(String modelId) {
        List<AppSettingModel> appSettingModels = new ArrayList<AppSettingModel>();

        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("model_id", modelId);
        // Only rows whose status column equals the string "1" are returned, matched together with
        // model_id.
        queryMap.put("status", "1");

        try {
            appSettingModels = OrmHelper.getInstance().queryForFieldValues(queryMap, AppSettingModel.class);
        } catch (SQLException e) {
            LogUtils.error(TAG, "An error occur when get appsetting models from database", e);
        }

        // Guards against a null from the query, so callers always get a list, empty on error or
        // when nothing matches.
        if (appSettingModels == null) {
            appSettingModels = new ArrayList<AppSettingModel>();
        }

        return appSettingModels;
    }

    /**
     * 配置模块信息
     */
    public static int setModel(AppSettingModel appSettingModel) {
        int result = -1;

        try {
            Map<String, Object> queryMap = new HashMap<>();
            queryMap.put("id", appSettingModel.getId());
            // Every existing row with the same id is deleted one by one before the model is
            // created, so the result is create's return value, or -1 if any step throws; because
            // the deletes and the create are separate calls, a failing create comes after the old
            // rows are already gone.
            List<AppSettingModel> appSettings = OrmHelper.getInstance().queryForFieldValues(queryMap, AppSettingModel.class);
            if (appSettings != null) {
                for (AppSettingModel settingModel : appSettings) {
                    OrmHelper.getInstance().delete(settingModel);
                }
            }
            result = OrmHelper.getInstance().create(appSettingModel);
        } catch (SQLException ormEx) {
            LogUtils.error(TAG, "A Exception accur when updateUser by ormlite", ormEx);
        }

        return result;
    }

    public static List<AppSettingModel> getAllAppSetting() {
        List<AppSettingModel> result = null;

        try{
            result = OrmHelper.getInstance().queryAll(AppSettingModel.class);
        }catch (SQLException e){
            LogUtils.error(TAG, "An error occur when store app setting into database by use resetTable", e);
            // Unlike getModelByModelId, this returns null on a query error rather than an empty
            // list.
            return null;
        }

        return result;
    }

    /**
     *  更新单个AppSettingModel
     */
    public static int updateModel(AppSettingModel appSettingModel) {
        int result = -1;
        try {
            Map<String, Object> queryMap = new HashMap<>();
            queryMap.put("id", appSettingModel.getId());
            List<AppSettingModel> appSettings = OrmHelper.getInstance().queryForFieldValues(queryMap, AppSettingModel.class);
            // Picks update when any row has this id and create otherwise; either way the int from
            // OrmHelper is returned, and -1 means an SQLException was caught.
            if(appSettings != null && !appSettings.isEmpty()){
                //goto update
                result = OrmHelper.getInstance().update(appSettingModel);
            }else{
                //goto insert
                result = OrmHelper.getInstance().create(appSettingModel);
            }
        } catch (SQLException ormEx) {
            LogUtils.error(TAG, "A Exception accur when updateModel(AppSettingModel model)  by ormlite", ormEx);
        }

        return result;
    }

    @Nullable
    public static AppSettingModel getModelByUmengId(String umengId) {
        AppSettingModel model = null;

        try {
            Map<String, Object> queryMap = new HashMap<>();
            queryMap.put("umengEventId", umengId);
            List<AppSettingModel> appSettings = OrmHelper.getInstance().queryForFieldValues(queryMap, AppSettingModel.class);

            // When several rows share the umeng event ID, only the first in query order is
            // returned; no match or an error gives null.
            if (appSettings != null && appSettings.size() > 0) model = appSettings.get(0);
        } catch (SQLException ormEx) {
            LogUtils.error(TAG, "A Exception accur when getModelByUmengId(String umengId) by ormlite", ormEx);
        }

        return model;
    }
}
