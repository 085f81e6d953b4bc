/*
 * Exercises the app's content provider through a ContentResolver, using the URIs that
 * DatabaseContract builds. Contents loaded from the test CMS are queried by category, by id and
 * with their medias, then wiped. Categories are added by bulk insert, and a parsed content by a
 * single insert. Favourites are added and removed on the application object. Each test positions
 * its own cursors with moveToNext and closes them itself, while the ids helper drains a cursor and
 * closes it.
 */
package com.lorvimex;

import static com.lorvimex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.database.DatabaseContract;
import com.lorvimex.restlibrary.listeners.ContentsRequestListener;
import com.lorvimex.restlibrary.object.Category;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.ContentNews;
import com.lorvimex.restlibrary.object.ContentPoi;
import com.lorvimex.restlibrary.object.Media;
import com.lorvimex.restlibrary.parser.CategoriesParser;
import com.lorvimex.restlibrary.parser.ContentsParser;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The stored contents behind DatabaseProvider's URIs, and the favourites kept beside them. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {

    @Test
    public void storedContentsAreFoundByCategoryIdAndMedias() throws Exception {
        // Starts the test CMS that getContents reads from. The activity gives the request a
        // Context and also supplies the ContentResolver used below.
        AppTestSupport.startCms();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A list rather than a plain variable, because the anonymous listener and the waitUntil
        // lambda can only read effectively final locals, not assign them.
        List<List<Content>> loaded = new ArrayList<>();
        // Only onRequestComplete acts. Progress and error callbacks are ignored, so a failed load
        // just leaves loaded empty.
        baseApp.getContents(activity, new ContentsRequestListener() {
            @Override
            public void onRequestComplete(List<Content> contents) {
                loaded.add(contents);
            }

            @Override
            public void onProgress(double progress, String message) {
            }

            @Override
            public void onError() {
            }
        }, null, true);
        // Blocks until the first list has arrived, so the rows the queries below read are already
        // stored.
        waitUntil(() -> !loaded.isEmpty());
        ContentResolver resolver = activity.getContentResolver();

        // A Category with only its id set is enough to build its content URI. Category 31 is
        // expected to hold exactly contents 301 and 303.
        Category museums = new Category();
        museums.set_id(31);
        assertEquals(Set.of(301, 303), ids(resolver.query(DatabaseContract.getContentUri(activity, museums), null, null, null, null)));

        // An id URI gives one row. moveToNext puts the cursor on it before ContentPoi reads its
        // columns, and the cursor is closed once the object is built.
        Cursor row = resolver.query(DatabaseContract.getContentUri(activity, 301), null, null, null, null);
        row.moveToNext();
        ContentPoi museum = new ContentPoi(row);
        row.close();
        // A delta of 0 demands the exact stored latitude. The tags must come back as the ordered
        // list museum, history.
        assertEquals(45.4385, museum.getLatitude(), 0);
        assertEquals("1 Museum street", museum.getAddress());
        assertEquals(List.of("museum", "history"), museum.getTags());
        // Content 101 has no latitude, and it must read back as null rather than 0.
        row = resolver.query(DatabaseContract.getContentUri(activity, 101), null, null, null, null);
        row.moveToNext();
        assertNull(new ContentPoi(row).getLatitude());
        row.close();

        // Medias are read from the database for the content. They come back ordered 1010 then
        // 1011, and there are exactly two of them.
        Media[] medias = museum.getMediasFromDatabase(activity);
        assertEquals(1010, medias[0].get_id());
        assertEquals(1011, medias[1].get_id());
        assertEquals(2, medias.length);

        // Both an update and a path the provider doesn't match (here a non-numeric segment after
        // the content URI) must throw UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> resolver.update(DatabaseContract.getContentUri(activity, 301), new ContentValues(), null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.query(Uri.withAppendedPath(DatabaseContract.getContentUri(activity), "abc"), null, null, null, null));

        // The delete-all URI must remove at least one row and leave both contents and medias
        // empty.
        assertTrue(resolver.delete(DatabaseContract.getDeleteAllUri(activity), null, null) > 0);
        assertEquals(Set.of(), ids(resolver.query(DatabaseContract.getContentUri(activity), null, null, null, null)));
        assertEquals(Set.of(), ids(resolver.query(DatabaseContract.getMediasUri(activity), null, null, null, null)));
    }

    @Test
    public void bulkInsertCountsItsRowsAndAStoredCategoryCanBeSavedAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // Category 3 with children 31 and 32. The parent's values are made with true and the
        // children's with false. The bulk insert must report one count per ContentValues, here 3.
        Category places = CategoriesParser.parseArrayCategories(new JSONArray(
                "[{\"id\": 3, \"name\": \"Places\", \"children\": [{\"id\": 31}, {\"id\": 32}]}]")).get(0);
        assertEquals(3, resolver.bulkInsert(DatabaseContract.getCategoryUri(app), new ContentValues[]{places.getContentValues(true),
                places.get_children()[0].getContentValues(false), places.get_children()[1].getContentValues(false)}));

        // Selects only the row stored with is_main = 1, the parent. A Category rebuilt from that
        // cursor must still produce its name when asked for values again.
        Cursor row = resolver.query(DatabaseContract.getCategoryUri(app), null, "is_main = 1", null, null);
        row.moveToNext();
        Category stored = new Category(row);
        row.close();
        assertEquals("Places", stored.getContentValues(true).getAsString("name"));
    }

    @Test
    public void aContentStoredWithoutTagsReadsBackWithNoneAndTakesMedias() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The JSON has no tags key, so this checks how a content stored without tags reads back by
        // id.
        Content saved = ContentsParser.parseJson("[{\"id\": 1, \"subtype\": \"news\", \"name\": \"A\"}]").get(0);
        app.getContentResolver().insert(DatabaseContract.getContentUri(app), saved.getContentValues());

        Cursor row = app.getContentResolver().query(DatabaseContract.getContentUri(app, 1), null, null, null, null);
        row.moveToNext();
        Content read = new ContentNews(row);
        row.close();
        // Missing tags read back as an empty list, not null. The read object still accepts a first
        // media: addMedia returns true and the array grows from none to one.
        assertEquals(List.of(), read.getTags());
        assertTrue(read.addMedia(new Media()));
        assertEquals(1, read.getMedias().length);
    }

    @Test
    public void favouritesKeepOneEntryPerContent() throws Exception {
        // Before anything is added, getFavourites gives null rather than an empty list.
        baseApp app = (baseApp) org.robolectric.RuntimeEnvironment.getApplication();
        List<Content> contents = ContentsParser.parseJson("[{\"id\": 1, \"subtype\": \"poi\", \"name\": \"A\"}, {\"id\": 2, \"subtype\": \"news\", \"name\": \"B\"}]");
        assertNull(app.getFavourites());

        // Adding content 1 twice still leaves two entries, one per content, and the first keeps
        // its ContentPoi subtype.
        app.addFavourite(contents.get(0));
        app.addFavourite(contents.get(1));
        app.addFavourite(contents.get(0));
        assertEquals(2, app.getFavourites().size());
        assertTrue(app.getFavourites().get(0) instanceof ContentPoi);

        // Removal goes by content: after removing 1 only 2 is a favourite. Removing the last one
        // leaves an empty list, not null.
        app.removeFavourite(contents.get(0));
        assertFalse(app.isFavourite(contents.get(0)));
        assertTrue(app.isFavourite(contents.get(1)));
        app.removeFavourite(contents.get(1));
        assertTrue(app.getFavourites().isEmpty());
    }

    /**
     * Collects every row's _id into a TreeSet, so duplicates collapse and the values sort
     * ascending, then closes the cursor. An empty cursor gives an empty set.
     */
    private static Set<Integer> ids(Cursor cursor) {
        Set<Integer> ids = new TreeSet<>();
        while (cursor.moveToNext())
            ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
        cursor.close();
        return ids;
    }
}
