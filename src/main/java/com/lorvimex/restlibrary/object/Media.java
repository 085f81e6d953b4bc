/*
 * Serializable media record moved between a database row and a ContentValues map. The Cursor
 * constructor reads eight named columns and getContentValues writes the same names, so the two
 * must change together. The type string is matched to MediaTypes ignoring case, with image as the
 * fallback. Position gives the order used by compareMediaPosition and by the sort in
 * Content.getMediasFromDatabase.
 */
package com.lorvimex.restlibrary.object;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorvimex.restlibrary.models.MediaTypes;

import java.io.Serializable;

public class Media implements Serializable
{


    /**
     * Unsaved defaults: -1 for id, updated_at and position, image as type, and empty strings for
     * the file, URL and thumbnail fields.
     */
    public Media()
    {
        _id = -1;
        _updated_at = -1;
        _type = MediaTypes.image;
        _filename = "";
        _url = "";
        _thumb = "";
        _thumb_prototype = "";
        _position = -1;
    }

    /**
     * Reads the row the cursor is on, so the caller must position it, and every named column must
     * be present in the query.
     */
    public Media(Cursor cursor)
    {
        set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        set_updated_at(cursor.getLong(cursor.getColumnIndex("updated_at")));
        set_type(cursor.getString(cursor.getColumnIndex("type")));
        set_filename(cursor.getString(cursor.getColumnIndex("filename")));
        set_url(cursor.getString(cursor.getColumnIndex("url")));
        set_thumb(cursor.getString(cursor.getColumnIndex("thumb")));
        set_thumb_prototype(cursor.getString(cursor.getColumnIndex("thumb_prototype")));
        set_position(cursor.getInt(cursor.getColumnIndex("position")));
    }

    public long get_updated_at()
    {
        return _updated_at;
    }

    public void set_updated_at(long _updated_at)
    {
        this._updated_at = _updated_at;
    }

    public int get_id()
    {
        return _id;
    }

    public void set_id(int _id)
    {
        this._id = _id;
    }

    public MediaTypes get_type()
    {
        return _type;
    }

    public void set_type(MediaTypes _type)
    {
        this._type = _type;
    }

    /**
     * Resets to image first, so null or an unknown name keeps image; otherwise the first constant
     * matching ignoring case wins. This reads back what getContentValues writes with
     * String.valueOf.
     */
    public void set_type(String _type)
    {
        this._type = MediaTypes.image;
        if (_type != null)
        {
            MediaTypes[] values = MediaTypes.values();
            for (MediaTypes value : values)
            {
                if (_type.equalsIgnoreCase(value.toString()))
                {
                    this._type = value;
                    return;
                }
            }
        }
    }

    public String get_filename()
    {
        return _filename;
    }

    public void set_filename(String _filename)
    {
        this._filename = _filename;
    }

    public String get_url()
    {
        return _url;
    }

    public void set_url(String _url)
    {
        this._url = _url;
    }

    public String get_thumb_prototype()
    {
        return _thumb_prototype;
    }

    public void set_thumb_prototype(String _thumbPrototype)
    {
        this._thumb_prototype = _thumbPrototype;
    }

    public String get_thumb()
    {
        return _thumb;
    }

    public void set_thumb(String _thumb)
    {
        this._thumb = _thumb;
    }

    public int get_position()
    {
        return _position;
    }

    public void set_position(int _position)
    {
        this._position = _position;
    }

    private long _updated_at;
    private int _id;
    private MediaTypes _type;
    private String _filename;
    private String _url;
    private String _thumb;
    private String _thumb_prototype;
    private int _position;

    public ContentValues getContentValues()
    {
        ContentValues entry = new ContentValues();
        entry.put("_id", get_id());
        entry.put("updated_at", get_updated_at());
        entry.put("type", String.valueOf(get_type()));
        entry.put("filename", get_filename());
        entry.put("url", get_url());
        entry.put("thumb", get_thumb());
        entry.put("thumb_prototype", get_thumb_prototype());
        entry.put("position", get_position());
        return entry;
    }

    /**
     * Orders ascending by position, where a negative result puts lhs first. Positions 2 and 5 give
     * a negative number, and the default -1 sorts before any position of 0 or more.
     */
    public static int compareMediaPosition(Media lhs, Media rhs)
    {
        return Double.compare(lhs._position, rhs._position);
    }
}
