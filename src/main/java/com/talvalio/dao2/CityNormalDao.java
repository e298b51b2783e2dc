/*
 * Keeps the CityNormal table: replaceAll swaps its contents, getAll reads all of it and
 * findByAreaCode picks one row by its areaCode column. Errors are logged under TAG and returned as
 * false, an empty list or null.
 */
package com.talvalio.dao2;

import android.support.annotation.NonNull;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.entity.CityNormal;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class CityNormalDao extends BaseDao {

    public static CityNormalDao getInstance() {
        if (instance == null) {
            synchronized (CityNormalDao.class) {
                if (instance == null) {
                    instance = new CityNormalDao();
                }
            }
        }
        return instance;
    }

    /**
     * Drops, recreates and refills the table in one transaction; only SQLException is caught here.
     */
    public static boolean replaceAll(List<CityNormal> settings) {
        boolean result = false;
        try {
            getInstance().replaceTable(CityNormal.class, settings);
            result = true;
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "ormLite重置本地通用城市数据时出错", e);
        }
        return result;
    }

    public static List<CityNormal> getAll() {
        List<CityNormal> cityNormals = null;
        try {
            cityNormals = getInstance().queryAll(CityNormal.class);
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "ormLite查询本地通用城市数据时出错", e);
        }
        if (cityNormals == null) {
            cityNormals = new ArrayList<>();
        }
        return cityNormals;
    }

    /**
     * Returns the first row whose areaCode equals the argument, or null when none matches or the
     * query fails.
     */
    public static CityNormal findByAreaCode(@NonNull String areaCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("areaCode", areaCode);
        CityNormal cityNormal = null;
        try {
            List<CityNormal> list = getInstance().queryForFieldValues(map, CityNormal.class);
            if (list != null && list.size() > 0) {
                cityNormal = list.get(0);
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }
        return cityNormal;
    }

    private static final String TAG = "CityNormalDao";
    private static CityNormalDao instance;
}
