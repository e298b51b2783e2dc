package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row of the points history (points.getPointsHistoryList).
 */
@DatabaseTable(tableName = "IntegralRecord")
public class IntegralRecord {

    @DatabaseField
    private String pointsContent;
    @DatabaseField
    private String pointsTime;
    @DatabaseField
    private String pointsTip;

    public String getPointsContent() {
        return pointsContent;
    }

    public String getPointsTime() {
        return pointsTime;
    }

    public String getPointsTip() {
        return pointsTip;
    }
}
