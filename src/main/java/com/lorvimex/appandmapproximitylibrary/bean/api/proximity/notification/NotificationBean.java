/*
 * Builds one server notification from its JSON object. Timestamp strings are parsed into Dates
 * through DateHelper. An optional LinkContentBean and a required BeaconBean are nested inside it.
 * Required keys are read with get methods, so a missing or mistyped key throws JSONException. An
 * unparseable date throws ParseException. Either failure aborts construction, and no partial
 * notification is returned.
 */
package com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification;

import com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.beacon.BeaconBean;
import com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.linkcontent.LinkContentBean;
import com.lorvimex.appandmapproximitylibrary.helper.DateHelper;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

// questo bean rapprenda la notifica ritornata da un singolo trigger server

public class NotificationBean {

    public int id;
    public String name;
    public String description;
    public boolean enabled;
    public Date created_at;
    public Date updated_at;
    public String link_type;
    public Date enabled_from;
    public Date enabled_to;
    public LinkContentBean link_content;
    public String link_url;
    public BeaconBean beacon;

    /**
     * Fields are filled in the order of the JSON reads, so a failure midway leaves no usable
     * object to the caller.
     */
    public NotificationBean(JSONObject jsonObject) throws JSONException, ParseException {
        id = jsonObject.getInt("id");

        name = jsonObject.getString("name");

        description = jsonObject.getString("description");

        enabled = jsonObject.getBoolean("enabled");

        String data_created_at = jsonObject.getString("created_at");
        String data_updated_at = jsonObject.getString("updated_at");

        created_at = data_created_at == null ? null: DateHelper.getDateFromServerAPIString(data_created_at);
        updated_at = data_updated_at == null ? null: DateHelper.getDateFromServerAPIString(data_updated_at);

        // link_type is required even though link_content and link_url below are optional.
        link_type = jsonObject.getString("link_type");

        // The validity window is read the same way as the created and updated dates, so both keys
        // must be present.
        String data_enabled_from = jsonObject.getString("enabled_from");
        String data_enabled_to = jsonObject.getString("enabled_to");
        enabled_from = data_enabled_from == null ? null: DateHelper.getDateFromServerAPIString(data_enabled_from);
        enabled_to = data_enabled_to == null? null: DateHelper.getDateFromServerAPIString(data_enabled_to);

        // link_content is built only when the key exists. Otherwise it stays null, and readers
        // must check it before use.
        if(jsonObject.has("link_content")){

            link_content = new LinkContentBean(jsonObject.getJSONObject("link_content"));
        }

        // link_url follows the same rule and stays null when absent.
        if(jsonObject.has("link_url")){
            link_url = jsonObject.getString("link_url");
        }

        // The beacon is mandatory. Its absence throws, so every notification built here carries a
        // BeaconBean.
        beacon = new BeaconBean(jsonObject.getJSONObject("beacon"));

    }
}
