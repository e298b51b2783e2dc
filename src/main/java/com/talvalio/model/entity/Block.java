/*
 * Maps one row of the ORMLite table "Block" to a plain bean with a getter and setter for each
 * column. Each column-name constant is used in its field's @DatabaseField annotation, so queries
 * can name columns through these constants instead of literals. Most content comes in pairs, one
 * value for the logged-in state and one for the logged-out state, plus flags for the badge and for
 * hiding the block when logged out. The class holds no logic; the id is assigned by the database,
 * and every other field is whatever the caller or the ORM sets.
 */
package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @类名：Block
 * @功能：记录Block信息
 */
@DatabaseTable(tableName = "Block")
public class Block {

    //列名
    public static final String COLUMN_ID = "id";
    /**
     * Each constant is the exact column name its field is stored under, so changing a value points
     * the field at a different column than rows already written use.
     */
    public static final String COLUMN_NAME = "name";  //Block名称
    public static final String COLUMN_EVENT_ID = "eventId";  //后台唯一标识ID
    public static final String COLUMN_POSITION = "position";
    public static final String COLUMN_TYPE = "type";  //Block类型
    public static final String COLUMN_TYPE_NAME = "typeName";  //Block类型名称
    public static final String COLUMN_TYPE_INFO = "typeInfo";  //  Block类型详情
    public static final String COLUMN_VALUE_LOGIN = "valueLogin";  //已登陆时展示的内容
    public static final String COLUMN_VALUE_LOGOUT = "valueLogout";  //未登陆时展示的内容
    public static final String COLUMN_IS_SHOW_BADGE = "isShowBadge";  //是否展示最新标志
    public static final String COLUMN_BADGE_TEXT_LOGIN = "badgeTextLogin";  //登陆时展示在最新标志上的文字
    public static final String COLUMN_BADGE_TEXT_LOGOUT = "badgeTextLogout";  //未登陆时展示在最新标志上的文字
    public static final String COLUMN_ICON_URL = "iconUrl";  //Block展示的图片
    public static final String COLUMN_TARGET_URL = "targetUrl";  //跳转的连接
    public static final String COLUMN_IS_HIDE_IN_LOGOUT = "isHideInLogout";  //未登录时是否隐藏
    public static final String COLUMN_UPDATE_TIME = "updateTime";  //更新时间

    /**
     * With generatedId the database picks the key on insert, and ORMLite writes the new value back
     * into this field after a create.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    @DatabaseField(columnName = COLUMN_EVENT_ID)
    private String eventId;

    @DatabaseField(columnName = COLUMN_POSITION)
    private String position;

    @DatabaseField(columnName = COLUMN_TYPE)
    private String type;

    @DatabaseField(columnName = COLUMN_TYPE_NAME)
    private String typeName;

    @DatabaseField(columnName = COLUMN_TYPE_INFO)
    private String typeInfo;

    /**
     * The login and logout values are separate columns, so a caller that picks one by login state
     * must set both or the other state reads null.
     */
    @DatabaseField(columnName = COLUMN_VALUE_LOGIN)
    private String valueLogin;

    @DatabaseField(columnName = COLUMN_VALUE_LOGOUT)
    private String valueLogout;

    /**
     * Primitive boolean columns read false for a new instance that never had the setter called, so
     * an unset badge flag means no badge.
     */
    @DatabaseField(columnName = COLUMN_IS_SHOW_BADGE)
    private boolean isShowBadge;

    @DatabaseField(columnName = COLUMN_BADGE_TEXT_LOGIN)
    private String badgeTextLogin;

    @DatabaseField(columnName = COLUMN_BADGE_TEXT_LOGOUT)
    private String badgeTextLogout;

    @DatabaseField(columnName = COLUMN_ICON_URL)
    private String iconUrl;

    @DatabaseField(columnName = COLUMN_TARGET_URL)
    private String targetUrl;

    /**
     * Like isShowBadge, a primitive that defaults to false, so a block is shown when logged out
     * unless this is set true.
     */
    @DatabaseField(columnName = COLUMN_IS_HIDE_IN_LOGOUT)
    private boolean isHideInLogout;

    @DatabaseField(columnName = COLUMN_UPDATE_TIME)
    private String updateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeInfo() {
        return typeInfo;
    }

    public void setTypeInfo(String typeInfo) {
        this.typeInfo = typeInfo;
    }

    public String getValueLogin() {
        return valueLogin;
    }

    public void setValueLogin(String valueLogin) {
        this.valueLogin = valueLogin;
    }

    public String getValueLogout() {
        return valueLogout;
    }

    public void setValueLogout(String valueLogout) {
        this.valueLogout = valueLogout;
    }

    /**
     * Bean-style accessor: the "is" prefix of the field is dropped in the setter name, while
     * ORMLite still maps the field through its explicit columnName.
     */
    public boolean isShowBadge() {
        return isShowBadge;
    }

    public void setShowBadge(boolean isShowBadge) {
        this.isShowBadge = isShowBadge;
    }

    public String getBadgeTextLogin() {
        return badgeTextLogin;
    }

    public void setBadgeTextLogin(String badgeTextLogin) {
        this.badgeTextLogin = badgeTextLogin;
    }

    public String getBadgeTextLogout() {
        return badgeTextLogout;
    }

    public void setBadgeTextLogout(String badgeTextLogout) {
        this.badgeTextLogout = badgeTextLogout;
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

    public boolean isHideInLogout() {
        return isHideInLogout;
    }

    public void setHideInLogout(boolean isHideInLogout) {
        this.isHideInLogout = isHideInLogout;
    }

    /**
     * Prints every persisted field, including updateTime, with strings quoted and booleans
     * unquoted; a null string prints as 'null' inside the quotes.
     */
    @Override
	public String toString() {
		return "Block{" +
				"id=" + id +
				", name='" + name + '\'' +
				", eventId='" + eventId + '\'' +
				", position='" + position + '\'' +
				", type='" + type + '\'' +
				", typeName='" + typeName + '\'' +
				", typeInfo='" + typeInfo + '\'' +
				", valueLogin='" + valueLogin + '\'' +
				", valueLogout='" + valueLogout + '\'' +
				", isShowBadge=" + isShowBadge +
				", badgeTextLogin='" + badgeTextLogin + '\'' +
				", badgeTextLogout='" + badgeTextLogout + '\'' +
				", iconUrl='" + iconUrl + '\'' +
				", targetUrl='" + targetUrl + '\'' +
				", isHideInLogout=" + isHideInLogout +
				", updateTime='" + updateTime + '\'' +
				'}';
	}

	/**
	 * updateTime is stored and returned as text; nothing here parses it or checks its format, so
	 * comparing times is up to the caller.
	 */
	public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
