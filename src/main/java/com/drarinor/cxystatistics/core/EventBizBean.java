/*
 * Holds one statistics event: an id fixed at construction plus an optional source URL, three free
 * attributes and a properties string, all set through chainable setters that return the same
 * instance.
 */
package com.drarinor.cxystatistics.core;

import android.support.annotation.NonNull;

public class EventBizBean {

    /**
     * The NonNull annotation is only a hint for tools, so a null id is stored as given.
     */
    public EventBizBean(@NonNull String eventId) {
        this.eventId = eventId;
    }

    private String eventId;
    /**
     * Defaults to an empty string, unlike the other optional fields, which stay null until set.
     */
    private String sourceUrl = "";
    private String attr1;
    private String attr2;
    private String attr3;
    private String eventProperties;

    public String getEventId() {
        return eventId;
    }

    public EventBizBean setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
        return this;
    }

    public String getSourceUrl() {
        return this.sourceUrl;
    }

    public String getAttr1() {
        return attr1;
    }

    public EventBizBean setAttr1(String attr1) {
        this.attr1 = attr1;
        return this;
    }

    public String getAttr2() {
        return attr2;
    }

    public EventBizBean setAttr2(String attr2) {
        this.attr2 = attr2;
        return this;
    }

    public String getAttr3() {
        return attr3;
    }

    public EventBizBean setAttr3(String attr3) {
        this.attr3 = attr3;
        return this;
    }

    public String getEventProperties() {
        return eventProperties;
    }

    public EventBizBean setEventProperties(String eventProperties) {
        this.eventProperties = eventProperties;
        return this;
    }

    @Override
    public String toString() {
        // Unset optional fields print as null, while an unset sourceUrl prints as empty quotes.
        return "EventBizBean{" +
                "eventId='" + eventId + '\'' +
                ", sourceUrl='" + sourceUrl + '\'' +
                ", attr1='" + attr1 + '\'' +
                ", attr2='" + attr2 + '\'' +
                ", attr3='" + attr3 + '\'' +
                ", eventProperties='" + eventProperties + '\'' +
                '}';
    }
}
