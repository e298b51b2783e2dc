/*
 * Holds the user's VIP flag together with a VIP link and three texts, one for a VIP who is logged
 * in, one for a logged-in user who is not VIP, and one for the logged-out state. It has no
 * database annotations and no logic, only plain accessors.
 */
package com.talvalio.model;

public class UserStatus {
    /**
     * The accessors are named isVip and setVip, so bean-style tools that map properties see this
     * field as a property called vip.
     */
    private boolean isVip;
    private String vipUrl;
    private String vipLoginText;
    private String notVipLoginText;
    private String vipLogoutText;

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public String getVipUrl() {
        return vipUrl;
    }

    public void setVipUrl(String vipUrl) {
        this.vipUrl = vipUrl;
    }

    public String getVipLoginText() {
        return vipLoginText;
    }

    public void setVipLoginText(String vipLoginText) {
        this.vipLoginText = vipLoginText;
    }

    public String getNotVipLoginText() {
        return notVipLoginText;
    }

    public void setNotVipLoginText(String notVipLoginText) {
        this.notVipLoginText = notVipLoginText;
    }

    public String getVipLogoutText() {
        return vipLogoutText;
    }

    public void setVipLogoutText(String vipLogoutText) {
        this.vipLogoutText = vipLogoutText;
    }

    @Override
    public String toString() {
        return "UserStatus{" +
                "isVip=" + isVip +
                ", vipUrl='" + vipUrl + '\'' +
                ", vipLoginText='" + vipLoginText + '\'' +
                ", notVipLoginText='" + notVipLoginText + '\'' +
                ", vipLogoutText='" + vipLogoutText + '\'' +
                '}';
    }
}
