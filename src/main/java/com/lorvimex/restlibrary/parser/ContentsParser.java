/*
 * Turns JSON content records into Content objects of the class matching each record's "subtype".
 * Input follows the same route as the category parser: text is wrapped under "contents", the
 * object is checked, and parseArrayContent walks the array. For each element it reads "subtype"
 * first, replaces the placeholder object with the matching subclass, and fills the fields only
 * that subclass has. Then come the location fields, the common fields, categories through
 * CategoriesParser, medias through MediasParser, tags, and finally the element's own JSON text.
 * Only records whose id ends up greater than zero are returned.
 */
package com.lorvimex.restlibrary.parser;

import com.lorvimex.restlibrary.models.ContentSubtypes;
import com.lorvimex.restlibrary.object.Category;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.ContentEvent;
import com.lorvimex.restlibrary.object.ContentNews;
import com.lorvimex.restlibrary.object.ContentPath;
import com.lorvimex.restlibrary.object.ContentPoi;
import com.lorvimex.restlibrary.object.ContentUrl;
import com.lorvimex.restlibrary.object.Media;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentsParser {

	private static final String kPosition = "position";
	private static final String kUpdated_at = "updated_at";
	private static final String kEnabled = "enabled";
	private static final String kCategory = "category";
	private static final String kSort = "sort";
	private static final String kMain_button_link = "main_button_link";
	private static final String kMain_button_text = "main_button_text";
	private static final String kType = "type";
	private static final String kSubtype = "subtype";
	private static final String kCreated_at = "created_at";
	private static final String kName = "name";
	private static final String kDescription = "description";
	private static final String kDescription_text = "description_text";
	private static final String kID = "id";
	private static final String kDescription_html = "description_html";
	private static final String kKml_uri = "kml_uri";
	private static final String kMedias = "medias";
	private static final String kDate= "date";
    private static final String kEndDate= "end_date";
	private static final String kTarget_url = "target_url";
	private static final String kEnabled_to = "enabled_to";
	private static final String kEnabled_from = "enabled_from";
	private static final String kAddress = "address";
	private static final String kLatitude = "latitude";
	private static final String kLongitude = "longitude";
	private static final String kTags = "tags";
	private static final String kPhone = "phone";
	private static final String kWebsite = "website";
	private static final String kShareUrl = "share_url";
	private static final String kEmail = "email";
	private static final String kDistance = "distance";
	private static final String kFeatured = "featured";
	private static final String kLocationLabel = "location_label";
    private static final String kExpiresAt = "expires_at";

    /**
     * The array must not be null. Each object element yields one Content, and it is kept only if
     * its id is positive.
     */
    private static List<Content> parseArrayContent(JSONArray json) {
		List<Content> ret = new ArrayList<Content>();
		for(int i=0;i<json.length();i++){
			JSONObject array_elem = json.optJSONObject(i);
			// An element that is not an object, such as null, is skipped.
			if(array_elem == null)
				continue;
            // This ContentNews only carries the subtype read from the JSON into the switch below.
            // That set_subtype call takes the raw String, while the calls in the cases pass the
            // enum value.
            Content content = new ContentNews();


            if (array_elem.has(kSubtype) && array_elem.opt(kSubtype) instanceof String)
                content.set_subtype(array_elem.optString(kSubtype));


            // Each case builds a new object, so only the subtype carries over from the
            // placeholder. A subtype that matches no case keeps the placeholder ContentNews.
            switch (content.get_subtype()) {
                case News:
                    content = new ContentNews();
                    content.set_subtype(ContentSubtypes.News);
                    break;
                case Poi:
                    ContentPoi poi = new ContentPoi();
                    poi.set_subtype(content.get_subtype());
                    content = poi;
                    break;
                // target_url is read here because setTarget_url is reachable only through the
                // ContentUrl reference.
                case Url:
                    ContentUrl url = new ContentUrl();
                    content = url;
                    content.set_subtype(ContentSubtypes.Url);
                    if(array_elem.has(kTarget_url) &&  array_elem.opt(kTarget_url) instanceof String)
                        url.setTarget_url(array_elem.optString(kTarget_url));
                    break;
                // Each of the five dates is read only when present as a string, converted with
                // getDateByXMLString, and stored on the ContentEvent.
                case Event:
                    ContentEvent event = new ContentEvent();
                    content = event;
                    content.set_subtype(ContentSubtypes.Event);
                    if(array_elem.has(kEnabled_from) && array_elem.opt(kEnabled_from) instanceof String)
                        event.setEnabled_from(lorvimexUtils.getDateByXMLString(array_elem.optString(kEnabled_from)));

                    if(array_elem.has(kEnabled_to) && array_elem.opt(kEnabled_to) instanceof String)
                        event.setEnabled_to(lorvimexUtils.getDateByXMLString(array_elem.optString(kEnabled_to)));

                    if(array_elem.has(kDate) && array_elem.opt(kDate) instanceof String)
                        event.setDate(lorvimexUtils.getDateByXMLString(array_elem.optString(kDate)));

                    if(array_elem.has(kEndDate) && array_elem.opt(kEndDate) instanceof String)
                         event.setEnd_date(lorvimexUtils.getDateByXMLString(array_elem.optString(kEndDate)));

                    if(array_elem.has(kExpiresAt) && array_elem.opt(kExpiresAt) instanceof String)
                        event.setExpires_at(lorvimexUtils.getDateByXMLString(array_elem.optString(kExpiresAt)));

                    break;
                case Path:
                    ContentPath path = new ContentPath();
                    content = path;
                    content.set_subtype(ContentSubtypes.Path);
                    if(array_elem.has(kKml_uri) && array_elem.opt(kKml_uri) instanceof String)
                        path.setKml_uri(array_elem.optString(kKml_uri));
                    if(array_elem.has(kWebsite) && array_elem.opt(kWebsite) instanceof String)
                        path.setWebsite(array_elem.optString(kWebsite));
                    break;
            }

            // The casts assume that Event and Path objects are ContentPoi instances as well. A
            // subtype for which that does not hold would throw ClassCastException here.
            if(content.get_subtype() == ContentSubtypes.Event || content.get_subtype() == ContentSubtypes.Poi || content.get_subtype() == ContentSubtypes.Path)
             {
                 // location_label takes priority over address. If location_label is present but
                 // not a string, such as JSON null, address is not used at all: {"location_label":
                 // null, "address": "X"} leaves the address unset.
                 if(array_elem.has(kLocationLabel)) {
                    if(array_elem.opt(kLocationLabel) instanceof String)
                        ((ContentPoi)content).setAddress(array_elem.optString(kLocationLabel));
                 }else if(array_elem.has(kAddress) && array_elem.opt(kAddress) instanceof String){
                     ((ContentPoi)content).setAddress(array_elem.optString(kAddress));
                 }

                 // Coordinates are read with no type check. optDouble yields NaN when the value
                 // cannot be read as a number, and a numeric string such as "45.1" is parsed.
                 if(array_elem.has(kLatitude))
                    ((ContentPoi)content).setLatitude(array_elem.optDouble(kLatitude));

                if(array_elem.has(kLongitude))
                     ((ContentPoi)content).setLongitude(array_elem.optDouble(kLongitude));
                // Distance is taken only when stored as a Double, so a whole number such as 5 (an
                // Integer) is ignored.
                if(array_elem.has(kDistance) && array_elem.opt(kDistance) instanceof Double)
                      ((ContentPoi)content).setDistance(array_elem.optDouble(kDistance));
             }


			if(array_elem.has(kDescription_text) && array_elem.opt(kDescription_text) instanceof String)
				content.set_description_text(array_elem.optString(kDescription_text));

			if(array_elem.has(kDescription_html) && array_elem.opt(kDescription_html) instanceof String)
				content.set_description_html(array_elem.optString(kDescription_html));

			// A Long id is narrowed to int and keeps only its low 32 bits: 4294967297 becomes 1,
			// and some large values become zero or negative, so the record is then dropped by the
			// id check below.
			if(array_elem.has(kID)){
				if(array_elem.opt(kID) instanceof Long)
					content.set_id((int)array_elem.optLong(kID));
				else if(array_elem.opt(kID) instanceof Integer)
					content.set_id(array_elem.optInt(kID));
			}

			if(array_elem.has(kName) && array_elem.opt(kName) instanceof String)
				content.set_name(array_elem.optString(kName));

			if(array_elem.has(kDescription) && array_elem.opt(kDescription) instanceof String)
				content.set_description(array_elem.optString(kDescription));

			// Here sort must be an Integer, while the category parser expects a String for its own
			// sort key.
			if(array_elem.has(kSort) && array_elem.opt(kSort) instanceof Integer)
				content.set_sort(array_elem.optInt(kSort));

			if(array_elem.has(kPosition) && array_elem.opt(kPosition) instanceof Integer)
                    content.set_position(array_elem.optInt(kPosition));

			if(array_elem.has(kEnabled) && array_elem.opt(kEnabled) instanceof Boolean)
				content.set_enabled(array_elem.optBoolean(kEnabled));

			if(array_elem.has(kCreated_at) && array_elem.opt(kCreated_at) instanceof String){
				content.set_created_at(lorvimexUtils.getDateByXMLString(array_elem.optString(kCreated_at)));
			}
			if(array_elem.has(kUpdated_at) && array_elem.opt(kUpdated_at) instanceof String){
				content.set_updated_at(lorvimexUtils.getDateByXMLString(array_elem.optString(kUpdated_at)));
			}

			// The value may be an array or a single object. A single object is re-serialised
			// inside brackets to form a one-element array; if that fails the array stays empty and
			// no categories are set.
			if(array_elem.has(kCategory)){
				JSONArray categories = new JSONArray();

				if(array_elem.opt(kCategory) instanceof JSONArray)
					categories = array_elem.optJSONArray(kCategory);
				else if(array_elem.opt(kCategory) instanceof JSONObject){
					try {
						categories = new JSONArray("["+array_elem.opt(kCategory).toString()+"]");
					} catch (JSONException e) {
					}
				}
				// An empty array or an empty parse result leaves the content's categories
				// untouched rather than setting an empty array.
				if (categories != null && categories.length()>0) {
					List<Category> cat = CategoriesParser.parseArrayCategories(categories);
					if(cat.size()>0){
						Category[] list_cat = new Category[cat.size()];
						for(int j=0;j<cat.size();j++){
							list_cat[j] = cat.get(j);
						}
						content.setCategories(list_cat);
					}
				}
			}
			// Same single-object-or-array handling as categories, with the result parsed by
			// MediasParser.
			if(array_elem.has(kMedias)){
				JSONArray media = new JSONArray();

				if(array_elem.opt(kMedias) instanceof JSONArray)
					media = array_elem.optJSONArray(kMedias);
				else if(array_elem.opt(kMedias) instanceof JSONObject){
					try {
						media = new JSONArray("["+array_elem.opt(kMedias).toString()+"]");
					} catch (JSONException e) {
					}
				}

				if (media != null && media.length()>0) {
					List<Media> medias = MediasParser.parseArrayMedias(media);
					if(medias.size()>0){
						Media[] list_m= medias.toArray(new Media[medias.size()]);
						content.setMedias(list_m);
					}
				}
			}
			if(array_elem.has(kWebsite) && array_elem.opt(kWebsite) instanceof String)
				content.setWebsite(array_elem.optString(kWebsite));
			if(array_elem.has(kPhone) && array_elem.opt(kPhone) instanceof String)
				content.setPhone(array_elem.optString(kPhone));
			if(array_elem.has(kShareUrl) && array_elem.opt(kShareUrl) instanceof String)
				content.setShareUrl(array_elem.optString(kShareUrl));
			if(array_elem.has(kEmail) && array_elem.opt(kEmail) instanceof String)
				content.setEmail(array_elem.optString(kEmail));
			if(array_elem.has(kFeatured) && array_elem.opt(kFeatured) instanceof Boolean)
				content.setFeatured(array_elem.optBoolean(kFeatured));
			// Records with a missing, zero or negative id are dropped here. updateDistance runs
			// for Poi and Event only, and only after the coordinates above have been set. The
			// object is added before tags, button fields, type and JSON text are filled in. Those
			// later setters still reach it, because the list holds the same reference.
			if(content.get_id()>0){
				if(content.get_subtype() == ContentSubtypes.Poi || content.get_subtype() == ContentSubtypes.Event){
					((ContentPoi)content).updateDistance();
				}
				ret.add(content);
			}

			// A single tag object is wrapped like categories. Each element is read with getString,
			// and one it rejects is printed and skipped while the rest are kept.
			if(array_elem.has(kTags)){
				JSONArray tags = new JSONArray();
				if(array_elem.opt(kTags) instanceof JSONArray)
					tags = array_elem.optJSONArray(kTags);
				else if(array_elem.opt(kTags) instanceof JSONObject)
					try {
						tags = new JSONArray("["+array_elem.opt(kTags).toString()+"]");
					} catch (JSONException e) {
					}

				if(tags!=null && tags.length()>0){
					ArrayList<String> tagsList = new ArrayList<String>();
					for(int k=0;k<tags.length();k++){
						try {
							tagsList.add(tags.getString(k));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					content.setTags(tagsList);
				}
			}

			if(array_elem.has(kMain_button_link) && array_elem.opt(kMain_button_link) instanceof String)
				content.setMainButtonLink(array_elem.optString(kMain_button_link));
			if(array_elem.has(kMain_button_text) && array_elem.opt(kMain_button_text) instanceof String)
				content.setMainButtonText(array_elem.optString(kMain_button_text));
			if(array_elem.has(kType) && array_elem.opt(kType) instanceof String)
				content.set_type(array_elem.optString(kType));

            // The element's full JSON text is kept, so keys this parser does not map can still be
            // read later.
            content.setJsonString(array_elem.toString());
        }

		return ret;
	}

	/**
	 * A null array gives null; any other array, even an empty one, goes to parseArrayContent.
	 */
	public static List<Content> parseJson(JSONArray array) {
		if (array == null)
			return null;
			return parseArrayContent(array);

	}

    /**
     * Returns null for a null object, a missing "contents" key or a non-array value; an empty
     * array gives an empty list.
     */
    public static List<Content> parseJson(JSONObject json) {
		if(json==null)return null;
		if(!json.has("contents"))return null;
		if(!(json.opt("contents") instanceof JSONArray))return null;
		return parseArrayContent(json.optJSONArray("contents"));
	}

    /**
     * "[...]" is used as the array and "{...}" becomes a one-element array. Leading whitespace
     * defeats the "[" test, a null string throws NullPointerException, and malformed text throws
     * JSONException.
     */
    public static List<Content> parseJson(String jsonObjectString) throws JSONException{
		JSONObject obj = null;
		if(jsonObjectString.startsWith("["))
			obj = new JSONObject("{ \"contents\":"+jsonObjectString+"}");
		else
			obj = new JSONObject("{ \"contents\":["+jsonObjectString+"]}");
		return ContentsParser.parseJson(obj);
	}

}
