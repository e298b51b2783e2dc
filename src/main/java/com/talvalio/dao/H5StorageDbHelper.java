/*
 * Opens a second SQLite database through an OrmLite open helper, with one table mapped from
 * H5StorageBean, and hands out one lazily built instance for the process. Android calls onCreate
 * on a fresh file and onUpgrade when DB_VERSION is above the stored version; the first builds the
 * table, the second drops and rebuilds it empty. getDao caches DAOs by simple class name, and
 * release closes the helper and clears the instance so the next getInstance builds a new one.
 */
package com.talvalio.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drarinor.applib.utils.LogUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.talvalio.MainApplication;
import com.talvalio.model.entity.H5StorageBean;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * native 和 h5 交互的数据存储在这里
 */
public class H5StorageDbHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "H5StorageDbHelper";


    /**
     * The database version
     */
    private static final int DB_VERSION = 1;
    /**
     * The database name
     */
    private static final String DB_NAME = "orm_cxy_h5_storage.db";

    /**
     * Check if tables created
     */
    private static boolean tablesReady = false;

    public H5StorageDbHelper() {
        // Uses the application object as context and no cursor factory, so every instance made by
        // getInstance opens the same DB_NAME file at DB_VERSION.
        super(MainApplication.getInstance(), DB_NAME, null, DB_VERSION);
    }

    public H5StorageDbHelper(Context context, String databaseName,
                             SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        LogUtils.d(TAG, "onCreate ormlite database");
        try {
            // An exception is logged and not rethrown, so tablesReady stays false when the table
            // could not be made.
            createTables(connectionSource);
        } catch (Exception e) {
            LogUtils.logErrorNamed(TAG, "onCreate ormlite database error:"
                    + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        LogUtils.d(TAG, "onUpgrade ormlite database");
        try {
            // The drop runs before the create so createTable does not meet the old table; the
            // rebuilt table starts with no rows.
            dropTables(connectionSource);
            createUpgradeTables(connectionSource);
        } catch (Exception e) {
            LogUtils.logErrorNamed(TAG, "onUpgrade ormlite database error:" + e.getMessage());
        }
    }

    public void createTables(ConnectionSource connectionSource)
            throws SQLException {
        LogUtils.d(TAG, "createTables");
        TableUtils.createTable(connectionSource, H5StorageBean.class);
        // Reached only when createTable returns without throwing.
        tablesReady = true;
    }

    public void createUpgradeTables(ConnectionSource connectionSource)
            throws SQLException {
        LogUtils.d(TAG, "createTablesUpgrade");
        TableUtils.createTable(connectionSource, H5StorageBean.class);
    }

    public void dropTables(ConnectionSource connectionSource)
            throws SQLException {
        LogUtils.d(TAG, "DropTables");
        // Passing true makes OrmLite ignore drop errors, such as a table that is not there.
        TableUtils.dropTable(connectionSource, H5StorageBean.class, true);
    }

    private static volatile H5StorageDbHelper instance;

    public static H5StorageDbHelper getInstance() {
        if (instance == null) {
            synchronized (H5StorageDbHelper.class) {
                // The second null check under the class lock, together with the volatile field,
                // means racing first callers build only one helper.
                if (instance == null) {
                    instance = new H5StorageDbHelper();
                }
            }
        }
        return instance;
    }

    private Map<String, Dao> daoCache = new HashMap<>();

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        // The first call for a class asks OrmLite for its DAO and stores it; later calls with a
        // class of the same simple name get the stored one.
        if (daoCache.containsKey(className)) {
            dao = daoCache.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daoCache.put(className, dao);
        }
        return dao;
    }

    @Override
    public void close() {
        super.close();

        if (daoCache != null) {
            for (String key : daoCache.keySet()) {
                Dao dao = daoCache.get(key);

            }
        }
    }

    public static void initialize() {
        getInstance();
    }

    public static void release() throws Exception {
        if (instance != null) {
            instance.close();
            // After close, OrmLite's helper manager is released and the field cleared, so a later
            // getInstance constructs a fresh helper.
            OpenHelperManager.releaseHelper();
            instance = null;
        }
    }
}
