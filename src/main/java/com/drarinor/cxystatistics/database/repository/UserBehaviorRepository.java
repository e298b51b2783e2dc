/*
 * Serves as a static facade over UserBehavior storage for the upload task. It saves, loads and
 * deletes pending rows through UserBehaviorDao, and keeps the time of the last successful upload
 * in the default SharedPreferences. The database methods catch every Exception and only log it, so
 * callers receive false or an empty list instead of an exception.
 */
package com.drarinor.cxystatistics.database.repository;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.drarinor.cxystatistics.core.StatisticsConfig;
import com.drarinor.cxystatistics.database.dao.UserBehaviorDao;
import com.drarinor.cxystatistics.database.entity.UserBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 用户行为数据仓库
 */
public class UserBehaviorRepository {
    private static final String LOG_TAG = "CxyStatistics";
    // SharedPreferences访问键值
    private static final String LAST_UPLOAD_TIME_KEY = "statisticsDataLastUploadTime";
    /**
     * 保存单个行为数据
     *
     * @param behavior 行为数据
     * @return 是否操作成功
     */
    public static boolean saveBehavior(UserBehavior behavior) {
        // Stays 0 when insert throws, so false covers both a failure and a call that created no
        // rows.
        int create = 0;
        try {
            create = UserBehaviorDao.getInstance().insert(behavior);
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
        return (create > 0) ? true : false;
    }

    /**
     * 删除行为数据列表
     *
     * @param behaviors 行为数据列表
     * @return 是否操作成功
     */
    public static boolean deleteBehaviors(List<UserBehavior> behaviors) {
        // Any count above zero counts as success, so a partial delete still returns true.
        int deleted = 0;
        try {
            deleted = UserBehaviorDao.getInstance().deleteAll(behaviors, UserBehavior.class);
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
        return (deleted > 0) ? true : false;
    }

    /**
     * 获取待发送行为数据列表
     *
     * @param limit     每批次数量限制
     * @param uploadAll 不足一批时是否全部返回
     * @return 行为数据列表
     */
    public static List<UserBehavior> loadPendingBehaviors(int limit, boolean uploadAll) {
        // Never null: errors and short tables both give an empty list.
        List<UserBehavior> behaviors = new ArrayList<UserBehavior>();
        try {
            List<UserBehavior> allBehaviors = UserBehaviorDao.getInstance().queryForAll2(UserBehavior.class);
            if (null != allBehaviors) {
                // All rows are read even though only limit of them may be used. With limit 10 and
                // 23 rows, the first 10 are returned in query order. With 7 rows, none are
                // returned when uploadAll is false and all 7 are returned when it is true.
                if (allBehaviors.size() >= limit) {
                    for (int i = 0; i < limit; i++) {
                        behaviors.add(allBehaviors.get(i));
                    }
                } else if (uploadAll) {
                    behaviors.addAll(allBehaviors);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
        return behaviors;
    }

    /**
     * 读取最后一次数据上传时间
     *
     * @return 上传时间戳
     */
    public static long getLastUploadTime() {
        // Returns 0 when no upload has been recorded, so a caller comparing it against the current
        // time sees a very large gap. Returns -1 only when no preferences object is available.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(StatisticsConfig.getApplication());
        if (pref != null) {
            return pref.getLong(LAST_UPLOAD_TIME_KEY, 0);
        }
        return -1;
    }

    /**
     * 更新最后一次数据上传时间
     *
     * @param time 上传时间戳
     * @return 是否操作成功
     */
    public static boolean setLastUploadTime(long time) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(StatisticsConfig.getApplication());
        if (pref != null) {
            // commit() writes synchronously and returns whether the write succeeded.
            return pref.edit().putLong(LAST_UPLOAD_TIME_KEY, time).commit();
        }
        return false;
    }
}
