package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng share's platform list (not served): the platforms this app has share entries
 * for (WeChat, QQ, Alipay).
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, ALIPAY
}
