package com.lorvimex.appandmapproximitylibrary.helper;

public class ServerApiHelper {
	
	
	/**
	 * Genero l'url dell'api che torna i dati della prossimità
	 * @param appId
	 * @return
	 */
	public static String getProximityNotificationUrl(String baseUrl, String appId){
		// appId is inserted as it stands into a single path segment.
		return String.format("%s/api/v1/%s/proximity/notifications", baseUrl, appId);
		
	}

}
