/*
 * Reads library settings from the nested configuration object of a JSON document. Absent keys are
 * recorded by name instead of throwing. Callers inspect parsingError and missingField after
 * construction. A key that is present but has the wrong type still throws JSONException.
 */
package com.lorvimex.appandmapproximitylibrary.configuration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationBean {

    public ConfigurationBean(JSONObject jsonObject) throws JSONException {

        if(jsonObject.has("configuration")){

            JSONObject configuration = jsonObject.getJSONObject("configuration");
            if(configuration.has("api_key")){
                this.api_key = configuration.getString("api_key");
            }else{
                // Each absent key sets parsingError and appends its name. If both keys are
                // missing, missingField becomes ["api_key", "min_distance_beacon_sensing_meters"].
                parsingError = true;
                missingField.add("api_key");

            }

            if(configuration.has("min_distance_beacon_sensing_meters")){
                this.min_distance_beacon_sensing_meters = configuration.getDouble("min_distance_beacon_sensing_meters");
            }else{
                parsingError = true;
                missingField.add("min_distance_beacon_sensing_meters");
            }
        }else{
            // Without a configuration object, neither inner key is checked, so missingField holds
            // only "configuration".
            parsingError = true;
            missingField.add("configuration");
        }



    }

    public boolean parsingError;
    /**
     * Field initializers run before the constructor body, so this list already exists when the
     * constructor adds to it.
     */
    public List<String> missingField = new ArrayList<>();

    public String api_key;
    /**
     * The value 2 is kept whenever the key or the whole configuration object is absent.
     */
    public double min_distance_beacon_sensing_meters = 2;

}
