/*
 * ORMLite-mapped, serializable row of the MessageCategory table, one per message category in the
 * message list. It carries the category's type, name, icon, latest message summary and time, level
 * and unread count. Its fields are public and also have accessors, so callers may use either; the
 * id has no accessor and is read through the public field.
 */
package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 描述:消息列表的分类列表
 */
@DatabaseTable(tableName = "MessageCategory")
public class MessageCategory implements Serializable{

    /**
     * Column names shared with the annotations below, so queries use the same strings.
     */
    public static final String COLUMN_MSG_TYPE = "category_type";
    public static final String COLUMN_MSG_TYPE_NAME = "category_name";
    public static final String COLUMN_MSG_ICON_URL = "category_icon_url";
    public static final String COLUMN_MSG_CONTENT = "category_msg_content";
    public static final String COLUMN_MSG_TIME = "category_msg_time ";
    public static final String COLUMN_MSG_LEVEL = "category_level";
    public static final String COLUMN_UN_READ_NUMBER = "category_un_read_number";

    /**
     * generatedId = true lets the database assign this value on insert; it is 0 on a new instance,
     * and ORMLite writes the generated id back after create.
     */
    @DatabaseField(generatedId = true)
    public int categoryId; //分类ID，自增

    /**
     * Category type as a string. Nothing here constrains its values or makes it unique, so two
     * rows may share a type.
     */
    @DatabaseField(columnName = COLUMN_MSG_TYPE)
    public String categoryType; //类型

    @DatabaseField(columnName = COLUMN_MSG_TYPE_NAME)
    public String categoryName; //分类名称

    @DatabaseField(columnName = COLUMN_MSG_ICON_URL)
    public String categoryIconUrl; //分类Icon

    @DatabaseField(columnName = COLUMN_MSG_CONTENT)
    public String categoryMsgContent; //消息内容

    /**
     * Kept as text, so ordering on this column compares strings.
     */
    @DatabaseField(columnName = COLUMN_MSG_TIME)
    public String categoryMsgTime;//消息时间

    @DatabaseField(columnName = COLUMN_MSG_LEVEL)
    public String categoryLevel;

    /**
     * Plain int, 0 until set; nothing here keeps it in step with the read flags of Message rows.
     */
    @DatabaseField(columnName = COLUMN_UN_READ_NUMBER)
    public int categoryUnReadNumber;//未读数目

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryIconUrl() {
        return categoryIconUrl;
    }

    public void setCategoryIconUrl(String categoryIconUrl) {
        this.categoryIconUrl = categoryIconUrl;
    }

    public String getCategoryMsgContent() {
        return categoryMsgContent;
    }

    public void setCategoryMsgContent(String categoryMsgContent) {
        this.categoryMsgContent = categoryMsgContent;
    }

    public String getCategoryMsgTime() {
        return categoryMsgTime;
    }

    public void setCategoryMsgTime(String categoryMsgTime) {
        this.categoryMsgTime = categoryMsgTime;
    }

    public String getCategoryLevel() {
        return categoryLevel;
    }

    public void setCategoryLevel(String categoryLevel) {
        this.categoryLevel = categoryLevel;
    }

    public int getCategoryUnReadNumber() {
        return categoryUnReadNumber;
    }

    public void setCategoryUnReadNumber(int categoryUnReadNumber) {
        this.categoryUnReadNumber = categoryUnReadNumber;
    }

    @Override
    public String toString() {
        // Labels in this output differ from field names: categoryId prints as msgId, categoryName
        // as msgTitle, categoryMsgContent as msgSummary and categoryMsgTime as updateTime.
        return "MessageCategory{" +
                "msgId=" + categoryId +
                ", type='" + categoryType + '\'' +
                ", msgTitle='" + categoryName + '\'' +
                ", iconUrl='" + categoryIconUrl + '\'' +
                ", msgSummary='" + categoryMsgContent + '\'' +
                ", updateTime='" + categoryMsgTime + '\'' +
                ", categoryLevel='" + categoryLevel + '\'' +
                ", categoryUnReadNumber=" + categoryUnReadNumber +
                '}';
    }
}
