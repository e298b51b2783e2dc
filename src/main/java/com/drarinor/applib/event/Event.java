package com.drarinor.applib.event;

import java.util.HashMap;
import java.util.Map;

/**
 * EventBus message: an event id (see EventUtils.EventNames) plus an optional data map, which stays
 * null until setData or addData is called.
 */
public class Event {

    private String eventId;
    private Map<String, Object> data;

    public Event() {
    }

    public Event(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Event setData(Map<String, Object> data) {
        this.data = data;
        return this;
    }

    public Event addData(String key, Object value) {
        if (data == null) {
            data = new HashMap<>();
        }
        data.put(key, value);
        return this;
    }
}
