package com.talvalio.model;

/**
 * An EventBus event named by a numeric tag, e.g. "100017" car added, "100003" licence score
 * queried.
 */
public class MyEvent {

    private String tagStr;

    public void setTagStr(String tagStr) {
        this.tagStr = tagStr;
    }
}
