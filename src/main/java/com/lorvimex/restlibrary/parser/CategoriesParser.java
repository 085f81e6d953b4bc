/*
 * Turns JSON category records into Category objects. Text given to parseJson(String) is wrapped
 * into an object under "categories", parseJson(JSONObject) checks that key holds an array, and
 * parseArrayCategories builds one Category per object element, recursing into each "children"
 * array. A key is copied only when it is present and holds the JSON type the code expects; any
 * other value leaves the Category's own default in place.
 */
package com.lorvimex.restlibrary.parser;

import com.lorvimex.restlibrary.object.Category;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesParser {

	private static final String kChildren = "children";
	private static final String kContentsUrl = "contents_url";
	private static final String kNcontents = "num_contents";
	private static final String kSort = "sort";
	private static final String kPosition = "position";
	private static final String kEnabled = "enabled";
	private static final String kUpdatedAt = "updated_at";
	private static final String kName = "name";
	private static final String kCode = "code";
	private static final String kID = "id";
	private static final String kCategoryImage = "category_image";
	private static final String kCategoryLayout = "category_layout";

	/**
	 * The array must not be null, since length() is called on it. A type mismatch is ignored
	 * silently: "position": "3" is a String, fails the Integer test and leaves position unset.
	 */
	public static List<Category> parseArrayCategories(JSONArray json){		
		List<Category> catList = new ArrayList<Category>();

		for (int i=0;i<json.length();i++) {
			JSONObject array_elem = json.optJSONObject(i);
			// An element that is not an object, such as null or a bare id, is skipped.
			if(array_elem == null)
				continue;
			Category category = new Category();
			if(array_elem.has(kCode) && array_elem.opt(kCode) instanceof String)
				category.set_code(array_elem.optString(kCode));

			// The id is taken whether the JSON library stored it as an Integer or a Long; a String
			// or decimal id is ignored.
			if(array_elem.has(kID)){
				if(array_elem.opt(kID) instanceof Long)
					category.set_id(array_elem.optLong(kID));
				else if(array_elem.opt(kID) instanceof Integer)
					category.set_id(array_elem.optInt(kID));
			}
			if(array_elem.has(kNcontents) && array_elem.opt(kNcontents) instanceof Integer)
				category.set_num_contents(array_elem.optInt(kNcontents));

			if(array_elem.has(kName) &&  array_elem.opt(kName) instanceof String)		
				category.set_name(array_elem.optString(kName));

			if(array_elem.has(kSort) && array_elem.opt(kSort) instanceof String)		
				category.set_sort(array_elem.optString(kSort));

			if(array_elem.has(kPosition) && array_elem.opt(kPosition) instanceof Integer)		
				category.set_position(array_elem.optInt(kPosition));

			if(array_elem.has(kEnabled) && array_elem.opt(kEnabled) instanceof Boolean)
				category.set_enabled(array_elem.optBoolean(kEnabled));

			if(array_elem.has(kContentsUrl) && array_elem.opt(kContentsUrl) instanceof String)
				category.set_content_url(array_elem.optString(kContentsUrl));

			if(array_elem.has(kCategoryLayout) && array_elem.opt(kCategoryLayout) instanceof String)
				category.setCategoryLayout(array_elem.optString(kCategoryLayout));

			// Nesting is handled by calling this method again on the child array, to any depth; an
			// empty "children" array gives an empty Category array.
			if(array_elem.has(kChildren) && array_elem.opt(kChildren) instanceof JSONArray){
				List<Category> children = parseArrayCategories(array_elem.optJSONArray(kChildren));
				if(children != null)
					category.set_children(children.toArray(new Category[children.size()]));
				else {
					category.set_children(new Category[0]);
				}
			}
			// The timestamp text is converted to a date by lorvimexUtils.getDateByXMLString.
			if(array_elem.has(kUpdatedAt) && array_elem.opt(kUpdatedAt) instanceof String)
				category.set_updatedAt(lorvimexUtils.getDateByXMLString(array_elem.optString(kUpdatedAt)));

			if(array_elem.has(kCategoryImage) && array_elem.opt(kCategoryImage) instanceof String)
				category.setCategory_image(array_elem.optString(kCategoryImage));
			// Every object is added, even one with none of the known keys.
			catList.add(category);

		}

		return catList;
	}
	/**
	 * Returns null for a null object, a missing key, or a non-array value. An empty array gives an
	 * empty list instead, so callers can tell "no data" from "no categories".
	 */
	public static List<Category> parseJson(JSONObject json){
		if(json==null)return null;
		if(!json.has("categories"))return null;
		if(!(json.opt("categories") instanceof JSONArray))return null;
		return parseArrayCategories(json.optJSONArray("categories"));
	}
	/**
	 * "[{...},{...}]" is used as the array itself, while "{...}" becomes a one-element array. Text
	 * with leading whitespace does not start with "[", so " [..]" is wrapped as an array holding
	 * an array, and that inner element is then skipped. Malformed text throws JSONException.
	 */
	public static List<Category> parseJson(String jsonObjectString) throws JSONException{
		JSONObject obj = null;
		if(jsonObjectString.startsWith("["))
			obj = new JSONObject("{ \"categories\":"+jsonObjectString+"}");
		else
			obj = new JSONObject("{ \"categories\":["+jsonObjectString+"]}");
		return CategoriesParser.parseJson(obj);
	}
}
