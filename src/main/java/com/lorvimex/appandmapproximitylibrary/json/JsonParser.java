/*
 * Converts server JSON text into the library's beans. A top-level array becomes a list of
 * NotificationBeanInternal wrappers, and a top-level object becomes a ConfigurationBean, each bean
 * filling its own fields from a JSONObject.
 */
package com.lorvimex.appandmapproximitylibrary.json;

import com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.NotificationBean;
import com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.NotificationBeanInternal;
import com.lorvimex.appandmapproximitylibrary.configuration.ConfigurationBean;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

         public static List<NotificationBeanInternal> parseNotificationJson(String json) throws JSONException, ParseException {
			// Throws JSONException unless the text is a JSON array; an empty array yields an empty
			// list.
			JSONArray jsonArrayObject = new JSONArray(json);
			 List<NotificationBeanInternal> notificationList= new ArrayList<NotificationBeanInternal>();
			for(int i=0;i<jsonArrayObject.length();i++){
				JSONObject jsonObject = jsonArrayObject.getJSONObject(i);
				NotificationBean notificationBean = new NotificationBean(jsonObject);
				// Only notificationBean is set on the wrapper, and the list keeps the array's
				// order.
				NotificationBeanInternal notificationBeanInternal = new NotificationBeanInternal();
				notificationBeanInternal.notificationBean = notificationBean;
				notificationList.add(notificationBeanInternal);
			}
			return notificationList;
		}
         
         
         public static ConfigurationBean parseConfigurationJson(String json) throws JSONException {
 			  JSONObject jsonObject = new JSONObject(json);
			
 			return new ConfigurationBean(jsonObject);
 		}
         
         
     
}
