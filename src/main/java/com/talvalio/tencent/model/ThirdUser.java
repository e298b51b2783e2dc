package com.talvalio.tencent.model;

import java.io.Serializable;

/**
 * A third-party (QQ, WeChat, Alipay) account that has no app account bound yet.
 */
public class ThirdUser implements Serializable {
    private String thirdId;
    /** "qq", "alipay" or "" (WeChat) */
    public String authType;
    private String avatar;
    private String nikeName;

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNikeName() {
        return nikeName;
    }

    public void setNikeName(String nikeName) {
        this.nikeName = nikeName;
    }
}
