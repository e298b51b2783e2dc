/*
 * Holds the NaviBarItem table, which getAll reads as a whole and saveAll swaps as a whole.
 * SQLException is logged under TAG and returned as an empty list or false.
 */
package com.talvalio.dao2;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.entity.NaviBarItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class NaviBarItemDao extends BaseDao<NaviBarItem> {

    public static BaseDao<NaviBarItem> getInstance() {
        if (instance == null) {
            synchronized (NaviBarItemDao.class) {
                if (instance == null) {
                    instance = new NaviBarItemDao();
                }
            }
        }
        return instance;
    }

    public static List<NaviBarItem> getAll() {
        List<NaviBarItem> naviBarItems = null;
        try {
            naviBarItems = getInstance().queryAll(NaviBarItem.class);
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "ormlite查询所有导航栏配置信息时失败\n" + e.getMessage(), e);
        }
        if (naviBarItems == null) {
            naviBarItems = new ArrayList<>();
        }
        return naviBarItems;
    }

    public static boolean saveAll(List<NaviBarItem> naviBarItems) {
        // A null list is treated as empty, so the table is cleared and true is returned;
        // BlockDao.saveAll, by contrast, refuses an empty list.
        if (naviBarItems == null) {
            naviBarItems = new ArrayList<>();
        }
        try {
            // The drop, recreate and inserts happen in one transaction, so a failure keeps the
            // previous items.
            getInstance().replaceTable(NaviBarItem.class, naviBarItems);
            return true;
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, e.getMessage(), e);
            return false;
        }
    }

    private static final String TAG = "NaviBarItemDao";
    private static NaviBarItemDao instance;
}
