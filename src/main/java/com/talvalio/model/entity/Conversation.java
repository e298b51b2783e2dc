/*
 * Holds one chat conversation between the current user and a shop: the shop's identity and images,
 * the last message's text and time, the user's own IM identity, an unread count, a topic and a map
 * of extra IM parameters. There is no behaviour beyond getters, setters and toString, so nothing
 * is derived or checked, and whoever builds an instance sets each field. EaseShop's constructor
 * reads the shop id, topic and extra-parameter map from an instance of this class.
 */
package com.talvalio.model.entity;

import com.talvalio.common.easeChat.EaseChatUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * 描述:聊天会话的Bean
 */

public class Conversation implements Serializable{
    private String shopIMId;//店铺的IMId
    private String shopName;//店铺名称
    /**
     * Display text of the last message time. lastChatTimeLong holds the numeric timestamp
     * separately, and neither setter updates the other, so callers must set both to keep them
     * matching.
     */
    private String lastChatTime;//最后一条消息的时间
    private String lastChatContent;//最后一条消息的内容
    private String shopIconUrl;//店铺头像
    private String shopThumbnailUrl;//店铺缩略图
    private String myName;//我的昵称
    private String myHeadUrl;//我的头像
    private String shopId;//店铺的id
    /**
     * 环信的附加参数
     */
    private Map<String, Object> imExtendParams;
    private String myImId;   //自己的IM ID
    /**
     * Plain int, so it is 0 until setUnReadCounts is called; nothing here stops a negative value.
     */
    private int unReadCounts;//未读会话的个数
    private String password;
    private long lastChatTimeLong;//最后一条会话的时间戳，长整型
    /**
     * Null until setTopic is called; EaseShop copies this value across unchanged.
     */
    private EaseChatUtil.ChatTopic topic;//会话主题

    public String getShopIMId() {
        return shopIMId;
    }

    public void setShopIMId(String shopIMId) {
        this.shopIMId = shopIMId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getLastChatTime() {
        return lastChatTime;
    }

    public void setLastChatTime(String lastChatTime) {
        this.lastChatTime = lastChatTime;
    }

    public String getLastChatContent() {
        return lastChatContent;
    }

    public void setLastChatContent(String lastChatContent) {
        this.lastChatContent = lastChatContent;
    }

    public String getShopIconUrl() {
        return shopIconUrl;
    }

    public void setShopIconUrl(String shopIconUrl) {
        this.shopIconUrl = shopIconUrl;
    }

    public String getMyName() {
        return myName;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public String getMyHeadUrl() {
        return myHeadUrl;
    }

    public void setMyHeadUrl(String myHeadUrl) {
        this.myHeadUrl = myHeadUrl;
    }

    public String getShopThumbnailUrl() {
        return shopThumbnailUrl;
    }

    public void setShopThumbnailUrl(String shopThumbnailUrl) {
        this.shopThumbnailUrl = shopThumbnailUrl;
    }

    public String getMyImId() {
        return myImId;
    }

    public void setMyImId(String myImId) {
        this.myImId = myImId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    /**
     * Returns the stored map itself, so changes made through the returned map are seen by this
     * object and by anything else holding it.
     */
    public Map<String, Object> getImExtendParams() {
        return imExtendParams;
    }

    /**
     * Keeps the caller's map reference rather than a copy; passing null or an empty map makes
     * EaseShop leave its JSON string unset.
     */
    public void setImExtendParams(Map<String, Object> imExtendParams) {
        this.imExtendParams = imExtendParams;
    }

    public int getUnReadCounts() {
        return unReadCounts;
    }

    public void setUnReadCounts(int unReadCounts) {
        this.unReadCounts = unReadCounts;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getLastChatTimeLong() {
        return lastChatTimeLong;
    }

    public void setLastChatTimeLong(long lastChatTimeLong) {
        this.lastChatTimeLong = lastChatTimeLong;
    }

    public EaseChatUtil.ChatTopic getTopic() {
        return topic;
    }

    public void setTopic(EaseChatUtil.ChatTopic topic) {
        this.topic = topic;
    }

    @Override
    public String toString() {
        // Concatenates every field for logging; null fields print as null, and the map prints
        // through its own toString inside quotes.
        return "Conversation{" +
                "shopIMId='" + shopIMId + '\'' +
                ", shopName='" + shopName + '\'' +
                ", lastChatTime='" + lastChatTime + '\'' +
                ", lastChatContent='" + lastChatContent + '\'' +
                ", shopIconUrl='" + shopIconUrl + '\'' +
                ", shopThumbnailUrl='" + shopThumbnailUrl + '\'' +
                ", myName='" + myName + '\'' +
                ", myHeadUrl='" + myHeadUrl + '\'' +
                ", shopId='" + shopId + '\'' +
                ", imExtendParams='" + imExtendParams + '\'' +
                ", myImId='" + myImId + '\'' +
                ", unReadCounts=" + unReadCounts +
                ", password='" + password + '\'' +
                ", lastChatTimeLong=" + lastChatTimeLong +
                ", topic=" + topic +
                '}';
    }
}
