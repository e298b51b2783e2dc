package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.io.File;
import java.util.UUID;

/**
 * Stand-in for the Hyphenate IM SDK's EMMessage: a text or image message. EMChatManager.sendMessage
 * stamps the sender, time and status.
 */
public class EMMessage {
    private final String msgId;
    private final Type type;
    private final EMMessageBody body;
    private final String to;
    String from;
    long msgTime;
    Direct direct = Direct.SEND;
    boolean unread;
    Status status = Status.CREATE;
    EMCallBack statusCallback;

    private EMMessage(String msgId, Type type, EMMessageBody body, String to) {
        this.msgId = msgId;
        this.type = type;
        this.body = body;
        this.to = EMClient.userId(to);
        this.msgTime = System.currentTimeMillis();
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(UUID.randomUUID().toString(), Type.TXT, new EMTextMessageBody(content), username);
    }

    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String username) {
        return new EMMessage(UUID.randomUUID().toString(), Type.IMAGE,
                new EMImageMessageBody(new File(filePath)), username);
    }

    /** The copy the recipient gets: same id, content and time, received and unread. */
    EMMessage receivedCopy() {
        EMMessage copy = new EMMessage(msgId, type, body, to);
        copy.from = from;
        copy.msgTime = msgTime;
        copy.direct = Direct.RECEIVE;
        copy.unread = true;
        copy.status = status;
        return copy;
    }

    public String getMsgId() {
        return msgId;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Direct direct() {
        return direct;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        statusCallback = callback;
    }

    public Status status() {
        return status;
    }

    public enum Type {
        TXT, IMAGE
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        CREATE, SUCCESS, FAIL
    }
}
