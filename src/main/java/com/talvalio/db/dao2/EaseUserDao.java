package com.talvalio.db.dao2;

import com.talvalio.dao2.BaseDao;
import com.talvalio.model.entity.EaseUser;

/**
 * Table access for EaseUser rows.
 */
public class EaseUserDao extends BaseDao<EaseUser> {

    private static final EaseUserDao INSTANCE = new EaseUserDao();

    public static EaseUserDao getInstance() {
        return INSTANCE;
    }
}
