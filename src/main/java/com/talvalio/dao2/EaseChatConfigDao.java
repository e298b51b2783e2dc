/*
 * Only supplies the shared EaseChatConfig DAO instance, created once on first use; all reads and
 * writes go through the inherited BaseDao methods.
 */
package com.talvalio.dao2;

import com.talvalio.model.entity.EaseChatConfig;

@SuppressWarnings("WeakerAccess")
public class EaseChatConfigDao extends BaseDao<EaseChatConfig> {

    public static BaseDao<EaseChatConfig> getInstance() {
        if (instance == null) {
            synchronized (EaseChatConfigDao.class) {
                if (instance == null) {
                    instance = new EaseChatConfigDao();
                }
            }
        }
        return instance;
    }

    private static EaseChatConfigDao instance;
}
