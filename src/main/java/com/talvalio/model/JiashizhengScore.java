package com.talvalio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A saved licence score row: licence id, owner and remaining score.
 */
@DatabaseTable(tableName = "JiashizhengScore")
public class JiashizhengScore {

    @DatabaseField(generatedId = true)
    private int rowId;
    /** Licence id. */
    @DatabaseField
    private String id;
    @DatabaseField
    private String owner;
    @DatabaseField
    private String score;

    public void setId(String id) {
        this.id = id;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
