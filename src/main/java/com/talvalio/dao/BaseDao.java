package com.talvalio.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Generic CRUD for entity type T. Each call looks up the Dao for the entity's class from
 * H5StorageDbHelper's cache, so the class must have a table in that helper.
 */
public class BaseDao<T> {


    protected static final String TAG = BaseDao.class.getSimpleName();

    /**
     * Runs the callable inside a transaction on the h5 storage database.
     *
     * @param callable callable transaction
     * @param <ReturnType> the type of the result.
     */
    public  <ReturnType> ReturnType runInTransaction(Callable<ReturnType> callable) throws SQLException {
        // callInTransaction commits when the callable returns and rolls back on any exception,
        // rethrowing it as SQLException.
        ConnectionSource connectionSource =   H5StorageDbHelper.getInstance().getConnectionSource();
        return TransactionManager.callInTransaction(connectionSource, callable);
    }

    /**
     * Insert a data.
     *
     * @param t - data needs to write into database
     * @return - insert count
     */
    public int create(T t) throws SQLException {
        Dao<T, ?> tDao = H5StorageDbHelper.getInstance().getDao(t.getClass());
        return tDao.create(t);
    }

    /**
     * Insert or update a data.
     *
     * @param data - data needs to write into database
     * @return - operation status
     */
    public Dao.CreateOrUpdateStatus createOrUpdate(T data) throws SQLException {
        Dao<T, ?> tao = H5StorageDbHelper.getInstance().getDao(data.getClass());
        return tao.createOrUpdate(data);
    }

    public T createIfNotExists(T data) throws SQLException {
        Dao<T, ?> tao = H5StorageDbHelper.getInstance().getDao(data.getClass());
        return tao.createIfNotExists(data);
    }

    /**
     * Delete a data.
     */
    public int delete(T data) throws SQLException {
        Dao<T, ?> tao = H5StorageDbHelper.getInstance().getDao(data.getClass());
        return tao.delete(data);
    }

    /**
     * Delete a collection of data.
     */
    public  int deleteCollection(Collection<T> datas, Class<T> clazz)
            throws SQLException {
        Dao<T, ?> tao = H5StorageDbHelper.getInstance().getDao(clazz);
        return tao.delete(datas);
    }

    /**
     * Delete a data by key.
     */
    public <ID> int deleteById(ID key, Class<T> clazz) throws SQLException {
        Dao<T, ID> tao = H5StorageDbHelper.getInstance().getDao(clazz);
        return tao.deleteById(key);
    }

    public int update(T data) throws SQLException {
        Dao<T, ?> tao = H5StorageDbHelper.getInstance().getDao(data.getClass());
        return tao.update(data);
    }

    /**
     * Select a collection of data.
     */
    public  List<T> query(PreparedQuery<T> preparedQuery, Class<T> clazz)
            throws SQLException {
        Dao<T, ?> tao = H5StorageDbHelper.getInstance().getDao(clazz);
        return tao.query(preparedQuery);
    }

    public <ID> QueryBuilder<T, ID>  queryBuilder(Class<T> clazz)
            throws SQLException {
        Dao<T, ID> tao = H5StorageDbHelper.getInstance().getDao(clazz);
        return tao.queryBuilder();
    }

    /**
     * Select a data by key.
     */
    public <ID> T queryForId(ID key, Class<T> clazz) throws SQLException {
        Dao<T, ID> tao = H5StorageDbHelper.getInstance().getDao(clazz);
        return tao.queryForId(key);
    }

    public  List<T> queryForFieldValues(Map<String, Object> fieldValues, Class<T> clazz)
            throws SQLException {
        Dao<T, ?> tao = H5StorageDbHelper.getInstance().getDao(clazz);
        return tao.queryForFieldValues(fieldValues);
    }

    /**
     * Select all data.
     */
    public  List<T> queryForAll(Class<T> clazz) throws SQLException {
        Dao<T, ?> tao = H5StorageDbHelper.getInstance().getDao(clazz);
        return tao.queryForAll();
    }

    /**
     * Delete all data.
     *
     * @throws SQLException
     */
    public void clearTable(final Class<T> clazz) throws SQLException {
        // Deletes row by row inside one transaction, so a failure midway restores every deleted
        // row.
        runInTransaction(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (T item : queryForAll(clazz)) {
                    delete(item);
                }
                return true;
            }

        });
    }

    /**
     * Replace all data of the table.
     *
     * @throws SQLException
     */
    public void replaceAll(final Class<T> clazz, final List<T> items) throws SQLException {
        // Drop, recreate and inserts share one transaction. A null items list throws inside the
        // callable, and the transaction rolls back.
        runInTransaction(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                recreateTable(clazz);
                for (T item : items) {
                    create(item);
                }
                return true;
            }

        });
    }

    /**
     * count starts at 0 and rises by one per row whose create returns more than 0. Three rows
     * inserted return 3, and a null or empty list returns 0.
     */
    public int createAll(final List<T> items) throws SQLException {
        return this.runInTransaction(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int count = 0;
                if (items != null)
                    for (T item : items) {
                        if (create(item) > 0)
                            count++;
                    }
                return count;
            }
        });
    }


    /**
     * recreate table
     *
     * @param clazz The table class
     * @return The result of creating the table
     * @throws java.sql.SQLException Database exception
     */
    public  int recreateTable(Class clazz) throws SQLException {
        // ignoreErrors is true, so a missing table does not stop the create that follows.
        TableUtils.dropTable(H5StorageDbHelper.getInstance()
                .getConnectionSource(), clazz, true);
        return TableUtils.createTable(H5StorageDbHelper.getInstance()
                .getConnectionSource(), clazz);
    }

    public <ID> boolean existsById(ID key, Class<T> clazz) throws SQLException {
        Dao<T, ID> tao = H5StorageDbHelper.getInstance().getDao(clazz);
        return tao.idExists(key);
    }

    public long count(Class<T> clazz) throws SQLException {
        Dao<T, ?> tao = H5StorageDbHelper.getInstance().getDao(clazz);
        return   tao.countOf();
    }
}
