package com.talvalio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One named server setting (appService.getSettings): modelName -> modelValue.
 */
@DatabaseTable(tableName = "AppBaseSetting")
public class AppBaseSetting {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String modelName;
    @DatabaseField
    private String modelValue;
    @DatabaseField
    private String umengEvent;
    /** Stamp of the settings list this row came with. */
    @DatabaseField
    private String updateTime;

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelValue() {
        return modelValue;
    }

    public void setModelValue(String modelValue) {
        this.modelValue = modelValue;
    }

    public String getUmengEvent() {
        return umengEvent;
    }

    public void setUmengEvent(String umengEvent) {
        this.umengEvent = umengEvent;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
