/*
 * Callback that NotificationSenderAsynch invokes with each notification matched to a nearby
 * beacon.
 */
package com.lorvimex.appandmapproximitylibrary.listener;

import com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.NotificationBeanInternal;

public interface ProximityListener {
	/**
	 * Beacon trovato 
	 */
	public  void beaconFound(NotificationBeanInternal notification);
}
