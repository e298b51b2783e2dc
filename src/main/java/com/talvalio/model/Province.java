package com.talvalio.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talvalio.model.entity.City;

import java.util.List;

/**
 * A plate province (car.queryCarConditionList / raw car_city): its plate prefix character and its
 * cities. Cities are stored in their own table and matched on province_id.
 */
@DatabaseTable(tableName = "Province")
public class Province {

    @SerializedName("ProvinceID")
    @DatabaseField(id = true, columnName = "province_id")
    private String provinceID;
    @SerializedName("ProvinceName")
    @DatabaseField(columnName = "province_name")
    private String provinceName;
    /** Plate prefix character(s), e.g. "京". */
    @SerializedName("ProvincePrefix")
    @DatabaseField(columnName = "province_prefix")
    private String provincePrefix;
    @SerializedName("Cities")
    private List<City> cities;

    public String getProvinceID() {
        return provinceID;
    }

    public void setProvinceID(String provinceID) {
        this.provinceID = provinceID;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getProvincePrefix() {
        return provincePrefix;
    }

    public void setProvincePrefix(String provincePrefix) {
        this.provincePrefix = provincePrefix;
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }
}
