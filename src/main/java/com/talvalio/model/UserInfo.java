package com.talvalio.model;

/**
 * The user's profile as user.updateUserInfo takes it; the field names are the request keys.
 */
public class UserInfo {

    private String deviceId;
    private String nickname;
    private String phoneNumber;
    private String sex;
    private String birthday;
    private String city;
    private String comment;
    private String headImgUrl;

    /** The profile of a stored user. */
    public static UserInfo of(User user) {
        UserInfo info = new UserInfo();
        info.deviceId = user.getDeviceId();
        info.nickname = user.getName();
        info.phoneNumber = user.getPhone();
        info.sex = user.getSex();
        info.birthday = user.getBirthday();
        info.city = user.getLocation();
        info.comment = user.getComment();
        info.headImgUrl = user.getImage();
        return info;
    }

    /** Writes the editable profile fields into user. */
    public void copyTo(User user) {
        user.setName(nickname);
        user.setSex(sex);
        user.setBirthday(birthday);
        user.setLocation(city);
        user.setComment(comment);
        user.setImage(headImgUrl);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
