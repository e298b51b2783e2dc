/*
 * Generic ORMLite helpers shared by every DAO in the package. Each method gets the ORMLite Dao for
 * the given class, or for the element's runtime class, from the ViolationDbHelper singleton on
 * every call and forwards to it. runInTransaction is the entry point for atomic work: clearTable,
 * replaceTable and createAll wrap their loops in it, and subclasses pass their own callables to
 * it. Because it joins a transaction already running on the thread, these helpers can be called
 * inside another transaction and commit or roll back with it. Methods throw SQLException;
 * subclasses do the catching and logging.
 */
package com.talvalio.dao2;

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

public abstract class BaseDao<T> {
    /**
     * Log tag shared by subclasses that log through LogUtils.
     */
    protected static final String tag = "f";

    public <ReturnType> ReturnType runInTransaction(Callable<ReturnType> callable) throws SQLException {
        ConnectionSource source = com.talvalio.database.ViolationDbHelper.getInstance().getConnectionSource();
        // ORMLite keeps a saved special connection while a transaction runs on this thread; null
        // means none is open, so a new transaction starts here.
        if (source.getSpecialConnection(null) == null) {
            return TransactionManager.callInTransaction(source, callable);
        }
        // Nested in a transaction of this thread: ORMLite 5.1 would leave the outer one open (Android
        // has no nested save points), so the work joins the running transaction.
        try {
            return callable.call();
        } catch (SQLException e) {
            // SQL errors pass through unchanged and any other exception is wrapped, so callers
            // only handle SQLException and the enclosing transaction still sees the failure.
            throw e;
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

    /**
     * Picks the Dao by the element's runtime class and returns the number of rows inserted.
     */
    public int create(T element) throws SQLException {
        return com.talvalio.database.ViolationDbHelper.getInstance().getDao(element.getClass()).create(element);
    }

    /**
     * Inserts when no row has the element's id, otherwise updates that row.
     */
    public Dao.CreateOrUpdateStatus createOrUpdate(T element) throws SQLException {
        return com.talvalio.database.ViolationDbHelper.getInstance().getDao(element.getClass()).createOrUpdate(element);
    }

    /**
     * Returns the stored row if one with this id already exists; otherwise inserts the element and
     * returns it.
     */
    public T createIfNotExists(T element) throws SQLException {
        return (T) com.talvalio.database.ViolationDbHelper.getInstance().getDao(element.getClass()).createIfNotExists(element);
    }

    public int delete(T element) throws SQLException {
        return com.talvalio.database.ViolationDbHelper.getInstance().getDao(element.getClass()).delete(element);
    }

    public int deleteCollection(Collection<T> collection, Class<T> clazz) throws SQLException {
        return com.talvalio.database.ViolationDbHelper.getInstance().getDao(clazz).delete(collection);
    }

    public <ID> int deleteById(ID id, Class<T> clazz) throws SQLException {
        return com.talvalio.database.ViolationDbHelper.getInstance().getDao(clazz).deleteById(id);
    }

    public int update(T data) throws SQLException {
        return com.talvalio.database.ViolationDbHelper.getInstance().getDao(data.getClass()).update(data);
    }

    public List<T> queryPrepared(PreparedQuery<T> query, Class<T> clazz) throws SQLException {
        return com.talvalio.database.ViolationDbHelper.getInstance().getDao(clazz).query(query);
    }

    public <ID> QueryBuilder<T, ID> queryBuilder(Class<T> clazz) throws SQLException {
        return com.talvalio.database.ViolationDbHelper.getInstance().getDao(clazz).queryBuilder();
    }

    public <ID> T queryForId(ID id, Class<T> clazz) throws SQLException {
        return (T) com.talvalio.database.ViolationDbHelper.getInstance().getDao(clazz).queryForId(id);
    }

    /**
     * Each map entry is an equality test on the named column, and a row must match all of them;
     * the keys are column names.
     */
    public List<T> queryForFieldValues(Map<String, Object> fieldValues, Class<T> clazz) throws SQLException {
        return com.talvalio.database.ViolationDbHelper.getInstance().getDao(clazz).queryForFieldValues(fieldValues);
    }

    public List<T> queryAll(Class<T> clazz) throws SQLException {
        return com.talvalio.database.ViolationDbHelper.getInstance().getDao(clazz).queryForAll();
    }

    public void clearTable(final Class<T> clazz) throws SQLException {
        Callable<Object> insertAll = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return clearTableInTransaction();
            }

            // Deletes row by row inside one transaction, so the table and its schema remain and a
            // failure removes nothing.
            public Boolean clearTableInTransaction() throws Exception {
                List<T> tList = queryAll(clazz);
                for (T t : tList) {
                    delete(t);
                }
                return true;
            }
        };
        runInTransaction(insertAll);
    }

    public void replaceTable(final Class<T> clazz, final List<T> tList) throws SQLException {
        Callable<Object> insertAll = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return replaceTableInTransaction();
            }

            // The drop comes first and the table is recreated empty, so old rows disappear even
            // when the new list is empty; drop and inserts share one transaction.
            public Boolean replaceTableInTransaction() throws Exception {
                recreateTable(clazz);
                for (T t : tList) {
                    create(t);
                }
                return true;
            }
        };
        runInTransaction(insertAll);
    }

    public int createAll(final List<T> list) throws SQLException {
        Callable<Integer> insertAll = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return createAllInTransaction();
            }

            // A null list inserts nothing and returns 0; for [a, b] where both inserts report one
            // row, the result is 2.
            public Integer createAllInTransaction() throws Exception {
                int createNum = 0;
                if (list != null) {
                    for (T t : list) {
                        int temp = create(t);
                        if (temp > 0) {
                            createNum++;
                        }
                    }
                }

                return createNum;
            }
        };
        return runInTransaction(insertAll);
    }

    public int recreateTable(Class clazz) throws SQLException {
        // The true flag ignores errors from the drop, so a table that does not exist yet is simply
        // created; returns createTable's result.
        TableUtils.dropTable(com.talvalio.database.ViolationDbHelper.getInstance().getConnectionSource(), clazz, true);
        return TableUtils.createTable(com.talvalio.database.ViolationDbHelper.getInstance().getConnectionSource(), clazz);
    }

    public <ID> boolean idExists(ID id, Class<T> clazz) throws SQLException {
        return com.talvalio.database.ViolationDbHelper.getInstance().getDao(clazz).idExists(id);
    }

    public long countAll(Class<T> clazz) throws SQLException {
        return com.talvalio.database.ViolationDbHelper.getInstance().getDao(clazz).countOf();
    }

}
