/*
 * Reads and stores the bottom navigation bar items through NaviBarItemDao. It reports the stored
 * update time and checks that an item's index matches one of the five tab constants.
 */
package com.talvalio.model.manager;

import com.talvalio.dao2.NaviBarItemDao;
import com.talvalio.model.entity.NaviBarItem;

import java.util.List;

/**
 * APP底部导航Item管理类
 */
public class NaviBarItemManager {

    /**APP底部导航对应的索引*/
    public static final String BAR_INDEX_TAB1               = "1";
    public static final String BAR_INDEX_TAB2               = "2";
    public static final String BAR_INDEX_TAB3               = "3";
    public static final String BAR_INDEX_TAB4               = "4";
    public static final String BAR_INDEX_TAB_MINE           = "5";

    public static List<NaviBarItem> getAll(){
        return NaviBarItemDao.getAll();
    }

    /**
     * 保存新的导航列表
     */
    public static boolean reset(List<NaviBarItem> naviBarItems) {
        // Returns whatever NaviBarItemDao.saveAll reports for the new list.
        return NaviBarItemDao.saveAll(naviBarItems);
    }

    /**
     * 获取导航的更新时间
     */
    public static String getUpdateTime() {
        String updateTime = "";
        List<NaviBarItem> localNaviBarItems = getAll();
        // Only the first stored item's update time is used. With no items the result is an empty
        // string.
        if(localNaviBarItems.size() > 0) {
            updateTime = localNaviBarItems.get(0).getUpdateTime();
        }
        return updateTime;
    }

    /**
     * 检查导航状态，是否合法
     */
    public static boolean isItemValid(NaviBarItem item) {
        // The null index is rejected here because a switch on a null String throws
        // NullPointerException.
        if(item == null || item.getIndex() == null) {
            return false;
        }
        // Only indexes "1" to "5" are valid, and so is the "5" (mine) tab. Any other index, a
        // null index, or a null item, is invalid.
        switch(item.getIndex()) {
            case BAR_INDEX_TAB1:
            case BAR_INDEX_TAB2:
            case BAR_INDEX_TAB3:
                return true;
            case BAR_INDEX_TAB4:
                return true;
            case BAR_INDEX_TAB_MINE: //我的
                return true;
        }
        return false;
    }
}
