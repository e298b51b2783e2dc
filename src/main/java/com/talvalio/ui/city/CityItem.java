/*
 * Holds one row of the city list: the shown city name, the pinyin key used for sorting and
 * sectioning, the area code, the city code, and the GPS and hot flags. As a ContactItem it gives
 * the list getIndexKey from fullName and getDisplayName from nickName. Whatever prefix fullName
 * carries, such as "@" on hot copies, therefore decides the row's section.
 */
package com.talvalio.ui.city;

import com.drarinor.applib.widget.thirdparty.contactlist.ContactItem;

/**
 * 城市条目
 */
public class CityItem implements ContactItem {
    /**
     * 城市名称，如 "连云港"
     */
    private String nickName;

    /**
     * 城市拼音，用于排序和索引
     */
    private String fullName;

    /**
     * 区号，如 "0518"
     */
    private String areaCode;

    /**
     * 城市编号
     */
    private String cityCode;

    /**
     * 是否是当前定位城市
     */
    private boolean flag = false;

    /**
     * 是否是热门城市
     */
    private boolean hot = false;

    /**
     * No argument is checked, and nulls are stored as given.
     */
    public CityItem(String nickName, String fullName, String areaCode, String cityCode, boolean isFlag, boolean hot) {
        super();
        this.nickName = nickName;
        setFullName(fullName);
        this.flag = isFlag;
        this.areaCode = areaCode;
        this.cityCode = cityCode;
        this.hot = hot;
    }

    /**
     * The key is the raw fullName, not the shown name, so two rows for one city land in different
     * sections when their fullName differs.
     */
    @Override
    public String getIndexKey() {
        return getFullName();
    }

    @Override
    public String getDisplayName() {
        return getNickName();
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    /**
     * Debug text listing every field; sorting and the keyword search use the getters, not this.
     */
    @Override
    public String toString() {
        return "CityItem{" +
                "nickName='" + nickName + '\'' +
                ", fullName='" + fullName + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", isFlag=" + flag +
                ", isHot=" + hot +
                '}';
    }
}
