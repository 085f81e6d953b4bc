/*
 * Parses the content linked to a notification from JSON. This includes plain and HTML descriptions
 * and a list of MediaBean objects built from the medias array. Missing description, position and
 * sort keys fall back to defaults. Missing id, name, enabled, timestamps, type or medias keys
 * throw JSONException.
 */
package com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.linkcontent;

import com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.linkcontent.media.MediaBean;
import com.lorvimex.appandmapproximitylibrary.helper.DateHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkContentBean {

    public int id;
    public String name;
    public String description;
    public int position;
    public String sort;
    public boolean enabled;
    public Date created_at;
    public Date updated_at;
    public String type;
    public String description_text;
    public String description_html;

    public List<MediaBean> mediaList;

    public LinkContentBean(JSONObject jsonObject) throws JSONException, ParseException {

        // Both description variants default to an empty string when the key is missing, so they
        // are not null on that path.
        description_text = jsonObject.optString("description_text", "");
        description_html = jsonObject.optString("description_html", "");

        id = jsonObject.getInt("id");
        name = jsonObject.getString("name");
        description = jsonObject.optString("description", "");

        // position defaults to 0. When sort is absent it falls back to position as a decimal
        // string. For example, position 3 with no sort gives "3", and no position and no sort
        // gives "0".
        position = jsonObject.optInt("position",0);
        sort = jsonObject.optString("sort", String.format("%d", position));

        enabled = jsonObject.getBoolean("enabled");

        String data_created_at = jsonObject.getString("created_at");
        String data_updated_at = jsonObject.getString("updated_at");

        created_at = data_created_at == null ? null: DateHelper.getDateFromServerAPIString(data_created_at);
        updated_at = data_updated_at == null ? null: DateHelper.getDateFromServerAPIString(data_updated_at);

        type = jsonObject.getString("type");

        // A new list is created each time, so mediaList is empty rather than null when medias is
        // an empty array.
        mediaList = new ArrayList<MediaBean>();

        JSONArray medias = jsonObject.getJSONArray("medias");
        // Entries are added in array order. One malformed media object throws and aborts the whole
        // LinkContentBean.
        for (int i = 0; i < medias.length(); i++) {

            mediaList.add(new MediaBean(medias.getJSONObject(i)));
        }


    }
}
