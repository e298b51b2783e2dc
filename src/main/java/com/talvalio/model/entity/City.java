package com.talvalio.model.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talvalio.model.Province;

/**
 * A plate city: its plate prefix and how many characters of the frame number (CarCodeLen) and
 * engine number (CarEngineLen) a query needs: "0" none, "99" all, N the last N.
 */
@DatabaseTable(tableName = "City")
public class City {

    @DatabaseField(generatedId = true)
    private int id;
    @SerializedName("CityID")
    @DatabaseField(columnName = "city_id")
    private String cityID;
    @SerializedName("CityName")
    @DatabaseField(columnName = "city_name")
    private String cityName;
    @SerializedName("Name")
    @DatabaseField(columnName = "name")
    private String name;
    @SerializedName("CarCodeLen")
    @DatabaseField(columnName = "car_code_len")
    private String carCodeLen;
    @SerializedName("CarEngineLen")
    @DatabaseField(columnName = "car_engine_len")
    private String carEngineLen;
    @SerializedName("CarOwnerLen")
    @DatabaseField(columnName = "car_owner_len")
    private String carOwnerLen;
    @SerializedName("ProxyEnable")
    @DatabaseField(columnName = "proxy_enable")
    private String proxyEnable;
    /** One province character ("京") or character plus letter ("京A"). */
    @SerializedName("CarNumberPrefix")
    @DatabaseField(columnName = "car_number_prefix")
    private String carNumberPrefix;
    @DatabaseField(columnName = "province_id")
    private String provinceId;
    /** The province this city was loaded with (not stored). */
    private transient Province province;

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCarCodeLen() {
        return carCodeLen;
    }

    public void setCarCodeLen(String carCodeLen) {
        this.carCodeLen = carCodeLen;
    }

    public String getCarEngineLen() {
        return carEngineLen;
    }

    public void setCarEngineLen(String carEngineLen) {
        this.carEngineLen = carEngineLen;
    }

    public void setCarOwnerLen(String carOwnerLen) {
        this.carOwnerLen = carOwnerLen;
    }

    public void setProxyEnable(String proxyEnable) {
        this.proxyEnable = proxyEnable;
    }

    public String getCarNumberPrefix() {
        return carNumberPrefix;
    }

    public void setCarNumberPrefix(String carNumberPrefix) {
        this.carNumberPrefix = carNumberPrefix;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvince(Province province) {
        this.province = province;
    }
}
