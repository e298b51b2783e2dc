package com.talvalio.dao;

import com.talvalio.model.entity.H5StorageBean;

/**
 * Shared access to the H5 storage database (H5StorageDbHelper), whose only table is H5StorageBean.
 */
public class DatabaseManager extends BaseDao<H5StorageBean> {

    private static final DatabaseManager INSTANCE = new DatabaseManager();

    public static DatabaseManager getInstance() {
        return INSTANCE;
    }
}
