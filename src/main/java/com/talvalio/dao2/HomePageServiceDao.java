package com.talvalio.dao2;

import com.talvalio.model.HomePageService;

/**
 * Table access for HomePageService rows.
 */
public class HomePageServiceDao extends BaseDao<HomePageService> {

    private static final HomePageServiceDao INSTANCE = new HomePageServiceDao();

    public static HomePageServiceDao getInstance() {
        return INSTANCE;
    }
}
