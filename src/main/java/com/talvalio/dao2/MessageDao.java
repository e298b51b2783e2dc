package com.talvalio.dao2;

import com.talvalio.model.entity.Message;

/**
 * Table access for Message rows.
 */
public class MessageDao extends BaseDao<Message> {

    private static final MessageDao INSTANCE = new MessageDao();

    public static MessageDao getInstance() {
        return INSTANCE;
    }
}
