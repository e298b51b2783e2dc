/*
 * Caches home-page services through the HomePageServiceDao singleton, using the same steps as the
 * ad cache. A refresh replaces the table, and reads keep only rows whose status column equals "1".
 * getMaxUpdateTime scans those rows for the newest update time. The setHomePageAd method here
 * works on the ad table through HomePageAdDao and HomePageAd, not on services.
 */
package com.talvalio.model.manager;

import android.text.TextUtils;

import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.dao2.HomePageAdDao;
import com.talvalio.dao2.HomePageServiceDao;
import com.talvalio.model.HomePageAd;
import com.talvalio.model.HomePageService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页服务管理类
 */

public class HomePageServiceManager {

    public static final String TAG = HomePageServiceManager.class.getSimpleName();

    /**
     * 1. 删除所有的服务缓存
     * 2. 保存现有的服务缓存
     **/
    public static boolean resetHomePageServices(List<HomePageService> homePageServices) {
        try {
            // replaceTable swaps the whole table for the given list. Any SQLException makes the
            // method return false.
            HomePageServiceDao.getInstance().replaceTable(HomePageService.class, homePageServices);
            return true;
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "重置所有首页广告缓存出错", e);
        }
        return false;
    }

    /**
     * 获取所有正常的服务缓存
     */
    public static List<HomePageService> getHomePageServices() {
        List<HomePageService> homePageServices = new ArrayList<>();
        Map<String, Object> classNameMap = new HashMap<>();
        classNameMap.put("status", "1");
        try {
            // On a SQLException the empty list created above is kept, and a null result is
            // replaced below, so the return value is never null.
            homePageServices = HomePageServiceDao.getInstance().queryForFieldValues(classNameMap,  HomePageService.class);
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "获取所有正常的首页广告缓存出错", e);
        }
        if(homePageServices == null){
            homePageServices = new ArrayList<>();
        }
        return homePageServices;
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
            // Rows are matched on the id column using the ad's id. All matches are deleted before
            // the insert, and the method returns create's value or -1 on a SQLException.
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
     * 获取所有首页服务中最大更新时间
     */
    public static String getMaxUpdateTime(){
        List<HomePageService> localHomePageServices = HomePageServiceManager.getHomePageServices();
        // Empty or unparsable update times are skipped. If no service has a usable time, the
        // formatted floor value is returned.
        Date maxDate = DateUtils.parseDate("1700-01-01 00:00:00", DateUtils.DATE_TIME_FORMAT);
        for(HomePageService sub : localHomePageServices){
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
