/*
 * A thin static wrapper over ViolationHotPointDao. reset replaces all stored violation hot points
 * with the given list, and getAll reads them back.
 */
package com.talvalio.model.manager;

import com.talvalio.dao2.ViolationHotPointDao;
import com.talvalio.model.entity.ViolationHotPoint;

import java.util.List;

public class ViolationHotPointManager {

    public static boolean reset(List<ViolationHotPoint> hotPointList) {
        return ViolationHotPointDao.replaceAll(hotPointList);
    }

    public static List<ViolationHotPoint> getAll() {
        return ViolationHotPointDao.getAll();
    }
}
