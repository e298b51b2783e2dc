/*
 * ORMLite-mapped, serializable record of one message row in the Message table, keyed by msgId.
 * Column names are public constants that the field annotations also use, so query code can refer
 * to the same strings. Besides the text fields, it carries a business type and sub-type for
 * grouping and three detail-link fields for opening a message. Every value is a string except
 * msgNeedUpdate, which is a boolean. There is no logic beyond accessors and toString.
 */
package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 描述:消息实体类
 */
@DatabaseTable(tableName = "Message")
public class Message implements Serializable{
    /**
     * Fixed serialization version. Java deserialization rejects a stream written with a different
     * value, so changing it makes previously serialized messages unreadable.
     */
    private static final long serialVersionUID = 9044548832923473214L;

    /******消息类型、消息对应的值、消息时间等********/
    public static final String COLUMN_MSG_ID = "msg_id";
    public static final String COLUMN_MSG_TYPE = "msg_type";
    public static final String COLUMN_MSG_OBJ = "msg_obj";
    public static final String COLUMN_MSG_CONTENT = "msg_content";
    public static final String COLUMN_MSG_TIME = "msg_time";
    public static final String COLUMN_MSG_LEVEL = "msg_level";
    public static final String COLUMN_MSG_ISREAD = "msg_isRead";
    public static final String COLUMN_MSG_NEED_UPDATE = "msg_needUpdate";
    /**
     * The stored column name is the exact string here, which differs from the field name msgTitle;
     * queries should use this constant rather than retyping it.
     */
    public static final String COLUMN_MSG_TITLE = "msg_tile";
    /*消息的分类字段*/
    public static final String COLUMN_BIZ_TYPE = "bizType";//业务类型
    public static final String COLUMN_MSG_SUB_BIZ_TYPE_NAME = "subBizTypeName";//子类型名称
    /**
     * Column for the sub-type ID; its display name is kept separately under
     * COLUMN_MSG_SUB_BIZ_TYPE_NAME.
     */
    public static final String COLUMN_MSG_SUB_BIZ_TYPE = "subBizType";
    /**
     * Column for msgUseDetailLink, held as a string. The link itself is stored under
     * COLUMN_MSG_MSG_DETAIL_LINK and its hint under COLUMN_MSG_DETAIL_TIP.
     */
    public static final String COLUMN_MSG_USE_DETAIL_LINK = "useDetailLink"; //详情使用跳转链接
    public static final String COLUMN_MSG_DETAIL_TIP = "detailTip"; //详情使用提示内容
    public static final String COLUMN_MSG_MSG_DETAIL_LINK = "msgDetailLink";//详情使用跳转链接

    /**
     * id = true makes msgId the primary key, so it must be set before saving, and a second message
     * with the same id maps to the same row.
     */
    @DatabaseField(columnName = COLUMN_MSG_ID,id = true)
    private String msgId; //消息ID

    @DatabaseField(columnName = COLUMN_MSG_TYPE)
    private String msgType; //类型

    /**
     * Stored as an opaque string; nothing in this class reads or parses it.
     */
    @DatabaseField(columnName = COLUMN_MSG_OBJ)
    private String msgObj;

    @DatabaseField(columnName = COLUMN_MSG_CONTENT)
    private String msgContent; //消息内容

    /**
     * Kept as text, so ordering on this column compares strings, not numeric times.
     */
    @DatabaseField(columnName = COLUMN_MSG_TIME)
    private String msgTime;//消息时间

    @DatabaseField(columnName = COLUMN_MSG_LEVEL)
    private String msgLevel;//消息级别

    /**
     * A string, not a boolean, so callers must compare against the exact stored text.
     */
    @DatabaseField(columnName = COLUMN_MSG_ISREAD)
    private String msgIsRead;//是否已读

    /**
     * Defaults to false on a new instance, since Java initialises boolean fields to false.
     */
    @DatabaseField(columnName = COLUMN_MSG_NEED_UPDATE)
    private boolean msgNeedUpdate;//是否需要更新

    @DatabaseField(columnName = COLUMN_MSG_TITLE)
    private String msgTitle;//消息标题

    /**
     * The business type and the two sub-type fields below form the message's classification.
     */
    @DatabaseField(columnName = COLUMN_BIZ_TYPE)
    private String bizType;//业务类型

    @DatabaseField(columnName = COLUMN_MSG_SUB_BIZ_TYPE)
    private String subBizType;//子类型ID

    @DatabaseField(columnName = COLUMN_MSG_SUB_BIZ_TYPE_NAME)
    private String subBizTypeName;//子类型名称

    @DatabaseField(columnName = COLUMN_MSG_USE_DETAIL_LINK)
    private String msgUseDetailLink;//是否需要跳转链接

    @DatabaseField(columnName = COLUMN_MSG_DETAIL_TIP)
    private String msgDetailTip;//跳转提示内容

    @DatabaseField(columnName = COLUMN_MSG_MSG_DETAIL_LINK)
    private String msgDetailLink;//跳转链接

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgObj() {
        return msgObj;
    }

    public void setMsgObj(String msgObj) {
        this.msgObj = msgObj;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgLevel() {
        return msgLevel;
    }

    public void setMsgLevel(String msgLevel) {
        this.msgLevel = msgLevel;
    }

    public String getMsgIsRead() {
        return msgIsRead;
    }

    public void setMsgIsRead(String msgIsRead) {
        this.msgIsRead = msgIsRead;
    }

    public boolean isMsgNeedUpdate() {
        return msgNeedUpdate;
    }

    public void setMsgNeedUpdate(boolean msgNeedUpdate) {
        this.msgNeedUpdate = msgNeedUpdate;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getSubBizType() {
        return subBizType;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    public String getSubBizTypeName() {
        return subBizTypeName;
    }

    public void setSubBizTypeName(String subBizTypeName) {
        this.subBizTypeName = subBizTypeName;
    }

    public String getMsgUseDetailLink() {
        return msgUseDetailLink;
    }

    public void setMsgUseDetailLink(String msgUseDetailLink) {
        this.msgUseDetailLink = msgUseDetailLink;
    }

    public String getMsgDetailTip() {
        return msgDetailTip;
    }

    public void setMsgDetailTip(String msgDetailTip) {
        this.msgDetailTip = msgDetailTip;
    }

    public String getMsgDetailLink() {
        return msgDetailLink;
    }

    public void setMsgDetailLink(String msgDetailLink) {
        this.msgDetailLink = msgDetailLink;
    }

    @Override
    public String toString() {
        // Lists the fields for logging, quoting strings and printing msgNeedUpdate bare; null
        // fields show as null.
        return "Message{" +
                "msgId='" + msgId + '\'' +
                ", msgType='" + msgType + '\'' +
                ", msgObj='" + msgObj + '\'' +
                ", msgContent='" + msgContent + '\'' +
                ", msgTime='" + msgTime + '\'' +
                ", msgLevel='" + msgLevel + '\'' +
                ", msgIsRead='" + msgIsRead + '\'' +
                ", msgNeedUpdate=" + msgNeedUpdate +
                ", msgTitle='" + msgTitle + '\'' +
                ", subBizType='" + subBizType + '\'' +
                ", subBizTypeName='" + subBizTypeName + '\'' +
                ", msgUseDetailLink='" + msgUseDetailLink + '\'' +
                ", msgDetailTip='" + msgDetailTip + '\'' +
                ", msgDetailLink='" + msgDetailLink + '\'' +
                '}';
    }
}
