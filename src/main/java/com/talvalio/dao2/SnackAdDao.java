/*
 * Stores SnackAd rows, queried by their style and position columns. The table can be swapped as a
 * whole (saveAll), added to in bulk (insertAll), written row by row (save) or trimmed by a given
 * list (deleteAll); reads by position return rows with the newest updateTime first. Every method
 * catches all exceptions, logs them under the shared tag and answers with a boolean, null or an
 * empty list.
 */
package com.talvalio.dao2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.talvalio.model.SnackAd;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class SnackAdDao extends BaseDao<SnackAd> {

    public static BaseDao<SnackAd> getInstance() {
        if (instance == null) {
            synchronized (SnackAdDao.class) {
                if (instance == null) {
                    instance = new SnackAdDao();
                }
            }
        }
        return instance;
    }

    public static boolean saveAll(List<SnackAd> snackAds) {
        boolean result = true;
        // A null list is treated as empty, so the table ends up cleared.
        if (snackAds == null) {
            snackAds = new ArrayList<>();
        }
        try {
            getInstance().replaceTable(SnackAd.class, snackAds);
        } catch (Exception e) {
            result = false;
            LogUtils.logErrorThrowable(tag, e);
        }
        return result;
    }

    @NonNull
    public static List<SnackAd> getAll() {
        List<SnackAd> snackAds = null;
        try {
            snackAds = getInstance().queryAll(SnackAd.class);
        } catch (Exception e) {
            LogUtils.logErrorThrowable(tag, e);
        }
        return snackAds == null ? new ArrayList<SnackAd>() : snackAds;
    }

    @Nullable
    public static SnackAd findByStyleAndPosition(String style, String position) {
        // A null or empty style or position returns null without querying.
        if (TextUtils.isEmpty(style) || TextUtils.isEmpty(position)) {
            return null;
        }
        SnackAd snackAd = null;
        try {
            QueryBuilder<SnackAd, ?> queryBuilder = getInstance().queryBuilder(SnackAd.class);
            queryBuilder.where().eq("style", style).and().eq("position", position);
            // false sorts descending, so the first row has the latest updateTime; of two matches
            // updated at 100 and 200, the one at 200 is returned.
            queryBuilder.orderBy("updateTime", false);
            List<SnackAd> ads = queryBuilder.query();
            if (ads != null && ads.size() > 0) {
                snackAd = ads.get(0);
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable(tag, e);
        }
        return snackAd;
    }

    public static List<SnackAd> getByPosition(String position) {
        // A null or empty position returns a new empty list instead of querying every row.
        if (TextUtils.isEmpty(position)) {
            return new ArrayList<>();
        }
        List<SnackAd> ads = null;
        try {
            QueryBuilder<SnackAd, ?> queryBuilder = getInstance().queryBuilder(SnackAd.class);
            queryBuilder.where().eq("position", position);
            queryBuilder.orderBy("updateTime", false);
            ads = queryBuilder.query();
        } catch (Exception e) {
            LogUtils.logErrorThrowable(tag, e);
        }
        return ads == null ? new ArrayList<SnackAd>() : ads;
    }

    public static boolean save(SnackAd snackAd) {
        boolean result = true;
        // A null ad counts as success and nothing is written.
        if (snackAd == null) {
            return true;
        }
        try {
            getInstance().createOrUpdate(snackAd);
        } catch (Exception e) {
            result = false;
            LogUtils.logErrorThrowable(tag, e);
        }
        return result;
    }

    public static boolean deleteAll(List<SnackAd> snackAds) {
        // A null or empty list returns true without a database call.
        if (snackAds == null || snackAds.size() == 0) {
            return true;
        }
        boolean result = true;
        try {
            getInstance().deleteCollection(snackAds, SnackAd.class);
        } catch (Exception e) {
            result = false;
            LogUtils.logErrorThrowable(tag, e);
        }
        return result;
    }

    public static boolean insertAll(List<SnackAd> snackAds) {
        boolean result = true;
        if (snackAds == null || snackAds.size() == 0) {
            return true;
        }
        try {
            // Rows go in through createAll in one transaction; the created count is not checked,
            // so true only means no exception was thrown.
            getInstance().createAll(snackAds);
        } catch (Exception e) {
            result = false;
            LogUtils.logErrorThrowable(tag, e);
        }
        return result;
    }

    private static BaseDao<SnackAd> instance;
}
