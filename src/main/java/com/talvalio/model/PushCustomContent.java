package com.talvalio.model;

/**
 * The custom JSON content of a push: its type, the message id and the object id (URL, car id, order id) it refers to.
 */
public class PushCustomContent {

    private String type;
    private String msgId;
    private String id;
    private String carNumber;

    public String getType() {
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getId() {
        return id;
    }

    public String getCarNumber() {
        return carNumber;
    }
}
