package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One entry of the chat shortcut menu (IMservice.getFunctionList).
 */
@DatabaseTable(tableName = "EaseChatConfig")
public class EaseChatConfig {

    @DatabaseField
    private String iconUrl;
    @DatabaseField
    private String title;
    @DatabaseField
    private String type;
    @DatabaseField
    private String umengEvent;
    /** The entry's "url". */
    @DatabaseField
    private String rspUrl;
    @DatabaseField
    private String actionType;
    /** Stamp of the list this entry came with. */
    @DatabaseField
    private String updateTime;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUmengEvent() {
        return umengEvent;
    }

    public void setUmengEvent(String umengEvent) {
        this.umengEvent = umengEvent;
    }

    public String getRspUrl() {
        return rspUrl;
    }

    public void setRspUrl(String rspUrl) {
        this.rspUrl = rspUrl;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
