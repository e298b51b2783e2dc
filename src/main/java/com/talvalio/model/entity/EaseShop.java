/*
 * A lighter chat-partner record that can be filled by setters or built from a Conversation. The
 * Conversation constructor copies only the shop id and topic and turns the extra IM parameter map
 * into a JSON string. Name, avatar, last-message fields, IM id and IM name stay null until set.
 * Extra parameters are kept as that string, not as a map.
 */
package com.talvalio.model.entity;

import android.support.annotation.NonNull;

import com.drarinor.applib.utils.AppUtils;
import com.talvalio.common.easeChat.EaseChatUtil;

import java.util.Map;

/**
 * 描述:这个Bean相当于Conversation,但是并未Conversation这么的全
 */

public class EaseShop {
    private String name;//名称
    private String headUrl;//头像
    private String lastChatTime;//最后一条消息的时间
    private String lastChatContent;//最后一条消息的内容
    private String shopId;//店铺的id
    private String imId;//环信中的店铺的ID
    private String imName;//环信中店铺的昵称
    private String iMExtendParams;//环信的附加参数，序列化后的字符串
    private EaseChatUtil.ChatTopic topic;//会话主题

    /**
     * Leaves every field null, for callers that fill the bean through setters.
     */
    public EaseShop() {
    }

    /**
     * The argument must not be null: the first line calls a method on it, which would throw
     * NullPointerException.
     */
    public EaseShop(@NonNull Conversation conversation) {
        String shopId = conversation.getShopId();
        EaseChatUtil.ChatTopic topic = conversation.getTopic();
        this.shopId = shopId;
        this.topic = topic;
        Map<String, Object> imExtendParams = conversation.getImExtendParams();
        // Only a non-null, non-empty map is serialized, so a null or empty map leaves
        // iMExtendParams null rather than holding an empty JSON object; the Gson instance comes
        // from AppUtils.createGson().
        if (imExtendParams != null && imExtendParams.size() > 0) {
            iMExtendParams = AppUtils.createGson().toJson(imExtendParams);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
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

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getImName() {
        return imName;
    }

    public void setImName(String imName) {
        this.imName = imName;
    }

    /**
     * Returns the JSON text as stored; nothing in this class parses it back into a map.
     */
    public String getIMExtendParams() {
        return iMExtendParams;
    }

    public void setIMExtendParams(String iMExtendParams) {
        this.iMExtendParams = iMExtendParams;
    }

    public EaseChatUtil.ChatTopic getTopic() {
        return topic;
    }

    public void setTopic(EaseChatUtil.ChatTopic topic) {
        this.topic = topic;
    }

    @Override
    public String toString() {
        // Includes every field for logging, with topic quoted through its own toString.
        return "EaseShop{" +
                "name='" + name + '\'' +
                ", headUrl='" + headUrl + '\'' +
                ", lastChatTime='" + lastChatTime + '\'' +
                ", lastChatContent='" + lastChatContent + '\'' +
                ", shopId='" + shopId + '\'' +
                ", imId='" + imId + '\'' +
                ", imName='" + imName + '\'' +
                ", topic='" + topic + '\'' +
                ", iMExtendParams='" + iMExtendParams + '\'' +
                '}';
    }
}
