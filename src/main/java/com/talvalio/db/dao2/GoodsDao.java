package com.talvalio.db.dao2;

import com.talvalio.dao2.BaseDao;
import com.talvalio.model.entity.Goods;

/**
 * Table access for Goods rows.
 */
public class GoodsDao extends BaseDao<Goods> {

    private static final GoodsDao INSTANCE = new GoodsDao();

    public static GoodsDao getInstance() {
        return INSTANCE;
    }
}
