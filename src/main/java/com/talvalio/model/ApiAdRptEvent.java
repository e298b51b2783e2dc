package com.talvalio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A pending ad show/click report: the URL to GET and how many attempts have failed.
 */
@DatabaseTable(tableName = "ApiAdRptEvent")
public class ApiAdRptEvent {

    /** Events are told apart by their report URL. */
    @DatabaseField(id = true)
    private String eventUrl;
    @DatabaseField
    private String placementId;
    @DatabaseField
    private int eventType;
    @DatabaseField
    private int repeatTimes;

    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getRepeatTimes() {
        return repeatTimes;
    }

    public void setRepeatTimes(int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }
}
