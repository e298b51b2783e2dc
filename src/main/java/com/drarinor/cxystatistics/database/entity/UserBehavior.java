package com.drarinor.cxystatistics.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Description: 用户行为记录，待上传的一行
 */
@DatabaseTable(tableName = "user_behavior")
public class UserBehavior {

    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private String platform;
    @DatabaseField
    private String platformUnionId;
    @DatabaseField
    private String platformVersion;
    @DatabaseField
    private String channel;
    @DatabaseField
    private String productId;
    @DatabaseField
    private String productVersion;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String longitude;
    @DatabaseField
    private String latitude;
    @DatabaseField
    private String sessionId;
    @DatabaseField
    private String eventId;
    @DatabaseField
    private String eventType;
    @DatabaseField
    private String eventTime;
    @DatabaseField
    private String startTime;
    @DatabaseField
    private String endTime;
    @DatabaseField
    private String attr1;
    @DatabaseField
    private String attr2;
    @DatabaseField
    private String attr3;
    @DatabaseField
    private String eventPropertis;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatformUnionId(String platformUnionId) {
        this.platformUnionId = platformUnionId;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setAttr1(String attr1) {
        this.attr1 = attr1;
    }

    public void setAttr2(String attr2) {
        this.attr2 = attr2;
    }

    public void setAttr3(String attr3) {
        this.attr3 = attr3;
    }

    public void setEventPropertis(String eventPropertis) {
        this.eventPropertis = eventPropertis;
    }

    @Override
    public String toString() {
        return "UserBehavior{id=" + id + ", eventId=" + eventId + ", sessionId=" + sessionId
                + ", eventTime=" + eventTime + ", attr1=" + attr1 + ", attr2=" + attr2 + "}";
    }
}
