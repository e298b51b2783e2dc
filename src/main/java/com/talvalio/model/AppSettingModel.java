package com.talvalio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One UI configuration item (appService.getUIConfigList) of a model type ("30".."33"), with the
 * H5 resource it may carry.
 */
@DatabaseTable(tableName = "AppSettingModel")
public class AppSettingModel {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int rowId;
    /** Server id of the item. */
    @DatabaseField(columnName = "id")
    private String id;
    @DatabaseField(columnName = "model_id")
    private String modelId;
    @DatabaseField(columnName = "status")
    private String status;
    @DatabaseField(columnName = "umengEventId")
    private String umengEventId;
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
    @DatabaseField
    private String width;
    /** "4" = open the downloaded H5 resource. */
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
    private String updateTime;
    @DatabaseField
    private String resourceName;
    @DatabaseField
    private String resourceVersion;
    @DatabaseField
    private String resourceUrl;
    /** Version of the resource already unpacked on the device. */
    @DatabaseField
    private String resourceLocalVersion;
    @DatabaseField
    private String extendParameters;
    @DatabaseField
    private boolean shortcut;
    @DatabaseField
    private String showTopRight;
    @DatabaseField
    private String topRightType;
    @DatabaseField
    private String topRightText;
    @DatabaseField
    private String topRightUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUmengEventId(String umengEventId) {
        this.umengEventId = umengEventId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceVersion() {
        return resourceVersion;
    }

    public void setResourceVersion(String resourceVersion) {
        this.resourceVersion = resourceVersion;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getResourceLocalVersion() {
        return resourceLocalVersion;
    }

    public void setResourceLocalVersion(String resourceLocalVersion) {
        this.resourceLocalVersion = resourceLocalVersion;
    }

    public void setExtendParameters(String extendParameters) {
        this.extendParameters = extendParameters;
    }

    public boolean isShortcut() {
        return shortcut;
    }

    public void setShortcut(boolean shortcut) {
        this.shortcut = shortcut;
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
