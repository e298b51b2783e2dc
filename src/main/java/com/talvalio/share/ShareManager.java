package com.talvalio.share;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Share types, platforms and the result callback used by ShareHelper.
 */
public class ShareManager {

    /**
     * status 0 = shared, 1 = failed; message is shown to the user; media is the platform or null.
     */
    public interface ShareCallback {
        void callback(int status, String message, SHARE_MEDIA media);
    }

    /**
     * H5 share type: "2"/"img"/"image" = picture, "3"/"text" = text, anything else = web page.
     */
    public static ShareHelper.Type parseShareType(String type) {
        if ("2".equals(type) || "img".equalsIgnoreCase(type) || "image".equalsIgnoreCase(type)) {
            return ShareHelper.Type.IMG;
        }
        if ("3".equals(type) || "text".equalsIgnoreCase(type)) {
            return ShareHelper.Type.TEXT;
        }
        return ShareHelper.Type.WEB;
    }

    /**
     * Platform named by an H5 shareChannel (SHARE_MEDIA name, e.g. "weixin", "qq"); null if unknown.
     */
    static SHARE_MEDIA parseChannel(String channel) {
        try {
            return SHARE_MEDIA.valueOf(channel.toUpperCase());
        } catch (Exception e) {
            return null;
        }
    }

    public static String getChannelName(SHARE_MEDIA media) {
        return media == null ? "" : media.name().toLowerCase();
    }

    /**
     * App package of a platform, for sharing straight into it.
     */
    static String packageOf(SHARE_MEDIA media) {
        String name = getChannelName(media);
        if (name.startsWith("weixin")) {
            return "com.tencent.mm";
        } else if (name.equals("qq") || name.equals("qzone")) {
            return "com.tencent.mobileqq";
        } else if (name.equals("sina")) {
            return "com.sina.weibo";
        }
        return null;
    }
}
