package com.talvalio.db.dao2;

import com.talvalio.dao2.BaseDao;
import com.talvalio.model.CarBrand;

/**
 * Table access for CarBrand rows.
 */
public class CarBrandDao extends BaseDao<CarBrand> {

    private static final CarBrandDao INSTANCE = new CarBrandDao();

    public static CarBrandDao getInstance() {
        return INSTANCE;
    }
}
