/*
 * Checks lorvimexUtils' rules without a screen. sortContentByKey is tried with each key and
 * direction, with a location or none, and with featured contents; getFilteredContent runs over a
 * category tree; getDateByXMLString reads server dates. Every helper parses SAMPLE again through
 * ContentsParser, so setFeatured in one check never reaches another. Names are compared as lists,
 * so order is part of each check.
 */
package com.lorvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.lorvimex.restlibrary.models.SortDirections;
import com.lorvimex.restlibrary.models.SortTypes;
import com.lorvimex.restlibrary.object.Category;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.parser.CategoriesParser;
import com.lorvimex.restlibrary.parser.ContentsParser;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the lists rest on: lorvimexUtils' sort, category filter and date parsing. */
@RunWith(RobolectricTestRunner.class)
public class SortFilterDateRulesTest {

    // Two events, a place and a news item, as the CMS sends them; the place is at (45.0, 11.0).
    private static final String SAMPLE = "["
            + "{\"id\": 1, \"subtype\": \"event\", \"name\": \"Concert\", \"position\": 3, \"created_at\": \"2024-05-03T09:00:00+0200\","
            + " \"date\": \"2024-06-01T20:00:00+0200\", \"latitude\": 45.009, \"longitude\": 11.0, \"category\": [{\"id\": 31}]},"
            + "{\"id\": 2, \"subtype\": \"poi\", \"name\": \"Bakery\", \"position\": 1, \"created_at\": \"2024-05-01T09:00:00+0200\","
            + " \"latitude\": 45.0, \"longitude\": 11.0, \"category\": [{\"id\": 32}]},"
            + "{\"id\": 3, \"subtype\": \"news\", \"name\": \"Agenda\", \"position\": 2, \"created_at\": \"2024-05-02T09:00:00+0200\","
            + " \"category\": [{\"id\": 1}]},"
            + "{\"id\": 4, \"subtype\": \"event\", \"name\": \"Art fair\", \"position\": 4, \"created_at\": \"2024-04-30T09:00:00+0200\","
            + " \"date\": \"2024-06-10T10:00:00+0200\", \"latitude\": 45.0045, \"longitude\": 11.0, \"category\": [{\"id\": 3}]}]";

    @Test
    public void eachSortKeyOrdersTheContents() throws Exception {
        // The position values are Bakery 1, Agenda 2, Concert 3 and Art fair 4.
        assertEquals(Arrays.asList("Bakery", "Agenda", "Concert", "Art fair"), sorted(SortTypes.position, SortDirections.ASC));
        // Newest created_at first: Concert was created a day after Agenda, Agenda a day after
        // Bakery, and Art fair earliest of all.
        assertEquals(Arrays.asList("Concert", "Agenda", "Bakery", "Art fair"), sorted(SortTypes.creation_desc, SortDirections.DESC));
        // Events by their date, anything else by name.
        assertEquals(Arrays.asList("Concert", "Art fair"), names(lorvimexUtils.sortContentByKey(events(), SortTypes.date, SortDirections.ASC)));
        // date_desc puts Art fair, the later event, first.
        assertEquals(Arrays.asList("Art fair", "Concert"), names(lorvimexUtils.sortContentByKey(events(), SortTypes.date_desc, SortDirections.DESC)));
        // With no events, the date key falls back to name, so Agenda comes before Bakery.
        assertEquals(Arrays.asList("Agenda", "Bakery"), names(lorvimexUtils.sortContentByKey(
                without("Concert", "Art fair"), SortTypes.date, SortDirections.ASC)));
    }

    @Test
    public void distanceSortNeedsThePositionElseSortsByName() throws Exception {
        // From the bakery, Art fair is 0.0045 degrees north, about 500 m, and Concert is 0.009
        // degrees north, about 1 km. They follow in that order, and Agenda, which has no position,
        // comes last.
        Location atBakery = new Location("gps");
        atBakery.setLatitude(45.0);
        atBakery.setLongitude(11.0);
        // A content without a place goes last.
        assertEquals(Arrays.asList("Bakery", "Art fair", "Concert", "Agenda"),
                names(lorvimexUtils.sortContentByKey(sample(), atBakery, SortTypes.distance)));
        // With no location, the same contents are sorted by name.
        assertEquals(Arrays.asList("Agenda", "Art fair", "Bakery", "Concert"),
                names(lorvimexUtils.sortContentByKey(sample(), null, SortTypes.distance)));
    }

    @Test
    public void featuredContentsGoFirstExceptInTheDateSort() throws Exception {
        List<Content> list = sample();
        // Index 3 is Art fair, which moves ahead of the position order Bakery, Agenda, Concert.
        list.get(3).setFeatured(true);
        assertEquals(Arrays.asList("Art fair", "Bakery", "Agenda", "Concert"),
                names(lorvimexUtils.sortContentByKey(list, SortTypes.position, SortDirections.ASC)));

        List<Content> events = events();
        events.get(1).setFeatured(true);
        // In the ascending date sort, the featured Art fair keeps its place after the earlier
        // Concert.
        assertEquals(Arrays.asList("Concert", "Art fair"), names(lorvimexUtils.sortContentByKey(events, SortTypes.date, SortDirections.ASC)));
        events = events();
        events.get(0).setFeatured(true);
        // In date_desc, the featured Concert does move ahead of the later Art fair.
        assertEquals(Arrays.asList("Concert", "Art fair"), names(lorvimexUtils.sortContentByKey(events, SortTypes.date_desc, SortDirections.DESC)));
    }

    @Test
    public void categoryFilterKeepsTheCategoryAndItsChildren() throws Exception {
        // A Places category with id 3, whose children are 31 and 32.
        Category places = CategoriesParser.parseArrayCategories(new JSONArray(
                "[{\"id\": 3, \"name\": \"Places\", \"children\": [{\"id\": 31}, {\"id\": 32}]}]")).get(0);
        // Concert (31), Bakery (32) and Art fair (3) pass, in input order; Agenda, in category 1,
        // does not.
        assertEquals(Arrays.asList("Concert", "Bakery", "Art fair"), names(lorvimexUtils.getFilteredContent(sample(), places)));
        assertEquals(Arrays.asList("Concert"), names(lorvimexUtils.getFilteredContent(sample(), places.get_children()[0])));
        // A null category keeps nothing rather than everything.
        assertTrue(lorvimexUtils.getFilteredContent(sample(), null).isEmpty());
    }

    @Test
    public void serverDatesKeepTheirOffsetAndUnreadableOnesBecomeNow() {
        assertEquals(1717264800000L, lorvimexUtils.getDateByXMLString("2024-06-01T20:00:00+0200"));
        // 20:00 at +0200 and 18:00 at +0000 are the same instant, so both strings give the same
        // milliseconds.
        assertEquals(1717264800000L, lorvimexUtils.getDateByXMLString("2024-06-01T18:00:00+0000"));
        long before = System.currentTimeMillis();
        // An unreadable string gives the current time, checked to lie between the clock readings
        // taken before and after.
        long date = lorvimexUtils.getDateByXMLString("1 June 2024");
        assertTrue(date >= before && date <= System.currentTimeMillis());
    }

    // ---- helpers ----

    private static List<Content> sample() throws Exception {
        return ContentsParser.parseJson(new JSONArray(SAMPLE));
    }

    private static List<Content> events() throws Exception {
        // Concert and Art fair, in SAMPLE order.
        List<Content> events = new ArrayList<>();
        for (Content c : sample())
            if (c.get_id() == 1 || c.get_id() == 4)
                events.add(c);
        return events;
    }

    private static List<Content> without(String... names) throws Exception {
        List<Content> list = sample();
        // Contents are removed by exact name.
        list.removeIf(c -> Arrays.asList(names).contains(c.get_name()));
        return list;
    }

    private static List<String> sorted(SortTypes sort, SortDirections direction) throws Exception {
        return names(lorvimexUtils.sortContentByKey(sample(), sort, direction));
    }

    private static List<String> names(List<Content> contents) {
        List<String> names = new ArrayList<>();
        for (Content c : contents)
            names.add(c.get_name());
        return names;
    }
}
