/*
 * Only supplies the shared HomePageAd DAO instance, created once on first use; callers use the
 * inherited BaseDao methods for every database operation.
 */
package com.talvalio.dao2;

import com.talvalio.model.HomePageAd;

@SuppressWarnings("WeakerAccess")
public class HomePageAdDao extends BaseDao<HomePageAd> {

    public static BaseDao<HomePageAd> getInstance() {
        if (instance == null) {
            synchronized (HomePageAdDao.class) {
                if (instance == null) {
                    instance = new HomePageAdDao();
                }
            }
        }
        return instance;
    }

    private static HomePageAdDao instance;
}
