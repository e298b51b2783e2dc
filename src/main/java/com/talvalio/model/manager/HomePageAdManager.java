/*
 * Caches home-page ads through the static methods below and the HomePageAdDao singleton. A full
 * refresh replaces the whole table. A single ad is replaced by deleting every row with its id and
 * inserting it again. Reads return only rows whose status column equals "1", and getMaxUpdateTime
 * scans those rows for the newest update time.
 */
package com.talvalio.model.manager;

import android.text.TextUtils;

import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.dao2.HomePageAdDao;
import com.talvalio.model.HomePageAd;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页广告管理类
 */

public class HomePageAdManager {

    public static final String TAG = HomePageAdManager.class.getSimpleName();

    /**
     * 1. 删除所有的广告缓存
     * 2. 保存现有的广告缓存
     **/
    public static boolean resetHomePageAd(List<HomePageAd> homePageAds) {
        try {
            // A SQLException from replaceTable makes the method return false instead of throwing.
            HomePageAdDao.getInstance().replaceTable(HomePageAd.class, homePageAds);
            return true;
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "重置所有首页广告缓存出错", e);
        }
        return false;
    }

    /**
     * 获取所有正常的广告缓存
     */
    public static List<HomePageAd> getHomePageAds() {
        List<HomePageAd> homePageAds = new ArrayList<>();
        Map<String, Object> classNameMap = new HashMap<>();
        classNameMap.put("status", "1");
        try {
            // On a SQLException the initial empty list is kept. The null check below covers a null
            // query result, so callers never receive null.
            homePageAds = HomePageAdDao.getInstance().queryForFieldValues(classNameMap,  HomePageAd.class);
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "获取所有正常的首页广告缓存出错", e);
        }
        if(homePageAds == null){
            homePageAds = new ArrayList<>();
        }
        return homePageAds;
    }

    /**
     * 更新指定的首页缓存广告
     *
     * @param homePageAd
     * @return 新增的缓存条数，失败返回-1
     */
    public static int setHomePageAd(HomePageAd homePageAd) {
        int result = -1;
        try {
            Map<String, Object> classNameMap = new HashMap<>();
            // Every cached row with this ad's id is deleted before the insert, so the create
            // cannot leave two rows for one ad. The result is create's return value, or -1 if any
            // step throws.
            classNameMap.put("id", homePageAd.getAdId());
            List<HomePageAd> homePageAds = HomePageAdDao.getInstance().queryForFieldValues(classNameMap, HomePageAd.class);
            if (homePageAds != null) {
                for (HomePageAd homePageAdSub : homePageAds) {
                    HomePageAdDao.getInstance().delete(homePageAdSub);
                }
            }
            //设置首页缓存
            result = HomePageAdDao.getInstance().create(homePageAd);
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "更新指定首页广告缓存失败", e);
        }
        return result;
    }

    /**
     * 获取所有首页广告中最大更新时间
     */
    public static String getMaxUpdateTime(){
        List<HomePageAd> localHomePageAds = HomePageAdManager.getHomePageAds();
        // Starts from a hard-coded early floor so that any parsed update time is later. Rows with
        // an empty or unparsable time are skipped. When none remain, the floor itself is formatted
        // and returned.
        Date maxDate = DateUtils.parseDate("1700-01-01 00:00:00", DateUtils.DATE_TIME_FORMAT);
        for(HomePageAd sub : localHomePageAds){
            String dateStr = sub.getUpdateTime();
            if(TextUtils.isEmpty(dateStr)) {
                continue;
            }
            Date tempDate = DateUtils.parseDate(dateStr, DateUtils.DATE_TIME_FORMAT);
            if(tempDate != null && !TextUtils.isEmpty(tempDate.toString())){
                if(tempDate.after(maxDate)) {
                    maxDate = tempDate;
                }
            }
        }
        return DateUtils.formatDate(maxDate, DateUtils.DATE_TIME_FORMAT);
    }
}
