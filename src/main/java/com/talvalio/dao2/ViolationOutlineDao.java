/*
 * Keeps the ViolationOutline table: getAll reads all of it, replaceAll swaps it in one transaction
 * and updateAll writes rows one by one. Each method catches every exception, logs it under the
 * shared tag and returns false or an empty list.
 */
package com.talvalio.dao2;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.entity.ViolationOutline;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ViolationOutlineDao extends BaseDao<ViolationOutline> {

    public static ViolationOutlineDao getInstance() {
        if (instance == null) {
            synchronized (ViolationOutlineDao.class) {
                if (instance == null) {
                    instance = new ViolationOutlineDao();
                }
            }
        }
        return instance;
    }

    public static List<ViolationOutline> getAll() {
        List<ViolationOutline> outlineList = null;
        try {
            outlineList = getInstance().queryAll(ViolationOutline.class);
        } catch (Exception e) {
            LogUtils.logErrorThrowable(tag, e);
        }
        if (outlineList == null) {
            outlineList = new ArrayList<ViolationOutline>();
        }
        return outlineList;
    }

    public static boolean replaceAll(List<ViolationOutline> outlineList) {
        boolean result = false;
        try {
            getInstance().replaceTable(ViolationOutline.class, outlineList);
            result = true;
        } catch (Exception e) {
            LogUtils.logErrorThrowable(tag, e);
        }
        return result;
    }

    public static boolean updateAll(List<ViolationOutline> outlineList) {
        // A null or empty list returns false without writing anything.
        if (outlineList != null && outlineList.size() > 0) {
            try {
                // Each row is inserted or updated by id on its own, and no transaction is opened
                // here, so a failure partway leaves the earlier rows written and returns false.
                for (ViolationOutline outline : outlineList) {
                    getInstance().createOrUpdate(outline);
                }
                return true;
            } catch (Exception e) {
                LogUtils.logErrorThrowable(tag, e);
            }
        }
        return false;
    }


    private static ViolationOutlineDao instance;
}
