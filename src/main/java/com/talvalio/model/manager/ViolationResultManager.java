package com.talvalio.model.manager;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.FileUtils;
import com.talvalio.model.ViolationResult;

/**
 * The latest violation query result of each car, kept as a JSON file per car.
 */
public class ViolationResultManager {

    /** Replaces the stored result of the car; false when it could not be written. */
    public static boolean resetViolationListResultByCarId(String carId, ViolationResult result) {
        return FileUtils.writeTxtCacheFile("violation_result_" + carId, AppUtils.createGson().toJson(result));
    }
}
