/*
 * Feeds JSON text to ContentsParser.parseJson and OverlayParser.parseJson and checks the objects
 * that come back: which subclass each subtype becomes, how coordinates and zoned dates are read,
 * which medias are kept and at what positions, how the raw element is kept, how non-object
 * elements are skipped, and what bad input gives. The tests need no app or CMS, only the Android
 * JSON classes that Robolectric provides.
 */
package com.lorvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.lorvimex.restlibrary.models.ContentSubtypes;
import com.lorvimex.restlibrary.models.MediaTypes;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.ContentEvent;
import com.lorvimex.restlibrary.object.ContentNews;
import com.lorvimex.restlibrary.object.ContentPath;
import com.lorvimex.restlibrary.object.ContentPoi;
import com.lorvimex.restlibrary.object.ContentUrl;
import com.lorvimex.restlibrary.object.MapOverlay;
import com.lorvimex.restlibrary.object.Media;
import com.lorvimex.restlibrary.parser.ContentsParser;
import com.lorvimex.restlibrary.parser.OverlayParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The CMS's contents (and map overlays) JSON as the app reads it: subtypes, dates, places, medias, tags, and bad input. */
@RunWith(RobolectricTestRunner.class)
public class ContentsParserTest {

    @Test
    public void eachSubtypeBecomesItsClass() throws Exception {
        // The longitude is sent as the string "10.25" and still has to come back as the number
        // 10.25.
        List<Content> contents = ContentsParser.parseJson("["
                + "{\"id\": 1, \"subtype\": \"news\", \"name\": \"N\"},"
                + "{\"id\": 2, \"subtype\": \"poi\", \"latitude\": 45.5, \"longitude\": \"10.25\", \"address\": \"Street\"},"
                + "{\"id\": 3, \"subtype\": \"event\", \"date\": \"2024-05-03T21:00:00+0200\", \"end_date\": \"2024-05-03T23:30:00+0000\","
                + " \"address\": \"Square\", \"location_label\": \"Lawn\"},"
                + "{\"id\": 4, \"subtype\": \"url\", \"target_url\": \"http://127.0.0.1:8089/files/office.html\"},"
                + "{\"id\": 5, \"subtype\": \"path\", \"kml_uri\": \"http://127.0.0.1:8089/files/riverside-walk.kml\"},"
                + "{\"id\": 6, \"subtype\": \"social_photo\"},"
                + "{\"id\": 7, \"subtype\": \"unknown\"}]");

        assertEquals(ContentNews.class, contents.get(0).getClass());
        ContentPoi poi = (ContentPoi) contents.get(1);
        assertEquals(ContentSubtypes.Poi, poi.get_subtype());
        assertEquals(45.5, poi.getLatitude(), 0);
        assertEquals(10.25, poi.getLongitude(), 0);
        assertEquals("Street", poi.getAddress());
        ContentEvent event = (ContentEvent) contents.get(2);
        // A start of 21:00 at +0200 is 19:00 UTC, and the end of 23:30 at +0000 comes 4.5 h later,
        // which is 16200000 ms between the two values, so the parser has to honour each date's
        // offset.
        assertEquals(1714762800000L, event.getDate());
        assertEquals(1714779000000L, event.getEnd_date());
        // The event's address comes from location_label, Lawn, and not from its address field,
        // Square.
        assertEquals("Lawn", event.getAddress());
        assertEquals("http://127.0.0.1:8089/files/office.html", ((ContentUrl) contents.get(3)).getTarget_url());
        assertEquals("http://127.0.0.1:8089/files/riverside-walk.kml", ((ContentPath) contents.get(4)).getKml_uri());
        assertEquals(ContentSubtypes.Social_photo, contents.get(5).get_subtype());
        // The unknown subtype falls back to News.
        assertEquals(ContentSubtypes.News, contents.get(6).get_subtype());
    }

    @Test
    public void mediasTagsAndCategoriesAreKeptInOrder() throws Exception {
        String json = "{\"id\": 101, \"name\": \"Welcome\", \"category\": {\"id\": 1}, \"tags\": [\"city\", \"welcome\"], \"medias\": ["
                + "{\"id\": 1003, \"type\": \"video\", \"url\": \"http://127.0.0.1:8089/watch?v=demoVideo01\"},"
                + "{\"type\": \"image\", \"url\": \"http://127.0.0.1:8089/files/no-id.png\"},"
                + "{\"id\": 1001, \"type\": \"image\", \"url\": \"http://127.0.0.1:8089/files/img-red.png\"}]}";
        // The input is two objects joined by a comma, with no brackets around them, and only the
        // first one, id 101, comes back.
        List<Content> contents = ContentsParser.parseJson(json + ", {\"id\": 0, \"name\": \"no id\"}");

        assertEquals(1, contents.size());
        Content content = contents.get(0);
        assertEquals(List.of("city", "welcome"), content.getTags());
        assertEquals(1, content.getCategories()[0].get_id());
        Media[] medias = content.getMedias();
        // Three medias are sent and two are kept: the one without an id is left out. Positions
        // keep each media's index in the JSON array, 0 and 2, and are not renumbered.
        assertEquals(2, medias.length);
        assertEquals(MediaTypes.video, medias[0].get_type());
        assertEquals(0, medias[0].get_position());
        assertEquals(1001, medias[1].get_id());
        assertEquals(2, medias[1].get_position());
        // The whole element is kept, for the favourites and the recently seen list.
        assertEquals(new JSONObject(json).toString(), content.getJsonString());
    }

    @Test
    public void elementsThatAreNotObjectsAreSkipped() throws Exception {
        // A null at the top level and a null inside the category array are both skipped. The
        // category field may be an array as well as a single object.
        Content content = ContentsParser.parseJson("[null, {\"id\": 1, \"category\": [null, {\"id\": 31}]}]").get(0);
        assertEquals(1, content.getCategories().length);
        assertEquals(31, content.getCategories()[0].get_id());

        List<MapOverlay> overlays = OverlayParser.parseJson(new JSONArray("[null, {\"imagePath\": \"http://127.0.0.1:8089/files/overlay.png\"}]"));
        assertEquals(1, overlays.size());
        assertEquals("http://127.0.0.1:8089/files/overlay.png", overlays.get(0).getImagePath());
    }

    @Test
    public void badJsonIsAnError() {
        // A JSON object where an array is expected gives null, while truncated text throws
        // JSONException.
        assertNull(ContentsParser.parseJson(new JSONObject()));
        assertThrows(JSONException.class, () -> ContentsParser.parseJson("[{\"id\": 1, "));
    }
}
