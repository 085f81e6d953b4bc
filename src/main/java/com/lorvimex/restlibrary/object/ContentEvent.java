/*
 * Event content that adds five long time fields to the point-of-interest data. It reads and writes
 * them under same-named columns after the parent's columns, and checks expiry against
 * System.currentTimeMillis().
 */
package com.lorvimex.restlibrary.object;

import android.content.ContentValues;
import android.database.Cursor;

public class ContentEvent extends ContentPoi
{
    private long enabled_from;
    private long enabled_to;
    private long date;
    private long end_date;
    private long expires_at;

    public long getEnabled_from()
    {
        return enabled_from;
    }

    public void setEnabled_from(long enabled_from)
    {
        this.enabled_from = enabled_from;
    }

    public long getEnabled_to()
    {
        return enabled_to;
    }

    public void setEnabled_to(long enabled_to)
    {
        this.enabled_to = enabled_to;
    }

    public long getDate()
    {
        return date;
    }

    public void setDate(long date)
    {
        this.date = date;
    }

    public long getEnd_date()
    {
        return end_date;
    }

    public void setEnd_date(long end_date)
    {
        this.end_date = end_date;
    }

    public long getExpires_at()
    {
        return expires_at;
    }

    public void setExpires_at(long expires_at)
    {
        this.expires_at = expires_at;
    }

    public ContentEvent()
    {
        super();
    }

    public ContentEvent(Cursor cursor)
    {
        super(cursor);
        setEnabled_from(cursor.getLong(cursor.getColumnIndex("enabled_from")));
        setEnabled_to(cursor.getLong(cursor.getColumnIndex("enabled_to")));
        setDate(cursor.getLong(cursor.getColumnIndex("date")));
        setEnd_date(cursor.getLong(cursor.getColumnIndex("end_date")));
        setExpires_at(cursor.getLong(cursor.getColumnIndex("expires_at")));
    }

    @Override
    public ContentValues getContentValues()
    {
        ContentValues entry = super.getContentValues();
        entry.put("enabled_from", getEnabled_from());
        entry.put("enabled_to", getEnabled_to());
        entry.put("date", getDate());
        entry.put("end_date", getEnd_date());
        entry.put("expires_at", getExpires_at());
        return entry;
    }

    /**
     * An end_date of 0 is treated as no end, so the start date decides instead. With date 1000,
     * end_date 0 and now 1500 the event is expired, while an end_date of 2000 would keep it live
     * until then.
     */
    public boolean isExpired()
    {
        if (getEnd_date() == 0)
        {
            return System.currentTimeMillis() >= getDate();
        }
        else
        {
            return System.currentTimeMillis() >= getEnd_date();
        }
    }

    /**
     * Looks only at date, never end_date. It tells whether the start will have passed after offset
     * more milliseconds, so now 1000, offset 500 and date 1400 give true.
     */
    public boolean willBeExpired(long offset)
    {
        return System.currentTimeMillis() + offset >= getDate();
    }

    @Override
    public String toString()
    {
        return get_id() + "-" + get_name();
    }
}
