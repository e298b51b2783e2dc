package com.drarinor.cxystatistics.database.dao;

import com.drarinor.cxystatistics.database.entity.UserBehavior;

/**
 * Description: 用户行为数据dao
 */
public class UserBehaviorDao extends BaseDao<UserBehavior> {

    private static UserBehaviorDao instance;

    public static synchronized UserBehaviorDao getInstance() {
        if (instance == null) {
            instance = new UserBehaviorDao();
        }
        return instance;
    }
}
