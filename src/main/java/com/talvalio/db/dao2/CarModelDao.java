package com.talvalio.db.dao2;

import com.talvalio.dao2.BaseDao;
import com.talvalio.model.CarModel;

/**
 * Table access for CarModel rows.
 */
public class CarModelDao extends BaseDao<CarModel> {

    private static final CarModelDao INSTANCE = new CarModelDao();

    public static CarModelDao getInstance() {
        return INSTANCE;
    }
}
