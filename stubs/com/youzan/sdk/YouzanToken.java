package com.youzan.sdk;

/**
 * Stand-in for the Youzan shop SDK's token (not served; the shop is a remote service): the shop
 * cookie (name and value) the app's server issues for a guest or a signed-in user.
 */
public class YouzanToken {
    private final String cookieKey;
    private final String cookieValue;

    public YouzanToken(String cookieKey, String cookieValue) {
        this.cookieKey = cookieKey;
        this.cookieValue = cookieValue;
    }

    public String getCookieKey() {
        return cookieKey;
    }

    public String getCookieValue() {
        return cookieValue;
    }
}
