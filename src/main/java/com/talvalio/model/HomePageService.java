package com.talvalio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A home service entry: the fields of a home item, the list it belongs to ("1" big, "2" small)
 * and an optional top-right tag.
 */
@DatabaseTable(tableName = "HomePageService")
public class HomePageService extends HomePageAd {

    @DatabaseField
    private String serviceListType;
    @DatabaseField
    private String showTopRight;
    @DatabaseField
    private String topRightType;
    @DatabaseField
    private String topRightText;
    @DatabaseField
    private String topRightUrl;

    public HomePageService() {
    }

    public HomePageService(String id, String icon, String duration, String title, String height, String desc,
                           String status, String width, String action, String type, String code, String url,
                           String modified, String umengEventId, String resourceName, String resourceVersion,
                           String resourceUrl, String placeholder, String badgeText, String updateTime) {
        super(id, icon, duration, title, height, desc, status, width, action, type, code, url, modified,
                umengEventId, resourceName, resourceVersion, resourceUrl, placeholder, badgeText, updateTime);
    }

    public String getServiceListType() {
        return serviceListType;
    }

    public void setServiceListType(String serviceListType) {
        this.serviceListType = serviceListType;
    }

    public void setShowTopRight(String showTopRight) {
        this.showTopRight = showTopRight;
    }

    public void setTopRightType(String topRightType) {
        this.topRightType = topRightType;
    }

    public void setTopRightText(String topRightText) {
        this.topRightText = topRightText;
    }

    public void setTopRightUrl(String topRightUrl) {
        this.topRightUrl = topRightUrl;
    }
}
