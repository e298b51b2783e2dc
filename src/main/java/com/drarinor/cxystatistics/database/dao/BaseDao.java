/*
 * Gives typed entity subclasses insert, update, delete, query, count and table-reset operations on
 * the shared StatisticsDatabase. Every operation looks up the cached DAO from the entity's runtime
 * class or from an explicit Class argument. Most methods are synchronized on the BaseDao object
 * itself, so calls through one subclass instance run one at a time, while separate instances do
 * not block each other. The bulk operations clearTable, replaceAll and insertAll run their loops
 * inside runInTransaction, so a failure part-way through rolls back the whole batch.
 */
package com.drarinor.cxystatistics.database.dao;

import com.drarinor.cxystatistics.database.StatisticsDatabase;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Description: 数据库dao基类
 */
public abstract class BaseDao<T> {

    /**
     * Resolved when BaseDao is initialised, so StatisticsConfig must hold the application before
     * any subclass is first used.
     */
    private static final StatisticsDatabase database = StatisticsDatabase.getInstance();

    /**
     * OrmLite commits when the callable returns normally and rolls back when it throws. The
     * monitor is held for the whole transaction, and the synchronized methods called inside it
     * re-enter the same lock.
     */
    public synchronized <ReturnType> ReturnType runInTransaction(Callable<ReturnType> callable) throws SQLException {
        return (ReturnType) TransactionManager.callInTransaction(database.getConnectionSource(), callable);
    }

    /**
     * Returns the number of rows created, normally 1. UserBehaviorRepository treats any value
     * above 0 as success.
     */
    public synchronized int insert(T t) throws SQLException {
        return database.getDao(t.getClass()).create(t);
    }

    public synchronized Dao.CreateOrUpdateStatus createOrUpdate2(T t) throws SQLException {
        return (Dao.CreateOrUpdateStatus) database.getDao(t.getClass()).createOrUpdate(t);
    }

    /**
     * If a row with the same id already exists, OrmLite returns that stored row instead of
     * inserting t.
     */
    public synchronized T createIfNotExists2(T t) throws SQLException {
        return (T) database.getDao(t.getClass()).createIfNotExists(t);
    }

    public synchronized int delete2(T t) throws SQLException {
        return database.getDao(t.getClass()).delete(t);
    }

    /**
     * Returns the number of rows deleted, matched by id, and this can be lower than
     * collection.size().
     */
    public synchronized int deleteAll(Collection<T> collection, Class<T> cls) throws SQLException {
        return database.getDao(cls).delete(collection);
    }

    public synchronized <ID> int deleteById(ID id, Class<T> cls) throws SQLException {
        return database.getDao(cls).deleteById(id);
    }

    public synchronized int update3(T t) throws SQLException {
        return database.getDao(t.getClass()).update(t);
    }

    public synchronized List<T> query3(PreparedQuery<T> preparedQuery, Class<T> cls) throws SQLException {
        return database.getDao(cls).query(preparedQuery);
    }

    public synchronized <ID> QueryBuilder<T, ID> queryBuilder2(Class<T> cls) throws SQLException {
        return database.getDao(cls).queryBuilder();
    }

    public synchronized <ID> T queryForId2(ID id, Class<T> cls) throws SQLException {
        return (T) database.getDao(cls).queryForId(id);
    }

    public synchronized List<T> queryForFieldValues2(Map<String, Object> map, Class<T> cls) throws SQLException {
        return database.getDao(cls).queryForFieldValues(map);
    }

    public synchronized List<T> queryForAll2(Class<T> cls) throws SQLException {
        return database.getDao(cls).queryForAll();
    }

    /**
     * Loads every row and deletes them one at a time inside a single transaction, so either all
     * rows go or none do.
     */
    public void clearTable(final Class<T> cls) throws SQLException {
        runInTransaction(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (T t : queryForAll2(cls)) {
                    delete2(t);
                }
                return true;
            }
        });
    }

    /**
     * Deletes before it inserts, so items in the list never collide with existing ids. For
     * example, stored ids 1 and 2 plus a list with ids 2 and 3 leaves exactly ids 2 and 3.
     */
    public void replaceAll(final Class<T> cls, final List<T> list) throws SQLException {
        runInTransaction(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (T t : queryForAll2(cls)) {
                    delete2(t);
                }
                for (T t : list) {
                    insert(t);
                }
                return true;
            }
        });
    }

    /**
     * A null list or an empty list results in an empty transaction that still returns true.
     */
    public void insertAll(final List<T> list) throws SQLException {
        runInTransaction(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (null != list) {
                    for (T t : list) {
                        insert(t);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Not wrapped in a transaction, and all data in the table is lost. Passing ignoreErrors=true
     * lets the drop pass when the table is missing. The return value is the count that OrmLite's
     * createTable gives back.
     */
    public synchronized int recreateTable(Class cls) throws SQLException {
        TableUtils.dropTable(database.getConnectionSource(), cls, true);
        return TableUtils.createTable(database.getConnectionSource(), cls);
    }

    public synchronized <ID> boolean exists(ID id, Class<T> cls) throws SQLException {
        return database.getDao(cls).idExists(id);
    }

    public synchronized long count(Class<T> cls) throws SQLException {
        return database.getDao(cls).countOf();
    }

}
