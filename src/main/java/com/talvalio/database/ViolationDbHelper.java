/*
 * Opens the app's main SQLite database through an OrmLite open helper that maps thirty-three
 * entity classes to tables, and hands out one lazily built instance for the process. On a fresh
 * file onCreate builds every table in one pass. On a version change onUpgrade runs three steps in
 * a fixed order: dropTables and createUpgradeTables handle the thirty content tables, and
 * reInsertData handles User, Car and Message, keeping their rows by reading them through their
 * managers before rebuilding those tables. DAOs are cached by simple class name, and release tears
 * the instance down so a later getInstance builds a new helper.
 */
package com.talvalio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drarinor.applib.utils.LogUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.talvalio.MainApplication;
import com.talvalio.model.ApiAdRptEvent;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.AppSettingModel;
import com.talvalio.model.CarBrand;
import com.talvalio.model.CarModel;
import com.talvalio.model.CertificatePo;
import com.talvalio.model.GetHotPointResult;
import com.talvalio.model.HomePageAd;
import com.talvalio.model.HomePageService;
import com.talvalio.model.IntegralRule;
import com.talvalio.model.JiashizhengScore;
import com.talvalio.model.LicenceRecord;
import com.talvalio.model.OrderPo;
import com.talvalio.model.Province;
import com.talvalio.model.SnackAd;
import com.talvalio.model.User;
import com.talvalio.model.entity.Activities;
import com.talvalio.model.entity.Block;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.CarLimit;
import com.talvalio.model.entity.City;
import com.talvalio.model.entity.CityNormal;
import com.talvalio.model.entity.EaseChatConfig;
import com.talvalio.model.entity.EaseUser;
import com.talvalio.model.entity.Goods;
import com.talvalio.model.entity.IntegralRecord;
import com.talvalio.model.entity.Message;
import com.talvalio.model.entity.MessageBulk;
import com.talvalio.model.entity.MessageCategory;
import com.talvalio.model.entity.NaviBarItem;
import com.talvalio.model.entity.ViolationHotPoint;
import com.talvalio.model.entity.ViolationOutline;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.MessageManager;
import com.talvalio.model.manager.ProvinceManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.widget.draggrid.ChannelItem;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ormlite sqlite helper
 */
public class ViolationDbHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "ViolationDbHelper";

    /**
     * The database version
     */
    public static final int DB_VERSION = 81;
    /**
     * The database name
     */
    public static final String DB_NAME = "orm_violation_query.db";
    /**
     * Check if tables created
     */
    public static boolean tablesReady = false;

    public ViolationDbHelper() {
        // Opens DB_NAME at DB_VERSION with the application object as context; raising DB_VERSION
        // is what makes a device with an older file run onUpgrade on its next open.
        super(MainApplication.getInstance(), DB_NAME, null, DB_VERSION);
    }

    public ViolationDbHelper(Context context, String databaseName,
                             SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    /**
     * Android calls this only for a file with no stored version, so it must build the whole
     * schema, the three kept tables included.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        LogUtils.d(TAG, "onCreate ormlite database");
        try {
            // Unlike onUpgrade, an exception here is logged and not rethrown, so the open carries
            // on and tablesReady stays false.
            createTables(connectionSource);
        } catch (Exception e) {
            LogUtils.logErrorNamed(TAG, "onCreate ormlite database error:"
                    + e.getMessage());
        }
    }

    /**
     * Every version change, up or not, goes through the same path: content tables are dropped and
     * rebuilt empty, and only Message, Car and User rows are carried across. Exceptions are logged
     * and rethrown, so the upgrade transaction rolls back and the version is not bumped.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        LogUtils.d(TAG, "onUpgrade ormlite database");
        try {
            // Drops come first so the later createTable calls do not meet existing tables, and
            // reInsertData comes last because it owns the three tables that the first two steps
            // leave alone.
            dropTables(connectionSource);
            createUpgradeTables(connectionSource);
            reInsertData(connectionSource);
        } catch (Exception e) {
            LogUtils.logErrorNamed(TAG, "onUpgrade ormlite database error:"
                    + e.getMessage());
            // Wrapping is needed because the overridden onUpgrade cannot declare SQLException or
            // other checked exceptions.
            throw new RuntimeException(e);
        }
    }

    public void createTables(ConnectionSource connectionSource)
            throws SQLException {
        LogUtils.d(TAG, "createTables");
        // Creates all thirty-three tables; a new entity class has to be added here and, unless it
        // is one of the three kept tables, to createUpgradeTables and dropTables as well.
        TableUtils.createTable(connectionSource, City.class);
        TableUtils.createTable(connectionSource, CityNormal.class);
        TableUtils.createTable(connectionSource, Province.class);
        TableUtils.createTable(connectionSource, GetHotPointResult.class);
        TableUtils.createTable(connectionSource, AppSettingModel.class);
        TableUtils.createTable(connectionSource, CertificatePo.class);
        TableUtils.createTable(connectionSource, CarLimit.class);
        // User, Car and Message appear only here and in reInsertData, never in the upgrade lists.
        TableUtils.createTable(connectionSource, User.class);
        TableUtils.createTable(connectionSource, Car.class);
        TableUtils.createTable(connectionSource, Message.class);
        TableUtils.createTable(connectionSource, ChannelItem.class);
        TableUtils.createTable(connectionSource, CarBrand.class);
        TableUtils.createTable(connectionSource, CarModel.class);
        TableUtils.createTable(connectionSource, HomePageAd.class);
        TableUtils.createTable(connectionSource, HomePageService.class);
        TableUtils.createTable(connectionSource, AppBaseSetting.class);
        TableUtils.createTable(connectionSource, MessageCategory.class);
        TableUtils.createTable(connectionSource, MessageBulk.class);
        TableUtils.createTable(connectionSource, Activities.class);
        TableUtils.createTable(connectionSource, Block.class);
        TableUtils.createTable(connectionSource, Goods.class);
        TableUtils.createTable(connectionSource, ViolationHotPoint.class);
        TableUtils.createTable(connectionSource, IntegralRecord.class);
        TableUtils.createTable(connectionSource, IntegralRule.class);
        TableUtils.createTable(connectionSource, EaseUser.class);
        TableUtils.createTable(connectionSource, EaseChatConfig.class);
        TableUtils.createTable(connectionSource, NaviBarItem.class);
        TableUtils.createTable(connectionSource, SnackAd.class);
        TableUtils.createTable(connectionSource, ApiAdRptEvent.class);
        TableUtils.createTable(connectionSource, ViolationOutline.class);
        TableUtils.createTable(connectionSource, OrderPo.class);
        TableUtils.createTable(connectionSource, LicenceRecord.class);
        TableUtils.createTable(connectionSource, JiashizhengScore.class);
        // Set only once every createTable above has returned, so a failure partway leaves it
        // false.
        tablesReady = true;
    }

    /**
     * Same thirty tables as createTables without User, Car and Message, so after an upgrade every
     * one of them starts empty.
     */
    public void createUpgradeTables(ConnectionSource connectionSource)
            throws SQLException {
        LogUtils.d(TAG, "createTablesUpgrade");
        TableUtils.createTable(connectionSource, City.class);
        TableUtils.createTable(connectionSource, CityNormal.class);
        TableUtils.createTable(connectionSource, Province.class);
        TableUtils.createTable(connectionSource, GetHotPointResult.class);
        TableUtils.createTable(connectionSource, AppSettingModel.class);
        TableUtils.createTable(connectionSource, CertificatePo.class);
        TableUtils.createTable(connectionSource, CarLimit.class);
        TableUtils.createTable(connectionSource, ChannelItem.class);
        TableUtils.createTable(connectionSource, CarBrand.class);
        TableUtils.createTable(connectionSource, CarModel.class);
        TableUtils.createTable(connectionSource, HomePageAd.class);
        TableUtils.createTable(connectionSource, HomePageService.class);
        TableUtils.createTable(connectionSource, AppBaseSetting.class);
        TableUtils.createTable(connectionSource, MessageCategory.class);
        TableUtils.createTable(connectionSource, MessageBulk.class);
        TableUtils.createTable(connectionSource, Activities.class);
        TableUtils.createTable(connectionSource, Block.class);
        TableUtils.createTable(connectionSource, Goods.class);
        TableUtils.createTable(connectionSource, ViolationHotPoint.class);
        TableUtils.createTable(connectionSource, IntegralRecord.class);
        TableUtils.createTable(connectionSource, IntegralRule.class);
        TableUtils.createTable(connectionSource, EaseUser.class);
        TableUtils.createTable(connectionSource, EaseChatConfig.class);
        TableUtils.createTable(connectionSource, NaviBarItem.class);
        TableUtils.createTable(connectionSource, SnackAd.class);
        TableUtils.createTable(connectionSource, ApiAdRptEvent.class);
        TableUtils.createTable(connectionSource, ViolationOutline.class);
        TableUtils.createTable(connectionSource, OrderPo.class);
        TableUtils.createTable(connectionSource, LicenceRecord.class);
        TableUtils.createTable(connectionSource, JiashizhengScore.class);
    }

    /**
     * Drops the thirty content tables and leaves User, Car and Message to reInsertData; each call
     * passes true so OrmLite ignores drop errors, such as a table an older version never had.
     */
    public void dropTables(ConnectionSource connectionSource)
            throws SQLException {
        LogUtils.d(TAG, "DropTables");
        TableUtils.dropTable(connectionSource, Province.class, true);
        // Runs straight after the Province drop, before any other table is dropped, so
        // ProvinceManager learns of the drop as soon as it happens.
        ProvinceManager.resetOnTableDroped();
        TableUtils.dropTable(connectionSource, City.class, true);
        TableUtils.dropTable(connectionSource, CityNormal.class, true);
        TableUtils.dropTable(connectionSource, GetHotPointResult.class, true);
        TableUtils.dropTable(connectionSource, AppSettingModel.class, true);
        TableUtils.dropTable(connectionSource, CertificatePo.class, true);
        TableUtils.dropTable(connectionSource, CarLimit.class, true);
        TableUtils.dropTable(connectionSource, ChannelItem.class, true);
        TableUtils.dropTable(connectionSource, CarBrand.class, true);
        TableUtils.dropTable(connectionSource, CarModel.class, true);
        TableUtils.dropTable(connectionSource, HomePageAd.class, true);
        TableUtils.dropTable(connectionSource, HomePageService.class, true);
        TableUtils.dropTable(connectionSource, AppBaseSetting.class, true);
        TableUtils.dropTable(connectionSource, MessageCategory.class, true);
        TableUtils.dropTable(connectionSource, MessageBulk.class, true);
        TableUtils.dropTable(connectionSource, Activities.class, true);
        TableUtils.dropTable(connectionSource, Block.class, true);
        TableUtils.dropTable(connectionSource, Goods.class, true);
        TableUtils.dropTable(connectionSource, ViolationHotPoint.class, true);
        TableUtils.dropTable(connectionSource, IntegralRecord.class, true);
        TableUtils.dropTable(connectionSource, IntegralRule.class, true);
        TableUtils.dropTable(connectionSource, EaseUser.class, true);
        TableUtils.dropTable(connectionSource, EaseChatConfig.class, true);
        TableUtils.dropTable(connectionSource, NaviBarItem.class, true);
        TableUtils.dropTable(connectionSource, SnackAd.class, true);
        TableUtils.dropTable(connectionSource, ApiAdRptEvent.class, true);
        TableUtils.dropTable(connectionSource, ViolationOutline.class, true);
        TableUtils.dropTable(connectionSource, OrderPo.class, true);
        TableUtils.dropTable(connectionSource, LicenceRecord.class, true);
        TableUtils.dropTable(connectionSource, JiashizhengScore.class, true);
    }

    /**
     * Copies the three user tables through their managers. The rows are read into memory first,
     * then the tables are dropped and recreated with the current schema, then the rows are written
     * back. If a step throws after the drops, onUpgrade rethrows and the upgrade rolls back.
     */
    public void reInsertData(ConnectionSource connectionSource)
            throws SQLException {
        LogUtils.d(TAG, "reInsertData");

        // These reads run while the old Car, Message and User tables still exist, since the drops
        // follow; cars and messages come back as lists, the user as one object.
        List<Car> cars = CarManager.getCars();
        List<Message> messages = MessageManager.getMessages();
        User user = UserManager.getUser();

        // Dropped in Message, Car, User order; passing true means a table missing from the old
        // file does not stop the upgrade.
        TableUtils.dropTable(connectionSource, Message.class, true);
        TableUtils.dropTable(connectionSource, Car.class, true);
        TableUtils.dropTable(connectionSource, User.class, true);

        // Recreated from the current entity mappings, so any column change in these three classes
        // takes effect here.
        TableUtils.createTable(connectionSource, Message.class);
        TableUtils.createTable(connectionSource, Car.class);
        TableUtils.createTable(connectionSource, User.class);
        // The upgrade path never calls createTables, so this is where tablesReady becomes true
        // after an upgrade, before the saved rows are written back.
        tablesReady = true;

        // Written in Message, Car, User order into tables that hold no rows at this point.
        MessageManager.addMessages(messages);
        CarManager.resetCars(cars);
        UserManager.saveUser(user);
    }

    private static volatile ViolationDbHelper instance;

    public static ViolationDbHelper getInstance() {
        if (instance == null) {
            synchronized (ViolationDbHelper.class) {
                // The second null check under the class lock, together with the volatile field,
                // means racing first callers build only one helper.
                if (instance == null) {
                    instance = new ViolationDbHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Maps a class's simple name to its DAO; read and written only inside the synchronized getDao.
     */
    private Map<String, Dao> daoCache = new HashMap<>();

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        // The first call for a class asks OrmLite for its DAO and stores it under the simple name;
        // later calls with a class of that simple name get the stored DAO.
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
        // Only builds the singleton ahead of first use, so later getInstance calls find it set and
        // skip the lock.
        getInstance();
    }

    public static void release() throws Exception {
        if (instance != null) {
            instance.close();
            // After close, OrmLite's helper manager is released and the field cleared, so the next
            // getInstance constructs and opens a fresh helper.
            OpenHelperManager.releaseHelper();
            instance = null;
        }
    }
}
