/*
 * Keeps the ViolationHotPoint table, which replaceAll swaps as a whole and getAll reads as a
 * whole. Only SQLException is caught; it is logged under TAG and becomes false or an empty list.
 */
package com.talvalio.dao2;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.entity.ViolationHotPoint;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ViolationHotPointDao extends BaseDao<ViolationHotPoint> {

    public static ViolationHotPointDao getInstance() {
        if (instance == null) {
            synchronized (ViolationHotPointDao.class) {
                if (instance == null) {
                    instance = new ViolationHotPointDao();
                }
            }
        }
        return instance;
    }

    public static boolean replaceAll(List<ViolationHotPoint> violationHotPoints) {
        boolean result = false;
        try {
            // replaceTable drops, recreates and refills the table in one transaction, so true
            // means the table holds exactly the given list.
            getInstance().replaceTable(ViolationHotPoint.class, violationHotPoints);
            result = true;
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "ormLite重置本地首页违章热点列表信息时出错", e);
        }
        return result;
    }

    public static List<ViolationHotPoint> getAll() {
        List<ViolationHotPoint> hotPoints = null;
        try {
            hotPoints = getInstance().queryAll(ViolationHotPoint.class);
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "ormLite查询本地首页违章热点列表信息时出错", e);
        }
        if (hotPoints == null) {
            // Never returns null, so callers can iterate directly.
            hotPoints = new ArrayList<>();
        }
        return hotPoints;
    }

    private static final String TAG = "ViolationHotPointDao";
    private static ViolationHotPointDao instance;
}
