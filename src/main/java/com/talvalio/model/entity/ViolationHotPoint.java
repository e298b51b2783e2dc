package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A row of the cached home list of violation hot points (ViolationHotPointDao). Nothing reads
 * its content yet, so it holds only its row id.
 */
@DatabaseTable(tableName = "ViolationHotPoint")
public class ViolationHotPoint {

    @DatabaseField(generatedId = true)
    private int id;
}
