/*
 * Creates and versions the SQLite file database.db that holds the tables named in
 * DatabaseContract. onCreate builds seven tables: favourites, contents, categories and medias
 * keyed on an integer _ID; two link tables keyed on id pairs; and notifications keyed on a text
 * id. Each table carries an api_key column. An upgrade goes through onUpgrade, which drops every
 * table and recreates it, so stored rows do not survive an upgrade.
 */
package com.lorvimex.restlibrary.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "database.db";

	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on an existing database, which
	 * wipes all stored data; any schema change must be made in onCreate.
	 */
	private static final int DATABASE_VERSION = 11;

	public DatabaseHelper(Context context) {
		// A null CursorFactory means queries return the standard SQLite cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Table names come from the PATH_ constants; the entry classes' TABLE_NAME fields hold the
		// same strings.
		db.execSQL("CREATE TABLE "+DatabaseContract.PATH_FAVOURITE+" ("
				+BaseColumns._ID+" INTEGER PRIMARY KEY,"
				+DatabaseContract.FavouriteEntry.COLUMN_TIME_STAMP+" DATETIME DEFAULT CURRENT_TIMESTAMP,"
				+DatabaseContract.COLUMN_API_KEY+" TEXT"
				+");");

		db.execSQL("CREATE TABLE "+DatabaseContract.PATH_CONTENT+" ("
				+BaseColumns._ID+" INTEGER PRIMARY KEY,"
				+DatabaseContract.ContentEntry.COLUMN_DESCRIPTION+" TEXT,"
				+DatabaseContract.ContentEntry.COLUMN_DESCRIPTION_HTML+" TEXT,"
				+DatabaseContract.ContentEntry.COLUMN_DESCRIPTION_TEXT+" TEXT,"
				+DatabaseContract.ContentEntry.COLUMN_NAME+" TEXT,"
				+DatabaseContract.ContentEntry.COLUMN_POSITION+" INTEGER,"
				+DatabaseContract.ContentEntry.COLUMN_SORT+" INTEGER,"
				+DatabaseContract.ContentEntry.COLUMN_ENABLED+" INTEGER,"
				+DatabaseContract.ContentEntry.COLUMN_CREATED_AT+" INTEGER,"
				+DatabaseContract.ContentEntry.COLUMN_UPDATED_AT+" INTEGER,"
				+DatabaseContract.ContentEntry.COLUMN_WEBSITE+" TEXT,"
				+DatabaseContract.ContentEntry.COLUMN_PHONE+" TEXT,"
				+DatabaseContract.ContentEntry.COLUMN_SUBTYPE+" TEXT,"
				+DatabaseContract.ContentEntry.COLUMN_TYPE+" TEXT,"
				+DatabaseContract.ContentEntry.COLUMN_JSON+" TEXT,"
				+DatabaseContract.ContentEntry.COLUMN_SHARE_URL+" TEXT,"
				+DatabaseContract.ContentEntry.COLUMN_EMAIL+" TEXT,"
				+DatabaseContract.ContentEntry.COLUMN_FEATURED+" INTEGER,"
				+DatabaseContract.ContentEntry.COLUMN_MAIN_BUTTON_LINK+" TEXT,"
				+DatabaseContract.ContentEntry.COLUMN_MAIN_BUTTON_TEXT+" TEXT,"
				+DatabaseContract.ContentEntry.COLUMN_TAGS+" TEXT,"
				+DatabaseContract.ContentEntry.COLUMN_TARGET_URL+" TEXT,"
				+DatabaseContract.ContentEntry.COLUMN_LATITUDE+" REAL DEFAULT NULL,"
				+DatabaseContract.ContentEntry.COLUMN_LONGITUDE+" REAL DEFAULT NULL,"
				+DatabaseContract.ContentEntry.COLUMN_DISTANCE+" REAL DEFAULT NULL,"
				+DatabaseContract.ContentEntry.COLUMN_ADDRESS+" TEXT,"
				+DatabaseContract.ContentEntry.COLUMN_ENABLED_FROM+" REAL,"
				+DatabaseContract.ContentEntry.COLUMN_ENABLED_TO+" REAL,"
				+DatabaseContract.ContentEntry.COLUMN_DATE+" REAL,"
				+DatabaseContract.ContentEntry.COLUMN_END_DATE+" REAL,"
				+DatabaseContract.ContentEntry.COLUMN_EXPIRES_AT+" REAL,"
				+DatabaseContract.ContentEntry.COLUMN_KML_URI+" TEXT,"
				+DatabaseContract.COLUMN_API_KEY+" TEXT"
				+");");

		db.execSQL("CREATE TABLE "+DatabaseContract.PATH_CATEGORIES+" ("
				+BaseColumns._ID+" INTEGER PRIMARY KEY,"
				+DatabaseContract.CategoryEntry.COLUMN_CODE+" TEXT,"
				+DatabaseContract.CategoryEntry.COLUMN_NUM_CONTENTS+" INTEGER,"
				+DatabaseContract.CategoryEntry.COLUMN_NAME+" TEXT,"
				+DatabaseContract.CategoryEntry.COLUMN_SORT+" TEXT,"
				+DatabaseContract.CategoryEntry.COLUMN_SORT_DIRECTION+" TEXT,"
				+DatabaseContract.CategoryEntry.COLUMN_POSITION+" INTEGER,"
				+DatabaseContract.CategoryEntry.COLUMN_ENABLED+" INTEGER,"
				+DatabaseContract.CategoryEntry.COLUMN_UPDATED_AT+" INTEGER,"
				+DatabaseContract.CategoryEntry.COLUMN_CONTENT_URL+" TEXT,"
				+DatabaseContract.CategoryEntry.COLUMN_CATEGORY_IMAGE+" TEXT,"
				+DatabaseContract.CategoryEntry.COLUMN_CATEGORY_LAYOUT+" TEXT,"
				+DatabaseContract.CategoryEntry.COLUMN_CHILDREN+" TEXT,"
				+DatabaseContract.CategoryEntry.COLUMN_ISMAIN+" INTEGER,"
				+DatabaseContract.COLUMN_API_KEY+" TEXT"
				+");");

		db.execSQL("CREATE TABLE "+DatabaseContract.PATH_MEDIAS+" ("
				+BaseColumns._ID+" INTEGER PRIMARY KEY,"
				+DatabaseContract.MediaEntry.COLUMN_UPDATED_AT+" INTEGER,"
				+DatabaseContract.MediaEntry.COLUMN_TYPE+" TEXT,"
				+DatabaseContract.MediaEntry.COLUMN_FILENAME+" TEXT,"
				+DatabaseContract.MediaEntry.COLUMN_URL+" TEXT,"
				+DatabaseContract.MediaEntry.COLUMN_THUMB+" TEXT,"
				+DatabaseContract.MediaEntry.COLUMN_THUMB_PROTOTYPE+" TEXT,"
				+DatabaseContract.MediaEntry.COLUMN_POSITION+" INTEGER,"
				+DatabaseContract.COLUMN_API_KEY+" TEXT"
				+");");

		// _ID is not unique by itself here; only the (_ID, medias_id) pair is, so inserting the
		// same pair twice violates the key.
		db.execSQL("CREATE TABLE "+DatabaseContract.PATH_CONTENT_MEDIAS+" ("
				+BaseColumns._ID+" INTEGER,"
				+DatabaseContract.ContentMediasEntry.COLUMN_MEDIAS_ID+" INTEGER,"
				+DatabaseContract.COLUMN_API_KEY+" TEXT, PRIMARY KEY ("+BaseColumns._ID+", "+DatabaseContract.ContentMediasEntry.COLUMN_MEDIAS_ID+") "
				+");");

		db.execSQL("CREATE TABLE "+DatabaseContract.PATH_CONTENT_CATEGORIES+" ("
				+BaseColumns._ID+" INTEGER,"
				+DatabaseContract.ContentCategoriesEntry.COLUMN_CATEGORIES_ID+" INTEGER,"
				+DatabaseContract.COLUMN_API_KEY+" TEXT, PRIMARY KEY ("+BaseColumns._ID+", "+DatabaseContract.ContentCategoriesEntry.COLUMN_CATEGORIES_ID+") "
				+");");
		
		// A TEXT key is not a rowid alias, so SQLite generates no ids here and callers must supply
		// them.
		db.execSQL("CREATE TABLE "+DatabaseContract.PATH_NOTIFICATIONS+" ("
				+BaseColumns._ID+" TEXT PRIMARY KEY,"
				+DatabaseContract.NotificationsEntry.COLUMN_TEXT+" TEXT,"
				+DatabaseContract.NotificationsEntry.COLUMN_DATE+" REAL,"
				+DatabaseContract.NotificationsEntry.COLUMN_LINK+" INTEGER,"
				+DatabaseContract.NotificationsEntry.COLUMN_TYPE+" TEXT,"
				+DatabaseContract.NotificationsEntry.COLUMN_SEEN+" INTEGER,"
				+DatabaseContract.COLUMN_API_KEY+" TEXT"
				+");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS keeps the upgrade from failing when a table is absent; no foreign keys link
		// the tables, so the order of the drops does not matter.
		db.execSQL("DROP TABLE IF EXISTS "+DatabaseContract.PATH_FAVOURITE);
		db.execSQL("DROP TABLE IF EXISTS "+DatabaseContract.PATH_CONTENT);
		db.execSQL("DROP TABLE IF EXISTS "+DatabaseContract.PATH_CATEGORIES);
		db.execSQL("DROP TABLE IF EXISTS "+DatabaseContract.PATH_MEDIAS);
		db.execSQL("DROP TABLE IF EXISTS "+DatabaseContract.PATH_CONTENT_MEDIAS);
		db.execSQL("DROP TABLE IF EXISTS "+DatabaseContract.PATH_CONTENT_CATEGORIES);
		db.execSQL("DROP TABLE IF EXISTS "+DatabaseContract.PATH_NOTIFICATIONS);

		// oldVersion and newVersion are ignored, so every upgrade path ends with the current
		// schema and empty tables.
		onCreate(db);
	}

}
