/*
 * Converts a medias JSON payload into Media objects. parseJson(String) wraps the text as
 * {"medias": [...]}, and parseJson(JSONObject) checks that medias is an array. parseArrayMedias
 * then copies the id and each string field into a new Media, keeping only those with a positive
 * id.
 */
package com.lorvimex.restlibrary.parser;

import com.lorvimex.restlibrary.object.Media;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediasParser
{

    private static final String kUpdatedAt ="updated_at";
    private static final String kID ="id";
    private static final String kType = "type";
    private static final String kFilename = "filename";
    private static final String kUrl = "url";
    private static final String kThumb_prototype = "thumb_prototype";
    private static final String kThumb = "thumb";

    /**
     * medias must not be null; the result is never null and is empty when no element qualifies.
     */
    public static List<Media> parseArrayMedias(JSONArray medias)
    {
        List<Media> mediasArray = new ArrayList<Media>();

        for(int i=0;i<medias.length();i++)
        {
            JSONObject smedia= medias.optJSONObject(i);
            if(smedia == null)
            {
                continue;
            }
            Media mObj = new Media();

            // Each string field below is copied only when its value is a String; a number or JSON
            // null leaves that field unset.
            if(smedia.has(kUpdatedAt)
                    && smedia.opt(kUpdatedAt) instanceof String)
            {
                mObj.set_updated_at(
                        lorvimexUtils.getDateByXMLString(
                                smedia.optString(kUpdatedAt)));
            }

            if(smedia.has(kID))
            {
                // Only Long or Integer ids are read; a string or fractional id is ignored. A Long
                // is narrowed to int, so 4294967301 becomes 5.
                if(smedia.opt(kID) instanceof Long)
                {
                    mObj.set_id((int) smedia.optLong(kID));
                }
                else if(smedia.opt(kID) instanceof Integer)
                {
                    mObj.set_id(smedia.optInt(kID));
                }
            }

            if(smedia.has(kType)
                    && smedia.opt(kType) instanceof String)
            {
                mObj.set_type(smedia.optString(kType));
            }

            if(smedia.has(kFilename)
                    && smedia.opt(kFilename) instanceof String)
            {
                mObj.set_filename(smedia.optString(kFilename));
            }

            if(smedia.has(kUrl)
                    && smedia.opt(kUrl) instanceof String)
            {
                mObj.set_url(smedia.optString(kUrl));
            }

            if(smedia.has(kThumb_prototype)
                    && smedia.opt(kThumb_prototype) instanceof String)
            {
                mObj.set_thumb_prototype(smedia.optString(kThumb_prototype));
            }

            if(smedia.has(kThumb)
                    && smedia.opt(kThumb) instanceof String)
            {
                mObj.set_thumb(smedia.optString(kThumb));
            }

            // The position is the index in the input array, counting skipped elements, so [null,
            // {"id":5}] gives a position of 1.
            mObj.set_position(i);
            // Only a positive id keeps the element; a Long that narrows to a negative int is
            // dropped here too.
            if(mObj.get_id() > 0)
            {
                mediasArray.add(mObj);
            }
        }

        return mediasArray;
    }


    /**
     * Returns null for a null response or a missing or non-array medias value; an empty array
     * gives an empty list.
     */
    public static List<Media> parseJson(JSONObject response)
    {
        if(response == null)
            return null;

        if(!response.has("medias"))
        {
            return null;
        }

        if(!(response.opt("medias") instanceof JSONArray))
        {
            return null;
        }

        JSONArray medias = response.optJSONArray("medias");

        return parseArrayMedias(medias);
    }

    public static List<Media> parseJson(String mediasObjStr) throws JSONException
    {
        if(mediasObjStr.startsWith("["))
        {
            mediasObjStr = "{ \"medias\":" + mediasObjStr + "}";
        }
        else
        {
            mediasObjStr = "{ \"medias\":[" + mediasObjStr + "]}";
        }
        JSONObject jsonObj = new JSONObject(mediasObjStr);
        return parseJson(jsonObj);
    }
}
