package com.talvalio.dao2;

import com.talvalio.model.entity.MessageCategory;

/**
 * Table access for MessageCategory rows.
 */
public class MessageCategoryDao extends BaseDao<MessageCategory> {

    private static final MessageCategoryDao INSTANCE = new MessageCategoryDao();

    public static MessageCategoryDao getInstance() {
        return INSTANCE;
    }
}
