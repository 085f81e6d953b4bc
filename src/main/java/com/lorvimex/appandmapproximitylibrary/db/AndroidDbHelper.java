/*
 * Opens the library's SQLite database through SQLiteOpenHelper and creates its one table. The
 * table maps a notification id to a last-seen time. DaoNotificationLastSentDate writes that time
 * as epoch milliseconds from Date.getTime.
 */
package com.lorvimex.appandmapproximitylibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class AndroidDbHelper extends SQLiteOpenHelper {

    private static final String 	DB_NAME 				= "PoximityLibDb";
    private static int 				DB_VERSION 				= 1;
    private static final String     LOG_TAG 				= "AndroidDbHelper";

    public static final String      TABLE_NAME                      = "notification_seen_date";
    public static final String      COLUMN_NOTIFICATION_ID          = "notification_id";
    public static final String      COLUMN_LAST_SEEN_DATE           = "last_seen_date";

    /**
     * notification_id has no unique constraint, so one row per id depends on callers checking
     * before inserting.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "( "
            + BaseColumns._ID + " integer primary key autoincrement, "
            + COLUMN_NOTIFICATION_ID + " integer not null, "
            + COLUMN_LAST_SEEN_DATE + " integer not null);";


    public AndroidDbHelper(Context context) {

        // The database is not opened here. onCreate runs on the first getWritableDatabase or
        // getReadableDatabase call, when the file does not yet exist.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.d(LOG_TAG, String.format("creazione db -> %s", DATABASE_CREATE));
        sqLiteDatabase.execSQL(DATABASE_CREATE);
    }

    /**
     * onUpgrade only logs, so an installed database keeps its existing table when DB_VERSION
     * rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d(LOG_TAG, String.format("upgrade db old version [ %d] -> new version[%d]", oldVersion, newVersion));
    }
}
