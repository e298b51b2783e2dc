package com.talvalio.dao2;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * BaseDao operations for any entity class of the app database (ViolationDbHelper), for callers that
 * have no DAO of their own. Each method takes its type from its argument.
 */
@SuppressWarnings("unchecked")
public class OrmHelper {

    private static final OrmHelper INSTANCE = new OrmHelper();

    private final BaseDao dao = new BaseDao() {
    };

    public static OrmHelper getInstance() {
        return INSTANCE;
    }

    public <R> R runInTransaction(Callable<R> callable) throws SQLException {
        return (R) dao.runInTransaction(callable);
    }

    public <T> int create(T element) throws SQLException {
        return dao.create(element);
    }

    public <T> Dao.CreateOrUpdateStatus createOrUpdate(T element) throws SQLException {
        return dao.createOrUpdate(element);
    }

    public <T> int update(T element) throws SQLException {
        return dao.update(element);
    }

    public <T> int delete(T element) throws SQLException {
        return dao.delete(element);
    }

    public <T> int deleteCollection(Collection<T> collection, Class<T> clazz) throws SQLException {
        return dao.deleteCollection(collection, clazz);
    }

    public <T> List<T> queryAll(Class<T> clazz) throws SQLException {
        return dao.queryAll(clazz);
    }

    public <T> List<T> queryForFieldValues(Map<String, Object> fieldValues, Class<T> clazz) throws SQLException {
        return dao.queryForFieldValues(fieldValues, clazz);
    }

    public <T> QueryBuilder<T, ?> queryBuilder(Class<T> clazz) throws SQLException {
        return dao.queryBuilder(clazz);
    }

    public <T> void clearTable(Class<T> clazz) throws SQLException {
        dao.clearTable(clazz);
    }

    public <T> void replaceTable(Class<T> clazz, List<T> list) throws SQLException {
        dao.replaceTable(clazz, list);
    }

    public <T> int createAll(List<T> list) throws SQLException {
        return dao.createAll(list);
    }

    public int recreateTable(Class clazz) throws SQLException {
        return dao.recreateTable(clazz);
    }
}
