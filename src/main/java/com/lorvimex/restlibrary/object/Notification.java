/*
 * Notification record with a string id, text, date, link, type and seen flag, moved between a
 * database row and a ContentValues map under the same column names. saveContentAsSeen changes the
 * seen flag and writes the whole record back through the content provider URI built for this id.
 */
package com.lorvimex.restlibrary.object;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lorvimex.restlibrary.database.DatabaseContract;
import com.lorvimex.restlibrary.models.NotificationType;

public class Notification
{
    private String _id;
    private String text;
    private long _date;
    private int _link;
    private NotificationType type;
    private boolean seen;

    /**
     * Defaults: empty id and text, -1 for date and link, Home as type, and unseen.
     */
    public Notification()
    {
        _id = "";
        text = "";
        _date = -1;
        _link = -1;
        type = NotificationType.Home;
        seen = false;
    }

    public ContentValues getContentValues()
    {
        ContentValues entry = new ContentValues();
        entry.put("_id", get_id());
        entry.put("text", getText());
        entry.put("date", get_date());
        entry.put("link", get_link());
        entry.put("type", String.valueOf(getType()));
        // seen is stored as 1 or 0, and the Cursor constructor reads any value above 0 as true.
        entry.put("seen", isSeen() ? 1 : 0);
        return entry;
    }

    public Notification(Cursor cursor)
    {
        set_id(cursor.getString(cursor.getColumnIndex("_id")));
        setText(cursor.getString(cursor.getColumnIndex("text")));
        set_date(cursor.getLong(cursor.getColumnIndex("date")));
        set_link(cursor.getInt(cursor.getColumnIndex("link")));
        setType(cursor.getString(cursor.getColumnIndex("type")));
        setSeen(cursor.getInt(cursor.getColumnIndex("seen")) > 0);
    }

    public String get_id()
    {
        return _id;
    }

    public void set_id(String _id)
    {
        this._id = _id;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public long get_date()
    {
        return _date;
    }

    public void set_date(long _date)
    {
        this._date = _date;
    }

    public int get_link()
    {
        return _link;
    }

    public void set_link(int _link)
    {
        this._link = _link;
    }

    public NotificationType getType()
    {
        return type;
    }

    public void setType(NotificationType type)
    {
        this.type = type;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either one keeps Home, as does a name
     * that matches no constant; matching ignores case.
     */
    public void setType(String type)
    {
        this.type = NotificationType.Home;
        if (!TextUtils.isEmpty(type))
        {
            NotificationType[] values = NotificationType.values();
            for (NotificationType value : values)
            {
                if (type.equalsIgnoreCase(value.toString()))
                {
                    this.type = value;
                    return;
                }
            }
        }
    }

    public boolean isSeen()
    {
        return seen;
    }

    public void setSeen(boolean seen)
    {
        this.seen = seen;
    }

    /**
     * The flag is set in memory before the update, so it stays changed even if no row is updated.
     * No selection is passed, so the rows touched depend only on the URI. The return value is the
     * row count from ContentResolver.update.
     */
    public int saveContentAsSeen(Context context, boolean seen)
    {
        setSeen(seen);
        Uri uri = DatabaseContract.getNotificationsUri(context, _id);
        return context.getContentResolver().update(uri, getContentValues(), null, null);
    }
}
