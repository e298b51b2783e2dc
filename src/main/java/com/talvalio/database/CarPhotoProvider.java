/*
 * Exposes one SQLite table of car photos (a car number and a photo blob per row) through the
 * ContentProvider interface. A static UriMatcher maps the collection path "car_photo" and the
 * single-row path "car_photo/<number>" to two codes. Each data method switches on that code and
 * rejects other URIs; for the single-row form it turns the second path segment into an "_id="
 * filter joined to any caller selection. The nested helper opens the shared database, and delete,
 * update and successful inserts notify the content resolver so that cursors registered by query
 * can reload.
 */
package com.talvalio.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;

/**
 * carPhoho table Provider
 * 
 */
public class CarPhotoProvider extends ContentProvider {
    
    /**
     * Codes returned by uriMatcher; they only need to differ from each other and from
     * UriMatcher.NO_MATCH (-1).
     */
    private static final int matchCarPhoto = 0;
    private static final int matchCarPhotoId = 1;
    private static final UriMatcher uriMatcher;

    /**
     * Set in onCreate, which the platform runs before the data methods; each method opens its
     * database through this helper.
     */
    private CarPhotoDbHelper dbHelper;

    static {
        // With NO_MATCH as the root code, a URI matching neither pattern yields -1 and falls to
        // the default branches.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.talvalio.provider.car_photo_provider", "car_photo", matchCarPhoto);
        // "#" matches only a numeric segment, so car_photo/7 gives matchCarPhotoId while
        // car_photo/abc matches nothing.
        uriMatcher.addURI("com.talvalio.provider.car_photo_provider", "car_photo/#",
                matchCarPhotoId);
    }

    @Override
    public boolean onCreate() {
        // Building the helper does not open the file; the database is opened, and created on first
        // use, when a method asks for it.
        dbHelper = new CarPhotoDbHelper(getContext());
        return false;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsDeleted = 0;
        switch (uriMatcher.match(uri)) {
        case matchCarPhoto:
            // A null where clause deletes every row of the table; the return value is the number
            // of rows removed.
            rowsDeleted = db.delete("car_photo", where, whereArgs);
            break;
        case matchCarPhotoId:
            String id = uri.getPathSegments().get(1);
            // With where "car_number=?" this becomes "_id=7 AND (car_number=?)"; the parentheses
            // keep an OR in the caller's clause from widening the id filter, and whereArgs bind
            // only to the caller's placeholders.
            rowsDeleted = db.delete("car_photo", "_id=" + id
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                    whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // Observers of the given URI are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        int matchResult = uriMatcher.match(uri);
        // The dir type describes the whole table and the item type describes one row.
        switch (matchResult) {
        case matchCarPhoto:
            type = "vnd.android.cursor.dir/com.talvalio.provider.car_photo_provider.car_photo";
            break;
        case matchCarPhotoId:
            type = "vnd.android.cursor.item/com.talvalio.provider.car_photo_provider.car_photo";
            break;
        default:
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Both URI forms insert into the same table; any id in the URI is ignored and SQLite
        // assigns a new one.
        switch (uriMatcher.match(uri)) {
        case matchCarPhoto:
        case matchCarPhotoId:
            long rowId = db.insert("car_photo", null, values);
            // insert returns -1 on failure, and AUTOINCREMENT ids start at 1, so only real new
            // rows pass this test.
            if (rowId > 0) {
                Uri newUri = ContentUris.withAppendedId(
                        CarPhotoContract.CarPhotos.CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(newUri, null);
                return newUri;
            }
            break;
        }
        // Reached both when the insert fails and when the URI matches neither pattern.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
        case matchCarPhoto:
            queryBuilder.setTables("car_photo");
            break;
        case matchCarPhotoId:
            queryBuilder.setTables("car_photo");
            // SQLiteQueryBuilder joins this fragment to the caller's selection with AND, so the id
            // filter always applies.
            queryBuilder.appendWhere("_id="
                    + uri.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String orderBy;
        // Without a caller sort order, rows come back in ascending _id order, which is insertion
        // order.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "_id";
        } else {
            orderBy = sortOrder;
        }
        Cursor cursor = queryBuilder.query(dbHelper.getWritableDatabase(),
                projection, selection, selectionArgs, null, null, orderBy);
        if (cursor != null) {
            // Registers the cursor on this URI so that later notifyChange calls for it reach the
            // cursor's observers.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsUpdated = 0;

        switch (uriMatcher.match(uri)) {
        case matchCarPhoto:
            rowsUpdated = db.update("car_photo", values, selection,
                    selectionArgs);
            break;
        case matchCarPhotoId:
            String id = uri.getPathSegments().get(1);
            // Uses the same id filtering as delete: "_id=<id>" plus the caller's selection in
            // parentheses when one is given.
            rowsUpdated = db.update("car_photo", values, "_id"
                    + "="
                    + id
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                            + ")" : ""), selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * Owns the database file, which has the same name as the table, "car_photo", at schema version
     * 1.
     */
    private static class CarPhotoDbHelper extends SQLiteOpenHelper {
        private static final int dbVersion = 1;

        private static final String tableName = "car_photo";

        /**
         * _id is the key that the provider's single-row URIs address; photo holds raw image bytes.
         */
        private static final String createTableSql = "CREATE TABLE " + tableName
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,car_number TEXT,photo BLOB)";

        CarPhotoDbHelper(Context context) {
            super(context, tableName, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet, so the table is created once.
            LogUtils.logDebug(createTableSql);
            db.execSQL(createTableSql);
        }

        /**
         * SQLiteOpenHelper calls this only when dbVersion exceeds the version stored in an
         * existing file, so at version 1 it is not reached.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
