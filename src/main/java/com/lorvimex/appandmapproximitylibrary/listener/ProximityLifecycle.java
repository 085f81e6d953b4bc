/*
 * Callbacks for the library's setup and notification-download milestones and failures, including
 * missing BLE.
 */
package com.lorvimex.appandmapproximitylibrary.listener;

public interface ProximityLifecycle {
	public void bleNotAvailable();
	public void finishDownloadingNotification();
	public void errorNotificationDataFromServerAPI();
	public void downloadNotificationError();
	public void initialSetupDone();
	
	
}
