/*
 * Link content that adds one target URL string to the base fields, read from and written to the
 * target_url column after the base columns, and printed as id-dash-name.
 */
package com.lorvimex.restlibrary.object;

import android.content.ContentValues;
import android.database.Cursor;

public class ContentUrl extends Content
{
    private String target_url;

    public String getTarget_url()
    {
        return target_url;
    }

    public void setTarget_url(String target_url)
    {
        this.target_url = target_url;
    }

    public ContentUrl()
    {
        super();
    }

    public ContentUrl(Cursor cursor)
    {
        super(cursor);
        setTarget_url(cursor.getString(cursor.getColumnIndex("target_url")));
    }

    @Override
    public ContentValues getContentValues()
    {
        ContentValues entry = super.getContentValues();
        entry.put("target_url", getTarget_url());
        return entry;
    }

    @Override
    public String toString()
    {
        return get_id() + "-" + get_name();
    }
}
