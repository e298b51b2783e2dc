package com.talvalio.model;

import com.drarinor.applib.utils.DeviceUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The account on this device (guest or logged-in user) and its profile. The table holds one row.
 */
@DatabaseTable(tableName = "User")
public class User implements Cloneable {

    @DatabaseField
    private String accountId;
    @DatabaseField
    private String deviceId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String phone;
    @DatabaseField
    private String sex;
    @DatabaseField
    private String birthday;
    @DatabaseField
    private String location;
    @DatabaseField
    private String comment;
    @DatabaseField
    private String image;
    /** "1" when the account has a password. */
    @DatabaseField
    private String hasPassword;
    @DatabaseField
    private String couponTip;

    /** A new user belongs to this device. */
    public User() {
        this.deviceId = DeviceUtils.getDeviceId3();
    }

    public User(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public User clone() {
        try {
            return (User) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(String hasPassword) {
        this.hasPassword = hasPassword;
    }

    public void setCouponTip(String couponTip) {
        this.couponTip = couponTip;
    }
}
