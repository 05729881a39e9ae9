/*
 * Content provider giving generic SQLite access: delete, insert, bulkInsert and update take the
 * table name from the URI's first path segment, and query takes it from the last, so a URI ending
 * in a table name addresses that table. Every successful write calls notifyChange on the same URI,
 * and query registers its cursor for that URI, so observers of a table's URI learn of writes made
 * through this provider. The nested helper creates all five tables on first open and, on a version
 * change, rebuilds only the reports and notifications tables.
 */
package com.belneno.gov.ae.db;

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

import java.util.List;

public class DataBaseProvider extends ContentProvider {

    private static final UriMatcher uriMatcher;
    private DbHelper mDbHelper;
    private SQLiteDatabase mSqldb;

    @Override
    public String getType(Uri uri) {
        return null;
    }

    public static class DbHelper extends SQLiteOpenHelper {
        private Context mContext;

        public DbHelper(Context context) {
            super(context, DBConstants.DB_NAME, null, DBConstants.DB_VERSION);
            mContext = context;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only indices 0 and 4 are dropped and recreated, so an upgrade erases stored reports
            // and notifications but keeps the plot, type and user profile rows.
            db.execSQL("drop table if exists " + DBConstants.getTableName(0));
            db.execSQL("drop table if exists " + DBConstants.getTableName(4));
            db.execSQL(DBConstants.getTableCreateStatement(0));
            db.execSQL(DBConstants.getTableCreateStatement(4));
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (int i = 0; i < DBConstants.TABLE_COUNT; i++) {
                db.execSQL(DBConstants.getTableCreateStatement(i));
            }

        }

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        mSqldb = mDbHelper.getWritableDatabase();

        // For a URI whose path is /PLOTS, this segment is PLOTS.
        String tableName = uri.getPathSegments().get(0);
        int count = mSqldb.delete(tableName, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;

    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mSqldb = mDbHelper.getWritableDatabase();
        String tablename = uri.getPathSegments().get(0);

        // SQLiteDatabase.insert returns -1 on failure, and this check turns that into a null
        // result with no change notification.
        long rowID = mSqldb.insert(tablename, "", values);
        if (rowID > 0) {
            Uri _uri = ContentUris.withAppendedId(uri, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            return _uri;
        }
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        List<String> pathSegments = uri.getPathSegments();
        String tableName = pathSegments.get(0);
        mSqldb = mDbHelper.getWritableDatabase();
        mSqldb.beginTransaction();
        try {
            for (ContentValues value : values) {
                // insertOrThrow throws on any failed row. setTransactionSuccessful is then skipped
                // and endTransaction in the finally block rolls back every row, so the batch is
                // all-or-nothing. Three values that all insert return 3.
                long id = mSqldb.insertOrThrow(tableName, null, value);
                if (id <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            mSqldb.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            return values.length;
        } finally {
            mSqldb.endTransaction();
        }
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        mDbHelper = new DbHelper(context);
        // Opens the database at once so the helper's onCreate or onUpgrade runs when the provider
        // starts; the method returns false only if that open yields null.
        mSqldb = mDbHelper.getWritableDatabase();
        return (mSqldb == null) ? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        mSqldb = mDbHelper.getReadableDatabase();
        sqlBuilder.setTables(uri.getLastPathSegment());
        Cursor c = sqlBuilder.query(mSqldb, projection, selection, selectionArgs, null, null, sortOrder);


        if (c != null) {
            // Ties the cursor to this URI, so notifyChange from the write methods marks it for
            // refresh.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        mSqldb = mDbHelper.getWritableDatabase();

        String tableName = uri.getPathSegments().get(0);
        int count = mSqldb.update(tableName, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    }
}
