package com.talvalio.dao2;

import com.talvalio.model.entity.IntegralRecord;

/**
 * Table access for IntegralRecord rows.
 */
public class IntegralRecordDao extends BaseDao<IntegralRecord> {

    private static final IntegralRecordDao INSTANCE = new IntegralRecordDao();

    public static IntegralRecordDao getInstance() {
        return INSTANCE;
    }
}
