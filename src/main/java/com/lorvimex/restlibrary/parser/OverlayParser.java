/*
 * Turns a JSON array of map overlays into MapOverlay objects. Each element supplies an image path
 * and two bound objects, boundNW and boundSE, each holding an optional lat and lon.
 */
package com.lorvimex.restlibrary.parser;

import com.lorvimex.restlibrary.object.MapOverlay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverlayParser
{

    private static final String kImagePath ="imagePath";
    private static final String kBoundNW ="boundNW";
    private static final String kBoundSE ="boundSE";

    private static final String kLat = "lat";
    private static final String kLon = "lon";

    /**
     * Every object element yields an overlay; an element that is not an object, such as null, is
     * skipped. A bound that is not an object throws JSONException. That bound is skipped and the
     * rest of the element still parses. A lat or lon that is not numeric gives NaN from optDouble.
     */
    public static List<MapOverlay> parseArrayOverlay(JSONArray overlays)
    {
        List<MapOverlay> overlaysArray = new ArrayList<MapOverlay>();

        for(int i=0;i<overlays.length();i++)
        {
            JSONObject overlay= overlays.optJSONObject(i);
            if(overlay == null)
            {
                continue;
            }
            MapOverlay mObj = new MapOverlay();

            // An imagePath that is not a String is ignored.
            if(overlay.has(kImagePath)
                    && overlay.opt(kImagePath) instanceof String)
            {
                mObj.setImagePath(overlay.optString(kImagePath));
            }

            // Within a bound, lat and lon are set independently: {"boundNW":{"lat":1.5}} sets only
            // the boundNW lat and leaves its lon at MapOverlay's default.
            if(overlay.has(kBoundNW))
            {
                try
                {
                    JSONObject obj = overlay.getJSONObject(kBoundNW);

                    if(obj.has(kLat))
                    {
                        mObj.setBoundNWlat(obj.optDouble(kLat));
                    }
                    if(obj.has(kLon))
                    {
                        mObj.setBoundNWlon(obj.optDouble(kLon));
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            if(overlay.has(kBoundSE))
            {
                try
                {
                    JSONObject obj = overlay.getJSONObject(kBoundSE);

                    if(obj.has(kLat))
                    {
                        mObj.setBoundSElat(obj.optDouble(kLat));
                    }
                    if(obj.has(kLon))
                    {
                        mObj.setBoundSElon(obj.optDouble(kLon));
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            // Every object element is kept, even with no fields set; the list follows the input
            // order, minus the skipped elements.
            overlaysArray.add(mObj);
        }
        return overlaysArray;
    }

    /**
     * Returns null only for a null array; otherwise the list from parseArrayOverlay, possibly
     * empty.
     */
    public static List<MapOverlay> parseJson(JSONArray response)
    {
        if(response == null)
            return null;

        return parseArrayOverlay(response);
    }
}
