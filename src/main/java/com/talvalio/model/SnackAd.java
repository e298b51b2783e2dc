/*
 * Maps one small advertisement to a row of the SnackAd table through ORMLite annotations. The row
 * is keyed by an adId supplied from outside instead of a generated number, and holds display style
 * and position, validity period, how the ad may be closed, an icon link, separate online and
 * offline links and texts, a display counter and two timestamps. The class holds no logic: every
 * member is a plain getter or setter, so rules such as expiry after period days or counting
 * displays are carried out by the code that reads and writes these fields.
 */
package com.talvalio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SnackAd")
public class SnackAd {
    /**
     * Each COLUMN_* constant is the stored column name bound by exactly one field below; queries
     * should use these constants, since a field's Java name does not always equal its column name.
     */
    public static final String COLUMN_AD_ID = "adId";
    public static final String COLUMN_STYLE = "style";
    public static final String COLUMN_SHOW_TYPE = "showType";
    public static final String COLUMN_POSITION = "position";
    public static final String COLUMN_PERIOD = "period";
    public static final String COLUMN_TRIGGER = "trigger";
    public static final String COLUMN_AD_ICON_URL = "adIconUrl";
    public static final String COLUMN_AD_URL_OFF_LINE = "adUrlOffLine";
    public static final String COLUMN_AD_URL_ON_LINE = "adUrlOnLine";
    public static final String COLUMN_CONTENT_OFF_LINE = "contentOffLine";
    public static final String COLUMN_CONTENT_ON_LINE = "contentOnLine";
    public static final String COLUMN_SHOWTIMES = "showTimes";
    public static final String COLUMN_EVENT_ID = "eventId";
    public static final String COLUMN_UPDATE_TIME = "updateTime";
    public static final String COLUMN_LAST_DISP_TIME = "firstDispTime";
    /**
     * id = true makes adId the primary key without generating it, so it must be set before the
     * object is persisted, and two SnackAd objects with the same adId refer to the same row.
     */
    @DatabaseField(columnName = COLUMN_AD_ID, id = true)
    private String adId;//小广告id
    @DatabaseField(columnName = COLUMN_STYLE)
    private String style;//小广告样式
    @DatabaseField(columnName = COLUMN_SHOW_TYPE)
    private String showType;//小广告显示形式

    /**
     *"topTips"：主页面小广告
     *"floatBall"：图标按钮
     */

    @DatabaseField(columnName = COLUMN_POSITION)
    private String position;//小广告位置
    /**
     * Stored as a primitive int, so a SnackAd created without calling setPeriod holds 0 rather
     * than null.
     */
    @DatabaseField(columnName = COLUMN_PERIOD)
    private int period;//小广告有效天数

    /**
     * "on"：点击导航栏中关闭按钮，点击图片以外部分不关闭小广告
     * "off"：点击导航栏中关闭按钮，点击图片以外部分关闭小广告
     */
    @DatabaseField(columnName = COLUMN_TRIGGER)
    private String trigger;//负责关闭小广告的方式，点击导航栏中关闭按钮，或点击图片以外部分关闭小广告
    @DatabaseField(columnName = COLUMN_AD_ICON_URL)
    private String adIconUrl;//小广告icon链接
    @DatabaseField(columnName = COLUMN_AD_URL_OFF_LINE)
    private String adUrlOffLine;//线下小广告链接
    @DatabaseField(columnName = COLUMN_AD_URL_ON_LINE)
    private String adUrlOnLine;//线上小广告链接
    @DatabaseField(columnName = COLUMN_CONTENT_OFF_LINE)
    private String contentOffLine;//线下小广告文字
    @DatabaseField(columnName = COLUMN_CONTENT_ON_LINE)
    private String contentOnLine;//线上小广告文字
    /**
     * Starts at 0 on a new object; nothing in this class increments it, so code that shows the ad
     * must read it, add one and call setShowTimes before saving.
     */
    @DatabaseField(columnName = COLUMN_SHOWTIMES)
    private int showTimes;//小广告展示次数
    @DatabaseField(columnName = COLUMN_EVENT_ID)
    private String eventId;//友盟打点id
    /**
     * Both timestamps are kept as raw strings and never parsed here, so whoever compares them with
     * the current time must know and keep the format they were written in.
     */
    @DatabaseField(columnName = COLUMN_UPDATE_TIME)
    private String updateTime;//广告更新时间
    /**
     * Holds the last time the ad was displayed; it is a separate field from updateTime, so the two
     * can change independently.
     */
    @DatabaseField(columnName = COLUMN_LAST_DISP_TIME)
    private String lastDispTime;//上次展示时间

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public String getAdIconUrl() {
        return adIconUrl;
    }

    public void setAdIconUrl(String adIconUrl) {
        this.adIconUrl = adIconUrl;
    }

    public String getAdUrlOffLine() {
        return adUrlOffLine;
    }

    public void setAdUrlOffLine(String adUrlOffLine) {
        this.adUrlOffLine = adUrlOffLine;
    }

    public String getAdUrlOnLine() {
        return adUrlOnLine;
    }

    public void setAdUrlOnLine(String adUrlOnLine) {
        this.adUrlOnLine = adUrlOnLine;
    }

    public String getContentOffLine() {
        return contentOffLine;
    }

    public void setContentOffLine(String contentOffLine) {
        this.contentOffLine = contentOffLine;
    }

    public String getContentOnLine() {
        return contentOnLine;
    }

    public void setContentOnLine(String contentOnLine) {
        this.contentOnLine = contentOnLine;
    }

    public int getShowTimes() {
        return showTimes;
    }

    public void setShowTimes(int showTimes) {
        this.showTimes = showTimes;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getLastDispTime() {
        return lastDispTime;
    }

    public void setLastDispTime(String lastDispTime) {
        this.lastDispTime = lastDispTime;
    }

    /**
     * Lists every persisted field, including the key, which makes a logged SnackAd enough to
     * identify its database row.
     */
    @Override
    public String toString() {
        return "SnackAd{" +
                "adId='" + adId + '\'' +
                ", style='" + style + '\'' +
                ", showType='" + showType + '\'' +
                ", position='" + position + '\'' +
                ", period=" + period +
                ", trigger='" + trigger + '\'' +
                ", adIconUrl='" + adIconUrl + '\'' +
                ", adUrlOffLine='" + adUrlOffLine + '\'' +
                ", adUrlOnLine='" + adUrlOnLine + '\'' +
                ", contentOffLine='" + contentOffLine + '\'' +
                ", contentOnLine='" + contentOnLine + '\'' +
                ", showTimes=" + showTimes +
                ", eventId='" + eventId + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", lastDispTime='" + lastDispTime + '\'' +
                '}';
    }
}
