/*
 * Gives static access to MessageBulk records through one lazily built instance of this DAO. Each
 * helper turns a failure into a logged error under the inherited tag instead of throwing, so
 * callers get an empty list or false.
 */
package com.talvalio.dao2;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.entity.MessageBulk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MessageBulkDao extends BaseDao<MessageBulk> {

    private static MessageBulkDao instance;

    /**
     * The second null check, inside the class lock, stops two threads that both saw null from each
     * creating an instance.
     */
    public static BaseDao<MessageBulk> getInstance() {
        if (instance == null) {
            synchronized (MessageBulkDao.class) {
                if (instance == null) {
                    instance = new MessageBulkDao();
                }
            }
        }
        return instance;
    }

    public static List<MessageBulk> getAll() {
        List<MessageBulk> ret = null;
        try {
            ret = getInstance().queryAll(MessageBulk.class);
        } catch (Exception e) {
            LogUtils.logErrorThrowable(tag, e);
        }
        // A failed query or a null result both become a new empty list, so callers never get null.
        return ret == null ? new ArrayList<MessageBulk>() : ret;
    }

    public static boolean saveAll(List<MessageBulk> items) {
        boolean ret = false;
        try {
            getInstance().replaceTable(MessageBulk.class, items);
            ret = true;
        } catch (Exception e) {
            LogUtils.logErrorThrowable(tag, e);
        }
        return ret;
    }

    public static boolean updateAll(final List<MessageBulk> list) {
        // Null or empty input counts as success without opening a transaction.
        if (list == null || list.size() == 0)
            return true;

        boolean ret = false;
        try {
            // Every item goes through createOrUpdate within one runInTransaction call. Any
            // exception, including one thrown inside the loop, is logged and the method returns
            // false.
            ret = getInstance().runInTransaction(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (MessageBulk bulk : list) {
                        getInstance().createOrUpdate(bulk);
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            LogUtils.logErrorThrowable(tag, e);
        }

        return ret;
    }
}
