/*
 * Builds a Settings object from a settings JSON payload. Colours and the font family come from the
 * nested preview.android object. Code, name, api_key, preview_code, default_language and the
 * languages list come from the top-level project object. The two branches are read independently,
 * so either may be missing.
 */
package com.lorvimex.restlibrary.parser;

import com.lorvimex.restlibrary.object.Settings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsJsonParser {

    /**
     * Keys of the nesting path: preview, then android, then colors or fonts.
     */
    private static final String kPreview = "preview";
    private static final String kProject = "project";
    private static final String kAndroid = "android";
    private static final String kColors = "colors";


    /**
     * Keys inside preview.android.colors; each maps to the Settings setter of the same name.
     */
    private static final String kAppBackgroundColor = "appBackgroundColor";
    private static final String kDescriptionBoxBackgroundColor = "descriptionBoxBackgroundColor";
    private static final String kDescriptionFontColor = "descriptionFontColor";
    private static final String kDescriptionTitleBackgroundColor = "descriptionTitleBackgroundColor";
    private static final String kDescriptionTitleFontColor = "descriptionTitleFontColor";
    private static final String kNavBarBackgroundColor = "navBarBackgroundColor";
    private static final String kNavBarFontColor = "navBarFontColor";
    private static final String kMenuBackgroundColor = "menuBackgroundColor";
    private static final String kMenuHighlightColor = "menuHighlightColor";
    private static final String kMenuSeparatorColor = "menuSeparatorColor";
    private static final String kMenuFontColor = "menuFontColor";

    /**
     * fonts sits beside colors under preview.android and holds fontFamily.
     */
    private static final String kFonts = "fonts";
    private static final String kFontFamily = "fontFamily";

    /**
     * Keys read from the top-level project object.
     */
    private static final String kCode = "code";
    private static final String kName = "name";
    private static final String kApiKey = "api_key";
    private static final String kPreviewCode = "preview_code";
    private static final String kLanguages = "languages";
    private static final String kDefaultLanguage = "default_language";

    /**
     * Each value is copied only when its key is present; absent keys leave the Settings defaults.
     * A preview, android, colors, fonts or project value that is not an object counts as absent.
     * Colours are stored as given, not checked.
     * {"preview":{"android":{"colors":{"navBarFontColor":"#FFFFFF"}}}} sets only the
     * navBarFontColor value. optString turns a number such as 255 into "255".
     */
    public static Settings parseObjectSettings(
            JSONObject settingsJsonObj)
    {
        // settingsJsonObj must not be null; parseJson screens that case. A fresh Settings is built
        // on each call, so values from an earlier parse never carry over.
        Settings sttObj = new Settings();

        // optJSONObject yields null both for a missing key and for a non-object value, so this one
        // test covers both; the value is then fetched a second time for use.
        if(settingsJsonObj.optJSONObject(kPreview) != null)
        {
            JSONObject preview = settingsJsonObj.optJSONObject(kPreview);

            if(preview.optJSONObject(kAndroid) != null)
            {
                JSONObject android = preview.optJSONObject(kAndroid);

                // colors and fonts are checked separately, so a missing colors object still lets
                // fontFamily be read.
                if(android.optJSONObject(kColors) != null)
                {
                    JSONObject colors = android.optJSONObject(kColors);

                    if(colors.has(kAppBackgroundColor))
                    {
                        sttObj.setAppBackgroundColor(colors.optString(kAppBackgroundColor));
                    }

                    if(colors.has(kDescriptionBoxBackgroundColor))
                    {
                        sttObj.setDescriptionBoxBackgroundColor(colors.optString(kDescriptionBoxBackgroundColor));
                    }

                    if(colors.has(kDescriptionFontColor))
                    {
                        sttObj.setDescriptionFontColor(colors.optString(kDescriptionFontColor));
                    }

                    if(colors.has(kDescriptionTitleBackgroundColor))
                    {
                        sttObj.setDescriptionTitleBackgroundColor(colors.optString(kDescriptionTitleBackgroundColor));
                    }

                    if(colors.has(kDescriptionTitleFontColor))
                    {
                        sttObj.setDescriptionTitleFontColor(colors.optString(kDescriptionTitleFontColor));
                    }

                    if(colors.has(kNavBarBackgroundColor))
                    {
                        sttObj.setNavBarBackgroundColor(colors.optString(kNavBarBackgroundColor));
                    }

                    if(colors.has(kNavBarFontColor))
                    {
                        sttObj.setNavBarFontColor(colors.optString(kNavBarFontColor));
                    }

                    if(colors.has(kMenuBackgroundColor))
                    {
                        sttObj.setMenuBackgroundColor(colors.optString(kMenuBackgroundColor));
                    }

                    if(colors.has(kMenuHighlightColor))
                    {
                        sttObj.setMenuHighlightColor(colors.optString(kMenuHighlightColor));
                    }

                    if(colors.has(kMenuSeparatorColor))
                    {
                        sttObj.setMenuSeparatorColor(colors.optString(kMenuSeparatorColor));
                    }

                    if(colors.has(kMenuFontColor))
                    {
                        sttObj.setMenuFontColor(colors.optString(kMenuFontColor));
                    }
                }
                if(android.optJSONObject(kFonts) != null)
                {
                    JSONObject fonts = android.optJSONObject(kFonts);

                    if(fonts.has(kFontFamily))
                    {
                        sttObj.setFontFamily(fonts.optString(kFontFamily));
                    }
                }
            }
        }

        // project does not depend on preview: {"project":{"code":"x"}} with no preview sets only
        // the code.
        if(settingsJsonObj.optJSONObject(kProject) != null)
        {
            JSONObject project = settingsJsonObj.optJSONObject(kProject);

            if(project.has(kCode))
            {
                sttObj.setCode(project.optString(kCode));
            }

            if(project.has(kApiKey))
            {
                sttObj.setApi_key(project.optString(kApiKey));
            }

            if(project.has(kPreviewCode))
            {
                sttObj.setPreview_code(project.optString(kPreviewCode));
            }

            if(project.has(kName))
            {
                sttObj.setName(project.optString(kName));
            }

            if(project.has(kDefaultLanguage))
            {
                sttObj.setDefault_language(project.optString(kDefaultLanguage));
            }

            // The list is built fully before setLanguages is called. If getJSONArray throws, for a
            // non-array value such as the single string "en", or any getString throws, no
            // languages are stored rather than a partial list.
            if(project.has(kLanguages))
            {
                try
                {
                    ArrayList<String> langs = new ArrayList<String>();

                    JSONArray larray = project.getJSONArray(kLanguages);

                    // Order follows the array: ["en","fr"] gives en then fr, and an empty array
                    // stores an empty list.
                    for (int i = 0; i < larray.length(); i++)
                    {
                        langs.add(larray.getString(i));
                    }
                    sttObj.setLanguages(langs);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return sttObj;
    }

    /**
     * Returns null only for a null input; any other object, even {}, yields a Settings with its
     * defaults.
     */
    public static Settings parseJson(JSONObject settingsResult)
    {
        if(settingsResult == null)
            return null;

        return parseObjectSettings(settingsResult);
    }

}
