/*
 * Opens the process-wide SQLite database "statistics.db" at schema version 5 through OrmLite and
 * hands out DAOs for its entities. A single instance is created lazily by getInstance with the
 * application context from StatisticsConfig. When the database is first created, onCreate creates
 * the UserBehavior table. On any version change, onUpgrade drops that table and creates it again,
 * so rows stored under the old version do not survive. getDao caches each DAO by the entity's
 * simple class name and runs under the instance lock, so concurrent callers share one DAO per
 * class.
 */
package com.drarinor.cxystatistics.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drarinor.cxystatistics.core.StatisticsConfig;
import com.drarinor.cxystatistics.database.entity.UserBehavior;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Description: 统计模块数据库操作类
 */
public class StatisticsDatabase extends OrmLiteSqliteOpenHelper {

    /**
     * Declared volatile so the double-checked locking in getInstance cannot publish a partly
     * constructed helper to another thread.
     */
    private static volatile StatisticsDatabase instance;
    private final String logTag = "CxyStatistics";
    /**
     * Keyed by Class.getSimpleName(), so entity classes are told apart by simple name only.
     */
    private Map<String, Dao<?, ?>> daoCache = new HashMap();
    public static final String DATABASE_NAME = "statistics.db";
    /**
     * Raising this value makes an existing installation run onUpgrade on its next open, which
     * drops and recreates the UserBehavior table.
     */
    public static final int VERSION = 5;
    /**
     * Static and process-wide; only createTables sets it, so the upgrade path leaves it unchanged.
     */
    public static boolean tablesCreated = false;

    /**
     * StatisticsConfig must already hold the application before the first call, because the
     * context is read here.
     */
    public StatisticsDatabase() {
        super(StatisticsConfig.getApplication(), DATABASE_NAME, null, VERSION);
    }

    public StatisticsDatabase(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, databaseName, factory, version);
    }

    /**
     * Exceptions are only logged, so a failed table creation does not reach the code that opened
     * the database.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            createTables(connectionSource);
        } catch (Exception e) {
            Log.e(logTag, "onCreate ormlite database error:" + e.getMessage());
        }
    }

    /**
     * oldVersion and newVersion are ignored, so every upgrade takes the same path. The drop must
     * come first, because createTable fails if the table already exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.i(logTag, "onUpgrade ormlite database");
        try {
            dropTables(connectionSource);
            createTablesForUpgrade(connectionSource);
            reInsertData(connectionSource);
        } catch (Exception e) {
            Log.e(logTag, "onUpgrade ormlite database error:" + e.getMessage());
        }
    }

    /**
     * 创建数据库表
     */
    public void createTables(ConnectionSource connectionSource) throws SQLException {
        Log.i(logTag, "createTables");
        TableUtils.createTable(connectionSource, UserBehavior.class);
        tablesCreated = true;
    }

    public void createTablesForUpgrade(ConnectionSource connectionSource) throws SQLException {
        Log.i(logTag, "createTablesUpgrade");
        TableUtils.createTable(connectionSource, UserBehavior.class);
    }

    public void dropTables(ConnectionSource connectionSource) throws SQLException {
        Log.i(logTag, "DropTables");
        TableUtils.dropTable(connectionSource, UserBehavior.class, true);
    }

    public void reInsertData(ConnectionSource connectionSource) throws SQLException {
        Log.i(logTag, "reInsertData");
    }

    /**
     * The first null check skips the lock once the instance exists. The second check stops two
     * threads that both passed the first check from each building a helper.
     */
    public static StatisticsDatabase getInstance() {
        if (instance == null) {
            synchronized (StatisticsDatabase.class) {
                if (instance == null) {
                    instance = new StatisticsDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so the containsKey, get and put steps on the plain HashMap act as one step. A
     * miss or a null entry falls through to OrmLite's own getDao, and the result is stored for
     * later calls.
     */
    @Override
    public synchronized Dao getDao(Class cls) throws SQLException {
        String simpleClassName = cls.getSimpleName();
        Dao dao = null;
        if (daoCache.containsKey(simpleClassName)) {
            dao = daoCache.get(simpleClassName);
        }
        if (dao == null) {
            dao = super.getDao(cls);
            daoCache.put(simpleClassName, dao);
        }
        return dao;
    }

    @Override
    public void close() {
        super.close();
        if (null != daoCache) {
            Iterator iterator = daoCache.keySet().iterator();
            while (iterator.hasNext()) {
                Dao dao = daoCache.get(iterator.next());
            }
        }
    }
}
