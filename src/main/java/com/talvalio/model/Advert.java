package com.talvalio.model;

import java.util.List;

/**
 * A third-party ad creative (advert.info) with the URLs that report its shows and clicks.
 */
public class Advert {

    private String placementId;
    private String title;
    private String desc;
    private String imgUrl;
    private String landingUrl;
    private List<String> showRptUrls;
    private List<String> clickRptUrls;

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public List<String> getShowRptUrls() {
        return showRptUrls;
    }

    public void setShowRptUrls(List<String> showRptUrls) {
        this.showRptUrls = showRptUrls;
    }

    public List<String> getClickRptUrls() {
        return clickRptUrls;
    }

    public void setClickRptUrls(List<String> clickRptUrls) {
        this.clickRptUrls = clickRptUrls;
    }
}
