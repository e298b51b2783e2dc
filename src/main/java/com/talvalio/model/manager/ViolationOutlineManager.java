/*
 * Static access to the stored violation outlines through ViolationOutlineDao. It can read them
 * all, replace them all, update them all, or look one up by car id.
 */
package com.talvalio.model.manager;

import android.text.TextUtils;

import com.talvalio.dao2.ViolationOutlineDao;
import com.talvalio.model.entity.ViolationOutline;

import java.util.List;

public class ViolationOutlineManager {
    public static List<ViolationOutline> getAll() {
        return ViolationOutlineDao.getAll();
    }
    public static boolean reset(List<ViolationOutline> outlineList) {
        return ViolationOutlineDao.replaceAll(outlineList);
    }
    public static boolean save(List<ViolationOutline> outlineList) {
        return ViolationOutlineDao.updateAll(outlineList);
    }
    /**
     * Null or empty ids return null at once. Otherwise the full list is loaded from the DAO on
     * every call and scanned in order, and the first outline whose car id matches is returned.
     */
    public static ViolationOutline getByCarId(String carId) {
        if(TextUtils.isEmpty(carId)) return null;
        List<ViolationOutline> outlineList = ViolationOutlineManager.getAll();
        for (ViolationOutline outline : outlineList) {
            if (carId.equals(outline.getCarId()))
                return outline;
        }
        return null;
    }
}
