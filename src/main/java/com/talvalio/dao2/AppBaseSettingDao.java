/*
 * Caches AppBaseSetting rows: replaceAll swaps the whole table, getAll reads it back, and
 * findByModelName looks up a single setting by its modelName column. Only SQLException is caught
 * here; it is logged under TAG and turned into an empty list, false or null.
 */
package com.talvalio.dao2;

import android.support.annotation.Nullable;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.AppBaseSetting;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class AppBaseSettingDao extends BaseDao<AppBaseSetting> {

    public static BaseDao<AppBaseSetting> getInstance() {
        if (instance == null) {
            synchronized (AppBaseSettingDao.class) {
                if (instance == null) {
                    instance = new AppBaseSettingDao();
                }
            }
        }
        return instance;
    }

    /**
     * Never returns null; a failed query gives an empty list.
     */
    public static List<AppBaseSetting> getAll() {
        List<AppBaseSetting> baseSettings = null;
        try {
            baseSettings = getInstance().queryAll(AppBaseSetting.class);
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "ormlite获取所有基础配置信息出错", e);
        }

        if (baseSettings == null) {
            baseSettings = new ArrayList<>();
        }
        return baseSettings;
    }

    /**
     * Delegates to replaceTable, which drops and recreates the table and inserts every element in
     * one transaction, so true means the table now holds exactly the given list.
     */
    public static boolean replaceAll(List<AppBaseSetting> baseSettings) {
        boolean result = false;
        try {
            getInstance().replaceTable(AppBaseSetting.class, baseSettings);
            result = true;
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "重置所有首页资讯缓存出错", e);
        }
        return result;
    }

    @Nullable
    public static AppBaseSetting findByModelName(String modelName) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("modelName", modelName);
        AppBaseSetting baseSetting = null;
        try {
            List<AppBaseSetting> settings = getInstance().queryForFieldValues(paramsMap, AppBaseSetting.class);
            if (settings != null && settings.size() > 0) {
                baseSetting = settings.get(0);
            }
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "获取指定名称的基础配置信息报数据库错", e);
        }
        return baseSetting;
    }


    private static final String TAG = "AppBaseSettingDao";
    private static AppBaseSettingDao instance;
}
