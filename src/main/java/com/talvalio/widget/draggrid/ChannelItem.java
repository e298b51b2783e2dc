package com.talvalio.widget.draggrid;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 通道条目，按资源id保存
 */
@DatabaseTable(tableName = "ChannelItem")
public class ChannelItem {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;
    @DatabaseField(columnName = "resource_id")
    private int resourceId;

    public int getResourceId() {
        return resourceId;
    }
}
