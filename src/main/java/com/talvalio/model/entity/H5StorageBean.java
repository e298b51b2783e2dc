/*
 * ORMLite-mapped key/value row in the H5StorageBean table, holding one string value from H5 pages
 * under a string key.
 */
package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 描述: H5中存储的字段
 */

@DatabaseTable(tableName = "H5StorageBean")
public class H5StorageBean {
    /**
     * id = true makes h5Key the primary key, so each key has at most one row, and it must be set
     * before the bean is saved.
     */
    @DatabaseField(columnName = "h5Key", id = true)
    private String h5Key; //数据的唯一标示
    @DatabaseField(columnName = "h5Value")
    private String h5Value;//数据的的对应的值

    public String getH5Key() {
        return h5Key;
    }

    public void setH5Key(String h5Key) {
        this.h5Key = h5Key;
    }

    public String getH5Value() {
        return h5Value;
    }

    public void setH5Value(String h5Value) {
        this.h5Value = h5Value;
    }

    @Override
    public String toString() {
        return "H5StorageBean{" +
                ", h5Key='" + h5Key + '\'' +
                ", h5Value='" + h5Value + '\'' +
                '}';
    }
}
