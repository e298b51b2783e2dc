package com.talvalio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A home banner item (UI config list "10"). Only rows with status "1" are shown.
 */
@DatabaseTable(tableName = "HomePageAd")
public class HomePageAd {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int rowId;
    /** Server id of the item. */
    @DatabaseField(columnName = "id")
    private String adId;
    @DatabaseField
    private String icon;
    @DatabaseField
    private String duration;
    @DatabaseField
    private String title;
    @DatabaseField
    private String height;
    @DatabaseField
    private String desc;
    @DatabaseField(columnName = "status")
    private String status;
    @DatabaseField
    private String width;
    @DatabaseField
    private String action;
    @DatabaseField
    private String type;
    @DatabaseField
    private String code;
    @DatabaseField
    private String url;
    @DatabaseField
    private String modified;
    @DatabaseField
    private String umengEventId;
    @DatabaseField
    private String resourceName;
    @DatabaseField
    private String resourceVersion;
    @DatabaseField
    private String resourceUrl;
    @DatabaseField
    private String resourceLocalVersion;
    @DatabaseField
    private String placeholder;
    @DatabaseField
    private String badgeText;
    @DatabaseField
    private String updateTime;

    public HomePageAd() {
    }

    public HomePageAd(String adId, String icon, String duration, String title, String height, String desc,
                      String status, String width, String action, String type, String code, String url,
                      String modified, String umengEventId, String resourceName, String resourceVersion,
                      String resourceUrl, String placeholder, String badgeText, String updateTime) {
        this.adId = adId;
        this.icon = icon;
        this.duration = duration;
        this.title = title;
        this.height = height;
        this.desc = desc;
        this.status = status;
        this.width = width;
        this.action = action;
        this.type = type;
        this.code = code;
        this.url = url;
        this.modified = modified;
        this.umengEventId = umengEventId;
        this.resourceName = resourceName;
        this.resourceVersion = resourceVersion;
        this.resourceUrl = resourceUrl;
        this.placeholder = placeholder;
        this.badgeText = badgeText;
        this.updateTime = updateTime;
    }

    public String getAdId() {
        return adId;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }

    public String getUmengEventId() {
        return umengEventId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getResourceLocalVersion() {
        return resourceLocalVersion;
    }

    public void setResourceLocalVersion(String resourceLocalVersion) {
        this.resourceLocalVersion = resourceLocalVersion;
    }

    public String getBadgeText() {
        return badgeText;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
