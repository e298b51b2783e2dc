package com.hyphenate.chat;

import com.hyphenate.EMError;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Hyphenate IM SDK's EMChatManager: each user's conversations, in memory. Sending
 * stores the message in the sender's conversation with the recipient and, as an unread received
 * message, in the recipient's conversation with the sender (the server's job in the real SDK).
 */
public class EMChatManager {
    private final EMClient client;
    private final Map<String, Map<String, EMConversation>> conversationsByUser = new HashMap<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    private Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> map = conversationsByUser.get(user);
        if (map == null) {
            map = new HashMap<>();
            conversationsByUser.put(user, map);
        }
        return map;
    }

    private EMConversation conversation(String user, String peer, EMConversation.EMConversationType type, boolean create) {
        Map<String, EMConversation> map = conversationsOf(user);
        EMConversation conversation = map.get(EMClient.userId(peer));
        if (conversation == null && create) {
            conversation = new EMConversation(EMClient.userId(peer), type);
            map.put(conversation.conversationId(), conversation);
        }
        return conversation;
    }

    /** The logged-in user's conversation with username, or null if there is none. */
    public synchronized EMConversation getConversation(String username) {
        return conversation(client.getCurrentUser(), username, EMConversation.EMConversationType.Chat, false);
    }

    public synchronized EMConversation getConversation(String username, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        return conversation(client.getCurrentUser(), username, type, createIfNotExists);
    }

    /** The logged-in user's conversations by conversation id. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new HashMap<>(conversationsOf(client.getCurrentUser()));
    }

    public synchronized boolean deleteConversation(String username, boolean deleteMessages) {
        return conversationsOf(client.getCurrentUser()).remove(EMClient.userId(username)) != null;
    }

    /** Unread messages over all the logged-in user's conversations. */
    public synchronized int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : conversationsOf(client.getCurrentUser()).values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** Sends as the logged-in user; with nobody logged in the message ends FAIL and is not stored. The message's status callback hears the outcome. */
    public synchronized void sendMessage(EMMessage message) {
        String me = client.getCurrentUser();
        if (me == null) {
            message.status = EMMessage.Status.FAIL;
            if (message.statusCallback != null) {
                message.statusCallback.onError(EMError.USER_NOT_LOGIN, "not logged in");
            }
            return;
        }
        message.from = me;
        message.msgTime = System.currentTimeMillis();
        message.status = EMMessage.Status.SUCCESS;
        EMConversation.EMConversationType type = EMConversation.EMConversationType.Chat;
        conversation(me, message.getTo(), type, true).add(message);
        if (!me.equals(message.getTo())) {
            conversation(message.getTo(), me, type, true).add(message.receivedCopy());
        }
        if (message.statusCallback != null) {
            message.statusCallback.onSuccess();
        }
    }
}
