/*
 * Turns a locales JSON payload into Language objects: the string form wraps the raw text into a
 * {"locales": [...]} object and passes it to the object form, which yields one Language per key of
 * each object element.
 */
package com.lorvimex.restlibrary.parser;

import com.lorvimex.restlibrary.object.Language;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalesParser
{

    /**
     * Returns null when response is null or locales is missing or not an array; elements that are
     * not objects are skipped.
     */
    public static List<Language> parseJson(JSONObject response)
    {
        if(response == null)
            return null;

        if(!response.has("locales"))
        {
            return null;
        }

        if(!(response.opt("locales") instanceof JSONArray))
        {
            return null;
        }

        JSONArray locales = response.optJSONArray("locales");

        List<Language> langsList = new ArrayList<Language>();

        for(int i=0;i<locales.length();i++)
        {
            JSONObject language= locales.optJSONObject(i);
            if(language == null)
            {
                continue;
            }

            Iterator<String> keys = language.keys();
            while(keys.hasNext())
            {
                String key = keys.next();

                if(language.has(key))
                {
                    String value = language.optString(key, "no-name");

                    langsList.add(new Language(key, value));
                }
            }
        }

        return langsList;
    }

    public static List<Language> parseJson(String jsonObjStr) throws JSONException
    {
     // Only the very first character is checked: [{"en":"English"}] is used as the array as it
     // stands, while {"en":"English"} is wrapped into a one-element array.
     if(jsonObjStr.startsWith("["))
     {
         jsonObjStr = "{ \"locales\":" + jsonObjStr + "}";
     }
     else
     {
         jsonObjStr = "{ \"locales\":[" + jsonObjStr + "]}";
     }
        JSONObject jsonObj = new JSONObject(jsonObjStr);
        return parseJson(jsonObj);
    }
}
