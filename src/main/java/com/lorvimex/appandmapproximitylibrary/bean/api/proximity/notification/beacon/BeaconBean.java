/*
 * Parses the beacon attached to a server notification from JSON. It keeps identity fields,
 * timestamps parsed via DateHelper, and the uuid, major and minor identifiers plus a token. Every
 * key except description is read with a get method, so a missing one throws JSONException and
 * stops the enclosing NotificationBean from being built.
 */
package com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.beacon;

import com.lorvimex.appandmapproximitylibrary.helper.DateHelper;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconBean {

        public int id;
        public String name;
        public String description;
        public Date created_at;
        public Date updated_at;
        public String uuid;
        public int major;
        public int minor;
        public String token;

        public BeaconBean(JSONObject jsonObject) throws JSONException, ParseException {

            id = jsonObject.getInt("id");

            name = jsonObject.getString("name");

            // optString makes description optional. A missing key gives an empty string instead of
            // an exception.
            description = jsonObject.optString("description");

            String data_created_at = jsonObject.getString("created_at");
            String data_updated_at = jsonObject.getString("updated_at");

            created_at = data_created_at == null ? null: DateHelper.getDateFromServerAPIString(data_created_at);
            updated_at = data_updated_at == null ? null: DateHelper.getDateFromServerAPIString(data_updated_at);

            // uuid, major and minor are the same three identifiers that PhysicalBeaconBean takes
            // from a detected beacon.
            uuid = jsonObject.getString("uuid");

            major = jsonObject.getInt("major");

            minor = jsonObject.getInt("minor");

            token = jsonObject.getString("token");

        }
}
