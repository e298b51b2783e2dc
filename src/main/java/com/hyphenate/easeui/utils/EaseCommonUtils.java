package com.hyphenate.easeui.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Conversation types and the app's message body: a text message carries the JSON
 * {"type": chat type (CxyCommonKey.ChatType), "content": {...}}.
 */
public class EaseCommonUtils {

    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;

    private static final Gson gson = new Gson();

    public static EMConversation.EMConversationType getConversationType(int chatType) {
        if (chatType == CHATTYPE_SINGLE) {
            return EMConversation.EMConversationType.Chat;
        } else if (chatType == CHATTYPE_GROUP) {
            return EMConversation.EMConversationType.GroupChat;
        }
        return EMConversation.EMConversationType.ChatRoom;
    }

    /** The text body of a message of chat type type with the given content. */
    public static String buildCxyMessageBody(String type, Map<String, Object> content) {
        Map<String, Object> body = new HashMap<>();
        body.put(CxyCommonKey.CommKey.TYPE, type);
        body.put(CxyCommonKey.CommKey.CONTENT, content);
        return gson.toJson(body);
    }

    /**
     * The content of a text message; its chat type is appended to type. A text that is not the
     * app's JSON (plain text from the other side) is a TXT message with that text. Image messages
     * give an empty map and leave type empty.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseCxyMessageBody(Context context, EMMessage message, StringBuilder type) {
        Map<String, Object> content = new HashMap<>();
        if (message.getType() != EMMessage.Type.TXT) {
            return content;
        }
        String text = ((EMTextMessageBody) message.getBody()).getMessage();
        try {
            Map<String, Object> body = gson.fromJson(text, Map.class);
            Object bodyType = body == null ? null : body.get(CxyCommonKey.CommKey.TYPE);
            Object bodyContent = body == null ? null : body.get(CxyCommonKey.CommKey.CONTENT);
            if (bodyType instanceof String && bodyContent instanceof Map) {
                type.append(bodyType);
                content.putAll((Map<String, Object>) bodyContent);
                return content;
            }
        } catch (JsonSyntaxException e) {
            // plain text
        }
        type.append(CxyCommonKey.ChatType.TXT);
        content.put(CxyCommonKey.CommKey.TXT, text);
        return content;
    }
}
