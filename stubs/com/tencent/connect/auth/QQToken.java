package com.tencent.connect.auth;

/**
 * Stand-in for the Tencent QQ open SDK's session token (not served; QQ sign-in needs the QQ app and
 * Tencent's server): the access token, its expiry and the open id the app stores after a sign-in.
 * The session is valid while a token is set and has not expired.
 */
public class QQToken {
    private String accessToken;
    private long expiresAtMillis;
    private String openId;

    /** expiresIn is the token's life in seconds, as the sign-in answer gives it. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        expiresAtMillis = System.currentTimeMillis() + seconds * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAtMillis;
    }
}
