/*
 * Routes content URIs under the authority from DatabaseContract to SQLite tables opened through
 * DatabaseHelper. onCreate builds the UriMatcher and the helper, and query, insert, bulkInsert,
 * delete and update each use them to turn a URI into a match code and a table. Single-table reads
 * pass through tableQuery, which adds an api_key condition. Inserts pass through tableInsert or
 * the public bulkInsert, which write the current key into each row. After an insert, or after a
 * delete or update that touched rows, the resolver is notified on the request URI, and query
 * cursors register for change notification on the URI they were read from.
 */
package com.lorvimex.restlibrary.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.lorvimex.restlibrary.common.lorvimexSettings;

import java.util.Arrays;

/**
 * Serves every app table through one authority. Inserts stamp rows with the API key held by
 * lorvimexSettings, and reads that go through tableQuery return only rows carrying that key.
 */
public class DatabaseProvider extends ContentProvider {

    /**
     * Set in onCreate. The CRUD methods call match on it with no null check.
     */
    private UriMatcher mUriMatcher = null;
    /**
     * Gives the readable and writable databases used by every CRUD method. Created in onCreate
     * together with the matcher.
     */
    private DatabaseHelper mDatabaseHelper;

    /**
     * Match code for the delete path. It empties every table listed in the delete switch, not just
     * one.
     */
    public static final int DELETE_ALL						= 1000;

    /**
     * Match codes are grouped by hundreds: the base code addresses a whole table, and the codes
     * after it address one row by _ID or a filtered view of that table.
     */
    public static final int FAVOURITES 						= 100;
    public static final int FAVOURITES_WITH_ID 				= 101;

    public static final int CONTENTS 						= 200;
    public static final int CONTENTS_WITH_ID 				= 201;
    public static final int CONTENTS_WITH_CATEGORY 			= 202;

    public static final int CATEGORIES 						= 300;
    public static final int CATEGORIES_WITH_ID 				= 301;

    public static final int MEDIAS 							= 400;
    public static final int MEDIAS_WITH_ID 					= 401;
    public static final int MEDIAS_WITH_CONTENT				= 402;

    public static final int CONTENT_MEDIAS 					= 500;
    public static final int CONTENT_MEDIAS_WITH_ID 			= 501;

    public static final int CONTENT_CATEGORIES 				= 600;
    public static final int CONTENT_CATEGORIES_WITH_ID 		= 601;

    public static final int NOTIFICATIONS 					= 700;
    public static final int NOTIFICATIONS_WITH_ID 			= 701;
    public static final int NOTIFICATIONS_BY_CONTENT_ID		= 702;

    public UriMatcher buildUriMatcher(Context context) {

        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(DatabaseContract.getAuthority(context), "favourites", FAVOURITES);
        matcher.addURI(DatabaseContract.getAuthority(context), "favourites/#", FAVOURITES_WITH_ID);

        matcher.addURI(DatabaseContract.getAuthority(context), "contents", CONTENTS);
        matcher.addURI(DatabaseContract.getAuthority(context), "contents/#", CONTENTS_WITH_ID);

        matcher.addURI(DatabaseContract.getAuthority(context), "contents_with_category/#", CONTENTS_WITH_CATEGORY);

        matcher.addURI(DatabaseContract.getAuthority(context), "categories", CATEGORIES);
        matcher.addURI(DatabaseContract.getAuthority(context), "categories/#", CATEGORIES_WITH_ID);

        matcher.addURI(DatabaseContract.getAuthority(context), "medias", MEDIAS);
        matcher.addURI(DatabaseContract.getAuthority(context), "medias/#", MEDIAS_WITH_ID);

        // Medias linked to a content through the content_medias table
        matcher.addURI(DatabaseContract.getAuthority(context), "medias_with_content/#", MEDIAS_WITH_CONTENT);

        matcher.addURI(DatabaseContract.getAuthority(context), "content_medias", CONTENT_MEDIAS);
        matcher.addURI(DatabaseContract.getAuthority(context), "content_medias/#", CONTENT_MEDIAS_WITH_ID);

        matcher.addURI(DatabaseContract.getAuthority(context), "content_categories", CONTENT_CATEGORIES);
        matcher.addURI(DatabaseContract.getAuthority(context), "content_categories/#", CONTENT_CATEGORIES_WITH_ID);

        matcher.addURI(DatabaseContract.getAuthority(context), "notifications", NOTIFICATIONS);
        matcher.addURI(DatabaseContract.getAuthority(context), "notifications/*", NOTIFICATIONS_WITH_ID);
        matcher.addURI(DatabaseContract.getAuthority(context), "notifications_by_content_id/#", NOTIFICATIONS_BY_CONTENT_ID);

        // Only delete handles this path. Query, insert, bulkInsert and update reach their default
        // for it and throw.
        matcher.addURI(DatabaseContract.getAuthority(context), "delete", DELETE_ALL);

        return matcher;

    }

    @Override
    public boolean onCreate() {

        // Both calls need getContext(). Returning true reports that the provider started.
        mUriMatcher = buildUriMatcher(getContext());
        mDatabaseHelper = new DatabaseHelper(getContext());
        return true;

    }

    @Override
    public String getType(Uri uri) {

        // MIME types are not used
        return null;

    }

    /**
     * Resolves the URI to a table and a filter, runs it on the readable database, then registers
     * the cursor for notification. For the _WITH_ID paths the caller's where and parameters are
     * discarded and replaced by an _ID match on path segment 1. Segment 0 is the table path, so
     * get(1) is the id.
     */
    @Override
    public Cursor query(Uri uri, String[] retrieve_columns, String where, String[] parameters, String orderBy) {

        Cursor cursor;

        // Storing DB Instance
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        switch(mUriMatcher.match(uri)) {

            // Favourites ignore the caller's orderBy and always come newest first by timestamp.
            // The single-row favourites path below does the same.
            case FAVOURITES: {
                cursor = tableQuery(db, "favourites", "api_key",
                            retrieve_columns, where, parameters, "timestamp DESC");
                break;
            }

            case FAVOURITES_WITH_ID: {
                cursor = tableQuery(db, "favourites", "api_key",
                        retrieve_columns, BaseColumns._ID + "=?", new String[]{uri.getPathSegments().get(1)}, "timestamp DESC");
                break;
            }

            case CONTENTS: {
                cursor = tableQuery(db, "contents", "api_key",
                        retrieve_columns, where, parameters, orderBy);
                break;
            }

            case CONTENTS_WITH_ID: {
                cursor = tableQuery(db, "contents", "api_key",
                        retrieve_columns, BaseColumns._ID + "=?", new String[]{uri.getPathSegments().get(1)}, orderBy);
                break;
            }

            // Built as raw SQL, so no api_key condition is added, and retrieve_columns, where and
            // parameters are ignored. Only segment 1 is bound. Example: path
            // contents_with_category/5 returns contents rows whose _ID appears in
            // content_categories rows that have categories_id 5.
            case CONTENTS_WITH_CATEGORY: {
                String query = "SELECT * FROM contents" +
                        " WHERE " + BaseColumns._ID + " IN (" + "SELECT " +
                        BaseColumns._ID + " FROM content_categories WHERE categories_id = ? )";
                // orderBy is added only when it is non-empty, because a bare ORDER BY clause would
                // not parse.
                query += TextUtils.isEmpty(orderBy) ? "" : " ORDER BY " + orderBy;
                cursor = db.rawQuery(query, new String[]{uri.getPathSegments().get(1)});
                break;
            }

            // Categories ignore the caller's orderBy and are always sorted by position, lowest
            // first.
            case CATEGORIES: {
                cursor = tableQuery(db, "categories", "api_key",
                        retrieve_columns, where, parameters, "position ASC");
                break;
            }

            case CATEGORIES_WITH_ID: {
                cursor = tableQuery(db, "categories", "api_key",
                        retrieve_columns, BaseColumns._ID + "=?", new String[]{uri.getPathSegments().get(1)}, orderBy);
                break;
            }

            case MEDIAS: {
                cursor = tableQuery(db, "medias", "api_key",
                        retrieve_columns, where, parameters, orderBy);
                break;
            }

            case MEDIAS_WITH_ID: {
                cursor = tableQuery(db, "medias", "api_key",
                        retrieve_columns, BaseColumns._ID + "=?", new String[]{uri.getPathSegments().get(1)}, orderBy);
                break;
            }

            // Also raw SQL, with no api_key condition and no ORDER BY. Segment 1 is compared with
            // content_medias._ID, and the medias_id values of the matching rows select the medias
            // returned.
            case MEDIAS_WITH_CONTENT: {
                String query = "SELECT * FROM medias" +
                        " WHERE " + BaseColumns._ID + " IN (" + "SELECT " +
                        "medias_id FROM content_medias WHERE " + BaseColumns._ID + " =? )";
                cursor = db.rawQuery(query, new String[]{uri.getPathSegments().get(1)});
                break;
            }

            case CONTENT_MEDIAS: {
                cursor = tableQuery(db, "content_medias", "api_key",
                        retrieve_columns, where, parameters, orderBy);
                break;
            }

            case CONTENT_MEDIAS_WITH_ID: {
                cursor = tableQuery(db, "content_medias", "api_key",
                        retrieve_columns, BaseColumns._ID + "=?", new String[]{uri.getPathSegments().get(1)}, orderBy);
                break;
            }

            case CONTENT_CATEGORIES: {
                cursor = tableQuery(db, "content_categories", "api_key",
                        retrieve_columns, where, parameters, orderBy);
                break;

            }

            case CONTENT_CATEGORIES_WITH_ID: {
                cursor = tableQuery(db, "content_categories", "api_key",
                        retrieve_columns, BaseColumns._ID + "=?", new String[]{uri.getPathSegments().get(1)}, orderBy);
                break;
            }

            case NOTIFICATIONS: {
                cursor = tableQuery(db, "notifications", "api_key",
                        retrieve_columns, where, parameters, orderBy);
                break;
            }

            case NOTIFICATIONS_WITH_ID: {
                cursor = tableQuery(db, "notifications", "api_key",
                        retrieve_columns, BaseColumns._ID + "=?", new String[]{uri.getPathSegments().get(1)}, orderBy);
                break;
            }

            // Compares segment 1 with the link column instead of _ID, so every notification
            // pointing at that content is returned.
            case NOTIFICATIONS_BY_CONTENT_ID: {
                cursor = tableQuery(db, "notifications", "api_key",
                        retrieve_columns, "link =?", new String[]{uri.getPathSegments().get(1)}, orderBy);
                break;
            }

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }

        }

        // Registering the cursor on the request URI lets the notifyChange calls in the write
        // methods tell its observers to requery.
        cursor.setNotificationUri(getContext().getContentResolver() , uri);
        return cursor;

    }

    /**
     * Only the whole-table paths accept inserts. The returned URI is the table's contract URI with
     * the new row id appended: for example, row 12 in contents gives getContentUri with 12 added.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Uri response;

        // Storing DB Instance
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        switch(mUriMatcher.match(uri)){

            case FAVOURITES: {
                response = tableInsert(db, "favourites", DatabaseContract.getFavouriteUri(getContext()), values, uri);
                break;
            }

            case CONTENTS: {
                response = tableInsert(db, "contents", DatabaseContract.getContentUri(getContext()), values, uri);
                break;
            }

            case CATEGORIES: {
                response = tableInsert(db, "categories", DatabaseContract.getCategoryUri(getContext()), values, uri);
                break;
            }

            case MEDIAS: {
                response = tableInsert(db, "medias", DatabaseContract.getMediasUri(getContext()), values, uri);
                break;
            }

            case CONTENT_MEDIAS: {
                response = tableInsert(db, "content_medias", DatabaseContract.getContentMediasUri(getContext()), values, uri);
                break;
            }

            case CONTENT_CATEGORIES: {
                response = tableInsert(db, "content_categories", DatabaseContract.getContentCategoriesUri(getContext()), values, uri);
                break;
            }

            case NOTIFICATIONS: {
                response = tableInsert(db, "notifications", DatabaseContract.getNotificationsUri(getContext()), values, uri);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }

        }

        // Reached only when tableInsert returned a URI, because a failed insert throws
        // SQLException before this line.
        getContext().getContentResolver().notifyChange(uri, null);
        return response;

    }

    /**
     * Delegates to the three-argument bulkInsert, which empties the table first. A bulk insert on
     * favourites therefore replaces every earlier favourite instead of adding to them.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        long response;

        // Storing DB Instance
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        switch(mUriMatcher.match(uri)) {

            case FAVOURITES: {
                response = bulkInsert(db, "favourites", values);
                break;
            }

            case CONTENTS: {
                response = bulkInsert(db, "contents", values);
                break;
            }

            case CATEGORIES: {
                response = bulkInsert(db, "categories", values);
                break;
            }

            case MEDIAS: {
                response = bulkInsert(db, "medias", values);
                break;
            }

            case CONTENT_MEDIAS: {
                response = bulkInsert(db, "content_medias", values);
                break;
            }

            case CONTENT_CATEGORIES: {
                response = bulkInsert(db, "content_categories", values);
                break;
            }

            case NOTIFICATIONS: {
                response = bulkInsert(db, "notifications", values);
                break;
            }

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }

        }

        // The count can never exceed values.length, so the cast cannot overflow. A failure value
        // of -1 passes through unchanged. Observers are notified in every case, including zero
        // rows inserted.
        int count = (int)response;
        getContext().getContentResolver().notifyChange(uri, null);
        return count;

    }

    /**
     * Deletes go straight to tableDelete, with no api_key condition, so they reach rows stored
     * under any key.
     */
    @Override
    public int delete(Uri uri, String where, String[] parameters) {

        int response = 0; // Number of rows deleted

        // Storing DB Instance
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        switch(mUriMatcher.match(uri)) {

            // Applies the same caller where and parameters to each table in turn and sums the
            // counts. A null where empties every table. These deletes run outside a transaction,
            // so if one throws, the tables already processed stay cleared.
            case DELETE_ALL: {
                response +=  tableDelete(db, "content_categories", where, parameters);
                response +=  tableDelete(db, "contents", where, parameters);
                response +=  tableDelete(db, "categories", where, parameters);
                response +=  tableDelete(db, "medias", where, parameters);
                response +=  tableDelete(db, "content_medias", where, parameters);
                response +=  tableDelete(db, "favourites", where, parameters);
                response +=  tableDelete(db, "notifications", where, parameters);
                break;
            }

            case FAVOURITES: {

                response = tableDelete(db, "favourites", where, parameters);
                break;
            }

            case FAVOURITES_WITH_ID: {

                response = tableDelete(db, "favourites", BaseColumns._ID + "=?", new String[]{uri.getPathSegments().get(1)});
                break;
            }

            case CONTENTS: {

                response = tableDelete(db, "contents", where, parameters);
                break;
            }

            case CONTENTS_WITH_ID: {

                response = tableDelete(db, "contents", BaseColumns._ID + "=?", new String[]{uri.getPathSegments().get(1)});
                break;
            }

            case CATEGORIES: {

                response = tableDelete(db, "categories", where, parameters);
                break;
            }

            case CATEGORIES_WITH_ID: {

                response = tableDelete(db, "categories", BaseColumns._ID + "=?", new String[]{uri.getPathSegments().get(1)});
                break;
            }

            case MEDIAS: {

                response = tableDelete(db, "medias", where, parameters);
                break;
            }

            case MEDIAS_WITH_ID: {

                response = tableDelete(db, "medias", BaseColumns._ID + "=?", new String[]{uri.getPathSegments().get(1)});
                break;
            }

            case CONTENT_MEDIAS: {

                response = tableDelete(db, "content_medias", where, parameters);
                break;
            }

            case CONTENT_MEDIAS_WITH_ID: {

                response = tableDelete(db, "content_medias", BaseColumns._ID + "=?", new String[]{uri.getPathSegments().get(1)});
                break;
            }

            case CONTENT_CATEGORIES: {

                response = tableDelete(db, "content_categories", where, parameters);
                break;
            }

            case CONTENT_CATEGORIES_WITH_ID: {

                response = tableDelete(db, "content_categories", BaseColumns._ID + "=?", new String[]{uri.getPathSegments().get(1)});
                break;
            }

            case NOTIFICATIONS: {

                response = tableDelete(db, "notifications", where, parameters);
                break;
            }

            case NOTIFICATIONS_WITH_ID: {

                response = tableDelete(db, "notifications", BaseColumns._ID + "=?", new String[]{uri.getPathSegments().get(1)});
                break;
            }

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }

        }

        // Observers are told of a change only when at least one row was removed.
        if(response != 0){

            getContext().getContentResolver().notifyChange(uri, null);

        }

        return response;

    }

    /**
     * Only the two notification row paths accept updates. Every other URI, including the
     * whole-table notifications path, throws. No api_key condition is added.
     */
    @Override
    public int update(Uri uri,
                      ContentValues values,
                      String where,
                      String[] parameters) {

        int response = 0; // Number of rows modified

        // Storing DB Instance
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        switch(mUriMatcher.match(uri)) {

            case NOTIFICATIONS_WITH_ID: {

                response = db.update("notifications", values, BaseColumns._ID + "=?", new String[]{uri.getPathSegments().get(1)});
                break;
            }

            case NOTIFICATIONS_BY_CONTENT_ID: {

                // Updates every notification whose link equals segment 1, so one call can change
                // several rows.
                response = db.update("notifications", values, "link =?", new String[]{uri.getPathSegments().get(1)});
                break;
            }

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);

            }
        }

        if(response != 0){

            getContext().getContentResolver().notifyChange(uri, null);

        }

        return response;

    }

    /**
     * Combines the caller's filter with an api_key match, so reads through here only see rows
     * stored under the current key. The key's placeholder is last in the SQL, so its value is
     * appended after the caller's parameters. Wrapping where in parentheses keeps an OR inside it
     * from escaping the key condition. Example: "link = ?" with {"9"} becomes "(link = ?) AND
     * api_key = ?" with {"9", key}.
     */
    private Cursor tableQuery(SQLiteDatabase db, String tableName, String apiKeyColumn, String[] retrieve_columns, String where, String[] parameters, String orderBy) {

        String apiKey = lorvimexSettings.getInstance(getContext()).getApiKey();

        // The API key is bound after all caller parameters
        String[] arguments;
        if (parameters == null) {
            arguments = new String[]{apiKey};
        } else {
            // copyOf leaves the caller's array unchanged and pads the new last slot with null,
            // which the next line fills with the key.
            arguments = Arrays.copyOf(parameters, parameters.length + 1);
            arguments[parameters.length] = apiKey;
        }

        return db.query(tableName,
                retrieve_columns,
                TextUtils.isEmpty(where) ? apiKeyColumn + " = ?"
                        : "(" + where + ") AND " + apiKeyColumn + " = ?",
                arguments, null, null, orderBy);

    }

    /**
     * Writes the current key into values, changing the caller's ContentValues, then inserts with
     * CONFLICT_REPLACE, so a row that clashes on a unique or primary key replaces the existing
     * row. insertWithOnConflict returns -1 on failure. That value, like any id of 0 or less, leads
     * to the thrown SQLException.
     */
    private  Uri tableInsert(SQLiteDatabase db, String tableName, Uri path, ContentValues values, Uri uri ){

        values.put("api_key", lorvimexSettings.getInstance(getContext()).getApiKey());

        long _id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        if(_id > 0){

            return ContentUris.withAppendedId(path, _id);

        } else {

            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    /**
     * Replaces the whole table content with the given rows in one transaction. Returns the number
     * of rows inserted.
     */
    public long bulkInsert(SQLiteDatabase db, String tableName, ContentValues [] values) {

        long response;

        // beginTransaction is paired with endTransaction in finally. If setTransactionSuccessful
        // is not reached, the delete and all inserts roll back together, so the old rows survive
        // the failure.
        db.beginTransaction();

        try {

            // The table is emptied before the new rows are inserted
            db.delete(tableName, null, null);

            response = 0;

            // A row rejected with -1 is skipped without aborting the loop, so the count can be
            // lower than values.length. Example: three rows where one is rejected give 2, and the
            // other two are committed.
            for(ContentValues value : values){

                // Each row gets the key current at the time it is inserted, matching what
                // tableQuery later filters on.
                value.put("api_key", lorvimexSettings.getInstance(getContext()).getApiKey());

                if (db.insertWithOnConflict(tableName, null, value, SQLiteDatabase.CONFLICT_REPLACE) != -1)
                    response++;

            }

            db.setTransactionSuccessful();

        }

        catch (SQLException e){

            // -1 marks a failed batch. The endTransaction in finally then rolls back, because
            // setTransactionSuccessful was skipped.
            response = -1;

        }
        finally {

            db.endTransaction();

        }

        return response;

    }

    /**
     * Passes the filter through unchanged. A null where deletes every row, and the result is the
     * number of rows removed.
     */
    private int tableDelete(SQLiteDatabase db, String tableName, String where, String[] parameters) {

        return db.delete(tableName, where, parameters);

    }
}
