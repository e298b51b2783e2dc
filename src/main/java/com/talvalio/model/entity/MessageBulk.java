package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A broadcast notice (message.notice.list), kept by its id.
 */
@DatabaseTable(tableName = "MessageBulk")
public class MessageBulk {

    @DatabaseField(id = true)
    private String msgId;
    /** Item type in the message centre, "bulk" for notices. */
    @DatabaseField
    private String type;
    @DatabaseField
    private String msgTitle;
    @DatabaseField
    private String msgSummary;
    @DatabaseField
    private String iconUrl;
    @DatabaseField
    private String targetUrl;
    @DatabaseField
    private String updateTime;

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgSummary() {
        return msgSummary;
    }

    public void setMsgSummary(String msgSummary) {
        this.msgSummary = msgSummary;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
