package com.talvalio.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A car model of a brand (car.queryCarModelList). modelId "-1" is the "other" model. A Car keeps
 * its model as this class's JSON.
 */
@DatabaseTable(tableName = "CarModel")
public class CarModel {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "modelId")
    private String modelId;
    @DatabaseField(columnName = "brand")
    private String brand;
    @DatabaseField
    private String brandCode;
    /** Series of the model within the brand. */
    @DatabaseField
    private String brandType;
    @DatabaseField
    private String brandTypeCode;
    @DatabaseField
    private String model;
    @DatabaseField
    private String modelCode;
    @DatabaseField
    private String productID;
    @DatabaseField
    private String imgUrl;
    @DatabaseField
    private String logoUrl;
    @DatabaseField
    private String field1;
    /** Name shown for the model: series and model. */
    @DatabaseField
    private String fullModel;
    @DatabaseField
    private String timeStampServer;
    @DatabaseField
    private String timeStampLocal;

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBrandCode(String brandCode) {
        this.brandCode = brandCode;
    }

    public String getBrandType() {
        return brandType;
    }

    public void setBrandType(String brandType) {
        this.brandType = brandType;
    }

    public void setBrandTypeCode(String brandTypeCode) {
        this.brandTypeCode = brandTypeCode;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setField1(String field1) {
        this.field1 = field1;
    }

    public String getFullModel() {
        return fullModel;
    }

    /** "series model", or the model alone when there is no series. */
    public void setFullModel(String model, String brandType) {
        this.fullModel = TextUtils.isEmpty(brandType) ? model : brandType + " " + model;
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

    /** Two models are the same when their model ids are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof CarModel && TextUtils.equals(modelId, ((CarModel) o).modelId);
    }

    @Override
    public int hashCode() {
        return modelId == null ? 0 : modelId.hashCode();
    }
}
