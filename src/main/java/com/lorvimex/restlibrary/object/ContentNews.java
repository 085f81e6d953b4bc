/*
 * News content with no extra fields, reusing the base mapping and printing itself as id-dash-name.
 */
package com.lorvimex.restlibrary.object;

import android.database.Cursor;

public class ContentNews extends Content
{
    public ContentNews()
    {
        super();
    }

    public ContentNews(Cursor cursor)
    {
        super(cursor);
    }

    @Override
    public String toString()
    {
        return get_id() + "-" + get_name();
    }
}
