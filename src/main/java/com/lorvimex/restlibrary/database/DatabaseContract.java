package com.lorvimex.restlibrary.database;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.lorvimex.R;
import com.lorvimex.restlibrary.object.Category;
import com.lorvimex.restlibrary.object.Content;

public class DatabaseContract {

	/**
	 * DatabaseHelper adds this column to all seven tables it creates, on top of each entry's own
	 * columns.
	 */
	public static final String COLUMN_API_KEY = "api_key";
	public static final String PATH_CONTENT = "contents";
	public static final String PATH_FAVOURITE = "favourites";
	/**
	 * In this class, this path and the other with-category, with-content and by-content-id paths
	 * appear only in URI builders, always followed by an id; no table is created under these
	 * names.
	 */
	public static final String PATH_CONTENT_WITH_CATEGORY = "contents_with_category";
	public static final String PATH_CATEGORIES = "categories";
	public static final String PATH_MEDIAS = "medias";
	public static final String PATH_MEDIAS_WITH_CONTENT = "medias_with_content";
	public static final String PATH_NOTIFICATIONS = "notifications";
	public static final String PATH_CONTENT_MEDIAS = "content_medias";
	public static final String PATH_CONTENT_CATEGORIES = "content_categories";
	public static final String PATH_NOTIFICATIONS_BY_CONTENT_ID = "notifications_by_content_id";
	/**
	 * Used only by getDeleteAllUri; no table carries this name.
	 */
	public static final String PATH_DELETE_ALL = "delete";

	/**
	 * Apart from the BaseColumns _ID, the only column is a timestamp that DatabaseHelper defaults
	 * to the time the row is inserted.
	 */
	public static class FavouriteEntry implements BaseColumns {
		public static final String TABLE_NAME = PATH_FAVOURITE;
		public static final String COLUMN_TIME_STAMP = "timestamp"; // DATETIME
	}

	public static class ContentEntry implements BaseColumns {
		public static final String TABLE_NAME = PATH_CONTENT;
		public static final String COLUMN_DESCRIPTION = "description"; // TEXT
		public static final String COLUMN_DESCRIPTION_HTML = "description_html"; // TEXT
		public static final String COLUMN_DESCRIPTION_TEXT = "description_text"; // TEXT
		public static final String COLUMN_NAME = "name"; // TEXT
		public static final String COLUMN_POSITION = "position"; // INTEGER (manual
																// sort)
		public static final String COLUMN_SORT = "sort"; // INTEGER
		public static final String COLUMN_ENABLED = "enabled"; // INTEGER
		public static final String COLUMN_CREATED_AT = "created_at"; // INTEGER
		public static final String COLUMN_UPDATED_AT = "updated_at"; // INTEGER
		public static final String COLUMN_WEBSITE = "website"; // TEXT (url)
		public static final String COLUMN_PHONE = "phone"; // TEXT
		public static final String COLUMN_SUBTYPE = "subtype"; // TEXT

		public static final String COLUMN_TYPE = "type"; // TEXT
		/**
		 * Declared TEXT in the table, so the JSON is kept as a plain string.
		 */
		public static final String COLUMN_JSON = "json_string"; // TEXT (Json)
		public static final String COLUMN_SHARE_URL = "share_url"; // TEXT
		public static final String COLUMN_EMAIL = "email"; // TEXT (email)
		public static final String COLUMN_FEATURED = "featured"; // INTEGER
		public static final String COLUMN_MAIN_BUTTON_LINK = "main_button_link"; // TEXT
		public static final String COLUMN_MAIN_BUTTON_TEXT = "main_button_text"; // TEXT
		public static final String COLUMN_TAGS = "tags"; // TEXT
		public static final String COLUMN_TARGET_URL = "target_url"; // TEXT

		public static final String COLUMN_LATITUDE = "latitude"; // REAL
		public static final String COLUMN_LONGITUDE = "longitude"; // REAL
		public static final String COLUMN_DISTANCE = "distance"; // REAL
		public static final String COLUMN_ADDRESS = "address"; // TEXT
		public static final String COLUMN_ENABLED_FROM = "enabled_from"; // REAL
		public static final String COLUMN_ENABLED_TO = "enabled_to"; // REAL
		public static final String COLUMN_DATE = "date"; // REAL
		public static final String COLUMN_END_DATE = "end_date"; // REAL
		public static final String COLUMN_EXPIRES_AT = "expires_at"; // REAL
		public static final String COLUMN_KML_URI = "kml_uri"; // TEXT
	}

	public static class CategoryEntry implements BaseColumns {
		public static final String TABLE_NAME = PATH_CATEGORIES;
		public static final String COLUMN_CODE = "code"; // TEXT
		public static final String COLUMN_NUM_CONTENTS = "num_contents"; // INTEGER
		public static final String COLUMN_NAME = "name"; // TEXT
		/**
		 * Unlike contents.sort, this column is TEXT both here and in the table DatabaseHelper
		 * creates.
		 */
		public static final String COLUMN_SORT = "sort"; // TEXT
		public static final String COLUMN_SORT_DIRECTION = "sort_direction"; // TEXT
		public static final String COLUMN_POSITION = "position"; // INTEGER (manual
																// sort)
		public static final String COLUMN_ENABLED = "enabled"; // INTEGER
		public static final String COLUMN_UPDATED_AT = "updated_at"; // INTEGER
		public static final String COLUMN_CONTENT_URL = "content_url"; // TEXT
		public static final String COLUMN_CATEGORY_IMAGE = "category_img"; // TEXT
		public static final String COLUMN_CATEGORY_LAYOUT = "category_layout"; // TEXT
		/**
		 * Kept as TEXT in the table, so children is stored as a single string.
		 */
		public static final String COLUMN_CHILDREN = "children"; // TEXT
		public static final String COLUMN_ISMAIN = "is_main"; // INTEGER
	}

	public static class MediaEntry implements BaseColumns {
		public static final String TABLE_NAME = PATH_MEDIAS;
		public static final String COLUMN_UPDATED_AT = "updated_at"; // INTEGER
		public static final String COLUMN_TYPE = "type"; // TEXT
		public static final String COLUMN_FILENAME = "filename"; // TEXT
		public static final String COLUMN_URL = "url"; // TEXT
		public static final String COLUMN_THUMB = "thumb"; // TEXT
		public static final String COLUMN_THUMB_PROTOTYPE = "thumb_prototype"; // TEXT
		public static final String COLUMN_POSITION = "position"; // INTEGER
	}
	
	/**
	 * This table's _ID is TEXT in DatabaseHelper, so notification ids are strings;
	 * getNotificationsUri(Context, String) takes one as a String.
	 */
	public static class NotificationsEntry implements BaseColumns {
		public static final String TABLE_NAME = PATH_NOTIFICATIONS;
		public static final String COLUMN_TEXT = "text"; // TEXT
		public static final String COLUMN_DATE = "date"; // REAL
		/**
		 * Declared INTEGER in the notifications table.
		 */
		public static final String COLUMN_LINK = "link"; // INTEGER
		public static final String COLUMN_TYPE = "type"; // TEXT
		public static final String COLUMN_SEEN = "seen"; // INTEGER
	}

	/**
	 * Link table whose primary key is the pair (_ID, medias_id), so each pair can be stored only
	 * once.
	 */
	public static class ContentMediasEntry implements BaseColumns {
		public static final String TABLE_NAME = PATH_CONTENT_MEDIAS;
		public static final String COLUMN_MEDIAS_ID = "medias_id";
	}

	/**
	 * Same layout as ContentMediasEntry, keyed on the pair (_ID, categories_id).
	 */
	public static class ContentCategoriesEntry implements BaseColumns {
		public static final String TABLE_NAME = PATH_CONTENT_CATEGORIES;
		public static final String COLUMN_CATEGORIES_ID = "categories_id";
	}

	/**
	 * The authority comes from the content_provider string resource, so every URI built here
	 * follows that resource.
	 */
	public static String getAuthority(Context context) {
		return context.getString(R.string.content_provider);
	}

	public static Uri getBaseContentUri(Context context) {
		return Uri.parse("content://" + getAuthority(context));
	}

	public static Uri getFavouriteUri(Context context) {
		return getBaseContentUri(context).buildUpon().appendPath(PATH_FAVOURITE)
				.build();
	}

	public static Uri getContentUri(Context context) {
		return getContentUri(context, null);
	}

	public static Uri getContentUri(Context context, Category category) {
		Uri uri = getBaseContentUri(context)
				.buildUpon()
				.appendPath(
						category == null ? PATH_CONTENT
								: PATH_CONTENT_WITH_CATEGORY).build();
		if (category != null)
			uri = uri.buildUpon()
					.appendPath(String.valueOf(category.get_id())).build();

		return uri;
	}

	public static Uri getContentUri(Context context, int content_id) {
		return getBaseContentUri(context).buildUpon().appendPath(PATH_CONTENT)
				.appendPath(String.valueOf(content_id)).build();
	}

	public static Uri getCategoryUri(Context context) {
		return getBaseContentUri(context).buildUpon()
				.appendPath(PATH_CATEGORIES).build();
	}

	public static Uri getMediasUri(Context context) {
		return getMediasUri(context, null);
	}
	
	/**
	 * Same scheme as getContentUri: null gives .../medias, and a content with id 5 gives
	 * .../medias_with_content/5.
	 */
	public static Uri getMediasUri(Context context, Content content) {
		Uri uri = getBaseContentUri(context).buildUpon()
				.appendPath(content == null ? PATH_MEDIAS : PATH_MEDIAS_WITH_CONTENT).build();
		
		if (content != null)
			uri = uri.buildUpon().appendPath(String.valueOf(content.get_id())).build();
		
		return uri;
	}

	public static Uri getContentMediasUri(Context context) {
		return getBaseContentUri(context).buildUpon()
				.appendPath(PATH_CONTENT_MEDIAS).build();
	}

	public static Uri getContentCategoriesUri(Context context) {
		return getBaseContentUri(context).buildUpon()
				.appendPath(PATH_CONTENT_CATEGORIES).build();
	}
	
	public static Uri getNotificationsUri(Context context) {
		return getBaseContentUri(context).buildUpon()
				.appendPath(PATH_NOTIFICATIONS).build();
	}
	
	/**
	 * appendPath percent-encodes the string id, so it stays a single path segment even if it
	 * contains a slash.
	 */
	public static Uri getNotificationsUri(Context context, String content_id) {
		return getBaseContentUri(context).buildUpon()
				.appendPath(PATH_NOTIFICATIONS).appendPath(content_id).build();
	}
	
	/**
	 * Takes the content id as an int and gives .../notifications_by_content_id/<id>.
	 */
	public static Uri getNotificationsByContentIDUri(Context context, int content_id) {
		return getBaseContentUri(context).buildUpon()
				.appendPath(PATH_NOTIFICATIONS_BY_CONTENT_ID).appendPath(String.valueOf(content_id)).build();
	}
	
	/**
	 * Builds .../delete from the same base URI.
	 */
	public static Uri getDeleteAllUri(Context context) {
		return getBaseContentUri(context).buildUpon()
				.appendPath(PATH_DELETE_ALL).build();
	}
}
