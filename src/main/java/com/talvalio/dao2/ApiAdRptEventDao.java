/*
 * Stores ApiAdRptEvent records one at a time, and reads or deletes them in bulk, through the
 * shared BaseDao helpers. Failures are logged under the shared tag and reported as a boolean or an
 * empty list, never thrown.
 */
package com.talvalio.dao2;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.ApiAdRptEvent;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ApiAdRptEventDao extends BaseDao<ApiAdRptEvent> {

    public static ApiAdRptEventDao getInstance() {
        if (instance == null) {
            synchronized (ApiAdRptEventDao.class) {
                if (instance == null) {
                    instance = new ApiAdRptEventDao();
                }
            }
        }
        return instance;
    }

    public static List<ApiAdRptEvent> getAll() {
        List<ApiAdRptEvent> events = null;
        try {
            events = getInstance().queryAll(ApiAdRptEvent.class);
        } catch (Exception e) {
            LogUtils.logErrorThrowable(tag, e);
        }
        // Falls back to an empty list, also after a failed query, so callers can iterate without a
        // null check.
        return events == null ? new ArrayList<ApiAdRptEvent>() : events;
    }

    public static boolean save(ApiAdRptEvent event) {
        boolean result = true;
        // A null event counts as success and nothing is written.
        if (event == null) {
            return result;
        }
        try {
            getInstance().createOrUpdate(event);
        } catch (Exception e) {
            result = false;
            LogUtils.logErrorThrowable(tag, e);
        }
        return result;
    }

    public static boolean deleteAll(List<ApiAdRptEvent> events) {
        // A null or empty list returns true without touching the database; otherwise the given
        // events' rows are deleted by id in one delete call.
        if (events == null || events.size() == 0) {
            return true;
        }
        boolean result = true;
        try {
            getInstance().deleteCollection(events, ApiAdRptEvent.class);
        } catch (Exception e) {
            result = false;
            LogUtils.logErrorThrowable(tag, e);
        }
        return result;
    }

    private static ApiAdRptEventDao instance;
}
