package com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.linkcontent.media;

import com.lorvimex.appandmapproximitylibrary.helper.DateHelper;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaBean {

    public Date updated_at;
    public int id;
    public String type;
    public String filename;
    public String url;
    public String thumb_prototype;
    public String thumb;


    /**
     * updated_at, id, type, url, thumb_prototype and thumb are required; a missing one throws
     * JSONException.
     */
    public MediaBean(JSONObject _media) throws JSONException, ParseException {

        String data_updated_at = _media.getString("updated_at");
        updated_at = data_updated_at == null ? null: DateHelper.getDateFromServerAPIString(data_updated_at);

        // id
        id = _media.getInt("id");

        // type
        type = _media.getString("type");

        // filename
        if(_media.has("filename")){

            filename = _media.getString("filename");
        }else{

            // A missing filename becomes the literal "none" rather than null.
            filename = "none";
        }

        // url
        url = _media.getString("url");
        // thumb_prototype
        thumb_prototype = _media.getString("thumb_prototype");
        // thumb
        thumb = _media.getString("thumb");

    }
}
