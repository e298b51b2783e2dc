package com.talvalio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A car brand of the model catalogue (car.queryCarBrandInfoList).
 */
@DatabaseTable(tableName = "CarBrand")
public class CarBrand {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String brandId;
    @DatabaseField(columnName = "brand")
    private String brand;
    @DatabaseField
    private String brandCode;
    @DatabaseField
    private String sortLetter;
    @DatabaseField
    private String logoUrl;
    @DatabaseField
    private boolean hot;
    /** Pinyin of the brand name, used for the letter index. */
    @DatabaseField
    private String fullBrand;
    /** The server's updateTime of the brand. */
    @DatabaseField
    private String timeStampServer;
    /** When the brand was stored here ("yyyy-MM-dd HH:mm:ss"). */
    @DatabaseField
    private String timeStampLocal;

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrandCode() {
        return brandCode;
    }

    public void setBrandCode(String brandCode) {
        this.brandCode = brandCode;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public String getFullBrand() {
        return fullBrand;
    }

    public void setFullBrand(String fullBrand) {
        this.fullBrand = fullBrand;
    }

    public String getTimeStampServer() {
        return timeStampServer;
    }

    public void setTimeStampServer(String timeStampServer) {
        this.timeStampServer = timeStampServer;
    }

    public String getTimeStampLocal() {
        return timeStampLocal;
    }

    public void setTimeStampLocal(String timeStampLocal) {
        this.timeStampLocal = timeStampLocal;
    }
}
