/*
 * Groups string constants used in IM messages. CommKey holds payload field keys, and ChatType
 * holds the type tags of custom messages. Several of these are non-final static fields, so any
 * code can reassign them at runtime, and the map conversions in GoodsShortcutViolation read them
 * at each call.
 */
package com.hyphenate.easeui.utils;

public class CxyCommonKey {

    /**
     * IM 相关
     */
    public static class CommKey {
        public static String TYPE = "type";
        public static String CONTENT = "content";
        public static String SCORES = "scores";
        public static String FINE = "fine";
        public static String ENCRYPT = "encrypt";
        public static String IM_VERSION = "version";
        public static String SEND_TIME = "sendTime";
        public static String SHARE_ID = "shareId";
        public static String TXT = "txt";
        public static final String GOODS_SHORTCUT = "goodsShortcut";

        /**
         * Declared as Object rather than String, so passing it where a String key is needed
         * requires a cast.
         */
        public static final Object SUB_TXT = "subTxt";
        //图标
        public static final String ICON = "icon";

        // 商品快捷入口键值
        public static final String COUNTS = "counts";
        /**
         * URL, CAR_ID and CAR_NUMBER, together with COUNTS above, are the keys the violation
         * shortcut model maps its fields to.
         */
        public static final String URL = "url";
        public static final String CAR_ID = "carId";
        public static final String CAR_NUMBER = "carNumber";
    }

    public static class ChatType {
        /**
         * Holds the same value as CommKey.TXT but is a separate field, so reassigning one does not
         * change the other.
         */
        public static String TXT = "txt";
        public static String PAY_RED_PACKET = "customerPayRedPacket";
        public static String CONFIRM_RED_PACKET = "customerConfirmedRedPacket";
        public static String RECEVICE_RED_PACKET = "shopSendRedPacket";
        public static String GOODS_SHORTCUT_VIOLATION = "goodsShortcutViolation";
        /**
         * 分享违章
         */
        public static String SHARE_VIOLATIONS = "shareViolations";
    }
}
