/*
 * Abstract, serializable base for content items that moves one set of fields between an Android
 * database Cursor row and a ContentValues map. The Cursor constructor reads each column by name
 * through the setters, and getContentValues writes those same column names back, so adding a field
 * means changing both. Subclasses extend each one by calling super first and then handling their
 * own columns. The string overloads of set_type and set_subtype match enum names ignoring case and
 * fall back to a default. Media can be appended in memory with addMedia or loaded separately from
 * a content provider by getMediasFromDatabase.
 */
package com.lorvimex.restlibrary.object;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lorvimex.restlibrary.database.DatabaseContract;
import com.lorvimex.restlibrary.models.ContentSubtypes;
import com.lorvimex.restlibrary.models.ContentTypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public abstract class Content implements Serializable
{
    public void setWebsite(String website)
    {
        this.website = website;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String get_description_text()
    {
        return _description_text;
    }

    public String getWebsite()
    {
        return website;
    }

    public String getPhone()
    {
        return phone;
    }

    public void set_description_text(String _description_text)
    {
        this._description_text = _description_text;
    }

    public String get_description_html()
    {
        return _description_html;
    }

    public void set_description_html(String _description_html)
    {
        this._description_html = _description_html;
    }

    private String _description_text;
    private String _description_html;

    private String jsonString;
    private String shareUrl;
    private String email;
    private boolean featured;
    private String mainButtonText;
    private String mainButtonLink;
    /**
     * Tags are stored as one comma-joined string and split on commas when read, so a tag must not
     * contain a comma or it comes back as several tags.
     */
    private ArrayList<String> tags;

    /**
     * Unsaved defaults: -1 for id, position and sort, disabled, both timestamps set to the
     * construction time, and empty arrays and tag list rather than null. website, phone,
     * jsonString and the two main button fields are left null.
     */
    public Content()
    {
        _description = "";
        _description_html = "";
        _description_text = "";
        _id = -1;
        _name = "";
        _position = -1;
        _sort = -1;
        _enabled = false;
        _created_at = System.currentTimeMillis();
        _updated_at = System.currentTimeMillis();
        categories = new Category[0];
        medias = new Media[0];
        _subtype = ContentSubtypes.News;
        _type = ContentTypes.generic;
        shareUrl = "";
        email = "";
        featured = false;
        tags = new ArrayList<String>();
    }

    public int get_id()
    {
        return _id;
    }

    public String get_name()
    {
        return _name;
    }

    public String get_description()
    {
        return _description;
    }

    public int get_position()
    {
        return _position;
    }

    public int get_sort()
    {
        return _sort;
    }

    public boolean is_enabled()
    {
        return _enabled;
    }

    public long get_created_at()
    {
        return _created_at;
    }

    public long get_updated_at()
    {
        return _updated_at;
    }

    public Category[] getCategories()
    {
        return categories;
    }

    public Media[] getMedias()
    {
        return medias;
    }

    public ContentSubtypes get_subtype()
    {
        return _subtype;
    }

    public ContentTypes get_type()
    {
        return _type;
    }

    /**
     * Any id of 0 or more also switches _enabled on, while a negative id leaves it as it was; for
     * example set_id(12) on a default item makes is_enabled() true. Callers that need a specific
     * flag must call set_enabled after set_id, as the Cursor constructor does.
     */
    public void set_id(int _id)
    {
        this._id = _id;
        if (this._id > -1)
        {
            this._enabled = true;
        }
    }

    public void set_name(String _name)
    {
        this._name = _name;
    }

    public void set_description(String _description)
    {
        this._description = _description;
    }

    public void set_position(int _position)
    {
        this._position = _position;
    }

    public void set_sort(int _sort)
    {
        this._sort = _sort;
    }

    public void set_enabled(boolean _enabled)
    {
        this._enabled = _enabled;
    }

    public void set_created_at(long _created_at)
    {
        this._created_at = _created_at;
    }

    public void set_updated_at(long _updated_at)
    {
        this._updated_at = _updated_at;
    }

    public void setCategories(Category[] categories)
    {
        this.categories = categories;
    }

    public void setMedias(Media[] medias)
    {
        this.medias = medias;
    }

    public void set_subtype(ContentSubtypes _subtype)
    {
        this._subtype = _subtype;
    }

    /**
     * Starts from News, so null or an unrecognised string leaves News. Otherwise the first
     * constant whose toString equals the input ignoring case wins, so "NEWS" and "news" both give
     * News.
     */
    public void set_subtype(String _subtype)
    {
        this._subtype = ContentSubtypes.News;
        if (_subtype != null)
        {
            ContentSubtypes[] values = ContentSubtypes.values();
            for (ContentSubtypes value : values)
            {
                if (_subtype.equalsIgnoreCase(value.toString()))
                {
                    this._subtype = value;
                    return;
                }
            }
        }
    }

    public void set_type(ContentTypes _type)
    {
        this._type = _type;
    }

    /**
     * Same matching as set_subtype(String), with generic as the fallback for null or unmatched
     * input. This is how the type column written by getContentValues is read back.
     */
    public void set_type(String _type)
    {
        this._type = ContentTypes.generic;
        if (_type != null)
        {
            ContentTypes[] values = ContentTypes.values();
            for (ContentTypes value : values)
            {
                if (_type.equalsIgnoreCase(value.toString()))
                {
                    this._type = value;
                    return;
                }
            }
        }
    }

    /**
     * The duplicate check uses List.contains, and so Media.equals, which Media does not override.
     * Only the very same instance is rejected, and a separate Media with the same id is still
     * added. When it is added, the array is copied into one a slot longer with the new item last:
     * two medias become three, with the new one at index 2. Returns true when appended and false
     * when skipped.
     */
    public boolean addMedia(Media media)
    {
        boolean mediaAlreadyExists = Arrays.asList(medias).contains(media);
        if (!mediaAlreadyExists)
        {
            Media[] newMedias = new Media[medias.length + 1];
            for (int i = 0; i < medias.length; i++)
            {
                newMedias[i] = medias[i];
            }
            newMedias[newMedias.length - 1] = media;
            medias = newMedias;
            return true;
        }
        return false;
    }

    private int _id;
    private String _name;
    private String _description;
    private int _position;
    private int _sort;
    private boolean _enabled;
    private long _created_at;
    private long _updated_at;
    private Category[] categories;
    private Media[] medias;
    private ContentSubtypes _subtype;
    private ContentTypes _type;
    private String website;
    private String phone;

    /**
     * Static form of the subtype lookup: returns the first constant whose name matches ignoring
     * case, or News when none does. Unlike set_subtype(String), it calls equalsIgnoreCase on value
     * directly, so value must not be null.
     */
    public static ContentSubtypes getEnumFromString(String value)
    {
        ContentSubtypes[] values = ContentSubtypes.values();
        for (ContentSubtypes type: values)
        {
            if (value.equalsIgnoreCase(type.toString()))
            {
                return type;
            }
        }
        return ContentSubtypes.News;
    }

    /**
     * Builds an item from the row the cursor currently points at, so the caller must have moved it
     * onto a row, and every named column must be in the query. set_enabled runs after set_id, so
     * the stored enabled flag overrides the one set_id derives from the id.
     */
    public Content(Cursor cursor)
    {
        set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        set_description(cursor.getString(cursor.getColumnIndex("description")));
        set_description_html(cursor.getString(cursor.getColumnIndex("description_html")));
        set_description_text(cursor.getString(cursor.getColumnIndex("description_text")));
        set_name(cursor.getString(cursor.getColumnIndex("name")));
        set_position(cursor.getInt(cursor.getColumnIndex("position")));
        set_sort(cursor.getInt(cursor.getColumnIndex("sort")));
        // enabled is stored as an integer, so any nonzero value reads as true; featured below is
        // read the same way.
        set_enabled(cursor.getInt(cursor.getColumnIndex("enabled")) != 0);
        set_created_at(cursor.getLong(cursor.getColumnIndex("created_at")));
        set_updated_at(cursor.getLong(cursor.getColumnIndex("updated_at")));
        setWebsite(cursor.getString(cursor.getColumnIndex("website")));
        setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        set_subtype(cursor.getString(cursor.getColumnIndex("subtype")));
        set_type(cursor.getString(cursor.getColumnIndex("type")));
        setJsonString(cursor.getString(cursor.getColumnIndex("json_string")));
        setShareUrl(cursor.getString(cursor.getColumnIndex("share_url")));
        setEmail(cursor.getString(cursor.getColumnIndex("email")));
        setFeatured(cursor.getInt(cursor.getColumnIndex("featured")) != 0);
        setMainButtonLink(cursor.getString(cursor.getColumnIndex("main_button_link")));
        setMainButtonText(cursor.getString(cursor.getColumnIndex("main_button_text")));
        // Tags are stored comma-joined with a trailing comma. split drops trailing empty strings,
        // so "a,b," reads back as [a, b]; "" splits into one empty string, which is dropped.
        List<String> tagsList = Arrays.asList(cursor.getString(cursor.getColumnIndex("tags")).split(","));
        ArrayList<String> tagsArrayList = new ArrayList<>(tagsList);
        tagsArrayList.remove("");
        setTags(tagsArrayList);
        // Categories and medias are not in the row; they start empty, as in the default constructor.
        categories = new Category[0];
        medias = new Media[0];
    }

    /**
     * Inverse of the Cursor constructor, using the same column names. Categories and medias are
     * not written, matching the reader, which leaves them empty. Every tag is followed by a comma,
     * so [a, b] becomes "a,b," and an empty list becomes "".
     */
    public ContentValues getContentValues()
    {
        ContentValues entry = new ContentValues();
        entry.put("_id", get_id());
        entry.put("description", get_description());
        entry.put("description_html", get_description_html());
        entry.put("description_text", get_description_text());
        entry.put("name", get_name());
        entry.put("position", get_position());
        entry.put("sort", get_sort());
        entry.put("enabled", is_enabled());
        entry.put("created_at", get_created_at());
        entry.put("updated_at", get_updated_at());
        entry.put("website", getWebsite());
        entry.put("phone", getPhone());
        // String.valueOf turns a null enum into "null", which set_subtype and set_type read back
        // as their defaults.
        entry.put("subtype", String.valueOf(get_subtype()));
        entry.put("type", String.valueOf(get_type()));
        entry.put("json_string", getJsonString());
        entry.put("share_url", getShareUrl());
        entry.put("email", getEmail());
        entry.put("main_button_link", getMainButtonLink());
        entry.put("main_button_text", getMainButtonText());
        entry.put("featured", isFeatured());
        StringBuilder stringBuilder = new StringBuilder();
        for (String tag : getTags())
        {
            stringBuilder.append(tag).append(",");
        }
        entry.put("tags", stringBuilder.toString());
        return entry;
    }

    /**
     * Queries the provider at the URI DatabaseContract builds for this item, creates one Media per
     * row, closes the cursor and returns the array sorted by position. The array is sized from
     * getCount before iterating. The result goes only to the caller: the local medias shadows the
     * field, which stays unchanged.
     */
    public Media[] getMediasFromDatabase(Context context)
    {
        Uri uri = DatabaseContract.getMediasUri(context, this);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        Media[] medias = new Media[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext())
        {
            medias[i] = new Media(cursor);
            i++;
        }
        cursor.close();
        Arrays.sort(medias, new Comparator<Media>()
        {
            @Override
            public int compare(Media o1, Media o2)
            {
                // Ascending by position, the same order as Media.compareMediaPosition; positions
                // 3, 1, 2 come back as 1, 2, 3.
                return Double.compare(o1.get_position(), o2.get_position());
            }
        });
        return medias;
    }

    public String getJsonString()
    {
        return jsonString;
    }

    public void setJsonString(String jsonString)
    {
        this.jsonString = jsonString;
    }

    public String getShareUrl()
    {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl)
    {
        this.shareUrl = shareUrl;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public boolean isFeatured()
    {
        return featured;
    }

    public void setFeatured(boolean featured)
    {
        this.featured = featured;
    }

    public String getMainButtonText()
    {
        return mainButtonText;
    }

    public void setMainButtonText(String mainButtonText)
    {
        this.mainButtonText = mainButtonText;
    }

    public String getMainButtonLink()
    {
        return mainButtonLink;
    }

    public void setMainButtonLink(String mainButtonLink)
    {
        this.mainButtonLink = mainButtonLink;
    }

    public ArrayList<String> getTags()
    {
        return tags;
    }

    public void setTags(ArrayList<String> tags)
    {
        this.tags = tags;
    }

    abstract public String toString();
}
