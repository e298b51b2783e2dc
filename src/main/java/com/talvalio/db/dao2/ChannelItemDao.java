package com.talvalio.db.dao2;

import com.talvalio.dao2.BaseDao;
import com.talvalio.widget.draggrid.ChannelItem;

/**
 * Table access for ChannelItem rows.
 */
public class ChannelItemDao extends BaseDao<ChannelItem> {

    private static final ChannelItemDao INSTANCE = new ChannelItemDao();

    public static ChannelItemDao getInstance() {
        return INSTANCE;
    }
}
