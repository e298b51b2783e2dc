/*
 * Stores Block rows grouped by their position column. saveAll swaps the whole table,
 * replaceByPosition swaps only one position's rows inside a transaction, and getByPosition reads
 * one position back. All errors are logged under the shared tag and become false or an empty list.
 */
package com.talvalio.dao2;

import android.support.annotation.NonNull;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.entity.Block;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@SuppressWarnings("WeakerAccess")
public class BlockDao extends BaseDao<Block> {

    public static BaseDao<Block> getInstance() {
        if (instance == null) {
            synchronized (BlockDao.class) {
                if (instance == null) {
                    instance = new BlockDao();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    public static boolean saveAll(final List<Block> blocks) {
        // A null or empty list returns false and leaves the table as it is, so this method cannot
        // clear it.
        if (blocks == null || blocks.size() == 0) {
            return false;
        }
        boolean result = false;
        try {
            getInstance().replaceTable(Block.class, blocks);
            result = true;
        } catch (Exception e) {
            LogUtils.logErrorThrowable(tag, e);
        }
        return result;
    }

    public static boolean replaceByPosition(String position, final List<Block> blocks) {
        // Read inside the transaction. If this read fails the transaction fails, and
        // nothing is inserted.
        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("position", position);
        try {
            Callable<Boolean> insertAll = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return replaceBlocksInTransaction();
                }

                // Deletes every row with the requested position, then inserts the given blocks as
                // they are, without checking their position. A null or empty list only removes
                // that position's rows and returns true.
                public Boolean replaceBlocksInTransaction() throws Exception {
                    List<Block> blocksToBeDeleted = getInstance().queryForFieldValues(paramsMap, Block.class);
                    if (blocksToBeDeleted != null) {
                        getInstance().deleteCollection(blocksToBeDeleted, Block.class);
                    }
                    if (blocks != null && blocks.size() > 0) {
                        for (Block block : blocks) {
                            getInstance().create(block);
                        }
                    }
                    return true;
                }
            };
            // Any failure in the query, the delete or the inserts rolls the whole step back and
            // returns false.
            return getInstance().runInTransaction(insertAll);
        } catch (Exception e) {
            LogUtils.logErrorThrowable(BlockDao.tag, e);
            return false;
        }
    }

    @NonNull
    public static List<Block> getByPosition(String position) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("position", position);
        List<Block> blocks = null;
        try {
            blocks = getInstance().queryForFieldValues(paramsMap, Block.class);
        } catch (SQLException e) {
            LogUtils.logErrorThrowable(tag, e);
        }
        // Never returns null, even after a database error.
        return blocks == null ? new ArrayList<Block>() : blocks;
    }

    private static BlockDao instance;
}
