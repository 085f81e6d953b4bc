/*
 * Stores, for each notification id, the last time that notification was sent to the user.
 * updateNotificationTimestamp first checks for an existing row, then inserts or updates. It copies
 * the date onto the NotificationBeanInternal only when the write succeeded. The read methods
 * return the stored time, or null when no row exists. Each method obtains its database through
 * AndroidDbHelper.
 */
package com.lorvimex.appandmapproximitylibrary.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.NotificationBean;
import com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.NotificationBeanInternal;
import com.lorvimex.appandmapproximitylibrary.helper.DateHelper;

import java.util.Date;

/**
 * Notification Data Access Object that stores the timestamp of a notification seen the last time
 */
public class DaoNotificationLastSentDate {

    private AndroidDbHelper mDbHelper;

    private static final String LOG_TAG = "DaoNotifLastSentDate";

    public DaoNotificationLastSentDate(Context context) {
        this.mDbHelper = new AndroidDbHelper(context);
    }

    /**
     * The projection leaves out _ID, since callers only need the id and the stored time.
     */
    private String[] mAllColumns = {
            AndroidDbHelper.COLUMN_NOTIFICATION_ID,
            AndroidDbHelper.COLUMN_LAST_SEEN_DATE
    };

    /**
     * Rows are keyed by notificationBean.id, and the date is stored as epoch milliseconds. The
     * date argument must not be null, because getTime is called on it in both branches.
     */
    public void updateNotificationTimestamp(NotificationBeanInternal notificationBeanInternal, Date dateNotificationLastSendToUserServer) {


        // The existence check runs as its own query before the write. An insert happens only for
        // ids with no row yet, and that keeps one row per id.
        if (!checkIfRowExist(notificationBeanInternal)) {

            Log.d(LOG_TAG, String.format("Inserimento riga [table -> %s] per notifica -> %d in quanto e' la prima volta che si incontra questa notifica", AndroidDbHelper.TABLE_NAME, notificationBeanInternal.notificationBean.id));

            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();

            // definisco id notifica vista
            values.put(AndroidDbHelper.COLUMN_NOTIFICATION_ID, notificationBeanInternal.notificationBean.id);

            // The date is formatted once, only for the log messages that report the outcome.
            String logDate = DateHelper.formatDateForPrinting(dateNotificationLastSendToUserServer);

            // definisco ultima visione
            values.put(AndroidDbHelper.COLUMN_LAST_SEEN_DATE, dateNotificationLastSendToUserServer.getTime());

            long res = db.insert(AndroidDbHelper.TABLE_NAME, null, values);
            // insert returns -1 on failure. In that case __internal_use_dateLastUse keeps its
            // previous value, so memory never shows a date the database lacks.
            if(res == -1) {
                // fallito inserimento
                Log.e(LOG_TAG, String.format("FALLITO aggiornamento data ultima vision notifica %d -> %s", notificationBeanInternal.notificationBean.id, logDate));
            }else{
                Log.d(LOG_TAG, String.format("aggiornata data ultima vision notifica %d -> %s", notificationBeanInternal.notificationBean.id, logDate));
                notificationBeanInternal.__internal_use_dateLastUse = dateNotificationLastSendToUserServer;
            }
            db.close();
        } else {

            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            Log.v(LOG_TAG, String.format("Aggiornamento riga [table -> %s] per notifica -> %d", AndroidDbHelper.TABLE_NAME, notificationBeanInternal.notificationBean.id));

            ContentValues args = new ContentValues();
            args.put(AndroidDbHelper.COLUMN_LAST_SEEN_DATE, dateNotificationLastSendToUserServer.getTime());

            // The int id is concatenated into the where clause, giving for example
            // "notification_id = 42". update returns the number of rows changed.
            long res = db.update(AndroidDbHelper.TABLE_NAME, args, AndroidDbHelper.COLUMN_NOTIFICATION_ID + " = " + notificationBeanInternal.notificationBean.id, null);

            String logDate = DateHelper.formatDateForPrinting(dateNotificationLastSendToUserServer);
            // Zero rows changed means no row matched the id, so the in-memory date is again left
            // untouched.
            if(res == 0) {
                // fallito aggiornamento
                Log.e(LOG_TAG, String.format("FALLITO aggiornamento [ notifica non trovata nel db] data ultima vision notifica %d -> %s", notificationBeanInternal.notificationBean.id, logDate));
            }else{
                Log.d(LOG_TAG, String.format("aggiornata data ultima vision notifica %d -> %s", notificationBeanInternal.notificationBean.id, logDate));
                notificationBeanInternal.__internal_use_dateLastUse = dateNotificationLastSendToUserServer;
            }
            db.close();
        }



    }

    /**
     * Looks up the stored time for the wrapped notification. With no row it returns null. If
     * several rows share the id, the loop keeps the value from the last row the cursor visits.
     */
    public Date readNotificationTimestamp(NotificationBeanInternal notificationBeanInternal) {

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor query = db.query(AndroidDbHelper.TABLE_NAME, mAllColumns, AndroidDbHelper.COLUMN_NOTIFICATION_ID + "=" + notificationBeanInternal.notificationBean.id, null, null, null, null);
        // On an empty cursor, isAfterLast is already true after moveToFirst, so the loop body
        // never runs and dateResult stays null.
        query.moveToFirst();
        Date dateResult = null;
        while (!query.isAfterLast()) {
            long result = query.getLong(query.getColumnIndex(AndroidDbHelper.COLUMN_LAST_SEEN_DATE));
            dateResult = new Date(result);
            query.moveToNext();
        }

        query.close();

        return dateResult;
    }


    /**
     * This is the same lookup as readNotificationTimestamp, but it takes a plain NotificationBean,
     * for callers that hold no NotificationBeanInternal wrapper.
     */
    public Date readNotificationTimestampFromNotificationBean(NotificationBean notificationBean) {

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor query = db.query(AndroidDbHelper.TABLE_NAME, mAllColumns, AndroidDbHelper.COLUMN_NOTIFICATION_ID + "=" + notificationBean.id, null, null, null, null);
        query.moveToFirst();
        Date dateResult = null;
        while (!query.isAfterLast()) {
            long result = query.getLong(query.getColumnIndex(AndroidDbHelper.COLUMN_LAST_SEEN_DATE));
            dateResult = new Date(result);
            query.moveToNext();
        }

        query.close();

        return dateResult;
    }

    /**
     * Returns true when at least one row carries the notification's id.
     * updateNotificationTimestamp uses it to choose between insert and update.
     */
    public boolean checkIfRowExist(NotificationBeanInternal notificationBeanInternal) {
        boolean result = false;

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor query = db.query(AndroidDbHelper.TABLE_NAME, mAllColumns, AndroidDbHelper.COLUMN_NOTIFICATION_ID + "=" + notificationBeanInternal.notificationBean.id, null, null, null, null);
        query.moveToFirst();
        // Every matching row sets the flag. A single match is enough to make the result true.
        while (!query.isAfterLast()) {
            result = true;
            query.moveToNext();
        }

        query.close();


        return result;
    }
}
