package com.talvalio.model.entity;

import java.util.List;

/**
 * The merchant nearest to a map position (appService.getNearbyMerchants).
 */
public class Merchant {

    private String title;
    private String id;
    private String iconUrl;
    private String targetUrl;
    private String distance;
    private String moreUrl;
    private String location;
    private List<String> serviceTypeList;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setServiceTypeList(List<String> serviceTypeList) {
        this.serviceTypeList = serviceTypeList;
    }
}
