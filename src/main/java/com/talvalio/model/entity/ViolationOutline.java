/*
 * Persists one summary row per car through ORMLite: the class annotations map the table and
 * columns, with carId as the primary key, so saving another object with the same carId targets the
 * same row. Most values are kept as raw strings for display, including the two button texts, their
 * action URLs and icons. The pending violation IDs are the exception: they are stored as text in a
 * single column and turned back into a List<String> by a lazily built Gson on each read. isUnknown
 * lives only in memory and is not written to the table.
 */
package com.talvalio.model.entity;

import com.drarinor.applib.utils.FormatUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talvalio.util.AppActionUtils;

import java.util.List;

/**
 * 车辆违章概要记录
 */
@DatabaseTable(tableName = "ViolationOutline")
public class ViolationOutline {

    /**
     * These constants are the column names used in the annotations below, so changing one renames
     * the database column, and any query that uses the constant follows it.
     */
    public static final String COLUMN_CAR_ID = "carId";
    public static final String COLUMN_TOTAL_DEGREE = "totalDegree";
    public static final String COLUMN_TOTAL_FINE = "totalFine";
    public static final String COLUMN_WAIT_HANDLE_COUNT = "waitHandleCount";
    public static final String COLUMN_WAIT_HANDLE_IDS = "waitHandleIds";
    public static final String COLUMN_OUTLINE_TITLE = "outlineTitle";
    public static final String COLUMN_OUTLINE_COUNT = "outlineCount";
    public static final String COLUMN_OUTLINE_INFO = "outlineInfo";
    public static final String COLUMN_BTN_L_TEXT = "btnLText";
    public static final String COLUMN_BTN_L_ACTION_URL = "btnLActionUrl";
    public static final String COLUMN_BTN_L_ICON = "btnLIcon";
    public static final String COLUMN_BTN_R_TEXT = "btnRText";
    public static final String COLUMN_BTN_R_ACTION_URL = "btnRActionUrl";
    public static final String COLUMN_BTN_R_ICON = "btnRIcon";

    //车辆ID
    @DatabaseField(columnName = COLUMN_CAR_ID, id = true)
    private String carId;

    //累计扣分
    @DatabaseField(columnName = COLUMN_TOTAL_DEGREE)
    private String totalDegree;

    //累计罚款
    @DatabaseField(columnName = COLUMN_TOTAL_FINE)
    private String totalFine;

    //待处理违章数量
    @DatabaseField(columnName = COLUMN_WAIT_HANDLE_COUNT)
    private String waitHandleCount;

    //待处理的违章ID
    @DatabaseField(columnName = COLUMN_WAIT_HANDLE_IDS)
    private String waitHandleIds;

    //待处理title
    @DatabaseField(columnName = COLUMN_OUTLINE_TITLE)
    private String outlineTitle;

    //待处理count
    @DatabaseField(columnName = COLUMN_OUTLINE_COUNT)
    private String outlineCount;


    //待处理info
    @DatabaseField(columnName = COLUMN_OUTLINE_INFO)
    private String outlineInfo;


    //违章处理按钮文字
    @DatabaseField(columnName = COLUMN_BTN_L_TEXT)
    private String btnLText;

    //违章处理按钮跳转地址
    @DatabaseField(columnName = COLUMN_BTN_L_ACTION_URL)
    private String btnLActionUrl;

    //违章处理按钮icon
    @DatabaseField(columnName = COLUMN_BTN_L_ICON)
    private String btnLIcon;

    //进度查询按钮文字
    @DatabaseField(columnName = COLUMN_BTN_R_TEXT)
    private String btnRText;

    //违章进度查询按钮跳转地址
    @DatabaseField(columnName = COLUMN_BTN_R_ACTION_URL)
    private String btnRActionUrl;

    //违章进度查询按钮icon
    @DatabaseField(columnName = COLUMN_BTN_R_ICON)
    private String btnRIcon;

    /**
     * Carries no DatabaseField annotation, so ORMLite neither stores nor loads it; an object read
     * from the table always starts with false here.
     */
    private boolean isUnknown = false;

    /**
     * Not annotated, so it is never persisted; it is filled on the first call to getGson and
     * reused for every later decode on this instance.
     */
    private Gson gson;

    /**
     * Builds the Gson through AppActionUtils only while the field is still null, so an object that
     * never reads waitHandleIds never creates one.
     */
    private Gson getGson() {
        if (gson == null) {
            gson = AppActionUtils.createGson();
        }
        return gson;
    }
    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getTotalDegree() {
        return totalDegree;
    }

    public void setTotalDegree(String totalDegree) {
        this.totalDegree = totalDegree;
    }

    public String getTotalFine() {
        return totalFine;
    }

    public void setTotalFine(String totalFine) {
        this.totalFine = totalFine;
    }

    public String getWaitHandleCount() {
        return waitHandleCount;
    }

    public void setWaitHandleCount(String waitHandleCount) {
        this.waitHandleCount = waitHandleCount;
    }

    public List<String> getWaitHandleIds() {
        // Decodes the column text as a JSON array of strings on every call, building a new list
        // each time; text Gson cannot read as such an array makes fromJson throw, and an empty
        // string makes it return null, so callers should be ready for null.
        return getGson().fromJson(FormatUtils.toSafeString(waitHandleIds), new TypeToken<List<String>>() {
        }.getType());
    }

    public void setWaitHandleIds(List<String> waitHandleIds) {
        // Stores the list as the text produced by FormatUtils.toSafeString, and that same text is
        // what the getter later hands to Gson, so the two must agree on a JSON array form.
        this.waitHandleIds = FormatUtils.toSafeString(waitHandleIds);
    }

    public String getOutlineTitle() {
        return outlineTitle;
    }

    public void setOutlineTitle(String outlineTitle) {
        this.outlineTitle = outlineTitle;
    }

    public String getOutlineCount() {
        return outlineCount;
    }

    public void setOutlineCount(String outlineCount) {
        this.outlineCount = outlineCount;
    }

    public String getOutlineInfo() {
        return outlineInfo;
    }

    public void setOutlineInfo(String outlineInfo) {
        this.outlineInfo = outlineInfo;
    }

    public String getBtnLText() {
        return btnLText;
    }

    public void setBtnLText(String btnLText) {
        this.btnLText = btnLText;
    }

    public String getBtnLActionUrl() {
        return btnLActionUrl;
    }

    public void setBtnLActionUrl(String btnLActionUrl) {
        this.btnLActionUrl = btnLActionUrl;
    }

    public String getBtnLIcon() {
        return btnLIcon;
    }

    public void setBtnLIcon(String btnLIcon) {
        this.btnLIcon = btnLIcon;
    }

    public String getBtnRText() {
        return btnRText;
    }

    public void setBtnRText(String btnRText) {
        this.btnRText = btnRText;
    }

    public String getBtnRActionUrl() {
        return btnRActionUrl;
    }

    public void setBtnRActionUrl(String btnRActionUrl) {
        this.btnRActionUrl = btnRActionUrl;
    }

    public String getBtnRIcon() {
        return btnRIcon;
    }

    public void setBtnRIcon(String btnRIcon) {
        this.btnRIcon = btnRIcon;
    }

    public boolean isUnknown() {
        return isUnknown;
    }

    public void setUnknown(boolean unknown) {
        isUnknown = unknown;
    }

    @Override
    public String toString() {
        // Prints waitHandleIds as the raw stored text rather than the decoded list, and includes
        // isUnknown even though that flag is never persisted.
        return "ViolationOutline{" +
                "carId='" + carId + '\'' +
                ", totalDegree='" + totalDegree + '\'' +
                ", totalFine='" + totalFine + '\'' +
                ", waitHandleCount='" + waitHandleCount + '\'' +
                ", waitHandleIds='" + waitHandleIds + '\'' +
                ", outlineTitle='" + outlineTitle + '\'' +
                ", outlineCount='" + outlineCount + '\'' +
                ", outlineInfo='" + outlineInfo + '\'' +
                ", btnLText='" + btnLText + '\'' +
                ", btnLActionUrl='" + btnLActionUrl + '\'' +
                ", btnLIcon='" + btnLIcon + '\'' +
                ", btnRText='" + btnRText + '\'' +
                ", btnRActionUrl='" + btnRActionUrl + '\'' +
                ", btnRIcon='" + btnRIcon + '\'' +
                ", isUnknown=" + isUnknown +
                '}';
    }
}
