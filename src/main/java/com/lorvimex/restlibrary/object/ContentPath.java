/*
 * Path content that adds one KML URI string to the point-of-interest data, read from and written
 * to the kml_uri column after the parent's columns.
 */
package com.lorvimex.restlibrary.object;

import android.content.ContentValues;
import android.database.Cursor;

public class ContentPath extends ContentPoi
{
    private String kml_uri;

    public String getKml_uri()
    {
        return kml_uri;
    }

    public void setKml_uri(String kml_uri)
    {
        this.kml_uri = kml_uri;
    }

    public ContentPath()
    {
        super();
    }

    public ContentPath(Cursor cursor)
    {
        super(cursor);
        setKml_uri(cursor.getString(cursor.getColumnIndex("kml_uri")));
    }

    @Override
    public ContentValues getContentValues()
    {
        ContentValues entry = super.getContentValues();
        entry.put("kml_uri", getKml_uri());
        return entry;
    }

    @Override
    public String toString()
    {
        // Prints id and name joined by a dash, for example 7-Trail.
        return get_id() + "-" + get_name();
    }
}
