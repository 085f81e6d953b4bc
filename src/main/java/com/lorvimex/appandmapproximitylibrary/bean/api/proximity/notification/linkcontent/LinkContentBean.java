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

    /**
     * id, name, enabled, created_at, updated_at, type and medias are required; the other keys fall
     * back to defaults.
     */
    public LinkContentBean(JSONObject _link_content) throws JSONException, ParseException {

        description_text = _link_content.optString("description_text", "");
        description_html = _link_content.optString("description_html", "");

        id = _link_content.getInt("id");
        name = _link_content.getString("name");
        description = _link_content.optString("description", "");

        position = _link_content.optInt("position",0);
        // sort defaults to position as text, so position must be read first; no sort with position
        // 3 gives "3", and neither key gives "0".
        sort = _link_content.optString("sort", String.format("%d", position));

        enabled = _link_content.getBoolean("enabled");

        String data_created_at = _link_content.getString("created_at");
        String data_updated_at = _link_content.getString("updated_at");

        created_at = data_created_at == null ? null: DateHelper.getDateFromServerAPIString(data_created_at);
        updated_at = data_updated_at == null ? null: DateHelper.getDateFromServerAPIString(data_updated_at);

        type = _link_content.getString("type");

        // mediaList is never null after construction; an empty medias array leaves it empty, while
        // one media that fails to parse aborts the whole content.
        mediaList = new ArrayList<MediaBean>();

        JSONArray medias = _link_content.getJSONArray("medias");
        for (int i = 0; i < medias.length(); i++) {

            JSONObject _media = medias.getJSONObject(i);
            MediaBean mediaBean = new MediaBean(_media);
            mediaList.add(mediaBean);
        }


    }
}
