/*
 * Constant string keys for chat helpers; MY_NAME equals the extra name ChatUtil sets.
 */
package com.hyphenate.cxychatui.helper;

/**
 * 存放聊天工具类用到的key
 */
public class CommonKey {

    public static final String MY_NAME = "myName";

    public static final String TO_CHAT_USER_NAME = "toChatUserName";

    public static final String MENU_CONFIG = "menuConfig";
}
