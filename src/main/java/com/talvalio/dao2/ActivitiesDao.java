/*
 * Keeps the table of Activities rows: saveAll replaces the whole table in one transaction and
 * findByPosition reads a single row by its activityPosition column. Both catch every exception,
 * log it and turn it into a false or null result, so callers never see a database error.
 */
package com.talvalio.dao2;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.entity.Activities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@SuppressWarnings("WeakerAccess")
public class ActivitiesDao extends BaseDao<Activities> {

    /**
     * Lazily builds the single instance, checking again under the class lock so that two threads
     * racing on the first call still create just one.
     */
    public static BaseDao<Activities> getInstance() {
        if (instance == null) {
            synchronized (ActivitiesDao.class) {
                if (instance == null) {
                    instance = new ActivitiesDao();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    public static boolean saveAll(final List<Activities> activities) {
        try {
            Callable<Boolean> insertAll = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return replaceActivitiesInTransaction();
                }

                // Drops and recreates the table before inserting, so rows missing from the new
                // list are gone; an empty list leaves the table empty and still returns true.
                public Boolean replaceActivitiesInTransaction() throws Exception {
                    ActivitiesDao.getInstance().recreateTable(Activities.class);
                    for (Activities activity : activities) {
                        ActivitiesDao.getInstance().create(activity);
                    }
                    return true;
                }
            };
            return getInstance().runInTransaction(insertAll);
        } catch (Exception e) {
            LogUtils.e("" + e);
            return false;
        }
    }

    /**
     * Returns the first row whose activityPosition equals position, or null when nothing matches
     * or the query fails.
     */
    public static Activities findByPosition(String position) {
        List<Activities> activitiesList = new ArrayList<>();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("activityPosition", position);
        try {
            activitiesList = getInstance().queryForFieldValues(paramsMap, Activities.class);
            if (activitiesList != null && activitiesList.size() > 0) {
                return activitiesList.get(0);
            }
        } catch (Exception e) {
            LogUtils.e("" + e);
        }
        return null;
    }

    private static ActivitiesDao instance;
}
