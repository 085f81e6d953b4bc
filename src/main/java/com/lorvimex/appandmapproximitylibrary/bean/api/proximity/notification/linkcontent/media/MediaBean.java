/*
 * Parses one media item of linked content from JSON. updated_at is converted through DateHelper,
 * and the url and thumbnail strings are kept as given. Every key except filename is required and
 * throws JSONException when missing.
 */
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


    public MediaBean(JSONObject jsonObject) throws JSONException, ParseException {

        String data_updated_at = jsonObject.getString("updated_at");
        updated_at = data_updated_at == null ? null: DateHelper.getDateFromServerAPIString(data_updated_at);

        // id
        id = jsonObject.getInt("id");

        // type
        type = jsonObject.getString("type");

        // filename
        if(jsonObject.has("filename")){

            filename = jsonObject.getString("filename");
        }else{

            // A missing filename becomes the literal string "none" rather than null. Code that
            // needs to detect an absent file name must compare against that string.
            filename = "none";
        }

        // url
        url = jsonObject.getString("url");
        // thumb_prototype
        thumb_prototype = jsonObject.getString("thumb_prototype");
        // thumb
        thumb = jsonObject.getString("thumb");

    }
}
